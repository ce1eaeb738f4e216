/*
 * Groups a hero's transform, control, actor and hero components for HeroActRadiusRenderS.
 */
package systems.lannonia

import components.identity.HeroC
import components.{ActorC, ControllableC, TransformC}
import ecs.ComponentMap

class HeroActRadiusRenderCM(val tc: TransformC,
			val c: ControllableC,
			val a: ActorC,
			val h: HeroC) 
    extends ComponentMap {

}
