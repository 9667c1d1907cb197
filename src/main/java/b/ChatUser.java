package b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A player at a game table: the record MessageDispatcher fills from the server (name, money,
 * ready, level, avatar ...) and the seat the tables draw (GameLobbyScreen's 39 table adds it as a
 * widget; ThreeCardTable, ClockState, Config and GoBoard paint it themselves). Seat 0 is the first
 * seat of the table's own order; moveTo places a seat on the screen.
 */
public final class ChatUser extends BaseScreen {
   /**
    * Top-left corner of the local player's 6x6 board of 23-pixel cells on the 47 table.
    */
   public static int baseX;
   public static int baseY;
   private static CardView boardPainter;

   public String name;
   public String nickName;
   public long money;
   public long score;
   public long points;
   public long total;
   public int level;
   public int rank;
   public byte status;
   public int position;
   public int avatarId = -1;
   public byte[] avatar;
   private Image avatarImage;
   public boolean ready;
   public boolean isHost;
   public boolean winner;
   public boolean waiting;
   public boolean updated;
   public boolean done;
   public boolean finished;
   public boolean passed;
   public boolean marked;
   public boolean blinking;
   private int blinkFrames;
   public byte seat;
   public int role;
   public byte slot;
   public int x;
   public int y;
   public int drawX;
   public int drawY;
   public int originX;
   public int originY;
   public int markX;
   public int markY;
   public int timer;
   private long timerEnd;
   public long timeLeft;
   public long turnStart;
   // cards, discards and melds hold CardView; hand holds raw card ids.
   public Vector cards = new Vector();
   public Vector discards = new Vector();
   public Vector melds = new Vector();
   public byte[] hand;
   public int[][] grid;
   public String scoreText;
   public boolean canEat;
   public boolean eaten;
   public String eatText;
   public byte eatTime;
   public boolean showEmoticon;
   public int emoticon;
   public byte emoticonTime;
   // Hold'em (42) seat state.
   public String message = "";
   public long bet;
   public int countdown;
   public boolean folded;
   public boolean revealed;
   public int action;
   public long actionAmount;
   public long actionTime;
   public long callAmount;
   public long winnings;
   public int handRank;

   static {
      // Registers the class, then takes baseX and baseY from the current screen metrics.
      Static.regClass(43);
      cinitclone();
   }

   public static void cinitclone() {
      // The board is 6 cells of 23 pixels, 138 wide. Subtraction binds before the shift, so this
      // is (width - 138) / 2: a 240-pixel screen gives 51.
      baseX = Screen.screenWidth - 138 >> 1;
      // Leaves one text line and 4 pixels above the board.
      baseY = TextUtil.fontHeight + 4;
   }

   /**
    * Resets the statics to zero without recomputing them; cinitclone must run again before the
    * board is placed. boardPainter is rebuilt on the next drawHighlight.
    */
   public static void clears() {
      baseX = 0;
      baseY = 0;
      boardPainter = null;
   }

   public ChatUser() {
   }

   /**
    * A seat of the 39 table: the host flag marks the table's owner.
    */
   public ChatUser(String name, long money, byte seat, int level, boolean host) {
      this.name = name;
      this.money = money;
      this.level = level;
      this.isHost = host;
      this.seat = seat;
      // role follows seat until setRank changes it. drawNormal and drawTimer pick their line from
      // role.
      this.role = seat;
      this.moveTo(seat);
   }

   public final void setIndex(byte index) {
      this.seat = index;
      this.role = index;
      this.moveTo(index);
   }

   public final void setRank(byte rank) {
      this.role = rank;
   }

