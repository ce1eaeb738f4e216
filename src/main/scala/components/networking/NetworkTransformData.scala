/*
 * Snapshot of an entity's angle, angular velocity, position and linear velocity, sent over the
 * network.
 */
package components.networking

import zenrelia.math.Vector2R
import network.NetworkComponentData

case class NetworkTransformData(angle: Float, angularVelocity: Float, position: Vector2R, linearVelocity: Vector2R) extends NetworkComponentData{
  def this() = this(0, 0, null, null)

  override def c: Class[NetworkTransformData] = classOf[NetworkTransformData]
}
