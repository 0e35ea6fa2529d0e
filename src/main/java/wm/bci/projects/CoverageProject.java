/*
 * Holds the coverage project's settings and directory layout as one lazily created shared
 * instance. intialize reads the utfconfig record from the package config directory with an XML
 * coder, or writes a default record when none exists. It then picks the coverage data coder,
 * resolves the store root and derives the coverage and native workspace directories beneath it.
 * Next it rereads the record and clears leftover model files and build and report items. Failures
 * are collected in initializationExceptions and logged, and while that list is non-empty the load
 * and save methods do nothing.
 */
package wm.bci.projects;

import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import wm.bci.internal.ServerJurno;

public class CoverageProject {

	/**
	 * Keys loaded for Coverage reporting
	 */
	public static final String KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH = "utfStoreDirectoryAbsolutePath";
	public static final String KEY_UTF_STORE_DIRECTORY = "utfStoreDirectory";
	public static final String VAL_UTF_STORE_DIRECTORY = ".UTF_store";

	public static final String KEY_COVERAGE_STORE_DIRECTORY = "coverageStoreDirectory";
	public static final String VAL_COVERAGE_DIRECTORY = "coverageRepo";

	public static final String KEY_COVERAGE_DATA_CODER = "coverageDataCoder";
	public static final boolean VAL_DEFAULT_STORE_DIRECTORY_PATH_TYPE = false;

	public static final String KEY_NATIVE_LOCAL_WORKSPACE = "svcNativeWs";
	public static final String VAL_NATIVE_LOCAL_WORKSPACE = ".nativews";

	public static final String KEY_NATIVE_BUILD_DIRECTORY = "nativeBuildDir";
	public static final String VAL_NATIVE_BUILD_DIRECTORY = ".antbuild";
	
	public static final String KEY_NATIVE_REPORT_STORE = "nativeReportStore";
	public static final String VAL_NATIVE_REPORT_STORE = ".reportstore";
	
	
	public static final String UTF_COVERAGE_CONFIG_FILE = "utfconfig";
	public static final String COVERAGE_MODEL_FILE_EXTN = ".utfcovd";
	public static final String ZIP_FILE_EXTN = ".zip";
	public static final String TEMP_FILE_PREFIX = "_";
	public static final String COVERAGE_PACKAGE_MODEL_FILE_EXTN = ".utfpck";
	public static final String UTFEXEC = ".json";

	/**
	 * volatile lets the double-checked locking in instance() publish a fully constructed object to
	 * other threads.
	 */
	private static volatile CoverageProject instance;
	
	private final FileOps fileOps = FileOps.instance();

	/**
	 * The constructor sets only field initializers, so the directory getters return null until
	 * intialize has run on this instance.
	 */
	public static CoverageProject instance() {
		if (instance == null) {
			synchronized (CoverageProject.class) {
				if (instance == null) {
					instance = new CoverageProject();
				}
			}
		}
		return instance;
	}

	private IData configData;
	private File packageConfigDir;
	private File packageResourceDir;
	private File nativeBuilderResourcesDir;
	private Path configFilePath;

	/**
	 * Filled by handleInitializationError and cleared only when intialize completes; a non-empty
	 * list turns loadConfiguation and saveConfiguation into no-ops.
	 */
	private List<Exception> initializationExceptions = new ArrayList<>();
	private Resources resources;
	private IDataCoder coder;

	private File rootDir = null;
	private File utfStore = null;
	private File coverageDir = null;
	private File nativeWorkspace = null;
	private File nativeBuildDirectory = null;
	private File reportStorage = null;

	private IDataCoder coverageDataCoder;
	public static final String CODER_XML = "xmlCoder";
	public static final String CODER_JSON = "jsonCoder";
	public static final String CODER_BIN = "binCoder";
	
	
	public Resources getResources() {
		return resources;
	}
	
	

	/**
	 * Both accessors change the extension on the one FileOps object held in fileOps and return it,
	 * so a caller that keeps the result sees whichever extension was set last.
	 */
	public FileOps getPackageFileOps() {
		return fileOps.setFileExtn(COVERAGE_PACKAGE_MODEL_FILE_EXTN);
	}

	public FileOps getExecModelFileOps() {
		return fileOps.setFileExtn(COVERAGE_MODEL_FILE_EXTN);
	}

	
	public IDataCoder getCoder() {
		return coder;
	}

	public IDataCoder getCoverageDataCoder() {
		return coverageDataCoder;
	}

	/**
	 * A null coderType makes the switch throw NullPointerException; in intialize that is caught
	 * and recorded as an initialization error.
	 */
	public void setCoverageDataCoder(String coderType) {
		switch (coderType) {
		case CODER_XML:
			coverageDataCoder = new IDataXMLCoder();
			break;
		case CODER_JSON:
			coverageDataCoder = new IDataJSONCoder();
			break;
		case CODER_BIN:
			coverageDataCoder = new IDataBinCoder();
			break;	
		default:
			ServiceException exception = new ServiceException(MessageFormat
					.format("Invalid coder type provided: {0} . Default coder set.", coderType));
			Server.logError(exception);
			ServerJurno.logErrorFlowSvc(exception.getMessage());
			// Unknown names fall back to the binary coder, e.g. "yamlCoder" is logged and yields
			// IDataBinCoder, while a newly written record asks for JSON.
			setCoverageDataCoder(CODER_BIN);
			break;
		}
	}

