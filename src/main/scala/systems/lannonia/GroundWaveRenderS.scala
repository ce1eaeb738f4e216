/*
 * Renders active ground waves. Each one gets a coloured trail whose width shrinks with the
 * remaining ttl. In the regular context only, it also gets a particle container that lives with
 * the wave. The container is created the first time ttl is positive. While ttl lasts, its emitter
 * is re-aimed each pass. It is released to finish its particles once ttl reaches zero.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.ParticleContainer
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import ecs.utils.Tick
import zenrelia.general.ColorUtils
import zenrelia.particles.ParticleUtils
import rendering.{RegularRenderContext, RenderContext}

class GroundWaveRenderS(rc: RenderContext) extends EntityRenderSubSystem[GroundWaveRenderCM] {
  private val trailColor = ColorUtils.create(100, 255, 255, 255)

  override def onAddEntity(entity: Entity, cm: GroundWaveRenderCM, dt: VariableTimeData): Unit = {

  }

  override def onRemoveEntity(entity: Entity, cm: GroundWaveRenderCM): Unit = {

  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: GroundWaveRenderCM): Boolean = {
    cm.a.active
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: GroundWaveRenderCM, pass: Int): Boolean = {
    val pos = this.interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = cm.tc.angle
    val size = 0.3f

    // Width tracks the remaining ttl minus the tick fraction, capped at 7. For example, 3 ticks
    // left at fraction 0.25 gives 2.75, and it is 0 once ttl is no longer positive.
    val trailWidth = if(cm.c.ttl > Tick(0)){
      Math.min(7f, (cm.c.ttl - dt.tickFraction).toFloat)
    }
    else{
      0f
    }

    // The side is perpendicular to the facing, left or right by rotation direction.
    val offsetAngle = angle+(if(cm.c.clockwise) MathUtils.PI/2 else -MathUtils.PI/2)

    if (rc == RegularRenderContext) {
      //spawn particles
      if (cm.pc == null && cm.c.ttl > Tick(0)) {
        cm.pc = new ParticleContainer("groundWave", new Vector2(pos), true)
        cm.par.containers += cm.pc
      }
      else if (cm.pc != null && cm.c.ttl <= Tick(0)) {
        cm.pc.pe.foreach(_.get().allowCompletion())
        cm.pc = null
      }
      else if (cm.pc != null && cm.c.ttl > Tick(0)) {
        // Aims along the facing, or opposite it when counter-clockwise, with up to 1.4 radians of
        // random spread.
        val a = angle+(if(cm.c.clockwise) 0f else MathUtils.PI)+MathUtils.random(-1.4f, 1.4f)
        ParticleUtils.setRotation(cm.pc.pe.get.get(), a, a)
      }
    }
    

    // The trail point is shifted sideways by half the width, converted from pixels to metres.
    cm.t.trailTriangulator.update(new Vector2(pos.x+MathUtils.cos(offsetAngle) * trailWidth/2/ Config.PixelPerMeter, pos.y+MathUtils.sin(offsetAngle) * trailWidth/2/ Config.PixelPerMeter), trailWidth, trailColor, 1f, Config.PixelPerMeter)

    false
  }
}
