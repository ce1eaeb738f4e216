package ecs

import java.util.Comparator
import java.util.TreeMap

import ecs.messaging.MessageManager
import ecs.system.{EntitySystem, MultiSystem, System, SystemTrait}
import ecs.utils.Tick

import scala.collection._
import scala.reflect.{ClassTag, classTag}
import scala.collection.JavaConverters._

class ComponentFinder(components: mutable.HashMap[Class[_ <: Component], mutable.HashSet[Component]], entities: mutable.Map[EntityID, Entity]) {
  def getFirst[D <: Component](cc: Class[D]): Option[D] = {
    components.get(cc) match {
      case None => None
      // The set stays registered after its last component is removed, so it may be empty
      case Some(cl) => cl.headOption.map(_.asInstanceOf[D])
    }
  }

  def getAll[D <: Component](cc: Class[D]): mutable.Set[D] = {
    components.get(cc) match {
      case None => new mutable.HashSet[D]()
      // Mapping a mutable HashSet builds a new set, so changing the result does not touch the
      // engine's lookup.
      case Some(cl) => cl.map(_.asInstanceOf[D])
    }
  }

  def getAllMap[D <: Component : ClassTag]: mutable.Map[EntityID, D] = {
    entities.collect({
      case (_, e) if e.has[D] => (e.ID, e.comp[D])
    })
  }

  def getAllEntities[D <: Component : ClassTag]: Iterable[Entity] = {
    entities.collect({
      case (_, e) if e.has[D] => e
    })
  }

  def getAllEntityMap[D <: Component : ClassTag]: mutable.Map[EntityID, Entity] = {
    entities.filter(t => t._2.has[D])
  }

  def getFirstEntityHaving[D <: Component : ClassTag]: Option[Entity] = {
    entities.find(t => t._2.has[D]).map(_._2)
  }

  def getEntity(ID: EntityID): Option[Entity] = {
    entities.get(ID)
  }
}

class Engine(fixedDT: Float, val _context: String, startTicks: Tick = 0) {

  private var numTicks: Tick = startTicks
  def setTick(st: Tick) = numTicks = st

  /**
	 * Queryable lists of entities and components.
	 */
  private val entities: mutable.Map[EntityID, Entity] = new TreeMap[EntityID, Entity](new Comparator[EntityID] {
    override def compare(o1: EntityID, o2: EntityID): Int = {
      // Reducing the difference to its sign orders entities by ascending ID value, so iterating
      // the map visits them in ID order.
      val diff = o1.value - o2.value
      if (diff < 0) -1 else if (diff > 0) 1 else 0
    }
  }).asScala

  /**
	 * Registered systems.
	 */
  private[ecs] val fixedSystems: mutable.ArrayBuffer[System[FixedTimeData]] = new mutable.ArrayBuffer()
  private[ecs] val variableSystems: mutable.ArrayBuffer[System[VariableTimeData]] = new mutable.ArrayBuffer()

  private val components: mutable.HashMap[Class[_ <: Component], mutable.HashSet[Component]] = new mutable.HashMap()
  private val toRemove: mutable.HashSet[EntityID] = new mutable.HashSet()

  private val cf: ComponentFinder = new ComponentFinder(components, entities)

  /**
	 * Accumulator (exceeding fixedDT).
	 */
  private var accumulator: Float = 0

  /**
	 * Total virtual (quantized) time elapsed.
	 */
  private var overall: Float = 0

	/**
	 * This method gets the first ''S'' having ''S <: ecs.system.System''.
	 */
  def getSystem[S <: System[_] : ClassTag]: Option[S] = {
    (fixedSystems ++ variableSystems).filter(x => classTag[S].runtimeClass.isInstance(x)).map(x => x.asInstanceOf[S]).headOption
  }

  /**
	 * Adds a system that uses a [[FixedTimeData]]
	 * @param s The system to add.
	 * @tparam S Type of the system, inferred.
	 * @return The system added.
	 */
  def addFixedSystem[S <: System[FixedTimeData]](s: S): S = {
    // The engine is attached to the system and its subsystems before setup, so setup can reach it.
    // If setup throws, the stack trace is printed and the system stays registered.
    s._engine = Option(this)
    s match {
      case m: MultiSystem[_] =>
        m.subSystems.foreach(ss => ss._engine = Option(this))
      case _ =>
    }
    fixedSystems += s
    try {
      s.setup()
	  } catch {
      case e: Exception => e.printStackTrace()
    }
    s
  }

  /**
	 * Adds a system that uses [[VariableTimeData]].
	 * @param s The system to add.
	 * @tparam S Type of the system to add.
	 * @return The system to add.
	 */
  def addVariableSystem[S <: System[VariableTimeData]](s: S): S = {
    s._engine = Option(this)
    s match {
      case m: MultiSystem[_] =>
        m.subSystems.foreach(ss => ss._engine = Option(this))
      case _ =>
    }
    variableSystems += s
    try {
      s.setup()
    } catch {
      case e: Exception => e.printStackTrace()
    }
    s
  }

