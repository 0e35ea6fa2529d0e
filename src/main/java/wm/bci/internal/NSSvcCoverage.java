package wm.bci.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class NSSvcCoverage {

	public static final String TEMP_PROPERTIES_FILE = "WmUnitTestManager.properties";

	/**
	 * Records key=value in a properties file in the system temp folder. A key already recorded
	 * keeps its value unless overwrite is true.
	 */
	public static void appendTempProperties(String key, String value, boolean overwrite) throws IOException {
		// The temp folder is read on each call, so setting java.io.tmpdir moves the file.
		File file = new File(System.getProperty("java.io.tmpdir"), TEMP_PROPERTIES_FILE);
		Properties properties = new Properties();
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				properties.load(fis);
			}
		}
		// Without overwrite the first value wins: "DEBUG" and then "INFO" leaves "DEBUG".
		if (overwrite || !properties.containsKey(key)) {
			properties.setProperty(key, value);
		}
		// Rewrites the whole file with every key loaded above, so other settings survive.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			properties.store(fos, null);
		}
	}
}
