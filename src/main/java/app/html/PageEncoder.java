package app.html;

import b.Static;
import b.cn.uc.util.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The page's style table. Each registered declaration block becomes one entry (equal blocks
 * share an entry); the entry's index is what a record keeps in its header slot 0, and the layout
 * reads the values back by index and property id (see CardPage for ids and units).
 */
public final class PageEncoder {

	/** The value attrValue gives for a property an entry does not set; -1 unless listed here. */
	private static int[] unsetValues;

	static {
		Static.regClass(30);
		cinitclone();
	}

	/** int[] entries, [2i] = prop << 8 | unit, [2i + 1] = value, sorted by prop. */
	private Vector styles = new Vector();
	/** entry contents (as a String) -> Integer index. */
	private Hashtable index = new Hashtable();

	public PageEncoder() {
	}

	/**
	 * Adds the block (px lengths scaled by zoom / 256, the font worked out from font-size,
	 * font-style, font-weight and underline) and returns the index of its entry.
	 */
	public final int register(CardPage style, int zoom) {
		// Values arrive in thousandths, since attrValue divides px and percent by 1000. Px lengths
		// are zoomed here, so the table holds the zoomed lengths.
		int n = style.count;
		// This holds one pair more than the block, for the font worked out below. The array is
		// trimmed again if that pair goes unused.
		int[] entry = new int[(n + 1) << 1];
		for (int i = 0; i < n; i++) {
			int key = style.data[i << 1];
			int value = style.data[(i << 1) + 1];
			// Example: 16 px is 16000, and with zoom 384 it becomes 16000 * 384 >> 8 = 24000. The
			// long product keeps large lengths from overflowing.
			if ((key & 0xff) == CardPage.UNIT_PX)
				value = (int) ((long) value * zoom >> 8);
			entry[i << 1] = key;
			entry[(i << 1) + 1] = value;
		}
		// A font the block sets itself (prop 7) is kept as it is. One is derived only when the
		// block sets none.
		if (style.get(7) == -1) {
			int font = fontOf(style);
			if (font != -1) {
				entry[n << 1] = 7 << 8;
				entry[(n << 1) + 1] = font;
				n++;
			}
		}
		// sort by property id so that equal blocks give equal entries
		for (int i = 1; i < n; i++) {
			int key = entry[i << 1];
			int value = entry[(i << 1) + 1];
			int j = i - 1;
			// Only the property id is compared, and the shift stops at an equal id, so pairs of
			// one id keep their order.
			for (; j >= 0 && entry[j << 1] >> 8 > key >> 8; j--) {
				entry[(j + 1) << 1] = entry[j << 1];
				entry[((j + 1) << 1) + 1] = entry[(j << 1) + 1];
			}
			entry[(j + 1) << 1] = key;
			entry[((j + 1) << 1) + 1] = value;
		}
		// Without this, the unused last pair (0, 0) would become part of the key in add and would
		// be written out.
		if (entry.length != n << 1) {
			int[] exact = new int[n << 1];
			System.arraycopy(entry, 0, exact, 0, n << 1);
			entry = exact;
		}
		return add(entry);
	}

	private int add(int[] entry) {
		// Each int becomes two chars (high and low 16 bits), so equal keys mean equal arrays of
		// equal length.
		char[] chars = new char[entry.length << 1];
		for (int i = 0; i < entry.length; i++) {
			chars[i << 1] = (char) (entry[i] >>> 16);
			chars[(i << 1) + 1] = (char) entry[i];
		}
		String key = new String(chars);
		Integer known = (Integer) index.get(key);
		if (known != null)
			return known.intValue();
		styles.addElement(entry);
		// The index is the entry's position in styles, so entries must never be removed one at a
		// time.
		index.put(key, new Integer(styles.size() - 1));
		return styles.size() - 1;
	}

