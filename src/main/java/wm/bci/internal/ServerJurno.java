package wm.bci.internal;

import com.softwareag.util.DebugLogger;
import com.wm.app.b2b.server.Server;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import wm.bci.stats.IDataToken;
import wm.bci.stats.InstWrap;

/**
 * Server logging methods.
 * Logs messages to the {@code WmUnitTestManagerDiag.log} file in
 * the given log directory.
 *
 * These methods write to file only, unless the command line contains
 * <pre>{@code -log both}</pre>
 * which writes the messages to the standard output stream also,
 * or
 * <pre>{@code -log none}</pre>
 * or
 * <pre>{@code -log -}</pre>
 * which writes the messages to the standard output stream only.
 * Debug messages are only written when the env variable
 * <pre>{@code SAG_IS_CONFIG_SERVICEMOCK_DEBUG = true }
 * </pre>
 * is set.
 */
public class ServerJurno {
    /**
     * Fixed facility prefix written into every log line, always followed by message number 0001.
     */
    private static final String SERVICE_MOCK_FAC = "ISS.0090";
    private static final String LOG_FILENAME = "WmUnitTestManagerDiag.log";
    private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_SERVICEMOCK_DEBUG";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";
    private static final String[] LEVELSUFFIX = {"C", "E", "W", "I", "D", "V"};

    /**
     * Where the log files are to be written.
     */
    private enum LoggingReceivers {
        FILE_ONLY,
        CONSOLE_ONLY,
        FILE_AND_CONSOLE
    }

    /**
     * Cached result of the debug environment check: -1 means not read yet, 1 means enabled, 0
     * means disabled.
     */
    private static int logDebug = -1 ;

    /**
     * Where the log messages will go. Set from the command line
     * options in {@link #init(File, String[])}.
     */
    private static LoggingReceivers logDestination;

    /**
     * The logger.
     */
    private static DebugLogger fileLogger;

    /**
     * Initialize the server logger.
     *
     * @param logDir
     *            Directory for log files.
     * @param args
     *            Command line arguments for service mock log.
     */
    public static void init(File logDir, String[] args) {
        logDestination = getLoggingDestination(args);
        // Console-only logging needs no file and leaves fileLogger unset.
        if (logDestination == LoggingReceivers.FILE_ONLY || logDestination == LoggingReceivers.FILE_AND_CONSOLE) {
            File logFile = new File(logDir, LOG_FILENAME);
            try {
                logFile.createNewFile();
                fileLogger = new DebugLogger(logFile);
                // no thread name logging
                fileLogger.setUseThread(false);
                // no timestamp logging (we provide our own)
                fileLogger.setUseTimestamp(false);
                if (logDestination == LoggingReceivers.FILE_AND_CONSOLE) {
                    fileLogger.setEcho(System.out);
                }
            } catch (Exception e) {
                fileLogger = null;
                logDestination = LoggingReceivers.CONSOLE_ONLY;
                String msg = "Unable to write to logs/"
                + LOG_FILENAME + ". Log messages will be written"
                + " to the standard output stream.";
                Server.logError(e, msg);
            }
        }
    }

    /**
     * Stop the service mock logging.
     */
    public static void stop() {
        fileLogger = null;
    }

    /**
     * Parses the command line for the log receivers.
     *
     * @param args
     *            The whole command line arguments.
     * @return The log destination parsed from the commandline.
     */
    private static LoggingReceivers getLoggingDestination(String[] args) {
        LoggingReceivers option = LoggingReceivers.FILE_ONLY;
        // Only the first "-log" option is used; a "-log" with no value or with an unknown value
        // keeps file-only logging.
        for (int i = 0, max = args.length; i < max; i++) {
            if (args[i].equals("-log")) {
                int j = i + 1;
                if (j < max) {
                    if (args[j].equals("none") || args[j].equals("-")) {
                        option = LoggingReceivers.CONSOLE_ONLY;
                    } else if (args[j].equals("both")) {
                        option = LoggingReceivers.FILE_AND_CONSOLE;
                    }
                }
                break;
            }
        }
        return option;
    }

    /** Log a critical level message with no arguments.
     *
     * @param code The pattern text of the message.
     */
    public static void logCritical(String code) {
        log(code, 0, null);
    }

    /** Log a critical level message with arguments.
     *
     * @param code The pattern text of the message.
     * @param args The format arguments for the message pattern.
     */
    public static void logCritical(String code, Object[] args) {
        log(code, 0, args);
    }

    public static void logCritical(String code, Object arg) {
        log(code, 0, new Object[] {arg});
    }


    /**
     * Log an error level message and stack trace.
     *
     * @param t
     *            Error which warrants message.
     */
    public static void logError(Throwable t) {
        log("{0}\n {1}", 1,
                new Object[] { t.getMessage(), stacktrace(t) });
    }

    /** Log an error level message with no arguments.
     *
     * @param code The pattern text of the message.
     */
    public static void logError(String code) {
        log(code, 1, null);
    }

    /** Log an error level message with arguments.
     *
     * @param code The pattern text of the message.
     * @param args The format arguments for the message pattern.
     */
    public static void logError(String code, Object[] args) {
        log(code, 1, args);
    }

    public static void logError(String code, Object arg) {
        log(code, 1, new Object[] {arg});
    }


