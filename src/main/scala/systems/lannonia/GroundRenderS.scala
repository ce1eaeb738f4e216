/*
 * Builds colored ground meshes from triangle lists and draws one instance per ground entity with a
 * ModelBatch. The companion object turns triangles given in meters into a libGDX Model, darkening
 * each vertex toward black by its ambient-occlusion factor. When an entity is added, the class
 * picks colors from which players may hook the ground and from the map type. It then builds or
 * reuses the Model cached on the polygon component, tags the instance for the render context and
 * stores a bounding sphere; removing the entity disposes that Model. Each frame preFilter culls
 * against the camera frustum, then updateEntity places and draws the instance.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Material, Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, MeshPartBuilder, ModelBuilder}
import com.badlogic.gdx.graphics.{Camera, Color, GL20, Mesh}
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.{MathUtils, Vector3}
import zenrelia.math.Vector3R
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import entities.GroundTriangle
import map.{MapInfo, MapTypeKill}
import zenrelia.general.ColorUtils
import rendering.{DepthRenderContext, GlitchRenderContext, GlowRenderContext, RenderContext}

object GroundRenderS {

  def createModel(triangles : List[GroundTriangle],
                  outerTriangles : List[GroundTriangle],
                  cutTriangles : List[GroundTriangle],
                  baseColor : Color,
                  vertexMixColor : Color,
                  outerBaseColor : Color,
                  aoFactor : Float) : Model = {
    // All parts share one Material, so they differ only by vertex colors; the cut triangles get
    // solid black with no ambient-occlusion darkening.
    val modelBuilder = new ModelBuilder
    modelBuilder.begin
    val mat = new Material()
    val meshBuilder = modelBuilder.part("inner", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.ColorUnpacked | Usage.TextureCoordinates, mat)
    val innerMesh = createMesh(triangles, baseColor, vertexMixColor, aoFactor)
    meshBuilder.addMesh(innerMesh)
    // The temporary mesh is disposed right after its vertices are copied into the part builder, to
    // release its GPU buffers.
    innerMesh.dispose()
    if (outerTriangles.nonEmpty) {
      modelBuilder.part("outer", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.ColorUnpacked | Usage.TextureCoordinates, mat)
      val outerMesh = createMesh(outerTriangles, outerBaseColor, outerBaseColor, aoFactor = 0)
      meshBuilder.addMesh(outerMesh)
      outerMesh.dispose()
    }
    val cutColor = new Color(0,0,0,1)
    if (cutTriangles.nonEmpty) {
      modelBuilder.part("cut", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.ColorUnpacked | Usage.TextureCoordinates, mat)
      val cutMesh = createMesh(cutTriangles, cutColor, cutColor, aoFactor = 0)
      meshBuilder.addMesh(cutMesh)
      cutMesh.dispose()
    }
    // The returned Model owns its meshes; onRemoveEntity is responsible for disposing it.
    val model = modelBuilder.end
    model
  }

  /** Creates a mesh from triangles and adds ao shading */
  def createMesh(triangles : List[GroundTriangle],
                 baseColor : Color,
                 vertexMixColor : Color,
                 aoFactor : Float = 0.3f) : Mesh = {
    val meshBuilder = new MeshBuilder()
    meshBuilder.begin(Usage.Position | Usage.Normal | Usage.ColorUnpacked | Usage.TextureCoordinates, GL20.GL_TRIANGLES)

    def addTriangle(p1 : Vector3R,
                    p2 : Vector3R,
                    p3 : Vector3R,
                    c : Color,
                    dist : Float,
                    aoFactor1 : Float,
                    aoFactor2 : Float,
                    aoFactor3 : Float): Unit = {
      // Each corner gets its own copy of the color, lerped toward black by its ambient-occlusion
      // value times aoFactor; with ao1Factor 0.5 and aoFactor 0.3, a red channel of 1.0 becomes
      // 0.85.
      val cx = new Color(c)
      val c1 = new Color(cx).lerp(Color.BLACK, aoFactor1 * aoFactor)
      val c2 = new Color(cx).lerp(Color.BLACK, aoFactor2 * aoFactor)
      val c3 = new Color(cx).lerp(Color.BLACK, aoFactor3 * aoFactor)
      // The normal is (p1 - p2) x (p3 - p2), so it depends on winding: p1=(1,0,0), p2=origin,
      // p3=(0,1,0) gives (0,0,1).
      val s1 = new Vector3(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z)
      val s2 = new Vector3(p3.x - p2.x, p3.y - p2.y, p3.z - p2.z)
      // crs overwrites s1 in place, and nor then normalizes that same vector.
      val schnittVec = s1.crs(s2)
      val normal = schnittVec.nor
      // All three corners share the flat face normal and use the triangle's dist as both UV
      // coordinates, so dist reaches the shader unchanged across the face.
      val vi1 = new MeshPartBuilder.VertexInfo().setPos(p1.toMutable).setCol(c1).setNor(normal).setUV(dist, dist)
      val vi2 = new MeshPartBuilder.VertexInfo().setPos(p2.toMutable).setCol(c2).setNor(normal).setUV(dist, dist)
      val vi3 = new MeshPartBuilder.VertexInfo().setPos(p3.toMutable).setCol(c3).setNor(normal).setUV(dist, dist)
      meshBuilder.triangle(vi1, vi2, vi3)
    }

    triangles.foreach(triangle => {
      // Triangle vertices are in meters and are scaled by Config.PixelPerMeter, so the mesh, its
      // bounding box and the radius derived from it are in pixel units.
      val scale = (v : Vector3R) => new Vector3R(v.x * Config.PixelPerMeter, v.y * Config.PixelPerMeter, v.z * Config.PixelPerMeter)
      addTriangle(scale(triangle.v1),
        scale(triangle.v2),
        scale(triangle.v3),
        baseColor,
        triangle.dist,
        triangle.ao1Factor,
        triangle.ao2Factor,
        triangle.ao3Factor
      )
    })

    val mesh = meshBuilder.end
    mesh
  }
}

