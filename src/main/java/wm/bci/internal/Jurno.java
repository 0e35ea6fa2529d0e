package wm.bci.internal;

/**
 * The shared writer of errors to the server journal.
 */
public class Jurno {

	private static final Jurno writer = new Jurno();

	public static Jurno writer() {
		return writer;
	}

	/**
	 * Writes the message and the stack trace.
	 */
	public void logError(Throwable t) {
		// The whole trace goes as one flow-service journal entry, seen as "WmUnitTestManager
		// <exception>".
		ServerJurno.logErrorFlowSvc(ServerJurno.stacktrace(t));
	}
}
