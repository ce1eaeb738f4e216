/*
 * Collects, for each predicted networked entity, a fresh entity holding every strategy's
 * intermediate components for the current tick, returned as a map keyed by entity ID.
 */
package systems.garrobex

import components.networking.ClientNetworkC
import ecs.{ComponentFinder, Entity, EntityID, FixedTimeData}

import scala.collection.mutable

class Prediction(system : ReconciliationS){
  def update(td : FixedTimeData,cf : ComponentFinder) = {
    val changeEntities = new mutable.HashMap[EntityID,Entity]
    cf.getAllMap[ClientNetworkC].foreach({case (entityID,cn) =>
      // Entities with prediction off get no entry in the returned map.
      if(cn.getPredict){
        val entity = new Entity(entityID)
        cn.getStrategies.foreach({ case(name, strategy) =>
          strategy.calculateIntermediate(td.tick).foreach(entity.addComponent)
        })
        changeEntities += (entityID -> entity)
      }
    })
    changeEntities
  }
}
