package app.html;

import b.Static;
import b.cn.uc.io.DecryptStream;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;
import app.cookie.BufferConfig;
import app.cookie.CachedHttpConnection;
import app.cookie.CookieManager;
import browser.cn.uc.dom.request.RequestManager;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import files.application.app.AppSettings;
import files.application.app.BackgroundJob;
import files.application.app.BookmarkItem;
import files.application.app.DownloadManager;
import files.application.app.StringTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * The load of one page, and the codec of the navigation data's node trees.
 *
 * A load (RequestManager.load) reads FormUtil's request array: in open mode 1 (direct) the page
 * is fetched over HTTP from its site, cookies and User-Agent sent, Set-Cookie kept, redirects
 * followed, a form sent as a query, a urlencoded body or a multipart body; the body goes to the
 * WML or the HTML parser by its content type, the parser's images and style sheets are fetched
 * as sub-requests (ResourceLoader), and the finished page goes on top of its window. Open mode 0
 * goes through the vendor's server, which can't be had: such a load fails like any other.
 *
 * The navigation data (NaviManager, ShortcutStore) are trees of BookmarkItem nodes: a node has a
 * field number (id), a mode (1 optional, 2 required, 3 repeated: further values chained through
 * next) and a type (1 int, 12 string, 13 bytes, 14 a message whose value is an Object[] of
 * fields). A message is written as its fields, each a byte id, a byte type and the value (int;
 * UTF; int length and bytes; a message), and a 0 byte after the last one.
 */
public final class PageSession implements Runnable {

	/** The address being loaded (after redirects); a meta refresh without url reloads it. */
	public String currentUrl;
	/** The page shown when the load began; a WML prev task goes back to it. */
	public Page currentPage;
	/** The link with the lowest number as its text (a parser sets both). */
	public byte[] bestLink;
	public LayoutBox bestLinkNode;
	/** The state of this transfer, given to the parser. */
	public BufferConfig cacheItem;
	/** The charset the response's Content-Type named, "" when none. */
	public String charset;

	private AppContext context;
	private CardWindow window;
	private Page page;
	private DataInputStream in;
	private DecryptStream decrypt;
	/** The kind of stream read (2: a page of the navigation data). */
	private int mode;

	private Object[] request;
	private ResourceLoader loader;
	/** The WML card's parser: its events and timer run once the card is shown. */
	private WmlRenderer deck;
	private boolean active;
	private boolean cancelled;

	/** Longest wait for a page's images before it is laid out, ms. */
	private static final long IMAGE_WAIT = 15000L;
	private static final String MULTIPART_BOUNDARY = "FlPm4LpSXsE";

	static {
		Static.regClass(28);
		cinitclone();
	}

	public PageSession(AppContext context, CardWindow window, Page page, DataInputStream in,
			DecryptStream decrypt) {
		this(context, window, page, in, decrypt, 0);
	}

	public PageSession(AppContext context, CardWindow window, Page page, DataInputStream in,
			DecryptStream decrypt, int mode) {
		this.context = context;
		this.window = window;
		this.page = page;
		this.in = in;
		this.decrypt = decrypt;
		this.mode = mode;
		this.charset = "";
	}

	/**
	 * A load of request (FormUtil's Object[14]) for origin (FormUtil.wrapItem: window, page shown,
	 * mode, page to fill).
	 */
	public PageSession(Object[] request, Object[] origin) {
		// Origin holds the window at 0, the page shown at 1 and the page to fill at 3. Mode 1
		// marks a load.
		this(AppContext.getInstance(), origin == null ? null : (CardWindow) origin[0],
				origin == null ? null : (Page) origin[3], null, null, 1);
		this.request = request;
		this.currentPage = origin == null ? null : (Page) origin[1];
	}

	// ============================================================= the load

	public final void start() {
		// Set before the thread starts, so isActive is true as soon as start returns.
		active = true;
		new Thread(this).start();
	}

