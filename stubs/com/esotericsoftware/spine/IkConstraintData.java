// Stand-in for the Spine 3.1 runtime: an IK constraint's setup.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class IkConstraintData {
	final String name;
	final Array<BoneData> bones = new Array();
	BoneData target;
	int bendDirection = 1;
	float mix = 1;

	IkConstraintData (String name) {
		this.name = name;
	}

	public String getName () {
		return name;
	}
}
