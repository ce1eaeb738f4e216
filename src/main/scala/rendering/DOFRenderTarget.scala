/*
 * Collects a scene in a multisampled framebuffer and draws it back through a separable blur
 * shader. Drawing between begin and end lands in glowTarget through fbStack. render then resolves
 * glowTarget and blurs it vertically into intermediateTarget1, then blurs that horizontally into
 * whatever the outer batch currently targets. The one fboRegion is repointed at each source
 * texture in turn. render expects the outer batch to be already begun.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics._
import com.badlogic.gdx.graphics.g2d.{SpriteBatch, TextureRegion}
import com.badlogic.gdx.math.{Matrix4, Vector2}
import systems.Camera
import zenrelia.assets.MShaderProgram

class DOFRenderTarget(fbStack:FrameBufferStack) extends IRenderTarget{

  /**
   * Scales every buffer size and draw offset; at 1.0 a 1280x720 screen gets 1280x720 buffers.
   */
  private val samples = 1.0f

  private var glowTarget = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth*samples).toInt, (Gdx.graphics.getHeight*samples).toInt, true)
  private var intermediateTarget1 = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth*samples).toInt, (Gdx.graphics.getHeight*samples).toInt, true)
  private var intermediateTarget2 = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (Gdx.graphics.getWidth*samples).toInt, (Gdx.graphics.getHeight*samples).toInt, true)
  /**
   * Framebuffer textures come out upside down for SpriteBatch's y-up drawing, so the region is
   * flipped vertically.
   */
  private var fboRegion = new TextureRegion(glowTarget.getColorBufferTexture)
  fboRegion.flip(false,true)

  private val blurShader = new MShaderProgram("blur")

  override def update(dt:Float){
  }

  /**
   * The depth mask is enabled before clearing because glClear leaves depth untouched while the
   * mask is off.
   */
  override def begin(sb:SpriteBatch,clear:Boolean){
    fbStack.begin(glowTarget)
    if(clear) {
      Gdx.gl.glDepthMask(true)
      Gdx.gl.glClearColor(0, 0, 0, 0)
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    }
  }
  /**
   * Binds, clears and unbinds glowTarget in one call, so it works outside begin and end.
   */
  override def clear(sb:SpriteBatch){
    fbStack.begin(glowTarget)
    Gdx.gl.glDepthMask(true)
    Gdx.gl.glClearColor(0, 0, 0, 0)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    fbStack.end(glowTarget)
  }

  override def end(sb:SpriteBatch){
    fbStack.end(glowTarget)
    sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
  }

  /**
   * Old buffers are disposed before replacements are built at the new size; MirroredRepeat
   * wrapping is applied only here, not at construction.
   */
  override def resize(width:Int,height:Int){
    glowTarget.dispose()
    intermediateTarget1.dispose()
    intermediateTarget2.dispose()
    glowTarget = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (width*samples).toInt, (height*samples).toInt, true)
    intermediateTarget1 = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (width*samples).toInt, (height*samples).toInt, true)
    intermediateTarget2 = new MultisampleFramebuffer(Pixmap.Format.RGBA8888, (width*samples).toInt, (height*samples).toInt, true)
    glowTarget.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat,Texture.TextureWrap.MirroredRepeat)
    intermediateTarget1.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat,Texture.TextureWrap.MirroredRepeat)
    intermediateTarget2.getColorBufferTexture.setWrap(Texture.TextureWrap.MirroredRepeat,Texture.TextureWrap.MirroredRepeat)
    fboRegion = new TextureRegion(glowTarget.getColorBufferTexture)
    fboRegion.flip(false,true)
  }

  override def dispose(){
    glowTarget.dispose()
    intermediateTarget1.dispose()
    intermediateTarget2.dispose()
    blurShader.dispose()
  }

  /**
   * The temporary camera is buffer-sized and centred on the origin, so drawing at minus half width
   * and height covers the buffer exactly; the saved projection is restored at the end.
   */
  def render(outerSB:SpriteBatch,camera:Camera) {

    val pCopy = new Matrix4(outerSB.getProjectionMatrix)
    val tmpCamera = new OrthographicCamera(Gdx.graphics.getWidth*samples,Gdx.graphics.getHeight*samples)
    outerSB.setShader(blurShader.get)
    outerSB.setProjectionMatrix(tmpCamera.combined)
    // Screen y grows downward, so screen (0, height) unprojects to the bottom-left world corner;
    // sizeX and sizeY are the visible world width and height, passed as the shader's resolution.
    val bottomLeft = camera.unproject(new Vector2(0,Gdx.graphics.getHeight))
    val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth,0))
    val bottomRight = camera.unproject(new Vector2(Gdx.graphics.getWidth,Gdx.graphics.getHeight))
    val topLeft = camera.unproject(new Vector2(0,0))
    val sizeX = topRight.x - bottomLeft.x
    val sizeY = topRight.y - bottomLeft.y

    val blurRadiusX = 0.05f
    val blurRadiusY = 0.05f

    // Vertical pass into intermediateTarget1, then horizontal pass from it to the batch's current
    // target.
    blurStart(outerSB,intermediateTarget1,blurRadiusY,sizeY)
    blurEnd(outerSB,intermediateTarget1,blurRadiusX,sizeX,bottomLeft,topRight,bottomRight,topLeft)

    // Setting the shader to null also flushes the last blurred draw while blurShader is still
    // active, before the projection is restored.
    outerSB.setShader(null)
    outerSB.setProjectionMatrix(pCopy)
  }

  /**
   * Uniforms are set on blurShader, which render has already installed on the batch.
   */
  private def blurStart(outerSB:SpriteBatch,target:MultisampleFramebuffer,blurRadiusY:Float,sizeY:Float){
    blurShader.get.setUniformf("dir",0f,1f)
    blurShader.get.setUniformf("radius",blurRadiusY)
    blurShader.get.setUniformf("resolution",sizeY)
    // Resolve the multisampled buffer before it is drawn from
    glowTarget.downsample()
    fbStack.begin(target)
    Gdx.gl.glClearColor(0, 0, 0, 0)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    fboRegion.setTexture(glowTarget.getColorBufferTexture)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth / 2 * samples, -Gdx.graphics.getHeight / 2 * samples)
    // The flush pushes the draw into target before fbStack.end unbinds it.
    outerSB.flush()
    fbStack.end(target)
  }
  /**
   * Blurs sourceTarget horizontally into intermediate, then vertically back into sourceTarget,
   * with linear filtering on each source texture.
   */
  private def blurAdditionalPass(outerSB:SpriteBatch,sourceTarget:MultisampleFramebuffer,intermediate:MultisampleFramebuffer,blurRadiusX:Float,sizeX:Float,blurRadiusY:Float,sizeY:Float){
    blurShader.get.setUniformf("dir",1f,0f)
    blurShader.get.setUniformf("radius",blurRadiusX)
    blurShader.get.setUniformf("resolution",sizeX)

    fbStack.begin(intermediate)
    Gdx.gl.glClearColor(0, 0, 0, 0)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    fboRegion.setTexture(sourceTarget.getColorBufferTexture)
    fboRegion.getTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth / 2 * samples, -Gdx.graphics.getHeight / 2 * samples)
    outerSB.flush()
    fbStack.end(intermediate)

    blurShader.get.setUniformf("dir",0f,1f)
    blurShader.get.setUniformf("radius",blurRadiusY)
    blurShader.get.setUniformf("resolution",sizeY)
    fbStack.begin(sourceTarget)
    Gdx.gl.glClearColor(0, 0, 0, 0)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    fboRegion.setTexture(intermediate.getColorBufferTexture)
    fboRegion.getTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth / 2 * samples, -Gdx.graphics.getHeight / 2 * samples)
    outerSB.flush()
    fbStack.end(sourceTarget)
  }

  /**
   * There is no flush here: the draw stays pending in the batch and goes out with the horizontal
   * uniforms when render changes the shader.
   */
  private def blurEnd(outerSB:SpriteBatch,source:MultisampleFramebuffer,blurRadiusX:Float,sizeX:Float,bottomLeft:Vector2,topRight:Vector2,bottomRight:Vector2,topLeft:Vector2){
    source.downsample()
    fboRegion.setTexture(source.getColorBufferTexture)

    blurShader.get.setUniformf("dir",1f,0f)
    blurShader.get.setUniformf("radius",blurRadiusX)
    blurShader.get.setUniformf("resolution",sizeX)
    outerSB.draw(fboRegion, -Gdx.graphics.getWidth / 2 * samples, -Gdx.graphics.getHeight / 2 * samples)

    outerSB.setBlendFunction(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA)
  }
}
