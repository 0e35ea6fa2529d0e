/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value entries.
 */
public class IData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

	public IDataCursor getCursor() {
		return new IDataCursor(this);
	}

	public Map<String, Object> entries() {
		return entries;
	}
}
