package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's two web servers, which cannot be had: the registration server at
 * www.game.example and the best times server at www.scores-host.example. It listens on
 * localhost (port 8089 unless another is given) and is reached as the HTTP proxy the game's run
 * configuration names, so the URLs in the game stay as they are. Registration is always
 * refused. Best times are answered with a score worked out from the times posted and the rank of
 * that score among those posted to this stand-in since it started.
 */
public class WebStandIn implements HttpHandler {
	/** The port listened on unless another is given */
	public static final int PORT = 8089;

	/** The best score posted under each key */
	private HashMap scores = new HashMap();

	/**
	 * Start the stand-in
	 * 
	 * @param argv The port to listen on, optional
	 * @throws IOException Indicates the port could not be listened on
	 */
	public static void main(String[] argv) throws IOException {
		int port = argv.length > 0 ? Integer.parseInt(argv[0]) : PORT;
		start(port);
		System.out.println("Web stand-in listening on localhost:"+port);
	}

	/**
	 * Start serving on a port of localhost
	 * 
	 * @param port The port to listen on, 0 for any free one
	 * @return The server, running
	 * @throws IOException Indicates the port could not be listened on
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new WebStandIn());
		server.start();
		return server;
	}

	/**
	 * Answer a request, routed on its host and path
	 * 
	 * @param exchange The request and its response
	 * @throws IOException Indicates a failure to read or answer
	 */
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		HashMap form = readForm(exchange.getRequestBody());

		String reply = null;
		if ("www.game.example".equals(host) && "/register.php".equals(path)) {
			reply = "failed\n";
		} else if ("www.scores-host.example".equals(host) && "/submittimes.php".equals(path)) {
			reply = bestTimes(form);
		}

		byte[] body = (reply == null ? "not found\n" : reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Work out the score and rank for posted best times. Each "b&lt;x&gt;-&lt;y&gt;" value is the
	 * time in milliseconds times (x+1)*(y+1)*10, plus 111, times the map version in
	 * "v&lt;x&gt;-&lt;y&gt;". A level scores a point for each tenth of a second under two minutes.
	 * 
	 * @param form The posted values
	 * @return Two lines: the score, then the number of higher scores posted under other keys
	 */
	private synchronized String bestTimes(HashMap form) {
		long score = 0;
		Iterator names = form.keySet().iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			if (!name.startsWith("b")) {
				continue;
			}
			StringTokenizer cell = new StringTokenizer(name.substring(1), "-");
			long x = Long.parseLong(cell.nextToken());
			long y = Long.parseLong(cell.nextToken());
			long version = Long.parseLong((String) form.get("v"+name.substring(1)));
			long time = ((Long.parseLong((String) form.get(name)) / version) - 111) / ((x+1) * (y+1) * 10);
			score += Math.max(0, (120000 - time) / 100);
		}

		String key = (String) form.get("k");
		Long best = (Long) scores.get(key);
		if ((best == null) || (best.longValue() < score)) {
			scores.put(key, new Long(score));
		}
		int rank = 0;
		Iterator keys = scores.keySet().iterator();
		while (keys.hasNext()) {
			Object other = keys.next();
			if ((!other.equals(key)) && (((Long) scores.get(other)).longValue() > score)) {
				rank++;
			}
		}
		return score+"\n"+rank+"\n";
	}

	/**
	 * Read a posted form, name=value pairs joined by '&amp;'
	 * 
	 * @param in The request body
	 * @return The values by name
	 * @throws IOException Indicates a failure to read the body
	 */
	private HashMap readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, read);
		}
		HashMap form = new HashMap();
		StringTokenizer pairs = new StringTokenizer(bytes.toString("UTF-8").trim(), "&");
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return form;
	}
}
