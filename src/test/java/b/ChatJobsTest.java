package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.MediaRelay;

/**
 * The chat client's jobs from its login screen, driven headless with keys against the stand-in
 * server (server.ChatServer: alison and bertie, password 123456, and the buddy echo). Each test ends
 * on the login screen.
 */
public class ChatJobsTest extends ChatDriver {

    private static void openBuddyList() throws Exception {
        press(FIRE); // home tile 0
        waitFor(() -> screen().getSelectedScreen() == screen().chatPane && !popup());
    }

    @Test
    public void connectsThroughTheServerDialogToTheSetAddress() throws Exception {
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu && !popup());
        // Kept, so that a new connection shows as a different session id.
        String before = MessageDispatcher.sessionId;
        GameCanvas.instance.keyPressed('0'); // held: drop the connection, ask for the server
        waitFor(() -> screen().getSelectedScreen() instanceof InputDialog);
        // The key is released only once the dialog is up, so it counts as held.
        GameCanvas.instance.keyReleased('0');
        // The dialog is prefilled with the address start() set.
        assertEquals("127.0.0.1:" + server.port(), ((InputDialog) screen().getSelectedScreen()).input.getText());
        press(RIGHT_SOFT);
        waitFor(() -> MessageSender.connected && MessageDispatcher.sessionId != null
                && !MessageDispatcher.sessionId.equals(before));
        press(FIRE); // the "Connect to" notice
        waitFor(() -> !popup());
    }

    @Test
    public void registersANewIdOnceThePasswordsMatch() throws Exception {
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu && !popup());
        press(LEFT_SOFT); // menu, second item: the register form
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen().getSelectedScreen() instanceof RegisterForm);
        final RegisterForm form = (RegisterForm) screen().getSelectedScreen();
        // The form's fields in order. A null leaves a field untouched. The second password differs
        // from the first on purpose.
        String[] fields = {"alison", "secret1", "secret2", "carol@example.com", null, "1990", null, "Carol"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                type(fields[i]);
            }
            // DOWN is pressed for null fields too, so each value lands in its own field.
            press(DOWN);
        }
        press(RIGHT_SOFT);
        // A mismatch sends nothing, so there is no event to wait for and a fixed pause is used.
        Thread.sleep(300);
        assertSame(form.passwordField, form.focused); // mismatch: caught, nothing sent
        assertFalse(popup());
        // From the password field down to the confirmation, which is retyped to match.
        press(DOWN);
        type("secret1");
        press(RIGHT_SOFT);
        waitFor(() -> field(form, "savedIdChoice") != null); // alison is taken: suggestions
        assertFalse(popup()); // "Registering..." is gone
        press(RIGHT_SOFT); // again, with the first suggestion
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu);
        assertFalse(popup());
        // A successful registration fills the login screen with the new ID and password.
        assertEquals("alison1", screen().mainMenu.idItem.getText());
        assertEquals("secret1", screen().mainMenu.statusItem.getText());
    }

    @Test
    public void logsInOnlyWithTheRightPassword() throws Exception {
        login("bertie", "wrong");
        // A wrong password shows a popup whose only action is resume.
        waitFor(() -> popup() && screen().centerAction.action instanceof ResumeAction);
        assertFalse(ScreenManager.online);
        press(FIRE);
        loginOk("bertie");
        // Checked on the server side, not only in the client.
        assertTrue(server.isOnline("bertie"));
        logout();
    }

    @Test
    public void showsTheBuddyListWithWhoIsOnline() throws Exception {
        Peer bertie = new Peer("bertie");
        loginOk("alison");
        openBuddyList();
        final ContactItem list = screen().chatPane.buddyList;
        waitFor(() -> list.findBuddy("bertie") != null && list.findBuddy("bertie").node.status == 1);
        // The server's echo buddy counts as online too.
        assertEquals(1, list.findBuddy("echo").node.status);
        // Closing bertie's socket is what takes him offline.
        bertie.close();
        waitFor(() -> list.findBuddy("bertie").node.status == 0);
        logout();
    }

    @Test
    public void chatsWithABuddyAndWithEcho() throws Exception {
        Peer bertie = new Peer("bertie");
        loginOk("alison");
        bertie.send(3, 2, "alison", "bertie", "hi alison");
        waitFor(() -> screen().findScreen("bertie") instanceof Chat);
        final Chat withBertie = (Chat) screen().findScreen("bertie");
        waitFor(() -> withBertie.log.lines.toString().contains("hi alison"));
        openBuddyList();
        // Up to 10 steps to reach echo, since the list's order is not assumed.
        for (int i = 0; i < 10; i++) {
            ItemInfo selected = screen().chatPane.buddyList.getSelected();
            if (selected != null && "echo".equals(selected.path)) {
                break;
            }
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> screen().getSelectedScreen() instanceof Chat);
        final Chat withEcho = (Chat) screen().getSelectedScreen();
        assertEquals("echo", withEcho.peerId);
        type("hello");
        press(RIGHT_SOFT);
        // The second log line ends with the echoed text.
        waitFor(() -> withEcho.log.lines.size() == 2 && withEcho.log.lines.elementAt(1).toString().endsWith(": hello"));
        screen().selectScreenObject(withBertie);
        press(RIGHT_SOFT); // an empty line: nothing is sent (the next 3 bertie gets is the text)
        type("hi bertie");
        press(RIGHT_SOFT);
        // The third string of bertie's code-3 frame is the text.
        assertEquals("hi bertie", bertie.await(3, 1, 3)[2]);
        bertie.close();
        logout();
    }

    @Test
    public void joinsThePublicRoom() throws Exception {
        Peer bertie = new Peer("bertie");
        // Sent before alison logs in, so bertie is already in the room when she enters.
        bertie.send(36, 8, "");
        loginOk("alison");
        press(RIGHT); // home tile 1
        press(FIRE);
        waitFor(() -> screen().getSelectedScreen() == screen().userSession && !popup());
        assertNotNull(screen().userSession.list.findBuddy("alison"));
        assertNotNull(screen().userSession.list.findBuddy("bertie"));
        assertEquals("alison", bertie.await(15, 3, 1)[0]); // bertie sees alison come in
        final ContactItem list = screen().userSession.list;
        while (list.getSelected() == null || !"bertie".equals(list.getSelected().path)) {
            press(DOWN);
        }
        press(LEFT_SOFT); // menu: view, remove
        press(DOWN);
        press(FIRE);
        waitFor(() -> screen().userSession.list.findBuddy("bertie") == null); // the room's new list
        bertie.close();
        logout();
    }

    @Test
    public void buzzesABuddyAndIsBuzzed() throws Exception {
        Peer bertie = new Peer("bertie");
        final Chat chat = chatWithBertie(bertie);
        press(LEFT_SOFT); // the tab's menu: send, emoticon, buzz
        // Two DOWNs from the first item reach buzz.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals("alison", bertie.await(27, 1, 1)[0]);
        bertie.send(27, 2, "alison", "bertie");
        // The third line is bertie's buzz, after his "hi" and alison's own buzz.
        waitFor(() -> chat.log.lines.size() == 3);
        assertTrue(chat.log.lines.lastElement().toString().endsWith(Strings.buzz()));
        bertie.close();
        logout();
    }

    @Test
    public void callFromTheChatTabOpensTheCallTab() throws Exception {
        Peer bertie = new Peer("bertie");
        final Chat chat = chatWithBertie(bertie);
        press(LEFT_SOFT); // send, emoticon, buzz, send file, call
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        // The request frame's second string names the caller.
        assertEquals("alison", bertie.await(1091, 1, 2)[1]);
        waitFor(() -> screen().getSelectedScreen() instanceof RecordForm);
        if (popup()) {
            press(FIRE); // the notice shown after the request can come after the answer
        }
        waitFor(() -> !popup());
        final RecordForm call = (RecordForm) screen().getSelectedScreen();
        assertEquals("bertie", call.peer);
        assertSame(chat, screen().findScreen("bertie"));
        // Bertie accepts, which moves the call tab to state 2.
        bertie.send(1092, 25, "alison", Boolean.TRUE);
        waitFor(() -> call.state == 2);
        press(RIGHT_SOFT); // hang up
        assertEquals("alison", bertie.await(1100, 1, 1)[0]);
        // Hanging up closes the call tab. The chat tab checked above is left open.
        assertFalse(screen().hasScreen(call.title));
        bertie.close();
        logout();
    }

    @Test
    public void conferenceTheServerOpensCarriesText() throws Exception {
        Peer bertie = new Peer("bertie");
        loginOk("alison");
        openBuddyList();
        // The server opens the conference itself, and the navigator is where invitees are picked.
        server.command("alison conference");
        waitFor(() -> screen().getSelectedScreen() == screen().navigator);
        final ContactItem list = screen().chatPane.buddyList;
        while (list.current == null || !"bertie".equals(list.current.path)) {
            press(DOWN);
        }
        press(FIRE); // marks bertie
        press(RIGHT_SOFT); // invite
        // invite[0] names the conference, and the tab title below is built from it.
        String[] invite = bertie.await(1006, 1, 3);
        assertEquals("alison", invite[2]);
        bertie.send(1003, 1000, invite[0], Boolean.TRUE, "alison", "bertie");
        // Looked up right after bertie joins. The title joins alison, " - CF" and the conference
        // name.
        final Chat conference = (Chat) screen().findScreen("alison - CF" + invite[0]);
        waitFor(() -> conference.log.lines.toString().contains("bertie" + Strings.joinedSuffix()));
        bertie.send(1005, 1000, invite[0], "bertie", "hi all");
        waitFor(() -> conference.log.lines.lastElement().toString().endsWith("hi all"));
        type("hi bertie");
        press(RIGHT_SOFT);
        assertEquals("hi bertie", bertie.await(1005, 1, 3)[2]);
        bertie.close();
        logout();
    }

    @Test
    public void asksForThePasswordBySms() throws Exception {
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu && !popup());
        // Cleared, so the single SMS counted below is this test's.
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        screen().mainMenu.idItem.setText("alison");
        press(LEFT_SOFT); // menu, fourth item: password by SMS (269)
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> popup() && screen().leftAction != null && Strings.yes().equals(screen().leftAction.label));
        press(LEFT_SOFT);
        waitFor(() -> org.microemu.cldc.sms.Connection.sent.size() == 1);
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        // Address and text are joined with a space, so both are checked at once.
        assertEquals(MediaRelay.SMS_ADDRESS + " " + Config2.requestPrefix() + "alison", sms[0] + " " + sms[1]);
        waitFor(() -> popup() && ((String[]) field(screen(), "popupLines"))[0].equals(Strings.smsSentText()));
        press(FIRE);
    }

    @Test
    public void logsOut() throws Exception {
        loginOk("alison");
        assertTrue(server.isOnline("alison"));
        logout();
        // The server sees the logout on its own time, hence the wait.
        waitFor(() -> !server.isOnline("alison"));
        assertFalse(MessageSender.connected);
    }
}
