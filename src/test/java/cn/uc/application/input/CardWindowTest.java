package cn.uc.application.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import app.bookmark.BookmarkPage;
import app.html.LayoutBox;
import app.html.LocalWebServer;
import app.html.Page;
import files.application.app.AppSettings;
import files.application.app.WebClient;

/**
 * Keys pressed on the browser canvas, on a page in a window of the running browser (started
 * in-process the way MicroEmulator's Headless runs it): down and up walk the focus over the links,
 * the walk scrolls the page when the next link is below the view, right scrolls a screen and Page
 * up back, the left soft key opens the options menu and the right one closes it; Next page opens
 * the next-page link below the screen with one press. In the options
 * grid the keys move a visible selection, a tap on it runs its entry (forward, after back), and
 * '#' keys reach their bindings; its last entry, Night mode, turns the night skin on and off; Full
 * screen and '*' give a web page the whole screen and back. Text typed into a form's field goes to
 * the server.
 */
public class CardWindowTest {

	private static AppContext start() throws Exception {
		// One browser per JVM: tests reuse it once it has finished starting.
		if (WebClient.instance != null && WebClient.instance.progressDone) {
			return AppContext.getInstance();
		}
		// The temporary file only reserves a unique name; it becomes a directory for user.home, so
		// the file record stores start empty.
		File home = File.createTempFile("cardwindow", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--rms", "file", "files.application.app.WebClient"});
		// Polls every 100 ms for at most 30 s.
		for (long end = System.currentTimeMillis() + 30000L; System.currentTimeMillis() < end; Thread.sleep(100L)) {
			if (WebClient.instance != null && WebClient.instance.progressDone) {
				return AppContext.getInstance();
			}
		}
		fail("the browser did not start");
		// Never reached after fail(); the method still has to return.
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
		LocalWebServer server = new LocalWebServer();
		// 39 links go to local addresses; the 40th carries the next-page label and points to the
		// test server, well below the first screen.
		for (int i = 0; i < 40; i++) {
			page.addFallback(i < 39 ? "http://127.0.0.1/" + i : server.base() + "/xhtml/index.html", null);
			page.appendText(i < 39 ? "Link " + i : WebClient.nextLabels[0]);
			page.closeNode();
			page.pushEnd();
		}
		page.closeTreeDefault();
		CardWindow window = ctx.openWindow((byte) 0, (byte) 0);
		window.pushCard(page);
		int down = ctx.getKeyCode(Canvas.DOWN);

		// The first DOWN focuses link 0.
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
		// Page up, an entry of the options, goes a screen back.
		ctx.applyCode((byte) 34);
		assertEquals(top, page.contentTop);

		// -6 is the left soft key and -7 the right one.
		ctx.keyPressed(-6);
		assertEquals(1, window.getMenu().active);
		ctx.keyPressed(-7);
		assertEquals(0, window.getMenu().active);

		// Next page: one press opens the next-page link below the screen.
		ctx.applyCode((byte) 45);
		page = loaded(ctx, "index.html");
		// Stopped only after the load, so the next-page fetch could be served.
		server.stop();
		assertEquals(server.base() + "/xhtml/index.html", page.url);
	}

	/** The options entry Zoom out shows the page in the overview (scaled down); again, back. */
	@org.junit.Test
	public void zoomOutShowsOverviewAndComesBack() throws Exception {
		AppContext ctx = start();
		CardWindow window = ctx.openWindow((byte) 0, (byte) 0);
		Page page = textPage("http://127.0.0.1/zoom.html");
		window.pushCard(page);
		int height = page.viewHeight;
		// -1013 toggles the overview; 256 is the unscaled zoom, and the view height must come back
		// unchanged.
		window.sendCommand(-1013);
		assertTrue(page.isScrolled());
		assertTrue(page.zoom < 256);
		window.sendCommand(-1013);
		assertFalse(page.isScrolled());
		assertEquals(256, page.zoom);
		assertEquals(height, page.viewHeight);
		ctx.closeWindow(window);
	}

	/** A one-line page at url, laid out for the page area. */
	private static Page textPage(String url) {
		Page page = Page.createDefault();
		page.setUrl(url);
		page.setViewport(0, AppContext.headerHeight, AppContext.screenWidth, AppContext.footerTop - AppContext.headerHeight);
		page.setSize(AppContext.contentWidth, AppContext.footerTop - page.offsetY);
		page.initTreeDefault();
		page.appendText(url);
		page.closeTreeDefault();
		return page;
	}

	@org.junit.Test
	public void optionsGridKeysTapForwardAndHashKeys() throws Throwable {
		final AppContext ctx = start();
		final Throwable[] failure = {null};
		final boolean[] done = {false};
		// On the display's thread, where its own paints run, so none comes between.
		ctx.display.callSerially(new Runnable() {
			public void run() {
				try {
					optionsGrid(ctx);
				} catch (Throwable t) {
					failure[0] = t;
				}
				done[0] = true;
			}
		});
		// Waits at most 200 × 50 ms; a failure on the display thread is rethrown here, since only
		// the test thread can fail the test.
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50L);
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		assertTrue(done[0]);
	}

