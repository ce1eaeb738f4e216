/*
 * Draws a multisampled offscreen framebuffer to the screen through a post-processing shader with
 * RGB separation, noise, CRT and glitch-texture inputs. Each update decays three effect strengths
 * and adds the boosts read from the message manager. Render then measures the visible world area,
 * lets preRender downsample the target and set the uniforms, and draws a full-screen quad with the
 * screen camera.
 */
package rendering

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.{GL20, Pixmap}
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.Gdx
import ecs.messaging.{Message, MessageManager}
import zenrelia.assets.MShaderProgram
import rendering.PostprocessRenderTarget.{BoostDesaturationM, BoostDisplacementM, BoostRGBSeparationM}
import systems.{Camera, ScreenCameraS, WorldCamera}

/**
 * Other code posts these messages; each strength is added to the matching effect on the next
 * update.
 */
object PostprocessRenderTarget{

  case class BoostRGBSeparationM(strength: Float) extends Message

  case class BoostDisplacementM(strength: Float) extends Message

  case class BoostDesaturationM(strength: Float) extends Message

}

class PostprocessRenderTarget(fbStack: FrameBufferStack, glitchRT: GlitchRenderTarget, mm: MessageManager, screenCamera: ScreenCameraS) extends RenderTarget[MultisampleFramebuffer](fbStack) {
  /**
   * Noise seeds for the shader; preRender re-rolls each with a 10% chance per call, so the noise
   * changes at irregular moments.
   */
  private var seed = MathUtils.random()
  private var seed2 = MathUtils.random()
  private var dirBase: Float = 0
  private var overall = 0f
  private var RGBOffsetStrength = 0f
  private var displacementStrength = 0f
  private var desaturation = 0f

  private val shader = new MShaderProgram("postProcess")

  override def createFramebuffer(): MultisampleFramebuffer = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth, Gdx.graphics.getHeight, true)

  override def dispose(): Unit = {
    super.dispose()
    shader.dispose()
  }

  override def update(dt: Float): Unit = {
    overall += dt
    // The colour directions stay at fixed angles: 2 radians for red and 5 radians for green.
    dirBase = 0f + 2
    // Each update decays the strength by a factor of dt*6 before boosts are added and the sum is
    // clamped to 0..500; at 60 fps a strength of 100 drops to about 90.4.
    if (RGBOffsetStrength > 0f) RGBOffsetStrength -= dt * RGBOffsetStrength * 6

    for (m <- mm.consumeAll[BoostRGBSeparationM]) {
      RGBOffsetStrength += m.strength
    }
    RGBOffsetStrength = MathUtils.clamp(RGBOffsetStrength, 0f, 500f)

    if (displacementStrength > 0f) displacementStrength -= dt * displacementStrength * 3
    for (m <- mm.consumeAll[BoostDisplacementM]) {
      displacementStrength += m.strength
    }
    displacementStrength = MathUtils.clamp(displacementStrength, 0f, 2f)

    // Desaturation has no clamp here; preRender clamps only the value it sends to the shader, to
    // 0..1.
    if (desaturation > 0f) desaturation -= dt * desaturation * 10
    for (m <- mm.consumeAll[BoostDesaturationM]) {
      desaturation += m.strength
    }
  }
  def preRender(sb: SpriteBatch, camera: Camera, sizeX: Float, sizeY: Float) {
    target.downsample()
    sb.setShader(shader.get)
    val cameraVelocity = camera.asInstanceOf[WorldCamera].getVelocityXY
    //RGB shift
    val xRGBOffset = Gdx.graphics.getWidth() * 1f * camera.asInstanceOf[WorldCamera].getZoom  / (2f + RGBOffsetStrength + cameraVelocity / 100f) / (1)
    val yRGBOffset = Gdx.graphics.getHeight() * 1f * camera.asInstanceOf[WorldCamera].getZoom /  (1f + RGBOffsetStrength + cameraVelocity / 100f) / (1)
    shader.get.setUniformf("dirRed", MathUtils.cos(dirBase) / xRGBOffset,
      MathUtils.sin(dirBase) / yRGBOffset)
    shader.get.setUniformf("dirGreen", MathUtils.cos(dirBase * 2 + 1) / xRGBOffset,
      MathUtils.sin(dirBase * 2 + 1) / yRGBOffset)

    //noise
    shader.get.setUniformf("seed", seed)
    shader.get.setUniformf("seed2", seed2)

    //CRT effects
    shader.get.setUniformf("screenSizeWorld", sizeX, sizeY)
    shader.get.setUniformf("screenSizePixel", Gdx.graphics.getWidth(), Gdx.graphics.getHeight())

    shader.get.setUniformf("displacementBoost", displacementStrength)

    shader.get.setUniformf("desaturation", MathUtils.clamp(desaturation, 0f, 1f))

    //Glitch texture
    val glitchTexture = glitchRT.target.getColorBufferTexture
    // The glitch texture goes on unit 1, and the active unit is then reset to 0 so the sprite
    // batch keeps binding its own texture there.
    Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1)
    glitchTexture.bind()
    try {
      shader.get.setUniformi("u_texture2", 1)
    } catch {
      // sometimes, the texture get optimized away and therefore cannot be set.
      case iae: IllegalArgumentException =>
    }
    Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0)


    if(MathUtils.random() < 0.1f) seed = MathUtils.random()
    if(MathUtils.random() < 0.1f) seed2 = MathUtils.random()

  }

  override def render(outerSB: SpriteBatch, camera: Camera) {
    val bottomLeft = camera.unproject(new Vector2(0, Gdx.graphics.getHeight))
    val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, 0))
    val sizeX = topRight.x - bottomLeft.x
    val sizeY = topRight.y - bottomLeft.y

    preRender(outerSB, camera, sizeX, sizeY)

    outerSB.setProjectionMatrix(screenCamera.combinedMatrix)
    Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)
    Gdx.gl.glDepthMask(true)
    // Unlike the base render, the quad sits in screen-camera coordinates, starting at
    // -width/2,-height/2 at full pixel size.
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight())
    outerSB.flush()
    outerSB.setShader(null)
    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
  }
}
