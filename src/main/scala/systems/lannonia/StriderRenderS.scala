/*
 * Draws each living strider in pass 0 with its own Spine skeleton, created when the entity is
 * added. Each frame the skeleton is moved to the interpolated transform and posed from the
 * strider's animation state and IK. It is then drawn with a skin and color offset chosen by render
 * context.
 */
package systems.lannonia

import com.esotericsoftware.spine.{Skeleton, SkeletonDecalRenderer}
import com.esotericsoftware.spine.SkeletonDecalRenderer.ZIndexCB
import config.Config
import ecs.{Entity, VariableTimeData}
import rendering._
import utils.SpineUtils
import utils.Implicits._

class StriderRenderS(rc : RenderContext, renderer: SkeletonDecalRenderer) extends EntityRenderSubSystem[StriderRenderCM] {

  override def onAddEntity(entity: Entity, cm: StriderRenderCM, td : VariableTimeData): Unit = {
    cm.skeleton = new Skeleton(cm.sp.skeletonData)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: StriderRenderCM): Boolean = {
    cm.ec.alive
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: StriderRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    if (pass == 0) {
      val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)
      cm.skeleton.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter)
      // The interpolated angle is in radians, the same unit tc.angle uses with MathUtils.sin
      // elsewhere; the constant is 180/π, which turns it into degrees for the root bone.
      cm.skeleton.getRootBone.setRotation(angle * 57.295779513082320876798154814105f)
      cm.sp.state.apply(cm.skeleton, dt.tickFraction * Config.FixedDT)
      // IK values must be copied before updateWorldTransform so they shape the final pose.
      SpineUtils.copyIKs(cm.sp.skeleton, cm.skeleton)
      cm.skeleton.updateWorldTransform()
  
      cm.skeleton.setSkin(if (rc == GlowRenderContext) "glow" else "regular")
  
      renderer.draw(db, cm.skeleton, new ZIndexCB {
        override def getZIndex(slotName: String): Float = {
          // Slots whose names start with center or upper get z-index 0, and all others get 30.
          if (slotName.startsWith("center") || slotName.startsWith("upper")) 0 else 30}
      }, entity.ID.value, if (rc == RegularRenderContext) renderer.Identity
      else if (rc == GlowRenderContext) new renderer.ColorOffset(0, -1, -1, 0) else new renderer.ColorOffset(0, 0, 0, 0.03f))
      true
    } else false
  }
}
