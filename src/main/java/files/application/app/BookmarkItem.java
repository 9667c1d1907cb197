package files.application.app;

/**
 * Tree node linked through parent, sibling and first/last child, with links set by callers.
 * Numeric fields start at -1 and expanded starts true.
 */
public final class BookmarkItem {

    public short code = -1;

    /**
     * Payload of a navi protocol node or navi entry: Object[] of child nodes, byte[], String,
     * Integer or null.
     */
    public Object value = null;

    public BookmarkItem parent = null;//父节点
    public BookmarkItem sibling = null;//兄弟节点
    public BookmarkItem firstChild = null;//第一个孩子节点
    public BookmarkItem lastChild = null;//最后一个孩子节点

    public String title = null;
    public String subtitle = null;
    public byte depth = -1;
    public byte flags = -1;
    public Object content = null;

    public Object[] children = null;
    public int childCount = 0;

    public boolean expanded = true;
    public short minX = -1;
    public short minY = -1;
    public short maxX = -1;
    public short maxY = -1;

    // Bookmark records (BookmarkPage).
    public short id = -1;
    public short parentId = -1;
    public String name = null;
    public String url = null;

    // Navi protocol nodes and navi-table entries (NaviManager, PageSession, AppSettings).
    public byte mode = -1;
    public byte type = -1;
    public BookmarkItem next = null;
    public String key = null;
    public String label = null;
    public int maxAge = -1;
    public Object[] slots = null;
    public boolean matched = false;

}