	public final boolean isActive() {
		return active;
	}

	/** The page is not shown when its load ends. */
	public final void cancel() {
		cancelled = true;
		if (cacheItem != null) {
			cacheItem.setAborted(true);
		}
		if (loader != null) {
			loader.stop();
		}
	}

	public final void run() {
		if (window == null && context != null) {
			window = context.getWindow();
		}
		try {
			String url = (String) request[0];
			int[] options = (int[]) request[9];
			cacheItem = new BufferConfig(request);
			if (window != null) {
				// The window's state is reset in finally only while pendingEffect still holds this
				// cacheItem. A later load that took the window keeps its state.
				window.pendingEffect = cacheItem;
				window.setState(1);
			}
			if (context != null) {
				context.showStatus(TextUtil.concat(StringTable.get(188), url));
			}
			// Open mode 0 asks the vendor's server for the page; that server is not available.
			if (options[0] != 1 || TextUtil.isEmpty(url)) {
				// This is caught below like any failed load: the status is cleared and tip 182 is
				// shown.
				throw new IOException("no server for open mode " + options[0]);
			}
			if (page == null) {
				page = FormUtil.pageFor(options[0]);
			}
			load(url, options[2], options[3]);
			if (!cancelled) {
				show();
			}
		} catch (Throwable t) {
			if (!cancelled && context != null) {
				context.clearStatus();
				context.showTip(StringTable.get(182));
			}
		} finally {
			active = false;
			if (loader != null) {
				loader.stop();
			}
			if (window != null && window.pendingEffect == cacheItem) {
				window.setState(0);
			}
			// Runs on success, failure and cancel alike.
			RequestManager.getInstance().finished(this);
		}
	}

