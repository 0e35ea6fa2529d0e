/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A step of a flow service's tree; a plain FlowElement of its type serves for BRANCH, MAP and EXIT.
 */
public class FlowElement {

	private static final AtomicInteger lastID = new AtomicInteger();

	private final int id = lastID.incrementAndGet();
	private final String flowType;
	private final IData settings = IDataFactory.create();
	private final List<FlowElement> nodes = new ArrayList<FlowElement>();
	private FlowElement parent;
	private String name;
	private String comment;

	public FlowElement(String flowType) {
		this.flowType = flowType;
	}

	/**
	 * Appends children in order; returns this element.
	 */
	public FlowElement add(FlowElement... children) {
		for (FlowElement child : children) {
			child.parent = this;
			nodes.add(child);
		}
		return this;
	}

	public FlowElement describe(String name, String comment) {
		this.name = name;
		this.comment = comment;
		return this;
	}

	public String getFlowType() {
		return flowType;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public FlowElement getParent() {
		return parent;
	}

	public FlowElement[] getNodes() {
		return nodes.toArray(new FlowElement[0]);
	}

	public int getID() {
		return id;
	}

	/**
	 * The full name of the service that holds this element.
	 */
	public String getNSName() {
		return parent == null ? null : parent.getNSName();
	}

	/**
	 * Its settings, such as a MAP step's mode.
	 */
	public IData getAsData() {
		return settings;
	}
}
