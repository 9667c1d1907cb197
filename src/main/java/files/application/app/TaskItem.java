/*
 * Mutable holder of public fields with defaults and no behavior: kind starts at 1, state at -1,
 * other numbers at 0 and references at null.
 */
package files.application.app;

import browser.platform.PlatformListener;

public final class TaskItem {
    public String name = null;
    public String text = null;

    public String hint = null;

    public String extra = null;
    public byte[] data = null;

    public String label = null;
    public String detail = null;
    public String note = null;

    public int level = 0;
    public int count = 0;

    public PlatformListener listener = null;

    public int x = 0;
    public int y = 0;

    public long time = 0;

    public int width = 0;
    public int height = 0;

    public byte kind = 1;
    public byte state = -1;
    public Object payload = null;
}
