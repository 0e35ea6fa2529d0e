/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

import java.util.Arrays;

/**
 * A path is the child indexes from the root joined by "/", with ";" before the index of an
 * element inside a MAP step.
 */
public class FlowPathInfo {

	private static final FlowPathInfo current = new FlowPathInfo();

	public static FlowPathInfo current() {
		return current;
	}

	public String createPath(FlowElement element) {
		FlowElement parent = element.getParent();
		if (parent == null) {
			return "";
		}
		String parentPath = createPath(parent);
		String index = String.valueOf(Arrays.asList(parent.getNodes()).indexOf(element));
		return parentPath.isEmpty() ? index : parentPath + (insideMap(parent) ? ";" : "/") + index;
	}

	private boolean insideMap(FlowElement element) {
		return element != null && ("MAP".equals(element.getFlowType()) || insideMap(element.getParent()));
	}

	/**
	 * The elements along the path, the last being the one it names; null where it names none.
	 */
	public FlowElement[] getPathNodes(FlowRoot root, String path) {
		String[] indexes = path.split("[/;]");
		FlowElement[] elements = new FlowElement[indexes.length];
		FlowElement element = root;
		for (int i = 0; i < indexes.length && element != null; i++) {
			FlowElement[] children = element.getNodes();
			int index = indexes[i].matches("\\d+") ? Integer.parseInt(indexes[i]) : -1;
			element = (index >= 0 && index < children.length) ? children[index] : null;
			elements[i] = element;
		}
		return elements;
	}
}
