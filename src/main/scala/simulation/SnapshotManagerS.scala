/*
 * Records per-tick copies of simulated entities and per-player inputs so that earlier ticks can be
 * looked up. During each fixed tick, onStart clears the working map, and updateEntity stores a
 * copy of each entity. onEnd then freezes that map into a snapshot keyed by the tick. Inputs
 * arrive separately through storeInput. Both histories are insertion-ordered and trimmed to
 * NumSnapshots ticks by dropping the earliest-inserted ones.
 */
package simulation

import scala.collection.mutable.{HashMap, LinkedHashMap}

import components.{SimulationImmutableC, SnapshotC}
import components.traits.Simulatable
import config.Config
import ecs.{Component, FixedTimeData, ComponentFinder, ComponentMap, Entity, EntityID}
import ecs.system.EntitySystem
import client.PlayerID
import ecs.messaging.MessageManager
import ecs.utils.Tick
import network.PlayerInputData

class StateSnapshot(val tick: Tick, val entities: Map[EntityID, Entity])

class InputSnapshot(val tick: Tick, val playerID: PlayerID, val input: PlayerInputData)

class NetworkSnapshotManagerCM(val sc: SnapshotC) extends ComponentMap {
  var lastAddedEntity: Option[Entity] = None }

// Rename to ResimulationManager?
class SnapshotManagerS(mm: MessageManager) 
  extends EntitySystem[
    NetworkSnapshotManagerCM, 
    FixedTimeData ] {

  // TODO: Use mutable.TreeMap with tick as key?
  // No need for linked hash map
  // However, need to make sure that we get *previous* input
  // i.e. if client is missing input, need to use last known

  private var stateSnapshots: LinkedHashMap[Tick, StateSnapshot] = LinkedHashMap.empty

  private var inputSnapshots: LinkedHashMap[Tick, LinkedHashMap[PlayerID, InputSnapshot]] = LinkedHashMap.empty

  /**
   * Three seconds of history: at 60 logical ticks per second, 180 ticks are kept.
   */
  private val NumSnapshots = 3 * Config.NumLogicalTicksPerSecond
  
  private val entities = HashMap.empty[EntityID, Entity]

  /**
   * A second input for the same tick and player replaces the first. Trimming follows insertion
   * order, not tick value, so a late input for an old tick counts as newest.
   */
  def storeInput(tick: Tick, playerID: PlayerID, input: PlayerInputData) = {
    val snapshot = new InputSnapshot(
      tick,
      playerID, 
      input.copy()) // need to copy the input because it is not immutable

    if (inputSnapshots.contains(tick)) {
      inputSnapshots(tick) += (playerID -> snapshot)
    } else {
      inputSnapshots += (tick -> LinkedHashMap(playerID -> snapshot))
    }

    // With 180 allowed and 181 ticks stored, exceeding is 1, and the first-inserted tick is
    // dropped.
    val exceeding = inputSnapshots.size - NumSnapshots
    if (exceeding > 0) {
      inputSnapshots = inputSnapshots.drop(exceeding)
    }
  }

  override def onStart(dt: FixedTimeData, cf: ComponentFinder) = {
    entities.clear
  }

  override def onEnd(dt: FixedTimeData, cf: ComponentFinder) = {
    // toMap makes an immutable copy, so the clear in the next onStart leaves stored snapshots
    // intact.
    val snapshot = new StateSnapshot(dt.tick, entities.toMap)

    // Overwriting an existing key keeps its original position in the LinkedHashMap, so its
    // eviction order is unchanged.
    if (stateSnapshots.contains(dt.tick)) {
      println("State already present, overwriting")
    } 
    stateSnapshots += (dt.tick -> snapshot)
    val exceeding = stateSnapshots.size - NumSnapshots
    if (exceeding > 0) {
      stateSnapshots = stateSnapshots.drop(exceeding)
    }
  }

  override def onAddEntity(entity: Entity, cm: NetworkSnapshotManagerCM, dt: FixedTimeData) = {
  }

  private[simulation] def copyEntity(entity: Entity): Entity = {
    val copy = new Entity(entity.ID)
    entity.getComponents.collect {
      // Only Simulatable components are copied; all others are left out of the snapshot.
      case s: Simulatable[_] => copy.addComponent(s.copyForSimulation())
    }
    copy
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: NetworkSnapshotManagerCM) = {
    // immutable entities can reuse their previous copy
    val copy =
      // An entity with SimulationImmutableC reuses the copy stored in its component map on an
      // earlier tick, so it is copied only once.
      if (cm.lastAddedEntity.isDefined && entity.has[SimulationImmutableC]) cm.lastAddedEntity.get
      else copyEntity(entity)

    entities.put(entity.ID, copy)
    cm.lastAddedEntity = Some(copy)
  }

  def getState(tick: Tick): Option[StateSnapshot] = {
    return stateSnapshots.get(tick)
  }

  def getInput(tick: Tick, playerID: PlayerID): Option[InputSnapshot] = {
    // Yields None when either the tick or the player is not recorded; no earlier tick is used as a
    // fallback.
    return inputSnapshots
      .get(tick)
      .fold(Option.empty[InputSnapshot])(_.get(playerID))
    
  }

  def getInputs(tick: Tick): Map[PlayerID, InputSnapshot] = {
    // Returns an immutable copy, so callers cannot change the stored inputs.
    return (inputSnapshots.get(tick) getOrElse { Map.empty[PlayerID, InputSnapshot] }).toMap
  }

  def hasState(tick: Tick): Boolean = {
    return stateSnapshots.contains(tick)
  }
}
