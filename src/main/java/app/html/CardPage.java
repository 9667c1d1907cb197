package app.html;

import b.Static;

import java.util.Hashtable;

/**
 * A CSS declaration block: property id -> value and unit. Property ids are the ones the layout
 * reads through PageEncoder (0 background-color, 4 color, 5 display, 7 font, 8 font-size,
 * 9 font-style, 10 font-weight, 12 line-height, 16 text-align, 17 text-decoration, 22-25 margin,
 * 26-29 border colours, 30-33 border widths, 34-37 border styles, 38-41 padding (each side in the
 * order top, right, bottom, left), 42 width, 43 height, 48/49 background-position, 50
 * background-repeat, 60 vertical-align). Units: 1 percent x1000, 9 px x1000, 16 keyword, 17
 * colour (0xFF000000 | rgb, so that black is not 0 = "no colour"), 0 a plain value.
 */
public final class CardPage {

	public static final byte UNIT_PLAIN = 0;
	public static final byte UNIT_PERCENT = 1;
	public static final byte UNIT_PX = 9;
	public static final byte UNIT_KEYWORD = 16;
	public static final byte UNIT_COLOR = 17;

	// Keyword ids; the layout compares the values of the named ones.
	static final int NONE = 0, AUTO = 1, NORMAL = 2, BOLD = 3, ITALIC = 4, UNDERLINE = 5,
			SMALL = 6, MEDIUM = 7, LARGE = 9, X_SMALL = 10, XX_SMALL = 11, X_LARGE = 12,
			XX_LARGE = 13, SMALLER = 14, LARGER = 15, THIN = 16, THICK = 17, BOLDER = 18,
			OBLIQUE = 28;

	/** Keyword name by id (null = no keyword); the layout fixes the ids it compares. */
	private static String[] keywords;
	/** Lower-case property name -> Integer: a property id, or a negative shorthand code. */
	private static Hashtable properties;
	/** Colour names -> Integer rgb. */
	private static Hashtable colors;

	private static final int MARGIN = -1, PADDING = -2, BORDER_WIDTH = -3, BORDER_STYLE = -4,
			BORDER_COLOR = -5, BORDER = -6, BORDER_TOP = -7, BACKGROUND = -11,
			BG_POSITION = -12, FONT = -13;

	static {
		Static.regClass(29);
		cinitclone();
	}

	/** [2i] = prop << 8 | unit, [2i + 1] = value. */
	int[] data = new int[16];
	int count;

	public CardPage() {
	}

	public final void set(int prop, int value, byte unit) {
		// The property id goes in the high bits and the unit in the low byte. For example,
		// margin-top (22) in px (9) is 22 << 8 | 9 = 0x1609.
		int key = prop << 8 | (unit & 0xff);
		for (int i = 0; i < count; i++) {
			// An existing entry is replaced in place, so each property appears once and keeps the
			// position of its first set.
			if (data[i << 1] >> 8 == prop) {
				data[i << 1] = key;
				data[(i << 1) + 1] = value;
				return;
			}
		}
		// Full: the pairs array doubles (16 ints, so 8 properties to start).
		if (count << 1 == data.length) {
			int[] grown = new int[data.length << 1];
			System.arraycopy(data, 0, grown, 0, data.length);
			data = grown;
		}
		data[count << 1] = key;
		data[(count << 1) + 1] = value;
		count++;
	}

	/** The value of prop, or -1 when this block does not set it. */
	public final int get(int prop) {
		int i = indexOf(prop);
		// -1 can also be a stored value (a negative length). unitOf or indexOf tells "unset" apart
		// from it.
		return i < 0 ? -1 : data[(i << 1) + 1];
	}

	final int unitOf(int prop) {
		int i = indexOf(prop);
		return i < 0 ? -1 : data[i << 1] & 0xff;
	}

	private int indexOf(int prop) {
		for (int i = 0; i < count; i++)
			if (data[i << 1] >> 8 == prop)
				return i;
		return -1;
	}

	/** Takes every property of other that this block does not set itself. */
	public final void inherit(CardPage other) {
		if (other == null)
			return;
		for (int i = 0; i < other.count; i++) {
			int key = other.data[i << 1];
			if (indexOf(key >> 8) < 0)
				set(key >> 8, other.data[(i << 1) + 1], (byte) key);
		}
	}

