/*
 * Carries an integer index and z offset, with no behaviour of its own.
 */
package components

import ecs.Component

class BackgroundGroundC(
  val index : Int,
  val zOffset : Int
) extends Component
