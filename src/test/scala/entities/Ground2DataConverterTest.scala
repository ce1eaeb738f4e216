/*
 * Checks that converting a U-shaped ground outline into triangles covers the outline exactly. The
 * centroid of each inner and outer triangle must lie inside the outline built from fullVertices,
 * and the triangles' signed areas must add up to the U's 76.
 */
package entities

import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.physics.box2d.Box2D
import components.GroundPolygonC
import ecs.EntityID
import org.junit.Assert._
import org.junit.Test

class Ground2DataConverterTest {
  @Test def groundTrianglesCoverThePolygonExactly(): Unit = {
    Box2D.init()
    // a U of area 12 * 8 - 4 * 5 = 76, counter-clockwise, as the map editor saves it
    val u = Array[Float](0, 0, 12, 0, 12, 8, 8, 8, 8, 3, 4, 3, 4, 8, 0, 8)
    val g = Ground2DataConverter.convert(GroundCreationData(u, Nil, Nil, Nil, Nil, EntityID(1), Nil)).head.comp[GroundPolygonC]
    val outline = g.fullVertices.flatMap(v => Array(v.x, v.y))
    val triangles = g.triangles ++ g.outerTriangles
    triangles.foreach(t => assertTrue(Intersector.isPointInPolygon(outline, 0, outline.length,
      (t.v1.x + t.v2.x + t.v3.x) / 3, (t.v1.y + t.v2.y + t.v3.y) / 3)))
    // Half the cross product of two edges is the signed area, positive for a counter-clockwise
    // triangle, so a clockwise triangle would lower the sum instead of adding to it.
    val area = triangles.map(t => ((t.v2.x - t.v1.x) * (t.v3.y - t.v1.y) - (t.v3.x - t.v1.x) * (t.v2.y - t.v1.y)) / 2).sum
    assertEquals(76f, area, 0.01f)
  }
}
