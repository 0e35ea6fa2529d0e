/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Java serialization.
 */
public class IDataBinCoder extends IDataCoder {

	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(data);
		objects.flush();
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		try {
			return (IData) new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		}
	}
}
