/*
 * Groups an entity's particle effects in a set of containers. Each container names an effect file,
 * a start position and options, and later holds the loaded effect.
 */
package components

import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.Vector2
import ecs.ComplexComponent
import zenrelia.assets.IMParticleEffect
import scala.collection.mutable

class ParticleContainer(
	val file: String,
	val initialPosition: Vector2,
	val followsTransform: Boolean,
	val setup: ParticleEffect => Unit = _ => {},
	val delayStart: Boolean = false) {
	/**
	 * Stays None until an effect is assigned.
	 */
	var pe: Option[IMParticleEffect] = None
	var hide: Boolean = false
}

class ParticleC extends ComplexComponent {
	val containers = new mutable.HashSet[ParticleContainer]()
}
