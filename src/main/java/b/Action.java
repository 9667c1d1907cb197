package b;

/**
 * Something a command, a key or a timer runs.
 */
public interface Action
{
    /**
     * It takes no arguments and returns no result, so each implementation keeps what it acts on in
     * its own fields.
     */
    void execute();
}
