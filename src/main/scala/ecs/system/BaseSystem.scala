package ecs.system

import ecs.TimeData

/** The plain-ol' System class which is essentially an `update` function, with some additional functionalities to make it
 *  easier for the user in terms of communicating with the Engine.
 */
abstract class BaseSystem[TD<:TimeData] extends System[TD]{
}
