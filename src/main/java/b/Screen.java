package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A tab screen: a list of widgets (BaseScreen), one of them focused, three soft-key commands, and
 * the key, pointer and paint dispatch to them. ScreenManager draws the tab bar and calls paint,
 * handleInput and the pointer methods of the selected screen. Widgets are painted shifted down to
 * the top of the content area (contentY); a screen's own drawing in paint is in canvas coordinates.
 */
public class Screen
{
    /**
     * Content area below the tab bar, set by ScreenManager.initScreen; it ends at the bottom of the
     * canvas and holds the soft-key bar (softkeyHeight) at its bottom.
     */
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    public static int softkeyHeight;
    public static int textHeight;
    public static int softkeyTextY;
    /**
     * Canvas size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Top of the visible content area in the widgets' coordinates while they are painted, so a
     * widget can keep its drawing below the tab bar.
     */
    public static int clipTop;

    /**
     * Tab label and identity of the screen in the tab stack.
     */
    public String title;
    public int typeId;
    public boolean sliding;
    public int slideOffset;
    public int slideSpeed;
    public Vector items = new Vector();
    public BaseScreen focused;
    public MenuCommand leftCommand;
    public MenuCommand centerCommand;
    public MenuCommand rightCommand;
    /**
     * Form layout: rows added with addRow start topMargin below the content top, at leftMargin.
     */
    public int topMargin;
    public int leftMargin;
    /**
     * Vertical shift of the widgets; negative values draw them up over the tab bar.
     */
    public int offsetY;
    /**
     * One widget (a grid) takes all arrow keys; up and down never move the focus.
     */
    public boolean gridMode;
    /**
     * Widgets may draw on the whole canvas, not only inside the content area.
     */
    public boolean fullScreen;
    public int tabWidth;
    /**
     * Id of the conference a conference chat tab shows. ScreenManager compares it on every tab, so
     * other tabs keep "" rather than null.
     */
    public String conferenceId = "";
    /**
     * How far the form rows are scrolled up; scrollTo keeps it at 0 or more.
     */
    private int scrollY;

    public Screen()
    {
        leftMargin = 5;
    }

    public void addItem(BaseScreen item)
    {
        // A widget already present is not added again, but its owner is still set.
        if(!items.contains(item))
        {
            items.addElement(item);
        }
        item.owner = this;
    }

    /**
     * Adds a widget as the next form row: full width between the margins, under the rows before it.
     */
    public final void addRow(BaseScreen item)
    {
        item.row = true;
        item.left = leftMargin;
        if(item.width <= 0)
        {
            // A preset positive width is kept; otherwise the row fills the content width less both
            // margins, for example 240 gives 230.
            item.width = contentWidth - (leftMargin << 1);
        }
        addItem(item);
        layout();
    }

    /**
     * Removing the focused widget moves the focus to the first focusable one left.
     */
    public void removeItem(BaseScreen item)
    {
        items.removeElement(item);
        // owner is cleared only if it still points here, so a widget moved to another screen keeps
        // its new owner.
        if(item.owner == this)
        {
            item.owner = null;
        }
        if(focused == item)
        {
            focused = null;
            // focused is null now, so the search runs forward from index 0; with nothing focusable
            // the focus stays null.
            moveFocus(1);
        }
    }

    public final void focus(BaseScreen item)
    {
        focused = item;
        scrollTo(item);
    }

    /**
     * Focuses the widget at that index; -1 leaves no widget focused.
     */
    public final void setFocusIndex(int index)
    {
        if(index < 0 || index >= items.size())
        {
            // -1 or any index past the end clears the focus and resets the scroll.
            focused = null;
            scrollY = 0;
            return;
        }
        focus((BaseScreen)items.elementAt(index));
    }

    public final BaseScreen getItem(int index)
    {
        return (BaseScreen)items.elementAt(index);
    }