	private static void optionsGrid(AppContext ctx) {
		// Leaves a single window, so the grid's Previous window entry has no window to go to.
		while (ctx.windowStack.size() > 1) {
			ctx.closeWindow((CardWindow) ctx.windowStack.elementAt(ctx.windowStack.size() - 1));
		}
		CardWindow window = ctx.getWindow();
		Page first = textPage("http://127.0.0.1/first.html");
		Page second = textPage("http://127.0.0.1/second.html");
		window.pushCard(first);
		window.pushCard(second);
		// '7' goes back one page.
		ctx.keyPressed('7');
		assertSame(first, window.getPage());

		// Menu, Home, (Previous window: one window only), Back, Forward; down and up come back.
		ctx.keyPressed(-6);
		int right = ctx.getKeyCode(Canvas.RIGHT);
		ctx.keyPressed(right);
		ctx.keyPressed(right);
		ctx.keyPressed(ctx.getKeyCode(Canvas.DOWN));
		ctx.keyPressed(ctx.getKeyCode(Canvas.UP));
		ctx.keyPressed(right);
		ctx.keyPressed(ctx.getKeyCode(Canvas.LEFT));
		ctx.keyPressed(right);
		// The selected cell is the one in the selected colour; a tap on it runs it.
		int w = AppContext.screenWidth, h = AppContext.screenHeight;
		Image shot = Image.createImage(w, h);
		ctx.paint(shot.getGraphics());
		int[] rgb = new int[w * h];
		shot.getRGB(rgb, 0, w, 0, 0, w, h);
		int minX = w, minY = h, maxX = -1, maxY = -1;
		for (int i = 0; i < rgb.length; i++) {
			// Bounding box of the pixels in the selected colour; narrower than a third of the
			// screen means a single cell.
			if ((rgb[i] & 0xFFFFFF) == (AppSettings.settingsValues[369] & 0xFFFFFF)) {
				minX = Math.min(minX, i % w);
				maxX = Math.max(maxX, i % w);
				minY = Math.min(minY, i / w);
				maxY = Math.max(maxY, i / w);
			}
		}
		assertTrue(maxX >= 0 && maxX - minX < w / 3);
		ctx.pointerPressed((minX + maxX) / 2, (minY + maxY) / 2);
		ctx.pointerReleased((minX + maxX) / 2, (minY + maxY) / 2);
		// The tap closes the menu and runs Forward.
		assertEquals(0, window.getMenu().active);
		assertSame(second, window.getPage());

		// '#' then '2' opens the bookmarks; goBack returns to the page.
		ctx.keyPressed('#');
		ctx.keyPressed('2');
		assertTrue(ctx.getWindow().loader instanceof BookmarkPage);
		ctx.goBack();

		// The last entry, Night mode, paints the page on the night skin (slot 1); again, back.
		int day = pageColour(ctx);
		lastEntry(ctx);
		assertEquals(1, AppSettings.mode);
		int night = pageColour(ctx);
		assertEquals(AppSettings.settingsValues[247] & 0xFFFFFF, night);
		assertTrue(night != day);
		lastEntry(ctx);
		assertEquals(0, AppSettings.mode);
		assertEquals(day, pageColour(ctx));
	}

	private static void lastEntry(AppContext ctx) {
		ctx.keyPressed(-6);
		// LEFT from where the grid opens reaches the last entry.
		ctx.keyPressed(ctx.getKeyCode(Canvas.LEFT));
		ctx.keyPressed(ctx.getKeyCode(Canvas.FIRE));
	}

