/*
 * Fills in display text for each item of an execution path of instructions, then rolls child
 * counts and visited child counts up from the leaves to the root. For service-related items it
 * looks the flow service up in the current namespace and finds the flow element at the item's path
 * inside that service's FlowRoot. It then builds a label from the element's name, comment and
 * type, and adds an iteration suffix for loop and retry elements. Root, service and package items
 * get their text straight from their own fields. Static helpers map flow types to display words
 * and compare strings null-safely through a Collator.
 */
package wm.bci.internal;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.HandlerUtil;
import wm.bci.stats.IDataToken;
import wm.bci.stats.InstToken;
import wm.bci.stats.InstWrap;
import wm.bci.stats.Instruction;

public class Reporter {

    /**
     * Supplies the looping-path normalization and iteration extraction used for LOOP and RETRY
     * items.
     */
    protected HandlerUtil util = new HandlerUtil();

	//Service Label tokens
	public static final String FlowLabelElementCommentToken = "{0}: {1} ({2})";
	public static final String FlowLabelElementToken = "{0}: {1}";
	public static final String FlowElementCommentToken = "{0} ({1})";

	public static final String MAP_NAME = "MAP";
	public static final String BRANCH_NAME = "BRANCH";
	public static final String EXIT_NAME = "EXIT";
	public static final String LOOP_NAME = "LOOP";
	public static final String REPEAT_NAME = "RETRY";
	public static final String REPEAT_NAME_DISPLAY = "REPEAT";
	public static final String SEQUENCE_NAME = "SEQUENCE";
	public static final String TRY_NAME = "TRY";
	public static final String CATCH_NAME = "CATCH";
	public static final String FINALLY_NAME = "FINALLY";
	public static final String FLOW_NAME = "FLOW";
	public static final String INVOKE_NAME = "INVOKE";
	public static final String START_NAME = "FLOW";

	public static final String END_NAME = "END";
	public static final String FLOW_ROOT = "ROOT";

    /**
     * Each call builds a fresh Reporter with its own HandlerUtil; no state is shared between
     * callers.
     */
    public static Reporter instance() {
    	return new Reporter();
    }

	/**
	 * Labels and counts are applied in place by getBaseStatData; the result is then turned into
	 * IData.
	 */
	public IData getStatData(ExecPathItem<Instruction> elementPath) {
		return getBaseStatData(elementPath).getIData();
	}

