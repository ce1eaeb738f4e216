/**
 * Contains logic for an entity that can act upon an Actable
 */

package systems

import components.{ActableC, TransformC}

import ecs.{FixedTimeData, Entity, EntityID}
import ecs.system.EntitySystem

class ActorS extends EntitySystem[ActorCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: ActorCM, td: FixedTimeData): Unit = {
    cm.a.actingUpon.setup(engine)
  }

  /**
   * Release the actable so it is not left marked as acted upon by a removed entity.
   */
  override def onRemoveEntity(e: Entity, cm: ActorCM): Unit = {
    cm.a.actingUpon.tryToResolve() match {
      case Some(au) => {
        au.comp[ActableC].actedUponBy.unset()
        cm.a.actingUpon.unset()
      }
      case None =>
    }
  }

  /**
   * Used to update an entity
   * @param entity Reference to the entity being updated
   * @param dt The most recent timedata
   * @param cm The entity's componentmap
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ActorCM): Unit = {
    if(cm.h.sm.isActive("living")) {
      // If the entity acted upon can no longer be acted upon, force unact
      if(cm.a.actingUpon.tryToResolve().fold(false)(x => !x.comp[ActableC].canBeActedUpon)) {
        forceUnact(cm, entity.ID)
      } else {
        // justStartedActing lasts one tick only, so it is cleared before input is read.
        cm.a.justStartedActing = false

        // When predicting, isActing and justStoppedActing keep their previous values and input is
        // ignored.
        if(cm.optional.cn == null || !cm.optional.cn.getPredict) {
          if(cm.c.use) {
            // True only on the tick use goes from released to held.
            cm.a.justStartedActing = !cm.a.isActing
            cm.a.isActing = true
          } else {
            // Cleared only on release, so holding use after a toggle-off cannot grab again
            // straight away.
            cm.a.justStoppedActing = false
            cm.a.isActing = false
          }
        }

        // if already acting upon something, check to see if we should stop
        cm.a.actingUpon.tryToResolve() match {
          case Some(actedUponE) =>
            if(cm.a.justStartedActing) {
              if(actedUponE.comp[ActableC].actedUponBy.getEntityID == entity.ID) { // toggle off if already acting upon
                cm.a.actingUpon.unset()
                actedUponE.comp[ActableC].actedUponBy.unset()
                cm.a.justStoppedActing = true
              }
            }
          case None => // check to see if we should start acting upon something
            if (cm.a.isActing && !cm.a.justStoppedActing) {
              // find stops at the first free actable, so at most one link is made per tick, and
              // both sides are set together.
              cm.tc.ongoingContacts.values // attempt to find something to act upon
                .filter(t => t.thisFixtureIndex == cm.a.actorSensor.getFixtureIndex && t.eOther().has[ActableC, TransformC])
                .find(t => {
                val otherEntity = t.eOther()
                val actable = otherEntity.comp[ActableC]
                if (actable.actedUponBy.isSet) { // somebody else is already acting upon the actable, cannot act upon
                  false
                } else {
                  cm.a.actingUpon.set(otherEntity) // acting upon something new!
                  actable.actedUponBy.set(entity)
                  true
                }
              })
            }
        }
      }
    } else { // not living
      // Any link is dropped on every tick the hero is not living.
      forceUnact(cm, entity.ID)
    }
  }

  /**
   * Forces the entity to unact upon anything it is acting upon if it is
   * @param cm The componentmap of the thing doing the forcing
   * @param entityID The ID of the thing doing the forcing
   */
  private def forceUnact(cm: ActorCM, entityID: EntityID): Unit = {
    cm.a.actingUpon.tryToResolve() match {
      case Some(actedUponE) =>
        cm.a.actingUpon.unset()
        // Clear the actable only if it still points to this actor, so another actor's claim is
        // kept.
        if(actedUponE.comp[ActableC].actedUponBy.getEntityID == entityID) {
          actedUponE.comp[ActableC].actedUponBy.unset()
        }
      case None =>
    }
  }
}
