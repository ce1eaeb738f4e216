/*
 * Builds a scene2d menu panel for the map editor on a stage that draws with the caller's sprite
 * batch. Its widgets are styled from a texture atlas and a JSON skin. Construction registers the
 * stage with the shared input multiplexer, setMode rebuilds the panel for a mode, and cleanup
 * removes and disposes what construction set up.
 */
package mapeditor

import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.viewport.ScreenViewport
import mapeditor.modes.MapeditorMode
import zenrelia.assets.MBitmapFontCache
import zenrelia.general.FileUtils
import zenrelia.general.MultiInput

class MenuOverlay(val input:MultiInput, sb:SpriteBatch) {
  private val camera = new OrthographicCamera
  private val viewport = new ScreenViewport(camera)
  private val stage = new Stage(viewport, sb);
  private val skin = new Skin
  private val atlas = new TextureAtlas(FileUtils.internal("menu/menu.atlas"))
  skin.addRegions(atlas)
  private val bf = MBitmapFontCache.get("arial.ttf", 18)
  // The font comes from a shared cache, so it must not dispose its texture when skin.dispose in
  // cleanup disposes the fonts it holds.
  bf.get.setOwnsTexture(false)
  // The font is registered as "default" before the JSON is loaded, so styles in the JSON can refer
  // to it by that name.
  skin.add("default", bf.get)
  skin.load(FileUtils.internal("menu/menu.json"))

  private val root = new Table

  root.setFillParent(true)
  root.pad(5)
  stage.addActor(root)

  input.add(stage);

  /**
   * The argument is unused; the stage draws with the batch passed to the constructor.
   */
  def render(sb:SpriteBatch) = stage.draw

  def cleanup() {
    stage.dispose
    input.remove(stage)
    skin.dispose
    atlas.dispose
  }

  def setMode(mem:MapeditorMode) {
    // The previous mode's widgets are removed first so that switching modes does not stack panels.
    root.clear

    val label = new Label(mem.getKey, skin)
    // Calling row ends the title row, so the mode's own widgets start on a new line.
    root.add(label).align(com.badlogic.gdx.utils.Align.left).row
    mem.placeUI(root, skin, stage)

  }
}
