package entities

import ecs.EntityID
import zenrelia.math.Vector2R
import team.ColorID

/** Данные, необходимые для создания линии, используемой для перехода между уровнями.
  * @constructor
  * Создаёт данные для создания линии, используемой для перехода между уровнями.
  * @param vertices Вершины, по которым строится линия
  * @param colorID Цвет "двери".
  * @param entityID Уникальный идентификатор, однозначно определяющий сущность.
  *                 Это значение проставляется по умолчанию, и оно должно быть таким.
  *                 Если значение отлично от этого, то значит,
  *                 создаётся сущность для заднего фона, которая не используется в сетевой игре.
  */
case class DoorLineCreationData(
  vertices: Array[Vector2R],
  colorID: ColorID,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  /** Служебный вспомогательный конструктор, нужный для корректной работы сериализации. */
  private def this() = this(null, new ColorID(-1), new EntityID(-1))
}
