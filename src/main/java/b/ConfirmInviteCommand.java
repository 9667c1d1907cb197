/*
 * Sends a kick message carrying the ScreenManager's pending text when run.
 */
package b;
public final class ConfirmInviteCommand implements Action {
	ConfirmInviteCommand(BoardScreen board) {
	}

	public final void execute() {
		MessageHelper.sendKick(ScreenManager.getInstance().pendingText);
	}
}
