/*
 * Optional camera-following component for rangers; RangerS treats null as absent.
 */
package systems.valnovio

import components.CameraFollowingC
import ecs.OptionalCMP

class RangerOCM(val cf: CameraFollowingC)   extends OptionalCMP
