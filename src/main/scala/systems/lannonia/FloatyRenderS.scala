/*
 * Draws living floaty enemies with a Spine skeleton for each entity, built when the entity is
 * added. Each update interpolates position and angle between ticks and applies the animation for
 * the partial tick. It then copies IKs and draws with an alpha that depends on the render context.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import com.esotericsoftware.spine.{Skeleton, SkeletonDecalRenderer}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering._
import utils.SpineUtils

class FloatyRenderS(private val rc: RenderContext, private val renderer: SkeletonDecalRenderer)
  extends EntityRenderSubSystem[FloatyRenderCM] {

  override def onAddEntity(entity: Entity, cm: Components, td: VariableTimeData): Unit = {
    // Gives the entity its own skeleton, separate from cm.sp.skeleton.
    cm.skeleton = new Skeleton(cm.sp.skeletonData)
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
   }
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: Components) = {
    cm.ec.alive
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: Components, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    cm.skeleton.setPosition(pos.x * Config.PixelPerMeter.toFloat, pos.y * Config.PixelPerMeter.toFloat)
    cm.skeleton.getRootBone.setRotation(angle * MathUtils.radiansToDegrees) //57 is 180/pi, or one radian in degrees. Spine works in degrees

    // A tickFraction of 0.25 applies a quarter of Config.FixedDT.
    cm.sp.state.apply(cm.skeleton, dt.tickFraction * Config.FixedDT)
    SpineUtils.copyIKs(cm.sp.skeleton, cm.skeleton)
    // Runs after all pose changes so the drawn pose includes them.
    cm.skeleton.updateWorldTransform()

    this.rc match {
      case r if r == GlitchRenderContext =>
        // The glitch pass fades the enemy in while dying: alpha rises from 0.25 to 1, for example
        // 0.625 halfway through.
        val alpha = if (cm.sp.sm.isActive("dying")) 0.25f + cm.sp.sm.getTimePastFraction() * 0.75f else 0.25f
        val co = new renderer.ColorOffset(0f, 0f, 0f, alpha)
        renderer.draw(db, cm.skeleton, 0f, entity.ID.value, co)
      case _ =>
        // Other passes fade it out while dying, for example to 0.5 halfway through.
        val alpha = if (cm.sp.sm.isActive("dying")) 1f - cm.sp.sm.getTimePastFraction() else 1f
        val co = new renderer.ColorOffset(0f, 0f, 0f, alpha)
        renderer.draw(db, cm.skeleton, 0f, entity.ID.value, co)
    }
    false
  }
}
