/*
 * Builds a concrete structure entity from a chain of vertices, and turns such an entity back into
 * creation data. convert(data) centres the chain on its centre point and thickens it into an
 * outline. It splits that outline into convex pieces, which become static Box2D fixtures, and
 * meshes the same pieces into coloured triangles for the front strip. A darker, thinner copy
 * shifted 1.5 units sideways, plus zigzag bars joining the two, add more triangles.
 * convert(entity) reads the unchanged vertices back from ChainC, and packVertices and
 * unpackVertices flatten and restore vertex lists.
 */
package entities

import java.util

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2, Vector3}
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.{ConcreteC, HeroC}
import components.rendering.VisualAABBC
import de.jtem.numericalMethods.geometry.meshGeneration.ruppert.Delaunay
import ecs.Entity
import zenrelia.general.Pair
import zenrelia.math.{MU, PolygonUtils, Vector2R}
import physics.Box2DUtils._
import physics.CollisionCategory._

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.language.postfixOps

/**
  * Converts between concrete entities and their serialized creation data.
  *
  * - Create a ConcreteCreationData instance from a Concrete entity.
  * - Calculate the physical representation of keypoints.
  */
object Concrete2DataConverter extends Entity2DataConverter {

  /**
    * Convert a concrete entity back to an instance of creation data (Serialization).
    */
  def convert(entity: Entity): ConcreteCreationData = new ConcreteCreationData(
    vertices = entity.comp[ChainC].vertices,
    entityID = entity.ID
  )

  /**
   * Builds a two-triangle quad along a–b, extended by thickness along the segment direction turned
   * clockwise by 90 degrees. For a=(0,0), b=(2,0) and thickness 0.15 the normal is (0,-0.15), so
   * the band runs from y=0 down to y=-0.15. If a equals b the normal stays zero and both triangles
   * are degenerate.
   */
  private def triangulate(a: Vector3, b: Vector3, thickness: Float, c: Color): List[ConcreteTriangle] = {
    val nor = new Vector2(b.y - a.y, a.x - b.x).nor().scl(thickness)
    val a1 = new Vector3(a.x + nor.x, a.y + nor.y, a.z)
    val a2 = new Vector3(a.x, a.y, a.z)
    val b1 = new Vector3(b.x + nor.x, b.y + nor.y, b.z)
    val b2 = new Vector3(b.x, b.y, b.z)
    List(ConcreteTriangle(a1, b1, b2, c), ConcreteTriangle(a1, b2, a2, c))
  }

  /**
   * Shifts the centre-relative chain by offset.x and offset.y, thickens it, splits the outline
   * with generalPolygon2Box2D, and meshes each piece at depth offset.z after adding centerPos. The
   * returned pieces stay centre-relative, which matches fixtures on a body placed at centerPos.
   */
  private def triangulate(relativeVertices: Array[Vector2R], centerPos: Vector2R,
                          roundThickness: Float, offset: Vector3, c: Color,
                          shortenEnds: Float = 0f):
  (List[Vector2R], util.ArrayList[util.ArrayList[Vector2R]], List[ConcreteTriangle]) = {
    val vertices =
      relativeVertices.map(x => new Vector2R(x.x + offset.x, x.y + offset.y))
    val polygon: List[Vector2R] =
      utils.PolygonUtils2.chain2Polygon(vertices, roundThickness, expandFromCenter = false, shortenEnds = shortenEnds)
    val eightifieds = PolygonUtils.generalPolygon2Box2D(new util.ArrayList[Vector2R](polygon))
    val triangles = eightifieds.flatMap(x =>
      createOuterTriangles(x.map(t =>
        new Vector2(centerPos.x + t.x, centerPos.y + t.y)).toList, offset.z, c)
    ).toList
    // Keeps the first half of the outline in reverse order, for example 3 of 7 points; the bar
    // code pairs these with the same half of the lower copy.
    val upper = polygon.splitAt(polygon.size / 2)._1.reverse
    (upper, eightifieds, triangles)
  }

