/*
 * Walks a subtree in pre-order with an explicit stack instead of recursion. Each next pops a node
 * and pushes its children in reverse, so the first child is the next to come off.
 */
package wm.bci.stats;

import com.wm.util.coder.IDataCodable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Walks a subtree: the node itself first, then depth first, children in their order.
 */
public class ExecPathIterator<T extends IDataCodable> implements Iterator<ExecPathItem<T>> {

	private final Deque<ExecPathItem<T>> pending = new ArrayDeque<ExecPathItem<T>>();

	public ExecPathIterator(ExecPathItem<T> node) {
		pending.push(node);
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public ExecPathItem<T> next() {
		ExecPathItem<T> node = pending.pop();
		// For children A, B, C, C is pushed first and A ends on top, which keeps the children in
		// list order.
		ListIterator<ExecPathItem<T>> children = node.sub_instructions.listIterator(node.sub_instructions.size());
		while (children.hasPrevious()) {
			pending.push(children.previous());
		}
		return node;
	}
}
