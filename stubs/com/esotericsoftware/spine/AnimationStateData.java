// Stand-in for the Spine 3.1 runtime: the skeleton data an AnimationState looks animations up in.
package com.esotericsoftware.spine;

public class AnimationStateData {
	final SkeletonData skeletonData;

	public AnimationStateData (SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}
}
