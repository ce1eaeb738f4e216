// Stand-in for the Spine 3.1 runtime: a posed bone and its world transform (relative to the skeleton origin).
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.Vector2;

public class Bone {
	final BoneData data;
	final Skeleton skeleton;
	final Bone parent;
	float x, y, rotation, scaleX, scaleY, appliedRotation;
	float a, b, c, d, worldX, worldY;

	Bone (BoneData data, Skeleton skeleton, Bone parent) {
		this.data = data;
		this.skeleton = skeleton;
		this.parent = parent;
		x = data.x;
		y = data.y;
		rotation = appliedRotation = data.rotation;
		scaleX = data.scaleX;
		scaleY = data.scaleY;
	}

	/**
	 * Unlike the Spine runtime, this stub mirrors only for flipX and has no flipY, and it has no
	 * inheritRotation or inheritScale settings, so each child always takes its parent's full
	 * rotation and scale.
	 */
	void updateWorldTransform () {
		double r = Math.toRadians(appliedRotation);
		float cos = (float)Math.cos(r), sin = (float)Math.sin(r);
		float la = cos * scaleX, lb = -sin * scaleY, lc = sin * scaleX, ld = cos * scaleY;
		if (parent == null) {
			float fx = skeleton.flipX ? -1 : 1;
			worldX = x * fx;
			worldY = y;
			a = la * fx;
			b = lb * fx;
			c = lc;
			d = ld;
		} else {
			Bone p = parent;
			worldX = p.a * x + p.b * y + p.worldX;
			worldY = p.c * x + p.d * y + p.worldY;
			a = p.a * la + p.b * lc;
			b = p.a * lb + p.b * ld;
			c = p.c * la + p.d * lc;
			d = p.c * lb + p.d * ld;
		}
	}

	/** A world point in the space this bone's local x, y live in (its parent's, or the flipped skeleton's). */
	Vector2 toParentSpace (float wx, float wy) {
		Vector2 v = new Vector2(wx, wy);
		if (parent != null) return parent.worldToLocal(v);
		return v.set(skeleton.flipX ? -wx : wx, wy);
	}

	static float wrap (float degrees) {
		degrees %= 360;
		return degrees > 180 ? degrees - 360 : degrees < -180 ? degrees + 360 : degrees;
	}

	public Vector2 worldToLocal (Vector2 world) {
		float x = world.x - worldX, y = world.y - worldY, invDet = 1 / (a * d - b * c);
		return world.set((x * d - y * b) * invDet, (y * a - x * c) * invDet);
	}

	public Vector2 localToWorld (Vector2 local) {
		return local.set(a * local.x + b * local.y + worldX, c * local.x + d * local.y + worldY);
	}

	public Skeleton getSkeleton () {
		return skeleton;
	}

	public float getWorldX () {
		return worldX;
	}

	public float getWorldY () {
		return worldY;
	}

	public float getWorldRotationX () {
		return (float)Math.toDegrees(Math.atan2(c, a));
	}

	public float getX () {
		return x;
	}

	public float getY () {
		return y;
	}

	public void setPosition (float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getRotation () {
		return rotation;
	}

	public void setRotation (float rotation) {
		this.rotation = rotation;
	}

	public float getScaleX () {
		return scaleX;
	}

	public float getScaleY () {
		return scaleY;
	}

	public void setScaleX (float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY (float scaleY) {
		this.scaleY = scaleY;
	}

	public void setScale (float scale) {
		scaleX = scaleY = scale;
	}

	public void setScale (float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
