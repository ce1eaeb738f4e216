/*
 * Draws text through the waveFont shader, with seeds that drift randomly between frames. Callers
 * use begin to install the shader and set its uniforms, render to lay out and draw a string, then
 * end to remove the shader and perhaps reseed. The layout is cached and rebuilt only when the
 * string, color or alignment changes. Its size feeds getWidth/getHeight and u_drawSize, so begin
 * uses the layout from the most recent render call.
 */
package rendering

import com.badlogic.gdx.graphics.g2d.{GlyphLayout, SpriteBatch}
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import zenrelia.assets.{MBitmapFont, MShaderProgram}
import zenrelia.draw.DU

class GlitchFontRender(private val font:MBitmapFont) {
  private var seed = 0f
  private var seed2 = 0f
  private var seed3 = 0f

  private var glyphHash = ""
  private var glyphLayout:GlyphLayout = null

  private val shader = new MShaderProgram("waveFont")

  def dispose():Unit = {
    shader.dispose()
  }

  def begin(sb:SpriteBatch, alphaBase:Float, RGBDisplacementFactor:Float = 1f):Unit = {
    sb.setShader(shader.get)

    shader.get.setUniformf("seed", seed)
    shader.get.setUniformf("seed2", seed2)
    shader.get.setUniformf("seed3", seed3)

    if (glyphLayout != null)
      shader.get.setUniformf("u_drawSize", glyphLayout.width, glyphLayout.height)

    shader.get.setUniformf("alphaBase", alphaBase)
    shader.get.setUniformf("u_RGBDisplacementFactor", RGBDisplacementFactor)
  }

  def end(sb:SpriteBatch):Unit = {
    sb.setShader(null)

    // Each seed independently has a one-in-ten chance per end call of changing, so the distortion
    // jumps now and then rather than every frame.
    if (MathUtils.random() < 0.1f)
      seed = MathUtils.random()

    if (MathUtils.random() < 0.1f)
      seed2 = MathUtils.randomTriangular()

    if (MathUtils.random() < 0.1f)
      seed3 = MathUtils.randomTriangular()
  }

  /**
   * A cache key built by plain concatenation; any change to text, color or alignment yields a
   * different key.
   */
  private def createGlyphHash(str:String, color:Color, align:Int):String = str + color + align

  def getWidth:Float = if (glyphLayout == null) 0 else glyphLayout.width
  def getHeight:Float = if (glyphLayout == null) 0 else glyphLayout.height

  def render(sb:SpriteBatch, str:String, x:Float, y:Float, align:Int, color:Color):Unit = {
    val hash = createGlyphHash(str, color, align)
    if (hash != glyphHash)
      glyphLayout = null

    if (glyphLayout == null) {
      glyphLayout = new GlyphLayout()
      glyphLayout.setText(font.get, str, 0, str.length, color, 0f, align, false, null)
      glyphHash = hash
    }

    DU.drawText(sb, font.get, glyphLayout, x, y)
  }
}
