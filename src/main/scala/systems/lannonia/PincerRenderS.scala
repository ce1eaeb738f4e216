/*
 * Draws each living pincer enemy as a Spine skeleton through the decal renderer. Each entity gets
 * its own render Skeleton when added. Every frame that skeleton is posed from the pincer
 * component's animation state and IK settings, then placed at the interpolated transform. The
 * glitch context draws it translucent, and other contexts draw it opaque, with a fade while the
 * "dying" state runs.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.esotericsoftware.spine.{Skeleton, SkeletonDecalRenderer}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{GlitchRenderContext, RenderContext}
import utils.SpineUtils

class PincerRenderS(rc: RenderContext, renderer: SkeletonDecalRenderer) extends EntityRenderSubSystem[PincerRenderCM]() {
    override def onAddEntity(entity: Entity, cm: PincerRenderCM, td: VariableTimeData): Unit = {
        // This second skeleton takes the interpolated position, rotation and pose, so those writes
        // never reach cm.sp.skeleton.
        cm.skeleton = new Skeleton(cm.sp.skeletonData)
    }

    override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
        // Depth is tested but not written, so overlapping skeleton parts do not hide each other
        // through the depth buffer.
        Gdx.gl.glDepthMask(false)
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
    }

    override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

    }

    /**
     * Dead enemies are skipped, which also ends the dying fade once alive turns false.
     */
    override def preFilter(entity: Entity, dt: VariableTimeData, cm: PincerRenderCM): Boolean = cm.ec.alive

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PincerRenderCM, pass: Int): Boolean = {
        val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
        val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

        cm.skeleton.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter)
        cm.skeleton.getRootBone.setRotation(angle * MathUtils.radiansToDegrees)

        // Poses the render skeleton from the shared animation state, advanced by the elapsed part
        // of a fixed tick, e.g. tickFraction 0.5 gives half of FixedDT.
        cm.sp.state.apply(cm.skeleton, dt.tickFraction * Config.FixedDT)
        // IK settings are copied from the component's skeleton so the render copy matches it.
        SpineUtils.copyIKs(cm.sp.skeleton, cm.skeleton)
        // World transforms must be recomputed after position, rotation, animation and IK change,
        // or the draw uses the previous pose.
        cm.skeleton.updateWorldTransform()

        if (rc == GlitchRenderContext) {
            // While dying, alpha rises from 0.25 to 1.0 with elapsed fraction; e.g. fraction 0.5
            // gives 0.25 + 0.375 = 0.625.
            val alpha = if (cm.sp.sm.isActive("dying")) 0.25f + cm.sp.sm.getTimePastFraction * 0.75f else 0.25f
            renderer.draw(db, cm.skeleton, 0.0f, entity.ID.value, new renderer.ColorOffset(0, 0, 0, alpha))
        } else {
            // While dying, alpha falls linearly from 1 to 0; fraction 0.5 gives 0.5.
            val alpha = if (cm.sp.sm.isActive("dying")) 1.0f - cm.sp.sm.getTimePastFraction else 1.0f
            renderer.draw(db, cm.skeleton, 0.0f, entity.ID.value, new renderer.ColorOffset(0, 0, 0, alpha))
        }
        return false
    }
}
