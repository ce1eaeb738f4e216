/*
 * Offscreen render target with 4x multisampled colour renderbuffers and optional depth
 * renderbuffers, resolved by a blit into a plain FrameBuffer. Call begin, draw, call end, then
 * call downsample before reading getColorBufferTexture. The constructor ends with the default
 * framebuffer bound.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.{GL20, GL30, Pixmap, Texture}
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.utils.BufferUtils

/**
 * Framebuffer with multisampled colour (and depth) renderbuffers; downsample resolves them into a
 * plain framebuffer, whose texture getColorBufferTexture returns. Needs a GL 3 context.
 */
class MultisampleFramebuffer(format: Pixmap.Format, width: Int, height: Int, hasDepth: Boolean) extends IFrameBuffer {
  private val samples = 4
  private val gl = Gdx.gl30
  private val resolved = new FrameBuffer(format, width, height, false)
  private val handle = gl.glGenFramebuffer()
  private val colorBuffer = gl.glGenRenderbuffer()
  /**
   * This is 0 when hasDepth is false, and the depth buffer is then never created or deleted.
   */
  private val depthBuffer = if (hasDepth) gl.glGenRenderbuffer() else 0
  /**
   * Receives the current framebuffer binding in downsample. Its 16 ints leave room for any
   * glGetIntegerv result.
   */
  private val bound = BufferUtils.newIntBuffer(16)

  gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, handle)
  gl.glBindRenderbuffer(GL20.GL_RENDERBUFFER, colorBuffer)
  gl.glRenderbufferStorageMultisample(GL20.GL_RENDERBUFFER, samples, GL30.GL_RGBA8, width, height)
  gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, GL20.GL_RENDERBUFFER, colorBuffer)
  if (hasDepth) {
    gl.glBindRenderbuffer(GL20.GL_RENDERBUFFER, depthBuffer)
    gl.glRenderbufferStorageMultisample(GL20.GL_RENDERBUFFER, samples, GL30.GL_DEPTH_COMPONENT24, width, height)
    gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER, GL20.GL_DEPTH_ATTACHMENT, GL20.GL_RENDERBUFFER, depthBuffer)
  }
  // Unbinding here keeps construction from redirecting later drawing into this framebuffer.
  gl.glBindRenderbuffer(GL20.GL_RENDERBUFFER, 0)
  gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0)

  def begin(): Unit = {
    gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, handle)
    gl.glViewport(0, 0, width, height)
  }

  def end(): Unit = {
    gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0)
    // Resets the viewport to the whole back buffer, not to whatever viewport was set before begin.
    gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth, Gdx.graphics.getBackBufferHeight)
  }

  /**
   * Resolves the samples into the texture; the framebuffer bound before stays bound.
   */
  def downsample(): Unit = {
    gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, bound)
    gl.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, handle)
    gl.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, resolved.getFramebufferHandle)
    // Only colour is resolved, so multisampled depth never reaches the texture. Both sizes match,
    // so NEAREST does no filtering.
    gl.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL20.GL_COLOR_BUFFER_BIT, GL20.GL_NEAREST)
    // Binding GL_FRAMEBUFFER sets both the read and draw targets back to the saved framebuffer.
    gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, bound.get(0))
  }

  def getColorBufferTexture: Texture = resolved.getColorBufferTexture

  def dispose(): Unit = {
    resolved.dispose()
    gl.glDeleteRenderbuffer(colorBuffer)
    if (hasDepth) gl.glDeleteRenderbuffer(depthBuffer)
    gl.glDeleteFramebuffer(handle)
  }
}
