// Stand-in for the Spine 3.1 runtime: what SkeletonJson reads from a skeleton file.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class SkeletonData {
	final Array<BoneData> bones = new Array();
	final Array<SlotData> slots = new Array();
	final Array<Skin> skins = new Array();
	Skin defaultSkin;
	final Array<EventData> events = new Array();
	final Array<Animation> animations = new Array();
	final Array<IkConstraintData> ikConstraints = new Array();

	/**
	 * A null name gives null, or -1 from findSlotIndex, in this stub, where the Spine runtime
	 * throws IllegalArgumentException.
	 */
	BoneData findBone (String name) {
		for (BoneData b : bones) if (b.name.equals(name)) return b;
		return null;
	}

	int findSlotIndex (String name) {
		for (int i = 0; i < slots.size; i++) if (slots.get(i).name.equals(name)) return i;
		return -1;
	}

	Skin findSkin (String name) {
		for (Skin s : skins) if (s.name.equals(name)) return s;
		return null;
	}

	EventData findEvent (String name) {
		for (EventData e : events) if (e.name.equals(name)) return e;
		return null;
	}

	public Animation findAnimation (String name) {
		for (Animation a : animations) if (a.name.equals(name)) return a;
		return null;
	}
}
