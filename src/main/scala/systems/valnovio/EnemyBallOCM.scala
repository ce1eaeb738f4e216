/*
 * Optional component bundle holding the particle component for enemy balls.
 */
package systems.valnovio

import components._
import ecs._

class EnemyBallOCM(val par:ParticleC) extends OptionalCMP
