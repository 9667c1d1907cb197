package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bet tables (36, 45, 47), the Lines board (46) and the 4-seat table (39), each driven through
 * MessageDispatcher with the server's messages and through the table's own keys and actions: join,
 * ready, deal, a move, the result, leave. What the client sends is read from MessageSender's queue
 * (no connection is open, so it stays there).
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
            else if (f instanceof Byte) out.writeByte((Byte) f);
            else if (f instanceof byte[]) { out.writeInt(((byte[]) f).length); out.write((byte[]) f); }
            else for (int v : (int[]) f) out.writeInt(v);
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
    public void threeCardTable36() throws Exception {
        d(3602, 36, "room", 1, "t1", 0, 100L, false);
        d(3603, 36, "t1", "", true, "", 100L, 2, "alice", 5000L, false, -1, "bob", 3000L, false, -1);
        ChatScreen3 table = ChatScreen3.instance;
        assertEquals("t1", ChatScreen3.roomId);
        run(table.centerCommand); // the host's Start
        assertEquals("t1", sent(3606).readUTF());
        d(3606, 36, "t1", "", true, 100L, 2, "alice", new byte[] {12, 13, 14}, "bob", new byte[] {20, 21, 22});
        ChatUser alice = (ChatUser) ContactList2.items.elementAt(0);
        ChatUser bob = (ChatUser) ContactList2.items.elementAt(1);
        assertEquals(3, alice.cards.size());
        assertEquals(4900L, alice.money);
        run(table.centerCommand); // dealt: the same key shows the own cards
        DataInputStream shown = sent(3607);
        assertEquals("t1", shown.readUTF());
        assertEquals("alice", shown.readUTF());
        assertEquals(3, shown.readInt());
        d(3607, 36, "t1", "bob", true, new byte[] {20, 21, 22});
        assertTrue(bob.done);
        d(3609, 36, "t1", "", 2, "alice", new byte[] {12, 13, 14}, 0, 0, 200L, 5100L, "bob", new byte[] {20, 21, 22}, 0, 0, -200L, 2900L);
        assertEquals(5100L, alice.money);
        run(ChatScreen2.getInstance().centerAction); // Close: the seats are cleared for the next deal
        assertEquals(0, alice.cards.size());
        assertFalse(ContactList2.flag1);
        run(table.rightCommand); // Back
        DataInputStream leave = sent(3608);
        assertEquals("t1", leave.readUTF());
        assertEquals("alice", leave.readUTF());
        assertFalse(leave.readBoolean());
        d(3608, 36, "t1", "alice", true, false, "", 1, "bob");
        assertFalse(ChatScreen3.playing);
        assertNotNull(sent(3602));
    }

    @Test
    public void rummyTable45() throws Exception {
        d(4502, 45, "room", 1, "t2", 0, 100L, 0);
        d(4503, 45, "t2", true, 100L, 2, "alice", false, 5000L, -1, 1, "bob", false, 3000L, -1, 1);
        ChatScreen3 table = ChatScreen3.instance;
        run(table.centerCommand); // Ready
        assertEquals("t2", sent(4505).readUTF());
        d(4505, 45, "t2", true, 2, "alice", true, "bob", true);
        d(4506, 45, "t2", true, 2, "alice", "bob", new byte[] {12, 17, 22}, "alice", 20000);
        ChatUser alice = ClockState.getCurrentItem();
        assertEquals(3, alice.cards.size());
        run(table.centerCommand); // the first player discards the card under the hand
        DataInputStream discard = sent(4507);
        assertEquals("t2", discard.readUTF());
        assertEquals(12, discard.readInt());
        d(4507, 45, "t2", true, "alice", (byte) 12, "bob", false);
        assertEquals(2, alice.cards.size());
        assertEquals(1, alice.discards.size());
        d(4507, 45, "t2", true, "bob", (byte) 40, "alice", false); // bob discards, alice is next
        d(4513, 45, "t2", "", 2, "alice", 1, 300L, 5300L, "bob", 4, -300L, 2700L);
        assertEquals(5300L, alice.money);
        run(ChatScreen2.getInstance().centerAction); // Close
        assertEquals(0, alice.cards.size());
        run(table.rightCommand); // Back
        assertEquals("t2", sent(4512).readUTF());
        d(4512, 45, "t2", true, "alice", false);
        assertFalse(ChatScreen3.playing);
        assertNotNull(sent(4502));
    }

    @Test
    public void tileTable47() throws Exception {
        d(4701, 47, "room", 1, "t3", 0, 100L, 0);
        d(4702, 47, "t3", true, 100L, 2, "alice", false, 5000L, -1, 1, "bob", false, 3000L, -1, 1);
        ChatScreen3 table = ChatScreen3.instance;
        run(table.centerCommand); // Ready
        assertEquals("t3", sent(4704).readUTF());
        int[] board = new int[36];
        d(4705, 47, "t3", 2, "alice", board, "bob", board, 60);
        assertTrue(Config.playing);
        Config config = ChatScreen2.selectedPlayers;
        config.handleKey(16); // drag from the first cell ...
        config.handleKey(15);
        config.handleKey(16); // ... to the one right of it
        DataInputStream move = sent(4711);
        assertEquals("alice", move.readUTF());
        assertEquals(0, move.readInt());
        assertEquals(0, move.readInt());
        assertEquals(1, move.readInt());
        assertEquals(0, move.readInt());
        d(4711, 47, true, "", 1, "alice", "5", board);
        assertEquals("5 điểm", Config.getCurrentItem().scoreText);
        d(4708, 47, "t3", "", 2, "alice", 50L, 5050L, "bob", -50L, 2950L);
        assertEquals(5050L, Config.getCurrentItem().money);
        run(ChatScreen2.getInstance().rightAction); // Close
        run(table.rightCommand); // Back
        assertEquals("t3", sent(4707).readUTF());
        d(4707, 47, "t3", "alice");
        assertFalse(ChatScreen3.playing);
        assertNotNull(sent(4701));
    }

    private static void keys(GoBoard board, int key, int times) {
        for (int i = 0; i < times; i++) {
            board.handleKey(key);
        }
    }

    @Test
    public void linesBoard46MovesOnlyAlongAFreePath() throws Exception {
        d(4601, 46, "room", 1, "t4", 0, 100L, 0);
        d(4602, 46, "t4", true, 100L, 2, "alice", false, 5000L, -1, 30, "bob", false, 3000L, -1, 30);
        ChatScreen3 table = ChatScreen3.instance;
        run(table.centerCommand); // Ready
        assertEquals("t4", sent(4604).readUTF());
        d(4604, 46, "t4", true, 1, "alice", true);
        assertTrue(GoBoard.findCurrentPlayer().ready);
        // big balls on cells 0, 1 and 9: the one on cell 0 is walled in
        d(4605, 46, "t4", true, "", 3, (byte) 9, (byte) 0, (byte) 9, (byte) 1, (byte) 9, (byte) 9, 0);
        GoBoard board = ChatScreen2.selectedRemote;
        keys(board, 14, 4);
        keys(board, 12, 4);
        board.handleKey(16); // pick the ball on cell 0
        keys(board, 15, 4);
        keys(board, 13, 4);
        board.handleKey(16); // no free path to cell 40: it stays
        assertNull(sent(4606));
        keys(board, 14, 3);
        keys(board, 12, 4);
        board.handleKey(16); // pick the ball on cell 9
        keys(board, 15, 3);
        keys(board, 13, 4);
        board.handleKey(16);
        DataInputStream move = sent(4606);
        assertEquals("t4", move.readUTF());
        assertEquals(9, move.readInt());
        assertEquals(40, move.readInt());
        run(table.rightCommand); // Back
        assertEquals("t4", sent(4608).readUTF());
        assertFalse(ChatScreen3.playing);
        assertNotNull(sent(4601));
    }

    @Test
    public void fourSeatTable39() throws Exception {
        d(3402, 39, "room", 0, 1, "g1", (byte) 0, 100L, 0);
        d(3403, 39, "g1", true, "", "alice", 100L, 2, "alice", false, 5000L, -1, "bob", false, 3000L, -1);
        ChatScreen3 table = ChatScreen3.instance;
        assertEquals("alice", table.players[0].name);
        run(table.centerCommand); // the host's Start
        assertEquals("g1", sent(3406).readUTF());
        d(3406, 39, "g1", true, "", new byte[] {33, 12, 20}, "alice", true, 0L);
        GameSession hand = table.session;
        hand.handleKey(16); // leading a round: a pass is refused
        assertNull(sent(3407));
        hand.handleKey(12); // lift the lowest card (12) ...
        hand.handleKey(16); // ... and play it
        DataInputStream play = sent(3408);
        assertEquals("g1", play.readUTF());
        assertEquals("alice", play.readUTF());
        assertEquals(1, play.readInt());
        assertEquals(12, play.readByte());
        d(3408, 39, "g1", true, "alice", 1, new byte[] {12}, "bob", false, false);
        assertEquals("bob", hand.turnPlayer);
        assertEquals(1, hand.selection.size());
        table.paint(Image.createImage(240, 320).getGraphics()); // the hand and the middle, face up
        d(34081, 39, "g1", "bob", 1, new byte[] {50}, 0, "alice", 2,
                "bob", 1, 100L, 3100L, new byte[0], false, "alice", 2, -100L, 4900L, new byte[] {20, 33}, false);
        assertEquals(4900L, table.players[0].money);
        assertEquals(2, table.players[0].cards.size());
        run(table.rightCommand); // Next: seated again for the next hand
        assertEquals("alice", table.players[0].name);
        assertEquals(0, table.players[0].cards.size());
        run((Command2) table.menu.items.lastElement()); // Back
        DataInputStream leave = sent(3409);
        assertEquals("g1", leave.readUTF());
        assertEquals("alice", leave.readUTF());
        assertFalse(leave.readBoolean());
        d(3409, 39, "g1", true, "alice", false, "", 1, "bob");
        assertFalse(ChatScreen3.playing);
        assertNotNull(sent(3402));
    }
}
