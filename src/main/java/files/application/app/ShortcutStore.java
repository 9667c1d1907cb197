/*
 * Keeps the start page's shortcut grid as a singleton: an ordered vector of slot entries (pinned,
 * frequent or empty) and, when the record store has room and the icon grid is used, a cache of
 * icon bytes keyed by url. Visits enter through recordVisit, which bumps hit counts and keeps
 * frequent entries sorted through findInsertIndex and insertSlot. insertSlot, removeSlot and
 * restoreItem hand entries in the first maxSlots slots to assignIndex, which binds them to a
 * cached icon and recycles dropped icons through removedEntries. loadFromStore and saveToStore
 * round-trip both vectors through one record. The painting, editor-form and layout methods read
 * slots by index, and setIcon fills requested icons back in.
 */
package files.application.app;

import b.Static;
import app.bookmark.BookmarkPage;
import app.cookie.BufferConfig;
import app.html.CardPage;
import app.html.LayoutBox;
import app.html.Page;
import app.html.PageSession;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.navi.NaviManager;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * Slot entry layout:
 * [0] index into storedEntries, [1] icon state, [2] type (0 frequent, 1 pinned, 2 empty),
 * [3] hit count, [4] title, [5] url, [6] connect type.
 */
public final class ShortcutStore {
    /**
     * Inset of an icon inside its grid frame, set by the constructor only in grid layout.
     * cinitclone zeroes it before construction, so the list layout keeps 0.
     */
    private static byte iconMargin;
    /**
     * Created by the static initializer through cinitclone and set to null by clears.
     */
    private static ShortcutStore instance;

    // 1: list layout for narrow screens, 2: icon grid.
    private byte layoutMode = 1;

    // Number of shortcuts currently shown.
    private byte itemCount;

    // Shortcuts per page.
    private byte pageSize;

    /**
     * Cell width in [0] and cell height in [1]; writeLayout uses them for list cells.
     */
    public short[] cellSize;

    // Stored icons: {icon bytes, null, url}.
    private Vector storedEntries;
    // Icons of recently dropped entries, kept for reuse.
    private Vector removedEntries;

    // Number of leading slots that get a stored icon.
    private byte maxSlots;

    /**
     * Slot entries in display order, with null for a gap. It starts as maxSlots nulls and
     * insertSlot stops appending once it holds MAX_GRID_SIZE. Pinned entries keep their index,
     * while frequent entries are kept in falling hit-count order around them.
     */
    private Vector slots;

    // Whether icons are kept in the record store.
    private boolean useStore = true;

    /**
     * Time in milliseconds of the last hit-count decay. saveToStore writes the current time if
     * this is still 0.
     */
    private long lastUpdate;
    /**
     * Set at the end of loadFromStore, even after a failed read, so the record is read once per
     * instance.
     */
    private boolean loaded = false;
    /**
     * Byte kept at the end of the record and raised by one on each load until it passes
     * VERSION_LIMIT, where it stops at 6. showLimitWarning only fires while it is at most 5.
     */
    private byte version = 1;
    /**
     * Limits the warning in showLimitWarning to one per instance.
     */
    private boolean warned = false;
    /**
     * addName accepts nothing while this is 0.
     */
    public byte focusIndex = -1;
    public String title;
    /**
     * Source of the menu tree that serializeSelected writes.
     */
    private NaviManager dataSource = AppContext.getInstance().getNaviManager();

    // Urls whose icons have been requested.
    private Vector names = new Vector(MAX_GRID_SIZE);

    /**
     * Filled by cinitclone and cleared by clears.
     */
    public static String[] imageExtensions;

    public byte selectionMode = 0;
    public long startTime = 0L;
    public long lastCheck = 0L;
    public long refreshInterval = 60000L;

    /**
     * Record name for the serialized icons and slots.
     */
    private static final String NAV_SC_RECORD = "N";
    /**
     * Caps the slot vector, the number of non-empty entries recordVisit allows, and the size of
     * names.
     */
    private static final int MAX_GRID_SIZE = 25;
    /**
     * removedEntries holds at most this many icons, and the oldest one is dropped first.
     */
    private static final int REMOVED_ENTRY_COUNT = 4;
    /**
     * showLimitWarning fires only while version is at or below this value.
     */
    private static final int VERSION_LIMIT = 5;

