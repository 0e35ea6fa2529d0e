/*
 * Tests ExecPathItem trees of Instructions and Instruction itself. The first test builds a path
 * with addChild and pushChild and checks iteration order, sizes, paths and levels. It also checks
 * the dynamic stack that pushChild and popChild keep on the root, and searches by key or by a
 * Comparable. The other tests check that IData nests children under SubInstruction and rebuilds an
 * equal tree, how an Instruction reads a FlowElement, its one-sided equality, and which counters
 * its IData leaves out.
 */
package wm.bci.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExecPathItemTest {

	private static Instruction step(String type, String path) {
		Instruction instruction = new Instruction().setFlowType(type);
		instruction.setCurrentPath(path);
		return instruction;
	}

	private static ExecPathItem<Instruction> key(String type, String path) {
		return new ExecPathItem<Instruction>(step(type, path));
	}

	/**
	 * Searches treat 0 as a hit, so this matches on flow type alone.
	 */
	private static Comparable<Instruction> ofType(String type) {
		return inst -> type.equals(inst.flowType) ? 0 : 1;
	}

	@Test
	public void pathIsBuiltStackedIteratedAndSearched() {
		ExecPathItem<Instruction> root = new ExecPathItem<Instruction>(step("ROOT", ""));
		// Passing the root as the second argument also puts the child on the root's dynamic stack;
		// seq, loop1 and loop2 end up there.
		ExecPathItem<Instruction> seq = root.pushChild(step("SEQUENCE", "0"), root, true);
		ExecPathItem<Instruction> invoke = seq.addChild(step("INVOKE", "0/0"));
		ExecPathItem<Instruction> loop1 = seq.pushChild(step("LOOP", "0/1"), root, true);
		ExecPathItem<Instruction> map1 = loop1.addChild(step("MAP", "0/1/0"), loop1);
		ExecPathItem<Instruction> loop2 = seq.pushChild(step("LOOP", "0/1"), root, true);
		ExecPathItem<Instruction> map2 = loop2.addChild(step("MAP", "0/1/0"));
		ExecPathItem<Instruction> branch = new ExecPathItem<Instruction>(step("BRANCH", "1"));
		// Adding an item, not an Instruction, returns the parent rather than the new child.
		assertSame(root, root.addChild(branch));
		seq.pushChild(step("EXIT", "0/2"), seq, true);

		List<ExecPathItem<Instruction>> order = new ArrayList<ExecPathItem<Instruction>>();
		root.forEach(order::add);
		assertEquals(Arrays.asList(root, seq, invoke, loop1, map1, loop2, map2, seq.latestSubInstruction(), branch), order);
		assertEquals(order, root.getInstructionStack());
		// size counts the item itself: 9 for the whole tree, and 2 for loop2 with map2.
		assertEquals(9, root.size());
		assertEquals(2, loop2.size());
		assertSame(branch, root.latestSubInstruction());
		// The root is -1, seq is 0, loop2 is seq's third child (index 2, after invoke and loop1)
		// and map2 is 0; EXIT, added last to seq, is index 3.
		assertEquals("-1/0/2/0", map2.getPath(null));
		assertEquals("-1/0/3", seq.latestSubInstruction().getPath(null));
		// Levels start at 0 for the root: seq 1, loop2 2, map2 3.
		assertEquals(3, map2.getLevel());
		assertSame(root, map2.getRoot());
		assertTrue(map2.isLeaf());
		assertFalse(loop2.isLeaf());

		// The top of the root's stack is loop2, the last item pushed with root.
		assertSame(loop2, root.peekChild());
		assertNull(seq.peekChild());
		assertNull(seq.getDynamicStack());
		assertEquals(3, root.getDynamicStack().size());

		// Keys match on type and path: findTreeNode returns the first match in tree order,
		// findLastTreeNode the last, and the dynamic-stack search the one nearest the top.
		assertSame(loop1, root.findTreeNode(key("LOOP", "0/1")));
		assertSame(loop2, root.findLastTreeNode(key("LOOP", "0/1")));
		assertEquals(Arrays.asList(loop1, loop2), root.findTreeNodes(key("LOOP", "0/1")));
		assertSame(loop2, root.findTreeNodeInDynamicStack(key("LOOP", "0/1")));
		assertSame(map1, root.findTreeNodeBySpecifics(ofType("MAP")));
		assertEquals(Arrays.asList(map1, map2), root.findTreeNodesBySpecifics(ofType("MAP")));
		assertSame(loop2, root.findTreeNodeBySpecificsInDynamicStack(ofType("LOOP")));
		assertNull(root.findTreeNode(key("LOOP", "0/9")));

		// Popping removes loop2, so the stack search now finds loop1; INVOKE was never pushed, so
		// it is not found there.
		root.popChild();
		assertSame(loop1, root.findTreeNodeInDynamicStack(key("LOOP", "0/1")));
		assertNull(seq.findTreeNodeInDynamicStack(key("LOOP", "0/1")));
		assertNull(root.findTreeNodeBySpecificsInDynamicStack(ofType("INVOKE")));
	}

	@Test
	public void iDataNestsSubInstructionsAndRebuildsTheTree() {
		ExecPathItem<Instruction> root = new ExecPathItem<Instruction>(step("ROOT", ""));
		ExecPathItem<Instruction> loop = root.addChild(step("LOOP", "0"));
		loop.addChild(step("MAP", "0/0")).element.visited();
		loop.addChild(step("EXIT", "0/1"));
		root.addChild(step("BRANCH", "1"));

		IData data = root.getIData();
		IData instruction = IDataUtil.getIData(data.getCursor(), "instruction");
		// The root's two children sit under SubInstruction, and the loop's own two children are
		// nested inside its entry.
		IData[] subs = IDataUtil.getIDataArray(instruction.getCursor(), "SubInstruction");
		assertEquals(2, subs.length);
		IData loopInstruction = IDataUtil.getIData(subs[0].getCursor(), "instruction");
		assertEquals(2, IDataUtil.getIDataArray(loopInstruction.getCursor(), "SubInstruction").length);

		ExecPathItem<Instruction> read = new ExecPathItem<Instruction>();
		read.setTypeArgumentClass(Instruction.class);
		read.setIData(data);
		assertEquals(root.toString(), read.toString());
		assertEquals(root.getInstructionStack().toString(), read.getInstructionStack().toString());
		// Paths come from positions in the rebuilt tree: EXIT is the loop's second child.
		assertEquals("-1/0/1", read.findTreeNode(key("EXIT", "0/1")).getPath(null));
	}

	@Test
	public void instructionIsMadeFromAFlowElement() {
		FlowMapCopy copy = new FlowMapCopy("/a", "/b");
		FlowElement map = new FlowElement("MAP").add(new FlowElement("MAPSET"), copy);
		FlowRoot flow = new FlowRoot();
		flow.add(new FlowSequence("TRY").add(map));
		new FlowSvcImpl(NSName.create("demo.flow:main"), flow);

		// ID and type come from the element and NSName from the flow it belongs to. In 0/0;1, TRY
		// is 0, MAP is 0 within it, and ;1 marks the copy as the MAP's second child, after MAPSET.
		Instruction instruction = new Instruction(copy, "svc", copy.getParsedFrom(), copy.getParsedTo(), null);

		assertEquals(copy.getID(), instruction.ID);
		assertEquals("MAPCOPY", instruction.flowType);
		assertEquals("demo.flow:main", instruction.NSName);
		assertEquals("0/0;1", instruction.currentPath);
		assertEquals("svc", instruction.serviceName);
		assertEquals("/a", instruction.fromPathString);
		assertEquals("/b", instruction.toPathString);
		assertNull(instruction.mapPathString);
	}

	@Test
	public void equalityByPositiveIdElseByTypeAndFieldsSetOnTheLeft() {
		// With a positive ID only the IDs are compared, so 5 equals 5 whatever the type.
		Instruction five = new Instruction().setID(5).setFlowType("LOOP").setPackageName("WmDemo");
		assertTrue(five.equals(new Instruction().setID(5).setFlowType("MAP")));
		assertEquals(five.hashCode(), new Instruction().setID(5).setFlowType("MAP").hashCode());
		Instruction bare = step("INVOKE", null);
		Instruction named = step("INVOKE", null);
		named.setNSName("demo.flow:main");
		// Without an ID the types must match, along with each field set on the left: bare sets no
		// NSName, so it equals named, but the reverse fails.
		assertTrue(bare.equals(named));
		assertEquals(bare.hashCode(), named.hashCode());
		assertFalse(named.equals(bare));
		assertFalse(step("MAP", null).equals(named));
		assertFalse(new Instruction().equals(named));
		Instruction ghost = new Instruction().setID(7).setFlowType("Ghost").setPackageName("WmDemo");
		// The ghost placeholder equals an instruction of type Ghost whatever its ID or package.
		assertTrue(Instruction.ghostPlaceHolder().equals(ghost));
		assertFalse(Instruction.ghostPlaceHolder().equals(named));
	}

	@Test
	public void iDataLeavesOutCountersBelowOneAndReadsThemBackAsZero() {
		Instruction instruction = new Instruction().setID(12).setFlowType("INVOKE");
		IData data = instruction.getIData();
		// Counters below one are left out of the IData, and an unset visitedChildCount reads back
		// as 0.
		assertNull(IDataUtil.get(data.getCursor(), "visitCount"));
		assertNull(IDataUtil.get(data.getCursor(), "childCount"));
		assertNull(IDataUtil.get(data.getCursor(), "visitedChildCount"));

		instruction.visited();
		instruction.visited();
		instruction.setChildCount(3L);
		Instruction read = new Instruction();
		read.setIData(instruction.getIData());
		assertEquals(12, read.ID);
		assertEquals(Long.valueOf(2), read.visitCount);
		assertEquals(Long.valueOf(3), read.childCount);
		assertEquals(Long.valueOf(0), read.visitedChildCount);
	}
}
