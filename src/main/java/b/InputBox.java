package b;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text on a screen, wrapped to its width. Screens that handle the keys themselves park
 * the focus on an empty one, since it passes every key on.
 */
public final class InputBox extends BaseScreen
{
    public String text;
    public boolean centered;
    /**
     * Moving the focus up or down may stop here.
     */
    public boolean focusable;
    public boolean active;
    /**
     * Stands for the whole page of a screen that draws itself.
     */
    public boolean isPage;

    public InputBox()
    {
    }

    public InputBox(String s)
    {
        text = s;
        height = TextUtil.fontHeight;
    }

    public final boolean isFocusable(int direction)
    {
        return focusable;
    }

    /**
     * The height follows the number of wrapped lines.
     */
    public final void paint(Graphics graphics)
    {
        // Null or empty text draws nothing and keeps the previous height.
        if(text == null || text.length() == 0)
        {
            return;
        }
        // Wrapping happens only once a width is set; with a width of zero or less the text stays
        // on one line.
        String[] lines = width > 0 ? TextUtil.wrap(text, width) : new String[] {
            text
        };
        // The height is only updated while painting, so before the first paint it is one line
        // (from the text constructor) or zero (from the empty one).
        height = lines.length * TextUtil.fontHeight;
        graphics.setColor(Colors.foreground());
        for(int i = 0; i < lines.length; i++)
        {
            if(centered)
            {
                TextUtil.drawString(graphics, lines[i], left + (width >> 1), top + i * TextUtil.fontHeight, 1);
            }
            else
            {
                TextUtil.drawString(graphics, lines[i], left, top + i * TextUtil.fontHeight, 0);
            }
        }
    }
}
