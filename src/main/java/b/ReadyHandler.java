package b;

/**
 * Action whose execute does nothing.
 */
public final class ReadyHandler implements Action {
    ReadyHandler() {
    }

    @Override
    public final void execute() {
    }
}
