/*
 * Fixed settings for starting, debugging, the window, the physics world, networking and simulated
 * network conditions, all held as vals on one object. Engine setup reads some of them directly,
 * such as GravityVector and MapConfiguration.
 */
package config

import com.badlogic.gdx.math.Vector2
import ecs.utils.Tick
import entities.enemies.StriderConfiguration
import map.MapConfiguration

object Config {
  // Start and debugging
  val StartWithMapSelectScreen: Int = 2
  val Debug: Boolean = false
  val DebugAssets: Boolean = false
  val ShowClientBox2D: Boolean = true
  val ShowServerBox2D: Boolean = true
  val ClickToHook: Boolean = true
  val forceFullResimulation: Boolean = true
  val DrawFPS: Boolean = true
  val HideMouseCursor: Boolean = true
  val DisableGamepad: Boolean = false
  val MuteSound: Boolean = false
  val MuteMusic: Boolean = false
  val RunScripts: Boolean = true
  val RunMapStartScript: Boolean = true
  val CreateSurface: Boolean = true
  val DisableMapBorderMove: Boolean = false
  val ForceRecalculateGround: Boolean = false

  // Window and world
  val DefaultScreenWidth: Int = 1280
  val DefaultScreenHeight: Int = 720
  /**
   * At 64 pixels per meter, the default width of 1280 pixels spans 20 meters.
   */
  val PixelPerMeter: Float = 64f
  val NumLogicalTicksPerSecond: Int = 60
  /**
   * One fixed step lasts 1/60 of a second, about 0.0167 seconds.
   */
  def FixedDT(): Float = 1f / NumLogicalTicksPerSecond
  /**
   * Gravity pulls along negative y at 30 meters per second squared.
   */
  val GravityVector: Vector2 = new Vector2(0f, -30f)
  val MinGroundPolygonSize: Float = 0.1f
  val MapConfiguration: MapConfiguration = new MapConfiguration(StriderConfiguration(hasHookPoints = true, hasMissileLauncher = true))

  // Network
  val combinedClientServer: Boolean = true
  val StartListenServer: Boolean = true
  val forceCommunicationOverNetwork: Boolean = false
  val remoteServerAddress: String = "localhost"
  val ServerDiscoverTime: Int = 200
  val NumLocalPlayer: Int = 1
  val TCPPort: Int = 54555
  val UDPPort: Int = 54777
  /**
   * 256 * 1024 = 262144 bytes.
   */
  val KryoWriteBufferSize: Int = 256 * 1024
  /**
   * 64 * 1024 = 65536 bytes.
   */
  val KryoObjectBufferSize: Int = 64 * 1024
  /**
   * At 60 ticks per second, an update every 3 ticks gives 20 updates per second.
   */
  val ServerSendUpdateEveryNTicks: Int = 3
  val ServerInputBufferSize: Tick = new Tick(2)
  val InputsPerClientUpdate: Tick = new Tick(5)
  /**
   * 60 entries hold one second of ticks at the fixed rate.
   */
  val PredictionQueueDepth: Int = 60
  val MinReconciliationGap: Long = 10
  val MinPositionDisparity: Float = 0.05f
  val MinLinearVelocityDisparity: Float = 0.1f
  val MinAngularVelocityDisparity: Float = 0.1f
  val MinAngleDisparity: Float = 0.05f
  val ClientInterpolationFactor: Float = 1f

  // Simulated network conditions (off)
  val SimulatedLagUDPClient2Server: Int = 0
  val SimulatedJitterUDPClient2Server: Int = 0
  val SimulatedLagUDPServer2Client: Int = 0
  val SimulatedJitterUDPServer2Client: Int = 0
  val SimulatedPacketLossClient2Server: Float = 0f
  val SimulatedPacketLossServer2Client: Float = 0f
}
