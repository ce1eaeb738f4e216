package ecs.utils

import ecs.{Engine, Entity, EntityID}

/**
  * The EntityRef can be in 3 states:
  *  * Set with id per EntityID
  *  * Set with Entity
  *  * Unset
  */
class EntityRef {

  private var engine: Engine        = _
  private var entity: Option[Entity]   = None // might be None (but ID is set) after copy!
  private var entityID: Option[EntityID] = None

  def this(entityID: EntityID) = {
    this()
    setUnset(entityID)
  }

  /**
    * @return new instance in state set or unset (but not set with entity!)
    */
  def copyWithoutEngine(): EntityRef = {
    // Only the ID is carried over and the engine is not, so the copy must be given setup() again
    // and then resolves through the engine.
    if(isSet) new EntityRef(entityID.get) else new EntityRef()
  }

  def set(entityID: EntityID): Unit = {
    // The values -1 and -2 are rejected here; use setUnset to turn them into the unset state
    // instead.
    assert(entityID.value != -1 && entityID.value != -2)
    this.entityID = Some(entityID)
    // Drops any cached entity so an entity for the previous ID is not returned.
    entity = None // lets resolve it later
  }

  def set(entity: Option[Entity]): Unit = entity match {
    case Some(x) => set(x)
    case None    => unset()
  }

  def setUnset(entityID: EntityID): Unit = entityID.value match {
    case -1 | -2 => unset()
    case _  => set(entityID)
  }

  def set(e: Entity): Unit = {
    // set(e.ID) clears the cached entity, so the entity must be stored after it.
    set(e.ID)
    entity = Some(e)
  }

  def isSet: Boolean = entityID.isDefined

  def unset(): Unit = {
    entityID = None
    entity = None
  }

  def setup(engine: Engine): Unit = {
    this.engine = engine
  }
  def isSetup: Boolean = engine != null

  /**
    * @return Entity or assert(false) and null when not found or unset
    */
  def apply(): Entity = {
    assert(isSetup)
    entity match {
      case Some(e) => e
      case None    => entityID match {
        // The looked-up entity is not cached, so each call without an entity repeats the engine
        // lookup.
        case Some(id) => engine.getEntity(id).getOrElse({assert(false); null})
        case None     => {assert(false); null}
      }
    }
  }

  /**
    * @return Option of Entity
    */
  def tryToResolve(): Option[Entity] = {
    assert(isSetup)
    entity match {
      case Some(e) => Some(e)
      case None    => entityID match {
        case Some(id) => engine.getEntity(id)
        case None     => None
      }
    }
  }

  /**
   * An unset ref reports -1, which setUnset maps back to unset.
   */
  def getEntityID: EntityID =  entityID.getOrElse(new EntityID(-1))

}
