/*
 * Easing curves that map a progress value t to a value between a start a and an end b, where each
 * one-argument overload uses the range 0 to 1. Only smoothstep and the Vector2 linear clamp t; the
 * others use t as given.
 */
package zenrelia.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class EasingUtils {

	public static Vector2 linear(final float t, final Vector2 a, final Vector2 b){
		// At or beyond the ends the input vectors themselves are returned, so a caller that
		// mutates the result changes a or b.
		if(t >= 1){
			return b;
		} else if(t <= 0){
			return a;
		} else {
			return new Vector2(EasingUtils.linear(t, a.x, b.x), EasingUtils.linear(t, a.y, b.y));
		}
	}

	/**
	 * Return a value between 0 and 1; t is clamped to the range 0, 1.
	 */
	public static float smoothstep(final float t){
		return smoothstep(t, 0, 1);
	}

	public static float smoothstep(float t, final float a, final float b){
		// t is first normalized over a..b: t=1.5, a=1, b=2 gives 0.5, and 0.5*0.5*(3-1) = 0.5.
		t = MathUtils.clamp((t - a)/(b - a), 0.0f, 1.0f);
		return t*t*(3.0f - 2.0f*t);
	};

	// t: current time, a: starting value, b: end value.
	public static float linear(final float t, final float a, final float b){
		return a + ((b - a) * t);
	}
	
	public static float linear(final float t){
		return linear(t, 0.0f, 1.0f);
	}
	
	public static float inOutCubic(float t, final float a, final float b){
		// Doubling t splits the curve at the midpoint: the first half is a cubic rising to
		// halfway, and the second half shifts t into -1..0 so that (t^3+2)/2 runs from 0.5 to 1.
		t *= 2;
		if(t < 1){
			return (b - a)/2.0f * t * t * t + a;
		}
		t -= 2.0f;
		return (b - a)/2.0f * (t * t * t + 2.0f) + a;
	}
	
	public static float inOutCubic(final float t){
		return EasingUtils.inOutCubic(t, 0.0f, 1.0f);
	}
	
	public static float inOutQuad(float t, final float a, final float b){
		 t *= 2;
		 if (t < 1) return (b-a)/2.0f*t*t + a;
		 t -= 1;
		 // After doubling, t is moved into 0..1; at t=0 this gives a+(b-a)/2 and at t=1 it gives
		 // exactly b.
		 return (a-b)/2.0f * (t*(t-2) - 1) + a;
	}
	
	public static float inOutQuad(final float t){
		return EasingUtils.inOutQuad(t, 0.0f, 1.0f);
	}

	public static float outExpo(final float t, final float a, final float b){
		// At t=1, 2^-10 is about 0.001, so the result stops at about 0.999 of the way to b.
		return (float) ((b - a) * (-Math.pow(2.0, -10.0f * t) + 1) + a);
	}
	
	public static float outExpo(final float t){
		return EasingUtils.outExpo(t, 0.0f, 1.0f);
	}
	
	public static float outQuad(float t, final float a, final float b){
		 return -(b-a) * t * (t-2) + a;
	}
	
	public static float outQuad(final float t){
		return EasingUtils.outQuad(t, 0.0f, 1.0f);
	}
	
	public static float outCubic(float t, final float a, final float b){
		// Shifting t by -1 makes t^3+1 run from 0 at the start to 1 at the end, decelerating as it
		// goes.
		t = t - 1;
		return ((b-a)*(t*t*t + 1) + a);
	}
	
	public static float outCubic(float t){
		return outCubic(t, 0.0f, 1.0f);
	}
	
	public static float inQuad(float t, final float a, final float b){
		return (b-a)*t*t + a;
	}
	
	public static float inQuad(final float t){
		return t * t;
	}
	
	public static float inCubic(float t, final float a, final float b){
		return ((b-a)*t*t*t + a);
	}
	
	public static float inCubic(final float t){
		return inCubic(t, 0.0f, 1.0f);
	}

}
