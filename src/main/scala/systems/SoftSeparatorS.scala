/*
 * Pushes an entity out of the contacts it overlaps, once per fixed tick. The push is hard against
 * ground and gentle against another soft separator. The scaled depth of each kept contact is
 * paired with its normal. The normals are averaged, and a single impulse is applied along that
 * average direction. The impulse is reduced by any velocity already carrying the entity outward.
 */
package systems

import com.badlogic.gdx.math.Vector2
import components.SoftSeparatorC
import components.identity.GroundC
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

class SoftSeparatorS extends EntitySystem[SoftSeparatorCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: SoftSeparatorCM, td: FixedTimeData): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SoftSeparatorCM): Unit = {

    val penetrations = cm.tc.ongoingContacts.
      map(_._2).
      filter(t => {
        t.eOther().has[GroundC] ||
          t.eOther().compOption[SoftSeparatorC].fold(false)(_.fixture.getFixtureIndex == t.otherFixtureIndex)
      })
      .map(t => {
        val normal = t.normal
        val penetration = t.penetration
        // Depth is tripled for ground and divided by 15 otherwise, so an overlap of 0.3 becomes
        // 0.9 against ground and 0.02 against a soft separator.
        val hard = t.eOther().has[GroundC]
        (normal, if (hard) penetration * 3 else penetration / 15)
      })

    // Needed because reduceRight fails on an empty list and the averaging divides by the count.
    if (!penetrations.isEmpty) {
      val averageNormal = penetrations.map(_._1)
        .reduceRight((a: Vector2, b: Vector2) => new Vector2(a.x + b.x, a.y + b.y))
        .scl(1f / penetrations.size)
        .nor()

      val maxPenetration = penetrations.map(_._2).max * cm.tc.getMass
      // Outward speed along the normal is subtracted from the push. For example, with a
      // mass-scaled depth of 2 and an outward speed of 1.5 the impulse is 0.5. At a speed of 3 it
      // is clamped to 0.1, so some push always remains.
      val factor = Math.max(0, cm.tc.linearVelocity.dot(averageNormal))
      cm.tc.applyLinearImpulse(averageNormal.x * Math.max(0.1f, maxPenetration - factor), averageNormal.y * Math.max(0.1f, maxPenetration - factor))
    }
  }
}
