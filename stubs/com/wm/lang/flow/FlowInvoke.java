/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

public class FlowInvoke extends FlowElement {

	private final NSName service;

	public FlowInvoke(NSName service) {
		this("INVOKE", service);
	}

	protected FlowInvoke(String flowType, NSName service) {
		super(flowType);
		this.service = service;
	}

	public NSName getService() {
		return service;
	}
}
