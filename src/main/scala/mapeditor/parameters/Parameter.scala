/*
 * Base for named editor parameters that each build their own scene2d table.
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.{Skin, Table}

abstract class Parameter(val name: String) {
  def createUI(skin: Skin, stage: Stage): Table
}
