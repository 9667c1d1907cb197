/*
 * A menu action that opens MainMenu's menu through ScreenManager, passing 1.
 */
package b;
public final class OpenAction implements Action
{
   private MainMenu owner;

   OpenAction(MainMenu owner) {
      this.owner = owner;
   }

   public final void execute()
   {
      ScreenManager.getInstance().openMenu(owner.menu, 1);
   }
}
