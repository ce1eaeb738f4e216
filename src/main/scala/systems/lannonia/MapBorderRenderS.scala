/*
 * Builds one flat quad model per map border entity when the entity is added and disposes of it on
 * removal. Each frame it places the quad at the border's interpolated position, turned to stand in
 * the YZ plane and spanning the behind and/or front depth chosen by the back and front flags. Tint
 * and shader time reach the shader through MapBorderUserData, and both depend on the target's TTM
 * fraction. In the depth render context the quad is shrunk to a tenth of its height. In the
 * regular context each recorded hit is also queued as a fading, growing decal.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Material, Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.graphics.g3d.decals.Decal
import com.badlogic.gdx.graphics.{Color, GL20, Mesh}
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo
import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, ModelBuilder}
import com.badlogic.gdx.math.{MathUtils, Vector3}
import com.badlogic.gdx.math.collision.BoundingBox
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.EasingUtils
import rendering.{DepthRenderContext, RegularRenderContext, RenderContext}
import systems.MapBorderS
import utils.EasingUtils2
import zenrelia.math.Vector2R

class MapBorderRenderS(modelBatch: ModelBatch, rc: RenderContext, back: Boolean, front: Boolean) extends EntityRenderSubSystem[MapBorderRenderCM] {

  /**
   * Wraps the quad from createMesh in a single position-only part with an empty material; the
   * temporary mesh is disposed once added.
   */
  def createModel(pos: Vector2R, size: Vector2R): Model = {
    val modelBuilder: ModelBuilder = new ModelBuilder()
    modelBuilder.begin()
    val mat = new Material()
    val meshBuilder = modelBuilder.part("base", GL20.GL_TRIANGLES, Usage.Position.toLong, mat)
    val mesh = createMesh(pos, size)
    meshBuilder.addMesh(mesh)
    mesh.dispose()
    val model = modelBuilder.end()
    return model
  }

  private def createMesh(pos: Vector2R, size: Vector2R): Mesh = {
    val meshBuilder = new MeshBuilder()
    meshBuilder.begin(Usage.Position.toLong, GL20.GL_TRIANGLES)
    def addTriangle(p1: Vector3, p2: Vector3, p3: Vector3): Unit = {
      val hash = p1.x + p2.x + p3.x + p1.z + p2.z + p3.z
      val vi1 = new VertexInfo().setPos(new Vector3(p1))
      val vi2 = new VertexInfo().setPos(new Vector3(p2))
      val vi3 = new VertexInfo().setPos(new Vector3(p3))
      meshBuilder.triangle(vi1, vi2, vi3)
    }
    // The quad is centred on pos in the XY plane at z = 0; e.g. size 200×100 at the origin spans x
    // −100..100 and y −50..50.
    val xl = pos.x - size.x / 2
    val xr = pos.x + size.x / 2
    val yb = pos.y - size.y / 2
    val yt = pos.y + size.y / 2
    var p1 = new Vector3(xl, yb, 0.0f)
    var p2 = new Vector3(xr, yb, 0.0f)
    var p3 = new Vector3(xr, yt, 0.0f)
    var p4 = new Vector3(xl, yt, 0.0f)
    // The two triangles share the p2–p4 diagonal to cover the rectangle.
    addTriangle(p4, p2, p1)
    addTriangle(p3, p2, p4)
    val mesh = meshBuilder.end()
    return mesh
  }

  override def teardown(): Unit = {
    super.teardown()
  }

  override def onAddEntity(e: Entity, cm: MapBorderRenderCM, td: VariableTimeData): Unit = {
    // The quad's width is the sum of the selected depths; with neither flag set it has zero width.
    val depth = (if(back) MapBorderS.DepthBehind else 0.0f) + (if (front) MapBorderS.DepthFront else 0.0f)
    val size = new Vector2R(depth * Config.PixelPerMeter, MapBorderS.Height * Config.PixelPerMeter)
    cm.model = createModel(new Vector2R(0.0f, 0.0f), size)
    cm.modelInstance = new ModelInstance(cm.model)
    // depthWriting is true only for the instance drawn in the depth render context.
    cm.modelInstance.userData = new MapBorderUserData(rc == DepthRenderContext)
    val bb = new BoundingBox()
    cm.modelInstance.calculateBoundingBox(bb)
  }

  override def onRemoveEntity(e: Entity, cm: MapBorderRenderCM): Unit = {
    // The model is created in onAddEntity, so it must be released here; the instance only
    // references it.
    cm.model.dispose()
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: MapBorderRenderCM): Boolean = {
    true
  }
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: MapBorderRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    val instance = cm.modelInstance

    val fraction = cm.mb.target.getTTMFraction
    // movementFactor is derived from the inverted TTM fraction and drives both the timer speed and
    // the tint below.
    val movementFactor = EasingUtils2.triangle(1 - fraction, x => EasingUtils.outCubic(x), x => EasingUtils.outCubic(x))

    // The timer advances at three times the frame time scaled by movementFactor, so the shader
    // time runs ahead of dt.overall only while the factor is positive.
    cm.timer = cm.timer + movementFactor * dt.dt * 3
    // The tint moves from (1, 0, 0.3, 0.8) toward opaque red; e.g. a factor of 0.5 gives (1, 0,
    // 0.15, 0.9).
    instance.userData.asInstanceOf[MapBorderUserData].color.set(new Color(1, 0.0f, 0.3f, 0.8f).lerp(1.0f, 0.0f, 0.0f, 1.0f, movementFactor))
    instance.userData.asInstanceOf[MapBorderUserData].overallTime = dt.overall + cm.timer

    // This centres the quad on its depth range: back only spans [−DepthBehind, 0], front only
    // spans [0, DepthFront], and both span [−DepthBehind, DepthFront].
    val zOffset = if (back && !front) {
      -MapBorderS.DepthBehind / 2
    } else if (!back && front) {
      MapBorderS.DepthFront / 2
    } else {
      (MapBorderS.DepthFront - MapBorderS.DepthBehind) / 2
    }

    instance.transform.idt()
    // The quad's centre is raised half its height and lowered 300 pixels, so its bottom edge sits
    // 300 pixels below the border position.
    instance.transform.setTranslation(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter + MapBorderS.Height * Config.PixelPerMeter / 2 - 300, zOffset * Config.PixelPerMeter)
    // Turning 90° about Y lays the quad's width along the Z axis, which makes the depth offsets
    // above meaningful.
    instance.transform.rotate(0.0f, 1.0f, 0.0f, 90.0f)

    if(rc == DepthRenderContext) {
      // This undoes the vertical offset so the depth quad is centred on the border position, then
      // squashes it to 10% height.
      instance.transform.translate(0.0f, -MapBorderS.Height * Config.PixelPerMeter / 2.0f + 300, 0.0f)
      instance.transform.scale(1.0f, 0.1f, 1.0f)
    }
    modelBatch.render(instance)

    // render map border hits only in the regular render context
    if(rc == RegularRenderContext) {
      cm.mb.hits.foreach(h => {
        // The hit's age in ticks, plus the sub-tick fraction, over HitTTL, clamped to [0, 1]; the
        // alpha fades and the scale grows as it nears 1.
        val fraction = MathUtils.clamp((dt.tick - h._2.value + dt.tickFraction).toFloat / MapBorderS.HitTTL, 0.0f, 1.0f)
        val alpha = EasingUtils.inCubic(1 - fraction)
        val scale = EasingUtils.outQuad(fraction) * 1.0f

        // Each hit gets its own decal: the batch keeps the decals it is given until it flushes.
        val hitDecal = Decal.newDecal(cm.hitDecal.get.getTextureRegion, true)
        hitDecal.setBlending(770, 1)
        hitDecal.setColor(1.0f, 1.0f, 1.0f, alpha)
        hitDecal.setPosition(new Vector3(h._1.x * Config.PixelPerMeter, h._1.y * Config.PixelPerMeter, 0.0f))
        // Rotating 90° about Y puts the hit decal in the same plane as the border quad.
        hitDecal.setRotationY(90)
        hitDecal.setScale(scale)

        db.add(hitDecal)
      })
    }

    false
  }
}
