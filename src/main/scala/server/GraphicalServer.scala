package server

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.minozo.hook.BaseApplication
import com.minozo.hook.ICrossPlatformAdapter
import config.Config
import config.DebugSwitchS

class GraphicalServer(cpa: ICrossPlatformAdapter, 
  val server: ServerPart, 
  val clientDebugSwitch: DebugSwitchS ) extends BaseApplication(cpa) {

  override def create() = {
    super.create
    server.create
  }

  /**
   * Passes a dt just above Config.FixedDT rather than exactly equal to it.
   */
  def updateOnce() = server.update(Config.FixedDT + Float.MinPositiveValue)

  override def render () = {
    // Unsmoothed frame time, so update sees the real elapsed time of each frame.
    val dt = Gdx.graphics.getRawDeltaTime()

    server.update(dt)

    // render after update???
    Gdx.gl.glClearColor(0, 0, 0, 1)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

    // can I just move these 4 lines somewhere else?
    // to avoid creating them all the time?
    val camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight())
    // probably want to zoom in
    val zoom = 8f // lower values = see more
    camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight())
    // Zoom of 1/8 = 0.125 shows the scene magnified eight times.
    camera.zoom = 1/zoom

    // should be centered on player probably
    camera.position.x = 0
    camera.position.y = 0
    camera.update()

    // the combined projection matrix (for proper scaling)
    val projectionMatrix = camera.combined
  }

  override def dispose() = {
    // The base application is disposed before the server part.
    super.dispose
    server.dispose
  }
}
