/*
 * Handles form fields, focus movement and scrolling for a single Page, and turns form blocks into
 * request arrays for navigation. Field values live in page.lines as two-slot char arrays (the
 * original value, and an edited value or null), found through attribute 24 of an element. Every
 * element is a byte array whose byte 0 is its type, and that type picks the behaviour in activate,
 * dispatchAction, readText and collectInto. Focus code walks the layout tree with findNextFrom,
 * which resumes from a node/index pair and writes the hit back into it, then updates
 * page.cursorNode, cursorIndex and the scroll offsets through scrollPixels. openLink builds a
 * 14-slot request with describe and may prefix its URL with a remember prompt based on the static
 * entries vector, which serializeEntries and loadEntries persist. The static initializer creates
 * entries, and after clears it stays null until cinitclone runs again.
 */
package app.html;

import b.Static;
import files.application.app.AppSettings;
import files.application.app.DownloadManager;
import files.application.app.PhotoCapture;
import files.application.app.ShortcutStore;
import files.application.app.StringTable;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.TextInput;
import cn.uc.application.navi.NaviManager;
import app.cookie.BufferConfig;
import browser.platform.DevicePlatform;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Instance methods work on the page passed to the constructor, reading and writing its public
 * fields (cursor, scroll offsets, lines, blockLists) directly, so changes show on that page at
 * once. The page also supplies the lookup tables (nameTable, emptyTable, idTable and others) used
 * to read element fields.
 */
public final class FormUtil {
    /**
     * Set once by the constructor without a null check; nearly every instance method dereferences
     * it.
     */
    private Page page = null;
    /** Remembered form values: two chars URL hash, two chars field name hash, then the value. */
    private static Vector entries;
    public int status = 0;
    /** hashPath of the form's address (set by Page.addData), the key of the remembered values. */
    public int urlHash = 0;

    static {
        // Runs once when the class loads: it passes 34 to Static.regClass and then creates the
        // entries vector, so the static lookup and persistence methods work before any FormUtil
        // instance exists.
        Static.regClass(34);
        cinitclone();
    }

    public FormUtil(final Page page) {
        this.page = page;
    }

