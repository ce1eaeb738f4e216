/*
 * Builds and copies Box2D definitions for bodies, shapes, fixtures, collision filters and joints,
 * and computes steering values that move bodies toward targets. Collision categories from the
 * enumeration are turned into 16-bit category and mask words by their ids, and these go into a
 * FixtureDef together with a shape from one of the shape builders. The copy helpers duplicate
 * definitions field by field, copying vectors with set so the copy shares no Vector2 with the
 * source. The steering helpers size a force, velocity or angular velocity against a single step of
 * Config.FixedDT().
 */
package physics

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.physics.box2d._
import com.badlogic.gdx.physics.box2d.joints.{DistanceJointDef, PrismaticJointDef, RopeJointDef, WeldJointDef}
import config.Config
import zenrelia.math.{MU, Vector2R}

import scala.collection.mutable

/**
 * Ids follow declaration order, Ground 0 up to SoftcolliderEnemy2 10. Each id becomes a bit in a
 * Short, so ids must stay below 16, and inserting a name mid-list shifts the bits of every later
 * name.
 */
object CollisionCategory extends Enumeration{
  type CollisionCategory = Value
  val Ground, Player1, Player2, Hook, Elements, HeroDash, HeroDashTarget, Enemy, SoftColliderGround, SoftcolliderEnemy1, SoftcolliderEnemy2 = Value //  to add a collision category just add a name here
  /**
   * A convenience set, so a mask can name both players at once.
   */
  val Players = Set(Player1, Player2)
}
import CollisionCategory.CollisionCategory

object Box2DUtils{

  /**
   * Body definition from a mutable Vector2. Rotation is fixed, damping is 0 and gravity scale is 1
   * unless overridden.
   */
  def createBodyDef(position: Vector2, t:BodyType, fixedRotation:Boolean = true, linearDampening:Float = 0f, gravityScale:Float = 1f):BodyDef = {
    val bd = new BodyDef
    bd.`type` = t
    bd.fixedRotation = fixedRotation
    bd.position.set(position.x,position.y)
    bd.linearDamping = linearDampening
    bd.gravityScale = gravityScale
    bd
  }
  /**
   * Same as the Vector2 overload, but it takes a Vector2R and has no defaults.
   */
  def createBodyDef(position: Vector2R, t:BodyType, fixedRotation:Boolean,linearDampening:Float,gravityScale:Float):BodyDef = {
    val bd = new BodyDef
    bd.`type` = t
    bd.fixedRotation = fixedRotation
    bd.position.set(position.x,position.y)
    bd.linearDamping = linearDampening
    bd.gravityScale = gravityScale
    bd
  }

  def createBoxShape(size: Vector2, offset:Vector2 = new Vector2(), angle:Float = 0): Shape = {
    val shape = new PolygonShape
    // setAsBox takes half extents, so size is the full width and height. A size of (2,1) gives
    // half extents 1 and 0.5, rotated by angle around offset.
    shape.setAsBox(size.x/2, size.y/2, offset, angle)
    shape
  }

  /**
   * Vector2R vertices are converted with toMutable because PolygonShape.set needs Vector2.
   */
  def createPolygonShape(vertices:List[Vector2R]):Shape = {
    val shape = new PolygonShape
    shape.set(vertices.map(_.toMutable).toArray)
    shape
  }

  def createSimplePolygonShape(corners:Int,radius:Float, offset:Vector2 = new Vector2()): Shape = {
    val shape = new PolygonShape
    var vertices = List[Vector2]()
    // Places the corners evenly on a circle, counterclockwise from angle 0. For corners 4 and
    // radius 1 they land at about (1,0), (0,1), (-1,0) and (0,-1), shifted by offset.
    for( i <- 0 until corners){
      val angle = i / corners.toFloat * MathUtils.PI * 2
      vertices = vertices :+ new Vector2(MathUtils.cos(angle) * radius + offset.x, MathUtils.sin(angle) * radius + offset.y)
    }
    shape.set(vertices.toArray)
    shape
  }

