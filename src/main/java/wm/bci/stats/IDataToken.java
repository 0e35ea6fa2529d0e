package wm.bci.stats;

/**
 * Key names of the execution path's IData and of a service's pipeline.
 */
public enum IDataToken {
	/**
	 * Names are used verbatim as keys, so renaming a constant changes the stored format.
	 */
	instruction, SubInstruction, service, PACKAGES, Status, Success
}
