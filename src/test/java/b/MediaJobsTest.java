package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import server.MediaRelay;

/**
 * Files, photo, voice and the purchase, driven headless against the stand-in server (its MediaRelay):
 * alison in the client, bertie on a plain socket; the phone's JSR-75 root "root1/" is a temporary
 * folder. Each test ends on the login screen.
 */
public class MediaJobsTest extends ChatDriver {

    static File root;
    static MediaRelay relay;

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        start();
        // Service 37 is the relay whose uploads the tests read back.
        relay = (MediaRelay) server.services.get(37);
        // Shortened so the unpaid purchases reach their failure popup quickly.
        MediaRelay.PAYMENT_WAIT = 800;
        // The temp file is deleted so that its unique name can be used as a folder. root1 inside
        // it is the root the browser lists.
        root = File.createTempFile("files", "");
        root.delete();
        new File(root, "root1").mkdirs();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fsRoot", root.getPath());
        // fsRoot points the emulator's file connections at this folder.
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
    }

    /** In the shown file browser: Select on the entry (a folder opens, a file runs the action). */
    private static void pick(final String entry, final String command) throws Exception {
        final FileBrowser browser = FileBrowser.getInstance();
        // Folders are listed only after they are read, so this waits for the entry as well as the
        // browser.
        waitFor(() -> Display.getDisplay(ViTalk.instance).getCurrent() == browser && index(browser, entry) >= 0);
        // The command acts on the selected entry, so the selection must be set before it.
        browser.setSelectedIndex(index(browser, entry), true);
        browser.commandAction(new Command(command, Command.OK, 1), browser);
    }

    /**
     * Returns the first exact match, or -1 if the entry is absent.
     */
    private static int index(FileBrowser browser, String entry) {
        for (int i = 0; i < browser.size(); i++) {
            if (browser.getString(i).equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sendsAFileToABuddy() throws Exception {
        byte[] file = new byte[3000];
        // The last byte is nonzero, so a short or zero-filled copy fails the compare.
        file[2999] = 7;
        FileOutputStream out = new FileOutputStream(new File(root, "root1/photo.bin"));
        out.write(file);
        out.close();
        Peer bertie = new Peer("bertie");
        final Chat chat = chatWithBertie(bertie);
        press(LEFT_SOFT); // the tab's menu: send, emoticon, buzz, send file
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        pick("root1/", Strings.selectLabel());
        pick("photo.bin", Strings.openLabel()); // Open on a file, like Select, offers it
        // The offer fields are the name, the size in bytes, and the sender.
        DataInputStream offer = bertie.next(243, 1);
        assertEquals("photo.bin", offer.readUTF());
        assertEquals(3000, offer.readInt());
        assertEquals("alison", offer.readUTF());
        // TRUE accepts the offer on alison's behalf.
        bertie.send(237, 13, Boolean.TRUE, "alison");
        byte[] got = new byte[3000];
        // Chunks are at most 2048 bytes. At full size, 3000 bytes arrive as 2048 + 952. readFully
        // throws if a chunk holds fewer bytes than it states.
        for (int n = 0; n < 3000;) {
            DataInputStream chunk = bertie.next(245, 1);
            int length = chunk.readInt();
            assertTrue(length <= 2048);
            chunk.readFully(got, n, length);
            n += length;
        }
        assertArrayEquals(file, got);
        // Waits until the client marks the transfer finished before bertie leaves.
        waitFor(() -> !chat.fileTransfer);
        bertie.close();
        logout();
    }

    @Test
    public void receivesAFileFromABuddyAndSavesIt() throws Exception {
        Peer bertie = new Peer("bertie");
        chatWithBertie(bertie);
        // The size 4 matches the four bytes of "abcd" sent below.
        bertie.send(243, 13, "notes.txt", new Integer(4), "alison");
        waitFor(() -> popup() && screen().centerAction != null);
        press(FIRE); // yes
        DataInputStream answer = bertie.next(244, 1);
        assertTrue(answer.readBoolean());
        assertEquals("alison", answer.readUTF());
        bertie.send(239, 13, "abcd".getBytes("US-ASCII"), "alison");
        waitFor(() -> popup() && screen().leftAction != null);
        press(LEFT_SOFT); // save: yes
        waitFor(() -> Display.getDisplay(ViTalk.instance).getCurrent() == Forms.screen);
        Forms forms = Forms.getInstance();
        forms.input.setString("saved.txt");
        // okCommand is private and read by reflection. Passing it to commandAction acts as OK.
        forms.commandAction((Command) field(forms, "okCommand"), Forms.screen);
        pick("root1/", Strings.openLabel());
        pick("..", Strings.chooseLabel()); // in root1/: choose this folder
        final File saved = new File(root, "root1/saved.txt");
        // The file is written on another thread, so this waits for its full length.
        waitFor(() -> saved.length() == 4);
        byte[] data = new byte[4];
        FileInputStream in = new FileInputStream(saved);
        in.read(data);
        in.close();
        assertEquals("abcd", new String(data, "US-ASCII"));
        bertie.close();
        logout();
    }

    @Test
    public void uploadsAPhotoTheServiceAsksFor() throws Exception {
        loginOk("alison");
        server.command("alison 0"); // as typed on its console
        final CameraCanvas camera = CameraCanvas.getInstance();
        waitFor(() -> Display.getDisplay(ViTalk.instance).getCurrent() == camera);
        camera.keyPressed(camera.getKeyCode(Canvas.FIRE));
        waitFor(() -> relay.upload("alison", "image/png") != null);
        byte[] photo = relay.upload("alison", "image/png");
        // Decoding the bytes to an image with a width shows a real picture was uploaded.
        assertTrue(Image.createImage(photo, 0, photo.length).getWidth() > 0);
        // The recorder is no longer active once the upload is done.
        assertFalse(screen().recorder.active);
        logout();
    }

    @Test
    public void uploadsAVoiceClipTheServiceAsksFor() throws Exception {
        loginOk("alison");
        server.command("alison 1");
        waitFor(() -> relay.upload("alison", "audio/x-wav") != null);
        byte[] clip = relay.upload("alison", "audio/x-wav");
        // A WAV file starts with "RIFF". Its header is 44 bytes, so more than 8000 means audio was
        // recorded.
        assertEquals("RIFF", new String(clip, 0, 4, "US-ASCII"));
        assertTrue(clip.length > 8000);
        assertFalse(screen().recorder.active);
        logout();
    }

    /** The hub's purchase box sends the text; the server asks for the SMS. */
    private static void askToBuy(String text) throws Exception {
        press(LEFT_SOFT); // hub menu: settings, about, purchase
        press(DOWN);
        press(DOWN);
        press(FIRE);
        type(text);
        press(LEFT_SOFT); // confirm
        // Waits for the confirm popup whose left soft key reads yes.
        waitFor(() -> popup() && screen().leftAction != null && Strings.yes().equals(screen().leftAction.label));
    }

    private static void waitForUnpaid() throws Exception {
        // popupLines is private. Its first line holds the failure text, and RIGHT_SOFT closes the
        // popup.
        waitFor(() -> popup() && Strings.purchaseFailed().equals(((String[]) field(screen(), "popupLines"))[0]));
        press(RIGHT_SOFT);
    }

    @Test
    public void confirmedPurchaseSendsTheSmsAndCancelledSendsNoneNeitherIsGranted() throws Exception {
        // The sent list is static, so it is emptied here and the counts below start at zero.
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        loginOk("alison");
        askToBuy("100");
        press(LEFT_SOFT); // yes
        waitFor(() -> org.microemu.cldc.sms.Connection.sent.size() == 1);
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        assertEquals(MediaRelay.SMS_ADDRESS, sms[0]);
        // The SMS body is "BUY", the user and the typed text.
        assertEquals("BUY alison 100", sms[1]);
        // No payment arrives, so once PAYMENT_WAIT passes the failure shows.
        waitForUnpaid();

        askToBuy("200");
        press(RIGHT_SOFT); // no
        waitForUnpaid();
        // Still one: the cancelled purchase sent no SMS.
        assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
        logout();
    }
}
