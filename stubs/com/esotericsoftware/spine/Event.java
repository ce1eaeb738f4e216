// Stand-in for the Spine 3.1 runtime: an event key fired by an animation.
package com.esotericsoftware.spine;

public class Event {
	final EventData data;

	Event (EventData data) {
		this.data = data;
	}

	public EventData getData () {
		return data;
	}
}
