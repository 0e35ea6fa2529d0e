/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

public class FlowMapDelete extends FlowElement {

	private final String field;

	public FlowMapDelete(String field) {
		super("MAPDELETE");
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public MapWmPathInfo getParsedPath() {
		return new MapWmPathInfo(field);
	}
}
