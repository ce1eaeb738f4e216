/*
 * Drives one procedural leg of a Spine skeleton over ground-tagged entities. Each update casts
 * rays from the thigh bone: one downward and three angled to each side. Each hit is stored
 * relative to the hit entity's transform, so a foothold follows moving ground. A state machine
 * over inAir, onGround and stepping uses legOrder to pick a foothold, and only steps once every
 * support leg is on ground. LegMovement then moves the tip along an arc over ticks, and the tip is
 * written into the leg's IK target in root-bone space. debugRender reads thighPos, which only
 * update sets.
 */
package entities.parts

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.{MathUtils, Matrix3, Vector2}
import com.badlogic.gdx.physics.box2d.Fixture
import com.esotericsoftware.spine.{Bone, Skeleton}

import components.TransformC
import components.identity.GroundC
import config.Config
import ecs.Entity
import ecs.utils.Tick
import zenrelia.math.EasingUtils.outQuad
import zenrelia.math.{MU, Vector2R}
import rendering.{CircleData, LineData, ShapeBatch}
import systems.{MovableS, TransformS}
import utils.SpineUtils._
import utils.Implicits._

/**
 * Direction request that update reads to choose whether to step into the left candidates, the
 * right candidates or the downward hit.
 */
abstract class LegOrder
object LegOrderMoveRight extends LegOrder
object LegOrderMoveLeft extends LegOrder
object LegOrderStand extends LegOrder

class Leg(val skeleton: Skeleton, val left: Boolean, val index: Int, val supportLegs: Set[Int]) {
	private val suffix = (if (left) "L" else "R") + (index + 1)
	private val thighBoneName = "thigh" + suffix
	private val legGoalName = "leg" + suffix + "_goal"

	private val thigh: Bone = skeleton.findBone(thighBoneName)

	/** Signed distance of the leg tip to the downward axis through the thigh */
	private var distThighLegDown: Float = 0

	var legOrder: LegOrder = LegOrderStand

	def canMoveLeft: Boolean = leftPos.exists(_.isDefined)
	def canMoveRight: Boolean = rightPos.exists(_.isDefined)

	/**
	 * toGlobalPosition rebuilds the world point from the parent's current position and angle times
	 * the stored local matrix; it returns the same reused vector on every call, so callers must
	 * copy it before calling again.
	 */
	case class GroundPosition(parentTransform: TransformC, localTransform: Matrix3) {
		private val tmp = new Matrix3
		private val tmpGlobalPosition = new Vector2
		def toGlobalPosition: Vector2 = {
			tmp.idt()
			tmp.translate(parentTransform.position)
			tmp.rotateRad(parentTransform.angle)
			tmp.mul(localTransform)
			tmp.getTranslation(tmpGlobalPosition)
			tmpGlobalPosition
		}
	}
	private var downPos: Option[GroundPosition] = None
	/**
	 * Slot 0 is angled furthest from the down ray, at an offset of (3 - i) steps, so picking the
	 * first defined slot picks the furthest foothold.
	 */
	private val leftPos: Array[Option[GroundPosition]] = Array(None, None, None)
	private val rightPos: Array[Option[GroundPosition]] = Array(None, None, None)

	var state = "inAir"
	/**
	 * Distance per tick is baseSpeed; curTTU counts down from maxTTU to zero.
	 */
	class LegMovement(baseSpeed: Float) {
		private var isSetup: Boolean = false
		val last:Vector2 = new Vector2
		var next: Option[GroundPosition] = None
		var curTTU: Tick = new Tick(0)
		var maxTTU: Tick = new Tick(1)

		def tick(): Unit = {
			if (curTTU > new Tick(0)) {
				curTTU -= new Tick(1)
			}
		}
		def get: Vector2R = {
			// fraction eases from 1 at step start to 0 on arrival, so the result blends last into
			// next's current world position.
			val fraction = outQuad(curTTU.value.toFloat / maxTTU.value)
			// Arc height grows with step duration: maxTTU 20 gives 4, and from 40 ticks on it is
			// capped at 8; the sine is zero at both ends.
			val arcHeight = math.min(8, maxTTU.value / 5f)
			val offsetY = MathUtils.sin((1f - fraction) * math.Pi.toFloat) * arcHeight
			val nextPos = next.fold(last)(_.toGlobalPosition)
			new Vector2R(
				last.x * fraction + nextPos.x * (1 - fraction),
				last.y * fraction + nextPos.y * (1 - fraction) + offsetY
			)
		}
		/**
		 * The first call snaps the tip, since curTTU 0 makes get return n; later calls start from
		 * the current interpolated point.
		 */
		def setNext(n: GroundPosition): Unit = {
			if (!isSetup) {
				last.set(n.toGlobalPosition)
				next = Some(n)
				curTTU = new Tick(0)
				isSetup = true
			} else {
				// get must be read before next is replaced, because get depends on next.
				last.set(get)
				next = Some(n)
				val dist = last.dst(n.toGlobalPosition)
				// Duration is distance over baseSpeed with a 10 tick floor: a distance of 25 with
				// speed 1 takes 25 ticks, and a distance of 4 takes 10.
				curTTU = new Tick(math.max(10L, (dist / baseSpeed).toLong))
				maxTTU = curTTU
			}
		}
		def hasReached: Boolean = curTTU <= new Tick(0)
	}
	private val legMovement = new LegMovement(1f)

