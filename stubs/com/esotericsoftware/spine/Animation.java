// Stand-in for the Spine 3.1 runtime: keyed bone rotate/translate/scale, slot attachment and event timelines.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class Animation {
	final String name;
	final Array<Timeline> timelines;
	final float duration;

	Animation (String name, Array<Timeline> timelines, float duration) {
		this.name = name;
		this.timelines = timelines;
		this.duration = duration;
	}

	public String getName () {
		return name;
	}

	public float getDuration () {
		return duration;
	}

	public void apply (Skeleton skeleton, float lastTime, float time, boolean loop, Array<Event> events) {
		mix(skeleton, lastTime, time, loop, events, 1);
	}

	/** Poses the skeleton at time, blended by alpha from its current pose, and adds the events in (lastTime, time]. */
	public void mix (Skeleton skeleton, float lastTime, float time, boolean loop, Array<Event> events, float alpha) {
		if (loop && duration != 0) {
			time %= duration;
			if (lastTime > 0) lastTime %= duration;
		}
		for (Timeline timeline : timelines) timeline.apply(skeleton, lastTime, time, events, alpha);
	}

	interface Timeline {
		void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha);
	}

	static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2;

	/** Keys of (time, value) for rotate or (time, x, y) otherwise; a key's curve is null (linear), empty (stepped) or bezier cx1, cy1, cx2, cy2. */
	static class BoneTimeline implements Timeline {
		final int type, boneIndex, stride;
		final float[] frames;
		final float[][] curves;

		BoneTimeline (int type, int boneIndex, float[] frames, float[][] curves) {
			this.type = type;
			this.boneIndex = boneIndex;
			this.frames = frames;
			this.curves = curves;
			stride = type == ROTATE ? 2 : 3;
		}

		public void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			if (time < frames[0]) return;
			int i = frames.length - stride;
			while (frames[i] > time) i -= stride;
			float v1 = frames[i + 1], v2 = frames[i + stride - 1];
			if (i + stride < frames.length) {
				int j = i + stride;
				float p = curve(curves[i / stride], (time - frames[i]) / (frames[j] - frames[i]));
				if (type == ROTATE)
					v1 += Bone.wrap(frames[j + 1] - v1) * p;
				else {
					v1 += (frames[j + 1] - v1) * p;
					v2 += (frames[j + 2] - v2) * p;
				}
			}
			Bone bone = skeleton.bones.get(boneIndex);
			BoneData data = bone.data;
			if (type == ROTATE)
				bone.rotation += Bone.wrap(data.rotation + v1 - bone.rotation) * alpha;
			else if (type == TRANSLATE) {
				bone.x += (data.x + v1 - bone.x) * alpha;
				bone.y += (data.y + v2 - bone.y) * alpha;
			} else {
				bone.scaleX += (data.scaleX * v1 - bone.scaleX) * alpha;
				bone.scaleY += (data.scaleY * v2 - bone.scaleY) * alpha;
			}
		}

		static float curve (float[] c, float p) {
			if (c == null) return p;
			if (c.length == 0) return 0;
			float lo = 0, hi = 1, t = p;
			for (int k = 0; k < 20; k++) {
				t = (lo + hi) / 2;
				if (bezier(c[0], c[2], t) < p) lo = t; else hi = t;
			}
			return bezier(c[1], c[3], t);
		}

		static float bezier (float c1, float c2, float t) {
			float u = 1 - t;
			return 3 * u * u * t * c1 + 3 * u * t * t * c2 + t * t * t;
		}
	}

	/** Sets the slot's attachment when a key is passed. */
	static class AttachmentTimeline implements Timeline {
		final int slotIndex;
		final float[] times;
		final String[] names;

		AttachmentTimeline (int slotIndex, float[] times, String[] names) {
			this.slotIndex = slotIndex;
			this.times = times;
			this.names = names;
		}

		public void apply (Skeleton skeleton, float lastTime, float time, Array<Event> events, float alpha) {
			if (time < times[0]) return;
			if (lastTime > time) lastTime = -1;
			int i = times.length - 1;
			while (times[i] > time) i--;
			if (times[i] < lastTime) return;
			skeleton.slots.get(slotIndex).attachment = names[i] == null ? null : skeleton.getAttachment(slotIndex, names[i]);
		}
	}

	/** Fires each key with lastTime < key time <= time; after a loop wrap, the keys to the end and then from the start. */
	static class EventTimeline implements Timeline {
		final float[] times;
		final Event[] events;

		EventTimeline (float[] times, Event[] events) {
			this.times = times;
			this.events = events;
		}

		public void apply (Skeleton skeleton, float lastTime, float time, Array<Event> fired, float alpha) {
			if (fired == null) return;
			if (lastTime > time) {
				fire(lastTime, Float.MAX_VALUE, fired);
				lastTime = -1;
			}
			fire(lastTime, time, fired);
		}

		private void fire (float from, float to, Array<Event> fired) {
			for (int i = 0; i < times.length; i++)
				if (times[i] > from && times[i] <= to) fired.add(events[i]);
		}
	}
}
