/*
 * Renders every map spot as a pulsing 3D model on the planet's surface. The model instance is
 * created once, when the entity is added. On each update the spot's transform is rebuilt from the
 * planet's model matrix, placed at the spot's vertex and turned to face outward. A lock decal is
 * added for locked spots. A fading star decal is added for cleared spots whose challenges are all
 * completed.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.{Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.math.{MathUtils, Quaternion, Vector3}
import ecs.{Entity, VariableTimeData}
import mapselect.components.MapSpotC
import mapselect.components.MapSpotC._
import mapselect.rendering.shaders.RenderableUserDataMapSpot
import rendering.{GlowRenderContext, RenderContext}
import systems.lannonia.EntityRenderSubSystem
import utils.Implicits

class MapSpotRenderS(val model: Model, val mb: ModelBatch, val rc: RenderContext) extends EntityRenderSubSystem[MapSpotRenderCM] {

  override def onAddEntity(e: Entity, cm: MapSpotRenderCM, td: VariableTimeData): Unit = {
    super.onAddEntity(e, cm, td)
    // The user data passes the spot component to the spot shader. It must be set before
    // updateEntity renders the instance.
    cm.modelInstance = new ModelInstance(model)
    cm.modelInstance.userData = new RenderableUserDataMapSpot(cm.msc)
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: MapSpotRenderCM, pass: Int): Boolean = {
    val modelCoord = cm.msc.planet.vertexPositions(cm.msc.vertexIndex)
    // The vertex measured from the model origin serves as the outward surface normal.
    val normal = new Vector3(modelCoord.x - 0, modelCoord.y - 0, modelCoord.z - 0)
    val surfaceV = new Vector3(0 - modelCoord.x, 1 - modelCoord.y, 0 - modelCoord.z)
    // This rotation turns the model's +Y axis onto the normal, so the spot stands upright on the
    // sphere.
    val q = new Quaternion().setFromCross(new Vector3(0, 1, 0), normal)
    // For example, a regular spot in the glow pass gets 1.2 * 0.8 = 0.96, so the glow model is
    // larger than the regular one.
    val scale = (if (rc == GlowRenderContext) 1.2f else 1.0f) * (if (cm.msc._type == MapSpotTypeRegular) 0.8f else 0.5f)
    // The transform is reset to identity each frame before the planet matrix is applied, so
    // nothing builds up between frames. Active spots wobble four times faster (frequency 20
    // instead of 5). Each axis uses its own phase and amplitude. Adding entity.ID % 17 to the time
    // keeps neighbouring spots out of step.
    Implicits.Matrix4Improvements(cm.modelInstance.transform.idt.mul(cm.msc.planet.modelMatrix)).translate(modelCoord)
      .rotate(q)
      .scale(if (cm.msc.state.get == MapSpotStateActive) scale + MathUtils.cos((dt.overall+entity.ID%17) * 20 + 1) / 30 else scale + MathUtils.cos((dt.overall+entity.ID%17) * 5 + 1) / 30,
           if (cm.msc.state.get == MapSpotStateActive) scale + MathUtils.cos((dt.overall+entity.ID%17) * 20 + 2) / 10 else scale + MathUtils.cos((dt.overall+entity.ID%17) * 5 + 2) / 10,
           if (cm.msc.state.get == MapSpotStateActive) scale + MathUtils.cos((dt.overall+entity.ID%17) * 20) / 30 else scale + MathUtils.cos((dt.overall+entity.ID%17) * 5) / 30)

    mb.render(cm.modelInstance)

    cm.msc.state.get match {
      case MapSpotC.MapSpotStateLocked =>
        val worldPos = modelCoord.toMutable.mul(cm.msc.planet.modelMatrix)
        cm.lock.get.setPosition(worldPos.x, worldPos.y, worldPos.z + 0.1f)
        cm.lock.get.setScale(0.0005f)
        db.add(cm.lock.get)
      case MapSpotC.MapSpotStateCleared if cm.msc.allChallengesCompleted.get =>
        // The star fades out as the completion value's time fraction goes from 0 to 1.
        val alpha = 1 - cm.msc.allChallengesCompleted.getTTMFraction
        val worldPos = modelCoord.toMutable.mul(cm.msc.planet.modelMatrix)
        cm.star.get.setPosition(worldPos.x, worldPos.y, worldPos.z + 0.1f)
        cm.star.get.setScale(0.0008f)
        cm.star.get.setColor(1, 1, 1, alpha)
        db.add(cm.star.get)
      case _ =>
    }

    false
  }
}
