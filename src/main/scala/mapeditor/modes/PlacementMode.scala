/*
 * Base for placement tools that collect parameters and show them as a labelled form in the editor
 * panel; subclasses must still define left-click handling.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.{Label, Skin, Table}
import com.badlogic.gdx.scenes.scene2d.Stage
import mapeditor.parameters.Parameter
import zenrelia.draw.ShapeDrawer
import scala.collection.mutable
import systems.Camera

abstract class PlacementMode extends MapeditorMode {
  private val parameters = mutable.MutableList[Parameter]()
  /**
   * Returns its argument so a subclass can register and keep a parameter in one expression;
   * registration order sets row order.
   */
  def addParameter[P<:Parameter](p:P):P = {
    parameters += p
    p
  }

  override def placeUI(root: Table, skin: Skin, stage:Stage): Unit = {
    val t = new Table()
    parameters.foreach(p => {
      t.row()
      t.add(new Label(p.name, skin)).width(100)
      // Each label is 100 wide, and the widget stretches over the rest of the row.
      t.add(p.createUI(skin, stage)).expandX().fillX()
    })
    root.left().top().add(t).fillX().expandX().top().left()
  }

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos:Vector2): Unit = {}
}
