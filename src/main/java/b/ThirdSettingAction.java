package b;
/**
 * Lobby setting 3: vibration on or off, saved like the settings form does (SaveVibrateSettingAction).
 */
public final class ThirdSettingAction implements Action {
    ThirdSettingAction() {
    }

    public final void execute() {
        ChatScreen2.vibrateOn = !ChatScreen2.vibrateOn;
        ViTalk.writeSetting("vibrate", ChatScreen2.vibrateOn);
        ChatScreen2.getInstance().showNotify(Strings.thirdSetting() + ": " + (ChatScreen2.vibrateOn ? Strings.onText() : Strings.offText()), null, 0);
    }
}
