package b;

/**
 * Holds the tab that shows while the client waits; ShowDefaultAction and ShowDefaultTwoAction
 * close it. Null while there is none.
 */
public final class WaitScreen
{
    /**
     * Static, so the whole program shares this one slot.
     */
    public static Screen screen;
}
