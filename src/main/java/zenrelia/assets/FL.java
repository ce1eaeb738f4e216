package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.HashMap;
import java.util.Map;

import zenrelia.general.FileUtils;

/**
 * Font loader: one FreeType generator per font file in fonts/, shared by every size made from it.
 */
public class FL {
	private static final Map<String, FreeTypeFontGenerator> generators = new HashMap<>();

	static FreeTypeFontGenerator get(String name) {
		FreeTypeFontGenerator g = generators.get(name);
		if (g == null) {
			g = new FreeTypeFontGenerator(FileUtils.internal(path(name)));
			generators.put(name, g);
		}
		return g;
	}

	static String path(String name) {
		return "fonts/" + name;
	}

	/** Disposes all generators; later fonts load their files again. */
	public static void unload() {
		for (FreeTypeFontGenerator g : generators.values())
			g.dispose();
		generators.clear();
	}
}
