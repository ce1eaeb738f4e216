package options

import com.badlogic.gdx.{Gdx, Graphics, Input}
import control.IInput
import zenrelia.general.ButtonUtils

object Options {

	/**
	  * Tries to apply the given graphic options.
	  * @return True if a matching mode was found. False if not.
	  */
	def applyGraphicOptions(go: GraphicsOptionsData): Boolean = {
		// Set in both branches on every call, so an earlier borderless choice never lingers.
		if(go.borderless)
			System.setProperty("org.lwjgl.opengl.Window.undecorated", "true")
		else
			System.setProperty("org.lwjgl.opengl.Window.undecorated", "false")

		findDisplayMode(go) match {
			// The result is whatever the mode call returns, so a found mode can still give false.
			case Some(dm) =>
				//TODO: check if graphic settings have been changed. if so, set them
				if(go.fullscreen)
					Gdx.graphics.setFullscreenMode(dm)
				else
					Gdx.graphics.setWindowedMode(dm.width, dm.height)

			case _ => false
		}
	}

	/**
	  * Tries to find a matching DisplayMode for the given GraphicsOptionsData.
	  * Only modes with a matching resolution are considered.
	  * If none is completely matching, it first tries to find one with a matching bit depth,
	  * then one with a matching refresh rate and
	  * if that also does not work takes the first mode with the matching resolution.
	  * @return None if no matching display mode was found. Some(dm) if any was found.
	  */
	def findDisplayMode(go: GraphicsOptionsData): Option[Graphics.DisplayMode] = {
		val list = Gdx.graphics.getDisplayModes()

		// Only exact width and height matches are kept; a mode of another resolution is never
		// returned.
		val listResolution = list.filter( dm => {
			dm.height == go.height && dm.width == go.width
		})

		// Bit depth outranks refresh rate: asking for 32 bits at 144 Hz, a 32-bit 60 Hz mode beats
		// a 24-bit 144 Hz one.
		val fullFit = listResolution.find( dm => { dm.bitsPerPixel == go.bits && dm.refreshRate == go.refreshRate })

		if(fullFit.isDefined)
			fullFit
		else {
			val partialFit = listResolution.find( dm => { dm.bitsPerPixel == go.bits })
			if(partialFit.isDefined)
				partialFit
			else {
				val partialFit2 = listResolution.find( dm => { dm.refreshRate == go.refreshRate })

				if(partialFit2.isDefined)
					partialFit2
				else {
					if(listResolution.nonEmpty)
						listResolution.headOption
					else
						None
				}
			}
		}
	}

	/**
	  * Returns some very basic default input options
	  */
	def getDefaultInputOptions: InputOptionsData = {
		// The boolean marks a keyboard key; false means the code is an Input.Buttons mouse button.
		InputOptionsData(KeyboardMouseInputOptionsData(List(
			KeyboardMouseInput(IInput.Controls.Left.toString(), true, Input.Keys.A),
			KeyboardMouseInput(IInput.Controls.Right.toString(), true, Input.Keys.D),
			KeyboardMouseInput(IInput.Controls.Up.toString(), true, Input.Keys.W),
			KeyboardMouseInput(IInput.Controls.Down.toString(), true, Input.Keys.S),

			KeyboardMouseInput(IInput.Controls.Rope.toString(), false, Input.Buttons.LEFT),
			KeyboardMouseInput(IInput.Controls.Dash.toString(), false, Input.Buttons.RIGHT),
			KeyboardMouseInput(IInput.Controls.Restart.toString(), true, Input.Keys.R)
		)))
	}

	def getControlString(i: Option[KeyboardMouseInput], notFoundStr: String, shortenMouseButton: Boolean): String = {
		// The suffix sits in the else branch, so only mouse buttons get " MB" or " Mouse Button".
		i.fold(notFoundStr)(i => if(i.keyboard) Input.Keys.toString(i.code) else ButtonUtils.toString(i.code) + (if(shortenMouseButton) " MB" else " Mouse Button"))
	}

}
