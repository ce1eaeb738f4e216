/*
 * Runtime reflection drives a base for systems that handle entities holding a required set of
 * components. Each concrete system names a ComponentMap subclass TCM, and the parameters of its
 * constructor decide two things: which component classes an entity must have, and how a TCM is
 * built for each entity by passing in matching components or nulls. Registered entities wait in a
 * queue until warmstart builds their maps and calls onAddEntity. Component changes rebuild an
 * entity's map, and removals call onRemoveEntity. The companion object shares its reflection
 * caches across all systems, and clearIntermediates resets those caches together with the mirror.
 */
package ecs.system

import ecs._

import scala.collection.mutable
import scala.reflect.runtime.{ universe => ru }
import scala.reflect.runtime.universe._

object EntitySystem {
  type CC = Class[_ <: Component]
  private val tpeOptionalCMP = typeOf[OptionalCMP]
  private val tpeComponent = typeOf[Component]
  var mirror = runtimeMirror(getClass.getClassLoader)

  /**
   * Caches the 0/1/2 classification of each constructor parameter's class symbol, so the subtype
   * checks run once per symbol across all systems.
   */
  private val classSymbolMap = mutable.HashMap[ClassSymbol, Int]()

  private class CMPData(val ctor: MethodSymbol, val ctorm: MethodMirror)
  private val cmpData = mutable.HashMap[ClassSymbol, CMPData]()
  /**
   * Keyed by the concrete system's runtime class, so each subclass resolves typeOf[TCM] only once.
   */
  private val classTypeMap = mutable.HashMap[Class[_], Type]()

  def clearIntermediates(){
    mirror = runtimeMirror(getClass.getClassLoader)
    classSymbolMap.clear()
    cmpData.clear()
    classTypeMap.clear()
  }
}
abstract class EntitySystem[TCM <: ComponentMap: ru.TypeTag, TD <: TimeData] extends System[TD] {

  import EntitySystem.{ classSymbolMap, classTypeMap, cmpData, mirror, tpeComponent, tpeOptionalCMP, CC, CMPData }

  /**
   * Evaluated during construction, so every new system pays the reflection cost in
   * createRequirements before subclass fields are initialised.
   */
  private[ecs] val required: Set[CC] = createRequirements()
  protected var componentMap: Map[Entity, TCM] = new collection.immutable.HashMap[Entity, TCM]
  /**
   * Ordered by ID value, so warmstart adds entities in ascending ID order; two entities with equal
   * ID values would collapse into one entry.
   */
  private val newEntities = mutable.SortedSet[Entity]()(Ordering.by(_.ID.value))

  private[ecs] def registerComponent(e: Entity, c: Component) {
    // Only entities already active are rebuilt, and requirements are not rechecked here; a queued
    // entity gets its map at warmstart instead.
    if (componentMap.contains(e)) componentMap += ((e, createFilledComponentMap(e.getComponentMap)))
  }

  private[ecs] def unregisterComponent(e: Entity, c: Component) {
    if (componentMap.contains(e)){
      // If the entity still has every required class, the map is rebuilt without the removed
      // component; otherwise the entity leaves silently, with no onRemoveEntity call.
      if(e.has(required))
        componentMap += ((e, createFilledComponentMap(e.getComponentMap)))
      else
        componentMap -= e
    }
  }

  override def warmstart(td: TD, cf: ComponentFinder) {
    for (e <- newEntities) {
      val cm = createFilledComponentMap(e.getComponentMap)
      // onAddEntity runs before the entity is inserted, so during the hook componentMap does not
      // yet contain it.
      onAddEntity(e, cm, td)
      componentMap += ((e, cm))
    }
    newEntities.clear()
  }

  override def teardown() {
    for ((e, cm) <- componentMap)
      onRemoveEntity(e, cm)
  }

  protected def onAddEntity(e: Entity, cm: TCM, td: TD) {}
  protected def onRemoveEntity(e: Entity, cm: TCM) {}

  private[ecs] def registerEntity(e: Entity) {
    newEntities += e
  }

  private[ecs] def unregisterAllEntities() {
    for ((e, cm) <- componentMap)   //todo performance hotspot?
      onRemoveEntity(e, cm)
    componentMap = new collection.immutable.HashMap[Entity, TCM]
  }

  private[ecs] def unregisterEntity(e: Entity) {
    // Only active entities get onRemoveEntity; a still-queued entity is just dropped from the
    // queue.
    componentMap.get(e).foreach(onRemoveEntity(e, _))
    componentMap -= e
    newEntities -= e
  }

  /**
   * Lets a subclass pick a different map type from the entity's components; the returned type
   * selects the constructor and its cached CMPData.
   */
  protected def overrideCMType(input: ru.Type, source: mutable.Map[EntitySystem.CC, Component], m: ru.Mirror): ru.Type = input

