package systems.valnovio

import components.ParticleC
import ecs._

/**
 * Optional counterpart of HomingMissileLauncherCM, held in its optional field.
 */
class OptionalHomingMissileLauncherCM(val pc: ParticleC) extends OptionalCMP