    /** Log an warning level message with no arguments.
     *
     * @param code The pattern text of the message.
     */
    public static void logWarning(String code) {
        log(code, 2, null);
    }

    /** Log an warning level message with arguments.
     *
     * @param code The pattern text of the message.
     * @param args The format arguments for the message pattern.
     */
    public static void logWarning(String code, Object[] args) {
        log(code, 2, args);
    }

    public static void logWarning(String code, Object arg) {
        log(code, 2, new Object[] {arg});
    }

    /** Log an information level message with no arguments.
     *
     * @param code The pattern text of the message.
     */
    public static void logInfo(String code) {
        log(code, 3, null);
    }

    /** Log an information level message with arguments.
     *
     * @param code The pattern text of the message.
     * @param args The format arguments for the message pattern.
     */
    public static void logInfo(String code, Object[] args) {
        log(code, 3, args);
    }

    public static void logInfo(String code, Object arg) {
        log(code, 3, new Object[] {arg});
    }

    public static void logDebug(String code, Object arg) {
        log(code, 4, new Object[] {arg});
    }

    public static void logDebug(String code, Object[] args) {
        log(code, 4, args);
    }


    /**
     * Logs a message to the {@link #logDestination}.
     * Creates the whole needed message, by prepending timestamp
     * and message number before reformatting the text contained inside
     * the {@code code} parameter. This is the full entry:
     * <pre>{@code
     * 2014-08-13 12:37:39 CEST [ISS.0090.0001] My message
     * }</pre>
     *
     * @param code
     *            Text with format instructions
     * @param severity
     *            How important a message,
     *            from 0 (critical) to 4 (debug).
     * @param args
     *            Format parameters for the {code}.
     */
    public static void log(String code, int severity, Object[] args) {
        // Severity 4 (debug) and above is dropped unless the environment variable enables debug
        // output.
        if ((severity > 3) && !logDebugMessages()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        builder.append(dateFormat.format(new Date()));
        builder.append(" [").append(SERVICE_MOCK_FAC).append('.');
        String msgNum = "0001] ";
        builder.append(msgNum);
        // A null args array is allowed, and the pattern's own quoting rules still apply.
        String message = MessageFormat.format(code, args);
        builder.append(message);
        // When logging goes to the file, this needs init to have run and stop not to have been
        // called, or fileLogger is null here.
        if (logDestination == LoggingReceivers.CONSOLE_ONLY) {
            System.out.println(builder.toString());
        } else {
            fileLogger.log(builder.toString());
        }
    }

    /** Converts the stack trace from a Throwable to a string.
     *
     * @param t  A throwable to convert.
     * @return   The stack trace dump.
     */
    public static String stacktrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    private static boolean logDebugMessages() {
        String sagDebug;
        // The environment is read only once, so changing the variable later has no effect in this
        // process.
        if (logDebug == -1) { //not yet initialized
            sagDebug = System.getenv(LOG_DEBUG_VAR);
            if ("true".equalsIgnoreCase(sagDebug)) {
                logDebug = 1;
            } else {
                logDebug = 0;
            }
        }
        return (logDebug == 1);
    }

    /**
     * Accepts 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String getSeverity(int severity) {
        return LEVELSUFFIX[severity];
    }


    public static void logCriticalFlowSvc(String errorMsg){
		JournalLogger.logCritical(4, 90, "WmUnitTestManager", errorMsg);
    }
    public static void logErrorFlowSvc(String errorMsg){
		JournalLogger.logError(4, 90, "WmUnitTestManager", errorMsg );
    }
    public static void logInfoFlowSvc(String info){
		JournalLogger.log(4, 90, 3, "WmUnitTestManager", info);
    }
    public static void logDebugFlowSvc(String message){
        JournalLogger.log(4, 90, 5, "WmUnitTestManager", message);
    }
    public static void logTraceFlowSvc(String message){
		JournalLogger.logDebugPlus(4, 4, 90, "WmUnitTestManager", message);
    }
    public static void logDebugPlusFlowSvc(int plus, String message){
        JournalLogger.logDebugPlus(plus, 4, 90, "WmUnitTestManager", message);
    }


    public static void setLogerLevel (IDataCursor cursor, boolean overwriteProp) throws IOException
    {

    	// The level is written back to the cursor unchanged and recorded as a temporary property,
    	// and then success is reported.
    	String level = (String) IDataUtil.get( cursor, "Level" );
    	IDataUtil.put( cursor, "Level", level );
    	NSSvcCoverage.appendTempProperties("Level", level, overwriteProp);
    	IDataUtil.put( cursor, InstWrap.ename(IDataToken.Status), InstWrap.ename(IDataToken.Success) );
    }

    public static void setLogerLevel (String level, boolean overwriteProp) throws IOException
    {
    	NSSvcCoverage.appendTempProperties("Level", level, overwriteProp);
    }

    public static void registerFileLogger (String level, boolean overwriteProp) throws IOException
    {
    	NSSvcCoverage.appendTempProperties("addFileHandler", level, overwriteProp);
    }

    public static void registerStreamLogger (String level, boolean overwriteProp) throws IOException
    {
    	NSSvcCoverage.appendTempProperties("addSystemStreamHandler", level, overwriteProp);
    }

}
