/*
 * Keeps a test map name in an internal file; set writes it only in debug mode, and get rereads the
 * file on every call.
 */
package map

import config.Config
import zenrelia.general.FileUtils

object TestMapName
{
  /**
   * Used until the file exists; it also survives a set call made outside debug mode.
   */
  private var name = "testMap"

  private def load()
  {
    val file = FileUtils.internal("testMapName")
    if (file.exists())
    {
      name = file.readString()
    }
  }

  def set(n: String)
  {
    if (Config.Debug)
    {
      val file = FileUtils.internal("testMapName")
      file.writeString(n, false)
      name = n
    }
  }

  def get: String =
  {
    load()
    return name
  }
}
