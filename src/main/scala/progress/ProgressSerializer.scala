/*
 * Converts ProgressData to and from pretty-printed JSON with lift-json, and reads or writes it as
 * a .save file under the configured progress path in libGDX external storage. Both directions
 * share the implicit formats, which carry type hints for ProgressData and MapProgressData.
 * Failures are printed and swallowed: save returns false and load returns an empty ProgressData.
 */
package progress

import net.liftweb.json._

import zenrelia.config.MGConfigStatic
import java.io.{Writer, StringWriter}

object ProgressSerializer{
  implicit val formats = net.liftweb.json.Serialization.formats(ShortTypeHints(List(classOf[ProgressData],classOf[MapProgressData])))

  def writePretty[A <: AnyRef](a: A)(implicit formats: Formats): String = {
    val sw = new StringWriter
    writePretty(a, sw)
    sw.toString
  }
  def writePretty[A <: AnyRef, W <: Writer](a: A, out: W)(implicit formats: Formats): W = {
    Printer.pretty(render(Extraction.decompose(a)), out)
  }

  def serialize(progress:ProgressData):String = {
    writePretty(progress)
  }
  def unserialize(str:String):ProgressData = {
    Serialization.read[ProgressData](str)
  }

  def save(progress:ProgressData,filename:String):Boolean = {
    try{
      val str = serialize(progress)
      val file = com.badlogic.gdx.Gdx.files.external(MGConfigStatic.getRelativeProgressPath()+"/"+filename+".save")
      // The false argument overwrites the file instead of appending.
      file.writeString(str,false)
      true
    }catch{
      case e: Exception => e.printStackTrace();false
    }
  }
  def load(filename:String):ProgressData = {
    try{
      val file =  com.badlogic.gdx.Gdx.files.external(MGConfigStatic.getRelativeProgressPath()+"/"+filename+".save")
      val str = file.readString()
      unserialize(str)
    }catch{
      case e: Exception => e.printStackTrace();ProgressData(Map())
    }
  }
}
