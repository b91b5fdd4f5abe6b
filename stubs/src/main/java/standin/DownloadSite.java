/*
 * Stand-in for the MIB download site, an outside web server that can't be had here. It serves one
 * folder over HTTP on 127.0.0.1: a folder as a listing page in the form MIB Analysis reads (one
 * link a line: name, date, size), and a file as it is.
 *
 * Start: java -cp stubs/target/stubs-1.0.jar standin.DownloadSite <folder> [port]
 * and point MIB Analysis at it with -Dnf.mibDownloadSite=http://127.0.0.1:<port>/
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DownloadSite {

	private DownloadSite() {
	}

	/** Serves the folder on 127.0.0.1 at the port (0 picks a free one) until the server stops. */
	public static HttpServer start(File folder, int port) throws IOException {
		File root = folder.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(root, exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(File root, HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getPath(), StandardCharsets.UTF_8);
		File file = new File(root, path).getCanonicalFile();
		if (!file.toPath().startsWith(root.toPath()) || !file.exists()) {
			reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
			return;
		}
		reply(exchange, 200, listing(file).getBytes(StandardCharsets.UTF_8));
	}

	/** One line a file or subfolder: <a href="NAME">NAME</a> DATE SIZE */
	static String listing(File folder) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder page = new StringBuilder("<html><body><pre>\n");
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String name = f.isDirectory() ? f.getName() + "/" : f.getName();
			String size = f.isDirectory() ? "-" : ((f.length() + 1023) / 1024) + "K";
			page.append("<a href=\"").append(name).append("\">").append(name).append("</a> ")
					.append(format.format(new Date(f.lastModified()))).append(' ').append(size).append('\n');
		}
		return page.append("</pre></body></html>\n").toString();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DownloadSite <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(new File(args[0]), port);
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