	/**
	 * Mutates the items it iterates and returns the same elementPath object, so callers see the
	 * changes through either reference.
	 */
	public ExecPathItem<Instruction> getBaseStatData(ExecPathItem<Instruction> elementPath) {
		List<ExecPathItem<Instruction>> leafInstructions = new ArrayList<>();
		for (ExecPathItem<Instruction> execPathItem : elementPath) {
			if (execPathItem.isLeaf()) {
				leafInstructions.add(execPathItem);
			}
			String flowType = execPathItem.element.flowType;

			String nSName = execPathItem.element.NSName;

			// The unnormalized path is kept because it still carries the iteration marker needed
			// for the label suffix, while the normalized one is used for the node lookup.
			String originalCurrentPath = execPathItem.element.currentPath;
			String currentPath =execPathItem.element.currentPath;

			if (REPEAT_NAME.equals(flowType) || LOOP_NAME.equals(flowType)) {
				currentPath = util.normalizeLoopingSyntax(execPathItem.element.currentPath);
			}

			if (FLOW_ROOT.equals(flowType)) {
				execPathItem.element.setDisplayText(execPathItem.element.NSName);
			} else if (InstWrap.ename(IDataToken.service).equals(flowType)) {
				execPathItem.element.setDisplayText(execPathItem.element.serviceName);
			}
			else if (nSName != null) { //Should be service related
				Namespace currentNamespace = Namespace.current();
				NSNode node = currentNamespace.getNode(NSName.create(execPathItem.element.NSName));
				if (node instanceof FlowSvcImpl) {
					// A flow service keeps its element tree under the "flow" key of its values;
					// anything other than a FlowRoot leaves the display text unset.
					Object root = IDataUtil.get(((FlowSvcImpl) node).getValues().getCursor(), "flow"); //$NON-NLS-1$
					if (root instanceof FlowRoot) {
						// The last node returned is the element at currentPath; an empty or null
						// result, or a null last entry, leaves the display text unchanged.
						Object[] elements = ((FlowPathInfo)FlowPathInfo.current()).getPathNodes((FlowRoot) root, currentPath);
						if (elements != null && elements.length > 0 && elements[elements.length - 1] != null) {
							String label = getLabelWithIteration((FlowElement) elements[elements.length - 1], originalCurrentPath);
							// A null label, for instance when flowToDevType knows none of the
							// element's type, falls back to the raw flow type.
							execPathItem.element.setDisplayText(label != null ? label : execPathItem.element.flowType);
						}
					}
				} else {
					// Namespace nodes that are not flow services are shown by their namespace
					// name.
					execPathItem.element.setDisplayText(execPathItem.element.NSName);
				}
			} else if (InstWrap.ename(IDataToken.PACKAGES).equals(flowType)) {
				String packageName = execPathItem.element.packageName;
				String packageVersion = execPathItem.element.packageVersion;
				// With package P and version V this yields "P (V)"; with no version the pattern
				// "{0}" drops the second argument.
				String packagetext = (packageVersion != null)? "{0} ({1})" : "{0}";
				execPathItem.element.setDisplayText(MessageFormat.format(packagetext, packageName, packageVersion));
			}
		}

		// Counts are rolled up once, after every label is set, starting from the leaves collected
		// above.
		visitCountUpdate(leafInstructions);
		return elementPath;
	}


	/**
	 * Update visit count and child count recursively till root of execPath
	 * is reached.
	 */
	public void visitCountUpdate(List<ExecPathItem<Instruction>> instructions) {
		// Handles one tree level per call. Each item's childCount is 1 for itself (0 for Ghost and
		// package tokens) plus its children's childCount, and visitedChildCount is 1 if visited
		// plus its children's totals. Example: a visited parent with two visited leaves gets
		// childCount 3 and visitedChildCount 3. Values are assigned, not added, so a parent
		// reached again at a later level is recomputed from current child values.
		List<ExecPathItem<Instruction>> parentInstructions = new ArrayList<>();
		for (ExecPathItem<Instruction> ins : instructions) {
			String type = ins.element.flowType;
			int countToIncrease = !InstWrap.ename(InstToken.Ghost).equals(type) &&
					!InstWrap.ename(IDataToken.PACKAGES).equals(type) ? 1 : 0 ;
			if (countToIncrease == 0) { //special events/token that dont have visit
				// Zeroing the visit count also keeps these tokens out of visitedChildCount below.
				ins.element.visitCount = 0L;
			}
			ins.element.childCount = countToIncrease +
					Optional.ofNullable(ins.sub_instructions).orElse(new ArrayList<>())
					.stream()
					.map(si -> si.element.childCount)
					.collect(Collectors.summingLong(Long::longValue));
			// The flag is reused here to mean "this item itself was visited".
			countToIncrease = ins.element.visitCount > 0 ? 1 : 0;
			ins.element.visitedChildCount = countToIncrease +
					Optional.ofNullable(ins.sub_instructions).orElse(new ArrayList<>())
					.stream()
					.map(si -> si.element.visitedChildCount)
					.collect(Collectors.summingLong(Long::longValue));

			// Deduplication makes a parent with several children get processed once per level
			// rather than once per child.
			if(ins.super_instruction != null && !parentInstructions.contains(ins.super_instruction)) {
				parentInstructions.add(ins.super_instruction);
			}
		}

		// Recursion stops at items without a super_instruction, so the depth equals the height of
		// the tree above the leaves.
		if (!parentInstructions.isEmpty()) {
			visitCountUpdate(parentInstructions);
		}
	}


