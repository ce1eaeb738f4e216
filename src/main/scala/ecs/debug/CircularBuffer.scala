/*
 * Ring buffer that overwrites its oldest slot once full.
 */
package ecs.debug

import scala.collection.mutable.ArrayBuffer

class CircularBuffer[T](val size: Int) (implicit  mf: Manifest[T]){
  private val arr = new ArrayBuffer[T]()
  /**
   * Starting at size - 1 makes the first push wrap to index 0; with size 3, pushes fill slots 0,
   * 1, 2, then 0 again.
   */
  private var cursor: Int = size - 1

  def push(value: T): Unit = {
    cursor = cursor + 1

    cursor = cursor % size

    if(arr isDefinedAt cursor)
      arr(cursor) = value
    else
      arr append value
  }

  def getCurrent = arr(cursor)
  def getArray = arr
}
