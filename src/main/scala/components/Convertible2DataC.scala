/*
 * Declares a component that stores a function turning an entity into creation data, plus two
 * flags, both true by default, named for map saving and the initial network state.
 */
package components

import ecs._
import entities.EntityCreationData

class Convertible2DataC[CD <: EntityCreationData](val converter: Entity => CD, val onMapSave: Boolean = true,
                                                  val onInitialNetworkState: Boolean = true)
  extends Component {

}
