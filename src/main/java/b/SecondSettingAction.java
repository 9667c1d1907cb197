package b;
/**
 * Lobby setting 2: sound on or off, saved like the settings form does (SaveSoundSettingAction).
 */
public final class SecondSettingAction implements Action {
    SecondSettingAction() {
    }

    public final void execute() {
        // The value is flipped before saving, so the stored value and the notice both show the new
        // state, e.g. "Sound: off".
        ScreenManager.soundOn = !ScreenManager.soundOn;
        ViTalk.writeSetting("sound", ScreenManager.soundOn);
        ScreenManager.getInstance().showNotify(Strings.secondSetting() + ": " + (ScreenManager.soundOn ? Strings.onText() : Strings.offText()), null, 0);
    }
}
