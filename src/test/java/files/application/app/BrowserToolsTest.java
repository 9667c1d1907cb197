package files.application.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.bookmark.BookmarkPage;
import app.html.Page;
import browser.platform.MenuItem;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.TextInput;

/**
 * The jobs of the options menu (AppContext part 2) on the browser started headless, as
 * WebClientStartTest starts it, with pages read directly from a loopback server. "After a
 * restart" is checked the way the start reads them: from the stored settings record.
 */
public class BrowserToolsTest {

    private static AppContext ctx;
    private static String page;

    private static final String HTML = "<html><head><title>Tools</title></head><body>"
            + "<form action=\"/a.html\"><input type=\"text\" name=\"q\"/><input type=\"file\" name=\"f\"/></form>"
            + "</body></html>";

    @BeforeClass
    public static void start() throws Exception {
        File home = File.createTempFile("webclient", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        // A phone with a camera: the platform check knows camera phones by their maker's properties.
        System.setProperty("com.sonyericsson.imei", "0");
        System.setProperty("supports.video.capture", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                byte[] body = HTML.getBytes("UTF-8");
                x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                x.sendResponseHeaders(200, body.length);
                OutputStream out = x.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.html";
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "files.application.app.WebClient"});
        for (int i = 0; i < 300 && (WebClient.instance == null || !WebClient.instance.progressDone); i++) {
            Thread.sleep(100L);
        }
        ctx = AppContext.getInstance();
        assertNotNull(ctx);
    }

    /** The shortcut slot holding url, else -1. */
    private static int slotOf(String url) {
        try {
            for (int i = 0; i < 25; i++) {
                if (url.equals(ShortcutStore.getInstance().getUrl(i))) {
                    return i;
                }
            }
        } catch (RuntimeException past) {
        }
        return -1;
    }

    /** Waits until the window shown has a page with url. */
    private static Page shown(String url) throws Exception {
        for (int i = 0; i < 150; i++) {
            Page p = ctx.getWindow().getPage();
            if (p != null && url.equals(p.url)) {
                return p;
            }
            Thread.sleep(100L);
        }
        fail("not shown: " + url);
        return null;
    }

    private static Displayable current(Class type) throws Exception {
        for (int i = 0; i < 150; i++) {
            Displayable d = ctx.display.getCurrent();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(100L);
        }
        fail("not shown: " + type);
        return null;
    }

    /** The page from the server, in the page window, its focus on the first field of type. */
    private static Page openForm(int type) throws Exception {
        ctx.applyCode((byte) 102);
        ctx.loadUrl(page);
        Page p = shown(page);
        for (int i = 0; i < 20 && (p.getFocusRecord() == null || p.getFocusRecord()[0] != type); i++) {
            ctx.dispatchKey(6);
        }
        assertEquals(type, p.getFocusRecord()[0]);
        return p;
    }

