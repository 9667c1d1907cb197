package b;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text at a fixed place; the focus passes over it.
 */
public final class LabelItem extends BaseScreen
{
    public String text;

    public LabelItem(String s, int x, int y, int h)
    {
        text = s;
        // The width is measured once from this text; changing text later keeps the old bounds.
        setBounds(x, y, TextUtil.stringWidth(s), h);
    }

    public final boolean isFocusable(int direction)
    {
        return false;
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(Colors.foreground());
        TextUtil.drawString(graphics, text, left, top, 0);
    }
}
