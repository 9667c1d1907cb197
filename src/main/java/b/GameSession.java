package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The local hand during a hand at the 4-seat (39) table, and the cards last played in the middle.
 * GameLobbyScreen keeps the turn fields (turnPlayer, newRound, mover ...) up to date from the server's
 * messages. On the player's turn LEFT/RIGHT move the pointer over the hand, UP lifts or lowers the
 * card under it, and FIRE plays the lifted cards (3408: table id, name, card ids) or, with none
 * lifted, passes (3407: table id, name). Whoever leads a round (nothing lies in the middle) must
 * play: a pass is not sent then. The server judges the play and echoes it to every seat.
 */
public final class GameSession extends BaseScreen {
    /** True for the first deal of a table (3406), false for the deals that follow (34061). */
    public static boolean spectator;
    public String turnPlayer;
    public boolean myTurn;
    public boolean newRound;
    /** Cards lie in the middle: the next player beats them or passes. */
    public boolean selected;
    public int originX;
    public int originY;
    public boolean moved;
    /** A play or pass was sent and its echo has not come yet. */
    public boolean pending;
    public String mover;
    public int move;
    public String previousPlayer;
    /** The cards last played, shown in the middle; null when a round starts. */
    public Vector selection;
    /** The hand card under the pointer. */
    public CardView target;
    private Vector hand = new Vector();
    private int cursor;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
        spectator = false;
    }

    public static void clears() {
        spectator = false;
    }

    /**
     * The hand as card ids (rank id >> 2, suit id % 4), kept in ascending order.
     */
    public GameSession(byte[] board) {
        CardView.loadImages();
        this.setBounds(0, 0, Screen.screenWidth, Screen.contentHeight);
        // Insertion sort: each card goes before the first card whose value is not smaller, so the
        // hand stays ascending. For example, hand 3, 7, 9 and id 8 gives at = 2.
        for (int i = 0; i < board.length; i++) {
            CardView card = card(board[i]);
            int at = 0;
            while (at < this.hand.size() && ((CardView) this.hand.elementAt(at)).value < card.value) {
                at++;
            }

            this.hand.insertElementAt(card, at);
        }
    }

    private static CardView card(byte id) {
        CardView card = new CardView();
        card.value = id;
        card.suit = (byte) (id >> 2);
        card.flags = (byte) (id % 4);
        return card;
    }

    public final boolean isFocusable(int direction) {
        return true;
    }

    /**
     * The cards just played by the mover, whose seat is at x, y; they go to the middle. The mover's
     * own cards leave the hand.
     */
    public final void applyMove(byte[] board, int x, int y) {
        if (board == null || board.length == 0) {
            return;
        }

        this.selection = new Vector();
        // Centres the row of played cards, which overlap 15 px apart. For example, width 240,
        // offsetX 30 and 4 cards give (240 - 30 - 45) >> 1 = 82.
        int left = (Screen.screenWidth - CardView.offsetX - (board.length - 1) * 15) >> 1;
        int top = (Screen.contentHeight - CardView.offsetY) >> 1;
        for (int i = 0; i < board.length; i++) {
            CardView card = card(board[i]);
            card.setPosition(left + i * 15, top);
            this.selection.addElement(card);
            // Only the local mover loses the played cards from the hand; other seats' plays only
            // fill the middle.
            if (GameLobbyScreen.currentUser.equals(this.mover)) {
                ChatUser.removeCard(this.hand, card);
            }
        }

        this.selected = true;
        // Removing cards can leave the pointer past the end, so it moves to the last card. An
        // empty hand leaves -1, which paint never matches.
        if (this.cursor >= this.hand.size()) {
            this.cursor = this.hand.size() - 1;
        }
    }

    /**
     * The hand is over: every seat shows its last cards face up, then the results popup opens.
     */
    public final void refresh() {
        GameLobbyScreen table = GameLobbyScreen.instance;
        // resultNames and resultBoard pair up by index, and the loop stops at the shorter array. A
        // null resultBoard shows nothing.
        for (int i = 0; i < table.resultNames.length && table.resultBoard != null && i < table.resultBoard.length; i++) {
            for (int seat = 0; seat < table.players.length; seat++) {
                ChatUser user = table.players[seat];
                if (user != null && table.resultNames[i].equals(user.name) && table.resultBoard[i] != null) {
                    user.loadCards(table.resultBoard[i], user.cards);
                    user.done = true;
                }
            }
        }

        // The hand is emptied so paint draws no hand while the results are up.
        this.hand.removeAllElements();
        table.showStatus();
    }

    private boolean canPlay() {
        // Pending blocks a second play or pass while one still waits for its echo.
        return !this.pending && GameLobbyScreen.currentUser != null && GameLobbyScreen.currentUser.equals(this.turnPlayer);
    }

    public final boolean handleKey(int key) {
        int size = this.hand.size();
        if (size > 0 && (key == 14 || key == 15)) {
            // Adding size - 1 steps back one modulo size, so with 5 cards LEFT from 0 goes to 4.
            this.cursor = (this.cursor + (key == 14 ? size - 1 : 1)) % size;
            return false;
        }

        if (size > 0 && key == 12) {
            CardView card = (CardView) this.hand.elementAt(this.cursor);
            card.selected = !card.selected;
            return false;
        }

        if (key != 16 || !this.canPlay()) {
            // up and down stay here, so the focus does not move on to the seats
            return key != 12 && key != 13;
        }

        Vector lifted = new Vector();
        for (int i = 0; i < size; i++) {
            CardView card = (CardView) this.hand.elementAt(i);
            if (card.selected) {
                lifted.addElement(card);
            }
        }

        // Nothing lifted with nothing in the middle means this player leads, and a lead cannot
        // pass, so FIRE does nothing.
        if (lifted.size() == 0 && this.selection == null) {
            return false;
        }

        Message message = new Message(lifted.size() > 0 ? 3408 : 3407, 39);
        MessageWriter.writeString(GameLobbyScreen.instance.gameId, message);
        MessageWriter.writeString(GameLobbyScreen.currentUser, message);
        if (lifted.size() > 0) {
            byte[] ids = new byte[lifted.size()];
            for (int i = 0; i < ids.length; i++) {
                // Ids go out in hand order, which is ascending by value.
                ids[i] = ((CardView) lifted.elementAt(i)).value;
            }

            MessageWriter.writeBytes(ids, 0, ids.length, message);
        }

        MessageSender.send(message);
        this.pending = true;
        return false;
    }

    public final void paint(Graphics g) {
        if (this.selection != null) {
            for (int i = 0; i < this.selection.size(); i++) {
                ((CardView) this.selection.elementAt(i)).drawCard(g);
            }
        }

        // The hand row sits two font lines below originY, less 8 px. Lifted cards stand 8 px
        // higher, and cards are 12 px apart.
        int y = this.originY + (TextUtil.fontHeight << 1) - 8;
        // Target is rebuilt on every paint so it follows the pointer. It stays null when the
        // pointer is outside the hand.
        this.target = null;
        for (int i = 0; i < this.hand.size(); i++) {
            CardView card = (CardView) this.hand.elementAt(i);
            card.setPosition(this.originX + i * 12, card.selected ? y - 8 : y);
            card.drawCard(g);
            if (i == this.cursor) {
                this.target = card;
            }
        }

        // The red frame shows only when this player may play.
        if (this.target != null && this.canPlay()) {
            g.setColor(0xff0000);
            g.drawRect(this.target.posX, this.target.posY, CardView.offsetX - 1, CardView.offsetY - 1);
        }
    }
}
