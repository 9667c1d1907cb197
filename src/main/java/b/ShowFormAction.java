package b;

public final class ShowFormAction implements Action {
   private final Screen form;

   ShowFormAction(ChatScreen2 screen, Screen form) {
      this.form = form;
   }

   /**
    * Closes the form and goes back to the first tab.
    */
   public final void execute() {
      ChatScreen2.getInstance().removeScreen(this.form);
      ChatScreen2.getInstance().selectFirstTab();
   }
}
