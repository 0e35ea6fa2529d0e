/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

public class FlowRoot extends FlowElement {

	/**
	 * The service that holds this tree, set when the service is made.
	 */
	public NSName service;

	public FlowRoot() {
		super("ROOT");
	}

	@Override
	public String getNSName() {
		return service == null ? null : service.getFullName();
	}
}
