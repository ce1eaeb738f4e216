package particles

import com.badlogic.gdx.physics.box2d.Fixture

/**
 * Tells MyParticleEffectBox2D which fixtures its particles bounce off.
 */
trait CollideWithCallback {
  def collide(f: Fixture): Boolean
}
