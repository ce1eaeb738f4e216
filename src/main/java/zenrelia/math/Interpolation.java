/*
 * Interpolation helpers: a cubic Hermite spline over an arbitrary input interval built from the
 * four Hermite basis polynomials, plain linear blends for floats and 2D vectors, and an angle
 * blend done through unit vectors.
 */
package zenrelia.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Interpolation {
	private static float h00(final float t){
		return 2 * t * t * t - 3 * t * t + 1;
	}

	private static float h10(final float t){
		return t * t * t - 2 * t * t + t;
	}

	private static float h01(final float t){
		return -2 * t * t * t + 3 * t * t;
	}

	private static float h11(final float t){
		return t * t * t - t * t;
	}

	public static float hermite(final float a, final float b, final float ad, final float bd, float x, final float ia, final float ib){
		// x is mapped to t over ia..ib, and the slopes ad and bd are scaled by the interval width
		// because the basis works in t rather than x; at x=ia the result is a and at x=ib it is b.
		float t = (x - ia)/(ib - ia);
		return h00(t) * a + h10(t) * (ib - ia) * ad + h01(t) * b + h11(t) * (ib - ia) * bd;
	}

	public static float linear(final float a, final float b, final float t){
		return a * (1 - t) + b * t;
	}

	public static Vector2 linear(final Vector2 a, final Vector2 b, final float t){
		return new Vector2(a.x * (1 - t) + b.x * t, a.y * (1 - t) + b.y * t);
	}

	public static Vector2R linear(final Vector2R a, final Vector2R b, final float t){
		return new Vector2R(a.x * (1 - t) + b.x * t, a.y * (1 - t) + b.y * t);
	}

	public static float linearAngle(final float a, final float b, final float t){
		float xa = MathUtils.cos(a);
		float ya = MathUtils.sin(a);
		float xb = MathUtils.cos(b);
		float yb = MathUtils.sin(b);

		float x = linear(xa, xb, t);
		float y = linear(ya, yb, t);

		// Blending cosines and sines before atan2 follows the shorter arc, so going from just
		// below π to just above -π passes through π, not 0.
		return MathUtils.atan2(y, x);
	}
}
