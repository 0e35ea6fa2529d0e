/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

/**
 * A transformer inside a MAP step.
 */
public class FlowMapInvoke extends FlowInvoke {

	public FlowMapInvoke(NSName service) {
		super("MAPINVOKE", service);
	}
}
