package b;
/**
 * Lobby setting 1: whether typing at a table opens the chat line (ChatScreen3.handleInput).
 */
public final class FirstSettingAction implements Action {
    FirstSettingAction() {
    }

    public final void execute() {
        ChatScreen3.inputDisabled = !ChatScreen3.inputDisabled;
        ScreenManager.getInstance().showNotify(Strings.firstSetting() + ": " + (ChatScreen3.inputDisabled ? Strings.offText() : Strings.onText()), null, 0);
    }
}
