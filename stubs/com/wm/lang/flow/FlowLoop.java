/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

public class FlowLoop extends FlowElement {

	private final String inArray;

	public FlowLoop(String inArray) {
		super("LOOP");
		this.inArray = inArray;
	}

	public String getInArray() {
		return inArray;
	}
}
