/*
 * Runs one map as a playable screen. Setup connects a client to a discovered, remote or
 * self-started server, and update then drives the client, an optional listen server and the client
 * engine each frame. Setup must run before update, because it fills the client and server fields
 * and registers the engine systems that update and cleanup rely on. Update returns this screen to
 * stay on it. It returns a new screen when a debug key is pressed or when a change-map, restart or
 * map-select message arrives, passing on the same adapter, input and progress. Cleanup tears down
 * the engine and closes whichever client and server setup created.
 */
package screens

import com.badlogic.gdx.Input.Keys
import java.io.IOException
import java.net.InetAddress

import audio.SoundManager
import client.{ClientWrapper, KryoClientWrapper, LocalClientWrapper}
import com.badlogic.gdx.graphics.g2d.{BitmapFont, SpriteBatch}
import com.badlogic.gdx.graphics.profiling.GLProfiler
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.Gdx
import com.esotericsoftware.kryonet.{Client, Server}
import com.minozo.hook.{ECSHelper, ICrossPlatformAdapter}
import components.TransformC
import components.identity.HeroC
import config.{Config, DebugSwitchS}
import ecs.messaging.MessageManager
import ecs.Engine
import map.{MapCreator, MapInfo, MapSerializer, TestMapName}
import zenrelia.assets.{MBitmapFontCache, TM}
import zenrelia.draw.DU
import zenrelia.general.MultiInput
import zenrelia.screen.Screen
import progress.Progress
import systems.CameraS
import server.{ClientPool, GraphicalServer, LocalKryoServerWrapper, ServerPart, ServerWrapper}
import utils.SpineUtils

/**
 * spawnInfo is handed to any server started here and rebuilt on restarts, and mapFilename is both
 * loaded and kept for reloads and the editor.
 */
