/*
 * Draws the local player's hook aiming guide. The guide is a line from the shoot origin toward the
 * first hit point, or toward maximum rope length when nothing is hit. When the aim rests on a
 * hookable target, pulsing green rings and a line are added. Aim direction and hit point are
 * interpolated between the previous and current tick using the tick fraction. Shapes are queued
 * into shb in pixel units by multiplying meters by Config.PixelPerMeter.
 */
package systems.lannonia

import client.LocalClientInfo
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.math._
import components.{JointC, RopeC}
import config.Config
import ecs._
import zenrelia.assets.MShaderProgram
import zenrelia.math.{EasingUtils, Interpolation, MU, Vector2R}
import rendering.{CircleData, DashedRectLineData, RectCircleData, RectLineData}
import systems.HookShooterControlS
import team.PlayerColors

class HeroCrosslineRenderS(clientInfo:LocalClientInfo) extends EntityRenderSubSystem[HeroCrosslineRenderCM] {
  private val noTargetColor = new Color(1,1,1,0.9f)
  private val targetColor = new Color(1,1,1,1)
  private val trailShader = new MShaderProgram("trail")
  /**
   * Restricts drawing to the local player's hero, and only while that hero is living and its
   * controls are enabled.
   */
  override def preFilter(e: Entity, dt: VariableTimeData, cm: HeroCrosslineRenderCM): Boolean = {
    clientInfo.isLocalPlayer(cm.h.playerData.playerID) && cm.h.sm.isActive("living") && cm.c.enabled
  }

  override def onRemoveEntity(e: Entity, cm: HeroCrosslineRenderCM): Unit = {
    super.onRemoveEntity(e, cm)
    trailShader.dispose()
    cm.trailTriangulator.dispose()
  }

