/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.ns;

public class NSNode {

	private final NSName name;

	public NSNode(NSName name) {
		this.name = name;
	}

	public NSName getNSName() {
		return name;
	}
}