	public File getPackageConfigDir() {
		return packageConfigDir;
	}

	public File getPackageResourceDir() {
		return packageResourceDir;
	}

	public File getNativeBuilderResourcesDir() {
		return nativeBuilderResourcesDir;
	}

	public Path getConfigFilePath() {
		return configFilePath;
	}

	protected File getUtfStore() {
		return utfStore;
	}

	public File getCoverageDir() {
		return coverageDir;
	}

	private File utfStoreDir;

	/**
	 * Set to the same File as coverageDir during intialize.
	 */
	public File getUtfStoreDir() {
		return utfStoreDir;
	}

	public File nativeWorkspace() {
		return nativeWorkspace;
	}

	public File nativeBuildDirectory() {
		return nativeBuildDirectory;
	}

	public File nativeReportStore() {
		return reportStorage;
	}

	public CoverageProject intialize() {
		this.coder = new IDataXMLCoder();
		this.configData = IDataFactory.create();
		this.resources = Server.getResources();

		this.resources.setCreate(true);
		this.packageResourceDir = this.resources.getPackageResourceDir("WmUnitTestManager");
		this.nativeBuilderResourcesDir = this.resources.getDir(this.packageResourceDir.getAbsoluteFile(), "builder");

		this.packageConfigDir = ServerAPI.getPackageConfigDir("WmUnitTestManager");
		this.configFilePath = Paths.get(this.packageConfigDir.getAbsolutePath(), UTF_COVERAGE_CONFIG_FILE);

		// An existing record is kept as is, so defaults are written only when the file is missing.
		if (this.configFilePath.toFile().exists()) {
			try (FileInputStream fis = new FileInputStream(this.configFilePath.toFile())) {
				this.configData = this.coder.decode(fis);
			} catch (Exception e) {
				handleInitializationError(e);
				// Returning here leaves the coder and every directory field unset.
				return this;
			}

		} else {
			IDataUtil.put((this.configData.getCursor()), KEY_UTF_STORE_DIRECTORY, VAL_UTF_STORE_DIRECTORY);
			// An empty value, the default when neither the environment nor PropertyUtil supplies
			// one, means the store is placed under the server root.
			IDataUtil.put((this.configData.getCursor()), KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, FileOps
					.getSystemProperty(KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, ""));
			IDataUtil.put((this.configData.getCursor()), KEY_COVERAGE_STORE_DIRECTORY, VAL_COVERAGE_DIRECTORY);
			IDataUtil.put((this.configData.getCursor()), KEY_COVERAGE_DATA_CODER, CODER_JSON);
			IDataUtil.put((this.configData.getCursor()), KEY_NATIVE_LOCAL_WORKSPACE, VAL_NATIVE_LOCAL_WORKSPACE);
			IDataUtil.put((this.configData.getCursor()), KEY_NATIVE_BUILD_DIRECTORY, VAL_NATIVE_BUILD_DIRECTORY);
			IDataUtil.put((this.configData.getCursor()), KEY_NATIVE_REPORT_STORE, VAL_NATIVE_REPORT_STORE);
			
			// Disk persistence
			try (FileOutputStream fos = new FileOutputStream(this.configFilePath.toFile());) {
				this.coder.encode(fos, this.configData);
				ServerJurno.logDebugFlowSvc("Project Configuration: Config Record initialized " + this.configFilePath);
			} catch (Exception e) {
				handleInitializationError(e);
				return this;
			}
		}

		try {
			// Encoder initialization.
			String coderType = IDataUtil.getString((this.configData.getCursor()), KEY_COVERAGE_DATA_CODER);
			setCoverageDataCoder(coderType);

			// If the record lacks this key, utfStoreStr is null and the isEmpty call below throws
			// into this block's catch.
			String utfStoreStr = IDataUtil.getString((this.configData.getCursor()), KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH);
			
			// Path string adjustment
			this.rootDir = this.resources.getRootDir();
			// A configured absolute path is used directly and created with mkdirs; an empty one
			// gives <serverRoot>/.UTF_store.
			if(!utfStoreStr.isEmpty()) {
				this.utfStore = Paths.get(utfStoreStr).toFile();
				this.utfStore.mkdirs();
			} else {
				this.utfStore = this.resources.getDir(this.rootDir, VAL_UTF_STORE_DIRECTORY);
			}

			// Layout: <store>/coverageRepo, <store>/.nativews/.antbuild and
			// <store>/.nativews/.reportstore.
			this.coverageDir = this.resources.getDir(this.utfStore, VAL_COVERAGE_DIRECTORY);
			/*
			 * Common Storage Location.
			 */
			this.utfStoreDir = this.coverageDir;

			this.nativeWorkspace = this.resources.getDir(this.utfStore, VAL_NATIVE_LOCAL_WORKSPACE);
			this.nativeBuildDirectory = this.resources.getDir(this.nativeWorkspace, VAL_NATIVE_BUILD_DIRECTORY);
			this.reportStorage = this.resources.getDir(this.nativeWorkspace, VAL_NATIVE_REPORT_STORE);
			
			ServerJurno.logDebugFlowSvc(
					"Project Configuration: dir. Layouts initialized " + this.coverageDir.getAbsolutePath());

			// Because the error list is cleared only at the end, errors left from an earlier
			// failed intialize call make this reload do nothing.
			loadConfiguation();
			// Runs on every successful setup, so model files from earlier runs never survive an
			// initialization.
			cleanupWorkspaces();
		} catch (Exception e) {
			handleInitializationError(e);
			return this;
		}

		this.initializationExceptions.clear();
		return this;
	}

