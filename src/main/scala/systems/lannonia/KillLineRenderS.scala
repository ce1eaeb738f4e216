/*
 * Draws kill lines by building, when an entity is added, ten randomly jittered triangle-strip
 * models of its chain, one corner decal per vertex and, if a particle component exists, one
 * particle container per chain segment. Each update draws one of the ten models, picked by a
 * fractional index that advances with time so the line flickers. Corner decals are drawn only for
 * active standalone lines in the regular context, and particle containers are shown or hidden to
 * match the active flag. Models are disposed when the entity is removed.
 */
package systems.lannonia

import java.lang.Math._

import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, MeshPartBuilder, ModelBuilder}
import com.badlogic.gdx.graphics.g3d.{Material, Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.graphics.{Color, GL20}
import com.badlogic.gdx.math.{MathUtils, Vector2, Vector3}
import config.Config
import components.identity.KillLineC
import components.rendering.VisualAABBC
import components.{ChainC, ParticleC, ParticleContainer, TransformC}
import ecs._
import zenrelia.assets.{MDecal, TM}
import zenrelia.math.{MU, Vector2R}
import zenrelia.particles.ParticleUtils
import rendering.{GlowRenderContext, RegularRenderContext, RenderContext}
import _root_.utils.PolygonUtils2

import scala.util.Random

object KillLineRenderS {

  // Inserts randomly jittered points between each pair of consecutive chain vertices
  def createRenderVertices(random: Random, v: Array[Vector2R]): Array[Vector2R] = {
    // The result starts at the first chain vertex. Each segment then appends its intermediate
    // points, followed by its end vertex.
    var centers: List[Vector2R] = Nil :+ v.head
    for (x <- v.sliding(2, 1)) {
      val first = x.head
      val second = x(1)
      val diff = first.dst(second)
      // One intermediate point is made per two units of length. For example, a segment of length 5
      // gets floor(2.5) = 2 points.
      val intermediatePoints = floor(diff * 0.5f).toInt
      for (i <- 1 to intermediatePoints) {
        // The jitter stays within ±1/(2n) of the even spacing i/(n+1). With n = 2 and i = 1, the
        // fraction is 1/3 ± 0.25, so points keep their order along the segment.
        val fractionOffset: Float = ((random.nextFloat() * 2.0f) - 1.0f) / (intermediatePoints * 2.0f)
        val fraction: Float = MathUtils.clamp((i / (intermediatePoints.toFloat + 1)) + fractionOffset, 0, 1)
        val intermediate: Vector2 = new Vector2((first.x * (1 - fraction)) + (second.x * fraction), (first.y * (1 - fraction)) + (second.y * fraction))
        // This is the unit perpendicular of the segment, used to push each point sideways by up to
        // 0.7 units in either direction.
        val normal = new Vector2R(-(second.y - first.y), second.x - first.x).nor()
        val normalOffset: Float = ((random.nextFloat() * 2) - 1.0f) * 0.7f
        intermediate.add(normal.x * normalOffset, normal.y * normalOffset)
        centers = centers :+ new Vector2R(intermediate)
      }
      centers = centers :+ second
    }
    centers.toArray
  }

}

class KillLineRenderS(private[this] val modelBatch: ModelBatch, private[this] val rc: RenderContext) extends EntityRenderSubSystem[KillLineRenderCM] {

  val random: Random = new Random()

  import KillLineRenderS._

  private def createModel(triangles: List[Vector2R], color: Color, cm: KillLineRenderCM): Model = {
    val modelBuilder = new ModelBuilder()
    modelBuilder.begin()
    val mat = new Material()
    // Attribute mask 3 is the same one used by createMesh, so the added mesh matches this part's
    // vertex layout.
    val meshBuilder: MeshPartBuilder = modelBuilder.part("base", GL20.GL_TRIANGLES, 3, mat)
    val mesh = createMesh(triangles, color)
    meshBuilder.addMesh(mesh)
    mesh.dispose()
    val model: Model = modelBuilder.end()
    model
  }

  private def createMesh(triangles: List[Vector2R], color: Color) = {
    val meshBuilder = new MeshBuilder()
    meshBuilder.begin(3, GL20.GL_TRIANGLES)
    val addTriangle: (Vector3, Vector3, Vector3, Color) => Unit = (p1: Vector3, p2: Vector3, p3: Vector3, c: Color) => {
      val vi1 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p1)).setCol(c)
      val vi2 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p2)).setCol(c)
      val vi3 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p3)).setCol(c)
      meshBuilder.triangle(vi1, vi2, vi3)
    }

    // Overlapping windows of three points, taken with step 1, turn the point list into a triangle
    // strip. Each triangle gets one flat colour.
    for (triangle <- triangles.sliding(3)) {
      // Chain coordinates are in metres and are scaled to pixels at z = 0.
      val scale: (Vector2R) => Vector3 = v => new Vector3(v.x * Config.PixelPerMeter, v.y * Config.PixelPerMeter, 0)
      addTriangle(scale(triangle.head), scale(triangle(1)), scale(triangle(2)), color)
    }
    meshBuilder.end()
  }

  import Config.PixelPerMeter

  override protected def onRemoveEntity(e: Entity, cm: KillLineRenderCM): Unit = {
    cm.models.foreach(_.dispose())
  }

  override protected def onAddEntity(e: Entity, cm: KillLineRenderCM, td: VariableTimeData): Unit = {
    // Each of the ten variants is seeded with the entity ID plus its index, so the shapes are
    // repeatable for a given entity.
    for (i <- 0 until 10) {
      random.setSeed(e.ID.value + i)
      val rv = createRenderVertices(random, cm.chain.vertices)
      val polygonTriangles = PolygonUtils2.chain2Triangles(rv, () => MU.mapRange(random.nextFloat(), 0.01f, 0.4f), expandFromCenter = true, sharpEnds = true)
      // The glow pass uses white. Otherwise the colour is light blue blended toward white by an
      // unseeded random amount.
      val model = if (rc == GlowRenderContext) createModel(polygonTriangles, new Color(1, 1, 1, 1), cm)
      else createModel(polygonTriangles, new Color(0.6f, 0.6f, 1, 1).lerp(1, 1, 1, 1, MathUtils.random()), cm)
      val modelInstance = new ModelInstance(model)
      modelInstance.userData = "killLine"
      cm.models :+= model
      cm.modelInstances :+= modelInstance
    }

    // Appending the second-to-last vertex makes the final pair run from the last vertex back to
    // its neighbour. For vertices A, B, C the pairs are (A,B), (B,C), (C,B), so every vertex gets
    // a decal.
    cm.corners ++= (cm.chain.vertices :+ cm.chain.vertices(cm.chain.vertices.size - 2)).sliding(2, 1).map(t => {
      val v1 = t.head
      val v2 = t(1)
      val angle = MU.angleBetween(v1, v2)
      val d = new MDecal(TM.load("killLineCorner"))
      (d, v1, angle)
    })

    if (cm.optional.par != null) {
      for (t <- cm.chain.vertices.sliding(2, 1)) {
        val t1 = t.head
        val t2 = t(1)
        // The container is placed at the segment midpoint, offset by the entity position.
        val v = new Vector2(cm.tc.position.x + (t1.x + t2.x) / 2, cm.tc.position.y + (t1.y + t2.y) / 2)
        val angle = MU.angleBetween(t1, t2)
        val dist = t1.dst(t2)
        // basePC is overwritten on each segment, while basePCs collects every container.
        cm.optional.basePC = new ParticleContainer("killLineBase", v, followsTransform = true, pe => {
          cm.optional.emission = dist / 1.0f
          ParticleUtils.setEmission(pe, cm.optional.emission)
          // The spawn area spans the segment's x and y extent. The negative half offset centres it
          // on the midpoint, and emission equals the segment length.
          val width = MathUtils.cos(angle) * dist
          val height = MathUtils.sin(angle) * dist
          val offsetX = -MathUtils.cos(angle) * dist / 2
          val offsetY = -MathUtils.sin(angle) * dist / 2
          ParticleUtils.setSpawnSize(pe, width * PixelPerMeter, height * PixelPerMeter)
          ParticleUtils.setOffset(pe, offsetX * PixelPerMeter, offsetY * PixelPerMeter)
          ParticleUtils.setRotation(pe, angle, angle)
        })
        cm.optional.par.containers += cm.optional.basePC
        cm.optional.basePCs :+= cm.optional.basePC
      }
    }
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  /**
   * Entities whose visual bounds are not visible are skipped.
   */
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: KillLineRenderCM): Boolean = cm.aabb.isVisible

  def updateEntity(entity: Entity, dt: VariableTimeData, cm: KillLineRenderCM, pass: Int): Boolean = {
    val pos = cm.tc.position
    val angle = cm.tc.angle

    if (cm.kl.active) {
      // The integer part of the fraction selects the model instance to draw.
      val instance = cm.modelInstances(MathUtils.floor(cm.renderIndexFraction))
      instance.transform.idt()
      instance.transform.setTranslation(pos.x * PixelPerMeter, pos.y * PixelPerMeter, 0.2f)
      instance.transform.rotateRad(0, 0, 1, angle)
      modelBatch.render(instance)
      // The index advances 45 models per second and wraps at the instance count. At dt ≈ 0.0167 it
      // moves 0.75, so the model changes most frames.
      cm.renderIndexFraction = (cm.renderIndexFraction + dt.dt * 45) % cm.modelInstances.size
    }

    if (cm.kl.active && cm.kl.standalone) {
      if (rc == RegularRenderContext) {
        for (t <- cm.corners) {
          val d = t._1
          val a = t._3
          // Each corner's local offset is rotated by the transform angle, added to the position,
          // and converted to pixels.
          d.get.setPosition((pos.x + MathUtils.cos(angle) * t._2.x - MathUtils.sin(angle) * t._2.y) * PixelPerMeter, (pos.y + MathUtils.sin(angle) * t._2.x + MathUtils.cos(angle) * t._2.y) * PixelPerMeter, 0.2f)
          // radians to degrees
          d.get.setRotationZ((a + angle) * MathUtils.radiansToDegrees)
          d.get.setScale(0.3f)
          db.add(d.get)
        }
      }
    }

    if (cm.optional.par != null) {
      if (rc == RegularRenderContext) {
        for (pc <- cm.optional.basePCs) {
          if (cm.kl.active) {
            pc.hide = false
          } else {
            pc.hide = true
          }

          // The particle angle follows the entity angle whether or not the container is hidden.
          ParticleUtils.setAngle(pc.pe.get.get, angle)
        }
      }
    }

    false
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
}

/**
 * par may be null, and in that case no particle containers are created.
 */
class KillLineRenderOCM(val par: ParticleC) extends OptionalCMP {
  var basePC: ParticleContainer = _
  var basePCs: Seq[ParticleContainer] = Seq()
  var emission: Float = 0
}

class KillLineRenderCM(val tc: TransformC, val chain: ChainC, val kl: KillLineC, val aabb: VisualAABBC, val optional: KillLineRenderOCM) extends ComponentMap {
  var models: Seq[Model] = Seq()
  var modelInstances: Seq[ModelInstance] = Seq()
  /**
   * Stays in the range [0, modelInstances.size) because of the modulo applied in updateEntity.
   */
  var renderIndexFraction: Float = 0f
  var corners: Seq[(MDecal, Vector2R, Float)] = Seq()
}
