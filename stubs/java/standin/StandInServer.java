/*
 * STAND-IN, not part of the app. It stands for the servers the app talks to that can't be had here:
 * the app's own update, usage-log and file server (Settings2.updateServer, 203.0.113.10 in the code),
 * its store-list server (Settings2.storeServer, 203.0.113.14) and an OPDS catalogue like the ones in
 * the bookstore table. One small HTTP/1.1 server (JDK com.sun.net.httpserver) working from one folder:
 *
 *   GET|POST /<path>                   the file <folder>/<path>; "Range: bytes=a-[b]" gives 206
 *                                      (POST too: on Android the download probe goes out as a POST)
 *   GET /opds/catalog.atom             navigation feed leading to the books feed
 *   GET /opds/books.atom[?page=N]      acquisition feed of <folder>/books/*.epub|pdf|fb2, PAGE_SIZE a page,
 *                                      with a cover <name>.png|jpg beside a book as its thumbnail and image
 *   POST /gobook/entrance?funid=1...   4 bytes + {"bookstacks":[...]}: the catalogue served here
 *   GET .../valver.jsp?proID=&version= compares version with the highest <folder>/soft/gobook/<v>/GOBook.apk:
 *                                      mode|||message|||announcement|||url|||id|||  (3 up to date, 2 update,
 *                                      1 forced when that folder holds a file "forced"; message from its
 *                                      notice.txt if there is one)
 *   POST /mobileAdv/log_new            stores each body as <folder>/log/<n>.txt (and in getLogBodies())
 *
 * Its own data (smallest files for these jobs: sample EPUBs, theme zips, one catalogue book, version 1.4)
 * are in stubs/data. Run: java -cp <classes> standin.StandInServer stubs/data [port]  (no port or 0: a free one)
 * and point the app at it: -Dgobook.updateServer=127.0.0.1:<port> -Dgobook.storeServer=127.0.0.1:<port>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public final class StandInServer implements HttpHandler {
	public static final int PAGE_SIZE = 5;
	private static final String ATOM = "application/atom+xml;profile=opds-catalog;kind=";

	private final File root;
	private final HttpServer server;
	private final List<byte[]> logBodies = Collections.synchronizedList(new ArrayList<byte[]>());

	private StandInServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts serving root on 127.0.0.1:port (0 = a free port). */
	public static StandInServer start(File root, int port) throws IOException {
		return new StandInServer(root, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** host:port, the value for Settings2.updateServer / storeServer. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	/** The usage-log bodies received so far. */
	public List<byte[]> getLogBodies() {
		synchronized (logBodies) {
			return new ArrayList<byte[]>(logBodies);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(new File(args.length > 0 ? args[0] : "."), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("stand-in server on http://" + s.getAddress() + "/ serving " + s.root);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			boolean post = "POST".equals(ex.getRequestMethod());
			byte[] body = readAll(ex.getRequestBody());
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = getAddress();
			}
			if (path.equals("/opds/catalog.atom")) {
				send(ex, 200, ATOM + "navigation", navigationFeed().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/opds/books.atom")) {
				String page = param(query, "page");
				send(ex, 200, ATOM + "acquisition", booksFeed(page == null ? 0 : Integer.parseInt(page)).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/gobook/entrance") && post) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[4]);
				out.write(storeList(host).getBytes(StandardCharsets.UTF_8));
				send(ex, 200, "application/json", out.toByteArray());
			} else if (path.endsWith("/valver.jsp")) {
				send(ex, 200, "text/plain; charset=utf-8", updateReply(host, param(query, "version")).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/mobileAdv/log_new") && post) {
				storeLog(body);
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				sendFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- files

	private void sendFile(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path).getCanonicalFile();
		if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length();
		long from = 0, to = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			if (m.group(1).length() == 0) {
				from = Math.max(0, len - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0) {
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
		long count = to - from + 1;
		ex.sendResponseHeaders(code, count > 0 ? count : -1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		switch (ext) {
		case "epub": return "application/epub+zip";
		case "pdf": return "application/pdf";
		case "fb2": return "application/fb2+zip";
		case "zip": return "application/zip";
		case "apk": return "application/vnd.android.package-archive";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "ico": return "image/x-icon";
		case "atom": return "application/atom+xml";
		case "xml": return "application/xml";
		case "html": case "htm": return "text/html; charset=utf-8";
		case "txt": return "text/plain; charset=utf-8";
		case "json": return "application/json";
		default: return "application/octet-stream";
		}
	}

	// ---- OPDS catalogue

	private List<File> books() {
		File[] files = new File(root, "books").listFiles((d, n) -> n.matches("(?i).*\\.(epub|pdf|fb2)"));
		List<File> list = new ArrayList<File>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
		Collections.sort(list);
		return list;
	}

	private String navigationFeed() {
		StringBuilder sb = feedHead("urn:standin:catalog", "Stand-in catalogue");
		sb.append("<link rel=\"self\" type=\"").append(ATOM).append("navigation\" href=\"/opds/catalog.atom\"/>\n");
		sb.append("<entry><title>All books</title><id>urn:standin:books</id><updated>").append(date(new File(root, "books").lastModified()))
				.append("</updated><content type=\"text\">").append(books().size()).append(" books</content>")
				.append("<link rel=\"subsection\" type=\"").append(ATOM).append("acquisition\" href=\"/opds/books.atom\"/></entry>\n");
		return sb.append("</feed>\n").toString();
	}

	private String booksFeed(int page) throws IOException {
		List<File> books = books();
		StringBuilder sb = feedHead("urn:standin:books:" + page, "All books");
		sb.append("<link rel=\"self\" type=\"").append(ATOM).append("acquisition\" href=\"/opds/books.atom?page=").append(page).append("\"/>\n");
		if ((page + 1) * PAGE_SIZE < books.size()) {
			sb.append("<link rel=\"next\" type=\"").append(ATOM).append("acquisition\" href=\"/opds/books.atom?page=").append(page + 1).append("\"/>\n");
		}
		sb.append("<opensearch:totalResults>").append(books.size()).append("</opensearch:totalResults>")
				.append("<opensearch:itemsPerPage>").append(PAGE_SIZE).append("</opensearch:itemsPerPage>")
				.append("<opensearch:startIndex>").append(page * PAGE_SIZE + 1).append("</opensearch:startIndex>\n");
		for (int i = page * PAGE_SIZE; i < books.size() && i < (page + 1) * PAGE_SIZE; i++) {
			File f = books.get(i);
			String name = f.getName();
			String base = name.substring(0, name.lastIndexOf('.'));
			String[] meta = epubMeta(f);
			String title = meta[0] != null ? meta[0] : base.replace('_', ' ');
			sb.append("<entry><title>").append(xml(title)).append("</title><id>urn:standin:books:").append(xml(name))
					.append("</id><updated>").append(date(f.lastModified())).append("</updated>");
			if (meta[1] != null) {
				sb.append("<author><name>").append(xml(meta[1])).append("</name></author>");
			}
			sb.append("<summary>").append(xml(title)).append(", ").append(f.length()).append(" bytes</summary>")
					.append("<dcterms:extent>").append(f.length()).append(" bytes</dcterms:extent>\n");
			for (String ext : new String[] {"png", "jpg"}) {
				if (new File(f.getParentFile(), base + "." + ext).isFile()) {
					String href = href("/books/" + base + "." + ext);
					sb.append("<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"").append(contentType(ext)).append("\" href=\"").append(href).append("\"/>")
							.append("<link rel=\"http://opds-spec.org/image\" type=\"").append(contentType(ext)).append("\" href=\"").append(href).append("\"/>\n");
					break;
				}
			}
			sb.append("<link rel=\"http://opds-spec.org/acquisition\" type=\"").append(contentType(name)).append("\" href=\"")
					.append(href("/books/" + name)).append("\"/></entry>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	private static StringBuilder feedHead(String id, String title) {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dcterms=\"http://purl.org/dc/terms/\"")
				.append(" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">\n")
				.append("<id>").append(id).append("</id><title>").append(xml(title)).append("</title><updated>")
				.append(date(System.currentTimeMillis())).append("</updated>\n");
	}

	/** dc:title and dc:creator of an EPUB's package document, or nulls. */
	private static String[] epubMeta(File f) {
		String[] meta = new String[2];
		if (!f.getName().toLowerCase(Locale.US).endsWith(".epub")) {
			return meta;
		}
		try (ZipFile zip = new ZipFile(f)) {
			String container = new String(readAll(zip.getInputStream(zip.getEntry("META-INF/container.xml"))), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("full-path=\"([^\"]+)\"").matcher(container);
			if (m.find()) {
				String opf = new String(readAll(zip.getInputStream(zip.getEntry(m.group(1)))), StandardCharsets.UTF_8);
				Matcher t = Pattern.compile("<dc:title[^>]*>([^<]+)</dc:title>").matcher(opf);
				Matcher c = Pattern.compile("<dc:creator[^>]*>([^<]+)</dc:creator>").matcher(opf);
				meta[0] = t.find() ? t.group(1).trim() : null;
				meta[1] = c.find() ? c.group(1).trim() : null;
			}
		} catch (Exception e) {
			// not a readable EPUB: the file name stands for the title
		}
		return meta;
	}

	// ---- store list, update check, usage log

	private String storeList(String host) {
		String icon = new File(root, "books/icon.png").isFile() ? "http://" + host + "/books/icon.png" : "";
		return "{\"bookstacks\":[{\"id\":1,\"name\":\"Stand-in catalogue\",\"url\":\"http://" + host + "/opds/catalog.atom\","
				+ "\"info\":{\"icon\":\"" + icon + "\",\"brief\":\"" + books().size() + " books\"}}]}";
	}

	private String updateReply(String host, String clientVersion) throws IOException {
		String newest = null;
		File[] dirs = new File(root, "soft/gobook").listFiles();
		for (File d : dirs == null ? new File[0] : dirs) {
			if (d.getName().matches("\\d+(\\.\\d+)*") && new File(d, "GOBook.apk").isFile()
					&& (newest == null || compareVersions(d.getName(), newest) > 0)) {
				newest = d.getName();
			}
		}
		if (newest == null || clientVersion == null || compareVersions(clientVersion, newest) >= 0) {
			return String.join("|||", "3", "Version " + clientVersion + " is up to date.", "", "", "", "");
		}
		File dir = new File(root, "soft/gobook/" + newest);
		File notice = new File(dir, "notice.txt");
		String message = notice.isFile() ? new String(Files.readAllBytes(notice.toPath()), StandardCharsets.UTF_8).trim()
				: "Version " + newest + " is available.";
		String url = "http://" + host + href("/soft/gobook/" + newest + "/GOBook.apk");
		return String.join("|||", new File(dir, "forced").exists() ? "1" : "2", message, url, url, newest, "");
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private void storeLog(byte[] body) throws IOException {
		synchronized (logBodies) {
			logBodies.add(body);
			File dir = new File(root, "log");
			dir.mkdirs();
			try (OutputStream out = new FileOutputStream(new File(dir, logBodies.size() + ".txt"))) {
				out.write(body);
			}
		}
	}

	// ---- helpers

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static String param(String query, String name) throws IOException {
		if (query != null) {
			for (String kv : query.split("&")) {
				if (kv.startsWith(name + "=")) {
					return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static String href(String path) {
		try {
			return new URI(null, null, path, null).toASCIIString();
		} catch (Exception e) {
			return path;
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}
}
