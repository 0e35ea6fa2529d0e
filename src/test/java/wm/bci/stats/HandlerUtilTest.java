/*
 * Unit tests that pin down what HandlerUtil returns on small trees built from the stub flow
 * classes. The tests cover stripping and reading the ".$n" looping markers in paths, putting a
 * child index in place of a trailing -1 in a step path, naming the service of invoke steps,
 * matching a service to an Instruction by name, and sorting step types. Each tree is linked
 * through add, which sets every child's parent.
 */
package wm.bci.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.MapIf;
import com.wm.lang.ns.NSName;

import org.junit.Test;

public class HandlerUtilTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so no state carries over between
	 * tests through this field.
	 */
	private final HandlerUtil util = new HandlerUtil();

	@Test
	public void loopingSyntaxIsStrippedAndItsIterationRead() {
		assertEquals("a/b", util.normalizeLoopingSyntax("a.$3/b.$12"));
		// The iteration is the rest of the path after the first marker, "3/b" here, and empty text
		// when there is no marker.
		assertEquals("3/b", util.getIterationFromLoopingSyntax("a.$3/b"));
		assertEquals("", util.getIterationFromLoopingSyntax("a/b"));
	}

	@Test
	public void cleanCurrentPathPutsTheChildIndexInPlaceOfMinusOne() {
		FlowElement exit = new FlowElement("EXIT");
		FlowElement branch = new FlowElement("BRANCH").add(new FlowElement("EXIT"), exit);
		FlowElement copy = new FlowMapCopy("/a", "/b");
		FlowElement firstIf = new MapIf();
		FlowElement secondIf = new MapIf();
		FlowElement map = new FlowElement("MAP").add(copy, firstIf, secondIf);
		FlowElement strayIf = new MapIf();
		FlowRoot flow = new FlowRoot();
		flow.add(branch, map, strayIf);

		// exit was added second, so it sits at index 1 of branch and takes the place of the
		// trailing -1.
		assertEquals("0/1", util.cleanCurrentPath("0/-1", branch, exit));
		// An equal-looking EXIT that is not in the tree is not found, so the lookup goes by the
		// object itself and the path keeps its -1.
		assertEquals("0/-1", util.cleanCurrentPath("0/-1", branch, new FlowElement("EXIT")));
		// Only a trailing -1 is replaced; a path that ends in a real index stays as it is.
		assertEquals("0/7", util.cleanCurrentPath("0/7", branch, exit));
		// The ";" separator that steps inside a MAP use is handled just like "/".
		assertEquals("1;1", util.cleanCurrentPath("1;-1", map, firstIf));
		// secondIf comes after another MapIf yet gets index 2, so indexOf matches the object and
		// not its type.
		assertEquals(2, util.indexOf(map.getNodes(), secondIf));
		// strayIf is child 2 of flow, but a bare "-1" with no separator is still returned
		// unchanged.
		assertEquals("-1", util.cleanCurrentPath("-1", flow, strayIf));
		assertEquals("-1", util.cleanCurrentPath(null, branch, exit));
		assertEquals(-1, util.indexOf(null, copy));
	}

	@Test
	public void servicesOfInvokesAndServiceComparable() {
		assertEquals("pub.demo:helper", util.flowElementService(new FlowInvoke(NSName.create("pub.demo:helper"))));
		assertEquals("pub.demo:map", util.flowElementService(new FlowMapInvoke(NSName.create("pub.demo:map"))));
		assertNull(util.flowElementService(new FlowElement("BRANCH")));

		Comparable<Instruction> ofService = util.nsSvcComparable(new FlowSvcImpl(NSName.create("demo.flow:main"), new FlowRoot()));
		Instruction instruction = new Instruction();
		// Null, an unnamed instruction, an empty name and a different name all compare as 1; only
		// the same full name compares as 0.
		assertEquals(1, ofService.compareTo(null));
		assertEquals(1, ofService.compareTo(instruction));
		instruction.setNSName("");
		assertEquals(1, ofService.compareTo(instruction));
		instruction.setNSName("demo.flow:other");
		assertEquals(1, ofService.compareTo(instruction));
		instruction.setNSName("demo.flow:main");
		assertEquals(0, ofService.compareTo(instruction));
	}

	@Test
	public void forEachGrandparentAndServiceTypes() {
		FlowElement copy = new FlowMapCopy("/list/a", "/b");
		FlowElement inner = new FlowElement("MAP").add(copy);
		// The FOREACH is not kept in a variable; add makes it inner's parent, so it becomes copy's
		// grandparent.
		new FlowMapForEach("/list").add(inner);
		// copy passes because its grandparent is the FOREACH, while inner fails because the
		// FOREACH is its direct parent.
		assertTrue(util.isParentFlowMapForEach(copy));
		assertFalse(util.isParentFlowMapForEach(inner));

		assertTrue(util.isServiceTypeElement("ROOT"));
		assertTrue(util.isServiceTypeElement("java/unknown"));
		assertFalse(util.isServiceTypeElement("INVOKE"));
		// A null type gives false rather than an exception.
		assertFalse(util.isServiceTypeElement(null));
	}
}
