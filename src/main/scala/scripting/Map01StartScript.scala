package scripting

import com.badlogic.gdx.graphics.Color
import components.identity.HeroC
import components.{CameraFollowingC, TransformC}
import ecs.messaging.MessageManager
import ecs.ComponentFinder
import entities.EntityCreator
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress
import systems.CameraS.SetMovementSpeedM
import systems.CurtainS.CurtainCallM
import systems.telbelia.EntityAddRemoveS
import systems.telbelia.EntityAddRemoveS.AddEntityM

object Map01StartScript extends Script {

	/** Defines the script using helper functions provided in [[HelperScripts]] */
	def define(hs: HelperScripts, progress: Progress): ReturnType = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
		// Black curtain
		mm.push(CurtainCallM(0, Color.BLACK))

		// Set camera movement speed
		mm.push(new SetMovementSpeedM(1.3f, 1f))

		// Create camera
		val camera = hs.createCameraF(new Vector2R(-1106f, 3f), 16f, true)
		mm.push(new AddEntityM(camera))
		yieldval(())

		// Wait until hero has spawned
		val h = call(hs.waitForHeroSpawn(cf))
		val htc = h.comp[TransformC]
		val hh = h.comp[HeroC]

		// Hide the hero
		hh.sm.setActive("hiding")

		// Disable control of hero
		call(hs.disableControl(cf))

		// Wait a short while
		call(hs.sleep(30))
		// The curtain lifts only after the hero is hidden and control is disabled.
		mm.push(CurtainCallM(120, new Color(0,0,0,0)))

		// Move camera in direction of hero
		val ctc = camera.comp[TransformC]
		val target = htc.position
		// A def, so every use re-reads the camera's current position.
		def distX = target.x - ctc.position.x
		// Speed falls off linearly inside 6 units of x distance, e.g. distX 3 gives 3 / 6 * 10 =
		// 5; from 6 on it stays at 10.
		var speed = if (distX < 6f) distX / 6f * 10f else 10f
		var dir = hs.angleBetween(ctc.position, target)
		camera.comp[TransformC].setLinearVelocity(hs.cos(dir)*speed, hs.sin(dir)*speed)
		yieldval(())

		// Only the x gap is tested: the loop ends once the camera is within 0.5 units of the
		// target horizontally.
		while (target.x - ctc.position.x > 0.5f) {
			speed = if (distX < 6f) distX / 6f * 10f else 10f
			dir = hs.angleBetween(ctc.position, target)
			camera.comp[TransformC].setLinearVelocity(hs.cos(dir)*speed, hs.sin(dir)*speed)
			// One velocity update per resume of the coroutine.
			yieldval(())
		}

		val cfcf = camera.comp[CameraFollowingC]
		cfcf.active = false
		cfcf.greedy = false

		// Wait a short while
		call(hs.sleep(30))

		// Hero gets up and spawns
		hh.sm.setActive("spawning")
		call(hs.sleep(30))

		// Remove camera and restore default movement speed
		mm.push(new EntityAddRemoveS.RemoveEntityM(camera.ID))
		mm.push(new SetMovementSpeedM())

		// Enable control of hero
		call(hs.enableControl(cf))

		""
	}
}