  def createCircleShape(radius:Float, position: Vector2 = new Vector2()):Shape = {
    val shape = new CircleShape
    shape.setRadius(radius)
    shape.setPosition(position)
    shape
  }

  def createChainShape(vertices:Array[Vector2R]):Shape = {
    val shape = new ChainShape
    shape.createChain(vertices.map(_.toMutable))
    shape
  }

  def createZigZagLine(len:Float,angle:Float, zagHeight:Float, zagWidth:Float, offset:Vector2 = new Vector2()):Shape = {
    val vertices = mutable.MutableList[Vector2]()

    // The start point lies len/2 from offset in direction angle+π/2. The loop then walks the
    // opposite way, angle−π/2, for the full len, which centres the line on offset.
    val x = offset.x + MathUtils.cos(angle+MathUtils.PI/2) * len/2
    val y = offset.y + MathUtils.sin(angle+MathUtils.PI/2) * len/2
    vertices += new Vector2(x,y)
    // The zag count is rounded up, so each zag is len/numZags wide and at most zagWidth. With len
    // 4 and zagWidth 1.5 this gives 3 zags about 1.33 wide and 1+2·3 = 7 vertices.
    val numZags = MathUtils.ceil(len / zagWidth)
    for( i <- 1 to numZags) {
      // The peak sits halfway through zag i and is pushed zagHeight in direction angle, sideways
      // to the line.
      val xn = x + MathUtils.cos(angle-MathUtils.PI/2) * ((i-0.5f) / numZags) * len + MathUtils.cos(angle) * zagHeight
      val yn = y + MathUtils.sin(angle-MathUtils.PI/2) * ((i-0.5f) / numZags) * len + MathUtils.sin(angle) * zagHeight
      // The zag then returns to the base line at the end of step i.
      val xm = x + MathUtils.cos(angle-MathUtils.PI/2) * (i.toFloat / numZags) * len
      val ym = y + MathUtils.sin(angle-MathUtils.PI/2) * (i.toFloat / numZags) * len
      vertices += new Vector2(xn,yn)
      vertices += new Vector2(xm,ym)
    }

    val shape = new ChainShape
    shape.createChain(vertices.toArray)
    shape
  }

  def createFixtureDef(shape: Shape,density: Float, friction: Float, isSensor:Boolean, cc:Set[CollisionCategory], cm:Set[CollisionCategory]):FixtureDef = {
    val fixtureDef = new FixtureDef
    fixtureDef.shape = shape
    fixtureDef.density = density
    fixtureDef.friction = friction
    fixtureDef.isSensor = isSensor
    // Group index 0 leaves filtering to category and mask bits alone. A category set of {Player1,
    // Hook} gives bits 1<<1 | 1<<3 = 10, and an empty mask gives 0, which collides with nothing.
    fixtureDef.filter.groupIndex = 0
    // each category sets the bit at its id
    fixtureDef.filter.categoryBits = cc.foldLeft(0.toShort)((c:Short,v:CollisionCategory) => (c | (1 << v.id)).toShort)
    fixtureDef.filter.maskBits = cm.foldLeft(0.toShort)((c:Short,v:CollisionCategory) => (c | (1 << v.id)).toShort)
    fixtureDef
  }

  /**
   * Same bit encoding as createFixtureDef, as a standalone Filter to set directly.
   */
  def createFilter(cc:Set[CollisionCategory], cm:Set[CollisionCategory]):Filter = {
    val filter = new Filter
    filter.groupIndex = 0
    filter.categoryBits = cc.foldLeft(0.toShort)((c:Short,v:CollisionCategory) => (c | (1 << v.id)).toShort)
    filter.maskBits = cm.foldLeft(0.toShort)((c:Short,v:CollisionCategory) => (c | (1 << v.id)).toShort)
    filter
  }

