package b;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The client's font and text drawing, and the shared images: the logo and the emoticon strip
 * (25 cells of 18 x 18 side by side, in the order of emoticonCodes).
 */
public final class TextUtil
{

    public static Font font;
    public static Font titleFont;
    public static int fontHeight;
    public static Image logo;
    public static Image emoticons;
    public static String[] emoticonCodes;

    static
    {
        cinitclone();
    }

    /**
     * Sets every field that clears() empties; after clears(), call this again before drawing,
     * wrapping or emoticonIndex, which read these fields.
     */
    public static void cinitclone()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight = font.getHeight();
        emoticonCodes = new String[]{
            ":)", ":(", ";)", ":D", ";;)", ":-/", ":x", ":\">", ":P", ":-*",
            ":O", "X(", ":>", "B-)", ":-S", ">:)", ":((", ":))", ":|", "/:)",
            "O:)", ":-B", "=;", "I-)", "8-|"
        };
        logo = loadImage("/logo.png");
        emoticons = loadImage("/emoticons.png");
    }

    public static void clears()
    {
        font = null;
        titleFont = null;
        fontHeight = 0;
        logo = null;
        emoticons = null;
        emoticonCodes = null;
    }

    private static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(IOException ioexception)
        {
            // A missing or unreadable image gives null, so logo and emoticons may be null.
            return null;
        }
    }

    /**
     * Draws s with its top at y; align 1 centres it on x, 2 puts its right end at x, anything else
     * (0, or the MIDP anchor TOP|LEFT = 20) starts it at x.
     */
    public static void drawString(Graphics g, String s, int x, int y, int align)
    {
        g.setFont(font);
        int anchor = Graphics.TOP | Graphics.LEFT;
        if(align == 1)
            anchor = Graphics.TOP | Graphics.HCENTER;
        else
        if(align == 2)
            anchor = Graphics.TOP | Graphics.RIGHT;
        g.drawString(s, x, y, anchor);
    }

    public static int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    /**
     * Breaks text into lines no wider than width: at '\n', and at the last space that fits; a word
     * wider than a line is cut where it no longer fits. Empty text gives one empty line.
     */
    public static String[] wrap(String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while(start < length)
        {
            int end = start;
            int lastSpace = -1;
            while(end < length && text.charAt(end) != '\n')
            {
                if(text.charAt(end) == ' ')
                    lastSpace = end;
                // The end > start test lets each line take at least one character, so a glyph
                // wider than width still moves start on and the loop ends.
                if(end > start && font.substringWidth(text, start, end - start + 1) > width)
                    break;
                end++;
            }
            // Backs up to the last space only when the break fell inside a word; lastSpace > start
            // keeps the line from being empty.
            if(end < length && text.charAt(end) != '\n' && text.charAt(end) != ' ' && lastSpace > start)
                end = lastSpace;
            lines.addElement(text.substring(start, end));
            start = end;
            // Only one break character is dropped; a second space stays at the start of the next
            // line.
            if(start < length && (text.charAt(start) == '\n' || text.charAt(start) == ' '))
                start++;
        }
        if(lines.size() == 0)
            lines.addElement("");
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The index of text in emoticonCodes, or 100 when text is no emoticon.
     */
    public static int emoticonIndex(String text)
    {
        for(int i = 0; i < emoticonCodes.length; i++)
            if(emoticonCodes[i].equals(text))
                return i;

        // 100 lies outside 0..24, so any index below emoticonCodes.length is a real match.
        return 100;
    }
}
