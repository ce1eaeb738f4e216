/*
 * A fixed-step system that flips six debug flags when number keys 1 to 6 are released. Each key
 * has an effect only while its matching Config switch is on. Other code reads the flags through
 * read-only accessors. Every flag starts off except hideMouseCursor, which starts on.
 */
package config

import com.badlogic.gdx.Input.Keys
import ecs.{ComponentFinder, FixedTimeData}
import ecs.system.BaseSystem
import zenrelia.general.InputUtils

class DebugSwitchS extends BaseSystem[FixedTimeData] {

  private var _showClientBox2D = false
  def showClientBox2D: Boolean = _showClientBox2D

  private var _showServerBox2D = false
  def showServerBox2D: Boolean = _showServerBox2D

  private var _clickToHook = false
  def clickToHook: Boolean = _clickToHook

  private var _forceFullResimulation = false
  def forceFullResimulation: Boolean = _forceFullResimulation

  private var _drawFPS = false
  def drawFPS = _drawFPS

  private var _hideMouseCursor = true
  def hideMouseCursor = _hideMouseCursor

  /**
   * The six checks are independent, so several flags can flip in one update.
   */
  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    // A flag is written only inside its own check, so with the Config switch off it keeps its
    // start value; for example, hideMouseCursor stays true.
    if (InputUtils.isKeyReleased(Keys.NUM_1) && Config.ShowClientBox2D) {
      _showClientBox2D = !_showClientBox2D
    }
    if (InputUtils.isKeyReleased(Keys.NUM_2) && Config.ShowServerBox2D) {
      _showServerBox2D = !_showServerBox2D
    }
    if (InputUtils.isKeyReleased(Keys.NUM_3) && Config.ClickToHook) {
      _clickToHook = !_clickToHook
    }
    if (InputUtils.isKeyReleased(Keys.NUM_4) && Config.forceFullResimulation) {
      _forceFullResimulation = !_forceFullResimulation
    }
    if (InputUtils.isKeyReleased(Keys.NUM_5) && Config.DrawFPS) {
      _drawFPS = !_drawFPS
    }
    if (InputUtils.isKeyReleased(Keys.NUM_6) && Config.HideMouseCursor) {
      _hideMouseCursor = !_hideMouseCursor
    }
  }
}
