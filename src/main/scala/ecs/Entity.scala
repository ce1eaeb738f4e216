/*
 * Holds an entity's components in a mutable map keyed by each component's runtime class, so at
 * most one component per class is kept. Components go in through addComponent, which also notifies
 * the one registered add listener. Lookups turn a ClassTag into the matching Class key through
 * myClassOf. Equality and hashing rest only on the ID's value.
 */
package ecs

import system.EntitySystem._
import scala.collection.mutable
import scala.reflect.ClassTag

case class Entity (ID : EntityID) {

    private val _components: mutable.Map[CC, Component] = mutable.HashMap[CC, Component]()

    private var _removeListener : Option[(Component) => Unit] = None
    private [ecs] def removeListener (listener : (Component) => Unit) {this._removeListener = Option(listener)}

    private var _addListener : Option[(Component) => Unit] = None
    private [ecs] def addListener (listener : (Component) => Unit) {this._addListener = Option(listener)}

    override def equals(other: Any) : Boolean = other.isInstanceOf[Entity] && other.hashCode == this.hashCode
    override def hashCode() : Int = ID.value.toInt

    def addComponent(c: Component) : Entity = {
        // The key is the exact runtime class, so a second component of the same class replaces the
        // first, and an instance of a subclass is found only under its own class.
        this._components(c.getClass) = c
        this._addListener match {
            case Some(a) => a(c)
            case None    => ;
        }
        this
    }

    def myClassOf[T: ClassTag] = implicitly[ClassTag[T]].runtimeClass.asInstanceOf[Class[T]]

    /**
     * An empty set always yields true.
     */
    def has(types: Set[Class[_ <: Component]]) : Boolean = types.subsetOf(this._components.keySet)
    def has[C <: Component :ClassTag] : Boolean = _components.contains(myClassOf[C])
    def has[C1 <: Component :ClassTag,C2 <: Component :ClassTag] : Boolean = _components.contains(myClassOf[C1]) && _components.contains(myClassOf[C2])
    def has[C1 <: Component :ClassTag,C2 <: Component :ClassTag,C3 <: Component :ClassTag] : Boolean = _components.contains(myClassOf[C1]) && _components.contains(myClassOf[C2]) && _components.contains(myClassOf[C3])
    def has(t: Class[_ <: Component]) : Boolean = _components.contains(t)

    def compOption[C <: Component :ClassTag] : Option[C] = _components.get(myClassOf[C]) match {
        case Some(c) => Option(c.asInstanceOf[C])
        case None => None
    }

    /**
     * Throws if the component is absent; compOption returns None instead.
     */
    def comp[C <: Component :ClassTag] : C = _components(myClassOf[C]).asInstanceOf[C]

    def getComponents() : Iterable[Component] =_components.values

    def getComponentMap() : mutable.Map[CC, Component] = _components

    override def toString() : String =
        ID.toString+": "+
        _components.values.toString
}
