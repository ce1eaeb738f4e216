/*
 * Attachment kinds; values holds one shared array, since values() returns a new copy on each call.
 */
package com.esotericsoftware.spine.attachments;

public enum AttachmentType {
	region, boundingbox, mesh, weightedmesh, linkedmesh, weightedlinkedmesh;

	public static AttachmentType[] values = AttachmentType.values();
}
