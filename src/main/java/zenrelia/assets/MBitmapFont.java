package zenrelia.assets;

import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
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
		font = generate();
	}

	@Override
	protected void reload() {
		font.dispose();
		FL.unload();
		font = generate();
	}

	/**
	 * The generator records each glyph on the packer's last page, so the glyphs go to a packer that
	 * fills its pages in order (GuillotineStrategy); the font owns that packer's page textures.
	 */
	private BitmapFont generate() {
		parameter.packer = new PixmapPacker(512, 512, Format.RGBA8888, 1, false);
		BitmapFont generated = FL.get(name).generateFont(parameter);
		generated.setOwnsTexture(true);
		return generated;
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