	private void cleanupWorkspaces() {
		// Coverage stores reset.
		cleanupCoverageDir(coverageDir);
		
		// Builder execution space removal.
		cleanupExecutionWorkspaces();
	}

	public void cleanupExecutionWorkspaces() {
		// Removing builds
		try {
			// Selects subdirectories and files whose name is exactly .json; other loose files
			// stay.
			File[] buildItems = this.nativeBuildDirectory.listFiles(item -> item.isDirectory() || UTFEXEC.equals(item.getName())); 
			if(Objects.nonNull(buildItems)) {
				for(File file: buildItems) {
					// removeFolder also handles a plain file, since walking a file yields only
					// that file.
					removeFolder(file.toPath());
				}
			}
			
			// Removing report store
			File[] reportItems = this.reportStorage.listFiles(File::isDirectory);
			if(Objects.nonNull(reportItems)) {
				for(File file: reportItems) {
					removeFolder(file.toPath());
				}
			}
		} catch(IOException e ) {
			Server.logError(e);
			ServerJurno.logCriticalFlowSvc("Failed to reset workspace, may lead to discrepencies. Error: "+ e.getLocalizedMessage());
			// Logged only; no exception is rethrown.
		}
	}

	/**
	 * Reverse ordering puts deeper paths first, so children are deleted before their parents;
	 * delete results are ignored and a missing path makes Files.walk throw.
	 */
	public static void removeFolder(final Path path) throws IOException {
		try (Stream<Path> walk = Files.walk(path)) {
			walk.sorted(Comparator.reverseOrder())
					.map(Path::toFile)
					.forEach(File::delete);
		}
	}

	private void cleanupCoverageDir(File coverageDir) {
		// wipe out existing content
		try {
			// Matching is case-insensitive, e.g. RUN.UTFCOVD is removed; if the directory cannot
			// be listed, the null array makes asList throw, which the catch below logs.
			Arrays.asList(coverageDir.listFiles((dir, name) -> name.toLowerCase().endsWith(COVERAGE_MODEL_FILE_EXTN) || name.toLowerCase().endsWith(COVERAGE_PACKAGE_MODEL_FILE_EXTN))).forEach(
					modelFile -> ServerJurno.logDebugFlowSvc(MessageFormat.format("Metadata file: {0}, removed: {1}",
							modelFile.getName(), modelFile.delete())));
		} catch (Exception e) {
			ServerJurno.logCriticalFlowSvc("Project Configuration cleanup failure " + e.getMessage());
		}
	}

	/**
	 * Recording the error is what blocks later loads and saves until intialize succeeds again.
	 */
	private void handleInitializationError(Exception e) {
		this.initializationExceptions.add(e);
		ServerJurno.logCriticalFlowSvc("Project Configuration initialization failure " + e.getMessage());
		Server.logError(e);
	}

	/**
	 * Replaces configData with the file's contents, discarding addData or removeData changes that
	 * were not saved.
	 */
	public CoverageProject loadConfiguation() {
		// Exit if any errors generated
		if (!this.initializationExceptions.isEmpty())
			return this;

		try (FileInputStream fis = new FileInputStream(this.configFilePath.toFile())) {
			this.configData = this.coder.decode(fis);
		} catch (Exception e) {
			handleInitializationError(e);
			return this;
		}

		return this;
	}

	/**
	 * Changes only the in-memory record; saveConfiguation must follow to persist it.
	 */
	public CoverageProject addData(String key, Object value) {
		IDataUtil.put((this.configData.getCursor()), key, value);
		return this;
	}
	
	public CoverageProject removeData(String key) {
		IDataUtil.remove((this.configData.getCursor()), key);
		return this;
	}

	/**
	 * Always writes with the XML coder, independent of the coverage data coder; a write failure is
	 * added to the initialization errors and so also blocks later loads and saves.
	 */
	public CoverageProject saveConfiguation() {
		// Exit if any errors generated
		if (!this.initializationExceptions.isEmpty())
			return this;

		try (FileOutputStream fos = new FileOutputStream(this.configFilePath.toFile())) {
			this.coder.encode((fos), this.configData);
		} catch (Exception e) {
			handleInitializationError(e);
			return this;
		}
		return this;
	}

}
