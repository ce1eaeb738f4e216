package ecs

import scala.collection.mutable

/**
 * Components are simple containers of data that do not interact themselves with any outside elements.
 * Better when kept immutable, they only hold information about a single feature of an Entity, and the means to get and modify said information.
 *
 */
trait Component

trait ComplexComponent extends Component {
    /**
     * Callbacks live in a set, so adding the same function instance twice keeps only one.
     */
    val removeListeners = mutable.Set[() => Unit]()
}
