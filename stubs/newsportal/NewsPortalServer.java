/*
 * Stand-in for the news portal's web feeds (http://<blog>.newsportal.example/...) and for the
 * YouTube channel feed the video panel reads (http://www.youtube.com/feeds/videos.xml). A small
 * HTTP server, reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), that computes
 * RSS 2.0 and Atom from a data file re-read on every request. Data file: UTF-8, TAB-separated,
 * '#' and blank lines ignored:
 *   article <id> <link> <published yyyy-MM-dd HH:mm:ss UTC> <author> <categories a,b> <thumb> <title> <description>
 *   video <videoId> <published yyyy-MM-dd HH:mm:ss UTC> <title> <thumb>
 * A feed path ends in "rss" or "feed"; its other segments except "category" name categories the
 * articles must all carry (matched on the slug: lower case, spaces as '-'). The www host lists
 * every article, another host those whose link is on it; newest first, ten a page, ?paged=N.
 */
package newsportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * handle() takes the host from the absolute URI a proxied client sends, else from the Host header,
 * drops any port, and routes to videos() or rss(); anything else gets a plain-text 404. Both go
 * through read(), which skips short rows, rows of the other kind and rows with an unparsable date,
 * so a bad row drops out instead of failing the feed. rss() filters before paging: page N holds
 * matches (N-1)*10 to N*10-1, and a page past the end gives an empty channel.
 */
public class NewsPortalServer implements HttpHandler {

	private static final String DOMAIN = ".newsportal.example";
	private static final int PAGE_SIZE = 10;

	private final File data;
	private final HttpServer server;

	private NewsPortalServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public static NewsPortalServer start(File data, int port) throws IOException {
		NewsPortalServer s = new NewsPortalServer(data, port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		NewsPortalServer s = start(new File(args[0]), port);
		System.out.println("News portal stand-in on 127.0.0.1:" + s.getPort());
	}

	/** One record of the data file: an article or a video. */
	private static class Entry {
		String[] f;
		Date published;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
			}
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			String path = uri.getPath() == null ? "" : uri.getPath();
			String body = null;
			if (host.equals("www.youtube.com") && path.equals("/feeds/videos.xml")) {
				body = videos();
			} else if (host.endsWith(DOMAIN) && path.matches(".*/(rss|feed)/?")) {
				body = rss(host, path, page(uri.getQuery()));
			}
			byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain"
					: "application/xml; charset=UTF-8");
			ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			ex.close();
		}
	}

	private static int page(String query) {
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.startsWith("paged=")) {
					try {
						return Math.max(1, Integer.parseInt(p.substring(6)));
					} catch (NumberFormatException e) {
						return 1;
					}
				}
			}
		}
		return 1;
	}

	private List<Entry> read(String kind, int fields, int dateField) throws IOException {
		SimpleDateFormat fmt = utc("yyyy-MM-dd HH:mm:ss");
		List<Entry> list = new ArrayList<Entry>();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (line.startsWith("#") || f.length < fields || !f[0].equals(kind)) {
				continue;
			}
			Entry e = new Entry();
			e.f = f;
			try {
				e.published = fmt.parse(f[dateField]);
			} catch (ParseException pe) {
				continue;
			}
			list.add(e);
		}
		Collections.sort(list, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return b.published.compareTo(a.published);
			}
		});
		return list;
	}

	private String rss(String host, String path, int page) throws IOException {
		List<String> wanted = new ArrayList<String>();
		for (String seg : path.split("/")) {
			if (seg.length() > 0 && !seg.equals("category") && !seg.equals("rss") && !seg.equals("feed")) {
				wanted.add(slug(seg));
			}
		}
		List<Entry> matching = new ArrayList<Entry>();
		for (Entry e : read("article", 9, 3)) {
			String linkHost = URI.create(e.f[2]).getHost();
			List<String> cats = new ArrayList<String>();
			for (String c : e.f[5].split(",")) {
				cats.add(slug(c.trim()));
			}
			if ((host.equals("www" + DOMAIN) || host.equalsIgnoreCase(linkHost)) && cats.containsAll(wanted)) {
				matching.add(e);
			}
		}
		SimpleDateFormat rfc822 = utc("EEE, dd MMM yyyy HH:mm:ss Z");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n");
		tag(sb, "title", host);
		tag(sb, "link", "http://" + host);
		tag(sb, "description", host);
		int from = (page - 1) * PAGE_SIZE;
		for (int i = from; i < matching.size() && i < from + PAGE_SIZE; i++) {
			String[] f = matching.get(i).f;
			sb.append("<item>\n");
			tag(sb, "title", f[7]);
			tag(sb, "link", f[2]);
			tag(sb, "dc:creator", f[4]);
			tag(sb, "pubDate", rfc822.format(matching.get(i).published));
			for (String c : f[5].split(",")) {
				if (c.trim().length() > 0) {
					tag(sb, "category", c.trim());
				}
			}
			tag(sb, "guid", "http://" + URI.create(f[2]).getHost() + "/?p=" + f[1]);
			tag(sb, "description", f[8]);
			sb.append("<enclosure url=\"").append(esc(f[6])).append("\" type=\"image/jpeg\"/>\n");
			sb.append("</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	/**
	 * Unlike YouTube's feed, any query such as channel_id is ignored and every video row is
	 * listed, each entry carrying only id, title, date and thumbnail, without the link, author and
	 * other elements YouTube sends.
	 */
	private String videos() throws IOException {
		SimpleDateFormat iso = utc("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\">\n");
		for (Entry e : read("video", 5, 2)) {
			sb.append("<entry>\n");
			tag(sb, "yt:videoId", e.f[1]);
			tag(sb, "title", e.f[3]);
			tag(sb, "published", iso.format(e.published));
			sb.append("<media:group><media:thumbnail url=\"").append(esc(e.f[4])).append("\"/></media:group>\n");
			sb.append("</entry>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	private static String slug(String category) {
		return category.toLowerCase(Locale.US).replace(' ', '-');
	}

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt;
	}

	private static void tag(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append(">\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
