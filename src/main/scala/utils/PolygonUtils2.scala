package utils

import com.badlogic.gdx.math._
import entities.{GroundCut, GroundTriangle}
import zenrelia.math.Interpolation
import zenrelia.math.MU._
import zenrelia.math.{Vector2R, Vector3R}

import scala.collection.JavaConversions._

object PolygonUtils2 {

  /**
    * Converts a chain in a polygon that covers the whole chain
    *
    * @param vertices          the vertices of the chain
    * @param roundThickness    the thickness of the resulting polygon
    * @param expandFromCenter  if true half of the thickness falls on the left half on the right of the chain
    * @param shortenEnds       shortens the end of the polygon cutting each end by the specified number
    * @return the upper side of the polygon reversed, followed by the lower side
    */
  def chain2Polygon(vertices: Array[Vector2R], roundThickness: Float, expandFromCenter: Boolean, shortenEnds: Float) : List[Vector2R] = {
    chain2Polygon(vertices, () => roundThickness, expandFromCenter, shortenEnds)
  }

  /**
    * Converts a chain in a polygon that covers the whole chain
    *
    * @param vertices          the vertices of the chain
    * @param roundThickness    the thickness of the resulting polygon
    * @param expandFromCenter  if true half of the thickness falls on the left half on the right of the chain
    * @param shortenEnds       shortens the end of the polygon cutting each end by the specified number
    * @return the upper side of the polygon reversed, followed by the lower side
    */
  def chain2Polygon(vertices: Array[Vector2R], roundThickness: () => Float, expandFromCenter: Boolean, shortenEnds: Float): List[Vector2R] = {

    // Repeating the first and last vertex gives sliding(3, 1) one window per vertex, so each end
    // takes the direction of its only segment. An empty array throws on head.
    val angles = ((List(vertices.head) ++ vertices ++ List(vertices.last)) sliding(3, 1) map { t =>
      val d1 = angleBetween(t(0), t(1))
      val d2 = angleBetween(t(1), t(2))
      val angle = if (t(0) == t(1)) {
        d2
      } else if (t(1) == t(2)) {
        d1
      } else {
        Interpolation.linearAngle(d1, d2, 0.5f)
      }
      val miter = new Vector2(MathUtils.cos(angle), MathUtils.sin(angle))
      val normal = if (t(0) == t(1)) {
        new Vector2(MathUtils.cos(d2), MathUtils.sin(d2))
      } else {
        new Vector2(MathUtils.cos(d1), MathUtils.sin(d1))
      }
      // The bisector's dot with the segment direction is the cosine of half the turn, so corners
      // widen to keep the edge offset constant. Straight gives dot 1 and the plain thickness; a
      // 90° turn gives dot ≈ 0.707 and ≈ 1.41× thickness. Near a full reversal the dot nears 0 and
      // the length grows without bound.
      val miterLength = roundThickness() / miter.dot(normal)
      (angle, miterLength)
    }).toList

    var lower = List[Vector2R]()
    var upper = List[Vector2R]()

    val tmp = vertices.zip(angles.toIndexedSeq)
    var i = 0
    tmp.foreach{ t =>

      // Shortening moves the first vertex forward and the last one backward along their end
      // directions; inner vertices stay put.
      val posOffset = if (i == 0) {
        new Vector2R(MathUtils.cos(t._2._1) * shortenEnds, MathUtils.sin(t._2._1) * shortenEnds)
      } else if (i == tmp.length - 1) {
        new Vector2R(-MathUtils.cos(t._2._1) * shortenEnds, -MathUtils.sin(t._2._1) * shortenEnds)
      } else {
        new Vector2R(0, 0)
      }

      // n1 is perpendicular to the corner bisector, scaled to the miter length.
      val n1 = new Vector2R(MathUtils.cos(t._2._1 + MathUtils.HALF_PI) * t._2._2,
        MathUtils.sin(t._2._1 + MathUtils.HALF_PI) * t._2._2)

      if (expandFromCenter) {
        val p1 = new Vector2R(t._1.x + n1.x / 2 + posOffset.x, t._1.y + n1.y / 2 + posOffset.y)
        val p3 = new Vector2R(t._1.x - n1.x / 2 + posOffset.x, t._1.y - n1.y / 2 + posOffset.y)
        upper ++= List(p1)
        lower ++= List(p3)
      } else {
        val p1 = new Vector2R(t._1.x + posOffset.x, t._1.y + posOffset.y)
        // Here the chain itself is the upper side and the whole thickness goes to the side
        // opposite n1.
        val p3 = new Vector2R(t._1.x - n1.x + posOffset.x, t._1.y - n1.y + posOffset.y)
        upper ++= List(p1)
        lower ++= List(p3)
      }

      i += 1
    }
    val polygon = upper.reverse ++ lower
    polygon
  }