	/** Copies every property of other over this block's own (the later rule wins). */
	final void putAll(CardPage other) {
		for (int i = 0; i < other.count; i++) {
			int key = other.data[i << 1];
			set(key >> 8, other.data[(i << 1) + 1], (byte) key);
		}
	}

	public final boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Parses "name:value;name:value" (an inline style or a rule body). A declaration whose
	 * property or value can't be read is skipped, the others are kept; "inherit" leaves the
	 * property unset. url(...) values (background images) are not kept: base is the address they
	 * would be resolved against.
	 */
	public final void addDeclarations(String base, String css) {
		if (css == null)
			return;
		int n = css.length();
		int start = 0;
		while (start < n) {
			int end = css.indexOf(';', start);
			if (end < 0)
				end = n;
			int colon = css.indexOf(':', start);
			// A colon beyond this declaration's ';', or an empty name, skips the declaration.
			if (colon > start && colon < end)
				addDeclaration(css.substring(start, colon).trim().toLowerCase(),
						css.substring(colon + 1, end).trim());
			start = end + 1;
		}
	}

	private void addDeclaration(String name, String value) {
		Object code = properties.get(name);
		if (code == null)
			return;
		// "!important" is cut off and the declaration is stored like any other.
		int important = value.toLowerCase().indexOf("!important");
		if (important >= 0)
			value = value.substring(0, important).trim();
		if (value.length() == 0 || "inherit".equalsIgnoreCase(value))
			return;
		String[] tokens = tokens(value);
		int prop = ((Integer) code).intValue();
		int[] v = new int[2];
		if (prop >= 0) {
			// Single-valued properties need exactly one token. text-decoration (17) keeps the
			// first of several: "underline overline" stores underline.
			if (tokens.length != 1 && prop != 17)
				return;
			if (prop == 10) {
				// font-weight: 600 and above is bold
				if (!readValue(tokens[0], prop, v))
					return;
				// Numbers are read x1000, so weight 600 is 600000. Keywords are kept as they are,
				// except bolder, which becomes bold.
				if (v[1] != UNIT_KEYWORD)
					v[0] = v[0] >= 600000 ? BOLD : NORMAL;
				else if (v[0] == BOLDER)
					v[0] = BOLD;
				set(10, v[0], UNIT_KEYWORD);
			} else if (readValue(tokens[0], prop, v)) {
				set(prop, v[0], (byte) v[1]);
			}
			return;
		}
		switch (prop) {
		case MARGIN:
			setSides(22, tokens);
			break;
		case PADDING:
			setSides(38, tokens);
			break;
		case BORDER_WIDTH:
			setSides(30, tokens);
			break;
		case BORDER_STYLE:
			setSides(34, tokens);
			break;
		case BORDER_COLOR:
			setSides(26, tokens);
			break;
		case BORDER:
			// The tokens are the same for every side, so a bad token fails at side 0 and no side
			// is set.
			for (int side = 0; side < 4; side++)
				if (!setBorder(side, tokens))
					return;
			break;
		case BACKGROUND:
			setBackground(tokens);
			break;
		case BG_POSITION:
			setPosition(tokens, 0, tokens.length);
			break;
		case FONT:
			setFont(tokens);
			break;
		default:
			// border-top, border-right, border-bottom, border-left
			setBorder(BORDER_TOP - prop, tokens);
			break;
		}
	}

	/** 1 to 4 values for top, right, bottom, left from base; all or none are set. */
	private void setSides(int base, String[] tokens) {
		int n = tokens.length;
		if (n < 1 || n > 4)
			return;
		int[][] v = new int[n][2];
		// One unreadable value leaves all four sides unset.
		for (int i = 0; i < n; i++)
			if (!readValue(tokens[i], base, v[i]))
				return;
		int[] top = v[0];
		int[] right = n > 1 ? v[1] : top;
		int[] bottom = n > 2 ? v[2] : top;
		// CSS shorthand: "1px 2px 3px" gives top 1, right 2, bottom 3, and left copies right (2).
		int[] left = n > 3 ? v[3] : right;
		set(base, top[0], (byte) top[1]);
		set(base + 1, right[0], (byte) right[1]);
		set(base + 2, bottom[0], (byte) bottom[1]);
		set(base + 3, left[0], (byte) left[1]);
	}

