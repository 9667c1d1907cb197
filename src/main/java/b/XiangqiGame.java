package b;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The xiangqi (service 40) board of a player in ChatScreen: 10 rows of 9 cells, index row * 9 +
 * column, as the server counts them; 7 is an empty cell, 8-14 the host's pieces and 16-22 the
 * guest's (king, advisor, elephant, horse, chariot, cannon, soldier), drawn with BoardScreen's
 * images. The host sees the board as it is, the guest with the rows mirrored. The player to move
 * picks a piece of his own with the arrows and FIRE and FIRE again on the target cell; that sends
 * the move (3704) and the server judges it. ChatScreen.recordMove applies the moves it relays.
 */
public final class XiangqiGame extends BaseScreen {
   /**
    * Piece offsets across a back row, left to right: offset 0 (king) sits in the middle column, 4
    * (chariot) at both ends.
    */
   private static final int[] BACK_ROW = new int[]{4, 3, 2, 1, 0, 1, 2, 3, 4};
   public String ownerId;
   public long deadline;
   public String timerText = "";
   public int[] board = new int[90];
   /**
    * The cached picture of the board no longer matches it (boardVisible false) or must be drawn
    * again (needsRedraw).
    */
   public boolean boardVisible;
   public boolean needsRedraw;
   /**
    * Last move: markSelected shows it, highlighted picks the colour; the host's view keeps it in
    * selectedRow/Col (to) and markRow/Col (from), the guest's in redRow/Col and markFromRow/Col.
    */
   public boolean markSelected;
   public boolean highlighted;
   public int selectedRow;
   public int selectedCol;
   public int markRow;
   public int markCol;
   public int redRow;
   public int redCol;
   public int markFromRow;
   public int markFromCol;
   private int[] view = new int[90];
   private Image banner;
   private Image bannerFlipped;
   private TileImages pieces;
   private Image picture;
   private int bannerX;
   private int bannerAnchor;
   private int originX;
   private int originY;
   private int pitch;
   private int cursorRow = 9;
   private int cursorCol = 4;
   private int pickedRow = -1;
   private int pickedCol;

