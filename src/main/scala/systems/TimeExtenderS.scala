/*
 * Drives a collectible pickup that, while uncollected, reacts to a living hero touching its main
 * fixture by spawning a particle effect, playing a sound, queuing a heal of one and marking itself
 * collected, and that steers toward a remembered hero or the nearest one in its sensor range.
 */
package systems

import audio.SoundManager
import components.identity.HeroC
import components.{HealthC, ParticleContainer, TransformC}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import com.badlogic.gdx.math.Vector2
import zenrelia.math.MU
import physics.Box2DUtils

class TimeExtenderS(mm: MessageManager) extends EntitySystem[TimeExtenderCM, FixedTimeData] {
	override def onAddEntity(e: Entity, cm: TimeExtenderCM, td: FixedTimeData): Unit = {
		// Resolves the stored hero reference against the engine so tryToResolve can find it later.
		cm.f.hero.setup(engine)
	}

	override def updateEntity(entity: Entity, dt: FixedTimeData, cm: TimeExtenderCM): Unit = {
		if (!cm.f.collected) {
			// If we're hitting the hero - buff
			cm.tc.ongoingContacts.values.filter(t =>
				t.thisFixtureIndex == 0 && t.otherFixtureIndex == 0 &&
				t.eOther().has[HeroC, TransformC, HealthC] && t.eOther().comp[HeroC].sm.isActive("living")
			).foreach(x => {
				cm.par.containers += new ParticleContainer(
					"coinCollect", new Vector2(cm.tc.position), true)
				SoundManager.playSound("coin/collect", 0.1f, cm.tc.position)
				cm.f.collected = true
				val c = x.eOther().comp[HealthC]
				c.healQueue = c.healQueue :+ HealthC.HealInfo(1)
			})
			// If we have a target - hunt, else - find a target
			val target = cm.f.hero.tryToResolve() orElse {
				// Here fixture 1 is matched against the hero's fixture 0, unlike the fixture 0
				// match in the collection check above.
				val targets = cm.tc.ongoingContacts.values.filter(t =>
					t.thisFixtureIndex == 1 && t.otherFixtureIndex == 0 && t.eOther().has[TransformC]
					&& t.eOther().compOption[HeroC].exists(_.sm.isActive("living"))
				).map(x => x.eOther())
				targets.foldLeft((Option.empty[Entity], Float.MaxValue))((a, b) => {
					val dst = b.comp[TransformC].position.dst2(cm.tc.position)
					// Keeps the closest candidate: with squared distances 9 then 4, the second
					// wins; with no candidates the result stays None.
					if (a._2 < dst) a else (Some(b), dst)
				})._1
			}
			target.foreach(hero => {
				// Remembers the chosen hero so later updates hunt it without rescanning contacts.
				cm.f.hero.set(hero)
				val position = hero.comp[TransformC].position
				val angle = MU.angleBetween(cm.tc.position, position)
				// this is squared. directly compare to other squared stuff, like dst2
				val distance = cm.tc.position.dst2(position)
				val curVel = cm.tc.linearVelocity
				val force = Box2DUtils.getNecessaryMoveForce(cm.tc.position, curVel, cm.tc.getMass,
					position, 10, 1)
				cm.tc.applyForceToCenter(force)
			})
		}
	}
}
