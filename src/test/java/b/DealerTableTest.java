package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 5-seat dealer table (35) against the stand-in server (server.ClassicGames): alison first sits
 * at a poker table that bertie (a plain socket) joins after her, leaves it, opens the 35 table list
 * from a home tile, then table D1; bertie sits down and gets ready, alison starts and is dealt two
 * cards, turns them over and leaves for the table list.
 */
public class DealerTableTest {

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        // Set before start(), so it is in place when the client starts.
        System.setProperty("tablegames.tiles", "5020:35,321:42"); // tiles 7 and 9: 35 tables; 6: poker
        // This class does not extend ChatDriver, so there is no reset after each test, and the
        // login made here carries over to the test.
        start();
        loginOk("alison");
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    @Test
    public void playsAHandAfterPoker() throws Exception {
        Peer bertie = new Peer("bertie");
        // Right after login the selection is on the first tile, which tile() counts from.
        tile(6);
        waitFor(() -> screen().getSelectedScreen() instanceof ResultScreen && !popup());
        press(FIRE); // Next: join P1
        waitFor(() -> screen().getSelectedScreen() instanceof RoomScreen);
        RoomScreen room = (RoomScreen) screen().getSelectedScreen();
        // The long literals must stay long so they are written as 8 bytes. An int would be written
        // as 4.
        bertie.send(4202, 42, "P1", "bertie", 1000L, 200L, 2000L); // the table, as it now is, comes again
        waitFor(() -> ((Vector<?>) field(room, "players")).size() == 2);
        press(LEFT_SOFT); // Leave, before a hand
        waitFor(() -> screen().getSelectedScreen() instanceof ResultScreen && !screen().containsScreen(room));
        // tile() counts from the first tile, so the selection is put back to row 0, column 0.
        LevelSelect.instance.selectedRow = LevelSelect.instance.selectedCol = 0;
        tile(7);
        waitFor(() -> GameLobbyScreen.instance != null && screen().getSelectedScreen() == GameLobbyScreen.instance);
        press(FIRE); // table D1: alison is its host
        waitFor(() -> screen().getSelectedScreen() instanceof GameRoomScreen);
        GameRoomScreen table = (GameRoomScreen) screen().getSelectedScreen();
        bertie.send(402, 35, "Xi dach", "D1");
        bertie.send(403, 35, "D1");
        // Bertie sits down, then gets ready, and only then does alison get the not-ready action
        // next to Start.
        waitFor(() -> table.leftCommand != null && table.leftCommand.action instanceof ReportNotReadyAction);
        press(LEFT_SOFT); // Start: the deal
        waitFor(() -> table.phase == 1);
        Vector<?> mine = table.findSeatByName("alison").tokens;
        assertEquals(2, mine.size());
        for (int i = 0; i < 2; i++) {
            int card = ((CardView) mine.elementAt(i)).value;
            // Every dealt card value lies from 12 to 63.
            assertTrue(card >= 12 && card < 64);
        }
        press(RIGHT_SOFT); // turn both cards over
        // Selected marks a card as turned over.
        assertTrue(((CardView) mine.elementAt(1)).selected);
        // FIRE picks Leave, and the LEFT_SOFT below answers yes.
        press(FIRE); // Leave, yes: back to the table list
        press(LEFT_SOFT);
        waitFor(() -> GameLobbyScreen.instance != null && screen().getSelectedScreen() == GameLobbyScreen.instance);
    }
}
