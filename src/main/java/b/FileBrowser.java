/*
 * A single shared file-picker list. show resets the list to the root and refreshes it. A chosen
 * entry either moves into that directory through ChangeDirTask or runs the file or folder Action
 * on a CallbackRunner thread. The path, the busy flag and the instance are static, so
 * ChangeDirTask and RefreshListTask read and write the same path the list shows. mode decides
 * which select command is used and which commands reach an action. Listing runs on new threads, so
 * refresh returns before the list is filled.
 */
package b;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List
    implements CommandListener
{
    /**
     * 0 selects a file via fileAction, 1 confirms a file via fileAction, 2 chooses the current
     * folder via folderAction; it is set by show.
     */
    private int mode;

    private static FileBrowser instance;

    private Command selectFileCommand;
    private Command backCommand;
    private Command openCommand;
    private Command confirmCommand;
    private Command chooseCommand;

    /**
     * "/" means the root listing; any other value is a directory path that ends in "/", to which
     * entry names are appended.
     */
    private static String currentPath;

    public Action fileAction;
    public Action folderAction;

    /** True while a file action callback runs. */
    public static boolean busy;

    static {
	Static.regClass(9);
	cinitclone();
    }

    public static FileBrowser getInstance() {
	if (FileBrowser.instance == null) {
	    FileBrowser.instance = new FileBrowser();
	}
	return FileBrowser.instance;
    }

    /**
     * All five commands are removed before two are added back, so showing the list again does not
     * stack the same command twice. The select command is set afterwards according to mode.
     */
    public final void show(String title, int mode) {
	if (busy) {
	    ScreenManager.getInstance().showAlertText(Strings.busyNotice());
	    return;
	}

	removeCommand(selectFileCommand);
	removeCommand(backCommand);
	removeCommand(openCommand);
	removeCommand(confirmCommand);
	removeCommand(chooseCommand);

	addCommand(openCommand);
	addCommand(backCommand);

	try {
	    FileBrowser.currentPath = "/";
	    refresh();
	}
	catch (Exception e) {
	    ScreenManager.getInstance().showAlert("Vitalk", Strings.fileErrorText(), true);
	    return;
	}

	this.mode = mode;

	if (mode == 2) {
	    setSelectCommand(chooseCommand);
	}
	else if (mode == 0) {
	    setSelectCommand(selectFileCommand);
	}
	else if (mode == 1) {
	    setSelectCommand(confirmCommand);
	}

	setTitle(title);
	Display.getDisplay(ViTalk.instance).setCurrent(this);
    }

    protected FileBrowser() {
	// 3 is List.IMPLICIT, so selecting an entry fires the select command that show chooses.
	super("", 3);

	FileBrowser.currentPath = "/";

	this.openCommand = new Command(Strings.openLabel(), Command.SCREEN, 1);
	this.backCommand = new Command(Strings.backLabel(), Command.BACK, 1);
	this.selectFileCommand = new Command(Strings.selectLabel(), Command.OK, 1);
	this.confirmCommand = new Command(Strings.confirmLabel(), Command.OK, 1);
	this.chooseCommand = new Command(Strings.chooseLabel(), Command.OK, 1);
	setCommandListener(this);
    }

    private void changeDir(String path) {
	new Thread(new ChangeDirTask(this, path)).start();
    }

    private void runAction(Action action)
    {
	if (action != null) {
	    new Thread(new CallbackRunner(this, action)).start();
	}
    }

    /**
     * Checks if the given item is a file (not a directory and not the
     * parent entry).
     */
    public static boolean isSelectable(String item) {
	return ((item != null) &&
		(item.length() != 0) &&
		(!item.endsWith("/")) &&
		(!item.equals("..")));
    }

    /**
     * Commands are matched by label, not by object. In mode 0, select on a directory or ".."
     * changes directory, and select on a file runs fileAction. In mode 2, open ignores files, so
     * only folders are entered.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c.getLabel().equals(Strings.backLabel())) {
	    ScreenManager.getInstance().showFullscreen();
	}
	else if (c.getLabel().equals(Strings.selectLabel())) {
	    if (mode == 0) {
		String path = getString(getSelectedIndex());
		if (path.endsWith("/") || path.equals("..")) {
		    changeDir(path);
		}
		else {
		    runAction(fileAction);
		}
		return;
	    }
	}
	else if (c.getLabel().equals(Strings.openLabel())) {
	    String path = getString(getSelectedIndex());
	    if (mode == 2) {
		if (!path.endsWith("/") && !path.equals("..")) {
		    return;
		}
		changeDir(path);
	    }
	    else if (path.endsWith("/") || path.equals("..")) {
		changeDir(path);
	    }
	    else {
		runAction(fileAction);
	    }
	    return;
	}
	else if (c.getLabel().equals(Strings.chooseLabel())) {
	    if (mode == 2) {
		runAction(folderAction);
	    }
	}
	else if (c.getLabel().equals(Strings.confirmLabel())) {
	    if (mode == 1) {
		runAction(fileAction);
	    }
	}
    }

    public final String getSelectedPath(boolean full) {
	String path = getString(getSelectedIndex());
	if (path.endsWith("/") || path.equals("..")) {
	    return null;
	}

	if (full) {
	    return "file:///" + FileBrowser.currentPath + path;
	}
	else {
	    return path;
	}
    }

    public static String getCurrentUrl() {
	return "file:///" + currentPath;
    }

    /**
     * Only starts RefreshListTask; the list is cleared and refilled later on that thread.
     */
    public final void refresh() {
	Thread t;

	t = new Thread(new RefreshListTask(this));
	t.start();
    }

    static String getCurrentPath() { return currentPath; }
    static void setCurrentPath(String path) {
	FileBrowser.currentPath = path;
    }

    public static void cinitclone() {
    }

    /** Resets the static state. */
    public static void clears() {
	// After this runs, the next getInstance builds a new browser, and its constructor sets the
	// path back to "/".
	instance = null;
	busy = false;
	currentPath = null;
    }
 }
