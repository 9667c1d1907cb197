/*
 * Opens the board's chat bar: clears its old text, adds it and gives it focus.
 */
package b;
public final class ChatCommand implements Action {
	private BoardScreen board;

	ChatCommand(final BoardScreen board) {
		this.board = board;
	}

	public final void execute() {
		BoardScreen.getMenu(board).setText("");
		board.addItem(BoardScreen.getMenu(board));
		board.focus(BoardScreen.getMenu(board));
	}
}
