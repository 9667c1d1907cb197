/*
 * Builds and drives a popup command menu whose entries form a tree of BookmarkItem nodes, drawn
 * either as cascading columns (renderPath) or as a grid panel with a header for the parent entry
 * (render). In each node, sibling holds the head of its child ring; lastChild and firstChild link
 * the entries of one level into a circular next/previous ring; minX, minY, maxX and maxY keep the
 * position and size from the last draw, so pointer hit tests reuse the previous frame's geometry.
 * open attaches the menu to a CardWindow and must run before drawing or input, because
 * updateSelectable reads the session. Key and pointer handlers move the focus, and a leaf entry
 * closes the menu and sends its code to the AppContext or the window. The byte mode chooses the
 * numbering, the icon boxes, the rules that enable entries and how a chosen code is dispatched.
 */
package cn.uc.application.input;

import b.Static;
import files.application.app.AppSettings;
import files.application.app.BookmarkItem;
import files.application.app.DownloadManager;
import files.application.app.FileBrowser;
import files.application.app.ListCanvas;
import files.application.app.StringTable;
import files.application.app.TaskItem;
import cn.uc.application.navi.NaviManager;
import app.bookmark.BookmarkPage;
import app.bookmark.SelectionController;
import app.html.FormUtil;
import app.html.LayoutBox;
import app.html.Page;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import browser.platform.PlatformCanvas;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.util.Stack;
import java.util.Vector;

public final class Menu {
    /**
     * Every entry created by insertItem, kept so clear can unlink them all; the tree itself is
     * reached through rootItem.
     */
    private Vector items = null;
    private AppContext screen = null;
    /**
     * Window the menu is open on; open sets it and close nulls it, and both close and
     * updateSelectable call through it, so they need an open menu.
     */
    private CardWindow session = null;
    /**
     * Left and right commands saved by open from the session and handed back to it by close.
     */
    public MenuItem fromStyle = null;
    public MenuItem toStyle = null;
    /**
     * Keys whose position picks an entry in mode -125: the digits 0 to 9 give indices 0 to 9, then
     * '*' and '#' give 10 and 11.
     */
    private static String keyMap;
    /**
     * Compared against 0, 1, -120, -121, -122, -125 and -126 to choose enable rules and drawing;
     * leaf codes go through applyCode when it is not negative and through dispatchCommand when it
     * is.
     */
    private byte mode = 0;
    /**
     * 1 while the menu is open, 0 after close or clear.
     */
    public byte active = 0;
    /**
     * Sentinel parent of the top level: its sibling is the head of the top-level ring, and it is
     * never drawn itself.
     */
    private BookmarkItem rootItem = null;
    /**
     * Entry with focus; null until open or the first draw, where it falls back to the head of the
     * top-level ring.
     */
    private BookmarkItem selected = null;
    /**
     * True when updateSelectable found no enabled entry in the focused ring; input is then cut
     * down to backing out or closing, which also stops moveToSibling from circling a ring with
     * nothing to stop on.
     */
    private boolean noneSelectable = false;
    /**
     * Top-left corner where cascading columns start, -1 meaning default placement; close resets
     * both to -1, and render sets them to the grid panel's corner, which handlePointer uses for
     * its catch area.
     */
    public int savedX = -1;
    public int savedY = -1;
    /**
     * Running pen position while drawing; drawColumn leaves it where the next, deeper column
     * should start.
     */
    private int originX = -1;
    private int originY = -1;
    /**
     * Cleared once activateSelected has shown a hint, so each menu instance shows at most one.
     */
    private boolean hintEnabled = true;
    /**
     * Minimum column width in pixels; drawColumn recomputes it from the font on every call.
     */
    public static int rowPadding;

    static {
        // Registers the class with Static under index 18 and sets the static defaults, which
        // clears releases and cinitclone restores.
        Static.regClass(18);
        cinitclone();
    }

    public Menu(AppContext screen) {
        // Defaults: room for 40 entries, mode 0.
        this(40, 0, screen);
    }

    public Menu(int capacity, int mode, AppContext screen, byte extra) {
        // capacity only presizes the vector; more entries can still be added.
        this.items = new Vector(capacity);
        this.rootItem = new BookmarkItem();
        this.screen = screen;
        this.mode = (byte) mode;
        this.rootItem.title = "root";
    }

    public Menu(int capacity, int mode, AppContext screen) {
        this(capacity, mode, screen, (byte) 0);
    }

    /**
     * Adds an entry with childCount 0 at the end of parent's ring, or of the top level when parent
     * is null.
     */
    public final BookmarkItem addItem(String title, byte depth, BookmarkItem parent) {
        return insertItem(title, 0, depth, parent);
    }

    /**
     * Creates an entry and appends it to the end of parent's child ring, or of the top level when
     * parent is null. childCount is stored as given: mode -125 sends it as the command, while the
     * other modes act on the code in depth. Appending walks the ring to its tail, so building a
     * level of n entries takes on the order of n squared steps.
     */
    public final BookmarkItem insertItem(String title, int childCount, byte depth, BookmarkItem parent) {
        BookmarkItem item = new BookmarkItem();
        item.title = title;
        item.childCount = childCount;
        item.depth = depth;
        if (parent == null) {
            parent = this.rootItem;
        }
        item.parent = parent;
        // Example: with ring A, B (head A) and a new C, the walk starts at A, moves to B, finds
        // that B's next is the head, and links B to C to A, with A's previous set to C.
        if (parent.sibling != null) {
            // append at the end of the circular list of the parent's children
            BookmarkItem last = parent.sibling;
            while (true) {
                if (last.lastChild == last.parent.sibling) {
                    last.lastChild = item;
                    parent.sibling.firstChild = item;
                    item.firstChild = last;
                    item.lastChild = parent.sibling;
                    break;
                }
                last = last.lastChild;
            }
        } else {
            // First child: the entry becomes the head and a ring of one, linked to itself in both
            // directions.
            parent.sibling = item;
            item.lastChild = item;
            item.firstChild = item;
        }
        this.items.addElement(item);
        return item;
    }

