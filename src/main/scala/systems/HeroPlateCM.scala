/*
 * Groups the transform, trigger and hero plate components that HeroPlateS handles together.
 */
package systems

import components.identity.HeroPlateC
import components.{TransformC, TriggerC}
import ecs.ComponentMap

class HeroPlateCM(val tc:TransformC, val tr:TriggerC, val hp:HeroPlateC) extends ComponentMap
