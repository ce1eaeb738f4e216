// Stand-in for the Spine 3.1 runtime: a textured quad placed on a bone.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

public class RegionAttachment extends Attachment {
	public float x, y, scaleX = 1, scaleY = 1, rotation, width, height;
	public final Color color = new Color(1, 1, 1, 1);
	private TextureRegion region;
	private final float[] offset = new float[8], uvs = new float[8], vertices = new float[20];

	public RegionAttachment (String name) {
		super(name);
	}

	/** uvs of the corners bottom left, upper left, upper right, bottom right. */
	public void setRegion (TextureRegion region) {
		this.region = region;
		float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
		float[] uv = {u, v2, u, v, u2, v, u2, v2};
		System.arraycopy(uv, 0, uvs, 0, 8);
	}

	public TextureRegion getRegion () {
		return region;
	}

	/** Corner offsets from the bone, from x, y, scale, rotation, size and the atlas region's whitespace. */
	public void updateOffset () {
		float offX = 0, offY = 0, w = region.getRegionWidth(), h = region.getRegionHeight(), origW = w, origH = h;
		if (region instanceof AtlasRegion) {
			AtlasRegion r = (AtlasRegion)region;
			offX = r.offsetX;
			offY = r.offsetY;
			origW = r.originalWidth;
			origH = r.originalHeight;
		}
		float sx = width / origW * scaleX, sy = height / origH * scaleY;
		float x1 = -width / 2 * scaleX + offX * sx, y1 = -height / 2 * scaleY + offY * sy, x2 = x1 + w * sx, y2 = y1 + h * sy;
		float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
		float[] local = {x1, y1, x1, y2, x2, y2, x2, y1};
		for (int i = 0; i < 8; i += 2) {
			offset[i] = local[i] * cos - local[i + 1] * sin + x;
			offset[i + 1] = local[i] * sin + local[i + 1] * cos + y;
		}
	}

	/** 4 vertices of x, y, packed colour, u, v: bottom left, upper left, upper right, bottom right, in world units. */
	public float[] updateWorldVertices (Slot slot, boolean premultipliedAlpha) {
		Bone bone = slot.getBone();
		Skeleton skeleton = bone.getSkeleton();
		Color sc = slot.getColor();
		float a = sc.a * color.a, m = premultipliedAlpha ? a : 1;
		float packed = Color.toFloatBits(sc.r * color.r * m, sc.g * color.g * m, sc.b * color.b * m, a);
		Vector2 p = new Vector2();
		for (int i = 0, k = 0; i < 8; i += 2, k += 5) {
			bone.localToWorld(p.set(offset[i], offset[i + 1]));
			vertices[k] = p.x + skeleton.getX();
			vertices[k + 1] = p.y + skeleton.getY();
			vertices[k + 2] = packed;
			vertices[k + 3] = uvs[i];
			vertices[k + 4] = uvs[i + 1];
		}
		return vertices;
	}
}
