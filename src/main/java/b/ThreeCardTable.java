/*
 * Screen for a card table. The constructor builds one ChatUser per player from parallel arrays
 * into the static items vector, swaps the current user into slot 0, and moves each player to its
 * slot. paint then draws the bet line and every non-null player. Table state is static, so
 * building a new table replaces the previous players. clears() resets all of it, and cinitclone
 * resets only the two start flags.
 */
package b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ThreeCardTable extends BaseScreen {

    /**
     * Bet shown on the balance line by paint; set by the constructor and zeroed by clears.
     */
    public static long bet;
    /**
     * One ChatUser per player in input order; null after clears(), so paint needs a constructed
     * table first.
     */
    public static Vector items;
    public static boolean dealt;
    public CardView[][] grid;
    public static boolean playing;
    /**
     * The ChatUser whose name equals AppConfig.userName, set in the constructor; if no name
     * matches, the value from an earlier table stays.
     */
    private static ChatUser selected;
    public static boolean startRequested;

    /**
     * All four arrays must be at least as long as names; each entry takes its index as slot and
     * seat.
     */
    public ThreeCardTable(long bet, String[] names, long[] money, boolean[] ready, int[] levels) {
        ChatUser chatContact2;
        byte b;
        CardView.loadImages();
        ThreeCardTable.bet = bet;
        items = new Vector();
        for (b = 0; b < names.length; b = (byte) (b + 1)) {
            chatContact2 = new ChatUser();
            chatContact2.slot = b;
            chatContact2.name = names[b];
            chatContact2.money = money[b];
            chatContact2.ready = ready[b];
            chatContact2.level = levels[b];
            chatContact2.seat = b;
            items.addElement(chatContact2);
            if (chatContact2.name.equals(AppConfig.userName)) {
                // The current user's entry swaps slots with the first entry
                selected = chatContact2;
                ChatUser contact1 = (ChatUser) items.elementAt(0);
                ChatUser contact2 = chatContact2;
                // b is reused as the swap temporary, but it holds the same value because slot was
                // just set to b, so the loop counter is unchanged. Example: names {x, me, y} with
                // me at index 1 give me.slot 0 and x.slot 1, while y keeps 2.
                b = chatContact2.slot;
                contact2.slot = contact1.slot;
                contact1.slot = b;
            }
        }
        // Positions are applied only after all swaps, so each player moves once, straight to its
        // final slot.
        for (b = 0; b < items.size(); b = (byte) (b + 1)) {
            chatContact2 = (ChatUser) items.elementAt(b);
            chatContact2.moveTo(chatContact2.slot);
        }
    }

    public static ChatUser getSelected() {
        return selected;
    }

    public final boolean isFocusable(int direction) {
        return true;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0x000000);
        // Drawn at y = -fontHeight, one text line above the graphics origin.
        graphics.drawString(new StringBuffer().append(Strings.balanceLabel()).append(bet).append(" $Huni").toString(), 0, 0 - TextUtil.fontHeight, 0);
        for (byte b = 0; b < items.size(); b = (byte) (b + 1)) {
            ChatUser chatUser;
            if ((chatUser = (ChatUser) items.elementAt(b)) != null) {
                chatUser.paint(graphics);
            }
        }
    }

    public final void update() {}

    /**
     * Resets every static field, dropping the players and the selected user.
     */
    public static void clears() {
        bet = 0L;
        items = null;
        dealt = false;
        playing = false;
        startRequested = false;
        selected = null;
    }

    static {
        Static.regClass(41);
        cinitclone();
    }

    /**
     * Resets only the playing and startRequested flags; the static initializer calls it when the
     * class loads.
     */
    public static void cinitclone() {
        playing = false;
        startRequested = false;
    }
}
