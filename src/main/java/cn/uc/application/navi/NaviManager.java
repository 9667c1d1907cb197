/*
 * Keeps a table of navigation entries keyed by name, decides when each one is due for a fetch, and
 * builds the binary requests sent to servers. Each request is a tree of BookmarkItem nodes made by
 * unit() and the build* helpers. PageSession serializes the tree, the body is usually compressed,
 * and a short fixed header goes in front. After a table update, refreshAll runs PageSession.search
 * queries over naviTable to pull out ad variants, sidebar pages, icons, settings, dialogs, share
 * targets and broadcast messages. It then saves the table and releases the node trees. Static
 * state holds a host-flag cache with expiry times and a table of two-letter URL parameter codes;
 * initParams must run before rewriteUcParam or lookupParam can use that table.
 */
package cn.uc.application.navi;

import b.Static;
import files.application.app.AppSettings;
import files.application.app.BackgroundJob;
import files.application.app.BookmarkItem;
import files.application.app.ShortcutStore;
import files.application.app.StringTable;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import app.bookmark.BookmarkPage;
import app.bookmark.SelectionController;
import app.html.CardPage;
import app.html.FormUtil;
import app.html.LayoutBox;
import app.html.Page;
import app.html.PageSession;
import app.cookie.BufferConfig;
import b.cn.uc.io.DecryptStream;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.AlertType;

public class NaviManager {
    /**
     * Sent as node 3 of the startup request, only when it is not empty.
     */
    public static String clientTag;
    /**
     * Added as an extra node in the startup and stats requests when not empty, and registered by
     * loadDefaultParams as the value of the "cp" code.
     */
    public static String reportUrl;
    /**
     * When it equals 1, buildStatsPayload adds the timing averages and counts read from
     * BufferConfig.statsGroups.
     */
    public static byte dataFlag;
    /**
     * Key and label pairs of entries that fetchNow stamped for refresh; the next
     * buildStartupRequest sends them as node 4 and then empties the vector.
     */
    private Vector queue = new Vector();
    /**
     * Key and timestamp pairs read by load(); init copies them onto matching table items and then
     * sets this field to null, so load must be called before init.
     */
    private Vector loadedEntries = new Vector();
    /**
     * One-shot target used by fetchNow in place of a table scan; it is cleared as soon as it is
     * taken.
     */
    public String pendingUrl = null;
    /**
     * A non-empty value here replaces the default_us URL when init runs; otherwise init copies the
     * URL from the table into it.
     */
    public static String defaultUrl;
    /**
     * fetchNow only starts a request when more than 600000 ms have passed since this time; a value
     * of zero lets the next call go ahead.
     */
    private long lastRequestTime = 0L;
    /**
     * Guards fetchNow against re-entry; it is false only while a fetch decision is being made, and
     * every path through fetchNow sets it back to true.
     */
    private boolean requestAllowed = true;
    /**
     * Set from the "csi_prefix" key of the sl_uc_param entry.
     */
    public static String csiPrefix;
    /**
     * Set from "csi_maxad" and capped at 5; the default is also 5.
     */
    public static byte csiMaxAd;
    private AppContext appContext;
    /**
     * BookmarkItems keyed by entry name. In each item, slots[0] is the request URL (a String) and
     * slots[1] is the last fetch time in ms (a Long). save and load persist only the key and the
     * time.
     */
    public Hashtable naviTable = null;
    /**
     * Set from the "uc_downloadsafe_flag" key; the default is 1.
     */
    public static int downloadFlag;
    /**
     * Set from the "advise_menu" key.
     */
    public static String adviseMenu;
    public static BookmarkItem cachedItem;
    public static long cacheTime;
    /**
     * Values taken from child 4 of each node in the slot list of the iu_url_input entry, kept in
     * list order and capped at the list's limit; applySlots edits it in step with the list.
     */
    public Vector visibleItems = new Vector();
    /**
     * Four usage counters; countUsage shows which mode goes into which slot, and
     * saveUsage/loadUsage persist them in index order.
     */
    public int[] usageCounts = new int[4];
    /**
     * One entry per sl_ad_ table key: {Integer slot id, Byte rotation index, Vector of variants}.
     * Each variant is {text, link, event, image bytes, decoded Image or null}. The field is null
     * when refreshAll finds no ad entries.
     */
    private Vector adSlots = null;
    /**
     * chooseVariant rotates any variant that was last shown before this time, so touch() forces
     * fresh variants on the next paint.
     */
    private long lastTouchTime = 0L;
    /**
     * Milliseconds a variant stays on screen before chooseVariant rotates it without being forced.
     */
    private int adTimeout = 60000;
    /**
     * Fallback table filled from the bundled navi.dat resource; built lazily when an entry is
     * missing and set back to null at the end of every refreshAll.
     */
    private Hashtable sideTable;
    /**
     * When true, refreshAll opens the lp_help page once and clears the flag; a version change sets
     * it.
     */
    public static boolean pendingNavOpen;
    /**
     * The version seen at the last refresh; a different AppContext.versionName causes a one-time
     * help page and a flag reset.
     */
    public static String lastVersion;
    public static String defaultScheme;
    /**
     * The first three elements are the built-in domains. applyUcParams keeps these three and
     * replaces everything after them with the server-supplied list.
     */
    private static String[] sidebarDomains;
    /**
     * Set from the "uc_accept_mark" key.
     */
    public static String acceptMark;
    /**
     * Maps an Integer host hash to a 9-byte entry whose layout is described at putCache.
     */
    private static Hashtable cacheTable;
    /**
     * Lifetime in ms given to new cacheTable entries; the default of 604800000 ms is 7 days, and
     * zero makes canAutoOpen return false.
     */
    public static long cacheDuration;
    /**
     * Four server addresses at indexes 0 to 3, each replaceable by its own sl_uc_param key; index
     * 0 must be non-empty for canAutoOpen and index 2 is the target of openMenuPage.
     */
    public static String[] safeServers;
    /**
     * Time of the last hourly reset of hourlyCount, checked in canAutoOpen.
     */
    private static long lastCounterReset;
    public static byte hourlyCount;
    public static byte dailyCount;
    /**
     * Broadcast messages as {content node, Byte id, left label, left value, right label, right
     * value}; addParam keeps at most one message per id.
     */
    private Vector pendingMessages;
    /**
     * Search providers as {name, value, decoded Image}, filled from the sl_start_search entry.
     */
    public Vector shareItems = null;
    /**
     * Name of the chosen entry in shareItems; findShareItem matches on it.
     */
    public String selectedShare;
    /**
     * Form action for the simple share form; set from the "weibo_index" key.
     */
    private static String weiboIndex;
    public static String snsPostUrl;
    public static String snsAccountUrl;
    /**
     * Share targets as {name, value, raw image bytes}, filled from the sl_sharepage entry; share
     * dialogs only open when this is non-null.
     */
    private Vector shareFiles = null;
    /**
     * Index into shareFiles of the option pre-selected in the simple share form.
     */
    public byte selectedFile = 0;
    /**
     * Host suffixes that matchDomains accepts for one-element lists and for the "$UC" token.
     */
    private static String[] safeDomains;
    /**
     * Host suffixes behind the "$CD" token; initParams sets it to an empty array.
     */
    private static String[] blockedDomains;
    private static String wildcard;
    private static String ucPrefix;
    private static String cdPrefix;
    private static String[] wildcardList;
    /**
     * The sixteen built-in codes, each written as two letters and a '~'; storeParam refuses any
     * code found in it.
     */
    private static String codeTemplate;
    /**
     * Number of built-in entries at the front of paramEntries (16 after loadDefaultParams);
     * saveParams writes only the entries after them.
     */
    private static byte paramBaseIndex;
    /**
     * Concatenation of "xx~" triples, one per element of paramEntries; the position of a code
     * divided by 3 gives its index in paramEntries.
     */
    private static StringBuffer paramBuffer;
    /**
     * String arrays {value, domain, domain...} that line up with the codes in paramBuffer.
     */
    private static Vector paramEntries;
    /**
     * Four ints applied in turn to the bytes of an encoded parameter string in applyParam (byte i
     * uses element i % 4).
     */
    private static int[] xorKey;
    /**
     * Class object cached by loadNaviFile and used to open the navi.dat resource.
     */
    private static Class clModal;

    static {
        Static.regClass(9);
        // Sets every static field to its starting value when the class loads, before any instance
        // exists.
        cinitclone();
    }

