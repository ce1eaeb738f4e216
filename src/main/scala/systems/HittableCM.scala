/*
 * Bundles the components an entity must have to take hits: hittable state, hero, transform and
 * dash, plus an optional particle holder.
 */
package systems

import ecs._
import components._
import components.identity.HeroC
import scala.collection.JavaConversions._

class HittableCM(val htc: HittableC, val h: HeroC, val tc: TransformC, val d: DashC, val optional: HittableOCM) extends ComponentMap
