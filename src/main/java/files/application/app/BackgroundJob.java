/*
 * Runs one deferred action on its own thread. The integer given to the constructor picks the
 * action, and argument supplies the object or data that action works on. run casts argument to the
 * type its branch expects, so a mismatched pair fails with ClassCastException on this thread, and
 * unlisted numbers do nothing. Callers build the job and then start it, so each job runs at most
 * once.
 */
package files.application.app;

import cn.uc.application.input.TextInput;
import cn.uc.application.input.AppContext;
import b.cn.uc.engine.loader.PageLoader;
import app.html.Page;
import app.html.PageSession;
import app.html.WmlTask;
import app.bookmark.SelectionController;

public final class BackgroundJob extends Thread {

    /**
     * Input for the chosen action: a byte[], a single object, or, for two branches, an Object[]
     * packing several values; branches that make static calls ignore it.
     */
    private Object argument = null;
    private int taskType = 0;

    /**
     * No checking happens here; only the casts in run check the pair.
     */
    public BackgroundJob(int taskType, Object argument) {
        this.taskType = taskType;
        this.argument = argument;
    }

    /**
     * Each case makes one call and the thread ends when it returns; exceptions are not caught
     * here.
     */
    public final void run() {
        switch (taskType) {
            case 21:
                AppContext.getInstance().naviManager.storeRecords((byte[]) argument);
                break;
            case 3:
                ((DownloadManager) argument).resumeTransfers();
                break;
            case 7:
                ((FileBrowser) argument).createEntry();
                break;
            case 2:
                PageLoader.loadPage((Page) argument);
                break;
            case 6:
                ((FileBrowser) argument).applyRename();
                break;
            case 4:
                ((DownloadManager) argument).applyRename();
                break;
            case 9:
                AppContext.syncContext();
                break;
            // Types 10 and 22 make the same call.
            case 10:
                AppContext.pollContext();
                break;
            case 5:
                ((FileBrowser) argument).reportCopyResult();
                break;
            case 8:
                PageLoader.trimBuffers();
                break;
            case 12:
                // Sets priority 3, below Thread.NORM_PRIORITY (5), before reloading the URL of the
                // page in the context's current window.
                setPriority(3);
                AppContext context = (AppContext) argument;
                context.loadUrl(context.getWindow().getPage().url);
                break;
            case 11:
                ((AppContext) argument).flushContext();
                break;
            case 13:
                AppContext.startContext();
                break;
            case 14:
                ((PhotoCapture) argument).startCamera();
                break;
            case 15:
                ((PhotoCapture) argument).takeSnapshot();
                break;
            case 0:
                PageLoader.flushBuffers();
                break;
            case 1:
                PageLoader.resetBuffers();
                break;
            case 24:
                TextInput.get().blinkCursor();
                break;
            case 19:
                SelectionController.getInstance().runScrollLoop();
                break;
            case 20:
                // Here argument must be {FileBrowser, Page, String}.
                Object[] loadResult = (Object[]) argument;
                ((FileBrowser) loadResult[0]).loadDirectory((Page) loadResult[1], (String) loadResult[2]);
                break;
            case 22:
                AppContext.pollContext();
                break;
            case 25:
                // Here argument must be {PageSession, WmlTask}.
                ((PageSession) ((Object[]) argument)[0]).runTimer((WmlTask) ((Object[]) argument)[1]);
                break;
            default:
                break;
        }
    }

}
