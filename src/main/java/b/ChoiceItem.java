package b;
import javax.microedition.lcdui.Graphics;

/**
 * Picks one of several options in place: left and right step through them, FIRE or a tap steps
 * forward, and onChange runs after every change.
 */
public final class ChoiceItem extends BaseScreen
{
    public String[] options;
    public Action onChange;
    private int selected;

    public ChoiceItem(String[] strings, int x, int y, int w, int h)
    {
        options = strings;
        setBounds(x, y, w, h);
    }

    public final int getSelectedIndex()
    {
        return selected;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public final void setSelectedIndex(int index)
    {
        if(options != null && index >= 0 && index < options.length)
        {
            selected = index;
        }
    }

    /**
     * Null when there are no options.
     */
    public final String getSelectedText()
    {
        if(options == null || options.length == 0)
        {
            return null;
        }
        return options[selected];
    }

    private void step(int direction)
    {
        // With fewer than two options nothing changes and onChange does not run.
        if(options == null || options.length < 2)
        {
            return;
        }
        // Adding the length before the modulo keeps the result non-negative: stepping back from 0
        // with 3 options gives 2.
        selected = (selected + direction + options.length) % options.length;
        if(onChange != null)
        {
            onChange.execute();
        }
    }

    public final boolean handleKey(int key)
    {
        if(key == 14)
        {
            step(-1);
            // false means the key was used here; any other key returns true.
            return false;
        }
        if(key == 15 || key == 16)
        {
            step(1);
            return false;
        }
        return true;
    }

    public final void onSelect(int key)
    {
        // The first select only moves focus here; only a select while focused steps the choice.
        if(!isFocused())
        {
            if(owner != null)
            {
                owner.focus(this);
            }
            return;
        }
        step(1);
    }

    public final void paint(Graphics graphics)
    {
        boolean focus = isFocused();
        graphics.setColor(focus ? Colors.focusFill() : 0xffffff);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(focus ? Colors.focusOutline() : Colors.border());
        graphics.drawRect(left, top, width, height);
        graphics.setColor(Colors.foreground());
        int y = top + (height - TextUtil.fontHeight >> 1);
        TextUtil.drawString(graphics, "<", left + 3, y, 0);
        TextUtil.drawString(graphics, ">", left + width - 3, y, 2);
        String s = getSelectedText();
        if(s != null)
        {
            TextUtil.drawString(graphics, s, left + (width >> 1), y, 1);
        }
    }
}
