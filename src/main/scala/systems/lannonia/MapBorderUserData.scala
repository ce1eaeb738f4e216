/*
 * Per-instance shader inputs for a map border: depth flag, time, tint.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color

class MapBorderUserData(val depthWriting: Boolean) {
  var overallTime: Float = 0
  val color: Color = new Color(1, 1, 1, 1)
}
