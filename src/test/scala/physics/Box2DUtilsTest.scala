package physics

import org.junit.Assert._
import org.junit.Test

class Box2DUtilsTest {
  /** A pincer's kill line and a movable child turn towards a far angle at their full turn speed, as an angular velocity. */
  @Test def aFarAngleIsTurnedToAtFullSpeed(): Unit =
    assertEquals(-50f, Box2DUtils.getNecessaryAngularVelocity(0f, -2f, 50f), 0.001f)
}
