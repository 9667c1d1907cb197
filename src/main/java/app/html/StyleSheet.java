package app.html;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of CSS rules. Selectors: a tag, "*", lists "a,b", and simple selectors with
 * [attr="v"], [attr], .class and #id parts; a selector with a combinator or a pseudo-class is
 * skipped, as are @-rules. Rules are kept in cascade order (specificity, then the order of the
 * sheet, then their place in it), so apply() lets a later rule win.
 */
public final class StyleSheet {

	/** Object[] { String tag (null = any), String[] attribute names, String[] values (null =
	 * present), int[] { specificity, order, sequence }, CardPage }. */
	private Vector rules = new Vector();
	/**
	 * Grows across all parse calls, so no two rules share a cascade key and insert keeps their
	 * arrival order.
	 */
	private int sequence;

	public StyleSheet() {
	}

	/** Adds the rules of css; order places this sheet after sheets with a lower order. */
	public final void parse(String base, String css, int order) {
		if (css == null)
			return;
		// Comments go first, so a brace or semicolon inside one cannot end a rule.
		css = stripComments(css);
		int n = css.length();
		int pos = 0;
		while (pos < n) {
			int open = css.indexOf('{', pos);
			int semi = css.indexOf(';', pos);
			String selector = (open < 0 ? css.substring(pos) : css.substring(pos, open)).trim();
			// An @-rule ended by ';' before any '{' is skipped whole.
			if (selector.startsWith("@") && semi >= 0 && (open < 0 || semi < open)) {
				// @import, @charset
				pos = semi + 1;
				continue;
			}
			if (open < 0)
				break;
			int close = closingBrace(css, open);
			// @-blocks such as @media are skipped together with every rule nested in them.
			if (!selector.startsWith("@")) {
				CardPage block = new CardPage();
				block.addDeclarations(base, css.substring(open + 1, close));
				if (!block.isEmpty())
					addRule(selector, block, order);
			}
			pos = close + 1;
		}
	}

	private static String stripComments(String css) {
		int start = css.indexOf("/*");
		if (start < 0)
			return css;
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (start >= 0) {
			sb.append(css.substring(pos, start));
			int end = css.indexOf("*/", start + 2);
			if (end < 0)
				return sb.toString();
			pos = end + 2;
			start = css.indexOf("/*", pos);
		}
		return sb.append(css.substring(pos)).toString();
	}

	/** The index of the brace closing the block opened at open (nested blocks of @media). */
	private static int closingBrace(String css, int open) {
		int depth = 0;
		for (int i = open; i < css.length(); i++) {
			char c = css.charAt(i);
			if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				return i;
		}
		// An unclosed block runs to the end of the sheet, so parse then stops.
		return css.length();
	}

	private void addRule(String selectors, CardPage block, int order) {
		int start = 0;
		// <= also parses the part after a final comma; empty parts give null and add nothing.
		while (start <= selectors.length()) {
			int comma = selectors.indexOf(',', start);
			if (comma < 0)
				comma = selectors.length();
			Object[] rule = parseSelector(selectors.substring(start, comma).trim());
			if (rule != null) {
				// Each selector of a list becomes its own rule sharing the block, with its own
				// sequence number.
				rule[3] = new int[] { ((int[]) rule[3])[0], order, sequence++ };
				rule[4] = block;
				insert(rule);
			}
			start = comma + 1;
		}
	}

