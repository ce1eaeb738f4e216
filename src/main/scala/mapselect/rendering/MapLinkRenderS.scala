/*
 * Builds and draws the 3D geometry of map links. When an entity is added, each segment and corner
 * slot in its MapLinkRenderCM gets a new ModelInstance tagged with the fraction of the link it
 * covers. Each update walks the vertices from endpoint a through the path to endpoint b. It places
 * a segment between each consecutive pair in world space and a corner on each path vertex,
 * rendering them in the index order the instances were created.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.{Model, ModelBatch, ModelInstance}
import com.badlogic.gdx.math.{MathUtils, Vector3}
import ecs.{Entity, VariableTimeData}
import mapselect.rendering.shaders.RenderableUserDataMapLink
import rendering.RenderContext
import systems.lannonia.EntityRenderSubSystem

class MapLinkRenderS(val linkModel: Model, val cornerModel: Model, val mb: ModelBatch, val rc: RenderContext) extends EntityRenderSubSystem[MapLinkRenderCM] {

  override def onAddEntity(e: Entity, cm: MapLinkRenderCM, td: VariableTimeData): Unit = {
    super.onAddEntity(e, cm, td)

    for (i <- cm.linkModelInstances.indices) {
      val mi = new ModelInstance(linkModel)
      cm.linkModelInstances(i) = mi
      // With n segments, segment i spans i/n to (i+1)/n of the link; a two-vertex path gives n =
      // 3, so the ranges are 0–1/3, 1/3–2/3 and 2/3–1.
      mi.userData = new RenderableUserDataMapLink(cm.mlc, i / cm.linkModelInstances.length.toFloat, (i + 1) / cm.linkModelInstances.length.toFloat)
    }

    for (i <- cm.linkCornerModelInstances.indices) {
      val mi = new ModelInstance(cornerModel)
      cm.linkCornerModelInstances(i) = mi
      // Each corner gets a zero-length range at the joint after segment i, so with three segments
      // the corners sit at 1/3 and 2/3.
      mi.userData = new RenderableUserDataMapLink(cm.mlc, (i + 1) / cm.linkModelInstances.length.toFloat, (i + 1) / cm.linkModelInstances.length.toFloat)
    }
  }

  private def signedAngleBetween(a: Vector3, b: Vector3, n: Vector3): Float = {
    val cross = new Vector3(a).crs(b)
    val angle = MathUtils.atan2(cross.len(), a.dot(b))

    if(n.dot(cross) < 0) -angle else angle
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: MapLinkRenderCM, pass: Int): Boolean = {
    val modelMatrix = cm.mlc.a.planet.modelMatrix

    var i = 0
    // The endpoints are always included, so an empty path still yields one pair and one segment,
    // matching the path.length + 1 instances allocated.
    val links = List(cm.mlc.a.vertexIndex) ++ cm.mlc.path ++ List(cm.mlc.b.vertexIndex)
    links.sliding(2, 1).foreach { t =>
      val a = t.head
      val b = t(1)
      val modelCoordA = cm.mlc.a.planet.vertexPositions(a)
      val modelCoordB = cm.mlc.b.planet.vertexPositions(b)
      val worldCoordA = modelCoordA.toMutable.mul(modelMatrix)
      val worldCoordB = modelCoordB.toMutable.mul(modelMatrix)

      val worldCenter = new Vector3(worldCoordA).lerp(worldCoordB, .5f)
      val worldDiff = new Vector3(worldCoordB).sub(worldCoordA).nor
      val q = zenrelia.math.MU.getRotationQuaternion(worldDiff, new Vector3(1, 0, 0))

      val mi = cm.linkModelInstances(i)

      // The length is measured between the model-space positions, not the world coordinates
      // computed above.
      val dst = modelCoordA.dst(modelCoordB)
      // stretch the link model along its x axis to span both vertices
      mi.transform.idt.translate(worldCenter).rotate(q).scale(dst / .31f, 1, 1)
      mb.render(mi)

      i += 1
    }

    i = 0
    cm.mlc.path.foreach(index => {
      val modelCoord = cm.mlc.a.planet.vertexPositions(index)
      val worldCoord = modelCoord.toMutable.mul(modelMatrix)

      val mi = cm.linkCornerModelInstances(i)
      // Each corner sits on its path vertex in world space at half size and is not rotated.
      mi.transform.idt.translate(worldCoord).scale(.5f, .5f, .5f)
      mb.render(mi)

      i += 1
    })

    false
  }
}
