/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

/**
 * A condition on a MAP step's action.
 */
public class MapIf extends FlowElement {

	public MapIf() {
		super("MAPIF");
	}
}
