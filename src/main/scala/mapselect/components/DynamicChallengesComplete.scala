/*
 * A boolean DynamicValue that starts false and whose blend function always returns the target
 * value.
 */
package mapselect.components

import utils._

class DynamicChallengesComplete extends DynamicValue[Boolean](false, (t: Float, from: Boolean, to: Boolean) => to)
