/*
 * Shows a scrollable table of ListItem rows under a header bar that is Screen.contentY high, with
 * one selected row. The constructor places the rows 15 pixels apart starting from the scroll
 * offset and numbers them from 1. paint draws the header titles and then every row, clipped below
 * the header. Key codes 12 and 13 move the selection with wraparound and shift scrollY by a row
 * near the edges. layoutItems then repositions every row from scrollY.
 */
package b;
import javax.microedition.lcdui.Graphics;

public final class ListPanel extends BaseScreen {
    private static int titleHeight;
    /**
     * This centres header text vertically within the header. For example, a header of 30 with a
     * font height of 12 gives 15 - 6 = 9.
     */
    private int listY = (ListPanel.titleHeight >> 1) - (TextUtil.fontHeight >> 1);
    /**
     * scrollY is the y of the first row. It equals titleHeight when the list is not scrolled and
     * decreases in steps of 15 as the list scrolls down.
     */
    private int scrollY = ListPanel.titleHeight;
    private ListItem[] items;
    private int selected;
    private int count;

    static {
        Static.regClass(22);
        cinitclone();
    }

    /**
     * Copied from Screen.contentY, so it must run after the screen size is known.
     */
    public static void cinitclone() {
        titleHeight = Screen.contentY;
    }

    /**
     * items must have at least one entry, because item 0 is selected unconditionally.
     */
    public ListPanel(ListItem[] items) {
        count = items.length;
        for (int i = 0; i < count; i++) {
            items[i].setPosition(0, i * 15 + scrollY);
            items[i].setLabel(new StringBuffer(String.valueOf(i + 1)).toString());
        }
        this.items = items;
        this.items[0].selected = true;
        selected = 0;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(Colors.headerBackground());
        graphics.fillRect(0, 0, Screen.screenWidth, titleHeight);
        graphics.setColor(0);
        graphics.drawString(Strings.numberColumnTitle(), 3, listY, 0);
        if (Screen.screenHeight <= 220) graphics.drawString(Strings.currentColumnTitle(), (Screen.screenWidth >> 2) - 10, listY, 0);
        graphics.drawString(Strings.scoreColumnTitle(), (Screen.screenWidth >> 1) - 25, listY, 0);
        graphics.drawString(Strings.levelColumnTitle(), Screen.screenWidth - TextUtil.stringWidth(Strings.levelColumnTitle()) - 3, listY, 0);
        Graphics graphics1 = graphics;
        ListPanel panel = this;
        // The clip stops rows that have scrolled upward from painting over the header.
        graphics1.setClip(0, titleHeight, Screen.screenWidth, Screen.screenHeight);
        for (int i = 0; i < panel.count; i++) {
            panel.items[i].paint(graphics1);
        }
    }

    public final void update() {}

    /**
     * This is independent of scrollY. For example, with contentY 20 and titleHeight 20, row 3
     * gives 20 + 20 + 45 = 85.
     */
    private static int itemY(int i) {
        return Screen.contentY + titleHeight + i * 15;
    }

    /**
     * Returns false when key 12 or 13 was handled and true for any other key.
     */
    public final boolean handleKey(int k) {
        int i1 = 0;
        boolean z = true;
        switch (k) {
            case 12: {
                items[selected].selected = false;
                int i2;
                if (selected > 0) {
                    i2 = 1;
                    --selected;
                    // The difference between consecutive itemY values is always -15, so this
                    // scrolls back one row, stopping at the starting offset, whenever the list is
                    // already scrolled up.
                    if (scrollY < titleHeight && itemY(selected) - itemY(selected + 1) < 0) scrollY = Math.min(scrollY + 15, titleHeight);
                } else i2 = 0;
                // wrap around from the first item to the last one
                if (i2 == 0 && selected == 0) {
                    selected = count - 1;
                    int d = itemY(count);
                    // If the bottom of the last row lies below the visible area, scroll so it
                    // shows. For example, with screen height 320, contentY 20, titleHeight 20 and
                    // 20 rows: d = 340, (340 - 320 + 40) / 15 = 4, plus 1 gives 5, so scrollY =
                    // -75.
                    if (d > Screen.screenHeight - 2 * Screen.contentY) scrollY = -(((d - Screen.screenHeight + 2 * Screen.contentY) / 15) + 1) * 15;
                }
                // layoutItems only changes each row's y and leaves selection flags alone, unlike
                // setPosition, which clears them.
                layoutItems();
                items[selected].selected = true;
                z = false;
                break;
            }
            case 13: {
                items[selected].selected = false;
                int i2;
                if (selected < count - 1) {
                    i2 = 1;
                    ++selected;
                    // The view scrolls down one row once the row after the new selection would
                    // fall below the screen height minus twice the header height.
                    if (itemY(selected + 1) > Screen.screenHeight - (titleHeight << 1)) scrollY -= 15;
                } else i2 = 0;
                // wrap around from the last item to the first one
                if (i2 == 0 && selected == count - 1) {
                    // Wrapping to the top also resets the scroll to its starting offset.
                    scrollY = titleHeight;
                    selected = 0;
                }
                layoutItems();
                items[selected].selected = true;
                z = false;
                break;
            }
        }
        return z;
    }

    protected final ListItem getSelected() {
        return items[selected];
    }

    private void layoutItems() {
        for (int i = 0; i < count; i++) items[i].setY(i * 15 + scrollY);
    }

    /**
     * After this, cinitclone must run before any new panel is built, because the instance field
     * initializers read titleHeight.
     */
    public static void clears() {
        titleHeight = 0;
    }
}
