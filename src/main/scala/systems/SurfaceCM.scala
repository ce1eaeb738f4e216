/*
 * Pairs a hero component with its transform for SurfaceS entity matching.
 */
package systems

import components.TransformC
import components.identity.HeroC
import ecs.ComponentMap

class SurfaceCM(val h: HeroC, val tc: TransformC) extends ComponentMap
