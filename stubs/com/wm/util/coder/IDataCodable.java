/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {

	IData getIData();

	void setIData(IData data);
}