	var wantsToMoveButCant: Boolean = false

	// to store the leg thigh pos for the duration of one update call
	private var thighPos: Vector2R = _

	// to store the up direction for the duration of one update call
	private var upDir: Float = _

	private val rayLength = 36f

	private def getDownDir: Float = {
		// Pointing opposite upDir, then tilted 0.2 rad per index, negatively for left legs; right
		// leg index 1 tilts by +0.4.
		upDir - MathUtils.PI + (if (left) -0.2f else 0.2f) * (index + 1)
	}

	private def getDownRaycastEnd: Vector2R = {
		val dir = getDownDir
		val raycastTo = new Vector2R(
			thighPos.x + MathUtils.cos(dir) * rayLength,
			thighPos.y + MathUtils.sin(dir) * rayLength
		)
		raycastTo
	}

	private def getLeftRaycastEnd(raycastIndex: Int): Vector2R = {
		val dir = getDownDir - (leftPos.length - raycastIndex) * (if (left) 0.25f else 0.15f)
		val raycastTo = new Vector2R(
			thighPos.x + MathUtils.cos(dir) * rayLength,
			thighPos.y + MathUtils.sin(dir) * rayLength
		)
		raycastTo
	}

	private def getRightRaycastEnd(raycastIndex: Int): Vector2R = {
		val dir = getDownDir + (rightPos.length - raycastIndex) * (if (left) 0.15f else 0.25f)
		val raycastTo = new Vector2R(
			thighPos.x + MathUtils.cos(dir) * rayLength,
			thighPos.y + MathUtils.sin(dir) * rayLength
		)
		raycastTo
	}

	private def calculateInfos(thighPos: Vector2R, ts: TransformS): Unit = {
		val legPos = legMovement.get

		distThighLegDown = MU.signedDistToAxis(legPos, thighPos, upDir - MathUtils.PI)

		var rayHit = ts.raycastSimple(thighPos, getDownRaycastEnd, (f: Fixture, e: Entity) => e.has[GroundC])
		downPos = rayHit.map(x => {
			val gtc = x.entity.comp[TransformC]
			GroundPosition(gtc, MovableS.calculateGlobal2LocalTransformMatrix(x.position, 0f, gtc))
		})

		for (i <- leftPos.indices) {
			rayHit = ts.raycastSimple(thighPos, getLeftRaycastEnd(i), (f: Fixture, e: Entity) => e.has[GroundC])
			// A left hit is kept only if its world x is below the downward hit's x, or whenever
			// there is no downward hit.
			if (rayHit.exists(_.position.x < downPos.fold(Float.MaxValue)(_.toGlobalPosition.x))) {
				leftPos(i) = rayHit.map(x => {
					val gtc = x.entity.comp[TransformC]
					GroundPosition(gtc, MovableS.calculateGlobal2LocalTransformMatrix(x.position, 0f, gtc))
				})
			} else {
				leftPos(i) = None
			}
		}

		for (i <- rightPos.indices) {
			rayHit = ts.raycastSimple(thighPos, getRightRaycastEnd(i), (f: Fixture, e: Entity) => e.has[GroundC])
			if (rayHit.exists(_.position.x > downPos.fold(Float.MinValue)(_.toGlobalPosition.x))) {
				rightPos(i) = rayHit.map(x => {
					val gtc = x.entity.comp[TransformC]
					GroundPosition(gtc, MovableS.calculateGlobal2LocalTransformMatrix(x.position, 0f, gtc))
				})
			} else {
				rightPos(i) = None
			}
		}
	}

	def getLegTipPosition: Vector2R = {
		legMovement.get
	}

