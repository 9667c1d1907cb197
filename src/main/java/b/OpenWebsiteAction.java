package b;

/**
 * Only quits the app, despite the class name.
 */
public final class OpenWebsiteAction implements Action {
	OpenWebsiteAction(ConnectScreen screen) {
	}

	public final void execute() {
		ViTalk.quit();
	}
}
