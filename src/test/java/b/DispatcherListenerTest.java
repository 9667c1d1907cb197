package b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * Each dispatcher, fed hand-built messages of its main codes, reaches ScreenManager through the
 * Listener: the state ScreenManager keeps (records, lists, table seats) changes as the message says.
 * The client is the started MIDlet, whose GameCanvas hands the dispatchers its ScreenManager.
 */
public class DispatcherListenerTest extends ChatDriver {

    /**
     * A seat with only its name set; the ready tests below expect the message to find each seat by
     * that name.
     */
    private static ChatUser seat(String name) {
        ChatUser user = new ChatUser();
        user.name = name;
        return user;
    }

    /**
     * Throws ClassCastException if the map holds other types, and ArrayIndexOutOfBoundsException
     * if the group or index is past the end.
     */
    private static ColumnDef item(ItemMap map, int group, int index) {
        return (ColumnDef) ((MessageWriter) map.groups.elementAt(group)).items.elementAt(index);
    }

    @Test
    public void messageDispatcherReachesChatScreen2() throws IOException {
        ScreenManager screen = screen();
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();

        int port = server.port(); // the login of a later test dials these
        // The hosts and ports come in pairs after the two leading ints, and the client keeps them
        // in that order.
        dispatcher.dispatch(GameWire.msg(-6, 1, 2, "127.0.0.1", port, "localhost", port), -6);
        assertArrayEquals(new String[] {"127.0.0.1", "localhost"}, ViTalk.getServerHosts());
        assertArrayEquals(new int[] {port, port}, ViTalk.getServerPorts());
        MessageSender.flush();

        // Ready flags: the service-36 table's seats are ThreeCardTable's, the service-45 table's
        // are ClockState's.
        ChatUser ann = seat("ann");
        ChatUser bob = seat("bob");
        // The seat list is static, so it is replaced here and holds only ann and bob, whatever an
        // earlier test left in it.
        ThreeCardTable.items = new Vector();
        ThreeCardTable.items.addElement(ann);
        ThreeCardTable.items.addElement(bob);
        // Each seat name is followed by its flag, so bob's false must leave him not ready.
        dispatcher.dispatch(GameWire.msg(3604, 36, "t1", "ann", true, 2, "ann", true, "bob", false), 3604);
        assertTrue(ann.ready);
        assertFalse(bob.ready);
        // The 45 table reads ClockState's seats, not ThreeCardTable's. Bob is still not ready from
        // the 3604 message, so the true below comes from 4505.
        ClockState.items = new Vector();
        ClockState.items.addElement(bob);
        dispatcher.dispatch(GameWire.msg(4505, 45, "t2", true, 1, "bob", true), 4505);
        assertTrue(bob.ready);
    }

    @Test
    public void messageDispatcher2ReachesChatScreen2() throws Exception {
        loginOk("alison"); // makes the session's panes
        CallPane.yahooUser = "me";
        YahooDispatcher dispatcher = YahooDispatcher.getInstance();

        // The int after the kind comes back through loadCounter(true).
        dispatcher.dispatch(GameWire.msg(56, 2, 77), 56);
        assertEquals(77, ScreenManager.loadCounter(true));

        // One group with two buddies: id, status, status text, -, nick, -.
        dispatcher.dispatch(GameWire.msg(6, 2, 1, "Friends", 2,
                "ann", 1, "at work", "", "Ann", "",
                "bob", 0, "", "", "Bob", ""), 6);
        // The list is read back under CallPane.yahooUser, which is set to "me" above.
        ItemMap saved = ScreenManager.loadItemMap(true, "me");
        assertEquals("Friends", ((MessageWriter) saved.groups.elementAt(0)).getName());
        assertEquals("ann", item(saved, 0, 0).getId());
        assertEquals("Ann", item(saved, 0, 0).getName());
        assertEquals(1, item(saved, 0, 0).status);
        assertEquals("Bob", item(saved, 0, 1).getName());
    }

    @Test
    public void inputHandlerAReachesChatScreen2() throws IOException {
        ScreenManager screen = screen();
        screen.clearSession(); // the room list, as the rooms tile makes it
        RoomDirectoryDispatcher dispatcher = RoomDirectoryDispatcher.getInstance();

        // Two groups of one entry each, read in three passes: entries, avatar parts, blocks.
        dispatcher.dispatch(GameWire.msg(6, 3, 2,
                "Rooms", 1, "administrator", 0, "news", "", "Admin", "",
                "People", 1, "ann", 0, "hi", "", "Ann", "",
                0,
                2, 5, 6,
                (byte) 1, "n1", 4, 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 10, 100,
                (byte) 2, "n2", 6, 3, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 20, 900), 6);
        ItemMap list = screen.userSession.list.data;
        assertEquals(0xff0000, item(list, 0, 0).color);
        // The Rooms group was sent with one entry, so this second entry is the one the client
        // adds.
        assertEquals(Strings.otherEntry(), item(list, 0, 1).getId());
        ColumnDef ann = item(list, 1, 0);
        assertEquals("Ann", ann.getName());
        assertEquals("hi", ann.statusText);
        assertEquals(1, ann.status);
        // The "2, 5, 6" in the second pass is the count of avatar parts and then the parts.
        assertArrayEquals(new int[] {5, 6}, ann.avatar);
        // Ann's note and maxBet come from the second block ("n2", 900), not the first.
        assertEquals("n2", ann.note);
        assertEquals(900, ann.maxBet);

        dispatcher.dispatch(GameWire.msg(15, 3, "carl", 1), 15);
        // Message 15 appends the newcomer at the end of group 0.
        assertEquals("carl", item(list, 0, ((MessageWriter) list.groups.elementAt(0)).items.size() - 1).getId());
    }
}
