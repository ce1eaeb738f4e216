// Stand-in for the Spine 3.1 runtime: a bone's setup pose.
package com.esotericsoftware.spine;

public class BoneData {
	final String name;
	final BoneData parent;
	float length, x, y, rotation, scaleX = 1, scaleY = 1;

	BoneData (String name, BoneData parent) {
		this.name = name;
		this.parent = parent;
	}
}
