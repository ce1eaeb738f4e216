/*
 * Draws each active enemy bullet as a rotated, damage-scaled decal with a red trail behind it.
 * Both the trail and the fade are keyed to the projectile's ttl.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.utils.Tick
import ecs.{Entity, VariableTimeData}
import zenrelia.Implicits._
import zenrelia.math.MU

class EnemyBulletRenderS extends EntityRenderSubSystem[EnemyBulletRenderCM] {

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: EnemyBulletRenderCM): Boolean = {
    cm.a.active
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: EnemyBulletRenderCM, pass: Int): Boolean = {
    val pos: Vector2 = interpolatePosition(cm.i,cm.tc,dt.tickFraction)
    val angle = cm.tc.angle
    // Bigger damage gives a bigger sprite. For example, a damage of 4.1 gives a scale of 0.5.
    val size = cm.c.damage / 8.2f

    // Trail
    if(cm.c.ttl > Tick(-10)) {
      cm.t.trailTriangulator.update(new Vector2(pos.x, pos.y), 3f, Color.RED, 1f, Config.PixelPerMeter)
    } else
      cm.t.trailTriangulator.reset()

    // Alpha is full while ttl is zero or more. Afterwards it is derived from 10 + ttl, so the fade
    // spans ten ticks past zero.
    val alpha = if(cm.c.ttl >= Tick(0)) 1f else MU.mapRange(10 + cm.c.ttl, 1f, 0f, 10, 0)
    cm.decal.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.01f)
    cm.decal.get.setScale(size)
    cm.decal.get.setColor(1,1,1,alpha)
    cm.decal.get.setRotationZ(angle * 57.295779513082320876798154814105f)
    db.add(cm.decal.get)

    false
  }
}
