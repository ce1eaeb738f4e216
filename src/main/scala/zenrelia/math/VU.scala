/*
 * Vector helpers. between returns a new vector at the midpoint of a and b.
 */
package zenrelia.math

import com.badlogic.gdx.math.Vector2

// Vector utils.
object VU {
  def between(a: Vector2, b: Vector2): Vector2 = new Vector2((a.x + b.x) / 2, (a.y + b.y) / 2)
}
