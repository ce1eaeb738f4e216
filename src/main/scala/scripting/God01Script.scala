/*
 * Plays the opening cutscene as a coroutine. It blacks out the screen, waits for the hero,
 * disables control, fades in, and then steps the hero's state machine through sleeping, waking up
 * and living while the god entity speaks. It ends with a fade back to black and a switch to map01.
 */
package scripting

import com.badlogic.gdx.graphics.Color
import ecs.ComponentFinder
import entities.EntityCreator
import org.coroutines._
import components._
import components.identity.{GodC, HeroC}
import ecs.messaging.MessageManager
import progress.Progress
import screens.ChangeMapM
import systems.CurtainS.CurtainCallM

object God01Script extends Script {

  def define(hs: HelperScripts, progress: Progress): Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String] = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
    // A curtain with duration 0 makes the screen black at once, so nothing shows while the hero
    // spawns.
    mm push CurtainCallM(0, Color.BLACK)

    val h = hs.waitForHeroSpawn(cf)
    hs.disableControl(cf)

    // The call to get throws if no entity has GodC, so the map must contain a god.
    val g = cf.getFirstEntityHaving[GodC].get
    val gtc = g.comp[TalkingC]
    val gfc = g.comp[CameraFollowingC]

    h.comp[HeroC].sm.setActive("sleeping")
    hs.sleep(10)
    // Fades the curtain to transparent black over 80.
    mm push CurtainCallM(80, new Color(0,0,0,0))
    hs.sleep(100)

    hs.enableDialogControl(cf)

    hs.talk(gtc, "\"Wake up...\"", true)
    hs.sleep(60)
    h.comp[HeroC].sm.setActive("wakingUp")
    hs.sleep(180)
    h.comp[HeroC].sm.setActive("living")
    hs.sleep(20)
    hs.talk(gtc, "\"Servant.\"", true)
    hs.talk(gtc, "\"I created you for a single reason.\"", true)
    hs.talk(gtc, "\"Find the ones who betrayed me...\"", true)
    hs.talk(gtc, "\"...and kill them.\"", true)
    hs.sleep(30)
    hs.talk(gtc, "\"Your first opponent is waiting.\"", true)
    hs.talk(gtc, "\"Descend and take revenge.\"", true)
    hs.sleep(30)

    // Fades back to opaque black over 60, and the sleep of 60 lets the fade finish before the map
    // changes.
    mm push CurtainCallM(60, new Color(0,0,0,1))
    hs.sleep(60)
    mm push ChangeMapM("map01")
    ""
  }
}
