/*
 * Replays client-side simulation from stored snapshots. resimulate resets the engine, message
 * manager, Box2D creation queue and world forces, loads the snapshot's entities for a starting
 * tick and then steps the fixed systems forward one tick at a time. Entities with
 * SimulationImmutableC survive each reset and are added only once; all others are copied from the
 * snapshot on every run. Each simulated tick first copies network correction data from that tick's
 * snapshot onto the requested entities and then runs one fixed update. simulateSingleTick may only
 * be called after a resimulate has found its starting snapshot.
 */
package simulation

import client.LocalClientInfo
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.World
import com.minozo.hook.ECSHelper.createSimulatedClientSystems
import components._
import components.identity.HeroC
import components.networking.ClientNetworkC
import components.traits.Networkable
import config.Config
import ecs.utils.Tick
import ecs.{Engine, Entity, EntityID}
import ecs.messaging.MessageManager
import entities.EntityCreator
import map.MapInfo
import systems.Box2DCreationQueue

import scala.collection.mutable

class Simulator(
                 sm: SnapshotManagerS,
                 clientInfo: LocalClientInfo,
                 mi: MapInfo) {

  // (1) Setup all required systems and entities
  private val world = new World(Config.GravityVector, false)
  /**
   * The engine starts at tick 0, and resimulate moves it to the requested starting tick before
   * stepping.
   */
  private val engine = new Engine(Config.FixedDT, "Simulation", 0L)
  private val mm = new MessageManager

  private val ec = new EntityCreator(new EntityCreator._ClientContext(clientInfo), Config.MapConfiguration)
  private var completeSimulationRequired = true
  private val box2DCreationQueue: Box2DCreationQueue = createSimulatedClientSystems(engine,
    mm, world, ec, clientInfo, mi)

  /**
   * IDs of immutable entities already in the engine. Resets keep immutable entities, so this set
   * stops them from being added a second time.
   */
  private val addedImmutables = new mutable.HashSet[EntityID]()

  private def isImmutable(entity: Entity) = entity.has[SimulationImmutableC]

  def printPositions(tick: Long, header: String, nameA: String, nameB: String, pa: Vector2, pb: Vector2): Unit =
    println(s"Tick: ${Tick(tick)}, $header: $nameA: $pa, $nameB: $pb, diff: ${new Vector2(pa.x - pb.x, pa.y - pb.y)}")

  /**
   * Set only once resimulate has found a starting snapshot and rebuilt the engine, so there is
   * state to step from.
   */
  private var singleTickReady = false

  def canSimulateSingleTick: Boolean = singleTickReady

  def simulateSingleTick(interestedInEntityIDs: Set[EntityID]): Unit = {
    // Fails if no resimulate has loaded a starting snapshot yet.
    assert(canSimulateSingleTick)
    simulateOneTick(interestedInEntityIDs, engine, mm)
  }

  def getSimulationResults(interestedInEntityIDs: Set[EntityID]): Set[Entity] = {
    // Requested IDs that are not in the engine are dropped, so the result can be smaller than the
    // input.
    val interestingEntities = interestedInEntityIDs.map(id => engine.getEntity(id.value))
      .filter(_.isDefined)
      .map(_.get)

    interestingEntities
  }

  def resimulate(startingTick: Long, simulateUntilTick: Long, interestedInEntityIDs: Set[EntityID]): Unit = {
    // The end tick must be strictly later than the start tick, so equal ticks fail the assertion.
    assert(Tick(simulateUntilTick) > Tick(startingTick))

    // (2) Fetch entity snapshot and other relevant data from the snapshot manager for the relevant tick
    val startingSnapshot = sm.getState(startingTick)

    // (3) Add all entities that were missing and remove all entities that should not be present
    startingSnapshot match {
      case Some(ss) =>
        // (4) Reset the state of the engine, physics world and message manager
        engine.removeAllEntities(!isImmutable(_))
        engine.clearRemovalQueue()
        box2DCreationQueue.clear()
        mm.clear()
        world.clearForces()
        engine.setTick(startingTick)
        singleTickReady = true

        // For example, starting at 100 and simulating until 103 gives 3, which means three
        // simulateOneTick calls.
        val ticksToSimulate = Tick(simulateUntilTick) - startingTick

        val addToSimulation = ss.entities.filter(t => {
          val permanent = isImmutable(t._2)
          // An entity is kept if it is mutable, or if it is immutable and not yet added. Kept
          // immutable IDs are recorded inside this same filter.
          val included = (permanent && !addedImmutables.contains(EntityID(t._2.ID))) || !permanent
          if (included) {
            if (permanent)
              addedImmutables.add(EntityID(t._2.ID))
            true
          } else {
            false
          }
        })

        addToSimulation.foreach(t => {
          // Mutable entities are simulated on a copy, so the snapshot keeps its state for later
          // resimulations.
          engine.addEntity(if (isImmutable(t._2)) t._2 else sm.copyEntity(t._2))
        })

        // DEBUG: Check the position of the hero character
        try {
          // Looks up each engine entity in the starting snapshot and tests it for TransformC and
          // HeroC. Any NoSuchElementException is swallowed.
          engine._getEntities.values
            .foreach(ie => {
              sm.getState(startingTick) match {
                case Some(state) =>
                  state.entities.get(EntityID(ie.ID)) match {
                    case Some(entity) =>
                      entity.has[TransformC, HeroC]
                    case None =>
                  }
                case None =>
              }
            })
        } catch {
          case _: NoSuchElementException =>
        }

        // (6) Simulate ticksToSimulate ticks
        (Tick(0L) until ticksToSimulate)
          .foreach(_ => simulateOneTick(interestedInEntityIDs, engine, mm))
      case None =>
        // A missing starting snapshot fails here, and singleTickReady keeps its old value.
        assert(false)
    }

    completeSimulationRequired = false
  }

  private def simulateOneTick(interestedInEntityIDs: Set[EntityID], engine: Engine, mm: MessageManager): Unit = {
    // The tick is read before the update, so every snapshot lookup below uses the tick being
    // simulated.
    val simulatedTick = engine.tick

    // Update the network correction strategy instances
    sm.getState(simulatedTick)
      .foreach(s => s.entities.values.view.filter(_.has[ClientNetworkC])
        .foreach(snapshotE =>
          engine.getEntity(snapshotE.ID) match {
            case Some(simulatedE) =>
              // Only entities present in both the snapshot and the engine get the snapshot's
              // correction strategies.
              simulatedE.comp[ClientNetworkC]
                .replaceStrategies(snapshotE.comp[ClientNetworkC])
            case None =>
          }
        )
      )

    val interestingEntities = interestedInEntityIDs.view
      .map(id => engine.getEntity(id.value))
      .collect { case Some(e) => e }

    interestingEntities.foreach(ie => {
      sm.getState(simulatedTick) match {
        case Some(state) => state.entities.get(EntityID(ie.ID)) match {
          case Some(snapshotEntity) =>
            // Correct the state of the entity if there is a correction state available
            if (snapshotEntity.has[TransformC]) {
            }
            // Each Networkable component of the snapshot entity corrects the simulated entity with
            // a factor of 1.0f.
            snapshotEntity.getComponents.collect({ case nc: Networkable[_] => nc.correctTowards(ie, 1.0f) })

          // Requested entities with no snapshot entry are only logged and are left uncorrected.
          case None => println(s"Entity ${EntityID(ie.ID)} not found in snapshot")
        }
        case None => println(s"Snapshot not found at tick ${Tick(simulatedTick)}")
      }
    })

    // Do one simulation step for all entities
    engine.updateFixedSystemsOnce(mm)
  }
}
