package scripting

import org.coroutines._
import scripting.ScriptHelperTypes._

/** Registered in Scripts; it ends at once and names no follow-up script. */
object GiantDialogScript extends Script {
  def define(hs: HelperScripts, progress: _root_.progress.Progress) = coroutine { (cf: CF, mm: MM, ec: EC) => "" }
}
