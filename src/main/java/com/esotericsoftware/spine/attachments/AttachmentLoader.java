package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Skin;

/** The interface which can be implemented to customize creating and populating attachments. */
public interface AttachmentLoader {
	/**
	 * One factory per attachment type. Bounding boxes take no path.
	 */
	RegionAttachment newRegionAttachment(Skin skin, String name, String path);
	MeshAttachment newMeshAttachment(Skin skin, String name, String path);
	WeightedMeshAttachment newWeightedMeshAttachment(Skin skin, String name, String path);
	BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name);
}
