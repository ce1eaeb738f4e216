/*
 * Runs the map editor's modes: it keeps every editing mode in a table keyed by name, switches the
 * active mode when typed keys match a name prefix, and passes mouse input to the active mode on
 * each fixed step. The input listener only records where the last left press, left release and
 * right release happened, in pixels. update then unprojects each recorded point to world space,
 * hands it to the active mode and clears it, so each event is handled in exactly one step. setup
 * must run before update, since it registers the modes, activates the ground mode and attaches the
 * listener; teardown detaches the listener and the key buffer.
 */
package mapeditor

import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.{Gdx, InputAdapter}
import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.messaging.{Message, MessageManager}
import ecs.{ComponentFinder, FixedTimeData}
import ecs.system.BaseSystem
import entities.EntityCreator
import mapeditor.modes._
import zenrelia.general.MultiInput
import screens.SpawnInfo
import systems.TransformS

import scala.collection.mutable

object MapeditorModeS{
  /**
   * Carries a SpawnInfo and passes permanent = true to the Message base.
   */
  case class ExitMapeditorM(si:SpawnInfo) extends Message(permanent = true)
}

class MapeditorModeS(val camera:MapeditorCameraS, val ec:EntityCreator, val mm:MessageManager, val ess:EntitySelectionS, val menuOverlay: MenuOverlay, input:MultiInput) extends BaseSystem[FixedTimeData]{
  /**
   * Stays None until setup activates the first mode; only setActiveMode changes it, so onEnd and
   * onStart calls stay paired.
   */
  private var activeMode:Option[MapeditorMode] = None
  private val keyBuffer:TimedKeyBuffer = new TimedKeyBuffer(input)
  private val modes = mutable.HashMap[String, MapeditorMode]()

  /** Pixel coordinates! */
  private var leftButtonUp:Option[(Int,Int)] = None
  /**
   * Each slot holds one pending event, so if several arrive between updates only the last position
   * is kept. Right presses are not recorded.
   */
  private var leftButtonDown:Option[(Int,Int)] = None
  private var rightButtonUp:Option[(Int,Int)] = None

  private val inputListener = new InputAdapter(){
    override def touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = {
      if(button == Buttons.LEFT){
        leftButtonUp = Some((screenX, screenY))
      }else if(button == Buttons.RIGHT){
        rightButtonUp = Some((screenX, screenY))
      }
      // Returns false so the event is not reported as consumed.
      false
    }

    override def touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = {
      super.touchDown(screenX, screenY, pointer, button)
      if(button == Buttons.LEFT) {
        leftButtonDown = Some((screenX, screenY))
      }
      false
    }

    override def keyUp(keycode: Int): Boolean = {
      // Key releases reach the active mode immediately, inside the input callback, and are not
      // deferred to update.
      activeMode.foreach{ case x =>
        x.handleKeyUp(keycode)
      }
      false
    }
  }

  private def addMode(mode:MapeditorMode) = modes.put(mode.getKey, mode)

  /**
   * The old mode ends before the new one starts, and the overlay is told about the new mode only
   * after its onStart. Option(mode) turns a null mode into None.
   */
  private def setActiveMode(mode:MapeditorMode): Unit = {
    activeMode.foreach(_.onEnd())
    activeMode = Option(mode)
    activeMode.foreach{case x => x.onStart(); menuOverlay.setMode(x) }
  }

  def getMode:Option[MapeditorMode] = activeMode

