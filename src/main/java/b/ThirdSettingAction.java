package b;
/**
 * Lobby setting 3: vibration on or off, saved like the settings form does (SaveVibrateSettingAction).
 */
public final class ThirdSettingAction implements Action {
    ThirdSettingAction() {
    }

    public final void execute() {
        // The flipped value is saved before the notice, which reports the new state.
        ScreenManager.vibrateOn = !ScreenManager.vibrateOn;
        ViTalk.writeSetting("vibrate", ScreenManager.vibrateOn);
        ScreenManager.getInstance().showNotify(Strings.thirdSetting() + ": " + (ScreenManager.vibrateOn ? Strings.onText() : Strings.offText()), null, 0);
    }
}
