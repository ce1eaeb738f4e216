// Stand-in for the Spine 3.1 runtime: attachments by slot index and name.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skin {
	final String name;
	final Array<ObjectMap<String, Attachment>> slots = new Array();

	Skin (String name) {
		this.name = name;
	}

	void addAttachment (int slotIndex, String name, Attachment attachment) {
		while (slots.size <= slotIndex) slots.add(new ObjectMap());
		slots.get(slotIndex).put(name, attachment);
	}

	Attachment getAttachment (int slotIndex, String name) {
		return slotIndex < slots.size ? slots.get(slotIndex).get(name) : null;
	}

	/** Swaps each slot attachment that came from oldSkin for this skin's one of the same name. */
	void attachAll (Skeleton skeleton, Skin oldSkin) {
		for (int i = 0; i < oldSkin.slots.size; i++) {
			Slot slot = skeleton.slots.get(i);
			for (ObjectMap.Entry<String, Attachment> e : oldSkin.slots.get(i)) {
				if (slot.attachment != e.value) continue;
				Attachment attachment = getAttachment(i, e.key);
				if (attachment != null) slot.attachment = attachment;
			}
		}
	}
}
