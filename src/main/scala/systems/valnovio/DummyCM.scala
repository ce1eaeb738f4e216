package systems.valnovio

import components.identity.DummyC
import components.{EnemyC, TransformC}
import ecs.ComponentMap

/**
 * The components DummyS reads; particle access goes through the optional map.
 */
class DummyCM(val tc: TransformC, val sp: DummyC, val ec: EnemyC, val optional:OptionalDummyCM) extends ComponentMap
