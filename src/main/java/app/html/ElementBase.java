package app.html;

import app.cookie.BufferConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The markup parser behind HtmlTagHandler and WmlRenderer: a lenient tokenizer (tags, attributes,
 * entities, comments, CDATA, raw script/style text) that decodes the stream in the document's
 * charset, keeps the stack of open elements, computes each element's style (node) from the style
 * sheets, and calls onStartTag/onEndTag/onText/handleComment with the tag name and its hash code.
 */
public abstract class ElementBase {

	protected Page page;
	protected BufferConfig cookies;
	protected ResourceLoader loader;
	protected PageSession session;
	/** The computed style of the current element. */
	protected CardPage node;
	/** The text being parsed and its charset; the loader may set charset before the parse. */
	public Document document;
	/**
	 * Structure tags (hash codes): an end tag that is not one of them closes no element past
	 * them.
	 */
	protected int[] tagSet;
	/** While set, the page's own style text is added to recorder, in the order of eventCounter. */
	protected boolean recording;
	protected StyleSheet recorder;
	protected int eventCounter;
	/** Set by a subclass when the content it shows is complete; the parse stops there. */
	protected boolean moved;

	private StyleSheet sheet;
	/** Tags that get no style of their own (they keep their parent's). */
	private int[] plainTags;
	/** The open elements, each { String name, CardPage style, Hashtable attributes }. */
	private Vector open = new Vector();
	private Hashtable attrs;
	private StringBuffer pendingText = new StringBuffer();

	/** Inherited style properties: color, font, font-size/style/weight, line-height, text-align/-decoration. */
	private static final int[] INHERITED = { 4, 7, 8, 9, 10, 12, 16, 17 };
	private static final String[] VOID_TAGS = { "br", "img", "input", "meta", "link", "hr", "base",
			"embed", "area", "col", "param" };
	/** A start tag of one of these closes an open element of the same name at the top. */
	private static final String[] SINGLE_TAGS = { "p", "li", "option", "tr", "td", "th" };

	public ElementBase(Page page, BufferConfig cookies, ResourceLoader loader,
			PageSession session) {
		this.page = page;
		this.cookies = cookies;
		this.loader = loader;
		this.session = session;
		document = new Document();
		node = new CardPage();
	}

	public abstract void onStartTag(String name, int tag);

	public abstract void onEndTag(String name, int tag);

	public abstract void onText(String text);

	public abstract void handleComment(String content);

	/** The value of the current element's attribute, or null when it has none. */
	protected final String attr(String name) {
		return attrs == null ? null : (String) attrs.get(name);
	}

	protected final boolean hasAttr(String name) {
		return attrs != null && attrs.containsKey(name);
	}

	/** The number of open elements around the current one. */
	protected final int depth() {
		return open.size();
	}

	/**
	 * Sets the style sheet the elements are styled from, the tags that get no style, and css, a
	 * sheet of this page that comes after the first; the page's own style text follows.
	 */
	protected final void applyStyles(StyleSheet sheet, int[] tags, String css) {
		this.sheet = sheet;
		plainTags = tags;
		recorder = new StyleSheet();
		recorder.parse(null, css, 0);
		recording = true;
		eventCounter = 1;
		node = new CardPage();
	}

	public void reset() {
		open.removeAllElements();
		attrs = null;
		pendingText.setLength(0);
		node = new CardPage();
		document = new Document();
		tagSet = null;
		sheet = null;
		plainTags = null;
		recorder = null;
		recording = false;
		eventCounter = 0;
		moved = false;
	}

