/*
 * Draws each active enemy ball as a rotated decal and manages its particle trail. Once ttl passes
 * zero the decal fades out. A particle container is added to the entity's ParticleC on the first
 * frame with positive ttl. When ttl reaches zero or less, the container's emitters are released.
 */
package systems.lannonia

import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import config.Config
import ecs.utils.Tick
import ecs.{Entity, VariableTimeData}
import zenrelia.math.MU

class EnemyBallRenderS extends EntityRenderSubSystem[EnemyBallRenderCM] {

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: EnemyBallRenderCM): Boolean = {
    cm.a.active
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: EnemyBallRenderCM, pass: Int): Boolean = {
    val pos: Vector2 = interpolatePosition(cm.i,cm.tc,dt.tickFraction)
    val angle = cm.tc.angle
    // Alpha is full while ttl is zero or more. Once ttl goes negative, alpha comes from 3 + ttl
    // through MU.mapRange, so the fade is tied to the first three ticks past zero.
    val alpha = if(cm.c.ttl >= Tick(0)) 1f else MU.mapRange(3 + cm.c.ttl, 1f, 0f, 3, 0)
    cm.decal.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.01f)
    cm.decal.get.setScale(0.5f)
    cm.decal.get.setColor(1, 1, 1, alpha)
    // The transform angle is in radians and is converted to degrees for setRotationZ.
    cm.decal.get.setRotationZ(angle * 57.295779513082320876798154814105f)
    db.add(cm.decal.get)

    // Particles
    if(cm.pc == null && cm.c.ttl >Tick(0)){
      cm.pc = new ParticleContainer("enemyBall", new Vector2(pos), followsTransform = true)
      cm.par.containers += cm.pc
    } else if (cm.pc != null && cm.c.ttl <= Tick(0)) {
      // allowCompletion lets the particles already emitted finish instead of cutting them off. The
      // container stays in par.containers; only this reference is dropped.
      cm.pc.pe.foreach(_.get.allowCompletion())
      cm.pc = null
    } else if(cm.pc != null && cm.c.ttl > Tick(0)) {
    }
    false
  }
}
