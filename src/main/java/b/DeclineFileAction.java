package b;

/**
 * Refuses an offered file: hides the offer popup and answers the named sender with false.
 */
public final class DeclineFileAction implements Action {
   private ScreenManager screen;
   private final Chat chat;
   private final String name;

   DeclineFileAction(ScreenManager screen, Chat chat, String name) {
      this.screen = screen;
      this.chat = chat;
      this.name = name;
   }

   public final void execute() {
      this.screen.hidePopup();
      // Clears receiving (set by the offer) before the false flag is sent for this name.
      this.chat.receiving = false;
      MessageHelper.sendBoolText(false, this.name);
   }
}
