package b;

/**
 * Action whose onReady does nothing.
 */
public final class ReadyHandler implements Action {
    ReadyHandler() {
    }

    @Override
    public final void onReady() {
    }
}
