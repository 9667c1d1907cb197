/*
 * A full-screen screen that holds one ContactItem list and a menu of view, remove, exit and close,
 * each action bound to this screen. The left soft command opens that menu through OpenAction.
 */
package b;
import java.util.Vector;

public final class MainMenu extends Screen
{
   /** Menu object that is being run by this screen. */
   Menu menu;

   public ContactItem list;
   private Vector items;
   public MainMenu()
   {
      fullScreen = true;
      title = Strings.mainMenuTitle();

      // The list is inset by one pixel at the top left and shrunk so it leaves room for
      // ScreenManager.fsHeight at the bottom.
      list = new ContactItem(1, 1, contentWidth - 3, contentHeight - 3 - ScreenManager.fsHeight, false);
      addItem(list);
      focus(list);

      this.items = new Vector();
      this.items.addElement(new MenuCommand(Strings.viewLabel(),
            new ViewItemAction(this)));
      this.items.addElement(new MenuCommand(Strings.removeLabel(),
            new RemoveItemAction(this)));
      this.items.addElement(new MenuCommand(Strings.exitLabel(),
            new ChatPaneExitAction(this)));
      this.items.addElement(new MenuCommand(Strings.closeLabel(),
            new ShowMenuAction(this)));

      menu = new Menu(this.items);

      leftCommand = new MenuCommand(Strings.menuLabel(), new OpenAction(this));
   }
}
