// Stand-in for the Spine 3.1 runtime: reads skeleton JSON (bones, slots, IK, skins, events, animations).
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation.*;
import com.esotericsoftware.spine.attachments.*;

public class SkeletonJson {
	private final AttachmentLoader attachmentLoader;
	private float scale = 1;

	public SkeletonJson (TextureAtlas atlas) {
		attachmentLoader = new AtlasAttachmentLoader(atlas);
	}

	public void setScale (float scale) {
		this.scale = scale;
	}

	public SkeletonData readSkeletonData (FileHandle file) {
		SkeletonData data = new SkeletonData();
		JsonValue root = new JsonReader().parse(file);
		for (JsonValue map = root.getChild("bones"); map != null; map = map.next) {
			String parent = map.getString("parent", null);
			// An unknown parent name quietly makes a root bone here, where the Spine runtime
			// throws a SerializationException; inheritRotation and inheritScale are not read.
			BoneData bone = new BoneData(map.getString("name"), parent == null ? null : data.findBone(parent));
			bone.length = map.getFloat("length", 0) * scale;
			bone.x = map.getFloat("x", 0) * scale;
			bone.y = map.getFloat("y", 0) * scale;
			bone.rotation = map.getFloat("rotation", 0);
			bone.scaleX = map.getFloat("scaleX", 1);
			bone.scaleY = map.getFloat("scaleY", 1);
			data.bones.add(bone);
		}
		for (JsonValue map = root.getChild("ik"); map != null; map = map.next) {
			IkConstraintData ik = new IkConstraintData(map.getString("name"));
			for (JsonValue b = map.getChild("bones"); b != null; b = b.next) ik.bones.add(data.findBone(b.asString()));
			ik.target = data.findBone(map.getString("target"));
			ik.bendDirection = map.getBoolean("bendPositive", true) ? 1 : -1;
			ik.mix = map.getFloat("mix", 1);
			data.ikConstraints.add(ik);
		}
		for (JsonValue map = root.getChild("slots"); map != null; map = map.next) {
			SlotData slot = new SlotData(map.getString("name"), data.findBone(map.getString("bone")));
			if (map.has("color")) slot.color.set(Color.valueOf(map.getString("color")));
			slot.attachmentName = map.getString("attachment", null);
			slot.blendMode = BlendMode.valueOf(map.getString("blend", "normal"));
			data.slots.add(slot);
		}
		for (JsonValue skinMap = root.getChild("skins"); skinMap != null; skinMap = skinMap.next) {
			Skin skin = new Skin(skinMap.name);
			for (JsonValue slotMap = skinMap.child; slotMap != null; slotMap = slotMap.next) {
				int slotIndex = data.findSlotIndex(slotMap.name);
				for (JsonValue entry = slotMap.child; entry != null; entry = entry.next) {
					Attachment attachment = readAttachment(skin, entry);
					if (attachment != null) skin.addAttachment(slotIndex, entry.name, attachment);
				}
			}
			data.skins.add(skin);
			if (skin.name.equals("default")) data.defaultSkin = skin;
		}
		for (JsonValue map = root.getChild("events"); map != null; map = map.next) data.events.add(new EventData(map.name));
		for (JsonValue map = root.getChild("animations"); map != null; map = map.next) data.animations.add(readAnimation(map, data));
		return data;
	}

