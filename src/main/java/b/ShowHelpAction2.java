package b;

public final class ShowHelpAction2 implements Action {
   private ConnectScreen screen;

   ShowHelpAction2(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      // Despite the name, this opens the Register form.
      ScreenManager.instance.openRegisterForm();
   }
}
