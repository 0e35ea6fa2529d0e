package wm.bci.stats;

/**
 * Key names of an instruction's IData, and the flow types that the library sets itself.
 */
public enum InstToken {
	/**
	 * Names are used verbatim as keys, so renaming a constant changes the stored format.
	 */
	ID, Type, NSName, currentPath, packageName, isSystemPackage, packageVersion, serviceName, serviceType,
	visitCount, mapPathString, toPathString, fromPathString, displayText, childCount, visitedChildCount,
	mockType, Ghost, fileRef
}