	private void load(String url, int method, int enctype) throws IOException {
		String[] names = (String[]) request[5];
		String[] values = (String[]) request[6];
		String formCharset = TextUtil.isEmpty((String) request[1]) ? "UTF-8" : (String) request[1];
		String card = null;
		// The fragment names a WML card. It is kept apart and never sent to the server.
		int hash = url.indexOf('#');
		if (hash != -1) {
			card = url.substring(hash + 1);
			url = url.substring(0, hash);
		}
		String httpMethod = "GET";
		String contentType = null;
		byte[] body = null;
		if (method == 1) {
			httpMethod = "POST";
			if (enctype == 1) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				HtmlTagHandler.writeMultipartForm(names == null ? new String[0] : names,
						values == null ? new String[0] : values, formCharset, out,
						currentPage == null ? page : currentPage, cacheItem);
				body = out.toByteArray();
				contentType = TextUtil.concat("multipart/form-data; boundary=", MULTIPART_BOUNDARY);
			} else {
				body = TextUtil.toBytes(encodeForm(names, values, formCharset));
				contentType = "application/x-www-form-urlencoded";
			}
		} else if (names != null && names.length > 0) {
			// Form fields go into the query, appended with '&' when the url already has one.
			url = TextUtil.concat(url, url.indexOf('?') == -1 ? "?" : "&", encodeForm(names, values, formCharset));
		}
		Object[] response = fetch(url, httpMethod, contentType, body, (String) request[10], true);
		if (response == null) {
			// A file, not a page: the downloads fetch it; this load ends without a page.
			cancelled = true;
			if (context != null) {
				context.clearStatus();
			}
			return;
		}
		if (cancelled) {
			return;
		}
		charset = (String) response[2];
		parse((String) response[0], (String) response[1], (byte[]) response[3], card);
	}

	/** Gives body to the parser its content type names and lays the page out. */
	private void parse(String url, String type, byte[] body, String card) throws IOException {
		boolean wml = type.indexOf("wml") != -1;
		if (type.length() == 0) {
			// No type named: a WML deck is known by its root element.
			wml = new String(body, 0, Math.min(body.length, 512)).indexOf("<wml") != -1;
		} else if (DownloadManager.isDownload(type)) {
			// Only a GET answered 2xx is diverted to the downloads in fetch, so a file reached any
			// other way fails the load here.
			throw new IOException(type);
		}
		currentUrl = url;
		page.setUrl(card == null ? url : TextUtil.concat(url, "#", card));
		page.setViewport(0, AppContext.headerHeight, AppContext.screenWidth, AppContext.footerTop - AppContext.headerHeight);
		page.setSize(AppContext.contentWidth, AppContext.footerTop - page.offsetY);
		if (type.startsWith("image/")) {
			// An image's own address: a page of that one image, its bytes the ones just read.
			page.initTreeDefault();
			page.valueBytes.setElementAt(body, page.addAnchor(TextUtil.toBytes(url), null, null));
			page.closeTreeDefault();
			return;
		}
		// The loader exists before the parser runs, because request hands it the parser's images
		// and ads.
		loader = new ResourceLoader(this, page);
		InputStream stream = new ByteArrayInputStream(body);
		if (wml) {
			page.enableFlag(4);
			page.enableFlag(5);
			WmlRenderer renderer = deck = new WmlRenderer(page, cacheItem, loader, this);
			renderer.document.charset = charset;
			renderer.load(stream, card);
		} else {
			HtmlTagHandler handler = new HtmlTagHandler(page, cacheItem, loader, this);
			handler.document.charset = charset;
			handler.parse(stream, url);
		}
		// Layout waits for the images for at most 15 s.
		loader.waitDone(IMAGE_WAIT);
		page.closeTreeDefault();
		// What Page.load gives a page in the server's format: its url and its position.
		page.attrs = new Object[12];
		page.attrs[0] = page.url;
		page.attrs[9] = new int[1];
	}

	/** The loaded page goes on top of its window. */
	private void show() {
		if (window != null) {
			window.pushCard(page);
		}
		if (context != null) {
			context.clearStatus();
			context.refreshPage();
		}
		for (int i = 0; deck != null && deck.events != null && i < deck.events.size(); i++) {
			WmlTask task = (WmlTask) deck.events.elementAt(i);
			if ("onenterforward".equals(task.event)) {
				runTask(task);
				return;
			}
			// Timer tasks listed before an onenterforward task have already started when the
			// return above stops the loop.
			if ("ontimer".equals(task.event) && deck.timerValue >= 0) {
				new BackgroundJob(25, new Object[] { this, task }).start();
			}
		}
	}

	/** BackgroundJob 25: the card's timer runs out; its ontimer task runs if the card is still shown. */
	public final void runTimer(WmlTask task) {
		try {
			// An interrupt cuts the wait short; the check below still decides.
			Thread.sleep(deck.timerValue * 1000L);
		} catch (InterruptedException e) {
		}
		// The task runs only while this page is still on top of the window.
		if (window != null && window.getPage() == page) {
			runTask(task);
		}
	}

	/** A card event's task opens its request (the form block the parser kept) as a followed link does. */
	private void runTask(WmlTask task) {
		Object[] next = page.nodeIndex.describeBlock((Vector) page.blockLists.elementAt(task.handle));
		if (next != null && context != null) {
			// next[9] is the request's options array; [0] is its open mode.
			context.openRequest(next, FormUtil.wrapItem(window, page, 0, FormUtil.pageFor(((int[]) next[9])[0])));
		}
	}

	/**
	 * A parser's sub-request: {int[]{kind[, index]}, url or ad text}. Kind 1 an image for
	 * page.valueBytes[index], 2 a style sheet (fetched here, handed to the parser), 3 and 4 an ad
	 * (the parser waits on itself until it is notified). Returns whether the parser is to wait
	 * for a notify; a style sheet is read before this returns, so it never is.
	 */
	public final boolean request(Object[] sub, Object parser, boolean queue) {
		if (sub == null || !(sub[0] instanceof int[])) {
			// The transcoding request of an ExtraProxy comment needs the vendor's server.
			return false;
		}
		int kind = ((int[]) sub[0])[0];
		if (kind == 1 || kind == 2) {
			// A link the parser keeps in short form (a path on the page's site) is made whole.
			sub = new Object[] { sub[0], CodeUtil.resolveUrl(currentUrl, (String) sub[1]) };
		}
		if (kind == 2) {
			try {
				// The sheet is fetched on the calling parser's thread, with the page as referer.
				Object[] css = fetch((String) sub[1], "GET", null, null, currentUrl);
				String text = decode((byte[]) css[3], (String) css[2]);
				if (parser instanceof HtmlTagHandler) {
					((HtmlTagHandler) parser).recordEvent((String) css[0], text);
				}
			} catch (Throwable t) {
			}
			return false;
		}
		// There is no loader for an image page or before parsing starts.
		if (loader == null) {
			return false;
		}
		loader.add(sub, parser);
		return kind == 3 || kind == 4;
	}

	/** A new page is being parsed: the images still loading for other pages are dropped. */
	public final void stopLoading() {
		ResourceLoader.stopOthers(loader);
	}

	// ============================================================= HTTP

	/**
	 * Fetches url with method, body (of contentType) and referer, following redirects:
	 * {final url, content type, charset, body}. Throws when the page can't be had.
	 */
	static Object[] fetch(String url, String method, String contentType, byte[] body, String referer)
			throws IOException {
		return fetch(url, method, contentType, body, referer, false);
	}

	/**
	 * As fetch; for a page load (page true) a GET answered with a file that is no page goes to
	 * the downloads, and null is returned.
	 */
	private static Object[] fetch(String url, String method, String contentType, byte[] body, String referer,
			boolean page) throws IOException {
		for (int redirects = 0; ; redirects++) {
			HttpConnection conn = open(url, method, contentType, body, referer);
			InputStream stream = null;
			try {
				int code = conn.getResponseCode();
				String host = new CodeUtil(url).host;
				if (AppSettings.allowCookies) {
					// Cookies are saved from every response, redirects included, so a cookie set
					// on a redirect goes to the next hop.
					CookieManager.getInstance().saveFromResponse(host, conn);
				}
				String location = conn.getHeaderField("Location");
				// Five redirects are followed. A sixth 3xx is returned as a page.
				if (code >= 300 && code < 400 && TextUtil.notEmpty(location) && redirects < 5) {
					url = CodeUtil.resolveUrl(url, location.trim());
					// Only 307 and 308 keep the method and the body; any other redirect becomes a
					// body-less GET.
					if (code != 307 && code != 308) {
						method = "GET";
						body = null;
						contentType = null;
					}
					// The finally block closes this hop's stream and connection before the next
					// one opens.
					continue;
				}
				// An error answer (404 ...) that carries a page is shown like any other.
				if (code < 200) {
					throw new IOException("HTTP " + code);
				}
				String[] type = TextUtil.splitContentType(conn.getType());
				if (page && "GET".equals(method) && code < 300 && DownloadManager.isDownload(type[0])) {
					DownloadManager.add(url, referer);
					return null;
				}
				stream = conn.openInputStream();
				byte[] data = TextUtil.readAll(stream, -1, 1024);
				// readAll's null becomes an empty body, so parse never sees null.
				return new Object[] { url, type[0], type[1], data == null ? new byte[0] : data };
			} finally {
				TextUtil.close(stream);
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A connection to url in direct mode, its request headers set and any body written. */
	private static HttpConnection open(String url, String method, String contentType, byte[] body,
			String referer) throws IOException {
		CodeUtil info = new CodeUtil(url);
		// Read as (neither http nor https) or no host.
		if (!"http".equals(info.scheme) && !"https".equals(info.scheme) || info.host.length() == 0) {
			throw new IOException(url);
		}
		HttpConnection conn = CachedHttpConnection.open(TextUtil.concat(info.scheme, "://"), info.host,
				pathOf(url), null, true);
		if (conn == null) {
			throw new IOException(url);
		}
		conn.setRequestMethod(method);
		RequestManager manager = RequestManager.getInstance();
		conn.setRequestProperty("User-Agent",
				TextUtil.concat(manager.getAgentName(), "/", manager.getAgentVersion()));
		conn.setRequestProperty("Accept",
				"text/vnd.wap.wml, application/vnd.wap.xhtml+xml, application/xhtml+xml, text/html, text/css, image/png, image/gif, image/jpeg, */*");
		if (AppSettings.keepAlive) {
			conn.setRequestProperty("Connection", "Keep-Alive");
		}
		// An "ext:" referer is never sent.
		if (TextUtil.notEmpty(referer) && !referer.startsWith("ext:")) {
			conn.setRequestProperty("Referer", referer);
		}
		if (AppSettings.allowCookies) {
			CookieManager.getInstance().applyCookies(info.host, info.path, conn);
		}
		// The body is written here, so fetch's getResponseCode sends a complete request.
		if (body != null) {
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.openOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}

	/** The part of url after its host: path and query, without any fragment; "/" at least. */
	private static String pathOf(String url) {
		int start = url.indexOf("://");
		start = start == -1 ? 0 : start + 3;
		int i = start;
		while (i < url.length() && "/?#".indexOf(url.charAt(i)) == -1) {
			i++;
		}
		String path = url.substring(i);
		int hash = path.indexOf('#');
		if (hash != -1) {
			path = path.substring(0, hash);
		}
		if (path.length() == 0 || path.charAt(0) != '/') {
			path = TextUtil.concat("/", path);
		}
		return path;
	}

	/** name=value pairs joined by '&', each part URL-encoded in charset. */
	private static String encodeForm(String[] names, String[] values, String charset) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; names != null && i < names.length; i++) {
			// Example: names {"a", "", "b"} with values {"1", "2"} give "a=1&b="; unnamed fields
			// are dropped.
			if (TextUtil.isEmpty(names[i])) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(CodeUtil.encode(names[i], charset)).append('=');
			sb.append(values == null || i >= values.length || values[i] == null ? "" : CodeUtil.encode(values[i], charset));
		}
		return sb.toString();
	}

	private static String decode(byte[] data, String charset) {
		try {
			return new String(data, TextUtil.isEmpty(charset) ? "UTF-8" : charset);
		} catch (IOException e) {
			// An unknown charset throws UnsupportedEncodingException, an IOException, so the
			// platform default is used instead.
			return new String(data);
		}
	}

	// ============================================================= pages of the navigation data

	/**
	 * Renders a page of the navigation data from the stream this session was made with. That
	 * stream is in the format of the vendor's server, which no code here fixes: nothing is read
	 * from it and the page stays without content (AppContext then builds the home page from
	 * NaviManager's own blocks).
	 */
	public final void render(BookmarkItem layout, Object arg) {
	}

	/** Lays out what was built into the page, if anything. */
	public final void layout() {
		if (page != null) {
			page.closeTreeDefault();
		}
	}

	public final void close() {
		TextUtil.close(in);
		TextUtil.close(decrypt);
	}

	/**
	 * Reads navigation entries into table: an int count, then each entry as AppSettings stores
	 * them ("G"): table key, key, label, url (UTF), long stamp, int maxAge, byte type, boolean
	 * matched, byte mode, int length and the payload. An entry without url takes cacheItem's
	 * default address; an entry the table already holds with a payload is kept.
	 */
	public final void readInto(Hashtable table) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			String key = in.readUTF();
			String label = in.readUTF();
			String url = in.readUTF();
			long stamp = in.readLong();
			int maxAge = in.readInt();
			byte type = in.readByte();
			boolean matched = in.readBoolean();
			byte flag = in.readByte();
			// Every field is read before any skip, so the stream stays aligned for the next entry.
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			if (TextUtil.isEmpty(url) && cacheItem != null && TextUtil.notEmpty(cacheItem.defaultUrl)) {
				url = cacheItem.defaultUrl;
			}
			BookmarkItem item = (BookmarkItem) table.get(name);
			if (item == null) {
				item = new BookmarkItem();
				item.key = key;
				item.label = label;
				item.slots = new Object[] { url, new Long(stamp) };
				item.maxAge = maxAge;
				item.type = type;
				item.matched = matched;
				item.mode = flag;
				table.put(name, item);
			} else if (item.value instanceof byte[]) {
				continue;
			}
			item.value = payload;
		}
	}

	// ============================================================= node-tree codec

	public static void serialize(DataOutputStream out, BookmarkItem node) throws IOException {
		writeFields(out, node == null ? null : node.value);
	}

	/** The same coding as serialize (ShortcutStore's request body). */
	public static void writeSession(DataOutputStream out, BookmarkItem node) throws IOException {
		serialize(out, node);
	}

	private static void writeFields(DataOutputStream out, Object value) throws IOException {
		if (value instanceof Object[]) {
			Object[] fields = (Object[]) value;
			for (int i = 0; i < fields.length; i++) {
				for (BookmarkItem field = (BookmarkItem) fields[i]; field != null; field = field.next) {
					writeField(out, field);
				}
			}
		}
		// A null or non-array value writes only this end byte, an empty message.
		out.writeByte(0);
	}

	/** A field without a value (or a chain's empty head) is left out. */
	private static void writeField(DataOutputStream out, BookmarkItem field) throws IOException {
		Object value = field.value;
		// Id 0 would read as the end of the message. Ids above 127 read back negative through
		// readByte and match no field.
		if (value == null || field.id <= 0) {
			return;
		}
		switch (field.type) {
		case 1:
			out.writeByte(field.id);
			out.writeByte(1);
			// A non-Integer value is parsed from its text.
			out.writeInt(value instanceof Integer ? ((Integer) value).intValue() : TextUtil.parseInt(value.toString()));
			break;
		case 12:
			out.writeByte(field.id);
			out.writeByte(12);
			out.writeUTF(value.toString());
			break;
		case 13:
			if (value instanceof byte[]) {
				out.writeByte(field.id);
				out.writeByte(13);
				out.writeInt(((byte[]) value).length);
				out.write((byte[]) value);
			}
			break;
		case 14:
			if (value instanceof Object[]) {
				out.writeByte(field.id);
				out.writeByte(14);
				writeFields(out, value);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads a message into node, whose value is the Object[] of the fields expected (the query):
	 * each field read fills the expected field of its id (a repeated one chains a copy through
	 * next), fields not expected are skipped, and an expected field that did not come is left
	 * without a value. The end of the data ends the message too.
	 */
	public static void deserialize(DataInputStream in, BookmarkItem node) throws IOException {
		readFields(in, node);
	}

	private static void readFields(DataInputStream in, BookmarkItem node) throws IOException {
		if (!(node.value instanceof Object[])) {
			node.value = new Object[0];
		}
		Object[] fields = (Object[]) node.value;
		// Templates are copied before reading, because the first value of a repeated field fills
		// the field itself.
		BookmarkItem[] templates = new BookmarkItem[fields.length];
		BookmarkItem[] last = new BookmarkItem[fields.length];
		for (int i = 0; i < fields.length; i++) {
			BookmarkItem field = (BookmarkItem) fields[i];
			if (field != null && field.mode == 3) {
				templates[i] = copyQuery(field);
			}
		}
		while (true) {
			int id;
			try {
				// Only an end of data between fields ends the message. An end inside a value
				// throws.
				id = in.readByte();
			} catch (EOFException e) {
				break;
			}
			if (id == 0) {
				break;
			}
			int type = in.readByte();
			int index = -1;
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null && ((BookmarkItem) fields[i]).id == id) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				// An unexpected field is read into a throwaway node just to skip it. A nested
				// message's fields are all skipped, since the throwaway expects none.
				readValue(in, type, new BookmarkItem());
				continue;
			}
			BookmarkItem target = (BookmarkItem) fields[index];
			if (last[index] == null) {
				last[index] = target;
			} else if (templates[index] != null) {
				target = copyQuery(templates[index]);
				last[index].next = target;
				last[index] = target;
			} else {
				// A non-repeated field that comes twice keeps the later value.
				target = last[index];
			}
			readValue(in, type, target);
		}
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null && last[i] == null) {
				((BookmarkItem) fields[i]).value = null;
			}
		}
	}

	private static void readValue(DataInputStream in, int type, BookmarkItem target) throws IOException {
		switch (type) {
		case 1:
			target.value = new Integer(in.readInt());
			break;
		case 12:
			target.value = in.readUTF();
			break;
		case 13:
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			target.value = bytes;
			break;
		case 14:
			readFields(in, target);
			break;
		default:
			// An unknown type has no known length, so the rest of the message can't be skipped.
			throw new IOException("field type " + type);
		}
	}

	/** The shape of a query node (id, mode, type, expected fields), without values. */
	private static BookmarkItem copyQuery(BookmarkItem node) {
		BookmarkItem copy = new BookmarkItem();
		copy.id = node.id;
		copy.mode = node.mode;
		copy.type = node.type;
		// Values and next are not copied.
		if (node.value instanceof Object[]) {
			Object[] fields = (Object[]) node.value;
			Object[] copies = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null) {
					copies[i] = copyQuery((BookmarkItem) fields[i]);
				}
			}
			copy.value = copies;
		}
		return copy;
	}

	/** Field index of the message node, or null when the message has no value there. */
	public static BookmarkItem get(BookmarkItem node, int index) {
		if (node != null && node.value instanceof Object[]) {
			Object[] fields = (Object[]) node.value;
			if (index >= 0 && index < fields.length) {
				BookmarkItem field = (BookmarkItem) fields[index];
				if (field != null && field.value != null) {
					return field;
				}
			}
		}
		return null;
	}

	/** The entry key of table read into query, or null. */
	public static BookmarkItem find(Hashtable table, String key, BookmarkItem query) {
		Vector found = search(table, key, query);
		return found == null || found.isEmpty() ? null : (BookmarkItem) found.elementAt(0);
	}

	/** A vector holding the entry key of table read into query; null when there is none. */
	public static Vector search(Hashtable table, String key, BookmarkItem query) {
		Vector found = new Vector(1);
		return readEntry(found, table, key, query) ? found : null;
	}

	/** As search, in the navigation table of context, adding to results (which is returned). */
	public static Vector searchWith(Vector results, String key, BookmarkItem query, AppContext context) {
		if (results == null) {
			results = new Vector(1);
		}
		if (context != null && context.naviManager != null) {
			readEntry(results, context.naviManager.naviTable, key, query);
		}
		return results;
	}

	private static boolean readEntry(Vector results, Hashtable table, String key, BookmarkItem query) {
		if (table == null || key == null || query == null) {
			return false;
		}
		BookmarkItem entry = (BookmarkItem) table.get(key);
		if (entry == null || !(entry.value instanceof byte[])) {
			return false;
		}
		try {
			// The caller's query node is filled in place and added to results. A later read into
			// the same query changes what results holds.
			deserialize(new DataInputStream(new ByteArrayInputStream((byte[]) entry.value)), query);
		} catch (IOException e) {
			// Malformed data leaves the query partly filled.
			return false;
		}
		results.addElement(query);
		return true;
	}

	public static void cinitclone() {
	}

	public static void clears() {
	}
}
