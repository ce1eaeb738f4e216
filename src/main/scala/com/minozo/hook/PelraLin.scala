/*
 * Main game application that loads UI skin, saved graphics options, atlases and sounds, then
 * starts a screen chosen by a config flag. Each frame it clears the screen and lets the screen
 * manager draw with the shared batch until that manager asks to exit.
 */
package com.minozo.hook

import java.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import audio.SoundManager
import config.Config
import map.TestMapName
import zenrelia.assets.{MBitmapFontCache, FL, TM}
import zenrelia.general.MultiInput
import zenrelia.screen.ScreenManager
import options.{OptionsSerializer, Options}
import progress.Progress
import screens.{MapSelectScreen, IngameScreen, SpawnInfo, MainMenuScreen}
import com.kotcrab.vis.ui.VisUI

class PelraLin(cpa: ICrossPlatformAdapter) extends BaseApplication(cpa) {

  /**
   * Stays null until create reaches the batch construction, which is why dispose checks it.
   */
  private var sb: SpriteBatch = _

  private val screenManager = new ScreenManager()
  private val input = new MultiInput()

  override def create(): Unit = {
    super.create()
    VisUI.load(VisUI.SkinScale.X1)
    VisUI.setDefaultTitleAlign(1)

    val options = OptionsSerializer.load
    Options.applyGraphicOptions(options.graphics)


    // Runs after graphics options are applied and before any texture, sound or screen is created.
    cpa.setupGame()

    sb = new SpriteBatch()
    TM.loadAtlases(util.Arrays.asList("entities"))

    SoundManager.load()

    // A value of 1 opens map selection, 0 enters the test map directly, and any other value shows
    // the main menu.
    Config.StartWithMapSelectScreen match {
      case 1 => screenManager.init(new MapSelectScreen(sb, cpa, input, new Progress("test"), None, false))
      case 0 => screenManager.init(new IngameScreen(TestMapName.get, cpa, input, SpawnInfo(None, None), new Progress("test")))
      case _ => screenManager.init(new MainMenuScreen(sb, cpa, input))
    }

    input.setup
  }

  override def render(): Unit = {
    cpa.updateGame()

    // Raw delta is not smoothed by libGDX.
    val dt = Gdx.graphics.getRawDeltaTime
    Gdx.gl.glClearColor(0, 0, 0, 1)
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)
    // Returns true when the current screen requests quitting.
    val exit = screenManager.update(sb, dt)
    if (exit) Gdx.app.exit()
  }

  override def dispose(): Unit = {
    super.dispose()
    if (sb != null) sb.dispose
    cpa.tearDownGame()
    screenManager.cleanup
    MBitmapFontCache.unload()
    FL.unload()
    VisUI.dispose()
  }

  override def resize(width: Int, height: Int): Unit = {
    screenManager.onResize(width, height)
  }
}
