package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 5-seat dealer table (35) against the stand-in server (server.ClassicGames): alison opens the
 * table list from a home tile, then table D1; bertie (a plain socket) sits down and gets ready,
 * alison starts and is dealt two cards, turns them over and leaves for the table list.
 */
public class DealerTableTest {

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        System.setProperty("tablegames.tiles", "5020:35"); // tiles 7 and 9 open the 35 tables
        start();
        loginOk("alison");
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    @Test
    public void playsAHand() throws Exception {
        tile(7);
        waitFor(() -> ChatScreen3.instance != null && screen().getSelectedScreen() == ChatScreen3.instance);
        press(FIRE); // table D1: alison is its host
        waitFor(() -> screen().getSelectedScreen() instanceof GameRoomScreen);
        GameRoomScreen table = (GameRoomScreen) screen().getSelectedScreen();
        Peer bertie = new Peer("bertie");
        bertie.send(402, 35, "Xi dach", "D1");
        bertie.send(403, 35, "D1");
        waitFor(() -> table.leftCommand != null && table.leftCommand.action instanceof ReportNotReadyAction);
        press(LEFT_SOFT); // Start: the deal
        waitFor(() -> table.phase == 1);
        Vector<?> mine = table.findSeatByName("alison").tokens;
        assertEquals(2, mine.size());
        for (int i = 0; i < 2; i++) {
            int card = ((CardView) mine.elementAt(i)).value;
            assertTrue(card >= 12 && card < 64);
        }
        press(RIGHT_SOFT); // turn both cards over
        assertTrue(((CardView) mine.elementAt(1)).selected);
        press(FIRE); // Leave, yes: back to the table list
        press(LEFT_SOFT);
        waitFor(() -> ChatScreen3.instance != null && screen().getSelectedScreen() == ChatScreen3.instance);
    }
}
