package b;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host's Start at a 39 table (TableGamesTest, against the stand-in server, joins one as a
 * guest), driven through MessageDispatcher with hand-built server messages. What the client sends
 * is read from MessageSender's queue (no connection is open, so it stays there).
 */
public class GameTablesTest {
    private static MessageDispatcher dispatcher;

    @BeforeClass
    public static void start() {
        ChatStart.screen();
        AppConfig.currentUser = "alice";
        dispatcher = MessageDispatcher.getInstance();
    }

    @Before
    @After
    public void clean() {
        ChatScreen3.playing = false;
        MessageSender.flush();
    }

    /** A received message: the fields in wire order, as MessageWriter reads them. */
    private static void d(int code, int kind, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) out.writeUTF((String) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else if (f instanceof Long) out.writeLong((Long) f);
            else if (f instanceof Boolean) out.writeBoolean((Boolean) f);
            else out.writeByte((Byte) f);
        }
        dispatcher.dispatch(new Message2(code, kind, bytes.toByteArray()), code);
    }

    /** The payload of the last message queued with that code, or null. */
    private static DataInputStream sent(int code) throws Exception {
        Field field = MessageSender.class.getDeclaredField("queue");
        field.setAccessible(true);
        Vector queue = (Vector) field.get(null);
        for (int i = queue.size() - 1; i >= 0; i--) {
            Message2 m = (Message2) queue.elementAt(i);
            if (m.code() == code) {
                return new DataInputStream(new ByteArrayInputStream(m.getData().toByteArray()));
            }
        }
        return null;
    }

    private static void run(Command2 command) {
        command.action.execute();
    }

    @Test
    public void theHostOfA39TableStartsTheHand() throws Exception {
        d(3402, 39, "room", 0, 1, "g1", (byte) 0, 100L, 0);
        d(3403, 39, "g1", true, "", "alice", 100L, 2, "alice", false, 5000L, -1, "bob", false, 3000L, -1);
        ChatScreen3 table = ChatScreen3.instance;
        assertEquals("alice", table.players[0].name);
        run(table.centerCommand); // the host's Start
        assertEquals("g1", sent(3406).readUTF());
    }
}