    static {
        // The static initializer builds the instance, so the constructor runs on first use of the
        // class and reads AppContext's screen width, font and navigation manager at that moment.
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Chooses the layout from the screen width, sizes the cells, decides from the free
     * record-store space whether icons are cached, and fills the first maxSlots slots with nulls.
     */
    private ShortcutStore() {
        cellSize = new short[2];

        if (AppContext.screenWidth < 240) {
            // list layout: icon and title side by side
            final int textHeight = TextUtil.getFontHeight(AppContext.font);
            final int iconHeight = AppSettings.loadIcon(50).getHeight();
            // Row height is the taller of the font and the list icon, plus 4: a 14 px font with a
            // 16 px icon gives 20.
            final int cellHeight = (textHeight > iconHeight ? textHeight : iconHeight) + 4;

            layoutMode = 1;

            // In the list layout two cells share a row, so the width is half the screen width
            // less borders and one space.
            this.cellSize[0] = (short) (AppContext.screenWidth / 2 - 2 - 2
                - TextUtil.charWidth(AppContext.font, ' '));
            this.cellSize[1] = (short) cellHeight;
        } else {
            this.cellSize[0] = 40;
            this.cellSize[1] = 40;

            // Centers the 40 px cell inside the frame image. A 46 px frame gives (46 - 40) / 2 =
            // 3.
            iconMargin = (byte) ((AppSettings.loadIcon(46).getWidth() - cellSize[0]) / 2);

            layoutMode = 2;
        }

        // Four shortcuts make a page, and one page is shown at first. maxSlots doubles this to 8,
        // the slots that can own a cached icon.
        this.pageSize = 4;
        itemCount = pageSize;
        maxSlots = (byte) (pageSize << 1);

        RecordStore rs = null;
        try {
            rs = AppSettings.openStore(NAV_SC_RECORD);
            // Icons are cached only with more than 46080 bytes free and the grid layout. If
            // opening the store throws, useStore keeps its initial true.
            useStore = rs.getSizeAvailable() > 45 * 1024 && layoutMode == 2;
        } catch (Exception ex) {
        } finally {
            if (null != rs) {
                try {
                    AppSettings.closeStore(rs);
                } catch (Exception ignore) {
                }
            }
        }

        // Both icon vectors exist only when useStore is true, and the code below checks useStore
        // before touching them in most places.
        if (useStore) {
            storedEntries = new Vector(maxSlots);
            removedEntries = new Vector(REMOVED_ENTRY_COUNT);
        }

        this.slots = new Vector(MAX_GRID_SIZE);
        // These placeholders let loadDefaults and loadFromStore call setElementAt on any index
        // below maxSlots.
        for (int i = 0; i < maxSlots; i++) {
            slots.addElement(null);
        }
    }

    /**
     * Maps 0 (no entry), 1 (frequent) and 2 (pinned) to an icon style. In the grid, frequent and
     * pinned entries share style 48, and any value other than 0 or 2 takes the frequent style.
     */
    private Image loadIcon(final int type) {
        int style;
        switch (type) {
            case 0:
                style = (layoutMode == 2) ? 47 : 50;
                break;

            case 2:
                style = (layoutMode == 2) ? 48 : 52;
                break;

            default:
                style = (layoutMode == 2) ? 48 : 51;
                break;
        }

        return AppSettings.loadIcon(style);
    }

    /**
     * Returns the first slot entry, pinned or frequent, whose url equals the given one after
     * normalizeUrl. It returns null if there is none. The url must not be null, because
     * normalizeUrl trims it.
     */
    private Object[] findEntry(final String url) {
        Object[] entry;

        for (int i = 0; i < slots.size(); i++) {
            if (null != (entry = (Object[]) slots.elementAt(i))) {
                if (normalizeUrl(url).equals(normalizeUrl((String) entry[5]))) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * Returns null for an empty slot. An index outside the vector throws from Vector.elementAt.
     */
    private Object getSlotField(final int index, final int fieldIndex) {
        final Object[] entry;
        return (null != (entry = getSlot(index))) ? entry[fieldIndex] : null;
    }

    // First slot a frequent entry with this hit count belongs to; -1 if the entry is reached first.
    private int findInsertIndex(final Object[] entry) {
        // Pinned entries are skipped, and the first gap also ends the search. Example: for slots
        // [pinned, frequent with 5 hits, frequent with 3 hits] and an entry with 4 hits, the scan
        // passes 5 and stops at index 2.
        Object[] item;
        for (int i = 0; i < slots.size(); i++) {
            if (entry == (item = (Object[]) slots.elementAt(i))) {
                return -1;
            } else if (null == item) {
                return i;
            } else if (((Byte) item[2]).byteValue() == 0) {
                if (((Integer) entry[3]).intValue() >= ((Integer) item[3]).intValue()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Puts the entry at targetIndex and carries each displaced entry back through the following
     * frequent slots. The chain ends at a gap, at the entry's own old slot when it is being
     * re-sorted, or at the end of the vector, where it appends while under MAX_GRID_SIZE. Example:
     * [A, B, null] with C inserted at 1 becomes [A, C, B].
     */
    private void insertSlot(final Object[] entry, final int targetIndex) {
        Object[] recycledEntry = null, movedEntry;

        if (targetIndex == slots.size()) {
            slots.addElement(entry);
        } else {
            recycledEntry = (Object[]) slots.elementAt(targetIndex);

            slots.setElementAt(entry, targetIndex);
        }

        final int maxCapacity = MAX_GRID_SIZE;

        Object[] removedEntry = null;

        if (null != recycledEntry) {
            // oldIndex is the first slot after the target.
            int oldIndex = targetIndex + 1, currentSlotCount;

            // Shift the displaced frequent entries one step back; pinned entries keep their place.
            if ((oldIndex == (currentSlotCount = slots.size())) && (currentSlotCount < maxCapacity)) {
                slots.addElement(recycledEntry);
            } else {
                for (int i = oldIndex; i < currentSlotCount; i++) {
                    if (null == (movedEntry = (Object[]) slots.elementAt(i))) {
                        slots.setElementAt(recycledEntry, i);
                        break;
                    }

                    if (((Byte) movedEntry[2]).byteValue() != 0) {
                        continue;
                    }

                    // the entry pushed out of the icon slots gives up its stored icon
                    if (i == maxSlots) {
                        removedEntry = recycledEntry;
                    }

                    slots.setElementAt(recycledEntry, i);

                    // The frequent entry just overwritten is carried on to the next frequent slot.
                    recycledEntry = movedEntry;

                    // When an existing entry is re-sorted, its old slot is the gap that ends the
                    // chain.
                    if (movedEntry == entry) {
                        break;
                    }

                    // A carried entry that reaches the last slot is appended while there is room;
                    // at the cap it is dropped.
                    if ((i == (currentSlotCount - 1)) && (currentSlotCount < maxCapacity)) {
                        slots.addElement(recycledEntry);

                        break;
                    }
                }
            }
        }

        // Only the inserted entry gets a new icon binding. The shifted entries keep their entry[0]
        // and entry[1].
        assignIndex(entry, targetIndex, removedEntry);
    }

    /**
     * Sets entry[0] to a cached icon index, or -2 when there is none, and sets entry[1] to a
     * state. The state is 1 when cached bytes exist, 3 when a new pinned url is queued in names, 2
     * when it was 2 before, and 0 otherwise. Slots at or beyond maxSlots, and entries while
     * useStore is false, always get -2 and 0. When the cache is full, a reused index comes from
     * removedEntry or from the first cached icon that no icon slot's url matches.
     */
    private void assignIndex(final Object[] entry, final int insertIndex,
                             final Object[] removedEntry) {
        int newIndex = -2;
        byte state = 0;

        if (insertIndex < maxSlots) {
            int storedPos;
            byte itemState = 1;

            final String newUrl = entry[5].toString();

            // When entry[1] is null, itemState stays 1, so a new entry always goes through the
            // cache lookup.
            if (useStore && (entry[1] == null || (itemState = ((Byte) entry[1]).byteValue()) != 2)) {
                if ((newIndex = indexOfUrl(storedEntries, newUrl)) < 0) {
                    Object[] newItem;

                    // reuse a dropped icon if there is one for this url
                    if ((storedPos = indexOfUrl(removedEntries, newUrl)) < 0) {
                        newItem = new Object[]{null, null, newUrl};

                        // Only a pinned entry queues its url here; frequent entries are queued
                        // later by purgeStored.
                        if (((Byte) entry[2]).byteValue() == 1) {
                            state = 3;

                            addName(newUrl);
                        }
                    } else {
                        state = 1;

                        newItem = (Object[]) removedEntries.elementAt(storedPos);
                        removedEntries.removeElementAt(storedPos);
                    }

                    // The cache is full at maxSlots (8) icons, so an existing index has to be
                    // reused rather than appended.
                    if (storedEntries.size() >= maxSlots) {
                        if (null == removedEntry) {
                            boolean found;

                            // take the first stored icon that no icon slot refers to
                            for (int i = 0; i < storedEntries.size(); i++) {
                                final Object[] storedItem = (Object[]) storedEntries.elementAt(i);

                                found = true;

                                for (int j = 0; j < maxSlots; j++) {
                                    final Object[] slotItem = (Object[]) slots.elementAt(j);

                                    // The entry being placed already sits in slots, but its url is
                                    // not in the cache, so it cannot block any candidate.
                                    if ((storedItem != null) && (slotItem != null)) {
                                        if (normalizeUrl((String) storedItem[2])
                                            .equals(normalizeUrl((String) slotItem[5]))) {
                                            found = false;
                                            break;
                                        }
                                    }
                                }

                                if (found) {
                                    newIndex = i;

                                    break;
                                }
                            }
                        } else {
                            // The entry pushed out of the icon slots gives up its index. If it was
                            // still waiting for its icon (state 3), its url leaves the request
                            // queue.
                            newIndex = ((Integer) removedEntry[0]).intValue();

                            if (((Byte) removedEntry[1]).byteValue() == 3) {
                                removeName(removedEntry[5].toString());
                            }
                        }

                        final Object[] oldItem = (Object[]) storedEntries.elementAt(newIndex);

                        // Evicted icon bytes are kept in removedEntries, trimmed oldest first to
                        // four, so a url that returns soon can reuse them.
                        if (oldItem[0] != null) {
                            if (removedEntries.size() >= REMOVED_ENTRY_COUNT) {
                                removedEntries.removeElementAt(0);
                            }

                            removedEntries.addElement(oldItem);
                        }

                        storedEntries.setElementAt(newItem, newIndex);
                    } else {
                        newIndex = storedEntries.size();
                        storedEntries.addElement(newItem);
                    }
                } else if (((Object[]) storedEntries.elementAt(newIndex))[0] != null) {
                    // The url is already cached with bytes, so state becomes 1. Cached but still
                    // empty leaves state 0.
                    state = 1;
                }
            } else if (itemState == 2) {
                state = 2;
            }
        }

        entry[0] = new Integer(newIndex);
        entry[1] = new Byte(state);
    }

    /**
     * Cached items keep their url in [2]. It returns the first match after normalizeUrl, or -1. It
     * is used for both the icon cache and the dropped-icon list.
     */
    private static int indexOfUrl(final Vector list, final String url) {
        for (int i = 0; i < list.size(); i++) {
            if (normalizeUrl(url).equals(normalizeUrl(((Object[]) list.elementAt(i))[2].toString()))) {
                return i;
            }
        }

        return -1;
    }

    // Presets: title, url, base64 icon, type, connect type.
    private void loadDefaults() {
        final String[] presets = new String[]{
            "Facebook", "http://m.facebook.com",
            "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAKJQTFRFl6fIjJ3CXneroK7NgJS8rLnTiZvBmanJR2Oe7O/1xc7ho7HO2N7qmKfIoK/NqrfSX3irQF2aUm2k6OvzmqnKz9bmvsjdytLjl6bI0djnrbrUsr7W8PL4wcreb4azlaXHfJC6VG6la4KyusXb/f3+fpK709ro5uryorDOSWWfusTbk6PGw83f8PH39Pb5vMfcu8Xb8fP49vf6YnqtO1mY////1PUXWwAAALdJREFUeNpiMCUSMAy8QlZFE+xAiB9FoagJbiCOrFAEj0J5ZIUMeBQy4lWoqcoGBIKEFHLIqoCFOQgpFIOGBSGFQqZEKlQACRnxEXYjC0qIEVLISD2F/DzqICFhHh41/Aq54ClGmFiFksQq1KKur7WJVchAJ4UaAkxIACzID+UISCAr5DZGBuzgfAnj8dJWoTQehVLICg3lcCpU0kUpUvT0+ZjhQJkTCHTATD4DmUFT7A0LhQABBgB2qSz/+RZT+AAAAABJRU5ErkJggg==",
            "1", "1",
            "Zing", "http://m.zing.vn",
            "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAMBQTFRF+avJaIy2rsbWTIrG+nCl+vj7/69tY5TFV4i3VIvBx9nm8c3S+4i1+8ukXJHE9mkEz+HsdKbNP2+gtdy0z+bPAY7Y8BFpgpu5MKnjq73PSrXoxtLZkc/x/YQp1NjXlrTTmsLVdcVtKqEi7gFejqTAueL0cMjwToa96OPdi7TNvc3amq3HKaLfycXNZ5vOztPQ8jOAV36pep7LYpW7hbbZgsh7dKvh/7+HdZu9W7hREpzcX46//eDrf6fSWZXQTI3MaL4SBQAAAedJREFUeNrklF13ojAQhgMBk0CMgKJ8KNKiRhFT0O7KGq3//19tAGv3ol/X2/diTuA8JzPzMgO4flPg54KQw0b8euWM8I9BiFknDiVCGH4IMqlpGGNNIoE1jbF3SQAhkwvLsSzLibUqHCU1I60aHL4dAa9Y7QRFUQTFKq9Gj79yKYgqgzACCZOIYSKbHIBjBUaKPPmBU8UPQ93bzy+pfsFMVbLRUzetkWxrbFJb5vLkL7eeMxwt8PpoH3v9WAqcA4Pa1K7VlQqEqtNqHfmr2Nur1OH8OGh01D2dZlk2zmiKCWztEVif+pGjvVyGjw/hvDeYrfuD2dPBHo8pVaDegZCRxdI/LSfi9/4G9qfJbPaU0swwTXoHCdKcwJ/qniR38LLrQGqaIDNakHOE45UfmU4eT7RX8LkBn0FWns/G7UaMkUrsn4ogiJzFv2CC7TIry+wNnCgflYrImYz+DLd1f2bXea+XeBtQjksjM8IGhBzJrdVpW23XuYbDdVjVSTIhlWOem2ZS0jbDEVJDoySZizQpXCyly7AUcgcAUPYAtzNcffrbmBGuAm4CV6+EC8aN4TTH6HXCYaf21D41gR12gFJg50iQT1eBiMNGqW65T3eGCFUEEox/uVz8PrY/+pfy/4Av39NfAQYA4XAmfhRkFpUAAAAASUVORK5CYII=",
            "1", "1"
        };
        int leftUrlCount = 0, k = 0;
        boolean anyValidUrl = false;

        for (int i = 0; i < presets.length; i += 5) {
            if (TextUtil.isNotEmpty(presets[i])) {
                final byte type = (byte) TextUtil.parseInt(presets[i + 3]);
                if (type == 1) {
                    // A pinned preset placed beyond the first page forces the second page open in
                    // the grid.
                    if (k >= pageSize) {
                        anyValidUrl = true;
                    }

                    leftUrlCount++;
                }

                Object[] entry = {
                    new Integer(useStore ? storedEntries.size() : -1), new Byte((byte) 1),
                    new Byte(type), new Integer(1),
                    presets[i], presets[i + 1], new Byte((byte) TextUtil.parseInt(presets[i + 4]))
                };
                slots.setElementAt(entry, k);

                if (useStore) {
                    // A bad base64 string gives null bytes, and paintShortcut then draws the
                    // default icon for the type.
                    Object[] newItem = {decodeIcon(presets[i + 2]), null, presets[i + 1]};
                    storedEntries.addElement(newItem);
                }
            }

            ++k;
        }

        // The grid shows both pages with four or more pinned presets, or with one beyond the first
        // page. With the two presets here (k = 0 and 1), neither holds, so itemCount keeps its
        // value.
        if ((layoutMode == 2) && ((leftUrlCount >= 4) || anyValidUrl)) {
            itemCount = maxSlots;
        }
    }

    /**
     * Returns null when decoding throws, so callers must accept a missing icon.
     */
    private static byte[] decodeIcon(final String iconBase64) {
        try {
            return TextUtil.decodeBase64(iconBase64.toCharArray());
        } catch (Exception ex) {
            return null;
        }
    }

    private static String normalizeUrl(final String url) {
        String normalized = url.trim().toLowerCase();
        if (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        int index = normalized.indexOf(":80");
        if (index > 0) {
            normalized = normalized.substring(0, index) + normalized.substring(index + 3);
        }

        index = normalized.indexOf("http://");
        if (index >= 0) {
            return normalized.substring(index + "http://".length());
        }

        index = normalized.toLowerCase().indexOf("https://");
        if (index >= 0) {
            return normalized.substring(index + "https://".length());
        }

        return normalized;
    }

    /**
     * Empties slot index and slides the following frequent entries forward one frequent slot at a
     * time, while pinned entries stay put. The scan ends at the first gap or at the end of the
     * vector. The url leaves the request queue only when removeName is true.
     */
    private void removeSlot(final int index, final boolean removeName,
                            final Object[] recycledEntry) {
        final Object[] removedEntry;
        Object[] movedEntry;

        removedEntry = (Object[]) slots.elementAt(index);

        if (removeName) {
            removeName((String) removedEntry[5]);
        }

        slots.setElementAt(null, index);

        int preIndex = index;

        // move the following frequent entries one step forward
        for (int i = index + 1; i < slots.size()
             && null != (movedEntry = (Object[]) slots.elementAt(i)); i++) {
            if (((Byte) movedEntry[2]).byteValue() == 0) {
                slots.setElementAt(movedEntry, preIndex);

                preIndex = i;

                // The entry coming from slot maxSlots goes through assignIndex. It passes the
                // caller's recycled entry, or else the removed one, as the entry whose icon index
                // may be reused.
                if (i == maxSlots) {
                    assignIndex(movedEntry, i, null != recycledEntry ? recycledEntry : removedEntry);
                }
            }
        }

        // The last moved entry's old slot is cleared, so the compaction leaves a single gap at the
        // end of the chain.
        if (preIndex != index) {
            slots.setElementAt(null, preIndex);
        }

        // Marks the current page and the context as changed so the grid is rebuilt. Nothing is
        // saved here.
        AppContext.getInstance().getWindow().getPage().revision++;
        AppContext.getInstance().dirtyFlags |= 6;
    }

    /**
     * Builds one numbered row per visible slot, such as "1. title", and flags only the first row
     * with 1 before handing the list to a dialog.
     */
    public final void showMenu() {
        Vector items = new Vector(itemCount);

        for (int i = 0; i < itemCount; i++) {
            items.addElement(new Object[]{
                new StringBuffer()
                    .append(i + 1)
                    .append(". ")
                    .append(TextUtil.trimText(getTitle(i))).toString(),
                null, new int[]{i == 0 ? 1 : 0}
            });
        }

        CardWindow.showListDialog(items, 16);
    }

    /**
     * Copies the bookmark selected on the current bookmark page into slot i, adding it if the slot
     * is empty and updating it otherwise. Nothing happens when nothing is selected or the
     * selection has flag 2. Flag 16 gives connect type 1. A refused add or update shows message
     * 299.
     */
    public final void saveItem(int i) {
        boolean result;

        final AppContext c = AppContext.getInstance();
        final BookmarkItem selectNode =
            ((BookmarkPage) c.getWindow().getPage().owner).getSelected();

        if (null != selectNode && !TextUtil.hasFlag(selectNode.flags, 2)) {
            final byte connectType = (byte) (TextUtil.hasFlag(selectNode.flags, 16) ? 1 : 0);

            if (null == slots.elementAt(i)) {
                result = addItem(i, selectNode.name, selectNode.url, connectType);
            } else {
                result = updateItem(i, selectNode.name, selectNode.url, connectType);
            }

            if (!result) {
                c.showMessage(StringTable.get(299));
            }
        }
    }

    public final void updateItemCount(final boolean updateLogs) {
        // In the grid, the count is pages times pageSize, so lastItem 2 gives 8. The list layout
        // always shows 4.
        itemCount = (isWideLayout() ? (byte) (AppSettings.lastItem * pageSize) : (byte) 4);

        if (updateLogs && isWideLayout()) {
            AppContext.getInstance().pendingRefresh = 1;
        }
    }

    public final boolean isWideLayout() {
        return (layoutMode == 2);
    }

    // Gives the visible entries their stored icons and requests the missing ones.
    public final void purgeStored() {
        for (int i = 0; i < itemCount; i++) {
            final Object[] item = (Object[]) slots.elementAt(i);

            if (useStore && null != item
                && ((Byte) item[2]).byteValue() != 2
                && ((Byte) item[1]).byteValue() == 0) {
                final String url = (String) item[5];
                if (indexOfUrl(storedEntries, url) < 0) {
                    assignIndex(item, i, null);
                }

                item[1] = new Byte((byte) 3);

                addName(item[5].toString());
            }
        }
    }

    public static ShortcutStore getInstance() {
        return instance;
    }

    /**
     * Reads, in order: a byte with the icon count, and for each icon its url, a length int and the
     * bytes; a byte with the slot count; a long timestamp; for each slot an int cache index, or
     * -100 for a gap, followed by state, type, hits, title, url and connect type; and finally the
     * version byte. Any exception stops reading silently, keeps what was read, and still sets
     * loaded.
     */
    public final void loadFromStore() {
        if (loaded) {
            return;
        }

        DataInputStream dis = null;
        ByteArrayInputStream bis = null;

        try {
            final byte[] bs = AppSettings.readRecord(NAV_SC_RECORD);

            if (bs != null) {
                bis = new ByteArrayInputStream(bs);
                dis = new DataInputStream(bis);

                // stored icons
                final byte storedCount = dis.readByte();
                for (int j = 0; j < storedCount; j++) {
                    final Object[] newItem = new Object[3];
                    newItem[2] = dis.readUTF();

                    final int len = dis.readInt();
                    if (len > 0) {
                        byte[] buf = new byte[len];
                        // With useStore false, the icon bytes are still read so the stream stays
                        // aligned, but they are discarded below.
                        dis.read(buf);

                        newItem[0] = buf;
                    }

                    if (useStore) {
                        storedEntries.addElement(newItem);
                    }
                }

                final byte slotCount = dis.readByte();

                lastUpdate = dis.readLong();

                // hit counts decay by 1% for each day since the last update
                final int offsetDays =
                    (int) ((System.currentTimeMillis() - lastUpdate) / 86400000L);
                // The timestamp only moves after a full day, so shorter gaps keep adding up toward
                // the next decay.
                lastUpdate = (offsetDays > 0) ? System.currentTimeMillis() : lastUpdate;

                int pinnedCount = 0;

                for (int i = 0; i < slotCount; i++) {
                    Object[] entry = null;
                    final int storedIndex;
                    if ((storedIndex = dis.readInt()) != -100) {
                        entry = new Object[7];
                        entry[0] = new Integer(storedIndex);

                        byte state = dis.readByte();

                        // an index past the stored icons read here points at no stored icon
                        if (useStore && storedIndex >= storedEntries.size()) {
                            entry[0] = new Integer(-2);
                        }

                        // an icon that is no longer stored has to be requested again
                        if (useStore && state != 2
                            && (storedIndex < 0 || storedIndex >= storedEntries.size()
                                || ((Object[]) storedEntries.elementAt(storedIndex))[0] == null)) {
                            state = 0;
                        }
                        entry[1] = new Byte(state);

                        final byte type;
                        if ((type = dis.readByte()) == 1) {
                            pinnedCount++;

                            // A pinned entry beyond the first page adds pageSize more, so even one
                            // such entry reaches pageSize and opens the second page.
                            if (i >= 4) {
                                pinnedCount += pageSize;
                            }
                        }
                        entry[2] = new Byte(type);

                        int entryHits = dis.readInt();

                        // The first 20 slots decay by 1% a day, with integer rounding down.
                        if (i < 20) {
                            for (int d = 0; d < offsetDays; d++) {
                                entryHits = entryHits * 99 / 100;
                            }
                        } else {
                            // the last entries get a capped count
                            final int limit = (i == 20) ? 5 : 24 - i;

                            entryHits = (entryHits < limit) ? entryHits : limit;
                        }

                        entry[3] = new Integer(entryHits);
                        entry[4] = dis.readUTF();
                        entry[5] = dis.readUTF();
                        entry[6] = new Byte(dis.readByte());
                    }

                    // Indices below maxSlots already exist as nulls from the constructor, and
                    // later ones are appended in order.
                    if (i < maxSlots) {
                        slots.setElementAt(entry, i);
                    } else {
                        slots.addElement(entry);
                    }
                }

                // The list layout always shows 4. The grid shows two pages once pinnedCount
                // reaches pageSize.
                itemCount = (layoutMode == 1)
                    ? (byte) 4
                    : ((pinnedCount >= pageSize) ? maxSlots : pageSize);
            }

            // A negative lastItem means no page count is saved yet, so it is derived from
            // itemCount: 8 / 4 = 2. Otherwise updateItemCount recomputes itemCount from lastItem
            // and replaces the value set above.
            if (AppSettings.lastItem < 0) {
                AppSettings.lastItem = (byte) (itemCount / pageSize);
            } else {
                updateItemCount(false);
            }

            // A missing or empty record falls back to the presets. In that case no version is
            // read, so version goes from 1 to 2.
            if ((bs == null) || (bs.length == 0)) {
                loadDefaults();
            }

            if (dis != null) {
                version = dis.readByte();
            }

            // The version rises by one per load up to 6 and then stays there.
            version = (byte) ((version > VERSION_LIMIT) ? version : (version + 1));
        } catch (Exception ignore) {
        } finally {
            if (null != dis) {
                try {
                    dis.close();
                } catch (Exception ignore) {
                }
            }

            if (null != bis) {
                try {
                    bis.close();
                } catch (Exception ignore) {
                }
            }
        }

        loaded = true;
    }

    /**
     * Writes the same layout that loadFromStore reads. With useStore false, the icon count is 0
     * and no icons follow. Failures are swallowed, so the record may stay as it was.
     */
    public final void saveToStore() {
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            int bytesContainerCount = storedEntries == null ? 0 : storedEntries.size();

            if (!useStore) {
                bytesContainerCount = 0;
            }

            dos.writeByte(bytesContainerCount);

            if (useStore) {
                Object[] newItem;

                for (int i = 0; i < bytesContainerCount; i++) {
                    newItem = (Object[]) storedEntries.elementAt(i);

                    dos.writeUTF(newItem[2].toString());

                    byte bs[];
                    if (null != (bs = (byte[]) newItem[0])) {
                        dos.writeInt(bs.length);
                        dos.write(bs);
                    } else {
                        dos.writeInt(0);
                    }
                }
            }

            dos.writeByte(slots.size());

            // Before the first load, lastUpdate is 0, and the current time is written instead.
            dos.writeLong((lastUpdate == 0)
                          ? System.currentTimeMillis()
                          : lastUpdate);

            for (int i = 0; i < slots.size(); i++) {
                final Object[] item;
                if (null != (item = (Object[]) slots.elementAt(i))) {
                    dos.writeInt(((Integer) item[0]).intValue());
                    dos.writeByte(((Byte) item[1]).byteValue());
                    dos.writeByte(((Byte) item[2]).byteValue());
                    dos.writeInt(((Integer) item[3]).intValue());
                    dos.writeUTF(item[4].toString());
                    dos.writeUTF(item[5].toString());
                    dos.writeByte(((Byte) item[6]).byteValue());
                } else {
                    // marks an empty slot
                    dos.writeInt(-100);
                }
            }

            dos.writeByte(version);

            AppSettings.saveBytes(NAV_SC_RECORD, bos.toByteArray());
        } catch (Exception ignore) {
        } finally {
            if (null != dos) {
                try {
                    dos.close();
                } catch (Exception ignore) {
                }
            }

            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private Object[] getSlot(final int i) {
        return (Object[]) slots.elementAt(i);
    }

    public final String getTitle(int i) {
        return (String) getSlotField(i, 4);
    }

    /**
     * An empty slot reads as type 2.
     */
    public final byte getType(int i) {
        final Object v = getSlotField(i, 2);
        return (null == v) ? 2 : ((Byte) v).byteValue();
    }

    public final String getUrl(int i) {
        return (String) getSlotField(i, 5);
    }

    /**
     * An empty slot reads as connect type 0.
     */
    public final byte getConnectType(int i) {
        final Object v = getSlotField(i, 6);
        return (null == v) ? 0 : ((Byte) v).byteValue();
    }

    /**
     * Shows a platform-specific message the first time a frequent entry is opened, once per
     * instance, while the stored version is at most 5. purgeStored runs every time.
     */
    public final void showLimitWarning(int i) {
        final Object[] entry = (Object[]) slots.elementAt(i);

        if ((version <= VERSION_LIMIT) && !warned
            && (entry != null) && (((Byte) entry[2]).byteValue() == 0)) {
            if (DevicePlatform.isAltPlatform()) {
                AppContext.getInstance().showMessage(StringTable.get(154));
            } else {
                AppContext.getInstance().showMessage(StringTable.get(153));
            }
            warned = true;
        }

        purgeStored();
    }

    /**
     * Counts a visit for slot i through recordVisit, so a pinned entry's hit count grows too. The
     * slot must not be empty.
     */
    public final void openItem(int i) {
        final Object[] entry = (Object[]) slots.elementAt(i);

        recordVisit((String) entry[4], (String) entry[5], ((Byte) entry[6]).byteValue());
    }

    /**
     * Refuses a url that any slot already holds after normalization. Otherwise it inserts a pinned
     * entry with 0 hits, lets assignIndex fill [0] and [1], and saves at once.
     */
    private boolean addItem(int i, String title, String url, byte connectType) {
        if (null != findEntry(url)) {
            return false;
        }

        insertSlot(
            new Object[]{
                null, null, new Byte((byte) 1), new Integer(0),
                title, url, new Byte(connectType)
            },
            i);

        saveToStore();

        return true;
    }

    /**
     * An unknown url becomes a frequent entry with 1 hit at the place findInsertIndex returns, or
     * at the end when it returns -1. New urls are ignored once 25 non-empty pinned or frequent
     * entries exist. A known url gains a hit, and only frequent entries move. Nothing is saved
     * here.
     */
    public final void recordVisit(String title, String url, byte connectType) {
        int newIndex;
        final Object[] entry = findEntry(url);

        if (null == title) {
            title = "";
        }

        if (null == entry) {
            int leftEntryCount = 0;

            for (int i = 0; i < slots.size(); i++) {
                final Object[] existingItem;
                if ((null != (existingItem = getSlot(i)))
                    && (((Byte) existingItem[2]).byteValue() != 2)) {
                    leftEntryCount++;
                }
            }

            if (leftEntryCount < MAX_GRID_SIZE) {
                final Object[] newItem = new Object[]{
                    null, null, new Byte((byte) 0), new Integer(1),
                    title, url, new Byte(connectType)
                };
                // A new entry is not in slots yet, so -1 here means no gap and no frequent entry
                // with 1 hit or fewer, and the entry goes at the end.
                if ((newIndex = findInsertIndex(newItem)) < 0) {
                    newIndex = slots.size();
                }

                insertSlot(newItem, newIndex);
            }
        } else {
            entry[3] = new Integer(((Integer) entry[3]).intValue() + 1);

            // re-sort the frequent entry by its new hit count
            if (((Byte) entry[2]).byteValue() == 0
                && (newIndex = findInsertIndex(entry)) >= 0) {
                insertSlot(entry, newIndex);
            }
        }
    }

    /**
     * Updates pinned slot sTarget, which must not be empty. If the new url belongs to a pinned
     * entry elsewhere, the update is refused. If it belongs to a frequent entry, that entry
     * becomes pinned, moves into sTarget, and its old slot is compacted away. Otherwise this entry
     * becomes pinned with the new url, state 0 and 0 hits. An empty url changes only the title and
     * connect type.
     */
    private boolean updateItem(final int sTarget, final String title,
                               final String url,
                               final byte connectType) {
        Object[] entry;
        Object[] existedEntry;

        entry = getSlot(sTarget);

        if (TextUtil.isNotEmpty(url)) {
            final String newUrl = url.trim();
            // This compares the raw trimmed url, while findEntry below compares normalized urls.
            if (!entry[5].equals(newUrl)) {
                if ((null != (existedEntry = findEntry(newUrl)))
                    && (existedEntry != entry)) {
                    // the url already has a pinned entry
                    if (((Byte) existedEntry[2]).byteValue() == 1) {
                        return false;
                    }

                    final int removeIndex = slots.indexOf(existedEntry);

                    existedEntry[2] = new Byte((byte) 1);

                    // The found entry replaces this one here. removeSlot then clears its old place
                    // and offers the replaced entry's icon for reuse.
                    slots.setElementAt(existedEntry, sTarget);

                    removeSlot(removeIndex, false, entry);

                    entry = existedEntry;
                } else {
                    entry[2] = new Byte((byte) 1);

                    removeName((String) entry[5]);

                    entry[5] = newUrl;
                    entry[1] = new Byte((byte) 0);
                    entry[3] = new Integer(0);

                    // Emptying the slot first means insertSlot displaces nothing, and assignIndex
                    // binds the new url to an icon.
                    slots.setElementAt(null, sTarget);

                    insertSlot(entry, sTarget);
                }
            }
        }

        entry[6] = new Byte(connectType);

        entry[4] = title;

        saveToStore();

        return true;
    }

    /**
     * Also removes the url from the icon request queue.
     */
    public final void removeItem(int i) {
        removeSlot(i, true, null);
    }

    /**
     * Marks the entry as pinned in place without moving it, then flags the page for redraw.
     * Nothing is saved.
     */
    public final void hideItem(int r) {
        ((Object[]) slots.elementAt(r))[2] = new Byte((byte) 1);

        AppContext.getInstance().getWindow().getPage().revision++;
        AppContext.getInstance().dirtyFlags |= 6;
    }

    /**
     * Turns the entry back into a frequent one and re-sorts it. If findInsertIndex finds an
     * earlier place, insertSlot moves it there. Otherwise, later frequent entries with more hits
     * slide in front of it, pinned ones are skipped, and the scan stops at a gap or at a count not
     * above its own. Example: E(3), F(5), G(4), H(2) becomes F, G, E, H.
     */
    public final void restoreItem(int restoreIndex) {
        final int targetIndex;
        final Object[] entry;

        (entry = (Object[]) slots.elementAt(restoreIndex))[2] = new Byte((byte) 0);

        if ((targetIndex = findInsertIndex(entry)) < 0) {
            final int hitCount = ((Integer) entry[3]).intValue();

            int oldIndex = restoreIndex;
            boolean moved = false;

            // move the following frequent entries with more hits in front of the entry
            for (int i = restoreIndex + 1; i < slots.size(); i++) {
                final Object[] otherItem;
                if (null == (otherItem = (Object[]) slots.elementAt(i))) {
                    break;
                }

                if (((Byte) otherItem[2]).byteValue() == 0) {
                    if (((Integer) otherItem[3]).intValue() <= hitCount) {
                        break;
                    }

                    slots.setElementAt(otherItem, oldIndex);
                    oldIndex = i;
                    moved = true;

                    // The entry leaving slot maxSlots goes through assignIndex, with the restored
                    // entry passed as the one whose icon may be reused.
                    if (i == maxSlots) {
                        assignIndex(otherItem, i, entry);
                    }
                }
            }

            if (moved) {
                slots.setElementAt(entry, oldIndex);
            }
        } else {
            insertSlot(entry, targetIndex);

            // insertSlot's chain may already have overwritten the old slot, so it is cleared only
            // if it still holds this entry.
            if (getSlot(restoreIndex) == entry) {
                slots.setElementAt(null, restoreIndex);
            }
        }

        AppContext.getInstance().getWindow().getPage().revision++;
        AppContext.getInstance().dirtyFlags |= 6;
    }

    /**
     * Does nothing unless the url has a cached item. State 1 stores the bytes; any other state
     * only updates the matching slot entry.
     */
    public final void setIcon(String url, byte[] bs, byte state) {
        final int index;
        if ((index = indexOfUrl(storedEntries, url)) >= 0) {
            if (state == 1) {
                ((Object[]) storedEntries.elementAt(index))[0] = bs;
            }

            // Only a slot that still holds this url gets the state.
            final Object[] entry;
            if (null != (entry = findEntry(url))) {
                entry[1] = new Byte(state);
            }
        }
    }

    /**
     * Opens the add form (mode 0) or edit form (mode 1) for slot shift. The form has a title
     * field, a url field (hidden when the url starts with "ext:"), two lists of bookmarks to pick
     * from, and hidden connect-type and index values that saveForm reads back. A shift of -1 gives
     * a form without fields.
     */
    public final void openPageEditor(int shift, int mode) {
        final AppContext c = AppContext.getInstance();
        final CardWindow cw = new CardWindow(c, (mode == 0) ? (byte) 10 : (byte) 11);
        final Page nodeTree = Page.createDefault();
        nodeTree.setMode(1);
        nodeTree.addCapability(2);
        nodeTree.enableDefaults();

        nodeTree.setTitle((mode == 0) ? StringTable.get(293) : StringTable.get(294));
        nodeTree.initTreeDefault();

        final int inputHeight = TextUtil.getFontHeight(nodeTree.encoding) + 4;
        final int editWidth = nodeTree.zoomWidth - 6;

        nodeTree.refresh();

        if (shift != -1) {
            byte[] value = null;
            // -1 stays in add mode, so saveForm derives the connect type from the url.
            byte previousConnectType = -1;

            // title field
            nodeTree.refresh();
            nodeTree.appendText(StringTable.get(295));
            nodeTree.pushEnd();

            final byte[] titleKey = "navTitle".getBytes();
            if (mode == 1) {
                value = TextUtil.toBytes(getTitle(shift));
            }

            nodeTree.addFrameRecord(0, titleKey, titleKey, value, null, editWidth, inputHeight,
                               1024, 1, 1, 0);

            nodeTree.popNode();

            // url field; "ext:" urls stay hidden
            final String url;
            if (TextUtil.isNotEmpty(url = getUrl(shift)) && url.startsWith("ext:")) {
                nodeTree.addGroup(0, "navUrl", null, url);
            } else {
                nodeTree.refresh();
                nodeTree.appendText(StringTable.get(296));
                nodeTree.pushEnd();

                final byte[] urlKey = "navUrl".getBytes();
                if (mode == 1) {
                    value = TextUtil.toBytes(url);
                }

                nodeTree.addFrameRecord(0, urlKey, urlKey, value, null, editWidth, inputHeight,
                                   1024, 1, 1, 0);

                nodeTree.popNode();
            }

            final Vector list = BookmarkPage.bookmarks;
            final int groupItemCount = list.size();
            AppContext.getInstance().getNaviManager()
                .addMenuItem(nodeTree, StringTable.get(297), 1);

            // Bookmarks with flag 1 are left out of the first list.
            for (int i = 0; i < groupItemCount; i++) {
                if (!TextUtil.hasFlag(((BookmarkItem) list.elementAt(i)).flags, 1)) {
                    addPlaceholder(nodeTree, 1, i);
                }
            }

            nodeTree.endNode();

            AppContext.getInstance().getNaviManager()
                .addMenuItem(nodeTree, StringTable.get(298), 1);

            final int itemCount = AppContext.bookmarkItems.size();
            for (int i = 0; i < itemCount; i++) {
                addPlaceholder(nodeTree, 0, i);
            }

            nodeTree.endNode();

            if (mode == 1) {
                previousConnectType = getConnectType(shift);
            }

            nodeTree.addGroup(0, "navConnectType", "navConnectType",
                              String.valueOf(previousConnectType));
            nodeTree.addGroup(0, "navIndex", "navIndex", String.valueOf(shift));
            nodeTree.popNode();
        }

        nodeTree.closeTreeDefault();

        cw.pushCard(nodeTree);

        c.showWindow(cw);

        c.repaint();
    }

    /**
     * Collects the form's names and values and adds the slot (action 0) or updates it (action 1).
     * It returns -1 when the title or url is blank, -2 when the add or update is refused, and 0
     * otherwise, including for any other action. The navIndex value picks the slot, and -1 is used
     * when it is missing.
     */
    public final int saveForm(Page frame, int action) {
        String key, url = null, title = null;
        byte connectType = 0;

        final String[][] properties = frame.nodeIndex.collectAllNames();

        int mappedIndex = -1;

        for (int i = 0; i < properties[0].length; i++) {
            key = properties[0][i];

            if (key.equals("navTitle")) {
                if (properties[1][i].trim().equals("")) {
                    return -1;
                }
                title = properties[1][i];
            }
            if (key.equals("navUrl")) {
                if (properties[1][i].trim().equals("")) {
                    return -1;
                }
                url = properties[1][i];
            }
            // -1 means the connect type is derived from the url
            if (key.equals("navConnectType") && (connectType = Byte.parseByte(properties[1][i])) == -1) {
                connectType = (byte) (CodeUtil.isExternal(url) ? 1 : 0);
            }
            if (key.equals("navIndex")) {
                mappedIndex = Integer.parseInt(properties[1][i]);
            }
        }

        switch (action) {
            case 0:
                if (!addItem(mappedIndex, title, url, connectType)) {
                    return -2;
                }
                break;
            case 1:
                if (!updateItem(mappedIndex, title, url, connectType)) {
                    return -2;
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Draws slot item inside the box unpacked from prop fields 1 (x and y) and 5 (width and
     * height). The grid draws the cached icon or a type default, a pin overlay for pinned entries,
     * and a frame image or a rounded-rectangle fallback. The list replaces the icon with a fixed
     * style per type, draws a border and gradient, and adds the title. It always returns true.
     */
    public final boolean paintShortcut(final GraphicsContext g, final byte[] prop,
                                       final Page root, final Object item) {
        g.pushState();

        final int boxX = LayoutBox.getPackedHigh(prop, 1);
        final int boxY = LayoutBox.getPackedLow(prop, 1);
        final int boxWidth = LayoutBox.getPackedHigh(prop, 5);
        final int boxHeight = LayoutBox.getPackedLow(prop, 5);

        final int index = ((Integer) item).intValue();
        final byte mode = this.layoutMode;
        final byte type = getType(index);

        Image icon;
        final Object stored;
        if ((stored = getSlotField(index, 0)) != null) {
            final int storedIndex = ((Integer) stored).intValue();
            final byte slotType = getType(index);
            if (storedIndex >= 0) {
                final byte[] iconBytes;
                if ((iconBytes = useStore
                    ? (byte[]) ((Object[]) storedEntries.elementAt(storedIndex))[0] : null) == null) {
                    icon = loadIcon(slotType == 0 ? 1 : 2);
                } else {
                    icon = TextUtil.createImage(iconBytes, iconBytes.length);
                }
            } else {
                // A negative index such as -2 means no cached icon, so the type default is used.
                icon = loadIcon(slotType == 0 ? 1 : 2);
            }
        } else {
            icon = loadIcon(0);
        }

        final Image pinIcon = AppSettings.loadIcon(49);

        if (mode == 2) {
            g.drawImage2(icon, boxX + iconMargin, boxY + iconMargin, 20);
            if (type == 1) {
                // The pin overlay is aligned to the icon's top-right corner.
                g.drawImage2(pinIcon, boxX + iconMargin + icon.getWidth() - pinIcon.getWidth(),
                            boxY + iconMargin, 20);
            }
            if (DevicePlatform.supportsImageFrame()) {
                g.drawImage2(AppSettings.loadIcon(46), boxX, boxY, 20);
            } else {
                g.setColor(10270158);
                g.drawRoundedRect(boxX + 1, boxY + 1, 44, 44, 1, true);
            }
        } else if (mode == 1) {
            final String text = getTitle(index);
            switch (type) {
                case 0:
                    icon = AppSettings.loadIcon(51);
                    break;
                case 1:
                    icon = AppSettings.loadIcon(52);
                    break;
                case 2:
                    icon = AppSettings.loadIcon(50);
                    break;
                default:
                    break;
            }

            final byte font = root.encoding;

            g.pushState();

            int x = boxX;
            int y = boxY;
            int w = boxWidth;
            int h = boxHeight;

            g.setColor(AppSettings.settingsValues[307]);
            g.drawRect(x, y, w - 1, h - 1);

            // The gradient and content sit inside the 1 px border.
            x++;
            y++;
            w -= 2;
            h -= 2;

            g.drawGradient(AppSettings.settingsValues, x, y, w, h, true, 304, 3);

            // Centers the icon vertically: a height of 18 with a 16 px icon gives an offset of 1.
            final int iconOffsetY = (h - icon.getHeight()) / 2;
            x += 2;
            g.drawImage2(icon, x, y + iconOffsetY, 20);

            if (TextUtil.isNotEmpty(text)) {
                // The title gets the inner width minus the icon and 6 px of padding.
                final int textWidth = w - icon.getWidth() - 6;
                final int textOffsetX = icon.getWidth() + 2;
                final int textOffsetY = (h - TextUtil.getFontHeight(font) + 1) / 2;

                g.setFontIndex(font);
                g.setColor(AppSettings.settingsValues[303]);
                g.drawTruncatedString(text, x + textOffsetX, boxY + textOffsetY + 1, textWidth,
                                      boxHeight, 1, 1, "", true, 0);
            }

            g.popState();
        }

        g.popState();

        return true;
    }

    /**
     * Draws one editor list row. item holds {group, position}: group 0 reads
     * AppContext.bookmarkItems and draws a ">" marker before the title, and group 1 reads
     * BookmarkPage.bookmarks and draws icon 28 before the name. It returns false when prop or the
     * bookmark is null.
     */
    public static boolean paintItem(final GraphicsContext g, final byte[] prop,
                                    final Page root, final Object item) {
        final int index = ((Integer) (((Object[]) item)[0])).intValue();
        final int type = ((Integer) (((Object[]) item)[1])).intValue();

        int boxX;
        int boxY;
        int boxWidth;
        int boxHeight;

        switch (index) {
            case 0: {
                g.pushState();

                final BookmarkItem item1 = (BookmarkItem) AppContext.bookmarkItems.elementAt(type);

                if (null != prop && null != item1) {
                    boxX = LayoutBox.getPackedHigh(prop, 1);
                    boxY = LayoutBox.getPackedLow(prop, 1);
                    boxHeight = LayoutBox.getPackedLow(prop, 5);
                    boxWidth = LayoutBox.getPackedHigh(prop, 5);

                    final String markerPath = ">";
                    final int markerWidth = TextUtil.stringWidth(root.encoding, markerPath);

                    g.setColor(AppSettings.settingsValues[245]);
                    g.setFontIndex(root.encoding);
                    g.drawAlignedString(markerPath, boxX + 2, boxY, boxWidth - 2, boxHeight,
                                        1, 2, true);

                    g.drawTruncatedString(item1.title, boxX + markerWidth + 2, boxY,
                                          boxWidth - 2 - markerWidth, boxHeight, 1, 2, "...",
                                          true, 0);

                    g.popState();
                    break;
                }

                return false;
            }
            case 1: {
                g.pushState();

                final BookmarkItem item1 = (BookmarkItem) BookmarkPage.bookmarks.elementAt(type);

                if (null != prop && null != item1) {
                    boxX = LayoutBox.getPackedHigh(prop, 1);
                    boxY = LayoutBox.getPackedLow(prop, 1);
                    boxHeight = LayoutBox.getPackedLow(prop, 5);
                    boxWidth = LayoutBox.getPackedHigh(prop, 5);

                    // center the icon vertically
                    final int drawY = boxY + (boxHeight - 15 >> 1);

                    Image image;
                    if ((image = AppSettings.loadIcon(28)) != null) {
                        g.drawImage2(image, boxX, drawY, 20);
                    }

                    g.setColor(AppSettings.settingsValues[245]);
                    g.setFontIndex(root.encoding);
                    g.drawTruncatedString(item1.name, boxX + 13 + 2, boxY,
                                          boxWidth - 13 - 2, boxHeight, 1, 2, "...", true, 0);

                    g.popState();
                    break;
                }

                return false;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * A pinned entry records a visit here and then falls through to the shared path. Both types
     * record the 1-based position, run the warning and icon pass, and open the url with kind 6 for
     * frequent or 7 for pinned. An empty slot opens the add form for that slot. It always returns
     * 0.
     */
    public final int handleAction(Object arg) {
        final int index = ((Integer) arg).intValue();

        final byte type = getType(index);

        switch (type) {
            case 1:
                openItem(index);
                // falls through
            case 0:
                BufferConfig.record(getUrl(index), (byte) (index + 1), type);

                showLimitWarning(index);

                AppContext.getInstance().openUrl(getUrl(index), getConnectType(index),
                                                 type == 0 ? 6 : 7,
                                                 AppContext.getInstance().getWindow());
                break;
            case 2:
                instance.openPageEditor(index, 0);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Copies the chosen bookmark into the editor's title, url and connect-type fields. Group 0
     * uses the bookmark's flags directly as the connect type, while group 1 maps flag 16 to 1. The
     * group must be 0 or 1, because other values leave neo null. It returns 2.
     */
    public static int fillEntry(final Page root, final Object item) {
        final int index = ((Integer) ((Object[]) item)[0]).intValue();
        final int type = ((Integer) ((Object[]) item)[1]).intValue();

        byte connectType = 0;

        BookmarkItem neo = null;
        switch (index) {
            case 0:
                neo = (BookmarkItem) AppContext.bookmarkItems.elementAt(type);
                connectType = neo.flags;
                break;

            case 1:
                neo = (BookmarkItem) BookmarkPage.bookmarks.elementAt(type);
                connectType = (byte) (TextUtil.hasFlag(neo.flags, 16) ? 1 : 0);
                break;

            default:
                break;
        }

        final Vector propertyList = root.nodeIndex.rowAt(0);
        root.nodeIndex.setValueByName(propertyList, "navTitle", index == 1 ? neo.name : neo.title);
        root.nodeIndex.setValueByName(propertyList, "navUrl", neo.url);
        root.nodeIndex.setValueByName(propertyList, "navConnectType", String.valueOf(connectType));

        root.moveFocus(0, 0);
        root.applyTarget(true, -1);

        root.revision++;

        return 2;
    }

    /**
     * Adds a kind-53 row, as tall as the font plus 6, whose {group, position} payload comes back
     * to paintItem and fillEntry.
     */
    private static void addPlaceholder(final Page page, final int group, final int placeholder) {
        CardWindow.addItem(page, 53, AppContext.screenHeight,
                           TextUtil.getFontHeight(page.encoding) + 6,
                           new Object[]{new Integer(group), new Integer(placeholder)});
    }

    /**
     * Lays out itemCount kind-54 cells: 2 per row with 4 spacing in the list, or 4 per row with 8
     * spacing in the grid. Lengths are passed multiplied by 1000. Only the first row closes its
     * own node; every later cell flows into a second node with a 3000 top value. For 8 grid cells,
     * cells 0 to 3 and 4 to 7 each get spacing after all but their last cell.
     */
    public final void writeLayout(Page root) {
        final short[] itemSize = cellSize;
        final int[] cellBox = new int[2];

        int perRow = -1;
        int mX = 0;
        int mY = 0;
        int spacing = 0;

        switch (layoutMode) {
            case 1:
                spacing = 4;
                perRow = 2;
                cellBox[0] = itemSize[0] + 2;
                cellBox[1] = itemSize[1] + 2;
                mX = 4;
                mY = 4;
                break;

            case 2: {
                spacing = 8;
                perRow = 4;
                mX = 6;
                mY = 6;

                final Image backgroundLayer = AppSettings.loadIcon(46);
                cellBox[0] = backgroundLayer.getWidth();
                cellBox[1] = backgroundLayer.getHeight();
                break;
            }
            default:
                break;
        }

        final byte itemCount = this.itemCount;

        final CardPage extendNode = new CardPage();
        extendNode.set(16, 8, (byte) 16);
        extendNode.set(38, mX * 1000, (byte) 9);
        extendNode.set(40, mY / 2 * 1000, (byte) 9);

        root.applyCommand(extendNode);
        root.refresh();

        final CardPage inputNode = new CardPage();
        inputNode.set(16, 8, (byte) 16);

        root.applyCommand(inputNode);
        root.refresh();

        for (int i = 0; i < itemCount; i++) {
            final CardPage itemNode = new CardPage();
            // no spacing after the last cell of a row
            if ((i + 1) % perRow != 0) {
                itemNode.set(23, spacing * 1000, (byte) 9);
            }

            root.applyCommand(itemNode);

            CardWindow.addItem(root, 54, cellBox[0], cellBox[1], new Integer(i));

            // the first row ends its own line
            if (i + 1 == perRow && itemCount > perRow) {
                root.popNode();

                final CardPage lineNode = new CardPage();
                lineNode.set(16, 8, (byte) 16);
                lineNode.set(38, 3000, (byte) 9);

                root.applyCommand(lineNode);
                root.refresh();
            }
        }

        root.popNode();
        root.popNode();
    }

    /**
     * Returns the slot index stored with the focused kind-54 cell, or -1 when nothing is focused
     * or another kind of record has focus.
     */
    public static int readIndex(Page page) {
        final byte[] nodeBytes;
        if ((null != (nodeBytes = page.getFocusRecord())) && nodeBytes[0] == 54) {
            final int index = LayoutBox.indexOfField(nodeBytes, CardWindow.keyBytes, 0);

            return ((Integer) page.pendingEntries.elementAt(index)).intValue();
        }

        return -1;
    }

    /**
     * Joins the 16-byte header and the serialized menu tree. Any Throwable gives null.
     */
    public final byte[] toBytes() {
        try {
            return TextUtil.concat(buildHeader(), serializeSelected());
        } catch (Throwable ex) {
            return null;
        }
    }

    // Serializes the current node of the navigation manager.
    private byte[] serializeSelected() throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        // The tree is released in the finally block even if writing fails.
        final BookmarkItem node = dataSource.buildMenuRoot();
        try {
            PageSession.writeSession(dos, node);

            return bas.toByteArray();
        } finally {
            TextUtil.releaseNode(node);
            bas.close();
            dos.close();
        }
    }

    // Header: 97, three zero bytes, twelve reserved bytes.
    private static byte[] buildHeader() throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
            dos.writeByte(97);
            dos.writeByte(0);
            dos.writeByte(0);
            dos.writeByte(0);

            dos.write(new byte[12]);

            return bas.toByteArray();
        } finally {
            bas.close();
            dos.close();
        }
    }

    /**
     * Builds a root of type 14 holding one type-14 node with five child units created by
     * NaviManager.unit.
     */
    public static BookmarkItem createDefaultNode() {
        BookmarkItem root = new BookmarkItem();

        BookmarkItem shortcutNode1 = NaviManager.unit(1, (byte) 1, (byte) 1, null);
        BookmarkItem shortcutNode2 = NaviManager.unit(2, (byte) 1, (byte) 1, null);
        BookmarkItem bookmarkNode1 = NaviManager.unit(3, (byte) 1, (byte) 12, null);
        BookmarkItem bookmarkNode2 = NaviManager.unit(4, (byte) 2, (byte) 12, null);
        BookmarkItem bookmarkNode3 = NaviManager.unit(5, (byte) 2, (byte) 13, null);

        BookmarkItem shortcutRootNode = NaviManager.unit(1, (byte) 3, (byte) 14,
            new Object[]{
                shortcutNode1,
                shortcutNode2,
                bookmarkNode1,
                bookmarkNode2,
                bookmarkNode3
            });

        root.type = 14;

        root.value = new Object[]{shortcutRootNode};

        return root;
    }

    // Returns 1 if the url was added, 2 if it was already there, else 0.
    private synchronized byte addName(final String name) {
        if (0 != instance.focusIndex && TextUtil.isNotEmpty(name)) {
            if (names.indexOf(name) != -1) {
                return 2;
            }

            if (names.size() < MAX_GRID_SIZE) {
                names.addElement(name);
                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns the live vector itself, so changes to it reach this store.
     */
    public final Vector getNames() {
        return names;
    }

    /**
     * Blank names return false without a search, and other names are removed only on an exact
     * string match.
     */
    public final boolean removeName(final String name) {
        return (TextUtil.isBlank(name))
            ? false
            : names.removeElement(name);
    }

    public static void cinitclone() {
        // The margin is reset before the constructor runs, so only the grid layout changes it.
        iconMargin = 0;
        instance = new ShortcutStore();
        imageExtensions = new String[]{"png", "gif"};
    }

    /**
     * After this, getInstance returns null until cinitclone runs again.
     */
    public static void clears() {
        iconMargin = 0;
        instance = null;
        imageExtensions = null;
    }
}
