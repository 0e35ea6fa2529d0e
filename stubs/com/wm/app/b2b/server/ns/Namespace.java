/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's registered nodes, by full name.
 */
public class Namespace {

	private static final Namespace current = new Namespace();

	private final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

	public static Namespace current() {
		return current;
	}

	/**
	 * The host's part: registers a node under its name.
	 */
	public void putNode(NSNode node) {
		nodes.put(node.getNSName().getFullName(), node);
	}

	public NSNode getNode(NSName name) {
		return nodes.get(name.getFullName());
	}
}
