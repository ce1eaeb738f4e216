/*
 * Converts ground entities to and from GroundCreationData, whose vertex and triangle lists are
 * flat float lists, and rebuilds an entity with its Box2D fixtures and a render mesh from that
 * data. When the data carries a cut, the outline, inner mesh and border mesh are each split by the
 * same recursive cut tree and shifted apart, so physics pieces and mesh pieces match. Stored
 * triangle lists are reused unless they are empty or Config.ForceRecalculateGround is set. If the
 * border mesh is rebuilt, the inner mesh is triangulated inside the inset outline it returns.
 */
package entities

import java.util

import com.badlogic.gdx.math._
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.GroundC
import config.Config
import de.jtem.numericalMethods.geometry.meshGeneration.ruppert.{Delaunay, Ruppert}
import ecs.Entity
import zenrelia.math.{PolygonUtils, Vector2R, Vector3R}
import physics.{Box2DUtils, CollisionCategory}
import utils.PolygonUtils2

import scala.collection.JavaConverters._

object Ground2DataConverter extends Entity2DataConverter {

	/**
	 * Adds the transform position to the stored vertices before packing, so the packed outline is
	 * in world coordinates. The reverse convert subtracts the outline's center point again. Cuts
	 * are passed through unpacked.
	 */
	def convert(entity: Entity): GroundCreationData = {
		val position = entity.comp[TransformC].position
		val polygon = entity.comp[GroundPolygonC].fullVertices map (v => new Vector2R(v.x + position.x, v.y + position.y))
		val triangles = entity.comp[GroundPolygonC].triangles
		val cuts = entity.comp[GroundPolygonC].cuts
		val outerTriangles = entity.comp[GroundPolygonC].outerTriangles
		val cutTriangles = entity.comp[GroundPolygonC].cutTriangles
		val hookable = entity.comp[HookableC].hookingAllowedBy
		GroundCreationData(packVertices(polygon), packGroundTriangles(triangles), packGroundTriangles(outerTriangles), packGroundTriangles(cutTriangles), hookable.toList, entity.ID, cuts)
	}

	// splits the polygon along the cut (and its children), moving each side by its offset
	private def split(vertices: Array[Vector2R], cut: GroundCut): List[Array[Vector2R]] = {
		// Each side moves along the cut's direction (cos angle, sin angle) scaled by its offset.
		// For example, angle 0 and leftOffset 2 give (2, 0).
		val leftOffset = new Vector2R(MathUtils.cos(cut.angle) * cut.leftOffset, MathUtils.sin(cut.angle) * cut.leftOffset)
		val rightOffset = new Vector2R(MathUtils.cos(cut.angle) * cut.rightOffset, MathUtils.sin(cut.angle) * cut.rightOffset)
		val a = PolygonUtils2.polygonLineSplit(vertices, cut.pos, cut.angle, left = true).map(v => v add leftOffset)
		val b = PolygonUtils2.polygonLineSplit(vertices, cut.pos, cut.angle, left = false).map(v => v add rightOffset)
		// Each side is split further by its own child cut, and the left pieces are listed before
		// the right ones. A leaf cut yields exactly two polygons.
		if(cut.leftChild == null){
			if(cut.rightChild == null)
				List(a, b)
			else
				List(a) ++ split(b, cut.rightChild)
		}else{
			if(cut.rightChild == null)
				split(a, cut.leftChild) ++ List(b)
			else
				split(a, cut.leftChild) ++ split(b, cut.rightChild)
		}
	}