   /**
    * Places the seat: slot 0 at the bottom, then right, top, left and the two upper corners. The
    * cards are drawn under the name and money lines.
    */
   public final void moveTo(int slot) {
      this.slot = (byte) slot;
      int w = Screen.screenWidth;
      // The usable height leaves out the softkey bar and one text line.
      int h = Screen.contentHeight - Screen.softkeyHeight - TextUtil.fontHeight;
      // Name line, money line, one card row (CardView.offsetY), then 4 pixels of spacing.
      int seatHeight = (TextUtil.fontHeight << 1) + CardView.offsetY + 4;
      int seatWidth = 60;
      switch (slot) {
         case 0:
            this.x = 2;
            this.y = h - seatHeight;
            break;
         case 1:
            this.x = w - seatWidth - 2;
            // The shift binds last, so this is (h - seatHeight) / 2, vertically centred: h 280 and
            // seatHeight 60 give 110.
            this.y = h - seatHeight >> 1;
            break;
         case 2:
            this.x = w - seatWidth >> 1;
            this.y = 0;
            break;
         case 3:
            this.x = 2;
            this.y = h - seatHeight >> 1;
            break;
         case 4:
            this.x = 2;
            this.y = 0;
            break;
         // Slot 5, and any other value including a negative one, lands in the top-right corner.
         default:
            this.x = w - seatWidth - 2;
            this.y = 0;
            break;
      }

      // Draw and mark positions restart at the seat. drawAt places the cards relative to drawX and
      // drawY, so moving those moves the whole seat.
      this.drawX = this.markX = this.x;
      this.drawY = this.markY = this.y;
      this.originX = this.x;
      // The cards start two text lines below the seat's top.
      this.originY = this.y + (TextUtil.fontHeight << 1);
      this.setBounds(this.x, this.y, seatWidth, seatHeight);
   }

   public final void blink(int frames) {
      this.blinking = true;
      this.blinkFrames = frames;
   }

   public final void setTurn(boolean passed) {
      this.passed = passed;
   }

   public final void setFinished(boolean finished) {
      this.finished = finished;
   }

   public final void setMarked(boolean marked) {
      this.marked = marked;
   }

   public final int getRating() {
      return this.level;
   }

   public final void setAvatar(Image image) {
      this.avatarImage = image;
   }

   public final Image getAvatar() {
      return this.avatarImage;
   }

   /**
    * Starts a countdown of that many seconds; 0 stops it.
    */
   public final void setTimer(int seconds) {
      this.timer = seconds;
      // The long multiply keeps large second counts from overflowing int.
      this.timerEnd = System.currentTimeMillis() + seconds * 1000L;
   }

   public final void tick() {
      if (this.timer > 0) {
         long left = this.timerEnd - System.currentTimeMillis();
         // Rounds up: 1500 ms left shows 2, and the count only reaches 0 once the end time has
         // passed.
         this.timer = left <= 0L ? 0 : (int) ((left + 999L) / 1000L);
      }

      // blinkFrames counts ticks; blink(0) or blink(1) ends on the next tick.
      if (this.blinking && --this.blinkFrames <= 0) {
         this.blinking = false;
      }
   }

   public final void update() {
      this.tick();
   }

   /**
    * Clears what one hand left on the seat, before the next deal.
    */
   public final void reset() {
      // Name, money, ready, scores and the Hold'em fields are kept.
      this.cards.removeAllElements();
      this.discards.removeAllElements();
      this.melds.removeAllElements();
      this.hand = null;
      this.done = false;
      this.waiting = false;
      this.canEat = false;
      this.eaten = false;
      this.eatText = null;
      this.timeLeft = 0L;
      this.showEmoticon = false;
   }

   /**
    * Fills the vector with one card per id; the id, its rank (id >> 2) and its suit (id % 4) go
    * where the other card producers put them.
    */
   public final void loadCards(byte[] ids, Vector into) {
      // The vector is emptied first, so it ends holding exactly these cards; an empty array leaves
      // it empty.
      into.removeAllElements();
      for (int i = 0; i < ids.length; ++i) {
         CardView card = new CardView();
         card.value = ids[i];
         card.suit = (byte) (ids[i] >> 2);
         card.flags = (byte) (ids[i] % 4);
         into.addElement(card);
      }
   }

