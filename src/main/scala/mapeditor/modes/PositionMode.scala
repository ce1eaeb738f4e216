/*
 * Finds the ground nearest the cursor for reading off positions: each update casts rays to find a
 * ground hit, render marks it, and a left click copies it. The copied text gives position and
 * angle as float literals, or the raw cursor position when no ground is hit.
 */
package mapeditor.modes

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import components.identity.GroundC
import config.Config
import ecs.Entity
import ecs.messaging.MessageManager
import mapeditor.MapeditorModeS
import zenrelia.assets.MBitmapFontCache
import zenrelia.draw.{DU, ShapeDrawer}
import zenrelia.math.Vector2R
import systems.{Camera, TransformS}
import zenrelia.math.MU.clampAngle

class PositionMode(val physicsS: TransformS, val mm:MessageManager, val mem:MapeditorModeS) extends MapeditorMode {
  private def font = MBitmapFontCache.get("arial.ttf", 18)
  font.get.setColor(Color.WHITE)
  var groundPos:Option[Vector2R] = Option.empty
  /**
   * Surface angle of the last hit; only read while groundPos is set.
   */
  private var groundDir:Float = 0
  private var groundEntity:Entity = _

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    val str = groundPos match {
      case Some(p) => s"(${p.x}f, ${p.y}f), ${groundDir}f"
      case None => worldPos.toString
    }
    val selection = new StringSelection(str)
    val clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
    clipboard.setContents(selection, selection)
  }

  override def update(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    super.update(screenX, screenY, worldPos)
    groundPos = None
    // Raycast down, up, left and right; the first ground hit wins
    List(new Vector2(worldPos.x, worldPos.y-1), new Vector2(worldPos.x, worldPos.y+1),
      new Vector2(worldPos.x-1, worldPos.y), new Vector2(worldPos.x+1, worldPos.y)).foreach(dir => {
      if (groundPos.isEmpty) {
        // Casts toward the point one unit away and accepts only entities with a GroundC. Once a
        // hit is stored, the remaining directions are skipped, so down wins over up, left and
        // right.
        physicsS.raycastSimple(worldPos, dir, (fix, e) => e.has[GroundC]) match {
          case Some(h) =>
            groundPos = Some(h.position)
            // Turns the surface normal back a quarter turn to get the ground's direction; a floor
            // whose normal points straight up (π/2) gives 0.
            groundDir = clampAngle(h.normal.angleRad() - Math.PI.toFloat / 2)
            groundEntity = h.entity
          case None =>
            groundPos = None
            groundEntity = null
        }
      }
    })
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos:Vector2): Unit = {
    groundPos match {
      case Some(h) =>
        DU.drawText(sb, font.get, h.toString, mousePos.x - Gdx.graphics.getWidth/2,
          Gdx.graphics.getHeight/2 - mousePos.y + 20, 8)

        sd.begin(sb, camera.combinedMatrix, ShapeRenderer.ShapeType.Line, Color.GREEN)
        // Hit coordinates are in meters and are scaled by PixelPerMeter for drawing, so the
        // circle's radius is 0.2 meters.
        sd.circle(h.x.toFloat * Config.PixelPerMeter, h.y.toFloat * Config.PixelPerMeter, 0.2f * Config.PixelPerMeter)
        sd.end(sb)
      case None =>
    }
  }
}
