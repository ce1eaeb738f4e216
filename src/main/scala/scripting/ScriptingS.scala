package scripting

import config.Config
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.{ComponentFinder, FixedTimeData}
import entities.EntityCreator
import map.MapInfo
import org.coroutines._
import progress.Progress

import scala.collection.mutable

object ScriptingS {
  /**
    * Tells the ScriptingS system to run a script
    */
  class RunScriptM(val name: String, val runMultiple: Boolean = false) extends Message
}

/**
  * The ScriptingS is the Entity-Component System's handler for scripts. It runs coroutines that perform actions that can take
  * a span of time.
  */
class ScriptingS(mm: MessageManager, mi: MapInfo, ec: EntityCreator)(implicit progress: Progress) extends BaseSystem[FixedTimeData] {
  val scripts = new Scripts(progress)
  var ranInitialScript = false

  val runningScripts = mutable.HashMap[String, Coroutine.Instance[Unit, String]]()
  private var instanceCounter = 0

  private def runScript(name: String, runMultiple: Boolean, cf: ComponentFinder, shouldErrorIfNotFound: Boolean) = {
    if (Config.RunScripts) {
      // Lookup lowercases the name, but the running-script check and key use the name as given.
      scripts.get(name.toLowerCase) match {
        case Some(cb) =>
          // With runMultiple, an extra instance is stored under a distinct key, so earlier
          // instances keep being resumed.
          if (runMultiple || !runningScripts.contains(name)) {
            val cc = cb.$call(cf, mm, ec)
            var key = name
            while (runningScripts.contains(key)) { instanceCounter += 1; key = s"$name#$instanceCounter" }
            runningScripts += key -> cc
          } else ()
        case None =>
          if (shouldErrorIfNotFound) println(s"Did not find script named $name!")
      }
    }
  }

  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    mm.consumeAll[ScriptingS.RunScriptM].foreach { m =>
      runScript(m.name, m.runMultiple, cf, true)
    }

    // Runs once, on the first update. Without an explicit initial script, the map filename with
    // slashes removed is tried, and a miss is silent.
    if (!ranInitialScript && Config.RunMapStartScript) {
      if (mi.getInitialScript != "") runScript(mi.getInitialScript, false, cf, true)
      else runScript(mi.getFilename.replace("/", ""), false, cf, false)
      ranInitialScript = true
    }

    // Each running script advances one step per update. On completion, a failure is printed;
    // otherwise a non-empty result starts that script.
    runningScripts.toList.foreach { f =>
      if (!f._2.isCompleted) {
        f._2.resume
        if (f._2.isCompleted) {
          val tr = f._2.tryResult
          if (tr.isFailure) println(tr)
          else {
            val next = tr.get
            if (next != "") runScript(next, false, cf, true)
          }
        }
      }
    }

    // Completed instances are dropped only after the loop.
    runningScripts.retain { case (k, r) => !r.isCompleted }

  }
}
