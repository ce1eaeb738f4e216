/*
 * Base for render sub systems that draw without per-entity iteration. setup stores the shared
 * batches and camera, and the final update runs numbered passes, each calling onStartPass, the
 * abstract pass update and onEndPass, repeating while the pass update returns true, up to ten
 * passes.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import ecs.system.BaseSystem
import ecs.{ComponentFinder, VariableTimeData}
import rendering.ShapeBatch
import systems.Camera

abstract class BaseRenderSubSystem extends BaseSystem[VariableTimeData] with RenderSubSystem {
  protected var sb: SpriteBatch = _
  protected var db: DecalBatch = _
  protected var camera: Camera = _
  protected var shb: ShapeBatch = _

  override def setup(sb: SpriteBatch, shb: ShapeBatch, db: DecalBatch, camera: Camera): Unit = {
    this.sb = sb
    this.db = db
    this.shb = shb
    this.camera = camera
  }

  /**
   * Returns true to ask for one more pass; pass counts up from 0.
   */
  def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean

  final override def update(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    var additionalPassesRequested = false
    var passesDone = 0
    do {
      additionalPassesRequested = false
      try {
        onStartPass(dt, cf, passesDone)
        additionalPassesRequested = update(cf, dt, passesDone)
        onEndPass(dt, cf, passesDone)
      } catch {
        // Only Error is caught: it is printed, the pass still counts, and onEndPass is skipped for
        // it.
        case err: Error => err.printStackTrace()
      }
      passesDone += 1
    } while (additionalPassesRequested && passesDone < 10)
  }
}
