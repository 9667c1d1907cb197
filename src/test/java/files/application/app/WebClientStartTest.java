package files.application.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import app.cookie.CookieManager;
import app.html.LayoutBox;
import app.html.LocalWebServer;
import app.html.Page;
import cn.uc.application.input.AppContext;

/**
 * The browser's start, in-process the way MicroEmulator's Headless runs it: both gates pass, the
 * splash screen ends on the home (navigation) page, and the settings the first run saves are read
 * back by a second start. Record stores are files under a temporary user.home, so they outlive
 * the first emulator.
 */
public class WebClientStartTest {

    private static WebClient start(WebClient previous) throws Exception {
        return start(previous, "240", "320");
    }

    private static WebClient start(WebClient previous, String width, String height) throws Exception {
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", width, height,
                "--rms", "file", "files.application.app.WebClient"});
        long end = System.currentTimeMillis() + 30000L;
        while (System.currentTimeMillis() < end) {
            WebClient client = WebClient.instance;
            // instance is compared with previous so a run left from before is not taken for the
            // new one; the wait fails after 30 s.
            if (client != null && client != previous && client.progressDone) {
                return client;
            }
            Thread.sleep(100L);
        }
        fail("the splash screen did not end");
        return null;
    }

    /** The shortcut cells (records of type 54) under node. */
    private static int cells(LayoutBox node) {
        int n = 0;
        for (int i = 0; i < node.childCount; i++) {
            Object c = node.children[i];
            // A child is either a nested box, searched in turn, or a record whose first byte is
            // its type.
            n += c instanceof LayoutBox ? cells((LayoutBox) c) : ((byte[]) c)[0] == 54 ? 1 : 0;
        }
        return n;
    }

    private static void newHome() throws Exception {
        File home = File.createTempFile("webclient", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    /** The page at url, loaded in the main window. */
    private static void load(String url) throws Exception {
        AppContext reader = AppContext.getInstance();
        Page before = reader.mainWindow.getPage();
        reader.loadUrl(url);
        // Waits up to 10 s for the page object to change; a timeout is not reported here.
        for (int i = 0; i < 100 && reader.mainWindow.getPage() == before; i++) {
            Thread.sleep(100L);
        }
    }

    @org.junit.Test
    public void cookieWithMaxAgeIsSentAfterRestart() throws Exception {
        newHome();
        LocalWebServer server = new LocalWebServer();
        WebClient first = start(WebClient.instance);
        load(server.base() + "/cookie/keep");
        first.destroyApp(true);
        first.notifyDestroyed();
        // A new run starts with no cookies in memory.
        CookieManager.cinitclone();

        start(first);
        load(server.base() + "/cookie/check");
        assertTrue(server.log.get(server.log.size() - 1).endsWith("| kept=1"));
        server.stop();
    }

    @org.junit.Test
    public void startShowsHomePageAndKeepsSettings() throws Exception {
        newHome();

        WebClient first = start(WebClient.instance);
        AppContext reader = AppContext.getInstance();
        Page page = reader.mainWindow.getPage();
        assertEquals("ext:lp:lp_navi", page.url);
        assertTrue(page.isLoaded());
        // The default shortcuts (two of them) stand on the home page.
        assertTrue(cells(page.rootNode) >= 2);
        for (int i = 0; i < 50 && first.display.getCurrent() != reader; i++) {
            Thread.sleep(100L);
        }
        assertSame(reader, first.display.getCurrent());

        // The saved value always differs from the current one (2, or 0 when it is already 2), and
        // 1 is set after the end, so the assert passes only on a value reread from storage.
        byte saved = (byte) (AppSettings.fontSize == 2 ? 0 : 2);
        AppSettings.fontSize = saved;
        first.destroyApp(true);
        first.notifyDestroyed();
        AppSettings.fontSize = 1;

        start(first);
        assertEquals(saved, AppSettings.fontSize);
    }

    @org.junit.Test
    public void narrowScreenShortcutsFitTheWidth() throws Exception {
        newHome();
        WebClient client = start(WebClient.instance, "176", "220");
        // The list layout puts two cells (each its width plus 2) with 4 px between and around them.
        assertTrue(2 * (ShortcutStore.getInstance().cellSize[0] + 2) + 12 <= AppContext.screenWidth);
        client.destroyApp(true);
        client.notifyDestroyed();
    }
}