class IngameScreen(
  mapFilename: String,
  cpa: ICrossPlatformAdapter,
  input: MultiInput,
  spawnInfo: SpawnInfo,
  progress: Progress
) extends BaseScreen(cpa) {
  /** Create new engine */
  private val engine = new Engine(Config.FixedDT, "Client")

  /** The messaging system. */
  private val mm = new MessageManager

  /**
   * Assigned first thing in either setup branch, so it is null only before setup. It is swapped
   * for a LocalClientWrapper when the server runs in this process.
   */
  private var client: ClientWrapper = _
  /**
   * Set only when the non-combined path starts a listen server; update renders it every frame.
   */
  private var graphicalServer: GraphicalServer = _
  /**
   * Holds whichever local server setup started, so that cleanup can close it.
   */
  private var serverWrapper: ServerWrapper = _

  /**
   * The same instance goes to client and server systems, so one toggle affects both; update reads
   * it for cursor and overlay choices.
   */
  private val debugSwitchS = new DebugSwitchS

  /**
   * Pixel-space camera for the debug overlay, reset to the window size each time it is used.
   */
  private val screenCamera = new OrthographicCamera()

  private val font = new BitmapFont()
  private def profiler = IngameScreen.profiler

  def onResize (width: Int, height: Int): Unit = {
    this.engine.onResizeScreen(width, height)
  }

  /**
   * Discovery runs first in both branches. If it finds nothing, the code either falls back to the
   * configured remote address or starts its own server. The two branches differ in how
   * StartListenServer is read and in where the server systems live.
   */
  override def setup(sb: SpriteBatch): Unit = {
    TestMapName.set(mapFilename)
    if (Config.combinedClientServer) {
      client = new KryoClientWrapper(new Client(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
      var address: InetAddress = null
      try {
        address = client.discoverHost(Config.ServerDiscoverTime)
        if (address == null) {
          // Here a null address with StartListenServer set is left null on purpose, which leads
          // into starting a combined server below.
          if (!Config.StartListenServer) {
            address = InetAddress.getByName(Config.remoteServerAddress)
          }
        } else {
          println("Server found!")
        }
      } catch {
        case e: IOException =>
          e.printStackTrace()
      }
      // Reached with no address when nothing was discovered and a listen server is allowed, or
      // when discovery or the remote lookup threw.
      if (address == null) {
        println("No server found, starting own one!")
        // On None nothing else happens: no systems are created and the Kryo client is never
        // started or connected.
        val mcdO = MapSerializer.load(mapFilename, emptyFallback = true, useCache = true)
        mcdO match {
          case Some((mcd, mi)) =>
            val clientPool = new ClientPool
            val server = new LocalKryoServerWrapper(new Server(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
            // The discovery client is closed and replaced by a LocalClientWrapper built on the new
            // server.
            client.close()
            client = new LocalClientWrapper(server)
            // Client and server systems share this screen's engine and message manager; the
            // returned ec is what the loaded map is filled into.
            val (ec, es) = ECSHelper.createClientServerSystems(this.cpa, sb, client, spawnInfo, server, clientPool, engine, mm, debugSwitchS, input, mi, progress)
            MapCreator.fill(mcd, ec, mm, engine)
            // The server starts and registers the local client before the client starts and
            // connects over loopback.
            server.start()
            server.addLocalClient(client.asInstanceOf[LocalClientWrapper])
            serverWrapper = server
            client.start()
            client.connect(InetAddress.getLoopbackAddress)
          case None =>
            println("Map loading failed")
        }
      } else {
        client.start()
        client.connect(address)
        // A fresh MapInfo is used, since no map was loaded locally.
        ECSHelper.createClientSystems(this.cpa, sb, client, engine, mm, debugSwitchS, input, new MapInfo)
      }
    } else {
      client = new KryoClientWrapper(new Client(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
      var address: InetAddress = null
      try {
        address = client.discoverHost(Config.ServerDiscoverTime)
        if (address == null) {
          if (Config.StartListenServer) {
            println("No server found, starting own one!")
            val server = new LocalKryoServerWrapper(new Server(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
            // The server part loads and runs the map in its own GraphicalServer, separate from
            // this screen's engine.
            graphicalServer = new GraphicalServer(cpa, new ServerPart(
              mapFilename,
              spawnInfo,
              server
            ), debugSwitchS)
            graphicalServer.create()
            // create connection already, so that the client does not connect before the server, and thus does not receive the serverside runtime entities
            graphicalServer.updateOnce()
            // If network communication is forced, the Kryo client is kept and reaches the listen
            // server through loopback like a remote one.
            if (!Config.forceCommunicationOverNetwork) {
              client.close()
              client = new LocalClientWrapper(server)
              server.addLocalClient(client.asInstanceOf[LocalClientWrapper])
            }
            serverWrapper = server
            address = InetAddress.getLoopbackAddress
          } else {
            address = InetAddress.getByName(Config.remoteServerAddress)
          }
        } else {
          println("Server found!")
        }
      } catch {
        case e: IOException =>
          e.printStackTrace()
      }
      client.start()
      // A failed lookup or server start was printed above, as a failed connect is, and leaves no
      // address to connect to.
      if (address != null) client.connect(address)

      // fetch map info from the server part if one runs locally
      val mi = if (graphicalServer == null) new MapInfo else graphicalServer.server.getMapInfo
      ECSHelper.createClientSystems(cpa, sb, client, engine, mm, debugSwitchS, input, mi)
    }
  }

  /**
   * Checks run in order, so F2 wins over F1, debug keys win over messages, and ChangeMapM wins
   * over RestartMapM and map select. Any early return skips this frame's server render, client
   * update and engine update.
   */
  def update(sb: SpriteBatch, dt: Float): Screen = {
    this.cpa.setHWCursorVisible(!debugSwitchS.hideMouseCursor)
    if (Gdx.input.isKeyJustPressed(Keys.F2) && Config.Debug) {
      // Passes the current camera position to the editor; .get throws if no CameraS was
      // registered.
      return new MapeditorScreen(this.mapFilename, this.cpa, this.input, this.engine.getSystem[CameraS].get.position, progress)
    }
    // F1 rebuilds the screen after dropping skeleton, atlas and font caches, spawning the hero
    // where it stands now.
    if (Config.Debug && Gdx.input.isKeyJustPressed(Keys.F1)) {
      SpineUtils.clearSkeletonCache()
      TM.unloadUnmanagedAtlases()
      MBitmapFontCache.unload()
      // save position
      val heroPos: Option[Vector2] = this.engine._getEntities().find(_._2.has[HeroC]).fold(Option.empty[Vector2])(e => Some(e._2.comp[TransformC].position))
      heroPos match {
        case Some(_) => return new IngameScreen(this.mapFilename, this.cpa, this.input, new SpawnInfo(heroPos, this.spawnInfo.advancedChallenge), progress)
        case None => return new IngameScreen(this.mapFilename, this.cpa, this.input, this.spawnInfo, progress)
      }
    }
    if (Gdx.input.isKeyJustPressed(Keys.F3) && Config.Debug) {
      //TODO stop server update from occurring
      //TODO set server List in MapSelectScreen
      return new MapSelectScreen(sb, this.cpa, this.input, progress, focusMapFilename = Some(this.mapFilename), select = true)
    }
    if (Gdx.input.isKeyJustPressed(Keys.F5) && Config.Debug) {
      // Enabling the profiler also turns on the overlay pass below.
      if (profiler.isEnabled) profiler.disable()
      else profiler.enable()
    }
    this.mm.consumeAllGetLatest[ChangeMapM].foreach(m => {
      // The return inside foreach leaves update with the first message yielded; a map change drops
      // both spawn position and challenge.
      return new IngameScreen(m.mapFilename, this.cpa, this.input, SpawnInfo(None, None), progress)
    })
    this.mm.consumeAllGetLatest[RestartMapM].foreach(_ => {
      // A restart drops the spawn position but keeps the advanced challenge.
      return new IngameScreen(this.mapFilename, this.cpa, this.input, SpawnInfo(None, this.spawnInfo.advancedChallenge), progress)
    })
    this.mm.consumeAllGetLatest[ChangeToMapSelectScreenM].foreach(m => {
      return new MapSelectScreen(sb, this.cpa, this.input, progress, focusMapFilename = Some(this.mapFilename), m.select)
    })
    // The listen server runs first: its render clears the screen, which must come before the client draws.
    if (this.graphicalServer != null) {
      graphicalServer.render()
    }
    if (client != null) client.update()
    this.engine.update(dt, this.mm)

    // Overlay drawn after the engine so it lies on top of the frame.
    if (this.debugSwitchS.drawFPS || this.debugSwitchS.forceFullResimulation || profiler.isEnabled) {
      // SpriteBatch.begin throws IllegalStateException if the batch is still open; it is then
      // ended and reopened.
      try {
        sb.begin()
      } catch {
        case _: IllegalStateException =>
          sb.end()
          sb.begin()
      }
      screenCamera.setToOrtho(false, Gdx.graphics.getWidth.toFloat, Gdx.graphics.getHeight.toFloat)
      sb.setProjectionMatrix(screenCamera.combined)
      if (this.debugSwitchS.drawFPS)
        // With y pointing up after setToOrtho(false, ...), heights count from the top: on a
        // 720-pixel window the FPS sits at y = 650.
        DU.drawText(sb, font, "" + Gdx.graphics.getFramesPerSecond, 20, Gdx.graphics.getHeight - 70, 8)
      if (this.debugSwitchS.forceFullResimulation)
        DU.drawText(sb, font, "Full resimulations", 10, Gdx.graphics.getHeight - 60, 8)
      if (profiler.isEnabled) {
        val str = "OpenGL Profiler" + "\n" +
          "Shader switches: " + profiler.getShaderSwitches + "\n" +
          "Texture bindings: " + profiler.getTextureBindings + "\n" +
          "Draw calls: " + profiler.getDrawCalls + "\n" +
          "Vertex count: " + profiler.getVertexCount.total
        DU.drawText(sb, font, str, 10, Gdx.graphics.getHeight - 100, 8)
        // Counters are cleared after each display, so the figures cover a single frame.
        profiler.reset()
      }
      sb.end()
    }
    // mute sounds while the app is in the background
    val isAppInForeground = this.cpa.isAppActive
    // Checked every frame, so sounds unmute as soon as the app comes back.
    SoundManager.muteSounds(!isAppInForeground)
    this
  }

  /**
   * The engine is torn down before the client and servers are closed; server fields are nulled so
   * a second call skips them.
   */
  override def cleanup(): Unit = {
    font.dispose()
    this.engine.teardown()
    if (client != null) this.client.close()
    if (graphicalServer != null) {
      graphicalServer.dispose()
      graphicalServer = null
    }
    if (serverWrapper != null) {
      serverWrapper.close()
      serverWrapper = null
    }
  }
}

/**
 * The lazy val builds the profiler only on first use, when Gdx.graphics is available.
 */
object IngameScreen {
  /** One profiler for every map screen, so that F5 holds across restarts as GL stays the same. */
  private lazy val profiler = new GLProfiler(Gdx.graphics)
}
