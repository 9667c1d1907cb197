package cn.uc.application.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import app.html.LayoutBox;
import app.html.Page;
import files.application.app.WebClient;

/**
 * Keys on a page in a window of the running browser (started in-process the way MicroEmulator's
 * Headless runs it): down and up walk the focus over the links, the walk scrolls the page when the
 * next link is below the view, right scrolls a screen, the left soft key opens the options menu.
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
		int[] state = new int[1];

		window.handleKey(6, 0, state);
		assertEquals("http://127.0.0.1/0", focusedUrl(page));
		window.handleKey(6, 0, state);
		assertEquals("http://127.0.0.1/1", focusedUrl(page));
		window.handleKey(1, 0, state);
		assertEquals("http://127.0.0.1/0", focusedUrl(page));
		assertEquals(0, page.contentTop);

		// Walking down reaches links below the first screen: the page scrolls and the focus stays in view.
		for (int i = 0; i < 40 && page.contentTop == 0; i++) {
			window.handleKey(6, 0, state);
		}
		assertTrue(page.contentTop > 0);
		assertEquals(page.contentTop, page.viewTop);
		assertTrue(page.isVisible(page.cursorNode, page.cursorIndex));

		int top = page.contentTop;
		window.handleKey(5, 0, state);
		assertTrue(page.contentTop > top);

		window.handleKey(-6, 0, state);
		assertEquals(1, window.getMenu().active);
		window.handleKey(-7, 0, state);
		assertEquals(0, window.getMenu().active);
	}
}