	/**
	 * Example: label "LOOP over items" with iteration "2" gives "LOOP over items [#2]"; an empty
	 * iteration leaves the label as is.
	 */
	private String getLabelWithIteration(FlowElement element, String pathWithIterationCount) {
		String label = getLabel(element);
		if (element instanceof FlowRetry || element instanceof FlowLoop) {
			String iterationLabel = util.getIterationFromLoopingSyntax(pathWithIterationCount);
			return iterationLabel.isEmpty()? label : label + MessageFormat.format(" [#{0}]", iterationLabel);
		}
		return label;
	}

	/*
	* Geting label for elements
	*/
   private String getLabel(FlowElement element) {
		// Map steps are labeled by what they map rather than by name and comment.
		if (isPipelineElement(element))
			return getPipelineElementLabel(element);
		String comment = element.getComment();
		String label = element.getName();
		boolean labelExists = label != null && label.length() > 0;
		boolean commentExists = comment != null && comment.length() > 0;
		String flowElementToken = getFlowElementToken(element);
		// Example: name "step", token SEQUENCE, comment "c" gives "step: SEQUENCE (c)".
		if (labelExists && commentExists) {
			return MessageFormat.format(FlowLabelElementCommentToken, label, flowElementToken, comment);
		} else if (labelExists) {
			return MessageFormat.format(FlowLabelElementToken, label, flowElementToken);
		} else if (commentExists) {
			return MessageFormat.format(FlowElementCommentToken, flowElementToken, comment);
		} else {
			return flowElementToken;
		}
	}

	private String getFlowElementToken(FlowElement element) {
		String type = element.getFlowType();
		// For sequences the form type replaces the flow type before it is mapped to a display
		// word.
		if ("SEQUENCE".equals(type))
			type = ((FlowSequence) element).getFormType();
		String typeLabel = flowToDevType(type, element);
		// ROOT is returned as is rather than the "FLOW" that flowToDevType would give it.
		if (equals(type, FLOW_ROOT)) {
			return FLOW_ROOT;
		} else if ("INVOKE".equals(type)) {
			// The pattern puts argument 1 first, producing "INVOKE (<full service name>)".
			return MessageFormat.format("{1} ({0})", ((FlowInvoke) element).getService().getFullName(),
					INVOKE_NAME);
		}
		return typeLabel;
	}

	/**
	 * Independent ifs, each matching one distinct type, so at most one assignment applies; unknown
	 * types return null. A LOOP type requires element to be a FlowLoop because of the cast.
	 */
	public static String flowToDevType(String flowType, FlowElement element) {
		if (flowType == null)
			return null;
		String devType = null;
		if (equals(flowType, "BRANCH"))
			devType = BRANCH_NAME;
		if (equals(flowType, "LOOP")) {
			FlowLoop loopElement = (FlowLoop) element;
			String inArray = loopElement.getInArray();
			devType = (
					inArray != null && !inArray.isEmpty())?
							MessageFormat.format("{0} over {1}", LOOP_NAME, inArray)
							: LOOP_NAME;
		}
		// Both "RETRY" and "REPEAT" are shown as REPEAT.
		if (equals(flowType, "RETRY") || equals(flowType, REPEAT_NAME_DISPLAY))
			devType = REPEAT_NAME_DISPLAY;
		if (equals(flowType, "SEQUENCE"))
			devType = SEQUENCE_NAME;
		if (equals(flowType, "TRY"))
			devType = TRY_NAME;
		if (equals(flowType, "CATCH"))
			devType = CATCH_NAME;
		if (equals(flowType, "FINALLY"))
			devType = FINALLY_NAME;
		if (equals(flowType, "INVOKE"))
			devType = INVOKE_NAME;
		if (equals(flowType, "MAP"))
			devType = MAP_NAME;
		if (equals(flowType, "EXIT"))
			devType = EXIT_NAME;
		// The root type is displayed as "FLOW" through START_NAME.
		if (equals(flowType, FLOW_ROOT))
			devType = START_NAME;
		return devType;
	}