	def update(parentPos: Vector2, upDir: Float, ts: TransformS, otherLegs: Array[Leg]): Boolean = {
		var hitGround: Boolean = false

		// general update
		this.upDir = upDir
		thighPos = local2WorldR(thigh, parentPos)
		calculateInfos(thighPos, ts)

		val goal = skeleton.findIkConstraint(legGoalName)

		wantsToMoveButCant = false

		// where is our leg tip / where should it be
		val legTipPos = legMovement.get
		// The tip is read before ticking, so this update uses the pre-tick position.
		legMovement.tick()

		if (state == "inAir") {
			// Snaps to the first candidate in the order down, left, right; the state becomes
			// onGround even when no candidate exists.
			val p = Array(downPos) ++ leftPos ++ rightPos
			p.flatten.headOption.foreach(p => {
				legMovement.setNext(p)
			})
			state = "onGround"
		} else {
			if (legMovement.hasReached && state == "stepping") {
				state = "onGround"
				hitGround = true
			} else if (state == "onGround" && supportLegs.forall(otherLegs(_).state == "onGround")) {
				val moving = legOrder match {
					case LegOrderStand     =>  0
					case LegOrderMoveLeft  => -1
					case _                 =>  1 // LegOrderMoveRight
				}

				// Moving right triggers when the tip's signed distance is under 3, and moving left
				// when it is above -3. Standing re-steps when the downward hit is more than
				// sqrt(10), about 3.16, from the tip.
				if ((moving == 1 && distThighLegDown < 3)  ||
				    (moving == -1 && distThighLegDown > -3) ||
				    (moving == 0 && downPos.fold(false)(_.toGlobalPosition.dst2(legTipPos) > 10f))) {
					var targetPos: Option[GroundPosition] = None
					if (moving == 1) { // check right
						// Returns the first defined slot, or the last slot's None when no slot is
						// defined.
						val rightMost = rightPos.reduceLeft((a, b) => if (a.isDefined) a else b)
						if (rightMost.isDefined) {
							targetPos = rightMost
						}
					} else if (moving == -1) { // check left
						val leftMost = leftPos.reduceLeft((a, b) => if (a.isDefined) a else b)
						if (leftMost.isDefined) {
							targetPos = leftMost
						}
					} else {
						targetPos = downPos
					}

					if (targetPos.isDefined) {
						state = "stepping"
						legMovement.setNext(targetPos.get)
					} else {
						// Set when a step is due but no candidate exists; it is cleared at the
						// start of each update.
						wantsToMoveButCant = true
					}
				}
			}
		}

		if (state == "onGround" && legMovement.hasReached) {
			val targetDist = legTipPos.dst(thighPos)
			// A planted tip more than 28 from the thigh, within the 36 ray length, counts as lost,
			// and the next update snaps it to fresh ground.
			if (targetDist > 28f) {
				state = "inAir"
			}
		}

		// calculate and apply new ik world target
		val localGoalPos = world2LocalR(legTipPos, parentPos, new Vector2R(), skeleton.getRootBone)
		goal.getTarget.setPosition(localGoalPos.x, localGoalPos.y)
		// A mix of 1 lets the IK constraint fully override the animated leg pose.
		goal.setMix(1f)

		// True only on the update in which a step lands.
		hitGround
	}

	/**
	 * Draws each ray scaled by PixelPerMeter and circles every found foothold. Left slots are
	 * lightened toward white by (i + 1) / 4, and right slots are darkened toward black by the same
	 * amount.
	 */
	def debugRender(shb: ShapeBatch, baseColor: Color): Unit = {
		def debugRenderCandidateLine(shb: ShapeBatch, rayEnd: Vector2R, foundPos: Option[GroundPosition], color: Color): Unit = {
			val rayStart = thighPos
			shb.add(LineData(
				rayStart.x * Config.PixelPerMeter, rayStart.y * Config.PixelPerMeter,
				rayEnd.x * Config.PixelPerMeter, rayEnd.y * Config.PixelPerMeter,
				color
			))

			foundPos.foreach(p => {
				val gp = p.toGlobalPosition
				shb.add(CircleData(
					gp.x * Config.PixelPerMeter, gp.y * Config.PixelPerMeter, 10f,
					10, color, ShapeRenderer.ShapeType.Line
				))
			})
		}

		debugRenderCandidateLine(shb, getDownRaycastEnd, downPos, baseColor)
		leftPos.zipWithIndex.foreach{case (gp, i) =>
			debugRenderCandidateLine(shb, getLeftRaycastEnd(i), gp, new Color(baseColor).lerp(Color.WHITE, (i + 1) / 4f))
		}
		rightPos.zipWithIndex.foreach{case (gp, i) =>
			debugRenderCandidateLine(shb, getRightRaycastEnd(i), gp, new Color(baseColor).lerp(Color.BLACK, (i + 1) / 4f))
		}
	}
}
