/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

/**
 * A flow service: its values hold its flow tree under "flow".
 */
public class FlowSvcImpl extends NSService {

	private final FlowRoot flow;

	public FlowSvcImpl(NSName name, FlowRoot flow) {
		super(name);
		this.flow = flow;
		flow.service = name;
	}

	public IData getValues() {
		return IDataFactory.create(new Object[][] { { "flow", flow } });
	}
}