	// splits (ground, cut) triangles along the cut (and its children), moving each side by its offset
	private def split(triangles: (List[GroundTriangle], List[GroundTriangle]), cut: GroundCut): (List[GroundTriangle], List[GroundTriangle]) = {
		// This uses the same offsets as the polygon split, with z set to 0, so triangles only move
		// in the plane.
		val leftOffset = new Vector3(MathUtils.cos(cut.angle) * cut.leftOffset, MathUtils.sin(cut.angle) * cut.leftOffset, 0)
		val rightOffset = new Vector3(MathUtils.cos(cut.angle) * cut.rightOffset, MathUtils.sin(cut.angle) * cut.rightOffset, 0)
		def shifted(gt: GroundTriangle, offset: Vector3): GroundTriangle = new GroundTriangle(gt.v1.add(offset), gt.v2.add(offset), gt.v3.add(offset), gt.dist, gt.ao1Factor, gt.ao2Factor, gt.ao3Factor)
		// Ground triangles are split into a ground part and a cut part for this side. Existing cut
		// triangles keep only the first part of their split, which is appended to the cut list.
		var parts = triangles._1.map(x => PolygonUtils2.trianglePlaneSplit(x, cut, true, true))
		var a = (parts.flatMap(x => x._1), parts.flatMap(x => x._2) ++ triangles._2.flatMap(x => PolygonUtils2.trianglePlaneSplit(x, cut, true, false)._1))
		// Both lists of a side are shifted together so they stay aligned with the shifted polygon
		// piece.
		a = (a._1.map(gt => shifted(gt, leftOffset)), a._2.map(gt => shifted(gt, leftOffset)))
		parts = triangles._1.map(x => PolygonUtils2.trianglePlaneSplit(x, cut, false, true))
		var b = (parts.flatMap(x => x._1), parts.flatMap(x => x._2) ++ triangles._2.flatMap(x => PolygonUtils2.trianglePlaneSplit(x, cut, false, false)._1))
		b = (b._1.map(gt => shifted(gt, rightOffset)), b._2.map(gt => shifted(gt, rightOffset)))
		// The recursion mirrors the polygon split, so each triangle piece gets the same
		// accumulated offsets as its outline piece.
		val result = if(cut.leftChild == null){
			if(cut.rightChild == null)
				(a._1 ++ b._1, a._2 ++ b._2)
			else{
				val r = split(b, cut.rightChild)
				(a._1 ++ r._1, a._2 ++ r._2)
			}
		}else{
			if(cut.rightChild == null){
				val l = split(a, cut.leftChild)
				(l._1 ++ b._1, l._2 ++ b._2)
			}
			else {
				val l = split(a, cut.leftChild)
				val r = split(b, cut.rightChild)
				(l._1 ++ r._1, l._2 ++ r._2)
			}
		}
		result
	}

