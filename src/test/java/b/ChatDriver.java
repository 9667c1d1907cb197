package b;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

import server.ChatServer;

/**
 * Test helper: the stand-in server on a free loopback port and one headless chat client per
 * JVM, pointed at it by its JAD property; keys go through GameCanvas, state is read off ScreenManager.
 * A test class that extends it starts both once and ends each test on the login screen.
 */
public class ChatDriver {
    /**
     * Key codes as handed to GameCanvas.keyPressed. The soft keys, FIRE and the arrows are
     * negative, and a char such as '0' passes as itself.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, RIGHT = -4;

    /**
     * A condition polled by waitFor. It may throw, and a throw ends the wait and fails the test.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * One server per JVM. Null means start() has not run, or stop() has ended it.
     */
    static ChatServer server;

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        start();
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    @After
    public void backToLogin() throws Exception {
        // Resets only when a test left another screen showing or is still logged in.
        if (screen().getSelectedScreen() != screen().mainMenu || ScreenManager.online) {
            reset();
        }
    }

    static synchronized void start() throws Exception {
        // A second call in the same JVM keeps the running server and client.
        if (server != null) {
            return;
        }
        // Port 0 takes a free port, and server.port() reports the one chosen.
        server = new ChatServer(0).start();
        String address = "127.0.0.1:" + server.port();
        // The client reads the server address from this JAD's Chat-Server property.
        File jad = File.createTempFile("chat", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("Chat-Server: " + address + "\n");
        out.close();
        if (ViTalk.canvas != null) {
            ViTalk.quit(); // started by an earlier test
            fresh();
        }
        MessageSender.setAddresses(null, null, 0, 0); // none left by other tests
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "b.ViTalk"});
        ScreenManager.setServer(address); // an earlier start in this JVM may keep its own JAD
        if (TextUtil.logo == null) {
            TextUtil.cinitclone(); // loaded by an earlier test before any MIDlet could read resources
        }
        // State 1 with a selected screen means the client is up and drawing.
        waitFor(() -> GameCanvas.state == 1 && screen().getSelectedScreen() != null);
        if (!(screen().getSelectedScreen() instanceof ConnectScreen)) {
            press(FIRE); // first run: the language picker
        }
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu);
    }

    /** Ends client and server and leaves what a new process has: no RecordStores, fresh statics. */
    static synchronized void stop() throws Exception {
        MessageSender.disconnect();
        // With every store gone, the next start is a first run again and shows the language
        // picker.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        ViTalk.quit();
        // Setting server to null lets the next start() build a new one.
        server.stop();
        server = null;
        fresh();
    }

    /** Quits the MIDlet and starts it again on the same device (same RecordStores), as a new process would. */
    static void restart() throws Exception {
        ViTalk.quit();
        // Waits for the emulator to let go of the old MIDlet before statics are cleared and it is
        // started again.
        waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != ViTalk.instance);
        fresh();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> GameCanvas.state == 1 && screen() != null && screen().getSelectedScreen() == screen().mainMenu);
    }

    private static void fresh() throws Exception {
        Thread.sleep(200); // the frame loop ends
        // Statics outlive ViTalk.quit in this JVM, so they are put back to what a fresh class load
        // gives.
        MessageSender.setAddresses(null, null, 0, 0);
        ViTalk.canvas = null;
        Strings.language = -1;
        Counter.count = 0;
        GameCanvas.state = 0;
        ScreenManager.cinitclone();
    }

    static ScreenManager screen() {
        return ScreenManager.instance;
    }

    /** A key pressed for two frames, then released. */
    static void press(int keyCode) throws Exception {
        GameCanvas.instance.keyPressed(keyCode);
        // The key is held 80 ms and then idle 80 ms, so two presses in a row count as separate
        // keys.
        Thread.sleep(80);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(80);
    }

    /** Types into the focused field of the shown screen. */
    static void type(String text) {
        ((TextInputScreen) screen().getSelectedScreen().focused).setText(text);
    }

    static void waitFor(Check check) throws Exception {
        // An 8 s limit, polled every 35 ms.
        long end = System.currentTimeMillis() + 8000;
        while (!check.ok()) {
            // Failing here, rather than looping on, turns a condition that never holds into a
            // "timed out" failure.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(35);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class. A field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static boolean popup() throws Exception {
        // A private field, so it is read by reflection.
        return ((Boolean) field(screen(), "popupVisible")).booleanValue();
    }

    /** From the login screen; an ID not used here before is confirmed with "yes". */
    static void login(String id, String password) throws Exception {
        final ConnectScreen login = screen().mainMenu;
        waitFor(() -> screen().getSelectedScreen() == login && !popup());
        login.idItem.setText(id);
        login.statusItem.setText(password);
        press(RIGHT_SOFT);
        waitFor(() -> popup() || ScreenManager.online);
        // A popup with a left action is the new-ID question, answered yes. Any other popup, such
        // as the wrong-password one, is left to the caller.
        if (popup() && screen().leftAction != null) {
            press(LEFT_SOFT);
        }
    }

    static void loginOk(String id) throws Exception {
        login(id, "123456");
        waitFor(() -> ScreenManager.online && !popup() && screen().getSelectedScreen() instanceof LevelSelect);
    }

    /** Home tile i, reached with the arrow keys from the first tile, and FIRE. */
    static void tile(int i) throws Exception {
        // Tiles are counted row by row from the first tile, and the selection must start there.
        // With 3 columns, tile 7 takes 2 DOWN and 1 RIGHT.
        screen().selectScreenObject(LevelSelect.instance);
        int columns = ((Integer) field(LevelSelect.instance, "columns")).intValue();
        for (int k = 0; k < i / columns; k++) {
            press(DOWN);
        }
        for (int k = 0; k < i % columns; k++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Opens bertie's tab by a message from him. */
    static Chat chatWithBertie(Peer bertie) throws Exception {
        loginOk("alison");
        // Bertie's message opens his tab on alison's side.
        bertie.send(3, 2, "alison", "bertie", "hi");
        waitFor(() -> screen().findScreen("bertie") instanceof Chat);
        Chat chat = (Chat) screen().findScreen("bertie");
        screen().selectScreenObject(chat);
        return chat;
    }

    /** Through the home page's menu: its last item logs out, after a yes. */
    static void logout() throws Exception {
        waitFor(() -> !popup());
        screen().selectScreenObject(LevelSelect.instance);
        press(LEFT_SOFT);
        // UP from the first menu item wraps to the last one, the logout.
        press(UP);
        press(FIRE);
        press(LEFT_SOFT);
        waitFor(() -> !ScreenManager.online && popup());
        press(FIRE); // the sent/received popup
        waitFor(() -> !popup() && screen().getSelectedScreen() == screen().mainMenu);
    }

    /** After a failed test: on the frame thread, log out if need be and show only the login screen. */
    static void reset() throws Exception {
        // The animator runs on the frame thread. It is back to null once it has run, and waitFor
        // below relies on that.
        screen().animator = new Action() {
            public void execute() {
                if (ScreenManager.online) {
                    screen().logout();
                    ScreenManager.online = false;
                }
                screen().closeList(true);
                screen().hidePopup();
                screen().showMainMenu();
            }
        };
        waitFor(() -> screen().animator == null);
    }

    /** A second user on a plain socket, logged in; frames as MessageSender writes them. */
    static final class Peer {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;

        Peer(String id) throws Exception {
            socket = new Socket("127.0.0.1", server.port());
            // A frame that never comes makes await throw after 8 s instead of hanging.
            socket.setSoTimeout(8000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            // The login frame. The constructor returns only after the server's answer frame.
            send(5022, 13, id, "123456", new Integer(1), "", new Integer(-1));
            await(-5, 1, 0);
        }

        /**
         * A frame is its code, kind, payload length and payload. Fields are written in the order
         * given.
         */
        void send(int code, int kind, Object... fields) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream payload = new DataOutputStream(bytes);
            for (Object field : fields) {
                if (field instanceof String) {
                    payload.writeUTF((String) field);
                } else if (field instanceof Boolean) {
                    payload.writeBoolean(((Boolean) field).booleanValue());
                } else if (field instanceof Long) {
                    payload.writeLong(((Long) field).longValue());
                } else if (field instanceof byte[]) {
                    payload.writeInt(((byte[]) field).length);
                    payload.write((byte[]) field);
                } else {
                    // Anything not matched above must be an Integer, or the cast throws. An int
                    // literal boxes to Integer and is written as 4 bytes.
                    payload.writeInt(((Integer) field).intValue());
                }
            }
            // The length is the payload's byte count, without the header.
            out.writeInt(code);
            out.writeInt(kind);
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }

        /** The first strings of the next frame with this code and kind; others are skipped. */
        String[] await(int code, int kind, int strings) throws Exception {
            DataInputStream fields = next(code, kind);
            String[] values = new String[strings];
            for (int i = 0; i < strings; i++) {
                values[i] = fields.readUTF();
            }
            return values;
        }

        /** The payload of the next frame with this code and kind; others are skipped. */
        DataInputStream next(int code, int kind) throws Exception {
            while (true) {
                // A closed socket makes readInt throw EOFException. Frames with another code or
                // kind are read in full and dropped.
                int got = in.readInt();
                int gotKind = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (got == code && gotKind == kind) {
                    return new DataInputStream(new ByteArrayInputStream(payload));
                }
            }
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