  // Triangulates the polygon of the chain, three vertices per triangle
  def chain2Triangles(vertices: Array[Vector2R], roundThickness: () => Float, expandFromCenter: Boolean, sharpEnds: Boolean): List[Vector2R] = {
    val polygon = chain2Polygon(vertices, roundThickness, expandFromCenter, 0)
    // Halving works because chain2Polygon emits equal-length upper and lower sides; reversing
    // restores chain order.
    val t = polygon.splitAt(polygon.size / 2)
    val upper = t._1.reverse
    val lower = t._2

    assert(upper.size == lower.size)
    val r = (upper zip lower sliding(2, 1)).zipWithIndex.flatMap { case(tt, i) =>

      val upper1 = tt.head._1
      val lower1 = tt.head._2
      val upper2 = tt(1)._1
      val lower2 = tt(1)._2
      // With sharp ends the first and last segments give one triangle tapering to the side
      // midpoint instead of a quad. With only two vertices this branch wins and just the far end
      // is sharp.
      if (sharpEnds && i == upper.size - 2) {
        val e = new Vector2R((lower2.x + upper2.x) / 2, (lower2.y + upper2.y) / 2)
        List(upper1, lower1, e)
      } else if (sharpEnds && i == 0) {
        val e = new Vector2R((lower1.x + upper1.x) / 2, (lower1.y + upper1.y) / 2)
        List(e, lower2, upper2)
      } else {
        // Two triangles per quad, sharing the upper2-lower1 diagonal.
        List(upper1, lower1, upper2,
             upper2, lower1, lower2)
      }
    }.toList
    r
  }

  // Cuts the polygon along the line and keeps the part opposite to the large cut quad
  def polygonLineSplit(vertices: Array[Vector2R], cutPos: Vector2R, cutDir: Float, left: Boolean) : Array[Vector2R] = {

    // The cut quad reaches 1000 units each way along the line and 1000 to one side; polygon parts
    // beyond it are not removed.
    val splitPlanetA = new Vector2R(cutPos.x + MathUtils.cos(cutDir) * 1000, cutPos.y + MathUtils.sin(cutDir) * 1000)
    val splitPlanetB = new Vector2R(cutPos.x - MathUtils.cos(cutDir) * 1000, cutPos.y - MathUtils.sin(cutDir) * 1000)

    val offset = if (left) 1000 else -1000
    val splitPolygonC = new Vector2R(splitPlanetA.x + MathUtils.cos(cutDir + MathUtils.HALF_PI) * offset,
      splitPlanetA.y + MathUtils.sin(cutDir + MathUtils.HALF_PI) * offset)
    val splitPolygonD = new Vector2R(splitPlanetB.x + MathUtils.cos(cutDir + MathUtils.HALF_PI) * offset,
      splitPlanetB.y + MathUtils.sin(cutDir + MathUtils.HALF_PI) * offset)

    val cutPolygon = Array(splitPlanetA, splitPlanetB, splitPolygonD, splitPolygonC)

    val cutPolygons = zenrelia.math.PolygonUtils.difference(
      new java.util.ArrayList[Vector2R](seqAsJavaList(vertices.toList)),
      new java.util.ArrayList[Vector2R](seqAsJavaList(cutPolygon.toList)))

    // Only the first piece of the difference is kept; an empty result throws.
    cutPolygons.head.toList.toArray[Vector2R]
  }

  def linePlaneIntersection(linePos: Vector3R, lineDir: Vector3, planePos: Vector3, planeNormal: Vector3): Vector3R = {
    val d = new Vector3(planePos.x - linePos.x, planePos.y - linePos.y, planePos.z - linePos.z).dot(planeNormal) / lineDir.dot(planeNormal)
    if (d == Float.NaN) {
      null
    } else {
      new Vector3R(linePos.x + lineDir.x * d, linePos.y + lineDir.y * d, linePos.z + lineDir.z * d)
    }
  }

