/*
 * Sends a kick message carrying the ScreenManager's pending text when run.
 */
package b;
public final class InviteCommand implements Action {
	InviteCommand(BoardScreen board) {
	}

	public final void execute() {
		MessageHelper.sendKick(ScreenManager.getInstance().pendingText);
	}
}