	def convert(data: GroundCreationData): List[Entity] = {

		// The entity keeps the ID from the data, so the same ID comes back on the next conversion
		// to data.
		val ground = new Entity(data.entityID)
		val unpackedVertices = unpackVertices(data.vertices)
		// The body is placed at the outline's center point, and all fixtures and meshes use
		// vertices relative to it.
		val centerPos = PolygonUtils.centerPoint(new util.ArrayList(unpackedVertices.toIndexedSeq.asJava))
		val relativeVertices = unpackedVertices map (v => new Vector2R(v.x - centerPos.x, v.y - centerPos.y))

		val bd = Box2DUtils.createBodyDef(centerPos, BodyType.KinematicBody, fixedRotation = false, 0, 0)

		val fd = scala.collection.mutable.MutableList[FixtureData]()
		// These are the outline's preconditions: at least three vertices, no self-intersection and
		// no duplicate points.
		assert(unpackedVertices.length > 2)
		assert(!PolygonUtils.isSelfIntersecting(new util.ArrayList(unpackedVertices.toList.asJava)))
		assert(PolygonUtils.areAllUnique(new util.ArrayList(unpackedVertices.toList.asJava)))
		// Only the first cut is used as the tree root. Further cuts reach the split only as its
		// children.
		val cut = data.cuts.headOption
		val cutVertices = if(cut.isDefined) split(relativeVertices, cut.get) else List(relativeVertices)
		// Each cut piece is decomposed by generalPolygon2Box2D into polygons, and each of those
		// becomes one fixture.
		val eightifieds = cutVertices.flatMap(p => PolygonUtils.generalPolygon2Box2D(new util.ArrayList(p.toIndexedSeq.asJava)).asScala.toList)
		// The fixture index counts fixtures in creation order across all pieces and is stored in
		// each FixtureData with the ground ID.
		var fixtureIndex = 0
		eightifieds.foreach(p => {
			assert(p.size > 2)
			assert(!PolygonUtils.isSelfIntersecting(p))
			assert(PolygonUtils.isPolygonCCW(p))
			if(!PolygonUtils.areAllUnique(p))
				assert(PolygonUtils.areAllUnique(p))
			val shape = Box2DUtils.createPolygonShape(p.asScala.toList)
			// The shape belongs to the Ground and SoftColliderGround categories. It collides with
			// ground, hook, elements, enemies, soft enemy colliders and every player category.
			fd += new FixtureData(Box2DUtils.createFixtureDef(shape, 1, 1, isSensor = false, Set(CollisionCategory.Ground, CollisionCategory.SoftColliderGround), Set(CollisionCategory.Ground, CollisionCategory.Hook, CollisionCategory.Elements, CollisionCategory.Enemy, CollisionCategory.SoftcolliderEnemy1, CollisionCategory.SoftcolliderEnemy2) ++ CollisionCategory.Players), ground.ID, fixtureIndex, true)
			fixtureIndex += 1
		})

		// If the border mesh is rebuilt, this is replaced by its inset vertices, so a recomputed
		// inner mesh fills only the area inside the border band.
		var vertices = relativeVertices
		val outerTriangles = if(data.outerTriangles.nonEmpty && !Config.ForceRecalculateGround) unpackGroundTriangles(data.outerTriangles) else {
			val tmp = createOuterTriangles(relativeVertices, onOutside = false, 1, 3, cut)
			vertices = tmp._2
			tmp._1
		}
		val innerAndCutTriangles = if(data.triangles.nonEmpty && !Config.ForceRecalculateGround) (unpackGroundTriangles(data.triangles), unpackGroundTriangles(data.cutTriangles)) else createInnerTriangles(vertices, cut)
		val (innerTriangles, cutTriangles) = innerAndCutTriangles

		// Only the second element of the bounding box result is used, as the SizeC value. It is
		// taken from world vertices with a margin of 0.
		val aabb = PolygonUtils.getAABB(new util.ArrayList(unpackedVertices.toList.asJava), 0)

		val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)
		ground
			.addComponent(transform)
			.addComponent(new GroundPolygonC(relativeVertices, cutVertices, data.cuts, innerTriangles, outerTriangles, cutTriangles))
			.addComponent(new GroundC)
			.addComponent(new SizeC(new Vector2R(aabb.second)))
			.addComponent(new Convertible2DataC[GroundCreationData](entity => convert(entity)))
			.addComponent(new BorderExtenderC(unpackedVertices))
			.addComponent(new SnapshotC)
			.addComponent(new InterpolationTransformC(transform))
			.addComponent(new MovableC)

		// The hooking list is cleared and refilled from the data, so after loading it holds
		// exactly the stored entries.
		val hookable = new HookableC(None, new Vector2R(0, 0), 0.6f, detachOnShort = false)

		hookable.hookingAllowedBy.clear()
		hookable.hookingAllowedBy ++= data.hookable

		ground.addComponent(hookable)

