/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server;

public class Server {

	public static Resources getResources() {
		return new Resources();
	}

	public static void logError(Throwable t) {
		t.printStackTrace();
	}

	public static void logError(Throwable t, String message) {
		System.err.println(message);
		t.printStackTrace();
	}
}
