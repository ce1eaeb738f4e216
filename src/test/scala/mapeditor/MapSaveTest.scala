/*
 * Drives the map editor's save system against a temporary assets folder, then reads the saved file
 * back with MapSerializer. The class body makes the folder and sets the static asset config when
 * the instance is built, and JUnit builds a new instance for each test, so each test gets an empty
 * maps folder. Each save follows one order: entities are created and added to an engine, SaveMapM
 * is pushed, and one fixed update lets MapSaveS write maps/<name>.map. editGround also adds
 * ClientEntityAddRemoveS, so the entities that an editor mode adds or removes are applied before
 * the save.
 */
package mapeditor

import java.nio.file.Files

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessFiles
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Box2D
import config.Config
import ecs.{EntityID, Engine}
import ecs.messaging.MessageManager
import entities._
import map.{MapInfo, MapSerializer, MapTypeBasic}
import mapeditor.modes.{CutPlacementMode, GroundPlacementMode}
import org.junit.Assert._
import org.junit.Test
import systems.garrobex.ClientEntityAddRemoveS
import zenrelia.config.{IMGConfig, MGConfigStatic}
import zenrelia.math.{PolygonUtils, Vector2R}

import scala.collection.JavaConverters._

/** The editor's save (Shift+R) and the next start's load of maps/<name>.map, in a temporary assets folder. */
class MapSaveTest {
  /**
   * A new, uniquely named folder each time, so files saved by earlier runs or tests cannot satisfy
   * the existence check.
   */
  private val assets = Files.createTempDirectory("assets").toFile
  new java.io.File(assets, "maps").mkdir()
  MGConfigStatic.configure(new IMGConfig {
    def getAbsoluteAssetsPath: String = assets.getPath + "/"
    def getRelativeUnpackedPath: String = "unpacked/"
    def getDebugTexturePath: String = "testTexture.png"
    def getMapPath: String = "maps"
    def isDebug: Boolean = true
    def processTexturePacker(inputDir: String, outputDir: String, atlas: String): Unit = ()
  })

  @Test def placedEntitiesAreSavedAndLoadedBack(): Unit = {
    Box2D.init()
    Gdx.files = new HeadlessFiles
    val ec = new EntityCreator(new EntityCreator._MapeditorContext, Config.MapConfiguration)
    val placed = List(GroundCreationData(Array(0f, 0, 8, 0, 8, 2, 0, 2), Nil, Nil, Nil, List(1), EntityID(1), Nil),
      SpawnpointCreationData(EntityID(1), new Vector2R(2, 2), 0, 3), GoalCreationData(new Vector2R(6, 3)),
      ChaserCreationData(new Vector2R(4, 5), 0))
    val engine = new Engine(Config.FixedDT, "Test")
    val mm = new MessageManager
    // The MapInfo name becomes the file name checked below (maps/edited.map), and its style
    // "default" is what getStyle returns after loading.
    engine.addFixedSystem(new MapSaveS(mm, new MapInfo("edited", "default", "none", MapTypeBasic(), Nil)))
    // One creation data may yield several entities, so all of them are added.
    placed.flatMap(ec.createEntities).foreach(engine.addEntity)
    mm.push(new MapSaveS.SaveMapM(None))
    // The save request only takes effect during an update, so the file exists only after this
    // call.
    engine.updateFixedSystemsOnce(mm)

    assertTrue(new java.io.File(assets, "maps/edited.map").exists)
    val (map, mi) = MapSerializer.load("edited", emptyFallback = false, useCache = false).get
    assertEquals("default", mi.getStyle)
    // Compares sets of classes, so this checks that each placed kind was saved, whatever the order
    // or count.
    assertEquals(placed.map(_.getClass).toSet, map.entities.map(_.getClass).toSet)
    val spawn = map.entities.collectFirst { case s: SpawnpointCreationData => s }.get
    // Spawn index 3, parent ground 1 and x of 2 must survive the file.
    assertEquals((3, EntityID(1), 2f), (spawn.index, spawn.parentID, spawn.position.x))
    assertEquals(5f, map.entities.collectFirst { case c: ChaserCreationData => c.position.y }.get, 0.001f)
  }

  /** Makes one ground (hookable by player 1), lets the editor mode change it, saves it as maps/<name>.map and gives back its grounds. */
  private def editGround(name: String, ground: Array[Float], edit: (Engine, EntityCreator, MessageManager) => Unit): Seq[GroundCreationData] = {
    Box2D.init()
    Gdx.files = new HeadlessFiles
    val ec = new EntityCreator(new EntityCreator._MapeditorContext, Config.MapConfiguration)
    val engine = new Engine(Config.FixedDT, "Test")
    val mm = new MessageManager
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    engine.addFixedSystem(new MapSaveS(mm, new MapInfo(name, "default", "none", MapTypeBasic(), Nil)))
    ec.createEntities(GroundCreationData(ground, Nil, Nil, Nil, List(1), EntityID(1), Nil)).foreach(engine.addEntity)
    // One update before the edit and one after it: the ground is in place before the mode acts,
    // and messages the edit pushes are handled before the save request is pushed.
    engine.updateFixedSystemsOnce(mm)
    edit(engine, ec, mm)
    engine.updateFixedSystemsOnce(mm)
    mm.push(new MapSaveS.SaveMapM(None))
    engine.updateFixedSystemsOnce(mm)
    MapSerializer.load(name, emptyFallback = false, useCache = false).get._1.entities.collect { case g: GroundCreationData => g }
  }

  /** The cut mode (two clicks, the first inside a ground) rebuilds that ground with the cut under the same ID. */
  @Test def aCutReplacesTheGroundItIsMadeOn(): Unit = {
    val grounds = editGround("cut", Array(0f, 0, 8, 0, 8, 2, 0, 2),
      (engine, ec, mm) => new CutPlacementMode(engine, null, ec, mm).place(Array(new Vector2(4, 1), new Vector2(4, 3))))
    // Still exactly one ground, with ID 1, now carrying one cut.
    assertEquals(List((EntityID(1), 1)), grounds.map(g => (g.entityID, g.cuts.size)))
  }

  /** Ground removed (DEL) from inside a ground leaves a hole that the saved grounds go around. */
  @Test def groundRemovedFromInsideAGroundLeavesAHole(): Unit = {
    val grounds = editGround("hole", Array(0f, 0, 8, 0, 8, 8, 0, 8), (engine, ec, mm) =>
      new GroundPlacementMode(engine, null, ec, mm).remove(List(new Vector2(3, 3), new Vector2(5, 3), new Vector2(5, 5), new Vector2(3, 5))))
    // Area of each saved ground from its unpacked vertices. The 2x2 hole removed from the 8x8
    // square leaves 64 - 4 = 60 in total, however the outline is split into grounds.
    val areas = grounds.map(g => PolygonUtils.getArea(new java.util.ArrayList(Ground2DataConverter.unpackVertices(g.vertices).toList.asJava)))
    assertEquals(64f - 4f, areas.sum, 0.001f)
  }

  @Test def aMissingMapIsEmptyOnlyWhenAFallbackIsAsked(): Unit = {
    Gdx.files = new HeadlessFiles
    // With the fallback, a missing file gives an empty map that keeps the requested file name;
    // without it, the load below gives None.
    val (empty, mi) = MapSerializer.load("none/such", emptyFallback = true, useCache = false).get
    assertEquals(("none/such", Nil), (mi.getFilename, empty.entities))
    assertEquals(None, MapSerializer.load("none/such", emptyFallback = false, useCache = false))
  }
}
