package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The chat MIDlet started headless as MicroEmulator runs it: the first start shows the language
 * picker, Fire on it picks the focused language and shows the login screen; after the user quits
 * and starts the program again (same device, same RecordStores) the login screen shows at once in
 * that language. Nothing is thrown on the way.
 */
public class StartTest {

    /**
     * Null until the canvas reaches state 1 and a ScreenManager exists.
     */
    static Screen shown() {
        ScreenManager screen = ScreenManager.instance;
        return GameCanvas.state == 1 && screen != null ? screen.getSelectedScreen() : null;
    }

    /** What a new process has: no canvas, no language read yet, a fresh splash and chat screen. */
    static void freshStatics() {
        // With --usesystemclassloader the classes stay loaded across the restart, so their statics
        // are reset by hand.
        ViTalk.canvas = null;
        Strings.language = -1;
        Counter.count = 0;
        GameCanvas.state = 0;
        ScreenManager.cinitclone();
    }

    @Test
    public void firstStartPicksLanguageThenLoginScreenAndRestartKeepsIt() throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Everything written to stderr is captured, and the test requires it to be empty.
        System.setErr(new PrintStream(errors, true));
        try {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                    "b.ViTalk"});
            ChatDriver.waitFor(() -> shown() != null);
            assertFalse(shown() instanceof ConnectScreen); // the language picker
            ChatDriver.press(ChatDriver.FIRE);
            ChatDriver.waitFor(() -> shown() instanceof ConnectScreen);
            // Fire picks the focused language, index 2, and the restart must read the same value.
            assertEquals(2, Strings.language);
            Thread.sleep(1500);

            ViTalk.quit();
            ChatDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() != ViTalk.instance);
            freshStatics();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
            ChatDriver.waitFor(() -> shown() instanceof ConnectScreen);
            assertEquals(2, Strings.language);
            Thread.sleep(1000);
        } finally {
            // Quits again even if an assertion failed, then restores stderr before checking it.
            ViTalk.quit();
            System.setErr(stderr);
        }
        assertEquals("", errors.toString());
    }
}
