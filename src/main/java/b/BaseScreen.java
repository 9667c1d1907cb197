package b;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget a Screen holds: its bounds, its own soft-key commands and the key, frame and
 * paint hooks the Screen calls. Bounds are in the screen's item coordinates, where y 0 is the top
 * of the content area.
 */
public class BaseScreen
{
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Extra gap above the widget when its screen lays it out as a form row.
     */
    public int topMargin;
    /**
     * While the widget has the focus, its commands take the place of the screen's.
     */
    public MenuCommand leftCommand;
    public MenuCommand rightCommand;
    /**
     * Shown on the right soft key when neither the widget nor the screen has a right command.
     */
    public MenuCommand softKey;
    /**
     * The screen that holds the widget, set by Screen.addItem.
     */
    Screen owner;
    /**
     * Placed by the screen's form layout (Screen.addRow), one row under the other.
     */
    boolean row;

    public void setBounds(int x, int y, int w, int h)
    {
        // Only stores the bounds; nothing is laid out or repainted here.
        left = x;
        top = y;
        width = w;
        height = h;
    }

    public final boolean isFocused()
    {
        // False while the widget is on no screen.
        return owner != null && owner.focused == this;
    }

    /**
     * Returns false when the key was used here and true to pass it on to the screen. Digits, '*'
     * and '#' come as their characters, the other keys as GameCanvas slot numbers.
     */
    public boolean handleKey(int key)
    {
        // By default every key is passed on to the screen.
        return true;
    }

    /**
     * Called every frame while the key of that slot is held down.
     */
    public void keyHeld(int slot)
    {
    }

    /**
     * FIRE or a tap on the widget.
     */
    public void onSelect(int key)
    {
    }

    /**
     * Called once per frame while the screen is shown.
     */
    public void update()
    {
    }

    /**
     * Paints nothing by default.
     */
    public void paint(Graphics graphics)
    {
    }

    /**
     * Drawn above all widgets while this one has the focus.
     */
    public void paintOverlay(Graphics graphics)
    {
    }

    /**
     * Whether moving the focus up (-1) or down (1) may stop here.
     */
    public boolean isFocusable(int direction)
    {
        // By default the focus may stop here from either direction.
        return true;
    }
}
