package b;
/**
 * Lobby setting 2: sound on or off, saved like the settings form does (SaveSoundSettingAction).
 */
public final class SecondSettingAction implements Action {
    SecondSettingAction() {
    }

    public final void execute() {
        ChatScreen2.soundOn = !ChatScreen2.soundOn;
        ViTalk.writeSetting("sound", ChatScreen2.soundOn);
        ChatScreen2.getInstance().showNotify(Strings.secondSetting() + ": " + (ChatScreen2.soundOn ? Strings.onText() : Strings.offText()), null, 0);
    }
}
