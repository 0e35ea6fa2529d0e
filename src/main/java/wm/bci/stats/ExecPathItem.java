/*
 * Models a tree of execution steps: each node wraps one element, links to its parent and keeps its
 * children in insertion order. Only the root's stack tracks a chain of open nodes, which pushChild
 * adds to and popChild removes from. Finders either walk the nodes the iterator yields or scan the
 * root's stack from top to bottom, matching by element equality or by a caller-supplied Comparable
 * that returns zero. getIData writes the tree as nested IData and setIData rebuilds it; setIData
 * needs setTypeArgumentClass called first so that elements can be created reflectively.
 */
package wm.bci.stats;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.IntStream;

import wm.bci.internal.Jurno;

/**
 * When a tree is read back with setIData, T must also be creatable through an accessible
 * no-argument constructor.
 */
public class ExecPathItem<T extends IDataCodable> implements Iterable<ExecPathItem<T>>, IDataCodable {

	public T element;
	/**
	 * Null only on the root; isRoot, getLevel, getRoot and getPath all recurse through this link.
	 */
	public ExecPathItem<T> super_instruction;
	/**
	 * Children in insertion order; latestSubInstruction returns the last entry, and the
	 * no-argument constructor leaves this null until setSub_instructions or setIData assigns it.
	 */
	public List<ExecPathItem<T>> sub_instructions;
	
	/**
	 * Only meaningful on the root: push, pop, peek and the InDynamicStack finders all check isRoot
	 * first; transient, so Java serialization skips it.
	 */
	private transient Stack<ExecPathItem<T>> dynamicStack;

	protected final static String separator = "/";
	/**
	 * Written for the root in getPath, so every path begins with it; HandlerUtil.cleanCurrentPath
	 * looks for the same text at the end of a path.
	 */
	protected final static String invalid_index = "-1";
	
	
	/**
	 * Must be set before setIData; children created while reading get the same class before their
	 * own recursive read.
	 */
	private Class<T> typeArgumentClass;

	@Override
	public String toString() {
		return "ExecPathItem [\n" + element.toString() + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// only the element takes part, matching equals and avoiding parent/child recursion
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance is never equal to a plain
		// ExecPathItem.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ExecPathItem<T> other = (ExecPathItem<T>) obj;
		if (element == null) {
			if (other.element != null) {
				return false;
			}
		} else if (!element.equals(other.element)) {
			return false;
		}
		return true;
	}

	/**
	 * Leaves the child list and dynamic stack null; setIData later assigns the child list, but the
	 * stack stays null.
	 */
	public ExecPathItem() {
	}

	public ExecPathItem(T element) {
		this.element = element;
		this.sub_instructions = new LinkedList<ExecPathItem<T>>();
		this.dynamicStack = new Stack<ExecPathItem<T>>();
	}

	public void setElement(T element) {
		this.element = element;
	}

	public void setSuper_instruction(ExecPathItem<T> super_instruction) {
		this.super_instruction = super_instruction;
	}

	public void setSub_instructions(List<ExecPathItem<T>> sub_instructions) {
		this.sub_instructions = sub_instructions;
	}

	/**
	 * Number of nodes the iterator yields from here, found by building the whole list on each
	 * call.
	 */
	public int size() {
		return getInstructionStack().size();
	}

	public boolean isRoot() {
		return super_instruction == null;
	}

	public boolean isLeaf() {
		return sub_instructions.isEmpty();
	}

	public ExecPathItem<T> getRoot() {
		if (isRoot()) {
			return this;
		}
		return super_instruction.getRoot();
	}

	/*
	 * Returns the most recently added sub_element
	 */
	public ExecPathItem<T> latestSubInstruction() {
		// Throws IndexOutOfBoundsException when there are no children, because the index becomes
		// -1.
		return sub_instructions.get(sub_instructions.size() - 1);
	}

	/**
	 * Depth counted through parent links: the root is 0, its children are 1, and so on.
	 */
	public int getLevel() {
		if (isRoot()) {
			return 0;
		}
		return super_instruction.getLevel() + 1;
	}

