/*
 * Lists the runtime classes of every descendant of a sealed type through Scala runtime reflection,
 * or returns None when the type is not sealed.
 */
package reflection

object ReflectionUtils {

  def sealedDescendants[Root: scala.reflect.runtime.universe.TypeTag]: Option[List[Class[_ <: Root]]] = {
    val symbol = scala.reflect.runtime.universe.typeOf[Root].typeSymbol
    // The compiler-internal symbol exposes isSealed and sealedDescendants, which the public API
    // lacks.
    val internal = symbol.asInstanceOf[ scala.reflect.internal.Symbols#Symbol]
    val m = scala.reflect.runtime.universe.runtimeMirror(getClass.getClassLoader)
    if (internal.isSealed)
      Some(
        (internal.sealedDescendants.map(_.asInstanceOf[scala.reflect.runtime.universe.Symbol]) - symbol)
          .map(sym => m.runtimeClass(sym.asClass).asInstanceOf[Class[_ <: Root]])
          .toList)
    else None
  }
}
