package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/** Данные, необходимые для создания линии, убивающей игрока.
  * @constructor
  * Создаёт данные для создания линии, убивающей игрока.
  * @param vertices Вершины, по которым строится линия.
  * @param standalone
  * Состоит эта линия из одной фигуры или нескольких.
  * Например, два квадрата, одинаковые вершины которых соединены рёбрами - это не одна фигура.
  * @param entityID Уникальный идентификатор, однозначно определяющий сущность.
  *                 Это значение проставляется по умолчанию, и оно должно быть таким.
  *                 Если значение отлично от этого, то значит,
  *                 создаётся сущность для заднего фона, которая не используется в сетевой игре.
  */
case class KillLineCreationData(
  vertices: Array[Vector2R],
  standalone: Boolean,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  /** Служебный вспомогательный конструктор, нужный для корректной работы сериализации. */
  private def this() = this(null, false, new EntityID(-1))
}
