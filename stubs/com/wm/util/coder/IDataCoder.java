/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each coder decodes what it encodes.
 */
public abstract class IDataCoder {

	public abstract void encode(OutputStream out, IData data) throws IOException;

	public abstract IData decode(InputStream in) throws IOException;

	public IData decodeFromBytes(byte[] bytes) throws IOException {
		return decode(new ByteArrayInputStream(bytes));
	}
}