  /**
    * Splits the triangle with the cut plane. Returns the part on the requested side and, if createCutTriangles,
    * the triangles covering the cut face. If the triangle is entirely on the other side, both lists are empty
    */
  def trianglePlaneSplit(gt: GroundTriangle, cut: GroundCut, left: Boolean, createCutTriangles: Boolean): (List[GroundTriangle], List[GroundTriangle]) = {

    val getSide = (pos: Vector3R, planePos: Vector3, planeNormal: Vector3) => {
      val dot = diff(planePos, pos).dot(planeNormal)
      // Positive when pos lies on the normal's side, 0 exactly on the plane.
      Math.signum(-dot)
    }

    val splitPlanetPos = new Vector3(cut.pos.x, cut.pos.y, 0)
    // rotateRad takes tilt in radians, while rotate below turns by -90 degrees.
    val splitPlaneNormal = new Vector3(MathUtils.cos(cut.angle + MathUtils.HALF_PI),
      MathUtils.sin(cut.angle + MathUtils.HALF_PI), 0)
      .rotateRad(new Vector3(MathUtils.cos(cut.angle), MathUtils.sin(cut.angle), 0), cut.tilt)
      .nor()
    val splitPlaneTangent = new Vector3(splitPlaneNormal)
      .rotate(new Vector3(MathUtils.cos(cut.angle), MathUtils.sin(cut.angle), 0), -90)
      .nor()

    val sideA = getSide(gt.v1, splitPlanetPos, splitPlaneNormal)
    val sideB = getSide(gt.v2, splitPlanetPos, splitPlaneNormal)
    val sideC = getSide(gt.v3, splitPlanetPos, splitPlaneNormal)

    if (sideA == sideB && sideB == sideC) {
      if ((sideA == 1f) == left) {
        (List(gt), List())
      } else {
        (List(), List())
      }
    } else {
      // single is the vertex alone on its side. dual1 and dual2 follow it in v1→v2→v3 order, so
      // the new triangles keep the winding.
      val single = if (sideA != sideB && sideB == sideC) {
        (gt.v1, gt.ao1Factor)
      } else if (sideA != sideB && sideB != sideC) {
        (gt.v2, gt.ao2Factor)
      } else {
        (gt.v3, gt.ao3Factor)
      }
      val dual1 = if (single._1 == gt.v1) {
        (gt.v2, gt.ao2Factor)
      } else if (single._1 == gt.v2) {
        (gt.v3, gt.ao3Factor)
      } else {
        (gt.v1, gt.ao1Factor)
      }
      val dual2 = if (single._1 == gt.v1) {
        (gt.v3, gt.ao3Factor)
      } else if (single._1 == gt.v2) {
        (gt.v1, gt.ao1Factor)
      } else {
        (gt.v2, gt.ao2Factor)
      }
      val singleSide = if (single._1 == gt.v1) {
        sideA
      } else if (single._1 == gt.v2) {
        sideB
      } else {
        sideC
      }


      // The edge vector is not normalized, so the intersection lies on the segment from single to
      // the dual vertex.
      val c1 = linePlaneIntersection(single._1, diff(dual1._1, single._1), splitPlanetPos, splitPlaneNormal)
      val c2 = linePlaneIntersection(single._1, diff(dual2._1, single._1), splitPlanetPos, splitPlaneNormal)
      if (createCutTriangles) {
        // The cut points are carried along the tangent down to z = 0; Proj1 lies 30% of the way
        // from that projection back to the cut point.
        val c1Proj0 = linePlaneIntersection(c1, splitPlaneTangent, splitPlanetPos, new Vector3(0,0,1))
        val c2Proj0 = linePlaneIntersection(c2, splitPlaneTangent, splitPlanetPos, new Vector3(0,0,1))
        val c1Proj2 = c1
        val c2Proj2 = c2
        val c1Proj1 = c1Proj0.add(diff(c1, c1Proj0).scl(0.3f))
        val c2Proj1 = c2Proj0.add(diff(c2, c2Proj0).scl(0.3f))
        val dist = 9.99999e6f
        // On the single's side one triangle remains; otherwise the remaining quad is split in two,
        // reusing the single's ao factor at both cut points.
        if ((singleSide == 1f) == left) {
          (List(new GroundTriangle(single._1, c1, c2, gt.dist, single._2, dual1._2, dual2._2)),
           List(
              new GroundTriangle(c1Proj2, c1Proj1, c2Proj1, dist),
              new GroundTriangle(c2Proj2, c1Proj2, c2Proj1, dist)
            )
          )
        } else {
          (List(new GroundTriangle(dual1._1, c2, c1, gt.dist, dual1._2, single._2, single._2),
                new GroundTriangle(dual1._1, dual2._1, c2, gt.dist, dual1._2, dual2._2, single._2)),
           List(
             new GroundTriangle(c1Proj1, c1Proj2, c2Proj1, dist),
             new GroundTriangle(c1Proj2, c2Proj2, c2Proj1, dist)
           )
          )
        }
      } else {
        if ((singleSide == 1f) == left) {
          (List(new GroundTriangle(single._1, c1, c2, gt.dist, single._2, dual1._2, dual2._2)),
            List())
        } else {
          (List(new GroundTriangle(dual1._1, c2, c1, gt.dist, dual1._2, single._2, single._2),
            new GroundTriangle(dual1._1, dual2._1, c2, gt.dist, dual1._2, dual2._2, single._2)),
            List())
        }
      }
    }
  }

}
