package b.cn.uc.util;

import b.Static;

import files.application.app.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Static helpers of the browser: font metrics, line breaking, byte and bit packing, strings,
 * streams, images, dates and properties.
 *
 * A font id is style * 3 + size, with style the Font style bits (0..7, bold 1, italic 2,
 * underlined 4) and size 0 small, 1 medium, 2 large; so ids 0, 1, 2 are the plain small, medium
 * and large fonts (AppSettings.fontSize values) and styleOf(Font.STYLE_PLAIN, Font.SIZE_SMALL) is 0.
 *
 * Strings in the page records are a two-byte length followed by their UTF-8 bytes.
 */
public final class TextUtil {
	private static final int FONT_COUNT = 24;
	private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

	/** Added to y when text of a font id is drawn with the TOP anchor; filled by initMetrics. */
	public static int[] baselineOffsets;
	/** Marks an image that could not be had; made by init. */
	public static Image emptyImage;

	private static Font[] fonts;
	private static Random random;

	static {
		Static.regClass(4);
		cinitclone();
	}

	private TextUtil() {
	}

	public static void cinitclone() {
		baselineOffsets = new int[FONT_COUNT];
		fonts = new Font[FONT_COUNT];
		random = new Random();
		emptyImage = null;
	}

	/**
	 * fontAt and randomToken rebuild their tables when used, but baselineOffsets comes back only
	 * through initMetrics.
	 */
	public static void clears() {
		baselineOffsets = null;
		fonts = null;
		random = null;
		emptyImage = null;
	}

	// ---------------------------------------------------------------- start-up and state

	/** Start-up: builds the font metrics and the empty-image marker. */
	public static void init() {
		initMetrics();
		// The marker is made only once, so repeated start-ups keep the same object.
		if (emptyImage == null) {
			emptyImage = Image.createImage(1, 1);
		}
	}

	/** Text is drawn from the top of its line, so no font needs an offset. */
	public static void initMetrics() {
		if (baselineOffsets == null) {
			baselineOffsets = new int[FONT_COUNT];
		}
		for (int i = 0; i < FONT_COUNT; i++) {
			baselineOffsets[i] = 0;
		}
	}

	/** Settings reset: fonts and metrics are built again. */
	public static void reset() {
		// Cached Font objects are dropped, so fontAt fetches them again.
		clearCaches();
		initMetrics();
	}

	public static void clearCaches() {
		fonts = new Font[FONT_COUNT];
	}

	public static void collectGarbage() {
		System.gc();
	}

	/** Hands on the start-up flag it is given. */
	public static boolean applyFlag(boolean flag) {
		return flag;
	}

	public static void sleep(long ms) {
		try {
			// An interrupt ends the sleep early and is swallowed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			/* empty */
		}
	}

	public static void sleepMs(long ms) {
		sleep(ms);
	}

	// ---------------------------------------------------------------- fonts

	public static Font fontAt(int id) {
		if (id < 0 || id >= FONT_COUNT) {
			return Font.getDefaultFont();
		}
		if (fonts == null) {
			fonts = new Font[FONT_COUNT];
		}
		Font f = fonts[id];
		if (f == null) {
			// id / 3 is the style bits and id % 3 the size, so id 4 is bold medium. Ids outside
			// 0..23 get the default font, which is not cached.
			f = fonts[id] = Font.getFont(Font.FACE_SYSTEM, id / 3, SIZES[id % 3]);
		}
		return f;
	}

	public static Font getFont(int id) {
		return fontAt(id);
	}

	/** Font id of a Font style (Font.STYLE_*) and size (Font.SIZE_*). */
	public static byte styleOf(int style, int size) {
		int s = size == Font.SIZE_SMALL ? 0 : size == Font.SIZE_LARGE ? 2 : 1;
		// style & 7 keeps the id at most 7 * 3 + 2 = 23, inside FONT_COUNT. A size that is neither
		// small nor large counts as medium.
		return (byte) ((style & 7) * 3 + s);
	}

	public static int indexOfFont(Font f) {
		if (f == null) {
			f = Font.getDefaultFont();
		}
		return styleOf(f.getStyle(), f.getSize());
	}

	public static int fontId(Font f) {
		return indexOfFont(f);
	}

	/** Font id pages start with: the plain font of the size chosen in the settings. */
	public static byte defaultEncoding() {
		int size = AppSettings.fontSize;
		// A size setting outside 0..2 falls back to 1, the plain medium font.
		return (byte) (size >= 0 && size < 3 ? size : 1);
	}

	public static byte defaultFontSize() {
		return defaultEncoding();
	}

	public static byte fontSetting() {
		return defaultEncoding();
	}

	public static int fontHeight(int id) {
		return fontAt(id).getHeight();
	}

	public static int getFontHeight(int id) {
		return fontHeight(id);
	}

	public static int lineHeight(int id) {
		return fontHeight(id);
	}

	public static int charWidth(int id, char c) {
		return fontAt(id).charWidth(c);
	}

	/** Average width of a lower-case letter, at least 1. */
	public static int averageCharWidth(int id) {
		// Adding 25 rounds the division up: a width of 130 gives 5, and 131 gives 6.
		int w = (fontAt(id).stringWidth("abcdefghijklmnopqrstuvwxyz") + 25) / 26;
		return w > 0 ? w : 1;
	}

