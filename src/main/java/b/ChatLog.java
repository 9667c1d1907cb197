package b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The message log of a conversation tab (Chat.log): lines wrapped to its width, the newest at the
 * bottom, scrolled by whole lines. Kind 0 is the user's own message, 1 an incoming message or a
 * good notice, 2 a bad notice.
 */
public final class ChatLog extends BaseScreen
{
    public Vector lines = new Vector();
    private Vector kinds = new Vector();
    /** Index of the first line shown. */
    public int firstLine;

    public final void addMessage(String from, String text, int kind)
    {
        addLines(from + ": " + text, kind);
    }

    public final void addNotice(String text, int kind)
    {
        addLines("* " + text, kind);
    }

    private void addLines(String text, int kind)
    {
        // Wrapped 4 px narrower than the log, matching the 2 px inset in paint; bounds must be set
        // before lines are added.
        String[] wrapped = TextUtil.wrap(text, width - 4);
        for(int i = 0; i < wrapped.length; i++)
        {
            lines.addElement(wrapped[i]);
            kinds.addElement(new Integer(kind));
        }
    }

    private int visibleLines()
    {
        // A partial line is not counted: a height of 50 with a 14 px font shows 3.
        return height / TextUtil.fontHeight;
    }

    public final boolean isAtBottom()
    {
        // Also true when all lines fit, since the right side is then negative.
        return firstLine >= lines.size() - visibleLines();
    }

    public final void scrollToBottom()
    {
        // 10 lines with 3 visible gives firstLine 7.
        firstLine = lines.size() - visibleLines();
        if(firstLine < 0)
        {
            firstLine = 0;
        }
    }

    /**
     * One line up (-1) or down (1), never past the first line or below the last page.
     */
    public final void scroll(int direction)
    {
        if(direction > 0 && isAtBottom())
        {
            return;
        }
        firstLine += direction;
        if(firstLine < 0)
        {
            firstLine = 0;
        }
    }

    public final void clear()
    {
        lines.removeAllElements();
        kinds.removeAllElements();
        firstLine = 0;
    }

    /**
     * Never takes focus; the log is scrolled from Chat.handleInput instead.
     */
    public final boolean isFocusable(int direction)
    {
        return false;
    }

    public final void paint(Graphics graphics)
    {
        int n = visibleLines();
        for(int i = 0; i < n && firstLine + i < lines.size(); i++)
        {
            int kind = ((Integer)kinds.elementAt(firstLine + i)).intValue();
            // Kinds other than 0 and 2 use the foreground colour.
            graphics.setColor(kind == 0 ? Colors.header() : kind == 2 ? 0x808080 : Colors.foreground());
            TextUtil.drawString(graphics, (String)lines.elementAt(firstLine + i), left + 2, top + i * TextUtil.fontHeight, 0);
        }
    }
}
