/*
 * Draws each living, visible blocker as one decal at its interpolated position. onStartPass turns
 * depth writes off and depth testing on, and onEndPass leaves that state as it is.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}

class BlockerRenderS() extends EntityRenderSubSystem[BlockerRenderCM] {

  override def onAddEntity(e: Entity, cm: BlockerRenderCM, td: VariableTimeData): Unit = {

  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    Gdx.gl.glDepthMask(false)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: BlockerRenderCM): Boolean = {
    cm.ec.alive && cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BlockerRenderCM, pass: Int): Boolean = {
    import cm._
    // The position comes from interpolatePosition with the tick fraction and is then scaled from
    // meters to pixels by Config.PixelPerMeter.
    val pos = interpolatePosition(i, tc, dt.tickFraction)
    val vel = tc.linearVelocity
    d.get.setScale(2.18f)
    d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, -0.001f)
    db.add(d.get)
    false
  }
}
