/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

public class FlowRetry extends FlowElement {

	public FlowRetry() {
		super("RETRY");
	}
}