  /**
	 * Tears down this engine, calling the appropriate method in all the systems and their subsystems.
	 */
  def teardown() = {
    // Entities are unregistered before systems are torn down, so teardown sees systems with no
    // entities.
    removeAllEntities()
    fixedSystems.foreach(_.teardown())
    variableSystems.foreach(_.teardown())
    fixedSystems.clear()
    variableSystems.clear()
    entities.clear()
    components.clear()
    toRemove.clear()
  }

  private def runFixed(ticks: Int, nanoTime: Long, op: FixedTimeData => Unit): Unit = {
    // When ticks is zero or negative, no fixed step runs and numTicks is unchanged.
    for (i <- 0 until ticks) {
      // Every tick in one batch shares the same nanoTime but gets its own tick number, taken
      // before the increment.
      val td = new FixedTimeData(nanoTime, this.numTicks)
      op(td)
      this.numTicks += 1
    }
  }

  /**
	 * Updates all the [[FixedTimeData]] systems and linked subsystems, once.
	 * (and after increases the ticks count)
	 */
  def updateFixedSystemsOnce(mm: MessageManager) = {
    val nanoTime = java.lang.System.nanoTime()
    updateSystems(1, nanoTime, 0, 0, 0, mm)
  }

  /**
	 * Updates all the systems linked to this engine.
	 * @param ticks Amount of fixed-time intervals to simulate
	 * @param nanoTime System clock
	 * @param dt Time elapsed from last update.
	 * @param tickFraction tickFraction Out of 1, the fraction of a tick remained.
	 * @param overall Total time
	 */
  def updateSystems(ticks: Int, nanoTime: Long, dt: Float,
                    tickFraction: Float, overall: Float,
                    mm: MessageManager) = {
    runFixed(ticks, nanoTime, td => {
      // Warmstart
      fixedSystems.foreach(st => st.warmstart(td, cf))

      // Run step
      fixedSystems.foreach(st => {
        val startNanos = java.lang.System.nanoTime()

        // Clear old messages
        val clearedMessages = mm.clearOld()
        clearedMessages.filter(!_._2.isConsumed).foreach{ m =>
          println(s"${this._context}: discarding message $m before running system $st")
        }

        // Set the new tick
        mm.setTick(td.tick)

        // Catch all exceptions coming from ''step()''
        try {
          st.step(td, cf)
        } catch {
          case e: Exception => e.printStackTrace()
          // AssertionError is an Error, not an Exception, so it needs its own case. Variable
          // systems do not catch it.
          case e : AssertionError => e.printStackTrace()
        }
        val endNanos = java.lang.System.nanoTime()
      })

      // Remove entities
      toRemove.foreach(_removeEntity(_))
      toRemove.clear()
    })

    // Variable systems run only once the overall time passed in exceeds one fixed step.
    // updateFixedSystemsOnce passes 0, so it never reaches them.
    if (overall > fixedDT) {
      val td = new VariableTimeData(nanoTime, dt, tickFraction, tick, overall)
      variableSystems.foreach(st => st.warmstart(td, cf))
      variableSystems.foreach(st => {
        try {
          st.step(td, cf)
				} catch {
          case e: Exception => e.printStackTrace()
        }
      })
    }
  }

	def onResizeScreen(width: Int, height: Int) = {
		(fixedSystems ++ variableSystems).foreach(s => s.onResizeScreen(width, height))
	}

  /**
	 * Updates the systems run by this engine and all their linked subsystems.
	 * This method accumulates ''dt'' time and then calls ''updateSystems''.
	 * @param dt Time elapsed from previous call,
	 */
  def update(dt: Float, mm: MessageManager) = {
    val nanoTime = java.lang.System.nanoTime()

    // Clamping the frame to two fixed steps caps catch-up at two ticks per call, so a long stall
    // cannot queue a burst of fixed updates. With fixedDT 0.02 and dt 0.5, only 0.04 is
    // accumulated.
    val frameTime = Math.min(dt, fixedDT * 2)
    accumulator += frameTime

    // Only whole steps run, and the remainder carries over. With accumulator 0.05 and fixedDT
    // 0.02, two ticks run and 0.01 is left.
    val ticks = Math.floor(accumulator / fixedDT).toInt
    accumulator -= fixedDT * ticks

    // Overall adds the unclamped dt, while the accumulator only grew by the clamped frameTime.
    overall += dt

    // This is the leftover share of a step, always in [0, 1). A leftover of 0.01 out of 0.02 gives
    // 0.5.
    val tickFraction = accumulator / fixedDT
    updateSystems(ticks, nanoTime, frameTime, tickFraction, overall, mm)
  }

  def _forceRemovalOfPendingEntities() = {
    toRemove.foreach(_removeEntity(_))
    toRemove.clear()
  }

  /**
	 * Bulk-unregisters all entities from the system (and its dependencies)
	 */
  def removeAllEntities() = {
    def unregisterAll(systems: Iterable[SystemTrait]) = {
      // Unregister them from the systems
      systems.collect({
        case est: EntitySystem[_, _] => est
      }).foreach(est => {
        est.unregisterAllEntities()
      })
    }

    // Unregister from main systems
    unregisterAll(fixedSystems ++ variableSystems)

    // Unregister from multisystems
    (fixedSystems ++ variableSystems).collect({
      case s: MultiSystem[_] => s
    }).foreach(s => unregisterAll(s.subSystems))

    // Clear them
    entities.clear()

    // Finally, remove all the components
    removeAllComponents()
  }

