/*
 * Mesh subclass that, after the superclass constructor has built its vertex storage, reads the
 * private "vertices" field by reflection so callers can write vertex floats directly. If the field
 * is missing or inaccessible, the stack trace is printed and getVertexData returns null.
 */
package zenrelia.draw;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.VertexData;

import java.lang.reflect.Field;

/**
 * Provide functionality to access vertexData of mesh object
 */
public class MyMesh extends Mesh {
	private VertexData vertexData;

	public MyMesh(final boolean isStatic, final int maxVertices, final int maxIndices, final VertexAttributes attributes) {
		super(isStatic, maxVertices, maxIndices, attributes);
		vertexData = null;
		try {
			final Class superClass = this.getClass().getSuperclass();
			final Field field = superClass.getDeclaredField("vertices");
			field.setAccessible(true);
			this.vertexData = (VertexData) field.get(this);
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public VertexData getVertexData() {
		return vertexData;
	}

}
