/*
 * Settings contract: debug flag, assets, map, unpacked and debug-texture paths, and a
 * texture-packing action.
 */
package zenrelia.config;

public interface IMGConfig {
	public boolean isDebug();

	public String getAbsoluteAssetsPath();

	public String getMapPath();

	public String getRelativeUnpackedPath();

	public String getDebugTexturePath();

	public void processTexturePacker(final String input, final String outputDir, final String pack);

}