    /**
     * Draws the focused entry's level as a grid panel docked near the bottom of the first view,
     * with a header band for the parent title and the side item when the level is not the top one.
     * All stored geometry is reset first, then each cell's rectangle is recorded for hitTest and
     * for the column-aware arrow keys in handleKey.
     */
    public final void render(GraphicsContext gc) {
        clearLayout();
        if (this.selected == null) {
            this.selected = this.rootItem.sibling;
        }
        int font = TextUtil.fontId(gc.getFont());
        int charW = TextUtil.averageCharWidth(font);
        int lineH = TextUtil.lineHeight(font);
        int availWidth = AppContext.screenWidth - 8;
        int cellPad = 12;
        int lineGap = 0;
        // Each cell is at least four average characters plus 12 pixels wide. Example: screenWidth
        // 240 gives availWidth 232; with charW 6 a base cell is 36, so cols is 6.
        int cols = availWidth / ((charW * 4) + 12);
        int itemCount = 0;
        // Counts the ring holding the focus by following next links from the head until they
        // return to it.
        BookmarkItem first = this.selected.parent.sibling;
        BookmarkItem cur = first;
        do {
            itemCount++;
            cur = cur.lastChild;
        } while (cur != first);
        // Ceiling division: 7 entries in 6 columns give (7 + 5) / 6 = 2 rows.
        int rows = (itemCount + cols) - 1;
        int rows2 = rows / cols;
        // Height of the header band shown below the top level.
        int backH = lineH + 10 + 3;
        int totalH;
        int cellH;
        // shrink the cell padding until the grid fits into three quarters of the panel
        do {
            // Each pass pads the text by cellPad on both sides, then lowers it by 2. The first
            // pass uses 12 and the last possible one 4, because the loop ends once the padding
            // reaches 2, so the grid is drawn even if it still exceeds three quarters of
            // panelHeight.
            cellH = (cellPad << 1) + lineH;
            // Rows are 3 pixels apart, so two rows of 40 take 83 pixels.
            totalH = (cellH * rows2) + (3 * (rows2 - 1));
            if (this.selected.parent != null && this.selected.parent != this.rootItem) {
                totalH += backH;
            }
            cellPad -= 2;
            if (totalH <= (AppContext.panelHeight * 3) / 4) {
                break;
            }
        } while (cellPad > 2);
        // Puts the panel so its bottom edge, at originY + totalH + 6, sits 2 pixels above the
        // bottom of the first view.
        this.originY = (AppContext.viewHeights[0] - totalH) - 2 - 6;
        this.savedY = this.originY;
        this.savedX = 1;
        this.originX = 1;
        // Spare width is spread over the columns. In the example, 232 - 216 leaves 16: every cell
        // gains 2 pixels and the first 4 cells of each row gain one more.
        int extraW = availWidth - (((charW * 4) + 12) * cols);
        int colExtra = extraW / cols;
        int extraExtra = extraW % cols;
        int cellW = (charW * 4) + 12 + colExtra;
        gc.setColor(AppSettings.settingsValues[335]);
        int backgroundHeight = totalH + 6;
        gc.graphics.fillRect(this.originX + 1, this.originY + 1, AppContext.screenWidth - 4, backgroundHeight - 2);
        // Below the top level the parent's title goes in a banded header, and the side item is
        // placed at its right end, two average characters plus 12 wide, so it is drawn and can be
        // hit-tested.
        if (this.selected.parent != null && this.selected.parent != this.rootItem) {
            gc.drawBands(this.originX + 1, this.originY + 1, AppContext.screenWidth - 4, backH, AppSettings.settingsValues, 337, 8);
            gc.setColor(AppSettings.settingsValues[345]);
            gc.drawLineOrRect(this.originX + 1, this.originY + 1, ((this.originX + AppContext.screenWidth) - 4) - 1, this.originY + 1, false);
            gc.setColor(AppSettings.settingsValues[346]);
            gc.drawAlignedString(this.selected.parent.title, this.originX + 10 + 1, this.originY + 1, AppContext.screenWidth - 4, backH, 1, 2, false);
            int effSize = (charW << 1) + 12;
            int sizeH = lineH + 6 + 4;
            this.screen.sideItem.minX = (short) ((((this.originX + 3) + availWidth) - effSize) - 1);
            this.screen.sideItem.minY = (short) (this.originY + 3);
            this.screen.sideItem.maxX = (short) effSize;
            this.screen.sideItem.maxY = (short) sizeH;
            drawItem(gc, this.screen.sideItem);
        }
        gc.setColor(AppSettings.settingsValues[336]);
        gc.drawRoundedRect(this.originX, this.originY, AppContext.screenWidth - 2, backgroundHeight, 1, false);
        // Cells start under the header band when there is one, and 3 pixels inside the frame.
        if (this.selected.parent != null && this.selected.parent != this.rootItem) {
            this.originY += backH;
        }
        int col = 0;
        this.originX = 4;
        this.originY += 3;
        BookmarkItem first2 = this.selected.parent.sibling;
        BookmarkItem cur2 = first2;
        int curExtraW = extraExtra;
        do {
            cur2.minX = (short) this.originX;
            cur2.minY = (short) this.originY;
            int actualW = cellW;
            // curExtraW counts down from extraExtra in each row, so only the leftmost extraExtra
            // cells get the extra pixel.
            if (curExtraW > 0) {
                actualW++;
            }
            curExtraW--;
            cur2.maxY = (short) cellH;
            // maxX and maxY hold width and height, not corner coordinates. The cell is 3 pixels
            // narrower than its slot, and the next cell starts actualW + 1 pixels to the right,
            // leaving a 4 pixel gutter.
            cur2.maxX = (short) (actualW - 2 - 1);
            drawItem(gc, cur2);
            cur2 = cur2.lastChild;
            this.originX += actualW + 2 - 1;
            col++;
            // After every cols cells the pen returns to the left margin and moves down one row
            // plus the 3 pixel gap, and the extra-pixel budget is refilled.
            if (col % cols == 0) {
                this.originX = 4;
                this.originY += 3 + cellH;
                curExtraW = extraExtra;
            }
        } while (cur2 != first2);
    }

    /**
     * Paints one grid cell from the AppSettings.settingsValues palette. The focused enabled entry
     * gets a multi-band highlight, entries with flags 16 get their own band set, and any other
     * entry gets a single band whose text colour shows whether it is enabled. A focused but
     * disabled entry is painted like an unfocused one.
     */
    private void drawItem(GraphicsContext gc, BookmarkItem item) {
        int textColor;
        int tilesOffset;
        int tilesCount;
        if (item == this.selected && item.expanded) {
            if (item.flags == 16) {
                textColor = AppSettings.settingsValues[356];
                tilesOffset = 357;
                tilesCount = 8;
            } else {
                textColor = AppSettings.settingsValues[379];
                tilesOffset = 369;
                tilesCount = 10;
            }
        } else if (item.flags == 16) {
            textColor = AppSettings.settingsValues[347];
            tilesOffset = 348;
            tilesCount = 8;
        } else {
            textColor = item.expanded ? AppSettings.settingsValues[366] : AppSettings.settingsValues[367];
            tilesOffset = 365;
            tilesCount = 1;
        }
        gc.drawBands(item.minX, item.minY, item.maxX, item.maxY, AppSettings.settingsValues, tilesOffset, tilesCount);
        gc.setColor(textColor);
        gc.drawAlignedString(item.title, item.minX, item.minY, item.maxX, item.maxY, 2, 2, false);
        // A 9 pixel triangle in the bottom-right corner marks an entry that owns a child ring.
        if (item.sibling != null && item.flags != 16) {
            int triRight = item.minX + item.maxX - 2;
            int triTop = item.minY + item.maxY - 9 - 2;
            gc.setColor(item == this.selected ? AppSettings.settingsValues[380] : AppSettings.settingsValues[368]);
            gc.graphics.fillTriangle(triRight, triTop, triRight, triTop + 9, triRight - 9, triTop + 9);
        }
    }

    /**
     * Draws the cascade of columns from the top level down to the focused entry's level. The focus
     * and its ancestors are pushed, stopping before rootItem, and popped outermost first, so each
     * deeper column starts where drawColumn left the pen; only the last one, holding the focus, is
     * drawn as active.
     */
    public final void renderPath(GraphicsContext gc) {
        clearLayout();
        // Starts from the saved corner; -1 lets drawColumn pick the default placement.
        this.originX = this.savedX;
        this.originY = this.savedY;
        Stack stack = new Stack();
        if (this.selected == null) {
            this.selected = this.rootItem.sibling;
        }
        BookmarkItem cur = this.selected;
        do {
            stack.push(cur);
        } while ((cur = cur.parent) != null && cur != this.rootItem);
        while (stack.size() != 0) {
            drawColumn((BookmarkItem) stack.pop(), gc, stack.size() == 0);
        }
    }

