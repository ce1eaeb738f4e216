// Stand-in for the Spine 3.1 runtime: one- and two-bone IK, applied to the bones' applied rotation only.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class IkConstraint {
	final IkConstraintData data;
	final Array<Bone> bones = new Array();
	Bone target;
	float mix;

	/**
	 * A null data or skeleton fails here with a NullPointerException, where the Spine runtime
	 * throws IllegalArgumentException.
	 */
	IkConstraint (IkConstraintData data, Skeleton skeleton) {
		this.data = data;
		mix = data.mix;
		for (BoneData bd : data.bones) bones.add(skeleton.findBone(bd.name));
		target = skeleton.findBone(data.target.name);
	}

	void apply () {
		Bone p = bones.first();
		Vector2 t = p.toParentSpace(target.worldX, target.worldY).sub(p.x, p.y);
		if (bones.size == 1) {
			mixTo(p, (float)Math.toDegrees(Math.atan2(t.y, t.x)));
			return;
		}
		Bone c = bones.get(1);
		double cx = c.x * p.scaleX, cy = c.y * p.scaleY, l1 = Math.hypot(cx, cy), off1 = Math.atan2(cy, cx);
		double l2 = c.data.length * c.scaleX * p.scaleX, den = 2 * l1 * l2;
		double cos2 = den == 0 ? 1 : MathUtils.clamp((t.len2() - l1 * l1 - l2 * l2) / den, -1, 1);
		double a2 = Math.acos(cos2) * data.bendDirection;
		double a1 = Math.atan2(t.y, t.x) - Math.atan2(l2 * Math.sin(a2), l1 + l2 * Math.cos(a2));
		mixTo(p, (float)Math.toDegrees(a1 - off1));
		mixTo(c, (float)Math.toDegrees(a2 + off1));
	}

	private void mixTo (Bone bone, float rotation) {
		bone.appliedRotation = bone.rotation + Bone.wrap(rotation - bone.rotation) * mix;
	}

	public IkConstraintData getData () {
		return data;
	}

	public Bone getTarget () {
		return target;
	}

	public float getMix () {
		return mix;
	}

	public void setMix (float mix) {
		this.mix = mix;
	}
}
