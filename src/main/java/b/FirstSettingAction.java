package b;
/**
 * Lobby setting 1: whether typing at a table opens the chat line (GameLobbyScreen.handleInput).
 */
public final class FirstSettingAction implements Action {
    FirstSettingAction() {
    }

    public final void execute() {
        // Each run flips the flag; true means typing does not open the chat line and shows as off.
        GameLobbyScreen.inputDisabled = !GameLobbyScreen.inputDisabled;
        ScreenManager.getInstance().showNotify(Strings.firstSetting() + ": " + (GameLobbyScreen.inputDisabled ? Strings.offText() : Strings.onText()), null, 0);
    }
}
