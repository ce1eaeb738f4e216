package ecs.messaging

import ecs.utils.Tick
import scala.collection.mutable.Queue
import scala.reflect.ClassTag

class MessageManager(){

  /**
   * Each message is stored with the tick current at push time, in push order.
   */
  private val queue : Queue[(Tick, Message)] = new Queue()
  private var tick = new Tick(0)

  /**
   * Stamped with the last value given to setTick, so set the tick before pushing this step's
   * messages.
   */
  def push(m : Message) = queue += ((tick, m))

  /* TODO: Change return type and add optional mapping function to specify what is returned by this method, in order to
   * avoid double iteration in all consume methods
   */

  def consumeAll(predicate : Message=>Boolean) : Iterable[Message] = queue.dequeueAll(t=>predicate(t._2)).map{t => t._2.consume(); t._2}

  /**
   * isInstance also matches subclasses of X. Every match is removed and marked consumed.
   */
  def consumeAll[X<:Message :ClassTag] : Iterable[X] = queue.dequeueAll(t=>implicitly[ClassTag[X]].runtimeClass.isInstance(t._2)).map{t => t._2.consume(); t._2.asInstanceOf[X]}

  def consumeOne[X<:Message :ClassTag] = queue.dequeueFirst(t=>implicitly[ClassTag[X]].runtimeClass.isInstance(t._2)).map{t => t._2.consume(); t._2.asInstanceOf[X]}

  /**
   * All matching messages are removed and consumed, though only the last one in queue order is
   * returned.
   */
  def consumeAllGetLatest[X<:Message : ClassTag] = {
    val tmp = consumeAll[X]
    tmp.lastOption
  }

  /**
   * Matches are neither removed nor marked consumed.
   */
  def getAll[X<:Message :ClassTag] : Iterable[X] = queue.filter(t=>implicitly[ClassTag[X]].runtimeClass.isInstance(t._2)).map{_._2.asInstanceOf[X]}

  def consumeAllP[X<:Message :ClassTag](predicate : X=>Boolean) : Iterable[X] = queue.dequeueAll(t=>implicitly[ClassTag[X]].runtimeClass.isInstance(t._2) && predicate(t._2.asInstanceOf[X])).map{t => t._2.consume(); t._2.asInstanceOf[X]}

  /** Removes all messages that are more than 10 engine ticks old and NOT permanent */
  def clearOld() = queue.dequeueAll(t=> !t._2.permanent && t._1 < new Tick(tick.value-10))

  def setTick(t : Tick) = tick = t

  /** Empties the message queue completely. */
  def clear() = queue.clear

}
