package b;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The conversation tab: the Send soft key sends the line to the buddy and echoes it, an empty line
 * is not sent, and the buddy's message (3, fed to MessageDispatcher) lands in the same tab.
 */
public class ChatTabTest {

    static ChatScreen2 screen;

    @BeforeClass
    public static void start() {
        screen = ChatStart.screen();
    }

    static int queued() throws Exception {
        Field queue = MessageSender.class.getDeclaredField("queue");
        queue.setAccessible(true);
        return ((Vector) queue.get(null)).size();
    }

    @Test
    public void sendSoftKeySendsTheLineAndTheReplyLandsInTheTab() throws Exception {
        Chat chat = new Chat("bob", false, false, null);
        screen.addScreenIfNew(chat);
        screen.selectScreenObject(chat);
        int before = queued();
        GameWire.press(chat, 18);
        assertEquals(before, queued());

        chat.input.setText("hi bob");
        GameWire.press(chat, 18);
        Message2 sent = GameWire.lastSent();
        assertEquals(3, sent.code());
        assertEquals(2, sent.kind());
        assertEquals("bob", MessageWriter.readString(sent));
        assertEquals("alice", MessageWriter.readString(sent));
        assertEquals("hi bob", MessageWriter.readString(sent));
        assertEquals("", chat.input.getText());
        assertEquals("alice: hi bob", chat.log.lines.lastElement());

        MessageDispatcher.getInstance().dispatch(GameWire.msg(3, 1, "bob", "alice", "hello"), 3);
        assertEquals("bob: hello", chat.log.lines.lastElement());
    }
}