	public static final boolean equals(String s1, String s2) {
		return Reporter.compare(s1, s2) == 0;
	}

	/**
	 * Nulls sort before any string and two nulls are equal; otherwise equality follows the
	 * default-locale collator rather than String.equals.
	 */
	public static final int compare(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (s2 == null) {
			return 1;
		} else {
			Collator coll = Collator.getInstance();
			// Without decomposition, precomposed and decomposed accented forms are not normalized
			// before comparison.
			coll.setDecomposition(Collator.NO_DECOMPOSITION);
			return coll.compare(s1, s2);
		}
	}

	private boolean isPipelineElement(FlowElement element) {
		if (element instanceof FlowMapInvoke || element instanceof FlowMapForEach || element instanceof FlowMapCopy
				|| element instanceof FlowMapDelete || element instanceof FlowMapSet)
			return true;
		return false;
	}

	private String getPipelineElementLabel(FlowElement element) {
		if (element instanceof FlowMapInvoke) {
			FlowMapInvoke flowMapInvoke = (FlowMapInvoke) element;
			return MessageFormat.format("Transformers ({0})", flowMapInvoke.getService().getFullName());
		} else if (element instanceof FlowMapForEach) {
			FlowMapForEach flowMapForEach = (FlowMapForEach) element;
			return MessageFormat.format("For Each ({0})", flowMapForEach.getInarray());
		} else if (element instanceof FlowMapCopy) {
			FlowMapCopy flowMapCopy = (FlowMapCopy) element;
			String mapFrom = flowMapCopy.getMapFrom();
			String mapTo = flowMapCopy.getMapTo();
			// When the source parses to a path of depth above zero, only its final data name is
			// shown instead of the whole mapping string.
			MapWmPathInfo pathInfo = flowMapCopy.getParsedFrom();
			if (pathInfo != null && pathInfo.getPathDepth() > 0)
				mapFrom = pathInfo.getDataName();
			pathInfo = flowMapCopy.getParsedTo();
			if (pathInfo != null && pathInfo.getPathDepth() > 0)
				mapTo = pathInfo.getDataName();
			String ioText = "";
			FlowElement copyParent = flowMapCopy.getParent();
			IData copyParentData = copyParent.getAsData();
			// The enclosing map's mode decides the prefix; any other mode gives none, as in "Copy
			// Input (From 'a'-> To 'b')", where each doubled quote in the pattern prints one
			// quote.
			String mode = IDataUtil.getString(copyParentData.getCursor(), "mode"); //$NON-NLS-1$
			if ("INPUT".equals(mode) || "INVOKEINPUT".equals(mode)) {
				ioText = "Input ";
			} else if ("OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode)) {
				ioText = "Output ";
			}
			return MessageFormat.format("Copy {2}(From ''{0}''-> To ''{1}'')", mapFrom, mapTo, ioText);
		} else if (element instanceof FlowMapSet) {
			FlowMapSet flowMapSet = (FlowMapSet) element;
			String setField = flowMapSet.getField();
			MapWmPathInfo pathInfo = flowMapSet.getParsedPath();
			// The same depth rule as for copies shortens the target field to its data name.
			if (pathInfo != null && pathInfo.getPathDepth() > 0)
				setField = pathInfo.getDataName();
			return MessageFormat.format("Set Value (On ''{0}'')", setField);
		} else if (element instanceof FlowMapDelete) {
			FlowMapDelete flowMapDelete = (FlowMapDelete) element;
			String setField = flowMapDelete.getField();
			MapWmPathInfo pathInfo = flowMapDelete.getParsedPath();
			if (pathInfo != null && pathInfo.getPathDepth() > 0)
				setField = pathInfo.getDataName();
			return MessageFormat.format("Field Drop  (''{0}'')", setField);
		}
		return null;
	}

}