	/**
	 * Builds the slash-separated chain of child indexes from the root down, passing the partial
	 * path upward. For a node at index 2 under the root's child 0, getPath(null) gives 2, the
	 * parent turns that into 0/2, and the root returns -1/0/2; the root alone returns -1.
	 */
	public String getPath(String childpath) {
		if (isRoot()) {
			return childpath != null ? invalid_index + separator + childpath : invalid_index;
		}
		// The node's own index, found by identity: equals compares only elements, so indexOf would
		// give an earlier sibling's index when its element is equal.
		List<ExecPathItem<T>> siblings = super_instruction.sub_instructions;
		// Yields -1 when the parent's list no longer holds this node, as after removeAllChild on
		// the parent.
		String index = String.valueOf(IntStream.range(0, siblings.size()).filter(i -> siblings.get(i) == this).findFirst().orElse(-1));
		return super_instruction.getPath(childpath != null ? index + separator + childpath : index);
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		// The element's record goes under the instruction key; a leaf stops here, so no
		// SubInstruction key is written for it.
		IDataUtil.put(cursor, InstWrap.ename(IDataToken.instruction), element.getIData());
		if (isLeaf()) {
			cursor.destroy();
			return data;
		}
		// Children are nested inside the element's own record, not beside it, which is where
		// setIData looks for them; each child is written recursively in list order.
		IData instruction = (IData) IDataUtil.get(cursor, InstWrap.ename(IDataToken.instruction));
		IData[] sub_ins = new IData[sub_instructions.size()];
		for (int i = 0; i < sub_ins.length; i++) {
			sub_ins[i] = sub_instructions.get(i).getIData();
		}
		IDataUtil.put(instruction.getCursor(), InstWrap.ename(IDataToken.SubInstruction), sub_ins);
		cursor.destroy();
		return data;
	}
	
	public void setTypeArgumentClass(Class<T> typeArgumentClass) {
		this.typeArgumentClass = typeArgumentClass;
	}

	/**
	 * Creates a T through its no-argument constructor; any failure is logged and yields null.
	 */
	private T getTypeInstance() {
		try {
			return typeArgumentClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Jurno.writer().logError(e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		IData iDataInstruction = IDataUtil.getIData(cursor, InstWrap.ename(IDataToken.instruction));

		// When no instance can be made, the old element is kept and reading goes on with the
		// children.
		Optional<T> newElement = Optional.ofNullable(getTypeInstance());

		newElement.ifPresent(e -> {
			e.setIData(iDataInstruction);
			this.setElement(e);
		});

		// Replaces any existing children, so calling this on a populated node discards its old
		// subtree.
		this.setSub_instructions(new LinkedList<ExecPathItem<T>>());
		IDataCursor subCursor = iDataInstruction.getCursor();
		// A missing or empty SubInstruction array makes this node a leaf.
		IData[] subInstruction = IDataUtil.getIDataArray(subCursor, InstWrap.ename(IDataToken.SubInstruction));

		if (subInstruction == null || subInstruction.length == 0) {
			subCursor.destroy();
			cursor.destroy();
			return;
		}

		for (int i = 0; i < subInstruction.length; i++) {
			IData subInstructionData = IDataUtil.getIData(subInstruction[i].getCursor(),
					InstWrap.ename(IDataToken.instruction));
			// The element is filled here for addChild; child.setIData below reads the same record
			// again, replaces the element with a fresh instance and builds the child's own
			// subtree.
			T subInstance = getTypeInstance();
			subInstance.setIData(subInstructionData);
			ExecPathItem<T> child = addChild(subInstance, this);
			child.setTypeArgumentClass(typeArgumentClass);
			child.setIData(subInstruction[i]);
		}

		subCursor.destroy();
		cursor.destroy();
	}

	/**
	 * Attaches an existing node, subtree included, and returns this parent rather than the child,
	 * so calls can be chained.
	 */
	public ExecPathItem<T> addChild(ExecPathItem<T> sub_instruction) {
		sub_instruction.super_instruction = this;
		sub_instructions.add(sub_instruction);
		registerSubForSearch(sub_instruction);
		return this;
	}

	/**
	 * Wraps the element in a new node under the given parent rather than under this node, and
	 * returns the new node.
	 */
	public ExecPathItem<T> addChild(T sub_instruction, ExecPathItem<T> parent) {
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = parent;
		parent.sub_instructions.add(sub_instructionItem);
		parent.registerSubForSearch(sub_instructionItem);
		return sub_instructionItem;
	}

	public ExecPathItem<T> addChild(T sub_instruction) {
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = this;
		sub_instructions.add(sub_instructionItem);
		registerSubForSearch(sub_instructionItem);
		return sub_instructionItem;
	}

	/**
	 * Swaps in a fresh empty list; the removed nodes keep their parent links and the root's
	 * dynamic stack is left as it was.
	 */
	public ExecPathItem<T> removeAllChild() {
		this.sub_instructions = new ArrayList<ExecPathItem<T>>();
		return this;
	}

	/**
	 * Always adds the new node under this node. It is also pushed on stackHolderNode's stack, but
	 * only when push is true and stackHolderNode is a root; otherwise the push is skipped without
	 * notice.
	 */
	public ExecPathItem<T> pushChild(T sub_instruction, ExecPathItem<T> stackHolderNode, boolean push) {
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = this;
		sub_instructions.add(sub_instructionItem);
		registerSubForSearch(sub_instructionItem);
		if (stackHolderNode != null && stackHolderNode.isRoot() && push) {
			stackHolderNode.dynamicStack.push(sub_instructionItem);
		}
		return sub_instructionItem;
	}

	/**
	 * Does nothing on a non-root or when the stack is empty.
	 */
	public void popChild() {
		if (isRoot() && !dynamicStack.isEmpty()) {
			dynamicStack.pop();
		}
	}

	public ExecPathItem<T> peekChild() {
		if (isRoot() && !dynamicStack.isEmpty()) {
			return dynamicStack.peek();
		}
		return null;
	}

	/**
	 * Stack.search gives the 1-based distance from the top of the nearest node whose element
	 * equals instruction, or -1 when there is none; a non-root or an empty stack gives 0 instead.
	 */
	@Deprecated
	public int searchChild(T instruction) {
		if (isRoot() && !dynamicStack.isEmpty()) {
			return dynamicStack.search(new ExecPathItem<T>(instruction));
		}
		return 0;
	}

	/**
	 * Hands the new node up the parent chain until it reaches the root, where nothing further is
	 * done.
	 */
	private void registerSubForSearch(ExecPathItem<T> sub_instructionItem) {
		if (super_instruction != null)
			super_instruction.registerSubForSearch(sub_instructionItem);
	}

	/**
	 * Scans the root's stack from top to bottom, so the most recently pushed node with an equal
	 * element wins; on a non-root nothing is scanned and the result is null.
	 */
	public ExecPathItem<T> findTreeNodeInDynamicStack(ExecPathItem<T> stackElement) {
		int size = isRoot() ? dynamicStack.size() : 0; // only root holds the
														// dynamic stack
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> stack = dynamicStack.get(i);
			T sElement = stack.element;
			if (sElement.equals(stackElement.element)) {
				return stack;
			}
		}
		return null;
	}

	/**
	 * First node in iterator order whose element equals the given node's element.
	 */
	public ExecPathItem<T> findTreeNode(ExecPathItem<T> stackElement) {
		for (ExecPathItem<T> stack : this) {
			T sElement = stack.element;
			if (sElement.equals(stackElement.element)) {
				return stack;
			}
		}
		return null;
	}

	/**
	 * Same match, but the last one in iterator order, found by scanning the collected list
	 * backwards.
	 */
	public ExecPathItem<T> findLastTreeNode(ExecPathItem<T> stackElement) {
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		int size = instructionStack.size();
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> stack = instructionStack.get(i);
			T sElement = stack.element;
			if (sElement.equals(stackElement.element)) {
				return stack;
			}
		}
		return null;
	}

