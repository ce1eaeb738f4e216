package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}

/**
 * Draws what the SpriteBatch has queued, e.g. before models are rendered.
 */
class SBFlushS extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    sb.flush()
    false
  }
}
