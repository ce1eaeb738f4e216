/*
 * Copies a particle effect so that its particles bounce off Box2D fixtures. Each Particle
 * ray-casts its step from its centre, in meters. When cwc accepts a fixture on that segment, the
 * Particle mirrors both its rotation angle and the step about the hit normal.
 */
package particles

import com.badlogic.gdx.graphics.g2d.{ParticleEffect, ParticleEmitter, Sprite}
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.{Fixture, RayCastCallback, World}
import config.Config

import scala.collection.JavaConversions._

/**
 * Copy of source whose particles bounce off the fixtures that cwc accepts. Particles move in
 * pixels, the world is in meters.
 */
class MyParticleEffectBox2D(world: World, cwc: CollideWithCallback, source: ParticleEffect) extends ParticleEffect {
  // Runs at construction, so the copy has one Emitter per source emitter, in the same order.
  source.getEmitters.foreach(e => getEmitters.add(new Emitter(e)))

  private class Emitter(e: ParticleEmitter) extends ParticleEmitter(e) {
    override protected def newParticle(sprite: Sprite): ParticleEmitter.Particle = new Particle(sprite)
  }

  private class Particle(sprite: Sprite) extends ParticleEmitter.Particle(sprite) {
    private val from = new Vector2
    private val to = new Vector2
    private var normalAngle = 0f
    private var hit = false
    private val callback = new RayCastCallback {
      override def reportRayFixture(f: Fixture, point: Vector2, normal: Vector2, fraction: Float): Float =
        // Returning fraction clips the ray at this hit, so the nearest accepted fixture reports
        // last. Returning -1 makes Box2D ignore the fixture.
        if (cwc.collide(f)) { hit = true; normalAngle = normal.angleDeg(); fraction } else -1
    }

    override def translate(velocityX: Float, velocityY: Float): Unit = {
      val speed = Math.sqrt(velocityX * velocityX + velocityY * velocityY).toFloat
      if (speed == 0) return
      from.set(getX + getWidth / 2, getY + getHeight / 2).scl(1 / Config.PixelPerMeter)
      to.set(from).add(velocityX / Config.PixelPerMeter, velocityY / Config.PixelPerMeter)
      hit = false
      world.rayCast(callback, from, to)
      if (hit) {
        // Mirrors the direction at the surface hit, the particle's own and this step's.
        angle = 2 * normalAngle - angle - 180
        angleCos = MathUtils.cosDeg(angle)
        angleSin = MathUtils.sinDeg(angle)
        // E.g. falling straight down (-90°) onto a floor whose normal is 90° gives 2·90 − (−90) −
        // 180 = 90°, straight up, at the same speed.
        val reflected = 2 * normalAngle - MathUtils.atan2(velocityY, velocityX) * MathUtils.radDeg - 180
        super.translate(speed * MathUtils.cosDeg(reflected), speed * MathUtils.sinDeg(reflected))
      } else super.translate(velocityX, velocityY)
    }
  }
}
