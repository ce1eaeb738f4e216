/*
 * Makes each stomper emit ground waves from a point 0.1 units ahead along its facing. The shooter
 * is stepped with the stomper itself as its target. Each wave that tryToShoot produces is
 * activated and given its damage, lifetime and start position. Each wave is also sent off
 * perpendicular to the facing.
 */
package systems.valnovio

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.{ActiveC, TransformC}
import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import systems.TransformS
import com.badlogic.gdx.math.MathUtils._

class StomperS(implicit mm: MessageManager, ts: TransformS) extends EntitySystem[StomperCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: StomperCM, dt: FixedTimeData) = {
    cm.ps.ps.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: StomperCM): Unit = {
    val pos = cm.tc.position
    val angle = cm.tc.angle
    val shootPos = new Vector2(pos.x + cos(angle) * .1f, pos.y + sin(angle) * .1f)

    cm.ps.ps.step(shootPos, Some(entity))
    cm.ps.ps.tryToShoot { (wave, dir, index) =>
      val waveC = wave().comp[components.identity.GroundWaveC]
      val waveTC = wave().comp[TransformC]
      val aC = wave().comp[ActiveC]

      aC.active = true
      waveC.damage = 1f
      // Index 0 is the clockwise wave.
      waveC.clockwise = index == 0
      waveC.ttl = 120
      waveC.initialPosition.set(shootPos)
      waveC.gsp = None
      // Index 0 moves at angle + π/2 and index 1 at angle + 3π/2, so the two waves travel in
      // opposite directions at speed 15.
      waveTC.setLinearVelocity(new Vector2(cos(angle + MathUtils.PI / 2 + index * MathUtils.PI) * 15f, sin(angle + MathUtils.PI / 2 + index * MathUtils.PI) * 15f))
      waveTC.setTransform(shootPos, angle)
    }
  }
}
