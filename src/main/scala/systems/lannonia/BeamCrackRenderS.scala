/*
 * Draws a crack decal for each visible crack whose linked ground entity is active, choosing the
 * decal from that entity's BeamC state machine and placing it at the crack's transform. Depth
 * writes are on and depth testing off from onStartPass to onEndPass, which sets both the other
 * way.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import components.identity.BeamC
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}

class BeamCrackRenderS extends EntityRenderSubSystem[BeamCrackCM] {

  override def onAddEntity(e: Entity, cm: BeamCrackCM, td: VariableTimeData): Unit = {

  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    Gdx.gl.glDepthMask(true)
    Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    Gdx.gl.glDepthMask(false)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
  }

  override def preFilter(e: Entity, dt: VariableTimeData, cm: BeamCrackCM): Boolean = {
    cm.aabb.isVisible && cm.bc.ground().comp[ActiveC].active
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BeamCrackCM, pass: Int): Boolean = {
    val pos: Vector2 = cm.tc.position
    val bc = cm.bc.ground().comp[BeamC]
    // Only the base and charging states draw; any other state yields null, and nothing is added
    // for the entity.
    val tr = bc.sm.getActive match {
      case "base" => cm.tr
      case "charging" => cm.hit
      case _ => null
    }
    if (tr != null) {
      // While charging, the jitter range widens with the state's progress: at time fraction 0.5
      // each offset is random within ±1.05 pixels.
      val xOffset = if (bc.sm.isActive("charging")) MathUtils.random(-bc.sm.getTimePastFraction * 2.1f, bc.sm.getTimePastFraction * 2.1f) else 0
      val yOffset = if (bc.sm.isActive("charging")) MathUtils.random(-bc.sm.getTimePastFraction * 2.1f, bc.sm.getTimePastFraction * 2.1f) else 0
      tr.get.setScale(0.3f)
      tr.get.setPosition(pos.x * Config.PixelPerMeter + xOffset, pos.y * Config.PixelPerMeter + yOffset, 0.4f)

      tr.get.setRotationZ((cm.tc.angle + MathUtils.PI) * MathUtils.radiansToDegrees)
      // Shifts the decal in the rotated frame: at angle 0 it moves 15 left and 10 down.
      tr.get.translateX(-15 * MathUtils.cos(cm.tc.angle) + 10 * MathUtils.sin(cm.tc.angle))
      tr.get.translateY(-15 * MathUtils.sin(cm.tc.angle) - 10 * MathUtils.cos(cm.tc.angle))

      db.add(tr.get)
    }
    false
  }
}