	/**
	 * All matches in iterator order; an empty list when there are none.
	 */
	public List<ExecPathItem<T>> findTreeNodes(ExecPathItem<T> stackElement) {
		List<ExecPathItem<T>> data = new ArrayList<ExecPathItem<T>>();
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> stack : instructionStack) {
			T sElement = stack.element;
			if (sElement.equals(stackElement.element)) {
				data.add(stack);
			}
		}
		return data;
	}

	/**
	 * Like findTreeNodeInDynamicStack, but a node matches when the Comparable returns 0 for its
	 * element; any other result, of either sign, counts as no match.
	 */
	public ExecPathItem<T> findTreeNodeBySpecificsInDynamicStack(Comparable<T> comparable_instruction) {
		int size = isRoot() ? dynamicStack.size() : 0;
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> stack = dynamicStack.get(i);
			T sElement = stack.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				return stack;
			}
		}
		return null;
	}

	/**
	 * First node in iterator order whose element makes compareTo return 0.
	 */
	public ExecPathItem<T> findTreeNodeBySpecifics(Comparable<T> comparable_instruction) {
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> node : instructionStack) {
			T sElement = node.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				return node;
			}
		}
		return null;
	}

	@Deprecated
	public ExecPathItem<T> findLastTreeNodeBySpecifics(Comparable<T> comparable_instruction) {
		int size = getInstructionStack().size();
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> stack = getInstructionStack().get(i);
			T sElement = stack.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				return stack;
			}
		}
		return null;
	}

	public List<ExecPathItem<T>> findTreeNodesBySpecifics(Comparable<T> comparable_instruction) {
		List<ExecPathItem<T>> data = new ArrayList<ExecPathItem<T>>();
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> node : instructionStack) {
			T sElement = node.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				data.add(node);
			}
		}
		return data;
	}

	@Override
	public Iterator<ExecPathItem<T>> iterator() {
		// Traversal order is whatever ExecPathIterator defines; size, getInstructionStack and the
		// tree-wide finders all depend on it.
		return new ExecPathIterator<T>(this);
	}

	/**
	 * A snapshot list: later changes to the tree do not affect a list already returned.
	 */
	public List<ExecPathItem<T>> getInstructionStack() {
		List<ExecPathItem<T>> instStack = new ArrayList<ExecPathItem<T>>();
		for (ExecPathItem<T> execPathItem : this) {
			instStack.add(execPathItem);
		}
		return instStack;
	}

	/**
	 * Null for a non-root, so callers must reach the root first, for example through getRoot.
	 */
	public Stack<ExecPathItem<T>> getDynamicStack() {
		if (isRoot())
			return dynamicStack;
		return null;
	}
}
