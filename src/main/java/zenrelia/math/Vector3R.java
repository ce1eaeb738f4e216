/*
 * Float 3D vector values built on libGDX's Vector3: each operation either converts to a mutable
 * Vector3 or uses its static helpers, then wraps the result in a new instance.
 */
package zenrelia.math;

import com.badlogic.gdx.math.Vector3;

// Immutable 3D vector: operations return new values.
public class Vector3R {
    public final float x;
    public final float y;
    public final float z;

    public Vector3R(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public Vector3R(Vector3 v) { this(v.x, v.y, v.z); }

    public Vector3 toMutable() { return new Vector3(x, y, z); }
    public Vector3R add(Vector3 v) { return new Vector3R(x + v.x, y + v.y, z + v.z); }
    public float dst(Vector3R v) { return Vector3.dst(x, y, z, v.x, v.y, v.z); }
    public Vector3R rotateRad(Vector3R axis, float radians) { return new Vector3R(toMutable().rotateRad(axis.toMutable(), radians)); }

    @Override public boolean equals(Object o) { return o instanceof Vector3R && ((Vector3R) o).x == x && ((Vector3R) o).y == y && ((Vector3R) o).z == z; }
    @Override public int hashCode() { return (31 * bits(x) + bits(y)) * 31 + bits(z); }
    /**
     * Folds -0f into 0f so values that equals finds equal by == also hash alike.
     */
    private static int bits(float f) { return Float.floatToIntBits(f == 0f ? 0f : f); }
}