  /**
    * Creates the concrete entity from its creation data.
    */
  def convert(data: ConcreteCreationData): List[Entity] = {
    val concrete = new Entity(data.entityID)
    val color = new Color(0.7f, 0.7f, 1f, 1f)

    // Shape data is made relative to this point because the body is placed here; triangles are
    // moved back to world space inside triangulate.
    val centerPos = PolygonUtils.centerPoint(new util.ArrayList[Vector2R](data.vertices.toList))
    val relativeVertices = data.vertices.map(x => new Vector2R(x.x - centerPos.x, x.y - centerPos.y))
    val bd = createBodyDef(t = BodyDef.BodyType.StaticBody, position = centerPos,
      fixedRotation = false, gravityScale = 0f, linearDampening = 0f)
    val fd = mutable.MutableList[FixtureData]()
    // The first two vertices are read below for the angle used by the lower copy and by the
    // collision axis.
    assert(data.vertices.size >= 2)

    val roundThickness = 0.3f
    val (polygon, eightifieds, triangles) =
      triangulate(relativeVertices, centerPos, roundThickness, new Vector3(0f, 0f, 0.1f), color)

    val lowerColor = color.cpy().lerp(Color.BLACK, 0.6f)
    // The offset points 1.5 units against the first segment's direction turned by 90 degrees, so
    // the lower copy sits beside the main strip at the same depth.
    val angle: Float = MU.angleBetween(data.vertices(0), data.vertices(1))
    val lowerOffset = new Vector3(MathUtils.cos(angle + 90f.toRadians) * -1.5f, MathUtils.sin(angle + 90f.toRadians) * -1.5f, 0.1f)
    val lower =
      triangulate(relativeVertices, centerPos, roundThickness / 2, lowerOffset, lowerColor, shortenEnds = 1.5f)

    // Horizontal small bars
    val barTriangles = (polygon zip lower._1).sliding(2,1).map(tt => {
      // Each pair of consecutive upper points, with their matching lower points, forms one
      // segment; zip stops at the shorter half.
      val (p1, p2) = (tt.get(0), tt.get(1))
      val dist = p1._1.dst(p2._1)
      val cBars = color.cpy().lerp(Color.BLACK, 0.5f)
      // A segment of length d gets n = round(d/6) bars, drawn as 2n strokes, so segments shorter
      // than 3 get none. For d=12 and n=2, fractionA runs 0, 0.25, 0.5, 0.75, fractionB runs 0,
      // 1/3, 2/3, 1, and fractionC runs 0.25 to 1, each clamped off the ends. The strokes
      // therefore zigzag from the upper edge to the lower edge and back.
      val numBars = Math.round(dist / 6.0f)
      var list = List[ConcreteTriangle]()
      for (i <- 0 until numBars * 2) {
        var (fractionA, fractionB, fractionC) =
          (i.toFloat / numBars / 2.0f, i / (numBars - 0.5f) / 2.0f, (i.toFloat + 1) / numBars / 2.0f)
        fractionA = MathUtils.clamp(fractionA, 0.005f, 0.995f)
        fractionB = MathUtils.clamp(fractionB, 0.01f, 0.99f)
        fractionC = MathUtils.clamp(fractionC, 0.005f, 0.995f)
        // Points a and c lie on the upper edge lowered by 0.1, and b lies on the lower edge, all
        // centre-relative until centerPos is added.
        val (xa, ya, xb, yb, xc, yc) =
          (p1._1.x * (1 - fractionA) + p2._1.x * fractionA,
            (p1._1.y - 0.1f) * (1 - fractionA) + (p2._1.y - 0.1f) * fractionA,
          p1._2.x * (1 - fractionB) + p2._2.x * fractionB,
          p1._2.y * (1 - fractionB) + p2._2.y * fractionB,
            p1._1.x * (1 - fractionC) + p2._1.x * fractionC,
            (p1._1.y - 0.1f) * (1 - fractionC) + (p2._1.y - 0.1f) * fractionC)

        val a = new Vector3(centerPos.x + xa, centerPos.y + ya, 0.1f)
        val b = new Vector3(centerPos.x + xb, centerPos.y + yb, 0.1f)
        val c = new Vector3(centerPos.x + xc, centerPos.y + yc, 0.1f)
        list ++= triangulate(a, b, roundThickness / 2,  cBars)
        list ++= triangulate(b, c, roundThickness / 2,  cBars)
      }
      list
    }).flatten

    // Counts pieces in order, so each fixture is identified by the entity ID plus its index.
    var fixtureIndex = 0
    eightifieds.foreach(polygon => {
      // Each piece must be a simple counter-clockwise polygon with at least three distinct
      // vertices before it becomes a polygon shape.
      assert(polygon.size() > 2)
      assert(!PolygonUtils.isSelfIntersecting(polygon))
      assert(PolygonUtils.isPolygonCCW(polygon))
      if (!PolygonUtils.areAllUnique(polygon)) {
        assert(PolygonUtils.areAllUnique(polygon))
      }
      val vertices = polygon
      // Fixtures are in category Ground and collide with Ground, Hook, Elements, Enemy and every
      // player category.
      fd += new FixtureData(
        fixtureDef = createFixtureDef(
          shape = createPolygonShape(vertices.toList),
          density = 1f,
          friction = 1f,
          isSensor = false,
          cc = Set(Ground),
          cm = Set(Ground, Hook, Elements, Enemy) ++ Players),
        fixtureIDWithoutIndex = concrete.ID.value,
        fixtureIndex = fixtureIndex,
        particleCollider = true,
        disableCollision = (ba, bb) => {
          // Bodies without HeroC always get true.
          if (bb.entity.has[HeroC]) {
            // A hero that extends the rope or dashes always yields true.
            val wantsDown = bb.entity.compOption[ControllableC].fold(false)(_.extendRope) ||
              bb.entity.compOption[DashC].fold(false)(_.isDashing)
            if (wantsDown) {
              true
            } else {
              // Otherwise compare the direction from this body to the hero with the structure's normal axis.
              val axis = new Vector2R(-MathUtils.sin(angle), MathUtils.cos(angle))

              val diff = new Vector2R(bb.tc.position.x - ba.tc.position.x,
                bb.tc.position.y - ba.tc.position.y)

              diff.nor()
              val dot = diff.dot(axis)
              // Vector2R is immutable, so nor() leaves diff as it is: dot is the hero's height above
              // the structure's centre line, and from 0.3 up the hero stands on it.
              dot < 0.3f
            }
          } else true
        }
      )
      fixtureIndex += 1
    })

    // Bounds come from the original world-space vertices, not from the thickened outline.
    val aabb: Pair[Vector2, Vector2] = PolygonUtils.getAABB(new util.ArrayList[Vector2R](data.vertices.toList), 10f)
    // Triangles are stored as front strip, lower copy, then bars; ChainC keeps the world-space
    // vertices that convert(entity) returns.
    concrete
      .addComponent(new TransformC(
        bodyDef = bd,
        fixtureDefs = fd.toList,
        hasAngle = false,
        hasVelocity = false
      ))
      .addComponent(new ChainC(
        vertices = data.vertices))
      .addComponent(new ConcreteC(triangles ++ lower._3 ++ barTriangles))
      .addComponent(new Convertible2DataC(convert))
      .addComponent(new BorderExtenderC(data.vertices))
      .addComponent(new HookableC(None, new Vector2R(0, 19), 1f))
      .addComponent(new VisualAABBC(aabb.first, aabb.second))
      .addComponent(new SimulationImmutableC())
      .addComponent(new SnapshotC())
    List(concrete)
  }

