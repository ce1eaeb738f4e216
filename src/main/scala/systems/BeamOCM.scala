/**
 * Contains logic for a beam that vanishes
 */

package systems

import components.ParticleC

import ecs.OptionalCMP

/**
 * par may be null; BeamS then skips the vanish effects.
 */
class BeamOCM(val par: ParticleC) extends OptionalCMP
