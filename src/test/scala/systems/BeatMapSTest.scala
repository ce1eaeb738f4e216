/*
 * Drives BeatMapS directly with hand-set ticks and checks what it records in Progress for p1/m11.
 * Progress is reset, and its save only counts calls. A lava challenge is active.
 */
package systems

import ecs.utils.Tick
import ecs.{ComponentFinder, FixedTimeData}
import ecs.messaging.MessageManager
import map.{MapInfo, MapTypeBasic}
import org.junit.Assert._
import org.junit.Test
import zenrelia.config.{IMGConfig, MGConfigStatic}
import player.{Challenges, GroundIsLavaChallengeData}
import progress.Progress

import scala.collection.mutable

class BeatMapSTest {
  @Test def deathAndFinishAreCountedOnceAndSaved(): Unit = {
    MGConfigStatic.configure(new IMGConfig {
      def isDebug = false; def getAbsoluteAssetsPath = "."; def getMapPath = "maps"; def getRelativeUnpackedPath = ""
      def getDebugTexturePath = ""; def processTexturePacker(input: String, outputDir: String, pack: String): Unit = ()
    })
    var saves = 0
    // Counts saves instead of writing a file.
    val progress = new Progress("unused") { override def save(): Boolean = { saves += 1; true } }
    progress.reset()
    val lava = GroundIsLavaChallengeData()
    val mm = new MessageManager
    val s = new BeatMapS(mm, new MapInfo("p1/m11", "default", "", MapTypeBasic(), Seq(lava)), progress,
      new Challenges(Nil, Some(lava.createActiveChallenge())))
    val cf = new ComponentFinder(mutable.HashMap(), mutable.Map())
    // Sets the message tick before each update so that messages are handled in that tick.
    def tick(t: Long): Unit = { mm.setTick(new Tick(t)); s.update(new FixedTimeData(0L, new Tick(t)), cf) }
    // Two deaths in one tick count as one.
    mm.push(BeatMapS.DeathM()); mm.push(BeatMapS.DeathM()); tick(1)
    assertEquals(1, progress.getDeathCounter("p1/m11"))
    mm.push(BeatMapS.BeatMapM(new Tick(700L), 4)); tick(2)
    mm.push(BeatMapS.BeatMapM(new Tick(900L), 9)); tick(3)
    // The later beat (900, combo 9) does not replace the first (700, combo 4).
    assertEquals(700L, progress.getBeatTime("p1/m11").value)
    assertEquals(4, progress.getComboMeter("p1/m11"))
    assertTrue(progress.isChallengeComplete("p1/m11", lava.getID))
    // Exactly two saves over these three updates.
    assertEquals(2, saves)
  }
}
