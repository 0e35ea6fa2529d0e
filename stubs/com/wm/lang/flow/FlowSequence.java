/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.lang.flow;

public class FlowSequence extends FlowElement {

	private final String formType;

	/**
	 * formType: SEQUENCE, TRY, CATCH or FINALLY.
	 */
	public FlowSequence(String formType) {
		super("SEQUENCE");
		this.formType = formType;
	}

	public String getFormType() {
		return formType;
	}
}
