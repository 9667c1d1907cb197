package b;

/**
 * Values the start code keeps for the whole run.
 */
public final class Globals
{
    /** What the MIDlet hands over at start (GameCanvas stores it here). */
    public static Object midletData;
}
