/*
 * Holds a grid game screen's state in static fields and draws it. The constructor gives each
 * player a 6 by 6 grid, rotates the list so the logged-in user's entry comes first and becomes
 * currentItem, and numbers the entries. handleKey moves a cursor over that grid in 23-pixel steps.
 * Through code 16 it picks a start cell and then an end cell, sending both as a message. paint
 * draws the players, a countdown while playing is set, the drag start marker and the cursor, all
 * read from the shared static fields.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Config extends BaseScreen {
  public static long userId;
  public static Vector players;
  public static boolean started;
  public static boolean dealt;
  public static boolean playing;
  public static int countdownSeconds;
  private static ChatUser currentItem;
  private int timerX;
  private int timerY;
  /**
   * The cursor is in pixels from ChatUser.baseX/baseY, moving in 23-pixel steps; cinitclone puts
   * it on the first cell and clears puts it at 0, 0.
   */
  private static int cursorX;
  private static int cursorY;
  public static boolean dragging;
  private int dragStartX;
  private int dragStartY;
  /**
   * Slot 0 takes the grid value at the start cell and slot 1 the value at the end cell; cinitclone
   * fills both with -1, and the array is null after clears until cinitclone runs again.
   */
  public static int[] selection;
  public static int startTime;
  private static int elapsed;

  public static void cinitclone() {
    playing = false;
    cursorX = ChatUser.baseX;
    cursorY = ChatUser.baseY;
    selection = new int[]{-1, -1};
  }

  public Config(long userId, String[] names, long[] times, boolean[] flags,
      int[] ranks) {
    CardView.loadImages();
    // shift counts are taken modulo 32
    this.timerX = Screen.screenWidth - 30 >> -37;
    this.timerY = Screen.screenHeight - 30 - Screen.contentY - ScreenManager.fsTop >> -18;
    playing = false;

    this.userId = userId;
    this.players = new Vector();

    // names sets the count, so times, flags and ranks must each be at least as long, or indexing
    // throws ArrayIndexOutOfBoundsException.
    for (byte index = 0; index < names.length; index++) {
      ChatUser item = new ChatUser();
      item.name = names[index];
      item.money = times[index];
      item.ready = flags[index];
      item.level = ranks[index];
      // Each grid is indexed [row][column], matching the (cursorY, cursorX) lookups in handleKey.
      item.grid = new int[6][6];
      this.players.addElement(item);
    }

    this.players = rotateToCurrent(this.players);

    for (byte index = 0; index < this.players.size(); index++) {
      ChatUser item = (ChatUser) this.players.elementAt(index);
      item.setIndex(index);
    }
  }

  // Moves entries to the end until the logged-in user's entry comes first.
  private static Vector rotateToCurrent(Vector items) {
    // Precondition: items is non-empty and holds an entry whose name equals AppConfig.userName;
    // the passed vector is reordered and returned.
    while (true) {
      ChatUser item;
      while ((item = (ChatUser) items.elementAt(0)).name.equals(AppConfig.userName)) {
        currentItem = item;
        return items;
      }
      items.removeElement(item);
      items.addElement(item);
    }
  }

  public static ChatUser getCurrentItem() {
    return currentItem;
  }

  public final boolean handleKey(int range) {
    boolean flag = true;
    // Codes 12 and 13 move the cursor one row whether or not playing is set, and return true.
    // Codes 14 and 15 move one column only while playing, returning false unless clamped at an
    // edge.
    switch (range) {
      case 12:
        cursorY -= 23;
        if (cursorY < ChatUser.baseY) {
          cursorY = ChatUser.baseY;
        }
        break;
      case 13:
        cursorY += 23;
        // 115 is five 23-pixel steps, so the cursor covers six rows: base + 115 gives row 115 / 23
        // = 5, the last grid index.
        if (cursorY > 115 + ChatUser.baseY) {
          cursorY = 115 + ChatUser.baseY;
        }
        break;
      case 14:
        if (playing) {
          cursorX -= 23;
          if (cursorX < ChatUser.baseX) {
            cursorX = ChatUser.baseX;
            flag = true;
          } else {
            flag = false;
          }
        }
        break;
      case 15:
        if (playing) {
          cursorX += 23;
          if (cursorX > 115 + ChatUser.baseX) {
            cursorX = 115 + ChatUser.baseX;
            flag = true;
          } else {
            flag = false;
          }
        }
        break;
      case 16:
        if (playing) {
          ChatUser item = currentItem;
          // The cell index is (pixel - base) / 23, so cursorX = baseX + 46 is column 2. The first
          // branch runs while a drag is in progress, or when the cell under the cursor holds -1.
          // It records the end value and sends the move.
          if (dragging
              || item.grid[(cursorY
                  - ChatUser.baseY) / 23][(cursorX
                  - ChatUser.baseX) / 23] == -1) {
            this.selection[1] =
                item.grid[(cursorY
                    - ChatUser.baseY) / 23][(cursorX
                    - ChatUser.baseX) / 23];
            this.dragging = false;
            String userName = GameLobbyScreen.currentUser;
            int startX = (this.dragStartX
                - ChatUser.baseX) / 23;
            int startY = (this.dragStartY
                - ChatUser.baseY) / 23;
            int endX = (cursorX
                - ChatUser.baseX) / 23;
            int endY = (cursorY
                - ChatUser.baseY) / 23;
            // The payload order is: user name, start column, start row, end column, end row. The
            // start cell comes from the drag start and the end cell from the current cursor.
            Message msg = new Message(4711, 47);
            MessageWriter.writeString(userName, msg);
            MessageWriter.writeInt(startX, msg);
            MessageWriter.writeInt(startY, msg);
            MessageWriter.writeInt(endX, msg);
            MessageWriter.writeInt(endY, msg);
            MessageSender.send(msg);
          } else {
            // Starts a drag: the start pixel position and its grid value are kept until the next
            // code 16 press.
            this.dragStartX = cursorX;
            this.dragStartY = cursorY;
            this.selection[0] =
                item.grid[(cursorY
                    - ChatUser.baseY) / 23][(cursorX
                    - ChatUser.baseX) / 23];
            this.dragging = true;
          }
          flag = false;
        }
        break;
    }

    return flag;
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.drawString(
        new StringBuffer().append(Strings.balanceLabel()).append(this.userId)
            .toString(), 0, 0 - TextUtil.fontHeight, 0);
    for (byte index = 0; index < players.size(); index++) {
      ChatUser item = (ChatUser) players.elementAt(index);
      if (item != null) {
        if (this.dragging) {
          ChatUser.drawCursor(g, this.dragStartX,
              this.dragStartY, 1);
        }
        if (this.playing) {
          // Whole seconds since startTime; startTime must come from the same expression for the
          // difference to count. With countdownSeconds 30 and elapsed 12 the text is 18, and
          // nothing is drawn once the value would be negative.
          elapsed =
              (int) System.currentTimeMillis() / 1000
                  - startTime;
          if (countdownSeconds - elapsed >= 0) {
            g.drawString(
                String
                    .valueOf(countdownSeconds - elapsed),
                this.timerX,
                this.timerY, 0);
          }
          item.drawTimer(g, item.timer);
        }
        item.drawNormal(g);
      }
    }
    // A second pass draws the highlight and cursor after every player has been drawn, so they land
    // on top; the current user is matched by name.
    for (byte index = 0; index < players.size(); index++) {
      ChatUser item = (ChatUser) players.elementAt(index);
      if ((this.playing)
          && item.name.equals(currentItem.name)) {
        item.drawHighlight(g);
        ChatUser.drawCursor(g, cursorX,
            cursorY, 0);
      }
      // Marked entries are drawn again at their mark position, 5 pixels higher.
      if (item.marked) {
        item.drawAt(g, item.markX,
            item.markY - 5);
      }
    }
  }

  public final void update() {
  }

  public static void clears() {
    userId = 0L;
    players = null;
    started = false;
    dealt = false;
    playing = false;
    currentItem = null;
    countdownSeconds = 0;
    cursorX = 0;
    cursorY = 0;
    dragging = false;
    selection = null;
    startTime = 0;
    elapsed = 0;
  }

  static {
    Static.regClass(33);
    cinitclone();
  }
}