		List(ground)
	}

	/**
	 * Each triangle takes 13 floats: three vertices of x, y and z, then dist and the three AO
	 * factors. The input length must be a multiple of 13.
	 */
	def unpackGroundTriangles(in: List[Float]): List[GroundTriangle] = in.grouped(13).map(t => new GroundTriangle(new Vector3R(t(0), t(1), t(2)), new Vector3R(t(3), t(4), t(5)), new Vector3R(t(6), t(7), t(8)), t(9), t(10), t(11), t(12))).toList
	def packGroundTriangles(in: List[GroundTriangle]): List[Float] = in.flatMap(gt => List(gt.v1.x, gt.v1.y, gt.v1.z, gt.v2.x, gt.v2.y, gt.v2.z, gt.v3.x, gt.v3.y, gt.v3.z, gt.dist, gt.ao1Factor, gt.ao2Factor, gt.ao3Factor))
	/**
	 * The input holds x,y pairs. packVertices writes the same order.
	 */
	def unpackVertices(in: Array[Float]): Array[Vector2R] = in.grouped(2).map(t => new Vector2R(t(0), t(1))).toArray
	def packVertices(in: Array[Vector2R]): Array[Float] = in.flatMap(gt => Array(gt.x, gt.y))

	/**
	 * For each point, the triangles containing it are found through position j / 3 in the index
	 * list. Their other corners are added to the point's neighbors, so each point scans the whole
	 * index list.
	 */
	private def calculateNeighbors(points: List[TempPoint], indices: List[Int]): Unit = for(i <- points.indices){
		val triangles = indices.zipWithIndex.collect({ case (index, j) if index == i => j /3})
		val neighborIndices = triangles.flatMap(ti => List[Int](indices(ti * 3), indices(ti * 3 + 1), indices(ti * 3 + 2))).toSet - i
		points(i).neighborIndices = points(i).neighborIndices ++ neighborIndices.toList
	}

	class TempPoint(val pos: Vector3, var dist: Float, var ao: Float, var neighborIndices: List[Int] = Nil)

	/**
	 * Negating z and swapping v1 with v2 reverses the winding. The AO factors of those two
	 * vertices swap with them.
	 */
	def flipZTriangles(in: List[GroundTriangle]): List[GroundTriangle] = {
		in.map(t => new GroundTriangle(new Vector3R(t.v2.x, t.v2.y, -t.v2.z), new Vector3R(t.v1.x, t.v1.y, -t.v1.z), new Vector3R(t.v3.x, t.v3.y, -t.v3.z), t.dist, t.ao2Factor, t.ao1Factor, t.ao3Factor))
	}

	/**
	 * Returns (ground triangles, cut triangles). Without a cut, the second list is empty.
	 */
	def createInnerTriangles(vertices: Array[Vector2R], cut: Option[GroundCut], ruppertOptimize: Boolean = true, inward: Boolean = false): (List[GroundTriangle], List[GroundTriangle]) = {
		val area = PolygonUtils.getArea(new util.ArrayList(vertices.toIndexedSeq.asJava))

	  	// The area limit keeps refined inner triangles from getting large.
	  	var areaConstraint = 10000f

		val minX = vertices.map(v => v.x).min
		val minY = vertices.map(v => v.y).min

	  	// Coordinates are shifted so the minimum x and y are 0. The triangulation points are
	  	// shifted back afterwards.
	  	val boundaryArray = vertices.flatMap(v => Seq[Double](v.x.toDouble + - minX, v.y.toDouble + -minY))

		// If the refine step overflows the stack, the unrefined Ruppert object is kept. If
		// construction fails, a plain Delaunay of the same boundary is used instead.
		val delaunay = try{
			if(ruppertOptimize) {
			  val r = new Ruppert(Array(boundaryArray))
			  try { // avoid slow convergence
				r.setAngleConstraint(29)

				// avoid large inner triangles
				r.setAreaConstraint(areaConstraint)
			  // compute Delaunay triangulation
			   r.refine()
			  }catch {
				case _:StackOverflowError =>
					println("Couldn't create ruppert triangulation")
			  }

			  r
			}else new Delaunay(boundaryArray)
		}catch{
		  case _:StackOverflowError =>
			  val d = new Delaunay(boundaryArray)
			  println("Couldn't create ruppert triangulation")
			  d
		  case _:RuntimeException =>
			  println("Couldn't create ruppert triangulation")
			  try{
				  new Delaunay(boundaryArray)
			  }catch { case ex:RuntimeException =>
			  	println(ex.printStackTrace())
				null
			  }
		}

		val r = delaunay
		val indices = r.getIndices.toList
		// The triangulation returns flat x,y pairs. These become points with z 0, and the index
		// list refers to them.
		val points = r.getPoints.toList.grouped(2).map(l => new TempPoint(new Vector3(l(0).toFloat + minX, l(1).toFloat + minY, 0), 0, 0)).toList

		calculateNeighbors(points, indices)

		// The height scale is the polygon area divided by 25, clamped to 0.3..2. For example, area
		// 10 gives 0.4 and area 100 gives 2.
		val zMultiplicator = Math.min(2, Math.max(0.3f, area  /  25f))

		val random = new RandomXS128(100L)

		points.foreach(p => {
			var dist = Float.MaxValue
			for(i <- vertices.indices)
				// The distance is the smallest distance to any outline edge, including the closing
				// edge from the last vertex to the first.
				dist = Math.min(PolygonUtils.dist2lineSegment(vertices(i), vertices((i + 1) % vertices.length), new Vector2(p.pos.x, p.pos.y)), dist)

			// Seeding from the integer position makes a point's height noise the same on every
			// rebuild.
			random.setSeed(p.pos.x.toInt + p.pos.y.toInt * 100000)

			p.dist = dist
			val zBase = dist / 10
			// Boundary points stay at z 0 so the mesh edge matches the outline. Otherwise z is
			// dist/10 plus (0.1 to 1.1) times the scale; with dist 5, scale 1 and random 0.5, z is
			// 0.5 + 0.6 = 1.1.
			val zVar = if(dist <= 0.001f) 0 else zBase + (0.1f + random.nextFloat() * 1f) * zMultiplicator
			p.pos.z = if(inward) 0 - zVar else 0 + zVar

			// averaged direction to the neighbors, pointing up
			val normal = p.neighborIndices.map(i => new Vector3(points(i).pos).sub(p.pos).nor).foldRight(new Vector3)((a, b) => a.add(b)).scl(1f / p.neighborIndices.size).nor
			// The normal is flipped so its z is never negative.
			if(normal.z < 0){
				normal.x = -normal.x
				normal.y = -normal.y
				normal.z = -normal.z
			}

		  	// tmp is perpendicular to the normal, and tmp2 is their cross product. The matrix
		  	// values fill libGDX's column-major Matrix3 with these vectors as columns.
		  	val tmp = new Vector3(0, -normal.z, normal.y).nor
			val tmp2 = new Vector3(normal).crs(tmp)

			val basis = new Matrix3
			basis.`val`(0) = tmp.x; basis.`val`(1) = tmp.y; basis.`val`(2) = tmp.z
			basis.`val`(3) = tmp2.x; basis.`val`(4) = tmp2.y; basis.`val`(5) = tmp2.z
			basis.`val`(6) = normal.x; basis.`val`(7) = normal.y; basis.`val`(8) = normal.z

			val transformedNeighborZs = p.neighborIndices.map(i => new Vector3(points(i).pos).mul(basis).z)
			val transformedZ = new Vector3(p.pos).mul(basis).z

			// Only neighbors with a higher transformed z count. Their summed excess is divided by
			// 20 and capped at 1; differences of 4, 6 and -2 give 10/20 = 0.5.
			p.ao = Math.min(1, transformedNeighborZs.map(z => Math.max(0, z - transformedZ)).sum / 20f)
		})

		// Each index triple forms a triangle whose dist is its smallest corner distance. Boundary
		// corners get AO 0.
		val ts = indices.map(i => points(i)).grouped(3).map(tl => {
			val dist = tl.map(p => p.dist).min
			val triangle = new GroundTriangle(new Vector3R(tl(0).pos), new Vector3R(tl(1).pos), new Vector3R(tl(2).pos), dist)
			triangle.ao1Factor = if(tl(0).dist <= 0.001f) 0 else tl(0).ao
			triangle.ao2Factor = if(tl(1).dist <= 0.001f) 0 else tl(1).ao
			triangle.ao3Factor = if(tl(2).dist <= 0.001f) 0 else tl(2).ao
			triangle
		})

		val allTriangles = ts.toList
		cut.fold((allTriangles, List.empty[GroundTriangle]))(c => split((allTriangles, List.empty[GroundTriangle]), c))
	}

	/**
	 * Each loop step handles the edge b→c, where b and c are vertices i+1 and i+2. Its neighbors a
	 * and d give the corner bisectors at b and c. A quad of two triangles spans each edge and its
	 * inset points, and the inset points are returned as the inner outline.
	 */
	def createOuterTriangles(vertices: Array[Vector2R], onOutside: Boolean, baseThickness: Float, thicknessRange: Float, cut: Option[GroundCut]): (List[GroundTriangle], Array[Vector2R]) = {
		var outerTriangles = List.empty[GroundTriangle]
		var innerVertices = List.empty[Vector2R]

		for(i <- vertices.indices){
			val a = vertices(i)
			// Indices wrap around, so the last edges use the first vertices.
			val b = vertices((i + vertices.length + 1) % vertices.length)
			val c = vertices((i + vertices.length + 2) % vertices.length)
			val d = vertices((i + vertices.length + 3) % vertices.length)

			val na1 = new Vector2(a.x - b.x, a.y - b.y).nor
			val na2 = new Vector2(c.x - b.x, c.y - b.y).nor
			val nb1 = new Vector2(b.x - c.x, b.y - c.y).nor
			val nb2 = new Vector2(d.x - c.x, d.y - c.y).nor

			// This is the angle of the edge's perpendicular. An edge running in -x gives (0,-1),
			// or -π/2, so it is walkable; an edge running in +x gives π/2, so it is not.
			val nCenterDir = new Vector2(-(c.y - b.y), c.x - b.x).angleRad()
			val walkable = nCenterDir <= -MathUtils.PI/4f + 0.5f && nCenterDir >= -MathUtils.PI/4f * 3 - 0.5f

			// The sign of the cross product marks a concave corner. For convex corners the
			// bisector is negated.
			val bConcave = new Vector2(-na1.x, -na1.y).crs(na2) > 0
			val cConcave = new Vector2(-nb1.x, -nb1.y).crs(nb2) > 0

			val normal1 = if(bConcave) new Vector2((na1.x + na2.x) / 2, (na1.y + na2.y) / 2).nor else new Vector2(-(na1.x + na2.x) / 2, -(na1.y + na2.y) / 2).nor
			val normal2 = if(cConcave) new Vector2((nb1.x + nb2.x) / 2, (nb1.y + nb2.y) / 2).nor else new Vector2(-(nb1.x + nb2.x) / 2, -(nb1.y + nb2.y) / 2).nor

			// Thickness is seeded from the integer vertex position, so it is stable per vertex and
			// lies in [base, base + range). With the arguments 1 and 3, that is [1, 4).
			var random = new RandomXS128(b.x.toInt + b.y.toInt * 100000)
			val w1 = baseThickness + random.nextFloat() * thicknessRange

			random = new RandomXS128(c.x.toInt + c.y.toInt * 100000)
			val w2 = baseThickness + random.nextFloat() * thicknessRange

			// The inset distance is thickness × 0.1, so a thickness of 2 gives 0.2 units. The sign
			// flips when onOutside is set.
			val normalOffset = if(onOutside) -0.1f else 0.1f

			val a1 = new Vector3R(b.x + normal1.x * w1 * normalOffset, b.y + normal1.y * w1 * normalOffset, 0)
			val a2 = new Vector3R(b.x, b.y, 0)
			val b1 = new Vector3R(c.x + normal2.x * w2 * normalOffset, c.y + normal2.y * w2 * normalOffset, 0)
			val b2 = new Vector3R(c.x, c.y, 0)

			// The triangle's dist slot holds 0 for walkable edges and 5 for all others.
			val dirtMultiplierA = if(walkable) 0 else 5f
			val dirtMultiplierB = if(walkable) 0 else 5f

			outerTriangles ::= new GroundTriangle(a1, a2, b2, dirtMultiplierA)
			outerTriangles ::= new GroundTriangle(b1, a1, b2, dirtMultiplierB)

			// Prepending leaves the inner vertices in reverse loop order.
			if(onOutside)
				innerVertices ::= b
			else innerVertices ::= new Vector2R(a1.x, a1.y)
		}

		// Only the ground part of the split is kept. Its cut part is dropped.
		val cutTriangles = if(cut.isDefined) split((outerTriangles, List.empty[GroundTriangle]), cut.get)._1 else outerTriangles

	  	(cutTriangles, innerVertices.toArray)
	}

}
