/*
 * Runs ScriptingS alone in an engine for a set number of ticks. For each tick it records every
 * message left in the MessageManager and anything printed to standard output. The tests cover an
 * initial script named in the MapInfo, a script chosen by the map's file name, and names that
 * match no script.
 */
package scripting

import java.io.ByteArrayOutputStream

import client.LocalClientInfo
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.physics.box2d.Box2D
import components.identity.PodC
import config.Config
import ecs.Engine
import ecs.messaging.{Message, MessageManager}
import entities.EntityCreator
import map.{MapInfo, MapTypeBasic}
import org.junit.Assert._
import org.junit.Test
import progress.Progress
import systems.CurtainS.CurtainCallM
import systems.lannonia.WaveRenderS.QueueWaveIndicator
import systems.telbelia.EntityAddRemoveS.AddEntityM
import zenrelia.config.TestGdx

class ScriptingTest {
  /** ScriptingS as ECSHelper adds it for a map, run for some ticks; each tick's messages are taken as their systems would. */
  private def play(filename: String, initialScript: String, ticks: Int): (Seq[(Int, Message)], String, ScriptingS) = {
    TestGdx.setup()
    val mm = new MessageManager
    val engine = new Engine(Config.FixedDT, "Test")
    val ec = new EntityCreator(new EntityCreator._ClientServerContext(new LocalClientInfo), Config.MapConfiguration)
    val s = engine.addFixedSystem(new ScriptingS(mm, new MapInfo(filename, "default", initialScript, MapTypeBasic(), Seq()), ec)(new Progress("unused")))
    val out = new ByteArrayOutputStream
    // consumeAll drains every message after each update, so each message is tagged with the tick
    // it was sent in and appears only once; Console.withOut captures what is printed.
    val taken = Console.withOut(out)((0 until ticks).flatMap { t => engine.updateFixedSystemsOnce(mm); mm.consumeAll((_: Message) => true).map(t -> _) })
    (taken, out.toString, s)
  }

  @Test def initialScriptNamedWithCapitalsDrawsTheCurtainOpen(): Unit = {
    val (taken, out, s) = play("p1/m11", "defaultMapStart", 3)
    // Tick 0 sets the curtain to black at once, and tick 1 fades it to transparent over 30.
    assertEquals(Seq((0, CurtainCallM(0L, Color.BLACK)), (1, CurtainCallM(30L, new Color(0f, 0f, 0f, 0f)))), taken)
    assertEquals("", out)
    // After three ticks the start script has ended.
    assertTrue(s.runningScripts.isEmpty)
  }

  @Test def mapFileNameStartsItsScriptWhoseWaveCreatesPods(): Unit = {
    Box2D.init()
    val (taken, out, _) = play("testmap04", "", 160)
    // Testmap04 waits 30 ticks, then wave 1 showers 30 pods within 120 ticks
    assertEquals(Seq(30), taken.collect { case (t, QueueWaveIndicator(1)) => t })
    val pods = taken.collect { case (t, a: AddEntityM) if a.e.has[PodC] => t }
    assertEquals(30, pods.size)
    // Pods appear only after the wave indicator at tick 30 and no later than tick 151.
    assertTrue(pods.min > 30 && pods.max <= 151)
    assertEquals("", out)
  }

  @Test def unknownScriptNamesStartNothing(): Unit = {
    // testMap.map names "none" as its initial script: reported
    val (_, out, s) = play("testMap", "none", 2)
    // The report names the engine ("Test") and tick 0.
    assertEquals("Test (0): Did not find script named none!", out.trim)
    assertTrue(s.runningScripts.isEmpty)
    // a map whose file name names no script starts none, silently
    val (taken, out2, s2) = play("p1/m12", "", 2)
    // Neither output nor messages.
    assertEquals(("", Seq()), (out2, taken))
    assertTrue(s2.runningScripts.isEmpty)
  }
}
