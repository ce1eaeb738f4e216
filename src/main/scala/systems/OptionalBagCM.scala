/*
 * Optional particle part of a bag; BagS adds effects only when non-null.
 */
package systems

import components.ParticleC
import ecs.OptionalCMP

class OptionalBagCM(val par: ParticleC) extends OptionalCMP