  def removeAllEntities(predicate: Entity => Boolean) = {
    // In ID order, as the map iterates, so a hero (ID n) goes before its rope (n + 1), which the
    // hero's remove listener still resolves; filtering into a new map would visit them in hash order.
    entities.toList.filter(t => predicate(t._2)).foreach(t => _removeEntity(t._1))
  }

  def clearRemovalQueue() = toRemove.clear()

  /**
	 * @return A map of the entities (but do not modify it!)
	 */
  def _getEntities() = entities

  /**
	 * Return the entity associated with ''id''
	 * @param entityID the target id
	 * @return Found entity or none.
	 */
  def getEntity(entityID: EntityID): Option[Entity] = entities.get(entityID)

  def addEntity(e: Entity) = {
    // Register the entity
    entities += ((e.ID, e))

    // Add it to the system tuple
    addToSystemTuple(e)

    // Add it to the component map
    e.getComponents().foreach(addComponent)
    def registerComponent(c: Component)(systems: Iterable[SystemTrait]) =
      systems.collect({case s: EntitySystem[_, _] => s}).foreach(_.registerComponent(e, c))
    def unregisterComponent(c: Component)(systems: Iterable[SystemTrait]) =
      systems.collect({case s: EntitySystem[_, _] => s}).foreach(_.unregisterComponent(e, c))

    // A new component can complete a system's required set, so every system is checked again
    // before the component is registered.
    e.addListener(c => {
      addToSystemTuple(e)
      addComponent(c)

      registerComponent(c)(fixedSystems ++ variableSystems)

      (fixedSystems ++ variableSystems).collect({
        case ss: MultiSystem[_] => ss
      }).foreach(s => registerComponent(c)(s.subSystems))
    })

    e.removeListener(c => {
      unregisterComponent(c)(fixedSystems ++ variableSystems)

      (fixedSystems ++ variableSystems).collect({
        case ss: MultiSystem[_] => ss
      }).foreach(s => unregisterComponent(c)(s.subSystems))

      // Systems are unregistered before the component leaves the lookup, and its removal listeners
      // fire last.
      removeComponent(c)
    })
  }

  // This only queues the ID, and the set collapses duplicates. Nothing is unregistered until the
  // fixed step ends or _forceRemovalOfPendingEntities runs.
  def removeEntity(ID: EntityID) = toRemove += ID
  private def _removeEntity(ID: EntityID): Unit = {
    val removed = entities.remove(ID)
    if (removed.isEmpty) {
      // A queued ID that is no longer present is logged and skipped, not treated as an error.
      println("Trying to remove non-existing ID " + ID)
      return
    }
    _removeEntity(removed.get)
  }

  private def _removeEntity(removed: Entity): Unit = {
    def unregisterFrom(systems: Iterable[SystemTrait]) = {
      systems.collect({
        case est: EntitySystem[_, _] => est
      }).foreach(est => {
        est.unregisterEntity(removed)
      })
    }

    // Unregister it from systems
    unregisterFrom(fixedSystems ++ variableSystems)
    (fixedSystems ++ variableSystems).collect({
      case s: MultiSystem[_] => s
    }).foreach(s => unregisterFrom(s.subSystems))

    // Remove its components
    removed.getComponents().foreach(removeComponent)
  }

  private def addToSystemTuple(e: Entity) = {
    def addTo(systems: Iterable[SystemTrait]) = {
      systems.collect({
        case est: EntitySystem[_, _] => est
      }).foreach(est => {
        // If the system applies to the entity, register it
        if (e.has(est.required))
          est.registerEntity(e)
      })
    }

    // Add to main systems
    addTo(fixedSystems ++ variableSystems)

    // Add to multisystems
    (fixedSystems ++ variableSystems).collect({
      case s: MultiSystem[_] => s
    }).foreach(s => addTo(s.subSystems))
  }

  private def addComponent(c: Component) = components.getOrElseUpdate(c.getClass, new mutable.HashSet()) += c
  private def removeComponent(c: Component) = {
    // The per-class set is kept even when it becomes empty, which is why getFirst can find an
    // empty set.
    components.get(c.getClass).map(cl => cl -= c)

    c match {
      case cc: ComplexComponent => cc.removeListeners.foreach(_())
      case _ =>
    }
  }
  private def removeAllComponents() = {
    // Removal listeners of every ComplexComponent fire before the lookup is cleared.
    components.values.foreach(s => s.foreach(c => c match {
      case cc: ComplexComponent => cc.removeListeners.foreach(_())
      case _ =>
    }))
    components.clear()
  }

  def printSystemSequence() = {
    (fixedSystems ++ variableSystems).foreach(s => println(s.getClass.getName))
  }

  def context = _context

  def tick = numTicks

  def numEntities: Int = entities.size
}