    @Test
    public void addBookmarkAndOpenIt() throws Exception {
        ctx.applyCode((byte) 102);
        ctx.loadUrl(page);
        shown(page);
        ctx.applyCode((byte) 38);
        shown("ext:bmk-add-bookmark");
        ctx.dispatchKey(-6);
        Page list = shown("ext:bmk");
        BookmarkItem added = null;
        int row = 0;
        for (int i = 1; i < BookmarkPage.bookmarks.size(); i++) {
            BookmarkItem b = (BookmarkItem) BookmarkPage.bookmarks.elementAt(i);
            if (b.parentId == -1 && added == null) {
                if (page.equals(b.url)) {
                    added = b;
                } else {
                    row++;
                }
            }
        }
        assertNotNull(added);
        ctx.dispatchCommand((byte) -120, (byte) 7, null);
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 4);
        list = shown("ext:bmk");
        list.cursorIndex = row;
        ctx.dispatchKey(8);
        assertTrue(ctx.getWindow() == ctx.mainWindow);
        shown(page);
    }

    /** A bookmark record as the list's forms make it: flags 4 a bookmark, 5 a catalog. */
    private static BookmarkItem mark(int id, int parent, int flags, String name) {
        BookmarkItem b = new BookmarkItem();
        b.id = (short) id;
        b.parentId = (short) parent;
        b.flags = (byte) flags;
        b.name = name;
        b.url = flags == 4 ? page : "";
        BookmarkPage.bookmarks.addElement(b);
        return b;
    }

    @Test
    public void movingOntoANameInACatalogKeepsOneAfterARestart() throws Exception {
        int id = 30000;
        BookmarkItem catalog = mark(id, -1, 5, "Folder");
        BookmarkItem old = mark(id + 1, id, 4, "Same");
        BookmarkItem moved = mark(id + 2, -1, 4, "Same");
        BookmarkPage.save(BookmarkPage.bookmarks, id + 2);
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 4);
        shown("ext:bmk");
        BookmarkPage bookmarks = (BookmarkPage) ctx.getWindow().loader;
        for (int i = 0; i < 60 && (bookmarks.getSelected() == null || bookmarks.getSelected().id != moved.id); i++) {
            ctx.dispatchKey(6);
        }
        ctx.dispatchCommand((byte) -120, (byte) 15, null);
        Page catalogs = shown("ext:bmk-list-catalog");
        String[][] names = catalogs.nodeIndex.collectAllNames();
        for (int i = 0; i < 30 && !String.valueOf(id).equals(app.html.FormUtil.lookupLabel(names[0], names[1], "catalog")); i++) {
            ctx.dispatchKey(6);
            ctx.dispatchKey(8);
            names = catalogs.nodeIndex.collectAllNames();
        }
        CardWindow window = ctx.getWindow(); // the confirmation's listener
        ctx.dispatchKey(-6);
        List confirm = (List) current(List.class);
        confirm.setSelectedIndex(0, true);
        window.commandAction(new MenuItem("OK", (short) 7, Command.OK, 1), confirm);
        BookmarkPage.reload();
        int same = 0;
        for (int i = 1; i < BookmarkPage.bookmarks.size(); i++) {
            BookmarkItem b = (BookmarkItem) BookmarkPage.bookmarks.elementAt(i);
            same += "Same".equals(b.name) ? 1 : 0;
            assertTrue(b.id != old.id && (b.id != moved.id || b.parentId == catalog.id));
        }
        assertEquals(1, same);
        for (int i = BookmarkPage.bookmarks.size() - 1; i > 0; i--) {
            if (((BookmarkItem) BookmarkPage.bookmarks.elementAt(i)).id >= id) {
                BookmarkPage.bookmarks.removeElementAt(i);
            }
        }
        BookmarkPage.save(BookmarkPage.bookmarks, id);
    }

    @Test
    public void addEditAndRemoveShortcut() throws Exception {
        ShortcutStore store = ShortcutStore.getInstance();
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 1);
        ctx.dispatchKey('1');
        CardWindow editor = ctx.getWindow();
        assertEquals(10, editor.mode);
        Page form = editor.getPage();
        form.nodeIndex.setValueByName(form.nodeIndex.rowAt(0), "navTitle", "Tools");
        form.nodeIndex.setValueByName(form.nodeIndex.rowAt(0), "navUrl", page);
        ctx.dispatchKey(-6);
        ctx.dispatchKey('1');
        int slot = slotOf(page);
        assertTrue(slot >= 0);
        Page home = ctx.mainWindow.getPage();
        for (int i = 0; i < 40 && ShortcutStore.readIndex(home) != slot; i++) {
            ctx.dispatchKey(6);
        }
        // A typed http address opens directly, as the address box opens it.
        ctx.dispatchKey(8);
        shown(page);
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 1);
        ctx.dispatchKey('2');
        form = ctx.getWindow().getPage();
        assertEquals(11, ctx.getWindow().mode);
        form.nodeIndex.setValueByName(form.nodeIndex.rowAt(0), "navTitle", "Edited");
        ctx.dispatchKey(-6);
        ctx.dispatchKey('1');
        assertEquals("Edited", store.getTitle(slot));
        store.openPageEditor(slot, 1);
        ctx.dispatchKey(-6);
        ctx.dispatchKey('2');
        assertEquals(-1, slotOf(page));
    }

    /** {index of the bookmark of url, its row in the top level of the list}, {0, n} when there is none. */
    private static int[] markOf(String url) {
        int[] mark = new int[2];
        for (int i = 1; i < BookmarkPage.bookmarks.size() && mark[0] == 0; i++) {
            BookmarkItem b = (BookmarkItem) BookmarkPage.bookmarks.elementAt(i);
            if (url.equals(b.url)) {
                mark[0] = i;
            } else if (b.parentId == -1) {
                mark[1]++;
            }
        }
        return mark;
    }

    /** The page's shortcut is in the store a new start reads. */
    private static boolean kept() {
        ShortcutStore.cinitclone();
        ShortcutStore.getInstance().loadFromStore();
        return slotOf(page) >= 0;
    }

    /** Walks the focus down the editor form to its n-th record of type and fires it. */
    private static void fire(Page form, int type, int n) throws Exception {
        for (int i = 0; i < 30; i++) {
            ctx.dispatchKey(6);
            byte[] focus = form.getFocusRecord();
            if (focus != null && focus[0] == type && n-- == 0) {
                ctx.dispatchKey(8);
                return;
            }
        }
        fail("no record of type " + type);
    }

    /** The add-shortcut editor fills itself from group (0 bookmarks, 1 history), entry n, and is saved. */
    private static void addFromEditor(int group, int n) throws Exception {
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 1);
        ctx.dispatchKey('1');
        Page form = ctx.getWindow().getPage();
        fire(form, 62, group);
        fire(form, 53, n);
        ctx.dispatchKey(-6);
        ctx.dispatchKey('1');
    }

    @Test
    public void shortcutsFromBookmarkListBookmarkAndHistoryAreKept() throws Exception {
        ctx.applyCode((byte) 102);
        ctx.loadUrl(page);
        shown(page);
        if (markOf(page)[0] == 0) {
            ctx.applyCode((byte) 38);
            shown("ext:bmk-add-bookmark");
            ctx.dispatchKey(-6);
        }
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 4);
        Page list = shown("ext:bmk");
        int[] mark = markOf(page);
        list.cursorIndex = mark[1];
        ctx.dispatchCommand((byte) -120, (byte) 35, null);
        List slots = (List) current(List.class);
        slots.setSelectedIndex(slots.size() - 1, true);
        ctx.getWindow().commandAction(new MenuItem("OK", (short) 16, Command.OK, 1), slots);
        assertTrue(kept());
        ShortcutStore.getInstance().removeItem(slotOf(page));
        addFromEditor(0, mark[0] - 1);
        assertTrue(kept());
        ShortcutStore.getInstance().removeItem(slotOf(page));
        addFromEditor(1, 0);
        assertTrue(kept());
        ShortcutStore.getInstance().removeItem(slotOf(page));
    }

    @Test
    public void switchSkin() throws Exception {
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 44);
        ctx.dispatchKey('2');
        shown("ext_manager_page");
        ctx.openSpecialUrl("ext:use_theme:1");
        assertEquals(1, AppSettings.mode);
        AppSettings.mode = 0;
        AppSettings.loadSettings();
        assertEquals(1, ctx.findSlot(AppSettings.mode, 5));
        ctx.openSpecialUrl("ext:use_theme:0");
    }

    @Test
    public void rebindKeySwapsBinding() throws Exception {
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 44);
        ctx.dispatchKey('1');
        ListCanvas keys = (ListCanvas) current(ListCanvas.class);
        keys.keyPressed('1');
        keys.commandAction(new Command("OK", Command.OK, 1), keys);
        ListCanvas.loadItems();
        AppSettings.loadSettings();
        assertEquals('1', ((short[]) ((Object[]) ListCanvas.items[0])[1])[1]);
        assertEquals('0', ((short[]) ((Object[]) ListCanvas.items[1])[1])[1]);
    }

    @Test
    public void pasteFromClipboardIntoField() throws Exception {
        Page p = openForm(7);
        AppContext.clipboard.insertElementAt("pasted", 0);
        ctx.dispatchKey(8);
        ctx.dispatchCommand((byte) -119, (byte) 2, null);
        List clips = (List) current(List.class);
        TextInput.get().commandAction(new MenuItem("paste", (short) 600), clips);
        Displayable d = ctx.display.getCurrent();
        if (d instanceof TextBox) {
            assertEquals("pasted", ((TextBox) d).getString());
        } else {
            ctx.dispatchCommand((byte) -119, (byte) 1, null);
            assertEquals("pasted", p.nodeIndex.textOf(p.getFocusRecord()));
        }
    }

    @Test
    public void openFileBrowser() throws Exception {
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 44);
        ctx.dispatchKey('3');
        assertTrue(ctx.getWindow().loader instanceof FileBrowser);
        shown("ext:fls");
        ctx.goBack();
    }

    @Test
    public void deleteFileAfterConfirm() throws Exception {
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/old.txt");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ctx.applyCode((byte) 102);
        ctx.applyCode((byte) 44);
        ctx.dispatchKey('3');
        Page roots = shown("ext:fls");
        for (int i = 0; i < 50 && !roots.isLoaded(); i++) {
            Thread.sleep(100L);
        }
        ctx.dispatchKey(8);
        for (int i = 0; i < 50 && (ctx.getWindow().getPage() == roots || !ctx.getWindow().getPage().isLoaded()); i++) {
            Thread.sleep(100L);
        }
        ctx.dispatchKey(6);
        ctx.dispatchCommand((byte) -121, (byte) 21, null);
        List confirm = (List) current(List.class);
        confirm.setSelectedIndex(0, true);
        ctx.getWindow().commandAction(new MenuItem("OK", (short) 7, Command.OK, 1), confirm);
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(100L);
        }
        assertTrue(!file.exists());
        ctx.goBack();
    }

    @Test
    public void photoIntoUploadField() throws Exception {
        Page p = openForm(6);
        ctx.dispatchKey(8);
        // The field offers a file (string 144) or a photo (string 134).
        List sources = (List) current(List.class);
        assertTrue(sources.getString(0).toLowerCase().indexOf("file") != -1);
        assertTrue(sources.getString(1).toLowerCase().indexOf("photo") != -1);
        for (int i = 0; i < sources.size(); i++) {
            if (sources.getString(i).equals(StringTable.get(134))) {
                sources.setSelectedIndex(i, true);
            }
        }
        ctx.getWindow().commandAction(new MenuItem("OK", (short) 6, Command.OK, 1), sources);
        PhotoCapture camera = (PhotoCapture) current(PhotoCapture.class);
        Field state = PhotoCapture.class.getDeclaredField("state");
        state.setAccessible(true);
        for (int i = 0; i < 100 && ((Number) state.get(camera)).intValue() != 12; i++) {
            Thread.sleep(100L);
        }
        camera.keyPressed('5');
        Form preview = (Form) current(Form.class);
        Field use = PhotoCapture.class.getDeclaredField("useCommand");
        use.setAccessible(true);
        camera.commandAction((Command) use.get(camera), preview);
        assertEquals(1, p.pendingLines.size());
        assertEquals("photo://UC_Photo_0.png", p.nodeIndex.textOf(p.getFocusRecord()));
        // The skin paints the file field's and a select's text apart from their fill.
        assertTrue(AppSettings.settingsValues[140] != AppSettings.settingsValues[133]);
        assertTrue(AppSettings.settingsValues[234] != AppSettings.settingsValues[226]);
    }
}
