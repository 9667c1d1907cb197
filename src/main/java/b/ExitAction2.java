package b;
public final class ExitAction2 implements Action
{
   ExitAction2(MainMenu owner) {
   }
   
   /**
    * Leaves through the chat pane; the owner is not kept.
    */
   public final void execute()
   {
      ScreenManager.getInstance().chatPane.exit();
   }
}
