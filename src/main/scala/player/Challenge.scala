package player

import components._
import components.identity.{GoalC, GroundC, HeroC}
import config.Config
import ecs.Entity
import ecs.utils.Tick
import reflection.ReflectionUtils.sealedDescendants

object ChallengeData {

  def getClassList:
  List[Class[_ <: ChallengeData]] =
    // Basic challenge classes come before advanced ones in the list.
    sealedDescendants[BasicChallengeData].get ++ sealedDescendants[AdvancedChallengeData].get

}

/**
  * Challenge condition.
  *
  * The challenge ID is the hash of the implementing case class plus
  * the hash of its class name multiplied by IDTypeMultiplicator.
  */
sealed trait ChallengeData {
  val IDTypeMultiplicator = 10000
  def createActiveChallenge(): ActiveChallenge
  /**
   * Case class hashCode depends on the field values, so two instances with equal parameters get
   * the same ID. The sum can wrap around, because Int arithmetic overflows silently.
   */
  def getID: Int = this.hashCode + this.getClass.getName.hashCode * IDTypeMultiplicator
  def getDescription: String
}

sealed trait BasicChallengeData extends ChallengeData {
  def createActiveChallenge(): ActiveBasicChallenge[_ <: BasicChallengeData]
}

sealed trait AdvancedChallengeData extends ChallengeData {
  def createActiveChallenge(): ActiveAdvancedChallenge[_ <: AdvancedChallengeData]
}

case class ComboMeterChallengeData(combo: Int) extends BasicChallengeData {
  override def createActiveChallenge(): ActiveComboMeterChallenge = new ActiveComboMeterChallenge(this)
  override def getDescription: String = "Combo " + combo
}

case class TimeChallengeData(time: Tick) extends BasicChallengeData {
  /**
   * This delegates to a time limit of zero ticks.
   */
  private def this() = this(new Tick(0))

  private def formatTicks(t: Tick): String = {
    // Negative tick values are shown as 00:00:00.
    val v = Math.max(0f, t.value)
    val s = v / Config.NumLogicalTicksPerSecond
    // The third field is hundredths of a second. For example, 75.25 s gives min 1, sec 15 and 25,
    // printed as "01:15:25".
    val mil = ((s % 1.0f) * 100).toInt
    val min = (s / 60).toInt
    val sec = Math.floor(s % 60).toInt
    f"$min%02d:$sec%02d:$mil%02d"
  }

  override def createActiveChallenge(): ActiveTimeChallenge = new ActiveTimeChallenge(this)
  override def getDescription: String = "Time attack " + formatTicks(time)
}

case class DamageChallengeData() extends BasicChallengeData {
  override def createActiveChallenge(): ActiveDamageChallenge = new ActiveDamageChallenge(this)
  override def getDescription: String = "Baby don't hurt me!"
}

case class CantSwimChallengeData() extends BasicChallengeData {
  override def createActiveChallenge(): ActiveCantSwimChallenge = new ActiveCantSwimChallenge(this)
  override def getDescription: String = "Aquaphobia"
}

case class GroundIsLavaChallengeData() extends AdvancedChallengeData {
  override def createActiveChallenge(): ActiveGroundIsLavaChallenge = new ActiveGroundIsLavaChallenge(this)
  override def getDescription: String = "The floor is LAVA!"
}

case class GlassCannonChallengeData() extends AdvancedChallengeData {
  override def createActiveChallenge(): Null = null
  override def getDescription: String = ""
}

case class OneHandedChallengeData() extends AdvancedChallengeData {
  override def createActiveChallenge(): ActiveOneHandedChallenge = new ActiveOneHandedChallenge(this)
  override def getDescription: String = "One handed"
}

trait ChallengeState

object ChallengeStateCompleted extends ChallengeState
object ChallengeStateUnknown extends ChallengeState
object ChallengeStateFailed extends ChallengeState

/**
  * A currently playing challenge.
  */
trait ActiveChallenge {}

abstract class ActiveBasicChallenge[D <: BasicChallengeData](protected val data: D) extends ActiveChallenge {
  protected var state: ChallengeState = ChallengeStateUnknown

  def getState: ChallengeState = state
  def getID: Int = data.getID
  def update(tick: Tick, goal: Entity, hero: Entity, comboSystem: ComboSystem)
}

abstract class ActiveAdvancedChallenge[D <: AdvancedChallengeData](protected val data: D) extends ActiveChallenge {
  def getID: Int = data.getID
  def update(tick: Tick, goal: Entity, hero: Entity)
}

class ActiveTimeChallenge(data: TimeChallengeData) extends ActiveBasicChallenge[TimeChallengeData](data) {
  private var timeLeft: Tick = data.time

  def getTimeLeft: Tick = timeLeft

