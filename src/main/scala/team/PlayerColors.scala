/*
 * Defines the numeric player color IDs and bit sets of them. It maps an ID to its physics
 * collision category and to the dark and light display colors for that ID.
 */
package team

import com.badlogic.gdx.graphics.Color
import physics.CollisionCategory
import physics.CollisionCategory.CollisionCategory

import scala.collection.immutable.BitSet

/**
 * A value class, so a ColorID is a plain Int at runtime, and toString prints just the number.
 */
final class ColorID(val value: Int) extends AnyVal{
  override def toString: String = value.toString
}

object PlayerColors {

  val COLOR_ID0 = new ColorID(0)
  val COLOR_ID1 = new ColorID(1)
  val COLOR_ID2 = new ColorID(2)
  /**
   * Holds IDs 1 and 2 only. COLOR_ID0 is not in this set, and it has no entry in colors.
   */
  val COLORS_ALL = BitSet(COLOR_ID1.value, COLOR_ID2.value)
  val COLORS_NONE = BitSet()

  /**
   * ID 1 maps to Player1 and ID 2 to Player2. Equality compares the wrapped Int.
   */
  def getCollisionCategory(colorID: ColorID): CollisionCategory = {
    if (colorID == PlayerColors.COLOR_ID1) {
      CollisionCategory.Player1
    }
    else if(colorID == PlayerColors.COLOR_ID2) {
      CollisionCategory.Player2
    } else {
      assert(assertion = false)
      CollisionCategory.Player2
    }
  }

  class PlayerColor(val ID: ColorID, val darkColor: Color, val lightColor: Color)

  val colors = Map(
    PlayerColors.COLOR_ID1 -> new PlayerColor(PlayerColors.COLOR_ID1,
      new Color(0.0f, 0.7372549f, 0.2901961f, 1.0f),
      new Color(0.0f, 1.0f, 0.0f, 1.0f)),
    PlayerColors.COLOR_ID2 -> new PlayerColor(PlayerColors.COLOR_ID2,
      new Color(0.8117647f, 0.0f, 0.5882353f, 1.0f),
      new Color(1.0f, 0.0f, 1.0f, 1.0f))
  )

}
