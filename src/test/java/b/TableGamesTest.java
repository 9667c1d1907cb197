package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game lobby and the tables 39, 36, 45, 47 and 46 from the home tiles, against the stand-in
 * server (server.TableGames): alison on the client, bertie on a plain socket where a table needs a
 * second player. Each table test seats the players, gets the deal, makes a move that comes back
 * from the server (and one the client refuses, where it has a rule), sees the result and leaves to
 * the lobby. The stand-in is set to short hands: 2 cards at 39, one draw each at 45, 3-second
 * rounds at 47, a Lines board full but for one cell. Tiles used once each (a tapped tile stays off).
 */
public class TableGamesTest {
    private static final int LEFT = -3;
    private Peer bertie;

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        // The server reads these at start(), so they must be set first.
        System.setProperty("tablegames.cards39", "2");
        System.setProperty("tablegames.draws45", "1");
        System.setProperty("tablegames.seconds47", "3");
        // 80 balls on the 9 by 9 board leave exactly one of its 81 cells free.
        System.setProperty("tablegames.balls46", "80");
        start();
        // One login serves every test, so each one ends back in the lobby or on the home grid.
        loginOk("alison");
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    @After
    public void closePeer() throws Exception {
        if (bertie != null) {
            bertie.close();
        }
    }

    /** Runs on the frame thread, as a key would. */
    private static void run(final MenuCommand command) throws Exception {
        // Once the frame thread has run the action, animator is null again.
        screen().animator = command.action;
        waitFor(() -> screen().animator == null);
    }

    private static GameLobbyScreen table() {
        return GameLobbyScreen.instance;
    }

    private static boolean inLobby() throws Exception {
        return table() != null && table().focused instanceof PageGridScreen && !popup();
    }

    /** Home tile i: picked on the home grid, FIRE; its lobby opens. */
    private static void tile(final int i) throws Exception {
        // The tile is chosen on the frame thread, without keys, as row i / columns and column i %
        // columns. With 3 columns, tile 7 is row 2, column 1.
        screen().animator = new Action() {
            public void execute() {
                screen().selectScreenObject(LevelSelect.instance);
                LevelSelect.instance.selectedRow = i / LevelSelect.instance.columns;
                LevelSelect.instance.selectedCol = i % LevelSelect.instance.columns;
            }
        };
        waitFor(() -> screen().animator == null);
        press(FIRE);
        waitFor(() -> inLobby());
        // Every tile's lobby opens in Room 1.
        assertEquals("Room 1", GameLobbyScreen.roomName);
    }

    private static void leave(MenuCommand back) throws Exception {
        run(back);
        waitFor(() -> !GameLobbyScreen.playing && inLobby());
    }

    /** The payload of the next frame with this code and kind the peer gets. */
    private static DataInputStream next(Peer peer, int code, int kind) throws Exception {
        // Skips frames of other codes or kinds. Each frame has three ints (code, kind, payload
        // length) and then the payload. It blocks if no matching frame comes.
        while (true) {
            int got = peer.in.readInt(), gotKind = peer.in.readInt();
            byte[] payload = new byte[peer.in.readInt()];
            peer.in.readFully(payload);
            if (got == code && gotKind == kind) {
                return new DataInputStream(new ByteArrayInputStream(payload));
            }
        }
    }

    @Test
    public void lobbyFromAHomeTilePagesInfoSettingsAndHome() throws Exception {
        tile(9); // the tile game (47)
        PageGridScreen grid = (PageGridScreen) table().focused;
        assertTrue(PageGridScreen.items.length >= 30);
        // One page holds columns times rows items. Pressing DOWN rows times moves past it, and the
        // page index counts items, so it reaches at least perPage.
        int perPage = (Integer) field(grid, "columns") * (Integer) field(grid, "rows");
        for (int i = 0; i < perPage / (Integer) field(grid, "columns"); i++) {
            press(DOWN);
        }
        assertTrue(grid.getPageIndex() >= perPage); // on the second page
        press(LEFT_SOFT); // Menu: Create, Info, Settings, Home
        press(DOWN);
        press(FIRE);
        waitFor(() -> popup());
        press(FIRE); // OK
        waitFor(() -> !popup());
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Settings ▸ the first one: typing no longer opens the table chat
        press(FIRE);
        waitFor(() -> GameLobbyScreen.inputDisabled);
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(DOWN); // Home
        press(FIRE);
        waitFor(() -> screen().getSelectedScreen() == LevelSelect.instance);
    }

