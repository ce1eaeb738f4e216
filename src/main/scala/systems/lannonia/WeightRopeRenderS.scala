/*
 * Computes a weight rope's interpolated end points, angle, length and stretch ratio. It does this
 * only when the rope joint is set up, created and active, and the interpolation component's
 * prevActive flag is set.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import components.RopeJointInfo
import ecs.{Entity, VariableTimeData}
import zenrelia.math.Interpolation
import zenrelia.math.MU._

class WeightRopeRenderS extends EntityRenderSubSystem[WeightRopeRenderCM]{

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: WeightRopeRenderCM, pass: Int): Boolean = {
    val ji = cm.jc.getJointInfo[RopeJointInfo]
    if(ji.isSetup && ji.isJointCreated && ji.isActive && cm.i.prevActive){
      val posA = Interpolation.linear(cm.i.prevPositionA, ji.getPositionA, dt.tickFraction)
      val posB = {
        val pb = Interpolation.linear(cm.i.prevPositionB, ji.getPositionB, dt.tickFraction)
        new Vector2(pb.x, pb.y + 0.3f)//end point B lifted by 0.3
      }
      val angle = angleBetween(posA, posB)
      val dist = posA.dst(posB)
      // For example, ends 3 apart with a max length of 4 give 0.75.
      val percent = dist / ji.getMaxLength
      val color = Color.WHITE
    }

    false
  }

}
