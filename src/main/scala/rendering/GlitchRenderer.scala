/*
 * Applies the waveFont shader to a sprite batch for arbitrary draws whose size the caller passes
 * in. Each begin uploads the current seeds and then gives each seed a one-in-twenty chance to
 * change, so a new value only takes effect on the following begin. end just restores the default
 * shader.
 */
package rendering

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import zenrelia.assets.MShaderProgram

class GlitchRenderer() {
  private var seed = 0f
  private var seed2 = 0f
  private var seed3 = 0f

  private val shader = new MShaderProgram("waveFont")

  def dispose():Unit = {
    shader.dispose()
  }

  def begin(sb:SpriteBatch, alphaBase:Float, drawSizeX:Float, drawSizeY:Float, RGBDisplacementFactor:Float = 1f):Unit = {
    sb.setShader(shader.get)

    shader.get.setUniformf("seed", seed)
    shader.get.setUniformf("seed2", seed2)
    shader.get.setUniformf("seed3", seed3)
    shader.get.setUniformf("alphaBase", alphaBase)
    shader.get.setUniformf("u_drawSize", drawSizeX, drawSizeY)
    shader.get.setUniformf("u_RGBDisplacementFactor", RGBDisplacementFactor)

    if (MathUtils.random() < 0.05f)
      seed = MathUtils.random()

    if (MathUtils.random() < 0.05f)
      seed2 = MathUtils.randomTriangular()

    if (MathUtils.random() < 0.05f)
      seed3 = MathUtils.randomTriangular()
  }

  def end(sb:SpriteBatch):Unit = {
    sb.setShader(null)
  }
}
