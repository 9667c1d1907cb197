package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two things in one class: the data of the logged-in session (statics), and the contacts pane of
 * the chat service (ScreenManager.chatPane, made new at each login): the buddy list and its menu
 * (chat, add friend, remove, status message, log out).
 */
public final class AppConfig extends Screen
{
   /**
    * The logged-in ID. Callers read it under all these names; LoginAction sets them together.
    */
   public static String userName;
   public static String playerName;
   public static String currentUser;
   public static String playerId;
   public static String userId;
   public static String loginName;
   public static String nickname;
   public static String lastNickname;
   public static byte gender;
   public static String birthday;
   public static int age;
   public static String avatarId;
   public static int[] avatarParts;
   /**
    * Own status message; "" while there is none.
    */
   public static String statusMessage = "";
   /**
    * 1 online, 2 hidden.
    */
   public static int statusMode;
   public static String requestData;

   public ContactItem buddyList;
   /**
    * Keeps the buddy list: the same widget as buddyList.
    */
   public ContactItem store;
   private Menu menu;
   private Screen form;
   private TextInputScreen nameField;
   private TextInputScreen textField;
   private String removeName;

   /**
    * Restores the values from before login; statusMessage returns to "" so it is never null.
    */
   public static void reset()
   {
      userName = playerName = currentUser = playerId = userId = loginName = null;
      nickname = lastNickname = birthday = avatarId = requestData = null;
      gender = 0;
      age = 0;
      avatarParts = null;
      statusMessage = "";
      statusMode = 0;
   }

   public AppConfig()
   {
      title = Strings.buddyListTitle();
      // store and buddyList are one object, and its height leaves the soft-key bar free.
      store = buddyList = new ContactItem(0, 0, contentWidth, contentHeight - softkeyHeight, false);
      addItem(buddyList);
      focus(buddyList);
      Vector items = new Vector();
      // The numbers are jobs of run(); 3, 5 and 7 are reached only from the forms and the confirm.
      items.addElement(new MenuCommand(Strings.chatLabel(), new PaneAction(this, 1)));
      items.addElement(new MenuCommand(Strings.addBuddyTitle(), new PaneAction(this, 2)));
      items.addElement(new MenuCommand(Strings.removeLabel(), new PaneAction(this, 4)));
      items.addElement(new MenuCommand(Strings.messageLabel(), new PaneAction(this, 6)));
      items.addElement(new MenuCommand(Strings.exitLabel(), new PaneAction(this, 8)));
      menu = new Menu(items);
      leftCommand = new MenuCommand(Strings.menuLabel(), new PaneAction(this, 0));
   }

   /**
    * The conference picker borrows the list while it is shown; the pane takes it back.
    */
   public void paint(Graphics graphics)
   {
      claim();
      super.paint(graphics);
   }

   public boolean handleInput(boolean[] keys, boolean[] held, int[] codes)
   {
      claim();
      return super.handleInput(keys, held, codes);
   }

   private void claim()
   {
      // If the picker owns the list now, addItem makes this pane its owner again before any
      // painting or key handling.
      if(buddyList.owner != this)
      {
         addItem(buddyList);
         focus(buddyList);
      }
   }

   /**
    * Opens (or shows) the chat with that name.
    */
   public final void open(String name)
   {
      ScreenManager screen = ScreenManager.getInstance();
      screen.selectScreenObject(screen.getOrCreateChat(name));
   }

   public final void clear()
   {
      buddyList.messages = null;
      buddyList.setData(null);
   }

   /**
    * Logs out of the chat.
    */
   public final void exit()
   {
      ScreenManager.getInstance().logout();
      ScreenManager.online = false;
   }

   private void showForm(String title, Action ok)
   {
      form.title = title;
      form.leftCommand = new MenuCommand(Strings.close(), new OpenFormAction(ScreenManager.getInstance(), form));
      form.rightCommand = new MenuCommand(Strings.ok(), ok);
      ScreenManager.getInstance().addScreen(form);
      ScreenManager.getInstance().selectScreenObject(form);
   }

