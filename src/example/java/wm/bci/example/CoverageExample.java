/*
 * Builds a small flow (a TRY holding an invoke and a loop over a MAP with one copy, then a BRANCH)
 * and registers it as demo.flow:main. It then starts the diagnostic log and the coverage project,
 * and records one run by hand as a tree of visited Instructions. From that tree it prints
 * Reporter's JSON report, stores the loop subtree as a model file and reads it back, and records a
 * logger level. The project is initialized before the file operations at the end, which write into
 * its coverage directory.
 */
package wm.bci.example;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataJSONCoder;

import java.io.File;
import java.nio.file.Paths;

import wm.bci.internal.Reporter;
import wm.bci.internal.ServerJurno;
import wm.bci.projects.CoverageProject;
import wm.bci.stats.ExecPathItem;
import wm.bci.stats.Instruction;

/**
 * The host's part, done by hand: registers one flow service in the stand-in namespace, records a
 * run of it and calls the library for its coverage report.
 */
public class CoverageExample {

	public static void main(String[] args) throws Exception {
		FlowElement invoke = new FlowInvoke(NSName.create("pub.demo:helper"));
		FlowMapCopy copy = new FlowMapCopy("/a", "/b");
		FlowElement map = new FlowElement("MAP").add(copy);
		// With mode INPUT on the MAP, the copy under it is labelled "Copy Input (From 'a'-> To
		// 'b')" in the report.
		IDataUtil.put(map.getAsData().getCursor(), "mode", "INPUT");
		FlowElement loop = new FlowLoop("/items").add(map);
		FlowElement trySequence = new FlowSequence("TRY").add(invoke, loop);
		FlowElement branch = new FlowElement("BRANCH");
		FlowRoot flow = new FlowRoot();
		flow.add(trySequence, branch);
		Namespace.current().putNode(new FlowSvcImpl(NSName.create("demo.flow:main"), flow));

		Resources resources = Server.getResources();
		resources.setCreate(true);
		File logDir = resources.getDir(resources.getRootDir(), "logs");
		// The logs directory becomes the place where the WmUnitTestManagerDiag.log file is
		// written, since no -log option in args says otherwise.
		ServerJurno.init(logDir, args);
		// Starting the project lays out the coverage store and clears model files from an earlier
		// run.
		CoverageProject project = CoverageProject.instance().intialize();

		// A run: the service, its TRY, the invoke, one pass of the loop and its map; BRANCH is not reached.
		ExecPathItem<Instruction> path = new ExecPathItem<Instruction>(visit(flow));
		ExecPathItem<Instruction> tryItem = path.pushChild(visit(trySequence), path, true);
		tryItem.addChild(visit(invoke));
		ExecPathItem<Instruction> loopItem = tryItem.addChild(visit(loop));
		// The parsed from and to paths become fromPathString "/a" and toPathString "/b", which the
		// copy's label is built from.
		Instruction copied = new Instruction(copy, null, copy.getParsedFrom(), copy.getParsedTo(), null);
		copied.visited();
		loopItem.addChild(visit(map)).addChild(copied);
		// BRANCH is never marked visited, so the root reports childCount 7 and visitedChildCount
		// 6.
		path.addChild(new Instruction(branch, null, null, null, null));

		System.out.println("Coverage report:");
		new IDataJSONCoder().encode(System.out, Reporter.instance().getStatData(path));
		System.out.println();

		// Writes the loop subtree to a .utfcovd file and turns loopItem into a fileRef leaf whose
		// currentPath is the file name, so the next line can resolve that name against the
		// coverage directory.
		project.getExecModelFileOps().createFileReference(loopItem);
		File model = Paths.get(project.getCoverageDir().getAbsolutePath(), loopItem.element.currentPath).toFile();
		ExecPathItem<Instruction> stored = new ExecPathItem<Instruction>();
		// Must come before setIData; without it, reading fails with a NullPointerException that
		// goes to the journal.
		stored.setTypeArgumentClass(Instruction.class);
		stored.setIData(project.getExecModelFileOps().read(model.toPath()));
		// size counts the item itself and every descendant, so the loop, map and copy give 3.
		System.out.println("Stored " + model + ", read back " + stored.size() + " items");

		// Records Level=INFO in WmUnitTestManager.properties in the temp folder; false keeps a
		// level that is already recorded.
		ServerJurno.setLogerLevel("INFO", true);
		System.out.println("Logger level recorded; diagnostics in " + logDir);
	}

	private static Instruction visit(FlowElement element) {
		Instruction instruction = new Instruction(element, null, null, null, null);
		instruction.visited();
		return instruction;
	}
}
