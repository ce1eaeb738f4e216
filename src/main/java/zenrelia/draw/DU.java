/*
 * Drawing helpers around a libGDX Batch that share one lazily loaded debug texture, which is drawn
 * in place of any null texture or region. The flip variants set the passed region's UVs to the
 * requested orientation, draw it, and then flip back, so the caller's region ends unchanged.
 * Rotation arguments arrive in radians and are converted to degrees for Batch.
 */
package zenrelia.draw;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import zenrelia.config.MGConfigStatic;
import zenrelia.general.FileUtils;

public class DU {
	private static TextureRegion debugTR = null;
	private static Texture debugT = null;

	/**
	 * Created on first use, this region wraps the whole debug texture and is shared by every
	 * null-region draw.
	 */
	public static TextureRegion getDebugTR() {
		if (debugTR == null) {
			final Texture t = getDebugT();
			debugTR = new TextureRegion(t);
		}
		return debugTR;
	}

	public static Texture getDebugT() {
		if (debugT == null) {
			// Needs MGConfigStatic configured and a GL context, because a Texture is created from
			// the configured internal path; later calls reuse it.
			debugT = new Texture(FileUtils.internal(MGConfigStatic.getDebugTexturePath()));
		}
		return debugT;
	}

	private static Texture replaceNullT(Texture t) {
		if (t == null) {
			t = getDebugT();
		}
		return t;
	}

	private static TextureRegion replaceNullTR(TextureRegion tr) {
		if (tr == null) {
			tr = getDebugTR();
		}
		return tr;
	}

	public static void draw(final Batch sb, Texture t, final float px, final float py) {
		t = replaceNullT(t);
		sb.draw(t, px, py);
	}

	public static void draw(final Batch sb, TextureRegion t, final float px, final float py) {
		t = replaceNullTR(t);
		sb.draw(t, px, py);
	}

	/**
	 * A flipH of true means the image should be mirrored, which is the state where U is greater
	 * than U2.
	 */
	public static void draw(final Batch sb, TextureRegion t, final float px, final float py, final boolean flipH) {
		t = replaceNullTR(t);
		boolean flippedH = false;
		if (flipH) {
			// Flips only when the current state differs from the request, and remembers that it
			// did. For example, u=0,u2=1 with flipH true becomes u=1,u2=0 for the draw.
			if (t.getU2() > t.getU()) {
				t.flip(true, false);
				flippedH = true;
			}
		} else if (t.getU() > t.getU2()) {
			t.flip(true, false);
			flippedH = true;
		}
		sb.draw(t, px, py);
		// Passing false leaves that axis alone, so this undoes only the flip made above. Restoring
		// matters because regions can be shared, as the cached debug region is.
		t.flip(flippedH, false);
	}

	/**
	 * Same check, flip, draw and restore sequence, with V handled independently of U.
	 */
	public static void draw(final Batch sb, TextureRegion t, final float px, final float py, final boolean flipH,
			final boolean flipV) {
		t = replaceNullTR(t);
		boolean flippedH = false;
		boolean flippedV = false;
		if (flipH) {
			if (t.getU2() > t.getU()) {
				t.flip(true, false);
				flippedH = true;
			}
		} else if (t.getU() > t.getU2()) {
			t.flip(true, false);
			flippedH = true;
		}
		if (flipV) {
			if (t.getV2() > t.getV()) {
				t.flip(false, true);
				flippedV = true;
			}
		} else if (t.getV() > t.getV2()) {
			t.flip(false, true);
			flippedV = true;
		}
		sb.draw(t, px, py);
		t.flip(flippedH, flippedV);
	}

	/**
	 * Here px and py are the center. The draw position is moved back by half the region size and
	 * the origin is the region's center, so the image spins in place.
	 */
	public static void draw(final Batch sb, TextureRegion t, final float px, final float py, final float rotation,
			final boolean flipH, final boolean flipV) {
		t = replaceNullTR(t);
		boolean flippedH = false;
		boolean flippedV = false;
		if (flipH) {
			if (t.getU2() > t.getU()) {
				t.flip(true, false);
				flippedH = true;
			}
		} else if (t.getU() > t.getU2()) {
			t.flip(true, false);
			flippedH = true;
		}
		if (flipV) {
			if (t.getV2() > t.getV()) {
				t.flip(false, true);
				flippedV = true;
			}
		} else if (t.getV() > t.getV2()) {
			t.flip(false, true);
			flippedV = true;
		}
		// Region sizes are ints, so the halves round down. A 33×20 region at (100,100) is drawn
		// from (84,90) with origin (16,10).
		sb.draw(t, px - t.getRegionWidth() / 2, py - t.getRegionHeight() / 2, t.getRegionWidth() / 2,
				t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight(), 1, 1, rotation * 180 / MathUtils.PI);
		t.flip(flippedH, flippedV);
	}

	public static void drawStretched(final Batch sb, TextureRegion t, final float px, final float py, final float width,
			final float height) {
		t = replaceNullTR(t);
		sb.draw(t, px, py, width, height);
	}

	/**
	 * The width and height values go into the scale slots. They multiply the region size rather
	 * than give pixel sizes, so 2,2 doubles the region around its center.
	 */
	public static void drawStretched(final Batch sb, TextureRegion t, final float x, final float y, final float width,
			final float height, final float direction) {
		t = replaceNullTR(t);
		sb.draw(t, x, y, t.getRegionWidth() / 2, t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight(), width,
				height, direction * 180 / MathUtils.PI);
	}

	public static void drawStretched(final Batch sb, TextureRegion t, final float px, final float py, final float size) {
		t = replaceNullTR(t);
		sb.draw(t, px, py, size, size);
	}

	/**
	 * Unlike the centered overload, x and y stay the lower-left corner and only the origin is the
	 * center. The origin is computed in float, so odd sizes keep the half pixel.
	 */
	public static void draw(final Batch sb, TextureRegion t, final float x, final float y, final float direction) {
		t = replaceNullTR(t);
		sb.draw(t, x, y, t.getRegionWidth() / (float) 2, t.getRegionHeight() / (float) 2, t.getRegionWidth(),
				t.getRegionHeight(), 1, 1, direction * 180 / MathUtils.PI);
	}

	/**
	 * The image is centered on x,y but rotated about pivotX,pivotY, which are measured from its
	 * lower-left corner.
	 */
	public static void draw(final Batch sb, TextureRegion t, final float x, final float y, final float pivotX,
			final float pivotY, final float direction) {
		t = replaceNullTR(t);
		sb.draw(t, x - t.getRegionWidth() / 2, y - t.getRegionHeight() / 2, pivotX, pivotY, t.getRegionWidth(),
				t.getRegionHeight(), 1, 1, direction * 180 / MathUtils.PI);
	}

	public static void drawText(final Batch sb, final BitmapFont f, final GlyphLayout gl, final float x, final float y) {
		f.draw(sb, gl, x, y);
	}

	/**
	 * With a target width of 0 and no wrapping, alignment is relative to x itself, so center
	 * alignment centers the string on x.
	 */
	public static GlyphLayout drawText(final Batch sb, final BitmapFont f, final String s, final float x, final float y,
			final int align) {
		return f.draw(sb, s, x, y, 0, align, false);
	}
}
