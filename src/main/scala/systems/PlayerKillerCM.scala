/*
 * Pairs the player-killer and transform components read by the player-killer system.
 */
package systems

import components._
import ecs._

class PlayerKillerCM(val pk: PlayerKillerC, val tc: TransformC) extends ComponentMap {

}
