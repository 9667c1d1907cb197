/*
 * Opens the chat pane on the path of the contact selected in MainMenu's list; nothing happens when
 * no entry is selected.
 */
package b;
public final class ViewItemAction implements Action
{
   private MainMenu owner;

   ViewItemAction(MainMenu owner) {
      this.owner = owner;
   }

   public final void execute()
   {
      ItemInfo item = owner.list.getSelected();
      if (item != null) {
         ScreenManager.getInstance().chatPane.open(item.path);
      }
   }
}
