package b;

public final class SaveSoundSettingAction implements Action {
   private final ChoiceItem choice;

   SaveSoundSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      // Index 1 (Yes) turns sound on: this choice lists No first, unlike the other yes/no choices.
      ScreenManager.soundOn = this.choice.getSelectedIndex() == 1;
      ViTalk.writeSetting("sound", ScreenManager.soundOn);
   }
}
