/*
 * Feeds fake controller events to DesktopGamepadInput and checks the controls they become for each
 * controller index. Pressed and released states change only when update() runs, and a release is
 * reported for a single update. Axis values go through a dead zone, and the aim y axis is
 * inverted. A new controller takes the next index.
 */
package pelralin.desktop

import java.lang.reflect.{InvocationHandler, Method, Proxy}

import com.badlogic.gdx.controllers.Controller
import com.badlogic.gdx.math.Vector2
import control.IInput.Controls
import org.junit.Assert._
import org.junit.Test

class DesktopGamepadInputTest {
  /**
   * A dynamic proxy implementing Controller answers only getName, plus hashCode and equals by
   * identity, so each pad is a distinct key; every other call returns null.
   */
  private def pad(name: String) = Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[Controller]),
    new InvocationHandler {
      def invoke(p: AnyRef, m: Method, a: Array[AnyRef]): AnyRef = m.getName match {
        case "getName" => name
        case "hashCode" => Int.box(System.identityHashCode(p))
        case "equals" => Boolean.box(p eq a(0))
        case _ => null
      }
    }).asInstanceOf[Controller]

  @Test def controllerEventsBecomeControls(): Unit = {
    val gp = new DesktopGamepadInput
    val sony = pad("Sony PLAYSTATION(R)3 Controller")
    // On this pad, buttons 5 and 11 become Right and Rope for controller 0.
    gp.buttonDown(sony, 5); gp.buttonDown(sony, 11); gp.update()
    assertTrue(gp.isPressed(0, Controls.Right))
    assertTrue(gp.isPressed(0, Controls.Rope))
    assertFalse(gp.isPressed(0, Controls.Left))
    gp.buttonUp(sony, 5); gp.update()
    assertFalse(gp.isPressed(0, Controls.Right))
    assertTrue(gp.isReleased(0, Controls.Right))
    gp.update()
    // A second update with no new events clears the release.
    assertFalse(gp.isReleased(0, Controls.Right))

    // Within the 0.25 dead zone an axis reads zero; the aim y axis is inverted.
    gp.axisMoved(sony, 0, 0.2f); gp.axisMoved(sony, 1, -0.6f); gp.axisMoved(sony, 2, 0.3f); gp.axisMoved(sony, 3, 0.5f); gp.update()
    // Axis 0 at 0.2 is inside the dead zone and reads 0; axis 1 at -0.6 passes through, and aim
    // axis 3 at 0.5 becomes -0.5.
    assertEquals(new Vector2(0f, -0.6f), gp.getMovementAxis(0))
    assertEquals(new Vector2(0.3f, -0.5f), gp.getAimAxis(0))

    // A second controller takes the next index; axes are read only from controllers named "sony".
    val other = pad("Generic USB Joystick")
    // This pad's button 7 becomes Left at index 1, while its axis motion is ignored.
    gp.axisMoved(other, 0, 1f); gp.buttonDown(other, 7); gp.update()
    assertTrue(gp.isPressed(1, Controls.Left))
    assertFalse(gp.isPressed(0, Controls.Left))
    assertEquals(new Vector2(0f, 0f), gp.getMovementAxis(1))
  }
}
