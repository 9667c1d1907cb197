package b;
/**
 * Menu action that closes the result menu and shows the board again without changing anything.
 */
public final class ShowBoardAction implements Action {
    private ResultScreen owner;

    ShowBoardAction(ResultScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // The menu is closed first, so it is already gone when the board is shown.
        owner.closeMenu(ResultScreen.getMenu(owner));
        owner.showBoard(owner.board);
    }
}