  def copyBodyDef(bodyDef: BodyDef):BodyDef = {
    val copyBD = new BodyDef
    copyBD.active = bodyDef.active
    copyBD.allowSleep = bodyDef.allowSleep
    copyBD.angle = bodyDef.angle
    copyBD.angularDamping = bodyDef.angularDamping
    copyBD.angularVelocity = bodyDef.angularVelocity
    copyBD.awake = bodyDef.awake
    copyBD.bullet = bodyDef.bullet
    copyBD.fixedRotation = bodyDef.fixedRotation
    copyBD.gravityScale = bodyDef.gravityScale
    copyBD.linearDamping = bodyDef.linearDamping
    // set copies the values, so later changes to the source vectors do not reach the copy.
    copyBD.linearVelocity.set(bodyDef.linearVelocity)
    copyBD.position.set(bodyDef.position)
    copyBD.`type` = bodyDef.`type`
    copyBD
  }

  /**
   * Overload that overwrites an existing BodyDef in place instead of allocating a new one.
   */
  def copyBodyDef(bodyDef: BodyDef,copyBD:BodyDef):Unit = {
    copyBD.active = bodyDef.active
    copyBD.allowSleep = bodyDef.allowSleep
    copyBD.angle = bodyDef.angle
    copyBD.angularDamping = bodyDef.angularDamping
    copyBD.angularVelocity = bodyDef.angularVelocity
    copyBD.awake = bodyDef.awake
    copyBD.bullet = bodyDef.bullet
    copyBD.fixedRotation = bodyDef.fixedRotation
    copyBD.gravityScale = bodyDef.gravityScale
    copyBD.linearDamping = bodyDef.linearDamping
    copyBD.linearVelocity.set(bodyDef.linearVelocity)
    copyBD.position.set(bodyDef.position)
    copyBD.`type` = bodyDef.`type`
  }

  /**
   * Only anchors, limits and flags are copied. bodyA and bodyB are not, so the caller has to set
   * them before creating the joint.
   */
  def copyRopeJointDef(jointDef:RopeJointDef):RopeJointDef = {
    val copyJD = new RopeJointDef
    copyJD.localAnchorA.set(jointDef.localAnchorA)
    copyJD.localAnchorB.set(jointDef.localAnchorB)
    copyJD.maxLength = jointDef.maxLength
    copyJD.collideConnected = jointDef.collideConnected
    copyJD.`type` = jointDef.`type`
    copyJD
  }

  def copyWeldJointDef(jointDef:WeldJointDef):WeldJointDef = {
    val copyJD = new WeldJointDef
    copyJD.localAnchorA.set(jointDef.localAnchorA)
    copyJD.localAnchorB.set(jointDef.localAnchorB)
    copyJD.dampingRatio = jointDef.dampingRatio
    copyJD.frequencyHz = jointDef.frequencyHz
    copyJD.referenceAngle = jointDef.referenceAngle
    copyJD.collideConnected = jointDef.collideConnected
    copyJD.`type` = jointDef.`type`
    copyJD
  }

  def copyDistanceJointDef(jointDef:DistanceJointDef):DistanceJointDef = {
    val copyJD = new DistanceJointDef()
    copyJD.localAnchorA.set(jointDef.localAnchorA)
    copyJD.localAnchorB.set(jointDef.localAnchorB)
    copyJD.dampingRatio = jointDef.dampingRatio
    copyJD.frequencyHz = jointDef.frequencyHz
    copyJD.length = jointDef.length
    copyJD.collideConnected = jointDef.collideConnected
    copyJD.`type` = jointDef.`type`
    copyJD
  }

  def copyPrismaticJointDef(jointDef:PrismaticJointDef):PrismaticJointDef = {
    val copyJD = new PrismaticJointDef()
    copyJD.localAnchorA.set(jointDef.localAnchorA)
    copyJD.localAnchorB.set(jointDef.localAnchorB)
    copyJD.referenceAngle = jointDef.referenceAngle
    copyJD.enableLimit = jointDef.enableLimit
    copyJD.enableMotor = jointDef.enableMotor
    copyJD.localAxisA.set(jointDef.localAxisA)
    copyJD.lowerTranslation = jointDef.lowerTranslation
    copyJD.upperTranslation = jointDef.upperTranslation
    copyJD.maxMotorForce = jointDef.maxMotorForce
    copyJD.motorSpeed = jointDef.motorSpeed
    copyJD.collideConnected = jointDef.collideConnected
    copyJD.`type` = jointDef.`type`
    copyJD
  }

