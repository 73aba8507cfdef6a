// Stand-in for the publisher's statistics server, to try the launch statistics on this machine.
// It is not part of the app. Start it with: java stubs/StatServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens on stat_url's port on this machine, counts the requests of each app (?app=package) and
 * answers each with that app's count so far, as plain text.
 */
public class StatServer
{
	public static void main(String[] args) throws Exception
	{
		Map<String, Integer> counts = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		// The server's one dispatch thread handles the requests one at a time.
		server.createContext("/", exchange ->
		{
			String query = exchange.getRequestURI().getQuery();
			String app = query != null && query.startsWith("app=") ? query.substring(4) : "";
			int count = counts.merge(app, 1, Integer::sum);
			System.out.println("request from " + app + ": " + count);
			byte[] body = (count + "\n").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.out.println("statistics stand-in listening on http://localhost:8765/");
	}
}
