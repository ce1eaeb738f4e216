/*
 * Plays a scripted death sequence for the giant as one coroutine that suspends with yieldval and
 * hs helper calls between steps. It pins the camera on the giant, takes control from the hero,
 * nudges the hero toward it, shows a line of dialogue, then chains animation states, screen
 * shakes, curtain fades and an explosion. It then hands control back and moves the map border. If
 * no giant exists it skips everything and just yields "".
 */
package scripting

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import components._
import components.identity.{GiantC, HeroC}
import ecs.messaging.MessageManager
import ecs.ComponentFinder
import entities.EntityCreator
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress
import systems.CameraS.{ScreenShakeTypeConstant, ScreenShakeTypeDecaying, ScreenShakeM, ScreenShakeTypeRising}
import systems.{CurtainS, HeroInputOverrideM}

object GiantDeath extends Script {

  def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) ⇒
    call(hs.sleep(30))

    // The hero lookup uses .get and throws if no hero entity exists, while a missing giant is
    // silently skipped below.
    val hero = cf.getFirstEntityHaving[HeroC].get
    cf.getFirstEntityHaving[GiantC] match {
      case None ⇒
      case Some(giant) ⇒

        val gc = giant.comp[GiantC]
        val gtc = giant.comp[TalkingC]
        val gcc = giant.comp[CameraFollowingC]
        val hcc = hero.comp[ControllableC]
        val htc = hero.comp[TransformC]
        val gtcc = giant.comp[TransformC]

        gcc.active = true
        gcc.greedy = true
        gcc.hard = true
        gcc.innerRadius = 45
        gcc.posOffset.set(0, 22)

        gc.state.set("idle2suffer", 0.6f, false, 0.2f)
        // Each yieldval suspends one step, so "suffer" starts only after the one-shot
        // "idle2suffer" animation has finished.
        while (!gc.state.hasPlayedAtLeastOnce) yieldval()
        gc.state.set("suffer", 0.5f, true, 1f)

        // Control is taken away only once the hero is on the ground.
        while (!hero.comp[FeelerC].isOnGround) yieldval()
        call(hs.disableControl(cf))

        // Moves the hero toward the giant for five steps; for example, a hero at x=120 and a giant
        // at x=100 get moveLeft five times.
        if (htc.position.x > gtcc.position.x) for (i ← 0 until 5) { mm.push(new HeroInputOverrideM(_.moveLeft = true)); yieldval() }
        else for (i ← 0 until 5) { mm.push(new HeroInputOverrideM(_.moveRight = true)); yieldval() }

        call(hs.enableDialogControl(cf))

        // Place the speech bubble on the side the giant is facing
        gtc.positionOffset.set(if (gc.left) -18 else 18, 33)
        call(hs.talk(gtc, """"Closure at last."""", true))

        call(hs.sleep(10))

        // The shakes escalate: rising during the death animation, constant alongside the white
        // curtain, then a stronger decaying shake five sleeps later.
        mm.push(new ScreenShakeM(1f, 20, new Vector2R(gtcc.position), ScreenShakeTypeRising))

        gcc.posOffset.set(0, 28)
        gc.state.set("death", 0.6f, false, 0.4f)
        while (!gc.state.hasPlayedAtLeastOnce) yieldval()

        mm.push(new ScreenShakeM(1f, 20, new Vector2R(gtcc.position), ScreenShakeTypeConstant))
        mm.push(CurtainS.CurtainCallM(20L, Color.WHITE))

        call(hs.sleep(5))

        mm.push(new ScreenShakeM(3f, 20, new Vector2R(gtcc.position), ScreenShakeTypeDecaying))

        call(hs.sleep(35))

        gc.sm.setActive("dead")
        // The explosion is spawned 12 units above the giant's position, and only if the giant has
        // a ParticleC.
        for (pc ← giant.compOption[ParticleC]) {
          pc.containers += new ParticleContainer("giantExplode", new Vector2(gtcc.position.x, gtcc.position.y + 12), false)
        }

        call(hs.sleep(2))
        mm.push(CurtainS.CurtainCallM(5L, new Color(1, 1, 1, 0)))

        call(hs.sleep(120))
        // Teardown reverses the setup: camera follow off, dialog control off, then normal control
        // back on.
        gcc.active = false
        call(hs.disableDialogControl(cf))
        call(hs.enableControl(cf))
        hs.moveMapBorder(cf, false, 163, false)
    }
    ""
  }
}
