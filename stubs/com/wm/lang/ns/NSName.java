/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.ns;

public class NSName {

	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	public String getFullName() {
		return fullName;
	}
}
