/*
 * Fades in from black, waits for the hero to spawn and locks normal control, has the god speak,
 * runs a question loop, then fades back to black. define builds a coroutine over a component
 * finder, message manager and entity creator; each step calls a helper coroutine, so the script
 * waits until that step finishes. mainDialogLoop is called midway and returns once option 3 is
 * picked.
 */
package scripting

import com.badlogic.gdx.graphics.Color
import components.identity.{GodC, HeroC}
import components.{Dialog, DialogC, DialogOption}
import ecs.messaging.MessageManager
import ecs.ComponentFinder
import org.coroutines._
import progress.Progress
import systems.CurtainS

/**
  * Dialog with the god after the giant's death.
  */
object God02Script extends Script {
  override def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: entities.EntityCreator) =>
    // A zero-length fade to opaque black hides the scene while the hero spawns.
    mm.push(CurtainS.CurtainCallM(0, Color.BLACK))
    val h = call(hs.waitForHeroSpawn(cf))
    call(hs.disableControl(cf))
    h.comp[HeroC].sm.setActive("living")
    // get throws if no entity has a GodC.
    val g = cf.getFirstEntityHaving[GodC].get
    val gtc = g.comp[components.TalkingC]
    val hdc = h.comp[DialogC]
    val gfc = g.comp[components.CameraFollowingC]

    // ---- Actual script ---- //
    call(hs.sleep(90))
    // Fades to transparent over 130; the 190 sleep outlasts the fade before dialog control is
    // enabled.
    mm.push(CurtainS.CurtainCallM(130, new Color(0, 0, 0, 0)))
    call(hs.sleep(190))
    call(hs.enableDialogControl(cf))

    call(hs.talk(gtc, """"Welcome back..."""", true))
    call(hs.sleep(30))
    call(hs.talk(gtc, """"I am proud."""", true))
    call(hs.talk(gtc, """"Beating a giant like that..."""", true))
    call(hs.talk(gtc, """"Impressive."""", true))
    call(hs.talk(gtc, """"Go ahead, ask your questions now."""", true))
    call(hs.sleep(30))

    call(mainDialogLoop(hs, hdc, gtc))

    call(hs.sleep(30))
    call(hs.talk(gtc, """"For now... I am done with you."""", true))
    call(hs.talk(gtc, """"But you did well..."""", true))
    call(hs.talk(gtc, """"...and I might use your services again in the future."""", true))
    call(hs.talk(gtc, """"Until then..."""", true))
    call(hs.sleep(60))
    call(hs.talk(gtc, """"Sleep well."""", true))
    // The following sleep matches this 100-long fade, so the script ends only once the screen is
    // black.
    mm.push(CurtainS.CurtainCallM(100, new Color(0, 0, 0, 1)))
    call(hs.sleep(100))
    ""
  }

  val mainDialogLoop = coroutine { (hs: HelperScripts, hdc: DialogC, gtc: components.TalkingC) =>
    var questions = List(
      new DialogOption(0, """Why did the giant have to die?"""),
      new DialogOption(1, """Did you even expect me to win?"""),
      new DialogOption(2, """Why did you not kill him yourself?"""),
      new DialogOption(3, "What happens now?")
    )

    var chosenIndex = 0
    do {
      // Branches compare the result with DialogOption index values, the same values filterNot
      // removes by.
      chosenIndex = call(hs.dialog(hdc, new Dialog(questions)))
      if (chosenIndex == 0) {
        call(hs.talk(gtc, """"He started questioning..."""", true))
        call(hs.talk(gtc, """"...questioning my orders."""", true))
        call(hs.talk(gtc, """"I do not tolerate disobedience."""", true))
        call(hs.talk(gtc, """"Remember that."""", true))
      } else if (chosenIndex == 1) {
        call(hs.talk(gtc, """"I could have created something much bigger and stronger."""", true))
        call(hs.talk(gtc, """"Something that could have easily crushed him."""", true))
        call(hs.talk(gtc, """"But watching him die by a little creature like you was..."""", true))
        call(hs.talk(gtc, """"... entertaining."""", true))
      } else if (chosenIndex == 2) {
        call(hs.talk(gtc, """"And get my own hands dirty? Certainly not."""", true))
      } else if (chosenIndex == 3) {
        // nothing to say, the loop ends
      }
      // Each answered question is dropped, so after choosing 1 the next dialog offers 0, 2 and 3.
      questions = questions.filterNot(_.index == chosenIndex)
    } while (chosenIndex != 3)
  }
}
