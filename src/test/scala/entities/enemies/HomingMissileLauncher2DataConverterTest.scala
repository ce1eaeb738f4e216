package entities.enemies

import com.badlogic.gdx.physics.box2d.Box2D
import config.Config
import entities.{EntityCreator, HomingMissileLauncherCreationData}
import components.ProjectileShooterC
import org.junit.Assert._
import org.junit.Test
import zenrelia.math.Vector2R

/** A launcher, as the editor places it on a map, comes with the missile that it fires. */
class HomingMissileLauncher2DataConverterTest {
  @Test def aLauncherComesWithItsMissile(): Unit = {
    Box2D.init()
    val ec = new EntityCreator(new EntityCreator._ServerContext, Config.MapConfiguration)
    val entities = ec.createEntities(HomingMissileLauncherCreationData(new Vector2R(1, 2), true))
    assertEquals(entities.tail.map(_.ID), entities.head.comp[ProjectileShooterC].ps.projectiles.map(_.entityID))
    assertEquals(1, entities.tail.size)
  }
}