	/** The colour painted at the right of the page area, half way down. */
	private static int pageColour(AppContext ctx) {
		Image shot = Image.createImage(AppContext.screenWidth, AppContext.screenHeight);
		ctx.paint(shot.getGraphics());
		int[] rgb = new int[1];
		// The right edge of the page area, mid-height, shows the page's background.
		shot.getRGB(rgb, 0, 1, AppContext.screenWidth - 2, (AppContext.headerHeight + AppContext.footerTop) / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Open image (key -1020, code 61) on a link made of an image alone loads the image's address. */
	@org.junit.Test
	public void openImageOfImageLink() throws Exception {
		AppContext ctx = start();
		LocalWebServer server = new LocalWebServer();
		// Code 102 goes home first, so the load starts from the same page every time.
		ctx.applyCode((byte) 102);
		ctx.loadUrl(server.base() + "/xhtml/image.html");
		Page page = loaded(ctx, "/xhtml/image.html");
		// At most 5 presses until the focused record has type 14, the image link.
		for (int i = 0; i < 5 && (page.getFocusRecord() == null || page.getFocusRecord()[0] != 14); i++) {
			ctx.keyPressed(ctx.getKeyCode(Canvas.DOWN));
		}
		ctx.keyPressed(-1020);
		page = loaded(ctx, "/img/box.png");
		server.stop();
		assertEquals(server.base() + "/img/box.png", page.url);
		// The width of 12 shows the image was decoded, not only addressed.
		assertEquals(12, page.nodeIndex.getImage(0).getWidth());
	}

	/** The window's page once a page whose address ends with end has loaded (15 s at most). */
	private static Page loaded(AppContext ctx, String end) throws InterruptedException {
		Page page = ctx.getWindow().getPage();
		// Polls for at most 150 × 100 ms and returns the last page seen even if it never loaded;
		// callers assert on it.
		for (int i = 0; i < 150 && (page == null || !page.isLoaded() || !page.url.endsWith(end)); i++) {
			Thread.sleep(100L);
			page = ctx.getWindow().getPage();
		}
		return page;
	}

	/** The test server's index page, loaded in the main window from home. */
	private static Page webPage(AppContext ctx, LocalWebServer server) throws Exception {
		ctx.applyCode((byte) 102);
		ctx.loadUrl(server.base() + "/xhtml/index.html");
		return loaded(ctx, "index.html");
	}

	/**
	 * On a web page the grid's Full screen entry (its sixth cell, key 5) is enabled and gives the
	 * page the whole screen; the soft keys still open and close the menu; '*' brings the bars back.
	 */
	@org.junit.Test
	public void fullScreenEntryAndStarKey() throws Exception {
		AppContext ctx = start();
		LocalWebServer server = new LocalWebServer();
		Page page = webPage(ctx, server);
		// Nothing more is fetched after the index page, so the server can stop here.
		server.stop();
		int top = page.offsetY, height = page.scrollY;
		ctx.keyPressed(-6);
		// '5' picks the sixth cell, since the digit keys count cells from 0.
		ctx.keyPressed('5');
		assertEquals(0, page.offsetY);
		assertEquals(AppContext.screenHeight, page.scrollY);
		ctx.keyPressed(-6);
		assertEquals(1, ctx.getWindow().getMenu().active);
		ctx.keyPressed(-7);
		ctx.keyPressed('*');
		// Checked here to show the bars had taken space before full screen.
		assertTrue(top > 0);
		assertEquals(top, page.offsetY);
		assertEquals(height, page.scrollY);
	}

	/**
	 * Fire on a text field opens the inline editor, which takes the typed keys and its soft keys
	 * (right: delete) until fire closes it into the field; the page's keys then send the form.
	 */
	@org.junit.Test
	public void typedTextIsSent() throws Exception {
		AppContext ctx = start();
		LocalWebServer server = new LocalWebServer();
		Page page = webPage(ctx, server);
		int down = ctx.getKeyCode(Canvas.DOWN), fire = ctx.getKeyCode(Canvas.FIRE);
		// Walks to the first record of type 7, the text field.
		for (int i = 0; i < 20 && (page.getFocusRecord() == null || page.getFocusRecord()[0] != 7); i++) {
			ctx.keyPressed(down);
		}
		ctx.keyPressed(fire);
		assertTrue(TextInput.get().isVisible());
		// Right soft deletes in the editor; three presses clear the field's earlier text.
		for (int i = 0; i < 3; i++) {
			ctx.keyPressed(-7);
		}
		ctx.keyPressed('h');
		ctx.keyPressed('i');
		ctx.keyPressed(fire);
		assertFalse(TextInput.get().isVisible());
		// DOWN moves to the form's submit, and FIRE sends the form.
		ctx.keyPressed(down);
		ctx.keyPressed(fire);
		// Waits at most 10 s for the request to reach the server log.
		for (int i = 0; i < 100 && !server.log.toString().contains("/form?q=hi"); i++) {
			Thread.sleep(100L);
		}
		server.stop();
		assertTrue(server.log.toString(), server.log.toString().contains("GET /form?q=hi"));
	}
}
