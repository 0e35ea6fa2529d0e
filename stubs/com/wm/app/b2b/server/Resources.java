/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server;

import java.io.File;

/**
 * Folders under the server root: the system property server.root, else the working folder.
 */
public class Resources {

	private boolean create;

	public File getRootDir() {
		return new File(System.getProperty("server.root", System.getProperty("user.dir"))).getAbsoluteFile();
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	/**
	 * That subfolder, made while create is on.
	 */
	public File getDir(File parent, String name) {
		File dir = new File(parent, name);
		if (create) {
			dir.mkdirs();
		}
		return dir;
	}

	public File getPackageResourceDir(String pkg) {
		return getDir(getDir(getDir(getRootDir(), "packages"), pkg), "resources");
	}
}
