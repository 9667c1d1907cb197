package b;
public final class CallbackRunner implements Runnable
{
    private final Action action;

    CallbackRunner(FileBrowser owner, Action action) {
	this.action = action;
    }

    public final void run() {
	// busy is not reset if execute throws, which blocks later shows.
	FileBrowser.busy = true;
	action.execute();
	FileBrowser.busy = false;
    }
}
