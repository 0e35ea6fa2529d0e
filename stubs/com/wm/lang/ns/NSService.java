/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.ns;

public class NSService extends NSNode {

	public NSService(NSName name) {
		super(name);
	}
}