	/**
	 * One side of "border: width style colour" (any order). Unset parts take the CSS initial
	 * values: medium width, no style, and the block's colour (else black).
	 */
	private boolean setBorder(int side, String[] tokens) {
		// color 1 marks "no colour given"; parseColor returns 1 only for non-colours.
		int width = MEDIUM, widthUnit = UNIT_KEYWORD, style = NONE, color = 1;
		int[] v = new int[2];
		for (int i = 0; i < tokens.length; i++) {
			// Colour is tried first. After it, any keyword other than thin, medium or thick counts
			// as the style (e.g. "solid").
			if (readValue(tokens[i], 26, v)) {
				color = v[0];
			} else if (!readValue(tokens[i], 30, v)) {
				return false;
			} else if (v[1] == UNIT_KEYWORD && v[0] != THIN && v[0] != MEDIUM
					&& v[0] != THICK) {
				style = v[0];
			} else {
				width = v[0];
				widthUnit = v[1];
			}
		}
		if (color == 1)
			color = indexOf(4) >= 0 ? get(4) : 0xFF000000;
		set(30 + side, width, (byte) widthUnit);
		set(34 + side, style, UNIT_KEYWORD);
		set(26 + side, color, UNIT_COLOR);
		return true;
	}

	/** "background: colour repeat position", url(...) and none are passed over. */
	private void setBackground(String[] tokens) {
		int[] v = new int[2];
		int posStart = -1, posEnd = -1;
		for (int i = 0; i < tokens.length; i++) {
			String t = tokens[i];
			if (t.toLowerCase().startsWith("url(") || "none".equalsIgnoreCase(t))
				continue;
			if (readValue(t, 0, v)) {
				set(0, v[0], UNIT_COLOR);
			} else if (readValue(t, 50, v) && v[1] == UNIT_KEYWORD && v[0] >= 20 && v[0] <= 23) {
				set(50, v[0], UNIT_KEYWORD);
			} else if (readValue(t, 48, v)) {
				// The position is read from the span between the first and last position tokens.
				if (posStart < 0)
					posStart = i;
				posEnd = i + 1;
			} else {
				// An unreadable token stops the rest; a colour or repeat set before it stays set.
				return;
			}
		}
		if (posStart >= 0)
			setPosition(tokens, posStart, posEnd);
	}

	/** background-position: x then y; a lone top/bottom keyword (or one first) is the y. */
	private void setPosition(String[] tokens, int from, int to) {
		int n = to - from;
		if (n < 1 || n > 2)
			return;
		int[] x = new int[2];
		// A lone value leaves y at keyword 8, "center".
		int[] y = { 8, UNIT_KEYWORD };
		if (!readValue(tokens[from], 48, x) || n == 2 && !readValue(tokens[from + 1], 49, y))
			return;
		// Ids 56 and 58 are top and bottom. They belong on the y axis, so "top left" ends with x
		// left, y top, and a lone "top" gives x center.
		if (x[1] == UNIT_KEYWORD && (x[0] == 56 || x[0] == 58)) {
			int[] t = x;
			x = y;
			y = t;
		}
		set(48, x[0], (byte) x[1]);
		set(49, y[0], (byte) y[1]);
	}

	/** "font: [style] [weight] size[/line-height] family": the family is not used. */
	private void setFont(String[] tokens) {
		int[] v = new int[2];
		for (int i = 0; i < tokens.length; i++) {
			String t = tokens[i];
			int slash = t.indexOf('/');
			if (slash > 0) {
				if (readValue(t.substring(slash + 1), 12, v))
					set(12, v[0], (byte) v[1]);
				t = t.substring(0, slash);
			}
			// Matches "100".."900"; for example, "700" sets bold.
			if (t.length() == 3 && t.endsWith("00") && t.charAt(0) >= '1' && t.charAt(0) <= '9') {
				// a numeric weight: 600 and above is bold
				set(10, t.charAt(0) >= '6' ? BOLD : NORMAL, UNIT_KEYWORD);
			} else if (!readValue(t, 8, v)) {
				continue;
			} else if (v[1] != UNIT_KEYWORD) {
				set(8, v[0], (byte) v[1]);
			} else if (v[0] == BOLD || v[0] == BOLDER) {
				set(10, BOLD, UNIT_KEYWORD);
			} else if (v[0] == ITALIC || v[0] == OBLIQUE) {
				set(9, ITALIC, UNIT_KEYWORD);
			} else if (v[0] >= SMALL && v[0] <= LARGER && v[0] != 8) {
				set(8, v[0], UNIT_KEYWORD);
			}
		}
	}

