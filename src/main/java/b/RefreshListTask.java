/*
 * On a worker thread, clears the browser list and refills it with FileAccessor entries for the
 * shared current path. At the root it lists roots and titles the list "File Browser". Elsewhere it
 * first adds a ".." entry and titles the list with the path. Without FileConnection support, or on
 * any other exception, the list keeps whatever was added so far.
 */
package b;
import java.util.Enumeration;

/**
 * Refills the FileBrowser list for the current path in another thread.
 */
public final class RefreshListTask implements Runnable
{
    private FileBrowser browser;

    RefreshListTask(FileBrowser owner) {
	this.browser = owner;
    }

    public final void run()
    {
	try {
	    FileAccessor fa;
	    String entry;
	    Enumeration fileList = null;

	    // The list is cleared before listing, so entries from the previous directory go away even
	    // when listing fails.
	    browser.deleteAll();

	    if ("/".equals(FileBrowser.getCurrentPath())) {
		try {
		    fa = FileAccessor.createAccessor();
		    fileList = fa.listEntries(true, FileBrowser.getCurrentPath());
		}
		catch (ClassNotFoundException e) {}
		browser.setTitle("File Browser");
	    }
	    else {
		browser.append("..", null);
		try {
		    fa = FileAccessor.createAccessor();
		    fileList = fa.listEntries(false, FileBrowser.getCurrentPath());
		}
		catch (ClassNotFoundException e) {}
		browser.setTitle(FileBrowser.getCurrentPath());
	    }

	    if (fileList != null) {
		while (fileList.hasMoreElements()) {
		    entry = String.valueOf(fileList.nextElement());
		    if (entry != null) {
			if (entry.endsWith("/")) {
			    browser.append(entry, null);
			}
			else {
			    browser.append(entry, null);
			}
		    }
		}
	    }
	}
	catch (Exception e) {}
    }
}
