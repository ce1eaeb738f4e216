package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

/**
 * Wraps a {@link BitmapFont} generated from a TrueType file at one size.
 */
public class MBitmapFont extends ManagedAssetFromFile<BitmapFont> {
	private final String name;
	private final FreeTypeFontParameter parameter = new FreeTypeFontParameter();
	private BitmapFont font;

	public MBitmapFont(String name, int size) {
		this(name, size, 0, FreeTypeFontGenerator.DEFAULT_CHARS);
	}

	/** padding is added on every side of each glyph; only the given characters are generated. */
	public MBitmapFont(String name, int size, int padding, String characters) {
		super(FL.path(name));
		this.name = name;
		parameter.size = size;
		parameter.padTop = parameter.padBottom = parameter.padLeft = parameter.padRight = padding;
		parameter.characters = characters;
		font = FL.get(name).generateFont(parameter);
	}

	@Override
	protected void reload() {
		font.dispose();
		FL.unload();
		font = FL.get(name).generateFont(parameter);
	}

	@Override
	protected BitmapFont get_() {
		return font;
	}

	@Override
	public void dispose() {
		font.dispose();
	}
}
