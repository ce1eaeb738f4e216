package scripting

import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines.Coroutine
import progress.Progress

/**
  * A named script whose coroutine yields at logical points, so that scripted
  * behavior can span several updates.
  */
abstract class Script {
  /**
   * Arguments are finder, message manager and entity creator. Each resume runs to the next yield,
   * and the final String names a follow-up script.
   */
  type ReturnType = Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String]

  /**
   * Keeps the last '$'-separated segment, lowercased: an object God01Script gives "god01script".
   */
  lazy val name: String = getClass.getSimpleName.split("\\$").last.toLowerCase()

  def define(hs: HelperScripts, progress: Progress): ReturnType

  /**
    * Pairs the script's name with its coroutine.
    */
  def tuple(implicit hs: HelperScripts, progress: Progress): (String, ReturnType) = (name, define(hs, progress))
}
