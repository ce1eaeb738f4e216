package zenrelia.draw;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import zenrelia.general.ColorUtils;
import zenrelia.math.EasingUtils;

/**
 * Ribbon trail. Each stored position becomes two vertices, offset sideways by its width, and each
 * pair of neighbouring positions forms two triangles.
 */
public class TrailTriangulation implements Disposable {

	@Override
	public void dispose() {
		mesh.dispose();
	}

	private class TrailPosition {
		/**
		 * position of this trail point
		 */
		private final Vector2 position;
		private float width;
		private final Color color;
		/**
		 * direction of the trail at this point
		 */
		private float dir;

		/**
		 * Copies pos and color so the caller can reuse its objects.
		 */
		private TrailPosition(final Vector2 pos, final float width, final Color color, final float dir) {
			position = new Vector2();
			this.width = 0;
			this.color = new Color();
			this.dir = 0;
			position.set(pos);
			this.width = width;
			this.color.set(color);
			this.dir = dir;
		}
	}

	/**
	 * Fixed length numColors. update moves the oldest entry to the front, so index 0 is always the
	 * newest position. Needs at least two entries, because update reads index 1.
	 */
	private final LinkedList<TrailPosition> lastPositions = new LinkedList<>();

	private final float[] alphaFactors;

	private final float resetThreshold;
	private final float widthDropoff;
	private final float z;

	private final MyMesh mesh;

	public TrailTriangulation(final Vector2 initialPos, final int numColors, final float resetThreshold, final float z) {
		// Default linearIndex is numColors / 15 in integer division: 30 colors give 2, fewer than
		// 15 give 0.
		this(initialPos, numColors, resetThreshold, z, numColors / 15, 1f);
	}

	public TrailTriangulation(final Vector2 initialPos, final int numColors, final float resetThreshold, final float z,
			final int linearIndex, final float widthDropoff) {
		alphaFactors = new float[numColors];
		this.resetThreshold = resetThreshold;
		this.widthDropoff = widthDropoff;
		this.z = z;
		for (int i = 0; i < numColors; i++) {
			lastPositions.add(new TrailPosition(initialPos, 0f, ColorUtils.create(0, 0, 0, 0), 0));
			// Indices below linearIndex use i / linearIndex with bounds 0 to 1. Later indices use
			// (i - linearIndex) / (numColors - linearIndex) with bounds 1 to 0.
			float alpha = EasingUtils.linear((float) (i - linearIndex) / (numColors - linearIndex), 1f, 0f);
			if (i < linearIndex) {
				alpha = EasingUtils.linear((float) i / linearIndex, 0f, 1);
			}
			alphaFactors[i] = alpha;
		}
		mesh = createMesh();
	}

	private void updateTriangles(final float scaleFactor, final FloatBuffer buffer) {
		// Rewrites every vertex from the start. List order must match the vertex order built in
		// createMesh.
		buffer.position(0);
		for (int i = 0; i < lastPositions.size(); i++) {
			final TrailPosition ni = lastPositions.get(i);

			final float x1 = ni.position.x * scaleFactor;
			final float y1 = ni.position.y * scaleFactor;
			final float dir1 = ni.dir;
			final float width = ni.width;
			// Tapers toward the tail by up to a third: with width 6 and widthDropoff 1, the head
			// is 6 and the last entry is 4.
			final float width1 = width - (i / (float) (lastPositions.size() - 1) * width / 3f) * widthDropoff;

			// Offset perpendicular to dir; the ribbon is 2 * width1 across.
			final float dc = (float) Math.cos(dir1 + Math.PI / 2) * width1;
			final float sc = (float) Math.sin(dir1 + Math.PI / 2) * width1;

			final float lx1 = x1 + dc;
			final float ly1 = y1 + sc;
			final float rx1 = x1 - dc;
			final float ry1 = y1 - sc;
			final float a1Factor = alphaFactors[i];
			final Color c1 = ni.color;

			// Seven floats per vertex (x, y, z, r, g, b, a), matching the Position and
			// ColorUnpacked attributes. The left vertex comes first.
			buffer.put(lx1);
			buffer.put(ly1);
			buffer.put(z);
			buffer.put(c1.r);
			buffer.put(c1.g);
			buffer.put(c1.b);
			buffer.put(c1.a * a1Factor);

			buffer.put(rx1);
			buffer.put(ry1);
			buffer.put(z);
			buffer.put(c1.r);
			buffer.put(c1.g);
			buffer.put(c1.b);
			buffer.put(c1.a * a1Factor);

		}
	}