    /**
     * The context is used for the window, pages, menus and sidebar; all instance work goes through
     * it.
     */
    public NaviManager(AppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Prepares the table, puts back the timestamps read by load(), makes sure a default_us entry
     * exists, and brings defaultUrl and the table into line. Any Throwable is swallowed, so a
     * failure leaves the table as far as it got.
     */
    public final void init(boolean reset) {
        try {
            prepare(reset);
            if (naviTable != null && loadedEntries != null) {
                int count = loadedEntries.size();
                for (int i = 0; i < count; i++) {
                    Object[] parts = (Object[]) loadedEntries.elementAt(i);
                    String slotKey = (String) parts[0];
                    Long stamp = (Long) parts[1];
                    // Only keys still in the table get their saved time back; times for keys that
                    // no longer exist are dropped.
                    if (naviTable.containsKey(slotKey)) {
                        ((BookmarkItem) naviTable.get(slotKey)).slots[1] = stamp;
                    }
                }
                // After this, loadedEntries is null, so load() has to run before init and not
                // after it.
                loadedEntries.removeAllElements();
                loadedEntries = null;
            }
            // A missing default_us entry is created with a 86400-second interval and time 0. The
            // age then exceeds the interval at once, so fetchNow treats it as due.
            if (naviTable != null && !naviTable.containsKey("default_us")) {
                BookmarkItem item = new BookmarkItem();
                item.key = "null";
                item.label = "null";
                item.maxAge = 86400;
                item.type = 0;
                item.slots = new Object[]{"us.vendor-web.example/usquery.php", new Long(0L)};
                naviTable.put("default_us", item);
            }
            // A configured defaultUrl wins and is pushed into the table through setDefaultUrl;
            // otherwise the table's URL becomes defaultUrl.
            if (naviTable != null && naviTable.containsKey("default_us")) {
                if (TextUtil.notEmpty(defaultUrl)) {
                    setDefaultUrl(defaultUrl);
                    return;
                }
                defaultUrl = (String) ((BookmarkItem) naviTable.get("default_us")).slots[0];
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Creates the sidebar vector and the table (initial capacity 64) if they are missing. Only
     * when reset is true does AppSettings.loadTable fill the table from storage.
     */
    public final void prepare(boolean reset) {
        if (appContext.sidebarItems == null) {
            appContext.sidebarItems = new Vector();
        }
        if (naviTable == null) {
            naviTable = new Hashtable(64);
        }
        if (reset) {
            AppSettings.loadTable(naviTable);
        }
    }

    public final void setDefaultUrl(String url) {
        if (TextUtil.isEmpty(url)) {
            return;
        }
        if (naviTable != null && naviTable.containsKey("default_us")) {
            BookmarkItem item = (BookmarkItem) naviTable.get("default_us");
            if (url.startsWith("http://")) {
                url = url.substring(7);
            }
            // The old value is captured before the loop because default_us itself is rewritten
            // during the loop.
            if (!url.equals(item.slots[0])) {
                String oldUrl = (String) item.slots[0];
                Enumeration items = naviTable.elements();
                while (items.hasMoreElements()) {
                    BookmarkItem other = (BookmarkItem) items.nextElement();
                    if (oldUrl.equals(other.slots[0])) {
                        other.slots[0] = url;
                    }
                }
            }
        }
    }

    /**
     * Accepts only 3600 to 604800 seconds (one hour to seven days); any other value leaves the
     * interval as it was.
     */
    public final void setRefreshInterval(int interval) {
        if (interval >= 3600 && interval <= 604800) {
            if (naviTable != null && naviTable.containsKey("default_us")) {
                ((BookmarkItem) naviTable.get("default_us")).maxAge = interval;
            }
        }
    }

    /**
     * A time of -1 makes the age exceed any interval, so default_us is picked the next time
     * fetchNow scans the table.
     */
    public final void expireDefault() {
        if (naviTable != null && naviTable.containsKey("default_us")) {
            ((BookmarkItem) naviTable.get("default_us")).slots[1] = new Long(-1L);
        }
    }

    /**
     * Writes the entry count, then a key (UTF) and last-fetch time (long) per entry in Hashtable
     * enumeration order. load() reads the same layout. An IOException stops the write part-way.
     */
    public final void save(DataOutputStream out) {
        if (naviTable != null && out != null) {
            try {
                int size = naviTable.size();
                out.writeInt(size);
                if (size > 0) {
                    Enumeration keys = naviTable.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        BookmarkItem item = (BookmarkItem) naviTable.get(key);
                        out.writeUTF(key);
                        out.writeLong(((Long) item.slots[1]).longValue());
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the layout written by save() into loadedEntries for init to apply. An IOException ends
     * the read and keeps the pairs already read.
     */
    public final void load(DataInputStream in) {
        try {
            int count;
            if ((count = in.readInt()) > 0) {
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    long stamp = in.readLong();
                    loadedEntries.addElement(new Object[]{key, new Long(stamp)});
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Drops every entry whose URL is not in urls, except default_us. Entries other than lp_navi
     * and sl_side_bar also lose their value first. A null list leaves the table untouched.
     */
    public final void prune(Vector urls) {
        if (urls == null) {
            return;
        }
        Enumeration keys = naviTable.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            BookmarkItem item = (BookmarkItem) naviTable.get(key);
            String url = (String) item.slots[0];
            boolean found = false;
            if (url != null) {
                for (int i = 0; i < urls.size(); i++) {
                    if (url.equals((String) urls.elementAt(i))) {
                        found = true;
                        break;
                    }
                }
            }
            // An entry with a null URL never counts as found, so it is removed unless it is
            // default_us.
            if (!found && !"default_us".equals(key)) {
                if (!"lp_navi".equals(key) && !"sl_side_bar".equals(key)) {
                    item.value = null;
                }
                naviTable.remove(key);
            }
        }
    }

    /**
     * True when some entry whose key field is the string "null" requests exactly target; false for
     * a null target or a missing table.
     */
    public final boolean hasNullEntry(String target) {
        if (target != null && naviTable != null) {
            Enumeration items = naviTable.elements();
            while (items.hasMoreElements()) {
                BookmarkItem item = (BookmarkItem) items.nextElement();
                if (item.key.equals("null") && ((String) item.slots[0]).equals(target)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the startup request: a 16-byte uncompressed header (91, false, true, -58, twelve zero
     * bytes) followed by the compressed serialized body. Any Throwable gives null.
     */
    public final byte[] buildStartupRequest() {
        try {
            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(headerBytes);
            header.writeByte(91);
            header.writeBoolean(false);
            header.writeBoolean(true);
            header.writeByte(-58);
            header.write(new byte[12]);
            byte[] headerData = headerBytes.toByteArray();
            headerBytes.close();
            header.close();
            ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bodyBytes);
            BookmarkItem root = null;
            try {
                BookmarkItem request = new BookmarkItem();
                BookmarkItem headerNode = buildHeaderNode((byte) 1);
                BookmarkItem deviceNode = buildDeviceNode((byte) 1);
                BookmarkItem tagNode = null;
                BookmarkItem queueNode = null;
                // Broadcast flag and node 9 (always 1) are sent on every startup request; the tag,
                // queue and report nodes are added only when they have content.
                BookmarkItem broadcastNode = unit(5, (byte) 1, (byte) 1, new Integer(AppSettings.broadcastFlag));
                BookmarkItem netNode = buildNetNode(7);
                BookmarkItem flagNode = unit(9, (byte) 1, (byte) 1, new Integer(1));
                BookmarkItem reportNode = null;
                if (TextUtil.notEmpty(clientTag)) {
                    tagNode = unit(3, (byte) 1, (byte) 12, clientTag);
                }
                // The queue is emptied here, so each key and label pair that fetchNow stamped is
                // reported in only one request.
                if (queue != null && queue.size() > 0) {
                    queueNode = buildListNode(4, queue);
                    queue.removeAllElements();
                }
                if (TextUtil.notEmpty(reportUrl)) {
                    reportNode = unit(10, (byte) 1, (byte) 12, reportUrl);
                }
                // A single extra pair names the network type; buildListNode turns it into node 6.
                Vector extras = new Vector(1);
                extras.addElement(new Object[]{"net_type", AppSettings.getPlatformCode()});
                BookmarkItem extrasNode = buildListNode(6, extras);
                extras.removeAllElements();
                request.type = 14;
                // Absent optional nodes stay null in the child array; the serializer receives them
                // at their fixed positions.
                request.value = new Object[]{headerNode, deviceNode, tagNode, queueNode, broadcastNode, extrasNode,
                        netNode, flagNode, reportNode};
                root = request;
                PageSession.serialize(body, root);
            } catch (IOException ignored) {
            } finally {
                // The node tree is released in finally, so it is freed even when serialization
                // fails.
                TextUtil.releaseNode(root);
            }
            byte[] bodyData = TextUtil.compress(bodyBytes.toByteArray());
            bodyBytes.close();
            body.close();
            // Only the body is compressed; the header is placed in front of it unchanged.
            return TextUtil.concatBytes(headerData, bodyData);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Wraps twelve string nodes (ids 1 to 12) describing the product and device in an id 1 node of
     * the caller's mode. The first seven children use mode 2 and the last five mode 1. Startup
     * requests pass mode 1 and stats requests mode 2.
     */
    private static BookmarkItem buildHeaderNode(byte mode) {
        BookmarkItem productIdNode = unit(1, (byte) 2, (byte) 12, AppContext.productId);
        BookmarkItem frameworkNode = unit(2, (byte) 2, (byte) 12, AppContext.frameworkId);
        BookmarkItem versionNode = unit(3, (byte) 2, (byte) 12, AppContext.versionName);
        BookmarkItem modelNode = unit(4, (byte) 2, (byte) 12, AppContext.deviceModel);
        BookmarkItem platformNode = unit(5, (byte) 2, (byte) 12, AppContext.platformLabel);
        BookmarkItem buildNode = unit(6, (byte) 2, (byte) 12, "11071411");
        BookmarkItem channelNode = unit(7, (byte) 2, (byte) 12, AppContext.chCode);
        BookmarkItem productNode = unit(8, (byte) 1, (byte) 12, AppContext.productName);
        BookmarkItem languageNode = unit(9, (byte) 1, (byte) 12, AppContext.laCode);
        BookmarkItem btNode = unit(10, (byte) 1, (byte) 12, AppContext.btCode);
        BookmarkItem bmNode = unit(11, (byte) 1, (byte) 12, AppContext.bmCode);
        BookmarkItem pvNode = unit(12, (byte) 1, (byte) 12, AppContext.pvCode);
        return unit(1, mode, (byte) 14, new Object[]{productIdNode, frameworkNode, versionNode, modelNode,
                platformNode, buildNode, channelNode, productNode, languageNode, btNode, bmNode, pvNode});
    }

    /**
     * Wraps seven device nodes in an id 2 node of the caller's mode. The free-space figure for
     * store 2 defaults to -1 when the lookup throws, and is sent as the string "-1".
     */
    private static BookmarkItem buildDeviceNode(byte mode) {
        int recordSize = -1;
        try {
            recordSize = AppSettings.getFreeSpace(AppSettings.storeNames[2]);
        } catch (Exception ignored) {
        }
        BookmarkItem terminalNode = unit(1, (byte) 1, (byte) 12, DevicePlatform.getInstance().imei);
        BookmarkItem miNode = unit(2, (byte) 1, (byte) 12, AppContext.miCode);
        BookmarkItem widthNode = unit(3, (byte) 1, (byte) 1, new Integer(AppContext.screenWidth));
        BookmarkItem heightNode = unit(4, (byte) 1, (byte) 1, new Integer(AppContext.screenHeight));
        BookmarkItem modelNode = unit(5, (byte) 1, (byte) 12, DevicePlatform.getInstance().modelName);
        BookmarkItem vendorNode = unit(6, (byte) 1, (byte) 12, DevicePlatform.getInstance().vendorName);
        BookmarkItem recordNode = unit(7, (byte) 1, (byte) 12, String.valueOf(recordSize));
        return unit(2, mode, (byte) 14, new Object[]{terminalNode, miNode, widthNode, heightNode, modelNode,
                vendorNode, recordNode});
    }

    /**
     * Adds one string node (id 6, mode 3) per name after tail, linking them through next. The node
     * passed in stays as the head and keeps no value of its own.
     */
    private static void appendNames(Enumeration names, BookmarkItem tail) {
        while (names.hasMoreElements()) {
            BookmarkItem next = unit(6, (byte) 3, (byte) 12, names.nextElement());
            tail.next = next;
            tail = next;
        }
    }

    /**
     * Factory behind almost every node here. The id is cut to a byte, and the value may be null to
     * describe the shape of a search query.
     */
    public static BookmarkItem unit(int id, byte mode, byte type, Object value) {
        BookmarkItem item = new BookmarkItem();
        item.id = (byte) id;
        item.mode = mode;
        item.type = type;
        item.value = value;
        return item;
    }

    /**
     * Returns null when the platform has no IMSI, so the network node is then left out. The cell
     * id is parsed as hex: "1A2B" gives 6699, a negative result becomes 0, and a parse failure
     * leaves the cell node null. The area code goes through TextUtil.parseInt.
     */
    private static BookmarkItem buildNetNode(int id) {
        DevicePlatform platform = DevicePlatform.getInstance();
        BookmarkItem node = null;
        if (TextUtil.notEmpty(platform.imsi)) {
            BookmarkItem networkNode = null;
            BookmarkItem cellNode = null;
            BookmarkItem areaNode = null;
            BookmarkItem subscriberNode = unit(1, (byte) 2, (byte) 12, platform.imsi);
            if (TextUtil.notEmpty(platform.mnc)) {
                networkNode = unit(2, (byte) 2, (byte) 12, platform.mnc);
            }
            if (TextUtil.notEmpty(platform.cellId)) {
                try {
                    int cell;
                    if ((cell = Integer.parseInt(platform.cellId, 16)) < 0) {
                        cell = 0;
                    }
                    cellNode = unit(3, (byte) 2, (byte) 1, new Integer(cell));
                } catch (Exception ignored) {
                }
            }
            if (TextUtil.notEmpty(platform.lac)) {
                int area = TextUtil.parseInt(platform.lac);
                areaNode = unit(4, (byte) 1, (byte) 1, new Integer(area));
            }
            node = unit(id, (byte) 1, (byte) 14, new Object[]{subscriberNode, networkNode, cellNode, areaNode});
        }
        return node;
    }

    /**
     * Turns each {name, value} pair into an id-numbered node (mode 3, type 14) holding two string
     * children, and chains the nodes through next. Returns the first node, or null for an empty
     * vector.
     */
    private static BookmarkItem buildListNode(int id, Vector entries) {
        BookmarkItem last = null;
        BookmarkItem first = null;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            BookmarkItem item = new BookmarkItem();
            if (last == null) {
                last = item;
                first = item;
            }
            item.id = (byte) id;
            item.mode = 3;
            item.type = 14;
            Object[] pair = (Object[]) entries.elementAt(i);
            BookmarkItem nameNode = unit(1, (byte) 2, (byte) 12, pair[0]);
            BookmarkItem valueNode = unit(2, (byte) 2, (byte) 12, pair[1]);
            item.value = new Object[]{nameNode, valueNode};
            // The first node is both head and tail, so linking starts with the second pair.
            if (i > 0) {
                last.next = item;
                last = item;
            }
        }
        return first;
    }

    /**
     * Query shape for a rendered page: child 0 holds byte data and child 1 a list of four-field
     * nodes. Values are null and only id, mode and type describe each field. renderInto reads
     * child 0 as bytes and child 1 as layout.
     */
    public static BookmarkItem buildSidebarQuery() {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem n1 = unit(1, (byte) 2, (byte) 12, null);
        BookmarkItem n2 = unit(2, (byte) 2, (byte) 13, null);
        BookmarkItem n3 = unit(3, (byte) 1, (byte) 1, null);
        BookmarkItem n4 = unit(4, (byte) 1, (byte) 1, null);
        BookmarkItem dataNode = unit(1, (byte) 2, (byte) 13, null);
        BookmarkItem listNode = unit(2, (byte) 3, (byte) 14, new Object[]{n1, n2, n3, n4});
        query.type = 14;
        query.value = new Object[]{dataNode, listNode};
        return query;
    }

    /**
     * Query shape with an eight-field list at child 0, six scalar fields, and a three-field group
     * at id 8. All values are null.
     */
    public static BookmarkItem buildPageQuery() {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem entries = new BookmarkItem();
        entries.id = 1;
        entries.mode = 3;
        entries.type = 14;
        BookmarkItem e1 = unit(1, (byte) 2, (byte) 12, null);
        BookmarkItem e2 = unit(2, (byte) 2, (byte) 12, null);
        BookmarkItem e3 = unit(3, (byte) 2, (byte) 1, null);
        BookmarkItem e4 = unit(4, (byte) 2, (byte) 1, null);
        BookmarkItem e5 = unit(5, (byte) 2, (byte) 1, null);
        BookmarkItem e6 = unit(6, (byte) 2, (byte) 1, null);
        BookmarkItem e7 = unit(7, (byte) 1, (byte) 12, null);
        BookmarkItem e8 = unit(8, (byte) 1, (byte) 13, null);
        entries.value = new Object[]{e1, e2, e3, e4, e5, e6, e7, e8};
        BookmarkItem n2 = unit(2, (byte) 1, (byte) 12, null);
        BookmarkItem n3 = unit(3, (byte) 1, (byte) 12, null);
        BookmarkItem n4 = unit(4, (byte) 1, (byte) 12, null);
        BookmarkItem n5 = unit(5, (byte) 1, (byte) 12, null);
        BookmarkItem n6 = unit(6, (byte) 1, (byte) 12, null);
        BookmarkItem n7 = unit(7, (byte) 1, (byte) 1, null);
        BookmarkItem extra = new BookmarkItem();
        extra.id = 8;
        extra.mode = 1;
        extra.type = 14;
        BookmarkItem x1 = unit(1, (byte) 2, (byte) 12, null);
        BookmarkItem x2 = unit(2, (byte) 1, (byte) 12, null);
        BookmarkItem x3 = unit(3, (byte) 1, (byte) 12, null);
        extra.value = new Object[]{x1, x2, x3};
        query.type = 14;
        query.value = new Object[]{entries, n2, n3, n4, n5, n6, n7, extra};
        return query;
    }

    /**
     * Query shape with a single list of four-field nodes; the first two fields are strings and the
     * last two integers.
     */
    public static BookmarkItem buildLinkQuery() {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem entries = new BookmarkItem();
        entries.id = 1;
        entries.mode = 3;
        entries.type = 14;
        BookmarkItem e1 = unit(1, (byte) 2, (byte) 12, null);
        BookmarkItem e2 = unit(2, (byte) 2, (byte) 12, null);
        BookmarkItem e3 = unit(3, (byte) 1, (byte) 1, null);
        BookmarkItem e4 = unit(4, (byte) 1, (byte) 1, null);
        entries.value = new Object[]{e1, e2, e3, e4};
        query.type = 14;
        query.value = new Object[]{entries};
        return query;
    }

    /**
     * Query shape used for lists of records whose first three fields are string, string and bytes
     * and whose fourth is an integer. The list sits at child 0.
     */
    private static BookmarkItem buildCustomQuery() {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem n1 = unit(1, (byte) 2, (byte) 12, null);
        BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, null);
        BookmarkItem n3 = unit(3, (byte) 2, (byte) 13, null);
        BookmarkItem n4 = unit(4, (byte) 1, (byte) 1, null);
        BookmarkItem list = unit(1, (byte) 3, (byte) 14, new Object[]{n1, n2, n3, n4});
        query.type = 14;
        query.value = new Object[]{list};
        return query;
    }

    /**
     * Public entry point to renderInto.
     */
    public final void render(Page page, BookmarkItem item) {
        renderInto(page, item);
    }

    /**
     * Takes the byte data at child 0 and the layout at child 1 of item, and renders them into page
     * through a PageSession. Null page or item does nothing. Exceptions are swallowed, so a
     * part-rendered page is left as it is.
     */
    private void renderInto(Page page, BookmarkItem item) {
        if (page != null && item != null) {
            // The page type is set before the session renders, so the layout works with the new
            // type.
            page.setType(2, 4);
            BookmarkItem dataNode = PageSession.get(item, 0);
            BookmarkItem layoutNode = PageSession.get(item, 1);
            try {
                byte[] data = (byte[]) dataNode.value;
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DecryptStream decrypt = new DecryptStream(in);
                DataInputStream dataIn = new DataInputStream(in);
                PageSession session = new PageSession(appContext, appContext.getWindow(), page, dataIn, decrypt, 2);
                session.render(layoutNode, null);
                session.layout();
                session.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a four-field record node: name, integer count, prefix, extra. values must have four
     * elements, and any of them may be null.
     */
    private static BookmarkItem buildCounterNode(int id, byte mode, Object[] values) {
        BookmarkItem item = new BookmarkItem();
        BookmarkItem nameNode = unit(1, (byte) 2, (byte) 12, values[0]);
        BookmarkItem countNode = unit(2, (byte) 2, (byte) 1, values[1]);
        BookmarkItem prefixNode = unit(3, (byte) 2, (byte) 12, values[2]);
        BookmarkItem extraNode = unit(4, (byte) 2, (byte) 12, values[3]);
        item.id = (byte) id;
        item.mode = mode;
        item.type = 14;
        item.value = new Object[]{nameNode, countNode, prefixNode, extraNode};
        return item;
    }

    /**
     * For a non-empty table, returns the chained entries of kind 0. For a null or empty table,
     * returns a placeholder record with matched false, which appendEntries can later fill and use
     * as the head.
     */
    private BookmarkItem tableNode(int id, Hashtable counts) {
        if (counts != null && !counts.isEmpty()) {
            return chainEntries(null, null, id, (byte) 3, counts, (byte) 0);
        }
        BookmarkItem item = buildCounterNode(id, (byte) 3, new Object[4]);
        item.matched = false;
        return item;
    }

    /**
     * Kind 0 sends the name as it is. Kind 1 splits "x@y" into name x and extra y, and uses extra
     * "" when there is no single '@'. Kind 2 unpacks the count into a count and a position. Any
     * other kind returns null, which chainEntries skips.
     */
    private static BookmarkItem buildCountEntry(int id, byte mode, String prefix, byte kind, String name, int[] counts) {
        BookmarkItem item = null;
        switch (kind) {
            case 0:
                item = buildCounterNode(id, mode, new Object[]{name, new Integer(counts[0]), prefix, null});
                break;
            case 1: {
                String[] parts;
                if ((parts = TextUtil.split(name, "@")) != null && parts.length == 2) {
                    item = buildCounterNode(id, mode, new Object[]{parts[0], new Integer(counts[0]), prefix, parts[1]});
                    break;
                }
                item = buildCounterNode(id, mode, new Object[]{name, new Integer(counts[0]), prefix, ""});
                break;
            }
            case 2: {
                // the count is packed as bytes: [1] = count, [2] and [3] = position
                byte[] packed = new byte[4];
                // packed[1] becomes the count, and packed[3] and packed[2] are joined with ':' in
                // that order as the position.
                TextUtil.writeIntAt(packed, 0, counts[0]);
                byte count = packed[1];
                byte column = packed[2];
                String position = TextUtil.join(String.valueOf(packed[3]), ":", String.valueOf(column));
                item = buildCounterNode(id, mode, new Object[]{name, new Integer(count), prefix, position});
                break;
            }
            default:
                break;
        }
        return item;
    }

    /**
     * Builds one record per table key and chains them after tail, or starts a new chain when tail
     * is null. Only with a null tail is the new head returned; otherwise the records hang off tail
     * and the result is null.
     */
    private BookmarkItem chainEntries(BookmarkItem tail, String prefix, int id, byte mode, Hashtable counts, byte kind) {
        if (counts != null && !counts.isEmpty()) {
            Enumeration names = counts.keys();
            BookmarkItem last = tail;
            BookmarkItem first = null;
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                int[] values = (int[]) counts.get(name);
                BookmarkItem entry;
                if ((entry = buildCountEntry(id, mode, prefix, kind, name, values)) != null) {
                    // After a record is built, the current count moves into values[1] and
                    // values[0] is reset, so the same hits are not reported twice. Each values
                    // array needs at least two elements.
                    values[1] = values[0];
                    values[0] = 0;
                    if (last == null) {
                        last = entry;
                        first = entry;
                        continue;
                    }
                    last.next = entry;
                    last = entry;
                }
            }
            return first;
        }
        return null;
    }

    /**
     * Adds records from counts to the chain that starts at head. A placeholder head (matched
     * false) first takes the record built from one key, and that key is removed from counts so it
     * is not added again. Nothing happens for a null head or an empty table.
     */
    private void appendEntries(BookmarkItem head, String prefix, Hashtable counts, byte kind) {
        if (head != null && counts != null && !counts.isEmpty()) {
            if (!head.matched) {
                String name = (String) counts.keys().nextElement();
                BookmarkItem entry = buildCountEntry(5, (byte) 3, prefix, kind, name, (int[]) counts.get(name));
                head.type = 14;
                head.value = entry.value;
                // Marks the head as used, so a later call for another table skips straight to
                // appending.
                head.matched = !head.matched;
                counts.remove(name);
            }
            BookmarkItem tail;
            // Walks to the last node so chainEntries links new records after it.
            for (tail = head; tail.next != null; tail = tail.next) {
            }
            chainEntries(tail, prefix, head.id, head.mode, counts, kind);
        }
    }

    /**
     * Builds the statistics upload. A list of name/value pairs, the header and device nodes, and
     * record chains from the five BufferConfig tables form a body, which is compressed and wrapped
     * in an envelope. Returns a one-byte zero array when anything fails, never null.
     */
    public final byte[] buildStatsPayload() {
        byte[] result = null;
        byte[] body = null;
        Vector vector = new Vector();
        if (AppContext.telCount > 0) {
            vector.addElement(new String[]{"telcount", String.valueOf(AppContext.telCount)});
        }
        // The "tcn" and "net_type" and "de" pairs are always sent; the phone and SMS counts only
        // when positive.
        vector.addElement(new String[]{"tcn", DevicePlatform.canLogCallState() ? "1" : "0"});
        if (AppContext.smsCount > 0) {
            vector.addElement(new String[]{"smscount", String.valueOf(AppContext.smsCount)});
        }
        vector.addElement(new Object[]{"net_type", AppSettings.getPlatformCode()});
        vector.addElement(new Object[]{"de", DevicePlatform.getInstance().getPlatformTag()});
        if (dataFlag == 1) {
            int wapTime1 = BufferConfig.statsGroups[0];
            int wapTime3 = BufferConfig.statsGroups[1];
            int wapCount;
            if ((wapCount = BufferConfig.statsGroups[2]) > 0) {
                int wt;
                // Average in hundreds of ms: 50000 ms over 5 requests gives 50000 / 5 / 100 = 100.
                // An average that truncates to 0 is left out.
                if ((wt = wapTime1 / wapCount / 100) > 0) {
                    vector.addElement(new String[]{"wt1", Integer.toString(wt)});
                }
                if ((wt = wapTime3 / wapCount / 100) > 0) {
                    vector.addElement(new String[]{"wt3", Integer.toString(wt)});
                }
                vector.addElement(new String[]{"wcount", Integer.toString(wapCount)});
            }
            int mobileTime1 = BufferConfig.statsGroups[3];
            int mobileTime3 = BufferConfig.statsGroups[4];
            int mobileCount;
            if ((mobileCount = BufferConfig.statsGroups[5]) > 0) {
                int mt;
                if ((mt = mobileTime1 / mobileCount / 100) > 0) {
                    vector.addElement(new String[]{"mt1", Integer.toString(mt)});
                }
                if ((mt = mobileTime3 / mobileCount / 100) > 0) {
                    vector.addElement(new String[]{"mt3", Integer.toString(mt)});
                }
                vector.addElement(new String[]{"mcount", Integer.toString(mobileCount)});
            }
            if (BufferConfig.statsGroups[6] > 0) {
                vector.addElement(new String[]{"failconnectcount", Integer.toString(BufferConfig.statsGroups[6])});
            }
            int swTime = BufferConfig.statsGroups[7];
            int swCount = BufferConfig.statsGroups[8];
            StringBuffer buffer = new StringBuffer();
            // Each average is added to the "custom" pair only when its count is positive; the pair
            // itself is sent only if something was added.
            if (swCount > 0) {
                int average = swTime / swCount;
                buffer.append("swt1=").append(average);
                buffer.append("swcount=").append(swCount);
            }
            int smTime = BufferConfig.statsGroups[9];
            int smCount;
            if ((smCount = BufferConfig.statsGroups[10]) > 0) {
                int average = smTime / smCount;
                buffer.append("smt1=").append(average);
                buffer.append("smcount=").append(smCount);
            }
            if (buffer.length() > 0) {
                vector.addElement(new String[]{"custom", buffer.toString()});
            }
        }
        // Sent only when slot 0 of usageCounts is positive. It reads slot 0, then slot 3 (mode 8),
        // slot 1 (mode 5) and slot 2 (mode 7).
        if (usageOf((byte) 0) > 0) {
            StringBuffer inputBuf = new StringBuffer();
            inputBuf.append("in:").append(usageOf((byte) 0)).append(";pr:").append(usageOf((byte) 8))
                    .append(";hi:").append(usageOf((byte) 5)).append(";bo:").append(usageOf((byte) 7));
            vector.addElement(new String[]{"inputbox", inputBuf.toString()});
        }
        BookmarkItem root = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // BufferConfig.tables holds five count tables in a fixed order: pages, feeds,
            // downloads, csi and my-nav.
            Hashtable pageCounts = (Hashtable) BufferConfig.tables[0];
            Hashtable feedCounts = (Hashtable) BufferConfig.tables[1];
            Hashtable downloadCounts = (Hashtable) BufferConfig.tables[2];
            Hashtable csiCounts = (Hashtable) BufferConfig.tables[3];
            Hashtable navCounts = (Hashtable) BufferConfig.tables[4];
            BookmarkItem n1 = buildHeaderNode((byte) 2);
            BookmarkItem n2 = buildDeviceNode((byte) 2);
            BookmarkItem n3 = buildNetNode(3);
            BookmarkItem n4 = null;
            if (TextUtil.notEmpty(reportUrl)) {
                n4 = unit(4, (byte) 1, (byte) 12, reportUrl);
            }
            // Node 5 starts with the page counts, and the download and csi counts (kind 1) and the
            // nav counts (kind 2) are chained after them with their own prefixes.
            BookmarkItem n5 = tableNode(5, pageCounts);
            appendEntries(n5, "dl", downloadCounts, (byte) 1);
            appendEntries(n5, "csi", csiCounts, (byte) 1);
            appendEntries(n5, "mynav", navCounts, (byte) 2);
            BookmarkItem n6 = tableNode(6, feedCounts);
            // A null table always gives the empty placeholder record, so node 7 is present but
            // empty.
            BookmarkItem n7 = tableNode(7, (Hashtable) null);
            BookmarkItem n8 = null;
            // The pair list is emptied once it is in the tree, so the strings are not held twice.
            if (vector.size() > 0) {
                n8 = buildListNode(8, vector);
                vector.removeAllElements();
            }
            BookmarkItem n9 = new BookmarkItem();
            n9.type = 14;
            n9.value = new Object[]{n1, n2, n3, n4, n5, n6, n7, n8};
            root = n9;
            PageSession.serialize(dos, root);
            body = TextUtil.compress(bos.toByteArray());
        } catch (IOException ignored) {
        } finally {
            try {
                bos.close();
            } catch (IOException ignored) {
            }
            try {
                dos.close();
            } catch (IOException ignored) {
            }
            TextUtil.releaseNode(root);
        }
        if (body != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            BookmarkItem envelope = null;
            try {
                // The envelope has header 93, 0, 0, -54 and twelve zero bytes, then an
                // uncompressed node holding the product id, the current time as text, 0, 1 and the
                // compressed body as raw bytes.
                out.writeByte(93);
                out.writeByte(0);
                out.writeByte(0);
                out.writeByte(-54);
                out.write(new byte[12]);
                BookmarkItem n1 = unit(1, (byte) 2, (byte) 12, AppContext.productId);
                BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, String.valueOf(System.currentTimeMillis()));
                BookmarkItem n3 = unit(3, (byte) 2, (byte) 1, new Integer(0));
                BookmarkItem n4 = unit(4, (byte) 2, (byte) 1, new Integer(1));
                BookmarkItem n5 = unit(5, (byte) 2, (byte) 13, body);
                BookmarkItem n6 = new BookmarkItem();
                n6.type = 14;
                n6.value = new Object[]{n1, n2, n3, n4, n5};
                envelope = n6;
                PageSession.serialize(out, envelope);
                result = baos.toByteArray();
            } catch (IOException ignored) {
            } finally {
                try {
                    baos.close();
                } catch (IOException ignored) {
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                TextUtil.releaseNode(envelope);
            }
        }
        // Callers always receive an array; one zero byte marks a failed build.
        if (result == null) {
            return new byte[1];
        }
        return result;
    }

    /**
     * Builds a small stats request whose kind is node 3. Child 4 stays null, so the client string
     * sits at index 5 with id 6. The compressed body goes after the header 95, 0, 1, -50 and
     * twelve zero bytes. Returns a one-byte array on failure.
     */
    public static byte[] buildStatsHeader(byte kind) {
        byte[] result = null;
        byte[] body = null;
        BookmarkItem root = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            BookmarkItem n1 = buildHeaderNode((byte) 2);
            BookmarkItem n2 = buildDeviceNode((byte) 2);
            BookmarkItem n3 = unit(3, (byte) 2, (byte) 1, new Integer(kind));
            BookmarkItem n4 = unit(4, (byte) 2, (byte) 1, new Integer(0));
            BookmarkItem n5 = unit(6, (byte) 2, (byte) 12, "webbrowser");
            BookmarkItem request = new BookmarkItem();
            request.type = 14;
            request.value = new Object[]{n1, n2, n3, n4, null, n5};
            root = request;
            PageSession.serialize(dos, root);
            body = TextUtil.compress(bos.toByteArray());
        } catch (IOException ignored) {
        } finally {
            try {
                bos.close();
            } catch (Exception ignored) {
            }
            try {
                dos.close();
            } catch (Exception ignored) {
            }
            TextUtil.releaseNode(root);
        }
        // The second phase runs only if the body was built; otherwise the result stays null and
        // the fallback array is returned.
        if (body != null) {
            try {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                dos.writeByte(95);
                dos.writeByte(0);
                dos.writeByte(1);
                dos.writeByte(-50);
                dos.write(new byte[12]);
                dos.write(body);
                result = bos.toByteArray();
            } catch (Exception ignored) {
            } finally {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (result == null) {
            return new byte[1];
        }
        return result;
    }

    /**
     * Query shape for a nine-field response: integers at ids 1 and 3, a nested group at id 6, and
     * strings elsewhere. All values are null.
     */
    public static BookmarkItem buildResponseNode() {
        BookmarkItem n1 = unit(1, (byte) 2, (byte) 1, null);
        BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, null);
        BookmarkItem n3 = unit(3, (byte) 2, (byte) 1, null);
        BookmarkItem n4 = unit(4, (byte) 2, (byte) 12, null);
        BookmarkItem n5 = unit(5, (byte) 2, (byte) 12, null);
        BookmarkItem n6 = unit(6, (byte) 1, (byte) 14, null);
        BookmarkItem n7 = unit(7, (byte) 1, (byte) 12, null);
        BookmarkItem n8 = unit(8, (byte) 2, (byte) 12, null);
        BookmarkItem n9 = unit(9, (byte) 2, (byte) 12, null);
        BookmarkItem root = new BookmarkItem();
        root.type = 14;
        root.value = new Object[]{n1, n2, n3, n4, n5, n6, n7, n8, n9};
        return root;
    }

    /**
     * Wraps one named data record (count fixed at 1) with the header and device nodes. The body is
     * not compressed, and the prefix is byte 97 followed by fifteen zero bytes. Returns null when
     * anything throws.
     */
    public static byte[] buildRecordRequest(String name, byte[] data) {
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeByte(97);
            dos.write(new byte[15]);
            BookmarkItem headerNode = buildHeaderNode((byte) 2);
            BookmarkItem deviceNode = buildDeviceNode((byte) 2);
            BookmarkItem nameNode = unit(1, (byte) 2, (byte) 12, name);
            BookmarkItem countNode = unit(2, (byte) 2, (byte) 1, new Integer(1));
            BookmarkItem dataNode = unit(3, (byte) 2, (byte) 13, data);
            BookmarkItem recordNode = unit(3, (byte) 2, (byte) 14, new Object[]{nameNode, countNode, dataNode});
            BookmarkItem root = new BookmarkItem();
            root.type = 14;
            root.value = new Object[]{headerNode, deviceNode, recordNode};
            PageSession.serialize(dos, root);
            result = bos.toByteArray();
        } catch (Exception ignored) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Searches a single-entry table that holds source under its own key, using a slot-list query
     * shape, and returns the first match or null. applySlots reads child 0 of the match as a
     * limit, child 1 as a checksum, child 2 as a full-list flag and child 3 as the list.
     */
    private static BookmarkItem findMatch(BookmarkItem source) {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem n1 = unit(1, (byte) 2, (byte) 1, null);
        BookmarkItem n2 = unit(2, (byte) 2, (byte) 1, null);
        BookmarkItem n3 = unit(3, (byte) 2, (byte) 1, null);
        BookmarkItem list = new BookmarkItem();
        list.id = 4;
        list.mode = 3;
        list.type = 14;
        BookmarkItem e1 = unit(1, (byte) 1, (byte) 1, null);
        BookmarkItem e2 = unit(2, (byte) 1, (byte) 1, null);
        BookmarkItem e3 = unit(3, (byte) 1, (byte) 1, null);
        BookmarkItem e4 = unit(4, (byte) 2, (byte) 12, null);
        BookmarkItem e5 = unit(5, (byte) 1, (byte) 12, null);
        BookmarkItem e6 = unit(6, (byte) 1, (byte) 13, null);
        BookmarkItem e7 = unit(7, (byte) 1, (byte) 13, null);
        BookmarkItem e8 = unit(8, (byte) 1, (byte) 1, null);
        list.value = new Object[]{e1, e2, e3, e4, e5, e6, e7, e8};
        query.type = 14;
        query.value = new Object[]{n1, n2, n3, list};
        Hashtable table = new Hashtable();
        table.put(source.key, source);
        Vector results = PageSession.search(table, source.key, query);
        BookmarkItem match = null;
        if (results != null && results.size() > 0) {
            match = (BookmarkItem) results.elementAt(0);
        }
        return match;
    }

    /**
     * Clears visibleItems and walks the chain from node, adding the value of each node's child 4
     * until maxCount values are held. node must not be null, because the loop reads it before
     * checking next.
     */
    private void collectSlots(BookmarkItem node, int maxCount) {
        if (visibleItems.size() > 0) {
            visibleItems.removeAllElements();
        }
        do {
            BookmarkItem valueNode;
            if ((valueNode = PageSession.get(node, 4)) != null && valueNode.value != null) {
                if (visibleItems.size() >= maxCount) {
                    return;
                }
                visibleItems.addElement(valueNode.value);
            }
        } while ((node = node.next) != null);
    }

    /**
     * Merges a slot-list update into the saved list. With no previous list, or when the update's
     * full flag is 1, the visible list is rebuilt straight from the update. Otherwise each change
     * (operation at child 0, 1-based position at child 2) is applied to the previous list and to
     * visibleItems. The merged list is then checked and serialized back into current.value.
     */
    public final void applySlots(BookmarkItem previous, BookmarkItem current) {
        try {
            if (current == null || current.value == null) {
                return;
            }
            BookmarkItem update;
            if ((update = findMatch(current)) == null) {
                return;
            }
            BookmarkItem limitNode;
            // The update's limit defaults to 50 items when child 0 is missing.
            int maxCount = (limitNode = PageSession.get(update, 0)) == null ? 50 : ((Integer) limitNode.value).intValue();
            BookmarkItem changes = PageSession.get(update, 3);
            if (previous == null) {
                collectSlots(changes, maxCount);
            } else {
                BookmarkItem fullNode;
                if (((fullNode = PageSession.get(update, 2)) == null ? 0 : ((Integer) fullNode.value).intValue()) == 1) {
                    collectSlots(changes, maxCount);
                } else {
                    BookmarkItem base = findMatch(previous);
                    TextUtil.releaseNode(previous);
                    if (base != null) {
                        BookmarkItem list = PageSession.get(base, 3);
                        BookmarkItem following;
                        do {
                            // The next change is saved first, because inserting a change into the
                            // list rewrites its next pointer.
                            following = changes.next;
                            BookmarkItem opNode;
                            int op = (opNode = PageSession.get(changes, 0)) == null ? -1 : ((Integer) opNode.value).intValue();
                            BookmarkItem posNode;
                            int pos = (posNode = PageSession.get(changes, 2)) == null ? -1 : ((Integer) posNode.value).intValue();
                            // Changes without an operation, or with a position above the limit,
                            // are skipped. Position 0 passes this test but matches no step, so it
                            // changes nothing.
                            if (op != -1 && pos >= 0 && pos <= maxCount) {
                                BookmarkItem cursor = list;
                                int step = 1;
                                do {
                                    // The cursor stops on the node before the target, or at once
                                    // for position 1. For position 3: step 1 at the head does not
                                    // match, step 2 at the second node does, so an insert goes
                                    // between the second and third nodes.
                                    if (step++ == pos - 1 || pos == 1) {
                                        BookmarkItem after = cursor.next;
                                        BookmarkItem valueNode = PageSession.get(changes, 4);
                                        // 0 inserts, 1 removes, 2 replaces the entry at the given position
                                        switch (op) {
                                            case 0:
                                                if (pos == 1) {
                                                    changes.next = list;
                                                    list = changes;
                                                } else {
                                                    cursor.next = changes;
                                                    changes.next = after;
                                                }
                                                // visibleItems is edited only when the position is
                                                // within its current size, so a change beyond the
                                                // cached values alters only the list.
                                                if (pos - 1 <= visibleItems.size()) {
                                                    visibleItems.insertElementAt(valueNode.value, pos - 1);
                                                }
                                                break;
                                            case 1:
                                                if (pos == 1) {
                                                    list = list.next;
                                                } else {
                                                    cursor.next = after == null ? null : after.next;
                                                }
                                                if (pos - 1 < visibleItems.size()) {
                                                    visibleItems.removeElementAt(pos - 1);
                                                }
                                                break;
                                            case 2:
                                                if (pos == 1) {
                                                    changes.next = list.next;
                                                    list = changes;
                                                } else {
                                                    cursor.next = changes;
                                                    changes.next = after == null ? null : after.next;
                                                }
                                                if (pos - 1 < visibleItems.size()) {
                                                    visibleItems.setElementAt(valueNode.value, pos - 1);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                } while ((cursor = cursor.next) != null);
                            }
                            changes = following;
                        } while (following != null);
                        int checksum;
                        // A non-zero checksum is compared with a running hash of every node's
                        // child 3 string. On a mismatch, current.label is cleared.
                        if ((checksum = ((Integer) PageSession.get(update, 1).value).intValue()) != 0) {
                            int hash = 0;
                            BookmarkItem node = list;
                            do {
                                hash += TextUtil.hashWith((String) PageSession.get(node, 3).value, hash);
                            } while ((node = node.next) != null);
                            if (checksum != hash) {
                                current.label = null;
                            }
                        }
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bos);
                        // The merged list replaces child 3 of the update before it is serialized,
                        // so current.value holds the whole list and not just the changes.
                        try {
                            ((Object[]) update.value)[3] = list;
                            PageSession.serialize(dos, update);
                            current.value = bos.toByteArray();
                            current.matched = false;
                            current.mode = 0;
                        } catch (Exception ignored) {
                        }
                        TextUtil.closeOutput(bos);
                        TextUtil.closeOutput(dos);
                        TextUtil.releaseNode(base);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Runs after the merge or after a caught exception, but not after the early returns for a
        // missing value or no match.
        current.id = 1;
    }

    /**
     * Modes 5 and 6 count in slot 1, 7 in slot 2, 8 in slot 3, and every other mode in slot 0.
     */
    public final void countUsage(int mode) {
        switch (mode) {
            case 5:
            case 6:
                usageCounts[1]++;
                return;
            case 7:
                usageCounts[2]++;
                return;
            case 8:
                usageCounts[3]++;
                return;
            default:
                usageCounts[0]++;
                return;
        }
    }

    /**
     * Reads the counter that countUsage increments for the same mode.
     */
    private int usageOf(byte mode) {
        switch (mode) {
            case 5:
            case 6:
                return usageCounts[1];
            case 7:
                return usageCounts[2];
            case 8:
                return usageCounts[3];
            default:
                return usageCounts[0];
        }
    }

    /**
     * Writes the four counters in index order; loadUsage reads them back in the same order. Errors
     * are ignored.
     */
    public final void saveUsage(DataOutputStream out) {
        try {
            out.writeInt(usageCounts[0]);
            out.writeInt(usageCounts[1]);
            out.writeInt(usageCounts[2]);
            out.writeInt(usageCounts[3]);
        } catch (Exception ignored) {
        }
    }

    public final void loadUsage(DataInputStream in) {
        try {
            usageCounts[0] = in.readInt();
            usageCounts[1] = in.readInt();
            usageCounts[2] = in.readInt();
            usageCounts[3] = in.readInt();
        } catch (Exception ignored) {
        }
    }

    /**
     * state is either data or the page's pending entry for key: [0] last display time, [1] slot
     * id, [2] variant index. The variant is rotated when forced, when shown longer than adTimeout,
     * or when shown before the last touch. Returns the index to show, or -1 when the slot is
     * unknown.
     */
    private byte chooseVariant(boolean force, Page page, byte[] key, Object data) {
        long[] state = data != null ? (long[]) data : slotData(page, key);
        int slotId = (int) state[1];
        Object[] slot;
        if (adSlots != null && adSlots.size() != 0 && (slot = findSlotEntry(slotId)) != null) {
            long lastShown = state[0];
            byte stored = (byte) (int) state[2];
            // A stored negative index counts as 0.
            byte index = stored >= 0 ? stored : (byte) 0;
            if (force || System.currentTimeMillis() - lastShown > adTimeout || lastShown < lastTouchTime) {
                state[0] = System.currentTimeMillis();
                Vector variants = (Vector) slot[2];
                // An index past the end of the list is clamped to the last variant.
                byte current = (byte) (index >= variants.size() ? variants.size() - 1 : (int) index);
                Object[] variant;
                // The outgoing variant drops its decoded image when it still has the bytes, so
                // resolveVariant decodes it again the next time it is shown.
                if ((variant = (Object[]) variants.elementAt(current))[3] != null && variant[4] != null) {
                    variant[4] = null;
                }
                index = nextVariant(slotId, current);
                state[2] = index;
            }
            return index;
        }
        return -1;
    }

    /**
     * Moves the slot's rotation index one step forward, modulo the variant count, skipping
     * exclude, and stores it. Example: 3 variants, stored 1, exclude 2: step to 2 matches, so it
     * steps on to 0, which is stored and returned. Returns 0 when the slot has one variant or
     * none, and exclude when there are no slots.
     */
    public final byte nextVariant(int slotId, byte exclude) {
        if (adSlots == null) {
            return exclude;
        }
        Object[] slot = findSlotEntry(slotId);
        Vector variants;
        if (slot != null && (variants = (Vector) slot[2]).size() > 1) {
            byte index = ((Byte) slot[1]).byteValue();
            int size = variants.size();
            // Since only one index can equal exclude, this loop always ends when there are at
            // least two variants.
            while ((index = (byte) ((byte) (index + 1) % size)) == exclude) {
            }
            slot[1] = new Byte(index);
            return index;
        }
        return 0;
    }

    /**
     * Linear search of adSlots by slot id; null when there are no slots or no match.
     */
    private final Object[] findSlotEntry(int slotId) {
        if (adSlots != null) {
            for (int i = 0; i < adSlots.size(); i++) {
                Object[] entry;
                if (((Integer) (entry = (Object[]) adSlots.elementAt(i))[0]).intValue() == slotId) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the key's position among CardWindow.keyBytes and returns the long[] state stored at
     * that position in the page's pending entries.
     */
    public static long[] slotData(Page page, byte[] key) {
        int index = LayoutBox.indexOfField(key, CardWindow.keyBytes, 0);
        return (long[]) page.pendingEntries.elementAt(index);
    }

    /**
     * Returns the variant the slot's state currently points at, without rotating it or decoding
     * its image; null for an unknown slot.
     */
    public final Object[] variantEntry(Page page, byte[] key) {
        long[] state = slotData(page, key);
        int slotId = (int) state[1];
        byte index = (byte) (int) state[2];
        Object[] slot;
        if ((slot = findSlotEntry(slotId)) == null) {
            return null;
        }
        return (Object[]) ((Vector) slot[2]).elementAt(index);
    }

    /**
     * Records user activity, so every variant shown before now is rotated on its next paint.
     */
    public final void touch() {
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Takes the variant currently shown, forces a rotation for the next paint, and logs its link
     * under the "ext:wo:" prefix. Always returns 2.
     */
    public final int handleClick(Page page, byte[] key, Object data) {
        Object[] entry = resolveVariant(false, page, key, data);
        chooseVariant(true, page, key, data);
        String link = (String) entry[1];
        appContext.logStatus(new StringBuffer().append("ext:wo:").append(link).toString());
        return 2;
    }

    /**
     * Returns the variant to show for key and decodes its image into element 4 the first time it
     * is needed. An index past the end forces a new choice. With refresh set, a rotation is
     * considered only when key is not the page's focus record, so a focused variant stays put.
     */
    public final Object[] resolveVariant(boolean refresh, Page page, byte[] key, Object data) {
        long[] state = data != null ? (long[]) data : slotData(page, key);
        int slotId = (int) state[1];
        byte index = (byte) (int) state[2];
        Object[] entry = null;
        if (adSlots != null && (entry = findSlotEntry(slotId)) != null) {
            Vector variants = (Vector) entry[2];
            if (index >= variants.size()) {
                index = chooseVariant(true, page, key, data);
            } else if (refresh && key != page.getFocusRecord()) {
                index = chooseVariant(false, page, key, data);
            }
            // Decoding runs only when there is no decoded image yet and the byte array is not
            // empty; a decode failure leaves element 4 null and the text is drawn alone.
            if ((entry = (Object[]) variants.elementAt(index))[4] == null && entry[3] != null
                    && ((byte[]) entry[3]).length > 0) {
                try {
                    entry[4] = TextUtil.decodeImage((byte[]) entry[3], ((byte[]) entry[3]).length);
                } catch (Exception ignored) {
                }
            }
        }
        return entry;
    }

    /**
     * The slot id is the number after "sl_ad_" in key. For a known slot with variants, adds a
     * one-line item of type 60 across the view, with fresh state {now, slot id, first rotation
     * index, 60}.
     */
    public final void showAdHint(Page page, String key) {
        int slotId = TextUtil.parseInt(key.substring("sl_ad_".length()));
        Object[] slot;
        if (adSlots != null && adSlots.size() > 0 && (slot = findSlotEntry(slotId)) != null
                && ((Vector) slot[2]).size() > 0) {
            CardWindow.addItem(page, 60, page.viewWidth, TextUtil.fontHeight(page.encoding),
                    new long[]{System.currentTimeMillis(), slotId, nextVariant(slotId, (byte) -1), 60L});
        }
    }

    /**
     * Draws the chosen variant inside the box packed into key: the image is clipped to the box,
     * and the text, truncated with "...", sits to its right. Always returns true, even when there
     * is nothing to draw.
     */
    public final boolean paintAd(GraphicsContext g, Page page, byte[] key, Object data) {
        int x = LayoutBox.getPackedHigh(key, 1);
        int y = LayoutBox.getPackedLow(key, 1);
        int width = LayoutBox.getPackedHigh(key, 5);
        int height = LayoutBox.getPackedLow(key, 5);
        int color = AppSettings.settingsValues[225];
        Object[] entry;
        if ((entry = resolveVariant(true, page, key, data)) != null) {
            String text = (String) entry[0];
            Image image = (Image) entry[4];
            int textX = x;
            if (image != null) {
                // An image shorter than the box is centred vertically: box height 30 and image
                // height 20 give y + 5. A taller image is drawn at the top and clipped.
                int imageY = image.getHeight() > height ? y : y + (height - image.getHeight() >> 1);
                g.pushClip();
                g.setClipRect(x, y, width, height);
                g.drawImage2(image, x, imageY, 20);
                g.popClip();
                // The text starts 2 px to the right of the image.
                textX = x + (image.getWidth() + 2);
            }
            if (text != null) {
                int textWidth = width - (textX - x);
                g.setColor(color);
                g.setColor(AppSettings.settingsValues[142]);
                g.setFontIndex(page.encoding);
                g.drawTruncatedString(text, textX, y, textWidth, height, 1, 2, "...", true, 0);
            }
        }
        return true;
    }

    /**
     * Fills sideTable from the bundled resource once; a failed read leaves it empty, and callers
     * check its size.
     */
    private void ensureSideTable() {
        if (sideTable == null) {
            sideTable = new Hashtable(2);
            loadNaviFile(sideTable);
        }
    }

    /**
     * Runs only when the table lacks lp_navi or sl_side_bar. The resource is read into naviTable
     * itself, and on success both entries are also placed in a new sideTable.
     */
    public final void rebuildSideTable() {
        if (!naviTable.containsKey("lp_navi") || !naviTable.containsKey("sl_side_bar")) {
            sideTable = new Hashtable(2);
            if (loadNaviFile(naviTable)) {
                sideTable.put("lp_navi", naviTable.get("lp_navi"));
                sideTable.put("sl_side_bar", naviTable.get("sl_side_bar"));
            }
        }
    }

    /**
     * Reads the navi.dat resource through a DecryptStream into table using a PageSession. The
     * session's default URL comes from the table's default_us entry, or a fixed one when that
     * entry is missing. Returns false when the resource is missing or reading throws. All three
     * streams are closed in finally.
     */
    private boolean loadNaviFile(Hashtable table) {
        DecryptStream decrypt = null;
        DataInputStream in = null;
        InputStream resource = null;
        try {
            if ((resource = (clModal == null ? (clModal = loadClass("cn.uc.application.navi.NaviManager")) : clModal)
                    .getResourceAsStream("/navi.dat")) == null) {
                return false;
            }
            decrypt = new DecryptStream(resource);
            in = new DataInputStream(decrypt);
            PageSession session = new PageSession(appContext, null, null, in, decrypt);
            session.cacheItem = new BufferConfig(null);
            BookmarkItem item;
            if ((item = (BookmarkItem) table.get("default_us")) == null) {
                session.cacheItem.defaultUrl = "us.vendor-web.example/usquery.php";
            } else {
                session.cacheItem.defaultUrl = (String) item.slots[0];
            }
            session.readInto(table);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            TextUtil.closeInput(decrypt);
            TextUtil.closeInput(in);
            TextUtil.closeInput(resource);
        }
    }

    /**
     * Same as refreshAll without forcing a reload.
     */
    public final synchronized void refresh(boolean save, boolean includeSideBar) {
        refreshAll(save, false, includeSideBar);
    }

    /**
     * Re-derives every piece of runtime state from naviTable after the table changes: ad slots,
     * icons, sidebar pages, search providers, settings, dialogs, share targets, cp parameters,
     * broadcast messages and the URL-input list. The finally block then saves the table, releases
     * entry values and notifies the context. Does nothing for an empty table.
     */
    public final synchronized void refreshAll(boolean save, boolean forceReload, boolean includeSideBar) {
        if (naviTable != null && !naviTable.isEmpty()) {
            boolean saved = true;
            try {
                Enumeration keys = naviTable.keys();
                Vector slots = new Vector();
                boolean dirty = false;
                while (keys.hasMoreElements()) {
                    String key;
                    // Every sl_ad_ entry is parsed again into a slot. With forceReload, an entry
                    // whose id was already -1 marks the refresh dirty, which starts a sync job
                    // later.
                    if ((key = (String) keys.nextElement()).startsWith("sl_ad_")) {
                        BookmarkItem query = new BookmarkItem();
                        BookmarkItem q1 = unit(1, (byte) 2, (byte) 12, null);
                        BookmarkItem q2 = unit(2, (byte) 2, (byte) 12, null);
                        BookmarkItem q3 = unit(3, (byte) 2, (byte) 12, null);
                        BookmarkItem q4 = unit(4, (byte) 2, (byte) 13, null);
                        BookmarkItem list = unit(1, (byte) 3, (byte) 14, new Object[]{q1, q2, q3, q4});
                        query.type = 14;
                        query.value = new Object[]{list};
                        BookmarkItem current = (BookmarkItem) naviTable.get(key);
                        if (forceReload && current.id == -1) {
                            dirty = true;
                        }
                        // Every ad entry is given id -1 here, whether or not its search succeeds.
                        current.id = -1;
                        Vector matches;
                        if ((matches = PageSession.search(naviTable, key, query)) != null && !matches.isEmpty()) {
                            BookmarkItem root;
                            if ((root = (BookmarkItem) matches.elementAt(0)) != null) {
                                Vector variants = new Vector();
                                int slotId = TextUtil.parseInt(key.substring("sl_ad_".length()));
                                Object[] slotEntry = {new Integer(slotId), null, variants};
                                slots.addElement(slotEntry);
                                BookmarkItem node = PageSession.get(root, 0);
                                do {
                                    try {
                                        BookmarkItem textNode = PageSession.get(node, 0);
                                        BookmarkItem linkNode = PageSession.get(node, 1);
                                        BookmarkItem eventNode = PageSession.get(node, 2);
                                        BookmarkItem imageNode = PageSession.get(node, 3);
                                        String text = textNode.value instanceof String ? (String) textNode.value : null;
                                        String link = linkNode.value instanceof String ? (String) linkNode.value : null;
                                        String event = eventNode.value instanceof String ? (String) eventNode.value : null;
                                        byte[] imageBytes = imageNode.value instanceof byte[] ? (byte[]) imageNode.value : null;
                                        variants.addElement(new Object[]{text, link, event, imageBytes, null});
                                    } catch (Exception ignored) {
                                    }
                                    node = node.next;
                                } while (node != null);
                                Random random = new Random();
                                // The starting rotation index is random within the variant count,
                                // so different sessions start on different variants.
                                slotEntry[1] = new Byte((byte) (Math.abs(random.nextInt()) % variants.size()));
                            }
                            TextUtil.releaseNode(root);
                        }
                    }
                }
                // The slot list is replaced wholesale; with no ad entries it becomes null and
                // every ad lookup returns nothing.
                adSlots = slots.size() == 0 ? null : slots;
                if (dirty) {
                    startSync();
                    appContext.cursorState = 1;
                }
                // Order matters: icons first, then sidebar pages, search providers, the settings
                // that fill addresses and limits, dialogs, and finally share targets.
                buildAdSlots();
                saved = loadSideBar(forceReload, includeSideBar);
                loadFromTable(0, save);
                applyUcParams();
                openDialogs();
                loadFromTable(1, save);
                // A version change since the last refresh resets flags and schedules the help page
                // once.
                if (!pendingNavOpen && !lastVersion.equals(AppContext.versionName)) {
                    lastVersion = AppContext.versionName;
                    pendingNavOpen = true;
                    AppSettings.resetFlags();
                }
                if (pendingNavOpen) {
                    pendingNavOpen = false;
                    Page page;
                    if ((page = appContext.findPage("lp_help")) == null) {
                        page = appContext.createPage("lp_help");
                    }
                    if (page != null) {
                        appContext.openPage(page, (byte) 1);
                        // The extra message is shown only when exactly two tabs are open after the
                        // help page opens.
                        if (appContext.tabs.size() == 2) {
                            appContext.showMessage(StringTable.get(400));
                        }
                    }
                }
                applyCpParams(naviTable);
                showBcMessage();
                applySlots((BookmarkItem) null, (BookmarkItem) naviTable.get("iu_url_input"));
            } catch (Exception ignored) {
            } finally {
                // Always runs. The fallback table is dropped and the table is saved when asked,
                // unless loading the sidebar failed. The stored table is deleted when either step
                // failed, and then all entry values are released.
                sideTable = null;
                if (save && saved) {
                    saved = saveRecords();
                    // When lp_navi still has id -1 after saving, the cursor state is set to 1.
                    if (includeSideBar && naviTable != null && naviTable.containsKey("lp_navi")
                            && ((BookmarkItem) naviTable.get("lp_navi")).id == -1) {
                        AppContext.getInstance().cursorState = 1;
                    }
                }
                if (!saved) {
                    AppSettings.deleteNaviStore();
                }
                releaseEntries();
                appContext.notifyChange(99);
                // The cached value for the lp_navi page is removed, so the next
                // naviItem("lp_navi") call reads it fresh.
                if (AppContext.cacheTable != null && AppContext.cacheTable.containsKey("ext:lp:lp_navi")) {
                    AppContext.cacheTable.remove("ext:lp:lp_navi");
                }
                appContext.flushState();
            }
        }
    }

    /**
     * Fills appContext.iconMap with images from the sl_sidebar_custom entry, mapping field 1
     * (name) to the decoded field 2 (image bytes). A record that fails to decode is skipped, and
     * the result tree is released in finally.
     */
    private void buildAdSlots() {
        BookmarkItem root = null;
        try {
            if (appContext.iconMap == null) {
                appContext.iconMap = new Hashtable();
            }
            BookmarkItem query = buildCustomQuery();
            Vector results = PageSession.search(naviTable, "sl_sidebar_custom", query);
            if (results != null && results.size() > 0) {
                root = (BookmarkItem) results.elementAt(0);
                BookmarkItem node = PageSession.get(root, 0);
                do {
                    try {
                        BookmarkItem nameNode = PageSession.get(node, 1);
                        BookmarkItem imageNode = PageSession.get(node, 2);
                        String name = (String) nameNode.value;
                        byte[] imageData = (byte[]) imageNode.value;
                        Image image = TextUtil.decodeImage(imageData, imageData.length);
                        appContext.iconMap.put(name, image);
                    } catch (Exception ignored) {
                    }
                    node = node.next;
                } while (node != null);
                results.removeAllElements();
            }
        } catch (Throwable ignored) {
        } finally {
            TextUtil.releaseNode(root);
        }
    }

    /**
     * Calls TextUtil.clearNode on every table entry once a refresh has read what it needs.
     */
    private final void releaseEntries() {
        if (naviTable == null) {
            return;
        }
        Enumeration items = naviTable.elements();
        while (items.hasMoreElements()) {
            TextUtil.clearNode((BookmarkItem) items.nextElement());
        }
    }

    /**
     * Applies settings from the sl_uc_param entry as key and value pairs. Pairs with an empty
     * value and unknown keys are ignored, and a failing pair does not stop the rest.
     */
    private final void applyUcParams() {
        BookmarkItem query = new BookmarkItem();
        BookmarkItem n1 = unit(1, (byte) 1, (byte) 12, null);
        BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, null);
        BookmarkItem n3 = unit(3, (byte) 2, (byte) 12, null);
        BookmarkItem list = unit(1, (byte) 3, (byte) 14, new Object[]{n1, n2, n3});
        query.type = 14;
        query.value = new Object[]{list};
        Vector results;
        if ((results = PageSession.search(naviTable, "sl_uc_param", query)) != null && !results.isEmpty()) {
            BookmarkItem root;
            if ((root = (BookmarkItem) results.elementAt(0)) != null) {
                BookmarkItem node = PageSession.get(root, 0);
                do {
                    try {
                        BookmarkItem keyNode = PageSession.get(node, 1);
                        BookmarkItem valueNode = PageSession.get(node, 2);
                        String key = keyNode.value instanceof String ? (String) keyNode.value : null;
                        String value;
                        if (TextUtil.notEmpty(value = valueNode.value instanceof String ? (String) valueNode.value : null)) {
                            if ("sl_download_ad".equals(key)) {
                                int seconds = TextUtil.parseInt(value);
                                // The value is in seconds: "30" gives 30000 ms. A value of zero or
                                // less keeps the current timeout.
                                appContext.downloadTimeout = seconds > 0 ? seconds * 1000
                                        : appContext.downloadTimeout;
                            } else if ("csi_prefix".equals(key)) {
                                csiPrefix = value;
                            } else if ("csi_maxad".equals(key)) {
                                csiMaxAd = (byte) Math.min(TextUtil.parseInt(value), 5);
                            } else if ("uc_themes_addr".equals(key)) {
                                AppSettings.highlightColor = value;
                            } else if ("sidebar_domain".equals(key)) {
                                String[] domains;
                                int length;
                                // The server list replaces everything after the three built-in
                                // domains, so applying it again does not keep adding copies.
                                if ((length = (domains = TextUtil.split(value, ",")).length) > 0) {
                                    String[] merged = new String[length + 3];
                                    System.arraycopy(sidebarDomains, 0, merged, 0, 3);
                                    System.arraycopy(domains, 0, merged, 3, length);
                                    sidebarDomains = merged;
                                }
                            } else if ("urlsafe_server_process_addr".equals(key)) {
                                safeServers[0] = value;
                            } else if ("downsafe_server_pre_scan_addr".equals(key)) {
                                safeServers[1] = value;
                            } else if ("urlsafe_server_report_addr".equals(key)) {
                                safeServers[2] = value;
                            } else if ("downsafe_server_evaluate_addr".equals(key)) {
                                safeServers[3] = value;
                            } else if ("ucsafe_cddata_cache_day".equals(key)) {
                                long days;
                                // Days between 0 and 300 are used as given, anything else becomes
                                // 7. Example: "2" gives 2 * 24 * 3600 * 1000 = 172800000 ms.
                                cacheDuration = ((days = TextUtil.parseInt(value)) >= 0L && days <= 300L ? days : 7L)
                                        * 24L * 3600L * 1000L;
                            } else if ("uc_downloadsafe_flag".equals(key)) {
                                downloadFlag = TextUtil.parseInt(value);
                            } else if ("uc_accept_mark".equals(key)) {
                                acceptMark = value;
                            } else if ("navi_icon_addr".equals(key)) {
                                ShortcutStore.getInstance().title = value;
                            } else if ("navi_icon_flag".equals(key)) {
                                // A value that does not parse becomes -1.
                                ShortcutStore.getInstance().focusIndex = (byte) TextUtil.parseIntOr(value, -1);
                            } else if ("advise_menu".equals(key)) {
                                adviseMenu = value;
                            } else if ("weibo_index".equals(key)) {
                                weiboIndex = value;
                            } else if ("ovs_sns_post".equals(key)) {
                                snsPostUrl = value;
                            } else if ("ovs_sns_account".equals(key)) {
                                snsAccountUrl = value;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    node = node.next;
                } while (node != null);
            }
            TextUtil.releaseNode(root);
        }
    }

    /**
     * Each lp_dialog result is rendered into a new page and opened, with a 50 ms pause before
     * each. One message follows once they are all open. The query is released only when there were
     * results.
     */
    private void openDialogs() {
        BookmarkItem query = buildSidebarQuery();
        Vector results;
        if ((results = PageSession.search(naviTable, "lp_dialog", query)) != null && !results.isEmpty()) {
            int size = results.size();
            for (int i = 0; i < size; i++) {
                BookmarkItem item = (BookmarkItem) results.elementAt(i);
                TextUtil.sleepMs(50L);
                Page page = Page.createWith(0, 4);
                page.setUrl("ext:lp:lp_dialog");
                renderInto(page, item);
                appContext.openPage(page, (byte) 1);
            }
            if (size > 0) {
                appContext.showMessage(StringTable.get(395));
            }
            TextUtil.releaseNode(query);
        }
    }

    /**
     * listType 0 reads sl_start_search into shareItems as {name, value, decoded Image}; listType 1
     * reads sl_sharepage into shareFiles as {name, value, raw bytes}. It runs only when the marker
     * entry has id -1, and it replaces the target vector's contents.
     */
    private final void loadFromTable(int listType, boolean pickDefault) {
        BookmarkItem marker;
        if ((marker = (BookmarkItem) naviTable.get(listType == 0 ? "sl_start_search" : "sl_sharepage")) != null
                && marker.id == -1) {
            BookmarkItem query = buildCustomQuery();
            Vector rows;
            if ((rows = PageSession.search(naviTable, listType == 0 ? "sl_start_search" : "sl_sharepage", query)) != null
                    && !rows.isEmpty()) {
                BookmarkItem root;
                if ((root = (BookmarkItem) rows.elementAt(0)) != null) {
                    if (listType == 0) {
                        if (shareItems != null) {
                            shareItems.removeAllElements();
                        } else {
                            shareItems = new Vector();
                        }
                    } else if (listType == 1) {
                        if (shareFiles != null) {
                            shareFiles.removeAllElements();
                        } else {
                            shareFiles = new Vector();
                        }
                    }
                    BookmarkItem node = PageSession.get(root, 0);
                    boolean checkDefault = true;
                    do {
                        try {
                            BookmarkItem nameNode = PageSession.get(node, 0);
                            BookmarkItem valueNode = PageSession.get(node, 1);
                            BookmarkItem imageNode = PageSession.get(node, 2);
                            String name = (String) nameNode.value;
                            String value = (String) valueNode.value;
                            byte[] imageData = (byte[]) imageNode.value;
                            if (listType == 0) {
                                Image image = TextUtil.decodeImage(imageData, imageData.length);
                                shareItems.addElement(new Object[]{name, value, image});
                                BookmarkItem modeNode = PageSession.get(node, 3);
                                // With pickDefault, the first provider whose field 3 is 1 or 2
                                // ends the default search. Mode 2 always becomes selectedShare;
                                // mode 1 does only when nothing was selected. Example: modes 0, 1,
                                // 2 with no selection pick the second item and ignore the third.
                                if (checkDefault && pickDefault && modeNode.value instanceof Integer) {
                                    int mode;
                                    if ((mode = ((Integer) modeNode.value).intValue()) == 2
                                            || mode == 1 && TextUtil.isEmpty(selectedShare)) {
                                        selectedShare = name;
                                    }
                                    if (mode == 2 || mode == 1) {
                                        checkDefault = false;
                                    }
                                }
                            } else {
                                shareFiles.addElement(new Object[]{name, value, imageData});
                            }
                        } catch (Exception ignored) {
                        }
                        node = node.next;
                    } while (node != null);
                }
                TextUtil.releaseNode(root);
            }
        }
    }

    /**
     * Periodic fetch: keeps the timer and allows both request types.
     */
    public final boolean fetchNext() {
        return fetchNow(false, false);
    }

    /**
     * Starts at most one request every 600000 ms (10 minutes); resetTimer lifts that wait. The
     * target is pendingUrl if set. Otherwise it is the most overdue entry whose key field is
     * "null", and failing that the most overdue other entry with a non-zero interval. Returns true
     * only when a request was handed to the context.
     */
    public final boolean fetchNow(boolean resetTimer, boolean freshOnly) {
        if (requestAllowed) {
            requestAllowed = false;
            if (resetTimer) {
                lastRequestTime = 0L;
            }
            long elapsed = System.currentTimeMillis() - lastRequestTime;
            try {
                if (elapsed > 600000L) {
                    String target;
                    if (pendingUrl != null) {
                        target = pendingUrl;
                        pendingUrl = null;
                    } else if (naviTable == null) {
                        target = null;
                    } else {
                        BookmarkItem best = null;
                        long bestAge = -1L;
                        int bestInterval = -1;
                        long now = System.currentTimeMillis();
                        // entries without a key are checked first, keyed ones only if none is due
                        Enumeration items = naviTable.elements();
                        while (items.hasMoreElements()) {
                            BookmarkItem item = (BookmarkItem) items.nextElement();
                            if ("null".equals(item.key)) {
                                long stamp = ((Long) item.slots[1]).longValue();
                                int interval = item.maxAge;
                                long age;
                                // Due means age at least the interval in ms. Among due entries the
                                // oldest wins, and equal ages go to the longer interval. An
                                // interval of 604800 s gives 604800000, which still fits in an
                                // int.
                                if ((age = now - stamp) >= interval * 1000
                                        && (age > bestAge || age == bestAge && interval > bestInterval)) {
                                    bestAge = age;
                                    bestInterval = interval;
                                    best = item;
                                }
                            }
                        }
                        if (best == null) {
                            items = naviTable.elements();
                            while (items.hasMoreElements()) {
                                BookmarkItem item = (BookmarkItem) items.nextElement();
                                if (!"null".equals(item.key)) {
                                    long stamp = ((Long) item.slots[1]).longValue();
                                    int interval;
                                    long age;
                                    // Keyed entries with interval 0 are never picked.
                                    if ((interval = item.maxAge) != 0 && ((age = now - stamp) >= interval * 1000
                                            && (age > bestAge || age == bestAge && interval > bestInterval))) {
                                        bestAge = age;
                                        bestInterval = interval;
                                        best = item;
                                    }
                                }
                            }
                        }
                        if (best == null) {
                            target = null;
                        } else {
                            target = (String) best.slots[0];
                            if (queue != null) {
                                queue.removeAllElements();
                            }
                            boolean nullKey = best.key.equals("null");
                            items = naviTable.elements();
                            while (items.hasMoreElements()) {
                                BookmarkItem item = (BookmarkItem) items.nextElement();
                                long stamp = ((Long) item.slots[1]).longValue();
                                int interval = item.maxAge;
                                // An entry joins the request when it has the target URL and the
                                // chosen entry's key field is "null", or it has the same interval,
                                // or it is already due. Each joining entry is stamped now and
                                // queued as key and label for the next startup request.
                                if (!nullKey && item.maxAge != best.maxAge && now - stamp < interval * 1000
                                        || !((String) item.slots[0]).equals((String) best.slots[0])) {
                                    continue;
                                }
                                item.slots[1] = new Long(now);
                                queue.addElement(new Object[]{item.key, item.label});
                            }
                            // While an "init" entry exists, default_us is stamped so that with its
                            // 86400-second interval it falls due again 600000 ms (10 minutes) from
                            // now.
                            if (naviTable.containsKey("init")) {
                                ((BookmarkItem) naviTable.get("default_us")).slots[1] = new Long(now - 86400000L + 600000L);
                            }
                        }
                    }
                    if (target != null) {
                        lastRequestTime = System.currentTimeMillis();
                        String host = target;
                        if (target.startsWith("http://")) {
                            host = target.substring(7);
                        }
                        // freshOnly picks request type 61 in place of 62; the page for that type
                        // is put in mode 1 before loading.
                        int requestType = freshOnly ? 61 : 62;
                        Object[] request = FormUtil.wrapLabel(host, requestType, 5);
                        Page page = FormUtil.pageFor(requestType);
                        page.setMode(1);
                        Object[] call = FormUtil.wrapItem(appContext.getWindow(), null, 2, page);
                        appContext.loadPage(request, call);
                        requestAllowed = true;
                        return true;
                    }
                }
            } catch (Throwable t) {
                requestAllowed = true;
                return false;
            }
            requestAllowed = true;
        }
        return false;
    }

    /**
     * Saves the sidebar as: byte 3, byte count, then per entry an int image length, the image
     * bytes, the menu key and the URL as UTF, and for lp_navi the bytes in naviBytes. Returns
     * false with no sidebar items or on any error. The count is a single byte and restoreStored
     * reads it back signed, so the layout holds at most 127 entries.
     */
    public final boolean storeRecords(byte[] naviBytes) {
        if (appContext.sidebarItems != null && appContext.sidebarItems.size() != 0) {
            ByteArrayOutputStream bos = null;
            DataOutputStream dos = null;
            try {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                dos.writeByte(3);
                int size = appContext.sidebarItems.size();
                dos.writeByte(size);
                for (int i = 0; i < size; i++) {
                    Object[] entry = (Object[]) appContext.sidebarItems.elementAt(i);
                    byte[] image = entry.length > 4 ? (byte[]) entry[4] : null;
                    dos.writeInt(image == null ? 0 : image.length);
                    if (image != null && image.length > 0) {
                        dos.write(image);
                    }
                    String menuKey = entry.length > 3 ? (String) entry[3] : null;
                    String url = (String) entry[0];
                    dos.writeUTF(TextUtil.toWire(menuKey));
                    dos.writeUTF(TextUtil.toWire(url));
                    if (stripScheme(url).equals("lp_navi")) {
                        dos.write(naviBytes);
                    }
                    // Once written, the persisted menu key and image bytes are dropped from the
                    // entry; the stored record now holds them.
                    if (entry.length > 4) {
                        entry[3] = null;
                        entry[4] = null;
                    }
                }
                AppSettings.saveBytes(AppSettings.storeNames[17], bos.toByteArray());
            } catch (Exception e) {
                return false;
            } finally {
                TextUtil.closeOutput(bos);
                TextUtil.closeOutput(dos);
            }
            return true;
        }
        return false;
    }

    /**
     * Serializes page with page.save(dos, true); null when saving throws.
     */
    private static byte[] pageBytes(Page page) {
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            page.save(dos, true);
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            TextUtil.closeOutput(bos);
            TextUtil.closeOutput(dos);
        }
    }

    /**
     * Starts background job 22 with no data.
     */
    public static void startSync() {
        new BackgroundJob(22, null).start();
    }

    /**
     * Deletes the sidebar record that storeRecords writes.
     */
    public static void clearStore() {
        AppSettings.deleteStore(AppSettings.storeNames[17]);
    }

    /**
     * Rebuilds the sidebar and menu from the storeRecords layout. The lp_navi page loads its saved
     * state straight from the same stream right after its entry, which is why those bytes are
     * stored inline. Returns false when the record is missing, empty or does not start with 3, or
     * when reading throws.
     */
    public final boolean restoreStored() {
        DevicePlatform.collectGarbage();
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            byte[] record;
            if ((record = AppSettings.readRecord(AppSettings.storeNames[17])) == null || record.length <= 0
                    || record[0] != 3) {
                return false;
            }
            bis = new ByteArrayInputStream(record);
            dis = new DataInputStream(bis);
            dis.readByte();
            appContext.menu = null;
            appContext.menu = new Menu(10, -124, appContext);
            byte count = dis.readByte();
            for (int i = 0; i < count; i++) {
                int length;
                byte[] image = new byte[length = dis.readInt()];
                if (length > 0) {
                    dis.read(image);
                }
                String menuKey = dis.readUTF();
                String url = dis.readUTF();
                Page page = Page.createWith(2, 4);
                storeEntry(menuKey, url, image, page, false);
                if (stripScheme(url).equals("lp_navi")) {
                    renderEntry(page, url, dis);
                    appContext.refreshPage();
                }
            }
            appContext.commitPage();
        } catch (Throwable t) {
            return false;
        } finally {
            TextUtil.closeInput(bis);
            TextUtil.closeInput(dis);
        }
        return true;
    }

    /**
     * Returns the text after the last ':'; "ext:lp:lp_navi" gives "lp_navi", and a string without
     * ':' comes back whole.
     */
    private static String stripScheme(String url) {
        int pos;
        return url.substring((pos = url.lastIndexOf(':')) == -1 ? 0 : pos + 1, url.length());
    }

    /**
     * Decodes the icon, falling back to icon 29 when decoding throws. The first non-null icon
     * fixes the toolbar height at its height plus 8. The menu item's index is the entry's position
     * in sidebarItems. With persist, the menu key and raw bytes are kept at [3] and [4] for
     * storeRecords.
     */
    private void storeEntry(String menuKey, String url, byte[] data, Page page, boolean persist) {
        Image image;
        try {
            image = TextUtil.decodeImage(data, data.length);
        } catch (Exception e) {
            image = AppSettings.loadIcon(29);
        }
        if (AppContext.toolbarHeight == 0 && image != null) {
            AppContext.toolbarHeight = (byte) (image.getHeight() + 8);
        }
        Object[] entry = persist ? new Object[]{url, image, page, menuKey, data} : new Object[]{url, image, page};
        appContext.sidebarItems.addElement(entry);
        appContext.menu.addItem(menuKey, (byte) (appContext.sidebarItems.size() - 1), null);
    }

    /**
     * Sets up page for a sidebar URL, then fills it either from the table or from a saved stream.
     * Returns the serialized lp_navi page only when it was rendered from table data, and null in
     * every other case.
     */
    private byte[] renderEntry(Page page, String url, DataInputStream in) {
        byte[] naviBytes = null;
        page.setUrl(url);
        page.options |= 4;
        page.enableFlag(9);
        if ("ext:lp:lp_navi".equals(url)) {
            page.enableFlag(14);
        }
        page.setViewport(0, AppContext.toolbarHeight, AppContext.screenWidth, AppContext.contentHeight - AppContext.toolbarHeight);
        page.setSize(AppContext.contentWidth, AppContext.contentHeight - page.offsetY);
        if (in == null) {
            String name = stripScheme(url);
            BookmarkItem query = buildSidebarQuery();
            BookmarkItem item;
            // A missing lp_navi entry falls back to the bundled resource table; other names get no
            // fallback.
            if ((item = PageSession.find(naviTable, name, query)) == null && "lp_navi".equals(name)) {
                ensureSideTable();
                if (sideTable.size() > 0) {
                    BookmarkItem sideQuery = buildSidebarQuery();
                    item = PageSession.find(sideTable, name, sideQuery);
                }
            }
            if (item != null) {
                renderInto(page, item);
                if ("lp_navi".equals(name)) {
                    naviBytes = pageBytes(page);
                    appContext.refreshPage();
                } else if ("lp_favor".equals(name)) {
                    page.setTitle(StringTable.get(6));
                    page.initTreeDefault();
                }
            } else if ("lp_navi".equals(name)) {
                appContext.displayPage(page);
                appContext.refreshPage();
            } else if ("lp_favor".equals(name)) {
                BookmarkPage bookmarks = new BookmarkPage(appContext, null, 4);
                bookmarks.renderBookmarks(page);
                page.setHandler(bookmarks);
            }
            TextUtil.releaseNode(item);
        } else {
            page.load(in, true);
        }
        page.pageFlags |= 1;
        return naviBytes;
    }

    /**
     * Returns true without doing anything when forceReload is set, or when fullLoad is asked for
     * but sidebar items already exist. With fullLoad it rebuilds the sidebar and menu from
     * sl_side_bar (falling back to the resource table). Without it, it re-renders the existing
     * pages other than lp_navi. The result feeds refreshAll's saved flag.
     */
    private final boolean loadSideBar(boolean forceReload, boolean fullLoad) {
        if (!forceReload && (!fullLoad || appContext.sidebarItems == null || appContext.sidebarItems.size() <= 0)) {
            boolean loaded = false;
            byte[] naviBytes = null;
            if (fullLoad) {
                BookmarkItem query = buildCustomQuery();
                BookmarkItem bar;
                if ((bar = PageSession.find(naviTable, "sl_side_bar", query)) == null) {
                    ensureSideTable();
                    if (sideTable.size() > 0) {
                        BookmarkItem sideQuery = buildCustomQuery();
                        bar = PageSession.find(sideTable, "sl_side_bar", sideQuery);
                    }
                }
                if (bar != null) {
                    if (appContext.sidebarItems != null) {
                        appContext.sidebarItems.removeAllElements();
                    } else {
                        appContext.sidebarItems = new Vector();
                    }
                    appContext.menu = null;
                    appContext.menu = new Menu(10, -124, appContext);
                    BookmarkItem node = PageSession.get(bar, 0);
                    do {
                        try {
                            BookmarkItem keyNode = PageSession.get(node, 0);
                            BookmarkItem urlNode = PageSession.get(node, 1);
                            BookmarkItem imageNode = PageSession.get(node, 2);
                            String menuKey = (String) keyNode.value;
                            String url = (String) urlNode.value;
                            byte[] image = (byte[]) imageNode.value;
                            Page page = Page.createWith(2, 4);
                            storeEntry(menuKey, url, image, page, true);
                            byte[] rendered;
                            // Only a table-rendered lp_navi page returns bytes; keeping the last
                            // one both marks success and supplies the data for background job 21.
                            if ((rendered = renderEntry(page, url, (DataInputStream) null)) != null) {
                                naviBytes = rendered;
                                loaded = true;
                            }
                        } catch (Throwable ignored) {
                        }
                        node = node.next;
                    } while (node != null);
                    appContext.commitPage();
                    if (naviBytes != null) {
                        new BackgroundJob(21, naviBytes).start();
                    }
                } else {
                    // With no sidebar data anywhere, clearPage is called and the result stays
                    // false, so refreshAll deletes the stored table.
                    appContext.clearPage();
                }
                TextUtil.releaseNode(bar);
            } else {
                for (int i = 0; i < appContext.sidebarItems.size(); i++) {
                    Object[] entry = (Object[]) appContext.sidebarItems.elementAt(i);
                    String url = (String) entry[0];
                    if (!stripScheme(url).equals("lp_navi")) {
                        Page page = (Page) entry[2];
                        try {
                            renderEntry(page, url, (DataInputStream) null);
                        } catch (Exception ignored) {
                        }
                    }
                }
                loaded = true;
            }
            return loaded;
        }
        return true;
    }

    /**
     * Drops the reslist entry's value before saving and returns what AppSettings.saveEntries
     * reports; false for a missing or empty table.
     */
    private final boolean saveRecords() {
        boolean saved = false;
        if (naviTable != null && !naviTable.isEmpty()) {
            AppContext.notifyEvent(2, null);
            if (naviTable.containsKey("reslist")) {
                ((BookmarkItem) naviTable.get("reslist")).value = null;
            }
            saved = AppSettings.saveEntries(naviTable);
        }
        return saved;
    }

    /**
     * Sets id 1 on every table entry.
     */
    public final void markAllVisible() {
        if (naviTable != null && !naviTable.isEmpty()) {
            Enumeration items = naviTable.elements();
            while (items.hasMoreElements()) {
                ((BookmarkItem) items.nextElement()).id = 1;
            }
        }
    }

    /**
     * Memoizes AppSettings.findItem under "ext:lp:" plus key. A null result is cached too but
     * counts as a miss, so the lookup runs again next time.
     */
    public static BookmarkItem naviItem(String key) {
        Object value;
        if ((value = AppContext.getValue(new StringBuffer().append("ext:lp:").append(key).toString())) == null) {
            value = AppSettings.findItem(key);
            AppContext.putValue(new StringBuffer().append("ext:lp:").append(key).toString(), value);
        }
        return (BookmarkItem) value;
    }

    /**
     * True when the URL's normalized host equals, or ends in "." plus, one of sidebarDomains;
     * false for an empty URL.
     */
    public static final boolean isSafeDomain(String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }
        int length = sidebarDomains.length;
        String host = TextUtil.normalizeHost(url);
        for (int i = 0; i < length; i++) {
            if (hostMatches(host, sidebarDomains[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each listed domain's hash to cacheTable with flag -127; cacheFlag treats that flag as
     * never expiring, whatever expiry time is stored.
     */
    public static void initSafeDomains() {
        String[] domains = {"163.com", "3g.cn", "baidu.com", "easou.com", "google.cn", "ifeng.com",
                "kaixin001.com", "kong.net", "lexun.com", "mop.com", "pp.cn", "qq.com", "renren.com", "shuqi.com",
                "sina.cn", "sina.com.cn", "sohu.com", "soso.com", "taobao.com", "tianya.cn", "tx.com.cn",
                "vendor.example", "vendor-nav.example", "vendor-web.example", "vendor-web-cn.example", "waptw.com",
                "yicha.cn", "google.com.hk"};
        short count = (short) domains.length;
        for (short i = 0; i < count; i++) {
            putCache(new Integer(domains[i].hashCode()), System.currentTimeMillis() + cacheDuration, -127);
        }
    }

    /**
     * Each record starts with a marker byte: 0 is followed by an int key, a long expiry and a flag
     * byte; any other marker carries no data. Reading stops silently at the first error.
     */
    public static void readCache(DataInputStream in) {
        try {
            short count = in.readShort();
            for (short i = 0; i < count; i++) {
                if (in.readByte() == 0) {
                    putCache(new Integer(in.readInt()), in.readLong(), in.readByte());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the entry count, then for each entry marker 0 with the key and the 9 stored bytes, or
     * a bare marker 1 for flag -127. So entries with that flag are never restored by readCache.
     */
    public static void writeCache(DataOutputStream out) throws IOException {
        out.writeShort(cacheTable.size());
        Enumeration keys = cacheTable.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            byte[] entry;
            if ((entry = (byte[]) cacheTable.get(key))[8] != -127) {
                out.writeByte(0);
                out.writeInt(key.intValue());
                out.write(entry);
                continue;
            }
            out.writeByte(1);
        }
    }

    // entry layout: bytes 0-7 expiry time, byte 8 safety flag (-127 = permanent)
    private static void putCache(Object key, long expiry, int flag) {
        byte[] entry = new byte[9];
        entry[8] = (byte) flag;
        TextUtil.writeLongAt(entry, expiry);
        cacheTable.put(key, entry);
    }

    /**
     * Sends the page URL (encoded, twice) and title to the server at safeServers[2] and loads the
     * reply in the current window. Pages with no URL or an "ext:" URL are ignored, and errors are
     * swallowed.
     */
    public static void openMenuPage(Page page) {
        try {
            if (page == null || page.url == null || page.url.startsWith("ext:")) {
                return;
            }
            String encodedUrl = CodeUtil.encode(page.url);
            String[] names = {"web_url", "x_back", "web_name"};
            String[] values = {encodedUrl, encodedUrl, page.getTitle()};
            AppContext ctx = AppContext.getInstance();
            Object[] request = FormUtil.buildRequest(safeServers[2], 1, 0, "UTF-8", null, 0, 0, names, values, null, null, null);
            Page target = FormUtil.pageFor(0);
            Object[] call = FormUtil.wrapForWindow(ctx.getWindow(), 3, target);
            AppContext.getInstance().loadPage(request, call);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 for an empty URL or no host, -1 when the host is unknown or its entry has expired,
     * and otherwise the stored flag. An expired entry is removed on the way, so a URL seen 8 days
     * ago with the default 7-day lifetime gives -1.
     */
    public static int cacheFlag(String url) {
        if (TextUtil.isEmpty(url)) {
            return 0;
        }
        String host;
        if ((host = TextUtil.extractHost(url)) != null && host.length() > 0) {
            Integer key = new Integer(host.substring(1).hashCode());
            Object value;
            if ((value = cacheTable.get(key)) != null) {
                byte[] entry;
                if ((entry = (byte[]) value)[8] == -127 || TextUtil.readLongAt(entry) > System.currentTimeMillis()) {
                    return entry[8];
                }
                cacheTable.remove(key);
            }
            return -1;
        }
        return 0;
    }

    /**
     * Joins label 217 with the label at index (0 to 3); index 0 repeats label 217, and any other
     * index gives "".
     */
    public static String labelFor(int index) {
        String[] labels = {StringTable.get(217), StringTable.get(218), StringTable.get(219), StringTable.get(220)};
        try {
            return TextUtil.concat(labels[0], labels[index]);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a compressed request naming the URL's host (without the first character extractHost
     * returns) and, when given, the referer. There is no header prefix. Returns null when
     * serialization fails, and the tree is released either way.
     */
    public static byte[] buildSafeQuery(String url, String referer) {
        String host = TextUtil.extractHost(url).substring(1);
        BookmarkItem request = new BookmarkItem();
        BookmarkItem headerNode = buildHeaderNode((byte) 2);
        BookmarkItem clientNode = unit(2, (byte) 2, (byte) 12, "webbrowser-java");
        BookmarkItem n3 = unit(3, (byte) 1, (byte) 12, "0");
        BookmarkItem n4 = unit(4, (byte) 2, (byte) 1, new Integer(0));
        BookmarkItem n5 = unit(5, (byte) 1, (byte) 1, new Integer(1066));
        BookmarkItem hostNode = unit(6, (byte) 2, (byte) 12, host);
        BookmarkItem refererNode = TextUtil.notEmpty(referer) ? unit(7, (byte) 1, (byte) 12, referer) : null;
        BookmarkItem n8 = unit(8, (byte) 1, (byte) 12, "");
        request.value = new Object[]{headerNode, clientNode, n3, n4, n5, hostNode, refererNode, n8};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            PageSession.serialize(dos, request);
            return TextUtil.compress(bos.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bos.close();
                dos.close();
            } catch (Exception ignored) {
            }
            TextUtil.releaseNode(request);
        }
    }

    /**
     * Parses a reply that starts with tag byte 141: a skipped byte, an encryption flag byte,
     * another skipped byte and 12 skipped bytes, then the body. The body is decrypted in place
     * when flagged, and its last 2 bytes are left out. The flag at field 1 is cached against the
     * hash of the host at field 3 for cacheDuration. Returns true only when that happens.
     */
    public static boolean readSafeResponse(DataInputStream in) {
        BookmarkItem response = null;
        boolean handled = false;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            int tag = in.readByte() & 0xff;
            if (tag == 141) {
                in.readByte();
                boolean encrypted = in.readByte() == 1;
                in.readByte();
                in.skipBytes(12);
                byte[] body = TextUtil.readAll(in, -1, 512);
                if (encrypted) {
                    TextUtil.decryptInPlace(body);
                }
                bis = new ByteArrayInputStream(body, 0, body.length - 2);
                dis = new DataInputStream(bis);
                BookmarkItem n1 = unit(1, (byte) 2, (byte) 1, null);
                BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, null);
                BookmarkItem n3 = unit(3, (byte) 2, (byte) 12, null);
                BookmarkItem root = new BookmarkItem();
                root.type = 14;
                root.value = new Object[]{n1, n2, n3};
                response = root;
                PageSession.deserialize(dis, response);
                BookmarkItem flagNode;
                // A non-integer flag is stored as -1, and a missing host string as "".
                int flag = (flagNode = PageSession.get(response, 0)).value instanceof Integer
                        ? ((Integer) flagNode.value).intValue() : -1;
                BookmarkItem hostNode;
                String host = (hostNode = PageSession.get(response, 2)).value instanceof String
                        ? (String) hostNode.value : "";
                putCache(new Integer(host.hashCode()), System.currentTimeMillis() + cacheDuration, flag);
                handled = true;
            }
        } catch (Exception e) {
            return handled;
        } finally {
            try {
                dis.close();
                bis.close();
            } catch (Exception ignored) {
            }
            TextUtil.releaseNode(response);
        }
        return handled;
    }

    public static final boolean canAutoOpen(String url) {
        // hourlyCount goes back to 0 once more than 3600000 ms (one hour) have passed since the
        // last reset; dailyCount is not reset here.
        if (System.currentTimeMillis() - lastCounterReset > 3600000L) {
            lastCounterReset = System.currentTimeMillis();
            hourlyCount = 0;
        }
        // All of these must hold: ads enabled, a positive cache lifetime, fewer than 40 this hour
        // and fewer than 3 today, a server at index 0, and a host with no valid cache entry.
        if (AppSettings.adsEnabled && cacheDuration > 0L && hourlyCount < 40 && dailyCount < 3
                && TextUtil.notEmpty(safeServers[0]) && cacheFlag(url) == -1) {
            return true;
        }
        return false;
    }

    /**
     * Applies a style command, adds item type 62 that points at the current node with the next
     * child index and label, closes with a second command, and opens mark 1 with value. The item
     * is one font line plus 7 px tall.
     */
    public static void addMenuItem(Page page, String label, int value) {
        int height = TextUtil.fontHeight(page.encoding) + 7;
        CardPage spec = new CardPage();
        spec.set(42, 100000, (byte) 1);
        spec.set(60, 115, (byte) 16);
        page.applyCommand(spec);
        CardWindow.addItem(page, 62, 100, height,
                new Object[]{page.currentNode, new Integer(page.currentNode.childCount + 1), label, new Byte((byte) 62)});
        CardPage tail = new CardPage();
        tail.set(41, 2000, (byte) 9);
        page.applyCommand(tail);
        page.openMark(1, value);
    }

    /**
     * Adds a type 52 item as wide as the content and one font line plus 8 px tall.
     */
    public static void addHeader(Page page) {
        CardWindow.addItem(page, 52, AppContext.contentWidth, TextUtil.fontHeight(page.encoding) + 8, null);
    }

    /**
     * Adds a built-in block chosen by name, compared without case except for "my_navi", which must
     * match exactly. A null name does nothing. On a popup page, "traffic_stat" adds nothing.
     */
    public static void addSpecialBlock(Page page, String block) {
        if (block == null) {
            return;
        }
        String lower = block.toLowerCase();
        if ("logo_pic".equals(lower)) {
            page.pushEnd();
            Image logo = TextUtil.loadNamedImage("29");
            page.addAnchor(TextUtil.toUrl("ext:li:29"), null, null, logo.getWidth(), logo.getHeight(), 3);
            page.pushEnd();
            return;
        }
        if ("search_box".equals(lower)) {
            addSearchStyle(page);
            CardPage spec = new CardPage();
            spec.set(42, 35000, (byte) 1);
            spec.set(23, 3000, (byte) 1);
            spec.set(60, 115, (byte) 16);
            page.applyCommand(spec);
            // The search item takes three eighths of the content width: 240 px gives 90 px.
            CardWindow.addItem(page, 61, AppContext.contentWidth * 3 >> 3, TextUtil.fontHeight(page.encoding) + 8, null);
            return;
        }
        if ("url_box".equals(lower)) {
            CardPage spec = new CardPage();
            spec.set(42, 62000, (byte) 1);
            spec.set(60, 115, (byte) 16);
            page.applyCommand(spec);
            addHeader(page);
            page.popNode();
            return;
        }
        if ("favor_admin".equals(lower)) {
            BookmarkPage bookmarks = new BookmarkPage(AppContext.getInstance(), null, 4);
            bookmarks.resetSelection();
            bookmarks.renderBookmarks(page);
            page.setHandler(bookmarks);
            return;
        }
        if ("traffic_stat".equals(lower)) {
            if (!page.isPopup()) {
                int lineHeight = TextUtil.fontHeight(page.encoding);
                page.pushText("background-color:#C7CEFA");
                page.refresh();
                page.setCurrentBounds(0, 0, page.viewWidth, lineHeight);
                // Two one-line rows: the label, then "»" and the formatted traffic total, each
                // fitted to the view width.
                page.appendChars(StringTable.get(61).toCharArray());
                page.setLastBounds(0, 0, page.viewWidth, lineHeight);
                page.popNode();
                page.refresh();
                page.setCurrentBounds(0, 0, page.viewWidth, lineHeight);
                page.appendChars("\u00bb".toCharArray());
                page.appendChars(TextUtil.formatSize(AppContext.trafficBytes).toCharArray());
                page.setLastBounds(0, 0, page.viewWidth, lineHeight);
                page.popNode();
                page.pushEnd();
                return;
            }
        } else {
            if ("ver_info".equals(lower)) {
                page.pushEnd();
                StringBuffer buffer = new StringBuffer();
                buffer.append(AppContext.productName).append(" V").append(AppContext.versionName).append(" ").append("JAVA")
                        .append(" pf").append(AppContext.platformLabel).append(" (").append(AppContext.buildTag).append(") ")
                        .append(AppContext.buildName).append(" (Build").append("11071411").append(")");
                page.appendChars(buffer.toString().toCharArray());
                page.pushEnd();
                return;
            }
            if ("my_navi".equals(block)) {
                ShortcutStore.getInstance().writeLayout(page);
            }
        }
    }

    /**
     * Adds a plain row whose text comes from the bits of AppContext.menuState, then closes the
     * page's default tree.
     */
    public static void addFooter(Page page) {
        page.enableDefaults();
        page.addPlainRowNode();
        page.pushEnd();
        addFlagText(page, AppContext.menuState);
        page.pushEnd();
        page.popNode();
        page.closeTreeDefault();
    }

    /**
     * Adds one link row per item, from the last element back to the first. Backgrounds alternate
     * between settings 309 and 308, starting with 309. The title is cut to the view width minus
     * twice markWidth. Type 0 items link with "ext:e:", others with "ext:a:", followed by the
     * label.
     */
    public static void addRows(Page page, Vector rows) {
        if (page != null && rows != null) {
            int index = rows.size();
            int markWidth = TextUtil.countChar(page.encoding, '>');
            int width = page.viewWidth - (markWidth << 1);
            index--;
            int row = 0;
            while (index >= 0) {
                BookmarkItem item = (BookmarkItem) rows.elementAt(index);
                page.pushText(new StringBuffer().append("background-color:#")
                        .append(Integer.toHexString(row % 2 == 0 ? AppSettings.settingsValues[309]
                                : AppSettings.settingsValues[308])).append(";padding:3px 0;").toString());
                page.refresh();
                String title = TextUtil.ellipsize(item.key, width, page.encoding, "...");
                page.appendChars(new char[]{'>'});
                page.addFallback(TextUtil.concat(item.type == 0 ? "ext:e:" : "ext:a:", item.label), null);
                page.pushText(Page.tagName);
                page.appendChars(title.toCharArray());
                page.closeNode();
                page.popNode();
                index--;
                row++;
            }
        }
    }

    /**
     * Only for the name "favoinfo" in any case: adds two link lines, one for "ext:upload_favo" and
     * one for "u:bsd".
     */
    public static void addFavoInfo(Page page, String name) {
        if (name.toLowerCase().equals("favoinfo")) {
            page.addFallback("ext:upload_favo", null);
            page.pushText(Page.tagName);
            page.appendChars(StringTable.get(95).toCharArray());
            page.closeNode();
            page.pushEnd();
            page.addFallback("u:bsd", null);
            page.pushText(Page.tagName);
            page.appendChars(StringTable.get(96).toCharArray());
            page.closeNode();
            page.pushEnd();
        }
    }

    /**
     * Clears the history, finds the named page data in it with the sidebar query shape, and
     * renders the first match. Flag 7 is on only while this runs.
     */
    public final void renderPage(Page page, String name, AppContext ctx) {
        page.enableFlag(7);
        ctx.clearHistory();
        BookmarkItem query = buildSidebarQuery();
        Vector results = PageSession.searchWith(ctx.getHistory(), name, query, ctx);
        BookmarkItem item = null;
        if (results != null && results.size() > 0) {
            item = (BookmarkItem) results.elementAt(0);
        }
        if (item != null) {
            renderInto(page, item);
            TextUtil.releaseNode(item);
        }
        page.disableFlag(7);
    }

    /**
     * The counter item is as wide as the longer screen side, so it spans the screen in either
     * orientation.
     */
    public static void addCounter(Page page, int current, int total) {
        CardWindow.addItem(page, 59, Math.max(AppContext.screenHeight, AppContext.screenWidth),
                TextUtil.fontHeight(page.encoding) + 6, new Object[]{new Integer(current), new Integer(total)});
    }

    /**
     * Applies four spacing settings and then the CardWindow style.
     */
    public static void addSearchStyle(Page page) {
        CardPage spec = new CardPage();
        spec.set(38, 4000, (byte) 9);
        spec.set(41, 2000, (byte) 1);
        spec.set(40, 4000, (byte) 9);
        spec.set(39, 2000, (byte) 1);
        page.applyCommand(spec);
        CardWindow.addStyle(page);
    }

    /**
     * Each set bit adds one text line, in bit order 1, 2, 4, 8, 16, 32: flags 5 add the lines for
     * bits 1 and 4. Bit 1's text is bold.
     */
    public static void addFlagText(Page page, int flags) {
        if (TextUtil.hasBit(flags, 1)) {
            page.pushEnd();
            page.pushText("font-weight:bold;");
            page.appendChars(TextUtil.concat(" ", StringTable.get(69)).toCharArray());
            page.pushEnd();
        }
        if (TextUtil.hasBit(flags, 2)) {
            page.appendChars(TextUtil.join(" ", StringTable.get(111), StringTable.get(113)).toCharArray());
            page.pushEnd();
        }
        if (TextUtil.hasBit(flags, 4)) {
            page.appendChars(TextUtil.join(" ", StringTable.get(4), StringTable.get(114)).toCharArray());
            page.pushEnd();
        }
        if (TextUtil.hasBit(flags, 8)) {
            page.appendChars(TextUtil.join(" ", StringTable.get(25), StringTable.get(115)).toCharArray());
            page.pushEnd();
        }
        if (TextUtil.hasBit(flags, 16)) {
            page.appendChars(TextUtil.concat(" ", StringTable.get(118)).toCharArray());
            page.pushEnd();
        }
        if (TextUtil.hasBit(flags, 32)) {
            page.appendChars(TextUtil.join(" ", StringTable.get(25), StringTable.get(119)).toCharArray());
        }
    }

    /**
     * Records the current node and its last child as the candidate and sets searchState from the
     * name: "normol" (spelled this way) 0, top 1, center 2, bottom 3. Any other value keeps the
     * previous state.
     */
    public static void setVerticalAlign(Page page, String align) {
        page.candidateNode = page.currentNode;
        page.candidateIndex = page.currentNode.childCount - 1;
        if ("normol".equals(align)) {
            page.searchState = 0;
            return;
        }
        if ("top".equals(align)) {
            page.searchState = 1;
            return;
        }
        if ("center".equals(align)) {
            page.searchState = 2;
            return;
        }
        if ("bottom".equals(align)) {
            page.searchState = 3;
        }
    }

    /**
     * Builds the tree with cell width and height, the first image extension and a chain of
     * shortcut names. The name list head is an empty node with the names linked after it. The tree
     * is returned unserialized.
     */
    public final BookmarkItem buildMenuRoot() {
        BookmarkItem root = new BookmarkItem();
        ShortcutStore store = ShortcutStore.getInstance();
        BookmarkItem headerNode = buildHeaderNode((byte) 1);
        BookmarkItem deviceNode = buildDeviceNode((byte) 1);
        BookmarkItem widthNode = unit(3, (byte) 1, (byte) 1, new Integer(store.cellSize[0]));
        BookmarkItem heightNode = unit(4, (byte) 1, (byte) 1, new Integer(store.cellSize[1]));
        BookmarkItem extensionNode = unit(5, (byte) 1, (byte) 12, ShortcutStore.imageExtensions[0]);
        Vector names = store.getNames();
        BookmarkItem nameList = new BookmarkItem();
        appendNames(names.elements(), nameList);
        root.type = 14;
        root.value = new Object[]{headerNode, deviceNode, widthNode, heightNode, extensionNode, nameList};
        return root;
    }

    /**
     * A message whose id (element 1) matches a queued one replaces it in place, keeping the queue
     * order; otherwise it is appended. pendingMessages must already exist, which showBcMessage
     * ensures.
     */
    private void addParam(Object[] message) {
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (((Byte) ((Object[]) pendingMessages.elementAt(i))[1]).byteValue() == ((Byte) message[1]).byteValue()) {
                pendingMessages.setElementAt(message, i);
                return;
            }
        }
        pendingMessages.addElement(message);
    }

    /**
     * True when at least one broadcast message is queued.
     */
    public final boolean hasPendingParams() {
        if (pendingMessages != null && pendingMessages.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows the first queued message in a new or reused window and removes it from the queue. The
     * message's own labels and values become the commands; otherwise the right command continues
     * or closes depending on whether more messages remain. Once the queue is empty, the notice
     * sheet is removed, and in display modes other than 1 a default sheet may be added.
     */
    public final void showPending(boolean reuse) {
        if (!hasPendingParams()) {
            return;
        }
        BookmarkItem item = null;
        try {
            AppContext ctx = AppContext.getInstance();
            CardWindow window;
            if (reuse) {
                (window = ctx.getWindow()).cards.removeAllElements();
            } else {
                window = new CardWindow(ctx, (byte) 12);
            }
            Page page = Page.createWith(2, 4);
            page.addCapability(2);
            Object[] message = null;
            if (hasPendingParams()) {
                message = (Object[]) pendingMessages.elementAt(0);
                pendingMessages.removeElementAt(0);
            }
            if (!hasPendingParams()) {
                if (AppSettings.displayMode == 1) {
                    CardWindow.removeSheet();
                } else {
                    CardWindow.removeSheet();
                    if (AppContext.shownFlag == 0) {
                        CardWindow.addSheetIfAbsent(TextUtil.defaultTitle(), null, 1, 0);
                    }
                }
            }
            item = (BookmarkItem) message[0];
            // The content node is taken out of the message so this method owns it and releases it
            // in finally.
            message[0] = null;
            renderInto(page, item);
            page.options |= 4;
            page.setViewport(0, AppContext.toolbarHeight, AppContext.screenWidth, AppContext.contentHeight - AppContext.toolbarHeight);
            page.setSize(AppContext.contentWidth, AppContext.contentHeight - page.offsetY);
            window.pushCard(page);
            MenuItem left = null;
            String rightLabel = (String) message[4];
            String leftLabel = (String) message[2];
            boolean more = false;
            MenuItem right;
            if (TextUtil.notEmpty(rightLabel)) {
                right = new MenuItem(rightLabel, (short) -53, (String) message[5]);
            } else {
                more = hasPendingParams();
                right = new MenuItem(more ? StringTable.get(380) : StringTable.get(379), more ? (short) -55 : (short) -54);
            }
            if (TextUtil.notEmpty(leftLabel)) {
                left = new MenuItem(leftLabel, (short) -52, (String) message[3]);
            } else if (more) {
                left = new MenuItem(StringTable.get(379), (short) -54);
            }
            window.updateCommands(left, right);
            if (!reuse) {
                ctx.pushWindow(window);
            }
            ctx.saveState();
        } catch (Exception ignored) {
        } finally {
            TextUtil.releaseNode(item);
        }
    }

    /**
     * Only with a non-zero broadcast flag and a bc_msg entry: parses each message into
     * pendingMessages, then vibrates for 1000 ms, plays the info sound, shows a sheet with icon 54
     * and sets bit 8 of pendingFlags. The entry's value is cleared in every case.
     */
    private void showBcMessage() {
        BookmarkItem message = (BookmarkItem) naviTable.get("bc_msg");
        if (AppSettings.broadcastFlag != 0 && message != null) {
            try {
                BookmarkItem query = new BookmarkItem();
                // Field 1 of each message reuses the sidebar query shape, so its content can be
                // rendered later by renderInto.
                BookmarkItem n1 = unit(1, (byte) 2, (byte) 14, buildSidebarQuery().value);
                BookmarkItem n2 = unit(2, (byte) 2, (byte) 1, null);
                BookmarkItem n3 = unit(3, (byte) 1, (byte) 12, null);
                BookmarkItem n4 = unit(4, (byte) 1, (byte) 12, null);
                BookmarkItem n5 = unit(5, (byte) 1, (byte) 12, null);
                BookmarkItem n6 = unit(6, (byte) 1, (byte) 12, null);
                BookmarkItem list = unit(1, (byte) 3, (byte) 14, new Object[]{n1, n2, n3, n4, n5, n6});
                query.type = 14;
                query.value = new Object[]{list};
                Vector results;
                if ((results = PageSession.search(naviTable, "bc_msg", query)) != null && results.size() != 0) {
                    if (pendingMessages == null) {
                        pendingMessages = new Vector();
                    }
                    BookmarkItem root = (BookmarkItem) results.elementAt(0);
                    results.removeAllElements();
                    for (BookmarkItem node = PageSession.get(root, 0); node != null; node = node.next) {
                        Object[] entry = new Object[6];
                        entry[0] = PageSession.get(node, 0);
                        BookmarkItem idNode = PageSession.get(node, 1);
                        // The id is cut to a byte, so ids that differ by 256 replace each other in
                        // addParam.
                        entry[1] = new Byte(((Integer) idNode.value).byteValue());
                        BookmarkItem field = PageSession.get(node, 2);
                        entry[2] = field == null ? null : (String) field.value;
                        field = PageSession.get(node, 3);
                        entry[3] = field == null ? null : (String) field.value;
                        field = PageSession.get(node, 4);
                        entry[4] = field == null ? null : (String) field.value;
                        field = PageSession.get(node, 5);
                        entry[5] = field == null ? null : (String) field.value;
                        addParam(entry);
                    }
                    if (hasPendingParams()) {
                        AppContext.getInstance().display.vibrate(1000);
                        try {
                            AlertType.INFO.playSound(AppContext.getInstance().display);
                        } catch (Exception ignored) {
                        }
                        Image icon = AppSettings.loadIcon(54);
                        if (AppSettings.displayMode == 1) {
                            CardWindow.addSheetIfAbsent(null, icon, 0, 1);
                        } else {
                            CardWindow.removeSheet();
                            CardWindow.addSheetIfAbsent(StringTable.get(394), icon, 0, 1);
                        }
                        appContext.pendingFlags |= 8;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                message.value = null;
            }
        }
    }

    /**
     * True only when the context is not busy, the current window is in mode 0, the broadcast flag
     * is exactly 1 and messages are queued. showBcMessage queues messages for any non-zero flag.
     */
    public final boolean shouldShowPending() {
        AppContext ctx = AppContext.getInstance();
        CardWindow window = ctx.getWindow();
        if (ctx.isBusy()) {
            return false;
        }
        if (window.mode == 0 && AppSettings.broadcastFlag == 1 && hasPendingParams()) {
            return true;
        }
        return false;
    }

    public final void checkPending() {
        if (shouldShowPending()) {
            showPending(false);
        }
    }

    /**
     * Returns element 1 of the selected provider, or null when nothing matches.
     */
    public final String shareTitle() {
        Object[] item;
        if ((item = findShareItem()) != null && item.length > 1) {
            return (String) item[1];
        }
        return null;
    }

    public final Image shareImage() {
        Object[] item;
        if ((item = findShareItem()) == null) {
            return null;
        }
        Object image;
        if ((image = item[2]) != null) {
            return (Image) image;
        }
        return null;
    }

    /**
     * Finds the provider whose name equals selectedShare; null when nothing is selected or the
     * list is empty.
     */
    private final Object[] findShareItem() {
        if (TextUtil.notEmpty(selectedShare) && shareItems != null && shareItems.size() > 0) {
            for (int i = 0; i < shareItems.size(); i++) {
                Object[] item = (Object[]) shareItems.elementAt(i);
                if (selectedShare.equals(item[0])) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * -1 selects the first provider, and other positions wrap: 5 providers and position 7 give
     * index 2.
     */
    public final void selectShareItem(int position) {
        if (shareItems != null && shareItems.size() > 0) {
            int index = position == -1 ? 0 : position % shareItems.size();
            selectedShare = (String) ((Object[]) shareItems.elementAt(index))[0];
        }
    }

    /**
     * Builds the simple share page that posts to weiboIndex. The form holds title, url, content of
     * up to 500 characters, page_content, an optional jpg, png or gif file of at most 1048576
     * bytes, a type choice per share target with selectedFile pre-checked, and a wap flag.
     */
    private Page buildShareForm(String title, String url, String content, String selection, boolean wapLink) {
        Page page = Page.createWith(2, 3);
        page.setMode(1);
        page.addCapability(2);
        page.initTreeDefault();
        page.setTitle(StringTable.get(367));
        page.setUrl("ext:lp:lp_share");
        page.addNote(TextUtil.randomToken(0, 8));
        page.enableDefaults();
        page.pushText("background-color:#D7EEFF;border-bottom-color:#C5E6FA;border-style:0 0 1px;border-width:0 0 1px;margin:0 0 2px; padding:2px 0;");
        page.refresh();
        Image icon = AppSettings.loadIcon(63);
        page.addAnchor(TextUtil.toUrl("ext:li:63"), null, null, icon.getWidth(), icon.getHeight(), 3);
        page.pushText("color:#373737;font-size:small;font-weight:bold;");
        page.appendText(StringTable.get(166));
        page.popNode();
        page.pushEnd();
        page.pushText("background-color:#F7FAFC;border-top-color:#E3ECF1;border-bottom-color:#E3ECF1;border-style:1px 0;border-width:1px 0;padding:5px 0;");
        page.refresh();
        int width = page.viewWidth - 4;
        if (TextUtil.notEmpty(title)) {
            page.appendText(TextUtil.ellipsize(title, width, page.encoding, "..."));
            page.pushEnd();
        }
        if (TextUtil.notEmpty(url)) {
            String shortUrl = TextUtil.ellipsize(url, width, page.encoding, "...");
            page.pushText("color:#1874CD;");
            page.appendText(shortUrl);
        }
        int form = page.addRef(weiboIndex, 1, 1, "UTF-8", null);
        page.addGroup(form, "title", null, title);
        page.addGroup(form, "url", null, url);
        page.addTextRegion(form, "content", null, content, selection, page.encoding, 4, 500, -1, 2, 1, false);
        page.addGroup(form, "page_content", null, null);
        page.addIframe(form, "file", null, null, TextUtil.toUrl(StringTable.get(406)), "jpg,png,gif", 1048576, page.encoding, 0, 8);
        page.popNode();
        page.pushEnd();
        page.pushText("background-color:#D7EEFF;border-bottom-color:#C5E6FA;border-style:0 0 1px;border-width:0 0 1px;margin:0 0 2px; padding:2px 0;");
        page.refresh();
        page.pushText("color:#373737;font-weight:bold;");
        page.appendText(StringTable.get(167));
        page.popNode();
        // Each target's value becomes a "type" option, with its icon bytes and name beside it; the
        // anchor names are "s" plus the index.
        for (int i = 0; i < shareFiles.size(); i++) {
            Object[] target = (Object[]) shareFiles.elementAt(i);
            page.addLink(form, "type", (String) target[1], i == selectedFile);
            page.addAnchor(TextUtil.toUrl(new StringBuffer().append("s").append(i).toString()), null, (byte[]) target[2]);
            page.appendText((String) target[0]);
            page.pushEnd();
        }
        page.addGroup(form, "wap", null, wapLink ? "1" : "0");
        page.closeTreeDefault();
        return page;
    }

    /**
     * Builds the configurable share page that posts to formAction. Its header icon comes from
     * shareFiles[targetIndex], shown at zero size when missing or undecodable. The content falls
     * back to the selection, the file field appears only with allowFile, and the type is a fixed
     * hidden value.
     */
    private Page buildShareFormFull(String title, String url, String content, String selection, boolean wapLink,
            int typeValue, String pageTitle, int targetIndex, int maxLength, String formAction, String linkUrl,
            boolean allowFile, String header, String footer1, String footer2) {
        Page page = Page.createWith(2, 3);
        page.setMode(1);
        page.addCapability(2);
        page.initTreeDefault();
        page.setTitle(pageTitle);
        page.setUrl("ext:lp:lp_share");
        page.addNote(TextUtil.randomToken(0, 8));
        page.enableDefaults();
        page.setTableStyle(3, 14151423);
        page.setTableStyle(13, Page.makeKey(0));
        page.setTableStyle(11, Page.packColor(0, 1));
        page.setTableStyle(18, 12969722);
        page.setTableStyle(9, Page.packColor(0, 2));
        page.setTableStyle(10, Page.packColor(2, 2));
        page.refresh();
        Image image = null;
        byte[] iconUrl = null;
        byte[] iconData = null;
        try {
            Object[] target;
            if ((target = (Object[]) shareFiles.elementAt(targetIndex)) != null) {
                if ((iconData = (byte[]) target[2]) != null) {
                    image = TextUtil.decodeImage(iconData, iconData.length);
                }
                iconUrl = TextUtil.toUrl((String) target[1]);
            }
        } catch (Exception ignored) {
        }
        page.addAnchor(iconUrl, null, iconData, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
        page.setTableStyle(2, 3618615);
        page.appendText(header);
        page.popNode();
        page.pushEnd();
        page.setTableStyle(3, 16251644);
        page.setTableStyle(13, Page.makeKey(1));
        page.setTableStyle(11, Page.packColor(1, 1));
        page.setTableStyle(18, 14937329);
        page.setTableStyle(16, 14937329);
        page.setTableStyle(10, Page.packColor(5, 5));
        page.refresh();
        int form = page.addRef(formAction, 1, 1, "UTF-8", null);
        page.addGroup(form, "title", null, title);
        page.addGroup(form, "url", null, url);
        page.pushEnd();
        page.setTableStyle(2, 255);
        page.setTableStyle(8, 103);
        page.refresh();
        page.addFallback(linkUrl, null);
        page.appendText(StringTable.get(111));
        page.closeNode();
        page.pushEnd();
        page.popNode();
        // Text falls back to the selection only when content is empty, and maxLength limits the
        // field.
        page.addTextRegion(form, "content", null, TextUtil.notEmpty(content) ? content : selection, null, page.encoding,
                4, maxLength, -1, 2, 1, false);
        if (allowFile) {
            page.addIframe(form, "file", null, null, TextUtil.toUrl(StringTable.get(406)), "jpg,png,gif", 1048576, page.encoding, 0, 8);
            page.pushEnd();
        }
        page.popNode();
        page.refresh();
        page.setTableStyle(2, 3618615);
        page.appendText(footer1);
        page.pushEnd();
        page.appendText(footer2);
        page.pushEnd();
        page.popNode();
        page.refresh();
        page.addGroup(form, "type", null, new StringBuffer().append("").append(typeValue).toString());
        page.addGroup(form, "wap", null, wapLink ? "1" : "0");
        page.popNode();
        page.closeTreeDefault();
        return page;
    }

    /**
     * Opens the simple share form: layout -1, no custom title or target, 500 characters and file
     * upload allowed.
     */
    public final void showShare(String title, String url, String content, int shareType) {
        showShareDialog(title, url, content, shareType, -1, null, -1, 500, null, null, true, null, null, null);
    }

    /**
     * Opens a share window when shareFiles exists and there is somewhere to post: weiboIndex when
     * shareType is -1, formAction otherwise. If not, a tip is shown. A null current window or
     * shareType 15 returns without opening anything.
     */
    public final void showShareDialog(String title, String url, String content, int shareType, int layout,
            String pageTitle, int targetIndex, int maxLength, String formAction, String linkUrl, boolean allowFile,
            String header, String footer1, String footer2) {
        if (shareFiles != null && (shareType == -1 ? !TextUtil.isEmpty(weiboIndex) : !TextUtil.isEmpty(formAction))) {
            AppContext ctx = AppContext.getInstance();
            CardWindow window = ctx.getWindow();
            String selection = null;
            if (window == null) {
                return;
            }
            Page page = window.getPage();
            boolean isText = false;
            boolean isLink = false;
            if (shareType != 15) {
                if (TextUtil.notEmpty(url)) {
                    isLink = !CodeUtil.isCode(url);
                    isText = CodeUtil.isText(url)
                            || shareType == 8 && (page.isPopupMenu() || page.isPopupDialog() || page.isPopupPanel());
                }
                // For type 8 with text, the selection is taken. Link text gets a prefilled content
                // (fixed strings for layout -1, title plus URL otherwise). Plain text clears title
                // and url, and with a custom layout also the content and selection.
                if (shareType == 8 && isText) {
                    selection = SelectionController.getInstance().getFullText();
                    if (isLink) {
                        if (layout == -1) {
                            content = new StringBuffer().append(StringTable.get(404)).append(StringTable.get(405)).toString();
                        } else {
                            content = TextUtil.concat(title, new StringBuffer().append(" ").append(url).toString());
                        }
                    } else {
                        if (layout == -1) {
                            content = new StringBuffer().append(StringTable.get(403)).append(StringTable.get(405)).toString();
                        } else {
                            content = null;
                            selection = null;
                        }
                        title = null;
                        url = null;
                    }
                }
                // Both texts are cut to maxLength: 600 characters with a limit of 500 keep the
                // first 500.
                if (TextUtil.notEmpty(content) && content.length() > maxLength) {
                    content = content.substring(0, maxLength);
                }
                if (TextUtil.notEmpty(selection) && selection.length() > maxLength) {
                    selection = selection.substring(0, maxLength);
                }
                Page sharePage;
                if (layout == -1) {
                    sharePage = buildShareForm(title, url, content, selection, isText);
                } else {
                    sharePage = buildShareFormFull(title, url, content, selection, isText, layout, pageTitle,
                            targetIndex, maxLength, formAction, linkUrl, allowFile, header, footer1, footer2);
                }
                CardWindow shareWindow = new CardWindow(ctx, (byte) 13);
                shareWindow.updateCommands(ctx.leftCommand, ctx.rightCommand);
                shareWindow.pushCard(sharePage);
                ctx.pushWindow(shareWindow);
                ctx.saveState();
            }
            return;
        }
        AppContext.getInstance().showTip(StringTable.get(141));
    }

    /**
     * Submits the open share form. Content or a file must be filled in, or a tip is shown. The
     * file data comes from the page's second block list, and a failure there just closes the
     * window. After sending, the window is closed, the page underneath gets a new revision, and
     * bit 2 of pendingFlags is set.
     */
    public final void submitShare() {
        AppContext ctx = AppContext.getInstance();
        CardWindow window = ctx.getWindow();
        Page page = window.getPage();
        String[][] fields = page.nodeIndex.collectAllNames();
        String text = FormUtil.lookupLabel(fields[0], fields[1], "content");
        String file = FormUtil.lookupLabel(fields[0], fields[1], "file");
        if (TextUtil.isEmpty(text) && TextUtil.isEmpty(file)) {
            AppContext.getInstance().showTip(StringTable.get(445));
            return;
        }
        byte[] fileData;
        try {
            fileData = (byte[]) ((Vector) page.blockLists.elementAt(1)).elementAt(0);
        } catch (Exception e) {
            window.dispose();
            return;
        }
        page.nodeIndex.openLink(fileData, ctx, ctx.getWindow());
        window.dispose();
        ctx.getWindow().getPage().revision++;
        appContext.pendingFlags |= 2;
    }

    /**
     * Sets up the parameter tables once; a non-null safeDomains means it is already done, and
     * resetParams clears it to force a rebuild. Defaults are registered first, then saved custom
     * codes are added after them.
     */
    public static synchronized void initParams() {
        if (safeDomains == null) {
            safeDomains = new String[]{".vendor.example", ".vendor-web.example", ".vendor-nav.example"};
            blockedDomains = new String[0];
            wildcard = "*";
            ucPrefix = "$UC";
            cdPrefix = "$CD";
            wildcardList = new String[]{wildcard};
            // Sixteen codes of three characters each, 48 in all; indexOfKey relies on the
            // 3-character spacing.
            codeTemplate = "dn~fr~pf~bi~ve~ss~cp~li~mi~ch~la~bt~bm~pr~pv~nt~";
            paramBuffer = new StringBuffer(32);
            paramEntries = new Vector(12);
            // XOR key for decoding server parameter strings (placeholder)
            xorKey = new int[]{0, 0, 0, 0};
            loadDefaultParams();
            loadParams();
        }
    }

    /**
     * Registers the sixteen built-in codes with values taken from the current context. Codes given
     * wildcardList may go to any host. Codes given null domains have a one-element entry, which
     * matchDomains accepts only for hosts in safeDomains. Calling it again replaces the values in
     * place.
     */
    private static void loadDefaultParams() {
        putParam("dn", TextUtil.toWire(AppContext.dnCode), wildcardList);
        putParam("fr", AppContext.frameworkId, wildcardList);
        putParam("pf", AppContext.platformLabel, wildcardList);
        putParam("bi", AppContext.deviceModel, null);
        putParam("ve", AppContext.versionName, wildcardList);
        putParam("ss", TextUtil.join(Integer.toString(AppContext.screenWidth), "x", Integer.toString(AppContext.screenHeight)), wildcardList);
        putParam("cp", reportUrl, null);
        putParam("li", DevicePlatform.getInstance().cellInfo, null);
        putParam("mi", AppContext.miCode, wildcardList);
        putParam("ch", AppContext.chCode, null);
        putParam("nt", AppSettings.getPlatformCode(), wildcardList);
        putParam("la", AppContext.laCode, wildcardList);
        putParam("bt", AppContext.btCode, null);
        putParam("bm", AppContext.bmCode, null);
        putParam("pr", AppContext.productName, wildcardList);
        putParam("pv", AppContext.pvCode, null);
        // The buffer now starts with the 48 characters of the built-ins, as long as codeTemplate,
        // which saveParams relies on to skip them.
        paramBaseIndex = 16;
    }

    /**
     * Applies the key to the string's bytes, then, for a host in safeDomains, expects
     * "code=...;val=...;chk=...;doms=..." in exactly four parts. The code is stored only when chk
     * equals the hash chained over code, host and "uc_param_str".
     */
    public static void applyParam(String encoded, String host) {
        if (TextUtil.isEmpty(encoded)) {
            return;
        }
        byte[] bytes = TextUtil.charsToBytes(encoded.toCharArray());
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (0xff & bytes[i] ^ xorKey[i % 4]);
        }
        String decoded = TextUtil.bytesToString(bytes);
        String[] parts;
        if (matchDomains(host, safeDomains, 0) && (parts = TextUtil.split(decoded, ";")).length == 4) {
            String codePart = parts[0];
            String valuePart = parts[1];
            String checkPart = parts[2];
            String domainPart = parts[3];
            if (!codePart.startsWith("code=") || !valuePart.startsWith("val=") || !checkPart.startsWith("chk=")
                    || !domainPart.startsWith("doms=")) {
                return;
            }
            String[] domains;
            // A doms part that splits into nothing gives null domains, so the code is then sent
            // only to hosts in safeDomains.
            if ((domains = TextUtil.split(domainPart.substring("doms=".length()), ",")).length == 0) {
                domains = null;
            }
            String code = codePart.substring("code=".length());
            String value = valuePart.substring("val=".length());
            int check = TextUtil.hashWith("uc_param_str", TextUtil.hashWith(host, TextUtil.hashWith(code, 0)));
            if (TextUtil.parseInt(checkPart.substring("chk=".length())) == check) {
                storeParam(code, value, domains);
            }
        }
    }

    /**
     * Stores every code, value and comma-separated domain list from the cp_set_param entry through
     * storeParam, clears the entry's value, and saves the parameter table if any row was
     * processed. A missing entry or result does nothing.
     */
    private static void applyCpParams(Hashtable table) {
        BookmarkItem item = (BookmarkItem) table.get("cp_set_param");
        boolean changed = false;
        if (item != null) {
            try {
                BookmarkItem n1 = unit(1, (byte) 2, (byte) 12, null);
                BookmarkItem n2 = unit(2, (byte) 2, (byte) 12, null);
                BookmarkItem n3 = unit(3, (byte) 1, (byte) 12, null);
                BookmarkItem list = unit(1, (byte) 3, (byte) 14, new Object[]{n1, n2, n3});
                BookmarkItem query = new BookmarkItem();
                query.type = 14;
                query.value = new Object[]{list};
                Vector results = PageSession.search(table, "cp_set_param", query);
                BookmarkItem root = null;
                if (results != null && results.size() > 0) {
                    root = (BookmarkItem) results.elementAt(0);
                }
                if (root == null) {
                    return;
                }
                initParams();
                for (BookmarkItem node = PageSession.get(root, 0); node != null; node = node.next) {
                    storeParam((String) PageSession.get(node, 0).value, (String) PageSession.get(node, 1).value,
                            TextUtil.split((String) PageSession.get(node, 2).value, ","));
                    changed = true;
                }
                TextUtil.releaseNode(root);
                item.value = null;
            } catch (Exception ignored) {
            } finally {
                if (changed) {
                    saveParams();
                }
            }
        }
    }

    /**
     * Accepts only two-character codes that are not among the built-ins; anything else is dropped
     * without notice.
     */
    private static void storeParam(String code, String value, String[] domains) {
        if (code != null && code.length() == 2) {
            // built-in codes cannot be overridden
            if (indexOfKey(code, codeTemplate) == -1) {
                putParam(code, value, domains);
            }
        }
    }

    /**
     * The entry is {value, domains...}. A new code is appended to both paramEntries and
     * paramBuffer so their positions stay aligned; a known code has its entry replaced in place.
     */
    private static void putParam(String code, String value, String[] domains) {
        String[] entry = new String[domains != null ? domains.length + 1 : 1];
        entry[0] = value;
        if (domains != null) {
            System.arraycopy(domains, 0, entry, 1, domains.length);
        }
        int index;
        if ((index = indexOfParam(code)) == -1) {
            paramEntries.addElement(entry);
            paramBuffer.append(code);
            paramBuffer.append('~');
            return;
        }
        paramEntries.setElementAt(entry, index);
    }

    private static int indexOfParam(String code) {
        return indexOfKey(code, paramBuffer.toString());
    }

    /**
     * Finds "xx~" in codes and turns a position on a 3-character boundary into an index: "fr" in
     * "dn~fr~pf~" is at 3, giving 1. A position off the boundary, like "r~" at 4, gives -1, and so
     * does a missing code, since -1 % 3 is -1.
     */
    private static int indexOfKey(String code, String codes) {
        int pos;
        if ((pos = codes.indexOf(new StringBuffer().append(code).append('~').toString())) % 3 != 0) {
            return -1;
        }
        return pos / 3;
    }

    /**
     * Returns the value for a two-letter code when host passes the code's domain list (which
     * starts at element 1), and null otherwise or when the table is empty. For built-in codes the
     * defaults are re-registered from the current context first.
     */
    private static String lookupParam(String code, String host) {
        if (paramEntries != null && !paramEntries.isEmpty() && !TextUtil.isEmpty(code) && code.length() == 2
                && !TextUtil.isEmpty(host)) {
            int index;
            if ((index = indexOfParam(code)) != -1 && index < paramEntries.size()) {
                String[] entry;
                if ((entry = (String[]) paramEntries.elementAt(index)) != null && entry.length != 0) {
                    if (matchDomains(host, entry, 1)) {
                        if (indexOfKey(code, codeTemplate) != -1) {
                            loadDefaultParams();
                        }
                        return entry[0];
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Checks host against domains from index start. A one-element list also matches any host in
     * safeDomains. Besides "*" (any host), the tokens "$UC" and "$CD" stand for safeDomains and
     * blockedDomains, and any other element is a suffix compared through hostMatches. A null or
     * empty list never matches.
     */
    private static boolean matchDomains(String host, String[] domains, int start) {
        if (domains != null && domains.length != 0) {
            if (domains.length == 1 && matchDomains(host, safeDomains, 0)) {
                return true;
            }
            int length = domains.length;
            for (; start < length; start++) {
                String domain;
                if (!TextUtil.isEmpty(domain = domains[start])) {
                    if (domain.equals(wildcard)) {
                        return true;
                    }
                    if (domain.equals(ucPrefix) && matchDomains(host, safeDomains, 0)) {
                        return true;
                    }
                    if (domain.equals(cdPrefix) && matchDomains(host, blockedDomains, 0)) {
                        return true;
                    }
                    if (hostMatches(host, domain)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private static boolean hostMatches(String host, String domain) {
        if (host == null || TextUtil.isEmpty(domain)) {
            return false;
        }
        String name = host.toLowerCase();
        int colon = name.lastIndexOf(':');
        if (colon != -1) {
            // A colon is treated as a port separator only when digits, and nothing else, follow
            // it.
            boolean digits = colon + 1 < name.length();
            for (int i = colon + 1; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i))) {
                    digits = false;
                    break;
                }
            }
            if (digits) {
                name = name.substring(0, colon);
            }
        }
        String suffix = domain.toLowerCase();
        if (suffix.startsWith(".")) {
            suffix = suffix.substring(1);
        }
        if (suffix.length() == 0) {
            return false;
        }
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        return name.equals(suffix) || name.endsWith(new StringBuffer().append('.').append(suffix).toString());
    }

    /**
     * Removes from the query every parameter named by a two-letter code listed after
     * "uc_param_str=". Example: "h?uc_param_str=dnfr&dn=1&fr=2&x=3" becomes
     * "h?uc_param_str=dnfr&x=3". The URL comes back unchanged when the marker is missing or not
     * after the '?'.
     */
    public static String stripUcParam(String url) {
        if (TextUtil.isEmpty(url)) {
            return url;
        }
        String marker = "uc_param_str=";
        int pos = url.indexOf(marker);
        int amp = url.indexOf('&', pos);
        int qmark;
        if ((qmark = url.indexOf('?')) != -1 && qmark <= pos) {
            String[] parts;
            if ((parts = TextUtil.split(url.substring(qmark + 1), "&")) != null && parts.length != 0) {
                String codes;
                int length = (codes = url.substring(pos + marker.length(), amp == -1 ? url.length() : amp)).length();
                int count = parts.length;
                for (int i = 0; i < codes.length() && i + 2 <= length; i += 2) {
                    String field = TextUtil.concat(codes.substring(i, i + 2), "=");
                    for (int j = 0; j < count; j++) {
                        if (TextUtil.notEmpty(parts[j]) && parts[j].startsWith(field)) {
                            parts[j] = null;
                        }
                    }
                }
                StringBuffer result = new StringBuffer();
                result.append(url.substring(0, qmark + 1));
                boolean hasParam = false;
                for (int j = 0; j < count; j++) {
                    if (TextUtil.notEmpty(parts[j])) {
                        result.append(parts[j]);
                        result.append('&');
                        hasParam = true;
                    }
                }
                // The trailing '&' is removed only when at least one parameter was kept.
                if (hasParam) {
                    result.deleteCharAt(result.length() - 1);
                }
                return result.toString();
            }
            return url;
        }
        return url;
    }

    /**
     * For each two-letter code after "uc_param_str=", up to the next '&', looks up the host's
     * value and URL-encodes it. An existing "xx=" has the text up to the next '&' replaced;
     * otherwise "&xx=value" is added. Codes with no allowed value are left out, and the URL is
     * unchanged without the marker after '?'.
     */
    public static String rewriteUcParam(String host, String url) {
        if (TextUtil.isEmpty(url)) {
            return url;
        }
        String marker = "uc_param_str=";
        int pos = url.indexOf(marker);
        int qmark;
        if ((qmark = url.indexOf('?')) != -1 && qmark <= pos) {
            StringBuffer buffer = new StringBuffer(url.length());
            String key = TextUtil.normalizeKey(host);
            int length = url.length();
            buffer.append(url);
            initParams();
            String code;
            for (int i = pos + marker.length(); i < length && i + 2 <= length
                    && (code = url.substring(i, i + 2)).indexOf('&') == -1; i += 2) {
                String value;
                if (!TextUtil.isEmpty(value = CodeUtil.encode(lookupParam(code, key)))) {
                    String field = TextUtil.concat(code, "=");
                    String current;
                    int start;
                    if ((start = (current = buffer.toString()).indexOf(field)) != -1) {
                        int end;
                        if ((end = current.indexOf('&', start)) == -1) {
                            end = current.length();
                        }
                        // start + 3 is just past "xx=", so only the value is replaced and the name
                        // and '=' are kept.
                        buffer.delete(start + 3, end);
                        buffer.insert(start + 3, value);
                    } else {
                        buffer.append('&').append(field).append(value);
                    }
                }
            }
            return buffer.toString();
        }
        return url;
    }

    /**
     * Deletes the saved parameters, clears every parameter field so the one-time guard in
     * initParams lets it run, and rebuilds the tables.
     */
    public static synchronized void resetParams() {
        AppSettings.deleteStore(AppSettings.storeNames[18]);
        safeDomains = null;
        blockedDomains = null;
        wildcard = null;
        ucPrefix = null;
        cdPrefix = null;
        wildcardList = null;
        codeTemplate = null;
        paramBuffer = null;
        xorKey = null;
        if (paramEntries != null) {
            paramEntries.removeAllElements();
            paramEntries = null;
        }
        initParams();
    }

    /**
     * Decrypts the stored record in place (errors ignored), adds its code string to paramBuffer
     * after the built-ins, then reads a short count of entries, each a byte length followed by
     * that many UTF strings. A read error keeps what was read.
     */
    private static synchronized void loadParams() {
        byte[] record;
        if ((record = AppSettings.readRecord(AppSettings.storeNames[18])) != null) {
            try {
                TextUtil.decryptInPlace(record);
            } catch (Exception ignored) {
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(record, 0, record.length);
            DataInputStream dis = new DataInputStream(bis);
            try {
                paramBuffer.append(dis.readUTF());
                short count = dis.readShort();
                for (int i = 0; i < count; i++) {
                    byte length;
                    String[] entry = new String[length = dis.readByte()];
                    for (int j = 0; j < length; j++) {
                        entry[j] = dis.readUTF();
                    }
                    paramEntries.addElement(entry);
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    dis.close();
                } catch (IOException ignored) {
                }
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Saves only the custom part: the code string after the built-in 48 characters, then the
     * number of entries past paramBaseIndex, each as a length byte and UTF strings (a null entry
     * as length 0). The record is compressed before it is stored.
     */
    public static synchronized void saveParams() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            int templateLength = codeTemplate.length();
            dos.writeUTF(paramBuffer.toString().substring(templateLength));
            int size = paramEntries.size();
            dos.writeShort(size - paramBaseIndex);
            for (int i = paramBaseIndex; i < size; i++) {
                String[] entry;
                if ((entry = (String[]) paramEntries.elementAt(i)) == null) {
                    dos.writeByte(0);
                } else {
                    dos.writeByte(entry.length);
                    for (int j = 0; j < entry.length; j++) {
                        dos.writeUTF(TextUtil.toWire(entry[j]));
                    }
                }
            }
            byte[] record = TextUtil.compress(bos.toByteArray());
            AppSettings.saveBytes(AppSettings.storeNames[18], record);
        } catch (Exception ignored) {
        } finally {
            try {
                dos.close();
            } catch (IOException ignored) {
            }
            try {
                bos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads model, channel, bt and bm codes. The three codes are always applied, but the model
     * only when neither the stored nor the current model is "6500". Returns true only when the
     * model was replaced.
     */
    public static boolean loadAccount() {
        boolean changed = false;
        byte[] record;
        if ((record = AppSettings.readRecord(AppSettings.storeNames[20])) != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bis);
            try {
                String model = dis.readUTF();
                AppContext.chCode = dis.readUTF();
                AppContext.btCode = dis.readUTF();
                AppContext.bmCode = dis.readUTF();
                if (!"6500".equals(model) && !"6500".equals(AppContext.deviceModel)) {
                    AppContext.deviceModel = model;
                    changed = true;
                }
            } catch (Exception e) {
                return changed;
            } finally {
                TextUtil.closeInput(bis);
                TextUtil.closeInput(dis);
            }
        }
        return changed;
    }

    /**
     * Writes the same four fields in the order loadAccount reads them; the three codes go through
     * TextUtil.toWire.
     */
    public static void saveAccount() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeUTF(AppContext.deviceModel);
            dos.writeUTF(TextUtil.toWire(AppContext.chCode));
            dos.writeUTF(TextUtil.toWire(AppContext.btCode));
            dos.writeUTF(TextUtil.toWire(AppContext.bmCode));
            AppSettings.saveBytes(AppSettings.storeNames[20], bos.toByteArray());
        } catch (Exception ignored) {
        } finally {
            TextUtil.closeOutput(bos);
            TextUtil.closeOutput(dos);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails as an
     * Error.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Starting values for all statics, run by the static initializer: the 7-day cache lifetime
     * (604800000 ms), csiMaxAd 5 to match the cap in applyUcParams, and an empty parameter table
     * that initParams builds on first use. The hourly counter starts from load time.
     */
    public static void cinitclone() {
        clientTag = "";
        reportUrl = "";
        dataFlag = 0;
        defaultUrl = "";
        csiPrefix = "";
        csiMaxAd = 5;
        downloadFlag = 1;
        adviseMenu = "http://feedback.vendor.example/feedback/index/index?instance=VN";
        cachedItem = null;
        cacheTime = 0L;
        pendingNavOpen = false;
        lastVersion = "";
        defaultScheme = "file|mdisk://";
        sidebarDomains = new String[]{"vendor.example", "vendor-nav.example", "vendor-web.example"};
        cacheTable = new Hashtable(32);
        cacheDuration = 604800000L;
        safeServers = new String[]{"http://test.vendor-web.example:8020/security/urlsafe/process",
                "http://test.vendor-web.example:8030/security/downsafe/pre_scan",
                "http://test.vendor-web.example:8020/security/report/report_url",
                "http://test.vendor-web.example:8020/security/evaluate/discuss"};
        lastCounterReset = System.currentTimeMillis();
        hourlyCount = 0;
        dailyCount = 0;
        safeDomains = null;
        blockedDomains = null;
        wildcard = null;
        ucPrefix = null;
        cdPrefix = null;
        wildcardList = null;
        codeTemplate = null;
        paramBaseIndex = 0;
        paramBuffer = null;
        paramEntries = null;
        xorKey = null;
    }

    /**
     * Sets every static field to null or zero. Methods that read cacheTable, sidebarDomains or
     * safeServers need cinitclone to run again before they can be used.
     */
    public static void clears() {
        clientTag = null;
        reportUrl = null;
        dataFlag = 0;
        defaultUrl = null;
        csiPrefix = null;
        csiMaxAd = 0;
        downloadFlag = 0;
        adviseMenu = null;
        cachedItem = null;
        cacheTime = 0L;
        pendingNavOpen = false;
        lastVersion = null;
        defaultScheme = null;
        sidebarDomains = null;
        acceptMark = null;
        cacheTable = null;
        cacheDuration = 0L;
        safeServers = null;
        lastCounterReset = 0L;
        hourlyCount = 0;
        dailyCount = 0;
        weiboIndex = null;
        snsPostUrl = null;
        snsAccountUrl = null;
        safeDomains = null;
        blockedDomains = null;
        wildcard = null;
        ucPrefix = null;
        cdPrefix = null;
        wildcardList = null;
        codeTemplate = null;
        paramBaseIndex = 0;
        paramBuffer = null;
        paramEntries = null;
        xorKey = null;
        clModal = null;
    }
}
