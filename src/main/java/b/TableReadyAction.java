package b;
/**
 * Ready at the 39 table (3405: table id, name); the reply marks the ready players.
 */
public final class TableReadyAction implements Action {
    private ChatScreen3 screen;

    TableReadyAction(ChatScreen3 screen) {
        this.screen = screen;
    }

    public final void execute() {
        Message2 message = new Message2(3405, 39);
        MessageWriter.writeString(this.screen.gameId, message);
        MessageWriter.writeString(ChatScreen3.currentUser, message);
        MessageSender.send(message);
        this.screen.centerCommand = null;
    }
}
