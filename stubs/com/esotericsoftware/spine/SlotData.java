// Stand-in for the Spine 3.1 runtime: a slot's setup pose.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

public class SlotData {
	final String name;
	final BoneData boneData;
	final Color color = new Color(1, 1, 1, 1);
	String attachmentName;
	BlendMode blendMode = BlendMode.normal;

	/**
	 * Spine rejects null arguments; this stub accepts them.
	 */
	SlotData (String name, BoneData boneData) {
		this.name = name;
		this.boneData = boneData;
	}

	public String getName () {
		return name;
	}

	public BlendMode getBlendMode () {
		return blendMode;
	}
}
