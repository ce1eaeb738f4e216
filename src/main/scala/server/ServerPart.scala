/*
 * Drives the server side: create loads the map, builds the server systems and the physics world,
 * fills the map into the engine, then starts the network wrapper. Each update polls the wrapper
 * before stepping the engine, so received messages are in place before systems run.
 */
package server

import com.badlogic.gdx.physics.box2d._
import com.minozo.hook.ECSHelper._
import config.Config
import ecs.messaging.MessageManager
import ecs.Engine
import map.{MapCreationData, MapCreator, MapInfo, MapSerializer}
import screens.SpawnInfo

class ServerPart(mapFilename: String, 
  val spawnInfo: SpawnInfo,
  val server: ServerWrapper) {
  
  private val engine = new Engine(Config.FixedDT, "Server")
  private val mm = new MessageManager

  /**
   * Set only when map loading succeeds; it stays null otherwise.
   */
  private[server] var world: World = _
  private val clientPool = new ClientPool

  private var mi: MapInfo = _
  def getMapInfo = mi // only provide read access

  def create() = {
    mm.clear()

    val mcdO = MapSerializer.load(
      mapFilename, emptyFallback=true, useCache=true)
    
    mcdO match {
      case Some((mcd, mi)) => {
        this.mi = mi
        val returnTypes = createServerSystems(spawnInfo, server, clientPool, engine, mm, mi) 
        // Element two of the returned pair is the physics world, and element one is what
        // MapCreator.fill needs.
        world = returnTypes._2
        MapCreator.fill(mcd, returnTypes._1, mm, engine)
      }

      // On failure, mi and world stay null, yet the server still starts below.
      case None => println("Map loading failed")
    }

    server.start()
  }

  def update(dt: Float) = {
    server.update

    engine.update(dt, mm)
  }

  def dispose() = {
    engine.teardown
  }
}
