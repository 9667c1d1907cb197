/*
 * Runs a 9x9 board game with players, a grid of blocking pieces, a cursor and a selected piece;
 * update animates it and handleKey drives it. The game id, player list and board geometry are
 * static, so Piece.draw reads the current board's values, and clears resets them. setPieces must
 * run first: it sets active and builds the grid and the Piece list. Until then paint shows only
 * names and grid lines, and handleKey passes every key through. A move selects a piece and then an
 * empty cell; a breadth-first search checks that the cell is reachable before the move is sent as
 * a message.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GoBoard extends BaseScreen {
  public static Vector players;
  public static long gameId;
  private static ChatUser currentPlayer;
  public static boolean active;
  /**
   * cellSize, boardX and boardY are read by Piece.draw to place pieces.
   */
  public static int cellSize;
  public static int boardX;
  public static int boardY;
  private int boardSize;
  private int cursorRow;
  private int cursorCol;
  /**
   * selectedFrom holds the row and selectedFromCol the column of the selected piece; selectedFrom
   * is -1 when nothing is selected.
   */
  private int selectedFrom;
  private int selectedFromCol;
  private Piece selectedPiece;
  private int pieceTotal;
  private Vector pieces;
  /**
   * grid[row][col] holds the type of a blocking piece (a type above 7), or 0 for a free cell.
   */
  private byte[][] grid;
  public int turn;

  static {
    Static.regClass(20);
    cinitclone();
  }

  public static void cinitclone() {
    active = false;
  }

  public GoBoard(long gameId, int playerCount, String[] names, boolean[] statuses, long[] values, int[] counts, int[] extras) {
    GoBoard.gameId = gameId;
    active = false;
    players = new Vector();
    for (byte idx = 0; idx < playerCount; idx++) {
      ChatUser player;
      (player = new ChatUser()).name = names[idx];
      player.money = values[idx];
      player.ready = statuses[idx];
      player.level = counts[idx];
      // Players not yet ready start their timer from extras.
      if (!statuses[idx]) {
        player.setTimer(extras[idx]);
      }
      players.addElement(player);
    }
    boardX = 5;
    boardY = 30;
    // Nine cells fill the width less 20 pixels; e.g. width 176 gives (176 - 10 - 10) / 9 = 17 and
    // a 153-pixel board.
    cellSize = (Screen.screenWidth - 2 * boardX - 10) / 9;
    boardSize = cellSize * 9;
    cursorRow = 4;
    cursorCol = 4;
    selectedFrom = -1;
    selectedPiece = null;
  }

  /**
   * Returns and caches the first player named AppConfig.currentUser, or null if none matches.
   */
  public static ChatUser findCurrentPlayer() {
    for (byte idx = 0; idx < players.size(); idx++) {
      ChatUser player;
      if ((player = (ChatUser) players.elementAt(idx)).name.equals(AppConfig.currentUser)) {
        currentPlayer = player;
        return player;
      }
    }
    return null;
  }

  public final void setPieces(byte[] types, byte[] positions) {
    active = true;
    grid = new byte[9][9];
    for (int row = 0; row < 9; row++) {
      for (int col = 0; col < 9; col++) {
        grid[row][col] = (byte)0;
      }
    }
    pieces = new Vector();
    // types and positions are parallel arrays. Every piece is listed and drawn, but only types
    // above 7 go into the grid, so only they block paths and can be picked by pieceAt.
    for (int i = 0; i < types.length; i++) {
      Piece piece = new Piece(types[i], positions[i]);
      pieces.addElement(piece);
      if (types[i] > 7) {
        grid[positions[i] / 9][positions[i] % 9] = types[i];
      }
    }
    pieceTotal = pieces.size();
  }

  public final void paint(Graphics graphics) {
    graphics.setColor(0);
    graphics.drawString(new StringBuffer(String.valueOf(Strings.gameIdPrefix())).append(gameId).toString(), 0, -15, 0);
    for (byte idx = 0; idx < players.size(); idx++) {
      ChatUser player;
      if ((player = (ChatUser) players.elementAt(idx)) != null) {
        player.paint(graphics, idx);
        // Even indexes go down the left side at idx * fontHeight / 2 (index 2 sits one font height
        // down); index 1 sits top right and other odd indexes one line lower on the right.
        if (idx % 2 == 0) {
          graphics.drawString(player.name, 0, idx * TextUtil.fontHeight / 2, 0);
        } else if (idx == 1) {
          graphics.drawString(player.name, Screen.screenWidth - TextUtil.stringWidth(player.name) - 10, 0, 0);
        } else {
          graphics.drawString(player.name, Screen.screenWidth - TextUtil.stringWidth(player.name) - 10, TextUtil.fontHeight, 0);
        }
      }
    }
    graphics.setColor(0);
    // Ten lines in each direction bound nine cells.
    for (int line = 0; line < 10; line++) {
      graphics.drawRect(boardX + line * cellSize, boardY, 0, boardSize);
      graphics.drawRect(boardX, boardY + line * cellSize, boardSize, 0);
    }
    if (active) {
      graphics.setColor(16711680);
      // The cursor box takes its x from cursorRow and its y from cursorCol, matching how
      // Piece.draw maps row and column.
      graphics.drawRect(boardX + cellSize * cursorRow, boardY + cellSize * cursorCol, cellSize, cellSize);
      drawPieces(graphics);
    }
  }

  private void drawPieces(Graphics graphics) {
    for (int i = 0; i < pieceTotal; i++) {
      ((Piece) pieces.elementAt(i)).draw(graphics);
    }
  }

  /**
   * Returns false when the key was used and true to let the caller handle it; every key passes
   * through while inactive. Keys 12 to 15 move the cursor with wrap-around, e.g. cursorCol 0
   * stepped down becomes 8.
   */
  public final boolean handleKey(int key) {
    boolean passThrough = true;
    if (active) {
      switch (key) {
        case 12:
          cursorCol--;
          if (cursorCol < 0) {
            cursorCol = 8;
          }
          passThrough = false;
          break;
        case 13:
          cursorCol++;
          if (cursorCol > 8) {
            cursorCol = 0;
          }
          passThrough = false;
          break;
        case 14:
          cursorRow--;
          if (cursorRow < 0) {
            cursorRow = 8;
          }
          passThrough = false;
          break;
        case 15:
          cursorRow++;
          if (cursorRow > 8) {
            cursorRow = 0;
          }
          passThrough = false;
          break;
        case 16:
          Piece piece;
          // Key 16 on a piece selects it. On an empty cell with a piece selected it tries a move.
          // On an empty cell with nothing selected it does nothing.
          if ((piece = pieceAt(9 * cursorRow + cursorCol)) == null) {
            if (selectedFrom >= 0 && selectedPiece != null) {
              // breadth-first search over free cells from the cursor to the selected piece
              byte[][] blocked = grid;
              int startRow = cursorRow;
              int startCol = cursorCol;
              int targetRow = selectedFrom;
              int targetCol = selectedFromCol;
              byte[][] parentRow = new byte[9][9];
              byte[][] parentCol = new byte[9][9];
              // Each cell is queued at most once, so 81 slots suffice and the byte head and tail
              // stay within 0 to 80.
              byte[] queueRow = new byte[81];
              byte[] queueCol = new byte[81];
              // Directions 0 to 3 step row +1, column +1, row -1 and column -1.
              byte[] rowStep = new byte[4];
              rowStep[0] = 1;
              rowStep[2] = -1;
              byte[] colStep = new byte[4];
              colStep[1] = 1;
              colStep[3] = -1;
              byte head = 0;
              byte tail = 0;
              for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                  // -1 marks an unvisited cell; the start gets -2 so it is never queued again.
                  parentRow[r][c] = (byte)-1;
                }
              }
              queueRow[0] = (byte) startRow;
              queueCol[0] = (byte) startCol;
              parentRow[startRow][startCol] = (byte)-2;
              boolean found = false;
              while (head <= tail) {
                byte curRow = queueRow[head];
                byte curCol = queueCol[head];
                head++;
                int dir = 0;
                while (dir < 4) {
                  byte nextRow = (byte) (curRow + rowStep[dir]);
                  byte nextCol = (byte) (curCol + colStep[dir]);
                  // The target is tested before bounds and blocking, because the selected piece
                  // itself sits on a blocked cell. Example: piece at (4,4), cursor at (4,6), (4,5)
                  // free; (4,5) is queued from the start, and from it step 3 reaches (4,4).
                  if (nextRow == targetRow && nextCol == targetCol) {
                    parentRow[targetRow][targetCol] = curRow;
                    parentCol[targetRow][targetCol] = curCol;
                    found = true;
                    break;
                  }
                  byte checkCol = nextCol;
                  boolean inside = (nextRow >= 0 && nextRow < 9 && checkCol >= 0 && checkCol < 9);
                  // Only cells with a grid value of 0 or less can be passed through.
                  if (inside && parentRow[nextRow][nextCol] == -1 && blocked[nextRow][nextCol] <= 0) {
                    tail++;
                    queueRow[tail] = nextRow;
                    queueCol[tail] = nextCol;
                    parentRow[nextRow][nextCol] = curRow;
                    parentCol[nextRow][nextCol] = curCol;
                  }
                  dir++;
                }
                if (found) {
                  break;
                }
              }
              // On success the Piece and the grid both move before the message is built. With no
              // path nothing changes and the piece stays selected.
              if (found) {
                selectedPiece.setPosition(9 * cursorRow + cursorCol);
                grid[cursorRow][cursorCol] = selectedPiece.getType();
                grid[selectedFrom][selectedFromCol] = (byte)0;
                // The move goes to the server as table id, from cell, to cell (cell = 9 * row + col).
                Message move = new Message(4606, 46);
                MessageWriter.writeString(GameLobbyScreen.roomId, move);
                MessageWriter.writeInt(9 * selectedFrom + selectedFromCol, move);
                MessageWriter.writeInt(9 * cursorRow + cursorCol, move);
                MessageSender.send(move);
                selectedFrom = -1;
                selectedPiece.setSelected(false);
                selectedPiece = null;
              }
            }
          } else {
            selectedFrom = cursorRow;
            selectedFromCol = cursorCol;
            selectedPiece = piece;
            selectedPiece.setSelected(true);
          }
          passThrough = false;
      }
    }
    return passThrough;
  }

  /**
   * Finds the blocking piece (type above 7) at cell index 9 * row + col; pieces of other types are
   * ignored.
   */
  private Piece pieceAt(int index) {
    for (int i = 0; i < pieceTotal; i++) {
      Piece piece;
      if ((piece = (Piece) pieces.elementAt(i)).getType() > 7 && piece.getPosition() == index) {
        return piece;
      }
    }
    return null;
  }

  /**
   * Advances the selected piece's bounce and calls tick on every player, once per call.
   */
  public final void update() {
    if (active && selectedPiece != null) {
      selectedPiece.tick();
    }
    for (byte idx = 0; idx < players.size(); idx++) {
      ChatUser p;
      if ((p = (ChatUser) players.elementAt(idx)) != null) {
        p.tick();
      }
    }
  }

  /**
   * Marks listed players ready when their flag is set, stops their timer and, for the local player,
   * clears the Ready command.
   */
  public static void updatePlayers(int count, String[] names, boolean[] flags) {
    for (int i = 0; i < players.size(); i++) {
      ChatUser player = (ChatUser) players.elementAt(i);
      for (int j = 0; j < count; j++) {
        // For each player, the first entry with a matching name and a set flag applies; an entry
        // whose flag is unset changes nothing.
        if (names[j].equals(player.name) && flags[j]) {
          player.ready = true;
          if (player.name.equals(AppConfig.currentUser)) {
            GameLobbyScreen.instance.centerCommand = null;
          }
          player.setTimer(0);
          break;
        }
      }
    }
  }

  /**
   * Resets all static board state. players becomes null, so a new GoBoard must be built before the
   * static methods that walk it run again.
   */
  public static void clears() {
    players = null;
    gameId = 0L;
    currentPlayer = null;
    active = false;
    cellSize = 0;
    boardX = 0;
    boardY = 0;
  }
}
