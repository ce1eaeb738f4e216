// Stand-in for the Spine 3.1 runtime: slot blend modes as GL factors.
package com.esotericsoftware.spine;

import static com.badlogic.gdx.graphics.GL20.*;

public enum BlendMode {
	normal(GL_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA), additive(GL_SRC_ALPHA, GL_ONE, GL_ONE),
	multiply(GL_DST_COLOR, GL_DST_COLOR, GL_ONE_MINUS_SRC_ALPHA), screen(GL_ONE, GL_ONE, GL_ONE_MINUS_SRC_COLOR);

	private final int source, sourcePMA, dest;

	BlendMode (int source, int sourcePMA, int dest) {
		this.source = source;
		this.sourcePMA = sourcePMA;
		this.dest = dest;
	}

	public int getSource (boolean premultipliedAlpha) {
		return premultipliedAlpha ? sourcePMA : source;
	}

	public int getDest () {
		return dest;
	}
}