	/** tag, *, and [attr="v"] / [attr] / .class / #id parts; null for any other form. */
	private static Object[] parseSelector(String s) {
		int n = s.length();
		if (n == 0)
			return null;
		int i = 0;
		while (i < n && isNameChar(s.charAt(i)))
			i++;
		String tag = s.substring(0, i).toLowerCase();
		// A tag scores 1, a class or attribute 10, an id 100, so "div.a#b" scores 111.
		int specificity = tag.length() > 0 ? 1 : 0;
		// A leading "*" adds nothing and leaves the tag null, so "*.a" matches like ".a".
		if (i == 0 && s.charAt(0) == '*')
			i = 1;
		if (tag.length() == 0)
			tag = null;
		Vector names = new Vector();
		Vector values = new Vector();
		while (i < n) {
			char c = s.charAt(i);
			if (c == '.' || c == '#') {
				int start = ++i;
				while (i < n && isNameChar(s.charAt(i)))
					i++;
				if (i == start)
					return null;
				names.addElement(c == '.' ? "class" : "id");
				values.addElement(s.substring(start, i));
				specificity += c == '.' ? 10 : 100;
			} else if (c == '[') {
				int end = s.indexOf(']', i);
				if (end < 0)
					return null;
				String attr = s.substring(i + 1, end).trim();
				int eq = attr.indexOf('=');
				if (eq < 0) {
					names.addElement(attr.toLowerCase());
					values.addElement(null);
				} else {
					String value = attr.substring(eq + 1).trim();
					// Only a value that opens with a quote loses its first and last characters;
					// names are lower-cased, values keep their case.
					if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\''))
						value = value.substring(1, value.length() - 1);
					names.addElement(attr.substring(0, eq).trim().toLowerCase());
					values.addElement(value);
				}
				specificity += 10;
				i = end + 1;
			} else {
				// a combinator or a pseudo-class
				return null;
			}
		}
		String[] nameArray = new String[names.size()];
		String[] valueArray = new String[names.size()];
		names.copyInto(nameArray);
		values.copyInto(valueArray);
		return new Object[] { tag, nameArray, valueArray, new int[] { specificity }, null };
	}

	private static boolean isNameChar(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-'
				|| c == '_';
	}

	private void insert(Object[] rule) {
		int[] p = (int[]) rule[3];
		int i = rules.size();
		while (i > 0) {
			int[] q = (int[]) ((Object[]) rules.elementAt(i - 1))[3];
			if (q[0] < p[0] || q[0] == p[0] && (q[1] < p[1] || q[1] == p[1] && q[2] < p[2]))
				break;
			i--;
		}
		rules.insertElementAt(rule, i);
	}

	/**
	 * Copies into style the declarations of every rule that matches an element with this tag
	 * name and these attributes (lower-case name -> value; may be null), in cascade order.
	 */
	public final void apply(CardPage style, String tag, Hashtable attrs) {
		for (int r = 0; r < rules.size(); r++) {
			Object[] rule = (Object[]) rules.elementAt(r);
			if (rule[0] != null && !((String) rule[0]).equalsIgnoreCase(tag))
				continue;
			String[] names = (String[]) rule[1];
			String[] values = (String[]) rule[2];
			boolean match = true;
			// class matches a whole word, id matches exactly, and other values match ignoring
			// case; a missing attribute fails even an [attr] test.
			for (int i = 0; match && i < names.length; i++) {
				String have = attrs == null ? null : (String) attrs.get(names[i]);
				if (have == null)
					match = false;
				else if (values[i] == null)
					continue;
				else if (names[i].equals("class"))
					match = hasWord(have, values[i]);
				else
					match = names[i].equals("id") ? have.equals(values[i])
							: have.equalsIgnoreCase(values[i]);
			}
			// A later match overwrites earlier declarations, so the highest cascade key wins.
			if (match)
				style.putAll((CardPage) rule[4]);
		}
	}

	private static boolean hasWord(String list, String word) {
		int from = 0;
		int len = word.length();
		if (len == 0)
			return list.length() == 0;
		while ((from = list.indexOf(word, from)) >= 0) {
			int end = from + len;
			// Words are split by any character up to ' ', so "ab" is not found in "xab".
			if ((from == 0 || list.charAt(from - 1) <= ' ')
					&& (end == list.length() || list.charAt(end) <= ' '))
				return true;
			from = end;
		}
		return false;
	}
}
