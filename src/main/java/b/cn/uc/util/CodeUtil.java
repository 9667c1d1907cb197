package b.cn.uc.util;

import b.Static;

/**
 * A URL split into scheme, host (with any port) and path, and the URL rules of the browser.
 *
 * A page keeps its links in short form: a link on the page's own origin ("scheme://host") is
 * stored as its path ("/dir/a.html?q"), any other as the full URL. Page.baseUrl is that origin,
 * and resolve(baseUrl, link) turns a stored link back into a full URL.
 */
public final class CodeUtil {
	/** Scheme without "://", lower case; "http" when the URL names none. */
	public String scheme;
	/** Host name, with ":port" when the URL gives one, lower case. */
	public String host;
	/** Path from the first "/" up to any "?" or "#"; "/" when empty. */
	public String path;
	/** "?..." part, or "". */
	private String query;

	static {
		Static.regClass(5);
		cinitclone();
	}

	public CodeUtil(String url) {
		String s = url == null ? "" : url.trim();
		int i = s.indexOf("://");
		// The scheme is taken only when "://" sits at the first ':' after a valid scheme name;
		// "host:8080/x" keeps http and host "host:8080".
		if (i > 0 && schemeEnd(s) == i) {
			this.scheme = s.substring(0, i).toLowerCase();
			s = s.substring(i + 3);
		} else {
			this.scheme = "http";
			// A scheme-relative "//host/p" drops the slashes and takes the host from what follows.
			if (s.startsWith("//")) {
				s = s.substring(2);
			}
		}
		int end = s.length();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '/' || c == '?' || c == '#') {
				end = k;
				break;
			}
		}
		this.host = s.substring(0, end).toLowerCase();
		s = s.substring(end);
		int hash = s.indexOf('#');
		if (hash != -1) {
			s = s.substring(0, hash);
		}
		int q = s.indexOf('?');
		this.query = q == -1 ? "" : s.substring(q);
		this.path = q == -1 ? s : s.substring(0, q);
		if (this.path.length() == 0) {
			this.path = "/";
		}
	}

	private String origin() {
		return new StringBuffer(this.scheme).append("://").append(this.host).toString();
	}

	/** Index of the ':' that ends a leading scheme name, or -1. */
	private static int schemeEnd(String s) {
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == ':') {
				// A ':' in first place names no scheme.
				return i > 0 ? i : -1;
			}
			boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			// The first character must be a letter; later ones may also be digits, '+', '-' or
			// '.'. Text with no ':' has no scheme.
			if (!letter && (i == 0 || !((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.'))) {
				return -1;
			}
		}
		return -1;
	}

	/** Drops "." segments and folds "x/.." pairs in an absolute path; the query is kept as it is. */
	private static String normalizePath(String p) {
		int q = p.indexOf('?');
		int h = p.indexOf('#');
		int cut = q == -1 ? h : (h == -1 ? q : Math.min(q, h));
		String tail = cut == -1 ? "" : p.substring(cut);
		String head = cut == -1 ? p : p.substring(0, cut);
		// Without "/." there is nothing to fold, and the path is returned as given.
		if (head.indexOf("/.") == -1) {
			return p;
		}
		String[] parts = TextUtil.split(head, "/");
		String[] out = new String[parts.length];
		int n = 0;
		// Starts at 1: the part before the leading '/' is skipped.
		for (int i = 1; i < parts.length; i++) {
			String seg = parts[i];
			boolean last = i == parts.length - 1;
			if (seg.equals(".")) {
				// A trailing "." or ".." leaves a trailing slash: "/a/b/.." gives "/a/".
				if (last) {
					out[n++] = "";
				}
			} else if (seg.equals("..")) {
				// ".." at the root is dropped: "/../a" gives "/a".
				if (n > 0) {
					n--;
				}
				if (last) {
					out[n++] = "";
				}
			} else {
				out[n++] = seg;
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append('/').append(out[i]);
		}
		if (sb.length() == 0) {
			sb.append('/');
		}
		return sb.append(tail).toString();
	}

	/** Full URL of ref read against the URL info; a blank ref gives "". */
	public static String resolveUrl(CodeUtil info, String ref) {
		if (ref == null || ref.trim().length() == 0) {
			return "";
		}
		ref = ref.trim();
		// A ref with its own scheme, or one with no base, is returned trimmed and otherwise
		// unchanged.
		if (info == null || !isRelative(ref)) {
			return ref;
		}
		// "//host/p" takes only the base's scheme.
		if (ref.startsWith("//")) {
			return new StringBuffer(info.scheme).append(':').append(ref).toString();
		}
		String path;
		if (ref.charAt(0) == '/') {
			path = ref;
		} else if (ref.charAt(0) == '?') {
			// "?q" keeps the base path and replaces its query; "#f" keeps both path and query.
			path = info.path + ref;
		} else if (ref.charAt(0) == '#') {
			path = info.path + info.query + ref;
		} else {
			// A plain name replaces the last segment: base path "/a/b.html" and "c.html" give
			// "/a/c.html".
			path = info.path.substring(0, info.path.lastIndexOf('/') + 1) + ref;
		}
		return info.origin() + normalizePath(path);
	}

	/** Full URL of ref read against the URL base. */
	public static String resolveUrl(String base, String ref) {
		return resolveUrl(base == null ? null : new CodeUtil(base), ref);
	}

	/** The short form of the link ref on the page described by info, whose origin is baseUrl. */
	public static String resolveUrl(CodeUtil info, String baseUrl, String ref) {
		return toProxyUrl(baseUrl, resolveUrl(info, ref));
	}

	public static String resolveLink(CodeUtil info, String baseUrl, String ref) {
		return toProxyUrl(baseUrl, resolveUrl(info, ref));
	}

	/** The short form of ref on the page described by info. */
	public static String resolvePath(CodeUtil info, String ref) {
		return toProxyUrl(info == null ? null : info.origin(), resolveUrl(info, ref));
	}

	/** A stored (short) link back to a full URL against the page origin base. */
	public static String resolve(String base, String link) {
		return resolveUrl(base, link);
	}

	public static String applyBase(String base, String link) {
		return resolveUrl(base, link);
	}

	/** ref read against a full base URL (a page's base href). */
	public static String combine(String base, String ref) {
		return resolveUrl(base, ref);
	}

	/** A full URL on the origin base shortened to its path; any other URL unchanged. */
	public static String toProxyUrl(String base, String url) {
		if (url == null || base == null || base.length() == 0 || !url.startsWith(base)) {
			return url;
		}
		if (url.length() == base.length()) {
			return "/";
		}
		char c = url.charAt(base.length());
		if (c == '/') {
			return url.substring(base.length());
		}
		if (c == '?' || c == '#') {
			return "/" + url.substring(base.length());
		}
		return url;
	}

	/** True when s names no scheme (a path, "//host/..." or a file name). */
	public static boolean isRelative(String s) {
		return s != null && schemeEnd(s) == -1;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A URL that can be opened: no blanks, and a scheme with something after it. */
	public static boolean isValidUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		url = url.trim();
		for (int i = 0; i < url.length(); i++) {
			// Any space or control character rejects the URL.
			if (url.charAt(i) <= ' ') {
				return false;
			}
		}
		int end = schemeEnd(url);
		if (end == -1) {
			return false;
		}
		if (url.startsWith("://", end)) {
			return new CodeUtil(url).host.length() > 0;
		}
		return end + 1 < url.length();
	}

	/** Text that looks like a web address ("http://...", "www.x.com", "x.com/a"). */
	public static boolean isUrl(String text) {
		if (isEmpty(text)) {
			return false;
		}
		text = text.trim();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) <= ' ') {
				return false;
			}
		}
		int end = schemeEnd(text);
		if (end != -1 && text.startsWith("://", end)) {
			return true;
		}
		String h = new CodeUtil(text).host;
		int dot = h.lastIndexOf('.');
		char c = dot > 0 && dot < h.length() - 1 ? h.charAt(dot + 1) : ' ';
		return c >= 'a' && c <= 'z';
	}

	/** The browser's own pages ("ext:..."), which have no web address. */
	public static boolean isCode(String url) {
		return url != null && url.startsWith("ext:");
	}

	/** Guess: a page of the browser's own whose content is text to share (an "ext:" page). */
	public static boolean isText(String url) {
		return isCode(url);
	}

	/** Guess: an entry whose address is one of the browser's own pages. */
	public static boolean isValidCode(String url) {
		return isCode(url);
	}

	/** Guess: a name that stands for the browser's own pages rather than a web address. */
	public static boolean isCategoryName(String url) {
		return isCode(url);
	}

	/** Text with something besides blanks in it. */
	public static boolean isPlainText(String text) {
		return !isEmpty(text);
	}

	/** An address outside the browser's own pages ("ext:", "u:"): one the address box opens directly. */
	public static boolean isExternal(String url) {
		// Both prefixes are checked on the trimmed text.
		return !isEmpty(url) && !isCode(url.trim()) && !url.trim().startsWith("u:");
	}

	/** URL-encodes s as UTF-8 (letters, digits and "-_.*" stay, ' ' becomes '+'). */
	public static String encode(String s) {
		return encode(s, "UTF-8");
	}

	/** URL-encodes s in charset (the device's own where it lacks charset); null stays null. */
	public static String encode(String s, String charset) {
		if (s == null) {
			return null;
		}
		byte[] b;
		try {
			b = s.getBytes(charset);
		} catch (java.io.UnsupportedEncodingException e) {
			// An unsupported charset falls back to the device's default encoding.
			b = s.getBytes();
		}
		StringBuffer sb = new StringBuffer(b.length + 8);
		for (int i = 0; i < b.length; i++) {
			// Encodes byte by byte: e.g. "a b/é" in UTF-8 gives "a+b%2F%C3%A9".
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '*') {
				sb.append((char) c);
			} else if (c == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}

	/** No static state besides the registration. */
	public static void cinitclone() {
	}

	public static void clears() {
	}
}
