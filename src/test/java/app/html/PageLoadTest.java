package app.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import browser.cn.uc.dom.request.RequestManager;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import files.application.app.WebClient;

/**
 * Page loads in direct mode against the loopback server, on the browser started headless: each
 * job of the loader once.
 */
public class PageLoadTest {
	private static LocalWebServer server;

	@BeforeClass
	public static void start() throws Exception {
		File home = File.createTempFile("pageload", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--rms", "file", "files.application.app.WebClient" });
		for (int i = 0; i < 300 && (WebClient.instance == null || !WebClient.instance.progressDone); i++) {
			Thread.sleep(100);
		}
		server = new LocalWebServer();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static CardWindow window() {
		return AppContext.getInstance().mainWindow;
	}

	private static Page waitForPage(Page before) throws InterruptedException {
		for (int i = 0; i < 200 && RequestManager.getInstance().isLoading(); i++) {
			Thread.sleep(50);
		}
		return window().getPage() == before ? null : window().getPage();
	}

	/** Opens request in the main window as a followed link does; the new page shown, or null. */
	private static Page load(Object[] request) throws InterruptedException {
		Page before = window().getPage();
		AppContext.getInstance().openRequest(request, FormUtil.wrapItem(window(), before, 0, FormUtil.pageFor(1)));
		return waitForPage(before);
	}

	/** The first link record (type 14) under box whose address contains part. */
	private static byte[] link(LayoutBox box, String part) {
		for (int i = 0; i < box.childCount; i++) {
			Object child = box.children[i];
			byte[] found = null;
			if (child instanceof LayoutBox) {
				found = link((LayoutBox) child, part);
			} else if (((byte[]) child)[0] == 14 && LayoutBox.getString((byte[]) child, Page.nameTable, 0).indexOf(part) != -1) {
				found = (byte[]) child;
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether the page's text holds text (containsText looks at link texts only). */
	private static boolean shows(Page page, String text) {
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < page.strings.size(); i++) {
			all.append((char[]) page.strings.elementAt(i));
		}
		return all.toString().indexOf(text) != -1;
	}

	private static Page open(String path) throws InterruptedException {
		return load(FormUtil.wrapLabel(server.base() + path, 1, 0));
	}

	private static Page submit(int method, int enctype) throws InterruptedException {
		return load(FormUtil.buildRequest(server.base() + "/form", method, enctype, null, null, 1, 0,
				new String[] { "q" }, new String[] { "a b" }, null, null, null));
	}

	private static boolean logged(String line) {
		for (int i = 0; i < server.log.size(); i++) {
			if (server.log.get(i).startsWith(line)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void xhtmlPageComesWithItsImageAndStyleSheet() throws Exception {
		Page page = open("/xhtml/index.html");
		assertTrue(shows(page, "Local page"));
		assertTrue(logged("GET /style.css"));
		assertTrue(logged("GET /img/box.png | browser/"));
		boolean image = false;
		for (int i = 0; i < page.valueBytes.size(); i++) {
			image |= page.valueBytes.elementAt(i) != null;
		}
		assertTrue(image);
	}

	@Test
	public void linkIsFollowedAndBackReturns() throws Exception {
		Page first = open("/xhtml/index.html");
		first.nodeIndex.openLink(link(first.rootNode, "/wml/index.wml"), AppContext.getInstance(), window());
		Page deck = waitForPage(first);
		assertTrue(shows(deck, "First card"));
		AppContext.getInstance().goBack();
		assertTrue(window().getPage() == first);
	}

	@Test
	public void wmlDeckShowsTheCardTheAddressNames() throws Exception {
		Page page = open("/wml/index.wml#card2");
		assertTrue(page.isWml());
		assertTrue(shows(page, "Second card"));
		assertFalse(shows(page, "First card"));
	}

	@Test
	public void wmlTimerMovesOnByItself() throws Exception {
		Page card = open("/wml/timer.wml");
		assertTrue(shows(card, "Waiting"));
		for (int i = 0; i < 50 && window().getPage() == card; i++) {
			Thread.sleep(100);
		}
		assertTrue(shows(waitForPage(card), "Timer fired"));
	}

	@Test
	public void formIsSentAsQueryAsUrlencodedBodyAndAsMultipart() throws Exception {
		assertTrue(shows(submit(0, -1), "q=a b"));
		assertTrue(shows(submit(1, 0), "q=a b"));
		assertTrue(shows(submit(1, 1), "q=a b"));
		assertTrue(logged("GET /form?q=a+b"));
	}

	@Test
	public void cookieSetByOnePageIsSentWithTheNext() throws Exception {
		open("/cookie");
		assertTrue(shows(open("/cookie/check"), "cookie=visit=1"));
	}

	@Test
	public void redirectIsFollowed() throws Exception {
		assertTrue(open("/redirect").url.endsWith("/xhtml/index.html"));
	}

	@Test
	public void pageWithoutLengthIsReadToTheEnd() throws Exception {
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (in.readLine().length() > 0) {
					}
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body><p>No length</p></body></html>".getBytes());
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		Page page = load(FormUtil.wrapLabel("http://127.0.0.1:" + socket.getLocalPort() + "/", 1, 0));
		socket.close();
		assertTrue(page != null && shows(page, "No length"));
	}

}
