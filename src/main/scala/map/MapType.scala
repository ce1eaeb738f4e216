/*
 * Map kinds: a basic map, or a kill map that carries a tick-based ttl.
 */
package map

import ecs.utils.Tick

trait MapType

case class MapTypeBasic() extends MapType

case class MapTypeKill(ttl: Tick) extends MapType
{
  def this() = this(new Tick(0))
}
