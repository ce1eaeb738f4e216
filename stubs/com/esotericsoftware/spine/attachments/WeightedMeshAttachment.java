// Stand-in for the Spine 3.1 runtime: WeightedMeshAttachment, read by name only (never drawn here).
package com.esotericsoftware.spine.attachments;

public class WeightedMeshAttachment extends Attachment {
	public WeightedMeshAttachment (String name) {
		super(name);
	}
}