  override def setup(): Unit = {
    keyBuffer.setup()

    addMode(new GroundPlacementMode(engine, camera, ec, mm))
    addMode(new CutPlacementMode(engine, camera, ec, mm))
    addMode(new ConcretePlacementMode(camera, ec, mm))
    addMode(new BeamPlacementMode(camera, ec, mm))
    addMode(new AutoBackgroundGroundPlacementMode(engine, ec, this, mm))
    addMode(new BlockerPlacementMode(ec, this, mm))
    addMode(new SelectMode(ess, mm)(this))
    addMode(new SpawnMode(ess, mm)(this))
    addMode(new ChangeMapMode(ess, mm, this))
    addMode(new ImpulseGiverPlacementMode(camera, engine, ec, mm))
    addMode(new TriggerConnectorMode(ess, mm, ec))
    addMode(new RemoveMode(ess, mm)(this))
    addMode(new EntityIDMode(ess, mm, this))
    addMode(new PositionMode(engine.getSystem[TransformS].get, mm, this))
    addMode(new SlingerPlacementMode(camera, ec, mm))
    addMode(new CoinPlacementMode(ec, this, mm))
    addMode(new TimeExtenderPlacementMode(ec, this, mm))
    addMode(new GoalPlacementMode(ec, this, mm))
    addMode(new DummyPlacementMode(ec, this, mm))
    addMode(new RotatingBlockPlacementMode(ec, this, mm))
    addMode(new KillLinePlacementMode(camera, ec, mm))
    addMode(new HookLinePlacementMode(camera, ec, mm))
    addMode(new DoorLinePlacementMode(camera, ec, mm))
    addMode(new FloatyPlacementMode(ec, this, mm))
    addMode(new ChaserPlacementMode(ec, this, mm))
    addMode(new PincerPlacementMode(ec, this, mm))
    addMode(new BagPlacementMode(ec, this, mm))
    addMode(new GateKeeperPlacementMode(ec, this, mm))
    addMode(new WaveSpawnPlacementMode(engine, ec, this, mm))
    addMode(new BlowerPlacementMode(ec, this, mm))
    addMode(new HellerPlacementMode(ec, this, mm))
    addMode(new StriderPlacementMode(ec, this, mm))
    addMode(new RangerPlacementMode(ec, this, mm))
    addMode(new WeightPlacementMode(ec, this, mm))
    addMode(new SpawnpointPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new LaserPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new SpoolerPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new StomperPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new InitialSpawnpointPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new PressurePlatePlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new SignPlacementMode(ec, this, mm))
    addMode(new SparrowPlacementMode(ec, this, mm))
    addMode(new GiantPlacementMode(ec, this, mm))
    addMode(new BouncerPlacementMode(ec, this, mm))
    addMode(new MinePlacementMode(ec, this, mm))
    addMode(new MoveMapMode(engine, mm))
    addMode(new MoveMode(ess, engine, mm))
    addMode(new TriggerCombinerPlacementMode(ec, this, mm))
    addMode(new HeroPlatePlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new ForcerPlacementMode(camera, ec, this, mm))
    addMode(new HomingMissileLauncherPlacementMode(ec, this, mm))
    addMode(new BeamCrackPlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new TentaclePlacementMode(engine.getSystem[TransformS].get, ec, this, mm))
    addMode(new ScriptTriggerPlacementMode(ec, this, mm))

    setActiveMode(modes("GroundPlacementMode"))

    // The listener is attached last, so no event can reach it before a mode is active.
    input.add(inputListener)
  }

  override def teardown(): Unit = {
    input.remove(inputListener)
    keyBuffer.tearDown()
  }

  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    keyBuffer.update(Config.FixedDT)
    val curBuffer = keyBuffer.getCurrent

    // Example: the buffer "be" matches both "BeamPlacementMode" and "BeamCrackPlacementMode" when
    // case is ignored. The shorter name (17 characters against 22) wins. Names of equal length
    // keep whichever the HashMap visits first. A buffer longer than a name never matches it.
    if(curBuffer.isEmpty == false){
      // typed prefix selects the mode with the shortest matching key
      var found:Option[MapeditorMode] = None
      var foundName = ""
      modes.foreach{case (name,mode) =>
        if(curBuffer.regionMatches(true, 0, name, 0, curBuffer.length)){
          if(found.isEmpty || name.length < foundName.length){
            found = Option(mode)
            foundName = name
          }
        }
      }
      // The mode switches only when the match differs from the current one, so onEnd and onStart
      // are not re-run each step while the buffer still holds the same prefix.
      if(found.isDefined && found.get != activeMode.get){
        setActiveMode(found.get)
      }
    }

    // If a press and a release land in the same step, handleLeftPress runs before handleLeftClick.
    leftButtonDown.foreach{case b =>
      val worldPos = camera.unproject(new Vector2(b._1, b._2))
      activeMode.foreach(_.handleLeftPress(b._1, b._2, worldPos))
    }

    leftButtonUp.foreach{case b =>
      val worldPos = camera.unproject(new Vector2(b._1, b._2))
      activeMode.foreach(_.handleLeftClick(b._1, b._2, worldPos))
    }

    rightButtonUp.foreach{case b =>
      val worldPos = camera.unproject(new Vector2(b._1, b._2))
      activeMode.foreach(_.handleRightClick(b._1, b._2, worldPos))
    }

    // Clearing the slots here keeps an event from being dispatched again in the next step.
    leftButtonDown = None
    leftButtonUp = None
    rightButtonUp = None

    // The hover position is polled every step, not taken from events, so the mode sees the cursor
    // in both pixel and world coordinates even when no button changes.
    val mouseX = Gdx.input.getX()
    val mouseY = Gdx.input.getY()
    val worldPos = camera.unproject(new Vector2(mouseX, mouseY))
    activeMode.foreach(_.update(mouseX, mouseY, worldPos))
  }
}