	private int activeTrailPositions = 0;

	/**
	 * Only width and position are cleared; color and dir stay. render draws nothing until enough
	 * updates follow.
	 */
	public void reset() {
		if (activeTrailPositions > 0) {
			for (final TrailPosition lp : lastPositions) {
				lp.width = 0f;
				lp.position.set(0, 0);
			}
			activeTrailPositions = 0;
		}
	}

	/**
	 * dst2 is a squared distance, so resetThreshold is in squared units. On a jump, the whole
	 * trail collapses onto the new point with alpha 0, so no streak is drawn across the jump.
	 */
	private void resetCheck(final Vector2 pos, final float size, final Color color, final float dir) {
		final TrailPosition last = lastPositions.peek();
		final float dst2 = last.position.dst2(pos);
		if (dst2 > resetThreshold) {
			for (final TrailPosition lp : lastPositions) {
				lp.color.set(color);
				lp.color.a = 0f;
				lp.width = size;
				lp.dir = dir;
				lp.position.set(pos);
			}
		}
	}

	public void update(final Vector2 pos, final float size, final Color color, final float alpha, final float scaleFactor) {
		// 200 is above the 100 cutoff in the overload below, so the direction is derived from
		// movement.
		update(pos, size, color, alpha, scaleFactor, 200f);
	}

	public void update(final Vector2 pos, final float size, final Color color, final float alpha, final float scaleFactor,
			final float dir) {
		resetCheck(pos, size, color, dir);
		final TrailPosition next = lastPositions.pollLast();
		// After pollLast, index 1 is the position from two updates ago. The derived direction
		// points from the new position back toward it.
		final TrailPosition second = lastPositions.get(1);
		next.position.set(pos);
		next.width = size;
		next.color.set(color);
		next.color.a = alpha;
		// Any dir above 100 means the direction is computed from positions rather than taken as
		// given.
		if (second != null && dir > 100) {
			final float x2 = second.position.x;
			final float y2 = second.position.y;
			next.dir = (float) (Math.atan2(y2 - next.position.y, x2 - next.position.x));
		} else {
			next.dir = dir;
		}
		lastPositions.push(next);

		// Counts up and stops at the list capacity.
		activeTrailPositions = Math.min(activeTrailPositions + 1, alphaFactors.length);
		updateTriangles(scaleFactor, mesh.getVertexData().getBuffer());
	}

	/**
	 * Position i owns vertices 2i (left) and 2i+1 (right). Each later position adds two triangles
	 * joining it to the previous pair, so n positions give 2n vertices and 6(n - 1) indices.
	 */
	private MyMesh createMesh() {
		final MeshBuilder meshBuilder = new MeshBuilder();
		final VertexAttributes va = new VertexAttributes(VertexAttribute.Position(), VertexAttribute.ColorUnpacked());

		meshBuilder.begin(va, GL20.GL_TRIANGLES);
		short lastV1 = -1;
		short lastV2 = -1;
		for (int i = 0; i < lastPositions.size(); i++) {
			final MeshPartBuilder.VertexInfo vi1 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(0, 0, 0)).setCol(new Color());
			final MeshPartBuilder.VertexInfo vi2 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(0, 0, 0)).setCol(new Color());

			final short index1 = meshBuilder.vertex(vi1);
			final short index2 = meshBuilder.vertex(vi2);
			if (i > 0) {
				meshBuilder.triangle(lastV1, lastV2, index1);
				meshBuilder.triangle(index1, lastV2, index2);
			}
			lastV1 = index1;
			lastV2 = index2;
		}
		final int maxVertices = meshBuilder.getNumVertices();
		final int maxIndices = meshBuilder.getNumIndices();
		final MyMesh mesh = new MyMesh(true, maxVertices, maxIndices, va);
		meshBuilder.end(mesh);
		return mesh;
	}

	public void render(final ShaderProgram shader) {
		// Nothing is drawn until at least four positions are active.
		if (activeTrailPositions > 3) {
			mesh.render(shader, GL20.GL_TRIANGLES, 0, activeTrailPositions * 6 - 6);
		}
	}

}