  def getNecessaryMoveForce(curPos:Vector2R, curVel:Vector2R, mass:Float, target:Vector2R, maxSpeed: Float, changeFactor:Float):Vector2R = {
    getNecessaryMoveForce(curPos.x, curPos.y, curVel.x, curVel.y, mass, target.x, target.y, maxSpeed, changeFactor)
  }

  def getNecessaryMoveForce(curPos:Vector2, curVel:Vector2, mass:Float, target:Vector2, maxSpeed:Float, changeFactor:Float):Vector2R = {
    getNecessaryMoveForce(curPos.x, curPos.y, curVel.x, curVel.y, mass, target.x, target.y, maxSpeed, changeFactor)
  }

  /**
   * Desired velocity is the unit direction to the target times maxSpeed. changeFactor scales the
   * gap to the current velocity, and mass/FixedDT turns that velocity change into the force that
   * gives it in one step. With mass 2, dt 1/60, desired (3,0), current (1,0) and factor 0.5, the
   * change is (1,0) and the force is (120,0). The speed aimed for never drops near the target.
   */
  def getNecessaryMoveForce(curPosX:Float, curPosY:Float, curVelX:Float, curVelY:Float, mass:Float, targetX:Float, targetY:Float, maxSpeed:Float, changeFactor:Float):Vector2R = {
    val dirVector = new Vector2R(targetX - curPosX, targetY - curPosY)
    val dirVectorNor = dirVector.nor()
    val desiredVel = new Vector2R(dirVectorNor.x * maxSpeed, dirVectorNor.y * maxSpeed)
    val finalVel = new Vector2R((desiredVel.x - curVelX)*changeFactor, (desiredVel.y - curVelY)*changeFactor)
    val temp = mass / Config.FixedDT()
    val ret = new Vector2R(finalVel.x * temp, finalVel.y * temp)
    ret
  }

  def getNecessaryVelocity(curPos:Vector2, target:Vector2, maxSpeed:Float):Vector2R = {
    getNecessaryVelocity(curPos.x,curPos.y,target.x,target.y,maxSpeed)
  }
  def getNecessaryVelocity(curPos:Vector2R, target:Vector2R, maxSpeed:Float):Vector2R = {
    getNecessaryVelocity(curPos.x,curPos.y,target.x,target.y,maxSpeed)
  }
  def getNecessaryVelocity(curPosX:Float, curPosY:Float, targetX:Float, targetY:Float, maxSpeed:Float):Vector2R = {
    val dirVector = new Vector2R(targetX - curPosX, targetY - curPosY)
    val dirVectorNor = dirVector.nor()
    val desiredVel = new Vector2R(dirVectorNor.x * maxSpeed, dirVectorNor.y * maxSpeed)
    val dist = dirVector.len()
    // velLen is how far one step at maxSpeed would travel.
    val velLen = desiredVel.len*Config.FixedDT()
    // A zero maxSpeed, or a zero direction that normalizes to length 0, yields a zero velocity.
    if(velLen <= 0.0f)
      new Vector2R()
    else if(dist < velLen) {
      val t = dist / velLen
      new Vector2R(desiredVel.x * t, desiredVel.y * t)
    } else
      desiredVel
  }

  def getNecessaryAngularVelocity(curAngle:Float, targetAngle:Float, maxTurnspeed:Float):Float = {
    // d is the signed turn from curAngle to targetAngle given by MU.getSignedAngleDist, and t is
    // the largest turn possible in one step.
    val d = MU.getSignedAngleDist(targetAngle, curAngle)
    val t = Math.signum(d) * maxTurnspeed * Config.FixedDT()
    // If the remaining angle is smaller than one step's turn, the result finishes it in exactly
    // one step. With maxTurnspeed 3 and dt 1/60, t is 0.05 and d 0.02 gives 1.2. A d of 0 returns
    // 0 because signum is 0.
    if(Math.abs(d) < Math.abs(t)) d / Config.FixedDT() else Math.signum(d) * maxTurnspeed
  }
}
