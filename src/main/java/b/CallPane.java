package b;
import java.util.Vector;


/**
 * The Yahoo! Messenger gateway pane (ScreenManager.callPane, made new at each login). Not connected
 * it is a login form (Yahoo ID and password); connected it shows the Yahoo buddy list, whose
 * entries open chat tabs named "Y! " + name.
 */
public final class CallPane extends Screen
{
   /**
    * The Yahoo ID of the running gateway session; currentId is the same ID as the requests
    * answering an authorisation (78) name it.
    */
   public static String yahooUser;
   public static String currentId;

   public ContactItem list;
   private TextInputScreen idField;
   private TextInputScreen passwordField;
   private String password;
   private Menu menu;

   public CallPane()
   {
      title = "Yahoo!";
      // The list stops above the softkey bar. Its height is contentHeight minus softkeyHeight.
      list = new ContactItem(0, 0, contentWidth, contentHeight - softkeyHeight, false);
      Vector items = new Vector();
      // These job numbers must match the cases in run(): 3 opens a chat and 2 closes the pane.
      items.addElement(new MenuCommand(Strings.chatLabel(), new PaneAction(this, 3)));
      items.addElement(new MenuCommand(Strings.close(), new PaneAction(this, 2)));
      menu = new Menu(items);
      setConnected(false);
   }

   /**
    * Shows the list (true) or the login form (false), filled with the ID last tried and the
    * password saved for it by login().
    */
   public final void setConnected(boolean connected)
   {
      // This calls super.clear() and not clear(). Switching views therefore keeps yahooUser and
      // currentId, which clear() would set to null.
      super.clear();
      if(connected)
      {
         addItem(list);
         focus(list);
         leftCommand = new MenuCommand(Strings.menuLabel(), new PaneAction(this, 0));
         rightCommand = null;
         return;
      }
      // Logged out, the list holds no buddies, so old entries do not show at the next login.
      list.setData(null);
      beginLayout();
      idField = MenuCommand.addTextField(this, "Yahoo! ID:", 0);
      passwordField = MenuCommand.addTextField(this, Strings.passwordLabel() + ":", 2);
      // The ID last tried in this session, else the one saved by login().
      String saved = yahooUser != null ? yahooUser : text(ViTalk.loadRecord("yahooid"));
      if(saved != null)
      {
         idField.setText(saved);
         // The password record is named by the ID itself, the way login() saves it.
         String savedPassword = text(ViTalk.loadRecord(saved));
         if(savedPassword != null)
         {
            passwordField.setText(savedPassword);
         }
      }
      focus(idField);
      leftCommand = new MenuCommand(Strings.close(), new PaneAction(this, 2));
      rightCommand = new MenuCommand(Strings.loginLabel(), new PaneAction(this, 1));
   }

   /**
    * After the first successful gateway login of an ID, its ID and password are kept, so the
    * form is filled with them next time.
    */
   public final void login()
   {
      // Needs yahooUser and password to have been set by run(1). Before the first login attempt
      // both are null.
      ViTalk.saveRecord("yahooid", yahooUser.getBytes());
      ViTalk.saveRecord(yahooUser, password.getBytes());
   }

   private static String text(byte[] bytes)
   {
      // String(bytes) and getBytes() both use the platform default encoding, so the saved text
      // reads back unchanged.
      return bytes == null ? null : new String(bytes);
   }

   /**
    * At log-out the gateway session ends with the pane.
    */
   public void clear()
   {
      super.clear();
      yahooUser = currentId = null;
   }

   public final void openChat(String name)
   {
      ScreenManager screen = ScreenManager.getInstance();
      Chat chat;
      // A tab with the same title is reused, so each buddy has one chat.
      if((chat = (Chat) screen.findScreen("Y! " + name)) == null)
      {
         (chat = new Chat("Y! " + name, true, false, null)).displayName = name;
         chat.yahooId = name;
         screen.addScreenIfNew(chat);
      }
      screen.selectScreenObject(chat);
   }

   /**
    * The jobs of the pane's commands (PaneAction): 0 menu, 1 log in, 2 close the pane, 3 chat.
    */
   final void run(int job)
   {
      ScreenManager screen = ScreenManager.getInstance();
      switch(job)
      {
         case 0:
            screen.openMenu(menu, 0);
            break;
         case 1:
            // Empty fields are focused rather than sent, as on the login screen.
            if(idField.getText().trim().equals(""))
            {
               focus(idField);
            }
            else
            if(passwordField.getText().equals(""))
            {
               focus(passwordField);
            }
            else
            {
               // The ID is lower-cased and trimmed, so case or spaces never start a separate
               // session or record. The password is kept exactly as typed.
               yahooUser = currentId = idField.getText().toLowerCase().trim();
               password = passwordField.getText();
               // A cached list shows at once. loading stays true only when nothing is cached for
               // this ID.
               ItemMap cached = ScreenManager.loadItemMap(true, yahooUser);
               list.setData(cached);
               list.loading = cached == null;
               MessageHelper.sendOpen(yahooUser, password, AppConfig.statusMode, 2);
               screen.showNotify(Strings.connectingText() + yahooUser, null, 0);
            }
            break;
         case 2:
            screen.removeScreen(this);
            break;
         case 3:
            // Nothing happens when no entry is selected.
            ItemInfo item = list.getSelected();
            if(item != null)
            {
               openChat(item.path);
            }
            break;
         default:
            break;
      }
   }
}
