/* Stand-in for the host server's API, compiled with the library but left out of its jar. */
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML through the JDK: an IData is a record element, an IData[] an array of records, any other
 * value a value element holding its text. Entries with a null value are left out.
 */
public class IDataXMLCoder extends IDataCoder {

	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toXml(document, "record", data));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		try {
			return fromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element toXml(Document document, String tag, IData data) {
		Element record = document.createElement(tag);
		for (Map.Entry<String, Object> entry : data.entries().entrySet()) {
			Object value = entry.getValue();
			Element element;
			if (value == null) {
				continue;
			} else if (value instanceof IData) {
				element = toXml(document, "record", (IData) value);
			} else if (value instanceof IData[]) {
				element = document.createElement("array");
				for (IData item : (IData[]) value) {
					element.appendChild(toXml(document, "record", item));
				}
			} else {
				element = document.createElement("value");
				element.setTextContent(value.toString());
			}
			element.setAttribute("name", entry.getKey());
			record.appendChild(element);
		}
		return record;
	}

	private static IData fromXml(Element record) {
		IData data = new IData();
		for (Node node = record.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			Object value;
			if ("record".equals(element.getTagName())) {
				value = fromXml(element);
			} else if ("array".equals(element.getTagName())) {
				List<IData> items = new ArrayList<IData>();
				for (Node item = element.getFirstChild(); item != null; item = item.getNextSibling()) {
					if (item instanceof Element) {
						items.add(fromXml((Element) item));
					}
				}
				value = items.toArray(new IData[0]);
			} else {
				value = element.getTextContent();
			}
			data.entries().put(element.getAttribute("name"), value);
		}
		return data;
	}
}
