/*
 * Keeps a name-to-coroutine table that ScriptingS queries with a lowercased name and then starts
 * with a ComponentFinder, MessageManager and EntityCreator. The table is filled once, in
 * constructor order.
 */
package scripting

import com.badlogic.gdx.graphics.Color
import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines._
import progress.Progress
import systems.CurtainS

import scala.collection.mutable

/**
  * Gets instances of all the scripts in the game.
  */
class Scripts(progress: Progress) {
  /**
   * Keys must be lowercase to match the lookup, and adding an existing name replaces the earlier
   * entry.
   */
  private val scripts = mutable.HashMap[String, Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String]]()
  def get(name: String) = scripts.get(name)

  /**
   * Declared before the tuple calls because constructor fields initialize in order, so placed
   * later, hs would still be null when passed.
   */
  private implicit val hs = new HelperScripts()

  scripts += ("defaultmapstart" -> coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) => {
    mm.push(new CurtainS.CurtainCallM(0L, Color.BLACK))
    // The single yield puts the second curtain message on the next resume, one update later, and
    // returning "" starts no follow-up script.
    yieldval[Unit]()
    mm.push(new CurtainS.CurtainCallM(30L, new Color(0f, 0f, 0f, 0f)))
    ""
  }})
  scripts += Map01StartScript.tuple(hs, progress)
  scripts += God01Script.tuple(hs, progress)
  scripts += God02Script.tuple(hs, progress)
  scripts += GiantDeath.tuple(hs, progress)
  scripts += GiantDialogScript.tuple(hs, progress)
  scripts += Testmap02.tuple(hs, progress)

  scripts += WavesTestmap03.tuple(hs, progress)
  scripts += Testmap04.tuple(hs, progress)
  scripts += Testmap05.tuple(hs, progress)
  scripts += Testmap06.tuple(hs, progress)

  scripts += P1M34.tuple(hs, progress)
  scripts += P1M40.tuple(hs, progress)

  scripts += P1M41.tuple(hs, progress)
  scripts += P1M42.tuple(hs, progress)
  scripts += P1M43.tuple(hs, progress)
  scripts += P1M44.tuple(hs, progress)
  scripts += P1M17.tuple(hs, progress)

  scripts += BeginnerMap02.tuple(hs, progress)
  scripts += BeginnerMap01.tuple(hs, progress)
  scripts += BeginnerMap03.tuple(hs, progress)

  scripts += HellerBeginner03.tuple(hs, progress)

  scripts += Giant.tuple(hs, progress)


  scripts += Testmap.tuple(hs, progress)

}
