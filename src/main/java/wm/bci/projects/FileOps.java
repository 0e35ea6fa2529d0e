package wm.bci.projects;

import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.UUID;

import wm.bci.internal.PropertyUtil;
import wm.bci.internal.ServerJurno;
import wm.bci.stats.ExecPathItem;
import wm.bci.stats.InstToken;
import wm.bci.stats.Instruction;

/**
 * Writes and reads coverage model files in the coverage directory, using the data coder chosen in
 * CoverageProject.
 */
public class FileOps {

	private static FileOps instance;
	private String fileExtn = CoverageProject.COVERAGE_MODEL_FILE_EXTN;

	/**
	 * One shared instance. Its extension field is shared state across all callers.
	 */
	protected static FileOps instance() {
		if (instance == null) {
			instance = new FileOps();
		}
		return instance;
	}

	public String getFileExtn() {
		return fileExtn;
	}

	public FileOps setFileExtn(String fileExtn) {
		this.fileExtn = fileExtn;
		return this;
	}


	/**
	 * Writes the subtree to <coverageDir>/<uuid><extension> and then replaces it in memory with a
	 * fileRef node whose currentPath is that file name. The path is parsed before getIData so the
	 * parsed path is written, and children are removed only after the write. When the write fails
	 * the subtree stays in memory and null is returned.
	 */
	public UUID createFileReference(final ExecPathItem<Instruction> execModel) {
		final UUID fileUuid = UUID.randomUUID();
		final String testId = execModel.element.currentPath;
		execModel.element.setFromPathString(testId);
		final IData data = execModel.getIData();
		final File coverageDir = CoverageProject.instance().getCoverageDir();

		final String fileName = fileUuid.toString() + this.getFileExtn();
		ServerJurno.logDebugFlowSvc(MessageFormat.format("writing {0}", fileName));
		final Path path = Paths.get(coverageDir.getAbsolutePath(), fileName);
		if (!this.write(path, data))
			return null;
		execModel.removeAllChild();
		execModel.element.setCurrentPath(fileName);
		execModel.element.setFlowType(InstToken.fileRef.name());
		return fileUuid;
	}
	
	
	/**
	 * Failures are logged and not thrown; the result tells whether the file was written.
	 */
	public boolean write(final Path path, final IData data) {
		final IDataCoder coder = CoverageProject.instance().getCoverageDataCoder();
		try (FileOutputStream outStream = new FileOutputStream(path.toFile());) {
			coder.encode((outStream), data);
			return true;
		} catch (Exception e) {
			ServerJurno.logErrorFlowSvc(e.getMessage());
			Server.logError(e);
			return false;
		}
	}
	
	public IData read(final Path path) {
		try (RandomAccessFile fileReader = new RandomAccessFile(path.toFile(), "r");
				FileChannel fileReaderChannel = fileReader.getChannel();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();) {
		
			int bufferSize = 1024;
		    // The buffer is capped at the file size. A 2500-byte file is read as 1024, 1024 and
		    // 452 bytes; a 300-byte file uses a 300-byte buffer.
		    if (bufferSize > fileReaderChannel.size()) {
		        bufferSize = (int) fileReaderChannel.size();
		    }
		    ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
		    
		    while (fileReaderChannel.read(byteBuffer) > 0)
		    {
			    byteArrayOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
			    byteBuffer.clear();
			}
		    ServerJurno.logDebugFlowSvc(MessageFormat.format("Loading as iData: {0}.", path.toFile().getName()));
		    // Decodes with the current coverage coder, so a file must be read with the coder type
		    // it was written with.
		    return CoverageProject.instance().getCoverageDataCoder().decodeFromBytes(byteArrayOutputStream.toByteArray());
		} catch (IOException e) {
			ServerJurno.logErrorFlowSvc(e.getMessage());
			Server.logError(e);
			// I/O failure yields an empty IData rather than null.
			return IDataFactory.create();
		}
	}
	
	/**
	 * Resolves a property: the environment variable is read first, then passed
	 * through {@link PropertyUtil#valueOf}; a null or empty result falls back to
	 * the given default.
	 * @param propName property name
	 * @param defaultValue value used when nothing is defined
	 * @return the resolved value
	 */
	public static String getSystemProperty(String propName, String defaultValue) {
		String value = null;
		try {
			value = System.getenv(propName);
		}catch(Exception e) {
			// A getenv failure is logged and treated as an unset variable.
			Server.logError(e);
		}
		
		value = PropertyUtil.valueOf(propName, value);
		
		// An empty string counts as unset.
		if (value == null || value.isEmpty()) {
			// Fall back
			value = defaultValue;
		}
		
		return value;
	}

}
