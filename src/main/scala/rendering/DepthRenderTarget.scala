/*
 * Render target whose framebuffer is a screen-sized RGBA8888 MyDepthFrameBuffer, supplied to the
 * RenderTarget base through createFramebuffer; preRender only resets the batch to its default
 * shader.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics._
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import systems.Camera

class DepthRenderTarget(fbStack:FrameBufferStack) extends RenderTarget[MyDepthFrameBuffer](fbStack) {

  override def createFramebuffer():MyDepthFrameBuffer = {
    new MyDepthFrameBuffer(Pixmap.Format.RGBA8888,Gdx.graphics.getWidth,Gdx.graphics.getHeight)
  }
  def preRender(sb:SpriteBatch,camera:Camera,sizeX:Float,sizeY:Float){
    sb.setShader(null)
  }
}