	/** Splits a value at blanks, keeping "rgb(1, 2, 3)" in one piece. */
	private static String[] tokens(String value) {
		String[] out = new String[8];
		int n = 0;
		int len = value.length();
		int i = 0;
		while (i < len) {
			while (i < len && value.charAt(i) <= ' ')
				i++;
			if (i >= len)
				break;
			int start = i;
			int depth = 0;
			// Blanks inside parentheses stay in the token: "rgb(1, 2, 3) no-repeat" gives two
			// tokens.
			while (i < len && (depth > 0 || value.charAt(i) > ' ')) {
				char c = value.charAt(i++);
				if (c == '(')
					depth++;
				else if (c == ')')
					depth--;
			}
			if (n == out.length) {
				String[] grown = new String[n << 1];
				System.arraycopy(out, 0, grown, 0, n);
				out = grown;
			}
			out[n++] = value.substring(start, i);
		}
		String[] result = new String[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

	private static boolean isColorProp(int prop) {
		// Colour properties (0, 4, 26-29) take only colours, never keywords or lengths.
		return prop == 0 || prop == 4 || prop >= 26 && prop <= 29;
	}

	/**
	 * Reads one value for prop into v = {value, unit}: a colour for the colour properties, else
	 * a keyword or a length (px, pt, %; a bare number is px, or a factor for line-height).
	 */
	static boolean readValue(String s, int prop, int[] v) {
		s = s.toLowerCase();
		if (isColorProp(prop)) {
			int rgb = parseColor(s);
			if (rgb == 1)
				return false;
			v[0] = rgb;
			v[1] = UNIT_COLOR;
			return true;
		}
		for (int i = 0; i < keywords.length; i++) {
			if (s.equals(keywords[i])) {
				v[0] = i;
				v[1] = UNIT_KEYWORD;
				return true;
			}
		}
		int len = s.length();
		int i = 0;
		boolean negative = false;
		if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			negative = s.charAt(i++) == '-';
		long value = 0;
		// Fixed point x1000: "1.5px" gives 1500. Digits past the third decimal are ignored, so
		// "1.2345" gives 1234.
		int scale = 1000;
		boolean digits = false;
		boolean point = false;
		for (; i < len; i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				digits = true;
				// Checked before each new digit, so the long never overflows; values past the int
				// range fail.
				if (value > 0x7fffffffL)
					return false;
				if (!point) {
					value = value * 10 + (c - '0') * 1000;
				} else if (scale > 1) {
					scale /= 10;
					value += (c - '0') * scale;
				}
			} else if (c == '.' && !point) {
				point = true;
			} else {
				break;
			}
		}
		if (!digits || value > 0x7fffffffL)
			return false;
		String unit = s.substring(i);
		if (unit.equals("px")) {
			v[1] = UNIT_PX;
		} else if (unit.equals("%")) {
			v[1] = UNIT_PERCENT;
		} else if (unit.equals("pt")) {
			// pt to px at 4/3: 12pt gives 12000 * 4 / 3 = 16000, i.e. 16px.
			value = value * 4 / 3;
			v[1] = UNIT_PX;
		} else if (unit.length() != 0) {
			return false;
		} else if (prop == 12) {
			// A bare line-height is a factor: 1.5 gives 1500 * 100 = 150000, i.e. 150% x1000.
			value *= 100;
			v[1] = UNIT_PERCENT;
		} else {
			v[1] = UNIT_PX;
		}
		if (value > 0x7fffffffL)
			return false;
		v[0] = negative ? (int) -value : (int) value;
		return true;
	}

	/**
	 * 0xFF000000 | rgb for #rgb, #rrggbb, rgb(r,g,b) or a colour name; 0 for transparent; 1 when
	 * s is not a colour.
	 */
	private static int parseColor(String s) {
		try {
			if (s.startsWith("#")) {
				String hex = s.substring(1);
				if (hex.length() == 3) {
					hex = new StringBuffer().append(hex.charAt(0)).append(hex.charAt(0))
							.append(hex.charAt(1)).append(hex.charAt(1)).append(hex.charAt(2))
							.append(hex.charAt(2)).toString();
				}
				// Lengths other than 3 and 6 are read as the plain number: "#ff" gives 0xFF0000FF.
				if (hex.length() == 0 || hex.length() > 6)
					return 1;
				return 0xFF000000 | Integer.parseInt(hex, 16);
			}
			if (s.startsWith("rgb(") && s.endsWith(")")) {
				String body = s.substring(4, s.length() - 1);
				int rgb = 0;
				int start = 0;
				for (int i = 0; i < 3; i++) {
					int end = body.indexOf(',', start);
					if (end < 0) {
						// Fewer than three parts is not a colour. Anything after the third comma
						// is ignored.
						if (i < 2)
							return 1;
						end = body.length();
					}
					String part = body.substring(start, end).trim();
					int c = part.endsWith("%")
							? Integer.parseInt(part.substring(0, part.length() - 1)) * 255 / 100
							: Integer.parseInt(part);
					rgb = rgb << 8 | Math.max(0, Math.min(255, c));
					start = end + 1;
				}
				return 0xFF000000 | rgb;
			}
		} catch (NumberFormatException e) {
			return 1;
		}
		// transparent is 0, distinct from black (0xFF000000).
		if (s.equals("transparent"))
			return 0;
		Integer named = (Integer) colors.get(s);
		return named == null ? 1 : 0xFF000000 | named.intValue();
	}

	public static void cinitclone() {
		// The index is the keyword id. Gaps stay null and never match in readValue.
		keywords = new String[117];
		String[] words = { "none", "auto", "normal", "bold", "italic", "underline", "small",
				"medium", "center", "large", "x-small", "xx-small", "x-large", "xx-large",
				"smaller", "larger", "thin", "thick", "bolder", "lighter", "repeat",
				"repeat-x", "repeat-y", "no-repeat", "hidden", "dotted", "dashed", "double",
				"oblique", "solid", "justify" };
		System.arraycopy(words, 0, keywords, 0, words.length);
		keywords[37] = "inline";
		keywords[38] = "block";
		keywords[41] = "inline-block";
		keywords[50] = "table-cell";
		keywords[56] = "top";
		keywords[57] = "right";
		keywords[58] = "bottom";
		keywords[59] = "left";
		keywords[105] = "overline";
		keywords[106] = "line-through";
		keywords[111] = "baseline";
		keywords[112] = "text-top";
		keywords[113] = "text-bottom";
		keywords[114] = "sub";
		keywords[115] = "middle";
		keywords[116] = "super";

		properties = new Hashtable();
		String[] names = { "background-color", "color", "display", "font-size", "font-style",
				"font-weight", "line-height", "text-align", "text-decoration", "margin-top",
				"margin-right", "margin-bottom", "margin-left", "border-top-color",
				"border-right-color", "border-bottom-color", "border-left-color",
				"border-top-width", "border-right-width", "border-bottom-width",
				"border-left-width", "border-top-style", "border-right-style",
				"border-bottom-style", "border-left-style", "padding-top", "padding-right",
				"padding-bottom", "padding-left", "width", "height", "background-repeat",
				"vertical-align", "margin", "padding", "border-width", "border-style",
				"border-color", "border", "border-top", "border-right", "border-bottom",
				"border-left", "background", "background-position", "font" };
		// Parallel to names; both lists must keep the same order.
		int[] ids = { 0, 4, 5, 8, 9, 10, 12, 16, 17, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
				33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 50, 60, MARGIN, PADDING,
				BORDER_WIDTH, BORDER_STYLE, BORDER_COLOR, BORDER, BORDER_TOP, BORDER_TOP - 1,
				BORDER_TOP - 2, BORDER_TOP - 3, BACKGROUND, BG_POSITION, FONT };
		for (int i = 0; i < names.length; i++)
			properties.put(names[i], new Integer(ids[i]));

		colors = new Hashtable();
		String[] colorNames = { "black", "silver", "gray", "grey", "white", "maroon", "red",
				"purple", "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal",
				"aqua", "orange" };
		int[] rgb = { 0x000000, 0xC0C0C0, 0x808080, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000,
				0x800080, 0xFF00FF, 0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF,
				0x008080, 0x00FFFF, 0xFFA500 };
		for (int i = 0; i < colorNames.length; i++)
			colors.put(colorNames[i], new Integer(rgb[i]));
	}

	public static void clears() {
		keywords = null;
		properties = null;
		colors = null;
	}
}