    @Test
    public void joinA39TablePlayTwoCardsAndSeeTheResult() throws Exception {
        bertie = new Peer("bertie");
        bertie.send(314, 39, "Room 1"); // bertie creates a table and hosts it
        // The first string of bertie's 3403 frame is the new table's id.
        String id = next(bertie, 3403, 39).readUTF();
        tile(3);
        // Enough presses to reach the new table at the end of the list.
        for (int i = 0; i < 10; i++) {
            press(DOWN); // to the last table: the new one
        }
        press(FIRE);
        waitFor(() -> GameLobbyScreen.screenMode == 1 && table().players != null && table().players.length == 2);
        assertEquals(id, table().gameId);
        run(table().centerCommand); // Ready
        next(bertie, 3405, 39);
        bertie.send(3406, 39, id); // the host starts: 13 cards each
        waitFor(() -> table().session != null);
        // Either player may hold the first turn. If bertie does, he passes to hand it to alison.
        if ("bertie".equals(table().session.turnPlayer)) {
            bertie.send(3407, 39, id, "bertie"); // bertie passes
            waitFor(() -> "alison".equals(table().session.turnPlayer));
        }
        long was = me().money;
        press(FIRE); // nothing lifted, nothing in the middle: she leads, a pass is refused
        // The refused pass leaves nothing pending.
        assertFalse(table().session.pending);
        press(UP); // lift the lowest card and play it
        press(FIRE);
        DataInputStream play = next(bertie, 3408, 39);
        play.readUTF();
        play.readBoolean();
        assertEquals("alison", play.readUTF());
        waitFor(() -> "bertie".equals(table().session.turnPlayer) && table().session.selection.size() == 1);
        run(new MenuCommand("", () -> table().paint(Image.createImage(240, 320).getGraphics()))); // hand and middle
        bertie.send(3407, 39, id, "bertie"); // bertie passes: alison leads again
        waitFor(() -> "alison".equals(table().session.turnPlayer) && !table().session.pending);
        press(UP); // her last card: the hand is over
        press(FIRE);
        waitFor(() -> popup());
        // The hand may be won or lost, so only the size of the change, 100, is checked.
        assertEquals(100, Math.abs(me().money - was));
        run(table().rightCommand); // Next: seated again
        // Next reseats her with an empty hand.
        assertEquals(0, me().cards.size());
        leave((MenuCommand) table().menu.items.lastElement());
    }

    private static ChatUser me() {
        for (int i = 0; i < table().players.length; i++) {
            if (table().players[i] != null && "alison".equals(table().players[i].name)) {
                return table().players[i];
            }
        }
        return null;
    }

    @Test
    public void createA36TableDealAndShowTheCards() throws Exception {
        tile(4);
        press(LEFT_SOFT); // Menu ▸ Create
        press(FIRE);
        waitFor(() -> GameLobbyScreen.screenMode == 2 && ThreeCardTable.items.size() == 1);
        bertie = new Peer("bertie");
        bertie.send(3603, 36, GameLobbyScreen.roomId);
        waitFor(() -> ThreeCardTable.items.size() == 2);
        run(table().centerCommand); // the host's Start: three cards each
        waitFor(() -> ThreeCardTable.dealt);
        ChatUser alison = (ChatUser) ThreeCardTable.items.elementAt(0);
        // Adding back the bet of 100 taken at the deal gives the money before it.
        long was = alison.money + 100; // the bet is taken at the deal
        assertEquals(3, alison.cards.size());
        run(table().centerCommand); // show them
        DataInputStream shown = next(bertie, 3607, 36);
        shown.readUTF();
        assertEquals("alison", shown.readUTF());
        waitFor(() -> alison.done);
        bertie.send(3607, 36, GameLobbyScreen.roomId, "bertie"); // bertie shows: the server scores the hands
        waitFor(() -> popup());
        // Either a win or a loss of 100 on the pre-deal money.
        assertEquals(100, Math.abs(alison.money - was));
        run(screen().centerAction); // Close: the seats are cleared for the next deal
        assertEquals(0, alison.cards.size());
        assertFalse(ThreeCardTable.dealt);
        leave(table().rightCommand);
    }

    @Test
    public void rummy45DealDiscardDrawAndResult() throws Exception {
        tile(5);
        press(FIRE); // table 1
        waitFor(() -> GameLobbyScreen.screenMode == 3 && ClockState.items.size() == 1);
        bertie = new Peer("bertie");
        bertie.send(4503, 45, GameLobbyScreen.roomId);
        waitFor(() -> ClockState.items.size() == 2);
        run(table().centerCommand); // Ready
        bertie.send(4505, 45, GameLobbyScreen.roomId, "bertie");
        waitFor(() -> ClockState.getCurrentItem().cards.size() == 10); // the first player has ten
        long was = ClockState.getCurrentItem().money;
        run(table().centerCommand); // discard the card under the hand
        DataInputStream discard = next(bertie, 4507, 45);
        discard.readUTF();
        discard.readBoolean();
        assertEquals("alison", discard.readUTF());
        waitFor(() -> ClockState.getCurrentItem().discards.size() == 1 && "bertie".equals(ClockState.label));
        assertEquals(9, ClockState.getCurrentItem().cards.size());
        bertie.send(4509, 45, GameLobbyScreen.roomId); // bertie draws and discards the card drawn
        DataInputStream draw = next(bertie, 4509, 45);
        draw.readBoolean();
        draw.readUTF();
        draw.readBoolean();
        draw.readBoolean();
        // The byte read is the card bertie drew, sent back as an int to discard it.
        bertie.send(4507, 45, GameLobbyScreen.roomId, (int) draw.readByte());
        waitFor(() -> "alison".equals(ClockState.label));
        run(table().centerCommand); // Draw
        waitFor(() -> ClockState.getCurrentItem().cards.size() == 10);
        // With draws45 set to 1, the hand ends after this discard.
        run(table().centerCommand); // discard: each has drawn once, the hand is over
        waitFor(() -> popup());
        assertEquals(100, Math.abs(ClockState.getCurrentItem().money - was));
        run(screen().centerAction); // Close
        assertEquals(0, ClockState.getCurrentItem().cards.size());
        leave(table().rightCommand); // the Back key shown between hands
    }

