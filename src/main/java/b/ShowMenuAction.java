/*
 * Removes the owning MainMenu from ScreenManager; MainMenu binds it to the close entry.
 */
package b;
public final class ShowMenuAction implements Action
{
   private MainMenu owner;

   ShowMenuAction(MainMenu owner) {
      this.owner = owner;
   }

   public final void execute()
   {
      ScreenManager.getInstance().removeScreen(owner);
   }
}
