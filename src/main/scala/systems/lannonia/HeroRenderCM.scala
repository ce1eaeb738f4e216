/*
 * Per-hero render state for HeroRenderS: the hero's components plus mutable sound handles,
 * one-shot latches and three decals kept across frames so each frame only repositions them.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.GL20
import components._
import components.identity.HeroC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}
import utils.MyDecalGroupStrategy

class HeroRenderCM(val i: InterpolationTransformC, val sc: SwimmingC, val tc: TransformC,
                  val htc: HittableC, val h: HeroC, val f: FeelerC, val c: ControllableC,
                  val hs: HookShooterC, val t: TrailC, val dc: DashC, val par: ParticleC) extends ComponentMap {
  var slideTime = 0.0f
  /**
   * -1 means no looping sound; HeroRenderS starts a loop only when the ID is -1, otherwise adjusts
   * volume, and writes -1 back after stopping.
   */
  var slideSoundID: Long = -1
  var windSoundID: Long = -1
  /**
   * One-shot latches, so the spawn hit, vanish effect and spawn sound each fire once per cycle.
   */
  var hasSpawnHit = false
  var hasLeft = false
  var hasStartedSpawnSound = false
  /**
   * Shared by the spawn fall-in and the dash; additive blending.
   */
  val dashShield = new MDecal(TM.load("entities", "dash"))
  dashShield.get.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE)

  val spawnGlowBeam = new MDecal(TM.load("entities", "spawnGlowBeam"))
  spawnGlowBeam.get.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE)

  val glitchMask = new MDecal(TM.load("entities", "heroGlitchMask"))
  glitchMask.get.setBlending(GL20.GL_ONE, GL20.GL_DST_ALPHA)
  glitchMask.get.value = MyDecalGroupStrategy.GROUP_SUBTRACTIVE
}
