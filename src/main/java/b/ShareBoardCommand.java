/*
 * Sends the text typed in the board's chat bar as kind 6, together with the pending text and the
 * current user.
 */
package b;
public final class ShareBoardCommand implements Action {
	private BoardScreen board;

	ShareBoardCommand(BoardScreen board) {
		this.board = board;
	}

	public final void execute() {
		String text = BoardScreen.getMenu(board).getText();
		MessageHelper.sendKindPair((byte) 6, ScreenManager.getInstance().pendingText, AppConfig.currentUser, text);
	}
}
