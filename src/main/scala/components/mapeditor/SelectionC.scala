/*
 * Holds a mutable selected flag for an entity, starting false.
 */
package components.mapeditor
import ecs.Component

class SelectionC extends Component {
  var selected: Boolean = false
}
