// Stand-in for the Spine 3.1 runtime: an event's name.
package com.esotericsoftware.spine;

public class EventData {
	final String name;

	EventData (String name) {
		this.name = name;
	}

	public String getName () {
		return name;
	}
}
