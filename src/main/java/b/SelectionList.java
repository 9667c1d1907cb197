package b;
import javax.microedition.lcdui.Graphics;

/**
 * The conference picker (ScreenManager.navigator), shown in place of the contacts pane once the
 * server grants a conference (openChatHost): the buddy list (history) in its marking mode. OK
 * invites the marked buddies and opens the conference tab, Cancel leaves the conference.
 */
public final class SelectionList extends Screen
{
   public String hostName;
   public String hostInfo;
   /**
    * Owner of the conferences started here, for the tab name: the logged-in user.
    */
   public String mode;
   /**
    * The contacts pane's buddy list; its messages are the marked ids.
    */
   public ContactItem history;

   public SelectionList()
   {
      title = Strings.invite();
      // This is read once here, so a later login under another name does not change it.
      mode = AppConfig.userName;
      // This is the same object as the contacts pane's list, so marks made here are the pane's
      // marks.
      history = ScreenManager.getInstance().chatPane.buddyList;
      leftCommand = new MenuCommand(Strings.cancelLabel(), new ClearCacheAction(this));
      rightCommand = new MenuCommand(Strings.inviteLabel(), new SubmitSelectionAction(this));
   }

   public final String[] selectedItems()
   {
      return history.selectedItems();
   }

   /**
    * Takes the list from the contacts pane while the picker is shown.
    */
   public void paint(Graphics graphics)
   {
      // The list is claimed before drawing so it appears in the first frame the picker is painted.
      claim();
      super.paint(graphics);
   }

   public boolean handleInput(boolean[] keys, boolean[] held, int[] codes)
   {
      // The list is also claimed on input, in case a key arrives before the first paint.
      claim();
      return super.handleInput(keys, held, codes);
   }

   private void claim()
   {
      // This is skipped while this screen owns the list, so addItem and focus are not repeated on
      // every frame.
      if(history.owner != this)
      {
         addItem(history);
         focus(history);
      }
   }
}
