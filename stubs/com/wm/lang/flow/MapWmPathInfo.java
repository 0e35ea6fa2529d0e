/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

/**
 * A field path such as /order/lines/qty.
 */
public class MapWmPathInfo {

	private final String path;
	private final String[] names;

	public MapWmPathInfo(String path) {
		this.path = path;
		this.names = path.replaceAll("^/+", "").split("/+");
	}

	public String getPathString() {
		return path;
	}

	public int getPathDepth() {
		return names[0].isEmpty() ? 0 : names.length;
	}

	public String getDataName() {
		return names[names.length - 1];
	}
}
