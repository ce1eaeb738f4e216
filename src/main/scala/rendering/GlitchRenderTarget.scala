/*
 * A render target backed by a half-window-size RGBA framebuffer with linear filtering and edge
 * clamping, bound through the shared framebuffer stack. begin clears colour and depth to opaque
 * blue whatever the clear flag is. preRender drops any custom shader so the batch draws with its
 * default.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.{GL20, Pixmap, Texture}
import systems.Camera

class GlitchRenderTarget(fbStack:FrameBufferStack)
  extends RenderTarget[FrameBufferWrapper](fbStack) {

  override def begin(sb:SpriteBatch,clear:Boolean):Unit = {
    val overrideClear = true

    fbStack.begin(target)

    if (overrideClear) {
      Gdx.gl.glDepthMask(true)
      Gdx.gl.glClearColor(0f, 0f, 1f, 1f)
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
      Gdx.gl.glDepthMask(false)
    }
  }

  override def createFramebuffer():FrameBufferWrapper = {
    // Integer division, so a 1281-pixel-wide window gives a 640-pixel-wide buffer.
    val fb = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth / 2, Gdx.graphics.getHeight / 2, false)
    fb.getColorBufferTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    fb.getColorBufferTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
    new FrameBufferWrapper(fb)
  }

  override def preRender(sb:SpriteBatch,camera:Camera, sizeX:Float, sizeY:Float):Unit = {
    sb.setShader(null)
  }
}
