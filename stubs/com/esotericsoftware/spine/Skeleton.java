// Stand-in for the Spine 3.1 runtime: a posed instance of SkeletonData.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skeleton {
	final SkeletonData data;
	final Array<Bone> bones = new Array();
	final Array<Slot> slots = new Array();
	final Array<Slot> drawOrder;
	final Array<IkConstraint> ikConstraints = new Array();
	Skin skin;
	float x, y;
	boolean flipX;

	/**
	 * A null data fails here with a NullPointerException, where the Spine runtime throws
	 * IllegalArgumentException.
	 */
	public Skeleton (SkeletonData data) {
		this.data = data;
		for (BoneData bd : data.bones)
			bones.add(new Bone(bd, this, bd.parent == null ? null : bones.get(data.bones.indexOf(bd.parent, true))));
		for (SlotData sd : data.slots) {
			Slot slot = new Slot(sd, bones.get(data.bones.indexOf(sd.boneData, true)));
			slots.add(slot);
			if (sd.attachmentName != null) slot.attachment = getAttachment(slots.size - 1, sd.attachmentName);
		}
		drawOrder = new Array(slots);
		for (IkConstraintData ikd : data.ikConstraints) ikConstraints.add(new IkConstraint(ikd, this));
		updateWorldTransform();
	}

	/** Poses every bone, then solves each IK constraint in order and poses again. */
	public void updateWorldTransform () {
		for (Bone bone : bones) bone.appliedRotation = bone.rotation;
		for (Bone bone : bones) bone.updateWorldTransform();
		for (IkConstraint ik : ikConstraints) {
			ik.apply();
			for (Bone bone : bones) bone.updateWorldTransform();
		}
	}

	/**
	 * With no bones, first() throws in this stub, where the Spine runtime returns null.
	 */
	public Bone getRootBone () {
		return bones.first();
	}

	/**
	 * A null name gives null in this stub, here and in findSlot and findIkConstraint, where the
	 * Spine runtime throws IllegalArgumentException.
	 */
	public Bone findBone (String name) {
		for (Bone b : bones) if (b.data.name.equals(name)) return b;
		return null;
	}

	public Slot findSlot (String name) {
		for (Slot s : slots) if (s.data.name.equals(name)) return s;
		return null;
	}

	public Array<IkConstraint> getIkConstraints () {
		return ikConstraints;
	}

	public IkConstraint findIkConstraint (String name) {
		for (IkConstraint ik : ikConstraints) if (ik.data.name.equals(name)) return ik;
		return null;
	}

	public void setSkin (String name) {
		Skin newSkin = data.findSkin(name);
		if (newSkin == null) throw new IllegalArgumentException("Skin not found: " + name);
		if (newSkin == skin) return;
		if (skin != null)
			newSkin.attachAll(this, skin);
		else {
			for (int i = 0; i < slots.size; i++) {
				String attachmentName = slots.get(i).data.attachmentName;
				Attachment attachment = attachmentName == null ? null : newSkin.getAttachment(i, attachmentName);
				if (attachment != null) slots.get(i).attachment = attachment;
			}
		}
		skin = newSkin;
	}

	public Attachment getAttachment (String slotName, String attachmentName) {
		return getAttachment(data.findSlotIndex(slotName), attachmentName);
	}

	Attachment getAttachment (int slotIndex, String attachmentName) {
		Attachment attachment = skin == null ? null : skin.getAttachment(slotIndex, attachmentName);
		if (attachment == null && data.defaultSkin != null) attachment = data.defaultSkin.getAttachment(slotIndex, attachmentName);
		return attachment;
	}

	public void setFlipX (boolean flipX) {
		this.flipX = flipX;
	}

	public void setPosition (float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX () {
		return x;
	}

	public float getY () {
		return y;
	}

	public void setX (float x) {
		this.x = x;
	}

	public void setY (float y) {
		this.y = y;
	}
}
