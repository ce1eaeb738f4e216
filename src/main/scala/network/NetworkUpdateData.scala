/*
 * A server update holds its tick, the client tick it answers, each entity's component list and
 * compressed future inputs. The no-arg constructors use -1 and null.
 */
package network

import ecs.EntityID
import ecs.utils.Tick

case class NetworkUpdateData(serverTick: Tick, forClientTick: Long, entities: List[NetworkEntityData], futureInputs: CompressedClientInputArrayData) {
  private def this() = this(new Tick(-1L), -1L, null, null)
}

case class NetworkEntityData(entityID: EntityID, components: List[NetworkComponentData]) {
  private def this() = this(new EntityID(-1L), null)
}
