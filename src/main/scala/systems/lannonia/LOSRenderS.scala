/*
 * Draws each active, on-screen entity's line of sight as a triangle fan whose outer vertices stop
 * where rays hit ground fixtures. A mesh and a matching float array are created when an entity is
 * added, and the mesh is disposed when the entity is removed. Each pass turns on additive blending
 * and read-only depth testing, then binds the shader. For each entity, rays are recast only every
 * UpdateRate seconds, while the cached mesh is drawn every frame. Ending the pass restores normal
 * alpha blending.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.{Camera, GL20}
import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, MeshPartBuilder}
import com.badlogic.gdx.math.{MathUtils, Vector3}
import components.identity.GroundC
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.assets.MShaderProgram
import zenrelia.math
import zenrelia.math.Vector2R
import rendering.RenderContext
import systems.TransformS

class LOSRenderS(implicit rc: RenderContext, ts: TransformS) extends EntityRenderSubSystem[LOSRenderCM] {
  private val shader = new MShaderProgram("los")

  private def NumTriangles = 32

  override def onAddEntity(entity: Entity, cm: LOSRenderCM, td: VariableTimeData): Unit = {
    super.onAddEntity(entity, cm, td)
    cm.mesh = createMesh()
    // Vertex size is in bytes, so dividing by 4 gives floats. With position-only vertices
    // (attribute mask 1) that is 33 × 3 = 99.
    val numVertices = cm.mesh.getNumVertices * cm.mesh.getVertexSize / 4
    cm.vertices = Array.fill(numVertices)(0.0f)
    cm.mesh.getVertices(cm.vertices)
  }

  private def createMesh() = {
    val meshBuilder = new MeshBuilder
    meshBuilder.begin(1, GL20.GL_TRIANGLES)
    0.until(NumTriangles).foreach(_ =>
      meshBuilder.vertex(new MeshPartBuilder.VertexInfo().setPos(new Vector3()))
    )
    // center vertex shared by all triangles
    meshBuilder.vertex(new MeshPartBuilder.VertexInfo().setPos(new Vector3()))
    // Pairs (0,1) through (30,31) of outer vertices each form a triangle with the center vertex at
    // index 32.
    0.until(NumTriangles).sliding(2,1).foreach(t => {
      val i1 = t(0).toShort
      val i2 = t(1).toShort
      val i3 = NumTriangles.toShort
      meshBuilder.index(i1, i2, i3)
    })
    val mesh = meshBuilder.end()
    mesh
  }

  /**
   * Scratch vector reused for every frustum check so none is allocated.
   */
  private val tmp = new Vector3()

  private def isInFrustum(camera: Camera, cm: LOSRenderCM): Boolean = {
    tmp.set(cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter, 0)
    // Position and radius are in meters and are scaled to pixels to match the camera.
    camera.frustum.sphereInFrustum(tmp, cm.los.radius * Config.PixelPerMeter)
  }

  override def teardown(): Unit = {
    super.teardown()
    shader.dispose()
  }

  override def onRemoveEntity(e: Entity, cm: LOSRenderCM): Unit = {
    super.onRemoveEntity(e, cm)
    cm.mesh.dispose()
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    super.onStartPass(dt, cf, pass)
    // Additive blending with depth writes off lets overlapping cones brighten without hiding each
    // other.
    Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
    Gdx.gl20.glEnable(GL20.GL_BLEND)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
    Gdx.gl20.glDepthMask(false)
    shader.get().begin()
    shader.get().setUniformMatrix("u_projTrans", camera.combinedMatrix)
    shader.get().setUniformf("u_accumulator", dt.overall)
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    super.onEndPass(dt, cf, pass)
    shader.get().end()
    // Restores the standard alpha blending that onStartPass replaced.
    Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: LOSRenderCM): Boolean = {
    cm.los.active && isInFrustum(camera.getInternalCamera, cm)
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: LOSRenderCM, pass: Int): Boolean = {
    cm.updateTimer += dt.dt
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)
    val radius = math.Interpolation.linear(cm.los.prevRadius, cm.los.radius, dt.tickFraction)
    // Rays are recast only after more than UpdateRate seconds accumulate; otherwise the last
    // uploaded vertices are drawn.
    if (cm.updateTimer > cm.UpdateRate) {
      val outerVertices = 0.until(NumTriangles).map(i => {
        // Example: fov 1.6 runs from angle − 0.8 to angle + 0.8 across the rays.
        val rayAngle = angle - cm.los.fov/2 + i.toFloat / (NumTriangles - 1) * cm.los.fov
        val toX = pos.x + MathUtils.cos(rayAngle) * radius
        val toY = pos.y + MathUtils.sin(rayAngle) * radius
        val hit = ts.raycastSimple(pos.x, pos.y, toX, toY, (fixture, entity) => entity.has[GroundC])
        // z stores the hit fraction scaled by radius over maxRadius: a hit at half range with
        // radius 4 and maxRadius 8 gives 0.25.
        val lenFraction = hit.fold(1.0f)(_.fraction) * (radius / cm.los.maxRadius)
        val toPos = hit.fold(new Vector2R(toX, toY))(_.position)
        (toPos, lenFraction)
      })
      var i = 0
      outerVertices.foreach { t =>
        cm.vertices(i * 3 + 0) = t._1.x * Config.PixelPerMeter
        cm.vertices(i * 3 + 1) = t._1.y * Config.PixelPerMeter
        cm.vertices(i * 3 + 2) = t._2
        i += 1
      }
      // After the loop i is 32, the center vertex slot, which gets z 0.
      cm.vertices(i * 3 + 0) = pos.x * Config.PixelPerMeter
      cm.vertices(i * 3 + 1) = pos.y * Config.PixelPerMeter
      cm.vertices(i * 3 + 2) = 0
      cm.mesh.setVertices(cm.vertices)
      cm.updateTimer = 0.0f
    }
    cm.mesh.render(shader.get(), GL20.GL_TRIANGLES)
    false
  }
}