   public XiangqiGame() {
      int index;
      for(index = 0; index < 90; ++index) {
         this.board[index] = 7;
      }
      // Row 0 (indices 0-8) gets the guest's back row and row 9 (81-89) the host's, so the host
      // starts at the bottom of his own view.
      for(index = 0; index < 9; ++index) {
         this.board[index] = 16 + BACK_ROW[index];
         this.board[81 + index] = 8 + BACK_ROW[index];
      }
      // Cannons: indices 19 and 25 are row 2, columns 1 and 7; 64 and 70 are row 7, the same
      // columns.
      this.board[19] = this.board[25] = 21;
      this.board[64] = this.board[70] = 13;
      // Soldiers on columns 0, 2, 4, 6 and 8: row 3 (27-35) for the guest, row 6 (54-62) for the
      // host.
      for(index = 0; index < 9; index += 2) {
         this.board[27 + index] = 22;
         this.board[54 + index] = 14;
      }
      // The same layout rules as BoardScreen: the small board between 170 and 220 pixels.
      try {
         this.banner = Image.createImage(170 < Screen.screenWidth && Screen.screenWidth < 220 ? "/banconho.png" : "/bancolon.png");
         // Transform 1 is Sprite.TRANS_MIRROR_ROT180, an upside-down copy that forms the lower
         // half of the board picture.
         this.bannerFlipped = Image.createImage(this.banner, 0, 0, this.banner.getWidth(), this.banner.getHeight(), 1);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // A banner narrower than the screen is centred (anchor 17, HCENTER|TOP); a wider one starts
      // near the left edge (anchor 20, LEFT|TOP).
      boolean centred = this.banner.getWidth() < Screen.screenWidth;
      // Cell pitch is 18 up to 220 pixels wide, else 26; the origin is the centre of row 0, column
      // 0.
      if(Screen.screenWidth <= 220) {
         this.pitch = 18;
         this.originX = centred ? Config2.smallBoardX : 23;
         this.originY = 17;
         this.bannerX = centred ? Screen.screenWidth >> 1 : 15;
      } else {
         this.pitch = 26;
         this.originX = centred ? Config2.largeBoardX : 32;
         this.originY = 22;
         this.bannerX = centred ? Screen.screenWidth >> 1 : 20;
      }
      this.bannerAnchor = centred ? 17 : 20;
      this.pieces = new TileImages(centred);
      this.flipBoard();
   }

   public final void setUserAndDeadline(String player, long deadlineMillis) {
      this.ownerId = player;
      this.deadline = deadlineMillis;
   }

   private static boolean isHost() {
      ChatScreen screen = ScreenManager.getInstance().gameScreen;
      // Without a game screen or a known host the local player counts as host, so the board is not
      // mirrored.
      return screen == null || screen.host == null || AppConfig.userName.equals(screen.host.name);
   }

   /**
    * Builds the view of the board the local player sees and asks for the picture to be drawn
    * again.
    */
   public final void flipBoard() {
      boolean host = isHost();
      for(int index = 0; index < 90; ++index) {
         // Guest view row r shows board row 9 - r; e.g. view index 0 reads board index 81, and
         // view 85 reads board 4.
         this.view[index] = this.board[host ? index : (9 - index / 9) * 9 + index % 9];
      }
      this.boardVisible = false;
      this.needsRedraw = true;
   }

   /**
    * Arrows move the cursor and FIRE picks or moves a piece, but only on the local player's turn.
    */
   public final boolean handleKey(int key) {
      // Keys 12 and 13 move the cursor a row up and down, 14 and 15 a column left and right,
      // clamped to rows 0-9 and columns 0-8; 16 is FIRE.
      if(key == 12 && this.cursorRow > 0) {
         --this.cursorRow;
      } else if(key == 13 && this.cursorRow < 9) {
         ++this.cursorRow;
      } else if(key == 14 && this.cursorCol > 0) {
         --this.cursorCol;
      } else if(key == 15 && this.cursorCol < 8) {
         ++this.cursorCol;
      } else if(key == 16) {
         this.select();
      } else {
         // An arrow at the edge is still consumed (false); only keys other than 12-16 return true.
         return key != 12 && key != 13 && key != 14 && key != 15;
      }
      return false;
   }

   private void select() {
      // Only the player to move (ownerId) may pick or move.
      if(!AppConfig.userName.equals(this.ownerId)) {
         return;
      }
      boolean host = isHost();
      // The cursor is in view coordinates; the guest's row is mirrored back to the board row
      // before indexing.
      int target = (host ? this.cursorRow : 9 - this.cursorRow) * 9 + this.cursorCol;
      int piece = this.board[target];
      // Own pieces are 8-14 for the host and 16-22 for the guest. Picking another own piece
      // replaces the earlier pick.
      if(piece >= (host ? 8 : 16) && piece <= (host ? 14 : 22)) {
         this.pickedRow = this.cursorRow;
         this.pickedCol = this.cursorCol;
      } else if(this.pickedRow != -1) {
         int from = (host ? this.pickedRow : 9 - this.pickedRow) * 9 + this.pickedCol;
         // Field order: pending text, user name, the moved piece, then from and to as board
         // indices.
         Message message = new Message(3704, 40);
         MessageWriter.writeString(ScreenManager.getInstance().pendingText, message);
         MessageWriter.writeString(AppConfig.userName, message);
         MessageWriter.writeInt(this.board[from], message);
         MessageWriter.writeInt(from, message);
         MessageWriter.writeInt(target, message);
         MessageSender.send(message);
         this.pickedRow = -1;
      }
   }

   public final void update() {
      if(this.deadline != 0L) {
         // Whole seconds left, truncated: 1999 ms shows 1. At zero the deadline is cleared, so the
         // text stays at "(0) " and stops updating.
         long left = (this.deadline - System.currentTimeMillis()) / 1000L;
         if(left < 0L) {
            left = 0L;
            this.deadline = 0L;
         }
         this.timerText = new StringBuffer("(").append(left).append(") ").toString();
      }
   }

   private void drawPicture() {
      // Two banner heights, the mirrored half below the first, plus 12 pixels; the banner is drawn
      // from y 10.
      this.picture = Image.createImage(Screen.screenWidth, (this.banner.getHeight() << 1) + 12);
      Graphics g = this.picture.getGraphics();
      g.setColor(16777215);
      g.fillRect(0, 0, this.picture.getWidth(), this.picture.getHeight());
      g.drawImage(this.banner, this.bannerX, 10, this.bannerAnchor);
      g.drawImage(this.bannerFlipped, this.bannerX, 10 + this.banner.getHeight(), this.bannerAnchor);
      for(int index = 0; index < 90; ++index) {
         int row = index / 9;
         int col = index % 9;
         // 7 (empty) and any value outside 8-14 and 16-22 draw nothing.
         switch(this.view[index]) {
         case 8:
            this.pieces.drawTile1(g, row, col);
            break;
         case 9:
            this.pieces.drawTile4(g, row, col);
            break;
         case 10:
            this.pieces.drawTile6(g, row, col);
            break;
         case 11:
            this.pieces.drawTile3(g, row, col);
            break;
         case 12:
            this.pieces.drawTile5(g, row, col);
            break;
         case 13:
            this.pieces.drawTile0(g, row, col);
            break;
         case 14:
            this.pieces.drawTile2(g, row, col);
            break;
         case 16:
            this.pieces.drawTile10(g, row, col);
            break;
         case 17:
            this.pieces.drawTile8(g, row, col);
            break;
         case 18:
            this.pieces.drawTile9(g, row, col);
            break;
         case 19:
            this.pieces.drawTile11(g, row, col);
            break;
         case 20:
            this.pieces.drawTile12(g, row, col);
            break;
         case 21:
            this.pieces.drawTile13(g, row, col);
            break;
         case 22:
            this.pieces.drawTile7(g, row, col);
            break;
         }
      }
      this.boardVisible = true;
      this.needsRedraw = false;
   }

   public final void paint(Graphics g) {
      if(!this.boardVisible || this.needsRedraw) {
         this.drawPicture();
      }
      // The picture is drawn 2 pixels down, so every overlay below adds 2 to its y.
      g.drawImage(this.picture, 0, 2, 0);
      int half = this.pitch >> 1;
      if(this.markSelected) {
         boolean host = isHost();
         g.setColor(this.highlighted ? 255 : 16711680);
         // A ring one pitch wide around the last move's target and a 6-pixel dot on its source;
         // e.g. pitch 18, originX 23 and column 4 put the ring's left edge at 23 + 72 - 9 = 86.
         g.drawArc(this.originX + (host ? this.selectedCol : this.redCol) * this.pitch - half, 2 + this.originY + (host ? this.selectedRow : this.redRow) * this.pitch - half, this.pitch, this.pitch, 0, 360);
         g.fillArc(this.originX + (host ? this.markCol : this.markFromCol) * this.pitch - 3, 2 + this.originY + (host ? this.markRow : this.markFromRow) * this.pitch - 3, 6, 6, 0, 360);
      }
      // The picked cell is kept in view coordinates, so it needs no mirroring here.
      if(this.pickedRow != -1) {
         g.setColor(65280);
         g.drawArc(this.originX + this.pickedCol * this.pitch - half, 2 + this.originY + this.pickedRow * this.pitch - half, this.pitch, this.pitch, 0, 360);
      }
      if(this.isFocused()) {
         g.setColor(0);
         g.drawRect(this.originX + this.cursorCol * this.pitch - half, 2 + this.originY + this.cursorRow * this.pitch - half, this.pitch, this.pitch);
      }
   }
}
