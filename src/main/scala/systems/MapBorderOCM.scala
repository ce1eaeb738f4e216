/*
 * Holds a border entity's optional particle component, which MapBorderS treats as absent when
 * null.
 */
package systems

import components.ParticleC
import ecs.OptionalCMP

class MapBorderOCM(
    val par: ParticleC
) extends OptionalCMP
