/*
 * Works out, on each fixed tick, whether each entity's visual bounding box overlaps the camera's
 * view. It first syncs the box position from an optional transform. It then converts the camera's
 * extent at the box's depth, and the camera position, from pixels to meters. The render systems
 * read the result through isVisible.
 */
package systems.lannonia

import com.badlogic.gdx.math.Vector2
import components.TransformC
import config.Config
import ecs.{ComponentFinder, Entity, FixedTimeData}
import ecs.system.EntitySystem
import systems.WorldCamera

class VisualAABBS(camera: WorldCamera) extends EntitySystem[VisualAABBCM, FixedTimeData] {
  override def onStart(dt: FixedTimeData, cf: ComponentFinder): Unit = {}

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: VisualAABBCM): Unit = {
    val nTransform: Option[TransformC] = cm.aabb.updateTransform
    nTransform match {
      case Some(t) => cm.aabb.position.set(t.position)
      case None    =>
    }

    // The visible extent depends on the box's z offset, so boxes at different depths see different
    // areas.
    val camera_extend: Vector2 = camera.getExtend(cm.aabb.zOffset)
    val camera_size: Vector2 = new Vector2(camera_extend.x / Config.PixelPerMeter, camera_extend.y / Config.PixelPerMeter)
    val camera_position: Vector2 = new Vector2(camera.position.x / Config.PixelPerMeter, camera.position.y / Config.PixelPerMeter)

    cm.aabb.isVisible = collides(camera_position, camera_size, cm.aabb.position, cm.aabb.size)
  }

  /**
   * Both positions are centres. The test uses strict inequality, so touching edges do not count as
   * overlap. For example, a camera at x 0 that is 10 wide and a box at x 6 that is 2 wide give 6 <
   * 6, which is false.
   */
  private def collides(a_pos: Vector2, a_size: Vector2, b_pos: Vector2, b_size: Vector2): Boolean = {
    if (Math.abs(a_pos.x - b_pos.x) < a_size.x / 2 + b_size.x / 2) {
      if (Math.abs(a_pos.y - b_pos.y) < a_size.y / 2 + b_size.y / 2) return true
    }
    false
  }

}
