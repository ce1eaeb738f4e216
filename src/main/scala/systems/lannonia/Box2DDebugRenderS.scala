/*
 * Renders Box2D's debug view of the world when the client debug switch is on, using the camera's
 * combined matrix scaled up by PixelPerMeter.
 */
package systems.lannonia

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.physics.box2d.{Box2DDebugRenderer, World}
import config.{Config, DebugSwitchS}
import ecs.{ComponentFinder, VariableTimeData}
import systems.Box2DCameraS

class Box2DDebugRenderS(debugRenderer: Box2DDebugRenderer,
                        debugSwitchS: DebugSwitchS,
                        world: World,
                        box2DCameraS: Box2DCameraS) extends BaseRenderSubSystem {

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    if (debugSwitchS.showClientBox2D)
      // Copies the camera matrix first, because scale changes the Matrix4 it is called on.
      debugRenderer.render(world, (new Matrix4(box2DCameraS.combinedMatrix)).scale(Config.PixelPerMeter, Config.PixelPerMeter, 1f))
    false
  }

  override def teardown(): Unit = {
    super.teardown()
  }

  override def onResizeScreen(width: Int, height: Int): Unit = {
  }

}
