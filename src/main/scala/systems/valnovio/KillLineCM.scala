/*
 * Components an entity needs for KillLineS: the kill line, its transform and an optional particle
 * component.
 */
package systems.valnovio

import components.identity.KillLineC
import components.TransformC
import ecs.ComponentMap

class KillLineCM(
                val bc: KillLineC,
                val tc: TransformC,
                 //optional
                val optional: KillLineOCM
                ) extends ComponentMap {}
