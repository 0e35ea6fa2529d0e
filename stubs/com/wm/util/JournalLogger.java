/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util;

/**
 * The server journal: one line each on standard output, with its level, the component and the text.
 */
public class JournalLogger {

	public static void logCritical(int facility, int message, String component, String text) {
		write("CRITICAL", component, text);
	}

	public static void logError(int facility, int message, String component, String text) {
		write("ERROR", component, text);
	}

	public static void log(int facility, int message, int level, String component, String text) {
		write(String.valueOf(level), component, text);
	}

	public static void logDebugPlus(int plus, int facility, int message, String component, String text) {
		write("DEBUG+" + plus, component, text);
	}

	private static void write(String level, String component, String text) {
		System.out.println("[" + level + "] " + component + " " + text);
	}
}