  /**
   * Reads floats as x,y pairs, so [1,2,3,4] gives (1,2),(3,4); an odd count leaves a one-element
   * group, and t(1) throws.
   */
  def unpackVertices(in: List[Float]): List[Vector2] =
    in.grouped(2).map(t => new Vector2(t(0), t(1))).toList

  /**
   * Inverse of unpackVertices, interleaving x and y in list order.
   */
  def packVertices(in: List[Vector2]): List[Float] =
    in.flatMap(gt => List(gt.x, gt.y))

  /**
   * Meshes one polygon with the Delaunay mesher and returns its triangles at depth z in colour c.
   */
  def createOuterTriangles(vertices: List[Vector2], z: Float, c: Color): List[ConcreteTriangle] = {
    val minX = vertices.map(_.x).min
    val minY = vertices.map(_.y).min
    // Shifts coordinates so the mesher only sees non-negative values: minX=-2 and minY=1 give
    // offset (2,0), which is subtracted again from the points read back. An empty list makes min
    // throw.
    val offset: (Float, Float) = (Math.abs(Math.min(0, minX)), Math.abs(Math.min(0, minY)))
    val boundaryArray: Array[Double] = vertices.flatMap(v => Seq(v.x.toDouble + offset._1, v.y.toDouble + offset._2)).toArray
    val r: Delaunay = new Delaunay(boundaryArray)
    val indices: List[Int] = r.getIndices.toList
    // Indices refer to the mesher's own point list, read as x,y pairs, not to the input order.
    val points: List[Vector3] = r.getPoints.toList.grouped(2).map(l =>
      new Vector3(l(0).toFloat - offset._1, l(1).toFloat - offset._2, z)).toList
    // Every three indices form one triangle.
    val front: List[ConcreteTriangle] = indices.map(i => points(i)).grouped(3).map(tl => {
      val gt = ConcreteTriangle(tl(0), tl(1), tl(2), c)
      gt
    }) toList

    front
  }

}