	public static int charWidth(int id) {
		return averageCharWidth(id);
	}

	/** Width of the widest letter; the least width a piece of text can be broken to. */
	public static int maxCharWidth(int id) {
		return fontAt(id).charWidth('W');
	}

	public static int charsHeight(int id) {
		return maxCharWidth(id);
	}

	/** Width of the arrow that marks the input-mode indicator. */
	public static int indicatorWidth(int id) {
		return fontAt(id).charWidth('>');
	}

	/** Width of the character c (NaviManager uses it for its '>' marks). */
	public static int countChar(int id, char c) {
		return charWidth(id, c);
	}

	public static int stringWidth(int id, String s) {
		return s == null ? 0 : fontAt(id).stringWidth(s);
	}

	public static int measure(int id, String s) {
		return stringWidth(id, s);
	}

	public static int charsWidth(int id, char[] cs) {
		return cs == null ? 0 : fontAt(id).charsWidth(cs, 0, cs.length);
	}

	public static int charsWidth(int id, char[] cs, int off, int len) {
		return cs == null || len <= 0 ? 0 : fontAt(id).charsWidth(cs, off, len);
	}

	public static int rangeWidth(int id, char[] cs, int off, int len) {
		return charsWidth(id, cs, off, len);
	}

	// ---------------------------------------------------------------- line breaking

	/**
	 * End of the line that starts at start and fits in width: after the last blank that fits, or
	 * after a '\n'. A word longer than the line is cut where it stops fitting when whole is true
	 * (a full line), else start is returned so the text moves to the next line. The width of the
	 * piece goes to size[0] when size is given. Returns -1 when nothing is left.
	 */
	private static int lineEnd(char[] cs, int start, int width, Font f, boolean whole, int[] size) {
		int n = cs == null ? 0 : cs.length;
		// Null or empty text, or a start at or past the end, gives -1, which ends the callers'
		// loops.
		if (start >= n) {
			return -1;
		}
		int w = 0;
		int lastBreak = -1;
		int breakWidth = 0;
		int i = start;
		boolean newline = false;
		for (; i < n; i++) {
			char c = cs[i];
			if (c == '\n') {
				i++;
				newline = true;
				break;
			}
			int cw = f.charWidth(c);
			// A blank never stops the scan. It is added even when it overflows, so blanks at the
			// end of a line hang past width instead of opening the next line.
			if (w + cw > width && c != ' ') {
				break;
			}
			w += cw;
			// A break goes after a blank, '-' or tab, so a hyphen stays on the first line. With
			// chars 6 wide and width 36, "abc defg" breaks after the blank: end 4, width 24, since
			// 'f' would reach 42.
			if (c == ' ' || c == '-' || c == '\t') {
				lastBreak = i + 1;
				breakWidth = w;
			}
		}
		int end;
		// Either the text ran out or a '\n' ended the line. In the newline case i is already past
		// the '\n', so the next line starts after it and the '\n' is never measured.
		if (i >= n || newline) {
			end = i;
		} else if (lastBreak != -1) {
			end = lastBreak;
			w = breakWidth;
		} else if (!whole) {
			end = start;
			w = 0;
		} else {
			// A full line must take at least one char, or the caller would loop forever on a char
			// wider than the line. That char is then measured alone.
			end = i > start ? i : start + 1;
			if (i == start) {
				w = f.charWidth(cs[start]);
			}
			// A '\n' right after the cut is taken with it, so the cut does not also make an empty
			// line.
			if (end < n && cs[end] == '\n') {
				end++;
			}
		}
		if (size != null) {
			size[0] = w;
		}
		return end;
	}

	/**
	 * LayoutBox's text breaking: info[2] holds the width of a full line on entry and the width of
	 * the piece on return. Returns the end of the piece; start when nothing fits on a partly
	 * filled line; -1 when no text is left.
	 */
	public static int breakLine(char[] cs, int start, int width, int id, int[] info) {
		int[] size = new int[1];
		// The line counts as full, so a long word is cut, when the width offered is at least the
		// full-line width in info[2]. A narrower width means the line is partly filled.
		int end = lineEnd(cs, start, width, fontAt(id), info == null || width >= info[2], size);
		// info[2] is overwritten only when a piece was taken. When start comes back, the caller
		// keeps the full-line width for the next line.
		if (info != null && end > start) {
			info[2] = size[0];
		}
		return end;
	}

	/** End of the next line of chars from start in width; -1 when none is left. */
	public static int nextLineBreak(char[] cs, int start, int width, int id) {
		return lineEnd(cs, start, width, fontAt(id), true, null);
	}

