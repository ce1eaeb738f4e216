/*
 * Bundles the transform, pod, enemy and optional particle components that PodS reads and updates
 * each tick.
 */
package systems.valnovio

import components._
import components.identity._
import ecs.ECS_Imports._
import ecs._

class PodCM(
             val tc: TransformC,
             val sp: PodC,
             val ec: EnemyC,
             val optional: OptionalPodCM
           ) extends ComponentMap
