package files.application.app;

/**
 * Tree node linked through parent, sibling and first/last child, with links set by callers.
 * Numeric fields start at -1 and expanded starts true.
 */
public final class BookmarkItem {

    public short code = -1;

    public short value = -1;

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

}
