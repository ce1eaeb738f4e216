/*
 * Tracks what an entity's feeler fixture touches: an optional ground and wall direction vector for
 * each side, an averaged ground vector that defaults to (1, 0), ground velocity, the ground entity
 * and time off the ground. Ground and wall contact come from which side vectors are present.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.traits.Simulatable
import ecs.utils.Tick
import ecs.{Component, Entity}
import zenrelia.math.Vector2R
import systems.FixtureRef

class FeelerC(
  val fixtureRef: FixtureRef) extends Component with Simulatable[FeelerC] {

  var rightGroundVector: Option[Vector2R] = None
  var leftGroundVector: Option[Vector2R] = None
  var averageGroundVector = new Vector2R(1.0f, 0.0f)
  
  var rightWallVector: Option[Vector2R] = None
  var leftWallVector: Option[Vector2R] = None
  
  val groundVelocity = new Vector2()
  
  var groundEntity: Option[Entity] = None
  
  var offGroundTime = new Tick(0)
  
  def isOnGround = rightGroundVector.isDefined || leftGroundVector.isDefined
  def isOnWall = leftWallVector.isDefined || rightWallVector.isDefined
  
  override def copyForSimulation() = {
    val copy = new FeelerC(
      fixtureRef = fixtureRef.copyWithoutEngine())
    // These assignments share the same Option, Vector2R and Tick objects with the original rather
    // than cloning them.
    copy.rightGroundVector = rightGroundVector
    copy.leftGroundVector = leftGroundVector
    copy.rightWallVector = rightWallVector
    copy.leftWallVector = leftWallVector
    copy.averageGroundVector = averageGroundVector
    copy.offGroundTime = offGroundTime
    copy
  }
}
