/*
 * Base for map editor tools: a subclass must supply left-click handling and rendering, while the
 * other input, update, start/end and UI hooks default to doing nothing.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.{Skin, Table}
import com.badlogic.gdx.scenes.scene2d.Stage
import zenrelia.draw.ShapeDrawer
import systems.Camera

abstract class MapeditorMode {
  def handleLeftClick(screenX:Int, screenY:Int, worldPos:Vector2):Unit
  def handleLeftPress(screenX:Int, screenY:Int, worldPos:Vector2):Unit = {}
  def handleRightClick(screenX:Int, screenY:Int, worldPos:Vector2):Unit = {}

  def handleKeyUp(keycode:Int):Unit = {}
  def update(screenX:Int, screenY:Int, worldPos:Vector2):Unit = {}

  def onStart():Unit = {}
  def onEnd():Unit = {}
  /**
   * Named after the runtime class, so a MoveMode instance yields "MoveMode".
   */
  def getKey:String = getClass.getSimpleName
  def render(sd:ShapeDrawer, batch: SpriteBatch, camera: Camera, mousePos:Vector2):Unit

  def placeUI(root:Table, skin:Skin, stage:Stage):Unit = {}

}
