package ecs

abstract class OptionalCMP {
}

/**
 * Internal helper rapresentation of an Aspect.
 *
 * ==Overview==
 * Provides algorithms for matching Components inside a map against the description defined by this Aspect.
 */
abstract class ComponentMap {
    var map: Map[Class[_ <: Component], Component] = null

    /**
     * Matches only the exact runtime class, never a subclass; map must be assigned first.
     */
    def find[D <: Component](cc: Class[D]): Option[D] = map.get(cc) match {
        case Some(c) => Option(c.asInstanceOf[D])
        case None => None
    }
}
