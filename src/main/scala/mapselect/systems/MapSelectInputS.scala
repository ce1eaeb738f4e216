/*
 * Turns mouse and keyboard input on the planet map into planet rotation and selection messages. An
 * InputProcessor added to the MultiInput only records button and key state in private flags.
 * update reads those flags each frame, and only while the planet has no targetCenter. A left drag
 * or the arrow/WASD keys rotate the planet, and a short left click pushes ClickMapSpotM for the
 * frontmost map spot under the cursor. A held right button pushes ClickFreePlaceM and copies the
 * frontmost vertex index to the system clipboard; teardown unregisters the processor.
 */
package mapselect.systems

import java.awt.datatransfer.{Clipboard, StringSelection}
import java.awt.Toolkit

import com.badlogic.gdx.Input.{Buttons, Keys}
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.math.{Vector2, Vector3}
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.{ComponentFinder, VariableTimeData}
import mapselect.components.{MapSpotC, PlanetC}
import mapselect.systems.MapSelectInputS.{ClickFreePlaceM, ClickMapSpotM}
import zenrelia.general.MultiInput

import scala.collection.JavaConversions._
import scala.math.Ordering.Implicits._

class MapSelectInputS(input: MultiInput, camera: _root_.systems.Camera, mm: MessageManager) extends BaseSystem[VariableTimeData] {

  /**
   * Mouse position from the previous update, with y already flipped; drag rotation is the
   * difference from it.
   */
  private val lastPos = new Vector2()
  /**
   * Where the current left press began, used to tell a click from a drag.
   */
  private val pressStartPos = new Vector2()
  /**
   * Left-button state at the end of the previous update; compared with isLMBPressed to find press
   * and release edges.
   */
  private var wasLMBPressed = false
  private var isLMBPressed = false
  private var isRMBPressed = false
  private var leftPressed = false
  private var rightPressed = false
  private var upPressed = false
  private var downPressed = false

  private val ip =
    new InputProcessor {
      override def keyTyped(character: Char): Boolean = false

      override def mouseMoved(screenX: Int, screenY: Int): Boolean = false

      // Only left and right buttons are reported as handled; any other button returns false.
      override def touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = {
        button match {
          case Buttons.LEFT => isLMBPressed = true
          case Buttons.RIGHT => isRMBPressed = true
          case _ => return false
        }
        return true
      }

      override def touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = {
        button match {
          case Buttons.LEFT => isLMBPressed = false
          case Buttons.RIGHT => isRMBPressed = false
          case _ => return false
        }
        return true
      }

      // Returns true for every key, mapped or not.
      override def keyDown(keycode: Int): Boolean = {
        keycode match {
          case Keys.UP | Keys.W => upPressed = true
          case Keys.DOWN | Keys.S => downPressed = true
          case Keys.A | Keys.LEFT => leftPressed = true
          case Keys.D | Keys.RIGHT => rightPressed = true
          case _ => return true
        }
        return true
      }

      override def keyUp(keycode: Int): Boolean = {
        keycode match {
          case Keys.UP | Keys.W => upPressed = false
          case Keys.DOWN | Keys.S => downPressed = false
          case Keys.A | Keys.LEFT => leftPressed = false
          case Keys.D | Keys.RIGHT => rightPressed = false
          case _ => return true
        }
        return true
      }

      override def scrolled(amountX: Float, amountY: Float): Boolean = false

      override def touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = false
    }

  input.add(ip)

  /**
   * Projects each vertex through the model matrix and camera, keeps those within threshold pixels
   * of screenPos, and returns the index and depth of the one with the smallest projected z. Depth
   * decides, not distance: vertices at 4 px with z 0.3 and at 8 px with z 0.2 give the second.
   */
  private def getVertexIndexAtScreenCoords(pc: PlanetC, screenPos: Vector2,  threshold : Float) : Option[(Int, Float)] = {
    var candidates = List[(Int, Float)]()
    for ((v,i) <- pc.vertexPositions.zipWithIndex) {
      val worldCoord = v.toMutable.mul(pc.modelMatrix)
      val screenCoord = camera.getInternalCamera.project(worldCoord)
      val screenCoord2 = new Vector2(screenCoord.x,screenCoord.y)
      val diff = screenPos.dst(screenCoord2)
      if(diff < threshold) {
        candidates :+= (i, screenCoord.z)
      }
    }
    if(candidates.nonEmpty){
      Some(candidates.minBy(_._2))
    }else{
      None
    }
  }

