/*
 * Draws each homing missile launcher by moving its prebuilt decal to the entity's interpolated
 * position and queueing it.
 */
package systems.lannonia

import config.Config
import ecs.{Entity, VariableTimeData}

class HomingMissileLauncherRenderS extends EntityRenderSubSystem[HomingMissileLauncherRenderCM] {

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HomingMissileLauncherRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    // Position is converted with PixelPerMeter; depth -0.1 puts the launcher slightly behind
    // depth-zero decals.
    cm.d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, -0.1f)
    db.add(cm.d.get)
    false
  }
}
