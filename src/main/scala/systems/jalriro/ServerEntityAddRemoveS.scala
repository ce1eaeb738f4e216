/*
 * Applies queued entity additions and removals to the engine each fixed tick and tells connected
 * clients about them over TCP. Server-variant messages carry a distribution policy that picks
 * either all clients or all but one; plain base messages change only the local engine. Additions
 * are handled in one pass. Removals run in repeated passes, forcing the engine to drop pending
 * entities after each pass, until a pass consumes no removal message.
 */
package systems.jalriro

import ecs.messaging.MessageManager
import ecs.system.BaseSystem
import client.ClientID
import ecs.{ComponentFinder, Engine, Entity, EntityID, FixedTimeData}
import entities.EntityCreationData
import network.{AddEntityData, RemoveEntityData}
import server.ServerWrapper
import systems.telbelia.EntityAddRemoveS

object ServerEntityAddRemoveS{
    /**
     * Policies are matched by concrete type in update; any other subclass reaches assert(false)
     * there.
     */
    abstract class DistributionPolicy{}
    class DistributionPolicyAll extends DistributionPolicy

    class DistributionPolicyAllExcept(val exceptClientID : ClientID) extends DistributionPolicy

    class ServerRemoveEntityM(val dp : DistributionPolicy, ID : EntityID) extends EntityAddRemoveS.RemoveEntityM(ID)

    /**
     * ed is the payload sent to clients, while e is the object added to the engine, so the two are
     * supplied separately.
     */
    class ServerAddEntityM(val dp : DistributionPolicy, val ed : EntityCreationData, e : Entity) extends EntityAddRemoveS.AddEntityM(e)
}

class ServerEntityAddRemoveS(server : ServerWrapper,
                             mm : MessageManager,
                             engine : Engine) extends BaseSystem[FixedTimeData]{

    override def update(dt : FixedTimeData, cf : ComponentFinder) : Unit ={
        // adding
        mm.consumeAll[EntityAddRemoveS.AddEntityM].foreach(x => {
            // The entity is added before any broadcast, whatever the message type.
            engine.addEntity(x.e)
            x match {
                case sm: ServerEntityAddRemoveS.ServerAddEntityM =>
                    sm.dp match {
                        case distPol: ServerEntityAddRemoveS.DistributionPolicyAllExcept =>
                            server.sendToAllExceptTCP(AddEntityData(sm.ed), distPol.exceptClientID)
                        case distPol: ServerEntityAddRemoveS.DistributionPolicyAll =>
                            server.sendToAllTCP(AddEntityData(sm.ed))
                        case _ => assert(false)
                    }
                // A plain AddEntityM has no policy, so nothing is sent.
                case _ => Unit
            }
        })

        // removing; repeat until a pass removes nothing more
        do {
            // Reset each pass; any consumed removal marks the pass dirty and forces another one.
            var clean = true
            mm.consumeAll[EntityAddRemoveS.RemoveEntityM].foreach(x => {
                engine.removeEntity(x.ID)
                clean = false
                println("removing entity " + x.ID)

                x match {
                    case sm: ServerEntityAddRemoveS.ServerRemoveEntityM =>
                        sm.dp match {
                            case distPol: ServerEntityAddRemoveS.DistributionPolicyAllExcept =>
                                server.sendToAllExceptTCP(new RemoveEntityData(sm.ID), distPol.exceptClientID)
                            case distPol: ServerEntityAddRemoveS.DistributionPolicyAll =>
                                server.sendToAllTCP(new RemoveEntityData(sm.ID))
                            case _ => assert(false)
                        }
                    case _ => Unit
                }
            })

            // Forced after each pass so pending removals are dropped before the next check;
            // removals pushed meanwhile are consumed next pass. Example: pass one removes two
            // entities, pass two finds none and returns.
            engine._forceRemovalOfPendingEntities()

            // return leaves update itself, which is fine since nothing follows the loop.
            if(clean) return
        } while (true)

    }
}
