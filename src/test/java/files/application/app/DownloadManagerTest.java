package files.application.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.html.FormUtil;
import app.html.LocalWebServer;
import app.html.Page;
import cn.uc.application.input.AppContext;

/**
 * Downloads on the browser started headless with the file API (the emulator's file system is a
 * folder under user.home): a link to a file of the loopback server is saved into the folder
 * chosen in the file browser and listed with its state, renamed and opened; a download whose
 * server stops half-way is listed as failed and resumes.
 */
public class DownloadManagerTest {
    private static AppContext ctx;
    private static LocalWebServer server;
    private static File root;

    @BeforeClass
    public static void start() throws Exception {
        File home = File.createTempFile("downloads", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        root = new File(home, ".microemulator/filesystem");
        // Another test class may have left an instance in this JVM, so the wait below is for a new
        // one.
        WebClient before = WebClient.instance;
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "files.application.app.WebClient"});
        for (int i = 0; i < 300 && (WebClient.instance == before || !WebClient.instance.progressDone); i++) {
            Thread.sleep(100L);
        }
        ctx = AppContext.getInstance();
        server = new LocalWebServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The downloads list (menu code 13), in a window of its own. */
    private static DownloadManager openList() {
        ctx.applyCode((byte) 13);
        return (DownloadManager) ctx.getWindow().loader;
    }

    /** Waits for the row of name in the list shown, puts the cursor on it and gives its download. */
    private static TaskItem select(String name) throws Exception {
        // Polls for up to 10 s; null means the row never appeared. row[1] is the shown name and
        // row[3] its download.
        for (int t = 0; t < 100; t++) {
            Page list = ctx.getWindow().getPage();
            for (int i = 0; i < list.pendingEntries.size(); i++) {
                Object[] row = (Object[]) list.pendingEntries.elementAt(i);
                if (name.equals(row[1])) {
                    list.cursorIndex = i;
                    return (TaskItem) row[3];
                }
            }
            Thread.sleep(100L);
        }
        return null;
    }

    private static void await(TaskItem task, int state) throws Exception {
        // Waits up to 10 s, then asserts, so a stuck download fails showing its last state.
        for (int i = 0; i < 100 && task.state != state; i++) {
            Thread.sleep(100L);
        }
        assertEquals(state, task.state);
    }

    private static byte[] read(File f) throws IOException {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int n = 0;
            // read may fill less than asked, so it repeats until the whole file length is in.
            while (n < data.length) {
                n += in.read(data, n, data.length - n);
            }
        } finally {
            in.close();
        }
        return data;
    }

    @Test
    public void linkDownloadsIntoChosenFolderThenRenameAndOpen() throws Exception {
        DownloadManager list = openList();
        // The folder is picked in the file browser: into e/, then "choose this folder".
        ctx.dispatchCommand((byte) -122, (byte) 20, null);
        FileBrowser picker = (FileBrowser) ctx.getWindow().loader;
        for (int i = 0; i < 50 && !"ext:fls".equals(ctx.getWindow().getPage().url); i++) {
            Thread.sleep(100L);
        }
        // Opens e/ directly rather than by moving the cursor to it.
        picker.loadDirectory(ctx.getWindow().getPage(), "/e/");
        ctx.dispatchCommand((byte) -121, (byte) 100, null);
        assertEquals("/e/", DownloadManager.downloadFolder);
        // Choosing the folder brings the downloads list back.
        assertTrue(ctx.getWindow().loader == list);

        ctx.loadUrl(server.base() + "/dl/notes.txt");
        TaskItem task = select("notes.txt");
        assertNotNull(task);
        await(task, 2);
        assertTrue(list.getSelected() == task);
        // The folder /e/ is e under the emulator's file system folder.
        assertArrayEquals(LocalWebServer.FILE, read(new File(root, "e/notes.txt")));

        ctx.dispatchCommand((byte) -122, (byte) 32, null);
        Page form = ctx.getWindow().getPage();
        // The name box ("n") is the first field of the card (its row starts with the form header slot).
        form.nodeIndex.setChars(FormUtil.keyOf((byte[]) form.nodeIndex.rowAt(0).elementAt(1)), "renamed.txt".toCharArray());
        ctx.dispatchKey(-6);
        for (int i = 0; i < 50 && !"renamed.txt".equals(task.name); i++) {
            Thread.sleep(100L);
        }
        assertTrue(new File(root, "e/renamed.txt").exists());
        assertFalse(new File(root, "e/notes.txt").exists());

        select("renamed.txt");
        ctx.dispatchCommand((byte) -122, (byte) 34, null);
        Page shown = ctx.getWindow().getPage();
        assertEquals("file:///e/renamed.txt", shown.url);
        assertEquals("renamed.txt", shown.getTitle());
    }

    @Test
    public void downloadCutHalfWayFailsAndResumes() throws Exception {
        openList();
        // The page load asks first (answer 1); the download's own request is cut.
        server.cutAt = 2;
        ctx.loadUrl(server.base() + "/dl/data.bin");
        TaskItem task = select("data.bin");
        assertNotNull(task);
        await(task, -1);
        // hint is the folder with a leading slash; dropping the slash resolves it under root, e.g.
        // "/e/" gives root/e/data.bin.
        File file = new File(root, task.hint.substring(1) + "data.bin");
        long half = file.length();
        // Only a partial file shows that the cut took effect before the resume.
        assertTrue(half < LocalWebServer.FILE.length);

        ctx.dispatchCommand((byte) -122, (byte) 10, null);
        await(task, 2);
        // The resume asks for the rest from the length on disk, e.g. 4096 bytes kept give
        // "bytes=4096-".
        assertEquals("bytes=" + half + "-", server.lastRange);
        assertArrayEquals(LocalWebServer.FILE, read(file));
    }
}
