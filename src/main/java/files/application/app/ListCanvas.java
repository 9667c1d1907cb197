/*
 * Shows a list in which each row pairs an action name with the key currently bound to it, and lets
 * the user rebind keys by swapping them between rows. The static items table holds the bindings,
 * which every instance and the static lookups share; those lookups translate between bound keys,
 * default keys, codes from codeMap and display characters. Layout lives in rowSpans, the line
 * count per row: buildRows estimates it from text width and paint corrects it from the text it
 * actually wraps. Key, pointer and command handlers change selectedIndex and scrollOffset, then
 * call keepSelectionVisible and repaint.
 */
package files.application.app;

import b.Static;
import cn.uc.application.input.AppContext;
import b.cn.uc.util.TextUtil;
import browser.platform.GraphicsContext;
import browser.platform.DevicePlatform;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class ListCanvas extends Canvas implements CommandListener {

    /**
     * Screen that gets the message on OK and that the display returns to on Cancel.
     */
    private AppContext previousScreen;

    /**
     * Pixel height of one text line, font height plus 1; a row's height is this times its rowSpans
     * entry.
     */
    private int rowHeight = 0;//行高
    /**
     * Font index from AppContext.font, used both to measure and to draw text.
     */
    private int category = 0;
    /**
     * Content y shown at the canvas top; paint subtracts it from a row's content y to get its
     * screen y.
     */
    private int scrollOffset = 0;//滚动偏移
    private int selectedIndex = 0;

    private boolean dragged = false;//是否拖动了

    /**
     * Pairs of {default key, code}; lookupCode reads left to right and codeToChars reads right to
     * left.
     */
    private static short[][] codeMap;
    /**
     * Each element is Object[]{name, short[]{default key, current key}}; the default key
     * identifies the row and stays fixed, the current key is what keyPressed swaps, and -1111
     * marks no key.
     */
    public static Object[] items;//按键设置项

    /**
     * Zero length when there are no items, so the scroll and hit-test loops then do nothing.
     */
    private byte[] rowSpans;//每项占用的行数
    private int pressY = 0;//按下时的y坐标

    private boolean starPending = false;//已按下#，等待组合键
    /**
     * Time '#' was pressed; keyPressed drops a pending combination once more than 50000 ms have
     * passed.
     */
    private long starTime;
    private GraphicsContext painter;

    private Display display;

    static {
        Static.regClass(12);
        cinitclone();
    }

    /**
     * Because items is static, defaults are built and AppSettings.loadSettings is called only when
     * items is null, that is for the first instance after cinitclone; later instances reuse the
     * current bindings.
     */
    public ListCanvas(Display p_display, AppContext lastscreen) {
        this.display = p_display;
        previousScreen = lastscreen;
        if (items == null) {
            loadItems();
            AppSettings.loadSettings();
        }
        category = AppContext.font;
        // rowHeight needs category set first, and buildRows at the end needs both the items and
        // the font.
        rowHeight = TextUtil.fontHeight(category) + 1;

        setFullScreenMode(false);

        addCommand(new Command(StringTable.get(25), Command.OK, 1));

        addCommand(new Command(StringTable.get(324), Command.HELP, 1));
        addCommand(new Command(StringTable.get(8), Command.CANCEL, 2));
        setCommandListener(this);
        buildRows();
    }

    /**
     * Replaces any current bindings with defaults. Digit and '*' rows start bound to their own
     * key. The first '#' rows start on values that toChars shows as '#' plus a character, e.g.
     * -1049 gives -(-1049+1000) = 49, '1', and -1042 gives '*'; rows from -1013 on start unbound.
     * One row exists only on some platforms, so the row count and the indices after it depend on
     * DevicePlatform.
     */
    public static void loadItems() {
        Vector v = new Vector();

        //数字键
        v.addElement(new Object[]{StringTable.get(382), new short[]{'0', '0'}});
        v.addElement(new Object[]{StringTable.get(360), new short[]{'1', '1'}});
        v.addElement(new Object[]{StringTable.get(14), new short[]{'2', '2'}});
        v.addElement(new Object[]{StringTable.get(383), new short[]{'3', '3'}});
        v.addElement(new Object[]{StringTable.get(384), new short[]{'4', '4'}});
        v.addElement(new Object[]{StringTable.get(385), new short[]{'5', '5'}});
        v.addElement(new Object[]{StringTable.get(386), new short[]{'6', '6'}});
        v.addElement(new Object[]{StringTable.get(8), new short[]{'7', '7'}});
        v.addElement(new Object[]{StringTable.get(15), new short[]{'8', '8'}});
        v.addElement(new Object[]{StringTable.get(321), new short[]{'9', '9'}});
        v.addElement(new Object[]{StringTable.get(319), new short[]{'*', '*'}});

        //#组合键
        v.addElement(new Object[]{StringTable.get(387), new short[]{-1001, -1048}});
        v.addElement(new Object[]{StringTable.get(34), new short[]{-1002, -1049}});
        v.addElement(new Object[]{StringTable.get(6), new short[]{-1003, -1050}});
        v.addElement(new Object[]{StringTable.get(331), new short[]{-1004, -1051}});
        v.addElement(new Object[]{StringTable.get(336), new short[]{-1005, -1052}});
        v.addElement(new Object[]{StringTable.get(388), new short[]{-1006, -1053}});
        v.addElement(new Object[]{StringTable.get(333), new short[]{-1007, -1054}});
        v.addElement(new Object[]{StringTable.get(342), new short[]{-1008, -1055}});
        v.addElement(new Object[]{StringTable.get(372), new short[]{-1009, -1056}});
        v.addElement(new Object[]{StringTable.get(389), new short[]{-1010, -1057}});
        v.addElement(new Object[]{StringTable.get(390), new short[]{-1011, -1042}});
        v.addElement(new Object[]{StringTable.get(242), new short[]{-1012, -1035}});
        v.addElement(new Object[]{StringTable.get(243), new short[]{-1013, -1111}});
        v.addElement(new Object[]{StringTable.get(449), new short[]{-1014, -1111}});
        v.addElement(new Object[]{StringTable.get(0), new short[]{-1015, -1111}});
        v.addElement(new Object[]{StringTable.get(346), new short[]{-1016, -1111}});
        v.addElement(new Object[]{StringTable.get(344), new short[]{-1017, -1111}});
        v.addElement(new Object[]{StringTable.get(391), new short[]{-1018, -1111}});
        if (DevicePlatform.isPlatform0Or1Or3()) {
            String st = StringTable.get(392);
            v.addElement(new Object[]{st, new short[]{-1019, -1111}});
        }
        v.addElement(new Object[]{StringTable.get(358), new short[]{-1020, -1111}});
        String st = StringTable.get(393);
        v.addElement(new Object[]{st, new short[]{-1021, -1111}});
        v.addElement(new Object[]{StringTable.get(438), new short[]{-1024, -1111}});

        items = new Object[v.size()];
        v.copyInto(items);
        v.removeAllElements();
    }

    /**
     * Does nothing when items is null or empty; otherwise saves settings and then calls closeNode
     * on WebClient.reader, in that order.
     */
    private static void flushItems() {
        if (items != null && items.length > 0) {
            AppSettings.saveSettings();
            WebClient.reader.closeNode();
        }
    }


    /**
     * Resets to default bindings and saves them at once, as the restore-defaults command does,
     * minus the repaint.
     */
    public static void reloadItems() {
        loadItems();
        flushItems();
    }

    //获取按键值
    private static short getItemValue(int i) {
        if (items == null || items.length <= 0) {
            return -1111;
        }
        if (i >= 0 && i <= items.length - 1) {
            return ((short[]) ((Object[]) items[i])[1])[1];
        } else {
            return -1111;
        }
    }

    //设置按键值
    private static void setItemValue(short nValue, int i) {
        if (items == null || items.length <= 0) {
            return;
        }
        if (i >= 0 && i <= items.length - 1) {
            ((short[]) ((Object[]) items[i])[1])[1] = nValue;
        }

    }

    //按键值转为显示字符，负值表示#组合键
    private static char[] toChars(short keyValue) {
        // -1111 gives null, a positive value gives that one character, and any other negative v
        // gives '#' then the character -(v+1000), e.g. -1053 gives 53, so '#','5'.
        if (keyValue == -1111) {
            return null;
        }
        if (keyValue > 0) {
            return new char[]{(char) keyValue};
        }
        return new char[]{'#', (char) -(keyValue + 1000)};
    }


    /**
     * Linear search for the first row whose current binding equals code; returns its name, or null
     * when no row matches or items is empty.
     */
    public static String findName(short code) {
        if (items == null || items.length <= 0) {
            return null;
        }
        boolean found = false;
        int i = 0;
        while (i < items.length) {
            if (code != ((short[]) ((Object[]) items[i])[1])[1]) {
                i++;
            } else {
                found = true;
                break;
            }
        }
        return found ? (String) ((Object[]) items[i])[0] : null;
    }

    /**
     * With transform set, value is read as the key pressed after '#' and encoded as keyPressed
     * does, e.g. 53 becomes -1053. Returns the default key of the first row now bound to it, or
     * -9999 when no row is or items is null.
     */
    public static short findCode(int value, boolean transform) {
        short v = transform ? (short) (-value - 1000) : (short) value;
        boolean found = false;
        int i = 0;
        while (items != null && i < items.length) {
            if (getItemValue(i) != v) {
                i++;
            } else {
                found = true;
                break;
            }
        }
        return found ? getItemKey(i) : -9999;
    }

    private static short getItemKey(int i) {
        if (items == null || items.length <= 0) {
            return -9999;
        }
        if (i >= 0 && i <= items.length - 1) {
            return ((short[]) ((Object[]) items[i])[1])[0];
        } else {
            return -9999;
        }
    }

    /**
     * First match wins; -8888 when key has no entry. codeMap is set by cinitclone and nulled by
     * clears, so cinitclone must have run since the last clears.
     */
    public static short lookupCode(int key) {
        short code = -8888;
        for (short i = 0; i < codeMap.length; i++) {
            if (key == codeMap[i][0]) {
                code = codeMap[i][1];
                break;
            }
        }
        return code;
    }

    /**
     * Finds the default key paired with code in codeMap, then the row with that default key, and
     * returns the display characters of the key now bound to that row. Returns null when code is
     * unknown, when no row has that default key (code 31 pairs with -1022, which loadItems never
     * adds, and -1019 exists only on some platforms), or when the row is unbound.
     */
    public static char[] codeToChars(short code) {
        boolean found = false;
        short i = 0;
        short k = 0;
        while (i < codeMap.length) {
            short value = codeMap[i][1];
            if (code != value) {
                i++;
            } else {
                found = true;
                k = codeMap[i][0];
                break;
            }
        }
        if (!found) {
            return null;
        } else {
            short key = k;
            boolean exist = false;
            int i1 = 0;
            while (items != null && i1 < items.length) {
                short t = getItemKey(i1);
                if (t != key) {
                    i1++;
                } else {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                char[] chars = toChars(getItemValue(i1));
                return chars != null ? chars : null;
            } else {
                return null;
            }
        }
    }


    /**
     * Draws rows top to bottom and skips those whose content top lies below the visible area; rows
     * above the view are still drawn at negative screen y. The painter wrapper is made on the
     * first paint and reused afterwards.
     */
    protected final void paint(Graphics graphics) {
        //绘制背景
        if (items == null) {
            return;
        }
        if (this.painter == null) {
            this.painter = new GraphicsContext(graphics);
        }
        this.painter.setColor(0xEEF4F8);
        painter.fillRect(0, 0, getWidth(), getHeight());
        //绘制列表
        int y = 0;
        for (int i = 0; i < items.length; i++) {
            if (y <= scrollOffset + getHeight()) {
                int rect_x = 0;
                int rect_y = y - scrollOffset;
                // 当前项目被选中则绘制背景条
                if (i == selectedIndex) {
                    painter.setColor(0x2F63D8);
                    // The highlight reaches 1 px above and below the row.
                    painter.fillRect(0, rect_y - 1, getWidth(), getRowHeight(i) + 2);
                }
                //绘制按键框
                char[] chars = toChars(((short[]) ((Object[]) items[i])[1])[1]);
                String name = (String) ((Object[]) items[i])[0];
                rect_x += 2;
                rect_y += 1;
                int rect_width = getSideWidth();
                // A '#' combination gives two characters and two half-width boxes; a single key or
                // an unbound row gets one full box, and an unbound row shows a blank.
                int short_length = (chars != null ? chars.length : 1);
                for (int j = 0; j < short_length; j++) {
                    painter.setColor(0x2A303F);
                    // Full box width is rect_width-3, halves are (rect_width-2)/2-1; e.g.
                    // rect_width 24 gives 21 or 10.
                    int rw = (short_length < 2 ? rect_width - 3 : (rect_width - 2) / 2 - 1);
                    // Two overlapping rectangles, one 1 px shorter at each end and one 1 px
                    // narrower on each side, draw a box with notched corners.
                    painter.fillRect(rect_x, rect_y + 1, rw, rowHeight - 4);
                    painter.fillRect(rect_x + 1, rect_y + 0, rw - 2, rowHeight - 2);
                    painter.setColor(0xFFFFFF);
                    painter.setFontIndex(category);
                    if (chars == null) {
                        painter.drawString(" ", rect_x + rw / 2, rect_y + 0, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        painter.drawString(new String(chars, j, 1), rect_x + rw / 2, rect_y + 0, Graphics.HCENTER | Graphics.TOP);
                    }
                    rect_x += rw + 1;
                }
                //开始绘制文字
                rect_x = rect_width + 5;
                if (i == selectedIndex) {
                    painter.setColor(0xFFFFFF);
                } else {
                    painter.setColor(0x2A303F);
                }
                int rows = painter.drawWrappedChars(name.toCharArray(),
                        rect_x, rect_y, getTextWidth(), getRowHeight(i));
                // When the real wrapped line count differs from the stored one, it is saved and
                // another paint is requested so that rows below use the corrected height; this
                // stops once the counts agree.
                if (rowSpans[i] != rows) {
                    rowSpans[i] = (byte) rows;
                    repaint();
                }
            }
            // y advances for skipped rows too, so later rows keep their content positions.
            y += getRowHeight(i);
        }
    }


    public final void commandAction(Command c, Displayable displayable) {
        //菜单命令回调
        if (c.getCommandType() == Command.OK) {
            // OK saves the bindings and shows a message on the previous screen; it does not switch
            // the display itself.
            flushItems();
            previousScreen.showMessage(StringTable.get(555));
        } else if (c.getCommandType() == Command.HELP) {//恢复默认按键
            loadItems();
            flushItems();
            repaint();
        } else if (c.getCommandType() == Command.CANCEL) {
            // Cancel calls AppSettings.loadSettings instead of saving, then returns to the
            // previous screen.
            AppSettings.loadSettings();
            display.setCurrent(previousScreen);
        }
    }

    /**
     * A '#' arms combination mode and returns. Navigation keys move or page the selection. Any
     * other positive key is encoded (after '#', k becomes -k-1000), and the row already bound to
     * it trades bindings with the selected row: the key moves to the selected row, and that row's
     * old key moves to the other row. A key bound to no row changes nothing.
     */
    protected final void keyPressed(int keyCode) {
        // isComposite is read before the timeout check, so the check can still cancel it.
        boolean isComposite = starPending;
        if (System.currentTimeMillis() - starTime > 50000) {
            starPending = false;
            isComposite = false;
        }
        // A second '#' while one is pending falls through as a combination: '#' (35) becomes
        // -1035.
        if (!starPending && keyCode == '#') {//用户点击了#
            starPending = true;
            starTime = System.currentTimeMillis();
            return;
        }
        starPending = false;
        // Negative codes go through getGameAction; positive codes are compared with the
        // game-action constants as they are.
        int ga = keyCode > 0 ? keyCode : getGameAction(keyCode);
        if (ga == Canvas.DOWN) {//下
            moveSelection(Canvas.DOWN);
        } else if (ga == Canvas.UP) {//上
            moveSelection(Canvas.UP);
        } else if (ga == Canvas.LEFT) {//左
            scrollPage(Canvas.UP);
        } else if (ga == Canvas.RIGHT) {//右
            scrollPage(Canvas.DOWN);
        } else if (keyCode > 0) {//非移动键
            if (isComposite) {
                keyCode = -keyCode - 1000;
            }
            //交换两项的按键
            boolean found = false;
            int index = 0;
            while (index < items.length) {
                int value = getItemValue(index);
                if (value != keyCode) {
                    index++;
                } else {
                    found = true;
                    break;
                }
            }
            // Nothing changes when the pressed key is already the selected row's binding.
            if (found && index != selectedIndex) {
                int selected = selectedIndex;
                if (index >= 0 && index <= items.length - 1 && selected >= 0 && selected <= items.length - 1 && index != selected) {
                    short k_1 = getItemValue(index);
                    setItemValue(getItemValue(selected), index);
                    setItemValue(k_1, selected);
                }

            }
        }
        keepSelectionVisible();
        repaint();
    }

    /**
     * Mode 16 gives the row's top and mode 32 its bottom in content pixels; if either is outside
     * the view, the row is scrolled to the top. E.g. with 15 px rows, selectedIndex 20 and offset
     * 0 on a 200 px screen, top 300 is out of view, so the offset becomes 300.
     */
    private void keepSelectionVisible() {
        int visibleTop = getOffsetOf(selectedIndex, 16);
        int visibleBottom = getOffsetOf(selectedIndex, 32);
        if (visibleTop < scrollOffset || visibleBottom > scrollOffset + getHeight()) {
            scrollOffset = visibleTop;
        }
    }

    protected final void pointerPressed(int x, int y) {
        pressY = y;
    }

    protected final void pointerDragged(int x, int y) {
        dragged = true;
    }

    /**
     * A release is a tap when no drag event came or the pointer moved 15 px or less vertically:
     * the row at content y = y + scrollOffset is selected. A tap below the last row is ignored,
     * and a negative result selects the last row. A longer drag pages, and dragging down passes
     * DOWN, which scrollPage treats as going back a page.
     */
    protected final void pointerReleased(int x, int y) {
        if (!dragged || Math.abs(y - pressY) <= 15) {
            int item = rowAtY(y + scrollOffset);
            if (item > items.length - 1) {
                return;
            }
            if (item < 0) {
                item = items.length - 1;
            }
            selectedIndex = item;
            keepSelectionVisible();
            repaint();
        } else {
            int dic = y - pressY > 1 ? Canvas.DOWN : Canvas.UP;
            scrollPage(dic);
        }
        dragged = false;
    }

    /**
     * Moves one row and wraps from the first row to the last and from the last to the first.
     */
    private void moveSelection(int action) {
        if (action == Canvas.UP) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.length - 1;
                return;
            }
        } else if (action == Canvas.DOWN) {
            selectedIndex++;
            if (selectedIndex > items.length - 1) {
                selectedIndex = 0;
            }
        }
    }

    //UP翻到下一页，DOWN翻到上一页
    private void scrollPage(int dic) {
        // Selects the row one screen height after (UP) or before (DOWN) the current offset, found
        // the way rowAtY finds a row. Paging past the end wraps to row 0. Paging before the top
        // goes to row 0, or, when row 0 is already selected, to the row starting the last
        // screenful: e.g. 500 px of content on a 200 px screen gives (500/200)*200 = 400, then
        // rowAtY(400).
        if (dic != UP && dic != DOWN) {
            return;
        }
        int y = 0;
        if (dic == UP) {
            y = scrollOffset + getHeight();
        } else {
            y = scrollOffset - getHeight();
        }
        // Negative y starts at -1 and stays there, because the first comparison breaks at once.
        int row = (y < 0 ? -1 : 0);
        int s = 0;
        int R = 0;
        while (s < rowSpans.length) {
            R += getRowHeight(s);
            if (y <= R) {
                break;
            }
            s++;
            row++;
        }
        if (row < rowSpans.length) {
            if (row < 0) {
                row = (selectedIndex != 0) ? 0 : rowAtY((getOffsetOf(rowSpans.length - 1, 32) / getHeight())
                        * getHeight());
            }
        } else {
            row = 0;
        }
        this.selectedIndex = row;
        keepSelectionVisible();
        repaint();
    }

    /**
     * Estimates lines by ceiling division of the name's pixel width by the text width, e.g. 130 px
     * in 100 px gives (130+99)/100 = 2; paint later replaces these with real counts.
     */
    private void buildRows() {//构建列表
        if (items == null || items.length == 0) {
            rowSpans = new byte[0];
        } else {
            rowSpans = new byte[items.length];
            Object lastImage = null;
            int width = getTextWidth() - 0;
            int lastSpans = 0;
            for (int R = 0; R < items.length; R++) {
                String name = (String) ((Object[]) items[R])[0];
                int namelines = TextUtil.stringWidth(category, name) +
                        0;
                int rows = (namelines + width - 1) / width;
                rowSpans[R] = (byte) rows;
            }
        }
    }

    /**
     * Key column width: three average character widths of the current font.
     */
    private int getSideWidth() {
        return TextUtil.averageCharWidth(category) * 3;
    }

    private int getTextWidth() {
        return getWidth() - getSideWidth() - 5;
    }

    /**
     * Pixel height of a row: its line count times rowHeight.
     */
    private int getRowHeight(int row) {
        return (int) rowSpans[row] * rowHeight;
    }

    /**
     * Sums the heights of rows before spanNo (mode 16, the top edge) or up to and including it
     * (mode 32, the bottom edge); an index past the end is capped at the total height.
     */
    private int getOffsetOf(int spanNo, int horizontalBound) {
        if (horizontalBound == 32) {//取底部时包含该项本身
            spanNo++;
        }
        int visibleTop = 0;
        int s = 0;
        while ((s < rowSpans.length && s < spanNo)) {
            visibleTop += getRowHeight(s);
            s++;
        }
        return visibleTop;
    }

    /**
     * Returns the row holding content y, -1 for negative y, and rowSpans.length for y past the
     * last row. A y on a boundary belongs to the upper row: with 15 px rows, y=15 gives 0 and y=20
     * gives 1.
     */
    private int rowAtY(int y) {
        int row = (y < 0) ? -1 : 0;
        int rows = 0;
        int s = 0;
        while (s < rowSpans.length) {
            rows += getRowHeight(s);
            if (y <= rows) {
                break;
            }
            s++;
            row++;
        }
        return row;
    }

    /**
     * Resets static state: items becomes null so the next constructor rebuilds defaults, and
     * codeMap is refilled. Runs from the static initializer and must run again after clears before
     * lookupCode or codeToChars.
     */
    public static void cinitclone() {
        StringTable.get(52);
        ListCanvas.items = null;
        ListCanvas.codeMap = new short[][]{
                {'0', 1},//键值表
                {'1', 102},
                {'3', 21},
                {'7', 12},
                {'9', 11},
                {'*', 14},
                {-1001, 2},
                {-1002, 28},
                {-1003, 4},
                {-1004, 22},
                {-1005, 13},
                {-1006, 5},
                {-1007, 24},
                {-1008, 44},
                {-1009, 89},
                {-1013, -100},
                {-1015, 33},
                {-1016, 34},
                {-1017, 45},
                {-1018, 53},
                {-1019, 37},
                {-1020, 61},
                {-1021, 62},
                {-1022, 31},
        };
    }

    /**
     * Nulls both tables; the items lookups then return their sentinels, while codeMap users need
     * cinitclone first.
     */
    public static void clears() {
        ListCanvas.items = null;
        ListCanvas.codeMap = null;
    }

}
