/*
 * Hides the board's chat input bar and gives focus back to the board's layout item.
 */
package b;
public final class BoardBackCommand implements Action {
	private BoardScreen board;

	BoardBackCommand(final BoardScreen board) {
		this.board = board;
	}

	public final void execute() {
		board.removeItem(BoardScreen.getMenu(board));
		board.focus(BoardScreen.getLayout(board));
	}
}
