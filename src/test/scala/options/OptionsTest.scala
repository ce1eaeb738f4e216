/*
 * Tests saving and loading options and looking up control bindings. Before each test, a mock
 * Graphics reports three display modes and a 1280x720 window. A saved OptionsData must load back
 * equal and match the right display mode. An unreadable file must fall back to the window's size
 * and the default controls.
 */
package options

import com.badlogic.gdx.Graphics.DisplayMode
import com.badlogic.gdx.Input.{Buttons, Keys}
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.Gdx
import control.IInput.Controls
import org.junit.Assert._
import org.junit.{Before, Test}
import zenrelia.config.TestGdx

class OptionsTest {
  /**
   * DisplayMode's constructor is protected, so each mode is an empty anonymous subclass.
   */
  private def mode(w: Int, h: Int, hz: Int, bits: Int) = new DisplayMode(w, h, hz, bits) {}
  /**
   * Two modes share 1024x576 and differ only in refresh rate and bit depth. Finding (1024, 576, 32
   * bits, 60 Hz) must therefore match all four values and pick modes(2), not modes(1).
   */
  private val modes = Array(mode(1280, 720, 60, 24), mode(1024, 576, 144, 24), mode(1024, 576, 60, 32))

  @Before def setup(): Unit = {
    TestGdx.setup()
    Gdx.graphics = new MockGraphics {
      override def getDisplayModes = modes
      override def getDisplayMode = modes(0)
      override def getWidth = 1280
      override def getHeight = 720
    }
  }

  @Test def appliedOptionsAreLoadedOnNextStart(): Unit = {
    // Rebinds only Restart, to T, so the round trip must keep a changed binding.
    val controls = Options.getDefaultInputOptions.keyboardMouse.controls.map(c => if (c.control == "Restart") c.copy(code = Keys.T) else c)
    val o = OptionsData(GraphicsOptionsData(1024, 576, 32, 60, fullscreen = false, borderless = true),
      InputOptionsData(KeyboardMouseInputOptionsData(controls)))
    assertTrue(OptionsSerializer.save(o))
    val back = OptionsSerializer.load()
    assertEquals(o, back)
    assertEquals(Some(modes(2)), Options.findDisplayMode(back.graphics))
    assertTrue(back.input.keyboardMouse.fitsKeyboardControl(Controls.Restart, Keys.T))
    assertFalse(back.input.keyboardMouse.fitsKeyboardControl(Controls.Restart, Keys.R))
  }

  @Test def unreadableFileFallsBackToWindowSizeAndDefaultControls(): Unit = {
    // Writes truncated JSON, so the load below cannot parse the file.
    Gdx.files.external("./options.options").writeString("{\"graphics\":", false)
    val o = System.err
    // The load's error output goes into a discarded buffer, and System.err is restored even if
    // load throws.
    System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream))
    val back = try OptionsSerializer.load() finally System.setErr(o)
    // The fallback takes its size from the mocked window and uses 24 bits, 60 Hz, neither
    // fullscreen nor borderless.
    assertEquals(OptionsData(GraphicsOptionsData(1280, 720, 24, 60, false, false), Options.getDefaultInputOptions), back)
  }

  @Test def keyAndMouseBindingsWithTheSameCodeAreTold(): Unit = {
    val km = Options.getDefaultInputOptions.keyboardMouse
    // A mouse button code can equal a key code, so the keyboard flag decides which binding kind is
    // compared.
    assertTrue(km.fitsControl(Controls.Rope, keyboard = false, Buttons.LEFT))
    assertFalse(km.fitsControl(Controls.Rope, keyboard = true, Buttons.LEFT))
    assertEquals("Left MB", km.getDescription(Controls.Rope, "-", shortenMouseButton = true))
    // Menu's description is the placeholder passed in.
    assertEquals("-", km.getDescription(Controls.Menu, "-", shortenMouseButton = true))
  }
}
