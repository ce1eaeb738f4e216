package utils

import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, MeshPartBuilder}
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.{Color, GL20, Mesh}
import com.badlogic.gdx.math.{BSpline, CatmullRomSpline, Path, Vector2, Vector3}
import config.Config
import zenrelia.assets.MShaderProgram

/**
  * Class meant for rendering splines to the screen.
  * Currently it supports catmull-rom and B-spline curves.
  */
abstract class SplineRenderer[Spline <: Path[Vector2]]
(numPoints: Int) {

  /**
   * createSpline runs during this constructor, before subclass fields exist, so overrides must not
   * read them.
   */
  protected val spline = createSpline()

  /**
    * Create a path depending on the type of spline renderer.
    */
  protected def createSpline(): Spline
  /**Needs to be called to update the spline*/
  protected def setPoints(cps: Array[Vector2])

  val tmpP1 = new Vector2()
  val tmpP2 = new Vector2()
  private val mesh: Mesh = createMesh(0f)
  //Float encoded as 4 bytes
  val numVertices: Int = mesh.getNumVertices * mesh.getVertexSize / 4
  val vertices: Array[Float] = Array.fill(numVertices)(0f)
  // This copies the built data so the z values stay as set when the mesh was made. render never
  // writes them.
  mesh.getVertices(vertices)

  /**
    * Renders a spline.
    * @param shader The shader which does the actual rendering
    * @param cps Control points for the spline
    * @param color Variable color in respect to the progress on the spline.
    * @param thickness Variable thickness of the line in respect to progress on the spline.
    */
  def render(shader: MShaderProgram,
             cps: Array[Vector2],
             color: Float => Color,
             thickness: Float => Float = _ => 1f): Unit = {

    setPoints(cps)

    var ar: Float = 0f
    for (i <- 0 until numPoints) {
      // Samples run from 0 to 1 inclusive, so numPoints must be at least 2.
      ar = (i.toFloat/(numPoints - 1))
      val a = spline.valueAt(tmpP1, ar)
      val t = spline.derivativeAt(tmpP2, ar).nor()
      val th = thickness(ar)
      // The normal (-t.y, t.x) is scaled by th, so the strip is 2*th meters wide around the curve.
      val x1 = a.x - t.y * th
      val x2 = a.x + t.y * th
      val y1 = a.y + t.x  * th
      val y2 = a.y - t.x  * th

      //Left
      vertices(i * 2 * 7 + 0) = x1 * Config.PixelPerMeter
      vertices(i * 2 * 7 + 1) = y1 * Config.PixelPerMeter
      //Right
      vertices(i * 2 * 7 + 7 + 0) = x2 * Config.PixelPerMeter
      vertices(i * 2 * 7 + 7 + 1) = y2 * Config.PixelPerMeter

      val c = color(ar)
      // Offsets 3 to 6 are RGBA. Offset 2 (z) is skipped.
      vertices(i * 2 * 7 + 3) = c.r
      vertices(i * 2 * 7 + 4) = c.g
      vertices(i * 2 * 7 + 5) = c.b
      vertices(i * 2 * 7 + 6) = c.a
      vertices(i * 2 * 7 + 7 + 3) = c.r
      vertices(i * 2 * 7 + 7 + 4) = c.g
      vertices(i * 2 * 7 + 7 + 5) = c.b
      vertices(i * 2 * 7 + 7 + 6) = c.a
    }

    mesh.setVertices(vertices)
    mesh.render(shader.get, GL20.GL_TRIANGLES)
  }

  def dispose(): Unit = {
    mesh.dispose()
  }

  private def createMesh(z: Float): Mesh = {
    val meshBuilder = new MeshBuilder
    meshBuilder.begin((Usage.Position | Usage.ColorUnpacked).toLong, GL20.GL_TRIANGLES)
    for (_ <- 0 until numPoints * 2) {
      val vi = new MeshPartBuilder.VertexInfo()
        .setPos(new Vector3(0f, 0f, z))
        .setCol(Color.WHITE)
      meshBuilder.vertex(vi)
    }
    // Each run of three consecutive vertices forms a triangle, which gives 2*numPoints-2 triangles
    // along the strip.
    for (i <- 0 until numPoints * 2 - 2) {
      meshBuilder.index(i.toShort)
      meshBuilder.index((i+1).toShort)
      meshBuilder.index((i+2).toShort)
    }
    meshBuilder.end()
  }

}


class BSplineRenderer(numPoints: Int = 30)
  extends SplineRenderer[BSpline[Vector2]](numPoints) {

  protected def createSpline(): BSpline[Vector2] = new BSpline()

  protected def setPoints(cps: Array[Vector2]): Unit =
    // Degree 3 and not closed.
    spline.set(cps, 3, false)

}

class CatmullRomRenderer(numPoints: Int = 30)
  extends SplineRenderer[CatmullRomSpline[Vector2]](numPoints) {

  protected def createSpline(): CatmullRomSpline[Vector2] = new CatmullRomSpline()

  protected def setPoints(cps: Array[Vector2]): Unit =
    // Not closed.
    spline.set(cps, false)

}
