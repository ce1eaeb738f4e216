/*
 * Each mode here turns a left click in the map editor into new entities and draws a green preview
 * at the cursor. SimplePlacementMode holds the shared flow: handleLeftClick asks the subclass's
 * createEntityCreationData for creation data at the clicked world position, hands it to the
 * EntityCreator, and pushes an AddEntityM for every entity returned. Subclasses register editor
 * parameters as fields through addParameter and read them when building creation data, and some
 * add preview shapes in render. Shapes are sized in meters and scaled by Config.PixelPerMeter.
 * AutoBackgroundGroundPlacementMode stands apart: it scatters or clears whole layers of background
 * ground pieces across a box derived from border extender points.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.MathUtils._
import components.identity.WaveSpawnC
import config.Config
import ecs.Engine
import ecs.messaging.MessageManager
import ecs.utils.Tick
import entities._
import mapeditor.MapeditorModeS
import mapeditor.parameters.{AngleParameter, BooleanParameter, IntegerParameter}
import zenrelia.draw.ShapeDrawer
import zenrelia.math.Vector2R
import systems.Camera
import systems.telbelia.EntityAddRemoveS.AddEntityM

import scala.collection.JavaConversions._

/**
 * Sealed, so every simple placement mode lives in this file; a subclass supplies only
 * createEntityCreationData and may add parameters or preview shapes.
 */
sealed abstract class SimplePlacementMode(val ec: EntityCreator, val system: MapeditorModeS, val mm: MessageManager) extends PlacementMode {
  /**
   * Final, so no subclass can bypass the create-then-announce flow. screenX and screenY go unused
   * because only the world position decides placement. Each created entity is announced through
   * its own AddEntityM.
   */
  final def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    val ed = createEntityCreationData(worldPos)
    val e = ec.createEntities(ed)
    e.foreach(e => mm.push(new AddEntityM(e)))
  }

  /**
   * Draws a 0.5 m radius outline at the cursor after whatever the base mode draws.
   * camera.unproject yields meters, so every coordinate and radius is multiplied by
   * Config.PixelPerMeter; if that were 32, the circle's radius would be 16 pixels.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.circle(worldPos.x * Config.PixelPerMeter, worldPos.y * Config.PixelPerMeter, 0.5f * Config.PixelPerMeter)
    sd.end(sb)
  }

  /**
   * Called once per left click with the unprojected world position; the result goes straight to
   * EntityCreator.createEntities.
   */
  protected def createEntityCreationData(worldPos: Vector2): EntityCreationData
}

/**
 * The trigger's size comes from two integer parameters, each defaulting to 3 and kept within 1 to
 * 100.
 */
class ScriptTriggerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {

  private val width = addParameter(new IntegerParameter("Width", 3, 1, 100))
  private val height = addParameter(new IntegerParameter("Height", 3, 1, 100))

  /**
   * The script string starts empty.
   */
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new ScriptTriggerCreationData(new Vector2R(worldPos), new Vector2R(width.get, height.get), "")

  /**
   * Overrides without calling super, so only the rectangle shows and the base 0.5 m circle is not
   * drawn. The rectangle is centered on the cursor: width 3 at x = 10 spans 8.5 to 11.5 m before
   * pixel scaling.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.rect((worldPos.x - width.get.toFloat / 2) * Config.PixelPerMeter, (worldPos.y - height.get.toFloat / 2) * Config.PixelPerMeter, width.get * Config.PixelPerMeter, height.get * Config.PixelPerMeter)
    sd.end(sb)
  }
}

class BlockerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new BlockerCreationData(new Vector2R(worldPos))
}

class WeightPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new WeightCreationData(new Vector2R(worldPos))
}

class CoinPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new CoinCreationData(new Vector2R(worldPos))
}

class TimeExtenderPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  /**
   * extend.get is multiplied by 10 before it is wrapped in a Tick, so the default 3 gives Tick(30)
   * and the upper bound 60 gives Tick(600).
   */
  private val extend = addParameter(new IntegerParameter("extend",3, 1, 60))
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new TimeExtenderCreationData(new Vector2R(worldPos), new Tick(extend.get * 10))
}

class GoalPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new GoalCreationData(new Vector2R(worldPos))
}

class DummyPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  private val angle = addParameter(new AngleParameter("angle"))

  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new DummyCreationData(new Vector2R(worldPos), angle.get)

  /**
   * Adds a 3 m line from the cursor along angle.get on top of the base circle; at angle 0 it ends
   * 3 m to the right, and at PI / 2 it ends 3 m above.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.line(worldPos.x * Config.PixelPerMeter, worldPos.y * Config.PixelPerMeter, (worldPos.x + cos(angle.get) * 3) * Config.PixelPerMeter, (worldPos.y + sin(angle.get) * 3) * Config.PixelPerMeter)
    sd.end(sb)
  }
}

class SignPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  /**
   * Signs are created with empty text.
   */
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new SignCreationData(new Vector2R(worldPos), "")
}

class SparrowPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new SparrowCreationData(new Vector2R(worldPos))
}

class FloatyPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new FloatyCreationData(new Vector2R(worldPos), 0)
}

class ChaserPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new ChaserCreationData(new Vector2R(worldPos), 0)
}

class PincerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new PincerCreationData(new Vector2R(worldPos), 0)
}

class BagPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  private val angle = addParameter(new AngleParameter("angle", 0, PI / 4))
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new BagCreationData(new Vector2R(worldPos), angle.get)
}

class GateKeeperPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  private val angle = addParameter(new AngleParameter("angle", 0, PI / 4))
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new GateKeeperCreationData(new Vector2R(worldPos), angle.get)
}

/**
 * Takes the Engine as well, because choosing an index needs the entities already in the world.
 */
class WaveSpawnPlacementMode(engine: Engine, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = {
    // find an unused index
    var candidateIndex = 0
    // Tries 0, 1, 2 and so on, stopping at the first index that no WaveSpawnC entity holds; with
    // indices 0, 1 and 3 placed, it returns 2. Each try rescans every entity, so cost grows with
    // the entity count times the number of taken indices.
    while(engine._getEntities().values.exists(e => e.has[WaveSpawnC] && e.comp[WaveSpawnC].index == candidateIndex)) {
      candidateIndex += 1
    }
    val index = candidateIndex
    new WaveSpawnCreationData(new Vector2R(worldPos), index)
  }
}

class BlowerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new BlowerCreationData(new Vector2R(worldPos))
}

class HellerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new HellerCreationData(new Vector2R(worldPos))
}

class StriderPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new StriderCreationData(new Vector2R(worldPos))
}

class RangerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  private val angle = addParameter(new AngleParameter("angle", 0, PI / 8))
  /**
   * The trailing true is passed unchanged to RangerCreationData, and the preview line shows the
   * chosen angle as in the dummy mode.
   */
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new RangerCreationData(new Vector2R(worldPos), angle.get, true)

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.line(worldPos.x * Config.PixelPerMeter, worldPos.y * Config.PixelPerMeter, (worldPos.x + cos(angle.get) * 3) * Config.PixelPerMeter, (worldPos.y + sin(angle.get) * 3) * Config.PixelPerMeter)
    sd.end(sb)
  }
}

class GiantPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  /**
   * Defaults to true, so giants are created with defenses unless the editor toggles it off.
   */
  private val hasDefenses = addParameter(new BooleanParameter("Has Defenses", true))
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new GiantCreationData(new Vector2R(worldPos), hasDefenses.get)

  /**
   * Draws an 11 m radius ring around the 0.5 m cursor circle.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.circle(worldPos.x * Config.PixelPerMeter, worldPos.y * Config.PixelPerMeter, 11.0f * Config.PixelPerMeter)
    sd.end(sb)
  }
}

class BouncerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new BouncerCreationData(new Vector2R(worldPos))

  /**
   * Draws a 5 m radius ring around the 0.5 m cursor circle.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.circle(worldPos.x * Config.PixelPerMeter, worldPos.y * Config.PixelPerMeter, 5.0f * Config.PixelPerMeter)
    sd.end(sb)
  }
}

class MinePlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new MineCreationData(new Vector2R(worldPos))
}

class TriggerCombinerPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new TriggerCombinerCreationData(new Vector2R(worldPos))
}

class HomingMissileLauncherPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {
  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new HomingMissileLauncherCreationData(new Vector2R(worldPos), true)
}

class RotatingBlockPlacementMode(ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends SimplePlacementMode(ec, system, mm) {

  /**
   * The defaults give a 5 by 1 m bar, and both dimensions stay within 1 to 100.
   */
  private val width = addParameter(new IntegerParameter("Width", 5, 1, 100))
  private val height = addParameter(new IntegerParameter("Height", 1, 1, 100))

  def createEntityCreationData(worldPos: Vector2): EntityCreationData = new RotatingBlockCreationData(new Vector2R(worldPos), new Vector2R(width.get,height.get))

  /**
   * Draws the same centered rectangle as the script trigger, but calls super, so the cursor circle
   * is drawn as well. Dividing by 2f forces float division, so width 5 gives a half-width of 2.5
   * rather than 2.
   */
  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
    super.render(sd, sb, camera, mousePos)
    val worldPos = camera.unproject(mousePos)
    sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
    sd.rect((worldPos.x - width.get/2f) * Config.PixelPerMeter, (worldPos.y - height.get/2f) * Config.PixelPerMeter, width.get * Config.PixelPerMeter, height.get * Config.PixelPerMeter)
    sd.end(sb)
  }
}

