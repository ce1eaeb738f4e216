/*
 * Starts the desktop build: it patches libGDX shader headers, builds the platform adapter,
 * registers the asset configuration and then opens the game window.
 */
package pelralin.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.minozo.hook.PelraLin;

import config.Config;

import zenrelia.config.IMGConfig;
import zenrelia.config.MGConfigStatic;

public class DesktopLauncher {
	public static void main (String[] arg) {
		// Prepending these lines lets shaders written in older GLSL style compile as version 140:
		// attribute and varying become in and out, texture2D becomes texture, and gl_FragColor
		// writes to a declared output.
		ShaderProgram.prependVertexCode = "#version 140\n"
				+"#define varying out\n"
				+"#define attribute in\n"
		;
		ShaderProgram.prependFragmentCode = "#version 140\n"
				+"#define varying in\n"
				+"#define texture2D texture\n"
				+"#define gl_FragColor fragColor\n"
				+"out vec4 fragColor;\n"
		;
		final DesktopPlatformAdapter cpa = new DesktopPlatformAdapter(Config.DisableGamepad());
		// Runs before the LwjglApplication is created, so the asset configuration is already in
		// place when the game object starts.
		configureAssets(cpa);

		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.useGL30 = true;
		config.samples = 3;
		config.depth = 24;
		config.fullscreen = false;
		config.vSyncEnabled = true;
		config.width = Config.DefaultScreenWidth();
		config.height = Config.DefaultScreenHeight();
		config.gles30ContextMajorVersion = 3;
		config.gles30ContextMinorVersion = 2;
		config.audioDeviceBufferCount = 40960;
		config.title = "Unnamed v0.0.00002a Pre-Alpha";

		new LwjglApplication(new PelraLin(cpa), config);
	}

	// Shared with the dedicated server (server.DedicatedServerLauncher).
	public static void configureAssets(final DesktopPlatformAdapter cpa) {
		// Texture packing is delegated to the given adapter, and the debug flag is read from
		// Config on each call.
		MGConfigStatic.configure(new IMGConfig() {

			@Override
			public String getAbsoluteAssetsPath() {
				return "/Users/developer/Projects/hookPrototype/core/assets/";
			}

			@Override
			public String getRelativeUnpackedPath() {
				return "../../Material/unpacked/";
			}

			@Override
			public String getDebugTexturePath() {
				return "testTexture.png";
			}

			@Override
			public String getMapPath() {
				return "maps";
			}

			@Override
			public boolean isDebug() {
				return Config.DebugAssets();
			}

			@Override
			public void processTexturePacker(String inputDir, String outputDir, String atlas) {
				cpa.processTexturePacker(inputDir, outputDir, atlas);
			}
		});
	}
}
