// Stand-in for the Spine 3.1 runtime: one animation on an AnimationState track and its clocks.
package com.esotericsoftware.spine;

public class TrackEntry {
	final Animation animation;
	final boolean loop;
	final float delay;
	TrackEntry next;
	/**
	 * mix starts at 0 here; Spine's TrackEntry starts it at 1, fully applying the animation.
	 */
	float time, lastTime = -1, endTime, mix, timeScale = 1;

	TrackEntry (Animation animation, boolean loop, float delay) {
		this.animation = animation;
		this.loop = loop;
		this.delay = delay;
		endTime = animation.duration;
	}

	public Animation getAnimation () {
		return animation;
	}

	public boolean getLoop () {
		return loop;
	}

	public float getDelay () {
		return delay;
	}

	public float getTime () {
		return time;
	}

	public void setTime (float time) {
		this.time = time;
	}

	public float getEndTime () {
		return endTime;
	}

	public void setEndTime (float endTime) {
		this.endTime = endTime;
	}

	public float getLastTime () {
		return lastTime;
	}

	public void setLastTime (float lastTime) {
		this.lastTime = lastTime;
	}

	public float getMix () {
		return mix;
	}

	public void setMix (float mix) {
		this.mix = mix;
	}

	public float getTimeScale () {
		return timeScale;
	}

	public void setTimeScale (float timeScale) {
		this.timeScale = timeScale;
	}
}
