package app.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** A page built the way the HTML parser builds it, laid out, walked, read back, saved and loaded. */
public class PageModelTest {
	private static final String LINK = "http://127.0.0.1/next.html";

	@BeforeClass
	public static void device() {
		MarkupParserTest.fontDevice();
	}

	/** text, a link, a form (text, checkbox, select, submit) and a one-row table of two cells. */
	private static Page build() {
		Page page = Page.createDefault();
		page.setUrl("http://127.0.0.1/form.html");
		page.initTreeDefault();
		page.appendText("Hello world");
		page.pushEnd();
		page.addFallback(LINK, null);
		page.appendText("Next page");
		page.closeNode();
		page.refresh();
		int form = page.addRef("http://127.0.0.1/submit", 0, 0, "UTF-8", null);
		page.addTextRegion(form, "user", null, "bob", null, page.encoding, 1, 0, 10, 1, 0, false);
		page.addInput(form, TextUtil.toBytes("agree"), TextUtil.toBytes("agree"), TextUtil.toBytes("yes"), 18, 18,
				true, false, false, false);
		page.addTextNode(form, "color", page.encoding, false);
		page.addScript(form, TextUtil.toBytes("Red"), TextUtil.toBytes("red"), null, false);
		page.addScript(form, TextUtil.toBytes("Green"), TextUtil.toBytes("green"), null, true);
		page.finishSelect(form);
		page.addTextRegionAt(form, TextUtil.stringWidth(page.encoding, "Send"), TextUtil.fontHeight(page.encoding),
				"go", null, "Send", 1, false);
		page.popNode();
		page.addListNode(0);
		page.addTableNode();
		page.addRowNode((byte) 0);
		page.appendText("A1");
		page.popNode();
		page.addRowNode((byte) 0);
		page.appendText("B1");
		page.popNode();
		page.popNode();
		page.popNode();
		page.closeTreeDefault();
		return page;
	}

	/** Presses "down" until the focus wraps, typing into the text field on the way; returns the types met. */
	private static byte[] walk(Page page, String typed) {
		byte[] types = new byte[6];
		int[] state = new int[1];
		for (int i = 0; i < types.length; i++) {
			page.nodeIndex.moveFocus(1, 0, state);
			types[i] = page.getFocusRecord()[0];
			if (types[i] == 7 && typed != null) {
				page.setFocusValue(typed.toCharArray());
			}
		}
		return types;
	}

	private static int[] position(LayoutBox box) {
		return new int[] { LayoutBox.getPackedHigh(box.data, 1), LayoutBox.getPackedLow(box.data, 1) };
	}

	@Test
	public void buildsLaysOutWalksReadsSavesAndLoads() throws Exception {
		Page page = build();

		// Laid out: the table's two cells side by side, below the form, all within the page width.
		LayoutBox[] nodes = { page.rootNode };
		int[] idx = { -1 };
		page.nodeIndex.findNext(page.rootNode, 1L << 19, nodes, idx);
		LayoutBox table = (LayoutBox) nodes[0].children[idx[0]];
		LayoutBox row = (LayoutBox) table.children[0];
		int[] a1 = position((LayoutBox) row.children[0]);
		int[] b1 = position((LayoutBox) row.children[1]);
		assertEquals(a1[1], b1[1]);
		assertTrue(b1[0] > a1[0]);
		assertTrue(LayoutBox.getPackedLow(table.data, 1) > 0);
		assertTrue(page.layoutHeight >= LayoutBox.getPackedLow(table.data, 1) + LayoutBox.getHeight(table.data));

		// Focus: link, text field, checkbox, select, submit, then back to the link.
		assertArrayEquals(new byte[] { 14, 7, 4, 9, 13, 14 }, walk(page, "alice"));
		assertEquals(LINK, LayoutBox.getString(page.getFocusRecord(), Page.nameTable, 0));
		int[] bounds = new int[4];
		page.nodeBounds(page.cursorNode, (byte[]) page.collectChildren(page.cursorNode, page.cursorIndex, 1).elementAt(0),
				bounds);
		assertTrue(bounds[1] > 0 && bounds[0] >= 0 && bounds[0] < page.viewWidth);

		// The form's names and values: the typed text, the checked box, the selected option, the button.
		String[][] form = page.nodeIndex.collectAllNames();
		assertArrayEquals(new String[] { "user", "agree", "color", "go" }, form[0]);
		assertArrayEquals(new String[] { "alice", "yes", "green", "Send" }, form[1]);

		// Saved and loaded: same fields and values, same layout height, the same focus walk.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		page.save(new DataOutputStream(bytes));
		Page copy = Page.createDefault();
		copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("http://127.0.0.1/form.html", copy.url);
		assertEquals(page.layoutHeight, copy.layoutHeight);
		String[][] loaded = copy.nodeIndex.collectAllNames();
		assertArrayEquals(form[0], loaded[0]);
		assertArrayEquals(form[1], loaded[1]);
		assertArrayEquals(new byte[] { 14, 7, 4, 9, 13, 14 }, walk(copy, null));
	}
}