	/** Word-wraps text to width in font (or the font id when font is null), one char[] a line. */
	public static char[][] wrapText(String text, int width, Font font, int id) {
		Font f = font != null ? font : fontAt(id);
		char[] cs = text == null ? new char[0] : text.toCharArray();
		Vector lines = new Vector();
		int start = 0;
		int end;
		// Empty or null text gives no lines at all, not one empty line.
		while ((end = lineEnd(cs, start, width, f, true, null)) != -1) {
			int e = end;
			// Blanks and line ends at the end of a line are left out of the copy, but start still
			// moves past them so they are not read again as a line.
			while (e > start && (cs[e - 1] == ' ' || cs[e - 1] == '\n' || cs[e - 1] == '\r')) {
				e--;
			}
			char[] line = new char[e - start];
			System.arraycopy(cs, start, line, 0, line.length);
			lines.addElement(line);
			start = end;
		}
		char[][] out = new char[lines.size()][];
		lines.copyInto(out);
		return out;
	}

	/** How many leading chars of s fit in width. */
	public static int fitLength(String s, int width, int id) {
		if (s == null) {
			return 0;
		}
		Font f = fontAt(id);
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += f.charWidth(s.charAt(i));
			// The count is of the chars before the one that overflows, so a char that only partly
			// fits is left out.
			if (w > width) {
				return i;
			}
		}
		return s.length();
	}

	/** s when it fits in width, else the prefix that fits together with the ellipsis, plus it. */
	public static String ellipsize(String s, int width, int id, String ellipsis) {
		if (s == null || stringWidth(id, s) <= width) {
			return s;
		}
		if (ellipsis == null) {
			ellipsis = "";
		}
		// When the ellipsis alone is wider than width, the width left is negative and no prefix
		// fits. Only the ellipsis is returned, and it can still be wider than width.
		int n = fitLength(s, width - stringWidth(id, ellipsis), id);
		return s.substring(0, n) + ellipsis;
	}

	// ---------------------------------------------------------------- geometry

	/** Point (px, py) inside the rectangle x, y, w, h. */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		// The right and bottom edges are outside, so a point at x + w is not contained.
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	/** Point (x, y) inside the rectangle minX, minY, width maxX, height maxY (Menu's node bounds). */
	public static boolean inRect(int x, int y, int minX, int minY, int maxX, int maxY) {
		return contains(x, y, minX, minY, maxX, maxY);
	}

	/** Rectangles x, y, w, h overlap. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Rectangles that only touch at an edge do not count as overlapping.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	/** Intersection of two rectangles x, y, w, h into out; zero size when they do not meet. */
	public static void intersectRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int[] out) {
		int x = Math.max(x1, x2);
		int y = Math.max(y1, y2);
		int r = Math.min(x1 + w1, x2 + w2);
		int b = Math.min(y1 + h1, y2 + h2);
		// out needs four entries. x and y are stored even when the size is zero.
		out[0] = x;
		out[1] = y;
		out[2] = r > x ? r - x : 0;
		out[3] = b > y ? b - y : 0;
	}

	// ---------------------------------------------------------------- bits

	public static boolean hasFlag(int v, int mask) {
		return (v & mask) != 0;
	}

	public static boolean hasBits(int v, int mask) {
		return (v & mask) == mask;
	}

	public static boolean hasBit(int v, int mask) {
		return (v & mask) != 0;
	}

	public static boolean isBitSet(int v, int mask) {
		return (v & mask) != 0;
	}

	public static boolean isFlagSet(int v, int mask) {
		return (v & mask) != 0;
	}

	public static int setFlag(int v, int mask) {
		return v | mask;
	}

	public static int clearFlag(int v, int mask) {
		return v & ~mask;
	}

	public static int clearBits(int v, int mask) {
		return v & ~mask;
	}

	public static int clearBit(int v, int mask) {
		return v & ~mask;
	}

	// ---------------------------------------------------------------- bytes (big-endian)

	public static void writeShort(byte[] b, int off, short v) {
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}

	/** Signed two-byte value. */
	public static int readShort(byte[] b, int off) {
		// The cast to short keeps the sign: bytes FF FE give -2, where readUnsignedShort gives
		// 65534.
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static int readUnsignedShort(byte[] b, int off) {
		return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
	}

	/** Length of the string stored at off. */
	public static int readLength(byte[] b, int off) {
		return readUnsignedShort(b, off);
	}

	public static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	public static int readInt(byte[] b, int off) {
		// Each byte is masked because a byte widens with its sign.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void writeIntAt(byte[] b, int off, int v) {
		writeInt(b, off, v);
	}

	public static int readIntAt(byte[] b, int off) {
		return readInt(b, off);
	}

	/** An int kept in two chars, high half first. */
	public static void writeInt(char[] c, int off, int v) {
		c[off] = (char) (v >>> 16);
		c[off + 1] = (char) v;
	}

	public static int readInt(char[] c, int off) {
		// chars are unsigned 16-bit values, so no masking is needed. A v of -1 is stored as two
		// 0xFFFF chars and read back as -1.
		return (c[off] << 16) | c[off + 1];
	}

	/** A long in bytes 0..7. */
	public static void writeLongAt(byte[] b, long v) {
		for (int i = 7; i >= 0; i--) {
			// Only the low byte of v is kept at each step, so the signed shift does no harm.
			b[i] = (byte) v;
			v >>= 8;
		}
	}

	public static long readLongAt(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}

	/** Writes a as a two-byte length and its bytes (length 0 for null). */
	public static void writeBytes(byte[] b, int off, byte[] a) {
		int n = a == null ? 0 : a.length;
		// The length takes two bytes and readLength reads it back unsigned, so lengths of 0..65535
		// come back as written.
		writeShort(b, off, (short) n);
		if (n > 0) {
			System.arraycopy(a, 0, b, off + 2, n);
		}
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean charsEqual(char[] a, char[] b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static byte[] concatBytes(byte[] a, byte[] b) {
		int n = a == null ? 0 : a.length;
		int m = b == null ? 0 : b.length;
		byte[] r = new byte[n + m];
		if (n > 0) {
			System.arraycopy(a, 0, r, 0, n);
		}
		if (m > 0) {
			System.arraycopy(b, 0, r, n, m);
		}
		return r;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		return concatBytes(a, b);
	}

	public static Object[] growArray(Object[] a, int n) {
		Object[] r = new Object[n];
		// The shorter of the two lengths is copied, so a smaller n cuts the array.
		System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
		return r;
	}

	public static int[] growArray(int[] a, int n) {
		int[] r = new int[n];
		System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
		return r;
	}

	public static short[] growArray(short[] a, int n) {
		short[] r = new short[n];
		System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
		return r;
	}

	public static byte[] growBytes(byte[] a, int n) {
		byte[] r = new byte[n];
		System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
		return r;
	}

	// ---------------------------------------------------------------- text and bytes

	/** UTF-8 bytes of s; null for null. */
	public static byte[] toBytes(String s) {
		if (s == null) {
			return null;
		}
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException, so the platform encoding is used
			// instead.
			return s.getBytes();
		}
	}

	public static byte[] stringToBytes(String s) {
		return toBytes(s);
	}

	public static byte[] toUrl(String s) {
		return toBytes(s);
	}

	public static byte[] toCode(String s) {
		return toBytes(s);
	}

	public static byte[] charsToBytes(char[] cs) {
		return cs == null ? null : toBytes(new String(cs));
	}

	public static byte[] getBytes(String s, String encoding) {
		if (s == null) {
			// Unlike toBytes, a null string gives an empty array, not null. A null or empty
			// encoding uses the platform encoding.
			return new byte[0];
		}
		try {
			if (encoding != null && encoding.length() > 0) {
				return s.getBytes(encoding);
			}
		} catch (IOException e) {
			/* falls back to the platform encoding */
		}
		return s.getBytes();
	}

	private static String utf8(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "UTF-8");
		} catch (IOException e) {
			return new String(b, off, len);
		}
	}

	/** UTF-8 text of b; empty for null, as a form field without a value reads. */
	public static String bytesToString(byte[] b) {
		return b == null ? "" : utf8(b, 0, b.length);
	}

	public static String decodeString(byte[] b) {
		return bytesToString(b);
	}

	public static void appendChars(byte[] b, int off, int len, StringBuffer sb) {
		sb.append(utf8(b, off, len));
	}

	public static void decodeChars(byte[] b, int off, int len, StringBuffer sb) {
		appendChars(b, off, len, sb);
	}

	public static void decodeInto(byte[] b, int off, int len, StringBuffer sb) {
		appendChars(b, off, len, sb);
	}

	/** The string stored at off as a two-byte length and its UTF-8 bytes; null for offset -1 (absent). */
	public static String readString(byte[] b, int off) {
		if (off < 0) {
			return null;
		}
		// The length is read unsigned, and the text bytes start two past off.
		return utf8(b, off + 2, readUnsignedShort(b, off));
	}

	public static String readStringAt(byte[] b, int off) {
		return readString(b, off);
	}

	/** The leading writeUTF strings of a record (its key first). */
	public static String[] splitRecord(byte[] record) {
		Vector v = new Vector();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		try {
			// At most four strings are read. A read that fails ends the list, keeping those
			// already read.
			for (int i = 0; i < 4; i++) {
				v.addElement(in.readUTF());
			}
		} catch (IOException e) {
			/* a shorter record */
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** FileBrowser hands these to Page.addAnchor, which takes record bytes: UTF-8 bytes of s. */
	public static byte[] toChars(String s) {
		return toBytes(s);
	}

	public static String fromChars(char[] cs) {
		return cs == null ? null : new String(cs);
	}

	/** Stored setting text: kept plain, so handed on. */
	public static String toText(String s) {
		return s;
	}

	private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** Base64 (also "-_" letters); other chars are skipped. */
	public static byte[] decodeBase64(char[] cs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(cs.length * 3 / 4);
		int acc = 0;
		int bits = 0;
		for (int i = 0; i < cs.length; i++) {
			char c = cs[i];
			// '-' and '_' stand for 62 and 63, as in the URL-safe alphabet. '=' ends the data, so
			// anything after the padding is ignored.
			int v = c == '-' ? 62 : c == '_' ? 63 : B64.indexOf(c);
			if (c == '=') {
				break;
			}
			if (v < 0) {
				continue;
			}
			// Only the low bits of acc matter, because bits is back in 0..7 after each write.
			// Shifting older bits out of the int therefore does no harm. "TWE=" gives 19, 22, 4:
			// after W there are 12 bits, so byte 77 is written with 4 bits left; after E there are
			// 10 bits, so byte 97 is written with 2 left; then '=' stops.
			acc = (acc << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((acc >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}

	/** Imported data comes as base64 text. */
	public static byte[] decodeChars(char[] cs) {
		return decodeBase64(cs);
	}

	// ---------------------------------------------------------------- own data (no cipher)

	/** The program's own stored data is kept plain: the bytes are handed on unchanged. */
	public static byte[] encode(byte[] b) {
		// The same array comes back, not a copy.
		return b;
	}

	public static void decode(byte[] b) {
	}

	public static byte[] encrypt(byte[] b) {
		return b;
	}

	public static void decryptInPlace(byte[] b) {
	}

	/** zlib (deflate) form of b, the form InflateStream reads. */
	public static byte[] compress(byte[] b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream out = new DeflaterOutputStream(bos);
			out.write(b);
			// close finishes the deflate data and writes its trailer. It must come before
			// toByteArray, or the data would be incomplete.
			out.close();
		} catch (IOException e) {
			return null;
		}
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- strings

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean notEmpty(String s) {
		return isNotEmpty(s);
	}

	/** Has a character other than blanks. */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isBlank(String s) {
		return !hasText(s);
	}

	public static boolean isBlankText(String s) {
		return !hasText(s);
	}

	public static boolean isEmptyText(String s) {
		return !hasText(s);
	}

	/** A cookie name or value worth keeping: something besides blanks. */
	public static boolean isValidName(String s) {
		return hasText(s);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String toWire(String s) {
		return nullToEmpty(s);
	}

	public static String trimText(String s) {
		return s == null ? "" : s.trim();
	}

	/** Line breaks and tabs become blanks, so the text fits a one-line label. */
	public static String toDisplayText(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Every control char below ' ' becomes a blank, not only line breaks and tabs.
			sb.append(c < ' ' ? ' ' : c);
		}
		return sb.toString();
	}

	public static String normalize(String s) {
		return toDisplayText(s).trim();
	}

	public static String concat(String a, String b) {
		return new StringBuffer(nullToEmpty(a)).append(nullToEmpty(b)).toString();
	}

	public static String concat(String a, String b, String c) {
		return new StringBuffer(nullToEmpty(a)).append(nullToEmpty(b)).append(nullToEmpty(c)).toString();
	}

	public static String concat(String a, String b, String c, String d) {
		return new StringBuffer(nullToEmpty(a)).append(nullToEmpty(b)).append(nullToEmpty(c)).append(nullToEmpty(d))
				.toString();
	}

	public static String concatAll(String a, Object b, String c, String d) {
		return new StringBuffer(nullToEmpty(a)).append(b == null ? "" : b.toString()).append(nullToEmpty(c))
				.append(nullToEmpty(d)).toString();
	}

	public static String concatPair(String a, String b) {
		return concat(a, b);
	}

	public static String join(Object a, String b, Object c) {
		return new StringBuffer(a == null ? "" : a.toString()).append(nullToEmpty(b)).append(c == null ? "" : c.toString())
				.toString();
	}

	public static String format(String a, String b) {
		return concat(a, b);
	}

	public static String prefixLabel(String label, String text) {
		return concat(label, text);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// null equals only null.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		return s != null && prefix != null && s.length() >= prefix.length()
				&& s.substring(0, prefix.length()).equalsIgnoreCase(prefix);
	}

	public static boolean contains(String s, String part) {
		return s != null && part != null && s.indexOf(part) != -1;
	}

	public static int indexOf(String s, String part, int from) {
		return s == null || part == null ? -1 : s.indexOf(part, from);
	}

	/** Index of token in a list separated by ',' ';' '|' or blanks (case ignored), or -1. */
	public static int indexOfToken(String list, String token, int from) {
		if (list == null || token == null) {
			return -1;
		}
		String l = list.toLowerCase();
		String t = token.toLowerCase();
		int i = from;
		while ((i = l.indexOf(t, i)) != -1) {
			int e = i + t.length();
			// A match counts only where the start, the end or a separator bounds it on both sides.
			// "gzip" is not found in "x-gzip", since '-' is no separator.
			if ((i == 0 || ",;| ".indexOf(l.charAt(i - 1)) != -1) && (e == l.length() || ",;| ".indexOf(l.charAt(e)) != -1)) {
				return i;
			}
			// Moving on by one still finds a later whole token after a partial match.
			i++;
		}
		return -1;
	}

	/** Fields of s between the separators, empty ones kept; none for null. */
	public static String[] split(String s, String sep) {
		if (s == null) {
			return new String[0];
		}
		Vector v = new Vector();
		int start = 0;
		int i;
		// A null or empty separator gives one field, the whole of s. "a,,b" with "," gives "a", ""
		// and "b", and a trailing separator gives a last empty field.
		while (sep != null && sep.length() > 0 && (i = s.indexOf(sep, start)) != -1) {
			v.addElement(s.substring(start, i));
			start = i + sep.length();
		}
		v.addElement(s.substring(start));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** "text/html; charset=GB2312" gives {"text/html", "gb2312"}; a missing part is "". */
	public static String[] splitContentType(String s) {
		String[] r = { "", "" };
		if (s == null) {
			return r;
		}
		String[] parts = split(s, ";");
		r[0] = parts[0].trim().toLowerCase();
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			if (startsWithIgnoreCase(p, "charset=")) {
				String cs = p.substring(8).trim();
				// Quotes are removed by dropping the first and last char. With several charset
				// parameters, the last one wins.
				if (cs.length() > 1 && (cs.charAt(0) == '"' || cs.charAt(0) == '\'')) {
					cs = cs.substring(1, cs.length() - 1);
				}
				r[1] = cs.toLowerCase();
			}
		}
		return r;
	}

	public static boolean isDigits(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean isNumeric(String s) {
		return s != null && isDigits(s.trim());
	}

	/** Decimal value of s (blanks trimmed), or -1 when it is not a number. */
	public static int parseInt(String s) {
		if (s == null) {
			return -1;
		}
		try {
			// The text "-1" also gives -1, so callers cannot tell it from text that is not a
			// number.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static int parseNumber(String s) {
		return parseInt(s);
	}

	public static int parseIntOr(String s, int fallback) {
		if (s != null) {
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				/* fallback */
			}
		}
		return fallback;
	}

	/** Leading digits of an attribute value ("120px" gives 120), or -1 when there are none. */
	public static int toInt(String s) {
		if (s == null) {
			return -1;
		}
		s = s.trim();
		int i = 0;
		// No sign is read, so "-5" gives -1. Digits beyond the int range make parseInt fail, which
		// also gives -1.
		while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
			i++;
		}
		return i == 0 ? -1 : parseInt(s.substring(0, i));
	}

	/** Name character of a $(name) variable. */
	public static boolean isNameChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
	}

	/** Continues the String hash of s from seed. */
	public static int hashWith(String s, int seed) {
		// A seed of 0 gives s.hashCode(), and a null s leaves the seed as it is.
		int h = seed;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				h = 31 * h + s.charAt(i);
			}
		}
		return h;
	}

	/** A token of len letters and digits (kind 0) or digits only (other kinds). */
	public static String randomToken(int kind, int len) {
		String chars = kind == 0 ? "0123456789abcdefghijklmnopqrstuvwxyz" : "0123456789";
		if (random == null) {
			random = new Random();
		}
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			// The >>> 1 makes the value non-negative before %, which Math.abs cannot do for
			// Integer.MIN_VALUE.
			sb.append(chars.charAt((random.nextInt() >>> 1) % chars.length()));
		}
		return sb.toString();
	}

	/** Guess: no default sheet title is known; an empty one. */
	public static String defaultTitle() {
		return "";
	}

	/** "1.2M", "3.4K" or "56B". */
	public static String formatSize(long n) {
		if (n >= 1048576L) {
			// Tenths are cut, not rounded: 1536 gives 15360 / 1024 = 15, so "1.5K"; 2047 gives 19,
			// so "1.9K".
			return tenths(n * 10 / 1048576L) + "M";
		}
		if (n >= 1024L) {
			return tenths(n * 10 / 1024L) + "K";
		}
		return n + "B";
	}

	private static String tenths(long t) {
		return (t / 10) + "." + (t % 10);
	}

	/** Local date and time "yyyy-mm-dd hh:mm" of ms (the style argument is not used). */
	public static String formatTime(int style, long ms) {
		// The Calendar uses the default time zone, so the text is local time.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(ms));
		StringBuffer sb = new StringBuffer(16);
		sb.append(c.get(Calendar.YEAR)).append('-');
		// Calendar.MONTH counts from 0.
		two(sb, c.get(Calendar.MONTH) + 1).append('-');
		two(sb, c.get(Calendar.DAY_OF_MONTH)).append(' ');
		two(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
		return two(sb, c.get(Calendar.MINUTE)).toString();
	}

	/**
	 * Pads to two digits; values of 100 or more are written as they are.
	 */
	private static StringBuffer two(StringBuffer sb, int v) {
		if (v < 10) {
			sb.append('0');
		}
		return sb.append(v);
	}

	// ---------------------------------------------------------------- URLs and hosts

	public static String buildUrl(String protocol, String host, String path) {
		StringBuffer sb = new StringBuffer(nullToEmpty(protocol)).append(nullToEmpty(host));
		// A '/' goes between host and path only when path is not empty and does not start with
		// one.
		if (path != null && path.length() > 0 && path.charAt(0) != '/') {
			sb.append('/');
		}
		return sb.append(nullToEmpty(path)).toString();
	}

	/** "/" followed by the host name of url (no port), e.g. "/www.a.com". */
	public static String extractHost(String url) {
		if (url == null) {
			return null;
		}
		return "/" + stripPort(new CodeUtil(url).host);
	}

	private static String stripPort(String host) {
		int colon = host.indexOf(':');
		return colon == -1 ? host : host.substring(0, colon);
	}

	/** Host (with any port) of url, lower case. */
	public static String normalizeHost(String url) {
		return url == null ? null : new CodeUtil(url).host;
	}

	public static String normalizeKey(String host) {
		return host == null ? null : host.trim().toLowerCase();
	}

	/** host is domain or lies under it (case ignored). */
	public static boolean domainMatches(String host, String domain) {
		if (host == null || domain == null || domain.length() == 0) {
			return false;
		}
		host = host.toLowerCase();
		domain = domain.toLowerCase();
		if (domain.charAt(0) == '.') {
			domain = domain.substring(1);
		}
		// The "." keeps "xa.com" from matching the domain "a.com", while "x.a.com" matches.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * Cookie expiry date ("Wdy, DD-Mon-YYYY HH:MM:SS GMT" or with blanks for '-', two-digit years
	 * read as 19xx from 70) in ms; 0 when it cannot be read.
	 */
	public static long parseDate(String s) {
		if (s == null) {
			return 0L;
		}
		int comma = s.indexOf(',');
		// With no comma, indexOf gives -1 and the whole string is read, so the weekday is
		// optional. '-' becomes a blank, so DD-Mon-YYYY splits into three fields.
		String[] t = split(s.substring(comma + 1).trim().replace('-', ' '), " ");
		int day = -1;
		int month = -1;
		int year = -1;
		int[] hms = null;
		for (int i = 0; i < t.length; i++) {
			String p = t[i].trim();
			if (p.length() == 0) {
				continue;
			}
			if (p.indexOf(':') != -1) {
				String[] f = split(p, ":");
				// Missing minutes or seconds read as 0. A field that is not a number reads as -1
				// and fails the check below.
				hms = new int[] { parseInt(f[0]), f.length > 1 ? parseInt(f[1]) : 0, f.length > 2 ? parseInt(f[2]) : 0 };
			} else if (isDigits(p)) {
				int v = parseInt(p);
				// The first number of at most two digits is the day and the next number is the
				// year, so a four-digit year may come before the day. A two-digit year of 69 reads
				// as 2069, and 70 as 1970. Further numbers are ignored.
				if (day == -1 && p.length() <= 2) {
					day = v;
				} else if (year == -1) {
					year = p.length() <= 2 ? (v < 70 ? 2000 + v : 1900 + v) : v;
				}
			} else if (p.length() >= 3 && month == -1) {
				int m = MONTHS.indexOf(p.substring(0, 3).toLowerCase());
				// Only a match at a multiple of 3 is a month name: "ebm" is found in the table at
				// 4 and refused. month counts from 0, as Calendar.MONTH wants.
				if (m != -1 && m % 3 == 0) {
					month = m / 3;
				}
			}
		}
		if (day < 1 || month < 0 || year < 0 || hms == null || hms[0] < 0 || hms[1] < 0 || hms[2] < 0) {
			return 0L;
		}
		// The fields are always read as GMT, and the result is milliseconds since the epoch.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hms[0]);
		c.set(Calendar.MINUTE, hms[1]);
		c.set(Calendar.SECOND, hms[2]);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	// ---------------------------------------------------------------- properties and classes

	public static String getProperty(String name) {
		try {
			// Any exception thrown by the platform, for a refused property for instance, reads as
			// null.
			return System.getProperty(name);
		} catch (Throwable t) {
			return null;
		}
	}

	/** The first of the properties that is set and not blank, or null. */
	public static String firstNonEmptyProperty(String[] names) {
		for (int i = 0; i < names.length; i++) {
			String v = getProperty(names[i]);
			if (hasText(v)) {
				return v;
			}
		}
		return null;
	}

	public static boolean classExists(String name) {
		try {
			// Throwable is caught, so a class that fails to link or initialise also counts as
			// missing.
			Class.forName(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/** Guess: whether the bundled resource "/name" exists (Boolean.TRUE), else null. */
	public static Object lookup(String name) {
		InputStream in = TextUtil.class.getResourceAsStream("/" + name);
		if (in == null) {
			return null;
		}
		// The stream is opened only to learn that the resource exists, and is closed at once.
		close(in);
		return Boolean.TRUE;
	}

	// ---------------------------------------------------------------- streams

	/** Reads to the end (length -1) or length bytes, chunk bytes at a time. */
	public static byte[] readAll(InputStream in, int length, int chunk) throws IOException {
		if (length >= 0) {
			return readBytes(in, length, chunk);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		// With a chunk of 0 or less, a 512-byte buffer is used.
		byte[] buf = new byte[chunk > 0 ? chunk : 512];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Exactly length bytes, read chunk bytes at a time; null for a length of 0 or less. */
	public static byte[] readBytes(InputStream in, int length, int chunk) throws IOException {
		if (length <= 0) {
			return null;
		}
		byte[] b = new byte[length];
		int off = 0;
		int step = chunk > 0 ? chunk : length;
		while (off < length) {
			// A read can return fewer bytes than asked, so the loop goes on until length is
			// reached. Data that ends early throws instead of giving a short array. With a chunk
			// of 0 or less, the whole rest is asked for at once.
			int n = in.read(b, off, Math.min(step, length - off));
			if (n == -1) {
				throw new IOException("end of data");
			}
			off += n;
		}
		return b;
	}

	/**
	 * The whole resource name, found through the class c; null when it is missing. An absolute name
	 * is the same resource through any class, so it is looked up through this class, whose loader
	 * holds the program's resources (a system class such as Object finds none on a desktop host).
	 */
	public static byte[] readResource(String name, Class c) {
		InputStream in = (c == null || name.startsWith("/") ? TextUtil.class : c).getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			// A read error gives null, not the bytes read so far. The finally block closes the
			// stream in every case.
			return readAll(in, -1, 1024);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				/* empty */
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				/* empty */
			}
		}
	}

	public static void closeInput(InputStream in) {
		close(in);
	}

	public static void closeOutput(OutputStream out) {
		close(out);
	}

	/** Navi nodes (BookmarkItem trees) need no freeing: the collector takes a tree once the caller drops it. */
	public static void releaseNode(Object node) {
	}

	public static void clearNode(Object node) {
	}

	// ---------------------------------------------------------------- images

	/** Bundled image "/name.png"; null when it is missing. */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Throwable t) {
			return null;
		}
	}

	public static Image loadNamedImage(String name) {
		return loadImage(name);
	}

	public static Image createImage(byte[] data, int len) {
		if (data == null || len <= 0) {
			return null;
		}
		try {
			return Image.createImage(data, 0, len);
		} catch (Throwable t) {
			return null;
		}
	}

	public static Image decodeImage(byte[] data, int len) {
		return createImage(data, len);
	}

	/** A copy of img whose pixels have the given alpha (0..255), to shade what lies under it. */
	public static Image tileImage(int alpha, Image img) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// Each pixel's own alpha is replaced, so fully transparent pixels of img also get
			// alpha.
			rgb[i] = (alpha << 24) | (rgb[i] & 0xffffff);
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** Width and height from PNG, GIF, JPEG or BMP data; {0, 0} when unknown. */
	public static int[] readSize(byte[] b) {
		int[] r = new int[2];
		if (b == null || b.length < 10) {
			return r;
		}
		int b0 = b[0] & 0xff;
		// PNG: width and height are the big-endian ints at 16 and 20, in the IHDR chunk that comes
		// first.
		if (b0 == 0x89 && b[1] == 'P' && b.length >= 24) {
			r[0] = readInt(b, 16);
			r[1] = readInt(b, 20);
		} else if (b0 == 'G' && b[1] == 'I' && b[2] == 'F') {
			// GIF: width and height are little-endian at 6 and 8.
			r[0] = (b[6] & 0xff) | ((b[7] & 0xff) << 8);
			r[1] = (b[8] & 0xff) | ((b[9] & 0xff) << 8);
		} else if (b0 == 'B' && b[1] == 'M' && b.length >= 26) {
			r[0] = (b[18] & 0xff) | ((b[19] & 0xff) << 8);
			// BMP: width and height are little-endian at 18 and 22, and only the low two bytes of
			// each are read. A negative height marks rows stored top-down, so its absolute value
			// is taken.
			r[1] = Math.abs((short) ((b[22] & 0xff) | ((b[23] & 0xff) << 8)));
		} else if (b0 == 0xff && (b[1] & 0xff) == 0xd8) {
			int i = 2;
			// Keeping i + 9 < length keeps the reads up to i + 8 inside the data.
			while (i + 9 < b.length) {
				if ((b[i] & 0xff) != 0xff) {
					i++;
					continue;
				}
				int m = b[i + 1] & 0xff;
				// JPEG frame headers are C0..CF except C4, C8 and CC, which are other segment
				// kinds. Height is at i+5 and width at i+7, each two bytes big-endian.
				if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
					r[1] = readUnsignedShort(b, i + 5);
					r[0] = readUnsignedShort(b, i + 7);
					break;
				}
				// Fill bytes, SOI, TEM and the restart markers carry no length field, so the scan
				// moves on by one byte.
				if (m == 0xff || m == 0xd8 || m == 0x01 || (m >= 0xd0 && m <= 0xd7)) {
					i++;
					continue;
				}
				// A segment length counts its own two bytes, so this lands on the next marker.
				i += 2 + readUnsignedShort(b, i + 2);
			}
		}
		return r;
	}

	/** Cache key of the image data b at index, drawn at w x h. */
	public static Long makeKey(byte[] b, int index, int w, int h) {
		// Starting the hash from index keeps the same data at another index apart.
		int hash = index;
		for (int i = 0; i < b.length; i++) {
			hash = 31 * hash + b[i];
		}
		// The hash goes in the high 32 bits and width and height in 16 bits each; w 100 and h 50
		// give 0x00640032 in the low half. Sizes that differ only above 16 bits give the same key.
		return new Long(((long) hash << 32) | ((long) (w & 0xffff) << 16) | (h & 0xffff));
	}

	// ---------------------------------------------------------------- dialogs

	/** Shows message in an alert that returns to next; a is its timeout in ms (0: until dismissed). */
	public static void showConfirm(Display display, String message, Displayable next, int a, int b,
			CommandListener listener) {
		Alert alert = new Alert(null, message, null, null);
		// A timeout of 0 or less shows the alert until it is dismissed.
		alert.setTimeout(a > 0 ? a : Alert.FOREVER);
		if (listener != null) {
			alert.setCommandListener(listener);
		}
		if (next != null) {
			// With next, the alert returns to next. Without it, Display returns to the screen
			// shown before the alert.
			display.setCurrent(alert, next);
		} else {
			display.setCurrent(alert);
		}
	}
}
