package b;

/**
 * The colours of the four themes (blue, pink, orange, green); themeIndex is the chosen one. The
 * fill of a focused text field follows the colour setting TextInputScreen.colorIndex instead.
 */
public final class Colors
{

    /**
     * Any value outside 0..3 falls back to the first theme in color(); nothing clamps it here.
     */
    public static int themeIndex;
    /** Accent colours used outside the themes; 0 marks a hand's name in the poker room. */
    public static int[] palette;
    /**
     * Each row holds 26 values in the slot order listed above; color() indexes by slot, so a new
     * slot needs a value in all four rows.
     */
    private static int[][] themes;
    private static int[] focusFills;

    static
    {
        cinitclone();
    }

    public static void cinitclone()
    {
        // palette holds a single accent colour, at index 0.
        palette = new int[]{0xffd24d};
        // header, tabBorder, tabTop, tabBottom, tabText, notifyTop, notifyBottom, border,
        // popupFill, popupShadow, popupFrame, popupText, menuShadow, menuFill, menuSelection,
        // gridShadow, gridFill, focusOutline, focusBorder, foreground, modeBackground,
        // headerBackground, selectionBackground, selectionBorder, selectionFill, cursor
        themes = new int[][]{
            {0x1e5aa8, 0x0d3b73, 0xa9c9f0, 0x6f9fdc, 0x0a1e3c, 0xfff6c8, 0xffe58a, 0x404040,
             0xeaf2fc, 0x7a7a7a, 0x1e5aa8, 0x000000, 0x5a5a5a, 0xf4f8ff, 0x1e5aa8,
             0x5a5a5a, 0xf4f8ff, 0x1e5aa8, 0x0d3b73, 0x000000, 0x6f9fdc,
             0xc8dcf4, 0xa9c9f0, 0x0d3b73, 0xc8dcf4, 0x1e5aa8},
            {0xc2185b, 0x7f0f3b, 0xf5b3cd, 0xe77fa8, 0x3c0a1e, 0xfff6c8, 0xffe58a, 0x404040,
             0xfcebf2, 0x7a7a7a, 0xc2185b, 0x000000, 0x5a5a5a, 0xfff4f8, 0xc2185b,
             0x5a5a5a, 0xfff4f8, 0xc2185b, 0x7f0f3b, 0x000000, 0xe77fa8,
             0xf8d4e3, 0xf5b3cd, 0x7f0f3b, 0xf8d4e3, 0xc2185b},
            {0xe65100, 0x8f3300, 0xffcc99, 0xffa15a, 0x3c1a00, 0xfff6c8, 0xffe58a, 0x404040,
             0xfff1e4, 0x7a7a7a, 0xe65100, 0x000000, 0x5a5a5a, 0xfff8f0, 0xe65100,
             0x5a5a5a, 0xfff8f0, 0xe65100, 0x8f3300, 0x000000, 0xffa15a,
             0xffe0c2, 0xffcc99, 0x8f3300, 0xffe0c2, 0xe65100},
            {0x2e7d32, 0x1b4d1e, 0xb5e0b7, 0x7cc47f, 0x0c2a0e, 0xfff6c8, 0xffe58a, 0x404040,
             0xecf7ec, 0x7a7a7a, 0x2e7d32, 0x000000, 0x5a5a5a, 0xf4fbf4, 0x2e7d32,
             0x5a5a5a, 0xf4fbf4, 0x2e7d32, 0x1b4d1e, 0x000000, 0x7cc47f,
             0xd3ecd4, 0xb5e0b7, 0x1b4d1e, 0xd3ecd4, 0x2e7d32}
        };
        // Indexed by TextInputScreen.colorIndex; there are seven entries, so an index outside 0..6
        // gives the first one.
        focusFills = new int[]{0xfffbd0, 0xdcecff, 0xffe1ee, 0xdcf5dc, 0xffe8d0, 0xeadcff, 0xffffff};
    }

    /**
     * After clears the arrays are null, so every accessor throws NullPointerException until
     * cinitclone runs again.
     */
    public static void clears()
    {
        themeIndex = 0;
        palette = null;
        themes = null;
        focusFills = null;
    }

    /**
     * Only themeIndex is range-checked; slot must be 0..25 or the array access throws.
     */
    private static int color(int slot)
    {
        return themes[themeIndex < 0 || themeIndex >= themes.length ? 0 : themeIndex][slot];
    }

    public static int header() { return color(0); }
    public static int tabBorder() { return color(1); }
    public static int tabTop() { return color(2); }
    public static int tabBottom() { return color(3); }
    public static int tabText() { return color(4); }
    public static int notifyTop() { return color(5); }
    public static int notifyBottom() { return color(6); }
    public static int border() { return color(7); }
    public static int popupFill() { return color(8); }
    public static int popupShadow() { return color(9); }
    public static int popupFrame() { return color(10); }
    public static int popupText() { return color(11); }
    public static int menuShadow() { return color(12); }
    public static int menuFill() { return color(13); }
    public static int menuSelection() { return color(14); }
    public static int gridShadow() { return color(15); }
    public static int gridFill() { return color(16); }
    public static int focusOutline() { return color(17); }
    public static int focusBorder() { return color(18); }
    public static int foreground() { return color(19); }
    public static int modeBackground() { return color(20); }
    public static int headerBackground() { return color(21); }
    public static int selectionBackground() { return color(22); }
    public static int selectionBorder() { return color(23); }
    public static int selectionFill() { return color(24); }
    public static int cursor() { return color(25); }

    public static int focusFill()
    {
        int i = TextInputScreen.colorIndex;
        return focusFills[i < 0 || i >= focusFills.length ? 0 : i];
    }
}
