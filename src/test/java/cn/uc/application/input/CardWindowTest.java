package cn.uc.application.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import app.html.LayoutBox;
import app.html.LocalWebServer;
import app.html.Page;
import files.application.app.WebClient;

/**
 * Keys pressed on the browser canvas, on a page in a window of the running browser (started
 * in-process the way MicroEmulator's Headless runs it): down and up walk the focus over the links,
 * the walk scrolls the page when the next link is below the view, right scrolls a screen, the left
 * soft key opens the options menu and the right one closes it. Text typed into a form's field goes
 * to the server.
 */
public class CardWindowTest {

	private static AppContext start() throws Exception {
		if (WebClient.instance != null && WebClient.instance.progressDone) {
			return AppContext.getInstance();
		}
		File home = File.createTempFile("cardwindow", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--rms", "file", "files.application.app.WebClient"});
		for (long end = System.currentTimeMillis() + 30000L; System.currentTimeMillis() < end; Thread.sleep(100L)) {
			if (WebClient.instance != null && WebClient.instance.progressDone) {
				return AppContext.getInstance();
			}
		}
		fail("the browser did not start");
		return null;
	}

	private static String focusedUrl(Page page) {
		return LayoutBox.getString(page.getFocusRecord(), Page.nameTable, 0);
	}

	@org.junit.Test
	public void keysWalkLinksScrollAndOpenMenu() throws Exception {
		AppContext ctx = start();
		Page page = Page.createDefault();
		page.setUrl("http://127.0.0.1/links.html");
		page.setViewport(0, AppContext.headerHeight, AppContext.screenWidth, AppContext.footerTop - AppContext.headerHeight);
		page.setSize(AppContext.contentWidth, AppContext.footerTop - page.offsetY);
		page.initTreeDefault();
		for (int i = 0; i < 40; i++) {
			page.addFallback("http://127.0.0.1/" + i, null);
			page.appendText("Link " + i);
			page.closeNode();
			page.pushEnd();
		}
		page.closeTreeDefault();
		CardWindow window = ctx.openWindow((byte) 0, (byte) 0);
		window.pushCard(page);
		int down = ctx.getKeyCode(Canvas.DOWN);

		ctx.keyPressed(down);
		assertEquals("http://127.0.0.1/0", focusedUrl(page));
		ctx.keyPressed(down);
		assertEquals("http://127.0.0.1/1", focusedUrl(page));
		ctx.keyPressed(ctx.getKeyCode(Canvas.UP));
		assertEquals("http://127.0.0.1/0", focusedUrl(page));
		assertEquals(0, page.contentTop);

		// Walking down reaches links below the first screen: the page scrolls and the focus stays in view.
		for (int i = 0; i < 40 && page.contentTop == 0; i++) {
			ctx.keyPressed(down);
		}
		assertTrue(page.contentTop > 0);
		assertEquals(page.contentTop, page.viewTop);
		assertTrue(page.isVisible(page.cursorNode, page.cursorIndex));

		int top = page.contentTop;
		ctx.keyPressed(ctx.getKeyCode(Canvas.RIGHT));
		assertTrue(page.contentTop > top);

		ctx.keyPressed(-6);
		assertEquals(1, window.getMenu().active);
		ctx.keyPressed(-7);
		assertEquals(0, window.getMenu().active);
	}

	/**
	 * Fire on a text field opens the inline editor, which takes the typed keys and its soft keys
	 * (right: delete) until fire closes it into the field; the page's keys then send the form.
	 */
	@org.junit.Test
	public void typedTextIsSent() throws Exception {
		AppContext ctx = start();
		LocalWebServer server = new LocalWebServer();
		ctx.applyCode((byte) 102);
		ctx.loadUrl(server.base() + "/xhtml/index.html");
		Page page = null;
		for (int i = 0; i < 150 && (page == null || !page.isLoaded() || !page.url.endsWith("index.html")); i++) {
			Thread.sleep(100L);
			page = ctx.getWindow().getPage();
		}
		int down = ctx.getKeyCode(Canvas.DOWN), fire = ctx.getKeyCode(Canvas.FIRE);
		for (int i = 0; i < 20 && (page.getFocusRecord() == null || page.getFocusRecord()[0] != 7); i++) {
			ctx.keyPressed(down);
		}
		ctx.keyPressed(fire);
		assertTrue(TextInput.get().isVisible());
		for (int i = 0; i < 3; i++) {
			ctx.keyPressed(-7);
		}
		ctx.keyPressed('h');
		ctx.keyPressed('i');
		ctx.keyPressed(fire);
		assertFalse(TextInput.get().isVisible());
		ctx.keyPressed(down);
		ctx.keyPressed(fire);
		for (int i = 0; i < 100 && !server.log.toString().contains("/form?q=hi"); i++) {
			Thread.sleep(100L);
		}
		server.stop();
		assertTrue(server.log.toString(), server.log.toString().contains("GET /form?q=hi"));
	}
}
