// Stand-in for the Spine 3.1 runtime: MeshAttachment, read by name only (never drawn here).
package com.esotericsoftware.spine.attachments;

public class MeshAttachment extends Attachment {
	public MeshAttachment (String name) {
		super(name);
	}
}
