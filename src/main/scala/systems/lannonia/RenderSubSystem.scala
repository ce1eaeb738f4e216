/*
 * Contract shared by render sub systems. Each receives the shared batches and camera in setup,
 * gets optional hooks around each render pass, and has helpers blending previous transform values
 * with current ones for smooth drawing between updates.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import com.badlogic.gdx.math.Vector2
import components.{InterpolationTransformC, TransformC}
import ecs._
import zenrelia.math.Interpolation
import rendering.ShapeBatch
import systems.Camera

/**
 * The RenderSubSystem has to be set up before usage
 */
trait RenderSubSystem {
  def setup (sb:SpriteBatch, shb:ShapeBatch, db: DecalBatch, camera:Camera)

  def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass:Int):Unit = {}
  def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass:Int):Unit = {}

  /**
   * Blends the stored previous angle with the current transform angle by fraction, using angle
   * interpolation.
   */
  def interpolateAngle(i:InterpolationTransformC, withTC:TransformC, fraction:Float):Float =
    Interpolation.linearAngle(i.prevAngle, withTC.angle, fraction)

  /**
   * Position and velocity helpers blend the stored previous vector with the current one by
   * fraction.
   */
  def interpolatePosition(i:InterpolationTransformC, withTC:TransformC, fraction:Float):Vector2 =
    Interpolation.linear(i.prevPosition, withTC.position, fraction)

  def interpolateLinearVelocity(i:InterpolationTransformC, withTC:TransformC, fraction:Float):Vector2 =
    Interpolation.linear(i.prevLinearVelocity, withTC.linearVelocity, fraction)
}
