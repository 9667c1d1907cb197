package b;

public final class SaveSoundSettingAction implements Action {
   private final ChoiceItem choice;

   SaveSoundSettingAction(ChoiceItem choice) {
      this.choice = choice;
   }

   public final void execute() {
      // Index 1 turns sound on, which is the reverse of the other yes/no choices.
      ChatScreen2.soundOn = this.choice.getSelectedIndex() == 1;
      ViTalk.writeSetting("sound", ChatScreen2.soundOn);
   }
}
