/*
 * Float 2D vector values that convert to and from libGDX's mutable Vector2, with length, dot
 * product, distance and angle computed from the two fields.
 */
package zenrelia.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

// Immutable 2D vector: operations return new values.
public class Vector2R {
    public final float x;
    public final float y;

    public Vector2R() { this(0, 0); }
    public Vector2R(float x, float y) { this.x = x; this.y = y; }
    public Vector2R(Vector2 v) { this(v.x, v.y); }

    public Vector2 toMutable() { return new Vector2(x, y); }
    public Vector2R add(Vector2R v) { return new Vector2R(x + v.x, y + v.y); }
    public float len() { return (float) Math.sqrt(x * x + y * y); }
    /**
     * A zero vector has no direction, so nor returns this same instance instead of dividing by
     * zero.
     */
    public Vector2R nor() { float l = len(); return l == 0 ? this : new Vector2R(x / l, y / l); }
    public float dot(Vector2R v) { return x * v.x + y * v.y; }
    /**
     * Squared distance skips the square root, and dst takes the root of it; from (0, 0) to (3, 4)
     * this gives 25, so dst gives 5.
     */
    public float dst2(float x, float y) { float dx = x - this.x, dy = y - this.y; return dx * dx + dy * dy; }
    public float dst2(Vector2R v) { return dst2(v.x, v.y); }
    public float dst2(Vector2 v) { return dst2(v.x, v.y); }
    public float dst(Vector2R v) { return (float) Math.sqrt(dst2(v)); }
    public float dst(Vector2 v) { return (float) Math.sqrt(dst2(v)); }
    /**
     * Radians from the positive x axis, using libGDX's approximate atan2.
     */
    public float angleRad() { return MathUtils.atan2(y, x); }
    public boolean epsilonEquals(Vector2 v, float epsilon) { return near(v.x, v.y, epsilon); }
    public boolean epsilonEquals(Vector2R v, float epsilon) { return near(v.x, v.y, epsilon); }
    /**
     * Each axis is checked on its own, so the tolerance is a square, not a circle: (1, 1) is
     * within 1 of (0, 0).
     */
    private boolean near(float x, float y, float epsilon) { return Math.abs(x - this.x) <= epsilon && Math.abs(y - this.y) <= epsilon; }

    @Override public boolean equals(Object o) { return o instanceof Vector2R && ((Vector2R) o).x == x && ((Vector2R) o).y == y; }
    /**
     * Maps -0f to 0f before taking the bits, because equals compares with == and treats them as
     * equal, so they must hash alike.
     */
    @Override public int hashCode() { return 31 * Float.floatToIntBits(x == 0 ? 0f : x) + Float.floatToIntBits(y == 0 ? 0f : y); }
}
