/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.data;

public class IDataCursor {

	final IData data;

	IDataCursor(IData data) {
		this.data = data;
	}

	/**
	 * A cursor holds nothing to release.
	 */
	public void destroy() {
	}
}
