/*
 * Draws each living, visible bouncer with its own Spine skeleton built in onAddEntity, so
 * onAddEntity must run before updateEntity. Each frame the skeleton takes its pose from the
 * bouncer's animation state and IK data, then is drawn with the glow skin or a glitch tint,
 * depending on the render context.
 */
package systems.lannonia

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.esotericsoftware.spine.{Skeleton, SkeletonDecalRenderer}
import config.Config
import ecs.{Entity, VariableTimeData}
import rendering.{GlitchRenderContext, GlowRenderContext, RenderContext}
import systems.valnovio.BouncerS
import utils.SpineUtils

class BouncerRenderS(rc: RenderContext, renderer: SkeletonDecalRenderer) extends EntityRenderSubSystem[BouncerRenderCM] {

  override def onAddEntity(e: Entity, cm: BouncerRenderCM, td: VariableTimeData): Unit = {
    import cm._
    skeleton = new Skeleton(sp.skeletonData)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: BouncerRenderCM): Boolean = {
    cm.ec.alive && cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BouncerRenderCM, pass: Int): Boolean = {
    import cm._
    val pos: Vector2 = interpolatePosition(i, tc, dt.tickFraction)
    skeleton.setPosition((pos.x + BouncerS.skeletonOffset.x) * Config.PixelPerMeter, (pos.y + BouncerS.skeletonOffset.y) * Config.PixelPerMeter)
    // The time argument runs from -FixedDT at tickFraction 0 up to 0 at tickFraction 1; a
    // tickFraction of 0.25 gives -0.75 FixedDT.
    sp.state.apply(skeleton, dt.tickFraction * Config.FixedDT - Config.FixedDT)
    SpineUtils.copyIKs(sp.skeleton, skeleton)
    skeleton.setSkin(if(rc == GlowRenderContext) "glow" else "regular")
    skeleton.setFlipX(sp.left)
    // The rotation sign flips along with the skeleton's X flip, and radians become degrees for
    // Spine.
    skeleton.getRootBone.setRotation((if(sp.left) -sp.rotation else sp.rotation) * MathUtils.radiansToDegrees)
    skeleton.updateWorldTransform()
    val co = if(rc == GlitchRenderContext) new renderer.ColorOffset(1,1,1,0.05f) else renderer.Identity
    renderer.draw(db, skeleton, -1, entity.ID.value, co)
    false
  }
}
