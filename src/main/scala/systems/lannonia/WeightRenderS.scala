/*
 * Draws a pulsing glow sprite over each visible weight once its actedUponBy reference is set up.
 * The per-entity accumulator advances by frame time, three times faster while the reference is
 * set. It drives the glow size, which cycles between 50 and 70 pixels.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils._
import components.identity.HeroC
import config._
import ecs.{Entity, VariableTimeData}
import zenrelia.assets.{MTextureRegion, TM}
import zenrelia.draw.DU
import team.PlayerColors

class WeightRenderS extends EntityRenderSubSystem[WeightRenderCM]{
  private val texture = TM.load("weight")
  private val trGlow = TM.load("entities", "glowHookPoint")

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: WeightRenderCM): Boolean = {
    cm.aabb.isVisible
  }
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: WeightRenderCM, pass: Int): Boolean = {
    if(cm.a.actedUponBy.isSetup){

      if(cm.a.actedUponBy.isSet) cm.accumulator += dt.dt * 3
      else cm.accumulator += dt.dt
      //draw hookable sign
      val radius = cm.r.radius * Config.PixelPerMeter

      val p = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
      // For example, accumulator 0 gives cos(0) = 1, so the size is 70 pixels.
      val glowSize = 60f + cos(cm.accumulator * 4) * 10f
      // Half the size is subtracted on each axis, which centres the square glow on the weight.
      DU.drawStretched(sb, trGlow.get, p.x * Config.PixelPerMeter - glowSize / 2, p.y * Config.PixelPerMeter - glowSize / 2, glowSize, glowSize)

      // The colour is grey when no hero resolves. Otherwise it is the light colour of that hero's
      // player colour ID.
      val color = cm.a.actedUponBy.tryToResolve.fold(Color.GRAY)(hero => PlayerColors.colors(hero.comp[HeroC].playerData.colorID).lightColor)
    }
    false
  }

}
