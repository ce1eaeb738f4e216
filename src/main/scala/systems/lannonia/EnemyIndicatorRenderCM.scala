/*
 * Holds an enemy's state, transform and interpolation data for the off-screen indicator, along
 * with the indicator textures and a pulse phase.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.{EnemyC, InterpolationTransformC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.TM

class EnemyIndicatorRenderCM(val ec: EnemyC,
                             val tc: TransformC,
                             val i: InterpolationTransformC) extends ComponentMap {
  val indicatorAggressive = TM.load("enemyIndicator")
  val indicatorIdle = TM.load("enemyIndicatorIdle")
  /**
   * This is the phase of the indicator pulse. It starts at a random value in [0, 1), and the
   * render system keeps it wrapped into [0, 1).
   */
  var accumulator = MathUtils.random()
}
