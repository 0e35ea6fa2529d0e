/*
 * Tests Reporter on execution paths built by hand. Flows are registered in the namespace first, so
 * that instructions carrying only a type, service name and step path can be resolved to their
 * elements. The tests check the counts added up to the root, the display text for each kind of
 * step and item, and that ghost and package items count for nothing.
 */
package wm.bci.internal;

import static org.junit.Assert.assertEquals;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.Instruction;

public class ReporterTest {

	/**
	 * Registers the steps under a new root as a flow service, so that path items naming that
	 * service and a step path can be labelled from the real elements.
	 */
	private static FlowRoot register(String service, FlowElement... steps) {
		FlowRoot flow = new FlowRoot();
		flow.add(steps);
		Namespace.current().putNode(new FlowSvcImpl(NSName.create(service), flow));
		return flow;
	}

	/**
	 * One visit makes the item count toward its own and its ancestors' visitedChildCount.
	 */
	private static Instruction visited(FlowElement element) {
		Instruction instruction = new Instruction(element, null, null, null, null);
		instruction.visited();
		return instruction;
	}

	/**
	 * Gives no element, only type, service and step path; the labels in the second test come from
	 * resolving these against the registered flow.
	 */
	private static Instruction item(String type, String nsName, String path) {
		Instruction instruction = new Instruction().setFlowType(type);
		instruction.setNSName(nsName);
		instruction.setCurrentPath(path);
		return instruction;
	}

	/**
	 * The labels follow the path's order: each node first, then its children depth first.
	 */
	private static List<String> labels(ExecPathItem<Instruction> path) {
		List<String> labels = new ArrayList<String>();
		path.forEach(item -> labels.add(item.element.displayText));
		return labels;
	}

	@Test
	public void reportLabelsARunAndAddsItsCountsUpToTheRoot() {
		FlowElement invoke = new FlowInvoke(NSName.create("pub.demo:helper"));
		FlowElement copy = new FlowMapCopy("/a", "/b");
		FlowElement map = new FlowElement("MAP").add(copy);
		IDataUtil.put(map.getAsData().getCursor(), "mode", "INPUT");
		FlowElement loop = new FlowLoop("/items").add(map);
		FlowElement branch = new FlowElement("BRANCH");
		FlowElement trySequence = new FlowSequence("TRY").add(invoke, loop);
		FlowRoot flow = register("demo.flow:main", trySequence, branch);
		ExecPathItem<Instruction> path = new ExecPathItem<Instruction>(visited(flow));
		ExecPathItem<Instruction> tryItem = path.pushChild(visited(trySequence), path, true);
		tryItem.addChild(visited(invoke));
		tryItem.addChild(visited(loop)).addChild(visited(map)).addChild(visited(copy));
		path.addChild(new Instruction(branch, null, null, null, null));

		IData report = Reporter.instance().getStatData(path);

		IDataCursor root = IDataUtil.getIData(report.getCursor(), "instruction").getCursor();
		assertEquals("demo.flow:main", IDataUtil.getString(root, "displayText"));
		// Counts include the item itself: 7 is the root plus its six descendants, and 6 leaves out
		// only the unvisited BRANCH.
		assertEquals(7, IDataUtil.getLong(root, "childCount", 0));
		assertEquals(6, IDataUtil.getLong(root, "visitedChildCount", 0));
		// Rebuilding a tree from the report shows that the labels and counts travel in the IData.
		ExecPathItem<Instruction> read = new ExecPathItem<Instruction>();
		read.setTypeArgumentClass(Instruction.class);
		read.setIData(report);
		assertEquals("[demo.flow:main, TRY, INVOKE (pub.demo:helper), LOOP over /items, MAP, "
				+ "Copy Input (From 'a'-> To 'b'), BRANCH]", labels(read).toString());
		// The TRY counts itself plus the invoke, loop, map and copy, which gives 5.
		assertEquals(Long.valueOf(5), read.sub_instructions.get(0).element.childCount);
		// BRANCH is the last child, and neither it nor anything under it was visited.
		assertEquals(Long.valueOf(0), read.latestSubInstruction().element.visitedChildCount);
	}