    /**
     * Draws the whole ring containing item as one framed column, with item as its focused row, and
     * records each visible row's rectangle. All rows share one width: the widest title plus room
     * for the number prefix, icon boxes and child marker. If the ring is too tall it shows a
     * window of rows with arrows above and below, and marks the parent with flags 1 for hitTest.
     * Afterwards the pen sits where the next column should start, level with the focused row if
     * that row is enabled and with the column top if not.
     */
    private final void drawColumn(BookmarkItem item, GraphicsContext gc, boolean active) {
        if (item == null) {
            return;
        }
        BookmarkItem selectedItem = item;
        BookmarkItem first = item.parent.sibling;
        BookmarkItem cur = first;
        Vector list = new Vector(8);
        int font = TextUtil.fontId(gc.getFont());
        int fontH = TextUtil.lineHeight(font);
        int height = fontH + 2;
        int selectedIndex = 99999;
        int width = 0;
        // Room for a one-digit label and its period, like the prefix drawn on each row.
        int numW = TextUtil.stringWidth(font, "9.");
        // Icon space: two average characters plus 7 pixels.
        int iconW = (TextUtil.averageCharWidth(font) << 1) + 7;
        do {
            int itemW = TextUtil.stringWidth(font, cur.title);
            // Rows in mode -125 carry no number label.
            if (this.mode != -125) {
                itemW += numW;
            }
            if ((this.mode == 0 || this.mode == 1) && ListCanvas.codeToChars((short) cur.depth) != null) {
                itemW += iconW;
            }
            if (cur.sibling != null) {
                itemW += 7;
            }
            if (width < itemW) {
                width = itemW;
            }
            if (cur == selectedItem) {
                selectedIndex = list.size();
            }
            list.addElement(cur);
            cur = cur.lastChild;
        } while (cur != first);
        // Overwrites the static minimum on every call: three average characters, 18 pixels at a
        // width of 6.
        rowPadding = TextUtil.averageCharWidth(font) * 3;
        if (width < rowPadding) {
            width = rowPadding;
        }
        // Adds 10 pixels of padding, capped at AppContext.maxItemWidth - 2, so a long title is cut
        // with an ellipsis when drawn instead of widening the column.
        int width2 = width + 10;
        int height2 = height + 1;
        if (width2 > AppContext.maxItemWidth - 2) {
            width2 = AppContext.maxItemWidth - 2;
        }
        int count = list.size();
        int totalH = height2 * count;
        // With this layout the columns cascade leftwards from the right edge; otherwise they run
        // left to right.
        boolean appLayout = AppContext.compactLayout && !DevicePlatform.hasCapability6();
        // Usable height is the first view less the larger of topBars[1] and bottomBars[1].
        int availH = AppContext.viewHeights[0] - Math.max(AppContext.topBars[1], AppContext.bottomBars[1]);
        boolean ye = totalH > availH;
        int visibleCount = count;
        int maxVisible = availH / height2;
        if (ye) {
            // one row is left for the scroll arrows
            visibleCount = maxVisible - 1;
            // Example: availH 200, row height 18 and 15 rows give totalH 270. maxVisible is then
            // 11, so 10 rows show and totalH becomes 198, with the extra row split between the two
            // arrows.
            totalH = (visibleCount + 1) * height2;
            // flags 1 on the parent tells hitTest that this column scrolls and has arrow bands.
            selectedItem.parent.flags = 1;
        }
        if (appLayout) {
            // The first column hugs the right edge; each deeper one is placed to the left of the
            // last, overlapping it by 2 pixels, and clamped at x 1.
            this.originX = this.originX == -1 ? (AppContext.screenWidth - width2) - 1 : this.originX - (width2 - 2);
            if (this.originX <= 0) {
                this.originX = 1;
            }
        } else {
            // Left-to-right cascade: keep the column on screen, pulling it left when it would pass
            // the right edge.
            if (this.originX < 0) {
                this.originX = 1;
            }
            if (this.originX + width2 > AppContext.screenWidth - 1) {
                this.originX = (AppContext.screenWidth - width2) - 1;
            }
        }
        // A loaded window with layoutStyle 2 anchors the column above one menu-font line plus 6
        // pixels. Otherwise the first column sits on the bottom of the first view, and later ones
        // start level with the parent row but are lifted to stay 4 pixels above the bottom, never
        // above the bars.
        if (this.screen.getWindow().isLoaded() && AppContext.layoutStyle == 2) {
            this.originY = (AppContext.viewHeights[0] - totalH) - TextUtil.lineHeight(AppContext.menuFont) - 6;
        } else if (this.originY == -1) {
            this.originY = AppContext.viewHeights[0] - totalH;
        } else if (this.originY + totalH > AppContext.viewHeights[0] - 4) {
            this.originY = (AppContext.viewHeights[0] - 4) - totalH;
            this.originY = Math.max(this.originY, Math.max(AppContext.topBars[1], AppContext.bottomBars[1]));
        }
        // Final clamp keeps the column's corner on the screen.
        if (this.originX < 0) {
            this.originX = 0;
        }
        if (this.originY < 0) {
            this.originY = 0;
        }
        // Separate palette indices for the active column and the columns behind it.
        int[] colors = AppSettings.settingsValues;
        gc.graphics.setColor(active ? colors[26] : colors[30]);
        gc.graphics.fillRect(this.originX, this.originY, width2, totalH);
        gc.graphics.setColor(active ? colors[27] : colors[37]);
        gc.graphics.drawRect(this.originX + 1, this.originY + 1, width2 - 2, totalH - 2);
        gc.graphics.setColor(active ? colors[28] : colors[38]);
        gc.graphics.drawRect(this.originX, this.originY, width2, totalH);
        // Where the next column starts: the column top by default, moved to the focused row when
        // that row is enabled.
        int baseY = this.originY;
        int i = 0;
        if (ye) {
            // Up arrow: four lines widening by 2 pixels, centred a quarter row below the top; rows
            // then start half a row lower.
            int centerX = this.originX + (width2 >> 1);
            int centerY = this.originY + (height2 >> 2);
            gc.graphics.setColor(active ? colors[33] : colors[34]);
            gc.graphics.drawLine(centerX, centerY, centerX, centerY);
            gc.graphics.drawLine(centerX - 1, centerY + 1, centerX + 1, centerY + 1);
            gc.graphics.drawLine(centerX - 2, centerY + 2, centerX + 2, centerY + 2);
            gc.graphics.drawLine(centerX - 3, centerY + 3, centerX + 3, centerY + 3);
            this.originY += height2 >> 1;
            // First visible row keeps the focus in view. With visibleCount 10 and selectedIndex
            // 12, rows 3 to 12 show; a focus in the first ten shows rows 0 to 9.
            i = (selectedIndex - (visibleCount - 1)) > 0 ? selectedIndex - (visibleCount - 1) : 0;
        }
        // 49 is the character code of '1'
        int charIdx = i + 49;
        for (int j = i; j < i + visibleCount; j++) {
            BookmarkItem current = (BookmarkItem) list.elementAt(j);
            // Recorded so hitTest can match taps against this frame's rows.
            current.minX = (short) this.originX;
            current.minY = (short) this.originY;
            current.maxX = (short) width2;
            current.maxY = (short) height2;
            boolean selected = j == selectedIndex;
            // Gradient highlight under the focused row, only when it is enabled, drawn between
            // pushState and popState.
            if (selected && current.expanded) {
                baseY = this.originY;
                gc.pushState();
                int[] gradient = {colors[29], colors[53], colors[54], colors[55], colors[56]};
                gc.drawGradient(gradient, this.originX + 2, this.originY + 2, width2 - 3, height2 - 3, false, 0, 5);
                gc.popState();
            }
            // Text colour: disabled, focused or plain, each with an active and an inactive
            // variant.
            if (!current.expanded) {
                gc.setColor(active ? colors[31] : colors[39]);
            } else if (selected) {
                gc.setColor(active ? colors[32] : colors[52]);
            } else {
                gc.setColor(active ? colors[33] : colors[34]);
            }
            String text = current.title;
            // Row label: the character for charIdx followed by a period.
            String text2 = new String(new byte[]{(byte) charIdx, 46});
            if (this.mode != -125) {
                text = TextUtil.prefixLabel(text2, current.title);
            }
            // In modes 0 and 1 the text area shrinks for the icon boxes and the child marker, so
            // titles get cut instead of running under them.
            int textW = width2 - 3;
            if (this.mode == 0 || this.mode == 1) {
                if (ListCanvas.codeToChars((short) current.depth) != null) {
                    textW = textW - 2 * TextUtil.charWidth(font, (char) 22269) - 6;
                }
                if (current.sibling != null) {
                    textW -= 6;
                }
            }
            gc.drawTruncatedString(text, this.originX + 1 + 3, this.originY + 1 + 1, textW, height2 - 3, 1, 2, "...", false, 0);
            // Icon boxes for modes 0 and 1: one small framed box per character returned for the
            // entry's code, laid left to right starting two box widths plus 6 pixels in from the
            // right edge.
            char[] chars = (this.mode != 0 && this.mode != 1) ? null : ListCanvas.codeToChars((short) current.depth);
            if (chars != null) {
                int iconWBase = TextUtil.averageCharWidth(font);
                int iconInnerH = height2 - 5;
                int iconXBase = (this.originX + width2) - (iconWBase << 1) - 6;
                int iconYBase = this.originY + 3;
                // Three colours per state: box fill, top highlight line and character.
                int[] c = new int[3];
                if (!current.expanded) {
                    c[0] = colors[49];
                    c[1] = colors[50];
                    c[2] = colors[51];
                } else if (selected) {
                    c[0] = colors[46];
                    c[1] = colors[47];
                    c[2] = colors[48];
                } else {
                    c[0] = colors[43];
                    c[1] = colors[44];
                    c[2] = colors[45];
                }
                for (int k = 0; k < chars.length; k++) {
                    gc.setColor(c[0]);
                    gc.graphics.fillRect(iconXBase + 1, iconYBase + 1, iconWBase - 2, iconInnerH - 2);
                    gc.drawRoundedRect(iconXBase, iconYBase, iconWBase, iconInnerH, 0, false);
                    gc.setColor(c[1]);
                    gc.graphics.drawLine(iconXBase + 1, iconYBase + 1, (iconXBase + iconWBase) - 2, iconYBase + 1);
                    gc.setColor(c[2]);
                    gc.drawAlignedString(new String(chars, k, 1), iconXBase, iconYBase, iconWBase, iconInnerH, 2, 2, false);
                    iconXBase += 3 + iconWBase;
                }
            }
            // The label advances one character per row, in step with j.
            charIdx++;
            // A right-pointing triangle near the right edge marks an entry that owns a child ring.
            if (current.sibling != null) {
                int circleX = (this.originX + width2) - 6;
                int circleY = this.originY + (height2 >> 1);
                gc.pushState();
                gc.setColor(selected ? colors[32] : active ? colors[33] : colors[34]);
                gc.graphics.fillTriangle(circleX + 3, circleY, circleX - 1, circleY - 4, circleX - 1, circleY + 4);
                gc.popState();
            }
            this.originY += height2;
        }
        // Down arrow, mirroring the up arrow, below the last visible row.
        if (ye) {
            int centerX2 = this.originX + (width2 >> 1);
            int centerY2 = this.originY + (height2 >> 2);
            gc.setColor(active ? colors[33] : colors[34]);
            gc.graphics.drawLine(centerX2, centerY2, centerX2, centerY2);
            gc.graphics.drawLine(centerX2 - 1, centerY2 - 1, centerX2 + 1, centerY2 - 1);
            gc.graphics.drawLine(centerX2 - 2, centerY2 - 2, centerX2 + 2, centerY2 - 2);
            gc.graphics.drawLine(centerX2 - 3, centerY2 - 3, centerX2 + 3, centerY2 - 3);
        }
        // A right-to-left cascade keeps originX, because the next column derives its x from it. A
        // left-to-right one moves right by the column width less 2, so the columns overlap by 2
        // pixels.
        if (appLayout) {
            this.originY = baseY;
        } else {
            this.originY = baseY;
            this.originX += width2 - 2;
        }
        list.removeAllElements();
    }

