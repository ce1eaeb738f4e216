/*
 * Tracks which framebuffer is bound when buffers are nested. begin on a new buffer ends the active
 * one and pushes it, and end on the active buffer pops and re-begins the most recently pushed one.
 * Calls must be balanced in last-in, first-out order.
 */
package rendering

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FrameBuffer

import scala.collection.immutable.Stack

trait IFrameBuffer {
  def begin(): Unit

  def end(): Unit

  def getColorBufferTexture: Texture

  def dispose(): Unit
}

class FrameBufferWrapper(var fb:FrameBuffer) extends IFrameBuffer {

  override def begin(): Unit = fb.begin()

  override def end(): Unit = fb.end()

  override def getColorBufferTexture:Texture = fb.getColorBufferTexture

  override def dispose():Unit = fb.dispose()
}

class FrameBufferStack {
  private var stack: Stack[IFrameBuffer] = Stack()
  private var active:IFrameBuffer = null

  def begin(fb:IFrameBuffer):Unit = {
    assert(fb != null)
    assert(!stack.contains(fb))

    if (active != null) {
      stack = stack.push(active)
      active.end()
    }
    active = fb
    fb.begin()
  }

  def end(fb:IFrameBuffer):Unit = {
    assert(fb != null)
    assert(active == fb)

    active.end()

    if (stack.nonEmpty) {
      // pop2 returns the top and the remaining stack. For example, after begin(A) then begin(B),
      // end(B) re-binds A and leaves the stack empty.
      val (top,others) = stack.pop2
      active = top
      stack = others
      active.begin()
    } else {
      active = null
    }
  }
}
