package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game lobby: the tables of one game (items, set by GameLobbyScreen.startSession) as a grid of
 * cells, one page of them at a time. A cell shows the table number, its bet and one dot per seated
 * player; a table in play (the record's selected flag) is drawn tinted. The arrow keys move the
 * selection and turn the pages at the page ends; FIRE or a tap joins the selected table with the
 * join request of the game of the mode (GameLobbyScreen modes 1-7); mode 6 first asks play or watch.
 */
public final class PageGridScreen extends BaseScreen
{
    /**
     * Shared by all lobby grids. Null means no tables, and count() gives 0 for it.
     */
    public static StoredRecord[] items;
    private int selected;
    private int columns;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    private Action join;

    static
    {
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone()
    {
        // Same reset as clears(). Either one leaves the grid empty.
        items = null;
    }

    /**
     * Fills the content area between the tab bar and the soft-key bar (GameLobbyScreen shifts its
     * widgets up to 2 pixels below the canvas top): a header line with the room and the page
     * number, then rows of cells about 58 pixels wide and three text lines high.
     */
    PageGridScreen(byte mode)
    {
        setBounds(0, Screen.contentY - 2, Screen.contentWidth, Screen.screenHeight - Screen.softkeyHeight - Screen.contentY);
        cellHeight = TextUtil.fontHeight * 3 + 6;
        // Width 240 gives 240 / 58 = 4 columns of 60. Both max(1, ...) calls keep one column on
        // screens narrower than 58.
        columns = Math.max(1, width / 58);
        cellWidth = Math.max(1, width / columns);
        // Rows fit under the header line (fontHeight + 6). With font 14 cells are 48 high, and
        // height 250 gives (250 - 20) / 48 = 4 rows. There is always at least one row.
        rows = Math.max(1, (height - TextUtil.fontHeight - 6) / cellHeight);
        // A mode outside 1-7 leaves join null, so onSelect does nothing.
        if(mode == 1)
        {
            join = new JoinTableAction(this, 3403, 39);
        }
        else
        if(mode == 2)
        {
            join = new JoinTableAction(this, 3603, 36);
        }
        else
        if(mode == 3)
        {
            join = new JoinTableAction(this, 4503, 45);
        }
        else
        if(mode == 4)
        {
            join = new LinkAction(this);
        }
        else
        if(mode == 5)
        {
            join = new PageSelectAction(this);
        }
        else
        if(mode == 6)
        {
            Vector choices = new Vector();
            choices.addElement(new MenuCommand(Strings.join(), new SaveServerChoiceAction(this)));
            choices.addElement(new MenuCommand(Strings.viewLabel(), new PlayModeAction(this)));
            join = new GridMenuAction(this, new Menu(choices));
        }
        else
        if(mode == 7)
        {
            join = new SendRequestCommand(this);
        }
    }

    /**
     * Index in items of the selected table.
     */
    public int getPageIndex()
    {
        return selected;
    }

    private int count()
    {
        return items == null ? 0 : items.length;
    }

    /**
     * Lines of the Info popup about the selected table, under the game's title.
     */
    String[] describe(String title)
    {
        // selected is not reset when items change, so it can point past the end. The popup then
        // only says there are no tables.
        if(selected >= count())
        {
            return new String[]{title, Strings.noTables()};
        }
        StoredRecord table = items[selected];
        // The fifth line exists only for a table in play.
        String[] lines = new String[table.selected ? 5 : 4];
        lines[0] = title;
        lines[1] = Strings.gameIdPrefix() + table.name;
        lines[2] = Strings.counterResultText() + table.time + "$";
        lines[3] = Strings.playersLabel() + ": " + table.status;
        if(table.selected)
        {
            lines[4] = Strings.playing();
        }
        return lines;
    }

    public boolean handleKey(int key)
    {
        int n = count();
        if(key == 16)
        {
            onSelect(key);
            // False means the key was used here. True passes it on.
            return false;
        }
        int next = selected;
        if(key == 12)
        {
            // Up may go negative and is refused below. Down clamps to the last table instead: with
            // 10 tables and 4 columns, from 7 it goes to min(11, 9) = 9. With no tables it gives
            // -1 and is refused.
            next -= columns;
        }
        else
        if(key == 13)
        {
            next = Math.min(next + columns, n - 1);
        }
        else
        if(key == 14)
        {
            next--;
        }
        else
        if(key == 15)
        {
            next++;
        }
        else
        {
            return true;
        }
        // Vertical moves out of range return false, which swallows the key and keeps the
        // selection.
        if(next < 0 || next >= n)
        {
            // left of the first table and right of the last one go on to the tab bar
            return key == 14 || key == 15;
        }
        selected = next;
        return false;
    }

    public void onSelect(int key)
    {
        // Nothing runs for an empty list or a mode without a join action.
        if(selected < count() && join != null)
        {
            join.execute();
        }
    }

    public void paint(Graphics graphics)
    {
        int n = count();
        int perPage = columns * rows;
        // The page comes from the selection, so moving across a page end turns the page. With a
        // 4x4 grid, selection 17 is page 1, and 20 tables make 2 pages, shown "2/2".
        int page = selected / perPage;
        // Rounds up and never drops below 1, so an empty list shows "1/1".
        int pages = Math.max(1, (n + perPage - 1) / perPage);
        int lineHeight = TextUtil.fontHeight;
        graphics.setColor(Colors.headerBackground());
        graphics.fillRect(left, top, width, lineHeight + 4);
        graphics.setColor(Colors.foreground());
        TextUtil.drawString(graphics, GameLobbyScreen.roomName == null ? "" : GameLobbyScreen.roomName, left + 3, top + 2, 0);
        TextUtil.drawString(graphics, (page + 1) + "/" + pages, left + width - 3, top + 2, 2);
        if(n == 0)
        {
            TextUtil.drawString(graphics, Strings.noTables(), left + (width >> 1), top + lineHeight + 10, 1);
            return;
        }
        int gridTop = top + lineHeight + 6;
        // Stops at n on a partly filled last page.
        for(int i = page * perPage; i < n && i < (page + 1) * perPage; i++)
        {
            StoredRecord table = items[i];
            // Index 21 on page 1 of 16 is slot 5, which is column 1, row 1 with 4 columns.
            int x = left + (i - page * perPage) % columns * cellWidth;
            int y = gridTop + (i - page * perPage) / columns * cellHeight;
            // The selection colour takes priority over the in-play tint.
            graphics.setColor(i == selected ? Colors.notifyBottom() : table.selected ? Colors.headerBackground() : Colors.gridFill());
            graphics.fillRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2);
            graphics.setColor(i == selected ? Colors.selectionBorder() : Colors.border());
            // drawRect covers width + 1 pixels, so cellWidth - 3 keeps the border inside the
            // filled area.
            graphics.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);
            if(i == selected)
            {
                graphics.drawRect(x + 2, y + 2, cellWidth - 5, cellHeight - 5);
            }
            graphics.setColor(Colors.foreground());
            int middle = x + (cellWidth >> 1);
            TextUtil.drawString(graphics, table.name, middle, y + 3, 1);
            TextUtil.drawString(graphics, table.time + "$", middle, y + 3 + lineHeight, 1);
            // one dot per seated player, as many as fit in the cell
            int dotY = y + 3 + (lineHeight << 1) + (lineHeight >> 1) - 2;
            // Dots are 5 wide, 7 apart. A dot is drawn only if its right edge stays below
            // cellWidth. With cellWidth 60, seats 0-6 fit (6 + 42 + 5 = 53) and seat 7 (60) does
            // not, so at most 7 dots.
            for(int seat = 0; seat < table.status && 6 + seat * 7 + 5 < cellWidth; seat++)
            {
                graphics.fillArc(x + 6 + seat * 7, dotY, 5, 5, 0, 360);
            }
        }
    }

    public static void clears()
    {
        // The selection index is kept, so a later list may open on a stale index.
        items = null;
    }
}