	private Attachment readAttachment (Skin skin, JsonValue map) {
		String name = map.getString("name", map.name), path = map.getString("path", name);
		switch (AttachmentType.valueOf(map.getString("type", "region"))) {
		case region:
			RegionAttachment region = attachmentLoader.newRegionAttachment(skin, name, path);
			if (region == null) return null;
			region.x = map.getFloat("x", 0) * scale;
			region.y = map.getFloat("y", 0) * scale;
			region.scaleX = map.getFloat("scaleX", 1);
			region.scaleY = map.getFloat("scaleY", 1);
			region.rotation = map.getFloat("rotation", 0);
			region.width = map.getFloat("width") * scale;
			region.height = map.getFloat("height") * scale;
			if (map.has("color")) region.color.set(Color.valueOf(map.getString("color")));
			region.updateOffset();
			return region;
		// Bounding boxes and meshes get none of their vertices, UVs or triangles, and linked
		// meshes are not linked to a parent, unlike the Spine runtime, which reads all of these.
		case boundingbox:
			return attachmentLoader.newBoundingBoxAttachment(skin, name);
		case mesh:
		case linkedmesh:
			return attachmentLoader.newMeshAttachment(skin, name, path);
		default:
			return attachmentLoader.newWeightedMeshAttachment(skin, name, path);
		}
	}

	private Animation readAnimation (JsonValue map, SkeletonData data) {
		Array<Timeline> timelines = new Array();
		float duration = 0;
		for (JsonValue boneMap = map.getChild("bones"); boneMap != null; boneMap = boneMap.next) {
			int boneIndex = data.bones.indexOf(data.findBone(boneMap.name), true);
			for (JsonValue timelineMap = boneMap.child; timelineMap != null; timelineMap = timelineMap.next) {
				int type = timelineMap.name.equals("rotate") ? Animation.ROTATE : timelineMap.name.equals("translate") ? Animation.TRANSLATE
					: timelineMap.name.equals("scale") ? Animation.SCALE : -1;
				// Unknown bone timeline names are skipped here, where the Spine runtime throws.
				if (type < 0) continue;
				int stride = type == Animation.ROTATE ? 2 : 3, i = 0;
				float[] frames = new float[timelineMap.size * stride];
				float[][] curves = new float[timelineMap.size][];
				float s = type == Animation.TRANSLATE ? scale : 1, v = type == Animation.SCALE ? 1 : 0;
				for (JsonValue key = timelineMap.child; key != null; key = key.next, i++) {
					frames[i * stride] = key.getFloat("time", 0);
					if (type == Animation.ROTATE)
						frames[i * stride + 1] = key.getFloat("angle", 0);
					else {
						frames[i * stride + 1] = key.getFloat("x", v) * s;
						frames[i * stride + 2] = key.getFloat("y", v) * s;
					}
					JsonValue curve = key.get("curve");
					if (curve != null) curves[i] = curve.isString() ? new float[0] : curve.asFloatArray();
				}
				timelines.add(new BoneTimeline(type, boneIndex, frames, curves));
				duration = Math.max(duration, frames[frames.length - stride]);
			}
		}
		for (JsonValue slotMap = map.getChild("slots"); slotMap != null; slotMap = slotMap.next) {
			// Only attachment keys are read; the Spine runtime also reads slot colour timelines,
			// and draw order, IK and deform timelines are not read here either.
			JsonValue timelineMap = slotMap.get("attachment");
			if (timelineMap == null) continue;
			float[] times = new float[timelineMap.size];
			String[] names = new String[timelineMap.size];
			int i = 0;
			for (JsonValue key = timelineMap.child; key != null; key = key.next, i++) {
				times[i] = key.getFloat("time", 0);
				names[i] = key.getString("name", null);
			}
			timelines.add(new AttachmentTimeline(data.findSlotIndex(slotMap.name), times, names));
			duration = Math.max(duration, times[times.length - 1]);
		}
		JsonValue eventsMap = map.get("events");
		if (eventsMap != null && eventsMap.size > 0) {
			float[] times = new float[eventsMap.size];
			Event[] events = new Event[eventsMap.size];
			int i = 0;
			for (JsonValue key = eventsMap.child; key != null; key = key.next, i++) {
				times[i] = key.getFloat("time", 0);
				// Event int, float and string values are not read, and an unknown event name gives
				// an event with null data, where the Spine runtime throws.
				events[i] = new Event(data.findEvent(key.getString("name")));
			}
			timelines.add(new EventTimeline(times, events));
			duration = Math.max(duration, times[times.length - 1]);
		}
		return new Animation(map.name, timelines, duration);
	}
}
