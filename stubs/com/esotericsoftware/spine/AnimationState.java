// Stand-in for the Spine 3.1 runtime: tracks of queued animations (the project plays through utils.SAnimationState instead).
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class AnimationState {
	final AnimationStateData data;
	final Array<TrackEntry> tracks = new Array();
	float timeScale = 1;

	public AnimationState (AnimationStateData data) {
		this.data = data;
	}

	public AnimationStateData getData () {
		return data;
	}

	public float getTimeScale () {
		return timeScale;
	}

	public void setTimeScale (float timeScale) {
		this.timeScale = timeScale;
	}

	public Array<TrackEntry> getTracks () {
		return tracks;
	}

	public TrackEntry getCurrent (int trackIndex) {
		return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
	}

	public TrackEntry setAnimation (int trackIndex, String animationName, boolean loop) {
		TrackEntry entry = new TrackEntry(data.skeletonData.findAnimation(animationName), loop, 0);
		while (tracks.size <= trackIndex) tracks.add(null);
		tracks.set(trackIndex, entry);
		return entry;
	}

	/** Plays the animation after the track's queue, or now on an empty track. */
	public TrackEntry addAnimation (int trackIndex, String animationName, boolean loop, float delay) {
		TrackEntry last = getCurrent(trackIndex);
		if (last == null) return setAnimation(trackIndex, animationName, loop);
		while (last.next != null) last = last.next;
		return last.next = new TrackEntry(data.skeletonData.findAnimation(animationName), loop, delay);
	}
}
