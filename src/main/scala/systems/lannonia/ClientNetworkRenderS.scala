package systems.lannonia

import com.badlogic.gdx.graphics.Color
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.assets.MBitmapFontCache

class ClientNetworkRenderS extends EntityRenderSubSystem[ClientNetworkRenderCM] {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  /**
   * The font is set to red once, at construction.
   */
  private val font = MBitmapFontCache.get("arial.ttf", 18)
  font.get.setColor(Color.RED)

  /**
   * Filters the Entities
   *
   * @param entity Current entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap to filter on
   * @return If the Entity should processed
   */
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: ClientNetworkRenderCM): Boolean = cm.aabb.isVisible

  /**
   * Currently draws nothing for client entities.
   *
   * @param entity Current Entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap for this Entity
   * @param pass   Current pass number
   * @return If the next pass should run
   */
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: ClientNetworkRenderCM, pass: Int): Boolean = {
    // Nothing is drawn, and returning false stops further passes.
    false
  }
}
