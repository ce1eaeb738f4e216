/*
 * Map-editor input modes turn mouse-drawn polygons, chains, lines or points into game entities.
 * PolygonPlacementMode passes clicks, mouse movement and drawing to a PolygonMaker that each
 * subclass creates, and on key release hands the collected vertices to place or remove. Each
 * subclass builds a creation-data record from the vertices and its editor parameters, has
 * EntityCreator build the entities, and pushes one AddEntityM message per entity. Ground placement
 * merges with, or subtracts from, existing ground that has the same hookable set, reusing the
 * network IDs of the ground it replaces. TriggerConnectorMode uses entity selection instead of a
 * PolygonMaker.
 */
package mapeditor.modes

import java.util

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import components.identity.GroundC
import config.Config
import ecs.messaging.MessageManager
import ecs.{EntityID, Engine}
import entities._
import _root_.mapeditor.parameters._
import _root_.mapeditor.EntitySelectionS
import zenrelia.draw.ShapeDrawer
import zenrelia.math.{VU, MU, PolygonUtils, Vector2R}
import systems.Camera
import systems.telbelia.EntityAddRemoveS.AddEntityM
import team.{ColorID, PlayerColors}
import utils.Implicits._

import scala.collection.JavaConversions._
import scala.collection.immutable.BitSet
import scala.collection.mutable

/**
 * Base for modes that collect vertices with a PolygonMaker; subclasses choose the maker's shape
 * type and decide what place, and optionally remove, do with the vertices.
 */
sealed abstract class PolygonPlacementMode(camera: Camera) extends PlacementMode {

  /**
   * Called from the constructor below, before any subclass vals are initialised, so the maker must
   * not read subclass fields while it is being built; reading them later, during input handling,
   * is fine.
   */
  protected def createPolygonMaker() : PolygonMaker

  private val polygonMaker = createPolygonMaker()

  /**
   * add takes no position, so the added point is whatever the maker last received through update.
   */
  def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2) = {
    polygonMaker.add()
  }

  override def handleRightClick(screenX: Int, screenY: Int, worldPos: Vector2) = {
    polygonMaker.remove()
  }

  /**
   * SPACE passes the collected vertices to place, DEL to remove, and ESCAPE discards them; any
   * other key is ignored.
   */
  override def handleKeyUp(keycode: Int) = {
    keycode match {
      case Keys.SPACE =>
        place(polygonMaker.create().toList.toArray)
      case Keys.DEL =>
        remove(polygonMaker.create().toList)
      case Keys.ESCAPE =>
        polygonMaker.clear()
      case _ =>
    }
  }

  protected def place(vertices : Array[Vector2]) : Unit

  /**
   * Default is a no-op, so DEL does nothing in modes that do not override it.
   */
  protected def remove(vertices : List[Vector2]) : Unit = {}

  override def update(screenX: Int, screenY: Int, worldPos: Vector2) = {
    super.update(screenX,screenY,worldPos)
    polygonMaker.update(worldPos)
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2) = {
    super.render(sd, sb, camera, mousePos)
    polygonMaker.draw(sb,sd.getRenderer,camera)
  }
}

