package ecs

object EntityID {
    def apply(value: Long) = new EntityID(value)
    implicit def long2EntityID(value: Long): EntityID = new EntityID(value)
    implicit def entityID2Long(id: EntityID): Long = id.value
}
/**
 * Value Class that uniquely identifies an Entity
 *
 * @param value    Long that uniquely identifies this Entity.
 */
class EntityID(val value: Long) extends AnyVal {
    /**
     * Prints only the number, so Entity.toString reads like "42: ...".
     */
    override def toString : String = value.toString
}
