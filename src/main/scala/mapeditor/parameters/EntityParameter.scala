/*
 * Holds an entity reference chosen from outside through set; the button shows the current
 * EntityID, and clicking it resets the value to EntityID(-1).
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.{InputEvent, Stage}
import com.badlogic.gdx.scenes.scene2d.ui.{Skin, Table, TextButton}
import ecs.EntityID

class EntityParameter(name: String) extends Parameter(name: String) {
  private var p: EntityID = EntityID(-1)
  var button: TextButton = _
  def get: EntityID = p
  override def createUI(skin: Skin, stage: Stage): Table = {
    val t = new Table
    button = new TextButton(p.toString, skin)
    button.addListener(new ClickListener(){
      override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
        p = EntityID(-1)
        button.setText(p.toString)
      }
    })
    t.add(button).width(100).left
    t.add().expandX.fillX.uniformX
    t
  }
  /**
   * Needs createUI to have run first, because it relabels the button, which is null until then.
   */
  def set(e: EntityID): Unit = {
    p = e
    button.setText(p.toString)
  }
}
