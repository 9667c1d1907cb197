package b;

public final class ChainedAction implements Action {

    private final Action next;

    /**
     * Constructs an action that hides the popup and then runs next.
     *
     * @param next the action to be executed, may be null
     */
    ChainedAction(Action next) {
        this.next = next;
    }


    public final void execute() {
        // The popup is hidden before next runs, so next may open a new popup.
        ScreenManager.getInstance().hidePopup();
        // A null next makes this the same as CloseScreenAction.
        if (this.next != null) {
            this.next.execute();
        }
    }
}
