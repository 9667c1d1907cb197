package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The home tiles' panes against the stand-in server: the status message from the contacts pane,
 * a room opened from the room list, the Yahoo gateway's login form, and each tile used twice.
 */
public class HubPanesTest extends ChatDriver {
    static final int LEFT = -3;

    /**
     * Back to the home page through the tabs by the left key; on a form whose field or choice
     * takes that key (the room list, the Yahoo login), the left soft key closes it instead.
     */
    private static void home() throws Exception {
        // No key is pressed while a popup shows.
        waitFor(() -> !popup());
        // There are at most 6 presses, so a form that never leads home fails the assertSame below
        // instead of looping.
        for (int i = 0; i < 6 && screen().getSelectedScreen() != LevelSelect.instance; i++) {
            BaseScreen field = screen().getSelectedScreen().focused;
            press(field instanceof ChoiceItem || field instanceof TextInputScreen ? LEFT_SOFT : LEFT);
        }
        assertSame(LevelSelect.instance, screen().getSelectedScreen());
    }

    /** Runs the selected tile: the pane it shows (contacts, rooms or Yahoo). */
    private static Screen tile() throws Exception {
        press(FIRE);
        // Returns only once one of the three panes is selected and no popup shows.
        waitFor(() -> !popup() && (screen().getSelectedScreen() == screen().chatPane
                || screen().getSelectedScreen() == screen().userSession
                || screen().getSelectedScreen() == screen().callPane));
        return screen().getSelectedScreen();
    }

    @Test
    public void setsTheStatusMessageABuddySees() throws Exception {
        Peer bertie = new Peer("bertie");
        loginOk("alison");
        assertSame(screen().chatPane, tile());
        press(LEFT_SOFT); // menu: chat, add friend, remove, message, ...
        // Three DOWN presses from the first item land on the fourth: message.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(() -> Strings.messageLabel().equals(screen().getSelectedScreen().title));
        type("at lunch");
        press(RIGHT_SOFT);
        String[] status;
        // Bertie may get other status frames first. The loop skips them until one carries the
        // text, and index 0 is the sender.
        do {
            status = bertie.await(8, 1, 2);
        } while (!"at lunch".equals(status[1]));
        assertEquals("alison", status[0]);
        assertSame(screen().chatPane, screen().getSelectedScreen());
        bertie.close();
        logout();
    }

    @Test
    public void opensARoomFromTheRoomList() throws Exception {
        Peer bertie = new Peer("bertie");
        bertie.send(62, 2, "bertie", "music"); // bertie makes the room
        loginOk("alison");
        press(RIGHT); // tile 1: the public room, and the room list
        Screen pane = tile();
        assertSame(screen().userSession, pane);
        press(LEFT);
        final Screen rooms = screen().getSelectedScreen();
        assertEquals(Strings.roomListTitle(), rooms.title);
        press(RIGHT); // the room box: Public room -> music, copied into the name field
        assertEquals("music", ((ChoiceItem) rooms.focused).getSelectedText());
        // Moves down past any number of fields to the Join/Create drawing. If the form has no
        // Drawing, this loop never ends.
        while (!(rooms.focused instanceof Drawing)) {
            press(DOWN);
        }
        press(FIRE); // Join/Create
        final ContactItem list = screen().userSession.list;
        // The join arrives asynchronously, so this waits for both the pane and bertie in its list.
        waitFor(() -> screen().getSelectedScreen() == screen().userSession && list.findBuddy("bertie") != null);
        assertEquals("music", ((MessageWriter) list.data.groups.elementAt(0)).getName());
        // This is the same 15/3 newcomer message that DispatcherListenerTest feeds the client.
        assertEquals("alison", bertie.await(15, 3, 1)[0]);
        bertie.close();
        waitFor(() -> screen().userSession.list.findBuddy("bertie") == null); // gone with his log-out
        logout();
    }

    @Test
    public void logsIntoTheGatewayOnlyWithTheRightPassword() throws Exception {
        loginOk("alison");
        // Two RIGHT presses from tile 0 reach tile 2, the Yahoo gateway.
        press(RIGHT);
        press(RIGHT);
        final CallPane pane = screen().callPane;
        assertSame(pane, tile());
        type("alison_y");
        press(DOWN);
        type("wrong");
        press(RIGHT_SOFT);
        waitFor(() -> popup());
        press(FIRE); // "login failed"
        // After the popup closes, focus returns to the form, not the list. The id keeps
        // "alison_y", so only the password is typed again.
        waitFor(() -> !popup() && pane.focused != pane.list);
        assertEquals("alison_y", ((TextInputScreen) pane.focused).getText());
        press(DOWN);
        type("123456");
        press(RIGHT_SOFT);
        // The echo buddy in the list shows the login went through.
        waitFor(() -> pane.focused == pane.list && pane.list.findBuddy("echo") != null);
        logout();
    }

    @Test
    public void usesEachHomeTileTwice() throws Exception {
        loginOk("alison");
        // Uses tiles 0, 0, 1, 1, 2, 2. RIGHT is pressed only after the second use of a tile.
        for (int i = 0; i < 6; i++) {
            Screen pane = tile();
            assertSame(i < 2 ? screen().chatPane : i < 4 ? screen().userSession : screen().callPane, pane);
            home();
            if (i % 2 == 1) {
                press(RIGHT); // the next tile
            }
        }
        logout();
    }
}
