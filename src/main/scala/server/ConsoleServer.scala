/*
 * Runs the server without graphics. render creates the application and server once, then loops
 * forever, passing the seconds since the previous pass to server.update and sleeping 10 ms between
 * passes.
 */
package server

import zenrelia.math.MU
import com.minozo.hook.{
  BaseApplication, ICrossPlatformAdapter}

class ConsoleServer(val server: ServerPart, cpa: ICrossPlatformAdapter) 
  extends BaseApplication(cpa) {
  
  override def render() = {
    super.create

    server.create

    var startTime = System.nanoTime

    while (true) {
      val curTime = System.nanoTime
      val dtNano = curTime - startTime
      startTime = curTime
      val dt = MU.nanoSeconds2Seconds(dtNano).toFloat
      server.update(dt)
      Thread.sleep(10)
    }
  }
}