/**
 * Extends PlacementMode directly, so it has neither the per-click creation flow nor the cursor
 * circle. It needs the Engine to read border extenders and existing ground pieces. The ZOffset
 * parameter, ranging from -20 to 4, picks the layer that clicks act on.
 */
class AutoBackgroundGroundPlacementMode(engine: Engine, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends PlacementMode {
  private val zOffset = addParameter(new IntegerParameter("ZOffset", 0, -20, 4))

  /**
   * Fills the selected layer without clearing it first, so repeated clicks stack more pieces.
   */
  final def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    add(zOffset.get)
  }

  /**
   * Layers 1 and above are placed only on y = 0 and spread along x; lower layers scatter across
   * the whole box. The count scales with the widened box width and shrinks with depth: a width of
   * 1500 gives round(6.25 * 0.5) = 3 pieces at -20, 6 at 0, and round(6.25 * 1.1) = 7 at 4.
   */
  private def add(zIndex: Int): Unit = {
    val surfaceLevelOnly = zIndex >= 1
    val areaAABB = getAreaAABB
    // Widens the box by 300 before the count is taken, so positions reach 150 m further on each
    // side and even a narrow area gets pieces.
    areaAABB._2.x += 300
    val areaSize = areaAABB._2.x
    val numPolygons = round(areaSize/240 * (1-(-zIndex)/40f))
    for (i <- 0 until numPolygons) {
      val position = if(surfaceLevelOnly) getRandomPositionInAABB(new Vector2(areaAABB._1.x, 0), new Vector2(areaAABB._2.x, 0)) else getRandomPositionInAABB(areaAABB._1, areaAABB._2)
      // MathUtils.random(int, int) includes both ends, so index is 0, 1 or 2.
      val index = random(0,2)
      val gcd = new BackgroundGroundCreationData(index, position, zIndex)
      val e = ec.createEntities(gcd)
      e.foreach(e => mm.push(new AddEntityM(e)))
    }
  }

  /**
   * On key code 62, every layer from -20 to 0 is cleared and refilled, then layer 2 is only
   * cleared; layers 1, 3 and 4 stay as they are. Each layer is removed before it is added, so the
   * filter matches only its earlier pieces and the layer is replaced rather than doubled.
   */
  override def handleKeyUp(key: Int): Unit = {
    if(key == 62) {
      for (i <- -20 to 0) {
        remove(i)
        add(i)
      }
      for (i <- 2 to 2) {
        remove(i)
      }
    }
  }

  /**
   * Clears the selected layer without refilling it.
   */
  override def handleRightClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    remove(zOffset.get)
  }

  /**
   * Matches on the exact zOffset, so only pieces of that layer are affected; each one is removed
   * through a RemoveEntityM keyed by its key in the engine's entity map.
   */
  private def remove(zIndex: Int): Unit = {
    engine._getEntities().filter(t => t._2.has[components.BackgroundGroundC] && t._2.comp[components.BackgroundGroundC].zOffset == zIndex)
      .foreach(t => mm.push(new systems.telbelia.EntityAddRemoveS.RemoveEntityM(t._1)))
  }

  /**
   * Treats the two vectors as center and size: each coordinate lands within half the size on
   * either side of the center. A zero size pins that axis to the center, which is how surface
   * placement keeps y at 0.
   */
  private def getRandomPositionInAABB(center: Vector2, size: Vector2): Vector2R = {
    new Vector2R(center.x + size.x/2 * random(-1f, 1f), center.y + size.y/2 * random(-1f, 1f))
  }

  /**
   * Builds the scatter box from every BorderExtenderC point. It takes the convex hull of the kept
   * points, enlarges it by 0, and takes an AABB with no padding. The first returned vector keeps
   * the AABB's first x but triples its y; the second is the AABB's second value scaled by 4 on
   * both axes. add uses them as center and size.
   */
  private def getAreaAABB: (Vector2, Vector2) = {
    val points = engine._getEntities().filter(t => t._2.has[components.BorderExtenderC]).flatMap(x => x._2.comp[components.BorderExtenderC].points)
    // keep only points above y = 0 that are not near-duplicates of one already kept
    val uniquePoints = scala.collection.mutable.MutableList[Vector2R]()
    points.foreach(p => {
      if(p.y > 0 && !uniquePoints.exists(x => p.epsilonEquals(x, 0.01f))) {
        uniquePoints += p
      }
    })
    val hull = zenrelia.math.PolygonUtils.enlargeConvexPolygon(new java.util.ArrayList(zenrelia.math.PolygonUtils.convexHull(uniquePoints)), 0)
    val aabb = zenrelia.math.PolygonUtils.getAABB(hull, 0f)
    (new Vector2(aabb.first.x, aabb.first.y*3f), aabb.second.scl(4f))
  }
}
