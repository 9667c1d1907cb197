package b;
/**
 * Closes the popup of the shared ChatScreen2 instance.
 */
public final class ReloadAction2 implements Action {
    ReloadAction2(ChatScreen2 screen) {
    }

    public final void execute() {
        ChatScreen2.getInstance().hidePopup();
    }
}
