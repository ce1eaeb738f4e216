/*
 * Runs a one-shot script when a hero touches the trigger: while active, a hero contact on the
 * other entity's first fixture pushes a run-script message and deactivates it.
 */
package systems

import components.identity.HeroC
import components.TransformC
import ecs.messaging.MessageManager
import ecs.{FixedTimeData, Entity}
import ecs.system.EntitySystem
import scripting.ScriptingS

class ScriptTriggerS(
  mm: MessageManager
) extends EntitySystem[ScriptTriggerCM, FixedTimeData] {

  override def updateEntity(entity: Entity,
                            dt: FixedTimeData,
                            cm: ScriptTriggerCM) = {

    import cm._

    if (ac.active)
      tc.ongoingContacts.values
        .filter(t⇒
            // Only on the other entity's first fixture
            t.otherFixtureIndex == 0 &&
            // Only on hero contacts
            t.eOther().has[HeroC, TransformC])
        .foreach{_⇒
          mm.push(new ScriptingS.RunScriptM(stc.script, false))
          // Stops later ticks from firing again; the filter has already run for this tick, so
          // several hero contacts in the same tick each push a message.
          ac.active = false
        }

  }
}