    /**
     * Handles a pointer event at (x, y) for actions 0, 1 and 2. It hit-tests the focused column
     * and then each ancestor column, innermost first, and in layout 1 also the side item and a
     * catch area over the panel. Every such action asks for a repaint, but only action 2 acts on
     * the result: a miss closes the menu, 998 and 999 scroll like keys 1 and 6, and 1000 activates
     * like key 8.
     */
    public final void handlePointer(int x, int y, int action) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                if (this.selected != null) {
                    Vector candidates = new Vector();
                    // When the focus is on a flags-16 entry, the head of its parent's child ring
                    // stands in for it, so the hit test scans that column.
                    BookmarkItem selected = this.selected.flags == 16 ? this.selected.parent.sibling : this.selected;
                    do {
                        candidates.addElement(selected);
                    } while ((selected = selected.parent) != null && selected != this.rootItem);
                    if (AppSettings.layout == 1) {
                        if (this.selected.parent != null && this.selected.parent != this.rootItem) {
                            candidates.addElement(this.screen.sideItem);
                        }
                        // Catch area with flags 32, running from the saved panel corner across the
                        // screen width to the bottom of the first view. A tap on the panel that
                        // misses every cell returns 1001 instead of closing the menu.
                        BookmarkItem area = new BookmarkItem();
                        area.minX = (short) this.savedX;
                        area.minY = (short) this.savedY;
                        area.maxX = AppContext.screenWidth;
                        area.maxY = (short) (AppContext.viewHeights[0] - area.minY);
                        area.flags = 32;
                        candidates.addElement(area);
                    }
                    int keyPressed = -1;
                    // check[0] records that some candidate missed; check[1] records a hit after
                    // such a miss, which needs the wider repaint.
                    int[] check = {0, 0};
                    while (candidates.size() != 0) {
                        // Candidates are tried in order and the first non-negative code wins.
                        keyPressed = hitTest((BookmarkItem) candidates.elementAt(0), x, y);
                        if (check[0] == 0 && keyPressed == -1) {
                            check[0] = 1;
                        }
                        if (keyPressed < 0) {
                            candidates.removeElementAt(0);
                            continue;
                        }
                        if (check[0] == 1) {
                            check[1] = 1;
                        }
                        break;
                    }
                    candidates.removeAllElements();
                    // 998 / 999: scroll arrows, 1000: item chosen
                    int[] r = {keyPressed, check[1]};
                    if (r[0] == -1 && action == 2) {
                        close();
                        r[1] = 1;
                    } else if (r[0] == 998 && action == 2) {
                        handleKey(1);
                    } else if (r[0] == 999 && action == 2) {
                        handleKey(6);
                    } else if (r[0] == 1000 && action == 2) {
                        handleKey(8);
                    }
                    // 16 for a hit on the first candidate with no close, 62 otherwise.
                    this.screen.dirtyFlags |= r[1] == 0 ? 16 : 62;
                    this.screen.requestRepaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a code for (x, y) against one candidate, using the geometry from the last draw. -1
     * is a miss; 1000 means focus moved to an enabled entry; 1001 means a disabled entry or the
     * catch area. 998 and 999 are the up and down arrow bands of a scrolling column, and 10001
     * those bands while a deeper column is shown. Rows that were not drawn keep minX -1 from
     * clearLayout and are skipped.
     */
    private final int hitTest(BookmarkItem item, int x, int y) {
        if (item == null) {
            return -1;
        }
        int index = -1;
        if (item.flags == 16) {
            if (TextUtil.inRect(x, y, item.minX, item.minY, item.maxX, item.maxY)) {
                index = 1000;
                this.selected = item;
                this.noneSelectable = false;
            }
            return index;
        } else if (item.flags == 32) {
            if (TextUtil.inRect(x, y, item.minX, item.minY, item.maxX, item.maxY)) {
                return 1001;
            }
            return index;
        } else {
            BookmarkItem itemToHandle = item.parent.sibling;
            BookmarkItem cur = itemToHandle;
            boolean itemCheck = item.parent.flags == 1;
            boolean up = true;
            // Arrow bands are half a menu-font line tall, just above the first drawn row and just
            // below the last.
            int load = TextUtil.lineHeight(AppContext.menuFont) >> 1;
            do {
                if (cur.minX >= 0) {
                    if (itemCheck) {
                        // Only the first drawn row is tested against the band above it; up turns
                        // false after that row.
                        if (up && y >= cur.minY - load && y < cur.minY) {
                            // If item's child ring was not drawn, this is the deepest column and
                            // its arrows scroll; with a deeper column shown, the tap is swallowed
                            // as 10001.
                            if (item.sibling == null || item.sibling.minX < 0) {
                                return 998;
                            }
                            return 10001;
                        } else if (cur.lastChild.minX < 0 && y >= cur.minY + cur.maxY && y < cur.minY + cur.maxY + load) {
                            if (item.sibling == null || item.sibling.minX < 0) {
                                return 999;
                            }
                            return 10001;
                        } else {
                            up = false;
                        }
                    }
                    if (TextUtil.inRect(x, y, cur.minX, cur.minY, cur.maxX, cur.maxY)) {
                        if (cur.expanded) {
                            index = 1000;
                            this.selected = cur;
                            this.noneSelectable = false;
                        } else {
                            index = 1001;
                        }
                        return index;
                    }
                }
                cur = cur.lastChild;
            } while (cur != itemToHandle);
            return index;
        }
    }

    /**
     * Handles a key for the open menu, then asks for a repaint. Numeric keys pick entries by
     * position or, with '*' and '#', leave or enter a level. Other codes move the focus, activate
     * or close, with grid moves in layout 1 and cascade moves otherwise.
     */
    public final void handleKey(int key) {
        int idx;
        boolean doRepaint = true;
        // With no focus an open menu closes, and nothing is repainted.
        if (this.selected == null) {
            if (this.active == 1) {
                close();
            }
            return;
        }
        // With no enabled entry only 2 or 42 (back out) and -7 (close) act, and either clears
        // noneSelectable.
        if (this.noneSelectable) {
            if (2 == key || 42 == key) {
                moveToParentOrChild(-1);
                this.noneSelectable = false;
            }
            if (-7 == key) {
                close();
                this.noneSelectable = false;
            }
        } else if (PlatformCanvas.isNumericKey(key)) {
            // '*' (42) goes back to the parent level and '#' (35) into the focused entry's
            // children; mode -125 instead treats them as positions 10 and 11 of keyMap.
            if (this.mode != -125 && (35 == key || 42 == key)) {
                moveToParentOrChild(key == 42 ? -1 : 1);
            } else {
                // Positions count through the ring holding the focus, from its head.
                Vector children = childrenOf(this.selected);
                if (this.mode == -125) {
                    idx = keyMap.indexOf(key);
                } else {
                    // Key '1' picks index 0 and '9' index 8, matching the row labels; '0' is not
                    // in the string and does nothing.
                    idx = "123456789".indexOf(key);
                }
                // A position past the end of the ring or on a disabled entry is ignored with no
                // repaint.
                if (idx == -1 || idx >= children.size()) {
                    return;
                }
                BookmarkItem item = (BookmarkItem) children.elementAt(idx);
                if (!item.expanded) {
                    return;
                }
                this.selected = item;
                // Mode -125 sends the entry's childCount as the command; other modes run a leaf's
                // code or open a branch.
                if (this.mode == -125) {
                    close();
                    this.screen.getWindow().sendCommand(this.selected.childCount);
                } else {
                    byte depth = this.selected.depth;
                    if (this.selected.sibling == null) {
                        close();
                        // A leaf with code -128 only closes the menu.
                        if (depth != -128) {
                            if (this.mode >= 0) {
                                this.screen.applyCode(depth);
                            } else {
                                this.screen.dispatchCommand(this.mode, depth, null);
                            }
                        }
                    } else {
                        moveToParentOrChild(1);
                    }
                }
                children.removeAllElements();
            }
        } else if (AppSettings.layout == 1) {
            if (!this.noneSelectable && this.selected != null) {
                BookmarkItem cur = null;
                switch (key) {
                    case -7:
                        close();
                        break;
                    case -6:
                    case 8:
                        activateSelected();
                        break;
                    case 1:
                        // Grid up: walks backwards round the ring to the nearest enabled cell with
                        // the same x, the cell above in that grid column, wrapping to the bottom.
                        for (cur = this.selected.firstChild; cur != this.selected; cur = cur.firstChild) {
                            if (cur.minX == this.selected.minX && cur.expanded) {
                                this.selected = cur;
                                break;
                            }
                        }
                        break;
                    case 2:
                        // Grid left and right step to the previous or next enabled cell, wrapping
                        // round the ring.
                        for (BookmarkItem cur2 = this.selected.firstChild; cur2 != this.selected; cur2 = cur2.firstChild) {
                            if (cur2.expanded) {
                                this.selected = cur2;
                                break;
                            }
                        }
                        break;
                    case 5:
                        for (BookmarkItem cur3 = this.selected.lastChild; cur3 != this.selected; cur3 = cur3.lastChild) {
                            if (cur3.expanded) {
                                this.selected = cur3;
                                break;
                            }
                        }
                        break;
                    case 6:
                        // Grid down: the next enabled cell with the same x.
                        for (BookmarkItem cur4 = this.selected.lastChild; cur4 != this.selected; cur4 = cur4.lastChild) {
                            if (cur4.minX == this.selected.minX && cur4.expanded) {
                                this.selected = cur4;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                this.screen.dirtyFlags |= 0x10;
            }
        } else {
            switch (key) {
                case -7:
                    close();
                    break;
                case -6:
                case 8:
                case 53:
                    activateSelected();
                    break;
                case 1:
                case 50:
                    // Sibling and child moves set the narrow dirty flag themselves, so the wide
                    // one is skipped.
                    moveToSibling(-1);
                    doRepaint = false;
                    break;
                case 2:
                case 52:
                    moveToParentOrChild(-1);
                    break;
                case 5:
                case 54:
                    moveToParentOrChild(1);
                    doRepaint = false;
                    break;
                case 6:
                case 56:
                    moveToSibling(1);
                    doRepaint = false;
                    break;
                default:
                    break;
            }
        }
        if (doRepaint) {
            this.screen.dirtyFlags |= 0x3e;
        }
        this.screen.requestRepaint();
    }

    /**
     * Acts on the focused entry as an OK key. A disabled entry is ignored. Mode -125 closes and
     * passes childCount to the window's dispatch. A flags-16 entry goes back one level, a leaf
     * closes the menu and runs its code, and a branch opens its children.
     */
    private void activateSelected() {
        if (this.selected == null || !this.selected.expanded) {
            return;
        }
        if (this.mode == -125) {
            close();
            this.screen.getWindow().dispatch(this.selected.childCount, new int[1]);
            return;
        }
        byte depth = this.selected.depth;
        if (this.selected.flags == 16) {
            moveToParentOrChild(-1);
        } else if (this.selected.sibling == null) {
            close();
            if (depth != -128) {
                if (this.mode >= 0) {
                    this.screen.applyCode(depth);
                } else {
                    this.screen.dispatchCommand(this.mode, depth, null);
                }
                // show a one-time hint for some commands
                if (this.mode == 0 && this.hintEnabled) {
                    // codes and msgs are parallel: the index of the depth in codes picks the
                    // string id, so depth 23 at index 4 shows string 399.
                    int[] codes = {1, 11, 12, 14, 23, 21, 4, 28, 13};
                    int[] msgs = {395, 396, 397, 398, 399, 400, 401, 399, 402};
                    boolean found = false;
                    int foundIdx = -1;
                    for (int i = 0; i < codes.length; i++) {
                        if (depth == codes[i]) {
                            found = true;
                            foundIdx = i;
                            break;
                        }
                    }
                    if (found) {
                        this.screen.showText(StringTable.get(msgs[foundIdx]));
                        this.hintEnabled = false;
                    }
                }
            }
        } else {
            moveToParentOrChild(1);
        }
    }

    /**
     * Moves the focus one level. dir 1 enters the focused entry's child ring, re-evaluates which
     * entries there are enabled and lands on the first enabled one; dir -1 returns to the parent,
     * or closes the menu at the top level. Other values are ignored. Going back keeps the parent
     * ring's enabled states from when it was last evaluated.
     */
    private void moveToParentOrChild(int dir) {
        if (dir != -1 && dir != 1) {
            return;
        }
        if (this.selected == null) {
            return;
        }
        if (dir == 1) {
            // Without children the focus stays in the same ring, but updateSelectable still moves
            // it to that ring's first enabled entry.
            if (this.selected.sibling != null) {
                this.selected = this.selected.sibling;
            }
            updateSelectable();
            this.screen.dirtyFlags |= 0x10;
        } else if (dir == -1 && this.selected.parent != null) {
            if (this.selected.parent != this.rootItem) {
                this.selected = this.selected.parent;
            } else {
                close();
                this.screen.dirtyFlags |= 0x3e;
            }
        }
        // In layout 1 the side item is re-parented to the focused entry's parent, the level that
        // handlePointer resolves it against.
        if (AppSettings.layout == 1) {
            this.screen.sideItem.parent = this.selected.parent;
        }
    }

    /**
     * Steps the focus forwards (1) or backwards (-1) round the ring, skipping disabled entries.
     * The loop ends only on an enabled entry, which the noneSelectable check ensures exists; with
     * one enabled entry it comes back to itself.
     */
    private void moveToSibling(int dir) {
        if (this.noneSelectable) {
            return;
        }
        if (dir != -1 && dir != 1) {
            return;
        }
        if (this.selected == null) {
            return;
        }
        do {
            if (dir == 1) {
                this.selected = this.selected.lastChild;
            } else if (dir == -1) {
                this.selected = this.selected.firstChild;
            }
        } while (this.selected.expanded != true);
        this.screen.dirtyFlags |= 0x10;
    }

    /**
     * Hides the menu. It gives the saved left and right commands back to the session, leaves the
     * session's rightMenu slot if it holds it, and resets the saved corner so the next cascade
     * uses default placement. It needs an open menu, since it calls through session.
     */
    public final void close() {
        this.active = 0;
        this.session.updateCommands(this.fromStyle, this.toStyle);
        if (this.session.rightMenu == this) {
            this.session.rightMenu = null;
        }
        this.session = null;
        this.savedY = -1;
        this.savedX = -1;
    }

    /**
     * Shows the menu on session. Focus goes to the first top-level entry, the session's current
     * commands are saved for close, the right one is replaced by screen.defaultSheets, and the top
     * level's enabled states are worked out. At least one top-level entry must exist, since
     * updateSelectable walks the focused entry's ring.
     */
    public final void open(CardWindow session) {
        this.session = session;
        this.selected = this.rootItem.sibling;
        this.fromStyle = session.resolveLeftCommand();
        this.toStyle = session.resolveRightCommand();
        session.updateCommands(this.fromStyle, this.screen.defaultSheets);
        this.active = 1;
        updateSelectable();
    }

    /**
     * Marks every entry as not drawn, so only this frame's rows can be hit.
     */
    private final void clearLayout() {
        clearItemLayout(this.rootItem);
    }

    /**
     * Recurses into the head of item's child ring, then along the ring to the next entry until it
     * would reach the head again, resetting the whole subtree below item to -1. The recursion gets
     * deeper with ring length as well as tree depth.
     */
    private final void clearItemLayout(BookmarkItem item) {
        if (item == null) {
            return;
        }
        if (item.sibling != null) {
            clearItemLayout(item.sibling);
        }
        // rootItem has no ring links, so from it only its children are visited.
        if (item.lastChild != null && item.lastChild != item.parent.sibling) {
            clearItemLayout(item.lastChild);
        }
        item.maxX = -1;
        item.maxY = -1;
        item.minY = -1;
        item.minX = -1;
    }

    /**
     * Empties the menu: closes it if open, unlinks each recorded entry and leaves the top level
     * empty, so entries can be added afresh.
     */
    public final void clear() {
        if (this.active == 1) {
            close();
        }
        for (int i = 0; i < this.items.size(); i++) {
            BookmarkItem item = (BookmarkItem) this.items.elementAt(i);
            item.title = null;
            item.lastChild = null;
            item.sibling = null;
            item.parent = null;
        }
        this.items.removeAllElements();
        this.rootItem.sibling = null;
        this.active = 0;
    }

    /**
     * Returns the ring containing item, its siblings and item itself, in order from the head; item
     * must have a parent.
     */
    private static Vector childrenOf(BookmarkItem item) {
        Vector result = new Vector(10);
        BookmarkItem itemToHandle = item.parent.sibling;
        BookmarkItem cur = itemToHandle;
        do {
            result.addElement(cur);
            cur = cur.lastChild;
        } while (cur != itemToHandle);
        return result;
    }

    /**
     * Works out which entries of the focused ring are enabled, with rules chosen by mode. Focus
     * then moves to the first enabled entry from the head, and noneSelectable is set if there is
     * none. Modes not listed here keep every flag as it was. It needs an open session, because it
     * reads session.currentTarget.
     */
    private final void updateSelectable() {
        Vector children = new Vector(10);
        Vector children2 = childrenOf(this.selected);
        Page target = this.session.currentTarget();
        for (int i = 0; i < children2.size(); i++) {
            BookmarkItem item = (BookmarkItem) children2.elementAt(i);
            switch (this.mode) {
                // -126: codes 1, 3 and 5 need typed input or inputMode 2.
                case -126:
                    item.expanded = true;
                    switch (item.depth) {
                        case 1:
                        case 3:
                        case 5:
                            if (this.screen.inputText.length() <= 0 && this.screen.inputMode != 2) {
                                item.expanded = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // -125: the code comes from ListCanvas.lookupCode of childCount and follows the
                // same rules as modes 0 and 1.
                case -125:
                    item.expanded = true;
                    updateItemState(item, target, ListCanvas.lookupCode(item.childCount));
                    break;
                // -122: rules depend on the task selected in the window's DownloadManager and its
                // state; with no task downState stays -2, which matches none of the state tests.
                case -122:
                    item.expanded = true;
                    TaskItem down = ((DownloadManager) this.screen.getWindow().loader).getSelected();
                    byte downState = -2;
                    if (down != null) {
                        downState = down.state;
                    }
                    switch (item.depth) {
                        case 1:
                        case 3:
                            if (down == null) {
                                item.expanded = false;
                            }
                            break;
                        case 10:
                            if (down == null || downState == 1 || downState == 3) {
                                item.expanded = false;
                            }
                            break;
                        case 11:
                            if (down == null || downState == -1 || downState == 0) {
                                item.expanded = false;
                            }
                            break;
                        case 13:
                            if (down == null) {
                                item.expanded = false;
                            }
                            break;
                        case 14:
                            if (!DownloadManager.hasTaskOfType(2)) {
                                item.expanded = false;
                            }
                            break;
                        case 17:
                        case 18:
                            if (!DownloadManager.hasTaskOfType(1)) {
                                item.expanded = false;
                            }
                            break;
                        case 32:
                        case 33:
                            if (down == null || downState == -1 || downState == 0) {
                                item.expanded = false;
                            }
                            break;
                        case 34:
                            // 34 needs state 2 and either canOpenLocally or a large-memory device.
                            if (downState != 2 || (!((DownloadManager) this.screen.getWindow().loader).canOpenLocally(null)
                                    && !DevicePlatform.isLargeMemoryDevice())) {
                                item.expanded = false;
                            }
                            break;
                        case 63:
                            if (NaviManager.downloadFlag != 1) {
                                item.expanded = false;
                            }
                            if (!AppContext.isStatusOk(((DownloadManager) this.screen.getWindow().loader).getSelectedName())) {
                                item.expanded = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // -121: codes 0 and 102 need a writable location, 3 a clipboard, and 103 a focus
                // record on the parent window's page whose field FormUtil.readChars can read.
                case -121:
                    item.expanded = true;
                    switch (item.depth) {
                        case 0:
                        case 102:
                            if (!((FileBrowser) this.screen.getWindow().loader).isWritable()) {
                                item.expanded = false;
                            }
                            break;
                        case 3:
                            if (!((FileBrowser) this.screen.getWindow().loader).hasClipboard()) {
                                item.expanded = false;
                            }
                            break;
                        case 103:
                            Page page = this.screen.getWindow().parent.currentTarget();
                            byte[] data = page.getFocusRecord();
                            if (data == null) {
                                item.expanded = false;
                            }
                            if (FormUtil.readChars(page.lines, data, 2) == null) {
                                item.expanded = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // -120: rules based on the bookmark selected in the page owner; a bookmark with
                // flag 2 counts as no selection.
                case -120:
                    item.expanded = true;
                    BookmarkItem selectedItem = null;
                    if (target.owner instanceof BookmarkPage
                            && (selectedItem = ((BookmarkPage) target.owner).getSelected()) != null
                            && TextUtil.hasFlag(selectedItem.flags, 2)) {
                        selectedItem = null;
                    }
                    switch (item.depth) {
                        case 2:
                        case 13:
                            if (selectedItem == null || BookmarkPage.findSibling(selectedItem, -1) == null) {
                                item.expanded = false;
                            }
                            break;
                        case 3:
                        case 14:
                            // 3 and 14 need a selection whose cursor index is not the last child
                            // of the cursor node.
                            if (selectedItem == null || target.cursorNode.childCount <= 1
                                    || target.cursorIndex >= target.cursorNode.childCount - 1) {
                                item.expanded = false;
                            }
                            break;
                        case 4:
                            // 4 needs at least two bookmarks.
                            if (BookmarkPage.bookmarks.size() < 2) {
                                item.expanded = false;
                            }
                            break;
                        case 6:
                            if (selectedItem == null || TextUtil.hasFlag(selectedItem.flags, 1)) {
                                item.expanded = false;
                            }
                            break;
                        case 7:
                            // 7 needs no session stack and a previous index.
                            if (this.session.hasStack() || this.session.nextIndex(-1) == -1) {
                                item.expanded = false;
                            }
                            break;
                        case 8:
                            // 8 needs a selection without flag 1 whose subtitle CodeUtil does not
                            // accept as a valid code.
                            if (selectedItem != null && !TextUtil.hasFlag(selectedItem.flags, 1)) {
                                if (CodeUtil.isValidCode(selectedItem.subtitle)) {
                                    item.expanded = false;
                                }
                            } else {
                                item.expanded = false;
                            }
                            break;
                        case 9:
                            // 9 needs a selection without flag 1 whose subtitle is present and not
                            // a category name.
                            if (selectedItem == null || selectedItem.subtitle == null
                                    || CodeUtil.isCategoryName(selectedItem.subtitle)
                                    || TextUtil.hasFlag(selectedItem.flags, 1)) {
                                item.expanded = false;
                            }
                            break;
                        case 11:
                        case 12:
                        case 15:
                            if (selectedItem == null) {
                                item.expanded = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // 0 and 1: the entry's depth is the code.
                case 0:
                case 1:
                    updateItemState(item, target, -1);
                    break;
                default:
                    break;
            }
        }
        // The first enabled entry from the head gets the focus, so entering a level lands on its
        // first usable entry.
        boolean selectableFound = false;
        int i2 = 0;
        while (true) {
            if (i2 >= children2.size()) {
                break;
            } else if (((BookmarkItem) children2.elementAt(i2)).expanded) {
                this.selected = (BookmarkItem) children2.elementAt(i2);
                selectableFound = true;
                break;
            } else {
                i2++;
            }
        }
        this.noneSelectable = !selectableFound;
        children2.removeAllElements();
    }

    /**
     * Enables item, then disables it when its command code fails that code's rule; rawCode -1
     * means use item.depth. Codes in the first group are always enabled, and unlisted codes are
     * disabled only while the session is busy. The rest combine a busy check with page, history,
     * window stack or settings state. nodeBytes is read up front from the page cursor for the rule
     * of code 47.
     */
    private final void updateItemState(BookmarkItem item, Page page, int rawCode) {
        item.expanded = true;
        byte[] nodeBytes = Page.nodeBytes(page.cursorNode, page.cursorIndex);
        if (rawCode == -1) {
            rawCode = item.depth;
        }
        switch (rawCode) {
            case -127:
            case -103:
            case 0:
            case 5:
            case 23:
            case 33:
            case 34:
            case 38:
            case 45:
            case 66:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 102:
                return;
            case -104:
                // -104 needs an editable, idle session.
                if (!this.session.isEditable() || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 8:
                // 8 needs history entries and an idle session.
                if (AppContext.history.size() <= 0 || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 9:
                // 9 needs a page URL not starting with ext: and a non-empty
                // NaviManager.safeServers[2].
                if (page.url == null || page.url.startsWith("ext:") || TextUtil.isEmptyText(NaviManager.safeServers[2])) {
                    item.expanded = false;
                }
                return;
            case 11:
                // 11 and 12 need no session stack, an idle session and a next or previous index;
                // 11 also accepts a page searchKey.
                if (this.session.hasStack() || (page.searchKey == null && this.session.nextIndex(1) == -1) || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 12:
                if (this.session.hasStack() || this.session.nextIndex(-1) == -1 || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 14:
                // 14 and 64 need no session stack, a page with attrs and an idle session.
                if (this.session.hasStack() || page == null || page.attrs == null || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 21:
            case 22:
                // 21 and 22 need more than one window on the stack.
                if (this.screen.windowStack.size() <= 1) {
                    item.expanded = false;
                }
                return;
            case 24:
                // 24 is enabled with more than one window, unless there are exactly two, rootIndex
                // is 0 and the second is the main window.
                if (this.screen.windowStack.size() > 1 && (this.screen.windowStack.size() != 2 || this.screen.rootIndex != 0 || !this.screen.windowStack.elementAt(1).equals(this.screen.mainWindow))) {
                    return;
                }
                item.expanded = false;
                return;
            case 25:
                // 25 is enabled with more than one window when the current one is not the main
                // window.
                if (this.screen.windowStack.size() > 1 && this.screen.getWindow() != this.screen.mainWindow) {
                    return;
                }
                item.expanded = false;
                return;
            case 91:
                if (this.session.isBusy()) {
                    item.expanded = false;
                    return;
                }
                // otherwise handled like 28
            case 28:
                // 28, and 91 when idle, need page text that is non-empty and plain per CodeUtil.
                String text = page.getText();
                if (text == null || !CodeUtil.isPlainText(text) || text.length() == 0) {
                    item.expanded = false;
                }
                return;
            case 36:
                if (page == null || page.cursorNode == null || page.cursorIndex == -1 || this.session.isBusy()) {
                    item.expanded = false;
                    return;
                }
                // 36 takes the first record from the cursor's children, with width from its packed
                // field 5. It is enabled only for a record with a state field, a page without flag
                // 3 and a non-zero loadMode, and then on a popup page, or on an idle page when
                // width exceeds maxItemWidth: width 300 against 240 passes.
                Vector children = page.collectChildren(page.cursorNode, page.cursorIndex, 0);
                if (children == null || children.size() <= 0) {
                    item.expanded = false;
                    return;
                }
                byte[] nodeBytes2 = (byte[]) children.elementAt(0);
                int width = LayoutBox.getPackedHigh(nodeBytes2, 5);
                if (!Page.hasStateField(nodeBytes2[0]) || page.hasFlag(3) || AppSettings.loadMode == 0 || (!page.isPopup() && (this.session.isBusy() || width <= AppContext.maxItemWidth))) {
                    item.expanded = false;
                }
                return;
            case 47:
                // 47 needs a cursor whose record type byte is 14, no page flag 14 and an idle
                // session.
                if (page != null && page.cursorNode != null && page.cursorIndex != -1 && nodeBytes[0] == 14 && !this.session.isBusy() && !page.hasFlag(14) && !this.session.isBusy()) {
                    return;
                }
                item.expanded = false;
                return;
            case 48:
                // 48 needs a page URL not starting with ext:, a cursor and an idle session.
                if (page.url == null || page.cursorNode == null || page.cursorIndex == -1 || page.url.startsWith("ext:") || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 56:
                // 56, 57 and 58 are disabled while busy or when AppSettings.language is 2, 1 and 0
                // respectively.
                if (AppSettings.language == 2 || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 57:
                if (AppSettings.language == 1 || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 58:
                if (AppSettings.language == 0 || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 61:
                // 61 needs a non-zero loadMode, a cursor on a type 14 record with a subframe, and
                // an idle session.
                if (AppSettings.loadMode == 0 || page == null || page.cursorNode == null || page.cursorIndex == -1 || this.session.isBusy()) {
                    item.expanded = false;
                    return;
                } else if (Page.nodeBytes(page.cursorNode, page.cursorIndex)[0] != 14 || !page.hasSubframe(page.cursorNode, page.cursorIndex)) {
                    item.expanded = false;
                    return;
                } else {
                    return;
                }
            case 63:
                // 63 needs a page URL that is not a category name, and an idle session.
                String sel = page.url;
                if (sel == null || CodeUtil.isCategoryName(sel) || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 64:
                if (this.session.hasStack() || page == null || page.attrs == null || this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
            case 67:
                // 67/68 and 72/73 form pairs in which each code is disabled under one of the two
                // setting values.
                if (AppSettings.keyMode == 0) {
                    item.expanded = false;
                }
                return;
            case 68:
                if (AppSettings.keyMode == 1) {
                    item.expanded = false;
                }
                return;
            case 72:
                if (AppSettings.pageStyle == 0) {
                    item.expanded = false;
                }
                return;
            case 73:
                if (AppSettings.pageStyle == 1) {
                    item.expanded = false;
                }
                return;
            case 89:
                // 89 needs an active SelectionController and an idle session.
                if (SelectionController.getInstance().isActive() && !this.session.isBusy()) {
                    return;
                }
                item.expanded = false;
                return;
            case 90:
                // 90 starts disabled. It is enabled only for a visible cursor on a type 7 or 8
                // record whose emptyTable field index is not 3, or on a type 14 record followed by
                // a type 0 record found through nodeIndex.findNext.
                item.expanded = false;
                if (this.session.isBusy()) {
                    return;
                }
                if (page.isVisible(page.cursorNode, page.cursorIndex)) {
                    byte[] rawBytes = Page.nodeBytes(page.cursorNode, page.cursorIndex);
                    byte rawType = rawBytes[0];
                    if (rawType != 8 && rawType != 7) {
                        if (rawType == 14) {
                            LayoutBox[] node = {page.cursorNode};
                            int[] index = {page.cursorIndex};
                            byte[] next = page.nodeIndex.findNext(page.cursorNode, 32769L, node, index);
                            if (next != null && next[0] == 0) {
                                item.expanded = true;
                            }
                        }
                        return;
                    }
                    if (LayoutBox.indexOfField(rawBytes, Page.emptyTable, 2) == 3) {
                        item.expanded = false;
                        return;
                    }
                    item.expanded = true;
                    return;
                }
                return;
            case 96:
                // 96 is enabled only while the SelectionController's selected text is blank.
                if (!TextUtil.isBlankText(SelectionController.getInstance().getSelectedText())) {
                    item.expanded = false;
                }
                return;
            default:
                if (this.session.isBusy()) {
                    item.expanded = false;
                }
                return;
        }
    }

    /**
     * Sets the static defaults; runs from the static block and restores them after clears.
     */
    public static void cinitclone() {
        keyMap = "0123456789*#";
        rowPadding = 60;
    }

    /**
     * Releases the static values; cinitclone must run again before a key is handled in mode -125,
     * since handleKey reads keyMap there.
     */
    public static void clears() {
        keyMap = null;
        rowPadding = 0;
    }
}