  override def updateEntity(e: Entity, dt: VariableTimeData, cm: HeroCrosslineRenderCM, pass: Int): Boolean = {
    import _root_.utils.Implicits._
    val pPlayer = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    val dir = Interpolation.linearAngle(cm.c.prevShootDir, cm.c.shootDir, dt.tickFraction)
    val trailAlpha = 0f

    val pShootOrigin = new Vector2(pPlayer.x, pPlayer.y + HookShooterControlS.yShootOriginOffset)
    val hitFound = cm.hs.aimingAtHookable

    // While hooking is wanted but the rope joint is not active, the line uses the player's light
    // color with 0.4 less alpha. Otherwise it is white, fully opaque on a hit and at 0.9 alpha
    // without one.
    val color = if(cm.c.wantsToHook && !cm.hs.rope().comp[JointC].jointInfo.isActive) {
      new Color(PlayerColors.colors(cm.h.playerData.colorID).lightColor).sub(0,0,0,0.4f)
    } else {
      if(hitFound) targetColor else noTargetColor
    }

    // No current hit gives None. A current hit without a previous one is used as is. When both
    // exist, the point is lerped from the previous hit to the current one by the tick fraction.
    val firstHitPosition = cm.hs.firstHitPosition.fold(Option.empty[Vector2R])(fhp => 
      cm.hs.prevFirstHitPosition.fold(Some(fhp):Option[Vector2R])(pfhp => Some(Interpolation.linear(pfhp, fhp, dt.tickFraction))))
    
    // Without a hit, the end point lies along the interpolated aim direction at maxRopeLength from
    // the shoot origin.
    val p2 = firstHitPosition match {
      case Some(p) => p
      case None => new Vector2R(pShootOrigin.x + MathUtils.cos(dir)*cm.hs.maxRopeLength, pShootOrigin.y + MathUtils.sin(dir)*cm.hs.maxRopeLength)
    }
    val diff = (pShootOrigin.dst(p2)-1f)
    val correctedDir = MU.angleBetween(pShootOrigin, p2)
    // p1 lies toward p2, at the distance minus 1 clamped to 0..2 meters. For example, a distance
    // of 10 gives 2 m, and a distance of 1.5 gives 0.5 m.
    val p1 = new Vector2(pShootOrigin.x + MathUtils.cos(correctedDir)*MathUtils.clamp(diff, 0f, 2f), pShootOrigin.y + MathUtils.sin(correctedDir)*MathUtils.clamp(diff, 0f, 2f))

    val thickness = 1f
    // A hookable hit draws nothing here, because the green highlight below covers it. A
    // non-hookable hit draws a dashed line. Without a hit, a solid line runs from 19.5 m out to
    // the range end, plus a circle shape around p1 with an 18 m radius.
    if(firstHitPosition.isDefined && cm.hs.aimingAtHookable) {
    } else if(firstHitPosition.isDefined) {
      shb.add(new DashedRectLineData(p1.x*Config.PixelPerMeter, p1.y*Config.PixelPerMeter, p2.x*Config.PixelPerMeter, p2.y*Config.PixelPerMeter, thickness, 10f, 0f, color))
    } else {
      val lineStart = new Vector2(pShootOrigin.x + MathUtils.cos(correctedDir)*19.5f, pShootOrigin.y + MathUtils.sin(correctedDir)*19.5f)
      shb.add(new RectLineData(lineStart.x*Config.PixelPerMeter, lineStart.y*Config.PixelPerMeter, p2.x*Config.PixelPerMeter, p2.y*Config.PixelPerMeter, thickness, color))
      shb.add(new RectCircleData(p1.x*Config.PixelPerMeter, p1.y*Config.PixelPerMeter, 18*Config.PixelPerMeter, thickness, 120, 2, dir-0.05f, color))
    }

    // The highlight shows while aiming at a hookable, provided the rope is inactive or was
    // activated less than 0.14 ago, and the hero is not hit.
    if(cm.hs.aimingAtHookable && (!cm.hs.rope().comp[JointC].jointInfo.isActive || cm.hs.rope().comp[RopeC].activationTime < 0.14f) && !cm.htc.isHit) {
      firstHitPosition match {
        case Some(p2) =>
          // This ramps from 0 to 1 over 7 ticks, starting one tick after aiming began. For
          // example, 4 ticks in with a tick fraction of 0.5 gives (4-1+0.5)/7 = 0.5.
          val aimingFraction = Math.min(1f, ((dt.tick - cm.hs.aimingAtHookableStart-1).toFloat + dt.tickFraction)/7f)
          val fraction = (MathUtils.cos(dt.overall*10)+1)/2
          val alpha = Math.min(1f, EasingUtils.outCubic(aimingFraction))
          val color1 = new Color(0,1,0,alpha)
          for(i <- 0 until 3) {
            val scale = 20+40*EasingUtils.inCubic(1-aimingFraction)
            val thickness = 2f + fraction*2f
            // Each of the three rings is offset by 40/120 of a full turn, so they are spaced a
            // third of a circle apart while rotating with overall time.
            shb.add(new RectCircleData(p2.x*Config.PixelPerMeter, p2.y*Config.PixelPerMeter, scale, thickness, 120, 20, ((dt.overall*30) + i*40)/120*MathUtils.PI2, color1))
          }
          // This uses the outer thickness of 1, since the loop's thickness is scoped to the loop
          // body. Its alpha pulses between 0.2 and 0.6.
          shb.add(new RectLineData(p1.x*Config.PixelPerMeter, p1.y*Config.PixelPerMeter, p2.x*Config.PixelPerMeter, p2.y*Config.PixelPerMeter, thickness, new Color(0,1,0,0.2f+0.4f*(MathUtils.cos(dt.overall*20)+1)/2)))
          shb.add(new CircleData(p2.x*Config.PixelPerMeter, p2.y*Config.PixelPerMeter, 1f ,10, color1, ShapeType.Filled))
        case None =>
      }
    }

    false
  }
}
