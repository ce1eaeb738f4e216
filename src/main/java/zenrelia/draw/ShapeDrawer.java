package zenrelia.draw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws shapes with a ShapeRenderer between the draws of a running batch. Angles are in radians.
 */
public class ShapeDrawer {
	private final ShapeRenderer sr = new ShapeRenderer();

	public ShapeRenderer getRenderer() {
		return sr;
	}

	/** Ends the batch and begins the renderer; end(sb) begins the batch again. */
	public void begin(final Batch sb, final Matrix4 projection, final ShapeType st, final Color color) {
		sb.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		sr.setProjectionMatrix(projection);
		sr.begin(st);
		sr.setColor(color);
	}

	public void endBegin(final ShapeType st) {
		sr.end();
		sr.begin(st);
	}

	public void end(final Batch sb) {
		sr.end();
		sb.begin();
	}

	public void setColor(final Color color) {
		sr.setColor(color);
	}

	public void line(float x1, float y1, float x2, float y2) {
		sr.line(x1, y1, x2, y2);
	}

	public void rectLine(float x1, float y1, float x2, float y2, float thickness) {
		sr.rectLine(x1, y1, x2, y2, thickness);
	}

	/** Dashes of dashLength with gaps as long, shifted along the line by offset. */
	public void dashedRectLine(float x1, float y1, float x2, float y2, float thickness, float dashLength, float offset) {
		final float len = (float) Math.hypot(x2 - x1, y2 - y1);
		if (len == 0 || dashLength <= 0)
			return;
		final float dx = (x2 - x1) / len, dy = (y2 - y1) / len;
		for (float s = offset % (2 * dashLength) - 2 * dashLength; s < len; s += 2 * dashLength) {
			final float a = Math.max(0, s), b = Math.min(len, s + dashLength);
			if (b > a)
				sr.rectLine(x1 + dx * a, y1 + dy * a, x1 + dx * b, y1 + dy * b, thickness);
		}
	}

	public void rect(float x, float y, float w, float h) {
		sr.rect(x, y, w, h);
	}

	/** A w by h rectangle centred on (x, y), rotated by rot. */
	public void rect(float x, float y, float w, float h, float rot) {
		sr.rect(x - w / 2, y - h / 2, w / 2, h / 2, w, h, 1, 1, rot * MathUtils.radDeg);
	}

	/** A mark of width w and height h centred on (x, y), rotated by rot. */
	public void hash(float x, float y, float w, float h, float rot) {
		rect(x, y, w, h, rot);
	}

	public void circle(float x, float y, float radius) {
		sr.circle(x, y, radius);
	}

	public void circle(float x, float y, float radius, int segments) {
		sr.circle(x, y, radius, segments);
	}

	public void arc(float x, float y, float radius, float start, float range) {
		sr.arc(x, y, radius, start * MathUtils.radDeg, range * MathUtils.radDeg);
	}

	/** The outline of the arc only, without the two radii. */
	public void circleLineSegment(float x, float y, float radius, float start, float range) {
		final int segments = Math.max(1, (int) (12 * Math.cbrt(radius) * Math.abs(range) / MathUtils.PI2));
		for (int i = 0; i < segments; i++) {
			final float a = start + range * i / segments, b = start + range * (i + 1) / segments;
			sr.line(x + MathUtils.cos(a) * radius, y + MathUtils.sin(a) * radius, x + MathUtils.cos(b) * radius,
					y + MathUtils.sin(b) * radius);
		}
	}

	/**
	 * A ring of the given thickness split into segments pieces, of which drawSegments are drawn one after
	 * another from startAngle.
	 */
	public void rectCircle(float x, float y, float radius, float thickness, int segments, int drawSegments,
			float startAngle) {
		final float step = MathUtils.PI2 / segments;
		for (int i = 0; i < drawSegments; i++) {
			final float a = startAngle + step * i, b = a + step;
			sr.rectLine(x + MathUtils.cos(a) * radius, y + MathUtils.sin(a) * radius, x + MathUtils.cos(b) * radius,
					y + MathUtils.sin(b) * radius, thickness);
		}
	}

	public void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
		sr.triangle(x1, y1, x2, y2, x3, y3);
	}

	/** Centred on (x, y), one corner towards dir, corners size away from the centre. */
	public void triangleEquilateral(float x, float y, float dir, float size) {
		final float a = MathUtils.PI2 / 3;
		sr.triangle(x + MathUtils.cos(dir) * size, y + MathUtils.sin(dir) * size,
				x + MathUtils.cos(dir + a) * size, y + MathUtils.sin(dir + a) * size,
				x + MathUtils.cos(dir + 2 * a) * size, y + MathUtils.sin(dir + 2 * a) * size);
	}

	/** Tip at (x, y) + length towards dir, base of the given width through (x, y). */
	public void triangleIsosceles(float x, float y, float dir, float length, float width) {
		final float c = MathUtils.cos(dir), s = MathUtils.sin(dir), hw = width / 2;
		sr.triangle(x + c * length, y + s * length, x - s * hw, y + c * hw, x + s * hw, y - c * hw);
	}

	/** A sine line from a to b with num half waves of height curviness. */
	public void waves(float xa, float ya, float xb, float yb, float curviness, int num, float thickness) {
		final float len = (float) Math.hypot(xb - xa, yb - ya);
		if (len == 0)
			return;
		final float nx = -(yb - ya) / len, ny = (xb - xa) / len;
		final int steps = Math.max(2, (int) (len / 4));
		float px = xa, py = ya;
		for (int i = 1; i <= steps; i++) {
			final float t = (float) i / steps, o = MathUtils.sin(t * num * MathUtils.PI) * curviness;
			final float qx = xa + (xb - xa) * t + nx * o, qy = ya + (yb - ya) * t + ny * o;
			sr.rectLine(px, py, qx, qy, thickness);
			px = qx;
			py = qy;
		}
	}

	public void dispose() {
		sr.dispose();
	}
}
