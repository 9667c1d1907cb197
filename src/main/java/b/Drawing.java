package b;
import javax.microedition.lcdui.Graphics;

/**
 * A button: FIRE or a tap runs its action. Also holds the box painters the popups use.
 */
public final class Drawing extends BaseScreen
{
    public String label;
    public Action action;

    public Drawing(String s, int x, int y, int w, int h)
    {
        label = s;
        setBounds(x, y, w, h);
    }

    public final void setAction(Action a)
    {
        action = a;
    }

    public final void onSelect(int key)
    {
        if(owner != null)
        {
            // Focus moves first, so the action runs with this button focused and may still move
            // focus elsewhere.
            owner.focus(this);
        }
        if(action != null)
        {
            action.execute();
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(isFocused() ? Colors.focusFill() : Colors.popupFill());
        fillRounded(graphics, left, top, width, height);
        graphics.setColor(isFocused() ? Colors.focusOutline() : Colors.border());
        drawFrame(graphics, left, top, width, height);
        graphics.setColor(Colors.foreground());
        // x is the box centre; minus binds tighter than >>, so the text top sits (height -
        // fontHeight) / 2 below top.
        TextUtil.drawString(graphics, label, left + (width >> 1), top + (height - TextUtil.fontHeight >> 1), 1);
    }

    /**
     * Outline with cut corners, in the current colour.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int w, int h)
    {
        // Straight edges stop 2 px short of each corner and the four single dots below close the
        // diagonal. For w = 10 the top edge runs x+2 to x+8.
        graphics.drawLine(x + 2, y, x + w - 2, y);
        graphics.drawLine(x + 2, y + h, x + w - 2, y + h);
        graphics.drawLine(x, y + 2, x, y + h - 2);
        graphics.drawLine(x + w, y + 2, x + w, y + h - 2);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x + w - 1, y + 1, x + w - 1, y + 1);
        graphics.drawLine(x + 1, y + h - 1, x + 1, y + h - 1);
        graphics.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 1);
    }

    /**
     * Filled box with cut corners, in the current colour.
     */
    public static void fillRounded(Graphics graphics, int x, int y, int w, int h)
    {
        // Three overlapping rectangles leave a stepped corner. For w = 10, h = 6: row y spans x+2
        // to x+7, row y+1 spans x+1 to x+8, rows y+2 and y+3 are full.
        graphics.fillRect(x + 2, y, w - 4, h);
        graphics.fillRect(x, y + 2, w, h - 4);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Filled box with square corners, in the current colour.
     */
    public static void fillBox(Graphics graphics, int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }
}
