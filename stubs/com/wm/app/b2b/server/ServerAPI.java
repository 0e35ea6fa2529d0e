/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server;

import java.io.File;

public class ServerAPI {

	/**
	 * <root>/packages/<pkg>/config, made if missing.
	 */
	public static File getPackageConfigDir(String pkg) {
		Resources resources = new Resources();
		resources.setCreate(true);
		return resources.getDir(resources.getDir(resources.getDir(resources.getRootDir(), "packages"), pkg), "config");
	}
}
