/*
 * Loads the hero skeleton from the spines assets and plays "run" in SAnimationState for 30 steps
 * of 1/60 s. It checks that the root bone takes the animation's pose and that the two footstep
 * events fire once each, front then back.
 */
package utils

import java.lang.reflect.Proxy

import com.badlogic.gdx.{ApplicationAdapter, Gdx}
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.esotericsoftware.spine.{Skeleton, SkeletonJson}
import org.junit.Assert._
import org.junit.Test

class SAnimationStateTest {
  @Test def runPosesTheHeroAndFiresEachFootstepOnce(): Unit = {
    new HeadlessApplication(new ApplicationAdapter {})
    // The headless backend has no GL; the atlas texture is made against one that does nothing.
    Gdx.gl = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[GL20]), (_, m, _) =>
      if (m.getReturnType == Integer.TYPE) Int.box(0) else if (m.getReturnType == java.lang.Boolean.TYPE) java.lang.Boolean.FALSE else null
    ).asInstanceOf[GL20]
    // Reading the atlas creates its texture, which needs the Gdx.gl proxy set above.
    val json = new SkeletonJson(new TextureAtlas(Gdx.files.internal("spines/hero.atlas")))
    json.setScale(0.05f)
    val data = json.readSkeletonData(Gdx.files.internal("spines/hero.json"))
    val skeleton = new Skeleton(data)
    // Rotates the root to 90 first, so reading 0 afterwards shows that the animation was applied.
    skeleton.getRootBone.setRotation(90)
    val state = new SAnimationState(data)
    state.set("run", 1f, loop = true, 0f)
    // Gathers the events returned by each step's apply.
    val events = (1 to 30).flatMap { _ => state.update(1 / 60f); state.apply(skeleton) }
    // run keys the root at 0 degrees
    assertEquals(0f, skeleton.getRootBone.getRotation, 0.01f)
    assertEquals(Seq("footstepFront", "footstepBack"), events.map(_.getData.getName))
    Gdx.app.exit()
  }
}
