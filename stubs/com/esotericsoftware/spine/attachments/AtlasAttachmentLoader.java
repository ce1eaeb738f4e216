// Stand-in for the Spine 3.1 runtime: creates attachments, region ones from a texture atlas.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.esotericsoftware.spine.Skin;

public class AtlasAttachmentLoader implements AttachmentLoader {
	private final TextureAtlas atlas;

	public AtlasAttachmentLoader (TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public RegionAttachment newRegionAttachment (Skin skin, String name, String path) {
		AtlasRegion region = atlas.findRegion(path);
		if (region == null) throw new RuntimeException("Region not found in atlas: " + path + " (region attachment: " + name + ")");
		RegionAttachment attachment = new RegionAttachment(name);
		attachment.setRegion(region);
		return attachment;
	}

	/**
	 * Spine sets the path's atlas region on both mesh kinds, throwing if absent; this stub ignores
	 * path.
	 */
	public MeshAttachment newMeshAttachment (Skin skin, String name, String path) {
		return new MeshAttachment(name);
	}

	public WeightedMeshAttachment newWeightedMeshAttachment (Skin skin, String name, String path) {
		return new WeightedMeshAttachment(name);
	}

	public BoundingBoxAttachment newBoundingBoxAttachment (Skin skin, String name) {
		return new BoundingBoxAttachment(name);
	}
}