    /**
     * Linear search of page.nameBytes, comparing bytes with TextUtil.bytesEqual; returns the first
     * matching index or -1. On a match the value is stored only when the slot at that index is
     * still null, so an existing value is never overwritten here. nameBytes and valueBytes are
     * treated as parallel vectors of the same length; a shorter valueBytes makes elementAt throw.
     */
    public final int findKeyIndex(final byte[] key, final byte[] value) {
        final int count = this.page.nameBytes.size();
        for (int index = 0; index < count; ++index) {
            if (TextUtil.bytesEqual(key, (byte[]) this.page.nameBytes.elementAt(index))) {
                if (this.page.valueBytes.elementAt(index) == null) {
                    this.page.valueBytes.setElementAt(value, index);
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * An out-of-range or negative index, or a null vector, is ignored silently rather than
     * throwing.
     */
    public final void setValueAt(final int index, final byte[] value) {
        if (this.page.valueBytes == null || index < 0 || index >= this.page.valueBytes.size()) {
            return;
        }
        this.page.valueBytes.setElementAt(value, index);
    }

    /**
     * Same silent bounds check as setValueAt, applied to the name vector.
     */
    public final void setKeyAt(final int index, final byte[] key) {
        if (this.page.nameBytes == null || index < 0 || index >= this.page.nameBytes.size()) {
            return;
        }
        this.page.nameBytes.setElementAt(key, index);
    }

    /**
     * Appends to both vectors together so they stay parallel, and the new pair's index is the last
     * one. Example: with three names stored, a new key lands at index 3 and 3 is returned. When
     * the key already exists, findKeyIndex may have filled its null value with this one.
     */
    public final int addOrFindKey(final byte[] key, final byte[] value) {
        final int found = this.findKeyIndex(key, value);
        if (found == -1) {
            this.page.nameBytes.addElement(key);
            this.page.valueBytes.addElement(value);
            return this.page.nameBytes.size() - 1;
        }
        return found;
    }

    /**
     * Decodes the bytes in the value slot into an Image, or returns null for an empty slot. The
     * index is not range-checked, so Vector.elementAt throws for a bad index.
     */
    public final Image getImage(final int index) {
        final byte[] data = (byte[]) this.page.valueBytes.elementAt(index);
        if (data == null) {
            return null;
        }
        return TextUtil.createImage(data, data.length);
    }

    /**
     * Forward, unclipped search. nodes and indices are read as the starting point and overwritten
     * with the hit.
     */
    public final byte[] findNext(final LayoutBox start, final long typeMask, final LayoutBox[] nodes, final int[] indices) {
        return this.findNextFrom(start, typeMask, null, nodes, indices, 1);
    }

    /**
     * The search starts one step past indices[0], except that a backward search from -1 (before
     * the first child) starts at the last child. Example: for a node with 5 children, forward from
     * -1 starts at 0, backward from -1 at 4, and backward from 3 at 2. The hit is written back
     * into nodes[0] and indices[0], so repeated calls with the same arrays iterate until null.
     * start is the node at which climbing stops, and it is checked only before the first climb.
     */
    public final byte[] findNextFrom(final LayoutBox start, final long typeMask, final int[] clip, final LayoutBox[] nodes, final int[] indices, final int step) {
        if (nodes == null || nodes[0] == null || indices == null) {
            return null;
        }
        return this.searchNode(nodes[0], (indices[0] == -1 && step == -1) ? (nodes[0].childCount - 1) : (indices[0] + step), typeMask, clip, start, null, nodes, indices, step);
    }

    /**
     * Walks the layout tree from the given position in the step direction and returns the first
     * element whose type bit is set in typeMask, climbing to the parents when a box is exhausted.
     */
    private byte[] searchNode(LayoutBox node, int index, final long typeMask, final int[] clip, LayoutBox top, final LayoutBox skip, final LayoutBox[] nodes, final int[] indices, final int step) {
        while (true) {
            // Recomputed on every pass. The callers here pass 1 or -1; any value other than 1
            // walks backward one child at a time.
            final boolean forward = step == 1;
            byte[] found = null;
            final int[] offset = new int[2];
            // With a clip rectangle, clip[0] and clip[1] are shifted into this node's local
            // coordinates by subtracting the node's offset. When top is the page root the offset
            // comes from Page.computeBounds; otherwise it comes from packed field 1 of the
            // parent's entry for this node (high part for x, low part for y).
            if (clip != null && node != this.page.rootNode) {
                final byte[] header = Page.nodeBytes(node.parent, node.parent.indexOfChild(node));
                if (top == this.page.rootNode) {
                    Page.computeBounds(top, node.parent, header, offset);
                }
                else {
                    offset[0] = LayoutBox.getPackedHigh(header, 1);
                    offset[1] = LayoutBox.getPackedLow(header, 1);
                }
                clip[0] -= offset[0];
                clip[1] -= offset[1];
                found = null;
            }
            // Scans children in the step direction while the index stays in range. A start index
            // outside the range skips straight to the climb.
            while (index <= node.childCount - 1 && index >= 0) {
                // The skip child is never matched. With a clip, children that fail the
                // isInViewport test are neither matched nor descended into.
                if (node.children[index] != skip && (clip == null || this.page.isInViewport(node, index, clip[0], clip[1], clip[2], clip[3], 1))) {
                    found = Page.nodeBytes(node, index);
                    // Type test: byte 0 of the element selects one bit of typeMask. Example: a
                    // type-25 element matches only when bit 25 (33554432L) is set, which is the
                    // mask processCommands uses.
                    if ((1L << found[0] & typeMask) != 0L) {
                        nodes[0] = node;
                        indices[0] = index;
                        break;
                    }
                    // Descends depth-first into child boxes, starting at their first child going
                    // forward or their last going backward. The exception is a type-25 element
                    // whose flagMask field 1 has bit 1 set; processCommands sets that field to 1
                    // for hide and 0 for show, so hidden sections are skipped. The recursive call
                    // uses the child as its top, so it never climbs out on its own.
                    if (node.children[index] instanceof LayoutBox && (found[0] != 25 || (LayoutBox.indexOfField(found, Page.flagMask, 1) & 1) == 0)
                            && (found = this.searchNode((LayoutBox) node.children[index], (step == 1) ? 0 : (((LayoutBox) node.children[index]).childCount - 1), typeMask, clip,
                            (LayoutBox) node.children[index], skip, nodes, indices, step)) != null) {
                        break;
                    }
                    // A non-matching element leaves found null, so the climb below runs only when
                    // the whole scan failed.
                    found = null;
                }
                if (forward) {
                    ++index;
                }
                else {
                    --index;
                }
            }
            // Restores clip to the parent's coordinates before returning or climbing, so the
            // caller's array ends with its original values.
            if (clip != null && node != this.page.rootNode) {
                clip[0] += offset[0];
                clip[1] += offset[1];
            }
            if (found != null) {
                return found;
            }
            // When this node is exhausted and is not the top, the walk continues in the parent at
            // the sibling after (or before) this node. From then on top is the root, so the climb
            // may run all the way up.
            if (node != top && node.parent != null) {
                final int next = node.parent.indexOfChild(node) + ((step == 1) ? 1 : -1);
                final LayoutBox parent = node.parent;
                top = this.page.rootNode;
                index = next;
                node = parent;
                continue;
            }
            // Null means nothing matched between the start position and the end of the tree in
            // this direction.
            return null;
        }
    }

    /**
     * Scrolls by whole screens, less one text line of overlap, on each axis. Example: with
     * viewHeight 300 and a 20-pixel font, rows 1 scrolls 280 pixels down; negative counts scroll
     * up or left. Returns whether the offset changed.
     */
    public final boolean scrollByCells(final int columns, final int rows) {
        final int lineHeight = TextUtil.fontHeight(this.page.encoding);
        return this.scrollPixels(columns * (this.page.viewWidth - lineHeight), rows * (this.page.viewHeight - lineHeight), false);
    }

    /**
     * Chooses between the two ends of a page taller than the view by comparing viewTop with half
     * the scroll range; "layoutHeight - viewHeight >> 1" parses as (layoutHeight - viewHeight) /
     * 2. Example: layoutHeight 1000 and viewHeight 200 give a midpoint of 400. viewTop 500 passes
     * 0 - contentTop to hasEntry, while viewTop 100 passes the distance from contentTop to 800.
     */
    public final void snapToEdge() {
        if (this.page.layoutHeight <= this.page.viewHeight) {
            return;
        }
        if (this.page.viewTop >= this.page.layoutHeight - this.page.viewHeight >> 1) {
            this.page.hasEntry(0, 0 - this.page.contentTop);
            return;
        }
        this.page.hasEntry(0, this.page.layoutHeight - this.page.viewHeight - this.page.contentTop);
    }

    /**
     * Converts an absolute content position into a delta. Passing relayout true means the return
     * value reports whether originY moved, not whether contentLeft or contentTop changed.
     */
    public final boolean scrollTo(final int x, final int y) {
        return this.scrollPixels(x - this.page.contentLeft, y - this.page.contentTop, true);
    }

    public final boolean scrollBy(final int dx, final int dy) {
        return this.scrollPixels(dx, dy, false);
    }

    /**
     * Clamps each axis to [0, content size - view size]. The upper clamp runs first, so when the
     * content is smaller than the view the lower clamp wins. Example: zoomWidth 200 and viewWidth
     * 240 give maxLeft -40, which then becomes 0.
     */
    private boolean scrollPixels(final int dx, final int dy, final boolean relayout) {
        final short oldLeft = this.page.contentLeft;
        final int oldTop = this.page.contentTop;
        this.page.contentLeft += dx;
        final short viewWidth = this.page.viewWidth;
        final short maxLeft = (short) (this.page.zoomWidth - viewWidth);
        if (this.page.contentLeft > maxLeft) {
            this.page.contentLeft = maxLeft;
        }
        if (this.page.contentLeft < 0) {
            this.page.contentLeft = 0;
        }
        final int topBefore = this.page.contentTop;
        this.page.contentTop += dy;
        final short viewHeight = this.page.viewHeight;
        final int maxTop = this.page.layoutHeight - viewHeight;
        if (this.page.contentTop > maxTop) {
            this.page.contentTop = maxTop;
        }
        if (this.page.contentTop < 0) {
            this.page.contentTop = 0;
        }
        // The relayout path compares the new top with originX and the unscaled view height. Above
        // that window it shifts originY up by the scroll distance, below it shifts originY down,
        // and inside it passes 0, so adjustOffset reports no change. Example: a 50-pixel scroll
        // with contentTop at or above originX calls adjustOffset(-50).
        if (relayout) {
            final int delta = this.page.contentTop - topBefore;
            boolean changed;
            if (this.page.needsRelayout()) {
                final int unscaleHeight = this.page.unscaleHeight(this.page.viewHeight);
                final int bottom = this.page.contentTop + this.page.viewHeight;
                final int abs = Math.abs(delta);
                int shift = 0;
                if (this.page.contentTop <= this.page.originX) {
                    shift = 0 - abs;
                }
                else if (bottom > this.page.originX + unscaleHeight) {
                    shift = abs;
                }
                changed = this.adjustOffset(shift);
            }
            else {
                changed = false;
            }
            return changed;
        }
        // Non-relayout callers learn whether the view actually moved. A scroll already at its
        // limit returns false, which moveFocus relies on when nothing is left to focus.
        return oldLeft != this.page.contentLeft || oldTop != this.page.contentTop;
    }

    /**
     * Moves the focus to the next focusable element in tree order (direction 1) or the previous
     * one (-1). Mode 0 takes the first one found past the start. Mode 1 keeps going to the
     * candidate whose left edge is nearest horizontally to the current element, like moving within
     * a column. Returns 2 after scrolling or wrapping, 32 when the focus changed in view or was
     * cleared because nothing is left backwards, and 36 when the new or previous focus is type 54.
     * state[0] carries flags between calls.
     */
    public final int moveFocus(final int direction, final int mode, final int[] state) {
        final LayoutBox[] nodes = new LayoutBox[1];
        final int[] indices = new int[1];
        boolean wrapped = false;
        boolean jumped = false;
        final int[] bounds = new int[4];
        // passes counts the elements visited. An element is accepted only once passes exceeds 1,
        // which keeps the current focus itself from being chosen again.
        int passes = 0;
        byte[] item;
        // With an existing focus the walk starts from it. Otherwise it starts from the first
        // focusable element in the given direction, which already counts as one pass.
        if (this.page.cursorNode != null && this.page.cursorIndex != -1) {
            nodes[0] = this.page.cursorNode;
            indices[0] = this.page.cursorIndex;
            item = (byte[]) nodes[0].children[indices[0]];
        }
        else {
            nodes[0] = this.page.rootNode;
            indices[0] = -1;
            item = this.findNextFrom(this.page.rootNode, -291045125096578320L, null, nodes, indices, direction);
            passes = 1;
        }
        // The viewport test below leaves out a strip the size of one line (capped by the element's
        // own box height) minus one pixel: at the top when moving forward, at the bottom when
        // moving backward. An element barely inside the view therefore counts as outside. Example:
        // a box height of 30 and a font height of 16 give a 15-pixel strip.
        int margin = 0;
        if (item != null) {
            final Vector boxes = this.page.collectChildren(nodes[0], indices[0], 1);
            if (boxes.size() > 0) {
                margin = Math.min(LayoutBox.getPackedLow((byte[]) boxes.elementAt(0), 5), TextUtil.fontHeight(this.page.encoding)) - 1;
            }
        }
        final boolean outside = !this.page.isInViewport(nodes[0], indices[0], this.page.viewLeft, this.page.viewTop + ((direction == 1) ? margin : 0), this.page.viewWidth, this.page.viewHeight - margin, 0);
        // When the start element is missing or off screen, the walk restarts among elements in the
        // visible rectangle. keepStart keeps the old position when it already lies behind the view
        // in the direction of travel (top above the view going forward, bottom below it going
        // backward), so the walk continues after it instead of from the root.
        if (item == null || outside) {
            passes = 2;
            boolean keepStart = false;
            if (item != null) {
                final Vector boxes = this.page.collectChildren(nodes[0], indices[0], 1);
                if (boxes.size() > 0) {
                    final byte[] box = (byte[]) boxes.elementAt(0);
                    this.page.nodeBounds(nodes[0], box, bounds);
                    bounds[3] = LayoutBox.getPackedLow(box, 5);
                    if ((bounds[1] <= this.page.viewTop && direction == 1) || (direction == -1 && bounds[1] + bounds[3] >= this.page.viewTop + this.page.viewHeight)) {
                        keepStart = true;
                    }
                }
            }
            if (!keepStart) {
                nodes[0] = this.page.rootNode;
                indices[0] = -1;
            }
            int min;
            // The clipped search repeats until a hit passes the inset viewport test (inset by the
            // smaller of box height and font height) or nothing visible is left.
            do {
                item = this.findNextFrom(this.page.rootNode, -291045125096578320L, new int[] { this.page.viewLeft, this.page.viewTop, this.page.viewWidth, this.page.viewHeight }, nodes, indices, direction);
                if (item == null) {
                    break;
                }
                final byte[] box = (byte[]) this.page.collectChildren(nodes[0], indices[0], 1).elementAt(0);
                min = Math.min(LayoutBox.getPackedLow(box, 5), TextUtil.fontHeight(this.page.encoding));
            } while (!this.page.isInViewport(nodes[0], indices[0], this.page.viewLeft, this.page.viewTop + ((direction == 1) ? min : 0), this.page.viewWidth, this.page.viewHeight - min, 0));
        }
        else {
            // The in-view start element becomes pass 1 (or 2 when it came from the initial
            // search), so the loop below still skips an existing focus.
            ++passes;
        }
        int anchorY = 0;
        int anchorX = 0;
        // Mode 1 anchors at the focused element's left edge, and at its bottom edge going forward
        // or its top edge going backward.
        if (mode == 1 && item != null) {
            final Vector boxes = this.page.collectChildren(nodes[0], indices[0], 1);
            if (boxes.size() > 0) {
                final byte[] box = (byte[]) boxes.elementAt(0);
                this.page.nodeBounds(nodes[0], box, bounds);
                bounds[3] = LayoutBox.getPackedLow(box, 5);
                anchorY = bounds[1] + ((direction == 1) ? bounds[3] : 0);
                anchorX = bounds[0];
            }
        }
        int bestIndex = -1;
        LayoutBox bestNode = null;
        int bestY = -1;
        int bestDistance = -1;
        // Walks element by element. Each focusable element with a layout box becomes a candidate
        // once passes exceeds 1.
        while (true) {
            if (item != null) {
                // Only focusable elements that have layout boxes and come after the starting one
                // (passes > 1) can stop the walk.
                if (passes > 1 && Page.isFocusableType(item[0]) && this.page.collectChildren(nodes[0], indices[0], 1).size() > 0) {
                    // Mode 0, or the first element after a wrap to the other end, takes the
                    // candidate at once.
                    if (mode == 0 || wrapped) {
                        break;
                    }
                    final Vector boxes = this.page.collectChildren(nodes[0], indices[0], 1);
                    if (boxes.size() <= 0) {
                        break;
                    }
                    final byte[] box = (byte[]) boxes.elementAt(0);
                    this.page.nodeBounds(nodes[0], box, bounds);
                    bounds[3] = LayoutBox.getPackedLow(box, 5);
                    final int x = bounds[0];
                    final int y = (direction == 1) ? bounds[1] : (bounds[1] + bounds[3]);
                    // Mode 1 considers only candidates beyond the anchor line. A horizontal
                    // distance under 5 pixels is taken at once. Otherwise the best so far is kept
                    // until the row changes or the distance stops shrinking, and then the best is
                    // restored. Example: an anchor at x 100 and next-row candidates at x 40, 90
                    // and 160 give distances 60, 10 and 60; the third does not improve, so the one
                    // at x 90 is chosen.
                    if ((y >= anchorY && direction == 1) || (y < anchorY && direction == -1)) {
                        final int distance = Math.abs(x - anchorX);
                        if (distance < 5) {
                            break;
                        }
                        if ((y != bestY && bestY != -1) || (distance >= bestDistance && bestDistance != -1)) {
                            indices[0] = bestIndex;
                            nodes[0] = bestNode;
                            item = (byte[]) nodes[0].children[indices[0]];
                            break;
                        }
                        bestDistance = distance;
                        bestY = y;
                        bestIndex = indices[0];
                        bestNode = nodes[0];
                    }
                }
                // After testing, a box element is entered by making it the node with index -1, so
                // the next search starts at its first (or last) child.
                if (nodes[0].children[indices[0]] instanceof LayoutBox) {
                    nodes[0] = (LayoutBox) nodes[0].children[indices[0]];
                    indices[0] = -1;
                }
                item = this.findNextFrom(this.page.rootNode, -291045125096578320L, null, nodes, indices, direction);
                ++passes;
                wrapped = false;
                // When page flag 8 is set, nothing further is found, and the view already touches
                // the top (going backward) or the bottom (going forward), the view scrolls to the
                // opposite end and the walk restarts from the root. jumped makes the method return
                // 2 with that element focused.
                if (((this.page.viewTop == 0 && direction == -1) || (this.page.viewTop + this.page.viewHeight >= this.page.layoutHeight && direction == 1)) && item == null && this.page.hasFlag(8)) {
                    // Going backward it scrolls by layoutHeight - viewHeight - contentTop to reach
                    // the bottom; going forward it scrolls by -contentTop to reach the top.
                    this.scrollPixels(0, (direction == -1) ? (this.page.layoutHeight - this.page.viewHeight - this.page.contentTop) : (-this.page.contentTop), false);
                    nodes[0] = this.page.rootNode;
                    indices[0] = -1;
                    item = this.findNextFrom(this.page.rootNode, -291045125096578320L, null, nodes, indices, direction);
                    wrapped = true;
                    jumped = true;
                }
                continue;
            }
            // When the walk ends without a hit, mode 1 falls back to the best row candidate
            // recorded so far.
            if (mode == 1) {
                indices[0] = bestIndex;
                nodes[0] = bestNode;
                item = Page.nodeBytes(nodes[0], indices[0]);
            }
            break;
        }
        if (jumped) {
            this.page.cursorNode = nodes[0];
            this.page.cursorIndex = indices[0];
            return 2;
        }
        int globalAction;
        // The chosen element gets the focus directly only when it is fully in view, with the inset
        // strip at the top going backward and at the bottom going forward. In that case the result
        // is 32, or 36 when it or the last focused element is type 54. Otherwise the view scrolls
        // toward it.
        if (item != null) {
            final byte[] box = (byte[]) this.page.collectChildren(nodes[0], indices[0], 1).elementAt(0);
            final int inset = Math.min(LayoutBox.getPackedLow(box, 5), TextUtil.fontHeight(this.page.encoding)) - 1;
            if (this.page.isInViewport(nodes[0], indices[0], this.page.viewLeft, this.page.viewTop + ((direction == -1) ? inset : 0), this.page.viewWidth, this.page.viewHeight - inset, 0)) {
                this.page.cursorNode = nodes[0];
                this.page.cursorIndex = indices[0];
                final byte[] last = Page.nodeBytes(this.page.lastNode, this.page.lastIndex);
                if (item[0] != 54 && (last == null || last[0] != 54)) {
                    globalAction = 32;
                }
                else {
                    globalAction = 36;
                }
            }
            else {
                this.page.nodeBounds(nodes[0], box, bounds);
                bounds[3] = LayoutBox.getPackedLow(box, 5);
                // An element lying behind the view in the direction of travel is reached through
                // focusItem: align 2 centres it going backward, and align 1 puts its top at the
                // view top going forward. Any other off-screen element causes a quarter-view
                // scroll, for example 80 pixels for a 320-pixel view.
                if ((direction == -1 && bounds[1] + bounds[3] >= this.page.viewTop + this.page.viewHeight) || (direction == 1 && bounds[1] < this.page.viewTop)) {
                    this.focusItem(nodes[0], indices[0], (direction == -1) ? 2 : 1);
                }
                else {
                    this.scrollPixels(0, (this.page.viewHeight >> 2) * direction, false);
                }
                globalAction = 2;
            }
            state[0] = 0;
        }
        else if (!this.scrollPixels(0, (this.page.viewHeight >> 2) * direction, false) && TextUtil.hasFlag(state[0], 1) && direction == -1) {
            this.page.cursorNode = null;
            this.page.cursorIndex = -1;
            state[0] = TextUtil.clearFlag(state[0], 6);
            state[0] = TextUtil.setFlag(state[0], 1);
            globalAction = 32;
        }
        else {
            state[0] = 0;
            globalAction = 2;
        }
        return globalAction;
    }

    /**
     * Performs the default action of the focused element and returns a code for the caller: 0 when
     * nothing was done, 2 or 32 after a change, and 62 after opening a dialog. Elements with bit 1
     * of attribute 22 set do nothing for types 4 to 7 and 9.
     */
    public final int activate() {
        final LayoutBox cursorNode = this.page.cursorNode;
        final int cursorIndex = this.page.cursorIndex;
        // The focus must be in range and visible; otherwise nothing happens.
        if (cursorNode == null || cursorIndex < 0 || cursorIndex >= cursorNode.childCount || !this.page.isVisible(cursorNode, cursorIndex)) {
            return 0;
        }
        if (cursorNode == null || cursorIndex == -1) {
            return 0;
        }
        final byte[] item;
        // The child may be a raw element or a box whose data array is the element.
        if (cursorNode.children[cursorIndex] instanceof byte[]) {
            item = (byte[]) cursorNode.children[cursorIndex];
        }
        else {
            item = ((LayoutBox) cursorNode.children[cursorIndex]).data;
        }
        int result;
        switch (item[0]) {
            case 4: {
                // Type 4 flips the first char of the current value between '1' and '0'.
                if (TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1)) {
                    result = 0;
                }
                else {
                    final short key = (short) LayoutBox.findAttribute(item, 24);
                    // charsOf returns the edit array itself, or a copy of the original, so
                    // flipping never alters the original; setCharsAt then drops the edit when it
                    // equals the original. Example: with original "0" and no edit, a copy becomes
                    // "1" and is stored as the edit. A second activation flips that edit back to
                    // "0", which equals the original, so the edit slot is set to null.
                    final char[] chars = FormUtil.charsOf(this.page.lines, key);
                    chars[0] = (chars[0] == '1') ? '0' : '1';
                    this.setCharsAt(key, chars, 1);
                    this.runAction(item);
                    ++this.page.revision;
                    result = 32;
                }
                break;
            }
            case 5: {
                if (TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1)) {
                    result = 0;
                }
                else {
                    final short key = (short) LayoutBox.findAttribute(item, 24);
                    final char[] chars = FormUtil.charsOf(this.page.lines, key);
                    // Type 5 does nothing when it is already on. Otherwise it turns on (chars[0]
                    // is not '1' here, so it becomes '1'), and every other type-5 element of the
                    // same block with the same name in attribute 20 is set to "0".
                    if (chars[0] == '1') {
                        result = 0;
                    }
                    else {
                        chars[0] = (chars[0] == '1') ? '0' : '1';
                        this.setCharsAt(key, chars, 1);
                        final String group = FormUtil.readString(item, 0);
                        final Vector siblings = this.childrenOf(item);
                        final int size = siblings.size();
                        // Index 0 of a block is its header, as describe reads it, so the scan
                        // starts at 1.
                        for (int i = 1; i < size; ++i) {
                            final byte[] other = (byte[]) siblings.elementAt(i);
                            if (other[0] == 5 && other != item && group.equals(FormUtil.readString(other, 0))) {
                                final short otherKey = (short) LayoutBox.findAttribute(other, 24);
                                this.setCharsAt(otherKey, new char[] { '0' }, 1);
                            }
                        }
                        this.runAction(item);
                        ++this.page.revision;
                        result = 2;
                    }
                }
                break;
            }
            case 6: {
                // runAction returns false unless bit 2 of attribute 22 is set and openLink
                // succeeded, so the built-in handling below runs only when no link was opened.
                if (!TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1) && !this.runAction(item)) {
                    // labelTable field 1 picks the action (0, 1 or 2), and field 0 holds the
                    // option bits 8, 16 and 32 that shape it.
                    final int action = LayoutBox.indexOfField(item, Page.labelTable, 1);
                    final int options = LayoutBox.indexOfField(item, Page.labelTable, 0);
                    final AppContext context = AppContext.getInstance();
                    switch (action) {
                        case 0:
                            if (!TextUtil.hasFlag(options, 32)) {
                                if (TextUtil.hasFlag(options, 16)) {
                                    PhotoCapture.open();
                                    break;
                                }
                                context.showHome();
                            }
                            break;
                        case 1: {
                            // The list offers up to two entries, each as {label, null, {id}}. With
                            // neither bit 8 nor bit 16 set, the dialog gets an empty list.
                            final Vector choices = new Vector(3);
                            if (TextUtil.hasFlag(options, 8)) {
                                choices.addElement(new Object[] { StringTable.get(144), null, new int[] { 1 } });
                            }
                            if (TextUtil.hasFlag(options, 16)) {
                                choices.addElement(new Object[] { StringTable.get(134), null, new int[] { 0 } });
                            }
                            CardWindow.showListDialog(choices, 6);
                            break;
                        }
                        case 2:
                            context.resetForm(this.page);
                            break;
                        default:
                            break;
                    }
                    // 62 is returned whichever action ran, including none.
                    result = 62;
                }
                else {
                    result = 0;
                }
                break;
            }
            case 7: {
                if (!TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1) && !this.runAction(item)) {
                    final AppContext context = AppContext.getInstance();
                    final int inputMode = LayoutBox.indexOfField(item, Page.emptyTable, 2);
                    // A non-positive maximum length becomes 100, and longer text is cut to it
                    // before editing. Example: maxLength 0 and a 150-char value open the editor
                    // with the first 100 chars.
                    int maxLength = LayoutBox.indexOfField(item, Page.emptyTable, 0);
                    String text = this.textOf(item);
                    if (maxLength <= 0) {
                        maxLength = 100;
                    }
                    if (text.length() > maxLength) {
                        text = text.substring(0, maxLength);
                    }
                    int constraints = 0;
                    // emptyTable field 2 maps modes 2, 3 and 4 to the constraint values 2, 65536
                    // and 3, and any other mode to 0; bit 16 of attribute 22 adds 0x20000 on top.
                    // Mode 3 is also the test that describe and clearOverrides use to single out a
                    // type-7 field (kind -1).
                    switch (inputMode) {
                        case 2:
                            constraints = 2;
                            break;
                        case 3:
                            constraints = 65536;
                            break;
                        case 4:
                            constraints = 3;
                            break;
                        default:
                            break;
                    }
                    if (TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 16)) {
                        constraints |= 0x20000;
                    }
                    // The editor limit is the smaller of this length and the platform cacheSize.
                    final int limit = Math.min(maxLength, DevicePlatform.getInstance().cacheSize);
                    final CardWindow window = context.getWindow();
                    // The inline showAt editor is used only with touch-only input, an idle window
                    // without a selection, and emptyTable field 1 not equal to 2. Otherwise open
                    // is called.
                    if (LayoutBox.indexOfField(item, Page.emptyTable, 1) != 2 && TextInput.isTouchOnly() && !window.isBusy() && !window.hasSelection()) {
                        TextInput.get().showAt(text, limit, constraints, item);
                    }
                    else {
                        TextInput.get().open(text, limit, constraints);
                    }
                    result = 0;
                }
                else {
                    result = 0;
                }
                break;
            }
            case 9:
                result = this.showOptions(item);
                break;
            case 13:
            case 14:
            case 17:
                // These three types go through dispatchAction with the current window and always
                // report 2, whatever dispatchAction returns.
                this.dispatchAction(AppContext.getInstance().getWindow(), item);
                result = 2;
                break;
            case 24:
                result = this.processCommands(item);
                break;
            case 28:
                result = this.openPage(item);
                break;
            default:
                // Any other type is handed to CardWindow.handleItemEvent together with this page.
                result = CardWindow.handleItemEvent(item, this.page);
                break;
        }
        return result;
    }

    /**
     * Returns false only for a null item or a type it does not handle. A handled type returns true
     * even when a disabled flag made it do nothing.
     */
    public final boolean dispatchAction(final CardWindow window, final byte[] item) {
        if (item == null) {
            return false;
        }
        boolean handled = true;
        switch (item[0]) {
            case 13:
            case 17: {
                // Bit 1 of attribute 22 disables types 13 and 17 completely.
                if (!TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1)) {
                    boolean opensLink = false;
                    switch (item[0]) {
                        case 13: {
                            // widthTable field 0 of a type-13 element decides the action: 1 or 3
                            // opens its link, 2 clears every edited value in its block, and other
                            // values do nothing.
                            final int linkType = LayoutBox.indexOfField(item, Page.widthTable, 0);
                            opensLink = linkType == 1 || linkType == 3;
                            break;
                        }
                        case 17:
                            opensLink = true;
                            break;
                        default:
                            break;
                    }
                    if (opensLink) {
                        this.openLink(item, AppContext.getInstance(), window);
                        break;
                    }
                    boolean resets = false;
                    if (item[0] == 13) {
                        resets = LayoutBox.indexOfField(item, Page.widthTable, 0) == 2;
                    }
                    if (resets) {
                        this.clearOverrides(item, 0);
                    }
                }
                break;
            }
            case 14: {
                // Type 14 records status 1 in nameTable field 3 before opening, and a window in
                // mode 12 is put back to mode 0 first.
                this.writeStatus(item, (byte) 1);
                if (window.mode == 12) {
                    window.mode = 0;
                }
                this.openLink(item, AppContext.getInstance(), window);
                break;
            }
            case 54: {
                // Type 54 opens the shortcut whose index ShortcutStore reads from this page.
                // Type-1 shortcuts are also opened in the store. The visit is recorded with index
                // + 1, showLimitWarning is called, and the URL is loaded with 6 for type 0 and 7
                // otherwise.
                final ShortcutStore store = ShortcutStore.getInstance();
                final int index = ShortcutStore.readIndex(this.page);
                final byte type = store.getType(index);
                if (type == 1) {
                    store.openItem(index);
                }
                BufferConfig.record(store.getUrl(index), (byte) (index + 1), type);
                store.showLimitWarning(index);
                AppContext.getInstance().openUrl(store.getUrl(index), store.getConnectType(index), (type == 0) ? 6 : 7, window);
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Moves the focus to a focusable element and scrolls only when needed. align 0 scrolls only
     * when the element is not visible, putting its top at the view top; 1 does the same every
     * time; 2 centres it; 3 aligns its bottom with the view bottom; other values set the focus
     * without scrolling. Returns false, leaving the focus unchanged, for a bad position, a
     * non-focusable type, or an element without layout boxes.
     */
    public final boolean focusItem(final LayoutBox node, final int index, final int align) {
        if (node == null || index < 0 || index >= node.childCount) {
            return false;
        }
        // Only focusable element types can take the focus.
        if (!Page.isFocusableType(Page.nodeBytes(node, index)[0])) {
            return false;
        }
        if (!this.page.isVisible(node, index) || align != 0) {
            final Vector boxes = this.page.collectChildren(node, index, 1);
            if (boxes == null || boxes.isEmpty()) {
                return false;
            }
            final byte[] box = (byte[]) boxes.elementAt(0);
            final int[] bounds = new int[4];
            this.page.nodeBounds(node, box, bounds);
            bounds[3] = LayoutBox.getPackedLow(box, 5);
            if (align != 0 && align != 1) {
                if (align == 2) {
                    // Precedence makes this (height - viewHeight) / 2. Example: an element with
                    // top 500 and height 40 in a 300-pixel view gives 500 - 130 = 370 as the new
                    // contentTop, which leaves the element at 130..170 in the view.
                    this.scrollPixels(0, bounds[1] + (bounds[3] - this.page.viewHeight >> 1) - this.page.contentTop, false);
                }
                else if (align == 3) {
                    this.scrollPixels(0, bounds[1] + bounds[3] - this.page.viewHeight - this.page.contentTop, false);
                }
            }
            else {
                this.scrollPixels(0, bounds[1] - this.page.contentTop, false);
            }
        }
        this.page.cursorNode = node;
        this.page.cursorIndex = index;
        return true;
    }

    /**
     * Opens the request built from the item. Returns false only when describeItem gives null, and
     * true even when an invalid URL only posted event 102. Before opening it may check remembered
     * values: for a form with exactly one kind -1 field that has a value, the kind 7 and -1 fields
     * are compared with the entries stored for the same URL path.
     */
    public final boolean openLink(final byte[] item, final AppContext context, final CardWindow window) {
        final Object[] request = this.describeItem(item, 0);
        if (request == null) {
            return false;
        }
        // The open mode in slot 9 selects the page type the result opens into, through pageFor.
        final Page target = FormUtil.pageFor(((int[]) request[9])[0]);
        final Object[] origin = FormUtil.wrapItem(window, this.page, 0, target);
        if (!CodeUtil.isValidUrl((String) request[0])) {
            context.postEvent((byte) 102);
        }
        else {
            final Page current = this.page;
            // The remember check is skipped when the page has flag 12 or cacheMode is 2.
            if (!current.hasFlag(12) && AppSettings.cacheMode != 2) {
                Object[] form = request;
                // For subType 2 pages the first block is described again with kind 2, and its URL
                // is replaced by the page URL.
                if (current.subType == 2) {
                    form = current.nodeIndex.describe((Vector) current.blockLists.elementAt(0), null, 0, (byte) 2);
                    form[0] = current.url;
                }
                // form[12] holds one kind per collected field, and -1 marks a mode-3 type-7 field.
                // When markerCount is 1, markerIndex is that field's position; the scan stops at
                // the second such field.
                final byte[] markers = (byte[]) form[12];
                int markerCount = 0;
                int markerIndex = -1;
                if (markers != null) {
                    for (int i = 0; i < markers.length; ++i) {
                        if (markers[i] == -1) {
                            markerIndex = i;
                            if (++markerCount > 1) {
                                break;
                            }
                        }
                    }
                }
                boolean remember;
                if (markerCount == 1) {
                    final String[] markerValues = (String[]) form[6];
                    // names and values may hold one extra leading pair (the clientAction pair that
                    // describe adds without a kind), so when kinds is shorter the values are read
                    // one index later. Example: kinds {7, -1} with three names refer to names[1]
                    // and names[2].
                    remember = !TextUtil.isEmpty(markerValues[(markerValues.length == markers.length) ? markerIndex : (markerIndex + 1)]);
                }
                else {
                    remember = false;
                }
                final String[] names;
                final String url;
                if (remember && (names = (String[]) form[5]) != null && !TextUtil.isEmpty(url = (String) form[0])) {
                    final String[] values = (String[]) form[6];
                    final byte[] kinds = (byte[]) form[12];
                    int match = 0;
                    final int urlHash = FormUtil.hashPath(url);
                    final boolean aligned = kinds.length == names.length;
                    int index = aligned ? 0 : 1;
                    search:
                    while (index < names.length) {
                        // Only kind 7 and -1 fields are compared, and the scan stops after the
                        // first -1 field. match becomes 1 as soon as a stored value differs, which
                        // ends the search; it becomes 2 when stored values were found and all
                        // matched; it stays 0 when nothing is stored.
                        final byte kind = aligned ? kinds[index] : kinds[index - 1];
                        if (kind != 7 && kind != -1) {
                            ++index;
                            continue;
                        }
                        for (int j = 0; j < FormUtil.entries.size(); ++j) {
                            final char[] entry = (char[]) FormUtil.entries.elementAt(j);
                            if (urlHash == TextUtil.readInt(entry, 0) && names[index].hashCode() == TextUtil.readInt(entry, 2)) {
                                if (!values[index].equals(FormUtil.decodeName(entry))) {
                                    match = 1;
                                    break search;
                                }
                                match = 2;
                            }
                        }
                        if (kind != -1) {
                            ++index;
                            continue;
                        }
                        break;
                    }
                    // When values differ or were not stored, two outcomes are possible. With
                    // cacheMode 1 and nothing stored, the values are saved at once (match is 0
                    // here, so the choice is "1"). Otherwise the URL gets an ext:cf: prefix
                    // carrying a prompt built from string 165 with choice "2" (values changed) or
                    // string 164 with choice "1" (new), and slot 13 keeps the form.
                    if (match != 2) {
                        if (AppSettings.cacheMode == 1 && match != 1) {
                            FormUtil.updateEntries(form, (match == 1) ? "2" : "1");
                        }
                        else {
                            request[0] = TextUtil.concatAll("ext:cf:",
                                    (match == 1) ? FormUtil.buildLink(StringTable.get(165), "2")
                                    : FormUtil.buildLink(StringTable.get(164), "1"), "ext:cf:", (String) request[0]);
                            request[13] = form;
                        }
                    }
                }
            }
            context.openRequest(request, origin);
        }
        return true;
    }

    /**
     * Writes a status byte into nameTable field 3 of the element and increments page.revision.
     */
    public final void writeStatus(final byte[] item, final byte status) {
        LayoutBox.setField(item, Page.nameTable, 3, status);
        ++this.page.revision;
    }

    /**
     * Moves a free point (page.marginX, page.cursorY) in direction 1 (up), 2 (left), 5 (right) or
     * 6 (down) and focuses the focusable element under or near it. Mode 0 probes a strip ahead of
     * the point, mode 2 tests only the point itself, and mode 1 skips the element search and just
     * steps the point. Returns 2 when the view scrolled and 32 otherwise, with 4 added when the
     * new or previous focus is type 54.
     */
    public final int moveFocusDir(final int direction, final int mode, final int[] state) {
        int flags = 0;
        boolean scrolled = false;
        // A point outside the view is first reset to the view centre.
        if (!TextUtil.contains(this.page.marginX, this.page.cursorY, this.page.viewLeft, this.page.viewTop, this.page.viewWidth, this.page.viewHeight)) {
            this.page.marginX = (short) (this.page.viewLeft + (this.page.viewWidth >>> 1));
            this.page.cursorY = this.page.viewTop + (this.page.viewHeight >>> 1);
        }
        final short startX = this.page.marginX;
        final int startY = this.page.cursorY;
        final LayoutBox[] nodes = new LayoutBox[1];
        final int[] indices = new int[1];
        final int[] bounds = new int[2];
        try {
            // Movement sizes are fractions of the view: a step of 1/16, an edge band of 1/8, and a
            // probe reach of 1/4. Example: a 240x320 view gives steps of 15 and 20, bands of 30
            // and 40, and reaches of 60 and 80.
            final int stepX = this.page.viewWidth >>> 4;
            final int stepY = this.page.viewHeight >>> 4;
            final int edgeX = this.page.viewWidth >>> 3;
            final int edgeY = this.page.viewHeight >>> 3;
            final int reachX = this.page.viewWidth >>> 2;
            final int reachY = this.page.viewHeight >>> 2;
            boolean moved = false;
            this.page.fontColor = -1;
            if (mode != 1) {
                final int[] area = new int[4];
                final Vector candidates = new Vector(10);
                if (mode == 0) {
                    // Mode 0 probes a 2-pixel-wide strip, reachY long, above (1) or below (6) the
                    // point, or a 2-pixel-high strip, reachX long, left (2) or right (5) of it.
                    switch (direction) {
                        case 1:
                        case 6:
                            area[0] = this.page.marginX;
                            area[1] = this.page.cursorY + ((direction == 1) ? (-reachY) : 0);
                            area[2] = 2;
                            area[3] = reachY;
                            break;
                        case 2:
                        case 5:
                            area[0] = this.page.marginX - ((direction == 2) ? reachX : 0);
                            area[1] = this.page.cursorY;
                            area[2] = reachX;
                            area[3] = 2;
                            break;
                        default:
                            break;
                    }
                }
                else if (mode == 2) {
                    area[0] = this.page.marginX;
                    area[1] = this.page.cursorY;
                    area[2] = 1;
                    area[3] = 1;
                }
                // Collects every layout box of every focusable element meeting the probe rectangle
                // as {box, node, Integer index}, in tree order.
                nodes[0] = this.page.rootNode;
                indices[0] = -1;
                byte[] found;
                do {
                    if ((found = this.findNextFrom(this.page.rootNode, -291045125096578320L, area, nodes, indices, 1)) != null) {
                        final Vector boxes = this.page.collectChildren(nodes[0], indices[0], 1);
                        for (int i = 0; i < boxes.size(); ++i) {
                            candidates.addElement(new Object[] { boxes.elementAt(i), nodes[0], new Integer(indices[0]) });
                        }
                    }
                } while (found != null);
                boolean stayed = false;
                int bestDistance = Integer.MAX_VALUE;
                int best = -1;
                final int size = candidates.size();
                // Mode 2 focuses the last candidate, the one latest in tree order, and sets
                // bgColor 101. With no candidate it clears the focus and sets bgColor 100. stayed
                // keeps the point where it is.
                if (mode == 2) {
                    if (size > 0) {
                        final Object[] candidate = (Object[]) candidates.elementAt(size - 1);
                        this.page.cursorNode = (LayoutBox) candidate[1];
                        this.page.cursorIndex = ((Integer) candidate[2]).intValue();
                        this.page.bgColor = 101;
                    }
                    else {
                        this.page.cursorNode = null;
                        this.page.cursorIndex = -1;
                        this.page.bgColor = 100;
                    }
                    stayed = true;
                }
                else if (mode == 0) {
                    // Candidates are checked from last to first. A box containing the start point
                    // wins only when nothing else was picked and it is type 120 or the only
                    // candidate. It is then focused if it is not already the focus; otherwise the
                    // point steps inside it by one step while it stays within the box (stayed).
                    // Boxes that meet the strip without containing the point compete by distance
                    // along the direction, and the smallest distance wins.
                    for (int i = size - 1; i >= 0; --i) {
                        final Object[] candidate = (Object[]) candidates.elementAt(i);
                        final byte[] box = (byte[]) candidate[0];
                        this.page.nodeBounds((LayoutBox) candidate[1], box, bounds);
                        final int x = bounds[0];
                        final int y = bounds[1];
                        final int width = LayoutBox.getWidth(box);
                        final int height = LayoutBox.getHeight(box);
                        if (TextUtil.intersects(x, y, width, height, area[0], area[1], area[2], area[3])) {
                            if (TextUtil.contains(startX, startY, x, y, width, height)) {
                                if (best == -1 && (box[0] == 120 || size <= 1)) {
                                    if (this.page.cursorNode == null || !this.page.cursorNode.equals(candidate[1])
                                            || this.page.cursorIndex != ((Integer) candidate[2]).intValue()) {
                                        this.page.cursorNode = (LayoutBox) candidate[1];
                                        this.page.cursorIndex = ((Integer) candidate[2]).intValue();
                                        this.page.bgColor = 101;
                                        best = i;
                                        break;
                                    }
                                    stayed = false;
                                    switch (direction) {
                                        case 1: {
                                            final int next = this.page.cursorY - stepY;
                                            if (next >= y) {
                                                this.page.cursorY = (short) next;
                                                stayed = true;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            final int next = this.page.marginX - stepX;
                                            if (next >= x) {
                                                this.page.marginX = (short) next;
                                                stayed = true;
                                            }
                                            break;
                                        }
                                        case 5: {
                                            final int next = this.page.marginX + stepX;
                                            if (next <= x + width) {
                                                this.page.marginX = (short) next;
                                                stayed = true;
                                            }
                                            break;
                                        }
                                        case 6: {
                                            final int next = this.page.cursorY + stepY;
                                            if (next <= y + height) {
                                                this.page.cursorY = next;
                                                stayed = true;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    if (stayed) {
                                        this.page.bgColor = 101;
                                        break;
                                    }
                                }
                            }
                            else {
                                // Distances are measured against page.cursorX for vertical moves
                                // and page.lineHeight for horizontal ones.
                                switch (direction) {
                                    case 1: {
                                        final int distance = this.page.cursorX - y;
                                        if (distance < bestDistance) {
                                            best = i;
                                            bestDistance = distance;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        final int distance = this.page.lineHeight - (x + width);
                                        if (distance < bestDistance) {
                                            best = i;
                                            bestDistance = distance;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        final int distance = x - this.page.lineHeight;
                                        if (distance < bestDistance) {
                                            best = i;
                                            bestDistance = distance;
                                        }
                                        break;
                                    }
                                    case 6: {
                                        final int distance = y - this.page.cursorX;
                                        if (distance < bestDistance) {
                                            best = i;
                                            bestDistance = distance;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // Moves the point into the chosen box. If the probe's far end lies inside the box,
                // the point goes there. Otherwise it snaps just inside the box's far edge in the
                // direction of travel (2 pixels in, or 3 above the bottom going down), and the
                // other coordinate is pulled inside the box. Example: moving up with the probe
                // spanning 220..300, a box spanning 240..290 sets cursorY to 242.
                if (!stayed && best != -1 && best < candidates.size()) {
                    final Object[] candidate = (Object[]) candidates.elementAt(best);
                    this.page.nodeBounds((LayoutBox) candidate[1], (byte[]) candidate[0], bounds);
                    final int x = bounds[0];
                    final int y = bounds[1];
                    final int width = LayoutBox.getWidth((byte[]) candidate[0]);
                    final int height = LayoutBox.getHeight((byte[]) candidate[0]);
                    this.page.cursorNode = (LayoutBox) candidate[1];
                    this.page.cursorIndex = ((Integer) candidate[2]).intValue();
                    this.page.bgColor = 101;
                    switch (direction) {
                        case 1: {
                            final int edge = area[1];
                            if (TextUtil.contains(this.page.marginX, edge, x, y, width, height)) {
                                this.page.cursorY = edge;
                                break;
                            }
                            this.page.cursorY = y + 2;
                            if (x > this.page.marginX) {
                                this.page.marginX = (short) (x + 2);
                            }
                            if (x + width < this.page.marginX) {
                                this.page.marginX = (short) (x + width - 2);
                            }
                            break;
                        }
                        case 2: {
                            final int edge = area[0];
                            if (TextUtil.contains(edge, this.page.cursorY, x, y, width, height)) {
                                this.page.marginX = (short) edge;
                                break;
                            }
                            this.page.marginX = (short) (x + 2);
                            if (y > this.page.cursorY) {
                                this.page.cursorY = y;
                            }
                            if (y + height < this.page.cursorY) {
                                this.page.cursorY = y + height;
                            }
                            break;
                        }
                        case 5: {
                            final int edge = area[0] + area[2];
                            if (TextUtil.contains(edge, this.page.cursorY, x, y, width, height)) {
                                this.page.marginX = (short) edge;
                                break;
                            }
                            this.page.marginX = (short) (x + width - 2);
                            if (y > this.page.cursorY) {
                                this.page.cursorY = y;
                            }
                            if (y + height < this.page.cursorY) {
                                this.page.cursorY = y + height;
                            }
                            break;
                        }
                        case 6: {
                            final int edge = area[1] + area[3];
                            if (TextUtil.contains(this.page.marginX, edge, x, y, width, height)) {
                                this.page.cursorY = edge;
                                break;
                            }
                            this.page.cursorY = y + height - 3;
                            if (x > this.page.marginX) {
                                this.page.marginX = (short) (x + 2);
                            }
                            if (x + width < this.page.marginX) {
                                this.page.marginX = (short) (x + width - 2);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (stayed || best != -1) {
                    moved = true;
                }
                candidates.removeAllElements();
            }
            // When nothing was found, or the point did not advance in the direction, the focus is
            // cleared (bgColor 100). The point then moves one step past whichever of its start and
            // current positions is farther along. Example: moving left from x 200 with a step of
            // 15 after a failed search puts the point at 185.
            if (mode != 2 && (!moved || (this.page.marginX == startX && this.page.cursorY == startY) || (direction == 1 && this.page.cursorY >= startY)
                    || (direction == 6 && this.page.cursorY <= startY) || (direction == 2 && this.page.marginX >= startX) || (direction == 5 && this.page.marginX <= startX))) {
                this.page.cursorNode = null;
                this.page.cursorIndex = -1;
                this.page.bgColor = 100;
                if (direction == 2) {
                    this.page.marginX = (short) Math.min(this.page.marginX, startX);
                    this.page.marginX -= stepX;
                }
                else if (direction == 5) {
                    this.page.marginX = (short) Math.max(this.page.marginX, startX);
                    this.page.marginX += stepX;
                }
                else if (direction == 1) {
                    this.page.cursorY = Math.min(this.page.cursorY, startY);
                    this.page.cursorY -= stepY;
                }
                else if (direction == 6) {
                    this.page.cursorY = Math.max(this.page.cursorY, startY);
                    this.page.cursorY += stepY;
                }
            }
            // Keeps the point at least 4 pixels inside the page on the right and bottom and not
            // below 0. The height used is at least the view height.
            final int maxX = this.page.zoomWidth - 4;
            if (this.page.marginX > maxX) {
                this.page.marginX = (short) maxX;
            }
            else if (this.page.marginX < 0) {
                this.page.marginX = 0;
            }
            final int maxY = Math.max(this.page.layoutHeight, this.page.viewHeight) - 4;
            if (this.page.cursorY > maxY) {
                this.page.cursorY = maxY;
            }
            else if (this.page.cursorY < 0) {
                this.page.cursorY = 0;
            }
            // The view scrolls by the point's movement when the point leaves the view or enters
            // the edge band on the side it is moving toward. This does not happen while the point
            // is within that band of the page start (for up and left) or of the page end (for
            // right and down). Example: with viewTop 400 and edgeY 40, moving up to cursorY 420
            // scrolls by 420 - startY.
            switch (direction) {
                case 1:
                    if (this.page.cursorY >= this.page.viewTop && (this.page.cursorY <= edgeY || this.page.cursorY >= this.page.viewTop + edgeY)) {
                        break;
                    }
                    scrolled = this.scrollBy(0, this.page.cursorY - startY);
                    break;
                case 2:
                    if (this.page.marginX >= this.page.viewLeft && (this.page.marginX <= edgeX || this.page.marginX >= this.page.viewLeft + edgeX)) {
                        break;
                    }
                    scrolled = this.scrollBy(this.page.marginX - startX, 0);
                    break;
                case 5:
                    if (this.page.marginX < this.page.viewLeft + this.page.viewWidth
                            && (this.page.marginX >= Math.max(this.page.zoomWidth, this.page.viewWidth) - edgeX || this.page.marginX <= this.page.viewLeft + this.page.viewWidth - edgeX)) {
                        break;
                    }
                    scrolled = this.scrollBy(this.page.marginX - startX, 0);
                    break;
                case 6:
                    if (this.page.cursorY < this.page.viewTop + this.page.viewHeight
                            && (this.page.cursorY >= Math.max(this.page.layoutHeight, this.page.viewHeight) - edgeY || this.page.cursorY <= this.page.viewTop + this.page.viewHeight - edgeY)) {
                        break;
                    }
                    scrolled = this.scrollBy(0, this.page.cursorY - startY);
                    break;
                default:
                    break;
            }
            // On pageType 1 pages the point is also checked against type-23 elements (mask
            // 8388608L) in the view, searched backward. When the point sits in one whose left or
            // right part is cut off by the view, the view scrolls horizontally to bring that edge
            // in. Only the first such box containing the point is handled.
            if (mode != 1 && this.page.pageType == 1) {
                final short contentLeft = this.page.contentLeft;
                final int contentTop = this.page.contentTop;
                final short viewWidth = this.page.viewWidth;
                final short viewHeight = this.page.viewHeight;
                nodes[0] = this.page.rootNode;
                indices[0] = -1;
                final int[] view = new int[4];
                view[0] = contentLeft;
                view[1] = contentTop;
                view[2] = viewWidth;
                view[3] = viewHeight;
                byte[] found;
                do {
                    if ((found = this.findNextFrom(this.page.rootNode, 8388608L, view, nodes, indices, -1)) != null) {
                        this.page.nodeBounds(nodes[0], found, bounds);
                        final int x = bounds[0];
                        final int y = bounds[1];
                        final int width = LayoutBox.getWidth(found);
                        final int height = LayoutBox.getHeight(found);
                        if (TextUtil.contains(this.page.marginX, this.page.cursorY, x, y, width, height)) {
                            if ((direction == 1 || direction == 6 || direction == 2) && this.page.marginX <= x + width - (width >> 2)
                                    && !TextUtil.contains(x, y, contentLeft, contentTop, viewWidth, viewHeight)) {
                                scrolled = this.scrollTo(x, this.page.contentTop);
                            }
                            if ((direction != 1 && direction != 6 && direction != 5) || this.page.marginX < x + (width >> 2)
                                    || TextUtil.contains(x + width, y, contentLeft, contentTop, viewWidth, viewHeight)) {
                                break;
                            }
                            scrolled = this.scrollTo(x + width - viewWidth + 1, this.page.contentTop);
                            break;
                        }
                    }
                } while (found != null);
            }
        }
        catch (final Exception ex) {}
        final byte[] current = Page.nodeBytes(this.page.cursorNode, this.page.cursorIndex);
        final byte[] last = Page.nodeBytes(this.page.lastNode, this.page.lastIndex);
        if ((current != null && current[0] == 54) || (last != null && last[0] == 54)) {
            flags = 4;
        }
        int result;
        if (!scrolled) {
            // At the page top moving up, with flag 1 in state[0], mode 1 returns 32 at once. Other
            // modes clear the focus, set bgColor 104 and rewrite the flags before returning 32.
            if (this.page.cursorY == 0 && direction == 1 && mode == 1 && TextUtil.hasFlag(state[0], 1)) {
                return 32;
            }
            if (this.page.cursorY == 0 && TextUtil.hasFlag(state[0], 1) && direction == 1) {
                this.page.cursorNode = null;
                this.page.cursorIndex = -1;
                this.page.bgColor = 104;
                state[0] = TextUtil.clearFlag(state[0], 6);
                state[0] = TextUtil.setFlag(state[0], 1);
                result = flags | 0x20;
            }
            else {
                state[0] = 0;
                result = flags | 0x20;
            }
        }
        else {
            result = flags | 2;
        }
        return result;
    }

    /**
     * Moves originY by delta, clamps it to [0, max(layoutHeight, unscaled view height) - unscaled
     * view height], and returns whether it changed. Example: layoutHeight 2000 and an unscaled
     * view of 500 give a limit of 1500, so originY 1400 plus 300 stops at 1500. Pages that do not
     * need relayout are left alone and give false.
     */
    private boolean adjustOffset(final int delta) {
        if (this.page.needsRelayout()) {
            final int originY = this.page.originY;
            final int unscaleHeight = this.page.unscaleHeight(this.page.viewHeight);
            final int max = Math.max(this.page.layoutHeight, this.page.unscaleHeight(this.page.viewHeight));
            this.page.originY += delta;
            final int limit = max - unscaleHeight;
            if (this.page.originY > limit) {
                this.page.originY = limit;
            }
            else if (this.page.originY < 0) {
                this.page.originY = 0;
            }
            if (originY != this.page.originY) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * pages is counted in unscaled view heights; negative values move back.
     */
    public final boolean scrollPages(final int pages) {
        return this.adjustOffset(pages * this.page.unscaleHeight(this.page.viewHeight));
    }

    /**
     * Scrolls for a drag on pages where isScrolled holds; otherwise it returns 0 and does nothing.
     * Returns 2 when the view moved or was repositioned, 32 when it could not move, and 0 when the
     * drag only changed fitMode or is ignored at the top.
     */
    public final int handleDrag(final int action, final int direction, final int dx, final int dy, final int[] state) {
        int result = 0;
        if (this.page.isScrolled()) {
            if (this.page.viewTop == 0 && direction == 1 && action == 1 && TextUtil.hasFlag(state[0], 1)) {
                return 0;
            }
            // The first downward (6) drag while fitMode is 0 only switches fitMode to 1.
            if (this.page.fitMode == 0 && direction == 6) {
                this.page.fitMode = 1;
                return 0;
            }
            // A view above the originX window, or reaching past its bottom, is repositioned
            // directly instead of scrolled.
            if (this.page.viewTop < this.page.originX) {
                this.page.contentTop = this.page.originX + Math.abs(dy);
                return 2;
            }
            if (this.page.viewTop + this.page.viewHeight > this.page.originX + this.page.unscaleHeight(this.page.viewHeight)) {
                this.page.contentTop = this.page.toPageY(this.page.viewHeight - (this.page.viewHeight >>> 4) - this.page.scaleWidth(this.page.viewHeight));
                return 2;
            }
            final boolean moved = this.scrollPixels(dx, dy, true);
            // A drag that cannot move at the page top going up, with flag 1 in state[0], resets
            // fitMode and rewrites the flags.
            if (!moved && this.page.viewTop == 0 && TextUtil.hasFlag(state[0], 1) && direction == 1) {
                this.page.fitMode = 0;
                state[0] = TextUtil.clearFlag(state[0], 6);
                state[0] = TextUtil.setFlag(state[0], 1);
                result = 32;
            }
            else if (!moved) {
                result = 32;
            }
            else {
                result = 2;
                state[0] = 0;
            }
        }
        return result;
    }

    /**
     * Opens a selection list for a type-9 element and returns 62, or returns 0 when bit 1 of
     * attribute 22 is set. The options are block entries first to first + count - 1 (idTable
     * fields 0 and 1), and only type-10 entries are listed, as {label, value, {checked}} from
     * attrTable fields 0 and 2. The current value holds option positions as char codes, not
     * digits. With bit 8 any listed position is checked, otherwise only selected[0]. Example:
     * selected {0, 2} checks the first and third entries.
     */
    private int showOptions(final byte[] item) {
        if (TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 1)) {
            return 0;
        }
        final Vector siblings = this.childrenOf(item);
        final char[] selected = FormUtil.readChars(this.page.lines, item, 1);
        final byte flags = (byte) LayoutBox.findAttribute(item, 22);
        final int first = LayoutBox.indexOfField(item, Page.idTable, 0);
        final int count = LayoutBox.indexOfField(item, Page.idTable, 1);
        final boolean multiple = TextUtil.hasFlag(flags, 8);
        final int dialogType = multiple ? 5 : 4;
        final StringBuffer sb = new StringBuffer();
        final Vector options = new Vector(count);
        for (int i = 0; i < count; ++i) {
            int checked = 0;
            final byte[] option = (byte[]) siblings.elementAt(first + i);
            if (option[0] == 10) {
                if (multiple) {
                    for (int j = 0; j < selected.length; ++j) {
                        if (selected[j] == i) {
                            checked = 1;
                            break;
                        }
                    }
                }
                else {
                    checked = (i == selected[0]) ? 1 : 0;
                }
                LayoutBox.appendString(option, Page.attrTable, 0, sb);
                final String label = sb.toString();
                sb.setLength(0);
                LayoutBox.appendString(option, Page.attrTable, 2, sb);
                final String value = sb.toString();
                sb.setLength(0);
                options.addElement(new Object[] { label, value, new int[] { checked } });
            }
        }
        CardWindow.showListDialog(options, dialogType);
        return 62;
    }

    /**
     * Opens the element's link only when bit 2 of attribute 22 is set, and returns whether a link
     * was opened.
     */
    public final boolean runAction(final byte[] item) {
        boolean opened = false;
        if (TextUtil.hasFlag(LayoutBox.findAttribute(item, 22), 2)) {
            opened = this.openLink(item, AppContext.getInstance(), AppContext.getInstance().getWindow());
        }
        return opened;
    }

    /** Runs the show (101), focus (102) and hide (104) commands packed into the element. */
    private int processCommands(final byte[] item) {
        // The command list starts at spareTable field 3 with a 2-byte length, followed by records
        // of a command byte, a size byte and size bytes of data, so each record takes size + 2
        // bytes. Example: a length of 8 can hold [101, 2, id, id][104, 2, id, id].
        int position = LayoutBox.indexOfField(item, Page.spareTable, 3);
        final int length = TextUtil.readShort(item, position);
        position += 2;
        final int end = position + length;
        byte size;
        for (; position < end; position += size) {
            final byte command = item[position++];
            size = item[position++];
            switch (command) {
                // Show: a forward walk finds the type-25 element whose flagMask field 0 equals the
                // id and clears its hidden field. Every type-25 element after it moves down by its
                // height (the low part of packed field 5), and layoutHeight grows by the same
                // amount.
                case 101: {
                    final int id = TextUtil.readShort(item, position);
                    final LayoutBox[] nodes = { this.page.rootNode };
                    final int[] indices = { -1 };
                    boolean found = false;
                    int height = -1;
                    byte[] box;
                    do {
                        if ((box = this.findNextFrom(this.page.rootNode, 33554432L, null, nodes, indices, 1)) != null) {
                            if (LayoutBox.indexOfField(box, Page.flagMask, 0) == id) {
                                LayoutBox.setField(box, Page.flagMask, 1, 0);
                                height = LayoutBox.getPackedLow(box, 5);
                                found = true;
                            }
                            else if (found) {
                                LayoutBox.setPackedValue(box, 1, LayoutBox.getPackedHigh(box, 1), LayoutBox.getPackedLow(box, 1) + height);
                            }
                        }
                    } while (box != null);
                    if (found) {
                        this.page.layoutHeight += height;
                        this.page.setHeight(this.page.layoutHeight);
                    }
                    break;
                }
                // Focus: moves the focus to the first type-24 element (mask 16777216L) whose
                // spareTable field 0 equals the id; when none is found the focus is unchanged.
                case 102: {
                    final int id = TextUtil.readShort(item, position);
                    final LayoutBox[] nodes = { this.page.rootNode };
                    final int[] indices = { -1 };
                    byte[] box;
                    do {
                        if ((box = this.findNextFrom(this.page.rootNode, 16777216L, null, nodes, indices, 1)) != null && LayoutBox.indexOfField(box, Page.spareTable, 0) == id) {
                            this.page.cursorNode = nodes[0];
                            this.page.cursorIndex = indices[0];
                            break;
                        }
                    } while (box != null);
                    break;
                }
                // Hide mirrors show: it sets the field to 1, moves later type-25 elements up by
                // its height, and shrinks layoutHeight.
                case 104: {
                    final int id = TextUtil.readShort(item, position);
                    final LayoutBox[] nodes = { this.page.rootNode };
                    final int[] indices = { -1 };
                    boolean found = false;
                    int height = -1;
                    byte[] box;
                    do {
                        if ((box = this.findNextFrom(this.page.rootNode, 33554432L, null, nodes, indices, 1)) != null) {
                            if (LayoutBox.indexOfField(box, Page.flagMask, 0) == id) {
                                LayoutBox.setField(box, Page.flagMask, 1, 1);
                                height = LayoutBox.getPackedLow(box, 5);
                                found = true;
                            }
                            else if (found) {
                                LayoutBox.setPackedValue(box, 1, LayoutBox.getPackedHigh(box, 1), LayoutBox.getPackedLow(box, 1) - height);
                            }
                        }
                    } while (box != null);
                    if (found) {
                        this.page.layoutHeight -= height;
                        this.page.setHeight(this.page.layoutHeight);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Scrolls so that the focused element sits 4 pixels below the view top. This needs
        // page.cursorNode and cursorIndex to be set, which activate checks before calling here.
        final int[] bounds = new int[2];
        this.page.nodeBounds(this.page.cursorNode, (byte[]) this.page.cursorNode.children[this.page.cursorIndex], bounds);
        this.scrollTo(bounds[0], bounds[1] - 4);
        ++this.page.revision;
        return 2;
    }

    /**
     * Loads the URL stored at altMarker field 0, resolved against the page baseUrl. Any exception
     * gives 0, and nothing is loaded.
     */
    private int openPage(final byte[] item) {
        try {
            final int offset = LayoutBox.indexOfField(item, Page.altMarker, 0);
            final String url = CodeUtil.resolveUrl(this.page.baseUrl, TextUtil.readStringAt(item, offset));
            AppContext.getInstance().loadUrl(url);
            return 2;
        }
        catch (final Exception ex) {
            return 0;
        }
    }

    /**
     * Clears the edits of mode-3 type-7 fields in every block with more than one entry. Element 1
     * is passed only so clearOverrides can find its block.
     */
    public final void resetVisited() {
        final int size = this.page.blockLists.size();
        for (int i = 0; i < size; ++i) {
            final Vector block = (Vector) this.page.blockLists.elementAt(i);
            if (block.size() > 1) {
                this.clearOverrides((byte[]) block.elementAt(1), 1);
            }
        }
    }

    /**
     * Mode 0 clears every edit in the item's block, restoring the original values. Mode 1 clears
     * only type-7 fields whose emptyTable field 2 is 3, the same fields describe marks with kind
     * -1. Keys outside page.lines are skipped, and the header at index 0 is never touched. item
     * must belong to one of the page's blocks.
     */
    private boolean clearOverrides(final byte[] item, final int mode) {
        final Vector siblings = this.childrenOf(item);
        final int size = siblings.size();
        final int lineCount = this.page.lines.size();
        final boolean all = mode == 0;
        final boolean passwordsOnly = mode == 1;
        for (int i = 1; i < size; ++i) {
            final byte[] element = (byte[]) siblings.elementAt(i);
            final short key = (short) LayoutBox.findAttribute(element, 24);
            if (key >= 0 && key < lineCount) {
                final char[][] cell = FormUtil.cellAt(this.page.lines, key);
                if (all) {
                    cell[1] = null;
                }
                else if (passwordsOnly && element[0] == 7 && LayoutBox.indexOfField(element, Page.emptyTable, 2) == 3) {
                    cell[1] = null;
                }
            }
        }
        return true;
    }

    /**
     * Describes a block with no activating element, in mode 0.
     */
    public final Object[] describeBlock(final Vector block) {
        return this.describeBlockFor(block, null, 0);
    }

    /**
     * Builds the request for activating item. An item in a form block gets the full form
     * description. A type-14 element in no block gets a plain request to its resolved nameTable
     * URL and target. Anything else gives null.
     */
    public final Object[] describeItem(final byte[] item, final int mode) {
        final Vector block = this.childrenOf(item);
        Object[] request = null;
        if (block != null) {
            request = this.describeBlockFor(block, item, mode);
        }
        else if (item[0] == 14) {
            String url = LayoutBox.getString(item, Page.nameTable, 0);
            final String target = LayoutBox.getString(item, Page.nameTable, 1);
            String[][] fields = new String[2][];
            if (CodeUtil.isRelative(url)) {
                url = CodeUtil.resolveUrl(this.page.baseUrl, url);
            }
            int method;
            // The value passed in the openMode slot is 0 for restored or cached pages and 1
            // otherwise. Cached pages also send every changed field of all blocks as extra pairs.
            if (this.page.isRestored()) {
                method = 0;
            }
            else if (this.page.isCached()) {
                method = 0;
                fields = this.collectPairs(this.page.blockLists, item);
            }
            else {
                method = 1;
            }
            // WML and WMLScript pages expand $ variables in the URL first.
            if (this.page.isWml() || this.page.isWmlScript()) {
                url = this.expand(url, item);
            }
            request = FormUtil.buildRequest(url, 0, -1, null, target, method, mode, null, null, fields[0], fields[1], this.page.url);
        }
        return request;
    }

    private Object[] describeBlockFor(final Vector block, final byte[] item, final int mode) {
        return this.describe(block, item, mode, (byte) -1);
    }

    /**
     * Builds the request for a form block. It takes action, charset, target, enctype and method
     * from the header, collects field pairs according to the resolved open mode, records a kind
     * per field, and adds a DownloadManager when the action calls for one. A kind of -1 leaves the
     * collection mode to this method: 3 on WML post pages, 2 otherwise.
     */
    private Object[] describe(final Vector block, final byte[] item, final int mode, final byte kind) {
        if (block == null) {
            return null;
        }
        DownloadManager fileManager = null;
        final byte[] header = (byte[]) block.elementAt(0);
        String action = null;
        String target = null;
        String charset = null;
        int enctype = 0;
        int method = 0;
        // Action, charset, target, enctype and method come only from a type-16 header.
        if (header != null && header[0] == 16) {
            final String raw = LayoutBox.getString(header, Page.headerTable, 0);
            action = CodeUtil.resolveUrl(this.page.baseUrl, raw);
            charset = LayoutBox.getString(header, Page.headerTable, 1);
            target = LayoutBox.getString(header, Page.headerTable, 2);
            enctype = LayoutBox.indexOfField(header, Page.headerTable, 3);
            method = LayoutBox.indexOfField(header, Page.headerTable, 4);
        }
        String[] extraNames = null;
        String[] extraValues = null;
        final Vector names = new Vector();
        final Vector values = new Vector();
        final Vector sources = new Vector();
        int openMode;
        // The starting open mode is 1 only for pages that are neither restored nor cached;
        // resolveOpenMode may still change it.
        if (!this.page.isRestored() && !this.page.isCached()) {
            openMode = 1;
        }
        else {
            openMode = 0;
        }
        final int resolved = FormUtil.resolveOpenMode(openMode, action, this.page.isWml(), (byte) method);
        String[] nameArray;
        String[] valueArray;
        // Open mode 1 collects the submittable fields of this block only, recording a source
        // element for each.
        if (resolved == 1) {
            this.collectInto(block, item, (kind == -1) ? (this.page.isWmlPost() ? 3 : 2) : kind, names, values, sources);
            nameArray = new String[names.size()];
            names.copyInto(nameArray);
            valueArray = new String[values.size()];
            values.copyInto(valueArray);
        }
        else {
            // Otherwise a DownloadManager is created for a non-empty action other than the
            // lookfileList command URL. The clientAction pair, named after attribute 21 of the
            // item or else attribute 20, comes first, followed by the block's submit fields when
            // it has a header. Changed fields of every block go into the extra pairs.
            if (TextUtil.notEmpty(action) && !action.startsWith("http://command/command=lookfileList")) {
                fileManager = new DownloadManager(AppContext.getInstance(), this.page);
            }
            final Vector blocks = this.page.blockLists;
            String scriptName;
            if (item != null && !this.page.isWmlScript() && (TextUtil.notEmpty(scriptName = FormUtil.readString(item, 1)) || TextUtil.notEmpty(scriptName = FormUtil.readString(item, 0)))) {
                names.addElement("clientAction");
                values.addElement(TextUtil.concatPair(scriptName, ".click"));
            }
            final String[][] pairs = this.collectPairs(blocks, item);
            extraNames = pairs[0];
            extraValues = pairs[1];
            if (header != null) {
                this.collectInto(block, item, 1, names, values, sources);
            }
            nameArray = new String[names.size()];
            names.copyInto(nameArray);
            valueArray = new String[values.size()];
            values.copyInto(valueArray);
            names.removeAllElements();
            values.removeAllElements();
        }
        // One kind per source element: -1 for type-7 fields in emptyTable mode 3, otherwise the
        // element type. Because the clientAction pair has no source, kinds can be one shorter than
        // names, which openLink and updateEntries allow for.
        final byte[] kinds = new byte[sources.size()];
        for (int i = 0; i < kinds.length; ++i) {
            final byte[] source = (byte[]) sources.elementAt(i);
            if (source[0] == 7 && LayoutBox.indexOfField(source, Page.emptyTable, 2) == 3) {
                kinds[i] = -1;
            }
            else {
                kinds[i] = source[0];
            }
        }
        names.removeAllElements();
        values.removeAllElements();
        // On WML post and WMLScript pages the values are expanded in place after the variables are
        // registered.
        if (this.page.isWmlPost() || this.page.isWmlScript()) {
            this.expandAll(valueArray, block, item);
        }
        return FormUtil.buildRequestFull(action, method, charset, enctype, target, null, resolved, mode, nameArray, valueArray, extraNames, extraValues, this.page.url, fileManager, kinds);
    }

    /**
     * Rewrites the original value slot of every type-6 element. Values starting with
     * NaviManager.defaultScheme are kept, other non-empty ones are replaced by
     * fileManager.resolvePath, and empty ones become an empty array. fileManager must be non-null
     * whenever such a value needs resolving.
     */
    public final void resolveUploads(final DownloadManager fileManager) {
        final Vector blocks = this.page.blockLists;
        for (int i = 0; i < blocks.size(); ++i) {
            final Vector block = (Vector) blocks.elementAt(i);
            for (int j = 0; j < block.size(); ++j) {
                final byte[] element = (byte[]) block.elementAt(j);
                if (element != null && element[0] == 6) {
                    final String value = this.textOf(element);
                    final short key = (short) LayoutBox.findAttribute(element, 24);
                    if (TextUtil.notEmpty(value)) {
                        if (value.startsWith(NaviManager.defaultScheme)) {
                            this.setCharsAt(key, value.toCharArray(), 0);
                        }
                        else {
                            this.setCharsAt(key, fileManager.resolvePath(value).toCharArray(), 0);
                        }
                    }
                    else {
                        this.setCharsAt(key, new char[0], 0);
                    }
                }
            }
        }
    }

    /**
     * Returns the changed fields (mode 0) of all blocks as parallel name and value arrays.
     */
    private String[][] collectPairs(final Vector blocks, final byte[] item) {
        final int size = blocks.size();
        final Vector names = new Vector();
        final Vector values = new Vector();
        for (int i = 0; i < size; ++i) {
            this.collect((Vector) blocks.elementAt(i), item, 0, names, values);
        }
        final String[] nameArray = new String[names.size()];
        final String[] valueArray = new String[values.size()];
        names.copyInto(nameArray);
        values.copyInto(valueArray);
        return new String[][] { nameArray, valueArray };
    }

    /**
     * Builds a plain request with no file manager and no kinds. describeItem and wrapLabel pass -1
     * as enctype.
     */
    public static Object[] buildRequest(final String url, final int method, final int enctype, final String charset, final String target, final int openMode, final int mode,
            final String[] names, final String[] values, final String[] extraNames, final String[] extraValues, final String referer) {
        return FormUtil.buildRequestFull(url, method, charset, enctype, target, null, openMode, mode, names, values, extraNames, extraValues, referer, null, null);
    }

    /**
     * Request layout: 0 URL, 1 charset, 2 target, 3 extra, 5 and 6 names and values, 7 and 8 extra
     * pairs, 9 {openMode, mode, method, enctype}, 10 referer, 11 DownloadManager, 12 kinds. Slots
     * 4 and 13 start null; openLink may fill slot 13.
     */
    private static Object[] buildRequestFull(final String url, final int method, final String charset, final int enctype, final String target, final String extra, final int openMode,
            final int mode, final String[] names, final String[] values, final String[] extraNames, final String[] extraValues, final String referer,
            final DownloadManager fileManager, final byte[] kinds) {
        final Object[] request = new Object[14];
        request[0] = url;
        request[1] = charset;
        request[2] = target;
        request[3] = extra;
        request[4] = null;
        request[5] = names;
        request[6] = values;
        request[7] = extraNames;
        request[8] = extraValues;
        request[9] = new int[] { openMode, mode, method, enctype };
        request[10] = referer;
        request[11] = fileManager;
        request[12] = kinds;
        return request;
    }

    public static Object[] wrapRequest(final CardWindow window, final Page page, final Page target) {
        return FormUtil.wrapItem(window, page, 0, target);
    }

    public static Object[] wrapForWindow(final CardWindow window, final int mode, final Page target) {
        return FormUtil.wrapItem(window, window.currentPage(), mode, target);
    }

    /**
     * Builds the origin record passed beside a request: {window, page, {mode}, target page}.
     */
    public static Object[] wrapItem(final CardWindow window, final Page page, final int mode, final Page target) {
        return new Object[] { window, page, new int[] { mode }, target };
    }

    /**
     * Later rules override earlier ones, and an empty URL returns openMode unchanged. Example:
     * openMode 1 with directOpen off becomes 0; on a WML page method 1 brings it back to 1; a
     * "mailto:" URL with openMode 1 still ends as 0. A BufferConfig hit turns a 0 into 1, and with
     * a non-empty URL openMode 3 always ends as 1.
     */
    public static int resolveOpenMode(final int openMode, final String url, final boolean wml, final byte method) {
        int result = openMode;
        if (TextUtil.isEmpty(url)) {
            return openMode;
        }
        if (!AppSettings.directOpen && openMode == 1) {
            result = 0;
        }
        if (1 == method && wml) {
            result = 1;
        }
        if (result == 0 && BufferConfig.find(url, 1) != null) {
            result = 1;
        }
        if (openMode == 3) {
            result = 1;
        }
        if (openMode == 1 && url.startsWith("http://command/command=")) {
            result = 0;
        }
        if (openMode == 1 && TextUtil.startsWithIgnoreCase(url, "mailto:")) {
            result = 0;
        }
        return result;
    }

    /**
     * Type 0 gives Page.create(1), type 3 gives Page.create(2), and every other type gives
     * Page.create(0).
     */
    public static Page pageFor(final int type) {
        return Page.create((type == 0) ? 1 : ((type != 0 && type != 3) ? 0 : 2));
    }

    public static Object[] wrapName(final String url) {
        return FormUtil.wrapLabel(url, 0, 0);
    }

    /**
     * Builds a bare request for a URL, with no fields and no target.
     */
    public static Object[] wrapLabel(final String url, final int openMode, final int mode) {
        return FormUtil.buildRequest(url, 0, -1, null, null, openMode, mode, null, null, null, null, null);
    }

    /**
     * Builds a request carrying only name and value arrays, with a null URL.
     */
    public static Object[] wrapPair(final String[] names, final String[] values) {
        return FormUtil.buildRequest(null, 0, -1, null, null, 0, 0, names, values, null, null, null);
    }

    /**
     * Returns the value paired with the first equal name, or null for mismatched lengths, null
     * input or no match.
     */
    public static String lookupLabel(final String[] names, final String[] values, final String name) {
        if (names == null || values == null || names.length != values.length || name == null) {
            return null;
        }
        for (int length = names.length, i = 0; i < length; ++i) {
            if (name.equals(names[i])) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Returns every named field of every block (mode 6), with type-4 values normalized.
     */
    public final String[][] collectAllNames() {
        final Vector blocks = this.page.blockLists;
        final Vector names = new Vector();
        final Vector values = new Vector();
        for (int size = blocks.size(), i = 0; i < size; ++i) {
            this.collect((Vector) blocks.elementAt(i), null, 6, names, values);
        }
        final String[][] result = new String[2][];
        result[0] = new String[names.size()];
        result[1] = new String[values.size()];
        names.copyInto(result[0]);
        values.copyInto(result[1]);
        return result;
    }

    private void collect(final Vector block, final byte[] item, final int mode, final Vector names, final Vector values) {
        this.collectInto(block, item, mode, names, values, null);
    }

    /**
     * Modes: 0 collects changed fields, named by attribute 21; 1 submit fields; 2 all enabled
     * fields; 3 only type 18; 4 types 9 and 7; 5 only type 26; any other value (6) every field
     * with a name. Modes 1 and 2 skip fields with bit 1 of attribute 22, and types 13 and 17
     * unless they are the activated item. Fields without a name are always skipped. When sources
     * is given, it gets one element per pair added.
     */
    private void collectInto(final Vector block, final byte[] item, final int mode, final Vector names, final Vector values, final Vector sources) {
        if (block == null || block.isEmpty()) {
            return;
        }
        final int size = block.size();
        final boolean changedOnly = mode == 0;
        final boolean submit = mode == 1;
        final boolean all = mode == 2;
        final boolean postfieldsOnly = mode == 3;
        final boolean variables = mode == 4;
        final boolean setVars = mode == 5;
        for (int i = 0; i < size; ++i) {
            final byte[] element = (byte[]) block.elementAt(i);
            if (element == null) {
                continue;
            }
            final int flags = LayoutBox.findAttribute(element, 22);
            if ((submit || all) && TextUtil.hasFlag(flags, 1)) {
                continue;
            }
            if (submit || all) {
                if ((element[0] == 13 || element[0] == 17) && item != element) {
                    continue;
                }
            }
            final String name = FormUtil.readString(element, changedOnly ? 1 : 0);
            if (TextUtil.isEmpty(name)) {
                continue;
            }
            if (changedOnly) {
                final short key = (short) LayoutBox.findAttribute(element, 24);
                final char[][] cell = FormUtil.cellAt(this.page.lines, key);
                // Mode 0 keeps a field only when its edit differs from the original; type 6 is
                // kept in every case.
                if ((cell[1] == null || TextUtil.charsEqual(cell[0], cell[1])) && element[0] != 6) {
                    continue;
                }
            }
            if ((!postfieldsOnly || element[0] == 18) && (!variables || element[0] == 9 || element[0] == 7) && (!setVars || element[0] == 26)) {
                // A type-9 field yields one pair per selected option, and mode 4 joins several
                // options into one value with ";". Example: options valued "a" and "c" give "a;c"
                // in mode 4, or two pairs in other modes.
                if (element[0] == 9) {
                    final Vector selected = FormUtil.extractValues(this.page.lines, block, element, 2, mode);
                    int count = selected.size();
                    if (variables && count > 1) {
                        final StringBuffer sb = new StringBuffer();
                        for (int j = 0; j < count; ++j) {
                            sb.append(selected.elementAt(j));
                            if (j < count - 1) {
                                sb.append(";");
                            }
                        }
                        selected.removeAllElements();
                        selected.addElement(sb.toString());
                        count = selected.size();
                    }
                    for (int k = 0; k < count; ++k) {
                        names.addElement(name);
                        values.addElement(selected.elementAt(k));
                        if (sources != null) {
                            sources.addElement(element);
                        }
                    }
                }
                else {
                    // Other types add one pair unless readText returns null, for example for an
                    // unchecked type 4 or 5 element in modes 1 to 5.
                    final String text = FormUtil.readText(this.page.lines, element, mode);
                    if (text != null) {
                        names.addElement(name);
                        values.addElement(text);
                        if (sources != null) {
                            sources.addElement(element);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the block containing item, or null when it is in none.
     */
    public final Vector childrenOf(final byte[] item) {
        return this.rowAt(this.rowOf(item));
    }

    public final Vector rowAt(final int row) {
        if (row < 0 || row >= this.page.blockLists.size()) {
            return null;
        }
        return (Vector) this.page.blockLists.elementAt(row);
    }

    /**
     * Matches by reference, not by content, scanning blocks from last to first, so the last block
     * holding the item wins.
     */
    public final int rowOf(final byte[] item) {
        for (int i = this.page.blockLists.size() - 1; i >= 0; --i) {
            final Vector block = (Vector) this.page.blockLists.elementAt(i);
            for (int j = block.size() - 1; j >= 0; --j) {
                if ((byte[]) block.elementAt(j) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches by reference from the end; returns -1 for a null or empty block or no match.
     */
    public static int indexIn(final Vector block, final byte[] item) {
        if (block == null || block.isEmpty()) {
            return -1;
        }
        for (int i = block.size() - 1; i >= 0; --i) {
            if ((byte[]) block.elementAt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the current value (mode 2) from this page's lines.
     */
    public final String textOf(final byte[] item) {
        return FormUtil.readText(this.page.lines, item, 2);
    }

    /**
     * Same as textOf, with a lines vector supplied by the caller.
     */
    public final String textIn(final Vector lines, final byte[] item) {
        return FormUtil.readText(lines, item, 2);
    }

    /**
     * Types 4 and 5 give "check" or "uncheck" in mode 0; in other modes they give typeMarker field
     * 0 when on and null when off (normalized in mode 6 for type 4). Types 6, 13, 17 and 18 give
     * the original value in modes 0 and 1 (null when there is none) and the current value
     * otherwise. Types 7 and 26 always give the current value, and other types give null.
     */
    private static String readText(final Vector lines, final byte[] item, final int mode) {
        FormUtil.readChars(lines, item, 1);
        String text = null;
        switch (item[0]) {
            case 4:
            case 5: {
                final char[] chars = FormUtil.readChars(lines, item, 1);
                if (mode == 0) {
                    text = (chars[0] == '1') ? "check" : "uncheck";
                    break;
                }
                if (chars[0] == '1') {
                    text = LayoutBox.getString(item, Page.typeMarker, 0);
                }
                if (mode == 6 && item[0] == 4) {
                    text = TextUtil.normalize(text);
                }
                break;
            }
            case 6:
            case 13:
            case 17:
            case 18: {
                if (mode != 0 && mode != 1) {
                    text = new String(FormUtil.readChars(lines, item, 1));
                    break;
                }
                final char[] chars = FormUtil.readChars(lines, item, 0);
                if (chars != null) {
                    text = new String(chars);
                }
                break;
            }
            case 7:
            case 26:
                text = new String(FormUtil.readChars(lines, item, 1));
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Returns the edit array itself, or a fresh copy of the original when there is no edit, so
     * callers can change the result without touching the original.
     */
    private static char[] charsOf(final Vector lines, final int key) {
        final char[][] cell = FormUtil.cellAt(lines, key);
        char[] chars;
        if (cell[1] == null) {
            chars = new char[cell[0].length];
            System.arraycopy(cell[0], 0, chars, 0, cell[0].length);
        }
        else {
            chars = cell[1];
        }
        return chars;
    }

    public static char[] fetchChars(final Vector lines, final byte[] item) {
        return FormUtil.readChars(lines, item, 1);
    }

    /** which: 1 = current value, 2 = edited value only, otherwise the original value. */
    public static char[] readChars(final Vector lines, final byte[] item, final int which) {
        final char[][] cell = FormUtil.cellAt(lines, (short) LayoutBox.findAttribute(item, 24));
        if (which == 1) {
            if (cell[1] == null) {
                return cell[0];
            }
            return cell[1];
        }
        // which 2 returns null for a field that has not been edited.
        if (which == 2) {
            return cell[1];
        }
        return cell[0];
    }

    /**
     * Each element of lines is a two-slot char array: [0] the original value, [1] the edited value
     * or null. There is no range check, so a bad key throws from elementAt.
     */
    private static char[][] cellAt(final Vector lines, final int key) {
        return (char[][]) lines.elementAt(key);
    }

    private static String readString(final byte[] item, final int which) {
        // Attribute 20 (which 0) or 21 holds the offset of a 2-byte length followed by the encoded
        // characters; an offset of -1 means absent and gives null.
        final short offset = (short) LayoutBox.findAttribute(item, (which == 0) ? 20 : 21);
        if (offset == -1) {
            return null;
        }
        final int length = TextUtil.readShort(item, offset);
        final StringBuffer buffer = new StringBuffer(length >> 1);
        TextUtil.decodeChars(item, offset + 2, TextUtil.readShort(item, offset), buffer);
        return buffer.toString();
    }

    /**
     * Joins the attrTable field-0 strings of the selected options with ";", or returns null when
     * none is selected. Example: two selected options labelled "x" and "y" give "x;y".
     */
    public final String joinValues(final Vector lines, final Vector block, final byte[] item) {
        final Vector values = FormUtil.extractValues(lines, block, item, 0, 2);
        final int size = values.size();
        if (size > 0) {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; ++i) {
                sb.append(values.elementAt(i));
                if (size > 1 && i < size - 1) {
                    sb.append(";");
                }
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Mode 0 returns the selected positions as decimal strings, padded with "" up to count for
     * multiple selection. Example: count 4 and selection {1, 3} give "1", "3", "", "". Other modes
     * return the attrTable string of each selected type-10 option, where field 2 means field 1, or
     * field 0 when field 1 is empty. Any exception ends the list early, keeping what was already
     * added.
     */
    private static Vector extractValues(final Vector lines, final Vector block, final byte[] item, final int field, final int mode) {
        final char[] selected = FormUtil.readChars(lines, item, 1);
        final int length = selected.length;
        final Vector values = new Vector();
        final int first = LayoutBox.indexOfField(item, Page.idTable, 0);
        final int count = LayoutBox.indexOfField(item, Page.idTable, 1);
        // typeOf reads attribute 22, the flag set; bit 8 is the same multiple-selection test
        // showOptions uses.
        final boolean multiple = TextUtil.hasFlag((byte) FormUtil.typeOf(item), 8);
        try {
            if (mode == 0) {
                if (multiple) {
                    for (int i = 0; i < length; ++i) {
                        values.addElement(Integer.toString(selected[i]));
                    }
                    for (int j = 0; j < count - length; ++j) {
                        values.addElement("");
                    }
                }
                else {
                    values.addElement(Integer.toString(selected[0]));
                }
            }
            else {
                final StringBuffer buffer = new StringBuffer();
                for (int k = 0; k < length; ++k) {
                    final int index = selected[k] + first;
                    final byte[] option;
                    if (index != -1 && (option = (byte[]) block.elementAt(index))[0] == 10) {
                        if (field == 2) {
                            LayoutBox.appendString(option, Page.attrTable, 1, buffer);
                            if (buffer.length() == 0) {
                                LayoutBox.appendString(option, Page.attrTable, 0, buffer);
                            }
                        }
                        else {
                            LayoutBox.appendString(option, Page.attrTable, field, buffer);
                        }
                        values.addElement(buffer.toString());
                        buffer.setLength(0);
                    }
                }
            }
        }
        catch (final Exception ex) {}
        return values;
    }

    public static int typeOf(final byte[] item) {
        return LayoutBox.findAttribute(item, 22);
    }

    /**
     * Sets the edit of the first field after the header whose attribute 21 equals name. Returns
     * false when nothing matches or the block or name is empty.
     */
    public final boolean setValueByName(final Vector block, final String name, final String value) {
        if (block == null || block.isEmpty() || TextUtil.isEmpty(name)) {
            return false;
        }
        for (int size = block.size(), i = 1; i < size; ++i) {
            final byte[] element = (byte[]) block.elementAt(i);
            if (name.equals(FormUtil.readString(element, 1))) {
                final short key = (short) LayoutBox.findAttribute(element, 24);
                this.setCharsAt(key, (value == null) ? null : value.toCharArray(), 1);
                return true;
            }
        }
        return false;
    }

    public final void setChars(final int key, final char[] chars) {
        this.setCharsAt(key, chars, 1);
    }

    /**
     * which 1 writes the edit slot and clears it when the chars equal the original; any other
     * which replaces the original itself. A negative key is ignored.
     */
    public final void setCharsAt(final int key, final char[] chars, final int which) {
        if (key < 0) {
            return;
        }
        final char[][] cell = (char[][]) this.page.lines.elementAt(key);
        final char[] original = cell[0];
        if (which == 1) {
            if (TextUtil.charsEqual(chars, original)) {
                cell[1] = null;
                return;
            }
            cell[1] = chars;
            return;
        }
        cell[0] = chars;
    }

    public static int keyOf(final byte[] item) {
        return LayoutBox.findAttribute(item, 24);
    }

    /** Replaces $name and $(name) references with variable values (mode 1) or rewrites them as $(name). */
    public static String expandVars(String text, final int mode, int from) {
        String next;
        for (; !TextUtil.isEmpty(text); text = next) {
            // Each pass replaces one reference and continues just past the inserted value, so
            // inserted text is never rescanned.
            final int start = text.indexOf('$', from);
            if (start == -1) {
                return text;
            }
            final int[] cursor = new int[1];
            final int length = text.length();
            int nameStart = start + 1;
            int nameEnd = nameStart;
            int end = length;
            // '(' moves the name start past itself, ')' ends the reference and includes it, a
            // second '$' right after the first ends the reference there and moves the next search
            // one further, and any non-name character ends the name.
            for (int i = nameStart; i < length; ++i) {
                final char c = text.charAt(i);
                if (c == ')') {
                    end = nameEnd + 1;
                    break;
                }
                if (c == '(') {
                    ++nameStart;
                }
                else {
                    if (c == '$') {
                        end = nameEnd;
                        if (nameStart == nameEnd) {
                            cursor[0]++;
                        }
                        break;
                    }
                    if (!TextUtil.isNameChar(c)) {
                        end = nameEnd;
                        break;
                    }
                }
                ++nameEnd;
            }
            String name = text.substring(nameStart, nameEnd);
            String value = "";
            // Mode 1 drops anything after ':' in the name and looks the rest up in
            // Page.cacheTable; unknown names become empty.
            if (mode == 1) {
                final int colon = name.indexOf(':');
                if (colon != -1) {
                    name = name.substring(0, colon);
                }
                if (Page.cacheTable.get(name) != null) {
                    value = (String) Page.cacheTable.get(name);
                }
            }
            else {
                // Other modes rewrite the reference into the $(name) form.
                value = TextUtil.concat("$(", name, ")");
            }
            cursor[0] += start + value.length();
            // Example in mode 0: "$user x" becomes "$(user) x" when isNameChar accepts letters,
            // and the next search starts at index 7, after the inserted text. Example in mode 1
            // with cacheTable mapping user to "bob": "$(user)" spans the whole text, so the result
            // is "bob".
            next = (start == 0 && end == length) ? value : TextUtil.concat(text.substring(0, start), value, text.substring(end)).toString();
            from = cursor[0];
        }
        return text;
    }

    /**
     * Registers the variables for this block first so the expansion sees them, then expands every
     * value in place.
     */
    private void expandAll(final String[] values, final Vector block, final byte[] item) {
        this.registerVars(block, item);
        for (int length = values.length, i = 0; i < length; ++i) {
            values[i] = FormUtil.expandVars(values[i], 1, 0);
        }
    }

    /**
     * Text without '$' is returned unchanged, without registering variables.
     */
    public final String expand(final String text, final byte[] item) {
        if (TextUtil.isEmpty(text)) {
            return text;
        }
        if (text.indexOf('$') == -1) {
            return text;
        }
        this.registerVars(null, item);
        return FormUtil.expandVars(text, 1, 0);
    }

    /**
     * Fills Page.cacheTable with the type-26 (mode 5) values of the given block first, then the
     * type 9 and 7 (mode 4) values of every other block. A later pair with the same name
     * overwrites an earlier one. A value is expanded before storing unless the matching entry of
     * sources is a type-7 element. With a null block only the other blocks contribute.
     */
    private void registerVars(final Vector block, final byte[] item) {
        final Vector blocks = this.page.blockLists;
        final Vector names = new Vector();
        final Vector values = new Vector();
        final Vector sources = new Vector();
        final int size = blocks.size();
        this.collect(block, item, 5, names, values);
        for (int i = 0; i < size; ++i) {
            final Vector other = (Vector) blocks.elementAt(i);
            if (block != other) {
                this.collectInto(other, item, 4, names, values, sources);
            }
        }
        final int count = names.size();
        for (int i = 0; i < count; ++i) {
            byte[] source = null;
            if (i < sources.size()) {
                source = (byte[]) sources.elementAt(i);
            }
            final String name = (String) names.elementAt(i);
            String value = (String) values.elementAt(i);
            if (source == null || source[0] != 7) {
                value = FormUtil.expandVars(value, 1, 0);
            }
            Page.cacheTable.put(name, value);
        }
        names.removeAllElements();
        values.removeAllElements();
    }

    /**
     * Does nothing while pendingCount is above 0. searchState -1 means no pending restore, 0 focuses
     * only a visible match, and other values are focusItem alignments.
     */
    public final void restoreCursor() {
        if (this.page.pendingCount > 0) {
            return;
        }
        // Searches forward from the stored candidate position. The position reached is saved as
        // pendingNode and pendingIndex even when nothing is found.
        if (this.page.searchState != -1) {
            final LayoutBox[] nodes = { this.page.candidateNode };
            final int[] indices = { this.page.candidateIndex };
            final byte[] item = this.findNextFrom(this.page.rootNode, -291045125096578320L, null, nodes, indices, 1);
            this.page.pendingNode = nodes[0];
            this.page.pendingIndex = indices[0];
            if (item == null) {
                return;
            }
            if (this.page.searchState == 0) {
                if (this.page.isVisible(nodes[0], indices[0])) {
                    // searchState 0 also records the element as the last focus.
                    this.page.cursorNode = this.page.lastNode = nodes[0];
                    this.page.cursorIndex = this.page.lastIndex = indices[0];
                }
            }
            else {
                this.focusItem(nodes[0], indices[0], this.page.searchState);
            }
        }
    }

    /**
     * Skips the 4-char header: the URL hash at 0 and the name hash at 2.
     */
    private static String decodeName(final char[] entry) {
        return new String(entry, 4, entry.length - 4);
    }

    /**
     * Finds the remembered value for a URL path hash and a field name. The first match wins, and
     * updateEntries puts newer entries first.
     */
    public static String lookupString(final int urlHash, final String name) {
        if (TextUtil.notEmpty(name)) {
            final int hashCode = name.hashCode();
            for (int i = 0; i < FormUtil.entries.size(); ++i) {
                final char[] entry = (char[]) FormUtil.entries.elementAt(i);
                if (TextUtil.readInt(entry, 0) == urlHash && TextUtil.readInt(entry, 2) == hashCode) {
                    return FormUtil.decodeName(entry);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Drops every remembered value held in memory.
     */
    public static void clearEntries() {
        FormUtil.entries.removeAllElements();
    }

    /**
     * Persists the remembered values, or returns null when cacheMode is 2 or writing fails. First
     * it trims the vector to fit min(availableSpace, 2048) bytes at 2 bytes per char: the URL
     * group holding the first entry that overflows, and everything after it, are removed from the
     * in-memory list as well. Example: with a limit of 2048 and 300-char entries, three fit (1800
     * bytes) and a fourth would make 2400. The output is a short count, then a short length and
     * the chars of each entry, passed through TextUtil.encode.
     */
    public static byte[] serializeEntries() {
        if (AppSettings.cacheMode == 2) {
            return null;
        }
        int total = 0;
        int lastHash = 0;
        int groupStart = 0;
        final int storeLimit = AppSettings.availableSpace();
        final int limit = (storeLimit < 2048) ? storeLimit : 2048;
        for (int i = 0; i < FormUtil.entries.size(); ++i) {
            final char[] entry = (char[]) FormUtil.entries.elementAt(i);
            final int hash = TextUtil.readInt(entry, 0);
            if (lastHash != hash) {
                groupStart = i;
                lastHash = hash;
            }
            if ((total += entry.length << 1) > limit) {
                for (int j = FormUtil.entries.size() - 1; j >= groupStart; --j) {
                    FormUtil.entries.removeElementAt(j);
                }
                break;
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            final int size = FormUtil.entries.size();
            dataOutputStream.writeShort(size);
            for (int k = 0; k < size; ++k) {
                final char[] entry = (char[]) FormUtil.entries.elementAt(k);
                dataOutputStream.writeShort(entry.length);
                for (int l = 0; l < entry.length; ++l) {
                    dataOutputStream.writeChar(entry[l]);
                }
            }
            return TextUtil.encode(byteArrayOutputStream.toByteArray());
        }
        catch (final Exception ex) {
            return null;
        }
        finally {
            TextUtil.closeOutput(byteArrayOutputStream);
            TextUtil.closeOutput(dataOutputStream);
        }
    }

    /**
     * Reads the layout serializeEntries writes, after passing data through TextUtil.decode.
     * Entries are appended to those already in memory, and a read error stops loading but keeps
     * what was read so far. Null data does nothing.
     */
    public static void loadEntries(final byte[] data) {
        if (data == null) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            TextUtil.decode(data);
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final short count = dataInputStream.readShort();
            for (int i = 0; i < count; ++i) {
                final char[] entry = new char[dataInputStream.readShort()];
                for (int j = 0; j < entry.length; ++j) {
                    entry[j] = dataInputStream.readChar();
                }
                FormUtil.entries.addElement(entry);
            }
        }
        catch (final Exception ex) {
            return;
        }
        finally {
            TextUtil.closeInput(byteArrayInputStream);
            TextUtil.closeInput(dataInputStream);
        }
    }

    /**
     * Stores the current values of the kind 7 and -1 fields of request under its URL path; choice
     * "2" first removes every entry for that path. Each new entry goes to the front with a 4-char
     * header (URL hash, name hash) followed by the value, and storing stops after the first -1
     * field. A shorter kinds array is offset by one into names and values, as in openLink, and a
     * null value is stored as empty.
     */
    public static void updateEntries(final Object[] request, final String choice) {
        final int urlHash = FormUtil.hashPath((String) request[0]);
        final String[] names = (String[]) request[5];
        final String[] values = (String[]) request[6];
        final byte[] kinds = (byte[]) request[12];
        if (choice.equals("2")) {
            for (int i = FormUtil.entries.size() - 1; i >= 0; --i) {
                if (TextUtil.readInt((char[]) FormUtil.entries.elementAt(i), 0) == urlHash) {
                    FormUtil.entries.removeElementAt(i);
                }
            }
        }
        for (int j = 0; j < kinds.length; ++j) {
            if (kinds[j] == 7 || kinds[j] == -1) {
                final int index = (kinds.length == names.length) ? j : (j + 1);
                final int nameHash = names[index].hashCode();
                final String value = values[index];
                final char[] chars = (value == null) ? new char[0] : value.toCharArray();
                final char[] entry = new char[4 + chars.length];
                TextUtil.writeInt(entry, 0, urlHash);
                TextUtil.writeInt(entry, 2, nameHash);
                for (int l = 4; l < entry.length; ++l) {
                    entry[l] = chars[l - 4];
                }
                FormUtil.entries.insertElementAt(entry, 0);
                if (kinds[j] == -1) {
                    return;
                }
            }
        }
    }

    /**
     * Joins label, table string 145, table string 146 and choice with backtick characters, adding
     * ':' after each table string.
     */
    private static String buildLink(final String label, final String choice) {
        final StringBuffer buffer = new StringBuffer(label);
        buffer.append("`");
        buffer.append(StringTable.get(145));
        buffer.append(":");
        buffer.append("`");
        buffer.append(StringTable.get(146));
        buffer.append(":");
        buffer.append("`");
        buffer.append(choice);
        return buffer.toString();
    }

    /** Hash of the URL without its query string. */
    public static int hashPath(final String url) {
        if (TextUtil.notEmpty(url)) {
            final int index = url.indexOf('?');
            return ((index >= 0) ? url.substring(0, index) : url).hashCode();
        }
        return 0;
    }

    /**
     * Creates an empty entries vector, replacing any previous one and its contents.
     */
    public static void cinitclone() {
        FormUtil.entries = new Vector(20);
    }

    /**
     * After this call the static methods that use entries throw NullPointerException until
     * cinitclone runs again.
     */
    public static void clears() {
        FormUtil.entries = null;
    }
}
