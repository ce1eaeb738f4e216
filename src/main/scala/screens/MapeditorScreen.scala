/*
 * Runs the map editor: setup loads a map file and builds editor systems on an engine around it.
 * Update steps the engine, draws the menu overlay, then picks the next screen from messages and
 * hotkeys. Leaving the editor opens the ingame screen for the same map. A map change or F2 starts
 * a fresh editor, and F3 opens map selection.
 */
package screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector3
import com.minozo.hook.{ECSHelper, ICrossPlatformAdapter}
import config.{Config, DebugSwitchS}
import ecs.Engine
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import map.{MapCreator, MapSerializer, TestMapName}
import mapeditor.MapeditorModeS.ExitMapeditorM
import mapeditor.{MapSaveS, MapeditorCameraS, MenuOverlay}
import zenrelia.assets.TM
import zenrelia.general.MultiInput
import zenrelia.screen.Screen
import progress.Progress
import systems.Box2DCameraS
import utils.SpineUtils

class MapeditorScreen(mapFilename : String, cpa : ICrossPlatformAdapter, input : MultiInput, val cameraPosition : Vector3,
                      progress : Progress) extends BaseScreen(cpa) {
  private val engine = new Engine(Config.FixedDT, "Mapeditor")
  private val mm = new MessageManager()

  /**
   * Null until setup runs, while update and cleanup use it without checks.
   */
  private var mo : MenuOverlay = _

  private val debugSwitchS = new DebugSwitchS

  private var box2DCameraS : Box2DCameraS = _

  override def update(sb: SpriteBatch, dt: Float): Screen = {
    cpa.setHWCursorVisible(true)

    engine.update(dt, mm)

    // The first exit message wins and passes its spawn info to the ingame screen, while for map
    // changes only the latest one counts.
    mm.consumeAll[ExitMapeditorM].foreach { m =>
      return new IngameScreen(mapFilename, cpa, input, m.si, progress)
    }
    mm.consumeAllGetLatest[ChangeMapM].foreach { cm =>
      return new MapeditorScreen(cm.mapFilename, cpa, input, new Vector3(), progress)
    }

    // Drawn after the engine step and before the hotkeys are read.
    mo.render(sb)

    if (Gdx.input.isKeyJustPressed(Keys.F2)) {
      SpineUtils.clearSkeletonCache()
      TM.unloadUnmanagedAtlases()
      EntitySystem.clearIntermediates()
      // Caches are cleared before rebuilding, and the new editor keeps the current editor camera
      // position, or the starting one if that system is absent.
      return new MapeditorScreen(mapFilename, cpa, input, engine.getSystem[MapeditorCameraS].map(_.position).getOrElse(cameraPosition), progress)
    }
    if (Gdx.input.isKeyJustPressed(Keys.F3))
      return new MapSelectScreen(sb, cpa, input, progress, Some(mapFilename), select = true)

    // Quicksave
    if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) && Gdx.input.isKeyJustPressed(Keys.R)) {
      // Pushed after this frame's engine step, so systems see it only on a later update.
      mm.push(new MapSaveS.SaveMapM(Some(SpawnInfo(None, None))))
    }

    this
  }

  def resize(width: Int, height: Int): Unit = {

  }

  override def setup(sb: SpriteBatch): Unit = {
    TestMapName.set(mapFilename)

    // Created before the systems because the editor systems receive it.
    mo = new MenuOverlay(input, sb)

    // Empty maps are allowed and the cache is bypassed, and on failure only a message is printed
    // and no systems are added.
    MapSerializer.load(mapFilename, emptyFallback = true, useCache = false) match {
      case Some((mcd, mi)) =>
        val ec = ECSHelper.createMapeditorSystems(cameraPosition, sb, engine, mm, mo, input,
          mi, debugSwitchS, progress)
        MapCreator.fill(mcd, ec, mm, engine)
      case None =>
        println("Map loading failed")
    }

    box2DCameraS = engine.getSystem[Box2DCameraS] match {
      case Some(c) => c
      case None => null // FIXME -> mapeditor has not all the systems an ingame has
    }

    // Clear unmanaged textures
    TM.unloadUnmanagedAtlases()
    SpineUtils.clearSkeletonCache()
  }

  def onResize(width : Int, height : Int): Unit = {
    engine.onResizeScreen(width, height)
  }

  override def cleanup(): Unit = {
    // The overlay is released before the engine is torn down.
    mo.cleanup()
    engine.teardown()
  }
}
