package b;

public final class OpenFormAction implements Action {
   private ChatScreen2 screen;
   private final GameCanvas2 form;

   OpenFormAction(ChatScreen2 screen, GameCanvas2 form) {
      this.screen = screen;
      this.form = form;
   }

   /**
    * Only closes the form.
    */
   public final void execute() {
      this.screen.removeScreen(this.form);
   }
}
