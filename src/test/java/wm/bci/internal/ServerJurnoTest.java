/*
 * Tests ServerJurno's log destinations, message format and recorded settings. Standard output is
 * captured before each test, and afterwards it is put back together with java.io.tmpdir, and the
 * journal is stopped. By default messages go only to WmUnitTestManagerDiag.log in the directory
 * given to init. A -log argument chooses other destinations, and the settings calls write to a
 * properties file in the temp folder.
 */
package wm.bci.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.Instruction;

public class ServerJurnoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PrintStream stdout = System.out;
	private final String tmpdir = System.getProperty("java.io.tmpdir");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void captureStandardOutput() {
		// Autoflush makes each message visible in the buffer without an explicit flush.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		// Some tests point java.io.tmpdir at the temporary folder, so it is reset here.
		System.setProperty("java.io.tmpdir", tmpdir);
		ServerJurno.stop();
	}

	private static String logFile(File dir) throws IOException {
		return new String(Files.readAllBytes(new File(dir, "WmUnitTestManagerDiag.log").toPath()));
	}

	@Test
	public void messagesGoToTheDiagnosticFileOnlyByDefault() throws IOException {
		File dir = folder.newFolder();
		ServerJurno.init(dir, new String[0]);

		ServerJurno.logInfo("hello {0}", "there");

		// Each line holds a timestamp, further fields, the bracketed message code and the text
		// with {0} filled in; nothing reaches the console.
		assertTrue(logFile(dir).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .+ \\[ISS\\.0090\\.0001\\] hello there\\R"));
		assertEquals("", out.toString());
	}

	@Test
	public void logOptionPicksTheDestinations() throws IOException {
		File both = folder.newFolder();
		// -log is found even after other arguments, and "both" writes to the file and to the
		// console.
		ServerJurno.init(both, new String[] { "-x", "-log", "both" });
		ServerJurno.logWarning("to {0} and {1}", new Object[] { "file", "console" });
		assertTrue(logFile(both).contains("] to file and console"));
		assertTrue(out.toString().contains("] to file and console"));

		File none = folder.newFolder();
		// With "none" no file is created, yet the critical message still reaches the console.
		ServerJurno.init(none, new String[] { "-log", "none" });
		ServerJurno.logCritical("console only");
		assertTrue(out.toString().contains("] console only"));
		assertFalse(new File(none, "WmUnitTestManagerDiag.log").exists());

		// A directory that does not exist makes messages fall back to the console.
		ServerJurno.init(new File(none, "missing"), new String[0]);
		ServerJurno.logError("fell back to {0}", "console");
		assertTrue(out.toString().contains("] fell back to console"));
	}

	@Test
	public void levelsTracesAndTheDebugSwitch() {
		// The check that debug text stays hidden holds only when this environment switch is not
		// set to true.
		assumeFalse("true".equalsIgnoreCase(System.getenv("SAG_IS_CONFIG_SERVICEMOCK_DEBUG")));
		ServerJurno.init(folder.getRoot(), new String[] { "-log", "-" });

		ServerJurno.logError(new IllegalStateException("broken"));
		// Braces that are not a {0}-style placeholder are written as they are, followed by the
		// stack trace.
		ServerJurno.logError(new IllegalStateException("can't read {x}"));
		ServerJurno.logDebug("hidden {0}", "debug");

		assertTrue(out.toString().contains("] broken\n java.lang.IllegalStateException: broken"));
		assertTrue(out.toString().contains("] can't read {x}\n java.lang.IllegalStateException"));
		assertTrue(out.toString().contains("at wm.bci.internal.ServerJurnoTest.levelsTracesAndTheDebugSwitch"));
		assertFalse(out.toString().contains("hidden"));
		// Level numbers map to severity letters: 0 gives C and 4 gives D.
		assertEquals("C", ServerJurno.getSeverity(0));
		assertEquals("D", ServerJurno.getSeverity(4));
	}

	@Test
	public void flowServiceMessagesAndJurnoReachTheJournal() {
		ServerJurno.logCriticalFlowSvc("critical text");
		// Reading IData without a type argument class fails, and the NullPointerException reaches
		// the journal through Jurno with the WmUnitTestManager prefix.
		IData leaf = new ExecPathItem<Instruction>(new Instruction().setFlowType("EXIT")).getIData();
		new ExecPathItem<Instruction>().setIData(leaf);

		assertTrue(out.toString().contains("WmUnitTestManager critical text"));
		assertTrue(out.toString().contains("WmUnitTestManager java.lang.NullPointerException"));
	}

	private Properties recorded() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(folder.getRoot(), NSSvcCoverage.TEMP_PROPERTIES_FILE))) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void pipelineLevelIsRecordedAndReportedAsSuccess() throws IOException {
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		IData pipeline = IDataFactory.create(new Object[][] { { "Level", "DEBUG" } });

		// The level is taken from the pipeline's Level key, which stays in place; Status is set to
		// Success and Level is recorded in the file.
		ServerJurno.setLogerLevel(pipeline.getCursor(), false);

		assertEquals("DEBUG", IDataUtil.getString(pipeline.getCursor(), "Level"));
		assertEquals("Success", IDataUtil.getString(pipeline.getCursor(), "Status"));
		assertEquals("DEBUG", recorded().getProperty("Level"));
	}

	@Test
	public void recordedSettingsKeepTheirValueUnlessOverwritten() throws IOException {
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		ServerJurno.setLogerLevel("DEBUG", false);
		ServerJurno.registerFileLogger("FINE", false);
		ServerJurno.registerStreamLogger("WARN", false);

		// Without overwrite the recorded DEBUG level stays, while the overwriting call on the next
		// line replaces FINE with INFO.
		ServerJurno.setLogerLevel("INFO", false);
		ServerJurno.registerFileLogger("INFO", true);

		assertEquals("DEBUG", recorded().getProperty("Level"));
		assertEquals("INFO", recorded().getProperty("addFileHandler"));
		assertEquals("WARN", recorded().getProperty("addSystemStreamHandler"));
	}
}
