/*
 * Shows a result list with an options menu, a Next command, an Exit command, and a six-character
 * input bar shown on demand. pendingCount is static and taken from the selected entry's score at
 * construction. ResultNextCommand reads it to choose between sending a turn request through
 * updateTurn and showing a notice.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Screen {
  ListPanel board;
  ListItem turnInfo;
  public long timeLeft = 0L;
  public static long pendingCount;
  private TextInputScreen menu;

  static {
    Static.regClass(21);
    cinitclone();
  }

  public static void cinitclone() {
    pendingCount = 0L;
  }

  public ResultScreen(ListItem[] items, long timeLeft) {
    title = Strings.resultTitle();
    this.timeLeft = timeLeft;
    board = new ListPanel(items);
    addItem(board);
    focus(board);
    turnInfo = board.getSelected();
    pendingCount = turnInfo.score;
    menu = new TextInputScreen("", 6, 1);
    menu.setInputMode(1);
    menu.showFocus = false;
    menu.setCursorColor(Colors.cursor());
    menu.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
    Vector vector;
    (vector = new Vector()).addElement(new MenuCommand(Strings.enterCode(), new ResultRefreshCommand(this)));
    vector.addElement(new MenuCommand(Strings.reset(), new ResultOkCommand(this)));
    vector.addElement(new MenuCommand(Strings.share(), new ResultShareCommand(this)));
    // This local menu is the option list opened by the left key, not the input-bar field.
    Menu menu = new Menu(vector);
    leftCommand = new MenuCommand(Strings.menu(), new ResultListCommand(this, menu));
    centerCommand = new MenuCommand(Strings.next(), new ResultNextCommand(this));
    rightCommand = new MenuCommand(Strings.exit(), new ResultNewGameCommand(this));
  }

  /**
   * Adds the input bar with empty text and Submit and OK keys, then focuses it.
   */
  public final void showCodeInput() {
    menu.rightCommand = new MenuCommand(Strings.submit(), new SubmitCodeAction(this));
    menu.leftCommand = new MenuCommand(Strings.ok(), new ShowBoardAction(this));
    menu.setText("");
    menu.showFocus = true;
    addItem(menu);
    focus(menu);
  }

  public final void closeMenu(TextInputScreen input) {
    removeItem(input);
    input.showFocus = false;
  }

  public final void showBoard(ListPanel list) {
    focus(list);
  }

  /**
   * Sends the selected entry's name, the current user, pendingCount, its score and its best score,
   * in that order. It then stores the score and best score on the ScreenManager.
   */
  public final void updateTurn() {
    turnInfo = board.getSelected();
    String name = turnInfo.name;
    String user = AppConfig.currentUser;
    long pending = pendingCount;
    long score = turnInfo.score;
    long bestScore = turnInfo.bestScore;
    Message message = new Message(4202, 42);
    MessageWriter.writeString(name, message);
    MessageWriter.writeString(user, message);
    MessageWriter.writeLong(pending, message);
    MessageWriter.writeLong(score, message);
    MessageWriter.writeLong(bestScore, message);
    MessageSender.send(message);
    ScreenManager.getInstance().lastTimeB = bestScore;
    ScreenManager.getInstance().lastTimeA = score;
  }

  public static void startNewGame() {
    ScreenManager.getInstance().showNotify(Strings.noTurnMessage(), null, 1);
  }

  public final void paint(Graphics graphics) {
    super.paint(graphics);
  }

  public final boolean handleInput(boolean[] pressed, boolean[] held, int[] codes) {
    if (menu.isFocused()) {
      // While the input bar has focus, presses of keys 12 and 13 are cleared before the base class
      // sees them.
      for (int key = 0; key < 21; key++) {
        if (pressed[key] && (key == 12 || key == 13)) {
          pressed[key] = false;
        }
      }
    }
    return super.handleInput(pressed, held, codes);
  }

  static TextInputScreen getMenu(ResultScreen screen) {
    return screen.menu;
  }
  /**
   * Resets pendingCount to 0, as cinitclone does.
   */
  public static void clears() {
    pendingCount = 0L;
  }
}
