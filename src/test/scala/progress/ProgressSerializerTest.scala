/*
 * Serializes progress for p1/m11 after two deaths and two beats, and checks the copy that is read
 * back. It must keep both deaths, time 900 over the later 1200, the higher combo of 5, and
 * challenges 1 and 2 from separate beats.
 */
package progress

import ecs.utils.Tick
import org.junit.Assert._
import org.junit.Test

class ProgressSerializerTest {
  @Test def deathsTimeComboAndChallengesSurviveSaveFormat(): Unit = {
    val d = ProgressData(Map()).addDeathCounter("p1/m11").addDeathCounter("p1/m11")
      .beat("p1/m11", new Tick(900L), 3, Set(1)).beat("p1/m11", new Tick(1200L), 5, Set(2))
    val back = ProgressSerializer.unserialize(ProgressSerializer.serialize(d))
    assertEquals(2, back.getDeathCounter("p1/m11"))
    assertEquals(900L, back.getBeatTime("p1/m11").value)
    assertEquals(5, back.getComboMeter("p1/m11"))
    assertTrue(back.allChallengesCompleted("p1/m11", Set(1, 2)))
    assertFalse(back.isBeat("p1/m12"))
  }
}