class GroundPlacementMode(engine: Engine, camera: Camera, ec: EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {

  override protected def createPolygonMaker() = new GPolygonMaker

  /**
   * Editor value 0 to 3, turned into a colour set through hookableLookup.
   */
  private val hookable = addParameter(new IntegerParameter(name = "Hookable By", initial = 1, min = 0, max = 3))
  private val subdivide = addParameter(new BooleanParameter(name = "Subdivide", initial = true))
  private val rough = addParameter(new BooleanParameter(name = "Rough", initial = true))

  /**
   * 0 means no colour, 1 and 2 mean a single player colour, and 3 means every colour. Ground
   * entities are matched by equality on this set, so two grounds are merged or cut only when their
   * hookable sets are identical.
   */
  private val hookableLookup = Map(
    0 -> PlayerColors.COLORS_NONE,
    1 -> BitSet(PlayerColors.COLOR_ID1.value),
    2 -> BitSet(PlayerColors.COLOR_ID2.value),
    3 -> PlayerColors.COLORS_ALL
  )

  class GPolygonMaker() extends PolygonMaker(PolygonMaker.Type.Polygon) {
    /**
     * Moves the point being placed onto the nearest vertex of any existing ground with the same
     * hookable set, in world coordinates, when that vertex is close enough; otherwise the point is
     * left unchanged.
     */
    override protected def constrain(inOut: Vector2) : Unit = {

      //snap to other ground coordinates closer than a set threshold
      val others = engine._getEntities().values.
        filter(e => e.has[GroundC, GroundPolygonC, HookableC] && hookableLookup.get(hookable.get).get == e.comp[HookableC].hookingAllowedBy).//only same hookable
        flatMap(e => {
        val pos = e.comp[TransformC].position
        e.comp[GroundPolygonC].fullVertices.map(t => new Vector2(t.x + pos.x, t.y + e.comp[TransformC].position.y))//translated to world coordinates
      })

      // Keeps the candidate with the smallest squared distance under the threshold; on an exact
      // tie the later vertex wins. Example: vertices at squared distances 0.5 and 0.3 give the 0.3
      // one, and one at 1.2 is never chosen.
      val snapCandidate = others.foldLeft(Option.empty[Vector2])((a,b) => {
        val bDiff = b.dst2(inOut)
        if(bDiff < snapThreshold) {
          if(a.isEmpty) {
            Some(b)
          } else {
            val aDiff = a.get.dst2(inOut)
            if(aDiff < bDiff) {
              a
            } else {
              Some(b)
            }
          }
        } else {
          a
        }
      })

      if(snapCandidate.isDefined) {
        val snap = snapCandidate.get
        inOut.set(snap)
      }

    }
    /**
     * Compared against squared distance; because it is 1, this equals a plain distance of 1 world
     * unit.
     */
    private val snapThreshold = 1f

    /**
     * With Subdivide on and at least one earlier point, inserts floor(distance / 2) evenly spaced
     * points between the previous point and the new one before adding the new one. Example: a
     * distance of 5 gives 2 extra points at fractions 1/3 and 2/3; a distance under 2 gives none.
     */
    override protected def addPoint(newPoint: Vector2) = {
      if(!positions.isEmpty && subdivide.get) {
        val previous = positions.peek()//next to last
        val diff = previous.dst(newPoint)
        val intermediatePoints = math.floor(diff / 2).toInt
        (1 to intermediatePoints).foreach(i => {
          val fraction = i / (intermediatePoints.toFloat + 1)
          val intermediate = new Vector2(previous.x * (1 - fraction) + newPoint.x * fraction, previous.y * (1 - fraction) + newPoint.y * fraction)
          if(rough.get) {
            // Unit vector perpendicular to the segment; with Rough on, each inserted point is
            // pushed along it by a random amount in [-0.5, 0.5].
            val normal = new Vector2(-(newPoint.y - previous.y), newPoint.x - previous.x).nor()
            val normalOffset = MathUtils.random(-1f, 1f) * 0.5f
            intermediate.add(normal.x * normalOffset, normal.y * normalOffset)
          }
          super.addPoint(intermediate)
        })
      }

      super.addPoint(newPoint)

    }
  }

  /**
   * Splits the drawn outline into simple polygons. Each piece that survives simplification, has
   * more than 2 vertices and reaches Config.MinGroundPolygonSize is merged with every
   * same-hookable ground it intersects, and the merged result is recreated as new ground entities.
   */
  override def place(v: Array[Vector2]) = {

    val multiVertices = PolygonUtils.splitSelfIntersecting(new util.ArrayList[Vector2R](v.map(new Vector2R(_)).toList))

    for(vert <- multiVertices) {
      var vertices = Option(PolygonUtils.simplify(vert)).map(_.toList).orNull
      if(vertices != null && vertices.size > 2) {
        val area = PolygonUtils.getArea(new util.ArrayList[Vector2R](vertices))//test for minimum area
        if(area >= Config.MinGroundPolygonSize) {
          //merge the new polygon with intersecting ground entities
          var union = vertices
          // Snapshot taken once, before merging; each ground is tested against the union as it has
          // grown so far.
          val others = engine._getEntities().values.
            filter(e => e.has[GroundC, GroundPolygonC, HookableC] && hookableLookup(hookable.get) == e.comp[HookableC].hookingAllowedBy).//only same hookable
            map(e => {
            (e.ID,e.comp[GroundPolygonC].fullVertices.map(t => {
              val pos = e.comp[TransformC].position
              new Vector2R(t.x + pos.x, t.y + pos.y)
            }))//translated to world coordinates
          })//(ID, vertices) of potentially intersecting
          // IDs of the absorbed grounds, in the order they were merged, so they can be reused
          // below.
          var oldGroundIDs = mutable.Queue[EntityID]()
          others.foreach(t => {
            val intersecting = PolygonUtils.arePolygonsIntersecting(new util.ArrayList[Vector2R](union), new util.ArrayList[Vector2R](t._2.toList))
            if(intersecting) {
              union = PolygonUtils.union(new util.ArrayList[Vector2R](union), new util.ArrayList[Vector2R](t._2.toList)).toList
              oldGroundIDs = oldGroundIDs :+ t._1
              engine.removeEntity(t._1)
            }
          })

          // Flushes the removals queued above, so the engine no longer holds those entities when
          // entities with the reused IDs are created.
          engine._forceRemovalOfPendingEntities()
          // The union may be self-intersecting, so it is split again and every piece becomes its
          // own ground entity.
          val multiUnion = PolygonUtils.splitSelfIntersecting(new util.ArrayList[Vector2R](union))
          for(u <- multiUnion) {

            // Each piece must have more than 2 distinct vertices, must not cross itself and must
            // wind counter-clockwise before it is packed into creation data.
            assert(u.size > 2)
            assert(!PolygonUtils.isSelfIntersecting(u))
            assert(PolygonUtils.isPolygonCCW(u))
            assert(PolygonUtils.areAllUnique(u))

            // The first pieces take the absorbed IDs in queue order; once the queue is empty, new
            // network IDs are issued.
            val eID = if(oldGroundIDs.nonEmpty) {
              //recycle network ID
              oldGroundIDs.dequeue()
            } else {
              EntityCreator.createNetworkID()
            }

            // Only the outline and the hookable set are supplied; triangle and cut lists start
            // empty.
            val gcd = GroundCreationData(
              vertices = Ground2DataConverter.packVertices(u.toList.toArray),
              triangles = Nil,
              outerTriangles = Nil,
              cutTriangles = Nil,
              hookable = hookableLookup(hookable.get).toList,
              entityID = eID,
              cuts = Nil
            )

            val e = ec.createEntities(gcd)
            e.foreach(t => mm.push(new AddEntityM(t)))

          }
        }
      }

    }
  }

  /**
   * Subtracts the drawn shape from every same-hookable ground it intersects. Each affected ground
   * is removed and replaced by the parts of its difference that have more than 2 vertices and
   * reach the minimum area, so a fully covered ground disappears. Unlike place, the drawn shape
   * itself has no area check.
   */
  override def remove(v: List[Vector2]) : Unit = {

    val multiVertices = PolygonUtils.splitSelfIntersecting(new util.ArrayList[Vector2R](v.map(new Vector2R(_))))

    for(vert <- multiVertices) {
      val vertices = PolygonUtils.simplify(vert)
      if(vertices != null && vertices.size > 2) {
        val others = engine._getEntities().values.
          filter(e => e.has[GroundC, GroundPolygonC, HookableC] && hookableLookup(hookable.get) == e.comp[HookableC].hookingAllowedBy).//only same hookable
          map(e => {
          (e.ID,e.comp[GroundPolygonC].fullVertices.map(t => {
            val pos = e.comp[TransformC].position
            new Vector2R(t.x + pos.x, t.y + pos.y)
          }))//translated to world coordinates
        })//(ID, vertices) of potentially intersecting
        others.foreach(t => {
          val intersecting = PolygonUtils.arePolygonsIntersecting(new util.ArrayList[Vector2R](vertices), new util.ArrayList[Vector2R](t._2.toList))
          if(intersecting) {
            val minus = PolygonUtils.difference(new util.ArrayList[Vector2R](t._2.toList), new util.ArrayList[Vector2R](vertices))
            engine.removeEntity(t._1)
            engine._forceRemovalOfPendingEntities()

            // Holds only this ground's ID, so the first kept piece reuses it and any further
            // pieces get new IDs.
            var oldGroundIDs = mutable.Queue[EntityID]()
            oldGroundIDs = oldGroundIDs :+ t._1

            for(m <- minus) {
              if(m.size > 2) {
                val area = PolygonUtils.getArea(new util.ArrayList[Vector2R](m))//test for minimum area
                if(area >= Config.MinGroundPolygonSize) {
                  val eID = if(oldGroundIDs.nonEmpty) {
                    //recycle network ID
                    oldGroundIDs.dequeue()
                  } else {
                    EntityCreator.createNetworkID()
                  }
                  val gcd = GroundCreationData(Ground2DataConverter.packVertices(m.toList.toArray), Nil, Nil, Nil, hookable = hookableLookup(hookable.get).toList, entityID = eID, cuts = Nil)
                  val e = ec.createEntities(gcd)
                  e.foreach(t => mm.push(new AddEntityM(t)))
                }
              }
            }
          }
        })
      }
    }

  }

}

/**
 * Turns the drawn chain of vertices into concrete entities.
 */
class ConcretePlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager)
  extends PolygonPlacementMode(camera) {

  protected def createPolygonMaker() = {
    new PolygonMaker(PolygonMaker.Type.Chain)
  }

  def place(vertices: Array[Vector2]) = {
    val e = ec.createEntities(ConcreteCreationData(vertices.map(new Vector2R(_))))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }
}