	/**
	 * The font id the block asks for, or -1 when it sets no font part. A font id is
	 * style * 3 + size (TextUtil's scheme: style the Font style bits, size 0 small, 1 medium,
	 * 2 large); parts the block leaves open come from the default font.
	 */
	private static int fontOf(CardPage style) {
		int size = style.get(8);
		int italic = style.get(9);
		int weight = style.get(10);
		boolean underline = style.get(17) == CardPage.UNDERLINE;
		if (size == -1 && italic == -1 && weight == -1 && !underline)
			return -1;
		int base = TextUtil.defaultEncoding();
		// Only the size falls back to the default font. The style bits come from the block alone.
		int sizeIndex = base % 3;
		if (size != -1) {
			int unit = style.unitOf(8);
			if (unit == CardPage.UNIT_KEYWORD) {
				if (size == CardPage.SMALL || size == CardPage.X_SMALL
						|| size == CardPage.XX_SMALL || size == CardPage.SMALLER)
					sizeIndex = 0;
				else if (size == CardPage.LARGE || size == CardPage.X_LARGE
						|| size == CardPage.XX_LARGE || size == CardPage.LARGER)
					sizeIndex = 2;
				else if (size == CardPage.MEDIUM)
					sizeIndex = 1;
			} else if (unit == CardPage.UNIT_PX) {
				// The thresholds are in thousandths: up to 12 px is small, 17 px and above is
				// large.
				sizeIndex = size <= 12000 ? 0 : size >= 17000 ? 2 : 1;
			} else if (unit == CardPage.UNIT_PERCENT) {
				// Between 90 % and 110 % the default size stays.
				if (size < 90000)
					sizeIndex = 0;
				else if (size > 110000)
					sizeIndex = 2;
			}
		}
		int bits = 0;
		if (weight == CardPage.BOLD)
			bits |= Font.STYLE_BOLD;
		if (italic == CardPage.ITALIC)
			bits |= Font.STYLE_ITALIC;
		if (underline)
			bits |= Font.STYLE_UNDERLINED;
		// Example: bold (1) plus italic (2) at large size gives 3 * 3 + 2 = 11.
		return bits * 3 + sizeIndex;
	}

	private int find(int style, int prop) {
		if (style < 0 || style >= styles.size())
			return -1;
		int[] entry = (int[]) styles.elementAt(style);
		// The index returned is that of the key; its value sits at i + 1.
		for (int i = 0; i < entry.length; i += 2)
			if (entry[i] >> 8 == prop)
				return i;
		return -1;
	}

	/** The unit of prop in the entry (1 percent, 9 px, 16 keyword, 17 colour), -1 if unset. */
	public final int attrType(int style, int prop) {
		int i = find(style, prop);
		return i < 0 ? -1 : ((int[]) styles.elementAt(style))[i] & 0xff;
	}

	/**
	 * The value of prop: px and percent as whole numbers, keywords by id, colours as
	 * 0xFF000000 | rgb. Unset gives 0 for colours ("no colour"), 111 (baseline) for
	 * vertical-align, else -1.
	 */
	public final int attrValue(int style, int prop) {
		int i = find(style, prop);
		if (i < 0)
			return prop < unsetValues.length ? unsetValues[prop] : -1;
		int[] entry = (int[]) styles.elementAt(style);
		int unit = entry[i] & 0xff;
		if (unit == CardPage.UNIT_PX || unit == CardPage.UNIT_PERCENT)
			return entry[i + 1] / 1000;
		return entry[i + 1];
	}

	/** Like attrValue, but a percent is taken of base. */
	public final int attrValueOr(int style, int prop, int base) {
		int i = find(style, prop);
		// Example: base 200 at 50 % (stored as 50000) gives 200 * 50000 / 100000 = 100.
		if (i >= 0 && (((int[]) styles.elementAt(style))[i] & 0xff) == CardPage.UNIT_PERCENT)
			return (int) ((long) base * ((int[]) styles.elementAt(style))[i + 1] / 100000);
		return attrValue(style, prop);
	}

	/** The pixel length of a keyword length (border widths thin/medium/thick; others 0). */
	public static int fontSize(int keyword) {
		switch (keyword) {
		case CardPage.THIN:
			return 1;
		case CardPage.MEDIUM:
			return 3;
		case CardPage.THICK:
			return 5;
		default:
			return 0;
		}
	}

	public static int fontHeight(int font) {
		return TextUtil.fontHeight(font);
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeShort(styles.size());
		for (int i = 0; i < styles.size(); i++) {
			int[] entry = (int[]) styles.elementAt(i);
			// Format: a short entry count, then for each entry a byte pair count and its ints.
			out.writeByte(entry.length >> 1);
			for (int j = 0; j < entry.length; j++)
				out.writeInt(entry[j]);
		}
	}

	public final void read(DataInputStream in) throws IOException {
		// Clearing first makes the indices read back start at 0.
		reset();
		int n = in.readUnsignedShort();
		for (int i = 0; i < n; i++) {
			int[] entry = new int[in.readUnsignedByte() << 1];
			for (int j = 0; j < entry.length; j++)
				entry[j] = in.readInt();
			// Written entries are already distinct, so each gets back the index it had when
			// written, which is the index records keep.
			add(entry);
		}
	}

	public final void reset() {
		styles.removeAllElements();
		index.clear();
	}

	public static void cinitclone() {
		// This covers property ids 0 to 60; higher ids read -1 through the bound check in
		// attrValue.
		unsetValues = new int[61];
		for (int i = 0; i < unsetValues.length; i++)
			unsetValues[i] = -1;
		unsetValues[0] = 0;
		unsetValues[4] = 0;
		for (int i = 26; i <= 29; i++)
			unsetValues[i] = 0;
		unsetValues[60] = 111;
	}

	public static void clears() {
		// After this, attrValue fails on an unset property until cinitclone runs again.
		unsetValues = null;
	}
}
