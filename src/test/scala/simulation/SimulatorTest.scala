package simulation

import client.{LocalClientInfo, PlayerID}
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Box2D
import components.TransformC
import config.Config
import ecs.{Engine, EntityID}
import ecs.messaging.MessageManager
import entities.{EntityCreator, HeroCreationData}
import map.MapInfo
import network.PlayerData
import org.junit.Assert._
import org.junit.Test
import team.PlayerColors.{COLOR_ID1, COLOR_ID2}

/**
 * The first client's resimulation with the second client's player (2000): its hero (20000000) is not stepped here, so
 * its rope ref is never resolved before the hero is removed, and the pair hashes rope first.
 */
class SimulatorTest {
  @Test def resimulationClearsBothPlayersHeroesAndRopes(): Unit = {
    Box2D.init()
    val clientInfo = new LocalClientInfo
    clientInfo.addPlayer(PlayerData(new PlayerID(1000), COLOR_ID1))
    val mm = new MessageManager
    val sm = new SnapshotManagerS(mm)
    val client = new Engine(Config.FixedDT, "Client")
    client.addFixedSystem(sm)
    val ec = new EntityCreator(new EntityCreator._ClientContext(clientInfo), Config.MapConfiguration)
    List(PlayerData(new PlayerID(1000), COLOR_ID1), PlayerData(new PlayerID(2000), COLOR_ID2))
      .flatMap(p => ec.createEntities(HeroCreationData(p, new Vector2, new EntityID(-1)))).foreach(client.addEntity)
    (1 to 3).foreach(_ => client.updateFixedSystemsOnce(mm))
    def heroY = sm.getState(1).get.entities(new EntityID(10000000)).comp[TransformC].position.y
    val before = heroY

    val simulator = new Simulator(sm, clientInfo, new MapInfo)
    simulator.resimulate(0, 1, Set())
    // The second one first takes out the heroes and ropes that the first one added.
    simulator.resimulate(1, 2, Set())
    // The simulation ran on copies, so tick 1's snapshot is as it was for a later resimulation.
    assertEquals(before, heroY, 0f)
  }
}
