/*
 * Callbacks for document parse events: document start and end, element start with attributes,
 * element end, and text.
 */
package rennodex;

import java.util.Hashtable;

public interface DocHandler {
	public void startElement(String tag, Hashtable attributes) throws Exception;
	public void endElement(String tag) throws Exception;
	public void startDocument() throws Exception;
	public void endDocument() throws Exception;
	public void text(String string) throws Exception;
}