   /**
    * Takes the card with the same id out of the vector: a discarded, eaten, melded or passed card
    * leaves the hand or pile it was in.
    */
   public static void removeCard(Vector cards, CardView card) {
      for (int i = 0; i < cards.size(); ++i) {
         // Matches by id only and removes the first match; with no match the vector is unchanged.
         if (((CardView) cards.elementAt(i)).value == card.value) {
            cards.removeElementAt(i);
            return;
         }
      }
   }

   /**
    * Moves the card at index one place left or right, wrapping at the ends (the lifted card on the
    * 45 table).
    */
   public final void setCardState(int index, boolean left) {
      int size = this.cards.size();
      if (index < 0 || index >= size) {
         return;
      }

      // size was read before the removal, so target > size - 1 means stepping past the last card.
      // With 5 cards, the card at 4 moved right goes to 0, and the card at 0 moved left goes to
      // the end.
      Object card = this.cards.elementAt(index);
      this.cards.removeElementAt(index);
      int target = left ? index - 1 : index + 1;
      if (target < 0) {
         this.cards.addElement(card);
      } else if (target > size - 1) {
         this.cards.insertElementAt(card, 0);
      } else {
         this.cards.insertElementAt(card, target);
      }
   }

   public final void paint(Graphics g) {
      this.drawAt(g, this.drawX, this.drawY);
   }

   /**
    * Name (red while blinking, grey once passed or finished), money and ready state, then the
    * cards: face up for the local player (slot 0) or after the showdown, backs otherwise; discards
    * and melds in a row under them.
    */
   public final void drawAt(Graphics g, int px, int py) {
      if (this.name == null) {
         return;
      }

      int fh = TextUtil.fontHeight;
      int color = 0;
      // Alternates every 300 ms: red for 300 ms, then the normal colour for 300 ms.
      if (this.blinking && (System.currentTimeMillis() / 300L & 1L) == 0L) {
         color = 0xff0000;
      } else if (this.passed || this.finished) {
         color = 0x808080;
      }

      g.setColor(color);
      // Names longer than 12 characters are cut to 11.
      TextUtil.drawString(g, this.name.length() > 12 ? this.name.substring(0, 11) : this.name, px, py, 0);
      g.setColor(0);
      String line = this.money + "$";
      // A score text replaces the ready label; both never show together.
      if (this.scoreText != null) {
         line = line + " " + this.scoreText;
      } else if (this.ready) {
         line = line + " " + Strings.readyLabel();
      }

      TextUtil.drawString(g, line, px, py + fh, 0);
      // Drawing at px = drawX puts the cards at originX; any other px shifts them by the same
      // amount.
      int cx = px - this.drawX + this.originX;
      int cy = py - this.drawY + this.originY;
      boolean faceUp = this.done || this.slot == 0;
      for (int i = 0; i < this.cards.size(); ++i) {
         CardView card = (CardView) this.cards.elementAt(i);
         // The cards overlap at 15-pixel steps.
         card.setPosition(cx + i * 15, cy);
         if (faceUp) {
            card.drawCard(g);
         } else {
            card.drawBack(g);
         }
      }

      // Discards and then melds share one row at 10-pixel steps; n carries on from the discards,
      // so the melds follow them.
      int rowY = cy + CardView.offsetY + 2;
      int n = 0;
      for (int i = 0; i < this.discards.size(); ++i, ++n) {
         CardView card = (CardView) this.discards.elementAt(i);
         card.setPosition(cx + n * 10, rowY);
         card.drawCard(g);
      }

      for (int i = 0; i < this.melds.size(); ++i, ++n) {
         CardView card = (CardView) this.melds.elementAt(i);
         card.setPosition(cx + n * 10, rowY);
         card.drawCard(g);
      }

      long now = System.currentTimeMillis() / 1000L;
      // The subtraction binds before the mask, so only the low 8 bits of the seconds count. A byte
      // timestamp therefore still works across wraparound, and the text shows for 3 seconds.
      if (this.eatText != null && ((int) now - this.eatTime & 0xff) < 3) {
         g.setColor(0xff0000);
         TextUtil.drawString(g, this.eatText, px, py - fh, 0);
      }

      if (this.showEmoticon) {
         if (((int) now - this.emoticonTime & 0xff) < 3) {
            // The emoticon strip holds 18-pixel frames, so emoticon 2 starts at x 36. It is drawn
            // in the seat's top-right corner.
            g.drawRegion(TextUtil.emoticons, this.emoticon * 18, 0, 18, 18, 0, px + this.width - 18, py, 0);
         } else {
            // The flag clears once the 3 seconds are over; the emoticon only shows again if
            // showEmoticon is set anew.
            this.showEmoticon = false;
         }
      }
   }

