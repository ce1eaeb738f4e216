/*
 * Stores a collected flag, an extension in ticks and an entity reference; the simulation copy
 * detaches that reference with copyWithoutEngine.
 */
package components.identity

import ecs.Component
import ecs.utils.{EntityRef, Tick}

class TimeExtenderC(var collected: Boolean,
                    val extend: Tick,
                    val hero: EntityRef = new EntityRef())
    extends Component {
  def copyForSimulation(): TimeExtenderC = new TimeExtenderC(collected, extend, hero.copyWithoutEngine())
}
