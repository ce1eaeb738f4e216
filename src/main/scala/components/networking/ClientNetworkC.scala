/*
 * Keeps server updates on the client, one strategy per network data class, and turns them into a
 * component for a requested tick. ClientNetworkC owns the strategy map, the prediction flag and
 * the tick bookkeeping. Each ClientNetworkStrategy buffers updates in a bounded queue stamped with
 * local ticks. For a given tick it finds the entries on either side and drives an
 * IntermediateExecutor in order: setup, then interpolate or extrapolate, then createComponent.
 * Copies of strategies share the source's queue.
 */
package components.networking

import components.traits.{Networkable, Simulatable}
import config.Config
import ecs.{Component, Entity, EntityID}
import ecs.utils.Tick
import network.{NetworkComponentData, NetworkUpdateData}
import simulation.SnapshotManagerS

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

final class ClientNetworkC(private var predict: Boolean) extends Component with Simulatable[ClientNetworkC] {
  type CNS = ClientNetworkStrategy[_ <: NetworkComponentData, _ <: Component with Networkable[_ <: NetworkComponentData]]

  def getPredict(): Boolean = predict
  /**
   * The change tick moves only when the flag actually flips, so setting the same value again keeps
   * the earlier tick.
   */
  def setPredict(p: Boolean, currentTick: Tick): Unit = if(p != predict) {
    predict = p
    predictChangeTick = currentTick
  }

  private val strategies = mutable.HashMap[Class[_ <: NetworkComponentData], CNS]()
  /**
   * Keyed by data class, so adding a second strategy for the same class replaces the first.
   */
  def addStrategy[NCD <: NetworkComponentData](s: ClientNetworkStrategy[NCD, _ <: Component with Networkable[NCD]], k: Class[NCD]): mutable.HashMap[Class[_ <: NetworkComponentData], CNS] = strategies += ((k, s))

  /**
    * Returns a string that contains an entry for each disparity between this ClientNetworkC and compareEntities matching ClientNetworkC
    * @param compareEntity The entity to compare to
    * @return A string that contains all disparities, if there are any
    */
  def hasDisparitiesTo(compareEntity: Entity, updateEntity: Entity, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Option[String] = {
    // Each reporting strategy's message is prefixed with its class's simple name and appended with
    // no separator, in HashMap iteration order. The result is None when no strategy reports.
    var ret = ""
    var hd = false
    strategies.values.foreach(cst => {
      cst.tryLocalReconciliation(compareEntity, updateEntity, entityID, fromTick, sm).foreach(str => {
        ret += cst.getClass.getSimpleName + ": " + str
        hd = true
      })
    })
    if(hd) Some(ret) else None
  }

  /**
   * Each strategy writes its newest queued data into the entity's matching component, so a
   * strategy whose entity has that component needs at least one received update.
   */
  def forceUpdateEntity(entity: Entity): Unit = {
    strategies.values.foreach(strategy => strategy.forceUpdateEntity(entity))
  }

  def getStrategies(): mutable.HashMap[Class[_ <: NetworkComponentData],
    ClientNetworkStrategy[_ <: NetworkComponentData, _ <: Component with Networkable[_ <: NetworkComponentData]]] = strategies

  /**
    * Gets the client network strategy for the given NetworkComponentData type.
    * @tparam NCD The NetworkComponentData
    * @tparam PS The (super-)type of the client network strategy
    * @return The strategy
    */
  def getStrategy[NCD <: NetworkComponentData, PS <: ClientNetworkStrategy[NCD, _]](ccd: Class[NCD]): Option[PS] = {
    // The cast to PS is unchecked under erasure, so a wrong PS fails where the result is used, not
    // here.
    strategies.get(ccd).fold(Option.empty[PS])(x => Some(x.asInstanceOf[PS]))
  }

  def replaceStrategies(wth: ClientNetworkC): mutable.HashMap[Class[_ <: NetworkComponentData],
    ClientNetworkStrategy[_ <: NetworkComponentData, _ <: Component with Networkable[_ <: NetworkComponentData]]] = {
    strategies.clear()
    // copy() gives new strategy objects that still alias wth's queues, so later updates show up in
    // both.
    val tmp = for(other <- wth.strategies) yield { ((other._1, other._2.copy().asInstanceOf[CNS])) }
    strategies ++= tmp
    strategies
  }

  private var predictChangeTick: Tick = new Tick(0)
  def getPredictChangeTick(): Tick = predictChangeTick

  override def copyForSimulation(): ClientNetworkC = {
    val copy = new ClientNetworkC(this.predict)
    // Strategies are copied the same way as in replaceStrategies, so the simulation copy keeps
    // reading the live update queues.
    val tmp = for(other <- this.strategies) yield { (other._1, other._2.copy().asInstanceOf[CNS]) }
    copy.strategies ++= tmp
    copy.predictChangeTick = this.predictChangeTick
    copy.latestUpdateReceivedAt = this.latestUpdateReceivedAt
    copy
  }

  var latestUpdateReceivedAt: Tick = new Tick(0)
  var latestDisparitiesDetected: Tick = new Tick(0)
}

/**
 * The evidence ev lets a C found through its ClassTag be treated as Networkable[ND], so update can
 * take queued ND data.
 */
abstract class ClientNetworkStrategy[ND <: NetworkComponentData, C <: Component with Networkable[_] : ClassTag](implicit ev: C <:< Networkable[ND]) {
  def forceUpdateEntity(entity: Entity): Unit = {
    entity.compOption[C].foreach(tc => ev(tc).update(queue.last.data))
  }

