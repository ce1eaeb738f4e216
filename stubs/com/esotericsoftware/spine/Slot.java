// Stand-in for the Spine 3.1 runtime: a slot's colour and current attachment.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

public class Slot {
	final SlotData data;
	final Bone bone;
	final Color color;
	Attachment attachment;

	/**
	 * Spine applies the setup attachment here; this stub leaves it null.
	 */
	Slot (SlotData data, Bone bone) {
		this.data = data;
		this.bone = bone;
		color = new Color(data.color);
	}

	public SlotData getData () {
		return data;
	}

	public Bone getBone () {
		return bone;
	}

	public Color getColor () {
		return color;
	}

	public Attachment getAttachment () {
		return attachment;
	}

	public void setAttachment (Attachment attachment) {
		this.attachment = attachment;
	}
}
