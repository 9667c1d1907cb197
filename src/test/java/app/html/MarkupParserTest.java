package app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cookie.BufferConfig;
import cn.uc.application.input.AppContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** WML decks and XHTML pages parsed by WmlRenderer and HtmlTagHandler into a Page. */
public class MarkupParserTest {

	/** A device that only has MicroEmulator's J2SE font manager, for lcdui Font. */
	@BeforeClass
	public static void fontDevice() {
		final Object fonts = new org.microemu.device.j2se.J2SEFontManager();
		org.microemu.device.DeviceFactory.setDevice((org.microemu.device.Device) Proxy.newProxyInstance(
				MarkupParserTest.class.getClassLoader(), new Class[] { org.microemu.device.Device.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						return "getFontManager".equals(m.getName()) ? fonts : null;
					}
				}));
		AppContext.screenWidth = 240;
		AppContext.screenHeight = 320;
		browser.platform.DevicePlatform.getInstance();
	}

	private static Page page(String url) {
		Page page = Page.createDefault();
		page.setUrl(url);
		return page;
	}

	private static ByteArrayInputStream in(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	/** Every record of the page's tree (box records included), in document order. */
	private static void records(LayoutBox box, Vector out) {
		out.addElement(box.data);
		for (int i = 0; i < box.childCount; i++) {
			if (box.children[i] instanceof LayoutBox)
				records((LayoutBox) box.children[i], out);
			else
				out.addElement(box.children[i]);
		}
	}

	private static byte[] record(Page page, int type, String text) {
		Vector all = new Vector();
		records(page.rootNode, all);
		for (int i = 0; i < all.size(); i++) {
			byte[] r = (byte[]) all.elementAt(i);
			if (r == null || r[0] != type)
				continue;
			String s = type == 0 ? new String((char[]) page.strings.elementAt(LayoutBox.indexOfField(r, Page.keyTable, 0)))
					: type == 14 ? LayoutBox.getString(r, Page.nameTable, 0) : "";
			if (s.indexOf(text) != -1)
				return r;
		}
		return null;
	}

	/** The header of the form block whose action ends with action. */
	private static byte[] formHeader(Page page, String action) {
		for (int i = 0; i < page.blockLists.size(); i++) {
			byte[] h = (byte[]) ((Vector) page.blockLists.elementAt(i)).elementAt(0);
			if (h != null && h[0] == 16 && LayoutBox.getString(h, Page.headerTable, 0).endsWith(action))
				return h;
		}
		return null;
	}

	private static List names(Page page) {
		return Arrays.asList(page.nodeIndex.collectAllNames()[0]);
	}

	private static final String DECK = "<?xml version=\"1.0\"?><wml>"
			+ "<card id=\"c1\" title=\"One\"><onevent type=\"onenterforward\"><refresh>"
			+ "<setvar name=\"who\" value=\"Bob\"/></refresh></onevent><p>Hi $(who)<br/>"
			+ "<input name=\"q\" value=\"x\"/><select name=\"pick\"><option value=\"a\">A</option>"
			+ "<option value=\"b\">B</option></select><anchor>Send<go href=\"/s\" method=\"post\">"
			+ "<postfield name=\"f\" value=\"$(q)\"/></go></anchor></p></card>"
			+ "<card id=\"c2\" title=\"Two\"><p>Second</p></card></wml>";

	@Test
	public void wmlDeckShowsTheAskedCard() throws Exception {
		Page page = page("http://127.0.0.1/d.wml");
		new WmlRenderer(page, null, null, null).load(in(DECK), null);
		page.closeTreeDefault();
		assertEquals("One", page.getTitle());
		assertTrue(record(page, 0, "Hi Bob") != null);
		assertTrue(record(page, 0, "Second") == null);
		assertTrue(names(page).containsAll(Arrays.asList(new String[] { "q", "pick", "f" })));
		byte[] go = formHeader(page, "/s");
		assertEquals(1, LayoutBox.indexOfField(go, Page.headerTable, 4));

		page = page("http://127.0.0.1/d.wml#c2");
		new WmlRenderer(page, null, null, null).load(in(DECK), "c2");
		page.closeTreeDefault();
		assertEquals("Two", page.getTitle());
		assertTrue(record(page, 0, "Second") != null);
		assertTrue(record(page, 0, "Hi") == null);
	}

	@Test
	public void xhtmlPageHoldsLinksFormTableListAndLinkedStyle() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/s.css", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				byte[] css = "a {color:#00ff00}".getBytes();
				x.getResponseHeaders().set("Content-Type", "text/css");
				x.sendResponseHeaders(200, css.length);
				x.getResponseBody().write(css);
				x.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String html = "<html><head><title>T</title><link rel=\"stylesheet\" type=\"text/css\" href=\"/s.css\"/>"
					+ "</head><body><a href=\"/next\">Next</a><form action=\"/f\" method=\"post\">"
					+ "<input name=\"t\" value=\"v\"/><input type=\"password\" name=\"pw\"/>"
					+ "<input type=\"checkbox\" name=\"cb\" value=\"1\" checked=\"checked\"/>"
					+ "<input type=\"radio\" name=\"r\" value=\"x\" checked=\"checked\"/><input type=\"hidden\" name=\"h\" value=\"hv\"/>"
					+ "<input type=\"file\" name=\"up\"/><select name=\"s\"><option value=\"1\">One</option>"
					+ "<option value=\"2\" selected=\"selected\">Two</option></select><textarea name=\"ta\">x</textarea>"
					+ "<input type=\"submit\" name=\"go\" value=\"Go\"/><input type=\"reset\" value=\"R\"/></form>"
					+ "<table><tr><td>c1</td><td colspan=\"2\">c2</td></tr></table>"
					+ "<ol><li>First</li><li>Second</li></ol></body></html>";
			Page page = page(base + "/p.html");
			PageSession session = new PageSession(null, null, page, null, null);
			new HtmlTagHandler(page, new BufferConfig(base), null, session).parse(in(html), base + "/p.html");
			page.closeTreeDefault();
			assertEquals("T", page.getTitle());
			assertTrue(record(page, 14, "/next") != null);
			byte[] next = record(page, 0, "Next");
			assertEquals(0xFF00FF00, page.encoder.attrValue(LayoutBox.findAttribute(next, 0), 4));
			assertEquals(1, LayoutBox.indexOfField(formHeader(page, "/f"), Page.headerTable, 4));
			assertTrue(names(page).containsAll(Arrays.asList(new String[] { "t", "pw", "cb", "r", "h", "up", "s", "ta", "go" })));
			assertTrue(record(page, 19, "") != null && record(page, 20, "") != null && record(page, 21, "") != null);
			assertTrue(record(page, 0, "1.First") != null && record(page, 0, "2.Second") != null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tableRowWithANamedAnchorStaysOnThePage() throws Exception {
		Page page = page("http://127.0.0.1/t.html");
		new HtmlTagHandler(page, null, null, null).parse(in("<html><body><table><tr><td>c1</td><a name=\"n\"></a></tr></table>"),
				"http://127.0.0.1/t.html");
		page.closeTreeDefault();
		byte[] row = null;
		Vector all = new Vector();
		records(page.rootNode, all);
		for (int i = 0; row == null && i < all.size(); i++)
			row = ((byte[]) all.elementAt(i))[0] == 20 ? (byte[]) all.elementAt(i) : null;
		assertTrue(LayoutBox.getPackedHigh(row, 1) < 4095);
	}

	@Test
	public void unclosedTagsStillGiveAPage() throws Exception {
		Page page = page("http://127.0.0.1/b.html");
		new HtmlTagHandler(page, null, null, null).parse(in("<html><body><p>one<b>two &amp; <a href=\"x\">three<div>four"),
				"http://127.0.0.1/b.html");
		page.closeTreeDefault();
		assertTrue(record(page, 0, "two & ") != null);
		assertTrue(record(page, 14, "/x") != null);
		assertTrue(record(page, 0, "four") != null);
	}
}
