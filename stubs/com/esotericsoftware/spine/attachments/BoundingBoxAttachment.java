// Stand-in for the Spine 3.1 runtime: BoundingBoxAttachment, read by name only (never drawn here).
package com.esotericsoftware.spine.attachments;

public class BoundingBoxAttachment extends Attachment {
	public BoundingBoxAttachment (String name) {
		super(name);
	}
}
