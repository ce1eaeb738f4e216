package ecs

import ecs.utils.Tick

/**
 * Marker trait with no members; callers must narrow to FixedTimeData or VariableTimeData to read
 * any field.
 */
trait TimeData

/**
 * Contains information about time and intervals. Object of this class is passed on to each System on the update call.
 * This version of TimeData is passed on to [[ecs.system.FixedSystem]]s.
 *
 * @constructor Creates an updated version of TimeData
 * @param _timestamp : Long    Saved Long.Maxvalue minus System Time in Nanoseconds befor this Component was created.
 * @param tick : Tick          The internal Tick of this System.
 */
class FixedTimeData(
                   val _timestamp : Long,
                   val tick : Tick
                   ) extends TimeData
