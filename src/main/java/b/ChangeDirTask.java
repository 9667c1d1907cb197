/*
 * Runs on its own thread to change the shared current path of the FileBrowser for one selected
 * entry, then asks the browser to refresh. A refresh error is shown as an alert.
 */
package b;
/** Moves to a directory in another thread. */
public final class ChangeDirTask implements Runnable
{
    private FileBrowser browser;
    private final String target;

    ChangeDirTask(FileBrowser owner, String target) {
	this.browser = owner;
	this.target = target;
    }

    public final void run()
    {
	if (FileBrowser.getCurrentPath().equals("/")) {
	    FileBrowser.setCurrentPath(target);
	}
	else if (target.equals("..")) {
	    // The search starts at length-2 so the trailing slash is skipped. For "a/b/" the slash
	    // found is at index 1, which gives "a/". For "a/" there is no slash, which gives "/".
	    int slash = FileBrowser.getCurrentPath().lastIndexOf('/',
		FileBrowser.getCurrentPath().length() - 2);
	    if (slash != -1) {
		FileBrowser.setCurrentPath(
		    FileBrowser.getCurrentPath().substring(0, slash + 1));
	    }
	    else {
		FileBrowser.setCurrentPath("/");
	    }
	}
	else {
	    String oldPath = FileBrowser.getCurrentPath();
	    FileBrowser.setCurrentPath(oldPath + target);
	}

	try {
	    browser.refresh();
	}
	catch (Exception e) {
	    ScreenManager.instance.showAlertText(
		"ERROR: " + e.toString());
	}
    }
}
