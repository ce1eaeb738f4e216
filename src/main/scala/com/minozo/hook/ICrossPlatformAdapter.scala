/*
 * Contract each platform implements so shared game code can reach platform-specific services;
 * PelraLin calls setupGame at startup, updateGame each frame and tearDownGame on dispose.
 */
package com.minozo.hook

import com.badlogic.gdx.audio.Sound
import control.IGamepadInput

trait ICrossPlatformAdapter {

  def processTexturePacker(inputDir: String, outputDir: String, atlas: String)

  def setupGame()

  def tearDownGame()

  def updateGame()

  def getGamepadInput(): IGamepadInput

  def setHWCursorVisible(visible: Boolean)

  def getSoundDuration(sound: Sound): Float

  def isAppActive(): Boolean

}
