package b;

/**
 * Base of the dispatchers that MessageSender hands received messages to, chosen by the
 * message's kind. begin, commit and dispose report the connection's state to the default one.
 */
public abstract class BaseDispatcher {

    /** Reads the fields of a message of the given code and passes them on. */
    protected abstract void dispatch(Message message, int code);

    /** The socket to the server is open. */
    public void begin() {
    }

    /** No server could be reached. */
    public void commit() {
    }

    /** The open connection was lost. */
    public void dispose() {
    }
}
