package b;

import java.util.Vector;

/**
 * A list of MenuCommand items shown as a pop-up menu. ScreenManager lays it out, animates and paints
 * it: x, y, width, height are its box, drawX, drawY where it is drawn while it slides in, anchor
 * the side it opens from and selected the highlighted item.
 */
public final class Menu
{
    public Vector items;
    public int x;
    public int y;
    public int width;
    public int height;
    public int drawX;
    public int drawY;
    public int anchor;
    /**
     * selected starts at 0, the first item, in every new Menu.
     */
    public int selected;

    public Menu(Vector items)
    {
        // The vector is kept, not copied, so later edits to it change this menu.
        this.items = items;
    }
}
