/*
 * Ends mb, drawing what was queued since ModelBatchBeginS began it with the camera. update returns
 * false.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.ModelBatch
import ecs.{ComponentFinder, VariableTimeData}

class ModelBatchEndS(mb: ModelBatch) extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    mb.end()
    false
  }
}
