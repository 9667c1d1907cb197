/*
 * Sends the selected contact's path as a level 5 message and shows a removed notice; nothing
 * happens when no entry is selected.
 */
package b;
public final class RemoveItemAction implements Action
{
   private MainMenu owner;

   RemoveItemAction(MainMenu owner) {
      this.owner = owner;
   }

   public final void execute()
   {
      ItemInfo item = owner.list.getSelected();
      if (item != null) {
         MessageHelper.sendLevel(item.path, 5);
         ScreenManager.getInstance().showAlertText(Strings.removedNotice());
      }
   }
}
