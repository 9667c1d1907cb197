package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hold'em (42) against the stand-in server (server.ClassicGames): alison opens the table list from
 * a home tile, joins table P1, raises within the limits the client checks, calls and folds; bertie
 * plays on a plain socket.
 */
public class PokerTest {
    /**
     * One peer serves the whole class, opened after alison logs in.
     */
    private static Peer bertie;

    @BeforeClass
    public static void startClientAndServer() throws Exception {
        System.setProperty("tablegames.tiles", "5020:42"); // tiles 7 and 9 open poker
        start();
        loginOk("alison");
        bertie = new Peer("bertie");
    }

    @AfterClass
    public static void stopClientAndServer() throws Exception {
        stop();
    }

    private static ChatUser player(RoomScreen room, int index) throws Exception {
        // players is a private Vector of ItemState. Index 0 is bertie and 1 is alison, as the
        // asserts below use them.
        return ((ItemState) ((Vector<?>) field(room, "players")).elementAt(index)).data;
    }

    /** FIRE opens the action menu on alison's turn; the n-th item runs. */
    private static void action(int item) throws Exception {
        // Waits for stage 4 before FIRE, so the menu opens on her turn and not before.
        waitFor(() -> RoomScreen.stage == 4);
        press(FIRE);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void joinsRaisesWithinTheLimitsCallsAndFolds() throws Exception {
        tile(7);
        waitFor(() -> screen().getSelectedScreen() instanceof ResultScreen && !popup());
        // Table P1 with 1000, 200 and 2000. The join below brings 200.
        bertie.send(4202, 42, "P1", "bertie", 1000L, 200L, 2000L);
        bertie.await(4202, 42, 0);
        press(FIRE); // Next: join P1, bringing its least buy-in (200)
        waitFor(() -> screen().getSelectedScreen() instanceof RoomScreen && RoomScreen.stage == 1);
        RoomScreen room = (RoomScreen) screen().getSelectedScreen();
        bertie.send(4203, 42, "P1", "bertie");
        press(FIRE); // Ready: the hand starts, bertie (button, small blind 10) to act
        waitFor(() -> RoomScreen.stage == 3);
        bertie.send(4206, 42, "P1", "bertie", 0L, new Integer(0)); // calls the big blind (20)
        action(1); // 2. raise
        // She has 200 minus the big blind of 20, which is 180.
        type("5000"); // more than her 180 chips: refused, nothing sent
        press(RIGHT_SOFT);
        assertTrue(screen().getSelectedScreen().focused == RoomScreen.getChatBox(room)); // still open
        type("100");
        press(RIGHT_SOFT);
        waitFor(() -> RoomScreen.stage == 3);
        // 180 minus the raise of 100 leaves 80.
        assertEquals(80L, player(room, 1).money);
        bertie.send(4206, 42, "P1", "bertie", 0L, new Integer(0)); // calls: the flop
        action(0); // 1. call (nothing to call: a check)
        waitFor(() -> RoomScreen.stage == 3);
        assertEquals(3, ((Vector<?>) field(room, "hand")).size());
        bertie.send(4206, 42, "P1", "bertie", 50L, new Integer(1)); // bets 50
        action(3); // 4. fold
        waitFor(() -> RoomScreen.stage == 6);
        assertTrue(player(room, 1).folded);
        assertEquals(290L, player(room, 0).winnings); // both blinds, 100 each, bertie's 50
        waitFor(() -> RoomScreen.stage == 1); // the next hand: Ready again
    }
}
