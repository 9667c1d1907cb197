package b;
public final class ChatPaneExitAction implements Action
{
   ChatPaneExitAction(MainMenu owner) {
   }
   
   /**
    * Leaves through the chat pane; the owner is not kept.
    */
   public final void execute()
   {
      // chatPane is read when this runs, not when the command was built.
      ScreenManager.getInstance().chatPane.exit();
   }
}
