/*
 * Sends the accumulated name=value pairs as a form-encoded HTTP POST body on a background thread.
 * Each response line goes to the PostListener, and failed() is called when the reply is empty, its
 * first line starts with "failed", or an exception occurs.
 */
package org.newdawn.tilt.reg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

import org.newdawn.util.Log;

public class PostConnection {
	private String url;
	private String attributes;
	private PostListener listener;
	
	public PostConnection(String url, PostListener listener) {
		this.url = url;
		this.listener = listener;
		
		attributes = "";
	}
	
	public void addAttribute(String name, String key) {
		// Each pair ends with "&", so calls ("a","1") then ("b","2") give "a=1&b=2&".
		attributes += name+"="+key+"&";
	}

	public void post() {
		// postImpl runs on a new thread, so post() returns at once and listener callbacks arrive
		// on that thread.
		Thread t = new Thread() {
			public void run() {
				postImpl();
			}
		};
		t.start();
	}
	
	public void postImpl() {
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			// The body is written and closed before getInputStream reads the reply.
			PrintStream pout = new PrintStream(connection.getOutputStream());
			pout.println(attributes);
			
			pout.flush();
			pout.close();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			String result = null;
			while ((line = reader.readLine()) != null) {
				if (result == null) {
					result = line;
				}
				listener.reportLine(line);
			}
			
			reader.close();
			
			if ((result == null) || (result.startsWith("failed"))) {
				listener.failed();
			}
		} catch (Exception e) {
			Log.log(e);
			listener.failed();
		}
		
	}
}
