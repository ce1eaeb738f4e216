/*
 * Renders the planet model in one render context. The model instance is created when the entity is
 * added and tagged with a shader key for that context. Each update wraps a single render in its
 * own batch begin and end, using the planet's current model matrix.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.{ModelBatch, ModelInstance}
import ecs.{Entity, VariableTimeData}
import rendering.{DepthRenderContext, GlowRenderContext, RegularRenderContext, RenderContext}
import systems.lannonia.EntityRenderSubSystem

class PlanetRenderS(mb: ModelBatch, val rc: RenderContext) extends EntityRenderSubSystem[PlanetRenderCM] {
  override def onAddEntity(e: Entity, cm: PlanetRenderCM, td: VariableTimeData): Unit = {
    super.onAddEntity(e, cm, td)
    cm.modelInstance = new ModelInstance(cm.pc.model)
    // Only the regular, glow and depth contexts are matched. Any other context raises a MatchError
    // when the entity is added.
    cm.modelInstance.userData = rc match {
      case RegularRenderContext => "worldMap"
      case GlowRenderContext => "planetGlow"
      case DepthRenderContext => "planetDepth"
    }

  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PlanetRenderCM, pass: Int): Boolean = {
    mb.begin(camera.getInternalCamera)
    // The transform is reset to identity before applying the planet matrix, so the planet's
    // rotation is not applied twice.
    cm.modelInstance.transform.idt.mul(cm.pc.modelMatrix)
    mb.render(cm.modelInstance)
    mb.end()
    false
  }
}
