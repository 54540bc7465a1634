/*
 * Stand-in for the app server. It serves the apps of the folder it is given (one folder per app,
 * each with its config.xml, as in assets/preload). The client posts every command to
 * <base>/process/c, the address AppConfig.getServerUrl builds from the ip and port settings; the
 * "cmd" header names the command and the body carries its values as "key:value\0" records:
 * - GETAPPLIST: the apps, <apps><app size="package bytes">the elements of its config.xml</app></apps>
 * - GETAPP (appid header): the app's folder as a zip, with a MANIFEST.data of its files' digests;
 *   with gettype 1 and the client's MANIFEST.data as the body, only what changed since, listed
 *   in diff.xml (add and delete)
 * - QUERYLATESTAPP (appid header): <app><latestversion/><updatepolicy/></app>
 * - URLREQ, AJAXREQ (url record, or "$url" header): the file the url's path names in the folder,
 *   the first part of the path being the app: http://apps.invalid/sample/second.xhtml is
 *   <folder>/sample/second.xhtml (the host is the app's back end, which this server stands for;
 *   the client never connects to it)
 * - DOWNLOAD (url and filename records): that file as an attachment (application/octet-stream),
 *   named in its Content-Disposition by the filename record, else by the file's own name
 * - PREVIEW (url and pagenum records, posted to <base>/process/upload): page pagenum of the file
 *   that url names, as an image preview shows it: a folder stands for a file of pages, its files
 *   in name order (page 1 the first), sent with the type their names give
 * - FORMSUBMIT (the fields as records, the form's url in the url-encoded "$url" header): a page
 *   listing the posted fields; the files sent with them are kept (uploads)
 * - EXITAPP, EXITCLIENT: an empty answer
 * Anything else, or a missing app or file, is answered with <fault><code/><message/></fault>.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppServer extends LoopbackServer {

	private static final String MANIFEST = "MANIFEST.data";

	private final File apps;

	/** The files forms sent (FORMSUBMIT), by name. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	/** What QUERYLATESTAPP tells of an update: "2" installs it silently, "3" asks, else it is told. */
	public String updatePolicy = "3";

	public AppServer(File apps) throws IOException {
		super();
		this.apps = apps;
	}

	/** The port that the client's port setting (normalport) names. */
	public int port() {
		return Integer.parseInt(url().substring(url().lastIndexOf(':') + 1));
	}

	@Override
	protected Answer answer(Received request) {
		String cmd = request.header("cmd");
		Map<String, String> values = parseBody(request);
		try {
			if ("GETAPPLIST".equals(cmd)) {
				return new Answer(200, "text/xml; charset=UTF-8", appList().getBytes(StandardCharsets.UTF_8));
			} else if ("GETAPP".equals(cmd)) {
				File app = findApp(request.header("appid"));
				if (app == null) {
					return fault(404, "no app " + request.header("appid"));
				}
				boolean diff = "1".equals(request.header("gettype"));
				return new Answer(200, "application/zip", pack(app, diff ? request.body : null));
			} else if ("QUERYLATESTAPP".equals(cmd)) {
				File app = findApp(request.header("appid"));
				if (app == null) {
					return fault(404, "no app " + request.header("appid"));
				}
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<app><latestversion>"
						+ escape(config(app).getOrDefault("version", "")) + "</latestversion><updatepolicy>"
						+ escape(updatePolicy) + "</updatepolicy></app>";
				return new Answer(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if ("URLREQ".equals(cmd) || "AJAXREQ".equals(cmd)) {
				File file = fileOf(url(request, values));
				if (file == null) {
					return fault(404, "no page " + url(request, values));
				}
				return new Answer(200, "text/html; charset=UTF-8", Files.readAllBytes(file.toPath()));
			} else if ("DOWNLOAD".equals(cmd)) {
				File file = fileOf(url(request, values));
				if (file == null) {
					return fault(404, "no file " + url(request, values));
				}
				Answer answer = new Answer(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				String name = values.getOrDefault("filename", file.getName());
				answer.headers.put("Content-Disposition", "attachment; filename=\""
						+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "\"");
				return answer;
			} else if ("PREVIEW".equals(cmd)) {
				File doc = pathOf(url(request, values));
				File[] pages = doc != null && doc.isDirectory() ? doc.listFiles() : new File[0];
				Arrays.sort(pages);
				int page = Integer.parseInt(values.getOrDefault("pagenum", "1"));
				if (page < 1 || page > pages.length) {
					return fault(404, "no page " + page + " of " + url(request, values));
				}
				return new Answer(200, URLConnection.guessContentTypeFromName(pages[page - 1].getName()),
						Files.readAllBytes(pages[page - 1].toPath()));
			} else if ("FORMSUBMIT".equals(cmd)) {
				return new Answer(200, "text/html; charset=UTF-8", responsePage(url(request, values), values)
						.getBytes(StandardCharsets.UTF_8));
			} else if ("EXITAPP".equals(cmd) || "EXITCLIENT".equals(cmd)) {
				return new Answer(200, "text/plain", new byte[0]);
			}
			return fault(400, "unknown command " + cmd);
		} catch (Exception e) {
			return fault(500, String.valueOf(e));
		}
	}

	/**
	 * The "key:value\0" records of a body, keys unescaped ("$dollar", "$colon" as the client
	 * escapes). A form's file comes as its name ("<field>.filename") and its bytes, whose key
	 * ("<field>.data=<length>") tells their length: the file is kept in uploads under its name.
	 */
	private Map<String, String> parseBody(Received request) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		byte[] body = request.body;
		String fileName = "";
		int at = 0;
		while (at < body.length) {
			int end = at;
			while (end < body.length && body[end] != 0 && body[end] != ':') {
				end++;
			}
			String key = new String(body, at, end - at, StandardCharsets.UTF_8);
			if (end == body.length || body[end] == 0 || end == at) {
				// no key: the record is skipped
				while (end < body.length && body[end] != 0) {
					end++;
				}
				at = end + 1;
				continue;
			}
			int start = end + 1;
			int length = key.matches(".*\\.data=\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('=') + 1)) : -1;
			end = length >= 0 ? Math.min(start + length, body.length) : start;
			while (length < 0 && end < body.length && body[end] != 0) {
				end++;
			}
			String value = new String(body, start, end - start, StandardCharsets.UTF_8);
			key = key.replace("$colon", ":").replace("$dollar", "$");
			if (key.endsWith(".filename")) {
				fileName = value;
			}
			if (length >= 0) {
				uploads.put(fileName, Arrays.copyOfRange(body, start, end));
				value = (end - start) + " bytes";
			}
			values.put(key, value);
			at = end + 1;
		}
		return values;
	}

	/** The address a request is for: its url record, else its (url-encoded) url header. */
	private static String url(Received request, Map<String, String> values) {
		String url = values.get("url");
		if (url == null) {
			String encoded = request.header("$url");
			url = encoded.length() > 0 ? URLDecoder.decode(encoded, StandardCharsets.UTF_8) : request.header("url");
		}
		return url;
	}

	/** The app folders, by name; the ones with a config.xml. */
	private List<File> appFolders() {
		List<File> list = new ArrayList<File>();
		File[] files = apps.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (new File(f, "config.xml").isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}

	private File findApp(String appId) {
		for (File f : appFolders()) {
			if (f.getName().equalsIgnoreCase(appId)) {
				return f;
			}
		}
		return null;
	}

	/** The file of an app that the path of url names, or null when there is none. */
	private File fileOf(String url) throws IOException {
		File file = pathOf(url);
		return file != null && file.isFile() ? file : null;
	}

	/** The file or folder inside an app that the path of url names, or null. */
	private File pathOf(String url) throws IOException {
		if (url == null || url.length() == 0) {
			return null;
		}
		String path = URI.create(url.replace(" ", "%20")).getPath();
		if (path == null) {
			return null;
		}
		path = path.startsWith("/") ? path.substring(1) : path;
		int slash = path.indexOf('/');
		File app = slash > 0 ? findApp(path.substring(0, slash)) : null;
		if (app == null) {
			return null;
		}
		File file = new File(app, path.substring(slash + 1));
		boolean inside = file.getCanonicalPath().startsWith(app.getCanonicalPath() + File.separator);
		return inside && file.exists() ? file : null;
	}

	/** The elements of an app's config.xml, by name. */
	private static Map<String, String> config(File app) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(app, "config.xml")).getDocumentElement();
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				values.put(n.getNodeName(), n.getTextContent().trim());
			}
		}
		return values;
	}

	private String appList() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<apps>\r\n");
		for (File app : appFolders()) {
			xml.append("\t<app size=\"").append(pack(app, null).length).append("\">");
			for (Map.Entry<String, String> e : config(app).entrySet()) {
				xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
			xml.append("</app>\r\n");
		}
		return xml.append("</apps>\r\n").toString();
	}

	/** Relative path to MD5 of every file of the app (but its manifest), in path order. */
	private static Map<String, String> digests(File app) throws Exception {
		Map<String, String> map = new TreeMap<String, String>();
		List<File> files = new ArrayList<File>();
		collect(app, files);
		for (File f : files) {
			String path = app.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
			if (!path.equals(MANIFEST)) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
					hex.append(String.format("%02x", b));
				}
				map.put(path, hex.toString());
			}
		}
		return map;
	}

	private static void collect(File dir, List<File> files) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					collect(f, files);
				} else {
					files.add(f);
				}
			}
		}
	}

	/**
	 * The app's package: its files at the top of the zip and MANIFEST.data ("path\tmd5" lines).
	 * Given the client's manifest, only the files that differ from it, with diff.xml naming them
	 * and the files it lists that are gone.
	 */
	private static byte[] pack(File app, byte[] clientManifest) throws Exception {
		Map<String, String> now = digests(app);
		Map<String, String> had = new TreeMap<String, String>();
		if (clientManifest != null) {
			for (String line : new String(clientManifest, StandardCharsets.UTF_8).split("\n")) {
				int tab = line.indexOf('\t');
				if (tab > 0) {
					had.put(line.substring(0, tab), line.substring(tab + 1).trim());
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		StringBuilder manifest = new StringBuilder();
		StringBuilder diff = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<diff>\r\n");
		for (Map.Entry<String, String> e : now.entrySet()) {
			manifest.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
			if (clientManifest == null || !e.getValue().equals(had.get(e.getKey()))) {
				put(zip, e.getKey(), Files.readAllBytes(new File(app, e.getKey()).toPath()));
				diff.append("\t<add filetype=\"file\">").append(escape(e.getKey())).append("</add>\r\n");
			}
		}
		for (String path : had.keySet()) {
			if (!now.containsKey(path)) {
				diff.append("\t<delete filetype=\"file\">").append(escape(path)).append("</delete>\r\n");
			}
		}
		put(zip, MANIFEST, manifest.toString().getBytes(StandardCharsets.UTF_8));
		if (clientManifest != null) {
			put(zip, "diff.xml", diff.append("</diff>\r\n").toString().getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** The page answering a form: each posted field with its value. */
	private static String responsePage(String url, Map<String, String> fields) {
		StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<html>\r\n"
				+ "\t<head>\r\n\t\t<title>Form received</title>\r\n\t</head>\r\n\t<body>\r\n");
		page.append("\t\t<div>The server received ").append(fields.size()).append(" field(s)");
		if (url != null && url.length() > 0) {
			page.append(" for ").append(escape(url));
		}
		page.append(".</div>\r\n");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			page.append("\t\t<div>").append(escape(e.getKey())).append(": ").append(escape(e.getValue()))
					.append("</div>\r\n");
		}
		return page.append("\t\t<a href=\"script:close\">Back</a>\r\n\t</body>\r\n</html>\r\n").toString();
	}

	private static Answer fault(int status, String message) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fault><code>" + status + "</code><message>"
				+ escape(message) + "</message></fault>";
		return new Answer(status, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
