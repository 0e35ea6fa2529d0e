/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.data;

public class IDataFactory {

	public static IData create() {
		return new IData();
	}

	public static IData create(Object[][] keyValuePairs) {
		IData data = new IData();
		for (Object[] pair : keyValuePairs) {
			data.entries().put((String) pair[0], pair[1]);
		}
		return data;
	}
}
