/*
 * Drives a five-seat card table screen. Server events arrive through the public on… methods, which
 * update per-player ItemState rows and the shared community card list. They then assign the static
 * stage and call updateCommands to remap the soft keys. paint reads that state every frame, places
 * each row around the table relative to the local player's seat, and draws names, money, bets,
 * timers, cards and short-lived action or win labels. Players are looked up by name through
 * findPlayer, so most handlers expect the names they receive to be among the rows built by
 * enterRoom.
 */
package b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoomScreen extends b.Screen {
  static {
      Static.regClass(23);
      // cinitclone recomputes the static defaults from screenHeight; after clears has set
      // listOffsetY to 0, calling it again is what restores the centred offset.
      cinitclone();
  }

  public static void cinitclone() {
      // The community cards sit 30 pixels above the vertical centre; on a 320-pixel-high screen
      // listOffsetY is 160 - 30 = 130, and paint draws the pot at this value plus
      // CardView.offsetY.
      listOffsetY = (b.Screen.screenHeight >> 1) - 30;
      // bonusShown starts false so the winnings display stays hidden until onDeal turns it on.
      bonusShown = false;
  }

  public RoomScreen() {
      this.title = b.Strings.roomTitle();
      // These CardView values are assigned through the class name, so they are static and apply to
      // every card view, not only the ones this screen creates.
      b.CardView.loadImages();
      b.CardView.shadowOffsetX = 6;
      b.CardView.shadowOffsetY = 8;
      b.CardView.valueOffsetX = 6;
      b.CardView.valueOffsetY = 21;
      // The input box is the default focus target; closeMenu hands focus back to it whenever a
      // dialog is closed.
      this.inputField = new b.InputBox("");
      this.inputField.active = true;
      this.addItem(this.inputField);
      this.focus(this.inputField);
      // The chat box is built here but only added as an item when showMenu opens it; its back
      // command is fixed here, while onCommand replaces its confirm command on each opening.
      this.chatBox = new b.TextInputScreen("", 9, 1);
      this.chatBox.setInputMode(1);
      this.chatBox.showFocus = false;
      // Both dialogs sit just above the ScreenManager footer and are one font height plus 6 pixels
      // tall. Example: height 320, fsHeight 20 and font height 14 give y = 320 - 20 - 28 - 10 =
      // 262.
      this.chatBox.setBounds(0, b.Screen.screenHeight - b.ScreenManager.fsHeight - (b.TextUtil.fontHeight << 1) - 10, b.Screen.screenWidth - 1, b.TextUtil.fontHeight + 6);
      b.MenuCommand command = new b.MenuCommand(b.Strings.backLabel(), new b.ReloadListAction(this));
      this.chatBox.leftCommand = command;
      
      // Unlike the chat box, actionMenu gets both its back and select commands once here, and this
      // class never replaces them.
      this.actionMenu = new b.TextInputScreen("", 100, 0);
      this.actionMenu.showFocus = false;
      this.actionMenu.setBounds(0, b.Screen.screenHeight - b.ScreenManager.fsHeight - (b.TextUtil.fontHeight << 1) - 10, b.Screen.screenWidth - 1, b.TextUtil.fontHeight + 6);
      command = new b.MenuCommand(b.Strings.backLabel(), new b.RefreshSelectedAction(this));
      this.actionMenu.leftCommand = command;
      command = new b.MenuCommand(b.Strings.selectLabel(), new b.SaveSelectedAction(this));
      this.actionMenu.rightCommand = command;
      // These command objects are shared and reused; updateCommands picks which of them sit on the
      // left, centre and right keys for the current stage.
      this.mainCmd = new b.MenuCommand(b.Strings.leaveLabel(), new b.ToggleModeAction(this));
      this.chatCmd = new b.MenuCommand("Chat", new b.ClearInputAction(this));
      this.stopCmd = new b.MenuCommand(b.Strings.stopLabel(), new b.ShowHelpAction(this));
      this.callCommand = new b.MenuCommand(new StringBuffer("1.").append(b.Strings.followLabel()).toString(), new b.PokerCallAction(this));
      this.raiseCommand = new b.MenuCommand(new StringBuffer("2.").append(b.Strings.raiseLabel()).toString(), new b.PokerRaiseAction(this));
      this.allInCommand = new b.MenuCommand(new StringBuffer("3.").append(b.Strings.allInLabel()).toString(), new b.PokerAllInAction(this));
      this.foldCommand = new b.MenuCommand(new StringBuffer("4.").append(b.Strings.foldLabel()).toString(), new b.PokerFoldAction(this));
      // The four betting commands are collected in menu order 1 to 4 into menuItems, which backs
      // the Menu that getMenu exposes.
      Vector vector = new Vector();
      vector.addElement(this.callCommand);
      vector.addElement(this.raiseCommand);
      vector.addElement(this.allInCommand);
      vector.addElement(this.foldCommand);
      this.menuItems = vector;
      b.Menu m = new b.Menu(this.menuItems);
      this.menu = m;
      // leaveCmd appears as the centre key only in stage 4 and readyCmd only in stage 1, per
      // updateCommands.
      this.leaveCmd = new b.MenuCommand(b.Strings.okLabel(), new b.ShowAlertAction(this));
      this.readyCmd = new b.MenuCommand(b.Strings.readyLabel(), new b.ResetAction(this));
      return;
  }

  /**
   * Adding the dialog makes it part of the screen, and focusing it routes input to it; closeMenu
   * undoes both steps and expects the same dialog object.
   */
  public final void showMenu(b.TextInputScreen screen) {
      this.addItem((b.BaseScreen) screen);
      this.focus(screen);
  }

  public final void closeMenu(b.TextInputScreen screen) {
      this.removeItem((b.BaseScreen) screen);
      screen.showFocus = false;
      // Focus returns to the input box, not to whatever was focused before the dialog opened.
      this.focus(this.inputField);
  }

  /**
   * ItemState rows in the order enterRoom received them; the on-screen position comes from each
   * row's seat, not from this order.
   */
  private Vector players;
  /**
   * Mirrors players.size() after enterRoom and removePlayer; paint loops to this count, so it has
   * to be resynced whenever rows are removed.
   */
  private int playerCount;
  /**
   * Community CardView list; null until onRoundStart or the first dealCards creates it, and drawn
   * by paint only while phase is 1.
   */
  private Vector hand;
  /**
   * Name of the player the last round message put on turn; advanceStage compares it with the local
   * user, and onCommand looks its row up.
   */
  private String selectedName;
  /**
   * Set by onDeal and cleared by clears; only together with stage 6 does it make paint show
   * winnings and hand ranks.
   */
  private static boolean bonusShown;
  private static int listOffsetY;
  private b.Menu menu;
  private Vector menuItems;
  private b.MenuCommand mainCmd;
  private b.MenuCommand chatCmd;
  private b.MenuCommand stopCmd;
  private b.MenuCommand leaveCmd;
  private b.MenuCommand readyCmd;
  private b.MenuCommand callCommand;
  private b.MenuCommand raiseCommand;
  private b.MenuCommand allInCommand;
  private b.MenuCommand foldCommand;
  private b.TextInputScreen chatBox;
  private b.TextInputScreen actionMenu;
  /**
   * Written by onBetRaised from its countdown argument; nothing in this class reads it.
   */
  public long roundTime = 0L;
  /**
   * Drawn centred above the community cards while phase is 1 and only when it is non-zero.
   */
  private long pot;
  public String roomId;
  private int mode = 1;
  /**
   * Static, so shared by all instances. Values assigned here: 1 not ready, 2 ready and waiting, 3
   * another player's turn, 4 local player's turn, 5 local player folded, 6 after onDeal, 7 after
   * onBetRaised, 0 after clears.
   */
  public static int stage;
  /**
   * 1 from onRoundStart until the next resetRound; paint draws the pot and community cards only in
   * that span.
   */
  public int phase = 0;
  private final b.InputBox inputField;
  /**
   * Keeps onExit from acting twice; onStateSync resets it to false.
   */
  public boolean exited;

  /**
   * Linear scan comparing playerId with each row's name; returns the first match, or null when
   * nothing matches or the list is empty. Callers that dereference the result without a null check
   * need the name to be present, and playerId itself must not be null because equals is called on
   * it.
   */
  private b.ItemState findPlayer(String playerId) {
      b.ItemState result = null;
      int index = 0;
      do {
        if (index >= this.players.size()) {
            break;
        }
        b.ItemState currentState = (b.ItemState) this.players.elementAt(index);
        if (playerId.equals(currentState.data.name)) {
            result = currentState;
            break;
        }
        ++index;
      } while (true);
      return result;
  }

  /**
   * Opens the chat box as an input dialog. For stop and raise it first sets the confirm action.
   * The raise match depends on the exact "2." prefix used for raiseCommand.
   */
  protected final void onCommand(String commandString) {
      // The looked-up row may be null; it is only handed to ApplyRangeAction, never dereferenced
      // here.
      b.ItemState currentState = this.findPlayer(this.selectedName);
      if (commandString.equals(b.Strings.stopLabel())) {
        this.chatBox.rightCommand = new b.MenuCommand(b.Strings.okLabel(), new b.ValidateValueAction(this));
      } else if (commandString.equals(new StringBuffer("2.").append(b.Strings.raiseLabel()).toString())) {
        this.chatBox.rightCommand = new b.MenuCommand(b.Strings.okLabel(), new b.ApplyRangeAction(this, currentState));
      }
      // Emptying the text first means every opening starts from a blank field rather than the
      // previous entry.
      this.chatBox.setText("");
      this.showMenu(this.chatBox);
  }

  public final void enterRoom(b.ChatUser[] roomPlayers, String roomIdValue, String defaultSelectedName) {
      // Rebuilds the room from scratch, so rows and cards from an earlier room are dropped and the
      // pot restarts at 0.
      this.players = new Vector();
      this.roomId = roomIdValue;
      this.pot = 0L;
      this.playerCount = roomPlayers.length;
      int k = 0;
      do {
        b.ItemState itemState;
        if (k >= this.playerCount) {
            break;
        }
        // Each row gets its own empty entries list, which onRoundStart and onDeal later fill with
        // CardView objects.
        itemState = new b.ItemState(this, roomPlayers[k]);
        itemState.entries = new Vector();
        this.players.addElement(itemState);
        // startTimer finds the row by name, so if two players share a name the countdown lands on
        // the first of them.
        this.startTimer(itemState.data.name, itemState.data.countdown);
        ++k;
      } while (true);
      this.selectedName = defaultSelectedName;
      // A stage of 7 set before entry is kept. Any other value is replaced by 1 or 2 from the
      // local player's ready flag, which requires the local user to be among roomPlayers.
      if (stage == 7) {
        stage = 7;
        this.updateCommands();
      } else {
        this.resolveStage();
      }
  }

  @Override
  public final void paint(Graphics graphics) {
      super.paint(graphics);
      // Each row is positioned, then drawn with its text, icon, cards and temporary labels; the
      // pot, community cards and waiting notice are drawn after the loop, on top of the rows.
      for (int index = 0; index < playerCount; index++) {
          b.ItemState playerRow = (b.ItemState) this.players.elementAt(index);
          int slotIndex = 0;
          // Despite its name, this holds the seat of the row being drawn; slotIndex ends as the
          // local user's seat after the inner scan.
          byte localPlayerVisualIndex = playerRow.data.seat;
          for (int cursor = 0; cursor < this.players.size(); cursor++) {
              b.ItemState scanned = (b.ItemState) this.players.elementAt(cursor);
              if (b.AppConfig.currentUser.equals(scanned.data.name)) {
                slotIndex = scanned.data.seat;
              }
          }
          // screen position of the seat, counted from the local player's seat
          int slot = (5 + localPlayerVisualIndex - slotIndex) % 5;
          // Example: local seat 3 and row seat 1 give (5 + 1 - 3) % 5 = 3, the top-left slot; the
          // local row always maps to 0. A result outside 0 to 4 matches no case and leaves the
          // row's earlier coordinates in place.
          switch (slot) {
              case 0: {
                  // minValue and maxValue serve as the row's x and y anchor. For slot 0 on a
                  // 240×320 screen, x = 60 - 30 = 30 and y = 320 - 106 + 32 - 16 = 230.
                  playerRow.minValue = (b.Screen.screenWidth >> 2) - 30;
                  playerRow.maxValue = b.Screen.screenHeight - b.Screen.screenHeight / 3 + 32 - 16;
                  break;
              }
              case 1: {
                  // The right-hand slots are placed from the name width, so the name ends 10
                  // pixels before the right edge.
                  playerRow.minValue = b.Screen.screenWidth - b.TextUtil.stringWidth(playerRow.data.name) - 10;
                  playerRow.maxValue = b.Screen.screenHeight - (b.Screen.screenHeight / 3 << 1) + 20;
                  break;
              }
              case 2: {
                  playerRow.maxValue = 17;
                  playerRow.minValue = b.Screen.screenWidth - b.TextUtil.stringWidth(playerRow.data.name) - 10;
                  break;
              }
              case 3: {
                  playerRow.maxValue = 17;
                  // The left-hand slots start one icon width in, because other players' icons are
                  // drawn to the left of the anchor.
                  playerRow.minValue = playerRow.icon.getWidth();
                  break;
              }
              case 4: {
                  playerRow.minValue = playerRow.icon.getWidth();
                  playerRow.maxValue = b.Screen.screenHeight - (b.Screen.screenHeight / 3 << 1) + 20 - 5;
                  break;
              }
          }

          graphics.setColor(0);
          // The icon is fetched again on every frame when the row has an avatar id; with -1 the
          // current icon is kept.
          if (playerRow.data.avatarId != -1) {
              playerRow.icon = b.ImageCache.getImage(playerRow.data.avatarId);
          }
          b.TextUtil.drawString(graphics, playerRow.data.message, playerRow.minValue + playerRow.x - 15, playerRow.maxValue + playerRow.y - 18, 2);
          if (playerRow.data.bet > 0L) {
              b.TextUtil.drawString(graphics, new StringBuffer("$").append(playerRow.data.bet).toString(), playerRow.minValue + 2, playerRow.maxValue - 13, 0);
          }
          // The local row uses its own layout: the icon sits left of the anchor plus the row
          // offset, and text lines start at the anchor's own y instead of 2 pixels higher.
          if (playerRow.data.name.equals(b.AppConfig.currentUser)) {
              if (stage == 2 && playerRow.data.ready) {
                  b.TextUtil.drawString(graphics, b.Strings.readyLabel(), playerRow.minValue + playerRow.x - playerRow.icon.getWidth(), playerRow.maxValue + 3 - b.TextUtil.fontHeight, 20);
              }
              graphics.drawImage(playerRow.icon, playerRow.minValue + playerRow.x - playerRow.icon.getWidth(), playerRow.maxValue + 3, 20);
              // Names longer than 10 characters are cut to their first 9, so an 11-character name
              // shows 9 characters and a 10-character name shows in full.
              if (playerRow.data.name.length() > 10) {
                  b.TextUtil.drawString(graphics, playerRow.data.name.substring(0, 9), playerRow.minValue + playerRow.x + 2, playerRow.maxValue, 0);
              } else {
                  b.TextUtil.drawString(graphics, playerRow.data.name, playerRow.minValue + playerRow.x + 2, playerRow.maxValue, 0);
              }
              b.TextUtil.drawString(graphics, new StringBuffer("$:").append(playerRow.data.money).toString(), playerRow.minValue + playerRow.x + 2, playerRow.maxValue + 12, 0);
              b.TextUtil.drawString(graphics, new StringBuffer("H:").append(playerRow.data.points).toString(), playerRow.minValue + playerRow.x + 2, playerRow.maxValue + 24, 0);
              if (playerRow.data.folded) {
                  b.RoomScreen.drawLabel(graphics, playerRow.minValue + playerRow.x + 2, playerRow.maxValue + 3, b.Strings.foldLabel());
              }
              // index holds the starting seconds from startTimer and timestamp holds its start
              // time. With index 20 and 7.5 s elapsed, the value becomes 20 - 7500 / 1000 = 13.
              // The result is written back into data.countdown, so once it stops being positive,
              // later frames no longer draw it.
              if (playerRow.data.countdown > 0) {
                  playerRow.data.countdown = playerRow.index - (int) (System.currentTimeMillis() - playerRow.timestamp) / 1000;
                  b.TextUtil.drawString(graphics, new StringBuffer().append(playerRow.data.countdown).toString(), playerRow.minValue + playerRow.x - playerRow.icon.getWidth() - 10, playerRow.maxValue, 0);
              }
          } else {
              if (stage == 2 && playerRow.data.ready) {
                  b.TextUtil.drawString(graphics, b.Strings.readyLabel(), playerRow.minValue - b.TextUtil.stringWidth(b.Strings.readyLabel()), playerRow.maxValue + playerRow.y - 2 - b.TextUtil.fontHeight, 20);
              }
              graphics.drawImage(playerRow.icon, playerRow.minValue - playerRow.icon.getWidth(), playerRow.maxValue + playerRow.y - 2, 20);
              if (playerRow.data.name.length() > 10) {
                  b.TextUtil.drawString(graphics, playerRow.data.name.substring(0, 9), playerRow.minValue + 2, playerRow.maxValue + playerRow.y - 2, 0);
              } else {
                  b.TextUtil.drawString(graphics, playerRow.data.name, playerRow.minValue + 2, playerRow.maxValue + playerRow.y - 2, 0);
              }
              b.TextUtil.drawString(graphics, new StringBuffer("$:").append(playerRow.data.money).toString(), playerRow.minValue + 2, playerRow.maxValue + playerRow.y + 8, 0);
              b.TextUtil.drawString(graphics, new StringBuffer("H:").append(playerRow.data.points).toString(), playerRow.minValue + 2, playerRow.maxValue + playerRow.y + 20, 0);
              if (playerRow.data.folded) {
                  b.RoomScreen.drawLabel(graphics, playerRow.minValue + 2, playerRow.maxValue + playerRow.y - 2, b.Strings.foldLabel());
              }
              // Same countdown computation as for the local row, drawn at a different spot.
              if (playerRow.data.countdown > 0) {
                  playerRow.data.countdown = playerRow.index - (int) (System.currentTimeMillis() - playerRow.timestamp) / 1000;
                  b.TextUtil.drawString(graphics, new StringBuffer().append(playerRow.data.countdown).toString(), playerRow.minValue + 10, playerRow.maxValue + playerRow.y - 10, 0);
              }
          }
          // Player cards always use mode 0, so each is drawn with drawHighlighted.
          b.RoomScreen.drawCards(graphics, playerRow.entries, 0);
          // the last action stays visible for three seconds
          if (3 - (int) ((System.currentTimeMillis() - playerRow.data.actionTime) / 1000L) > 0) {
              // Example: 1.4 s after actionTime the integer seconds are 1, and 3 - 1 = 2 keeps the
              // label; from 3 s on it disappears. resetRound's actionTime of 0 makes the elapsed
              // time huge, so no label shows.
              String text2 = "";
              // Action 0 shows follow, 1 shows raise with its amount, 3 shows all-in. Code 2 is
              // the fold code used by onPlayerStatus and updatePlayer, so it gets no label here;
              // folding appears through the folded flag instead.
              switch (playerRow.data.action) {
                  case 0: {
                      text2 = b.Strings.followLabel();
                      break;
                  }
                  case 1: {
                      text2 = new StringBuffer(String.valueOf(b.Strings.raiseLabel())).append(": ").append(playerRow.data.actionAmount).toString();
                      break;
                  }
                  case 2: {
                      break;
                  }
                  case 3: {
                      text2 = b.Strings.allInLabel();
                      break;
                  }
              }
              if (!text2.equals("")) {
                  b.RoomScreen.drawLabel(graphics, playerRow.minValue, playerRow.maxValue, text2);
              }
          }
          // The win display needs both stage 6 and bonusShown, both set by onDeal, and appears
          // only on rows with positive winnings.
          if (stage == 6 && bonusShown) {
              if (playerRow.data.winnings > 0L) {
                  String text = "";
                  // Ranks 1 to 9 map to labels from high card up to straight flush; any other
                  // value leaves text empty, which skips the rank box below.
                  switch (playerRow.data.handRank) {
                      case 1: {
                          text = b.Strings.highCardLabel();
                          break;
                      }
                      case 2: {
                          text = b.Strings.pairLabel();
                          break;
                      }
                      case 3: {
                          text = b.Strings.twoPairLabel();
                          break;
                      }
                      case 4: {
                          text = b.Strings.tripsLabel();
                          break;
                      }
                      case 5: {
                          text = b.Strings.straightLabel();
                          break;
                      }
                      case 6: {
                          text = b.Strings.flushLabel();
                          break;
                      }
                      case 7: {
                          text = b.Strings.fullHouseLabel();
                          break;
                      }
                      case 8: {
                          text = b.Strings.quadsLabel();
                          break;
                      }
                      case 9: {
                          text = b.Strings.straightFlushLabel();
                          break;
                      }
                  }
                  String text3 = "";
                  String text4 = new StringBuffer("+$").append(playerRow.data.winnings).toString();
                  // The "+$" amount sits at the anchor, and the win label and the rank are drawn
                  // below it at y + 7 and y + 20, with boxes sized from each text's width and
                  // ending near minValue + 37.
                  b.RoomScreen.drawLabel(graphics, playerRow.minValue, playerRow.maxValue, text4);
                  // 16711680 is 0xFF0000, red, the same box colour drawLabel uses.
                  graphics.setColor(16711680);
                  text3 = b.Strings.winLabel();
                  graphics.fillRoundRect(playerRow.minValue + 37 - b.TextUtil.stringWidth(text3) - 2, playerRow.maxValue + 7, b.TextUtil.stringWidth(text3) + 5, b.TextUtil.fontHeight + 1, 5, 5);
                  graphics.setColor(0);
                  b.TextUtil.drawString(graphics, text3, playerRow.minValue + 37, playerRow.maxValue + 7, 2);
                  if (!text.equals("")) {
                      graphics.setColor(b.Colors.palette[0]);
                      graphics.fillRoundRect(playerRow.minValue + 37 - b.TextUtil.stringWidth(text) - 2, playerRow.maxValue + 20, b.TextUtil.stringWidth(text) + 2, b.TextUtil.fontHeight + 1, 5, 5);
                      graphics.setColor(0);
                      b.TextUtil.drawString(graphics, text, playerRow.minValue + 37, playerRow.maxValue + 20, 2);
                  }
              }
          }
      }
      // The pot and the community cards appear only while a hand runs, and a zero pot is not
      // drawn.
      if (this.phase == 1) {
          if (this.pot != 0L) {
              String potText = new StringBuffer("$").append(this.pot).toString();
              // The pot is centred by subtracting half the text width from half the screen width.
              b.TextUtil.drawString(graphics, potText, (b.Screen.screenWidth >> 1) - (b.TextUtil.stringWidth(potText) >> 1), listOffsetY + b.CardView.offsetY, 0);
          }
          b.RoomScreen.drawCards(graphics, this.hand, 1);
      }
      // In stage 2 the local player is ready and waiting, and a fixed notice is drawn centred 10
      // pixels above the middle.
      if (stage == 2) {
          String startText = "Vui l\u00f2ng \u0111\u1ee3i!";
          b.TextUtil.drawString(graphics, startText, (b.Screen.screenWidth >> 1) - (b.TextUtil.stringWidth(startText) >> 1), (b.Screen.screenHeight >> 1) - 10, 0);
      }
  }

  @Override
  public final boolean handleInput(boolean[] d, boolean[] starts, int[] touchVec) {
      // No keys are handled here; all input goes to the base screen, whose focused item receives
      // it.
      return super.handleInput(d, starts, touchVec);
  }

  /**
   * Draws the text on a red rounded box that reaches one pixel beyond the text at x and y and is
   * the text width plus 3 wide; used for fold, action and winnings labels.
   */
  public static void drawLabel(Graphics graphics, int x, int y, String text) {
      int width = b.TextUtil.stringWidth(text) + 2;
      int height = b.TextUtil.fontHeight;
      graphics.setColor(16711680);
      graphics.fillRoundRect(x - 1, y - 1, width + 1, height + 1, 5, 5);
      graphics.setColor(0);
      b.TextUtil.drawString(graphics, text, x + 1, y, 0);
  }

  /**
   * Mode 1 draws each card with drawCard, as used for the community cards, and any other mode uses
   * drawHighlighted, as used for player rows. An empty list draws nothing, but the list itself
   * must be non-null.
   */
  public static void drawCards(Graphics graphics, Vector cards, int mode) {
      int offset;
      if (cards.size() > 0) {
          offset = 0;
          do {
              if (offset >= cards.size()) {
                  break;
              }
              if (mode == 1) {
                  ((b.CardView) cards.elementAt(offset)).drawCard(graphics);
              } else {
                  ((b.CardView) cards.elementAt(offset)).drawHighlighted(graphics);
              }
              ++offset;
          } while (true);
      }

    }

    public final void updateCommands() {
        // Leave is on the left key in every stage but 6, and chat is on the right in every stage
        // but 7. The centre key holds ready in 1, leaveCmd in 4 and stop in 7. A stage without a
        // case, such as 0, leaves the keys unchanged, so callers invoke this right after each
        // stage change.
        switch (stage) {
            case 1: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = this.readyCmd;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 2: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = null;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 3: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = null;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 4: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = this.leaveCmd;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 5: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = null;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 6: {
                this.leftCommand = null;
                this.centerCommand = null;
                this.rightCommand = this.chatCmd;
                break;
            }
            case 7: {
                this.leftCommand = this.mainCmd;
                this.centerCommand = this.stopCmd;
                this.rightCommand = null;
                break;
            }
        }
    }

    /**
     * countdown is the value paint shows and counts down, index keeps the starting seconds and
     * timestamp the start time that paint measures from. An unknown name is ignored.
     */
    private void startTimer(String playerId, int seconds) {
        b.ItemState itemState = this.findPlayer(playerId);
        if (itemState != null) {
            itemState.data.countdown = seconds;
            itemState.index = seconds;
            itemState.timestamp = System.currentTimeMillis();
        }
    }

    public static void setStage(int value) {
        stage = value;
    }

    /**
     * Only in stage 4, the local player's turn, a message with the fixed ids 4206 and 42 is
     * written in this order: room id, user name, money as long, score as int. The busy flag is set
     * in every stage, even when nothing is sent.
     */
    public final void reportScore(int score, long money) {
        if (stage == 4) {
            b.Message message = new b.Message(4206, 42);
            b.MessageWriter.writeString(this.roomId, message);
            b.MessageWriter.writeString(b.AppConfig.currentUser, message);
            b.MessageWriter.writeLong(money, message);
            b.MessageWriter.writeInt(score, message);
            b.MessageSender.send(message);
        }
        b.ScreenManager.getInstance().busy = true;
    }

    /**
     * Chooses stage 2 when the local user's row is ready, else 1. The local user must be among the
     * rows, since the findPlayer result is dereferenced directly.
     */
    private void resolveStage() {
        if (this.findPlayer(b.AppConfig.currentUser).data.ready) {
            stage = 2;
        } else {
            stage = 1;
        }
        this.updateCommands();
    }

    /**
     * Resets the state shared by all instances: stage 0, which updateCommands does not map, the
     * win display off, and listOffsetY 0 rather than the centred value that cinitclone computes.
     */
    public static void clears() {
        listOffsetY = 0;
        stage = 0;
        bonusShown = false;
    }

    public final void onExit(boolean closeRoom) {
      // exited is set on every path below, so only the first call after enterRoom or onStateSync
      // has any effect.
      if (this.exited) return;
      if (closeRoom) {
        // Outside stage 6 and with others present, leaving first shows a yes/no alert, and the two
        // actions handle the answer. exited is already set at this point, before the user replies.
        if (stage != 6) {
          if (this.players.size() > 1) {
            b.ScreenManager.getInstance().showAlertText(b.Strings.leaveConfirmLabel());
            b.ScreenManager.getInstance().leftAction = new b.MenuCommand(b.Strings.yesLabel(), new b.SaveFlagAction(this));
            b.ScreenManager.getInstance().centerAction = new b.MenuCommand(b.Strings.noLabel(), new b.CloseDisplayAction(this));
          } else {
            // Alone in the room, the flag is sent as true at once; in stage 6, or when closeRoom
            // is false, it is sent as false.
            b.MessageHelper.sendTextFlag(this.roomId, b.AppConfig.currentUser, true);
          }
        } else {
          b.MessageHelper.sendTextFlag(this.roomId, b.AppConfig.currentUser, false);
        }
      } else {
        b.MessageHelper.sendTextFlag(this.roomId, b.AppConfig.currentUser, false);
      }
      this.exited = true;
    }

    /**
     * Removes the first row with the name and resyncs playerCount; an unknown name changes
     * nothing. Removing the local user resets stage to 1 and asks ScreenManager to close the room,
     * passing selfRequested through.
     */
    private void removePlayer(String playerId, boolean selfRequested) {
        int index = -1;
        int i = 0;
        do {
            if (i >= this.players.size()) break;
            b.ItemState state = (b.ItemState) this.players.elementAt(i);
            if (playerId.equals(state.data.name)) {
                index = i;
                break;
            }
            ++i;
        } while (true);
        if (index != -1) {
            this.players.removeElementAt(index);
            this.playerCount = this.players.size();
            if (playerId.equals(b.AppConfig.currentUser)) {
                stage = 1;
                b.ScreenManager.getInstance().closeRoom(selfRequested);
            }
        }

    }

    public final void markReady(b.ChatUser[] states, String roomIdValue, String readyPlayer) {
        // readyPlayer is flagged first, and then each listed state overwrites the ready flags, so
        // a state saying false for readyPlayer wins. Ready players get countdown 0, which hides
        // their timer in paint. Every name involved must be among the rows.
        if (roomIdValue.equals(this.roomId)) {
            this.findPlayer(readyPlayer).data.ready = true;
            for (int index = 0; index < states.length; ++index) {
                b.ItemState item = this.findPlayer(states[index].name);
                item.data.ready = states[index].ready;
                if (item.data.ready) {
                    item.data.countdown = 0;
                }
            }

        }
    }

    public final void onRoundStart(b.ChatUser[] states, String roomIdValue, String readyPlayer, String dealerName,
                                   long dealerMoney, long pot, int countdown) {
        if (roomIdValue.equals(this.roomId)) {
            // readyPlayer may be absent from the room, but the dealer row must exist, since it is
            // dereferenced without a check.
            b.ItemState readyItem = this.findPlayer(readyPlayer);
            if (readyItem != null) {
                readyItem.data.ready = true;
            }
            b.ItemState dealerItem = this.findPlayer(dealerName);
            dealerItem.data.callAmount = dealerMoney;
            // A fresh community list drops the previous hand's cards, and phase 1 makes paint
            // start drawing the pot and those cards.
            this.hand = new Vector();
            this.phase = 1;
            this.selectedName = dealerName;
            this.pot = pot;
            this.applyPlayerState(states);
            // applyPlayerState has just zeroed every listed countdown, so the dealer's timer is
            // started after it; in the other order the dealer would show no timer.
            this.startTimer(dealerName, countdown);
            for (int playerIndex = 0; playerIndex < states.length; ++playerIndex) {
                b.ItemState playerItem = this.findPlayer(states[playerIndex].name);
                if (playerItem != null) {
                    if (playerItem.data.name.equals(b.AppConfig.currentUser)) {
                        // The local player's cards carry their values. Byte 27 gives suit 27 >> 2
                        // = 6 and flags 27 % 4 = 3. They are placed 10 pixels apart from 7 pixels
                        // right of the anchor and 15 below it, using the coordinates paint last
                        // assigned. Cards are appended to the row's entries without clearing them
                        // first.
                        for (int cardIndex = 0; cardIndex < playerItem.data.hand.length; ++cardIndex) {
                            b.CardView card = new b.CardView();
                            card.value = playerItem.data.hand[cardIndex];
                            card.suit = (byte) (playerItem.data.hand[cardIndex] >> 2);
                            card.flags = (byte) (playerItem.data.hand[cardIndex] % 4);
                            card.setPosition(playerItem.minValue + 1 + cardIndex * 10 + 6, playerItem.maxValue + 53 - 30 - 8);
                            card.highlighted = true;
                            playerItem.entries.addElement(card);
                        }
                    } else {
                        // Other players' cards get only a position and highlighted false; no
                        // value, suit or flags are set.
                        for (int cardIndex = 0; cardIndex < playerItem.data.hand.length; ++cardIndex) {
                            b.CardView card = new b.CardView();
                            card.setPosition(playerItem.minValue + 1 + cardIndex * 10 + 6, playerItem.maxValue + 53 - 30 - 8);
                            card.highlighted = false;
                            playerItem.entries.addElement(card);
                        }
                    }
                }
            }

            // The stage becomes 4 if the dealer is the local user, else 3.
            this.advanceStage();
        }

    }

    /**
     * Copies message, hand, bet and money for each listed player and zeroes their countdowns;
     * every name must be present, since the lookup result is not null-checked.
     */
    private void applyPlayerState(b.ChatUser[] states) {
        for (int index = 0; index < states.length; ++index) {
            b.ItemState item = this.findPlayer(states[index].name);
            item.data.message = states[index].message;
            item.data.hand = states[index].hand;
            item.data.bet = states[index].bet;
            item.data.money = states[index].money;
            item.data.countdown = 0;
        }
    }

    /**
     * selectedName decides the stage: 4 when it equals the local user, otherwise 3, including when
     * it is null.
     */
    private void advanceStage() {
        if (!b.AppConfig.currentUser.equals(this.selectedName)) {
            stage = 3;
        } else {
            stage = 4;
        }
        this.updateCommands();
    }

    /**
     * Stores chips as the player's money; if that player is the local user, the stage drops back
     * to 1, not ready, and the soft keys are remapped.
     */
    public final void setPlayerScore(String roomIdValue, String playerName, long chips) {
        if (roomIdValue.equals(this.roomId)) {
            b.ItemState item = this.findPlayer(playerName);
            item.data.money = chips;
            if (item.data.name.equals(b.AppConfig.currentUser)) {
                stage = 1;
                this.updateCommands();
            }
        }

    }

    public final void onDeal(String roomIdValue, byte[] cards, b.ChatUser[] states, long pot) {
        if (roomIdValue.equals(this.roomId)) {
            // The community cards are replaced by the final set before the per-player results are
            // applied.
            this.dealCards(cards);
            this.pot = pot;
            for (int index = 0; index < states.length; ++index) {
                b.ItemState item = this.findPlayer(states[index].name);
                if (item != null) {
                    item.data.winnings = states[index].winnings;
                    item.data.money = states[index].money;
                    item.data.points = states[index].points;
                    item.data.handRank = states[index].handRank;
                    item.data.hand = states[index].hand;
                    // Folded rows keep their existing entries; other rows are rebuilt face up from
                    // the hand array just copied, which must then be non-null.
                    if (!item.data.folded) {
                        item.entries.removeAllElements();
                        for (int cardIndex = 0; cardIndex < item.data.hand.length; ++cardIndex) {
                            b.CardView card = new b.CardView();
                            card.value = item.data.hand[cardIndex];
                            card.suit = (byte) (item.data.hand[cardIndex] >> 2);
                            card.flags = (byte) (item.data.hand[cardIndex] % 4);
                            card.highlighted = true;
                            card.setPosition(item.minValue + 1 + cardIndex * 10 + 6, item.maxValue + 53 - 30 - 8);
                            item.entries.addElement(card);
                        }
                    }
                    // All listed timers stop, since paint only counts down positive values.
                    item.data.countdown = 0;
                }
            }

            // bonusShown and stage 6 together turn on the win display in paint, and updateCommands
            // leaves only the chat key.
            bonusShown = true;
            stage = 6;
            this.updateCommands();
        }

    }

    private void dealCards(byte[] cards) {
        int index = 0;
        // The hand is created here when onRoundStart has not run yet.
        if (this.hand == null) {
            this.hand = new Vector();
        } else if (this.hand.size() != 0) {
            this.hand.removeAllElements();
        }
        do {
            if (index >= cards.length) break;
            b.CardView card = new b.CardView();
            card.value = cards[index];
            card.suit = (byte) (cards[index] >> 2);
            card.flags = (byte) (cards[index] % 4);
            // x centres the row. Because + binds tighter than >>, the whole sum of 10 per gap plus
            // CardView.offsetX is halved. Example: if screenWidth were 240 and offsetX 20, three
            // cards start at 120 - (40 >> 1) = 100, then 110 and 120.
            card.setPosition((b.Screen.screenWidth >> 1) - (10 * (cards.length - 1) + b.CardView.offsetX >> 1) + index * 10, listOffsetY);
            // Only the last card of the array is flagged selected; an empty array just leaves the
            // community list empty.
            if (index == cards.length - 1) {
                card.selected = true;
            }
            card.highlighted = true;
            this.hand.addElement(card);
            ++index;
        } while (true);

    }

    public final void onCardsDealt(String roomIdValue, String actorName, String bettingPlayer, long betAmount, byte[] newCards,
                                   int countdown) {
        if (roomIdValue.equals(this.roomId)) {
            // applyRoundInfo sets stage 3 or 4 first. setPlayerFolded runs after it and can
            // override that with 5 when actorName is the local user, so this order decides the
            // final stage.
            this.applyRoundInfo(bettingPlayer, betAmount, countdown);
            this.dealCards(newCards);
            this.setPlayerFolded(actorName);
            b.ScreenManager.getInstance().hidePopup();
        }

    }

    public final void onPlayerChanged(String roomIdValue, String actorName, String bettingPlayer, long betAmount, int countdown) {
        if (roomIdValue.equals(this.roomId)) {
            // Same turn update as onCardsDealt, without touching the community cards.
            this.applyRoundInfo(bettingPlayer, betAmount, countdown);
            this.setPlayerFolded(actorName);
            b.ScreenManager.getInstance().hidePopup();
        }

    }

    /**
     * The actor is removed rather than folded. If it is the local user, removePlayer sets stage 1
     * and closes the room after the turn and cards were updated.
     */
    public final void onRoundEnd(String roomIdValue, String actorName, String bettingPlayer, long betAmount, byte[] cards, int countdown, boolean remove) {
        if (roomIdValue.equals(this.roomId)) {
            this.applyRoundInfo(bettingPlayer, betAmount, countdown);
            this.dealCards(cards);
            this.removePlayer(actorName, remove);
        }

    }

    public final void onPlayerLeft(String roomIdValue, String playerName, boolean remove) {
        if (roomIdValue.equals(this.roomId)) {
            // Only the room id check guards this; the removal logic is in removePlayer.
            this.removePlayer(playerName, remove);
        }

    }

    public final void onPlayerPassed(String roomIdValue, String playerName) {
        if (roomIdValue.equals(this.roomId)) {
            // Marks the player folded without moving the turn, then hides any popup.
            this.setPlayerFolded(playerName);
            b.ScreenManager.getInstance().hidePopup();
        }

    }

    /**
     * The name must be present. For the local user, its own cards are dimmed and the stage becomes
     * 5, which leaves only leave and chat keys.
     */
    private void setPlayerFolded(String playerName) {
        b.ItemState item = this.findPlayer(playerName);
        item.data.folded = true;
        if (item.data.name.equals(b.AppConfig.currentUser)) {
            for (int index = 0; index < item.entries.size(); ++index) {
                ((b.CardView) item.entries.elementAt(index)).highlighted = false;
            }
            stage = 5;
            this.updateCommands();
        }

    }

    public final void onPlayerTimeout(String roomIdValue, String actorName, String bettingPlayer, long betAmount, int countdown, boolean remove) {
        if (roomIdValue.equals(this.roomId)) {
            // Moves the turn to bettingPlayer first, then removes the timed-out actor, possibly
            // closing the room if it is the local user.
            this.applyRoundInfo(bettingPlayer, betAmount, countdown);
            this.removePlayer(actorName, remove);
        }

    }

    /**
     * The betting player's row must exist. selectedName is assigned before advanceStage because
     * advanceStage reads it to choose stage 3 or 4.
     */
    private void applyRoundInfo(String bettingPlayer, long betAmount, int countdown) {
        this.findPlayer(bettingPlayer).data.callAmount = betAmount;
        this.selectedName = bettingPlayer;
        this.startTimer(bettingPlayer, countdown);
        this.advanceStage();
    }

    public final void onBetRaised(String targetName, String betText, long countdown, long pot, int bet) {
        // Ignored unless the target is the local user.
        if (b.AppConfig.currentUser.equals(targetName)) {
            b.ScreenManager.getInstance().showNotify(betText, (Image) null, 1);
            // resetRound runs before points and the timer are set, so it cannot clear them. The
            // pot argument is stored as points, countdown as roundTime, and bet is used as the
            // timer's seconds.
            this.resetRound();
            b.ItemState item = this.findPlayer(targetName);
            item.data.points = pot;
            this.roundTime = countdown;
            this.startTimer(targetName, bet);
            // Stage 7 shows leave and stop and removes the chat key.
            stage = 7;
            this.updateCommands();
        }

    }

    public final void onStateSync(String roomIdValue, b.ChatUser[] states) {
        if (roomIdValue.equals(this.roomId)) {
            // Clearing exited lets onExit act again for this room.
            this.exited = false;
            for (int index = 0; index < states.length; ++index) {
                b.ItemState item = this.findPlayer(states[index].name);
                if (item != null) {
                    item.data.money = states[index].money;
                    item.data.seat = states[index].seat;
                    item.data.points = states[index].points;
                    item.data.ready = states[index].ready;
                    item.data.avatarId = states[index].avatarId;
                    item.data.countdown = states[index].countdown;
                    // The timer restarts from the synced countdown. resetRound below does not
                    // touch countdown, index or timestamp, so these timers survive it.
                    this.startTimer(item.data.name, item.data.countdown);
                }
            }

            this.resetRound();
            // The stage is rederived from the local player's freshly synced ready flag.
            this.resolveStage();
        }

    }

    /**
     * This returns every row to its pre-hand state. cards is set to null, so code that iterates
     * data.hand must not run again before new cards arrive.
     */
    private void resetRound() {
        // phase 0 stops paint from drawing the pot and the community cards; the community list
        // itself is kept until the next dealCards empties it.
        this.phase = 0;
        for (int index = 0; index < this.players.size(); ++index) {
            b.ItemState item = (b.ItemState) this.players.elementAt(index);
            item.entries.removeAllElements();
            // An actionTime of 0 ensures the three-second action label does not show.
            item.data.actionTime = 0L;
            item.data.message = "";
            item.data.bet = 0L;
            item.data.actionAmount = 0L;
            item.data.callAmount = 0L;
            item.data.winnings = 0L;
            item.data.folded = false;
            item.data.revealed = false;
            item.data.action = 0;
            item.data.handRank = 0;
            item.data.hand = null;
        }

        this.pot = 0L;
    }

    public final void onPlayerStatus(String roomIdValue, String playerName, int status) {
        if (roomIdValue.equals(this.roomId)) {
            b.ItemState item = this.findPlayer(playerName);
            // The status becomes the action code, but actionTime is not updated, so paint shows an
            // action label only if actionTime was already recent.
            item.data.action = status;
            if (item.data.action == 2) {
                this.setPlayerFolded(playerName);
            }
        }

    }

    public final void onFullSync(String roomIdValue, String playerName, long bet, String actorName, long amount, byte[] cards, long money, int remain, long time, long pot,
                                 int countdown) {
        if (roomIdValue.equals(this.roomId)) {
            // The arguments go positionally into updatePlayer's chips, bet, status and time
            // parameters. This bet value becomes data.money, money becomes data.bet, remain
            // becomes the action code and time the action amount.
            this.updatePlayer(playerName, bet, money, remain, time);
            b.ItemState actorItem = this.findPlayer(actorName);
            actorItem.data.callAmount = amount;
            // The community cards are replaced before the turn moves to actorName and the stage is
            // recomputed.
            this.dealCards(cards);
            this.selectedName = actorName;
            this.pot = pot;
            this.startTimer(actorName, countdown);
            this.advanceStage();
        }

    }

    public final void onSync(String roomIdValue, String playerName, long bet, String playerName2, long playerBet, long money, int status, long time, long pot, int countdown) {
        if (roomIdValue.equals(this.roomId)) {
            // As in onFullSync, bet fills updatePlayer's chips slot and money its bet slot, and
            // status becomes the action code.
            this.updatePlayer(playerName, bet, money, status, time);
            b.ItemState actorItem = this.findPlayer(playerName2);
            actorItem.data.callAmount = playerBet;
            this.selectedName = playerName2;
            this.pot = pot;
            this.startTimer(playerName2, countdown);
            this.advanceStage();
        }

    }

    /**
     * The name must be present. time is stored as actionAmount, which paint shows as the raise
     * amount for action 1. Setting actionTime to now starts the three-second action label, and
     * action 2 also folds the player.
     */
    private void updatePlayer(String playerName, long chips, long bet, int status, long time) {
        b.ItemState item = this.findPlayer(playerName);
        item.data.money = chips;
        item.data.bet = bet;
        item.data.action = status;
        item.data.actionAmount = time;
        item.data.countdown = 0;
        item.data.actionTime = System.currentTimeMillis();
        if (item.data.action == 2) {
            this.setPlayerFolded(playerName);
        }
    }

    /**
     * These static accessors give other classes in the package access to the private chat box,
     * action menu and betting menu.
     */
    static b.TextInputScreen getChatBox(RoomScreen screen) {
        return screen.chatBox;
    }

    static b.TextInputScreen getActionMenu(RoomScreen screen) {
        return screen.actionMenu;
    }

    static b.Menu getMenu(RoomScreen screen) {
        return screen.menu;
    }
}
