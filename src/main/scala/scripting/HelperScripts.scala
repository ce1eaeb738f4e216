/*
 * Provides coroutine building blocks and plain helpers for scripted game sequences. Each coroutine
 * yields a unit value once per step while it waits on a condition: ticks elapsed, a speech
 * bubble's state, a gatekeeper's state, a dialog closing, or a hero existing. Some coroutines then
 * return a result, such as the bubble, the chosen option index or the hero entity. The other
 * helpers act directly on the component finder, waves and sound, for example by toggling control
 * components, steering map borders and scattering pods along a segment.
 */
package scripting

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.identity.PodBirthType
import _root_.components.identity.{GateKeeperC, HeroC, MapBorderC}
import _root_.components._
import ecs.Entity
import entities.PodCreationData
import zenrelia.math.{MU, Vector2R}
import org.coroutines._
import physics.Box2DUtils
import audio.SoundManager
import config.Config
import entities.EntityCreator

class HelperScripts {

  case class EntityIDRef(id: Long) {
    def toID: Long = id
  }

  /**
   * Yields exactly `ticks` times, so a value of zero or less finishes without yielding.
   */
  val sleep = coroutine { (ticks: Int) =>
    var t = ticks
    while (t > 0) {
      t -= 1
      yieldval(())
    }
  }

  val talk = coroutine { (tc: TalkingC, string: String, continueViaInput: Boolean) =>
    val sb = new SpeechBubble(string, continueViaInput)
    tc.bubbles += sb
    // When the bubble continues via input, this waits until its state machine reaches "vanish";
    // otherwise it waits only until "base". Either way the bubble itself is returned.
    if (continueViaInput) while ( {
      !sb.sm.isActive("vanish")
    }) yieldval(())
    else while ( {
      !sb.sm.isActive("base")
    }) yieldval(())
    sb
  }

  val waitForGateKeeper = coroutine { (cf: ecs.ComponentFinder, gateKeeperID: EntityIDRef) =>
    val gk = cf.getEntity(gateKeeperID.toID).get
    // Takes the first border whose left flag is false; `head` throws if there is none.
    val mb = cf.getAllEntities[MapBorderC].filter(x => !x.comp[MapBorderC].left).head
    yieldval(())
    // Because `&&` binds tighter than `||`, this keeps waiting while the gatekeeper is alive, or
    // while it is dying and still left of the right border, or while it has no GateKeeperC at all.
    while (gk.compOption[GateKeeperC].fold(true)(gc => gc.sm.isActive("alive") || gc.sm.isActive("dying") && gk.comp[TransformC].position.x < mb.comp[TransformC].position.x)) {
      yieldval(())
    }
    gk.comp[GateKeeperC].sm.setActive("dead")
  }

  val dialog = coroutine { (dc: DialogC, d: Dialog) =>
    dc.dialog = Some(d)
    var chosen = dc.dialog.fold(Option.empty[DialogOption])(_.chosen)
    yieldval(())
    while (dc.dialog.fold(false)(x => !(x.sm.isActive("vanish") || x.sm.isActive("gone")))) {
      chosen = dc.dialog.fold(Option.empty[DialogOption])(_.chosen)
      yieldval(())
    }
    // Returns the chosen option's index, or 0 when nothing was chosen.
    d.chosen.fold(0)(_.index)
  }

  val waitForHeroSpawn = coroutine { (cf: ecs.ComponentFinder) =>
    yieldval(())
    // Yields at least once, then waits until any hero exists and returns the first one found.
    while (cf.getAllEntities[HeroC].isEmpty) yieldval(())
    cf.getFirstEntityHaving[HeroC].get
  }

  val waitFor = coroutine{ (check: () => Boolean) =>
    // Always yields once before the first check, so even an already-true condition costs one step.
    yieldval()
    while (!check())
      yieldval()
  }

  val disableControl = coroutine {
    cf: ecs.ComponentFinder =>
      cf.getAllEntities[ControllableC].foreach(h => h.comp[ControllableC].enabled = false)
  }
  val enableControl = coroutine {
    cf: ecs.ComponentFinder =>
      cf.getAllEntities[ControllableC].foreach(h => h.comp[ControllableC].enabled = true)
  }
  val disableDialogControl = coroutine {
    cf: ecs.ComponentFinder =>
      cf.getAllEntities[DialogControllableC].foreach(dc => dc.comp[DialogControllableC].enabled = false)
  }
  val enableDialogControl = coroutine {
    cf: ecs.ComponentFinder =>
      cf.getAllEntities[DialogControllableC].foreach(dc => dc.comp[DialogControllableC].enabled = true)
  }
  def moveMapBorder(cf: ecs.ComponentFinder, left: Boolean, target: Float, instantly: Boolean = false): Unit = {
    if (!Config.DisableMapBorderMove) {
      val mb = cf.getAllEntities[MapBorderC].filter(_.comp[MapBorderC].left == left).head
      // The duration function is the distance divided by 100, so a move from 300 to 500 gives 2.
      mb.comp[MapBorderC].target.set(target, (from, to) => math.abs(from - to) / 100f)
      // An instant move snaps both the transform and the target value, so no transition runs.
      if (instantly) {
        mb.comp[TransformC].setPosition(target, 0)
        mb.comp[MapBorderC].target.setDirect(target)
      }
    }
  }
  def moveMapBorders(cf: ecs.ComponentFinder, targetLeft: Float, targetRight: Float, instantly: Boolean = false): Unit = {
    moveMapBorder(cf, left = true, targetLeft, instantly)
    moveMapBorder(cf, left = false, targetRight, instantly)
  }
  def angleBetween(a: Vector2, b: Vector2): Float = {
    MU.angleBetween(a, b)
  }
  def cos(a: Float) = MathUtils.cos(a)
  def sin(a: Float) = MathUtils.sin(a)

  def addPodShower(w: Wave, a: Vector2, b: Vector2, angleOffset: Float, num: Int, maxTickDelay: Int, bt: PodBirthType): Unit = {
    for (_ <- 0 until num) {
      val p = new Vector2(a).lerp(b, MathUtils.random())
      // Perpendicular to a→b, rotated clockwise: a=(0,0), b=(10,0) gives n=(0,-10), an angle of
      // -π/2.
      val n = new Vector2(b.y - a.y, -(b.x - a.x))
      val angle = n.angleRad + MathUtils.random(-angleOffset, angleOffset)
      // The spawn delay is a random tick count from 0 to maxTickDelay inclusive.
      w.add(PodCreationData(new Vector2R(p), angle, bt), MathUtils.random(0, maxTickDelay))
    }
  }

  def createCameraF(initialPosition: Vector2R, initialInnerRadius: Float, greedy: Boolean): Entity = {
    val e = new Entity(EntityCreator.createNetworkID())

    val bd = Box2DUtils.createBodyDef(initialPosition.toMutable, BodyType.DynamicBody, fixedRotation = true, 0.5f, 0)
    e.addComponent(new TransformC(bd, Nil, false, false))
    e.addComponent(new CameraFollowingC(true, initialInnerRadius, new Vector2(), true, greedy, true))

    e
  }

  def playSound(name: String, volume: Float) = {
    SoundManager.playOmnipresentSound(name, volume)
  }
}
