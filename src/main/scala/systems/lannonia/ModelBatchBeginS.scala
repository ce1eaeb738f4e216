package systems.lannonia

import com.badlogic.gdx.graphics.g3d.ModelBatch
import ecs.{ComponentFinder, VariableTimeData}

/**
 * Begins mb with this render system's camera; the systems up to ModelBatchEndS render into it.
 */
class ModelBatchBeginS(mb: ModelBatch) extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    mb.begin(camera.getInternalCamera)
    false
  }
}
