package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Files between buddies, the server's messages fed to MessageDispatcher, with the host's JSR-75
 * file system rooted in a temporary folder (root "root1/"): an offered file is accepted, received
 * and saved under the name and folder the user picks; a file picked in the file browser is offered
 * and sent in chunks of the size the server set.
 */
public class FileTransferTest {

    static ChatScreen2 screen;
    static File root;

    @BeforeClass
    public static void start() throws Exception {
        screen = ChatStart.screen();
        root = File.createTempFile("files", "");
        root.delete();
        new File(root, "root1").mkdirs();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
    }

    private static Chat openChat(String buddy) {
        screen.hidePopup();
        Chat chat = new Chat(buddy, false, false, null);
        screen.addScreenIfNew(chat);
        screen.selectScreenObject(chat);
        return chat;
    }

    @Test
    public void offeredFileIsAcceptedReceivedAndSaved() throws Exception {
        Chat chat = openChat("carol");
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.dispatch(GameWire.msg(243, 1, "notes.txt", 4, "carol"), 243);
        screen.centerAction.action.execute();
        Message2 answer = GameWire.lastSent();
        assertEquals(237, answer.code());
        assertTrue(MessageWriter.readBoolean(answer));
        assertEquals("carol", MessageWriter.readString(answer));

        dispatcher.dispatch(GameWire.msg(245, 1, 4, (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', "carol"), 245);
        assertFalse(chat.receiving);
        screen.leftAction.action.execute();
        Forms.getInstance().input.setString("saved.txt");
        Forms.getInstance().okAction.execute();
        FileBrowser.setCurrentPath("root1/");
        FileBrowser.getInstance().folderAction.execute();
        File saved = new File(root, "root1/saved.txt");
        for (int i = 0; i < 50 && saved.length() < 4; i++) {
            Thread.sleep(100);
        }
        byte[] data = new byte[4];
        FileInputStream in = new FileInputStream(saved);
        in.read(data);
        in.close();
        assertEquals("abcd", new String(data, "US-ASCII"));
    }

    @Test
    public void pickedFileIsOfferedAndSentInChunks() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(root, "root1/photo.bin"));
        out.write(new byte[3000]);
        out.close();
        Chat chat = openChat("dave");
        FileBrowser browser = FileBrowser.getInstance();
        FileBrowser.setCurrentPath("root1/");
        browser.deleteAll();
        browser.append("photo.bin", null);
        new SendMessageAction3(chat, browser, FileAccessor.createAccessor()).execute();
        Message2 offer = GameWire.lastSent();
        assertEquals(243, offer.code());
        assertEquals("photo.bin", MessageWriter.readString(offer));
        assertEquals(3000, MessageWriter.readInt(offer));
        assertEquals("dave", MessageWriter.readString(offer));

        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.dispatch(GameWire.msg(249, 1, "dave", 2), 249);
        dispatcher.dispatch(GameWire.msg(244, 1, true, "dave"), 244);
        Message2 chunk = GameWire.lastSent();
        assertEquals(239, chunk.code());
        assertEquals(2048, MessageWriter.readBytes(chunk).length);
        assertEquals("dave", MessageWriter.readString(chunk));
        dispatcher.dispatch(GameWire.msg(246, 1, "dave"), 246);
        assertEquals(952, MessageWriter.readBytes(GameWire.lastSent()).length);
        assertFalse(chat.fileTransfer);
    }
}
