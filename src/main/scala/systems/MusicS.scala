package systems

import audio._
import com.badlogic.gdx.math.Vector2
import com.minozo.hook.ICrossPlatformAdapter
import config.Config
import ecs._
import ecs.messaging._
import ecs.system.BaseSystem
import map.MapInfo

/** Very fuzzy, not very functional. Does stuff related to the music. */
class MusicS(cpa: ICrossPlatformAdapter)(implicit mm: MessageManager,
                                         mi: MapInfo,
                                         camera: Camera) extends BaseSystem[VariableTimeData] {
  private var curMusic = mi.getDefaultMusic
  private var curFadeTime = 0f

  override def update(td: VariableTimeData, cf: ComponentFinder): Unit = {
    import MusicS._
    import td._

    // Only the latest message of each kind is used. Reset is read second, so it wins over a set
    // arriving in the same frame.
    mm.consumeAllGetLatest[SetMusicM].foreach(m => {
      curMusic = m.music
      curFadeTime = m.fadeTime
    })
    mm.consumeAllGetLatest[ResetMusicM].foreach(m => {
      curMusic = mi.getDefaultMusic
      curFadeTime = 1f
    })

    // An empty name builds the choice without a track argument.
    if (curMusic == "") {
      val mc = new MusicChoice()
      mc.forceMusic = true
      mc.fadeTime = curFadeTime
      MusicManager.takeMusicChoice(mc)
    } else {
      val mc = new MusicChoice(curMusic)
      mc.forceMusic = true
      mc.fadeTime = curFadeTime
      MusicManager.takeMusicChoice(mc)
    }
    MusicManager.update(dt)

    // The camera position is in pixels. It is divided by PixelPerMeter so SoundManager gets world
    // meters.
    val cp = new Vector2(camera.position.x / Config.PixelPerMeter, camera.position.y / Config.PixelPerMeter)
    SoundManager.update(cpa, cp, dt)
  }

  override def teardown(): Unit = {
    MusicManager.unload()
    SoundManager.unload()
  }
}
object MusicS {
  /** TODO: There's maybe a bit too many of these useless 3-4 lines classes. Time to think about a way for more messages without the bloat. */
  class SetMusicM(val music: String, val fadeTime: Float) extends Message
  class ResetMusicM extends Message
}
