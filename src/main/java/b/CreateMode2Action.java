package b;
/**
 * Lobby menu Create (game of mode 2): asks the server for a new table in the room; it answers with the game's join message.
 */
public final class CreateMode2Action implements Action {
    private ChatScreen3 screen;

    CreateMode2Action(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        MessageHelper.sendKindText((byte) 2, ChatScreen3.roomName);
    }
}
