package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Xiangqi (40) from the home page against the stand-in server (server.ClassicGames): alison plays
 * bertie (a plain socket) to a move relayed back, then watches bertie and carol play.
 */
public class XiangqiTest {
    /**
     * Key code for one column left on the board; the three LEFT presses below depend on it.
     */
    private static final int LEFT = -3;
    private static Peer bertie;

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        start();
        loginOk("alison");
        // bertie connects only after alison is logged in, so the server already knows her when his
        // messages arrive.
        bertie = new Peer("bertie");
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    /** Home tile 8 opens the xiangqi tables; FIRE on the n-th table, then the n-th choice (join, watch). */
    private static void openTable(int choice) throws Exception {
        // Waits for the lobby with no popup, else the FIRE goes to whatever screen or popup is
        // still in front.
        waitFor(() -> GameLobbyScreen.instance != null && screen().getSelectedScreen() == GameLobbyScreen.instance && !popup());
        press(FIRE);
        // The second FIRE must reach the choice list, which exists only once listMode is on.
        waitFor(() -> ((Boolean) field(screen(), "listMode")).booleanValue());
        // Choice 0 stays on the first entry (join); 1 moves one down (watch).
        if (choice == 1) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Skips the peer's messages up to the next with that code for that table. */
    private static void awaitAt(Peer peer, int code, String table) throws Exception {
        // The first field of each message names the table, and bertie still gets messages for
        // tables he left; these are dropped.
        while (!peer.await(code, 40, 1)[0].equals(table)) {
            // an earlier table's
        }
    }

    @Test
    public void playsToAMoveRelayedBackAndWatches() throws Exception {
        tile(8);
        openTable(0); // X1: alison hosts
        waitFor(() -> screen().gameScreen != null && screen().getSelectedScreen() == screen().gameScreen);
        final ChatScreen room = screen().gameScreen;
        // bertie takes the seat and then sends ready (3712); Start is pressed only once the room
        // shows him ready.
        bertie.send(3703, 40, "X1", "bertie", Boolean.FALSE);
        bertie.send(3712, 40, "X1", "bertie");
        waitFor(() -> room.opponent != null && room.opponent.ready);
        press(RIGHT_SOFT); // Start
        waitFor(() -> room.items.lastElement() instanceof XiangqiGame);
        XiangqiGame game = (XiangqiGame) room.items.lastElement();
        press(DOWN); // from the room's hidden field to the board
        // the soldier at row 6, column 0 (index 54) one row forward
        int[] keys = {UP, UP, UP, LEFT, LEFT, LEFT, LEFT, FIRE, UP, FIRE};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        // The move is accepted only if the piece reaches 45 and the turn passes to bertie.
        waitFor(() -> game.board[45] == 14 && "bertie".equals(game.ownerId));
        assertEquals(7, game.board[54]);
        // bertie's reply moves piece 22 from 27 (row 3) to 36 (row 4); the turn must come back to
        // alison.
        bertie.send(3704, 40, "X1", "bertie", new Integer(22), new Integer(27), new Integer(36));
        waitFor(() -> game.board[36] == 22 && "alison".equals(game.ownerId));

        // bertie hosts X2 against carol; alison leaves her game (bertie wins it) and watches
        bertie.send(118, 13, "carol", "123456", "", "", new Integer(0), new Integer(0), "Carol");
        bertie.await(-1, 1, 0);
        Peer carol = new Peer("carol");
        bertie.send(3703, 40, "X2", "bertie", Boolean.FALSE);
        // bertie's stream still holds X1 messages, so this skips to the X2 one.
        awaitAt(bertie, 3703, "X2");
        carol.send(3703, 40, "X2", "carol", Boolean.FALSE);
        carol.send(3712, 40, "X2", "carol");
        awaitAt(bertie, 3712, "X2");
        // Start (3705) is sent only after carol's ready has reached bertie.
        bertie.send(3705, 40, "X2", "bertie");
        // The first press asks to leave and the second confirms in the popup.
        press(LEFT_SOFT); // Leave, yes
        waitFor(() -> popup());
        press(LEFT_SOFT);
        waitFor(() -> screen().gameScreen == null && GameLobbyScreen.instance != null
                && screen().getSelectedScreen() == GameLobbyScreen.instance && !popup());
        // the lobby asks for the list again when the game is left, and its answer resets the selection
        waitFor(() -> PageGridScreen.items.length > 1 && PageGridScreen.items[1].selected); // X2 in play
        // The list answer resets the selection, so this press must come after it.
        press(RIGHT);
        openTable(1);
        waitFor(() -> screen().getSelectedScreen() instanceof BoardScreen);
        // The array is read once; the wait below sees the move only if the screen updates this
        // same array.
        byte[] cells = (byte[]) field(screen().getSelectedScreen(), "cells");
        assertEquals(20, cells[8]);
        // A move from 81 (row 9) to 72 (row 8); the cell left behind reads 7, as 54 did above.
        bertie.send(3704, 40, "X2", "bertie", new Integer(12), new Integer(81), new Integer(72));
        waitFor(() -> cells[72] == 12 && cells[81] == 7);

        // alison leaves the watch and joins X3 as bertie's guest; bertie leaves mid-game: she wins
        // his bet, and her seat shows the purse the server sent
        bertie.send(3703, 40, "X3", "bertie", Boolean.FALSE);
        awaitAt(bertie, 3703, "X3");
        // Kept to tell the list sent after leaving the watch from the one already shown.
        final Object[] tables = PageGridScreen.items;
        press(LEFT_SOFT);
        waitFor(() -> PageGridScreen.items != tables && screen().getSelectedScreen() == GameLobbyScreen.instance && !popup());
        press(RIGHT);
        press(RIGHT);
        openTable(0);
        waitFor(() -> screen().gameScreen != null && screen().getSelectedScreen() == screen().gameScreen);
        final ChatScreen guest = screen().gameScreen;
        // bertie starts X3 only once alison's ready has reached him.
        press(RIGHT_SOFT); // Ready
        awaitAt(bertie, 3712, "X3");
        bertie.send(3705, 40, "X3", "bertie");
        waitFor(() -> guest.items.lastElement() instanceof XiangqiGame);
        // The purse is read before bertie leaves, so the comparison shows the amount the server
        // sent.
        long purse = guest.opponent.money;
        bertie.send(3706, 40, "X3");
        waitFor(() -> popup());
        assertTrue(guest.opponent.money > purse);
    }
}
