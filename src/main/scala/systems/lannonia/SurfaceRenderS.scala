/*
 * Animates and draws a rolling surface by repeating one triangulated tile side by side along x,
 * with vertex heights rewritten on each update from a cosine wave that advances with the tick.
 * onAddEntity builds the tile through createModel and createMesh, which outline a polygon, refine
 * it with Ruppert triangulation and emit unshared triangles, then keeps a copy of the vertex
 * floats in SurfaceRenderCM. updateEntity reads x and z from that copy, writes new heights into
 * the shared vertex buffer, and renders only the instances near the camera. The companion object
 * holds the height and slope formulas.
 */
package systems.lannonia

import com.badlogic.gdx.graphics._
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, ModelBuilder}
import com.badlogic.gdx.graphics.g3d.{Material, Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectWithVAO
import com.badlogic.gdx.math.{MathUtils, Vector3}
import config.Config
import de.jtem.numericalMethods.geometry.meshGeneration.ruppert.Ruppert
import ecs.{ComponentFinder, Entity, VariableTimeData}
import ecs.utils.Tick
import zenrelia.draw.MyMesh
import rendering.DepthRenderTarget
import systems.WorldCamera

object SurfaceRenderS {
  def RepeatAfter = 314.15927f
  def TriangleWidth = RepeatAfter / 2
  /**
   * Width of one tile and the spacing between instances; it equals sixteen TriangleWidth.
   */
  def InstanceWidth = 2513.2742f

  /**
   * Heights are computed only at the column edges xl and xr, which are multiples of TriangleWidth,
   * and then linearly interpolated, so the surface is piecewise linear in x. Example: x=200 gives
   * xl≈157.08, xr≈314.16 and fraction≈0.27. Each edge value is maxHeight*(1-cos(phase))/2, which
   * lies in 0..maxHeight, minus heightOffset.
   */
  def getHeight(x: Float, z: Float, time: Tick): Float = {
    val xl = Math.floor(x / TriangleWidth).toFloat * TriangleWidth
    val xr = xl + TriangleWidth
    val fraction = (x - xl) / TriangleWidth
    // Amplitude shrinks as z grows: z=0 gives 70, any z at or below -2400 clamps to 100, and any z
    // at or above 5600 gives 0.
    val maxHeight = MathUtils.clamp(70 - z / 80, 0, 100)
    // Lowers the surface as z goes negative: 0 at z=0, rising to 14000 at z=-48000.
    val heightOffset = (1 - MathUtils.sin(MathUtils.PI / 2 - (-z) / 48000 * (MathUtils.PI / 2))) * 14000
    val yl = (MathUtils.cos(xl / 100 + z*z / 2000000 + time.value * Config.FixedDT * 2) + 1) / 2 * -maxHeight + maxHeight - heightOffset
    val yr = (MathUtils.cos(xr / 100 + z*z / 2000000 + time.value * Config.FixedDT * 2) + 1) / 2 * -maxHeight + maxHeight - heightOffset
    MathUtils.lerp(yl, yr, fraction)
  }

  /**
   * Returns the slope angle of the column that contains x, as atan2 of the edge height difference
   * over TriangleWidth, so it is positive when the left edge is higher. heightOffset is left out
   * because it does not vary with x, and the result is the same for every x within one column.
   */
  def getSteepness(x: Float, z: Float, time: Tick): Float = {
    val xl = Math.floor(x / TriangleWidth).toFloat * TriangleWidth
    val xr = xl + TriangleWidth
    val maxHeight = MathUtils.clamp(70 - z / 80, 0, 100)
    val yl = (MathUtils.cos(xl / 100 + z*z / 2000000 + time.value * Config.FixedDT * 2) + 1) / 2 * -maxHeight + maxHeight
    val yr = (MathUtils.cos(xr / 100 + z*z / 2000000 + time.value * Config.FixedDT * 2) + 1) / 2 * -maxHeight + maxHeight
    MathUtils.atan2(yl-yr, TriangleWidth)
  }
}

class SurfaceRenderS(modelBatch: ModelBatch,
                     depthRT: DepthRenderTarget,
                     back: Boolean)
  extends EntityRenderSubSystem[SurfaceRenderCM] {

  /**
   * Thirteen floats per vertex: position at 0-2, RGBA color at 3-6, and the other two corners at
   * 7-9 and 10-12. updateEntity depends on these offsets.
   */
  private val vertexAttributes = new VertexAttributes(
    VertexAttribute.Position(),
    VertexAttribute.ColorUnpacked(),
    new VertexAttribute(512, 3, "a_otherPos1"),
    new VertexAttribute(1024, 3, "a_otherPos2")
  )
  private val floatsPerVertex = vertexAttributes.vertexSize / 4

  /**
   * Wraps the mesh in a one-part model textured with the depth target's color buffer. The mesh is
   * returned as well so that the caller can reach its vertex buffer.
   */
  def createModel(y: Float, zFront: Float, zBack: Float, minX: Float, maxX: Float, frontPart: Boolean): (MyMesh, Model) = {
    val modelBuilder = new ModelBuilder()
    modelBuilder.begin()
    val depthTexture = depthRT.getTarget.getColorBufferTexture
    val mat = new Material
    mat.set(TextureAttribute.createDiffuse(depthTexture))

    val mesh = createMesh(y, zFront, zBack, minX, maxX, frontPart)

    modelBuilder.part("surface", mesh, GL20.GL_TRIANGLES, mat)
    val model = modelBuilder.end()
    (mesh, model)
  }

  private def createMesh(y: Float, zFront: Float, zBack: Float, minX: Float, maxX: Float, frontPart: Boolean): MyMesh = {
    val meshBuilder = new MeshBuilder
    meshBuilder.begin(vertexAttributes, GL20.GL_TRIANGLES)

    // each vertex also stores the positions of the other two triangle corners
    val addTriangle = (p1: Vector3, p2: Vector3, p3: Vector3) => {
      // Triangles never share vertices, so each triangle adds three vertices, each with its own
      // pure color and with the other two corners stored in rotating order.
      val i1 = meshBuilder.vertex(p1.x, p1.y, p1.z,
        1f, 0f, 0f, 1f,
        p2.x, p2.y, p2.z,
        p3.x, p3.y, p3.z)
      val i2 = meshBuilder.vertex(p2.x, p2.y, p2.z,
        0f, 1f, 0f, 1f,
        p3.x, p3.y, p3.z,
        p1.x, p1.y, p1.z)
      val i3 = meshBuilder.vertex(p3.x, p3.y, p3.z,
        0f, 0f, 1f, 1f,
        p1.x, p1.y, p1.z,
        p2.x, p2.y, p2.z)
      meshBuilder.index(i1, i2, i3)
    }

    // Builds one side at fixed x from z1 to z2 and shifts the inner points by 0 or -100 in x and
    // by 100 down to -100 in z. For 0 to -6000 that gives 38 steps, and points 1 to 36 are placed
    // between the two exact endpoints.
    val createSideIntermediates = (x: Float, z1: Float, z2: Float) => {
      var b = Array(x.toDouble, z1.toDouble)
      val intermediatesSide = Math.abs((z2 - z1) / SurfaceRenderS.TriangleWidth).toInt
      for (i <- 1 until (intermediatesSide-1)) {
        val fraction = i.toDouble / intermediatesSide
        val z = z1 * (1 - fraction) + z2 * fraction
        val xOffset = (i % 2) * -100
        val zOffset = ((i % 5) - 2) * -50
        b ++= Array((x + xOffset).toDouble, (z + zOffset).toDouble)
      }
      b ++= Array(x.toDouble, z2.toDouble)
      b
    }

    // outline polygon as flat (x, z) pairs
    var a =
      // The front part is a rectangle from z=0 to zFront. The back part joins the right side,
      // which runs to zBack, with the left side reversed, so the outline keeps one winding order.
      if (frontPart) {
        Array(
          maxX.toDouble, 0,
          maxX.toDouble, zFront.toDouble,
          minX.toDouble, zFront.toDouble,
          minX.toDouble, 0)
      } else {
        createSideIntermediates(maxX, 0, zBack) ++
          createSideIntermediates(minX, 0, zBack).grouped(2).toList.reverse.flatten
      }
    // Closes the outline along z=0, from minX toward zero and then on to maxX, at TriangleWidth
    // spacing; x=0 itself is not added. Both parts receive the same points here.
    val intermediatesNegative = Math.abs(minX / SurfaceRenderS.TriangleWidth).toInt
    if (intermediatesNegative > 0) {
      for (i <- (intermediatesNegative - 1) to 1 by -1) {
        val fraction = i.toDouble / intermediatesNegative
        val x = minX * fraction
        a ++= Array(x.toDouble, 0)
      }
    }
    val intermediatesPositive = Math.abs(maxX / SurfaceRenderS.TriangleWidth).toInt
    if (intermediatesPositive > 0) {
      for (i <- 1 until intermediatesPositive) {
        val fraction = i.toDouble / intermediatesPositive
        val x = maxX * fraction
        a ++= Array(x.toDouble, 0)
      }
    }
    // Refines the outline into triangles with an area limit of 100000 and a 25 degree angle
    // constraint.
    val r = new Ruppert(Array(a))
    r.setAreaConstraint(100000)
    r.setAngleConstraint(25)
    r.refine()

    val indices = r.getIndices.toList
    // Points come back as flat (x, z) pairs. The random y in -30..0 stays only until updateEntity
    // overwrites the heights.
    val points = r.getPoints.toList.grouped(2).map(l => new Vector3(l(0).toFloat, MathUtils.random(-30f, 0f), l(1).toFloat)).toList

    indices.map(index => points(index)).grouped(3).foreach(tl => {
      addTriangle(tl(0), tl(1), tl(2))
    })

    val maxVertices = meshBuilder.getNumVertices
    val maxIndices = meshBuilder.getNumIndices
    val mesh = new MyMesh(true, maxVertices, maxIndices, vertexAttributes)

    meshBuilder.end(mesh)
    mesh
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SurfaceRenderCM): Boolean = {
    super.preFilter(entity, dt, cm)
  }

  /**
   * Truncating minX toward zero to a multiple of InstanceWidth turns minX=-6000 into -5026.5. With
   * maxX=6000 that gives ceil(12000/2513.27)=5 instances, placed from -5026.5 to 5026.5.
   */
  override protected def onAddEntity(e: Entity, cm: SurfaceRenderCM, td: VariableTimeData): Unit = {
    val minX = cm.sc.minX * Config.PixelPerMeter
    val maxX = cm.sc.maxX * Config.PixelPerMeter
    val lx = -SurfaceRenderS.InstanceWidth / 2
    val rx = +SurfaceRenderS.InstanceWidth / 2
    val minXDiscrete = MathUtils.floor(Math.abs(minX) / SurfaceRenderS.InstanceWidth) * SurfaceRenderS.InstanceWidth * Math.signum(minX)
    val numInstances = MathUtils.ceil((maxX - minX) / SurfaceRenderS.InstanceWidth)
    val (mesh, model) = createModel(0, 1000, -6000, lx.toFloat, rx.toFloat, !back)
    cm.model = model
    // Every instance shares this model, so writing to this one buffer animates all tiles. The cast
    // throws if the mesh holds another kind of vertex data.
    cm.vbo = mesh.getVertexData.asInstanceOf[VertexBufferObjectWithVAO]
    cm.modelInstances = new Array[ModelInstance](numInstances)
    for (i <- cm.modelInstances.indices) {
      val instance = new ModelInstance(cm.model)
      instance.userData = "surface"
      instance.transform.translate(minXDiscrete + i*SurfaceRenderS.InstanceWidth, 0, 0)

      cm.modelInstances(i) = instance
    }
    // Vertex count times bytes per vertex, divided by four, gives the number of floats. This copy
    // keeps the original x and z for updateEntity.
    val numVertices = cm.model.meshes.get(0).getNumVertices * cm.model.meshes.get(0).getVertexSize / 4
    cm.vertices = Array.fill(numVertices)(0)
    cm.model.meshes.get(0).getVertices(cm.vertices)
  }

  override protected def onRemoveEntity(e: Entity, cm: SurfaceRenderCM): Unit = {
    // Disposing the shared model also frees the mesh that every instance of this entity draws.
    cm.model.dispose()
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def teardown(): Unit = {
    super.teardown()
  }

  def updateEntity(entity: Entity, dt: VariableTimeData, cm: SurfaceRenderCM, pass: Int): Boolean = {
    val buffer = cm.vbo.getBuffer()
    // recompute the heights of each vertex and of the two other corners stored with it
    for (i <- 0 until cm.vertices.length / floatsPerVertex) {
      val height = SurfaceRenderS.getHeight(cm.vertices(i*floatsPerVertex+0), cm.vertices(i*floatsPerVertex+2), dt.tick)
      buffer.put(i*floatsPerVertex+1, height)
      val height2 = SurfaceRenderS.getHeight(cm.vertices(i*floatsPerVertex+7), cm.vertices(i*floatsPerVertex+9), dt.tick)
      buffer.put(i*floatsPerVertex+8, height2)
      val height3 = SurfaceRenderS.getHeight(cm.vertices(i*floatsPerVertex+10), cm.vertices(i*floatsPerVertex+12), dt.tick)
      buffer.put(i*floatsPerVertex+11, height3)
    }

    val cameraPositionX = camera.asInstanceOf[WorldCamera].position.x
    // Camera x is truncated toward zero in the same way as minX, so 100 and -100 both map to 0. A
    // camera at 3000 with minX at -6000 px gives (2513.27+5026.55)/2513.27 = index 3.
    val curPosXDiscrete = MathUtils.floor(Math.abs(cameraPositionX) / SurfaceRenderS.InstanceWidth) * SurfaceRenderS.InstanceWidth * Math.signum(cameraPositionX)
    val minXDiscrete = MathUtils.floor(Math.abs(cm.sc.minX * Config.PixelPerMeter) / SurfaceRenderS.InstanceWidth) * SurfaceRenderS.InstanceWidth * Math.signum(cm.sc.minX)
    val curIndex = MathUtils.clamp(Math.round((curPosXDiscrete - minXDiscrete)/SurfaceRenderS.InstanceWidth).toInt, 0, cm.modelInstances.length - 1)
    // Draws at most eight tiles, three to the left and four to the right of the camera's tile,
    // clamped to the array bounds.
    val minIndex = Math.max(curIndex - 3, 0)
    val maxIndex = Math.min(curIndex + 4, cm.modelInstances.length - 1)
    for (i <- minIndex to maxIndex) {
      val mi = cm.modelInstances(i)
      modelBatch.render(mi)
    }
    false
  }

  /**
   * No work at the end of a pass; drawing is issued per entity in updateEntity.
   */
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }
}
