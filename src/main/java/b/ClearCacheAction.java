/*
 * Switches to the chat pane, then sends the selection list's title through sendLabel.
 */
package b;

public final class ClearCacheAction implements Action {
   private SelectionList list;

   ClearCacheAction(SelectionList list) {
      this.list = list;
   }

   public final void execute() {
      ScreenManager.getInstance().showChatPane();
      MessageHelper.sendLabel(this.list.title);
   }
}
