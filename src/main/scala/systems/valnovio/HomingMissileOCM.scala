/*
 * Optional particle component for a missile; explosion effects are skipped when it is null.
 */
package systems.valnovio

import components.ParticleC
import ecs._

class HomingMissileOCM(val par: ParticleC) extends OptionalCMP
