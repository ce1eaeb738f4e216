/*
 * Resolves a stored entity ID to an Entity through an Engine given by setup, which must run before
 * apply or tryToResolve. apply caches what it finds, tryToResolve never does, and _change drops
 * the cache when the ID changes.
 */
package ecs.utils

import ecs.{Engine, Entity, EntityID}

class ROEntityRef(var entityID: EntityID) {

  private var engine: Engine = _
  private var entity: Option[Entity]     = None

  def setup(engine: Engine): Unit = {
    this.engine = engine
  }
  def isSetup: Boolean = engine != null

  /**
    * @return new instance
    */
  def copyWithoutEngine(): ROEntityRef = {
    new ROEntityRef(entityID)
  }

  def apply(): Entity = {
    assert(isSetup)
    entity match {
      case Some(e) => e
      case None    =>
        // A miss stores None, so the next call looks the ID up again.
        entity = engine.getEntity(entityID)
        entity.getOrElse({assert(false); null})
    }
  }

  def _change(n: EntityID): Unit = {
    entity   = None
    entityID = n
  }

  def exists(): Boolean = {
    tryToResolve().isDefined
  }

  def tryToResolve(): Option[Entity] = {
    assert(isSetup)
    entity match {
      case Some(e) => Some(e)
      case None    => engine.getEntity(entityID)
    }
  }

  def getEntityID: EntityID = entityID

}
