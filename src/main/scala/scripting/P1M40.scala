package scripting

import org.coroutines._
import scripting.ScriptHelperTypes._

/** Registered in Scripts; it ends at once and names no follow-up script. */
object P1M40 extends Script {
  def define(hs: HelperScripts, progress: _root_.progress.Progress) = coroutine { (cf: CF, mm: MM, ec: EC) => "" }
}
