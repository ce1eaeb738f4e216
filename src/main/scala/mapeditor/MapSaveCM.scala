/*
 * Component map for entities that convert into saved map creation data.
 */
package mapeditor

import components.Convertible2DataC
import ecs.ComponentMap

class MapSaveCM(val cd: Convertible2DataC[_ <: entities.EntityCreationData]) extends ComponentMap
