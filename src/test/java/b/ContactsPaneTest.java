package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The contacts pane's menu against the stand-in server: remove a buddy (asked first), and add one
 * through the add-friend form, which refuses an ID the register form would refuse.
 */
public class ContactsPaneTest extends ChatDriver {

    @Test
    public void removesABuddyAndAddsItBackAfterABadId() throws Exception {
        loginOk("alison");
        press(FIRE); // home tile 0
        final ContactItem list = screen().chatPane.buddyList;
        waitFor(() -> screen().getSelectedScreen() == screen().chatPane && !popup() && list.findBuddy("bertie") != null);
        // getSelected must not be null here. Bertie is known to be on the list from the wait
        // above.
        while (!"bertie".equals(list.getSelected().path)) {
            press(DOWN);
        }
        press(LEFT_SOFT); // menu: chat, add friend, remove, ...
        // Two DOWNs reach remove.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(() -> popup());
        press(LEFT_SOFT); // yes
        waitFor(() -> list.findBuddy("bertie") == null);
        waitFor(() -> popup());
        press(FIRE); // "friend removed"

        waitFor(() -> !popup());
        // One DOWN from the first item reaches add friend.
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen().getSelectedScreen().title.equals(Strings.addBuddyTitle()));
        Screen form = screen().getSelectedScreen();
        type("ab1"); // too short
        press(RIGHT_SOFT);
        // A refused ID sends nothing, so a fixed pause is used. The form must still be showing
        // afterwards.
        Thread.sleep(300);
        assertSame(form, screen().getSelectedScreen());
        assertNull(list.findBuddy("ab1"));
        type("bertie");
        press(RIGHT_SOFT);
        // The form closes, bertie is back on the list and a notice is shown.
        waitFor(() -> screen().getSelectedScreen() != form && list.findBuddy("bertie") != null && popup());
        press(FIRE); // "friend bertie was added"
        logout();
    }
}
