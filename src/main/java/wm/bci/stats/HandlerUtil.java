/*
 * Stateless helpers for flow elements and their path strings. Loop paths carry an iteration suffix
 * made of .$ and digits, which one method strips and another extracts. cleanCurrentPath replaces a
 * trailing -1 in a path with the child's real position among its parent's nodes, found through
 * indexOf. nsSvcComparable builds a matcher on an Instruction's NSName for finders that take a
 * Comparable and look for 0.
 */
package wm.bci.stats;

import com.wm.app.b2b.server.Server;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.MapIf;
import com.wm.lang.ns.NSService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandlerUtil {
	public static final String SEPARATOR_PATH_MAPACTION = ";";
	public static final String EMPTY_STRING = "";

	public String normalizeLoopingSyntax(String path) {
		// Removes every .$ and digits segment; for example, a/b.$3/c becomes a/b/c.
		final String patternString = "\\.\\$\\d+";
		final Pattern pattern = Pattern.compile(patternString);
		final Matcher m = pattern.matcher(path);
		return m.replaceAll(HandlerUtil.EMPTY_STRING);
	}

	public String getIterationFromLoopingSyntax(String path) {
		try {
			// Returns the text between the first and second .$, so a.$3 gives 3 and a.$3/c gives
			// 3/c; a path without .$ gives an empty string, and a null path is logged and also
			// gives an empty string.
			final String[] splitPaths = path.split("\\.\\$");
			if (splitPaths.length <= 1) {
				return HandlerUtil.EMPTY_STRING;
			}
			return splitPaths[1];
		} catch (Exception e) {
			Server.logError(e);
		}
		return HandlerUtil.EMPTY_STRING;
	}

	protected boolean isParentFlowMapForEach(final FlowElement node) {
		boolean foreach = false;
		// True only when the grandparent is a FlowMapForEach; a node without a parent gives false.
		if (node.getParent() != null && node.getParent().getParent() instanceof FlowMapForEach && !foreach) {
			foreach = true;
		}
		return foreach;
	}

	protected String flowElementService(final FlowElement element) {
		// Checked before FlowInvoke; any other element type gives null.
		if (element instanceof FlowMapInvoke) {
			return ((FlowMapInvoke) element).getService().getFullName();
		} else if (element instanceof FlowInvoke) {
			return ((FlowInvoke) element).getService().getFullName();
		}
		return null;
	}

	protected Comparable<Instruction> nsSvcComparable(final NSService jsvc) {
		return new Comparable<Instruction>() {
			@Override
			public int compareTo(Instruction inst) {
				// Returns 0 only when the instruction's NSName equals the service's full name and
				// 1 otherwise, so it expresses equality but no ordering.
				if (inst == null) {
					return 1;
				} else if (inst.NSName == null || inst.NSName.isEmpty()) {
					return 1;
				} else if (!inst.NSName.equals(jsvc.getNSName().getFullName())) {
					return 1;
				}
				return 0;
			}
		};
	}

	protected String cleanCurrentPath(String currentPath, final FlowElement parent, final FlowElement child) {
		try {
			// Drops the two characters of a trailing -1 and appends the child's index, so -1/0/-1
			// becomes -1/0/2 when the child is third in parent.getNodes(). An index of -1 from
			// indexOf brings the -1 ending back, and any exception, such as from a null parent or
			// path, makes the whole result -1.
			if (currentPath.endsWith("-1")) {
				currentPath = currentPath.substring(0, currentPath.length() - 2);
				currentPath = currentPath.concat(String.valueOf(indexOf(parent.getNodes(), child)));
			}
		} catch (Exception e) {
			return "-1";
		}
		return currentPath;
	}

	protected int indexOf(final FlowElement[] children, final FlowElement child) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				boolean mapIfChildPathMatched = true;
				// Equality alone is not enough when either side is a MapIf: both paths from
				// FlowPathInfo, cut before their last semicolon, must also match. A path with no
				// semicolon makes substring throw, and cleanCurrentPath turns that into -1.
				if (child instanceof MapIf || children[i] instanceof MapIf) {
					String originalChildPath = FlowPathInfo.current().createPath(children[i]);
					originalChildPath = originalChildPath.substring(0, originalChildPath.lastIndexOf(SEPARATOR_PATH_MAPACTION));
					String currentChildPath = FlowPathInfo.current().createPath(child);
					currentChildPath = currentChildPath.substring(0, currentChildPath.lastIndexOf(SEPARATOR_PATH_MAPACTION));
					mapIfChildPathMatched = originalChildPath.equals(currentChildPath);
				}
				if (children[i].equals(child) && mapIfChildPathMatched) {
					return i;
				}
			}
		}
		// Reached when children is null or nothing matches.
		return -1;
	}

	public boolean isServiceTypeElement(String flowType) {
		// An exact, case-sensitive match against a fixed set of type names; a null flowType gives
		// false.
		return "ROOT".equals(flowType) || "service".equals(flowType) || "java/unknown".equals(flowType)
				|| "java/default".equals(flowType) || "java/c".equals(flowType) || "xsltservice/unknown".equals(flowType)
				|| "AdapterService/unknown".equals(flowType);
	}
}