/**
 * Turns the drawn chain of vertices into beam entities.
 */
class BeamPlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager)
  extends PolygonPlacementMode(camera) {

  protected def createPolygonMaker() = {
    new PolygonMaker(PolygonMaker.Type.Chain)
  }

  def place(vertices: Array[Vector2]) = {
    val e = ec.createEntities(BeamCreationData(vertices.map(new Vector2R(_))))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }
}

/**
 * Turns the drawn chain into a kill line created with standalone set.
 */
class KillLinePlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager)
  extends PolygonPlacementMode(camera) {

  def place(vertices: Array[Vector2]) = {
    val e = ec.createEntities(KillLineCreationData(vertices.map(new Vector2R(_)), standalone = true))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }

  protected def createPolygonMaker() = new PolygonMaker(PolygonMaker.Type.Chain)
}

/**
 * Accepts a chain or a single point and creates a hook line with standalone set.
 */
class HookLinePlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {
  protected def createPolygonMaker() = new PolygonMaker(PolygonMaker.Type.ChainOrPoint)

  def place(vertices: Array[Vector2]) = {
    val e = ec.createEntities(HookLineCreationData(vertices.map(new Vector2R(_)), standalone = true))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }
}

/**
 * Turns the drawn chain into a door line whose colour is the ColorID parameter (0 to 2).
 */
class DoorLinePlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {
  protected def createPolygonMaker() = new PolygonMaker(PolygonMaker.Type.Chain)
  private val colorID = addParameter(new IntegerParameter(name = "ColorID", initial = 0, min = 0, max = 2))
  def place(vertices: Array[Vector2]) = {
    val e = ec.createEntities(DoorLineCreationData(vertices.map(new Vector2R(_)), new ColorID(colorID.get)))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }
}

class SlingerPlacementMode(camera: Camera, ec : EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {
  protected def createPolygonMaker() = new PolygonMaker(PolygonMaker.Type.Line)
  private val speed = addParameter(new IntegerParameter(name = "Speed", initial = 10, min = 1, max = 100))
  /**
   * Only acts on exactly two points, used as the slinger's two ends with the chosen speed; any
   * other count places nothing.
   */
  def place(vertices: Array[Vector2]) = if(vertices.size == 2) {
    val e = ec.createEntities(SlingerCreationData(new Vector2R(vertices(0)), new Vector2R(vertices(1)), speed.get))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }
}

/**
 * With two points, replaces the cuts of the ground under the first point with a single new cut.
 * With one point, clears all cuts from the ground under that point.
 */
class CutPlacementMode(engine: Engine, camera: Camera, ec : EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {
  protected def createPolygonMaker() = new PolygonMaker(PolygonMaker.Type.LineOrPoint)
  private val offsetLeft = addParameter(new FloatParameter(name = "Offset Right", initial = 1f, min = -10, max = 10, step = 1))
  private val offsetRight = addParameter(new FloatParameter(name = "Offset Left", initial = -1f, min = -10, max = 10, step = 1))
  private val tilt = addParameter(new AngleParameter(name = "Tilt", initial = 0, step = math.Pi.toFloat / 8))
  def place(vertices: Array[Vector2]) = if(vertices.length == 2) {
    val a = vertices(0)
    // The first entity with GroundPolygonC whose polygon contains the point is used. The test runs
    // in that entity's local space by subtracting its TransformC position, so only the first match
    // is touched where grounds overlap.
    val oe = engine._getEntities().values.
      filter(t => t.has[GroundPolygonC]).
      find(e => PolygonUtils.pointInPolygon(
        a.x - e.comp[TransformC].position.x,
        a.y - e.comp[TransformC].position.y,
        e.comp[GroundPolygonC].fullVertices))

    if(oe.isDefined) {
      val e = oe.get
      // The cut position is stored in the ground's local coordinates, and the cut direction is the
      // angle from the first point to the second.
      val cutPos = new Vector2R(
        a.x - e.comp[TransformC].position.x,
        a.y - e.comp[TransformC].position.y
      )
      val cutDir = MU.angleBetween(a, vertices(1))
      // Rebuilds creation data from the existing entity through its converter, keeping vertices,
      // hookable set and entity ID; any earlier cuts are discarded and replaced by this one.
      val data = e.comp[Convertible2DataC[_]].converter(e).asInstanceOf[GroundCreationData]
      val newDataLeft = GroundCreationData(data.vertices,
        triangles = Nil,
        outerTriangles = Nil,
        cutTriangles = Nil,
        hookable = data.hookable,
        entityID = data.entityID,
        cuts = List(GroundCut(pos = cutPos, angle = cutDir, tilt = tilt.get, leftOffset = offsetLeft.get, rightOffset = offsetRight.get, leftChild = null, rightChild = null)))
      // Remove, flush and recreate, so the new entity reuses the same entity ID once the old one
      // is gone.
      engine.removeEntity(e.ID)
      engine._forceRemovalOfPendingEntities()
      val newLeftE = ec.createEntities(newDataLeft)
      newLeftE.foreach(t => mm.push(new AddEntityM(t)))


    }

  } else if(vertices.length == 1) {
    val a = vertices(0)
    val oe = engine._getEntities().values.
      filter(t => t.has[GroundPolygonC]).
      find(e => PolygonUtils.pointInPolygon(
        a.x - e.comp[TransformC].position.x,
        a.y - e.comp[TransformC].position.y,
        e.comp[GroundPolygonC].fullVertices))

    if(oe.isDefined) {
      val e = oe.get
      // Grounds that have no cuts are left alone, so clicking them does not rebuild anything.
      if(e.comp[GroundPolygonC].cuts.nonEmpty) {
        val data = e.comp[Convertible2DataC[_]].converter(e).asInstanceOf[GroundCreationData]
        val newData = GroundCreationData(data.vertices,
          triangles = Nil,
          outerTriangles = Nil,
          cutTriangles = Nil,
          hookable = data.hookable,
          entityID = data.entityID,
          cuts = Nil)
        engine.removeEntity(e.ID)
        engine._forceRemovalOfPendingEntities()
        val newE = ec.createEntities(newData)
        newE.foreach(t => mm.push(new AddEntityM(t)))
      }
    }

  }
}

class ImpulseGiverPlacementMode(camera: Camera, engine: Engine, ec : EntityCreator, mm : MessageManager) extends PolygonPlacementMode(camera) {

  private val force = addParameter(new FloatParameter(name = "Force", initial = 20, min = 10, max = 100, step = 1))

  protected def createPolygonMaker() = {
    new PolygonMaker(PolygonMaker.Type.Line) {
      // Same snapping as ground placement: squared distance under 1 to the nearest vertex. Here it
      // considers every ground, whatever its hookable set.
      override def constrain(inOut: Vector2): Unit = {

        //snap to other ground coordinates closer than a set threshold
        val others = engine._getEntities().values.
          filter(e => e.has[GroundC, GroundPolygonC]).
          flatMap(e => {
          val pos = e.comp[TransformC].position
          e.comp[GroundPolygonC].fullVertices.map(t => new Vector2R(t.x + pos.x, t.y + pos.y))//translated to world coordinates
        })

        val snapCandidate = others.foldLeft(Option.empty[Vector2R])((a,b) => {
          val bDiff = b.dst2(inOut)
          if(bDiff < snapThreshold) {
            if(a.isEmpty) {
              Some(b)
            } else {
              val aDiff = a.get.dst2(inOut)
              if(aDiff < bDiff) {
                a
              } else {
                Some(b)
              }
            }
          } else {
            a
          }
        })

        if(snapCandidate.isDefined) {
          val snap = snapCandidate.get
          inOut.set(snap)
        }

      }
      private val snapThreshold = 1f
    }
  }
  /**
   * Needs exactly two points. The position comes from VU.between of the endpoints, the direction
   * is the endpoint angle turned by a quarter turn, and the width is the segment length. Example:
   * endpoints 4 units apart give a width of 4.
   */
  def place(vertices: Array[Vector2]) = if(vertices.size == 2) {
    //angle indicating direction; rotate by 90 degrees
    val pos = VU.between(vertices(0), vertices(1))
    val dir = MU.angleBetween(vertices(0), vertices(1)) + math.Pi.toFloat / 2
    val width = vertices(0).dst(vertices(1))
    val e = ec.createEntities(ImpulseGiverCreationData(position = pos, force = force.get, dir = dir, width = width))
    e.foreach(t => mm.push(new AddEntityM(t)))
  }

}

/**
 * Links a trigger to a triggerable entity chosen by clicking, without drawing a shape.
 */
class TriggerConnectorMode(val ess: EntitySelectionS, val mm: MessageManager, ec : EntityCreator) extends PlacementMode {

  private val from = addParameter(new EntityParameter(name = "From"))
  private val to = addParameter(new EntityParameter(name = "To"))

  /**
   * While From is unset (-1), a click on an entity with TriggerC sets From. After that, each click
   * on an entity with TriggerableC sets To, replacing any earlier choice. Clicks on other entities
   * change nothing, and the selection is always cleared afterwards.
   */
  def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2) = {
    ess.selectAt(worldPos)
    if(from.get.value == -1) {
      ess.getSelected.foreach(x => if(x.has[TriggerC]) from.set(x.ID))
    } else {
      ess.getSelected.foreach(x => if(x.has[TriggerableC]) to.set(x.ID))
    }
    ess.deselect()
  }

  /**
   * Right click resets both ends to -1.
   */
  override def handleRightClick(screenX: Int, screenY: Int, worldPos: Vector2) = {
    from.set(new EntityID(-1))
    to.set(new EntityID(-1))
  }

  override def handleKeyUp(keycode: Int) = keycode match {
    // SPACE acts only when both ends are set; it creates the connector and resets both ends for
    // the next link.
    case Keys.SPACE if from.get.value != -1 && to.get.value != -1 =>
      val e = ec.createEntities(TriggerConnectorCreationData(from = from.get, to = to.get))
      e.foreach(t => mm.push(new AddEntityM(t)))
      from.set(new EntityID(-1))
      to.set(new EntityID(-1))
    case _ =>
  }
}
