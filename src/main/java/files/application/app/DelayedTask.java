/*
 * Timer task that makes one of three calls on target, chosen by the type given at construction,
 * which is narrowed to a byte; other types do nothing.
 */
package files.application.app;

import cn.uc.application.input.AppContext;
import b.cn.uc.engine.loader.PageLoader;
import browser.platform.PlatformCanvas;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {

    private Object target = null;
    private byte taskType = 0;

    public DelayedTask(int type, Object target) {
        this.taskType = (byte) type;
        this.target = target;
    }

    public final void run() {
        // Catching Throwable keeps failures inside run, since an exception escaping a
        // java.util.Timer task ends the timer thread and its other tasks.
        try {
            switch (taskType) {
                case 0:
                    ((PageLoader) target).applyDefaults();
                    break;
                case 1:
                    ((AppContext) target).tickContext();
                    break;
                case 2:
                    ((PlatformCanvas) target).repaintCanvas();
                    break;
            }
        } catch (Throwable t) {
        }
    }

}
