/*
 * Component map that admits only entities carrying a TransformC.
 */
package mapeditor

import components._
import ecs._

class EntitySelectionCM(val tc: TransformC) extends ComponentMap
