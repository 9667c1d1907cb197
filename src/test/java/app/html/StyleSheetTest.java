package app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The built-in sheets of HtmlTagHandler and WmlRenderer and inline styles, read back the way LayoutBox reads them. */
public class StyleSheetTest {

	private final PageEncoder encoder = new PageEncoder();

	/** The style index of the text record holding text (ofBox false) or of the box holding it. */
	private static int style(LayoutBox box, Page page, String text, boolean ofBox) {
		// Searches depth first in child order and returns the first match; -2 means nothing was
		// found under this box.
		for (int i = 0; i < box.childCount; i++) {
			Object c = box.children[i];
			// A nested box passes on its own result, and -2 lets the search go on with the next
			// child.
			int found = c instanceof LayoutBox ? style((LayoutBox) c, page, text, ofBox) : -2;
			byte[] r = c instanceof byte[] ? (byte[]) c : null;
			// Only records whose first byte is 0 are read as text; any other record is passed
			// over.
			if (r != null && r[0] == 0
					&& new String((char[]) page.strings.elementAt(LayoutBox.indexOfField(r, Page.keyTable, 0))).equals(text))
				found = LayoutBox.findAttribute(ofBox ? box.data : r, 0);
			// The search stops at the first match, so the first box holding the text decides the
			// result.
			if (found != -2)
				return found;
		}
		return -2;
	}

	@Test
	public void builtInSheetsStyleParsedPages() throws Exception {
		MarkupParserTest.fontDevice();
		// Set before the sheets are rebuilt. Para's text colour (141) and the link colour (142)
		// asserted below are these values.
		files.application.app.AppSettings.settingsValues[141] = 0x333333;
		files.application.app.AppSettings.settingsValues[142] = 0x0000cc;
		// Runs after the two settings above, so the built-in sheets see them.
		HtmlTagHandler.cinitclone();
		WmlRenderer.cinitclone();
		Page page = Page.createDefault();
		page.setUrl("http://127.0.0.1/s.html");
		new HtmlTagHandler(page, null, null, null).parse(new ByteArrayInputStream(("<html><body><h1>Big</h1><p>Para</p>"
				+ "<a href=\"x\">Link</a><del>Gone</del><div style=\"text-align:center;color:#zz;margin-left:3px\">Mid</div>"
				+ "</body></html>").getBytes()), page.url);
		// The tree is closed before rootNode and the encoder's values are read.
		page.closeTreeDefault();
		PageEncoder e = page.encoder;
		LayoutBox root = page.rootNode;
		assertEquals(5, e.attrValue(style(root, page, "Big", false), 7)); // large (2) + bold (1 * 3)
		int p = style(root, page, "Para", true);
		assertEquals(5, e.attrValue(p, 22));
		assertEquals(0, e.attrValue(p, 25));
		assertEquals(0x0000cc, e.attrValue(style(root, page, "Link", false), 4) & 0xffffff);
		// Plain paragraph text gets the setting 141 colour.
		assertEquals(0x333333, e.attrValue(style(root, page, "Para", false), 4) & 0xffffff);
		assertEquals(106, e.attrValue(style(root, page, "Gone", false), 17));
		int div = style(root, page, "Mid", true);
		assertEquals(8, e.attrValue(div, 16));
		assertEquals(3, e.attrValue(div, 25)); // the unreadable colour is skipped, the rest kept
		assertEquals(0x333333, e.attrValue(div, 4) & 0xffffff);

		page = Page.createDefault();
		page.setUrl("http://127.0.0.1/d.wml");
		new WmlRenderer(page, null, null, null).load(new ByteArrayInputStream(
				"<wml><card id=\"c\"><p>Plain <b>Strong</b></p></card></wml>".getBytes()), null);
		page.closeTreeDefault();
		int plain = style(page.rootNode, page, "Plain ", false);
		assertEquals(0x333333, page.encoder.attrValue(plain, 4) & 0xffffff);
		assertEquals(1, page.encoder.attrType(plain, 12)); // line-height 1.2
		// Bold adds 3 to attribute 7 here too, as in the h1 case (large 2 + bold 3 = 5).
		assertEquals(page.encoder.attrValue(plain, 7) + 3, page.encoder.attrValue(style(page.rootNode, page, "Strong", false), 7));
	}

	@Test
	public void inlineStyleScalesAndSurvivesSave() throws Exception {
		CardPage style = new CardPage();
		style.addDeclarations(null, "background-color:#D7EEFF;border-bottom-color:#C5E6FA;border-style:0 0 1px;"
				+ "border-width:0 0 1px;margin:0 0 2px; padding:2px 0;text-align:center;width:50%;color:#F00");
		int i = encoder.register(style, 512);
		// Registering an equal style again gives back the same index, not a new entry.
		assertEquals(i, encoder.register(style, 512));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		encoder.write(new DataOutputStream(bytes));
		// After the reset, every value asserted below can only come from the bytes written above.
		encoder.reset();
		encoder.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(0xD7EEFF, encoder.attrValue(i, 0) & 0xffffff);
		assertEquals(0xFF0000, encoder.attrValue(i, 4) & 0xffffff);
		assertEquals(0, encoder.attrValue(i, 34));
		assertEquals(2, encoder.attrValue(i, 32)); // 1px at zoom 512
		assertEquals(4, encoder.attrValue(i, 24));
		assertEquals(4, encoder.attrValue(i, 38));
		assertEquals(8, encoder.attrValue(i, 16));
		assertEquals(150, encoder.attrValueOr(i, 42, 300));
		assertEquals(111, encoder.attrValue(i, 60)); // unset vertical-align is baseline
	}

	/**
	 * The timeout turns a parse or match that never ends on the empty class value into a failure.
	 */
	@Test(timeout = 10000)
	public void emptyClassSelectorLeavesOtherClassesAlone() {
		StyleSheet sheet = new StyleSheet();
		sheet.parse(null, "p[class=\"\"] {margin:1px} .b {margin:2px}", 0);
		CardPage style = new CardPage();
		java.util.Hashtable attrs = new java.util.Hashtable();
		attrs.put("class", "a b");
		sheet.apply(style, "p", attrs);
		// Only .b matches, and 2px is kept as 2000, the same scale as margin-left:3px becoming
		// 3000.
		assertEquals(2000, style.get(22));
	}

	@Test
	public void unreadableDeclarationsAreSkipped() {
		CardPage style = new CardPage();
		style.addDeclarations(null, "color:#zz;width:12em;foo:bar;margin-left:3px;background:inherit;height:;border");
		// Of the seven declarations only margin-left is readable; the rest are dropped without
		// error.
		assertEquals(1, style.count);
		assertEquals(3000, style.get(25));
		CardPage none = new CardPage();
		none.addDeclarations(null, null); // Page.applyStyle(Page.tagName) before tagName is set
		assertTrue(none.isEmpty());
		StyleSheet sheet = new StyleSheet();
		// Descendant selectors, pseudo-classes, @media blocks and attribute selectors never match
		// a lone p with no attributes, so the style stays empty.
		sheet.parse(null, "div p {color:#f00}a:hover, p:first-line {color:#0f0}@media screen {p {color:#00f}}p[class] {margin:1px}", 0);
		sheet.apply(none, "p", null);
		assertTrue(none.isEmpty());
	}
}
