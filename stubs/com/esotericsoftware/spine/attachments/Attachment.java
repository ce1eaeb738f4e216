// Stand-in for the Spine 3.1 runtime: base of all attachments.
package com.esotericsoftware.spine.attachments;

public abstract class Attachment {
	final String name;

	public Attachment (String name) {
		this.name = name;
	}

	public String getName () {
		return name;
	}
}