class GroundRenderS(mi: MapInfo,
                    modelBatch: ModelBatch,
                    rc: RenderContext) extends EntityRenderSubSystem[CM] {

  private var num = 0
  private val tmp = new Vector3()


  override def onAddEntity(entity: Entity, cm: CM, td: VariableTimeData): Unit = {

    // The color depends on whether player 1, player 2, both or neither may hook this ground; the
    // kill map type changes the player-1 and outer shades.
    val baseColor = {
      val hookableBy1 = cm.h.hookingAllowedBy.contains(1)
      val hookableBy2 = cm.h.hookingAllowedBy.contains(2)
      if (hookableBy1 && hookableBy2) {
        ColorUtils.create(64, 0, 0)
      } else if (hookableBy1) {
        mi.getMapType match {
          case _ : MapTypeKill => ColorUtils.create(205, 5, 0)
          case _ => ColorUtils.create(255, 0, 155)
        }
      } else if (hookableBy2) {
        ColorUtils.create(191, 0, 135).lerp(
          ColorUtils.create(191, 0, 135), MathUtils.random()
        )
      } else {
        ColorUtils.create(50, 50, 50)
      }
    }

    val vertexMixColor = {
      val hookableBy1 = cm.h.hookingAllowedBy.contains(1)
      val hookableBy2 = cm.h.hookingAllowedBy.contains(2)
      if (hookableBy1 && hookableBy2) {
        ColorUtils.create(179, 19, 19)
      } else if (hookableBy1) {
        mi.getMapType match {
          case _ : MapTypeKill => baseColor
          case _ => ColorUtils.create(255, 0, 155)
        }
      } else if (hookableBy2) {
        ColorUtils.create(255, 155, 255)
      } else {
        ColorUtils.create(255, 255, 255)
      }
    }

    // Unhookable ground gets a flat gray, darker on kill maps; ground hookable by one player
    // blends white toward the base color, by 0.8 on kill maps and 0.4 otherwise.
    val outerBaseColor = {
      val hookableBy1 = cm.h.hookingAllowedBy.contains(1)
      val hookableBy2 = cm.h.hookingAllowedBy.contains(2)
      if (hookableBy1 && hookableBy2) {
        ColorUtils.create(179, 19, 19)
      } else if (!hookableBy1 && !hookableBy2) {
        mi.getMapType match {
          case _: MapTypeKill => new Color(0.3f, 0.3f, 0.3f, 1f)
          case _ => new Color(0.5f, 0.5f, 0.5f, 1f)
        }
      } else {
        mi.getMapType match {
          case _: MapTypeKill => new Color(1f, 1f, 1f, 1f).lerp(baseColor, 0.8f)
          case _ => new Color(1f, 1f, 1f, 1f).lerp(baseColor, 0.4f)
        }
      }
    }

    // Create model
    if (cm.poly.model == null) {
      // The Model is cached on the polygon component, so it is built only when none exists yet;
      // onRemoveEntity clears it so a re-added entity rebuilds it.
      cm.poly.model = GroundRenderS.createModel(
        cm.poly.triangles,
        cm.poly.outerTriangles,
        cm.poly.cutTriangles,
        baseColor = baseColor,
        vertexMixColor = vertexMixColor,
        outerBaseColor = outerBaseColor,
        aoFactor = 0.3f
      )
    }

    cm.modelInstance = new ModelInstance(cm.poly.model)

    // Set userData of modelInstance according to the render context
    if (rc == GlowRenderContext) {
      // userData tags the instance with the active render context so the batch can tell the glow,
      // depth, glitch and normal ground draws apart.
      cm.modelInstance.userData = "ground_glow"
    } else if (rc == DepthRenderContext) {
      cm.modelInstance.userData = "ground_depth"
    } else if (rc == GlitchRenderContext) {
      cm.modelInstance.userData = "ground_glitch"
    } else {
      cm.modelInstance.userData = "ground"
    }

    // Update center, dimensions and radius from model
    val bb = new BoundingBox()
    cm.modelInstance.calculateBoundingBox(bb)
    // The center is in the model's local pixel space; isInFrustum adds it to the entity's scaled
    // world position.
    bb.getCenter(cm.poly.center)
    bb.getDimensions(cm.poly.dimensions)
    // The radius is half the box diagonal, so a 4 by 3 by 0 box gives length 5 and radius 2.5.
    cm.poly.radius = cm.poly.dimensions.len/2f
  }

  override def onRemoveEntity(entity: Entity, cm: CM): Unit = {
    if (cm.poly.model != null) {
      cm.poly.model.dispose()
      cm.poly.model = null
    }
  }

  override def onStart(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    // num counts the instances drawn since this reset; updateEntity increments it.
    num = 0
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  /**
   * The shared tmp vector is overwritten on every call to avoid an allocation for each entity.
   */
  private def isInFrustum(camera : Camera, cm: CM) : Boolean = {
    tmp.set(
      cm.tc.position.x * Config.PixelPerMeter,
      cm.tc.position.y * Config.PixelPerMeter,
      0.01f
    )
    tmp.add(cm.poly.center)
    camera.frustum.sphereInFrustum(tmp, cm.poly.radius)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: CM): Boolean = {
    // In the depth pass only ground whose lower edge is below y = 5 is drawn
    val py = cm.tc.position.y
    ((rc != DepthRenderContext) || py - cm.sc.size.y/2 < 5) &&
    isInFrustum(camera.getInternalCamera, cm)
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: CM, pass : Int): Boolean = {
      num += 1
      val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
      val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)
      val instance = cm.modelInstance
      // The transform is rebuilt from identity each frame; the rotation is applied after the
      // translation, so it turns the model about its own origin before it is placed.
      instance.transform.idt()
      instance.transform.setTranslation(
        pos.x * Config.PixelPerMeter,
        pos.y * Config.PixelPerMeter,
        0.01f
      )
      // The angle is in radians and is converted to degrees because Matrix4.rotate takes degrees;
      // the z axis is the rotation axis.
      instance.transform.rotate(0, 0, 1, angle * MathUtils.radiansToDegrees)

    modelBatch.render(instance)

    false
  }
}
