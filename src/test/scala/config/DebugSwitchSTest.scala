/*
 * Drives DebugSwitchS with a mock keyboard to check that keys 1 to 6 each toggle one switch when
 * released.
 */
package config

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import org.junit.Assert._
import org.junit.Test

class DebugSwitchSTest {
  @Test def keysOneToSixFlipTheirSwitchOncePerRelease(): Unit = {
    var down = Set[Int]()
    // isKeyPressed reads the mutable set down, so each step sees the keys held at that moment.
    Gdx.input = new MockInput { override def isKeyPressed(key: Int) = down(key) }
    val s = new DebugSwitchS
    def state = List(s.showClientBox2D, s.showServerBox2D, s.clickToHook, s.forceFullResimulation, s.drawFPS, s.hideMouseCursor)
    // Initial state: every switch off except hideMouseCursor.
    var expected = List(false, false, false, false, false, true)
    for (i <- 0 until 6) {
      down = Set(Keys.NUM_1 + i)
      s.update(null, null)
      s.update(null, null)
      assertEquals(expected, state)
      down = Set()
      s.update(null, null)
      // Holding the key for two updates changed nothing. The first update after release flips
      // switch i, and the next update leaves it as it is.
      expected = expected.updated(i, !expected(i))
      assertEquals(expected, state)
      s.update(null, null)
      assertEquals(expected, state)
    }
  }
}
