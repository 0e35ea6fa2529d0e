package wm.bci.stats;

public class InstWrap {

	/**
	 * The constant's name: the key a value is put and read under.
	 */
	public static String ename(Enum<?> token) {
		// Uses name(), not toString(), so the key is always the declared constant name.
		return token.name();
	}
}
