package server

import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.esotericsoftware.kryonet.Server
import config.Config
import pelralin.desktop.{DesktopLauncher, DesktopPlatformAdapter}
import screens.SpawnInfo

/**
 * Dedicated server: runs ConsoleServer with a ServerPart on the map named by the first argument,
 * headless, on Config's ports.
 */
object DedicatedServerLauncher {
  def main(args: Array[String]): Unit = new HeadlessApplication(create(args(0)))

  def create(mapFilename: String): ConsoleServer = {
    val cpa = new DesktopPlatformAdapter(Config.DisableGamepad)
    DesktopLauncher.configureAssets(cpa)
    val server = new KryoServerWrapper(new Server(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
    new ConsoleServer(new ServerPart(mapFilename, SpawnInfo(None, None), server), cpa)
  }
}
