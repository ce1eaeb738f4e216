/*
 * Saves and loads OptionsData as pretty-printed JSON in a fixed file in external storage under the
 * configured options path. Save converts the options to JSON through Lift JSON and writes the
 * file. It returns false after printing the stack trace of any exception. Load reads and parses
 * the file. On any exception it builds fallback options from the current window size, the current
 * display mode and the default input bindings.
 */
package options

import java.io.{StringWriter, Writer}

import com.badlogic.gdx.Gdx
import zenrelia.config.MGConfigStatic
import net.liftweb.json.Extraction._
import net.liftweb.json.Printer._
import net.liftweb.json.{Formats, Serialization, ShortTypeHints}

object OptionsSerializer {
	/**
	 * Both writing and reading use these implicit formats, which carry short type hints for the
	 * two options classes.
	 */
	implicit val formats: Formats = Serialization.formats(ShortTypeHints(List(
		classOf[OptionsData],
		classOf[GraphicsOptionsData]
	)))


	//Custom pretty-printing writePretty
	private def writePretty[A <: AnyRef](a: A)(implicit formats: Formats): String = {
		writePretty(a, new StringWriter()).toString
	}
	private def writePretty[A <: AnyRef, W <: Writer](a: A, out: W)(implicit formats: Formats): W = {
		import net.liftweb.json._
		Printer.pretty(render(decompose(a)), out)
	}

	private def serialize(options: OptionsData): String = {
		writePretty(options)
	}

	private def unserialize(str: String): OptionsData = {
		Serialization.read[OptionsData](str)
	}

	def save(options: OptionsData): Boolean = {
		try {
			val str = serialize(options)
			val file = Gdx.files.external(MGConfigStatic.getRelativeOptionsPath + "/" + "options" + ".options")
			// Passing false overwrites instead of appending, so each save replaces the whole file.
			file.writeString(str, false)
			return true
		} catch {
			case e: Exception =>
				e.printStackTrace()
				return false
		}

	}

	def load(): OptionsData = {
		try {
			val file = Gdx.files.external(MGConfigStatic.getRelativeOptionsPath + "/" + "options" + ".options")
			val str = file.readString()
			val ret = unserialize(str)
			ret
		} catch {
			case e: Exception =>
				e.printStackTrace()
				//return some safe fallback options
				val dm = Gdx.graphics.getDisplayMode
				OptionsData(GraphicsOptionsData(Gdx.graphics.getWidth, Gdx.graphics.getHeight, dm.bitsPerPixel, dm.refreshRate, false, false), Options.getDefaultInputOptions)
		}
	}
}
