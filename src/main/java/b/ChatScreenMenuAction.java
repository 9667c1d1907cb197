package b;
public final class ChatScreenMenuAction implements Action {

   private ChatScreen owner;


   ChatScreenMenuAction(ChatScreen screen) {
      this.owner = screen;
   }

   /**
    * Opens this screen's command menu, which holds Leave and possibly the opponent or counter
    * entries.
    */
   public final void execute() {
      // The commands are fetched on every run, so the menu always shows the screen's current
      // entries.
      ScreenManager.getInstance().openMenu(ChatScreen.getCommands(this.owner), 0);
   }
}
