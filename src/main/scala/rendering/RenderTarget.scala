/*
 * Wraps a framebuffer as a drawing target. Begin and end route drawing through the shared
 * framebuffer stack, and render draws the colour texture back with the outer sprite batch.
 * Subclasses supply the framebuffer and a preRender hook that runs before that draw, and resize
 * replaces both the framebuffer and its texture region.
 */
package rendering

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.{Gdx, graphics}
import config.Config
import systems.Camera

/**
  * RenderTarget wraps everything needed to use a framebuffer as such
  */
trait IRenderTarget extends Disposable{
  /**
    * Start rendering to the target
    */
  def begin(sb: graphics.g2d.SpriteBatch, clear: Boolean)

  /**
    * Stop rendering to the target
    */
  def end(sb: graphics.g2d.SpriteBatch)

  def update(dt: Float)

  def render(outerSB: graphics.g2d.SpriteBatch, camera: Camera)

  def clear(sb: graphics.g2d.SpriteBatch)

  def resize(width: Int, height: Int): Unit

  def dispose(): Unit

}

/**
  *
  * @tparam FB Generic type of framebuffer
  */
abstract class RenderTarget[FB <: IFrameBuffer](fbStack: FrameBufferStack) extends IRenderTarget{
  /**
   * Created during construction, so a subclass's createFramebuffer runs before that subclass's own
   * fields are initialised.
   */
  protected[rendering] var target: FB = createFramebuffer()
  protected var fboRegion = new TextureRegion(target.getColorBufferTexture)
  // Framebuffer textures are stored bottom-up, so the region is flipped vertically to draw
  // upright.
  fboRegion.flip(false, true)

  protected def createFramebuffer() : FB

  def begin(sb: graphics.g2d.SpriteBatch, clear: Boolean): Unit = {
    fbStack.begin(target)
    if(clear){
      // Depth writes are enabled for the clear, since glClear leaves the depth buffer alone while
      // the mask is off; they are then turned off for the drawing that follows.
      Gdx.gl.glDepthMask(true)
      Gdx.gl.glClearColor(0, 0, 0, 0)
      Gdx.gl.glClear(graphics.GL20.GL_COLOR_BUFFER_BIT | graphics.GL20.GL_DEPTH_BUFFER_BIT)
      Gdx.gl.glDepthMask(false)
    }
  }

  def update(dt: Float): Unit = {

  }

  def clear(sb: graphics.g2d.SpriteBatch): Unit = {
    fbStack.begin(target)
    Gdx.gl.glDepthMask(true)
    Gdx.gl.glClearColor(0, 0, 0, 0)
    Gdx.gl.glClear(graphics.GL20.GL_COLOR_BUFFER_BIT | graphics.GL20.GL_DEPTH_BUFFER_BIT)
    fbStack.end(target)
  }

  def end(sb: graphics.g2d.SpriteBatch): Unit = {
    fbStack.end(target)

    sb.setBlendFunction(graphics.GL20.GL_SRC_ALPHA, graphics.GL20.GL_ONE_MINUS_SRC_ALPHA)
  }



  def resize(width: Int, height: Int): Unit = {
    target.dispose()
    target = createFramebuffer()
    // The region must be rebuilt because the old one refers to the disposed texture.
    fboRegion = new TextureRegion(target.getColorBufferTexture)
    fboRegion.flip(false, true)
  }

  def getTarget: FB= target

  def dispose(): Unit = {
    target.dispose()
  }

  def preRender(sb: graphics.g2d.SpriteBatch, camera: systems.Camera, sizeX: Float, sizeY: Float)

  def render(outerSB: graphics.g2d.SpriteBatch, camera: systems.Camera): Unit = {
    // Unprojecting the screen corners gives the world rectangle in view; screen y runs downward,
    // so height marks the bottom.
    val bottomLeft = camera.unproject(new Vector2(0, Gdx.graphics.getHeight))
    val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, 0))
    val sizeX = topRight.x - bottomLeft.x
    val sizeY = topRight.y - bottomLeft.y

    preRender(outerSB, camera, sizeX, sizeY)

    Gdx.gl20.glDisable(graphics.GL20.GL_DEPTH_TEST)
    Gdx.gl.glDepthMask(true)
    // Scaling by Config.PixelPerMeter converts the world rectangle into the batch's pixel units.
    outerSB.draw(fboRegion, bottomLeft.x * Config.PixelPerMeter, bottomLeft.y * Config.PixelPerMeter, sizeX * Config.PixelPerMeter, sizeY * Config.PixelPerMeter)
    outerSB.flush()
    outerSB.setShader(null)
    outerSB.setBlendFunction(graphics.GL20.GL_SRC_ALPHA, graphics.GL20.GL_ONE_MINUS_SRC_ALPHA)
  }
}
