/*
 * Runs the render sub systems as one system around shared batches. setup hands every sub system
 * the batches and camera; each frame, onStart optionally begins the sprite batch with the camera
 * projection, the sub systems draw, and onEnd flushes the decal batch and ends the sprite batch.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import ecs.system.{System, MultiSystem, SystemTrait}
import ecs.{ComponentFinder, VariableTimeData}
import rendering.ShapeBatch
import systems.Camera

class RenderS(sb: SpriteBatch, shb: ShapeBatch, db: DecalBatch, camera: Camera, subSystems:Iterable[RenderSubSystem], wrapSBBeginEnd:Boolean = true)
  extends MultiSystem[VariableTimeData]( subSystems.asInstanceOf[Iterable[System[VariableTimeData]]] ) {

  /**
   * Must run before any sub system update, since the sub systems' batch fields start unset.
   */
  final override def setup(): Unit = {
    subSystems.foreach(_.setup(sb, shb, db, camera))
  }

  override def onStart(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    if (wrapSBBeginEnd) {
      sb.setProjectionMatrix(camera.combinedMatrix)
      try {
        sb.begin()
      } catch {
        // begin() throws if the batch is already drawing; end it and start again
        case e: IllegalStateException =>
          sb.end()
          sb.begin()
      }
    }
  }

  override def onEnd(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    // Decals queued by every sub system are flushed once, after all have run.
    db.flush()
    if (wrapSBBeginEnd) {
      sb.end()
    }
  }

  override def onResizeScreen(width: Int, height: Int): Unit = {
    // Each sub system is cast to SystemTrait to forward the new size.
    subSystems.foreach(_.asInstanceOf[SystemTrait].onResizeScreen(width, height))
  }
}
