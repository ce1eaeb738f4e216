/*
 * Contract for components that export their state as network data and apply such data back.
 */
package components.traits

import ecs.Entity
import network.NetworkComponentData

trait Networkable[CD <: NetworkComponentData] {

  def toNetworkData(): CD

  def correctTowards(other: Entity, easingFactor: Float): Unit

  def update(from: CD): Unit
}
