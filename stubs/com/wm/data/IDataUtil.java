/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.data;

public class IDataUtil {

	/**
	 * Replaces the entry of that key, else appends one.
	 */
	public static void put(IDataCursor cursor, String key, Object value) {
		cursor.data.entries().put(key, value);
	}

	public static Object get(IDataCursor cursor, String key) {
		return cursor.data.entries().get(key);
	}

	public static void remove(IDataCursor cursor, String key) {
		cursor.data.entries().remove(key);
	}

	/**
	 * The value's text, or null when absent.
	 */
	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value == null ? null : value.toString();
	}

	public static IData getIData(IDataCursor cursor, String key) {
		return (IData) get(cursor, key);
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		return (IData[]) get(cursor, key);
	}

	/**
	 * A number or its text, else the default.
	 */
	public static long getLong(IDataCursor cursor, String key, long defaultValue) {
		Object value = get(cursor, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
