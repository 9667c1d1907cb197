package b;

public final class ConnectQuitAction implements Action {
	ConnectQuitAction(ConnectScreen screen) {
	}

	public final void execute() {
		// The screen argument is not kept; quitting does not depend on which screen is shown.
		ViTalk.quit();
	}
}
