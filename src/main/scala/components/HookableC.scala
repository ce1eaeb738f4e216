/*
 * Marks an entity as a hook target and tracks which players hook it and which player colours may
 * hook it. copyForSimulation shares the vector objects but gives the copy its own sets.
 */
package components

import client.PlayerID
import components.traits.Simulatable
import ecs.Component
import zenrelia.math.Vector2R
import team.PlayerColors

import scala.collection.mutable

class HookableC(val forcedHookPosition: Option[Vector2R] = None,
                val closePushVector: Vector2R,
                val minRopeLength: Float,
                val detachOnShort: Boolean = true,
                val autoShorten: Boolean = false) extends Component with Simulatable[HookableC] {

  val hookedBy: mutable.Set[PlayerID] = mutable.Set()
  val hookingAllowedBy: mutable.BitSet = mutable.BitSet() ++ PlayerColors.COLORS_ALL

  override def copyForSimulation(): HookableC = {
    val copy = new HookableC(forcedHookPosition.fold(Option.empty[Vector2R])(Option(_)), closePushVector, minRopeLength, detachOnShort, autoShorten)
    // The constructor already filled the copy with every colour in COLORS_ALL, so clearing first
    // makes the copy match this instance's possibly narrowed set exactly.
    copy.hookingAllowedBy.clear()
    copy.hookingAllowedBy ++= hookingAllowedBy
    copy.hookedBy ++= hookedBy
    copy
  }
}
