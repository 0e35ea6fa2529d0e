/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
