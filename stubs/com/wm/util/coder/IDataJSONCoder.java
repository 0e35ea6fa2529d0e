/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON through Jackson: an IData is an object, an IData[] an array of objects.
 */
public class IDataJSONCoder extends IDataCoder {

	private static final ObjectMapper mapper = new ObjectMapper().configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		mapper.writeValue(out, toJson(data));
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		JsonNode node = mapper.readTree(in);
		if (node == null || !node.isObject()) {
			throw new IOException("Not an IData document");
		}
		return (IData) fromJson(node);
	}

	private static Object toJson(Object value) {
		if (value instanceof IData) {
			Map<String, Object> object = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((IData) value).entries().entrySet()) {
				object.put(entry.getKey(), toJson(entry.getValue()));
			}
			return object;
		}
		if (value instanceof IData[]) {
			List<Object> array = new ArrayList<Object>();
			for (IData item : (IData[]) value) {
				array.add(toJson(item));
			}
			return array;
		}
		return value;
	}

	private static Object fromJson(JsonNode node) {
		if (node.isObject()) {
			IData data = new IData();
			for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				data.entries().put(field.getKey(), fromJson(field.getValue()));
			}
			return data;
		}
		if (node.isArray()) {
			IData[] array = new IData[node.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (IData) fromJson(node.get(i));
			}
			return array;
		}
		if (node.isNull()) {
			return null;
		}
		return node.isNumber() ? node.numberValue() : node.asText();
	}
}
