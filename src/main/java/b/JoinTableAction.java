package b;
/**
 * Joins the table selected in the lobby grid of a game that has no join action of its own (39, 36
 * and 45): sends the game's join code with the table id; the server answers the join with the same
 * code (3403 onTableJoin, 3603 startClockGame, 4503 startCardGame).
 */
public final class JoinTableAction implements Action {
    private PageGridScreen screen;
    private int code;
    private int service;

    JoinTableAction(PageGridScreen screen, int code, int service) {
        this.screen = screen;
        this.code = code;
        this.service = service;
    }

    public final void execute() {
        Message message = new Message(code, service);
        // Sends the name of the entry at this grid's page index; the items array is static and
        // shared by every grid screen.
        MessageWriter.writeString(PageGridScreen.items[screen.getPageIndex()].name, message);
        MessageSender.send(message);
    }
}
