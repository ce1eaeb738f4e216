/*
 * Builds libGDX colours from 0-255 integer channels by dividing each by 255; the three-channel
 * form is fully opaque.
 */
package zenrelia.general;

import com.badlogic.gdx.graphics.Color;

public class ColorUtils {
	/** A new colour from 0-255 channels. */
	public static Color create(int r, int g, int b, int a) {
		return new Color(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	public static Color create(int r, int g, int b) {
		return create(r, g, b, 255);
	}
}
