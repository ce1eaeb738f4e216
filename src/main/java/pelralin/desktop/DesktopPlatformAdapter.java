/*
 * Supplies desktop-specific services to the game: atlas packing on demand, the gamepad lifecycle,
 * a texture-based hardware cursor, Ogg sound length and window focus. A single DesktopGamepadInput
 * is created lazily. Unless gamepads are disabled, it is registered with Controllers at setupGame,
 * refreshed at updateGame and removed at tearDownGame.
 */
package pelralin.desktop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.audio.Ogg;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.tools.texturepacker.TexturePacker;
import com.badlogic.gdx.utils.BufferUtils;
import com.minozo.hook.ICrossPlatformAdapter;

import java.nio.IntBuffer;

import zenrelia.assets.TM;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public class DesktopPlatformAdapter implements ICrossPlatformAdapter{

	private final boolean disableGamepad;
	public DesktopPlatformAdapter(boolean disableGamepad) {
		this.disableGamepad = disableGamepad;
	}


	@Override
	public void processTexturePacker(String inputDir,String outputDir,String atlas){
		// Finds the newest modification time among the direct entries of the input directory;
		// subdirectories count by their own timestamp, not by their contents.
		long lastModifiedInput = 0;
		FileHandle inputHandle = Gdx.files.absolute(inputDir);
		assert(inputHandle.exists());
		for ( FileHandle inner:inputHandle.list()){
			if (inner.lastModified()>lastModifiedInput)
				lastModifiedInput = inner.lastModified();
		}
		// Only the PNG page named after the atlas is checked. Example: newest input at time 200
		// and atlas at 150 triggers a repack; an atlas at 250 is left alone.
		FileHandle outputHandle = Gdx.files.absolute(outputDir+"/"+atlas+".png");
		// Repack only when the atlas is missing or older than its inputs
		if(!outputHandle.exists()||(lastModifiedInput>outputHandle.lastModified())){
			TexturePacker.Settings settings = new TexturePacker.Settings();
			settings.filterMag = Texture.TextureFilter.Linear;
			settings.filterMin = Texture.TextureFilter.MipMapLinearLinear;
			// Padding, bleed and duplicated edge pixels keep linear and mipmap filtering from
			// blending in neighbouring regions; pages are capped at 2048 by 2048.
			settings.paddingX = 20;
			settings.paddingY = 20;
			settings.bleed = true;
			settings.maxHeight = 2048;
			settings.maxWidth = 2048;
			settings.duplicatePadding = true;
			TexturePacker.process(settings, inputDir, outputDir, atlas);
		}
	}

	@Override
	public void setupGame() {
		if(disableGamepad==false)
			Controllers.addListener(getGamepadInput());
	}


	@Override
	public void tearDownGame() {
		// Removes the same lazily created instance that setupGame added.
		if(disableGamepad==false)
			Controllers.removeListener(getGamepadInput());
	}


	@Override
	public void updateGame() {
		if(disableGamepad==false)
			getGamepadInput().update();
	}


	private DesktopGamepadInput gp = null;
	@Override
	public DesktopGamepadInput getGamepadInput() {
		// Created on first use whatever disableGamepad says; when disabled it is never registered
		// or updated here, so its queries report nothing pressed.
		if (gp == null)
			gp = new DesktopGamepadInput();
		return gp;
	}

	private Cursor emptyCursor = null;
	@Override
	public void setHWCursorVisible(boolean visible) {
		try {
			// Returns early only when the application type is not Desktop and Gdx.app is an
			// LwjglApplication; otherwise the LWJGL cursor calls go ahead.
			if(Gdx.app.getType() != Application.ApplicationType.Desktop)
				if(Gdx.app instanceof LwjglApplication )
					return;
			// Builds the cursor once from the mouseCursor texture region and reuses it on later
			// calls.
			if((Mouse.isCreated())&& emptyCursor == null){

				TextureRegion tr = TM.load("mouseCursor").get();
				final int w = tr.getRegionWidth();
				final int h = tr.getRegionHeight();
				final int areaSize = w * h;

				assert(w > Cursor.getMinCursorSize());
				final IntBuffer tmp = BufferUtils.newIntBuffer(areaSize);
				final Texture texture = tr.getTexture();
				// The texture data is prepared if needed so that its pixels can be read back on
				// the CPU.
				if(texture.getTextureData().isPrepared() == false)
					texture.getTextureData().prepare();
				Pixmap pixmap = texture.getTextureData().consumePixmap();

				// Copy the region's pixels into the cursor image as ARGB
				final Color tmpColor = new Color();
				// Pixmap pixels are RGBA8888 while the LWJGL cursor buffer takes ARGB, so each
				// pixel is converted; the buffer is filled row by row at x + y * width.
				for(int x =0;x < tr.getRegionWidth() ;++x)
					for(int y =0;y < tr.getRegionHeight() ;++y){
						int rgba = pixmap.getPixel(tr.getRegionX() + x, tr.getRegionY() + y);
						Color.rgba8888ToColor(tmpColor, rgba);
						int argb = Color.argb8888(tmpColor);
						tmp.put(x + y * tr.getRegionWidth(),argb);
					}
				if(texture.getTextureData().disposePixmap())
					pixmap.dispose();
				// The hotspot is the image centre, with one image and no animation delays.
				emptyCursor = new Cursor(w, h, w/2, h/2, 1, tmp, null);
			}
			// Visible passes null, which restores the default system cursor; hidden installs the
			// texture cursor built above.
			Mouse.setNativeCursor(visible?null:emptyCursor);

		} catch (LWJGLException e) {
			// Only the exception message is carried over; the original exception is not chained.
			throw new RuntimeException(e.getMessage());
		}
	}


	@Override
	public float getSoundDuration(Sound sound) {
		// Requires a sound created by the LWJGL backend's Ogg loader; any other Sound type throws
		// ClassCastException here.
		final Ogg.Sound ss =(Ogg.Sound)sound;
		return ss.duration();
	}


	@Override
	public boolean isAppActive() {
		return Display.isActive();
	}



}
