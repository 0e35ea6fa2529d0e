/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

public class FlowMapForEach extends FlowElement {

	private final String inarray;

	public FlowMapForEach(String inarray) {
		super("MAPFOREACH");
		this.inarray = inarray;
	}

	public String getInarray() {
		return inarray;
	}
}
