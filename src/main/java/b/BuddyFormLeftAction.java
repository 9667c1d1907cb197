package b;

/**
 * "No" on the add-buddy form: answers the request with a refusal (the OK button sends the same
 * message with true) and closes the form. Nothing is stored.
 */
public final class BuddyFormLeftAction implements Action {
   private ScreenManager screen;
   private final TextInputScreen input;
   private final String target;
   private final Screen form;

   BuddyFormLeftAction(ScreenManager screen, TextInputScreen input, String target, Screen form) {
      this.screen = screen;
      this.input = input;
      this.target = target;
      this.form = form;
   }

   /**
    * The reply goes before the form is removed. It carries the field's text and target as they are
    * when No is pressed.
    */
   public final void execute() {
      MessageHelper.sendPrompt(false, this.input.getText(), this.target);
      this.screen.removeScreen(this.form);
   }
}