  override def update(td: VariableTimeData, cf: ComponentFinder): Unit = {
    val pc = cf.getFirst(classOf[PlanetC]).get
    if (pc.targetCenter.isEmpty) {
      // Input y counts from the top, so it is flipped to match the bottom-up coordinates that
      // project returns.
      var mouseCoord = new Vector2(com.badlogic.gdx.Gdx.input.getX, com.badlogic.gdx.Gdx.graphics.getHeight - com.badlogic.gdx.Gdx.input.getY)
      if (isLMBPressed) {
        // Each pixel of drag turns 0.1 degree, so 50 px upward adds 5 degrees, about 0.087
        // radians, to pitch.
        pc.pitch += (mouseCoord.y - lastPos.y) / 10f * (math.Pi.toFloat / 180f) // TODO mouse sensitivity
        pc.yaw += (mouseCoord.x - lastPos.x) / 10f * (math.Pi.toFloat / 180f)
        if (!wasLMBPressed) {
          pressStartPos.set(mouseCoord)
        }
      }
      lastPos.set(mouseCoord)

      // Release edge: travel under 10 px from pressStartPos counts as a click rather than a drag.
      if (wasLMBPressed && !isLMBPressed) {
        if (pressStartPos.dst(mouseCoord) < 10f) {
          var candidates = List[(MapSpotC, Float)]()
          for (msc <- cf.getAll(classOf[MapSpotC])) {
            val vi = msc.vertexIndex
            val v = pc.vertexPositions(vi)
            val worldCoord = MapSpotC.mapSpot2WorldCoords(msc)
            val screenCoord = camera.getInternalCamera.project(new Vector3(worldCoord))
            val screenCoord2 = new Vector2(screenCoord.x, screenCoord.y)
            // Spots within 30 px qualify, and the smallest projected depth wins.
            if (screenCoord2.dst(mouseCoord) < 30) {
              candidates :+= (msc, screenCoord.z)
            }
          }
          if (candidates.nonEmpty) {
            val selected = candidates.minBy(_._2)
            mm.push(ClickMapSpotM(selected._1))
          }
        }
      }
      // Must follow the release check, or the release edge would never be seen.
      wasLMBPressed = isLMBPressed

      // keyboard rotation of the planet
      if (rightPressed) {
        // A fixed 2 degrees per update, not scaled by frame time; right wins over left and up over
        // down.
        pc.yaw -= math.Pi.toFloat / 180f * 2f
      } else if (leftPressed) {
        pc.yaw += math.Pi.toFloat / 180f * 2f
      }
      if (upPressed) {
        pc.pitch -= math.Pi.toFloat / 180f * 2f
      } else if (downPressed) {
        pc.pitch += math.Pi.toFloat / 180f * 2f
      }

      // Runs on every update while the button is held, not just on the first one.
      if(isRMBPressed){
        mm.push(ClickFreePlaceM())

        val vertexIndexAtScreenCoords = getVertexIndexAtScreenCoords(pc, mouseCoord, 10f)
        vertexIndexAtScreenCoords match {
          case Some(t) =>
            val selection = new StringSelection(t._1.toString)
            val clipboard : Clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
            clipboard.setContents(selection, selection)
          case None =>
        }
      }
    }
  }

  /**
   * Stops the processor from changing flags after the system is gone.
   */
  override def teardown(): Unit = input.remove(ip)
}

object MapSelectInputS {

  /**
   * This system never sets ignoreMapSpotState, so it keeps its default of false.
   */
  case class ClickMapSpotM(msc: MapSpotC, ignoreMapSpotState : Boolean = false) extends Message

  case class ClickFreePlaceM() extends Message
}
