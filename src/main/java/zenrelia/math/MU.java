package zenrelia.math;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

// Math utils.
public class MU {

    /**
     * Direction of the line from a to b, in radians from -PI to PI. Example: (0,0) to (0,1) gives
     * PI/2.
     */
    public static float angleBetween(final Vector2 a, final Vector2 b){
        return MathUtils.atan2(b.y - a.y, b.x - a.x);
    }

    public static float angleBetween(final Vector2R a, final Vector2R b){
        return MathUtils.atan2(b.y - a.y, b.x - a.x);
    }

    public static float angleBetween(final Vector2 a, final Vector2R b){
        return MathUtils.atan2(b.y - a.y, b.x - a.x);
    }

    public static float angleBetween(final Vector2R a, final Vector2 b){
        return MathUtils.atan2(b.y - a.y, b.x - a.x);
    }

    public static float sqrt(final float a) { return (float) Math.sqrt(a); }
    public static float pow(final float a, final float b) { return (float) Math.pow(a, b); }

    public static Vector3 diff(final Vector3 a, final Vector3 b){
        return new Vector3(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    public static Vector3 diff(final Vector3 a, final Vector3R b){
        return new Vector3(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    public static Vector3 diff(final Vector3R a, final Vector3R b){
        return new Vector3(b.x - a.x, b.y - a.y, b.z - a.z);
    }

	// Keep the magnitude of the angle between PI and -PI rad.
	public static float clampAngle(float angle){
        // Steps one turn at a time, so cost grows with magnitude. An infinite angle never leaves
        // the loop; NaN passes through unchanged.
        for(angle = angle; angle > Math.PI; angle += -Math.PI * 2);
        for(angle = angle; angle < -Math.PI; angle += Math.PI * 2);
        return angle;
    }

    // Compute the shortest (signed) distance between two angles.
    public static float getSignedAngleDist(float angle1, float angle2){
        angle1 = clampAngle(angle1);
        angle2 = clampAngle(angle2);

        // Example: angle1 3 and angle2 -3 give 6, which wraps to about -0.283.
        float a = angle1 - angle2;

        while(a > Math.PI){
            a = a - MathUtils.PI2;
        }
        while(a < -Math.PI){
            a = a + MathUtils.PI2;
        }

        return a;
    }

	// Flip around the y axis.
	public static float flipAngleHorizontal(final float in){
		// Negates the x component: 0 becomes PI, and PI/4 becomes 3PI/4.
		float cos = MathUtils.cos(in);
		float sin = MathUtils.sin(in);
		return MathUtils.atan2(sin, -cos);
	}

	// Normalise then map to range.
	public static float mapRange(final float value, final float toA, final float toB, final float fromA, final float fromB){
		// The target range comes first. fromA must differ from fromB. Example: 5 from 0..10 to
		// 100..200 gives 150.
		float vNorm = MathUtils.clamp((value - fromA)/(fromB - fromA), 0.0f, 1.0f);
		return toA + (toB - toA) * vNorm;
	}

	// Map to range, without a check.
	public static float mapRange(final float value, final float toA, final float toB){
		// value is taken as already normalised; values outside 0..1 extrapolate.
		return toA + (toB - toA) * value;
	}

	// Linear interpolate between two angles: it takes into account the fact that angles wrap every 2PI.
	public static float clerp(final float from, final float to, final float fraction){
		// Moves along the shorter arc. Example: from 3 to -3 at 0.5 gives about PI, not 0.
		float dist = getSignedAngleDist(to, from);
		return clampAngle(from + dist * fraction);
	}

    // Get the signed distance from an axis.
    // The signed distance is positive if we are on the right, and negative otherwise.
    // This is because the axis is defined rotating by PI/2 the angle.
    public static float signedDistToAxis(final Vector2R pos, final Vector2R axisPos, final float axisAngle){
        final Vector2R axis = new Vector2R(-MathUtils.sin(axisAngle), MathUtils.cos(axisAngle));
        final Vector2R diff = new Vector2R(pos.x - axisPos.x, pos.y - axisPos.y);
        // Vector2R is immutable, so nor() leaves diff as it is and the result is a signed length.
        diff.nor();
        return diff.dot(axis);
    }

    public static float signedDistToAxis(final Vector2 pos, final Vector2 axisPos, final float axisAngle){
        final Vector2R axis = new Vector2R(-MathUtils.sin(axisAngle), MathUtils.cos(axisAngle));
        final Vector2R diff = new Vector2R(pos.x - axisPos.x, pos.y - axisPos.y);
        diff.nor();
        return diff.dot(axis);
    }

    public static float nanoSeconds2Seconds(final long ns){
        // The double literal makes the division fractional. Example: 16666667 gives about 0.0167.
        return (float) (ns/(1000 * 1000 * 1000.0d));
    }

    // Curvature (1/radius) of the circle through three points.
    public static float getCurvature(final Vector2 p1, final Vector2 p2, final Vector2 p3){
        // Line AB represented as ax + by = c 
        float offset = p2.x * p2.x + p2.y * p2.y;
        float bc =  (p1.x * p1.x + p1.y * p1.y - offset) / 2.0f;
        // Line CD represented as cx + dy = e 
        float cd = (offset - p3.x * p3.x - p3.y * p3.y) / 2.0f;
        //Denominator Value
        float det = (p1.x - p2.x) * (p2.y - p3.y) - (p2.x - p3.x)* (p1.y - p2.y); 

        //If determinant is close to zero then three points are collinear        
        if (Math.abs(det) < 1e-08f) {
            // Collinear points lie on no circle, so 0 stands for an infinite radius. The threshold
            // is absolute, so it depends on coordinate scale.
            return 0.0f;
        }

        //Calculate center point coordinates 
        float idet = 1.0f/det;

        float centerx = (bc * (p2.y - p3.y) - cd * (p1.y - p2.y)) * idet;
        float centery = (cd * (p1.x - p2.x) - bc * (p2.x - p3.x)) * idet;

        float radius = MU.sqrt((p2.x - centerx) * (p2.x - centerx) + (p2.y - centery) * (p2.y - centery));

        // Never negative, so the turning direction is not reported. Example: (1,0), (0,1) and
        // (-1,0) give centre (0,0) and curvature 1.
        return 1/radius;
    }

	public static final float PI = (float) Math.PI;
	public static final float PI2 = MathUtils.PI2;
	public static final float PI_HALF = MathUtils.PI/2.0f;
	public static final float PI_THIRD = MathUtils.PI/3.0f;
    public static final float PI_QUARTER = MathUtils.PI/4.0f;
	public static final float SQRT2 = (float)Math.sqrt(2.0d);

    // Quaternion representing the rotation between two vectors, built from the rotation axis and angle.
    public static Quaternion getRotationQuaternion(final Vector3 target, final Vector3 forward){
        final Vector3 axis = new Vector3(forward).crs(target).nor();
        final float theta = (float) Math.acos(target.dot(forward));

        return new Quaternion(axis.x * MathUtils.sin(theta/2.0f), axis.y * MathUtils.sin(theta/2.0f), axis.z * MathUtils.sin(theta/2.0f), MathUtils.cos(theta/2.0f));
    }

}
