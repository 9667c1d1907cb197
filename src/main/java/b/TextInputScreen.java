/*
 * Implements a single-line text field drawn on a canvas and typed with phone number keys in
 * multi-tap style. handleKey turns each key into an insertion, a cycle of the character before the
 * caret, a case-mode change, a caret move or a deletion. It leaves a pending key that update()
 * commits once keyTimer runs out. Edits keep text, caretPos, the '*'-masked copy used in input
 * mode 2 and the scroll offset in step, and paint reads these to draw the field, mode box and
 * caret. The key tables and mode key are static and shared by every instance; cinitclone fills
 * them and setLayout changes them.
 */
package b;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen extends BaseScreen
{
    /**
     * canvas and midlet must be set before showEditor. TextBoxListener uses them to hand the
     * display back to the canvas.
     */
    public static Canvas canvas;
    public static MIDlet midlet;
    /**
     * Only the caret keys 14 and 15 check this flag. Typing does not.
     */
    public boolean readOnly = false;
    /**
     * Index into repeatDelays. Larger values give shorter multi-tap timeouts.
     */
    public static int repeatIndex;
    public boolean showFocus = true;
    /**
     * Multi-tap timeouts, counted in update() ticks.
     */
    private static int[] repeatDelays;
    private static int cursorHeight;
    /**
     * When set, typing a key opens the system TextBox instead of editing in place.
     */
    public boolean useSystemInput;
    // characters cycled by each number key; the last one of each entry is the plain key character
    private static String[] keyChars;
    /**
     * text is the content and maskedText its '*' copy for mode 2. displayText is whichever of the
     * two paint or updateScroll last chose.
     */
    private String text = "";
    private String maskedText = "";
    private String displayText = "";
    /**
     * Caret index into text, from 0 to text.length(). Multi-tap rewrites the character just before
     * it.
     */
    private int caretPos;
    /**
     * Counts update() calls and drives the caret blink.
     */
    private int frameCount;
    private int maxLength;
    /**
     * Horizontal text offset in pixels, which updateScroll keeps at 0 or below.
     */
    private int scrollX;
    // -1984 means that no key is pending
    private int lastKey;
    /**
     * Ticks left before the pending multi-tap press is committed. 0 means no press is pending.
     */
    private int keyTimer;
    /**
     * Position of the current character within the pressed key's keyChars entry.
     */
    private int charIndex;
    /**
     * Ticks the caret stays solid after a move.
     */
    private int cursorHoldTimer;
    /**
     * 0 is multi-tap, 1 inserts key codes directly, and 2 is multi-tap with a masked display.
     */
    private int inputMode;
    /**
     * Shared by all fields. Once it is true, only clears() resets it.
     */
    private static boolean letterMode;
    private static int modeWidth;
    /**
     * Ranges 0..3 and indexes modeLabels.
     */
    private int caseMode;
    private static String[] modeLabels;
    /**
     * Key code that cycles caseMode. setLayout sets it to 35 or 42.
     */
    private static int modeKey;
    /**
     * Typing sets it and a digit press clears it. Key 15 toggles it at the end of the text to
     * choose its return value.
     */
    private boolean changed;
    private Image background;
    public static int layout;
    /**
     * The text-field colour setting, 0..6.
     */
    public static int colorIndex;
    /**
     * False leaves out the frame around the text.
     */
    public boolean framed = true;
    /**
     * Right-hand margin updateScroll leaves before the caret when it scrolls right.
     */
    public int padding;
    /**
     * Number of keyHeld calls since the last handleKey.
     */
    private int idleCount;
    private int textX;
    /**
     * Fill colour of the focused field.
     */
    private int cursorColor;

    /**
     * Fills the shared tables. The static initialiser runs this, and it must run again after
     * clears(). repeatIndex 2 gives a delay of 11 ticks, and modeKey stays 0xb until setLayout
     * replaces it.
     */
    public static void cinitclone()
    {
        repeatIndex = 2;
        repeatDelays = (new int[] {
            18, 14, 11, 9, 6, 4, 2
        });
        cursorHeight = 0;
        // Entries 0..9 serve keys '0'..'9', entry 10 serves '*' and entry 11 serves '#'. handleKey
        // indexes with keyCode - 48 after mapping '*' to 58 and '#' to 59.
        keyChars = (new String[] {
            " 0\n\u2469\u753c\u7542\u7545\u7544\u7546\u7548\u7547\u7543\u7534\u7533\u7532\u7536\u7539\u753a\u7541\u7535\u753d\u7531\u7538\u753f\u7540\u7530\u753b\u7537\u753e0",
            ".\u0301\u0300\u0309\u0323\u0303,_1?\u20aa@\u00a4\u2248!\"\u00af\u00b4`\u2022()\u00aa\u00b0\u00b9\u00b2\u00b3\u2265\u2264\u2229@$-:*+<=>%&~#^{}[];'/\u25ca1",
            "abc2\u797c\u0103\u00e2\u2461\u00b6\u00e5\u00c7\u00e7\u00a2\u266b\u266a\u2260\u2591\u2592\u2593\u2588\u06f9\u042c\u03c2\u0250q\u0254\u256c\u25d8\u25d9\u25e6\u03b5\u03c3\u03b5\u03c3\u03b1\u0452\ufba5\u0665\u0273\u0e53\u0e4e\u0e59\u0e26\u0e24\u0e2a\u0e17\u0e16\u06f92\ufeed\u03ba\u02da\u0669\u0665\u0e50\u0669\u2600\u20212",
            "def3\u7919\u0111\u00ea\u24621\u2126\u2127\u2116\u25b2\u25ba\u25bc\u25c4\u010f\u03b5\u0192\u25c7\u2020\u20ac\u2022\u2021\u2122\u2113\u20a7\u20a3\u2126\u2030\u2202\u2206\u2211\u221a\u221e\u222b\u2248\u2261\u2260\u2302\u2310\u25023",
            "ghi4\u791a\u2463\u2642\u2640\u00ba\u00f8\u03b1\u00df\u0393\u03a3\u03c3\u00b5\u03c4\u03a6\u0398\u03b4\u221e\u03c6\u03b5\u011e\u03b9\u00a9\u00df\u00f0\u00ef\u0105\u010f\u012f\u0127\u0137\u0146\u0149\u014b\u014d\u015f\u0167\u016b\u0173\u017f\u0192\u0153\u0151\u01d6\u03ad\u03b0\u03b6\u039e\u03bb4",
            "jkl5\u7918\u2464\u2605\u2606\u00d7\u00f7\ufe62\ufe63\u00b1\u224c\u3016\u3017\u300e\u300f\u250f \u2513\u2517 \u251b\u2266\u2267\u25cb\u32a3\u25cf\u2609\u25ce\u25bd\u25b3\u2211\u2593\u3013\u2198\u2199\u2506\u2507\uff0f\\\uff5c\u2571\u2225\u2572\u3012\ufe3e\ufe3d\ufe3b\ufe3c\u222a\u2229\u25c6\u25c7\u25a0\u25a1\u56e7\uff3e\u3003\u309b\u309c \u220f\u203b\u2312\u706c \u5350\u221a \u2573\u3005\u2116\u2533\u30df\u3128\u2252\u258a\u258b\u258c\u258d\u258e\u258f\u10e6\u00e5\u00a5\u00fb\u00a2\u00ef\u00e6\u03c0\u0416\u03aa\u03c7\u0134\u017f\u05da5",
            "mno6\u00f4\u01a1\u2465\u00ae\u00a9\u2121^ \u02c7 \u222b\u222e\u223d\u221d\u221e\u2261\u256d\u256e\u2570\u256f\u0e1d\u0e28\u0e29\u0e2a\u0e2b\u0e04\u00ab\u00bb\u0e53\u0e17\u0665\ufb7b\ufbaf\ufdf2\ufecd\ufec5\ufffc\ufeef\ufee6\ufeaf\ufef46",
            "pqrs7\u2466\u25c7\u2581\u2582\u2583\u2584\u2585\u2586\u2587\u2588\u3010\u3011\u03c1\u0433\u015f\u0279\u0915\u092c\u0940\u0932\u0947\u0915\u0947\u092e\u093f\u0924\u094d\u0930\u094b\u0902\u0915\u092c\u0924\u093e\u090f\u0901\u0932\u093f\u090f\u092a\u094d\u0930\u0926\u093e\u0928\u0915\u0940\u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e\u0913\u0902\u0915\u094b\u092a\u0930\u093e\u0916\u0902\u0921\u090f\u092b\u0908\u0938\u0926\u0938\u094d\u092f\u0939\u0948\u0902\u0905\u0927\u093f\u0915\u0916\u093f\u0932\u093e\u0921\u093c\u093f\u092f\u094b\u0902\u0915\u0947\u0932\u093f\u090f\u0928\u0938\u0926\u0938\u094d\u0916\u092a\u0930\u0948\u0932\u0928\u093f\u0930\u094d\u0926\u0947\u0936\u0928\u0939\u0940\u09027",
            "tuv8\u01b0\u2467\u25e4\u25e3\u25e2\u25e5\u2665\u2666\u2663\u2660\u2120\u2122\u2211\u206a\u2020\u00bd\u00bc\u00be\u215b\u215c\u215d\u215e\u0172\u03bd\u028c\u0668\u043b\u00af\u25ac\u30058",
            "wxyz9\u2468\u263a\u263b\u263c\u221a\u2190\u2191\u2192\u2193\u2194\u2195\u2551\u2554\u2557\u255a\u255d\u2560\u2563\u2566\u2569\u03c9\u045e\u03bb\u0648\u0637\u0623\u062e\u0628\u0631\u0623\u0635\u062f\u0642\u0627\u0626\u0643\u0644\u0639\u0634\u064a\u0631\u0629\u062a\u064a\u0629\u0645\u062a\u0644\u0627\u062a\u0627\u0644\u0645\u0646\u0635\u0635\u0639\u0644\u064a\u0641\u064a\u0627\u0644\u0645\u0627\u062f\u0629\u062a\u0639\u0644\u064a\u0645\u0627\u062a\u0639\u0636\u062c\u062f\u064a\u062f\u0644\u0625\u0636\u0627\u0641\u0629\u0644\u0627\u0639\u0628\u064a\u0646\u0644\u064a\u0633\u062a\u0642\u0637\u0639\u0629\u0642\u0645\u0627\u0634\u0639\u0636\u0648\u064a9",
            "*", "#"
        });
        // Indexed by caseMode, so it must keep four entries.
        modeLabels = (new String[] {
            "abc", "Abc", "ABC", "123"
        });
        modeKey = 0xb;
    }

    /**
     * Builds the backing image once and caches it, so later changes to width or height do not
     * resize it. Every pixel is set to 0xccffffff in an alpha-processed RGB image. If any step
     * throws, background stays null and the next call tries again.
     */
    private Image getBackground()
    {
        if(background == null)
        {
            Image image = Image.createImage(width, height);
            Graphics graphics = image.getGraphics();
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, width, height);
            int ai[] = new int[image.getWidth() * image.getHeight()];
            try
            {
                image.getRGB(ai, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                for(int i = 0; i < image.getHeight() * image.getWidth(); i++)
                {
                    ai[i] = 0xccffffff;
                }

                background = Image.createRGBImage(ai, image.getWidth(), image.getHeight(), true);
            }
            catch(Exception ex) { }
        }
        return background;
    }

    public final void showEditor()
    {
        // The TextBox starts with a limit of 500, which setMaxSize(maxLength) replaces below.
        // Command types 4 and 3 are Command.OK and Command.CANCEL. TextBoxListener compares labels
        // rather than types.
        TextBox textbox = new TextBox("", "", 500, 0);
        textbox.addCommand(new Command(Strings.ok(), 4, 0));
        textbox.addCommand(new Command(Strings.back(), 3, 0));
        textbox.setCommandListener(new TextBoxListener(this, textbox));
        try
        {
            // These are the TextField constants: 3 is PHONENUMBER, 65536 is PASSWORD, 2 is NUMERIC
            // and 0 is ANY. A rejected constraint is only printed, and the box still opens.
            if(useSystemInput)
            {
                textbox.setConstraints(3);
            }
            else
            if(inputMode == 2)
            {
                textbox.setConstraints(65536);
            }
            else
            if(inputMode == 1)
            {
                textbox.setConstraints(2);
            }
            else
            {
                textbox.setConstraints(0);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // setString comes after setMaxSize, so the text is checked against this field's limit and
        // not the starting 500.
        textbox.setMaxSize(maxLength);
        textbox.setString(text);
        // Takes the display away from the canvas until TextBoxListener gives it back.
        Display.getDisplay(midlet).setCurrent(textbox);
    }

    /**
     * Moves the space and the mode key between keys. Layout 1 puts the space on '*' and layout 2
     * puts it on '#' with '*' (42) as the mode key. Each replaced entry still ends with its plain
     * key character. Any other value only changes layout. Every field follows the change because
     * the tables are static.
     */
    public static void setLayout(int i)
    {
        layout = i;
        if(layout == 1)
        {
            keyChars[0] = "0\n\u2469\u753c\u7542\u7545\u7544\u7546\u7548\u7547\u7543\u7534\u7533\u7532\u7536\u7539\u753a\u7541\u7535\u753d\u7531\u7538\u753f\u7540\u7530\u753b\u7537\u753e0";
            keyChars[10] = " *";
            keyChars[11] = "#";
            modeKey = 35;
        }
        else
        if(layout == 0)
        {
            keyChars[0] = " 0\n\u2469\u753c\u7542\u7545\u7544\u7546\u7548\u7547\u7543\u7534\u7533\u7532\u7536\u7539\u753a\u7541\u7535\u753d\u7531\u7538\u753f\u7540\u7530\u753b\u7537\u753e0";
            keyChars[10] = "*";
            keyChars[11] = "#";
            modeKey = 35;
        }
        else
        if(layout == 2)
        {
            keyChars[0] = "0\n\u2469\u753c\u7542\u7545\u7544\u7546\u7548\u7547\u7543\u7534\u7533\u7532\u7536\u7539\u753a\u7541\u7535\u753d\u7531\u7538\u753f\u7540\u7530\u753b\u7537\u753e0";
            keyChars[10] = "*";
            keyChars[11] = " #";
            modeKey = 42;
        }
    }

    /**
     * Both constructors call this last. cursorHeight and modeWidth are static, so each new field
     * resets them for all fields. The soft key runs deleteBack on this field through a
     * BackspaceTask.
     */
    private void initResources()
    {
        cursorHeight = TextUtil.fontHeight + 1;
        softKey = new MenuCommand(Strings.delete(), new BackspaceTask(this));
        modeWidth = TextUtil.stringWidth("ABC") + 5;
    }

    /**
     * Creates an empty field with a limit of 50000 characters in input mode 0.
     */
    public TextInputScreen()
    {
        caretPos = 0;
        maxLength = 50000;
        scrollX = 0;
        lastKey = -1984;
        keyTimer = 0;
        charIndex = 0;
        cursorHoldTimer = 10;
        inputMode = 0;
        caseMode = 0;
        background = null;
        padding = 20;
        cursorColor = Colors.focusFill();
        text = "";
        initResources();
    }

    /**
     * s becomes the text, with the caret at 0 rather than at the end as setText does. s must not
     * be null because later steps call text.length(). i is the maximum length and j is the input
     * mode.
     */
    public TextInputScreen(String s, int i, int j)
    {
        caretPos = 0;
        maxLength = 50000;
        scrollX = 0;
        lastKey = -1984;
        keyTimer = 0;
        charIndex = 0;
        cursorHoldTimer = 10;
        inputMode = 0;
        caseMode = 0;
        background = null;
        padding = 20;
        cursorColor = Colors.focusFill();
        text = s;
        maxLength = i;
        inputMode = j;
        initResources();
    }

    /**
     * Removes the character before the caret. For example, "abc" with caretPos 2 becomes "ac" with
     * caretPos 1. Nothing happens at caretPos 0. lastKey and keyTimer are left as they are.
     */
    public final void deleteBack()
    {
        if(caretPos > 0 && text.length() > 0)
        {
            text = (new StringBuffer(String.valueOf(text.substring(0, caretPos - 1)))).append(text.substring(caretPos, text.length())).toString();
            caretPos--;
            // In mode 2 the old mask is one character longer than the text, so it still covers the
            // new caretPos while updateScroll runs before refreshMask.
            updateScroll();
            refreshMask();
        }
    }

    /**
     * Keeps the caret inside the field and clear of the mode box. It measures displayText up to
     * caretPos, so in mode 2 maskedText must already be at least caretPos long.
     */
    private void updateScroll()
    {
        if(inputMode == 2)
        {
            displayText = maskedText;
        }
        else
        {
            displayText = text;
        }
        // When the text is scrolled but its end now lies left of the inner right edge, for example
        // after deletions, this pulls the end back to modeWidth + 10 pixels from the right.
        if(scrollX < 0 && TextUtil.stringWidth(displayText) + scrollX < (width - 4) - 13 - modeWidth)
        {
            scrollX = ((width - 10) - modeWidth) - TextUtil.stringWidth(displayText);
        }
        // A caret at or left of the left edge is scrolled 40 pixels in. For example, a prefix
        // width of 30 gives scrollX 10, which the clamp below turns into 0.
        if(scrollX + TextUtil.stringWidth(displayText.substring(0, caretPos)) <= 0)
        {
            scrollX = -TextUtil.stringWidth(displayText.substring(0, caretPos));
            scrollX += 40;
        }
        else
        if(scrollX + TextUtil.stringWidth(displayText.substring(0, caretPos)) >= (width - 12) - modeWidth)
        {
            // Puts the caret padding + modeWidth + 8 pixels from the right. For example, width
            // 100, modeWidth 20, padding 20 and prefix width 90 give scrollX -38, with the caret
            // at 52.
            scrollX = ((width - padding) - modeWidth) - TextUtil.stringWidth(displayText.substring(0, caretPos)) - 8;
        }
        // The text never starts right of its margin.
        if(scrollX > 0)
        {
            scrollX = 0;
        }
    }

    /**
     * Inserts i at the caret and moves the caret past it. It does nothing once text holds
     * maxLength characters. With useSystemInput, the editor opens and the character is dropped.
     * refreshMask runs first so the mask covers the new caret.
     */
    private void insertChar(int i)
    {
        changed = true;
        if(useSystemInput)
        {
            showEditor();
            return;
        }
        if(text.length() < maxLength)
        {
            String s = (new StringBuffer(String.valueOf(text.substring(0, caretPos)))).append((char)i).toString();
            if(caretPos < text.length())
            {
                s = (new StringBuffer(String.valueOf(s))).append(text.substring(caretPos, text.length())).toString();
            }
            text = s;
            caretPos++;
            refreshMask();
            updateScroll();
        }
    }

    /**
     * keyHeld is called repeatedly while a key is held, and handleKey resets the count to 0. i
     * serves directly as a keyChars index, so only values below 12 take part.
     */
    public final void keyHeld(int i)
    {
        idleCount++;
        super.keyHeld(i);
        // After more than 15 calls outside letter mode, the character before the caret becomes the
        // entry's last (plain) character. The count then restarts, so a long hold rewrites it
        // every 16 calls.
        if(idleCount > 15 && !letterMode && i < keyChars.length)
        {
            deleteBack();
            insertChar(keyChars[i].charAt(keyChars[i].length() - 1));
            keyTimer = repeatDelays[repeatIndex];
            idleCount = 0;
        }
        // Holding key 19 for more than 20 calls clears the field. Key 19 never reaches the branch
        // above, since it is not a keyChars index.
        if(idleCount > 20)
        {
            if(i == 19)
            {
                setText("");
                idleCount = 0;
            }
        }
    }

    /**
     * Returns false on the editor, letter, mode-key, caret-move and deletion paths. Digit presses
     * and unhandled keys reach the final return true.
     */
    public final boolean handleKey(int i)
    {
        // On an empty field, key 16 opens the system editor.
        if(text.length() <= 0 && i == 16)
        {
            showEditor();
            return false;
        }
        idleCount = 0;
        // Keys 'A'..'z' switch every field into letter mode, and numeric mode 1 ignores them. A
        // modeWidth of 0 drops the mode box from the scroll sums.
        if(i >= 65 && i <= 122)
        {
            if(inputMode == 1)
            {
                return false;
            }
            letterMode = true;
            modeWidth = 0;
        }
        // In letter mode every code of 32 or more, including '*' and '#', is inserted as itself.
        // The mode key and multi-tap below are therefore reached only by codes under 32.
        if(letterMode)
        {
            changed = true;
            // A '-' when lastKey is already 45 and keyTimer is under the delay turns the character
            // before the caret into '_' instead of adding another '-'. keyTimer is not set on
            // these paths.
            if(i == 45)
            {
                if(i == lastKey && keyTimer < repeatDelays[repeatIndex])
                {
                    text = (new StringBuffer(String.valueOf(text.substring(0, caretPos - 1)))).append('_').append(text.substring(caretPos)).toString();
                    displayText = text;
                    refreshMask();
                    updateScroll();
                    lastKey = -1984;
                    return false;
                }
                lastKey = 45;
            }
            if(i >= 32)
            {
                insertChar(i);
                return false;
            }
        }
        // Cycles 0→1→2→3→0. keyTimer = 1 lets update() expire the press on the next tick.
        if(i == modeKey)
        {
            caseMode++;
            if(caseMode > 3)
            {
                caseMode = 0;
            }
            keyTimer = 1;
            lastKey = i;
            return false;
        }
        // '*' and '#' use the last two entries of keyChars
        if(i == 42)
        {
            i = 58;
        }
        if(i == 35)
        {
            i = 59;
        }
        // Covers the digits, plus '*' and '#' after the remap.
        if(i >= 48 && i <= 59)
        {
            // In modes 0 and 2, a press of the same key before update() expires it cycles the
            // character just typed. A different key adds a new character.
            if(inputMode == 0 || inputMode == 2)
            {
                int j = i;
                changed = false;
                if(useSystemInput)
                {
                    showEditor();
                }
                else
                {
                    // Key '2' pressed three times gives charIndex 0, 1, 2 and so 'a', 'b', 'c'.
                    // This branch overwrites the character before the caret on the assumption that
                    // this key typed it. It neither checks maxLength nor moves the caret.
                    if(j == lastKey)
                    {
                        charIndex = (charIndex + 1) % keyChars[j - 48].length();
                        char c = keyChars[j - 48].charAt(charIndex);
                        char c1;
                        // Case modes 1 and 2 both upper-case the character. Mode 3 always takes
                        // the entry's last character, so repeated presses retype it.
                        if(caseMode == 0)
                        {
                            c1 = Character.toLowerCase(c);
                        }
                        else
                        if(caseMode == 1)
                        {
                            c1 = Character.toUpperCase(c);
                        }
                        else
                        if(caseMode == 2)
                        {
                            c1 = Character.toUpperCase(c);
                        }
                        else
                        {
                            c1 = keyChars[j - 48].charAt(keyChars[j - 48].length() - 1);
                        }
                        String s1 = (new StringBuffer(String.valueOf(text.substring(0, caretPos - 1)))).append(c1).toString();
                        if(caretPos < text.length())
                        {
                            s1 = (new StringBuffer(String.valueOf(s1))).append(text.substring(caretPos, text.length())).toString();
                        }
                        text = s1;
                        // keyTimer is set before refreshMask so that in mode 2 the new character
                        // stays visible until the delay runs out.
                        keyTimer = repeatDelays[repeatIndex];
                        refreshMask();
                    }
                    else
                    if(text.length() < maxLength)
                    {
                        // Case mode 1 capitalises one letter. Mode key, its tick passing, then '2'
                        // gives 'A'. A following key pressed while 'A' is still pending drops back
                        // to lower case, and update() does the same when the press expires.
                        if(caseMode == 1 && lastKey != -1984)
                        {
                            caseMode = 0;
                        }
                        charIndex = 0;
                        char c2 = keyChars[j - 48].charAt(charIndex);
                        char c3;
                        if(caseMode == 0)
                        {
                            c3 = Character.toLowerCase(c2);
                        }
                        else
                        if(caseMode == 1)
                        {
                            c3 = Character.toUpperCase(c2);
                        }
                        else
                        if(caseMode == 2)
                        {
                            c3 = Character.toUpperCase(c2);
                        }
                        else
                        {
                            c3 = keyChars[j - 48].charAt(keyChars[j - 48].length() - 1);
                        }
                        String s2 = (new StringBuffer(String.valueOf(text.substring(0, caretPos)))).append(c3).toString();
                        if(caretPos < text.length())
                        {
                            s2 = (new StringBuffer(String.valueOf(s2))).append(text.substring(caretPos, text.length())).toString();
                        }
                        text = s2;
                        keyTimer = repeatDelays[repeatIndex];
                        caretPos++;
                        refreshMask();
                        updateScroll();
                    }
                    // lastKey is set even when the field is full, so the next press of this key
                    // counts as a repeat.
                    lastKey = j;
                }
            }
            else
            if(inputMode == 1)
            {
                // Mode 1 inserts the key code itself, so '*' and '#' arrive as ':' and ';' after
                // the remap. keyTimer 1 lets update() clear the pending state on the next tick.
                insertChar(i);
                keyTimer = 1;
            }
        }
        else
        {
            // Any other key ends a pending multi-tap, so the next digit starts a new character.
            charIndex = 0;
            lastKey = -1984;
            // Key 14 moves the caret left unless readOnly, and at caretPos 0 it returns true.
            // cursorHoldTimer 10 keeps the caret solid for 10 ticks.
            if(i == 14 && !readOnly)
            {
                if(caretPos > 0)
                {
                    caretPos--;
                    updateScroll();
                    cursorHoldTimer = 10;
                    return false;
                }
            }
            else
            {
                if(i == 15)
                {
                    if(!readOnly && caretPos < text.length())
                    {
                        caretPos++;
                        updateScroll();
                        cursorHoldTimer = 10;
                        return false;
                    }
                    // At the end of the text, or when readOnly, the flag flips and its negation is
                    // returned. After typing, the first press returns true, the next press false,
                    // and so on.
                    changed = !changed;
                    return !changed;
                }
                if(i == 19)
                {
                    deleteBack();
                    return false;
                }
                // Unhandled keys stay in lastKey until another key, setText or an expiring
                // keyTimer replaces them.
                lastKey = i;
            }
        }
        return true;
    }

    /**
     * The first selection asks the owner to focus this field. Selecting it again while focused
     * opens the system editor.
     */
    public final void onSelect(int i)
    {
        if(isFocused())
        {
            showEditor();
            return;
        }
        else
        {
            owner.focus(this);
            return;
        }
    }

    /**
     * Sets the fill used for the focused field, not the caret colour.
     */
    public final void setCursorColor(int i)
    {
        cursorColor = i;
    }

    public final void paint(Graphics graphics)
    {
        // Centres the text vertically. The shift binds looser than the minus, so height 30 and
        // font height 14 give top + 8.
        int i = top + (height - TextUtil.fontHeight >> 1);
        boolean flag = isFocused();
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(getBackground(), left, top + 1, 20);
        if(inputMode == 2)
        {
            displayText = maskedText;
        }
        else
        {
            displayText = text;
        }
        graphics.setColor(Colors.foreground());
        if(flag && showFocus)
        {
            int j = (left + width) - 3;
            graphics.setColor(cursorColor);
            graphics.fillRect(left + 1, top + 1, width - 2, height - 2);
            // Outside letter mode, modeLabels[caseMode] is shown in a box at the right edge.
            if(!letterMode)
            {
                graphics.setColor(Colors.modeBackground());
                Drawing.fillBox(graphics, j - modeWidth, top + 3, modeWidth, height - 6);
                graphics.setColor(Colors.foreground());
                TextUtil.drawString(graphics, modeLabels[caseMode], j - (modeWidth >> 1), i, 1);
            }
            graphics.setColor(Colors.focusOutline());
            graphics.drawRect(left, top, width, height);
            graphics.setColor(Colors.focusBorder());
        }
        // Unfocused fields, and focused ones without showFocus, get two fixed-colour lines along
        // the inner top and left edges.
        if(flag && !showFocus || !flag)
        {
            graphics.setColor(14081764);
            graphics.fillRect(left + 1, top + 2, width - 2, 1);
            graphics.fillRect(left + 2, top + 2, 1, height - 2);
            graphics.setColor(Colors.foreground());
        }
        int boxX = left + 2;
        int boxY = top + 2;
        int boxWidth = width - 3;
        int boxHeight = height - 3;
        // The frame uses the colour left by the branches above: focusBorder when the focus look is
        // drawn, otherwise foreground.
        if(framed)
        {
            graphics.fillRect(boxX, boxY - 1, boxWidth, 1);
            graphics.fillRect(boxX, boxY + boxHeight, boxWidth, 1);
            graphics.fillRect(boxX - 1, boxY, 1, boxHeight);
            graphics.fillRect(boxX + boxWidth, boxY, 1, boxHeight);
        }
        int k = top + 1;
        // Stored in a field so the caret below uses the same origin.
        textX = (4 + scrollX + left);
        // The clip never starts above Screen.clipTop, so the text cannot draw over what lies above
        // the field.
        graphics.setClip(left + 3, k > Screen.clipTop ? k : Screen.clipTop, width, height - 4);
        graphics.setColor(0);
        TextUtil.drawString(graphics, displayText, textX, i, 0);
        if(flag)
        {
            // The caret takes colour 255 when no key is pending and either cursorHoldTimer runs or
            // frameCount / 5 is even, so it alternates every 5 ticks. Otherwise it takes 0xaaaaff.
            if(keyTimer == 0 && (cursorHoldTimer > 0 || frameCount / 5 % 2 == 0))
            {
                graphics.setColor(255);
            }
            else
            {
                graphics.setColor(0xaaaaff);
            }
            // Drawn one pixel left of the width of displayText up to the caret.
            graphics.fillRect((textX + TextUtil.stringWidth(displayText.substring(0, caretPos))) - 1, top + (height - cursorHeight) / 2 + 1, 1, cursorHeight);
        }
    }

    /**
     * Rebuilds the mask in mode 2 only. For example, "abc" with caretPos 3 and keyTimer 5 gives
     * "**c", which becomes "***" once keyTimer reaches 0.
     */
    private void refreshMask()
    {
        if(inputMode == 2)
        {
            maskedText = "";
            for(int i = 0; i < text.length(); i++)
            {
                maskedText = (new StringBuffer(String.valueOf(maskedText))).append("*").toString();
            }

            // the character just typed stays visible while its key can still cycle
            if(keyTimer > 0 && caretPos > 0)
            {
                maskedText = (new StringBuffer(String.valueOf(maskedText.substring(0, caretPos - 1)))).append(text.charAt(caretPos - 1)).append(maskedText.substring(caretPos, maskedText.length())).toString();
            }
        }
    }

    /**
     * Nothing is drawn over the field.
     */
    public final void paintOverlay(Graphics graphics)
    {
    }

    /**
     * Runs once per tick. When keyTimer reaches 0 the pending press is committed. charIndex and
     * lastKey reset, so the same key then adds a new character. Case mode 1 falls back to 0 unless
     * the mode key was last, and the mask hides the last character. With repeatIndex 2, two
     * presses of '2' within 11 ticks give 'b'.
     */
    public final void update()
    {
        frameCount++;
        if(keyTimer > 0)
        {
            keyTimer--;
            if(keyTimer == 0)
            {
                charIndex = 0;
                if(caseMode == 1 && lastKey != modeKey)
                {
                    caseMode = 0;
                }
                lastKey = -1984;
                refreshMask();
            }
        }
        if(cursorHoldTimer > 0)
        {
            cursorHoldTimer--;
        }
    }

    public final String getText()
    {
        return text;
    }

    /**
     * Replaces the whole text, ignores null, drops any pending key and puts the caret at the end.
     * There is no maxLength check. TextBoxListener calls this on OK.
     */
    public final void setText(String s)
    {
        if(s == null)
        {
            return;
        }
        lastKey = -1984;
        keyTimer = 0;
        charIndex = 0;
        text = s;
        displayText = s;
        refreshMask();
        caretPos = s.length();
        updateScroll();
    }

    /**
     * Inserts s at the caret and moves the caret past it, without the maxLength check that typing
     * applies. refreshMask runs before updateScroll, as that method requires.
     */
    public final void insertText(String s)
    {
        text = (new StringBuffer(String.valueOf(text.substring(0, caretPos)))).append(s).append(text.substring(caretPos)).toString();
        refreshMask();
        caretPos += s.length();
        updateScroll();
    }

    /**
     * Affects only later typing and the editor's limit. The current text is not cut.
     */
    public final void setMaxLength(int i)
    {
        maxLength = i;
    }

    public final void setInputMode(int i)
    {
        // The new mode is read on the next key, paint or refresh. The mask is not rebuilt here.
        inputMode = i;
    }

    /**
     * Resets the shared statics, except colorIndex, and drops the canvas and MIDlet references.
     * The key tables are then null, so cinitclone must run again before any field handles keys or
     * paints.
     */
    public static void clears()
    {
        repeatIndex = 0;
        repeatDelays = null;
        cursorHeight = 0;
        keyChars = null;
        letterMode = false;
        modeWidth = 0;
        modeLabels = null;
        modeKey = 0;
        canvas = null;
        midlet = null;
        layout = 0;
    }

    static 
    {
        // Passes 17 to Static.regClass, then fills the shared tables when the class loads.
        Static.regClass(17);
        cinitclone();
    }
}
