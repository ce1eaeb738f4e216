/*
 * A ring buffer of the last depth key states. add overwrites the oldest slot, get returns the
 * newest, and trueOnce is true if any stored state is true.
 */
package control

class KeyMemory(depth: Int) {
  private val memory = new Array[Boolean](depth)
  for (i <- memory.indices) {
    memory(i) = false
  }
  private var pointer = 0

  def add(v: Boolean): Unit = {
    // The pointer moves before the write, so with depth 3 the first add fills slot 1 and the third
    // add fills slot 0.
    pointer = (pointer+1) % depth
    memory(pointer) = v
  }

  def set(other: KeyMemory): Unit = {
    assert(other.memory.length == memory.length)
    pointer = other.pointer
    other.memory.copyToArray(memory)
  }

  def get: Boolean = memory(pointer)

  def trueOnce: Boolean = memory.exists(v => v)
}