   /**
    * The jobs of the pane's commands (PaneAction): 0 menu, 1 chat, 2 add-friend form, 3 its OK,
    * 4 remove (asks first), 5 remove confirmed, 6 status message form, 7 its OK, 8 log out.
    */
   final void run(int job)
   {
      ScreenManager screen = ScreenManager.getInstance();
      // Read once per job; it is null when nothing is selected, so chat and remove then do
      // nothing.
      ItemInfo item = buddyList.getSelected();
      switch(job)
      {
         case 0:
            screen.openMenu(menu, 0);
            break;
         case 1:
            if(item != null)
            {
               open(item.path);
            }
            break;
         case 2:
            // Jobs 2 and 6 build a new form and replace form and textField, so the OK jobs read
            // the form shown last.
            form = new Screen();
            nameField = MenuCommand.addTextField(form, ConnectScreen.ID_LABEL, 0);
            textField = MenuCommand.addTextField(form, Strings.groupLabel(), 0);
            ChoiceItem groupBox = MenuCommand.addChoice(form, Strings.select(), buddyList.getGroupNames());
            groupBox.onChange = new ApplySelectedAction(screen, groupBox, textField);
            // With no groups yet, the field starts at a default group name.
            textField.setText(groupBox.options != null && groupBox.options.length != 0 ? groupBox.getSelectedText() : "Friends ♥");
            form.focus(nameField);
            showForm(Strings.addBuddyTitle(), new PaneAction(this, 3));
            break;
         case 3:
            addBuddy();
            break;
         case 4:
            if(item != null)
            {
               // Kept for job 5, which runs after the confirm, by which time the selection may
               // have moved.
               removeName = item.path;
               screen.showConfirm(Strings.removeLabel() + " " + item.title + "?", new PaneAction(this, 5));
            }
            break;
         case 5:
            screen.hidePopup();
            // Asked like an add (1010 on 1001); the server answers 1020, and onBuddyRemoved
            // takes the buddy out of the list.
            Message message = new Message(1020, 1001);
            MessageWriter.writeString(removeName, message);
            MessageSender.send(message);
            break;
         case 6:
            form = new Screen();
            textField = MenuCommand.addTextField(form, Strings.messageLabel(), 0);
            textField.setText(statusMessage);
            form.focus(textField);
            showForm(Strings.messageLabel(), new PaneAction(this, 7));
            break;
         case 7:
            // Saved locally whatever the mode, and the form closes even when nothing is sent.
            statusMessage = textField.getText();
            ViTalk.saveStatusMessage(userName, statusMessage);
            // Sent only while online, as at login; hidden users keep it for later.
            if(statusMode == 1)
            {
               MessageHelper.sendChoice(statusMessage, 1);
            }
            screen.removeScreen(form);
            break;
         case 8:
            exit();
            break;
         default:
            break;
      }
   }

   /**
    * An empty ID focuses the field; an ID the register form would refuse is refused with its
    * message. Otherwise the buddy is kept and saved, and the request goes out as the add-buddy
    * form's OK sends it.
    */
   private void addBuddy()
   {
      // Lower-cased and trimmed before checking, so the stored ID is the one that was checked.
      String id = nameField.getText().toLowerCase().trim();
      String group = textField.getText();
      String error = null;
      switch(VietnameseText.validateUsername(id))
      {
         case 1:
            error = "ID" + Strings.invalidSuffix();
            break;
         case 2:
            error = Strings.idFormatMessage();
            break;
         case 3:
            error = Strings.idCharsMessage();
            break;
         default:
            break;
      }
      // An empty ID with no error code only refocuses, without a message.
      if(id.equals("") || error != null)
      {
         if(error != null)
         {
            ScreenManager.getInstance().showNotify(error, (Image) null, 1);
         }
         form.focus(nameField);
         return;
      }
      // An empty group also only refocuses.
      if(group.equals(""))
      {
         form.focus(textField);
         return;
      }
      // The form closes only here, after the buddy has been stored, saved and requested.
      store.getItems().put(group, new ColumnDef(id, "", 0, "", new int[0], 0, 0));
      store.save();
      MessageHelper.sendPrompt(true, group, id);
      ScreenManager.getInstance().removeScreen(form);
   }
}
