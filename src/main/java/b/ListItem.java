/*
 * Draws one 15-pixel-high table row: an optional highlight, a row label at the left, and count
 * columns placed relative to the screen width. Counts are shortened to a K or M form before
 * drawing. The highlight width is copied from the screen width when the class loads and is set
 * back to zero by clears.
 */
package b;
import javax.microedition.lcdui.Graphics;

public final class ListItem {
    private int x;
    private int y;
    private String label;
    public long current;
    public long max;
    public long score;
    public long bestScore;
    public int level;
    public String name;
    public boolean selected;
    public boolean marked;
    private static int width;

    static {
        Static.regClass(24);
        cinitclone();
    }

    /**
     * This must run again whenever the screen width changes, because width is only copied here.
     */
    public static void cinitclone() {
        width = Screen.screenWidth;
    }

    // the x argument is ignored; rows always start at the left edge
    public final void setPosition(int x, int y) {
        this.x = 0;
        this.y = y;
        selected = false;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void paint(Graphics graphics) {
        if (selected) {
            graphics.setColor(Colors.selectionBackground());
            graphics.fillRect(x, y, width, 15);
        }
        // Marked is painted after selected, so a row that is both shows the marked colour.
        if (marked) {
            graphics.setColor(9610683);
            graphics.fillRect(x, y, width, 15);
        }
        graphics.setColor(0);
        graphics.drawString(label, 3, y, 0);
        // The current/max column appears only on screens 220 pixels high or less, matching the
        // header in ListPanel.
        if (Screen.screenHeight <= 220) graphics.drawString(new StringBuffer(String.valueOf(formatCount(current))).append("/").append(formatCount(max)).toString(), (Screen.screenWidth >> 2) - 10, y, 0);
        graphics.drawString(new StringBuffer(String.valueOf(formatCount(score))).append("/").append(formatCount(bestScore)).toString(), (Screen.screenWidth >> 1) - 25, y, 0);
        // Level is shown out of a fixed 5 and aligned with the right-hand level column title.
        graphics.drawString(new StringBuffer(String.valueOf(level)).append("/").append(5).toString(), Screen.screenWidth - TextUtil.stringWidth(Strings.levelColumnTitle()) - 3, y, 0);
    }

    private static String formatCount(long l) {
        String s = "";
        // Below 1000 the value is printed unchanged, e.g. 999 gives "999"; negative values also
        // take this branch.
        if (l < 1000L) {
            return new StringBuffer(String.valueOf(l)).append(s).toString();
        }
        // Integer division truncates, so 1500 gives "1K" and 2500000 gives "2M". Values of a
        // billion or more stay in M, e.g. 3000000000 gives "3000M".
        long l1 = l / 1000L;
        String s1 = "K";
        if (l1 >= 1000L) {
            l1 /= 1000L;
            s1 = "M";
        }
        return new StringBuffer(String.valueOf(l1)).append(s1).toString();
    }

    public static void clears() {
        width = 0;
    }
}
