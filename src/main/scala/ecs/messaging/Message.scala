package ecs.messaging

/** Base messaging class. The user is allowed to define and use their own messages to communicate internally within the Engine.
 *  A message must be consumed by a system once, unless it is permanent, in which case it remains available indefinitely, but by
 *  default for only 10 engine ticks.
 */
class Message(val permanent: Boolean = false){
  /**
   * Only ever set to true here, so a consumed message stays consumed.
   */
  private var consumed = false
  def consume(): Unit = consumed = true // Can be overriden to make messages only consumeable, e.g., by certain systems
  def isConsumed: Boolean = consumed
}
