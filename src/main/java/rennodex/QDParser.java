package rennodex;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A quick parser that hands a document's elements, attributes and text to a DocHandler. The
 * JDK's XML parser does the parsing; names reach the handler as written, prefixes included.
 */
public class QDParser {
	/**
	 * Parse a document
	 * 
	 * @param doc The handler to receive the document
	 * @param r The reader supplying the document
	 * @throws Exception Indicates a failure to read or parse the document, or one from the handler
	 */
	public static void parse(final DocHandler doc, Reader r) throws Exception {
		// A new factory each call, so the feature set below applies to this parse only.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// a DOCTYPE's external DTD (such as the SVG one) is not fetched
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		try {
			// DefaultHandler methods may throw only SAXException, so each handler exception is
			// wrapped here and unwrapped below.
			factory.newSAXParser().parse(new InputSource(r), new DefaultHandler() {
				public void startDocument() throws SAXException {
					try {
						doc.startDocument();
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
				
				public void endDocument() throws SAXException {
					try {
						doc.endDocument();
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
				
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// A new table for each element, keyed by the attribute's qualified name. An
					// element with no attributes gives an empty table.
					Hashtable table = new Hashtable();
					for (int i=0;i<attributes.getLength();i++) {
						table.put(attributes.getQName(i), attributes.getValue(i));
					}
					try {
						// The factory is not namespace aware here, so qName is the name with any
						// prefix.
						doc.startElement(qName, table);
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
				
				public void endElement(String uri, String localName, String qName) throws SAXException {
					try {
						doc.endElement(qName);
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
				
				public void characters(char[] ch, int start, int length) throws SAXException {
					try {
						// One run of text may arrive in several calls, so the handler must join
						// the pieces.
						doc.text(new String(ch, start, length));
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
			});
		} catch (SAXException e) {
			// the handler's own exception is passed on as it was thrown
			if (e.getException() != null) {
				// A parse error with no wrapped exception is thrown as the SAXException itself.
				throw e.getException();
			}
			throw e;
		}
	}
}
