// Stand-in for the Spine 3.1 runtime: an attachment holding a nested skeleton.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Skeleton;

public class SkeletonAttachment extends Attachment {
	Skeleton skeleton;

	public SkeletonAttachment (String name) {
		super(name);
	}

	public Skeleton getSkeleton () {
		return skeleton;
	}
}
