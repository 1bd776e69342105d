/*
 * Feeds a small SVG string through QDParser.parse and records each handler callback as a short
 * event string, along with each element's attribute table in order. The expected list shows that
 * the declaration, doctype and comment raise no element events. It also shows that a self-closing
 * tag gives a start and then an end, and that entities in attribute values arrive decoded.
 */
package rennodex;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The parser that feeds the map loader
 */
public class QDParserTest {
	@Test
	public void handsElementsAndAttributesAsWritten() throws Exception {
		String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
			+ "<!-- a comment -->\n"
			+ "<svg xmlns:sodipodi=\"http://sodipodi.sourceforge.net/DTD/sodipodi-0.dtd\">"
			+ "<rect id=\"name: A &amp; B\" x=\"10\" fill=\"#cccccc\"/>"
			+ "<path sodipodi:type=\"arc\" sodipodi:cx=\"50\" style=\"fill:#ffff00\"/>"
			+ "</svg>";
		final ArrayList events = new ArrayList();
		final ArrayList attributes = new ArrayList();

		QDParser.parse(new DocHandler() {
			public void startElement(String tag, Hashtable attrs) {
				events.add("<"+tag);
				attributes.add(attrs);
			}
			public void endElement(String tag) {
				events.add("/"+tag);
			}
			public void startDocument() {
				events.add("start");
			}
			public void endDocument() {
				events.add("end");
			}
			// Text is dropped; only element order and attributes are checked.
			public void text(String string) {
			}
		}, new StringReader(svg));

		assertEquals("[start, <svg, <rect, /rect, <path, /path, /svg, end]", events.toString());
		// Index 1 is rect because the svg element's table is stored first.
		Hashtable rect = (Hashtable) attributes.get(1);
		assertEquals("name: A & B", rect.get("id"));
		assertEquals("10", rect.get("x"));
		Hashtable path = (Hashtable) attributes.get(2);
		assertEquals("50", path.get("sodipodi:cx"));
		assertEquals("fill:#ffff00", path.get("style"));
	}
}
