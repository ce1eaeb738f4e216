package systems.lannonia

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import ecs.system.EntitySystem
import ecs.{ComponentFinder, ComponentMap, Entity, VariableTimeData}
import rendering.ShapeBatch
import systems.Camera

import scala.reflect.runtime.universe._

abstract class EntityRenderSubSystem[TCM <: ComponentMap: TypeTag]
  extends EntitySystem[TCM,VariableTimeData] with RenderSubSystem {
  protected var sb: SpriteBatch = _
  protected var db: DecalBatch = _
  protected var shb: ShapeBatch = _
  protected var camera: Camera = _

  type Components = TCM

  /**
   * Stores the shared batches and camera that RenderS hands to every sub-system.
   */
  override def setup(sb: SpriteBatch, shb: ShapeBatch, db: DecalBatch, camera: Camera): Unit = {
    this.sb = sb
    this.db = db
    this.shb = shb
    this.camera = camera
  }

  // unused; implement updateEntity(Entity, VariableTimeData, TCM, Int) instead
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TCM): Unit = {}
  /**
   * Return true to ask for one more pass over all filtered entities.
   */
  def updateEntity(entity:Entity, dt: VariableTimeData, cm:TCM, pass:Int):Boolean

  def preFilter(entity: Entity, dt: VariableTimeData, cm: TCM): Boolean = true

  /**
   * if any entity returns true in updateEntity() another pass will be started. this will continue until all
   * entities return false on updateEntity() or a maximum of 10 passes have been done
   */
  final override def update(dt: VariableTimeData, cf: ComponentFinder): Unit = if (componentMap.nonEmpty){
    // preFilter runs once per frame, before any pass. An entity rejected here is skipped in every
    // pass of that frame.
    val filteredComponentMap = componentMap.filter({case (entity, cm) => preFilter(entity, dt, cm)})
    // With no entity left, onStartPass and onEndPass are not called at all.
    if (filteredComponentMap.nonEmpty) {
      var additionalPassesRequested = false
      var passesDone = 0
      do {
        // Reset each pass, so one more pass needs at least one entity to return true again.
        additionalPassesRequested = false
        onStartPass(dt, cf, passesDone)
        filteredComponentMap.foreach(kv => {
          // Uses |= rather than ||, so every entity is still updated after one has asked for
          // another pass.
          additionalPassesRequested |= updateEntity(kv._1, dt, kv._2, passesDone)
        })
        onEndPass(dt, cf, passesDone)
        passesDone += 1
      } while (additionalPassesRequested && passesDone < 10)
    }
  }
}
