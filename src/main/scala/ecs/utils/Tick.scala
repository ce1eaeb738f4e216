/*
 * Wraps a tick number as a value class with arithmetic, ordering and Long ranges. Implicit
 * conversions in the companion let Long and Tick stand in for each other.
 */
package ecs.utils

import scala.collection.immutable.NumericRange

object Tick {
  def apply(value: Long): Tick = new Tick(value)
  implicit def long2Tick(value: Long): Tick = new Tick(value)
  implicit def tick2Long(t: Tick): Long = t.value
  /**
   * On equal values b is returned.
   */
  def max(a: Tick, b:Tick):Tick = if(a.value > b.value) a else b
}

/**
  * represents the tick number. Can be negative.
  */
final class Tick(val value: Long) extends AnyVal with Ordered[Tick]{
  def - (i:Tick):Tick = new Tick(value-i.value)
  def + (i:Tick):Tick = new Tick(value+i.value)
  def toFloat(): Float= value.toFloat
  /**
   * Steps by one, so Tick(2) until Tick(5) yields 2, 3, 4.
   */
  def until(end:Tick): NumericRange.Exclusive[Long] = Range.Long(value, end.value, 1L)
  def to(end:Tick): NumericRange.Inclusive[Long] = Range.Long.inclusive(value, end.value, 1L)
  def unary_-(): Tick = new Tick(-value)

  def compare(i:Tick): Int = value.compareTo(i.value)
  override def toString(): String= value.toString
}
