package b;

/**
 * Forwards nothing of its own; the screen it was built with supplies the input field.
 */
public final class RegisterButtonAction implements Action {
   private ConnectScreen screen;

   RegisterButtonAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      // A null input field is skipped, so removeItem runs only for an existing one.
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      // Hides the input row and opens the Register form.
      ScreenManager.instance.openRegisterForm();
   }
}