  override def update(tick:  Tick, goal: Entity, hero: Entity, comboSystem: ComboSystem): Unit = {
    // Challenge failed if the time is up and the goal wasn't reached or if the goal was reached after the maximum time.
    state =
      // This verdict is recomputed on every update and is not latched. Failure is tested before
      // completion, so a goal reached late fails the challenge.
      if ((tick > data.time && !goal.comp[GoalC].isReached) || (goal.comp[GoalC].isReached && goal.comp[GoalC].finishTime > data.time))
        ChallengeStateFailed
      // Challenge successfully finished if the goal is reached before the time is out.
      else if (goal.comp[GoalC].isReached && goal.comp[GoalC].finishTime <= data.time)
        ChallengeStateCompleted
      else
        ChallengeStateUnknown

    // Calculate the time left. If the challenge is already completed, calculate the time left of when the goal was reached
    timeLeft = data.time - tick
    // Before completion this goes negative once tick passes data.time.
    if (state == ChallengeStateCompleted)
      // Once completed, this freezes at the margin left when the goal was reached instead of
      // following the current tick.
      timeLeft = data.time - goal.comp[GoalC].finishTime
  }
}

class ActiveComboMeterChallenge(data: ComboMeterChallengeData) extends ActiveBasicChallenge[ComboMeterChallengeData](data) {
  private var comboLeft: Int = data.combo

  def getComboLeft: Int = comboLeft

  override def update(tick: Tick, goal: Entity, hero: Entity, comboSystem: ComboSystem): Unit = {
    // Challenge failed if the goal was reached and the combo meter is below valid.
    state =
      // Failure is checked first, so reaching the goal with too low a meter fails even though the
      // next branch would match. This is re-evaluated every tick, so completion can revert if the
      // meter drops.
      if (goal.comp[GoalC].isReached && comboSystem.getMeter < data.combo)
        ChallengeStateFailed
      // Challenge completed while the combo meter is filled enough.
      else if (comboSystem.getMeter >= data.combo)
        ChallengeStateCompleted
      else
        ChallengeStateUnknown

    comboLeft =
      // This is clamped at zero. For example, combo 10 with meter 13 gives 0, not -3.
      Math.max(0, data.combo - comboSystem.getMeter)
  }
}

class ActiveCantSwimChallenge(data: CantSwimChallengeData) extends ActiveBasicChallenge[CantSwimChallengeData](data) {
  override def update(tick: Tick, goal: Entity, hero: Entity, comboSystem: ComboSystem): Unit = {
    // Challenge failed if the hero is/was swimming.
    state =
      // The state guard makes the first verdict final. Once completed, swimming later never turns
      // it into a failure, and a failure stays failed.
      if (state == ChallengeStateUnknown && hero.comp[SwimmingC].swimming)
        ChallengeStateFailed
      // Challenge completed if the hero hasn't swam and the goal is reached.
      else if (state == ChallengeStateUnknown && goal.comp[GoalC].isReached)
        ChallengeStateCompleted
      else
        state
  }
}

class ActiveDamageChallenge(data: DamageChallengeData) extends ActiveBasicChallenge[DamageChallengeData](data) {
  override def update(tick: Tick, goal: Entity, hero: Entity, comboSystem: ComboSystem): Unit = {
    // Challenge failed if the hero has taken damage.
    state =
      // The same guard as in the swimming challenge makes Failed or Completed permanent. Any
      // health below baseHealth fails the challenge, even if the hero heals later.
      if (state == ChallengeStateUnknown && hero.comp[HealthC]._health < hero.comp[HealthC].baseHealth)
        ChallengeStateFailed
      // Challenge completed if the hero hasn't taken any damage and the goal is reached.
      else if (state == ChallengeStateUnknown && goal.comp[GoalC].isReached)
        ChallengeStateCompleted
      else
        state
  }
}

class ActiveGroundIsLavaChallenge(data: GroundIsLavaChallengeData) extends ActiveAdvancedChallenge[GroundIsLavaChallengeData](data) {
  /**
    * If the hero stands on a ground entity while it has been in the "living" state
    * for longer than 3 ticks, it is slain.
    */
  override def update(tick: Tick, goal: Entity, hero: Entity): Unit = {
    // If there is no ground entity, the fold yields false, so the hero is not hurt.
    if (hero.comp[FeelerC].isOnGround && hero.comp[FeelerC].groundEntity.fold(false)((e: Entity) => e.has[GroundC]) && hero.comp[HeroC].sm.isActive("living") && hero.comp[HeroC].sm.getStateTime > 3)
      // The damage ignores invincibility, so the hit lands even during invincibility frames.
      hero.comp[HealthC].hurtQueue :+= HealthC.HurtInfo(999, -1, new Tick(0), ignoreInvincibility = true, visualEffects = true)
  }
}

  class ActiveOneHandedChallenge(data: OneHandedChallengeData) extends ActiveAdvancedChallenge[OneHandedChallengeData](data) {
  override def update(tick: Tick, goal: Entity, hero: Entity): Unit = {
    // The flag is set again on every update and is never cleared here.
    hero.comp[ControllableC].disabledDirections = true
  }
}