  /**
   * Returns None if either entity lacks C, if hasSameData finds nothing, or if localReconciliation
   * succeeds. Otherwise it returns hasSameData's message.
   */
  def tryLocalReconciliation(compareEntity: Entity, updateEntity: Entity, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Option[String] = {
    compareEntity.compOption[C].fold(Option.empty[String])(cec => {
      hasSameData(cec).fold(Option.empty[String])(str => {
        updateEntity.compOption[C].fold(Option.empty[String])(uec => {
          if(localReconciliation(cec, uec, entityID, fromTick, sm)) None else Some(str)
        })
      })
    })
  }

  /**
   * Applies uf to this entity's C in each snapshot from fromTick onward, one tick at a time, and
   * stops at the first tick with no stored state.
   */
  def updateSnapshots(entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS, uf: C => Unit): Unit = {
    var ssTick = fromTick
    while(sm.hasState(ssTick)) {
      sm.getState(ssTick).foreach(state => {
        state.entities.get(entityID).foreach(snEntity => {
          snEntity.compOption[C].foreach(uf)
        })
      })
      ssTick = ssTick + new Tick(1)
    }
  }

  protected def hasSameData(c: C): Option[String]
  protected def localReconciliation(cec: C, uec: C, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = false

  protected var clientReferenceTick: Tick = new Tick(-1)
  /**
   * The sign of this value selects the prediction mode in calculateIntermediate.
   */
  private var predictionCoefficient: Float = Config.ClientInterpolationFactor // greater 0 - regular prediction, smaller 0 - lag prediction
  protected var queue: ArrayBuffer[PredictionDataWrapper[ND]] = new ArrayBuffer[PredictionDataWrapper[ND]]()
  protected def getLatest: PredictionDataWrapper[ND] = queue.last
  /**
   * Aliases the buffer rather than copying it, so appends and removals affect both strategies.
   */
  protected def shareQueue(from: ClientNetworkStrategy[ND, C]): Unit = {
    queue = from.queue
  }

  /**
   * Scans from newest to oldest and needs a non-empty queue. In front is the oldest entry at or
   * after tick; behind is the newest entry before it. Example: ticks 10, 20, 30 and tick 25 give
   * (30, 20). If every entry is at or after tick, the result is (head, None).
   */
  private def getBeforeAndAfter(tick: Tick): (Option[PredictionDataWrapper[ND]], Option[PredictionDataWrapper[ND]]) = {
    var snapshotInFrontCandidate: PredictionDataWrapper[ND] = null.asInstanceOf[PredictionDataWrapper[ND]]
    var i = queue.size
    do {
      i -= 1
      val candidate = queue(i)
      if (candidate.localTick >= tick) {
        snapshotInFrontCandidate = candidate
      } else if (candidate.localTick < tick) {
        if (snapshotInFrontCandidate == null) {
          return (None, Some(candidate))
        }
        return (Some(snapshotInFrontCandidate), Some(candidate))
      }
    } while (i > 0)
    (Some(queue.head), None)
  }

  def update(npd: ND, nud: NetworkUpdateData, localTick: Tick): Any = {
    // Remembers which client tick the server answered, then appends and trims the oldest entry
    // beyond the configured depth.
    clientReferenceTick = new Tick(nud.forClientTick)
    val data = new PredictionDataWrapper[ND](npd, localTick)
    this.queue += data
    if (queue.size > Config.PredictionQueueDepth) {
      queue.remove(0)
    }
  }

  val executor: IntermediateExecutor[ND]

  def copy(): ClientNetworkStrategy[ND, C] = {
    val c = create()
    c.clientReferenceTick = clientReferenceTick
    c.shareQueue(this)
    c
  }

  protected def create(): ClientNetworkStrategy[ND, C]

  def calculateIntermediate(tick: Tick): Option[Component] = {
    if (queue.nonEmpty) {
      // A positive coefficient scales the ticks elapsed since the reference tick: tick 110,
      // reference 100 and coefficient 0.5 give 5. A negative coefficient gives a fixed offset
      // based on the server send interval instead.
      val tickDiff: Tick = if (predictionCoefficient >= 0) new Tick(Math.round((tick - clientReferenceTick).toFloat * predictionCoefficient).toLong) else new Tick(Math.round(Config.ServerSendUpdateEveryNTicks * predictionCoefficient).toLong)
      if (queue.size >= 2) {
        val (snapshotInFront, snapshotBehind) = getBeforeAndAfter(tick + tickDiff)
        // Setup always happens, so when only an entry in front exists, createComponent builds from
        // that entry alone.
        executor.setup(snapshotInFront.getOrElse(getLatest))
        if (snapshotBehind.isDefined && snapshotInFront.isDefined) {
          val sa = snapshotBehind.get
          val sb = snapshotInFront.get
          // Example: behind 20, in front 30, target 25 gives fraction 0.5 and a multiplicator of
          // 10 times FixedDT.
          val fraction = (tick + tickDiff - sa.localTick).toFloat / (sb.localTick - sa.localTick).toFloat
          val multiplicator = (sb.localTick.value - sa.localTick.value) * Config.FixedDT
          executor.interpolate(sa, sb, fraction, multiplicator)
        } else if (snapshotBehind.isDefined) {
          // Ticks past the newest older entry, including the prediction offset.
          val extrapolationTicks = tick - snapshotBehind.get.localTick + tickDiff
          executor.extrapolate(snapshotBehind.get, extrapolationTicks)
        }
        return Some(executor.createComponent())
      }
    }
    // Fewer than two queued updates yield no intermediate component.
    None
  }
}

class PredictionDataWrapper[ND <: NetworkComponentData](val data: ND, val localTick: Tick)

trait IntermediateExecutor[ND <: NetworkComponentData] {
  def createComponent(): Component
  def setup(data: PredictionDataWrapper[ND]): Unit
  def interpolate(sa: PredictionDataWrapper[ND], sb: PredictionDataWrapper[ND], fraction: Float, multiplicator: Float)
  def extrapolate(snapshotBehind: PredictionDataWrapper[ND], extrapolationTicks: Tick): Unit
}

/**
 * Keeps only the entry passed to setup and ignores interpolate and extrapolate, so createComponent
 * sees the chosen entry unchanged.
 */
trait SimpleIntermediateExecutor[ND <: NetworkComponentData] extends IntermediateExecutor[ND] {
  protected var data: PredictionDataWrapper[ND] = null

  def setup(data: PredictionDataWrapper[ND]): Unit = {
    this.data = data
  }

  def interpolate(sa: PredictionDataWrapper[ND], sb: PredictionDataWrapper[ND], fraction: Float, multiplicator: Float): Unit = {}

  def extrapolate(snapshotBehind: PredictionDataWrapper[ND], extrapolationTicks: Tick): Unit = {}
}
