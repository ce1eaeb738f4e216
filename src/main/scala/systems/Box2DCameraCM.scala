/*
 * Pairs a camera-following component with its transform for one system.
 */
package systems

import components.{CameraFollowingC, TransformC}
import ecs.ComponentMap

class Box2DCameraCM(val c: CameraFollowingC, val tc: TransformC) extends ComponentMap