	/** Reads the whole stream and parses it; a read error parses what arrived. */
	protected final void parseStream(InputStream in) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[2048];
			int n;
			// Reads until read returns 0 or -1. An IOException keeps the bytes already buffered.
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
		} catch (IOException e) {
		}
		document.open(buf.toByteArray());
		Document d = document;
		// A set moved stops the scan; the open elements are still closed below, each getting
		// onEndTag.
		while (d.pos < d.text.length() && !moved) {
			String s = d.text;
			int lt = s.indexOf('<', d.pos);
			if (lt < 0)
				lt = s.length();
			if (lt > d.pos) {
				pendingText.append(s.substring(d.pos, lt));
				d.pos = lt;
				continue;
			}
			if (s.startsWith("<!--", lt)) {
				int end = s.indexOf("-->", lt + 4);
				if (end < 0)
					end = s.length();
				// An unterminated comment runs to the end of the text.
				d.pos = Math.min(end + 3, s.length());
				flushText();
				handleComment(s.substring(lt + 4, end));
			} else if (s.startsWith("<![CDATA[", lt)) {
				int end = s.indexOf("]]>", lt + 9);
				if (end < 0)
					end = s.length();
				d.pos = Math.min(end + 3, s.length());
				flushText();
				onText(s.substring(lt + 9, end));
			} else if (s.startsWith("<!", lt) || s.startsWith("<?", lt)) {
				// Doctype and processing instructions are dropped without an event.
				int end = s.indexOf('>', lt);
				d.pos = end < 0 ? s.length() : end + 1;
			} else if (s.startsWith("</", lt)) {
				int end = s.indexOf('>', lt);
				d.pos = end < 0 ? s.length() : end + 1;
				String name = s.substring(lt + 2, end < 0 ? s.length() : end).trim().toLowerCase();
				flushText();
				endElement(name);
			} else if (lt + 1 < s.length() && isNameStart(s.charAt(lt + 1))) {
				readStartTag(lt);
			} else {
				// A '<' not followed by a letter is text, as in "a < b".
				pendingText.append('<');
				d.pos = lt + 1;
			}
		}
		flushText();
		// unclosed elements are closed at the end
		while (!open.isEmpty())
			popElement();
	}

	private void readStartTag(int lt) {
		Document d = document;
		String s = d.text;
		int n = s.length();
		int i = lt + 1;
		while (i < n && s.charAt(i) > ' ' && s.charAt(i) != '>' && s.charAt(i) != '/')
			i++;
		String name = s.substring(lt + 1, i).toLowerCase();
		Hashtable list = new Hashtable();
		boolean empty = false;
		while (i < n) {
			char c = s.charAt(i);
			if (c <= ' ') {
				i++;
			} else if (c == '>') {
				i++;
				break;
			} else if (c == '/') {
				i++;
				if (i < n && s.charAt(i) == '>') {
					empty = true;
					i++;
					break;
				}
			} else {
				int start = i;
				while (i < n && s.charAt(i) > ' ' && "=>/".indexOf(s.charAt(i)) < 0)
					i++;
				String key = s.substring(start, i).toLowerCase();
				while (i < n && s.charAt(i) <= ' ')
					i++;
				// An attribute without '=' gets its own name as value: "checked" gives "checked".
				String value = key;
				if (i < n && s.charAt(i) == '=') {
					i++;
					while (i < n && s.charAt(i) <= ' ')
						i++;
					if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
						int end = s.indexOf(s.charAt(i), i + 1);
						if (end < 0)
							end = n;
						value = s.substring(i + 1, end);
						i = Math.min(end + 1, n);
					} else {
						start = i;
						while (i < n && s.charAt(i) > ' ' && s.charAt(i) != '>')
							i++;
						value = s.substring(start, i);
					}
					value = decodeEntities(value);
				}
				// For a duplicate attribute, the first value wins.
				if (!list.containsKey(key))
					list.put(key, value);
			}
		}
		d.pos = i;
		flushText();
		// Void tags get onStartTag and onEndTag at once and are never pushed.
		startElement(name, list, empty || indexOf(VOID_TAGS, name) >= 0);
		// script and style hold raw text up to their end tag
		if (!empty && ("script".equals(name) || "style".equals(name))) {
			s = d.text;
			n = s.length();
			String low = s.toLowerCase();
			// The end tag stays in the text, so the next pass closes the element normally.
			int end = low.indexOf("</" + name, d.pos);
			if (end < 0)
				end = n;
			String raw = s.substring(d.pos, end).trim();
			// Comment markers that wrap script or style text are removed.
			if (raw.startsWith("<!--"))
				raw = raw.substring(4);
			if (raw.endsWith("-->"))
				raw = raw.substring(0, raw.length() - 3);
			d.pos = end;
			if (raw.trim().length() > 0)
				onText(raw);
		}
	}

	private void startElement(String name, Hashtable list, boolean empty) {
		// Closes only when the same tag is on top: "<li>a<li>b" gives two siblings.
		if (!open.isEmpty() && indexOf(SINGLE_TAGS, name) >= 0
				&& name.equals(((Object[]) open.lastElement())[0]))
			popElement();
		CardPage parent = open.isEmpty() ? new CardPage() : (CardPage) ((Object[]) open.lastElement())[1];
		int tag = name.hashCode();
		CardPage style = parent;
		// Plain tags share the parent's CardPage object itself, not a copy.
		if (!contains(plainTags, tag)) {
			style = new CardPage();
			if (sheet != null)
				sheet.apply(style, name, list);
			if (recorder != null)
				recorder.apply(style, name, list);
			String inline = (String) list.get("style");
			if (inline != null)
				style.addDeclarations(page.url, inline);
			for (int i = 0; i < INHERITED.length; i++) {
				int p = INHERITED[i];
				// Inherited values are copied only where the element sets nothing itself.
				if (style.unitOf(p) < 0 && parent.unitOf(p) >= 0)
					style.set(p, parent.get(p), (byte) parent.unitOf(p));
			}
		}
		node = style;
		attrs = list;
		onStartTag(name, tag);
		if (empty) {
			onEndTag(name, tag);
			node = parent;
		} else {
			open.addElement(new Object[] { name, style, list });
		}
	}

	/** Closes the open element name and those opened inside it; a stray end tag is dropped. */
	private void endElement(String name) {
		boolean structure = contains(tagSet, name.hashCode());
		for (int i = open.size() - 1; i >= 0; i--) {
			String openName = (String) ((Object[]) open.elementAt(i))[0];
			if (openName.equals(name)) {
				while (open.size() > i)
					popElement();
				return;
			}
			// A non-structure end tag looks no further than the nearest open structure element; if
			// its start lies outside, it is dropped. A structure end tag closes through
			// everything.
			if (!structure && contains(tagSet, openName.hashCode()))
				return;
		}
	}

	private void popElement() {
		Object[] e = (Object[]) open.lastElement();
		open.removeElementAt(open.size() - 1);
		node = (CardPage) e[1];
		attrs = (Hashtable) e[2];
		String name = (String) e[0];
		onEndTag(name, name.hashCode());
		// After a close, node is the style of the new top element.
		node = open.isEmpty() ? new CardPage() : (CardPage) ((Object[]) open.lastElement())[1];
	}

	/** Hands on the text read since the last tag, with white space collapsed and entities decoded. */
	private void flushText() {
		if (pendingText.length() == 0)
			return;
		StringBuffer out = new StringBuffer();
		boolean space = false;
		boolean content = false;
		for (int i = 0; i < pendingText.length(); i++) {
			char c = pendingText.charAt(i);
			// Any run of blanks or control characters becomes one space, at the edges too.
			// Whitespace-only text is dropped.
			if (c <= ' ') {
				space = true;
			} else {
				if (space)
					out.append(' ');
				out.append(c);
				space = false;
				content = true;
			}
		}
		if (space)
			out.append(' ');
		pendingText.setLength(0);
		if (content)
			onText(decodeEntities(out.toString()));
	}

	static String decodeEntities(String s) {
		int amp = s.indexOf('&');
		if (amp < 0)
			return s;
		StringBuffer out = new StringBuffer();
		int pos = 0;
		while (amp >= 0) {
			out.append(s.substring(pos, amp));
			int semi = s.indexOf(';', amp);
			// An entity counts only with a ';' within 10 characters; otherwise the '&' stays
			// literal.
			int c = semi < 0 || semi - amp > 10 ? -1 : entity(s.substring(amp + 1, semi));
			if (c < 0) {
				out.append('&');
				pos = amp + 1;
			} else {
				out.append((char) c);
				pos = semi + 1;
			}
			amp = s.indexOf('&', pos);
		}
		return out.append(s.substring(pos)).toString();
	}

	private static int entity(String name) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X"))
				return Integer.parseInt(name.substring(2), 16);
			if (name.startsWith("#"))
				return Integer.parseInt(name.substring(1));
		} catch (NumberFormatException e) {
			return -1;
		}
		String[] names = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg", "middot",
				"yen", "laquo", "raquo" };
		int[] chars = { '&', '<', '>', '"', '\'', ' ', 0xA9, 0xAE, 0xB7, 0xA5, 0xAB, 0xBB };
		int i = indexOf(names, name);
		return i < 0 ? -1 : chars[i];
	}

	private static boolean isNameStart(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	private static int indexOf(String[] list, String s) {
		for (int i = 0; i < list.length; i++)
			if (list[i].equals(s))
				return i;
		return -1;
	}

	private static boolean contains(int[] list, int tag) {
		if (list != null)
			for (int i = 0; i < list.length; i++)
				if (list[i] == tag)
					return true;
		return false;
	}

	/** The bytes of a page and their decoded text. */
	public static final class Document {

		/** The charset the server named; empty when it named none. */
		public String charset;
		/** The charset the text is decoded with. */
		public String encoding;
		String text = "";
		int pos;
		private byte[] bytes;
		/** The length of a byte order mark before the text. */
		private int skip;

		/**
		 * Decodes the bytes in charset, else in the charset of an XML declaration, else in
		 * UTF-8.
		 */
		void open(byte[] data) {
			bytes = data;
			// A UTF-8 byte order mark is skipped and remembered in skip.
			int start = skip = data.length >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB
					&& data[2] == (byte) 0xBF ? 3 : 0;
			encoding = charset;
			if (encoding == null || encoding.length() == 0) {
				encoding = "UTF-8";
				// The head is decoded in the platform default. The character after "encoding=" is
				// taken as the quote, so encoding="ISO-8859-1" gives ISO-8859-1.
				String head = new String(data, 0, Math.min(data.length, 200));
				int decl = head.indexOf("encoding=");
				if (head.startsWith("<?xml", start) && decl > 0 && decl + 10 < head.length()) {
					int end = head.indexOf(head.charAt(decl + 9), decl + 10);
					if (end > 0)
						encoding = head.substring(decl + 10, end);
				}
			}
			try {
				text = new String(data, start, data.length - start, encoding);
			} catch (UnsupportedEncodingException e) {
				encoding = "UTF-8";
				try {
					text = new String(data, start, data.length - start, encoding);
				} catch (UnsupportedEncodingException e2) {
					text = new String(data, start, data.length - start);
				}
			}
			pos = 0;
		}

		/** Decodes the rest of the text, decoded in from until now, in to. */
		public void switchEncoding(String from, String to) throws UnsupportedEncodingException {
			// The bytes used are the parsed prefix re-encoded in from, plus the mark. This holds
			// when from reproduces the original bytes; the result is capped at the byte count.
			int used = skip + text.substring(0, pos).getBytes(from).length;
			if (used > bytes.length)
				used = bytes.length;
			String rest = new String(bytes, used, bytes.length - used, to);
			text = text.substring(0, pos) + rest;
			encoding = to;
		}
	}
}
