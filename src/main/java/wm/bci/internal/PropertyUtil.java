package wm.bci.internal;

public class PropertyUtil {

	/**
	 * The given value when it is neither null nor empty, else the JVM system property (null when
	 * unset).
	 */
	public static String valueOf(String name, String value) {
		// An empty value falls through to the system property just as null does.
		return (value != null && !value.isEmpty()) ? value : System.getProperty(name);
	}
}
