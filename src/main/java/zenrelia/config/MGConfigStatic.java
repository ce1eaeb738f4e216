/*
 * Forwards every query to one IMGConfig set through configure, which must run before any getter.
 * The asserts only fire when assertions are enabled; otherwise a missing config ends in a
 * NullPointerException in the forwarding methods. The progress and options paths are fixed to "."
 * and never consult the config.
 */
package zenrelia.config;

public class MGConfigStatic {
	private static IMGConfig config;

	public static String getAbsoluteAssetsPath() {
		assert MGConfigStatic.config != null;
		return MGConfigStatic.config.getAbsoluteAssetsPath();
	}

	public static String getRelativeProgressPath() {
		assert MGConfigStatic.config != null;
		return ".";
	}

	public static String getRelativeOptionsPath() {
		assert MGConfigStatic.config != null;
		return ".";
	}

	public static Boolean isDebug() {
		assert MGConfigStatic.config != null;
		return MGConfigStatic.config.isDebug();
	}

	public static String getRelativeUnpackedPath() {
		assert MGConfigStatic.config != null;
		return MGConfigStatic.config.getRelativeUnpackedPath();
	}

	public static String getAbsoluteMapPath() {
		assert MGConfigStatic.config != null;
		// Joins the two paths with a single slash, so assets "/a" and map "maps" give "/a/maps".
		return getAbsoluteAssetsPath() + "/" + MGConfigStatic.config.getMapPath();
	}

	public static void configure(final IMGConfig newConfig) {
		MGConfigStatic.config = newConfig;
	}

	public static String getDebugTexturePath() {
		assert config != null;
		return config.getDebugTexturePath();
	}

	public static void processTexturePacker(final String input, final String outputDir, final String pack) {
		assert config != null;
		config.processTexturePacker(input, outputDir, pack);
	}

}