  /**
   * Creates a set of components required for this system.</br>
   * **Caution:** Very expensive call.
   */
  private def createRequirements(): Set[CC] = {
    val tcl = classTypeMap.getOrElseUpdate(getClass, typeOf[TCM])
    val cl = tcl.typeSymbol.asClass

    val data = cmpData.getOrElseUpdate(cl, {
      val cm = mirror.reflectClass(cl)
      val ctor = tcl.decl(termNames.CONSTRUCTOR).asMethod
      val ctorm = cm.reflectConstructor(ctor)
      new CMPData(ctor, ctorm)
    })

    val ret = mutable.Set[CC]()

    // For a constructor (p: Position, o: SomeOptional), Position joins the result and SomeOptional
    // is skipped; baseClasses.head is the parameter type's own class.
    data.ctor.paramLists.flatten foreach (x => {
      val classSymbol = x.asTerm.typeSignature.baseClasses.head.asClass
      val requiredClass = mirror.runtimeClass(classSymbol).asInstanceOf[CC]
      //Get the required argument type, either: 0 = Component, 1 = OptionalCMP, 2 = Other
      classSymbolMap.getOrElseUpdate(classSymbol, if (classSymbol.toType <:< tpeComponent) 0 else if(classSymbol.toType <:< tpeOptionalCMP) 1 else 2) match {
        case 0 => ret += requiredClass
        case 1 => //OptionalCMP, ignore
        case _ => println("Something else!")
      }
    })
    ret.toSet
  }

  private def createFilledComponentMap(source: mutable.Map[CC, Component]): TCM = {
    // Re-keys components by class symbol so they can be matched against constructor parameter
    // symbols.
    val typeSource = source.map { case (k, v) => mirror.classSymbol(k) -> v }

    val tcl = overrideCMType(classTypeMap.getOrElseUpdate(getClass, typeOf[TCM]), source, mirror)
    val cl = tcl.typeSymbol.asClass

    val data = cmpData.getOrElseUpdate(cl, {
      val cm = mirror.reflectClass(cl)
      val ctor = tcl.decl(termNames.CONSTRUCTOR).asMethod
      val ctorm = cm.reflectConstructor(ctor)
      new CMPData(ctor, ctorm)
    })

    val constructorArgs = mutable.ArrayBuffer[Any]()
    //Iterate constructor arguments
    data.ctor.paramLists.flatten foreach (x => {
      val classSymbol = x.asTerm.typeSignature.baseClasses.head.asClass

      //Get the required argument type, either: 0 = Component, 1 = OptionalCMP, 2 = Other
      classSymbolMap.getOrElseUpdate(classSymbol, if (classSymbol.toType <:< tpeComponent) 0 else if(classSymbol.toType <:< tpeOptionalCMP) 1 else 2) match {
        case 1 => { //OptionalCMP
          //Do the same as above
          val innerData = cmpData.getOrElseUpdate(classSymbol, {
            val cm = mirror.reflectClass(classSymbol)
            val ctor = classSymbol.toType.decl(termNames.CONSTRUCTOR).asMethod
            val ctorm = cm.reflectConstructor(ctor)
            new CMPData(ctor, ctorm)
          })

          val innerConstructorArgs = mutable.ArrayBuffer[Any]()
          for (innerX <- innerData.ctor.paramLists.flatten) {
            val innerClassSymbol = innerX.asTerm.typeSignature.baseClasses.head.asClass
            if (typeSource.contains(innerClassSymbol))
              innerConstructorArgs += typeSource(innerClassSymbol)
            else
              innerConstructorArgs += null
          }

          val innerTcm = innerData.ctorm(innerConstructorArgs: _*).asInstanceOf[OptionalCMP]
          constructorArgs += innerTcm
        }
        case _ => { //Component or other
          if (typeSource.contains(classSymbol)) { //Typical Component
            constructorArgs += typeSource(classSymbol)
          }
          else { //Might be an interface or abstract class component is implementing
            // Falls back to the first component whose runtime class is assignable to the
            // parameter's class, in the map's iteration order, or null if none matches.
            constructorArgs += (typeSource.find { p => mirror.runtimeClass(classSymbol).isAssignableFrom(mirror.runtimeClass(p._1)) } match {
              case Some(x) => x._2
              case None => null
            })
          }
        }
      }
    })

    // Arguments are added in the order of the constructor's parameter lists, one after another.
    val tcm = data.ctorm(constructorArgs: _*).asInstanceOf[ComponentMap]
    // The built map also keeps an immutable copy of every component the entity had, not only those
    // named by the constructor.
    tcm.map = source.toMap //TODO: Fix to actual class
    tcm.asInstanceOf[TCM]
  }

  override def update(dt: TD, cf: ComponentFinder) {
    // Iterates the immutable map held at loop start, so changes to componentMap during updates do
    // not affect this pass.
    for ((e, cm) <- componentMap) {
      updateEntity(e, dt, cm)
    }
  }

  /**
   * Per-entity work each update, given the map built for that entity.
   */
  def updateEntity(entity: Entity, dt: TD, cm: TCM)

}
