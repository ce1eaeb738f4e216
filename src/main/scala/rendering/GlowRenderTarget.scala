/*
 * Collects glow content in a full-window framebuffer and composites a blurred copy onto whichever
 * framebuffer is active. begin/end, or clear, bind the glow buffer through the shared stack.
 * render then blurs the glow buffer vertically into intermediateTarget1 and draws that back with a
 * horizontal blur, both passes blending additively. On resize the buffers are recreated and the
 * existing wrappers repointed, so the stack keeps seeing the same wrapper objects.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.{SpriteBatch, TextureRegion}
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.{GL20, OrthographicCamera, Pixmap, Texture}
import com.badlogic.gdx.math.{Matrix4, Vector2}
import zenrelia.assets.MShaderProgram
import systems.Camera

class GlowRenderTarget(fbStack:FrameBufferStack, hasDepth:Boolean, glowScale:Float)
  extends IRenderTarget {

  /**
   * Scale factor for buffer sizes and draw offsets. At 1, every buffer matches the window.
   */
  private val samples = 1f
  private var glowTarget = new FrameBuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth * samples).toInt, (Gdx.graphics.getHeight * samples).toInt, hasDepth)
  private var intermediateTarget1 = new FrameBuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth * samples).toInt, (Gdx.graphics.getHeight * samples).toInt, hasDepth)
  private var intermediateTarget2 = new FrameBuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth * samples).toInt, (Gdx.graphics.getHeight * samples).toInt, hasDepth)

  /**
   * resize swaps the fb inside these wrappers instead of replacing them, so identity comparisons
   * in the stack keep matching.
   */
  private val glowTargetWrapper = new FrameBufferWrapper(glowTarget)
  private val intermediateTarget1Wrapper = new FrameBufferWrapper(intermediateTarget1)
  private val intermediateTarget2Wrapper = new FrameBufferWrapper(intermediateTarget2)

  private var fboRegion = new TextureRegion(glowTarget.getColorBufferTexture)
  // Framebuffer textures are upside down relative to batch drawing, so the region is flipped
  // vertically.
  fboRegion.flip(false, true)

  private val blurShader = new MShaderProgram("blur")

  def update(dt:Float):Unit = {}

  /**
   * With clear, colour and depth reset to transparent black, so only content drawn after this call
   * glows. Depth writes are left enabled.
   */
  def begin(sb:SpriteBatch,clear:Boolean):Unit = {
    fbStack.begin(glowTargetWrapper)

    if (clear) {
      Gdx.gl.glDepthMask(true)
      Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    }
  }

  /**
   * Clears the glow buffer without leaving it bound; the stack re-binds whatever was active
   * before.
   */
  def clear(sb:SpriteBatch):Unit = {
    fbStack.begin(glowTargetWrapper)
    Gdx.gl.glDepthMask(true)
    Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    fbStack.end(glowTargetWrapper)
  }

  def end(sb:SpriteBatch):Unit = {
    fbStack.end(glowTargetWrapper)
    // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, the normal alpha blend.
    sb.setBlendFunction(770, 771)
  }

  /**
   * Rebuilds all three buffers at the new size. Unlike at construction, their textures also get
   * mirrored-repeat wrapping.
   */
  def resize(width:Int, height:Int):Unit = {
    glowTarget.dispose()
    intermediateTarget1.dispose()
    intermediateTarget2.dispose()

    glowTarget = new FrameBuffer(Pixmap.Format.RGBA8888, (width * samples).toInt, (height * samples).toInt,
      hasDepth)
    intermediateTarget1 = new FrameBuffer(Pixmap.Format.RGBA8888, (width * samples).toInt, (height * samples).toInt,
      hasDepth)
    intermediateTarget2 = new FrameBuffer(Pixmap.Format.RGBA8888, (width * samples).toInt, (height * samples).toInt,
      hasDepth)

    glowTarget.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat)
    intermediateTarget1.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat)
    intermediateTarget2.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat)

    glowTargetWrapper.fb = glowTarget
    intermediateTarget1Wrapper.fb = intermediateTarget1
    intermediateTarget2Wrapper.fb = intermediateTarget2

    fboRegion = new TextureRegion(glowTarget.getColorBufferTexture)
    fboRegion.flip(false, true)
  }

  def dispose():Unit = {
    glowTarget.dispose()
    intermediateTarget1.dispose()
    intermediateTarget2.dispose()

    blurShader.dispose()
  }

  /**
   * Vertical pass: sets dir (0,1), the radius and the visible world height, then draws the glow
   * texture into the cleared target additively. The flush makes the batch render before the target
   * is unbound.
   */
  private def blurStart(outerSB:SpriteBatch, target:IFrameBuffer, blurRadiusY:Float, sizeY:Float):Unit = {
    // blur y of the glow target into the given target
    blurShader.get.setUniformf("dir", 0f, 1f)
    blurShader.get.setUniformf("radius", blurRadiusY)
    blurShader.get.setUniformf("resolution", sizeY)

    fbStack.begin(target)

    Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)

    fboRegion.setTexture(glowTarget.getColorBufferTexture)

    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
    // The temporary camera is centred on the origin, so minus half the window size puts the
    // texture's corner at the viewport corner; a 1280x720 window draws at (-640,-360).
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth/2*samples, -Gdx.graphics.getHeight/2*samples)
    outerSB.flush()

    fbStack.end(target)
  }

  /**
   * Two extra passes for a stronger blur: horizontal from sourceTarget into intermediate, then
   * vertical back into sourceTarget, each clearing its destination first.
   */
  private def blurAdditionalPass(outerSB:SpriteBatch, sourceTarget:FrameBufferWrapper, intermediate:FrameBufferWrapper, blurRadiusX:Float, sizeX:Float, blurRadiusY:Float, sizeY:Float):Unit = {

    blurShader.get.setUniformf("dir", 1f, 0f)
    blurShader.get.setUniformf("radius", blurRadiusX)
    blurShader.get.setUniformf("resolution", sizeX)

    // blur x from the source target into the intermediate
    fbStack.begin(intermediate)

    Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)

    fboRegion.setTexture(sourceTarget.fb.getColorBufferTexture)
    fboRegion.getTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth/2*samples, -Gdx.graphics.getHeight/2*samples)
    outerSB.flush()

    fbStack.end(intermediate)

    blurShader.get.setUniformf("dir", 0f, 1f)
    blurShader.get.setUniformf("radius", blurRadiusY)
    blurShader.get.setUniformf("resolution", sizeY)

    // blur y back into original
    fbStack.begin(sourceTarget)

    Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)

    fboRegion.setTexture(intermediate.fb.getColorBufferTexture)
    fboRegion.getTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth/2*samples, -Gdx.graphics.getHeight/2*samples)
    outerSB.flush()

    fbStack.end(sourceTarget)
  }

  private def blurEnd(outerSB:SpriteBatch, source:FrameBuffer, blurRadiusX:Float, sizeX:Float, bottomLeft:Vector2, topRight:Vector2, bottomRight:Vector2, topLeft:Vector2):Unit = {

    // blur x of the source while adding it to the current framebuffer

    fboRegion.setTexture(source.getColorBufferTexture)

    blurShader.get.setUniformf("dir", 1f, 0f)
    blurShader.get.setUniformf("radius", blurRadiusX)
    blurShader.get.setUniformf("resolution", sizeX)

    outerSB.draw(fboRegion, -Gdx.graphics.getWidth/2*samples, -Gdx.graphics.getHeight/2*samples)

    // SpriteBatch flushes pending sprites when the blend function changes, so the draw above is
    // still composited additively before normal alpha blending is restored.
    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
  }

  /**
   * Saves the caller's projection, switches to a window-sized orthographic camera for full-screen
   * quads, and restores the projection at the end. The caller's camera only measures the visible
   * world extent, and sizeX and sizeY become the shader's resolution.
   */
  def render(outerSB:SpriteBatch,camera:Camera):Unit = {
    val pCopy = new Matrix4(outerSB.getProjectionMatrix)

    val tmpCamera = new OrthographicCamera(Gdx.graphics.getWidth * samples, Gdx.graphics.getHeight * samples)

    outerSB.setShader(blurShader.get)
    outerSB.setProjectionMatrix(tmpCamera.combined)

    // Screen y grows downward, so screen (0, height) unprojects to the bottom-left world corner.
    val bottomLeft = camera.unproject(new Vector2(0, Gdx.graphics.getHeight))
    val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, 0))
    val bottomRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, Gdx.graphics.getHeight))
    val topLeft = camera.unproject(new Vector2(0, 0))

    val sizeX = topRight.x - bottomLeft.x
    val sizeY = topRight.y - bottomLeft.y
    // A larger glowScale gives a smaller radius; glowScale 2 sets the radius to 0.5.
    val blurRadiusX = 1f / glowScale
    val blurRadiusY = 1f / glowScale

    blurStart(outerSB, intermediateTarget1Wrapper, blurRadiusY, sizeY)
    blurEnd(outerSB, intermediateTarget1, blurRadiusX, sizeX, bottomLeft, topRight, bottomRight, topLeft)

    outerSB.setShader(null)
    outerSB.setProjectionMatrix(pCopy)
  }
}
