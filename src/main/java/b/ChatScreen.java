/*
 * Runs a two-seat room view. showUsers splits a user list into host and opponent, rebuilds the
 * menu and soft keys, and sets state 1. showPendingMessage adds a game item and sets state 2.
 * paint draws each seat's avatar and name, plus money and ready status in state 1 or the move
 * timer in state 2. sendMessage, recordMove and confirmRequest apply incoming events; while
 * showingResult is true a new list is parked in pendingUsers, and ChatRefreshAction shows it when
 * the result popup closes. Static helpers let the action classes reach private fields and attach
 * or detach text fields.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends Screen {

   /**
    * 0 until the first showUsers, 1 for the room view, 2 once showPendingMessage adds a game;
    * paint branches on 1 and 2.
    */
   private int state;
   private Vector users;
   /**
    * Set only through setCounter; shown in the state 1 header and in the result popup lines.
    */
   private long counter = 0L;
   /**
    * Created once and reused by every showUsers; ChatSwitchAction attaches it and ChatResetAction
    * detaches it.
    */
   private TextInputScreen chatInput;
   public ChatUser host;
   public ChatUser opponent;
   /**
    * hostName through opponentMoney are display strings cached by loadUsers, so paint does not
    * rebuild them each frame.
    */
   private String hostName;
   private String opponentName;
   private String hostMoney;
   private String opponentMoney;
   private Menu menu;
   /**
    * Non-null only in state 2; recordMove and the state 2 branches of paint read it without a null
    * check.
    */
   private XiangqiGame game;
   /**
    * True from confirmRequest until the next showUsers; while it is set, sendMessage stores its
    * list in pendingUsers instead of redrawing.
    */
   public boolean showingResult = false;
   private Vector pendingUsers;
   private InputBox inputBox;
   /**
    * Set by loadUsers so that the next paint reloads both avatars from ImageCache once, then
    * cleared.
    */
   private boolean avatarsDirty = false;


   public ChatScreen() {
      this.state = 0;
      this.title = "";
      // The input box holds focus whenever no text field is attached.
      this.inputBox = new InputBox();
      this.addItem(this.inputBox);
      this.focus(this.inputBox);
      // Example of the shared y position: with screenHeight 320, fsHeight 20 and fontHeight 14, y
      // = 320 - 20 - 28 - 10 = 262 and the height is 20.
      this.chatInput = new TextInputScreen("", 100, 0);
      this.chatInput.setInputMode(0);
      this.chatInput.showFocus = false;
      this.chatInput.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
      this.chatInput.leftCommand = new MenuCommand(Strings.closeLabel(), new ChatResetAction(this));
      this.chatInput.rightCommand = new MenuCommand("Chat", new SendMessageAction(this));
   }

   /**
    * Assigns each element by its isHost flag. If two elements share a kind, the later one wins; an
    * empty list leaves in place the blank users that showUsers created. Money is shown as the
    * value followed by '$', e.g. 250 becomes 250$.
    */
   private void loadUsers(Vector list) {
      for(int index = 0; index < list.size(); ++index) {
         ChatUser user;
         if((user = (ChatUser)list.elementAt(index)).isHost) {
            this.host = user;
            this.host.avatarId = user.avatarId;
            this.host.setAvatar(ImageCache.getImage(user.avatarId));
            this.hostName = ScreenManager.shortenName(this.host.name);
            this.hostMoney = new StringBuffer(String.valueOf(user.money)).append("$").toString();
         } else {
            this.opponent = user;
            this.opponent.avatarId = user.avatarId;
            this.opponent.setAvatar(ImageCache.getImage(user.avatarId));
            this.opponentName = ScreenManager.shortenName(this.opponent.name);
            this.opponentMoney = new StringBuffer(String.valueOf(user.money)).append("$").toString();
         }
      }

      this.avatarsDirty = true;
   }

   /**
    * Resets the view to state 1 for a new list: it drops any game item, clears showingResult, and
    * rebuilds both seats, the menu and all three soft keys.
    */
   public final void showUsers(Vector list) {
      this.showingResult = false;
      if(this.game != null) {
         this.removeItem(this.game);
         this.game = null;
      }

      this.focus(this.inputBox);
      this.users = new Vector();
      this.users = list;
      // Fresh blank users come first. A list without an opponent therefore leaves opponent
      // non-null with a null name, the case that the checks below and paint test for.
      this.host = new ChatUser();
      this.opponent = new ChatUser();
      this.loadUsers(this.users);
      ChatScreen screen = this;
      TextInputScreen input;
      (input = new TextInputScreen("", 9, 1)).setInputMode(1);
      input.showFocus = false;
      input.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
      input.leftCommand = new MenuCommand(Strings.closeLabel(), new ChatCloseAction(screen, input));
      input.rightCommand = new MenuCommand(Strings.counterLabel(), new SendNumberAction(screen, input));
      // The counter text is captured here, so the edit command prefills the value held at this
      // call, not one set later.
      String counterText = (new StringBuffer()).append(screen.counter).toString();
      MenuCommand editCounter = new MenuCommand(Strings.counterLabel(), new ChatSetTextAction(screen, input, counterText));
      MenuCommand leave = new MenuCommand(Strings.leaveLabel(), new ToggleFlagAction(screen));
      Vector items;
      (items = new Vector()).addElement(leave);
      screen.menu = new Menu(items);
      // Host branch: with an opponent seated, the menu gains a submenu whose single entry invites
      // that name; without one it gains the counter edit item.
      if(AppConfig.userName.equals(screen.host.name)) {
         if(screen.opponent != null && screen.opponent.name != null) {
            MenuCommand opponentItem = new MenuCommand(Strings.opponentMenuLabel(), null);
            Vector subItems = new Vector();
            Menu subMenu = new Menu(subItems);
            String player = screen.opponent.name;
            subItems.addElement(new MenuCommand(player, new SendInviteAction2(screen, player)));
            opponentItem.submenu = subMenu;
            items.addElement(opponentItem);
         } else {
            items.addElement(editCounter);
         }

         screen.rightCommand = new MenuCommand(Strings.startLabel(), new ChatPartnerAction(screen));
      } else {
         // For a non-host local user, the right key is removed once the opponent entry is ready;
         // otherwise it runs ChatLeaveAction.
         if(screen.opponent.ready) {
            screen.rightCommand = null;
         } else {
            screen.rightCommand = new MenuCommand(Strings.readyLabel(), new ChatLeaveAction(screen));
         }
      }

      screen.leftCommand = new MenuCommand(Strings.menuLabel(), new ChatScreenMenuAction(screen));
      // The chat key needs a second player, so it is removed for the host-only list that
      // sendMessage produces.
      if(screen.opponent != null && screen.opponent.name != null) {
         screen.centerCommand = new MenuCommand("Chat", new ChatSwitchAction(screen));
      } else {
         screen.centerCommand = null;
      }

      screen.state = 1;
   }

   public final void setCounter(long m) {
      this.counter = m;
   }

   /**
    * Enters state 2 with a game whose deadline is now plus the given seconds, e.g. 30 gives now +
    * 30000 ms, and the left key asks before leaving. The game stays until the next showUsers.
    */
   public final void showPendingMessage(String player, int seconds) {
      this.state = 2;
      this.game = new XiangqiGame();
      this.game.setUserAndDeadline(player, (long)(seconds * 1000) + System.currentTimeMillis());
      this.addItem(this.game);
      this.rightCommand = new MenuCommand(Strings.gameActionLabel(), null);
      this.leftCommand = new MenuCommand(Strings.leaveLabel(), new ChatExitPrompt(this));
   }

   /**
    * Draws the base screen, then the host block on the left and the opponent block right-aligned.
    * Any exception in those blocks is swallowed, so the counter line below still draws.
    */
   public final void paint(Graphics g) {
      super.paint(g);

      try {
         Graphics graphics = g;
         ChatScreen screen = this;
         // The flag limits avatar refetching to one paint after each new list.
         if(screen.avatarsDirty) {
            if(screen.host != null) {
               screen.host.setAvatar(ImageCache.getImage(screen.host.avatarId));
            }

            if(screen.opponent != null) {
               screen.opponent.setAvatar(ImageCache.getImage(screen.opponent.avatarId));
            }

            screen.avatarsDirty = false;
         }

         if(screen.host != null && screen.host.name != null) {
            graphics.drawImage(screen.host.getAvatar(), 0, Screen.contentY + 1, 0);
            graphics.drawString(screen.hostName, screen.host.getAvatar().getWidth(), Screen.contentY + 1, 0);
            if(screen.state == 2) {
               // In state 2 the timer sits beside whichever player game.ownerId names, as last set
               // by recordMove. Its x offset uses the hostName of ScreenManager's gameScreen, not
               // this screen's field.
               if(screen.host.name.equals(screen.game.ownerId)) {
                  graphics.drawString(screen.game.timerText, TextUtil.stringWidth(ScreenManager.getInstance().gameScreen.hostName) + screen.host.getAvatar().getWidth(), Screen.contentY + 1, 0);
               }
            } else {
               graphics.drawString(screen.hostMoney, screen.host.getAvatar().getWidth(), Screen.contentY + TextUtil.fontHeight + 1, 0);
            }
         }

         if(screen.opponent != null && screen.opponent.name != null) {
            // Right-aligned layout: with width 240 and a 32 px avatar, the avatar starts at x 208
            // and the name ends there.
            graphics.drawImage(screen.opponent.getAvatar(), Screen.screenWidth - screen.opponent.getAvatar().getWidth(), Screen.contentY + 2, 0);
            graphics.drawString(screen.opponentName, Screen.screenWidth - TextUtil.stringWidth(screen.opponentName) - screen.opponent.getAvatar().getWidth(), Screen.contentY + 2, 0);
            if(screen.state == 1) {
               graphics.drawString(screen.opponentMoney, Screen.screenWidth - TextUtil.stringWidth(screen.opponentMoney) - screen.opponent.getAvatar().getWidth() - 1, Screen.contentY + TextUtil.fontHeight + 1, 0);
               if(screen.opponent.ready) {
                  graphics.drawString(Strings.readyLabel(), Screen.screenWidth - TextUtil.stringWidth(Strings.readyLabel()) - screen.opponent.getAvatar().getWidth(), Screen.contentY + (TextUtil.fontHeight << 1) + 2, 0);
               } else {
                  graphics.drawString(Strings.notReadyLabel(), Screen.screenWidth - TextUtil.stringWidth(Strings.notReadyLabel()) - screen.opponent.getAvatar().getWidth(), Screen.contentY + (TextUtil.fontHeight << 1) + 2, 0);
               }
            } else if(screen.state == 2 && screen.opponent.name.equals(screen.game.ownerId)) {
               graphics.drawString(screen.game.timerText, Screen.screenWidth - screen.opponent.getAvatar().getWidth() - TextUtil.stringWidth(new StringBuffer(String.valueOf(ScreenManager.getInstance().gameScreen.opponentName)).append(screen.game.timerText).toString()) - 2, Screen.contentY + 1, 0);
            }
         }
      } catch (Exception e) {
      }

      if(this.state == 1) {
         // Centred as (screenWidth - measured width) >> 1, e.g. (240 - 60) >> 1 = 90.
         TextUtil.drawString(g, new StringBuffer(String.valueOf(Strings.counterLabel())).append(": ").append(this.counter).toString(), Screen.screenWidth - TextUtil.stringWidth(new StringBuffer(String.valueOf(Strings.counterLabel())).append(this.counter).toString()) >> 1, Screen.contentY + 2, 0);
      }

   }

   /**
    * Removes the named player: it shows a notice, nulls that seat, and rebuilds the room from one
    * copy of the other player marked as host. Any name other than the opponent's is treated as the
    * host leaving. While a result popup is up, the list waits in pendingUsers, so the nulled seat
    * stays null until that list is shown.
    */
   public final void sendMessage(String player) {
      ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(player)).append(Strings.leaveLabel()).toString(), (Image)null, 1);
      ChatUser remaining;
      if(player.equals(this.opponent.name)) {
         this.opponent = null;
         (remaining = new ChatUser()).avatarId = this.host.avatarId;
         remaining.name = this.host.name;
         remaining.money = this.host.money;
      } else {
         (remaining = new ChatUser()).avatarId = this.opponent.avatarId;
         remaining.name = this.opponent.name;
         remaining.money = this.opponent.money;
         this.host = null;
      }

      remaining.isHost = true;
      Vector list;
      (list = new Vector()).addElement(remaining);
      if(this.showingResult) {
         this.pendingUsers = new Vector();
         this.pendingUsers = list;
      } else {
         this.showUsers(list);
      }

   }

   /**
    * Applies a move to the game item, so it needs state 2. It sets whose timer runs and its
    * deadline, marks the from and to squares, moves the piece and flips the board.
    */
   public final void recordMove(int seconds, String player, int piece, int fromIndex, int toIndex, byte notice) {
      this.game.ownerId = player;
      this.game.deadline = (long)(seconds * 1000) + System.currentTimeMillis();
      this.game.boardVisible = false;
      this.game.needsRedraw = true;
      this.game.markSelected = true;
      this.game.highlighted = true;
      // Square indices are row * 9 + column.
      if(AppConfig.userName.equals(this.host.name)) {
         // The host keeps the indices unmirrored, in selectedRow/Col and markRow/Col.
         this.game.selectedRow = toIndex / 9;
         this.game.selectedCol = toIndex % 9;
         this.game.markRow = fromIndex / 9;
         this.game.markCol = fromIndex % 9;
      } else {
         // The other side mirrors rows: toIndex 40 gives row 4, col 4, stored as row 5, col 4.
         this.game.redRow = 9 - toIndex / 9;
         this.game.redCol = toIndex % 9;
         this.game.markFromRow = 9 - fromIndex / 9;
         this.game.markFromCol = fromIndex % 9;
      }

      // The from square is set to code 7 and the to square to the moved piece code before
      // flipBoard runs.
      this.game.board[fromIndex] = 7;
      this.game.board[toIndex] = piece;
      this.game.flipBoard();
      // Any non-zero notice adds a notice naming the player.
      if(notice != 0) {
         ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(player)).append(Strings.moveNoticeText()).toString(), (Image)null, 1);
      }

   }

   /**
    * Shows the result popup, sets showingResult and clears the left and centre keys. The named
    * player is listed second and the other player first, e.g. host A, opponent B and player A give
    * B then A, followed by the counter line. Closing runs ChatRefreshAction with the given list
    * unless a pending one arrived in the meantime.
    */
   public final void confirmRequest(String player, Vector list) {
      this.showingResult = true;
      this.leftCommand = null;
      this.centerCommand = null;
      String second;
      String first;
      if(this.host.name.equals(player)) {
         first = this.opponent.name;
         second = this.host.name;
      } else {
         first = this.host.name;
         second = this.opponent.name;
      }

      String[] lines = new String[]{new StringBuffer(String.valueOf(first)).append(Strings.firstResultText()).toString(), new StringBuffer(String.valueOf(second)).append(Strings.secondResultText()).toString(), new StringBuffer(String.valueOf(Strings.counterResultText())).append(this.counter).toString()};
      ScreenManager.getInstance().showPrompt(lines, null, null, new MenuCommand(Strings.closeLabel(), new ChatRefreshAction(this, list)));
   }

   /**
    * Stores a list for ChatRefreshAction to show when the result popup closes.
    */
   public final void setPending(Vector list) {
      this.pendingUsers = new Vector();
      this.pendingUsers = list;
   }

   /**
    * The package accessors below give the action classes reach to private fields.
    */
   static TextInputScreen getMenu(ChatScreen screen) {
      return screen.chatInput;
   }

   /**
    * Detaches a text field and returns focus to inputBox; it is the counterpart of restoreMenu.
    */
   static void switchToMenu(ChatScreen screen, TextInputScreen input) {
      TextInputScreen box = input;
      ChatScreen self = screen;
      screen.removeItem(input);
      box.showFocus = false;
      self.focus(self.inputBox);
   }

   /**
    * Attaches a text field and moves focus to it.
    */
   static void restoreMenu(ChatScreen screen, TextInputScreen input) {
      TextInputScreen box = input;
      Screen base = screen;
      screen.addItem(input);
      base.focus(box);
   }

   static Menu getCommands(ChatScreen screen) {
      return screen.menu;
   }

   static Vector getPending(ChatScreen screen) {
      return screen.pendingUsers;
   }

   /**
    * Drops the stored list, so the next ChatRefreshAction shows its own list.
    */
   static void clearPending(ChatScreen screen, Vector unused) {
      screen.pendingUsers = null;
   }
}
