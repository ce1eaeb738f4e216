/*
 * Feeds two client network strategies the same data at ticks 1 and 2, then checks the components
 * they build for tick 2.
 */
package components

import components.networking.{ClientNetworkJointStrategy, NetworkWeldJointData}
import ecs.EntityID
import ecs.utils.Tick
import network.NetworkUpdateData
import org.junit.Assert._
import org.junit.Test
import systems.dorririx.ProjectileShooterData
import zenrelia.math.Vector2R

/** The components that a client builds from the server's data for an entity that it predicts. */
class ClientNetworkStrategiesTest {
  /**
   * Shared by both strategies, with no entities and null future inputs.
   */
  private val update = NetworkUpdateData(new Tick(1), 1, Nil, null)

  @Test def aShooterAndAWeldJointAreBuiltFromTheLatestData(): Unit = {
    val shooter = new ClientNetworkProjectileShooterStrategy
    (1 to 2).foreach(t => shooter.update(NetworkProjectileShooterData(ProjectileShooterData(0.5f, true, 1, new Tick(t))), update, new Tick(t)))
    // Each update's ttNextBullet equals its tick, so reading tick 2 back shows that the tick-2
    // data was used.
    assertEquals(new Tick(2), shooter.calculateIntermediate(new Tick(2)).get.asInstanceOf[ProjectileShooterC].toNetworkData().ps.ttNextBullet)

    val joint = new ClientNetworkJointStrategy
    (1 to 2).foreach(t => joint.update(NetworkWeldJointData(new Vector2R(1, 2), new Vector2R(0, 0), true, EntityID(5), EntityID(6)), update, new Tick(t)))
    // Only the first Vector2R has y = 2, so anchor A comes from it. Entity B is the second ID, 6.
    val weld = joint.calculateIntermediate(new Tick(2)).get.asInstanceOf[JointC].jointInfo
    assertEquals((true, EntityID(6), 2f), (weld.isActive(), weld.getEntityBID, weld.getLocalAnchorA.y))
  }
}
