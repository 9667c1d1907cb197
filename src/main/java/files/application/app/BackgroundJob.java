package files.application.app;

import b.cn.uc.application.tasks.Refresher;
import b.cn.uc.application.view.CursorBlinker;
import b.cn.uc.application.view.MainScreen;
import b.cn.uc.engine.loader.PageLoader;
import b.cn.uc.engine.model.PageRequest;
import b.cn.uc.engine.render.Renderer;

/**
 * Each job runs on its own thread, and taskType selects the work. argument must have the type that
 * case casts to, or run ends with a ClassCastException.
 */
public final class BackgroundJob extends Thread {

    private Object argument = null;
    private int taskType = 0;

    public BackgroundJob(int taskType, Object argument) {
        this.taskType = taskType;
        this.argument = argument;
    }

    public final void run() {
        switch (taskType) {
            case 21:
                MainScreen.currentContext().store.write((byte[]) argument);
                break;
            case 3:
                ((DownloadManager) argument).resumeTransfers();
                break;
            case 7:
                ((FileBrowser) argument).createEntry();
                break;
            case 2:
                PageLoader.loadPage((PageRequest) argument);
                break;
            case 6:
                ((FileBrowser) argument).applyRename();
                break;
            case 4:
                ((DownloadManager) argument).applyRename();
                break;
            case 9:
                MainScreen.syncContext();
                break;
            case 10:
                MainScreen.pollContext();
                break;
            case 5:
                ((FileBrowser) argument).reportCopyResult();
                break;
            case 8:
                PageLoader.trimBuffers();
                break;
            case 12:
                // Priority 3 is below Thread.NORM_PRIORITY (5), so this work runs below
                // normal-priority threads.
                setPriority(3);
                MainScreen context = (MainScreen) argument;
                context.startConfig(context.getConfig().getUrl());
                break;
            case 11:
                ((MainScreen) argument).flushContext();
                break;
            case 13:
                MainScreen.startContext();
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
                CursorBlinker.get().blinkCursor();
                break;
            case 19:
                Renderer.getInstance().runScrollLoop();
                break;
            case 20:
                // Here argument must be {FileBrowser, PageRequest, String}.
                Object[] loadResult = (Object[]) argument;
                ((FileBrowser) loadResult[0]).loadDirectory((PageRequest) loadResult[1], (String) loadResult[2]);
                break;
            case 22:
                Refresher.refresh();
                break;
            // Unknown task types do nothing.
            default:
                break;
        }
    }

}
