package b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The host's Start at a 39 table (TableGamesTest, against the stand-in server, joins one as a
 * guest), driven through MessageDispatcher with hand-built server messages on the started client.
 * What the client sends is read from MessageSender's queue (no connection is open, so it stays there).
 */
public class GameTablesTest extends ChatDriver {

    @Test
    public void theHostOfA39TableStartsTheHand() throws Exception {
        AppConfig.userName = AppConfig.currentUser = "alice"; // as LoginAction sets them, with no login sent
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        // In 3403, alice is listed first among the seats, so players[0] is her and the center
        // command is the host's Start.
        dispatcher.dispatch(GameWire.msg(3402, 39, "room", 0, 1, "g1", (byte) 0, 100L, 0), 3402);
        dispatcher.dispatch(GameWire.msg(3403, 39, "g1", true, "", "alice", 100L, 2, "alice", false, 5000L, -1,
                "bob", false, 3000L, -1), 3403);
        GameLobbyScreen table = GameLobbyScreen.instance;
        assertEquals("alice", table.players[0].name);
        table.centerCommand.action.execute(); // the host's Start
        // With no connection, the Start message stays in MessageSender's queue. Its first string
        // is the table id.
        Message start = GameWire.lastSent();
        assertEquals(3406, start.code());
        assertEquals("g1", MessageWriter.readString(start));
    }
}
