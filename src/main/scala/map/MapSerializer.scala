/*
 * Turns map creation data into pretty-printed Lift JSON and back, and keeps an in-memory cache of
 * map data with its MapInfo. Saves write to the configured absolute map directory, and loads read
 * from the internal "maps/" location. Each successful save or file read updates the cache. Short
 * type hints let the concrete entity, challenge, ground-cut and map-type classes come back from
 * JSON.
 */
package map

import java.io.{FileWriter, PrintWriter}

import entities.{EntityCreationData, GroundCut}
import zenrelia.config.MGConfigStatic
import zenrelia.general.FileUtils
import net.liftweb.json.{Printer, Extraction, Serialization, ShortTypeHints, Formats, render}
import player.ChallengeData

import scala.collection.mutable

object MapSerializer
{

  /**
   * Keyed by the bare filename without ".map"; nothing here removes entries.
   */
  private val cache = new mutable.HashMap[String, (MapCreationData, MapInfo)]()

  import net.liftweb.json.Serialization.read

  /**
   * The listed classes get short type hints in the JSON, so read can rebuild the concrete subtype
   * behind a trait such as MapType.
   */
  implicit val formats = Serialization.formats(ShortTypeHints(
    EntityCreationData.getClassList ++
      ChallengeData.getClassList ++
      List[Class[_]](classOf[GroundCut],
        classOf[MapTypeBasic],
        classOf[MapTypeKill])))
  /**
   * Builds the string by passing a StringWriter to the writer overload below.
   */
  def writePretty[A <: AnyRef](a: A)(implicit formats: Formats): String = {
    val sw = new java.io.StringWriter
    writePretty(a, sw)
    sw.toString
  }

  def writePretty[A <: AnyRef, W <: java.io.Writer](a: A, out: W)(implicit formats: Formats): W = {
    Printer.pretty(render(Extraction.decompose(a)), out)
  }

  def serialize(map: MapCreationData): String =
  {
    writePretty(map)
  }

  def unserialize(str: String): MapCreationData =
  {
    read[MapCreationData](str)
  }

  def save(map: MapCreationData, mapInfo: MapInfo, filename: String): Boolean =
  {
    try
    {
      val str = serialize(map)
      // The false flag truncates any existing file; the name gets a ".map" suffix.
      val writer = new FileWriter(MGConfigStatic.getAbsoluteMapPath+"/"+filename + ".map", false)
      val p = new PrintWriter(writer)
      try
      {
        p.write(str)
      }
      finally p.close()
      // The cache entry is set only once the file has been written and closed without error.
      val ok = !p.checkError()
      if (ok) cache.put(filename, (map, mapInfo))
      ok
    }
    catch
      {
        // A failure while serializing, opening or writing is printed and reported as false, and
        // the cache stays unchanged.
        case e: Exception =>
          e.printStackTrace()
          false
      }
  }

  def load(filename: String, emptyFallback: Boolean, useCache: Boolean): Option[(MapCreationData, MapInfo)] =
  {
    // A cache hit skips the disk entirely, so later changes to the file are not seen.
    if (useCache && cache.contains(filename))
    {
      return cache.get(filename)
    }

    try
    {
      val file = FileUtils.internal("maps/" + filename + ".map")
      // A missing file with emptyFallback false goes on to the read below.
      if (!file.exists())
      {
        if (emptyFallback)
        {
          // The fallback pair is not cached, so the next load tries the file again.
          return Some((MapCreationData("default", "", MapTypeBasic(), Seq(), Seq()),
                       new MapInfo(filename, "default","", MapTypeBasic(), Seq())))
        }
      }

      val str = file.readString()
      val map = unserialize(str)
      // MapInfo takes the requested filename, because the serialized data carries no filename.
      val mm = (map, new MapInfo(filename, map.style, map.initialScript, map.mapType, map.challenges))
      cache.put(filename, mm)
      Some(mm)
    }
    catch
      {
        case e: Exception =>
          e.printStackTrace()
          None
      }
  }

  def loadMapInfo(filename: String, useCache: Boolean): MapInfo =
  {
    // get throws when load returns None, for example when an existing file fails to parse.
    load(filename, emptyFallback = true, useCache).get._2
  }
}
