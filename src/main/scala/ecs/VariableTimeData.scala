package ecs

import ecs.utils.Tick

/**
 * Contains information about time and intervals. Object of this class is passed on to each System on the update call.
 * This version of TimeData is passed on to [[ecs.system.VariableSystem]]s.
 *
 * @constructor Creates an updated version of TimeData
 * @param _timestamp : Long        Saved Long.Maxvalue minus System Time in Nanoseconds befor this Component was created.
 * @param dt : Float               Time elapsed since last Tick.
 * @param tickFraction : Float     Fraction of time relativ to the last Ticks dt.
 * @param tick : Tick              The internal Tick of this System.
 * @param overall : Float          Time it took to go through the entire GameEngine Tick.
 */
class VariableTimeData(val _timestamp : Long,
                      val dt : Float,
                      val tickFraction : Float,
                      val tick : Tick,
                      val overall : Float
                     ) extends TimeData
