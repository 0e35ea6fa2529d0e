/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.softwareag.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Appends lines to a file, and echoes them to a stream when one is set.
 */
public class DebugLogger {

	private final File file;
	private PrintStream echo;
	private boolean useThread = true;
	private boolean useTimestamp = true;

	public DebugLogger(File file) {
		this.file = file;
	}

	public void setEcho(PrintStream echo) {
		this.echo = echo;
	}

	public void setUseThread(boolean useThread) {
		this.useThread = useThread;
	}

	public void setUseTimestamp(boolean useTimestamp) {
		this.useTimestamp = useTimestamp;
	}

	public synchronized void log(String message) {
		String line = (useTimestamp ? new Date() + " " : "")
				+ (useThread ? "[" + Thread.currentThread().getName() + "] " : "") + message;
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (echo != null) {
			echo.println(line);
		}
	}
}
