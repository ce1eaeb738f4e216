/*
 * Loads every .map file found under the maps folder and checks each one. It must have exactly one
 * initial spawn point whose parent is a ground of the same map, and at least one goal. Every spawn
 * and goal must stay above the animated water surface at all sampled ticks. It then checks that
 * the initial script of p1/m11 is among the registered scripts. The static config and a headless
 * application are set up first so that the maps can be read from disk.
 */
package map

import java.io.File

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.headless.HeadlessApplication
import config.Config
import ecs.utils.Tick
import entities.{GoalCreationData, GroundCreationData, InitialSpawnpointCreationData}
import org.junit.Assert._
import org.junit.Test
import scripting.Scripts
import zenrelia.config.{IMGConfig, MGConfigStatic}
import systems.lannonia.SurfaceRenderS

class MapsTest {
  @Test def everyMapHasOneSpawnOnItsGroundAndAGoalAboveTheWater(): Unit = {
    MGConfigStatic.configure(new IMGConfig {
      def isDebug = false; def getAbsoluteAssetsPath = "."; def getMapPath = "maps"; def getRelativeUnpackedPath = ""
      def getDebugTexturePath = ""; def processTexturePacker(input: String, outputDir: String, pack: String): Unit = ()
    })
    new HeadlessApplication(new ApplicationAdapter {})
    // Recurses into subfolders and keeps only files ending in .map; the name is then made relative
    // to maps with no suffix, so maps/p1/m11.map becomes p1/m11.
    def maps(d: File): Seq[File] = d.listFiles.toSeq.flatMap(f => if (f.isDirectory) maps(f) else Seq(f).filter(_.getName.endsWith(".map")))
    val names = maps(new File("maps")).map(_.getPath.stripPrefix("maps" + File.separator).stripSuffix(".map"))
    assertTrue(names.contains("p1/m11"))
    // the hero swims once its position less 0.5 is below the wave (SwimmingS)
    def dry(y: Float, x: Float) = (0 until 600 by 5).forall(t =>
      y - 0.5f > SurfaceRenderS.getHeight(x * Config.PixelPerMeter, 0, new Tick(t)) / Config.PixelPerMeter - 0.1f)
    // dry samples ticks 0, 5 and so on up to 595, and needs the position less 0.5 to stay above
    // the wave height at x, converted from pixels to meters, within a 0.1 meter tolerance.
    names.foreach { n =>
      // With emptyFallback off, a missing map gives None and .get throws; useCache off forces a
      // fresh read of the file.
      val entities = MapSerializer.load(n, emptyFallback = false, useCache = false).get._1.entities
      val spawns = entities.collect { case s: InitialSpawnpointCreationData => s }
      assertEquals(n, 1, spawns.size)
      // Ties the spawn to its ground: some ground's entityID must equal the spawn's parentID.
      assertTrue(n, entities.exists { case g: GroundCreationData => g.entityID == spawns.head.parentID case _ => false })
      val goals = entities.collect { case g: GoalCreationData => g }
      assertFalse(n, goals.isEmpty)
      (spawns.map(_.position) ++ goals.map(_.position)).foreach(p => assertTrue(n + " " + p, dry(p.y, p.x)))
    }
    // the first map on the planet starts a registered script (ScriptingS looks its name up in lower case)
    val initialScript = MapSerializer.load("p1/m11", emptyFallback = false, useCache = false).get._2.getInitialScript
    assertTrue(initialScript, new Scripts(null).get(initialScript.toLowerCase).isDefined)
  }
}