    public void clear()
    {
        // Owners are cleared before the vector is emptied, so no widget points back to this
        // screen.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            ((BaseScreen)items.elementAt(i)).owner = null;
        }
        items.removeAllElements();
        focused = null;
        scrollY = 0;
    }

    /**
     * Starts the form layout again at topMargin, for rows added after this call.
     */
    public final void beginLayout()
    {
        scrollY = 0;
        // Unmarking rows keeps layout from placing the old widgets; only rows added later get
        // positions.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            ((BaseScreen)items.elementAt(i)).row = false;
        }
    }

    /**
     * Places the form rows one under the other, 3 pixels apart plus each row's own topMargin.
     */
    private void layout()
    {
        // For example, topMargin 10 and two rows 20 tall with no own margins put them at 10 and
        // 33.
        int y = topMargin;
        int n = items.size();
        for(int i = 0; i < n; i++)
        {
            BaseScreen item = (BaseScreen)items.elementAt(i);
            if(item.row)
            {
                y += item.topMargin;
                item.top = y;
                y += item.height + 3;
            }
        }
    }

    /**
     * Scrolls a form so that the row is inside the area above the soft-key bar.
     */
    private void scrollTo(BaseScreen item)
    {
        if(item == null || !item.row)
        {
            return;
        }
        layout();
        // visible is the content height above the soft-key bar; 3 pixels of padding are kept
        // around the row.
        int visible = contentHeight - softkeyHeight;
        if(item.top + item.height + 3 > scrollY + visible)
        {
            // For example, visible 200 and a row at top 210, 20 tall, give scrollY 33.
            scrollY = item.top + item.height + 3 - visible;
        }
        // Checked second, so a row taller than the area is aligned by its top.
        if(item.top - 3 < scrollY)
        {
            scrollY = item.top - 3;
        }
        if(scrollY < 0)
        {
            scrollY = 0;
        }
    }

    /**
     * Moves the focus to the next (1) or previous (-1) focusable widget. Returns false when there
     * is none in that direction.
     */
    private boolean moveFocus(int direction)
    {
        int n = items.size();
        // A focused widget no longer in the list gives index -1: forward then starts at 0,
        // backward finds nothing.
        int i = focused == null ? (direction > 0 ? -1 : n) : items.indexOf(focused);
        for(i += direction; i >= 0 && i < n; i += direction)
        {
            BaseScreen item = (BaseScreen)items.elementAt(i);
            if(item.isFocusable(direction))
            {
                focus(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the slide-in of a newly shown screen from the right (1) or the left (-1); ScreenManager
     * moves it by slideSpeed each frame until it is within 10 pixels of its place.
     */
    public void onShow(int direction)
    {
        slideOffset = direction * contentWidth;
        slideSpeed = -slideOffset / 4;
        // A width under 4 pixels gives speed 0, so no slide starts.
        sliding = slideSpeed != 0;
    }

    public final void setTabWidth(int width)
    {
        tabWidth = width;
    }

    private int itemsY()
    {
        return contentY + offsetY - scrollY;
    }

    public void paint(Graphics graphics)
    {
        paintItems(graphics);
        paintFocus(graphics);
        paintCommands(graphics);
    }

    /**
     * Paints every widget, clipped to the content area above the soft-key bar.
     */
    public final void paintItems(Graphics graphics)
    {
        layout();
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        int dy = itemsY();
        // fullScreen widens the clip to the whole canvas; otherwise it stops at the soft-key bar.
        int areaTop = fullScreen ? 0 : contentY;
        int areaHeight = fullScreen ? screenHeight : screenHeight - softkeyHeight - contentY;
        // In widget coordinates this is scrollY - offsetY when not fullScreen, for example 40 when
        // scrolled 40 with no offset.
        clipTop = areaTop - dy;
        graphics.translate(contentX, dy);
        int n = items.size();
        for(int i = 0; i < n; i++)
        {
            // The clip is set again for each widget, so one widget's clip changes do not reach the
            // next.
            graphics.setClip(-contentX, clipTop, screenWidth, areaHeight);
            ((BaseScreen)items.elementAt(i)).paint(graphics);
        }
        graphics.translate(-contentX, -dy);
        graphics.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws the focused widget's overlay above all widgets.
     */
    public final void paintFocus(Graphics graphics)
    {
        if(focused != null)
        {
            int dy = itemsY();
            graphics.translate(contentX, dy);
            focused.paintOverlay(graphics);
            graphics.translate(-contentX, -dy);
        }
    }

    /**
     * Hook for a screen's own top layer; nothing in the base.
     */
    public void paintOverlay(Graphics graphics)
    {
    }

    /**
     * The soft-key bar with the labels of the commands the soft keys would run now.
     */
    public final void paintCommands(Graphics graphics)
    {
        paintSoftkeyBar(graphics);
        graphics.setColor(0);
        MenuCommand command = command(17);
        if(command != null)
        {
            TextUtil.drawString(graphics, command.label, 4, softkeyTextY, 0);
        }
        command = command(16);
        if(command != null)
        {
            TextUtil.drawString(graphics, command.label, screenWidth >> 1, softkeyTextY, 1);
        }
        command = command(18);
        if(command != null)
        {
            TextUtil.drawString(graphics, command.label, screenWidth - 4, softkeyTextY, 2);
        }
    }

    /**
     * Background of the soft-key bar at the bottom of the canvas; the labels are drawn by the
     * caller.
     */
    public static void paintSoftkeyBar(Graphics graphics)
    {
        graphics.setColor(Colors.header());
        graphics.fillRect(0, screenHeight - softkeyHeight, screenWidth, softkeyHeight);
        graphics.setColor(Colors.tabBorder());
        graphics.fillRect(0, screenHeight - softkeyHeight, screenWidth, 1);
    }

    /**
     * The command of soft key 17 (left), 18 (right) or of FIRE (16, centre): the focused widget's
     * own command first, then the screen's.
     */
    private MenuCommand command(int key)
    {
        if(key == 16)
        {
            // FIRE always shows the screen's centre command; a widget's commands never replace it.
            return centerCommand;
        }
        if(key == 17)
        {
            if(focused != null && focused.leftCommand != null)
            {
                return focused.leftCommand;
            }
            return leftCommand;
        }
        // Right key: the focused widget's command, then the screen's, and the widget's softKey
        // only when the screen has none.
        if(focused != null && focused.rightCommand != null)
        {
            return focused.rightCommand;
        }
        if(rightCommand != null || focused == null)
        {
            return rightCommand;
        }
        return focused.softKey;
    }

    private static boolean run(MenuCommand command)
    {
        // A command without an action counts as not run, so FIRE can fall back to onSelect.
        if(command != null && command.action != null)
        {
            command.action.execute();
            return true;
        }
        return false;
    }

    /**
     * One frame of input. keys are the keys pressed since the last frame (GameCanvas slots: 0-9
     * digits, 10 '*', 11 '#', 12-15 up/down/left/right, 16 fire, 17/18 soft keys, 19 clear, 20),
     * held the keys down now, codes[0] the last character code typed (32 or more). The soft keys
     * run the commands, FIRE goes to the focused widget and then to the centre command, up and
     * down the widget may use or else move the focus, the other keys go to the focused widget.
     * Every widget gets its frame, and the pressed keys are cleared. Returns false when the
     * focused widget used left or right, or a subclass cleared them first (LevelSelect's moves),
     * so that ScreenManager does not switch tabs.
     */
    public boolean handleInput(boolean[] keys, boolean[] held, int[] codes)
    {
        boolean passOn = keys[14] || keys[15];
        BaseScreen item = focused;
        if(keys[17])
        {
            keys[17] = false;
            run(command(17));
        }
        else
        if(keys[18])
        {
            keys[18] = false;
            run(command(18));
        }
        else
        if(keys[16])
        {
            keys[16] = false;
            // handleKey returns true when the widget leaves the key unused; only then do the
            // centre command or onSelect get FIRE.
            if(item == null || item.handleKey(16))
            {
                if(!run(centerCommand) && item != null)
                {
                    item.onSelect(16);
                }
            }
        }
        // If a soft key or FIRE changed the focus, the old widget gets none of this frame's keys.
        if(item != null && item == focused)
        {
            // Digits, '*' and '#' are skipped here because their slots below send them.
            if(codes[0] >= 32 && (codes[0] < 48 || codes[0] > 57) && codes[0] != 42 && codes[0] != 35)
            {
                // a character with no key slot, from a full keyboard
                item.handleKey(codes[0]);
            }
            for(int slot = 0; slot < 21; slot++)
            {
                if(!keys[slot])
                {
                    continue;
                }
                if(slot <= 9)
                {
                    item.handleKey(48 + slot);
                }
                else
                if(slot == 10)
                {
                    item.handleKey(42);
                }
                else
                if(slot == 11)
                {
                    item.handleKey(35);
                }
                else
                if(slot == 12 || slot == 13)
                {
                    // In gridMode the widget keeps up and down even when it leaves them unused.
                    if(item.handleKey(slot) && !gridMode)
                    {
                        moveFocus(slot == 12 ? -1 : 1);
                    }
                }
                else
                if(slot == 14 || slot == 15)
                {
                    // With both pressed, the later slot, right (15), decides.
                    passOn = item.handleKey(slot);
                }
                else
                {
                    item.handleKey(slot);
                }
            }
            for(int slot = 0; slot < 21; slot++)
            {
                if(held[slot])
                {
                    item.keyHeld(slot);
                }
            }
        }
        else
        if(item == null && (keys[12] || keys[13]) && !gridMode)
        {
            // With nothing focused, up picks the last focusable widget and down the first.
            moveFocus(keys[12] ? -1 : 1);
        }
        codes[0] = 0;
        // Clears every slot, including those handled above, so no key carries into the next frame.
        for(int slot = 0; slot < keys.length; slot++)
        {
            keys[slot] = false;
        }
        int n = items.size();
        // Also checks the current size, since an update may remove widgets during the loop.
        for(int i = 0; i < n && i < items.size(); i++)
        {
            ((BaseScreen)items.elementAt(i)).update();
        }
        return passOn;
    }

    /**
     * A tap selects the widget under it (x, y relative to the content top, as ScreenManager passes
     * them).
     */
    public void pointerPressed(int x, int y)
    {
        BaseScreen item = itemAt(x, y);
        if(item != null)
        {
            // A tap acts like FIRE on that widget but does not move the focus to it.
            item.onSelect(16);
        }
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void pointerDragged(int x, int y)
    {
    }

    private BaseScreen itemAt(int x, int y)
    {
        layout();
        x -= contentX;
        // Converts to widget coordinates, y minus offsetY plus scrollY, the same shift paint uses.
        y += contentY - itemsY();
        // Scanned last to first, so the widget painted on top wins where widgets overlap.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            BaseScreen item = (BaseScreen)items.elementAt(i);
            if(x >= item.left && x < item.left + item.width && y >= item.top && y < item.top + item.height)
            {
                return item;
            }
        }
        return null;
    }
}
