/*
 * Tests CoverageProject's configuration file and coverage store. Before each test server.root
 * points at a fresh folder, which puts the XML config at
 * packages/WmUnitTestManager/config/utfconfig under it, and the system properties are cleared
 * afterwards. The tests cover the defaults written on first start, the choice of coder, an
 * absolute store location and the files a start clears. They also cover edits held in memory until
 * saved, a start that fails on a bad config, and model files that round-trip with each coder.
 */
package wm.bci.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.Instruction;

public class CoverageProjectTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File root;
	private File config;

	@Before
	public void pointServerRoot() throws IOException {
		root = folder.newFolder("server");
		config = new File(root, "packages/WmUnitTestManager/config/utfconfig");
		System.setProperty("server.root", root.getPath());
	}

	@After
	public void clearProperties() {
		System.clearProperty("server.root");
		// Cleared so that one test's absolute store does not move the store of the next test.
		System.clearProperty(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH);
	}

	private String configValue(String key) throws IOException {
		IData data = new IDataXMLCoder().decodeFromBytes(Files.readAllBytes(config.toPath()));
		return IDataUtil.getString(data.getCursor(), key);
	}

	/**
	 * The coder is read from the config at start, so the name is saved first and the project is
	 * then started again.
	 */
	private CoverageProject startWithCoder(String coder) {
		CoverageProject.instance().intialize().addData(CoverageProject.KEY_COVERAGE_DATA_CODER, coder).saveConfiguation();
		return CoverageProject.instance().intialize();
	}

	@Test
	public void firstStartWritesDefaultsAndLaysOutTheStore() throws IOException {
		CoverageProject project = CoverageProject.instance().intialize();

		// First start writes the defaults .UTF_store, coverageRepo, jsonCoder and an empty
		// absolute path.
		assertEquals(".UTF_store", configValue(CoverageProject.KEY_UTF_STORE_DIRECTORY));
		assertEquals("coverageRepo", configValue(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY));
		assertEquals("jsonCoder", configValue(CoverageProject.KEY_COVERAGE_DATA_CODER));
		assertEquals("", configValue(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH));
		assertTrue(project.getCoverageDataCoder() instanceof IDataJSONCoder);
		// The coverage directory is server root/.UTF_store/coverageRepo, and .nativews/.antbuild
		// and .nativews/.reportstore are made beside it.
		assertEquals(new File(root, ".UTF_store/coverageRepo"), project.getCoverageDir());
		assertTrue(project.getCoverageDir().isDirectory());
		assertTrue(new File(root, ".UTF_store/.nativews/.antbuild").isDirectory());
		assertTrue(new File(root, ".UTF_store/.nativews/.reportstore").isDirectory());
	}

	@Test
	public void laterStartTakesTheConfiguredCoderAndAnUnknownOneGivesBinary() {
		assertTrue(startWithCoder("xmlCoder").getCoverageDataCoder() instanceof IDataXMLCoder);
		// A coder name that is not known falls back to the binary coder.
		assertTrue(startWithCoder("zipCoder").getCoverageDataCoder() instanceof IDataBinCoder);
	}

	@Test
	public void absoluteStoreHoldsTheWholeLayout() throws IOException {
		File store = folder.newFolder("store");
		// Given as a system property, the path is written into the config and takes in
		// coverageRepo and .nativews, so nothing is made under the server root.
		System.setProperty(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, store.getPath());

		CoverageProject project = CoverageProject.instance().intialize();

		assertEquals(store.getPath(), configValue(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH));
		assertEquals(new File(store, "coverageRepo"), project.getCoverageDir());
		assertTrue(new File(store, ".nativews/.antbuild").isDirectory());
		assertTrue(new File(store, ".nativews/.reportstore").isDirectory());
		assertFalse(new File(root, ".UTF_store").exists());
	}

	@Test
	public void startClearsLastRunsModelsAndBuildsButKeepsOtherFiles() throws IOException {
		CoverageProject project = CoverageProject.instance().intialize();
		File repo = project.getCoverageDir();
		File build = project.nativeBuildDirectory();
		File reports = project.nativeReportStore();
		// Each store folder gets files of the kinds cleared at start, plus a keep.txt.
		for (File file : new File[] { new File(repo, "a.utfcovd"), new File(repo, "b.UTFPCK"), new File(repo, "keep.txt"),
				new File(build, ".json"), new File(build, "keep.txt"), new File(build, "run/x"), new File(reports, "r1/x"),
				new File(reports, "keep.txt") }) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		CoverageProject.instance().intialize();

		// Only keep.txt survives: .utfcovd and .UTFPCK files in the repo, .json files and
		// subfolders in the build folder, and subfolders in the report store are removed.
		assertArrayEquals(new String[] { "keep.txt" }, repo.list());
		assertArrayEquals(new String[] { "keep.txt" }, build.list());
		assertArrayEquals(new String[] { "keep.txt" }, reports.list());
	}

	@Test
	public void editsStayInMemoryUntilSavedAndLoadDropsUnsavedOnes() throws IOException {
		CoverageProject project = CoverageProject.instance().intialize();

		project.addData("extra", "1").saveConfiguation();
		assertEquals("1", configValue("extra"));

		// Loading replaces the in-memory data with the file, undoing both the removal and the
		// addition before the save.
		project.removeData("extra").addData("other", "2").loadConfiguation().saveConfiguation();
		assertEquals("1", configValue("extra"));
		assertNull(configValue("other"));

		project.removeData("extra").saveConfiguation();
		assertNull(configValue("extra"));
	}

	@Test
	public void failedStartBlocksSaveUntilAGoodStart() throws IOException {
		config.getParentFile().mkdirs();
		// A config that is not XML makes the start fail, after which saving leaves the file
		// untouched.
		Files.write(config.toPath(), "not xml".getBytes());

		CoverageProject.instance().intialize().addData("extra", "1").saveConfiguation().loadConfiguation();
		assertEquals("not xml", new String(Files.readAllBytes(config.toPath())));

		config.delete();
		// Once the bad file is gone, a new start writes the defaults and saving works again.
		CoverageProject.instance().intialize().addData("extra", "1").saveConfiguation();
		assertEquals("1", configValue("extra"));
	}

	private static Instruction instruction(int id, String type, long visits) {
		Instruction instruction = new Instruction().setID(id).setFlowType(type);
		instruction.setCurrentPath(String.valueOf(id));
		instruction.setVisitCount(visits);
		return instruction;
	}

	@Test
	public void modelFilesRoundTripWithEachCoder() throws IOException {
		for (String coder : new String[] { "xmlCoder", "jsonCoder", "binCoder" }) {
			CoverageProject project = startWithCoder(coder);
			ExecPathItem<Instruction> path = new ExecPathItem<Instruction>(instruction(1, "ROOT", 1));
			ExecPathItem<Instruction> loop = path.addChild(instruction(2, "LOOP", 2));
			loop.addChild(instruction(3, "MAP", 2)).addChild(instruction(4, "MAPCOPY", 0));
			loop.addChild(instruction(5, "INVOKE", 1));
			List<String> expected = new ArrayList<String>();
			// Expected text is taken before createFileReference, because that call turns the loop
			// into a leaf.
			loop.forEach(item -> expected.add(item.element.toString()));

			// The returned UUID names the file, uuid.utfcovd, which becomes the loop's
			// currentPath, while its type becomes fileRef.
			UUID uuid = project.getExecModelFileOps().createFileReference(loop);

			File file = new File(project.getCoverageDir(), uuid + ".utfcovd");
			assertTrue(coder, file.isFile());
			assertEquals(file.getName(), loop.element.currentPath);
			assertEquals("fileRef", loop.element.flowType);
			assertTrue(loop.isLeaf());
			ExecPathItem<Instruction> read = new ExecPathItem<Instruction>();
			read.setTypeArgumentClass(Instruction.class);
			read.setIData(project.getExecModelFileOps().read(file.toPath()));
			List<String> actual = new ArrayList<String>();
			read.forEach(item -> actual.add(item.element.toString()));
			assertEquals(coder, expected, actual);
		}
		// Package file operations write .utfpck files into the same coverage directory.
		UUID uuid = CoverageProject.instance().getPackageFileOps().createFileReference(new ExecPathItem<Instruction>(instruction(6, "service", 1)));
		assertTrue(new File(CoverageProject.instance().getCoverageDir(), uuid + ".utfpck").isFile());
	}

	@Test
	public void readingAMissingFileGivesAnEmptyIDataAndAFailedWriteKeepsTheSubtree() {
		CoverageProject project = CoverageProject.instance().intialize();
		// A missing file reads as an empty IData rather than raising an error.
		IData data = project.getExecModelFileOps().read(new File(project.getCoverageDir(), "gone.utfcovd").toPath());
		assertTrue(data.entries().isEmpty());

		ExecPathItem<Instruction> loop = new ExecPathItem<Instruction>(instruction(2, "LOOP", 1));
		loop.addChild(instruction(3, "MAP", 1));
		// With the coverage directory deleted the write fails: null is returned and the loop keeps
		// its type and children.
		assertTrue(project.getCoverageDir().delete());
		assertNull(project.getExecModelFileOps().createFileReference(loop));
		assertEquals("LOOP", loop.element.flowType);
		assertFalse(loop.isLeaf());
	}
}
