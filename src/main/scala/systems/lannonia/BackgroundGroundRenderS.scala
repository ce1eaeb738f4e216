/*
 * Renders 3D background models for ground entities through a shared ModelBatch. onAddEntity picks
 * a model by the component's index and stores a bounding sphere (center and radius) on the
 * component map. preFilter then drops entities on the excluded front or back layer, those culled
 * in the depth context, and those outside the camera frustum. updateEntity spins the survivors
 * (only in the regular context), rebuilds their transform from position, depth and angle, and
 * submits them.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{DepthRenderContext, RenderContext}

class BackgroundGroundRenderS(models:Array[Model],
                              modelBatch:ModelBatch,
                              rc:RenderContext,
                              back:Boolean,
                              front:Boolean) extends EntityRenderSubSystem[BGRCM] {

  override def onResizeScreen(width: Int, height: Int): Unit = {

  }

  private var num = 0
  override def onAddEntity(entity: Entity, cm: BGRCM, td: VariableTimeData): Unit = {
    // An index past the end of the array falls back to the first model rather than throwing.
    val model = if (models.length <= cm.g.index) {
      println("Invalid background index!")
      models(0)
    } else models(cm.g.index)

    cm.modelInstance = new ModelInstance(model)
    // Tags the instance with the render context it was created for.
    cm.modelInstance.userData = if (rc == DepthRenderContext) "background_depth" else "background"
    val bb = new BoundingBox()
    cm.modelInstance.calculateBoundingBox(bb)
    bb.getCenter(cm.center)
    bb.getDimensions(cm.dimensions)
    // Half the box diagonal bounds the whole model: dimensions (3,4,0) give len 5 and radius 2.5.
    cm.radius = cm.dimensions.len() / 2f
  }

  override def teardown(): Unit = {
    super.teardown()
  }

  override def onRemoveEntity(entity: Entity, cm: BGRCM): Unit = {
  }

  override def onStart(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    num = 0
  }

  override def onEnd(dt: VariableTimeData, cf: ComponentFinder): Unit = {
  }

  import com.badlogic.gdx.graphics.Camera

  private def isInFrustum(camera:Camera, cm:BGRCM):Boolean = {
    // Depth matches updateEntity: zOffset 0 gives z -370 and zOffset 1 gives z 30.
    tmp.set(cm.tc.position.x * Config.PixelPerMeter,
            cm.tc.position.y * Config.PixelPerMeter,
            -370f + cm.g.zOffset * 400f)
    // The model's bounding center may not be at its origin, so it is added to the world position
    // before the sphere test.
    tmp.add(cm.center);
    camera.frustum.sphereInFrustum(tmp, cm.radius);
  }

  private val tmp:Vector3 = new Vector3()

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: BGRCM): Boolean = {
    val py = cm.tc.position.y

    // With front false, entities with zOffset above 0 are skipped; with back false, those with
    // zOffset 0 or below are skipped.
    val backFilter = !front && cm.g.zOffset > 0 || (!back && cm.g.zOffset <= 0)

    if (backFilter) {
      // Do not render because we filter out entities that are in the front or in the back!
      false
    } else {
      // In the depth context, entities with y at 20 or above are never drawn.
      if ((rc == DepthRenderContext && py-20 >= 0f) || !isInFrustum(camera.getInternalCamera, cm)) {
        // Outside of view
        false
      } else {
        true
      }
    }
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BGRCM, pass: Int): Boolean = {
    num += 1

    if (rc == rendering.RegularRenderContext)
      // Spin scales with (1 - zOffset): zOffset 0 gives factor 1 and zOffset -1 gives 2.
      cm.tc.setAngle(cm.tc.angle + dt.dt * cm.rotationSpeed * 0.03f * (-cm.g.zOffset + 1))

    val xOffset = 0f
    val yOffset = 0f

    val pos = cm.tc.position
    val angle = cm.tc.angle

    val instance = cm.modelInstance
    // Resetting to identity first stops translation and rotation from piling up across frames.
    instance.transform.idt()
    instance.transform.setTranslation(pos.x * Config.PixelPerMeter + xOffset,
      pos.y * Config.PixelPerMeter + yOffset, -370f + cm.g.zOffset * 400f)
    // The angle is stored in radians but rotate takes degrees, hence the radians-to-degrees
    // factor.
    instance.transform.rotate(cm.rotationAxis, angle * 57.295779513082320876f)

    modelBatch.render(instance)


    false

  }
}
