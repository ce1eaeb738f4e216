/*
 * Draws visible, living giants with their own Spine skeleton, built when the entity is added. The
 * regular pass first sets each weak point's slot attachment from that weak point's state. Every
 * pass then positions and animates the skeleton, scales bones, copies IKs, and sets flip and
 * rotation. Finally it updates world transforms and draws with a tint chosen by render context.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import com.esotericsoftware.spine.{Skeleton, SkeletonDecalRenderer}
import config.Config
import ecs.{Entity, VariableTimeData}
import rendering.{GlitchRenderContext, GlowRenderContext, RegularRenderContext, RenderContext}
import systems.valnovio.GiantS
import utils.SpineUtils

class GiantRenderS(private val rc: RenderContext, private val renderer: SkeletonDecalRenderer)
  extends EntityRenderSubSystem[GiantRenderCM] {

  override def onAddEntity(entity: Entity, cm: Components, td: VariableTimeData): Unit = {
    cm.skeleton = new Skeleton(cm.sp.skeletonData)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: Components) = {
    // Skipped when dead, not visible or in "hidden". During "land" it is drawn only once
    // wasActive("land") also holds.
    cm.ec.alive && cm.aabb.isVisible && !cm.sp.sm.isActive("hidden") && (!cm.sp.sm.isActive("land") || cm.sp.sm.wasActive("land"))
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: Components, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    this.rc match {
      case r if r == RegularRenderContext =>
        // Weak point i uses slot weak_point{i}, and the attachment names map 0 to foot, 1 to
        // thigh, 2 to arm, 3 to torso and 4 to head. "inactive" is checked first, so it wins over
        // hit or dead.
        cm.sp.weakPoints.zipWithIndex.foreach{case(wp, i) =>
          val isHitOrDead = wp.apply.comp[components.DashTargetC].sm.isActive("hit") || wp.apply.comp[components.DashTargetC].sm.isActive("dead")
          val isDead = wp.apply.comp[components.DashTargetC].sm.isActive("dead")
          val isInactive = wp.apply.comp[components.DashTargetC].sm.isActive("inactive")
          val slotName = "weak_point" + i
          val slot = cm.skeleton.findSlot(slotName)
          if (isInactive) { // Weak point is invisible
            slot.setAttachment(null)
          } else if (isHitOrDead) { // Weak point is hit or dead
            val attachmentName = if (i == 3) "giant-torso-crack-open" else if (i == 4) "giant-head-crack-open" else if (i == 0) "giant-foot-crack-open" else if (i == 2) "giant-arm-crack-open" else if (i == 1) "giant-thigh-crack-open" else ""
            val att = cm.skeleton.getAttachment(slotName, attachmentName)
            slot.setAttachment(att)
          } else { // Weak point is in normal state
            val attachmentName = if (i == 3) "giant-torso-crack-closed" else if (i == 4) "giant-head-crack-closed" else if (i == 0) "giant-foot-crack-closed" else if (i == 2) "giant-arm-crack-closed" else if (i == 1) "giant-thigh-crack-closed" else ""
            val att = cm.skeleton.getAttachment(slotName, attachmentName)
            slot.setAttachment(att)
          }
        }
      case _ =>
    }

    //Update skeleton according to component variables
    cm.skeleton.setPosition((pos.x + GiantS.skeletonOffset.x) * Config.PixelPerMeter.toFloat, (pos.y + GiantS.skeletonOffset.y) * Config.PixelPerMeter.toFloat)
    // Applies one fixed step less than the tick fraction covers: a tickFraction of 0.5 gives -0.5
    // * FixedDT.
    cm.sp.state.apply(cm.skeleton, dt.tickFraction * Config.FixedDT - Config.FixedDT * 1)

    this.rc match {
      case r if r == GlowRenderContext =>
        // Set after the animation is applied so the animation does not overwrite it. This hides
        // the blast wave bones in the glow pass.
        cm.skeleton.findBone("blast_wave_left").setScale(0f)
        cm.skeleton.findBone("blast_wave_right").setScale(0f)
      case _ =>
    }

    // Each hook point bone grows by 0.03 per update while hookable, so from 0 it passes 1 after 34
    // updates and is then set back to 1. Otherwise it shrinks by 0.1 per update and is set to 0
    // once it is no longer above 0.
    cm.sp.hookPoints.zipWithIndex.foreach{case(hp, i) =>
      // Hookable means at least one entry in hookingAllowedBy.
      val isHookable = hp.apply.comp[components.HookableC].hookingAllowedBy.nonEmpty
      val boneName: String = "hook_point" + i
      val bone = cm.skeleton.findBone(boneName)
      val scale = bone.getScaleX
      if (isHookable) {
        if (scale < 1f) {
          bone.setScale(scale + 0.03f)
        } else {
          bone.setScale(1f)
        }
      } else {
        if (scale > 0f) {
          bone.setScale(scale - 0.1f)
        } else {
          bone.setScale(0f)
        }
      }
    }

    SpineUtils.copyIKs(cm.sp.skeleton, cm.skeleton)
    cm.skeleton.setFlipX(cm.sp.left)
    // When flipped, the rotation is negated so that it mirrors along with the skeleton.
    cm.skeleton.getRootBone.setRotation((if (cm.sp.left) -cm.sp.rotation else cm.sp.rotation) * MathUtils.radiansToDegrees) //57 is 180/pi, or one radian in degrees. Spine works in degrees
    cm.skeleton.updateWorldTransform()

    val co = this.rc match {
      case r if r == GlitchRenderContext =>
        // The glitch pass shows the giant fully only while dying or dead; otherwise it is nearly
        // transparent.
        val alpha = if (cm.sp.sm.isActive("dying", "dead")) 1f else 0.01f
        new renderer.ColorOffset(1f, 1f, 1f, alpha)
      case r if r == RegularRenderContext =>
        new renderer.ColorOffset(1f, 1f, 1f, 1f)
      case _ =>
        new renderer.ColorOffset(1f, -0.8f, -1f, 1f) //Reddish tint
    }

    renderer.draw(db, cm.skeleton, -1f, entity.ID.value, co)

    false
  }
}
