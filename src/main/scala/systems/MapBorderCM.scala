/*
 * Groups the border marker, impulse giver and transform components that MapBorderS updates per
 * entity, plus optional ones.
 */
package systems

import components.identity.MapBorderC
import components.{ImpulseGiverC, TransformC}
import ecs.ComponentMap

class MapBorderCM(
    val ei: MapBorderC,
    val ig: ImpulseGiverC,
    val tc: TransformC,
    val optional: MapBorderOCM
) extends ComponentMap
