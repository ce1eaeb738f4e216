/*
 * Runs client-side reconciliation once per fixed tick. It checks the newest received-update
 * message against the snapshot stored at that message's reference tick, and forces the snapshot
 * state onto networked, non-predicted entities. Where such an entity differs from its snapshot, or
 * the debug switch forces it, it resimulates through a Simulator built on the same snapshot
 * manager. The simulated run goes from the newest update tick any entity has received up to the
 * current tick. Only the Networkable components of the resimulated entities are returned, keyed by
 * ID, for the caller to apply as overrides.
 */
package systems.garrobex

import client.LocalClientInfo
import components.networking.ClientNetworkC
import components.traits.Networkable
import config.{Config, DebugSwitchS}
import ecs.utils.Tick

import scala.collection.mutable
import ecs.{ComponentFinder, Entity, EntityID, FixedTimeData}
import ecs.messaging.MessageManager
import map.MapInfo
import simulation.{Simulator, SnapshotManagerS}
import systems.garrobex.ClientReceiveUpdateS.ClientReceivedUpdateM

class Reconciliation(mm: MessageManager, sm: SnapshotManagerS, clientInfo: LocalClientInfo, debugSwitch: DebugSwitchS, mi: MapInfo) {
    private val simulator = new Simulator(sm, clientInfo, mi)

    def update(td: FixedTimeData, cf: ComponentFinder): mutable.HashMap[EntityID, Entity] = {
        val changedEntities = mutable.HashMap[EntityID, Entity]()

        // Detect disparities, then resimulate if asked to do so;
        var justReceivedUpdate = false
        // Resimulation needs both flags, so it only happens on a tick when an update message was
        // consumed.
        var simulationRequired = false
        var disparityEntities = Map[EntityID, Entity]()
        val message = mm.consumeAllGetLatest[ClientReceivedUpdateM]
        message.foreach(m => {
            justReceivedUpdate = true

            val clientReferenceTick = m.clientReferenceTick
            // A reference tick of -1, or a tick with no stored snapshot, skips the whole check for
            // this message.
            if (clientReferenceTick.value != -1 && sm.hasState(clientReferenceTick)) {
                val snapshotState = sm.getState(clientReferenceTick).get
                    // are there disparities?
                    disparityEntities = snapshotState.entities.filter(snapshotEntity => {
                        val presentEntity = cf.getEntity(snapshotEntity._1)
                        if (!snapshotEntity._2.has[ClientNetworkC])
                            false
                        else if (presentEntity.fold(true)(_.comp[ClientNetworkC].getPredict))
                            false
                        else {
                            // force update (to at least take control) the entity
                            val clientNetworkC = presentEntity.get.comp[ClientNetworkC]
                            // Comparison is only valid when this entity's latest update is the
                            // very tick the snapshot was taken at.
                            if (clientNetworkC.latestUpdateReceivedAt != clientReferenceTick) {
                                false
                            } else if ((td.tick - clientNetworkC.latestDisparitiesDetected) < new Tick(Config.MinReconciliationGap)) {
                                false
                            } else {
                                val disparities = clientNetworkC.hasDisparitiesTo(
                                    snapshotEntity._2, presentEntity.get, snapshotEntity._1,
                                    clientReferenceTick, sm)
                                // The snapshot state is forced on whether or not disparities were
                                // found.
                                clientNetworkC.forceUpdateEntity(snapshotEntity._2)
                                    if(disparities.isDefined)
                                        clientNetworkC.latestDisparitiesDetected = td.tick

                                disparities.fold(false)(str => {
                                    println(s"Disparities in entity ${presentEntity.get.ID}: \n$str\n")
                                    true
                                })
                            }
                        }
                    })
                    // forceFullResimulation requests a resimulation even when no entity differs.
                    simulationRequired = disparityEntities.nonEmpty || debugSwitch.forceFullResimulation
            }
        })

        val clientNetworkC = cf.getAllMap[ClientNetworkC]
        // Takes the newest latestUpdateReceivedAt over all networked entities, or 0 when there are
        // none, and 0 skips resimulation below.
        val latestClientReferenceTick : Tick =
            if(clientNetworkC.values.isEmpty)
                new Tick(0L)
            else
                clientNetworkC.values.map(x => x.latestUpdateReceivedAt).max

        if(latestClientReferenceTick > new Tick(0L)) {
            // a forced full resimulation also covers these fixed entity IDs
            val interestingEntityIDs = disparityEntities.keySet ++ (if(debugSwitch.forceFullResimulation) Set[EntityID](EntityID(999000), EntityID(999001)) else Set[EntityID]())
            // finally, resimulate from the reference point
            if (justReceivedUpdate && simulationRequired) {
                simulator.resimulate(latestClientReferenceTick.value, td.tick.value, interestingEntityIDs)
                if(!debugSwitch.forceFullResimulation)
                    // Forced resimulations run without this log line.
                    println(s"Full Re-Simulation of ${td.tick - latestClientReferenceTick} ticks")

                val simulatedEntities = simulator.getSimulationResults(interestingEntityIDs)
                simulatedEntities.foreach(se => {
                    val baseEntity = cf.getEntity(se.ID)

                    // copy over the networked components of the simulated entity
                    val changeEntity = changedEntities.getOrElseUpdate(se.ID, new Entity(se.ID))
                    // Only Networkable components are copied, and every other component of the
                    // simulated entity is dropped.
                    se.getComponents().foreach {
                            case x: Networkable[_] => changeEntity.addComponent(x)
                        case _ =>
                    }
                })
            }
        }

        // give back a HashMap of <EntityID>--><Whatever we want to override the entity with>
        changedEntities
    }

}
