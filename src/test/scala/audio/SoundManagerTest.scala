/*
 * Checks SoundManager's distance volume and the cases where its play calls return -1, on a
 * headless app. The finally block unmutes and unloads because SoundManager is a shared object.
 */
package audio

import com.badlogic.gdx.{ApplicationAdapter, Gdx}
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.math.Vector2
import org.junit.Assert._
import org.junit.Test
import zenrelia.config.TestGdx

class SoundManagerTest {
  @Test def volumeFallsWithDistanceFromListenerAndMutedSoundsDoNotPlay(): Unit = {
    val app = new HeadlessApplication(new ApplicationAdapter {})
    try {
      TestGdx.setup()
      // With the listener at (100, 50), a distance of 15 gives full volume, 30 gives 0.5 and 110
      // gives 0.1.
      SoundManager.update(null, new Vector2(100, 50), 0f)
      assertEquals(1f, SoundManager.getDistanceVolumeModifier(115, 50), 1e-6f)
      assertEquals(0.5f, SoundManager.getDistanceVolumeModifier(100, 80), 1e-6f)
      assertEquals(0.1f, SoundManager.getDistanceVolumeModifier(-10, 50), 1e-6f)
      assertNotEquals(-1L, SoundManager.playSound("hero/land", 1f, 400f, 50f))
      // A volume of 0, or muting, makes playSound return -1 instead of an ID. Muting silences
      // playOmnipresentSound as well.
      assertEquals(-1L, SoundManager.playSound("hero/land", 0f, 100f, 50f))
      SoundManager.muteSounds(true)
      assertEquals(-1L, SoundManager.playSound("hero/land", 1f, 100f, 50f))
      assertEquals(-1L, SoundManager.playOmnipresentSound("coin/collect", 1f))
    } finally {
      SoundManager.muteSounds(false)
      SoundManager.unload()
      app.exit()
    }
  }
}