   /**
    * The Lines (46) table writes the names itself: this adds the ready mark or the countdown on the
    * player's line (even indexes left, odd ones right).
    */
   public final void paint(Graphics g, byte index) {
      // The ready mark wins over the countdown; with neither, nothing is drawn.
      String text = this.ready ? Strings.readyLabel() : this.timer > 0 ? String.valueOf(this.timer) : null;
      if (text == null || this.name == null) {
         return;
      }

      g.setColor(0);
      if (index % 2 == 0) {
         // Even indexes go on the left: index 0 at y 0, index 2 one font line lower.
         TextUtil.drawString(g, text, TextUtil.stringWidth(this.name) + 4, index * TextUtil.fontHeight / 2, 0);
      } else {
         // Odd indexes go on the right: index 1 on the first line, any other on the second.
         int lineY = index == 1 ? 0 : TextUtil.fontHeight;
         TextUtil.drawString(g, text, Screen.screenWidth - TextUtil.stringWidth(this.name) - 14 - TextUtil.stringWidth(text), lineY, 0);
      }
   }

   /**
    * One line per player of the 47 table under the board: name and score.
    */
   public final void drawNormal(Graphics g) {
      if (this.name == null) {
         return;
      }

      g.setColor(0);
      String line = (this.name.length() > 12 ? this.name.substring(0, 11) : this.name) + ": " + (this.scoreText == null ? "" : this.scoreText);
      // The 138-pixel board ends above baseY + 140; each role gets its own line below it.
      TextUtil.drawString(g, line, 2, baseY + 140 + this.role * TextUtil.fontHeight, 0);
   }

   /**
    * The player's own 6x6 board at baseX, baseY.
    */
   public final void drawHighlight(Graphics g) {
      if (this.grid == null) {
         return;
      }

      if (CardView.boardImage != null) {
         // One painter is shared by every seat and created on first use.
         if (boardPainter == null) {
            boardPainter = new CardView();
         }

         boardPainter.drawBoard(g, baseX, baseY, this.grid);
      } else {
         g.setColor(0);
         for (int r = 0; r < 6; ++r) {
            for (int c = 0; c < 6; ++c) {
               g.drawRect(baseX + c * 23, baseY + r * 23, 23, 23);
               // A value of -1 marks an empty cell, which is left blank.
               if (this.grid[r][c] != -1) {
                  TextUtil.drawString(g, String.valueOf(this.grid[r][c]), baseX + c * 23 + 3, baseY + r * 23 + 3, 0);
               }
            }
         }
      }
   }

   public final void drawTimer(Graphics g, int seconds) {
      if (seconds > 0) {
         g.setColor(0);
         TextUtil.drawString(g, String.valueOf(seconds), Screen.screenWidth - 20, baseY + 140 + this.role * TextUtil.fontHeight, 0);
      }
   }

   /**
    * A 23-pixel cell frame: mode 0 the moving cursor, mode 1 the cell a drag started from.
    */
   public static void drawCursor(Graphics g, int cx, int cy, int mode) {
      g.setColor(mode == 0 ? 0xff0000 : 0x0000ff);
      // Two nested frames make a 2-pixel border inside the 23-pixel cell.
      g.drawRect(cx, cy, 22, 22);
      g.drawRect(cx + 1, cy + 1, 20, 20);
   }
}