    @Test
    public void tiles47DealMoveATileAndTheRoundEnds() throws Exception {
        tile(7);
        press(FIRE); // table 1
        waitFor(() -> GameLobbyScreen.screenMode == 5 && Config.players.size() == 1);
        bertie = new Peer("bertie");
        bertie.send(4702, 47, GameLobbyScreen.roomId);
        waitFor(() -> Config.players.size() == 2);
        run(table().centerCommand); // Ready
        bertie.send(4704, 47, GameLobbyScreen.roomId, "bertie");
        waitFor(() -> Config.playing);
        long was = Config.getCurrentItem().money;
        // The server's board replaces this array, so the wait below compares identity.
        int[][] dealt = Config.getCurrentItem().grid;
        press(FIRE); // drag the first tile one cell to the right
        press(RIGHT);
        press(FIRE);
        DataInputStream move = next(bertie, 4711, 47);
        move.readBoolean();
        move.readUTF();
        move.readInt();
        assertEquals("alison", move.readUTF());
        waitFor(() -> Config.getCurrentItem().grid != dealt); // the server's board and score
        assertTrue(Config.getCurrentItem().scoreText.endsWith(" điểm"));
        // With seconds47 set to 3, the server's timer ends the round shortly after.
        waitFor(() -> popup()); // the server's round timer ends the round: the best board wins
        assertEquals(100, Math.abs(Config.getCurrentItem().money - was));
        assertFalse(Config.playing);
        run(screen().rightAction); // Close
        leave(GameLobbyScreen.backItem);
    }

    @Test
    public void lines46BlockedPathRefusedThenABallMove() throws Exception {
        tile(6);
        assertEquals(2, GameLobbyScreen.menuItems.size()); // Lines has no Create and no Info: Settings, Home
        press(FIRE); // table 1
        waitFor(() -> GameLobbyScreen.screenMode == 4 && GoBoard.players.size() == 1);
        bertie = new Peer("bertie");
        bertie.send(4602, 46, GameLobbyScreen.roomId);
        bertie.send(4604, 46, GameLobbyScreen.roomId, "bertie"); // bertie is ready first: alison keeps Ready
        waitFor(() -> GoBoard.players.size() == 2 && ((ChatUser) GoBoard.players.lastElement()).ready);
        run(table().centerCommand); // Ready: both are, the board comes, full but for one cell
        waitFor(() -> GoBoard.active);
        GoBoard board = ScreenManager.selectedRemote;
        byte[][] grid = (byte[][]) field(board, "grid");
        Vector pieces = (Vector) field(board, "pieces");
        int free = 0;
        // A cell is row * 9 + column, so cell 40 is row 4, column 4. The loop stops at the one
        // free cell.
        while (grid[free / 9][free % 9] != 0) {
            free++;
        }
        // Steps toward the side with two cells on the same row. A free cell in column 7 gives step
        // -1, so near is column 6 and far is column 5.
        int step = free % 9 < 7 ? 1 : -1, near = free + step, far = free + 2 * step;
        cursorTo(far); // balls wall the free cell in: this one, not beside it, has no path there
        press(FIRE);
        cursorTo(free);
        press(FIRE);
        assertTrue(grid[far / 9][far % 9] > 7 && grid[free / 9][free % 9] == 0); // it stays, nothing sent
        cursorTo(near); // the ball next to the free cell moves
        press(FIRE);
        cursorTo(free);
        press(FIRE);
        final int gone = near, came = free;
        // The server's board replaces the pieces Vector, so identity shows the move came back.
        waitFor(() -> field(board, "pieces") != pieces); // the server's board after the move
        byte[][] after = (byte[][]) field(board, "grid");
        assertEquals(0, after[gone / 9][gone % 9]);
        // The moved ball either sits in the cell or was cleared with a line.
        assertTrue(after[came / 9][came % 9] > 7 || after[came / 9][came % 9] == 0); // moved, or cleared in a line
        leave(table().rightCommand);
    }

    /** Lines cursor from where it is to a cell: keys 12/13 move the column, 14/15 the row. */
    private static void cursorTo(int cell) throws Exception {
        // Neither loop has a bound, so a cell the cursor never reaches hangs the test.
        GoBoard board = ScreenManager.selectedRemote;
        while ((Integer) field(board, "cursorCol") != cell % 9) {
            press(UP);
        }
        while ((Integer) field(board, "cursorRow") != cell / 9) {
            press(LEFT);
        }
    }
}