	@Test
	public void labelsFollowTheKindOfItemAndElement() {
		FlowElement transform = new FlowMapInvoke(NSName.create("pub.demo:transform"));
		FlowElement map = new FlowElement("MAP").add(transform, new FlowMapForEach("/list"), new FlowMapCopy("/x", "/y"),
				new FlowMapSet("/order/f"), new FlowMapDelete("/f"));
		IDataUtil.put(map.getAsData().getCursor(), "mode", "OUTPUT");
		FlowElement named = new FlowInvoke(NSName.create("pub.demo:helper")).describe("step", "calls helper");
		register("demo.flow:labels", named, new FlowSequence("CATCH"), new FlowSequence("FINALLY"), new FlowElement("EXIT"),
				new FlowLoop("/items"), new FlowRetry(), map);
		// The service is registered as a plain NSService, not a flow, and its item below is
		// labelled with the service name alone.
		Namespace.current().putNode(new NSService(NSName.create("pub.demo:java")));
		ExecPathItem<Instruction> path = new ExecPathItem<Instruction>(item("ROOT", "demo.flow:labels", ""));
		// As the expected labels show, 4.$2 and 5.$1 appear as the pass markers [#2] and [#1], and
		// 6;0 to 6;4 are the MAP's five children in order.
		String[] steps = { "0", "1", "2", "3", "4.$2", "5.$1", "6", "6;0", "6;1", "6;2", "6;3", "6;4" };
		String[] types = { "INVOKE", "SEQUENCE", "SEQUENCE", "EXIT", "LOOP", "RETRY", "MAP", "MAPINVOKE", "MAPFOREACH",
				"MAPCOPY", "MAPSET", "MAPDELETE" };
		for (int i = 0; i < steps.length; i++) {
			path.addChild(item(types[i], "demo.flow:labels", steps[i]));
		}
		path.addChild(item("INVOKE", "pub.demo:java", "0"));
		// No step 9 exists in the flow, and the display text set here, "kept", is what appears.
		path.addChild(item("INVOKE", "demo.flow:labels", "9")).element.setDisplayText("kept");
		path.addChild(item("service", null, null)).element.setServiceName("pub.demo:helper");
		// A package item shows its version in parentheses only when one is set, as the next line
		// without a version shows.
		path.addChild(item("PACKAGES", null, null).setPackageName("WmDemo").setPackageVersion("1.0"));
		path.addChild(item("PACKAGES", null, null).setPackageName("WmDemo"));

		// Labels and counts are written into the path's own instructions, which is why the
		// assertion reads path itself.
		Reporter.instance().getBaseStatData(path);

		assertEquals("[demo.flow:labels, step: INVOKE (pub.demo:helper) (calls helper), CATCH, FINALLY, EXIT, "
				+ "LOOP over /items [#2], REPEAT [#1], MAP, Transformers (pub.demo:transform), For Each (/list), "
				+ "Copy Output (From 'x'-> To 'y'), Set Value (On 'f'), Field Drop  ('f'), pub.demo:java, kept, "
				+ "pub.demo:helper, WmDemo (1.0), WmDemo]", labels(path).toString());
	}

	@Test
	public void ghostAndPackageItemsCountNothing() {
		// The root is a service item. Its ghost and package children keep a visit count of 0 even
		// after visited(), and they are left out of every count.
		ExecPathItem<Instruction> path = new ExecPathItem<Instruction>(item("service", null, null));
		path.element.visited();
		ExecPathItem<Instruction> ghost = path.addChild(Instruction.ghostPlaceHolder());
		ghost.element.visited();
		ExecPathItem<Instruction> pack = path.addChild(item("PACKAGES", null, null).setPackageName("WmDemo"));
		pack.element.visited();
		ExecPathItem<Instruction> step = path.addChild(item("INVOKE", null, null));
		step.element.visited();
		step.addChild(item("MAP", null, null));

		Reporter.instance().getBaseStatData(path);

		assertEquals(Long.valueOf(0), ghost.element.visitCount);
		assertEquals(Long.valueOf(0), pack.element.visitCount);
		assertEquals(Long.valueOf(0), pack.element.childCount);
		// Counts include the item itself: the visited INVOKE plus its unvisited MAP give 2 and 1.
		assertEquals(Long.valueOf(2), step.element.childCount);
		assertEquals(Long.valueOf(1), step.element.visitedChildCount);
		// The service root, the INVOKE and the MAP give 3; of these only the root and the INVOKE
		// were visited, so 2.
		assertEquals(Long.valueOf(3), path.element.childCount);
		assertEquals(Long.valueOf(2), path.element.visitedChildCount);
	}
}
