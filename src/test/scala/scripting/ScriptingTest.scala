package scripting

import java.io.ByteArrayOutputStream

import ecs.messaging.MessageManager
import ecs.utils.Tick
import ecs.{ComponentFinder, FixedTimeData}
import entities.EntityCreator
import map.MapInfo
import org.coroutines._
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable

class ScriptingTest {
  @Test def mapStartScriptYieldsCallsChainsAndReportsFailure(): Unit = {
    val log = mutable.Buffer[String]()
    val twice = coroutine { (n: Int) => yieldval(); n * 2 }
    val own = Map[String, Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String]](
      "start" -> coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
        log += "a"; yieldval(()); log += "b" + call(twice(21)); "Next" },
      "next" -> coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) => log += "next"; sys.error("boom"): String })
    val s = new ScriptingS(new MessageManager, new MapInfo("m", "", "Start", null, null), null)(null) {
      override val scripts = new Scripts(null) { override def get(name: String) = own.get(name) }
    }
    val cf = new ComponentFinder(mutable.HashMap(), mutable.Map())
    val out = new ByteArrayOutputStream
    def step(): Unit = Console.withOut(out)(s.update(new FixedTimeData(0L, new Tick(0)), cf))
    step(); step()
    assertEquals(Seq("a"), log)
    step(); step()
    assertEquals(Seq("a", "b42", "next"), log)
    assertTrue(out.toString.contains("Failure(java.lang.RuntimeException: boom)"))
    assertTrue(s.runningScripts.isEmpty)
  }
}
