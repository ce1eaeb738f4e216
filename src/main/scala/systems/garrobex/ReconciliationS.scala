/*
 * Each fixed tick, collects changed entity copies from the optional reconciliation and from a
 * Prediction, pairs them by entity ID, and looks up each live entity. The entity's ClientNetworkC
 * predict flag picks the source: the predicted copy when predicting, the reconciled copy
 * otherwise. Its Networkable components are then corrected towards that copy.
 */
package systems.garrobex

import scala.collection.mutable

import components.networking.ClientNetworkC
import components.traits.Networkable
import ecs.Component
import ecs.ComponentFinder
import ecs.Entity
import ecs.EntityID
import ecs.FixedTimeData
import ecs.system.BaseSystem

class ReconciliationS(val reconciliation: Option[Reconciliation]) extends BaseSystem[FixedTimeData] {

  private final val prediction = new Prediction(this)

  /**
   * Pairs each key of either map with its entry in both maps, giving None where a map lacks it.
   */
  def zipper(
        map1:mutable.Map[EntityID, Entity],
        map2:mutable.Map[EntityID, Entity])
    : Iterable[(EntityID, Option[Entity], Option[Entity])] = {
    (map1.keys ++ map2.keys).map(key => {
      (EntityID(key.value), map1.get(EntityID(key.value)), map2.get(EntityID(key.value)))
    })
  }

  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {

    val reconciliationChanges: mutable.HashMap[EntityID, Entity] =
      // With no reconciliation this map is empty, so only prediction changes reach the loop.
      reconciliation
        .fold(new mutable.HashMap[EntityID, Entity]())(_.update(td, cf))

    val predictionChanges: mutable.HashMap[EntityID, Entity] = prediction.update(td, cf)

    val events = zipper(reconciliationChanges, predictionChanges)
    for ((entityID, changeEntityReconciled, changeEntityPredicted) <- events) {
      val optionalEntity: Option[Entity] = engine.getEntity(entityID)
      optionalEntity match {
        case Some(actualEntity) =>
          assert(actualEntity.has[ClientNetworkC])

          val predict = actualEntity.comp[ClientNetworkC].getPredict()

          val easingFactor = 1.0f // TODO calculate this
          val easedEasingFactor = 1.0f // TODO make easing factor non linear to ease

          val reconciled = if (changeEntityReconciled.isEmpty) actualEntity else changeEntityReconciled.get
          val predicted = if (changeEntityPredicted.isEmpty) actualEntity else changeEntityPredicted.get

          // && binds tighter than ||, so with the factor at 1 the entity is left alone when it
          // does not predict and has no reconciled change, or predicts and has no predicted
          // change; e.g. predict false with a reconciled change present gives false and triggers a
          // correction.
          val isCorrect: Boolean = (reconciliation.isEmpty || changeEntityReconciled.isEmpty) && !predict && easedEasingFactor >= 1 ||
            changeEntityPredicted.isEmpty && predict && easedEasingFactor >= 1

          if (!isCorrect) {
            val changeEntity = if (predict) predicted else reconciled

            actualEntity.getComponents.foreach(component => {
              if (component.isInstanceOf[Networkable[_]]) {
                component.asInstanceOf[Networkable[_]].correctTowards(changeEntity, easedEasingFactor)
              }
            })
          }
        // IDs no longer in the engine are skipped.
        case None                =>
      }
    }
  }

}
