package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/** Данные, необходимые для создания луча.
  * @constructor
  * Создаёт данные для создания главного луча игры.
  * @param vertices Вершины, по которым строится луч.
  * @param entityID Уникальный идентификатор, однозначно определяющий сущность.
  *                 Это значение проставляется по умолчанию, и оно должно быть таким.
  *                 Если значение отлично от этого, то значит,
  *                 создаётся сущность для заднего фона, которая не используется в сетевой игре.
  */
case class BeamCreationData(
  vertices: Array[Vector2R],
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  /** Служебный вспомогательный конструктор, нужный для корректной работы сериализации. */
  private def this() = this(null, new EntityID(-1))
}
