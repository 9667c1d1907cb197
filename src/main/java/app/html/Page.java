/*
 * Holds one page as a tree of LayoutBox nodes whose leaves are typed byte records, with side
 * vectors (strings, tables, lines, nameBytes, valueBytes, blockLists) that records point into by
 * index. Building runs between initTree and closeTree: slot values set through setSlot or
 * applyCommand are packed into the next record made by allocate, append attaches records and nodes
 * under currentNode, and popNode climbs back to the parent. Form-related records are also filed in
 * blockLists so nodeIndex can find them by block and position. After closeTree, flushTree has laid
 * out the root, and the paint, focus and text methods read packed positions scaled by the 8.8
 * fixed-point zoom. save and load serialize everything in one fixed order that must match field
 * for field.
 */
package app.html;

import b.Static;
import files.application.app.AppSettings;
import files.application.app.StringTable;
import cn.uc.application.input.AppContext;
import browser.cn.uc.application.context.Descriptors;
import cn.uc.application.navi.NaviManager;
import app.bookmark.RequestContext;
import browser.cn.uc.dom.request.RequestManager;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances come only from the create factories, which run init, so every side vector exists
 * before any record is built.
 */
public final class Page {
	/**
	 * url is the full address given to setUrl; baseUrl keeps only scheme and host and is what
	 * relative link text is resolved against in getUrl, getText and addData.
	 */
	public String url = null;
	public CodeUtil urlInfo = null;
	public String baseUrl = null;
	/**
	 * Element 9, when present, is an int[] whose first entry is the position read by getPosition
	 * and written by setPosition; save writes it out, and load makes a 12-slot array with the url
	 * at element 0.
	 */
	public Object[] attrs = null;

	static {
		// Registers the class and fills the static record layout tables before any instance
		// exists; after clears() empties them, cinitclone must run again before a tree is built.
		Static.regClass(33);
		cinitclone();
	}

	private byte mode = -1;
	public byte pageType = 0;
	public byte subType = 0;

	/**
	 * Bit set indexed by enableFlag, disableFlag and hasFlag as 1 << flag. Bits read here: 2 (set
	 * by closeTree, required by needsRelayout), 3 (blocks needsRelayout), 8 (lets flushTree lay
	 * out; cleared for popups), 9 (stops releaseValues, release and destroy), 11 and 14 (choose
	 * initTree styles), 12 (https address), 15 (stops shouldPaint).
	 */
	private int featureFlags = 0;
	/**
	 * Unlike featureFlags, this field is also tested with raw masks: 0x20 marks an open tree
	 * between initTree and closeTree, and mask 4 is the zoomed state set by markDirty and flipped
	 * by toggleScroll. setOption takes a bit index, so setOption(4) in init sets mask 16, a
	 * different bit.
	 */
	public int options = 0;

	public byte encoding = TextUtil.defaultEncoding();

	/**
	 * The first LayoutBox appended while no node was current becomes rootNode; currentNode is
	 * where append attaches, and popNode moves it up to the parent.
	 */
	public LayoutBox rootNode = null;
	/**
	 * One char[] per text record; the record stores its index here, so entries are not removed
	 * while the tree is in use. tables holds the byte[][] line tables that collectChildren expands
	 * in place of a text record.
	 */
	Vector strings = null;
	public Vector tables = null;

	/**
	 * Search and focus helper built over this page in init; clear() sets it to null, after which
	 * every method that forwards to it throws.
	 */
	public FormUtil nodeIndex = null;
	/**
	 * Parallel lists: an anchor record's first field picks the same position in both, giving its
	 * name (readPageRecord 0) and its value (readPageRecord 1). releaseValues nulls the values but
	 * keeps the positions.
	 */
	public Vector nameBytes = null;
	public Vector valueBytes = null;
	/**
	 * Written by save only when it is asked for entries; type-62 records in the tree link back to
	 * their entry in readNode.
	 */
	public Vector pendingEntries = null;

	/**
	 * zoomWidth is the layout width the tree is built for; updateZoom derives zoom from it and
	 * viewWidth, and flushTree lays the root out at this width.
	 */
	public short zoomWidth = 0;
	public int layoutHeight = 0;
	public short offsetX = 0;
	public short offsetY = 0;
	public short scrollX = 0;
	public short scrollY = 0;
	public short viewWidth = 0;
	public short viewHeight = 0;
	public short contentLeft = 0;
	public int contentTop = 0;
	public short viewLeft = 0;
	public int viewTop = 0;

	public int originX = 0;
	public int originY = 0;
	public int prevOriginX = 0;
	public short clipX = 0;
	/**
	 * Fixed-point scale where 256 means 1:1; values below 256 mean the page is shown zoomed out,
	 * which gates markDirty, toggleScroll and needsRelayout.
	 */
	public short zoom = 256;
	public byte lastDirection = 0;
	/**
	 * Scale handed to the encoder with each style command by applyCommand; init raises it above
	 * 256 on screens wider than 240 pixels.
	 */
	public short baseZoom = 256;
	public byte fitMode = 1;
	public Vector pendingLines = null;

	public short lineHeight = 20;
	public int cursorX = 0;
	public short marginX = 20;
	public int cursorY = 0;
	public byte fontColor = 104;
	public byte bgColor = 104;

	/**
	 * Stored only when non-empty, so getTitle returns null rather than an empty string.
	 */
	private char[] title = null;
	public short selectedIndex = -1;
	public int focusIndex = -1;
	public LayoutBox currentNode = null;
	/**
	 * Child position of the link record opened by addRecordAt, kept until closeNode writes the
	 * link length; -1 when no link is open.
	 */
	private short pendingMark = -1;
	/**
	 * One past the select record's position in its block, kept from addSelectRecord until
	 * finishSelect; -1 when no select is open.
	 */
	private short callMark = -1;
	/**
	 * One char[2][] per form record with its text at index 0; each record's slot 24 holds the
	 * index of its entry here, taken before the entry is added.
	 */
	public Vector lines = null;

	/**
	 * Vector of blocks, each a Vector of records. Block 0 is made in init with a null first
	 * element; addData opens a new block whose element 0 is its data record.
	 */
	public Vector blockLists = null;
	public Vector cache = null;

	public static Hashtable cacheTable;

	/**
	 * These two vectors exist only while the tree is open: initTree creates them and closeTree
	 * empties and drops them.
	 */
	Vector clickTargets = null;
	Vector clickNodes = null;
	/**
	 * allocate puts into element 0 the offset of the first free byte of the record it returns; the
	 * builders then advance it as they write fields.
	 */
	public int[] writePos = null;
	public int capacity = initialCapacity;
	private static int initialCapacity;
	public static int maxValue;

	public LayoutBox cursorNode = null;
	public int cursorIndex = -1;
	public LayoutBox lastNode = null;
	public int lastIndex = -1;
	public byte layoutMode = 1;
	public byte paintMode = 1;
	/**
	 * One-shot bits: 1 after releaseValues, 2 after releaseAll, 4 after destroy; each method
	 * checks its own bit first, so each runs at most once per page.
	 */
	public byte loadState = 0;
	/**
	 * Bits read here: 1 preloaded, 2 handler attached by setHandler, 4 cached, 8 restored; clear()
	 * resets them to 0.
	 */
	public byte pageFlags = 0;

	public Vector frames = null;
	public byte pendingCount = 0;
	public byte maxDepth = 3;
	public byte focusState = 0;
	private int pageSize = -1;
	public byte inputMode = 0;
	/**
	 * Bits read by canZoom (1), canSelect (2), canFind (4) and canCopy (8); addCapability only
	 * adds bits.
	 */
	public byte capabilities = 0;
	public short lastItem = -1;
	public byte[] searchKey = null;
	public LayoutBox searchNode = null;
	public String[] textParts = null;
	public boolean dirty = false;
	public Vector notes = null;
	public byte searchState = -1;
	public LayoutBox pendingNode = null;
	public int pendingIndex = -1;
	public LayoutBox candidateNode = null;
	public int candidateIndex = -1;

	public RequestContext owner = null;
	/**
	 * Registers style commands for applyCommandAt and is saved last; destroy sets it to null,
	 * which turns flushTree and applyCommandAt into no-ops.
	 */
	public PageEncoder encoder = new PageEncoder();
	/**
	 * Incremented by flushTree and toggleScroll whenever layout or view geometry changes.
	 */
	public int revision = 0;

	public static String tagName;

	/**
	 * Pending slot values for the next record: presentBits marks which slots are set, values holds
	 * each payload, and bitCount is the number of bytes they will take in the record, one id byte
	 * plus the payload for each. allocate copies them out and clears them.
	 */
	private byte[][] values = null;
	private byte[] presentBits = null;
	private int bitCount = 0;

	/**
	 * Payload kind per slot index as read by setSlot and allocate: 1 to 4 are fixed byte widths, 5
	 * is a length-prefixed byte array. Its length also sizes values and presentBits in initTree.
	 */
	public static byte[] typeTable;
	private static byte[] endMarker;
	private static byte[] startMarker;
	public static byte[] keyTable;
	public static byte[] altTable;
	public static byte[] nameTable;
	public static byte[] idTable;
	public static byte[] attrTable;
	public static byte[] emptyTable;
	public static byte[] typeMarker;
	public static byte[] widthTable;
	public static byte[] fallbackTable;
	public static byte[] heightTable;
	public static byte[] labelTable;
	public static byte[] flagMask;
	public static byte[] spareTable;
	public static byte[] headerTable;
	public static byte[] marker;
	public static byte[] altMarker;
	public static byte[] oneTable;

	public final boolean isCached() {
		return TextUtil.hasBits(pageFlags, 4);
	}

	public final int getPageSize() {
		// -1 means unset and falls back to the application background colour; paintCursorPage uses
		// the result as its fill colour.
		if (pageSize == -1)
			return AppContext.backgroundColor;
		return pageSize;
	}

	public final static Page createDefault() {
		return createWith(0, 0);
	}

	public final static Page create(final int type) {
		return createWith(type, 0);
	}

	public final static Page createWith(final int type, final int subtype) {
		return (new Page()).init(type, subtype);
	}

	private Page() {
	}

	public final void reset() {
		// Rebuilds the side vectors and view size through init with the current type and subtype;
		// init does not clear rootNode, url or title.
		init(pageType, subType);
	}

	/**
	 * Loads the page again from its address into itself (the picture viewer, when its loading
	 * screen shows again after reset): in open mode 1 (direct) or 0, with request mode 1 or 0.
	 */
	public final void refresh(final boolean direct, final boolean mode) {
		// Addresses starting with ext: are not reloaded, and nothing happens while no address is
		// set.
		if (this.url != null && !this.url.startsWith("ext:")) {
			final AppContext ctx = AppContext.getInstance();
			ctx.openRequest(FormUtil.wrapLabel(this.url, direct ? 1 : 0, mode ? 1 : 0),
					FormUtil.wrapItem(ctx.getWindow(), this, 0, this));
		}
	}

	/**
	 * Shared by the factories, reset and load. It replaces every side vector with a fresh one, so
	 * indices held by old records no longer resolve after it runs.
	 */
	private Page init(final int type, final int subtype) {
		setType(type, subtype);
		nodeIndex = new FormUtil(this);
		this.strings = new Vector();
		this.tables = new Vector();
		this.pendingEntries = new Vector();
		this.nameBytes = new Vector();
		this.valueBytes = new Vector();
		this.pendingLines = new Vector();
		this.lines = new Vector();
		this.blockLists = new Vector();
		Vector vector;
		(vector = new Vector()).addElement(null);
		this.blockLists.addElement(vector);
		this.viewWidth = AppContext.screenWidth;
		this.viewHeight = AppContext.screenHeight;
		this.zoomWidth = this.viewWidth;
		this.layoutHeight = this.viewHeight;
		this.encoding = TextUtil.defaultEncoding();
		// Sets mask 16 of options (bit index 4), not mask 4, which markDirty and isScrolled use.
		this.setOption(4);
		// With a 320-pixel-wide screen baseZoom becomes (320 << 8) / 240 = 341, about 1.33;
		// screens 240 pixels wide or narrower keep 256.
		this.baseZoom = (short) ((this.viewWidth > 240) ? ((this.viewWidth << 8) / 240) : 256);
		this.loadState = 0;
		this.capacity = initialCapacity;
		return this;
	}

	public final void setPageSize(final int t) {
		this.pageSize = t;
	}

	public final void setEncoding(final byte encoding) {
		this.encoding = encoding;
	}

	public final void setHandler(final RequestContext context) {
		// hasHandler needs both this bit and a non-null owner; the owner also gets a back
		// reference to this page through result.
		this.pageFlags |= 2;
		this.owner = context;
		this.owner.result = this;
	}

	public final void addCapability(final int capability) {
		this.capabilities |= capability;
	}

	public final void useFastLayout() {
		this.layoutMode = 3;
		this.paintMode = 1;
	}

	public final void enableDefaults() {
		this.enableFlag(15);
	}

	public final void enableFlag(final int flag) {
		// flag is a bit index, so enableFlag(15) sets mask 0x8000; an index of 32 or more wraps
		// because int shifts use only the low five bits.
		this.featureFlags |= 1 << flag;
	}

	public final void disableFlag(final int flag) {
		this.featureFlags = TextUtil.clearBits(this.featureFlags, 1 << flag);
	}

	public final boolean hasFlag(final int flag) {
		return TextUtil.hasBits(this.featureFlags, 1 << flag);
	}

	public final void setOption(final int option) {
		this.options |= 1 << option;
	}

	public final void clearOption(final int option) {
		this.options = TextUtil.clearBits(this.options, 1 << option);
	}

	public final boolean hasOption(final int option) {
		return TextUtil.hasBits(this.options, 1 << option);
	}

	public final void setType(final int type, final int subtype) {
		this.pageType = (byte) type;
		// Popups (type 1) lose flag 8, so flushTree does not lay them out; popNode grows their
		// height as nodes close instead.
		if (this.pageType == 1) {
			this.disableFlag(8);
		} else {
			this.enableFlag(8);
		}
		this.subType = (byte) subtype;
	}

	public final void setOffset(final int x, final int y) {
		this.offsetX = (short) x;
		this.offsetY = (short) y;
	}

	public final void setScroll(final int x, final int y) {
		this.scrollX = (short) x;
		this.scrollY = (short) y;
	}

	public final void setViewport(final int unused, final int y, final int w, final int h) {
		this.setOffset(0, y);
		this.setScroll(w, h);
	}

	public final void setSize(final int w, final int h) {
		if (w > 0) {
			this.viewWidth = (short) w;
		}
		if (h > 0) {
			this.viewHeight = (short) h;
		}
	}

	public final void setMinWidth(final int w, final int lineH) {
		if (w > 0) {
			this.zoomWidth = (short) w;
		}
		if (lineH > 0) {
			this.layoutHeight = lineH;
		}
	}

	public final void setWidthOnly(final int w) {
		this.setMinWidth(w, 0);
	}

	public final boolean needsRelayout() {
		// All four conditions must hold. Example: viewWidth 240 and zoomWidth 500 give zoom 256 *
		// 240 / 500 = 122, and 500 > 480, so a closed tree without flag 3 needs relayout.
		if (!this.hasFlag(3) && this.hasFlag(2) && this.zoom < 256 && this.zoomWidth > this.viewWidth << 1) {
			return true;
		}
		return false;
	}

	public final boolean isFullyVisible() {
		// Mask 4 is the zoomed state from markDirty, so this is true whenever that state is off.
		if (!TextUtil.hasBits(this.options, 4)) {
			return true;
		}
		return false;
	}

	public final boolean isScrolled() {
		// False only when mask 4 is clear and no toggle direction has been recorded.
		if (!TextUtil.hasBits(this.options, 4) && this.lastDirection == 0) {
			return false;
		}
		return true;
	}

	public final void markDirty() {
		// Only zoomed-out pages (zoom below 256) can enter the mask-4 state.
		if (this.zoom < 256) {
			this.options |= 4;
		}
	}

	public final void toggleScroll() {
		if (this.zoom < 256) {
			// Records which way the toggle goes: 1 when mask 4 was set before the flip, -1 when it
			// was clear. prevOriginX keeps the origin from before the change.
			this.lastDirection = (byte) (TextUtil.hasBits(this.options, 4) ? 1 : -1);
			this.prevOriginX = this.originX;
			this.options ^= 4;
			this.viewHeight = this.scrollY;
			++this.revision;
			// Restores viewHeight from scrollY, then, when mask 4 is now clear, takes the title
			// bar height off it; when the bit is set the 0 argument leaves the height as restored,
			// since setSize ignores values below 1.
			this.setSize(0, !TextUtil.hasBits(this.options, 4) ? (this.viewHeight - AppContext.titleBarHeight) : 0);
		}
	}

	public final boolean updateZoom() {
		// viewWidth 240 and zoomWidth 480 give zoom 128, half size; layoutHeight then grows to at
		// least the view height in page units, 320 * 256 / 128 = 640 for a 320-pixel view. A
		// zoomWidth of 0 makes the division throw.
		this.zoom = (short) (256 * this.viewWidth / this.zoomWidth);
		this.layoutHeight = Math.max(this.layoutHeight, this.unscaleHeight(this.viewHeight));
		return this.needsRelayout();
	}

	public final int unscale(final int a) {
		// Screen to page units: with zoom 128, unscale(100) = 200. The shift overflows for inputs
		// above about 8 million, and a zoom of 0 throws.
		return (a << 8) / this.zoom;
	}

	public final int toPageY(final int a) {
		// Same conversion as unscale, offset by originX.
		return this.originX + (a << 8) / this.zoom;
	}

	public final int unscaleY(final int a) {
		return (a << 8) / this.zoom;
	}

	public final int unscaleHeight(final int a) {
		return (a << 8) / this.zoom;
	}

	public final int scale(final int a) {
		// Page to screen units, the inverse of unscale: with zoom 128, scale(200) = 100. The
		// arithmetic shift rounds negative results down, so scale(-1) is -1.
		return a * this.zoom >> 8;
	}

	public final int scaleOrigin(final int a) {
		// Scales the distance from originX rather than from 0, so a point at originX stays fixed
		// while the rest moves toward it.
		return this.originX + ((a - this.originX) * this.zoom >> 8);
	}

	public final int scaleX(final int a) {
		return a * this.zoom >> 8;
	}

	public final int scaleY(final int a) {
		return a * this.zoom >> 8;
	}

	public final int scaleWidth(final int a) {
		return a * this.zoom >> 8;
	}

	public final int scaleHeight(final int a) {
		return a * this.zoom >> 8;
	}

	public final boolean shouldPaint() {
		// Requires zooming enabled in AppContext and flag 15 clear, then any of three cases: no
		// relayout needed and zoom level setting 1; relayout needed while mask 4 is clear; or no
		// relayout needed while the layout is wider than the view.
		if (AppContext.zoomEnabled && !this.hasFlag(15)
				&& ((!this.needsRelayout() && AppSettings.zoomLevel == 1)
						|| (this.needsRelayout() && this.isFullyVisible())
						|| (!this.needsRelayout() && this.zoomWidth > this.viewWidth))) {
			return true;
		}
		return false;
	}

	public final byte getScrollState() {
		// 0 when the stored scroll size equals the client width and screen height, 1 otherwise.
		if (this.scrollX == AppContext.clientWidth && this.scrollY == AppContext.screenHeight) {
			return 0;
		}
		return 1;
	}

	public final void initTree(final boolean withTree) {
		// Does nothing while a tree is already open (mask 0x20). Otherwise sizes the slot buffers
		// from typeTable, one presence bit per slot rounded up to whole bytes: 25 slots give (25 +
		// 7) >> 3 = 4 bytes.
		if (TextUtil.hasBits(this.options, 32)) {
			return;
		}
		this.values = new byte[typeTable.length][];
		this.presentBits = new byte[typeTable.length + 7 >> 3];
		this.bitCount = 0;
		this.writePos = new int[3];
		this.clickNodes = new Vector();
		this.clickTargets = new Vector();
		this.options |= 0x20;
		// The style command is registered into slot 0 before refresh() allocates the root box, so
		// the root record carries it; that box then becomes the root and current node for
		// everything appended.
		if (withTree) {
			CardPage cmd = new CardPage();
			// Flag 14 skips the first style keys; otherwise flag 11, then subType 2, choose the
			// values for keys 38 and 41. Key 40 is set in every case.
			if (!this.hasFlag(14)) {
				if (this.hasFlag(11)) {
					cmd.set(41, 1000, (byte) 9);
				} else if (this.subType == 2) {
					cmd.set(38, 2000, (byte) 9);
					cmd.set(41, 3000, (byte) 9);
				} else {
					cmd.set(38, 2000, (byte) 9);
					cmd.set(41, 1000, (byte) 9);
				}
			}
			cmd.set(40, 3000, (byte) 9);
			this.applyCommand(cmd);
			this.refresh();
		}
	}

	public final void initTreeDefault() {
		this.initTree(this.pageType != 1);
	}

	public final void closeTreeDefault() {
		this.closeTree(this.pageType != 1);
	}

	public final void closeTree(final boolean flush) {
		// Acts only on an open tree. flushTree runs while mask 0x20 is still set, because it
		// returns at once when the mask is clear; the mask is cleared afterwards.
		if (!TextUtil.hasBits(this.options, 32)) {
			return;
		}
		if (flush) {
			// flush pops the box pushed by initTree's refresh(); callers should pass the same
			// boolean they gave initTree so the push and pop stay paired, as the Default wrappers
			// do.
			this.popNode();
		}
		this.flushTree(true);
		this.writePos = null;
		this.clickNodes.removeAllElements();
		this.clickNodes = null;
		this.clickTargets.removeAllElements();
		this.clickTargets = null;
		this.options = TextUtil.clearBits(this.options, 32);
		// Flag 2 marks a closed, laid-out tree and is a precondition of needsRelayout.
		this.enableFlag(2);
		if (this.blockLists != null) {
			// The vectors stay in use for lookups, so only their spare capacity is dropped; values
			// and presentBits are released because no record is allocated until initTree runs
			// again.
			this.blockLists.trimToSize();
		}
		if (this.lines != null) {
			this.lines.trimToSize();
		}
		if (this.pendingEntries != null) {
			this.pendingEntries.trimToSize();
		}
		if (this.tables != null) {
			this.tables.trimToSize();
		}
		if (this.strings != null) {
			this.strings.trimToSize();
		}
		if (this.nameBytes != null) {
			this.nameBytes.trimToSize();
		}
		if (this.valueBytes != null) {
			this.valueBytes.trimToSize();
		}
		if (this.pendingLines != null) {
			this.pendingLines.trimToSize();
		}
		this.currentNode = null;
		this.values = null;
		this.presentBits = null;
		this.bitCount = 0;
	}

	public final void flushTreeDefault() {
		this.flushTree(false);
	}

	/**
	 * Synchronized like append, so layout does not run while a record is being attached. Needs an
	 * open tree and an encoder to count a revision, and additionally a root and flag 8 to lay out.
	 */
	private synchronized void flushTree(final boolean z) {
		if (TextUtil.hasBits(this.options, 32) && this.encoder != null) {
			if (this.rootNode != null && this.hasFlag(8)) {
				byte[] rootBytes = this.rootNode.data;
				// The root's position is reset to 0,0 before each layout.
				LayoutBox.setPackedValue(rootBytes, 1, 0, 0);
				if (!z) {
					this.rootNode.layout(this.zoomWidth, 0, this);
				} else {
					// For a full flush (z true), repeatedly asks nodeIndex for the next node
					// matching mask 524288 below the root, resets it and restarts the search
					// inside it, then lays out in mode 1; a partial flush lays out in mode 0
					// without resets.
					LayoutBox[] nodes = { this.rootNode };
					int[] idx = { -1 };
					while (this.nodeIndex.findNextFrom(this.rootNode, 524288L, null, nodes, idx, 1) != null) {
						((LayoutBox) (nodes[0].children)[idx[0]]).reset();
						nodes[0] = (LayoutBox) (nodes[0].children)[idx[0]];
						idx[0] = -1;
					}
					this.rootNode.layout(this.zoomWidth, 1, this);
				}
				// layoutHeight takes the root's laid-out height from its packed size at offset 5.
				this.layoutHeight = LayoutBox.getPackedLow(this.rootNode.data, 5);
			}
			// revision advances on every call with an open tree and an encoder, even when no
			// layout ran.
			++this.revision;
		}
	}

	public final void paintCursorPage(final GraphicsContext g, final Vector vector) {
		// Before anything is loaded the view is filled with the background colour and, when the
		// spinner is enabled, a rotating spinner with the loading label is drawn; nothing else is
		// painted.
		if (!this.isLoaded()) {
			g.setColor(AppContext.backgroundColor);
			g.fillRect(this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
			if (AppContext.getInstance().showSpinner != 0) {
				final int[] array = { 263172, 1973790, 3552822, 8684676, 11974326 };
				final int[] array2 = { 17, 29, 34, 29, 17, 5, 0, 5 };
				final int[] array3 = { 0, 5, 17, 29, 34, 29, 17, 5 };
				final String string = StringTable.get(216);
				// The label size is measured once and cached in AppContext; -1 means not yet
				// measured.
				if (AppContext.loadingTextWidth == -1) {
					final byte font = AppContext.smallFont;
					AppContext.loadingTextWidth = (short) TextUtil.stringWidth(font, string);
					AppContext.loadingTextHeight = (short) TextUtil.fontHeight(font);
				}
				int frame = AppContext.spinnerFrame;
				// Centres a 40-pixel spinner, a 5-pixel gap and the label as one column: with
				// viewHeight 320 and a 16-pixel font, y = (320 - 40 - 5 - 16) >> 1 = 129, and the
				// label sits at y + 45.
				final int x = this.viewLeft + ((this.viewWidth - 40) >> 1);
				final int y = (this.viewHeight - 40 - 5 - AppContext.loadingTextHeight) >> 1;
				final byte start = AppContext.spinnerFrame;
				// Draws eight cells starting one after the current frame; array2 and array3 give
				// each cell's x and y offset inside the 40-pixel box. The first four steps use
				// their own colours and the last four share array[4]. Each cell is a cross of a
				// 6x4 and a 4x6 rectangle.
				for (int k = start; k < start + 8; ++k) {
					final int step = k - start;
					g.setColor(array[(step < 4) ? step : 4]);
					frame++;
					frame %= 8;
					g.fillRect(x + array2[frame], y + array3[frame] + 1, 6, 4);
					g.fillRect(x + array2[frame] + 1, y + array3[frame], 4, 6);
				}
				final int n3 = this.viewLeft + ((this.viewWidth - AppContext.loadingTextWidth) >> 1);
				g.setColor(2763318);
				g.setFontIndex(AppContext.smallFont);
				g.drawString(string, n3, y + 40 + 5, 20);
				// Advancing the shared frame by one on each paint rotates the colours around the
				// ring.
				AppContext.spinnerFrame = (byte) (++AppContext.spinnerFrame % 8);
			}
			return;
		}
		// vector holds dirty rectangles as int[4] {x, y, width, height}; it is emptied after
		// painting, so each rectangle is painted once.
		if (vector == null) {
			return;
		}
		final boolean d1 = this.isScrolled();
		g.setFontIndex(this.encoding);
		g.saveState();
		g.beginPaint();
		for (int i = 0; i < vector.size(); ++i) {
			final int[] array4 = (int[]) vector.elementAt(i);
			// In the zoomed state the rectangle is scaled for the clip and the whole client area
			// is cleared; the root then paints the unscaled rectangle. Otherwise only the
			// rectangle is cleared and the root paints it clipped to the view.
			if (d1) {
				g.setClip(this.scale(array4[0]), this.scaleOrigin(array4[1]), this.scaleHeight(array4[2]),
						this.scaleHeight(array4[3]) + 1);
				g.setColor(this.getPageSize());
				g.fillRect(this.clipX, this.originX, AppContext.clientWidth, AppContext.clientHeight);
			} else {
				g.setClip(array4[0], array4[1], array4[2], array4[3]);
				g.setColor(this.getPageSize());
				g.fillRect(array4[0], array4[1], array4[2], array4[3]);
			}
			if (!d1) {
				this.rootNode.paint(g, this, Math.max(array4[0], this.viewLeft), Math.max(array4[1], this.viewTop),
						Math.min(array4[2], this.viewWidth), Math.min(array4[3], this.viewHeight), 2);
			} else {
				this.rootNode.paint(g, this, array4[0], array4[1], array4[2], array4[3], 2);
			}
		}
		vector.removeAllElements();
		g.endPaint();
		g.restoreState();
	}

	public final void paintFocus(final GraphicsContext g) {
		// Draws nothing while the page is zoomed or scrolled, while a request is loading, or when
		// the focused item is off screen.
		if (this.rootNode == null || this.isScrolled() || RequestManager.getInstance().isLoading()) {
			return;
		}
		if (this.cursorNode == null || this.cursorIndex == -1) {
			return;
		}
		if (!this.isVisible(this.cursorNode, this.cursorIndex)) {
			return;
		}
		g.saveState();
		final byte[] bs = (byte[]) this.cursorNode.children[this.cursorIndex];
		Vector vector;
		if ((vector = this.collectChildren(this.cursorNode, this.cursorIndex, 1)).size() > 0) {
			// For record types in this mask, a type-60 record narrows the highlight to the width
			// of its variant text when its own packed width is larger; i = -1 asks paintLines for
			// the full width.
			if ((1L << bs[0] & 0x1000000000000000L) != 0x0L) {
				int i = -1;
				switch (bs[0]) {
				case 60: {
					final long[] ls = NaviManager.slotData(this, bs);
					final Object[] os = AppContext.getInstance().naviManager.resolveVariant(true, this, bs, ls);
					final int a1 = LayoutBox.getPackedHigh(bs, 5);
					final String s1 = (String) os[0];
					final int a2 = TextUtil.stringWidth(this.encoding, s1);
					if (a1 > a2) {
						i = a2;
					}
					break;
				}
				default:
					break;
				}
				LayoutBox.paintLines(g, this, vector, i);
			} else {
				LayoutBox.paintLines(g, this, vector, -1);
			}
			g.restoreState();
		}
	}

	public final void nodeBounds(final LayoutBox node, final byte[] bs, final int[] array) {
		// Any null argument leaves array unchanged.
		if (node == null || bs == null || array == null) {
			return;
		}
		computeBounds(this.rootNode, node, bs, array);
	}

	// Sums the record position with the offsets of all ancestors up to the given root.
	public static void computeBounds(final LayoutBox b, final LayoutBox node, final byte[] bs, final int[] array) {
		array[0] = LayoutBox.getPackedHigh(bs, 1);
		array[1] = LayoutBox.getPackedLow(bs, 1);
		LayoutBox parent = node.parent;
		LayoutBox node2 = node;
		while (parent != null && node2 != b) {
			array[0] += LayoutBox.getPackedHigh(node2.data, 1);
			array[1] += LayoutBox.getPackedLow(node2.data, 1);
			node2 = parent;
			parent = parent.parent;
		}
	}

	/**
	 * Returns the drawable records that make up item i of node: a single record, or everything
	 * inside a link. Returns null for a negative i or an i past childCount.
	 */
	public final Vector collectChildren(final LayoutBox node, int i, final int n) {
		if (node == null || i < 0 || i > node.childCount) {
			return null;
		}
		byte[] bs = nodeBytes(node, i);
		int inLink = 0;
		int index = -1;
		int index2 = -1;
		byte[][] array = null;
		// A link start is not itself returned; collection continues until its end record (type 15)
		// or the end of the node's children.
		if (bs[0] == 14) {
			++i;
			inLink = 1;
		}
		final Vector vector = new Vector();
		do {
			if (index2 == -1) {
				if ((bs = nodeBytes(node, i++)) == null) {
					return vector;
				}
				// With n == 1, a text record whose second key field is not -1 is replaced by the
				// rows of its line table from tables; the following passes emit one row each until
				// the table is used up. n == 0 skips this expansion.
				if (bs[0] == 0 && n == 1 && (index2 = LayoutBox.indexOfField(bs, keyTable, 1)) != -1) {
					if ((array = (byte[][]) this.tables.elementAt(index2)) != null) {
						index = 0;
						continue;
					}
					index2 = -1;
				}
				// Only drawable types and types 24 and 25 are collected; other records inside a
				// link are passed over.
				if (isDrawable(bs[0]) || bs[0] == 24 || bs[0] == 25) {
					vector.addElement(bs);
				}
			} else {
				vector.addElement(array[index]);
				++index;
				if (index >= array.length) {
					index2 = -1;
				}
			}
		} while (inLink != 0 && bs[0] != 15 || index2 != -1);
		return vector;
	}

	public final String getUrl() {
		String s1;
		// Empty link text is returned as it is; relative text is resolved against baseUrl, which
		// holds only scheme and host.
		if (TextUtil.isNotEmpty(s1 = TextUtil.bytesToString(this.readPageRecord(0))) && CodeUtil.isRelative(s1)) {
			s1 = CodeUtil.resolve(this.baseUrl, s1);
		}
		return s1;
	}

	public final byte[] getContent() {
		return this.readPageRecord(1);
	}

	private byte[] readPageRecord(final int n) {
		// Gives null unless the focused item is on screen and is a link start.
		if (this.cursorNode == null || this.cursorIndex == -1) {
			return null;
		}
		if (!this.isVisible(this.cursorNode, this.cursorIndex)) {
			return null;
		}
		byte[] bs = this.getFocusRecord();
		if (bs[0] == 14) {
			final LayoutBox[] nodes = { this.cursorNode };
			final int[] idx = { this.cursorIndex };
			// Searches forward from the focused link for the next record matching mask 32776; only
			// a type-3 record, as written by addAnchor, counts. Its first field is the position
			// used in nameBytes and valueBytes.
			if ((bs = this.nodeIndex.findNext(this.rootNode, 32776L, nodes, idx)) != null && bs[0] == 3) {
				final int a5 = LayoutBox.indexOfField(bs, altTable, 0);
				if (n == 0) {
					return (byte[]) this.nameBytes.elementAt(a5);
				}
				return (byte[]) this.valueBytes.elementAt(a5);
			}
		}
		return null;
	}

	public final String getText() {
		// Returns "" when the focus is missing or off screen, but null when the focused record has
		// no text of a handled type.
		if (!this.isVisible(this.cursorNode, this.cursorIndex)) {
			return "";
		}
		byte[] bs;
		if ((bs = this.getFocusRecord()) != null) {
			if (bs[0] == 14) {
				String s1;
				if (CodeUtil.isRelative(s1 = LayoutBox.getString(bs, nameTable, 0))) {
					return CodeUtil.resolve(this.baseUrl, s1);
				}
				return s1;
			} else if (bs[0] == 60) {
				Object[] os;
				if ((os = AppContext.getInstance().naviManager.variantEntry(this, bs)) == null) {
					return null;
				}
				return (String) os[1];
			}
		}
		return null;
	}

	private String readText(final LayoutBox node, int idx) {
		final StringBuffer buffer = new StringBuffer();
		final LayoutBox[] nodes = { node };
		final int[] idxs = { idx };
		byte[] bs;
		// Joins the strings of consecutive text records found from idx onward, stopping at the
		// first match that is not a text record.
		while ((bs = this.nodeIndex.findNext(node, 32769L, nodes, idxs)) != null && bs[0] == 0) {
			int a5 = LayoutBox.indexOfField(bs, keyTable, 0);
			buffer.append((char[]) this.strings.elementAt(a5));
		}
		return buffer.toString();
	}

	public final String getNodeText() {
		final byte[] bs;
		if ((bs = this.getFocusRecord()) == null) {
			return null;
		}
		if (bs[0] == 14) {
			// Link text is read from the records inside the link; types 8 and 7 take their text
			// from nodeIndex.
			return this.readText(this.cursorNode, this.cursorIndex);
		}
		if (bs[0] == 8 || bs[0] == 7) {
			return this.nodeIndex.textOf(bs);
		}
		return null;
	}

	public static String getAgentName() {
		return RequestManager.getInstance().getAgentName();
	}

	public static String getAgentVersion() {
		return RequestManager.getInstance().getAgentVersion();
	}

	public final boolean containsText(final String s1) {
		boolean z = false;
		final LayoutBox[] nodes = { this.rootNode };
		final int[] idx = { -1 };
		// Checks each item matching mask 16384 in tree order; String.indexOf makes the test
		// case-sensitive, and the first match is focused.
		while (this.nodeIndex.findNextFrom(this.rootNode, 16384L, null, nodes, idx, 1) != null) {
			if (this.readText(nodes[0], idx[0]).indexOf(s1) != -1) {
				z = true;
				break;
			}
		}
		if (z) {
			this.nodeIndex.focusItem(nodes[0], idx[0], 0);
		}
		return z;
	}

	public final byte[] getLastBytes() {
		// Needs a current node; with none this throws.
		return nodeBytes(this.currentNode, this.currentNode.childCount - 1);
	}

	public static byte[] nodeBytes(final LayoutBox node, final int n) {
		if (node == null || n < 0 || n >= node.childCount) {
			return null;
		}
		// A child is either a nested LayoutBox, whose own record is returned, or a bare record.
		if (node.children[n] instanceof LayoutBox) {
			return ((LayoutBox) node.children[n]).data;
		}
		return (byte[]) node.children[n];
	}

	public final boolean isVisible(final LayoutBox node, final int n) {
		return this.isInViewport(node, n, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight, 0);
	}

	public final boolean isInViewport(final LayoutBox node, final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6) {
		// True when any fragment of item n intersects the rectangle n2, n3, n4 by n5; an item with
		// no drawable fragments is never visible.
		if (node == null || n > node.childCount - 1 || n < 0) {
			return false;
		}
		Vector vector;
		if ((vector = this.collectChildren(node, n, 1)) == null || vector.size() <= 0) {
			return false;
		}
		final int[] array = new int[4];
		for (int i = 0; i < vector.size(); ++i) {
			final byte[] bs = (byte[]) vector.elementAt(i);
			// Mode 0 uses page coordinates summed up to the root, mode 1 the fragment's own
			// position; any other mode keeps x and y at 0.
			if (n6 == 0) {
				this.nodeBounds(node, bs, array);
			} else if (n6 == 1) {
				array[0] = LayoutBox.getPackedHigh(bs, 1);
				array[1] = LayoutBox.getPackedLow(bs, 1);
			}
			array[2] = LayoutBox.getPackedHigh(bs, 5);
			array[3] = LayoutBox.getPackedLow(bs, 5);
			if (TextUtil.intersects(array[0], array[1], array[2], array[3], n2, n3, n4, n5)) {
				return true;
			}
			// Cleared so a fragment in mode 2 or higher does not inherit the previous fragment's
			// position.
			array[0] = (array[1] = (array[2] = (array[3] = 0)));
		}
		return false;
	}

	public final boolean hasSubframe(final LayoutBox node, final int n) {
		boolean b = false;
		final Vector a;
		// Collected without line-table expansion. A type-3 record makes the result true, but any
		// text record (type 0) ends the scan with false.
		final int size = (a = this.collectChildren(node, n, 0)).size();
		for (int i = 0; i < size; ++i) {
			byte[] bs;
			if ((bs = (byte[]) a.elementAt(i))[0] == 0) {
				b = false;
				break;
			}
			if (bs[0] == 3) {
				b = true;
			}
		}
		return b;
	}

	public final void pushBlock() {
		this.refresh();
	}

	public final void popNode() {
		if (this.currentNode == null) {
			return;
		}
		// On deferred-load pages an empty node whose style keys 42 or 43 are non-zero gets top
		// -32768.
		if (this.currentNode.childCount == 0 && this.isDeferredLoad()
				&& (LayoutBox.getStyleValue(42, LayoutBox.getTagIndex(this.currentNode.data), this, 0) != 0
						|| LayoutBox.getStyleValue(43, LayoutBox.getTagIndex(this.currentNode.data), this, 0) != 0)) {
			this.currentNode.top = -32768;
		}
		// Popups drop empty nodes. The node is its parent's last child because append makes each
		// new node current, so the parent receives nothing else until this pop.
		if (this.isPopup() && this.currentNode.childCount == 0) {
			if (this.currentNode.parent != null) {
				this.currentNode.parent.children[this.currentNode.parent.childCount - 1] = null;
				--this.currentNode.parent.childCount;
			}
		} else {
			// Other popup nodes push the page height to their bottom edge plus 2: a node at 100
			// with height 40 makes layoutHeight at least 142 (or the root's height if larger) and
			// writes it into the root. Type-25 nodes with bit 1 of their flag field set are left
			// out.
			if (this.pageType == 1 && this.currentNode != this.rootNode && (this.currentNode.data[0] != 25
					|| (LayoutBox.indexOfField(this.currentNode.data, Page.flagMask, 1) & 0x1) == 0x0)) {
				final int top = LayoutBox.getPackedLow(this.currentNode.data, 1);
				final int height = LayoutBox.getPackedLow(this.currentNode.data, 5);
				final int max = Math.max(LayoutBox.getPackedLow(this.rootNode.data, 5), top + height + 2);
				this.layoutHeight = Math.max(this.layoutHeight, max);
				this.setHeight(this.layoutHeight);
			}
			final LayoutBox node = this.currentNode;
			// Trims the child array to its used length once the node is complete.
			if (node.children.length != node.childCount) {
				final Object[] destination = new Object[node.childCount];
				System.arraycopy(node.children, 0, destination, 0, node.childCount);
				node.children = null;
				node.children = destination;
			}
		}
		// Popping the root leaves currentNode null; bare records appended after that are dropped,
		// and a LayoutBox appended next becomes a new root.
		this.currentNode = this.currentNode.parent;
	}

	public final void addNote(final String element) {
		if (this.notes == null) {
			this.notes = new Vector();
		}
		this.notes.addElement(element);
	}

	// Adds a record or node to the current node; an added node becomes the current one.
	public final synchronized void append(final Object o) {
		// Ignored unless the tree is open (mask 0x20).
		if (!TextUtil.hasBits(this.options, 32)) {
			return;
		}
		if (this.currentNode != null) {
			final LayoutBox node = this.currentNode;
			if (node.children.length <= node.childCount) {
				// Grows to length + 2 * childCount: a full 4-slot array becomes 12 slots.
				final Object[] grown = new Object[node.children.length + (node.childCount << 1)];
				System.arraycopy(node.children, 0, grown, 0, node.childCount);
				node.children = null;
				node.children = grown;
			}
			node.children[node.childCount++] = o;
			node.updateTop(node.childCount - 1);
			if (o instanceof LayoutBox) {
				((LayoutBox) o).parent = node;
			}
		}
		if (o instanceof LayoutBox) {
			if (this.currentNode == null) {
				this.rootNode = (LayoutBox) o;
				// A new root starts with the view width and height as its size.
				LayoutBox.setPackedValue(this.rootNode.data, 5, this.viewWidth, this.viewHeight);
			}
			this.currentNode = (LayoutBox) o;
		}
	}

	public final void appendText(final String s) {
		this.appendChars(s.toCharArray());
	}

	public final void appendChars(final char[] value) {
		if (value == null || value.length == 0) {
			return;
		}
		// Text record with 4 free bytes: a short index into strings, followed by a short -1;
		// collectChildren treats -1 in that field as no line table. Null or empty text adds
		// nothing.
		final byte[] bs = this.allocate(4, this.writePos);
		final int n = this.writePos[0];
		bs[0] = 0;
		TextUtil.writeShort(bs, n, (short) this.strings.size());
		this.strings.addElement(value);
		final int n3 = n + 2;
		TextUtil.writeShort(bs, n3, (short) -1);
		this.append(bs);
	}

	public final void refresh() {
		byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 1;
		LayoutBox m1;
		(m1 = new LayoutBox()).data = bs;
		this.append(m1);
	}

	public final void pushEnd() {
		// The same static one-byte array is appended every time, so all such markers share one
		// object and must not be written to.
		this.append(Page.startMarker);
	}

	public final void addEndMarker() {
		this.append(Page.endMarker);
	}

	public final int addAnchor(final byte[] t, final byte[] array, final byte[] array2) {
		return this.addAnchor(t, array, array2, 0, 0);
	}

	public final int addAnchor(final byte[] t, final byte[] array, final byte[] array2, final int n, final int n2) {
		return this.addAnchor(t, array, array2, n, n2, 0);
	}

	public final int addAnchor(final byte[] t, final byte[] array, final byte[] array2, final int n, final int n2,
			final int n3) {
		final byte[] bs;
		(bs = this.allocate(((array == null) ? 0 : array.length) + 5, this.writePos))[0] = 3;
		// The size is set only when both sizes are non-zero and flag bit 2 is given; otherwise it
		// stays 0 by 0.
		if (n != 0 && n2 != 0 && TextUtil.hasBits(n3, 2)) {
			LayoutBox.setPackedValue(bs, 5, n, n2);
		}
		// The key from nodeIndex is written into the record and also returned to the caller.
		final int b = this.nodeIndex.addOrFindKey(t, array2);
		TextUtil.writeShort(bs, this.writePos[0], (short) b);
		this.writePos[0] += 2;
		TextUtil.writeBytes(bs, this.writePos[0], array);
		bs[bs.length - 1] = (byte) n3;
		this.append(bs);
		return b;
	}

	// Packs the six flags into bits 0..5.
	private static int packFlags(final boolean b, final boolean b2, final boolean b3, final boolean b4,
			final boolean b5, final boolean b6) {
		int n;
		if (b) {
			n = 1;
		} else {
			n = 0;
		}
		if (b2) {
			n |= 2;
		}
		if (b3) {
			n |= 4;
		}
		if (b4) {
			n |= 8;
		}
		if (b5) {
			n |= 16;
		}
		if (b6) {
			n |= 32;
		}
		return n;
	}

	public final void addRegion(final int type, final byte[] name, final byte[] value, final byte[] fallback,
			final int w, final int h, final int seq, final int jumpType, final int jumpNo, final boolean b,
			final boolean b2, final boolean b3, final boolean b4) {
		// The booleans map to packFlags bits 1, 2, 4 and 16, in that order.
		this.addFrameRecord(type, name, value, fallback, null, w, h, seq, jumpType, jumpNo,
				packFlags(b, b2, b3, false, b4, false));
	}

	public final void addTextRegion(final int n, final String s1, final String s2, final String s3, final String s4,
			final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b) {
		// Width defaults to the larger client dimension; with n5 > 0 it is n5 + 1 widths of 'a',
		// e.g. 6 * 21 = 126 for n5 20. Height is n3 rows of font height plus 4, e.g. 3 * 16 = 48.
		int max = Math.max(AppContext.clientHeight, AppContext.clientWidth);
		if (n5 > 0) {
			max = TextUtil.charWidth(n2, 'a') * (n5 + 1);
		}
		final int n8 = n3 * (TextUtil.fontHeight(n2) + 4);
		this.addFrameRecord(n, TextUtil.stringToBytes(s1), TextUtil.stringToBytes(s2), TextUtil.stringToBytes(s3),
				TextUtil.stringToBytes(s4), max, n8, n4, n6, n7, packFlags(b, false, false, false, false, false));
	}

	public final void addFrameRecord(final int depth, final byte[] src, final byte[] name, final byte[] value,
			final byte[] fallback, final int w, final int h, final int scrolling, final int frameborder,
			final int marginwidth, final int marginheight) {
		// Slot values must be set before allocate, which copies and then clears them; lines.size()
		// taken before addLineBytes is the index of the line added next.
		this.writeRecordSlots(src, name, marginheight, this.lines.size());
		this.addLineBytes(value);
		final byte[] a;
		(a = this.allocate(6 + ((fallback == null) ? 0 : fallback.length), this.writePos))[0] = 7;
		LayoutBox.setPackedValue(a, 5, w, h);
		int scrolling2 = scrolling;
		// Values of 0 or less, or above 8192, become 8192: 0 gives 8192, 500 stays 500.
		if (scrolling <= 0 || scrolling > 8192) {
			scrolling2 = 8192;
		}
		TextUtil.writeShort(a, this.writePos[0], (short) scrolling2);
		this.writePos[0] += 2;
		a[this.writePos[0]++] = (byte) frameborder;
		a[this.writePos[0]++] = (byte) marginwidth;
		TextUtil.writeBytes(a, this.writePos[0], fallback);
		this.append(a);
		// The same array is in the tree and in block depth (negative means block 0), so a change
		// through one is seen through the other.
		this.addToBlock(depth, a);
	}

	public final void addStyle(final int type, final byte[] name, final byte[] value, final int w, final int h,
			final boolean b, final boolean b2, final boolean b3) {
		this.addSelectRecord(type, name, value, w, h, packFlags(false, b, b2, b3, false, false));
	}

	public final void addTextNode(final int type, final String s, final int n, final boolean b) {
		int a20 = TextUtil.fontHeight(n);
		a20 += 4;
		this.addSelectRecord(type, TextUtil.stringToBytes(s), TextUtil.stringToBytes(null), 100, a20,
				packFlags(false, false, false, b, false, false));
	}

	private void addSelectRecord(final int i, final byte[] bs, final byte[] bs2, final int w, final int h,
			final int depth) {
		this.writeRecordSlots(bs, bs2, depth, this.lines.size());
		final byte[] bs3;
		(bs3 = this.allocate(4, this.writePos))[0] = 9;
		LayoutBox.setPackedValue(bs3, 5, w, h);
		// callMark is the block position just after this record, where its option entries will
		// start.
		this.callMark = (short) (this.addToBlock(i, bs3) + 1);
		TextUtil.writeShort(bs3, this.writePos[0], this.callMark);
		this.writePos[0] += 2;
		this.append(bs3);
		// Its line starts empty; finishSelect later stores the chosen entries through nodeIndex.
		this.addLine(new char[0]);
	}

	public final void addScript(final int n, final byte[] array, final byte[] array2, final byte[] array3,
			final boolean b) {
		// b sets both bit 8 and bit 32 of the trailing flag byte, and finishSelect looks for bit
		// 32. This record is filed in block n only and not appended to the tree.
		final int a = packFlags(false, false, false, b, false, b);
		final int n2 = ((array == null) ? 0 : array.length) + 2;
		final int n3 = ((array2 == null) ? 0 : array2.length) + 2;
		final int n4 = ((array3 == null) ? 0 : array3.length) + 2;
		final byte[] bs;
		(bs = this.allocate(n2 + n3 + n4 + 1, this.writePos))[0] = 10;
		TextUtil.writeBytes(bs, this.writePos[0], array);
		this.writePos[0] += n2;
		TextUtil.writeBytes(bs, this.writePos[0], array2);
		this.writePos[0] += n3;
		TextUtil.writeBytes(bs, this.writePos[0], array3);
		this.writePos[0] += n4;
		bs[this.writePos[0]++] = (byte) a;
		this.addToBlock(n, bs);
	}

	public final void addHidden(final String s, final String s2, final boolean b) {
		this.addScript(0, TextUtil.stringToBytes(s), TextUtil.stringToBytes(s2), null, b);
	}

	public final void finishSelect(final int form) {
		// Counts the entries added after the select and records which are marked. Example:
		// callMark 3 and a block of size 6 give 3 entries at offsets 0 to 2; if offsets 1 and 2
		// are marked, a single select stores [2] and a multiple one [2, 1]. Assumes rowAt(form) is
		// the block the select was filed in.
		if (this.callMark != -1) {
			final Vector vector = this.nodeIndex.rowAt(form);
			final int i = vector.size() - this.callMark;
			final byte[] bs;
			// Returns with callMark still set when the last child is no longer the select record.
			if ((bs = (byte[]) this.currentNode.children[this.currentNode.childCount - 1])[0] != 9) {
				return;
			}
			TextUtil.writeShort(bs, bs.length - 2, (short) i);
			final boolean a2 = TextUtil.hasBits((byte) FormUtil.typeOf(bs), 8);
			char[] array = new char[a2 ? i : 1];
			int n = 0;
			// Scans from the last entry back, so a single select keeps the highest marked offset
			// and a multiple one lists offsets in descending order.
			for (int j = vector.size() - 1; j >= this.callMark; --j) {
				byte[] array2;
				if ((array2 = (byte[]) vector.elementAt(j))[0] == 10
						&& TextUtil.hasBits((byte) LayoutBox.indexOfField(array2, attrTable, 3), 32)) {
					if (!a2) {
						array[0] = (char) (j - this.callMark);
						break;
					}
					array[n++] = (char) (j - this.callMark);
				}
			}
			if (a2) {
				final char[] destination = new char[n];
				System.arraycopy(array, 0, destination, 0, n);
				array = destination;
			}
			final short c2 = (short) FormUtil.keyOf(bs);
			this.nodeIndex.setCharsAt(c2, array, 0);
			this.callMark = -1;
		}
	}

	public final void addRegionItem(final int n, final byte[] bs, final byte[] bs2, final byte[] bs3, final int n2,
			final int n3, final int n4, final boolean b, final boolean b2, final boolean b3) {
		this.addRegionRecord(n, bs, bs2, bs3, n2, n3, n4, packFlags(b, b2, b3, false, false, false));
	}

	public final void addLabelRegion(final int n, final String s1, final String s2, final int font) {
		int width = TextUtil.stringWidth(font, s2);
		int height = TextUtil.fontHeight(font);
		height += 6;
		// An empty label is measured as StringTable entry 42 instead; 10 pixels of width and 6 of
		// height are added as padding.
		if (width == 0) {
			width = TextUtil.stringWidth(font, StringTable.get(42));
		}
		width += 10;
		this.addRegionRecord(n, TextUtil.stringToBytes(s1), TextUtil.stringToBytes(null), TextUtil.stringToBytes(s2),
				width, height, 1, packFlags(false, false, false, false, false, false));
	}

	public final void addTextRegionAt(final int n, final int n2, final int n3, final String s, final String s2,
			final String s3, final int n4, final boolean b) {
		this.addRegionRecord(n, TextUtil.stringToBytes(s), TextUtil.stringToBytes(s2), TextUtil.stringToBytes(s3), n2,
				n3, n4, packFlags(b, false, false, false, false, false));
	}

	private void addRegionRecord(final int i, final byte[] bs, final byte[] bs2, final byte[] bs3, final int n,
			final int n2, final int n3, final int n4) {
		this.writeRecordSlots(bs, bs2, n4, this.lines.size());
		this.addLineBytes(bs3);
		final byte[] array;
		(array = this.allocate(1, this.writePos))[0] = 13;
		LayoutBox.setPackedValue(array, 5, n, n2);
		// The record's one free byte holds n3.
		array[this.writePos[0]++] = (byte) n3;
		this.append(array);
		this.addToBlock(i, array);
	}

	public final int addEmbed(final int n, final byte[] array, final byte[] t, final byte[] array2, final byte[] t2,
			final int n2, final int n3, final boolean b) {
		final int a = packFlags(b, false, false, false, false, false);
		final byte[] a2;
		this.writeRecordSlots(array, t, a, this.lines.size());
		this.addLineBytes(null);
		(a2 = this.allocate(((t2 != null) ? t2.length : 0) + 5, this.writePos))[0] = 17;
		LayoutBox.setPackedValue(a2, 5, n2, n3);
		final short n4 = (short) this.nodeIndex.addOrFindKey(array2, null);
		TextUtil.writeShort(a2, this.writePos[0], n4);
		this.writePos[0] += 2;
		TextUtil.writeBytes(a2, this.writePos[0], t2);
		this.append(a2);
		this.addToBlock(n, a2);
		return n4;
	}

	public final void addInputText(final int n, final String s1, final String s2, final String s3) {
		this.addInput(n, TextUtil.stringToBytes(s1), TextUtil.stringToBytes(s2), TextUtil.stringToBytes(s3), 18, 18,
				true, false, false, false);
	}

	public final void addInput(final int n, final byte[] bs, final byte[] t, final byte[] array, final int n2,
			final int n3, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
		final int a = packFlags(b2, b3, b4, false, false, false);
		// A missing or empty value is stored as the bytes of an empty string.
		final byte[] array2 = (array != null && array.length != 0) ? array : TextUtil.stringToBytes("");
		this.writeRecordSlots(bs, t, a, this.lines.size());
		// The line text is '1' or '0' according to b.
		this.addLine(new char[] { b ? '1' : '0' });
		final int n4;
		final byte[] a2;
		(a2 = this.allocate(n4 = ((array2 == null) ? 0 : array2.length) + 2, this.writePos))[0] = 4;
		LayoutBox.setPackedValue(a2, 5, n2, n3);
		TextUtil.writeBytes(a2, this.writePos[0], array2);
		this.writePos[0] += n4;
		this.append(a2);
		this.addToBlock(n, a2);
	}

	public final void addLink(final int i, final String pm, final String value, final boolean b) {
		this.addButtonRecord(i, TextUtil.stringToBytes(pm), TextUtil.stringToBytes(null),
				TextUtil.stringToBytes(value), 18, 18, b, false, false, false);
	}

	public final void addButtonRecord(final int i, final byte[] t, final byte[] t2, final byte[] t3, final int n,
			final int n2, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
		final int a = packFlags(b2, b3, b4, false, false, false);
		final byte[] a2 = (t3 != null && t3.length != 0) ? t3 : TextUtil.stringToBytes("");
		this.writeRecordSlots(t, t2, a, this.lines.size());
		this.addLine(new char[] { b ? '1' : '0' });
		final int n3;
		final byte[] array;
		(array = this.allocate(n3 = ((a2 == null) ? 0 : a2.length) + 2, this.writePos))[0] = 5;
		LayoutBox.setPackedValue(array, 5, n, n2);
		TextUtil.writeBytes(array, this.writePos[0], a2);
		this.writePos[0] += n3;
		this.append(array);
		this.addToBlock(i, array);
	}

	public final void addCheckboxRecord(final int n, final byte[] src, final byte[] value) {
		// The record is filed in block n only; it is not appended to the tree.
		this.writeRecordSlots(src, null, 0, this.lines.size());
		this.addLineBytes(value);
		final byte[] a;
		(a = this.allocate(0, this.writePos))[0] = 26;
		this.addToBlock(n, a);
	}

	public final void addGroup(final int n, final String s1, final String s2, final String s3) {
		this.addGroupRecord(TextUtil.stringToBytes(s1), TextUtil.stringToBytes(s2), TextUtil.stringToBytes(s3), n);
	}

	public final void addGroupRecord(final byte[] src, final byte[] name, final byte[] value, final int n) {
		// Like addCheckboxRecord, filed in block n only, with a size of 0 by 0.
		this.writeRecordSlots(src, name, 0, this.lines.size());
		this.addLineBytes(value);
		final byte[] a;
		(a = this.allocate(0, this.writePos))[0] = 18;
		LayoutBox.setPackedValue(a, 5, 0, 0);
		this.addToBlock(n, a);
	}

	public final void addIframe(final int n, final String s1, final String s2, final String s3, final byte[] bs,
			final String s4, final int n2, final int font, final int n3, final int n4) {
		// Width is the larger client dimension; height is one line of the given font plus 4.
		final int max = Math.max(AppContext.clientHeight, AppContext.clientWidth);
		int height = TextUtil.fontHeight(font);
		height += 4;
		this.addIframeRecord(n, TextUtil.stringToBytes(s1), TextUtil.stringToBytes(s2), TextUtil.stringToBytes(s3),
				bs, TextUtil.stringToBytes(s4), n2, max, height, n3, n4);
	}

	public final void addIframeRecord(final int n, final byte[] a, final byte[] a2, final byte[] value,
			final byte[] value2, final byte[] t, final int n2, final int n3, final int n4, final int n5,
			final int n6) {
		this.writeRecordSlots(a, a2, 0, this.lines.size());
		this.addLineBytes(value);
		// After the slots come n6 and n5 as single bytes, value2 and t each in a field two bytes
		// longer than the array, then n2 as a four-byte int.
		final int n7 = ((value2 != null) ? value2.length : 0) + 2;
		final int n8 = ((t != null) ? t.length : 0) + 2;
		final byte[] array;
		(array = this.allocate(n7 + n8 + 6, this.writePos))[0] = 6;
		LayoutBox.setPackedValue(array, 5, n3, n4);
		array[this.writePos[0]++] = (byte) n6;
		array[this.writePos[0]++] = (byte) n5;
		TextUtil.writeBytes(array, this.writePos[0], value2);
		this.writePos[0] += n7;
		TextUtil.writeBytes(array, this.writePos[0], t);
		this.writePos[0] += n8;
		TextUtil.writeInt(array, this.writePos[0], n2);
		this.writePos[0] += 4;
		this.append(array);
		this.addToBlock(n, array);
	}

	public final int addRef(final String new_url, final int ntoken, final int session_id, final String cookie,
			final String extra) {
		String s;
		// A non-empty extra is put in front of the address before it is stored.
		if (TextUtil.isNotEmpty(extra)) {
			s = TextUtil.concat("", extra, "", new_url);
		} else {
			s = new_url;
		}
		return this.addData(TextUtil.stringToBytes(s), ntoken, session_id, TextUtil.stringToBytes(cookie),
				TextUtil.stringToBytes(null));
	}

	public final int addData(final byte[] src, final int index, final int seq, final byte[] cookie2,
			final byte[] value) {
		final byte[] record = this.buildDataRecord(src, index, seq, cookie2, value);
		// A null address returns 0 and adds no block; otherwise the new block's index is returned.
		if (src == null) {
			return 0;
		}
		final Vector vector;
		(vector = new Vector()).addElement(record);
		final int size = this.blockLists.size();
		this.blockLists.addElement(vector);
		// For subtypes other than 2, nodeIndex takes a hash of the address resolved against
		// baseUrl.
		if (this.subType != 2) {
			final String s1 = TextUtil.bytesToString(src);
			final String s2 = CodeUtil.resolve(this.baseUrl, s1);
			this.nodeIndex.urlHash = (src == null) ? 0 : FormUtil.hashPath(s2);
		}
		return size;
	}

	public final void replaceData(final byte[] index, final int seq, final byte[] cookie2, final int n) {
		final byte[] record = this.buildDataRecord(index, seq, 0, cookie2, null);
		// Element 0 of block n is overwritten unless both index is null and n is -1.
		if (index == null && n == -1) {
			return;
		}
		((Vector) this.blockLists.elementAt(n)).setElementAt(record, 0);
	}

	private byte[] buildDataRecord(final byte[] t, final int n, final int n2, final byte[] t2, final byte[] t3) {
		// Three fields each two bytes longer than its array, then two trailing bytes, n2 and then
		// n; a null t gives no record.
		if (t == null) {
			return null;
		}
		final int n3 = t.length + 2;
		final int n4 = ((t2 != null) ? t2.length : 0) + 2;
		final int n5 = ((t3 != null) ? t3.length : 0) + 2;
		final byte[] bs;
		(bs = this.allocate(n3 + n4 + n5 + 2, this.writePos))[0] = 16;
		TextUtil.writeBytes(bs, this.writePos[0], t);
		this.writePos[0] += n3;
		TextUtil.writeBytes(bs, this.writePos[0], t2);
		this.writePos[0] += n4;
		TextUtil.writeBytes(bs, this.writePos[0], t3);
		this.writePos[0] += n5;
		bs[this.writePos[0]++] = (byte) n2;
		bs[this.writePos[0]++] = (byte) n;
		return bs;
	}

	private int addToBlock(int n, final byte[] element) {
		// Negative block numbers fall back to block 0. Returns the position the record takes in
		// the block.
		if (n < 0) {
			n = 0;
		}
		final Vector vector;
		final int size = (vector = (Vector) this.blockLists.elementAt(n)).size();
		vector.addElement(element);
		return size;
	}

	public final void addFallback(final String s1, final String src) {
		String s2;
		// Same address prefixing as addRef, then opened as a link with no block.
		if (TextUtil.isNotEmpty(src)) {
			s2 = TextUtil.concat("", src, "", s1);
		} else {
			s2 = s1;
		}
		this.addRecordAt(TextUtil.stringToBytes(s2), null, -1);
	}

	public final void addRecordAt(final byte[] key, final byte[] cookie2, final int cookie) {
		byte[] array;
		// A given record longer than one byte is used as it is; otherwise a fresh link record is
		// built without the optional trailing byte.
		if (cookie2 != null && cookie2.length > 1) {
			array = cookie2;
		} else {
			array = this.buildNode(key, null, -2);
		}
		this.append(array);
		// Remembered so closeNode can measure the link; the record is also filed in block cookie
		// only when cookie is positive.
		this.pendingMark = (short) (this.currentNode.childCount - 1);
		if (cookie > 0) {
			this.addToBlock(cookie, array);
		}
	}

	public final byte[] buildNode(final byte[] t, final byte[] t2, final int n) {
		final byte[] bs;
		(bs = this.allocate(((t == null) ? 0 : t.length) + ((t2 == null) ? 0 : t2.length) + 6 + ((n == -2) ? 0 : 1),
				this.writePos))[0] = 14;
		TextUtil.writeBytes(bs, this.writePos[0], t);
		this.writePos[0] += ((t == null) ? 0 : t.length) + 2;
		TextUtil.writeBytes(bs, this.writePos[0], t2);
		this.writePos[0] += ((t2 == null) ? 0 : t2.length) + 2;
		bs[this.writePos[0]++] = 0;
		bs[this.writePos[0]++] = 0;
		if (n != -2) {
			bs[this.writePos[0]++] = (byte) n;
		}
		return bs;
	}

	// Ends the link opened by addRecordAt and stores its length in both records.
	public final void closeNode() {
		if (this.pendingMark != -1) {
			final byte[] array;
			(array = this.allocate(1, this.writePos))[0] = 15;
			this.append(array);
			// Example: a link at position 5 and the end record appended at 9 give 4, written to
			// the end record's last byte and to the link's first zero byte at length - 2.
			final int b = this.currentNode.childCount - 1 - this.pendingMark;
			final byte[] array2 = (byte[]) this.currentNode.children[this.pendingMark];
			final int n = array2.length - 2;
			array[array.length - 1] = (array2[n] = (byte) b);
			this.pendingMark = -1;
		}
	}

	public final void addListNode(final int n) {
		final byte[] bs;
		(bs = this.allocate(1, this.writePos))[0] = 19;
		bs[bs.length - 1] = (byte) n;
		LayoutBox m1;
		(m1 = new LayoutBox()).data = bs;
		this.append(m1);
	}

	public final void addTableNode() {
		byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 20;
		LayoutBox m1;
		(m1 = new LayoutBox()).data = bs;
		this.append(m1);
	}

	public final void addPlainRowNode() {
		this.addRowNode((byte) 0);
	}

	public final void addRowNode(final byte b) {
		byte[] bs;
		(bs = this.allocate(1, this.writePos))[0] = 21;
		bs[bs.length - 1] = b;
		LayoutBox m1;
		(m1 = new LayoutBox()).data = bs;
		this.append(m1);
	}

	public final void addRule() {
		byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 12;
		// Rules get a fixed size of 100 by 1.
		LayoutBox.setPackedValue(bs, 5, 100, 1);
		this.append(bs);
	}

	public final void addPlaceholder(final byte[] array) {
		final byte[] a;
		(a = this.allocate((array == null) ? 2 : (array.length + 2), this.writePos))[0] = 28;
		// Sized to 7/8 of the screen width and 3/4 of the view height: 240 and 320 give 210 by
		// 240.
		LayoutBox.setPackedValue(a, 5, AppContext.screenWidth - (AppContext.screenWidth >> 3),
				this.viewHeight - (this.viewHeight >> 2));
		TextUtil.writeBytes(a, this.writePos[0], array);
		this.append(a);
	}

	// Builds a record: packed position, the pending slot values, then size free bytes.
	public final byte[] allocate(final int size, final int[] array) {
		// Example: one 3-byte array slot (1 + 2 + 3 = 6) and two 4-byte slots (5 each) make
		// bitCount 16; allocate(4) then returns a 31-byte record and sets array[0] to 27.
		int val = this.bitCount + 2;
		final int val2 = val + 9;
		if (array != null) {
			array[0] = val2;
		}
		final byte[] bs;
		// The position starts at the 4095 / 1048575 values that isEmptyBlock tests for, so the
		// record counts as empty until a position is written.
		LayoutBox.setPackedValue(bs = new byte[val2 + size], 1, 4095, 1048575);
		val -= 2;
		// The slot byte count at offset 9 marks where the slot area ends: free bytes start at 11 +
		// count, the value given in array[0].
		TextUtil.writeShort(bs, 9, (short) val);
		int n3 = 11;
		// Slots are written in ascending index order, each as an id byte followed by its payload.
		for (int i = 0; i < this.presentBits.length; ++i) {
			if (this.presentBits[i] != 0) {
				for (int j = 0; j < 8; ++j) {
					final int n4 = (i << 3) + j;
					if (TextUtil.hasBits(this.presentBits[i], 1 << j)) {
						bs[n3++] = (byte) n4;
						switch (Page.typeTable[(i << 3) + j]) {
						case 5: {
							TextUtil.writeShort(bs, n3, (short) this.values[n4].length);
							n3 += 2;
							System.arraycopy(this.values[n4], 0, bs, n3, this.values[n4].length);
							n3 += this.values[n4].length;
							break;
						}
						default: {
							bs[n3++] = this.values[n4][0];
							if (1 != Page.typeTable[n4]) {
								bs[n3++] = this.values[n4][1];
								if (2 != Page.typeTable[n4]) {
									bs[n3++] = this.values[n4][2];
									if (3 != Page.typeTable[n4]) {
										bs[n3++] = this.values[n4][3];
									}
								}
							}
							break;
						}
						}
					}
				}
			}
		}
		// Clearing here ties every slot value to exactly one record; the next record starts with
		// no slots.
		for (int i = 0; i < this.presentBits.length; ++i) {
			this.presentBits[i] = 0;
		}
		this.bitCount = 0;
		return bs;
	}

	private void writeRecordSlots(final byte[] src, final byte[] cookie2, final int index, final int n) {
		this.writeSlot(20, src);
		this.writeSlot(21, cookie2);
		// Slot 22 takes the packed flags and slot 24 the line index n.
		this.setSlot(22, index, null);
		this.setSlot(24, n, null);
	}

	private void writeSlot(final int n, final byte[] t) {
		// Null arrays are skipped, since setSlot's array case reads the array's length.
		if (t != null) {
			this.setSlot(n, 0, t);
		}
	}

	public final void setTableStyle(final int n, final int n2) {
		this.setSlot(n, n2, null);
	}

	/**
	 * Setting a slot again before the next allocate replaces its payload. Fixed-width values are
	 * stored high byte first, so a width-1 slot keeps only the low byte of n2.
	 */
	private void setSlot(final int n, final int n2, final byte[] t) {
		final byte[] array = this.presentBits;
		final int n3 = n >> 3;
		array[n3] |= (byte) (1 << (n & 0x7));
		++this.bitCount;
		switch (Page.typeTable[n]) {
		case 1: {
			if (this.values[n] == null) {
				this.values[n] = new byte[1];
			}
			this.values[n][0] = (byte) n2;
			++this.bitCount;
			break;
		}
		case 2: {
			if (this.values[n] == null) {
				this.values[n] = new byte[2];
			}
			this.values[n][0] = (byte) (n2 >> 8);
			this.values[n][1] = (byte) n2;
			this.bitCount += 2;
			break;
		}
		case 3: {
			if (this.values[n] == null) {
				this.values[n] = new byte[3];
			}
			this.values[n][0] = (byte) (n2 >> 16);
			this.values[n][1] = (byte) (n2 >> 8);
			this.values[n][2] = (byte) n2;
			this.bitCount += 3;
			break;
		}
		case 4: {
			if (this.values[n] == null) {
				this.values[n] = new byte[4];
			}
			this.values[n][0] = (byte) (n2 >> 24);
			this.values[n][1] = (byte) (n2 >> 16);
			this.values[n][2] = (byte) (n2 >> 8);
			this.values[n][3] = (byte) n2;
			this.bitCount += 4;
			break;
		}
		case 5: {
			// Keeps the caller's array itself; it is copied only when allocate runs, so it must
			// not change in between.
			this.values[n] = t;
			this.bitCount += 2 + t.length;
			break;
		}
		default:
			break;
		}
	}

	public static int packColor(final int n, final int n2) {
		// Example: packColor(1, 2) = 0x01000200.
		return n << 24 | n2 << 8;
	}

	public static int makeKey(final int n) {
		// Example: makeKey(3) = (3 << 6) | 4 = 196.
		return n << 6 | 0x4;
	}

	public final boolean hasBit(final int n, final int n2) {
		// This and the following wrappers pass straight through to nodeIndex methods with other
		// names and add no checks, so they throw once clear() has set nodeIndex to null.
		return this.nodeIndex.scrollByCells(n, n2);
	}

	public final void clearBits() {
		this.nodeIndex.snapToEdge();
	}

	public final boolean applyTarget(final boolean b, final int n) {
		boolean b2 = false;
		// With b and a non-zero n, the cursor takes whatever position the search from the root
		// leaves in nodes and idx, with -n passed as the step.
		if (b && n != 0) {
			final LayoutBox[] nodes = { this.rootNode };
			final int[] idx = { -1 };
			this.nodeIndex.findNextFrom(this.rootNode, -291045125096578320L,
					new int[] { this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight }, nodes, idx, -n);
			this.cursorNode = nodes[0];
			this.cursorIndex = idx[0];
			b2 = true;
		} else if (this.searchState == 0) {
			// Search state 0 restores the candidate item as cursor and last item when it
			// intersects the content rectangle.
			if (this.isInViewport(this.candidateNode, this.candidateIndex, this.contentLeft, this.contentTop,
					this.viewWidth, this.viewHeight, 0)) {
				this.cursorNode = (this.lastNode = this.candidateNode);
				this.cursorIndex = (this.lastIndex = this.candidateIndex);
				b2 = true;
			}
		} else if (this.searchNode != null && this.searchKey != null) {
			// Otherwise the saved search record is looked up in its node and focused when it is on
			// screen.
			final int a2 = this.searchNode.indexOfChild(this.searchKey);
			if (this.isInViewport(this.searchNode, a2, this.contentLeft, this.contentTop, this.viewWidth,
					this.viewHeight, 0)) {
				this.cursorNode = this.searchNode;
				this.cursorIndex = a2;
				b2 = true;
			}
		}
		return b2;
	}

	public final boolean moveFocus(final int n, final int n2) {
		return this.nodeIndex.scrollTo(n, n2);
	}

	public final boolean hasEntry(final int n, final int n2) {
		return this.nodeIndex.scrollBy(n, n2);
	}

	public final int findFocusable(final int n, final int n2, final int[] array) {
		return this.nodeIndex.moveFocus(n, n2, array);
	}

	public final int getFocusCount() {
		return this.nodeIndex.activate();
	}

	public final int findNearest(final int n, final int n2, final int[] array) {
		return this.nodeIndex.moveFocusDir(n, n2, array);
	}

	public final boolean isFocusable(final int n) {
		return this.nodeIndex.scrollPages(n);
	}

	public final int findInRect(final int n, final int n2, final int n3, final int n4, final int[] array) {
		return this.nodeIndex.handleDrag(n, n2, n3, n4, array);
	}

	public final String getTitle() {
		if (this.title != null && this.title.length > 0) {
			return new String(this.title);
		}
		return null;
	}

	public final void setTitle(final String s) {
		// Null or empty titles leave the current title in place.
		if (TextUtil.isNotEmpty(s)) {
			this.title = s.toCharArray();
		}
	}

	public final void setTitleBytes(final byte[] array) {
		if (array != null) {
			this.setTitle(TextUtil.bytesToString(array));
		}
	}

	public final void setCurrentBounds(final int width, final int height, final int offsetX, final int offsetY) {
		if (this.currentNode == null) {
			return;
		}
		// Writes into the current node's own record; does nothing without a current node.
		LayoutBox.setBounds(this.currentNode.data, width, height, offsetX, offsetY);
	}

	public final void pushText(final String context) {
		final CardPage e1;
		(e1 = new CardPage()).addDeclarations(null, context);
		this.applyCommand(e1);
	}

	public final void setLastBounds(final int width, final int height, final int offsetX, final int offsetY) {
		// The last child must be a bare record, not a LayoutBox, since it is cast to byte[].
		if (this.currentNode == null || this.currentNode.childCount == 0) {
			return;
		}
		LayoutBox.setBounds((byte[]) this.currentNode.children[this.currentNode.childCount - 1], width, height,
				offsetX, offsetY);
	}

	public final void setHeight(final int w) {
		if (this.rootNode != null) {
			// Keeps the root's width and replaces its height.
			LayoutBox.setPackedValue(this.rootNode.data, 5, LayoutBox.getPackedHigh(this.rootNode.data, 5), w);
		}
	}

	public final void addBreak() {
		byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 23;
		this.append(bs);
	}

	public final void addParagraph() {
		byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 22;
		this.append(bs);
	}

	public final void addStyleChange(final int n, final int n2, final int n3, final byte[] array) {
		final byte[] a;
		(a = this.allocate(4 + ((array != null) ? array.length : 0) + 2, this.writePos))[0] = 24;
		int n5 = this.writePos[0];
		TextUtil.writeShort(a, n5, (short) n);
		n5 += 2;
		a[n5++] = (byte) n2;
		a[n5++] = (byte) n3;
		TextUtil.writeBytes(a, n5, array);
		this.append(a);
	}

	public static boolean isDrawable(final int n) {
		// Each type test shifts 1L by the type code and masks; Java uses only the low six bits of
		// a long shift count, so a code of 64 or more, or a negative one, tests bit code & 63.
		if ((1L << n & ~0x1ffff4f84cd04L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static boolean isInlineType(final int n) {
		if ((1L << n & ~0x1ffff4dc5cc00L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static boolean isFocusableType(final int n) {
		if ((1L << n & 0xfbf60000310262f0L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static boolean hasStateField(final int n) {
		if ((1L << n & 0x20008L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static boolean isTextType(final int n) {
		if ((1L << n & 0x1L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static void markVisited(final byte[] bs) {
		// Type-3 records use the altTable layout and other state-bearing types the fallbackTable
		// layout; bit 0x2 of field 2 is set and the other bits are kept.
		if (bs != null && hasStateField(bs[0])) {
			LayoutBox.setField(bs, (bs[0] == 3) ? Page.altTable : Page.fallbackTable, 2,
					LayoutBox.indexOfField(bs, (bs[0] == 3) ? Page.altTable : Page.fallbackTable, 2) & 0xFF | 0x2);
		}
	}

	public static int getState(final byte[] array) {
		try {
			// Any failure, such as a null array or a record without the field, gives 0.
			return LayoutBox.indexOfField(array, (array[0] == 3) ? Page.altTable : Page.fallbackTable, 2);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static boolean isLinkType(final int n) {
		if ((1L << n & 0x1040000000026000L) != 0x0L) {
			return true;
		}
		return false;
	}

	public static boolean isFormType(final int n) {
		if ((1L << n & 0x2050000000000030L) != 0x0L) {
			return true;
		}
		return false;
	}

	private static boolean isIndexedRecord(final int n) {
		// Types whose block position writeNode saves and readNode restores.
		if ((1L << n & 0x26bf0L) != 0x0L) {
			return true;
		}
		return false;
	}

	public final boolean isPreloaded() {
		return TextUtil.hasBits(this.pageFlags, 1);
	}

	public final boolean hasFrames() {
		if (this.frames != null && this.frames.size() > 1) {
			return true;
		}
		return false;
	}

	public final boolean hasHandler() {
		if (TextUtil.hasBits(this.pageFlags, 2) && this.owner != null) {
			return true;
		}
		return false;
	}

	public final boolean isLoaded() {
		if (this.rootNode != null && this.rootNode.data != null && !isEmptyBlock(this.rootNode.data)) {
			return true;
		}
		return false;
	}

	public final static boolean isEmptyBlock(final byte[] array) {
		// True when either half of the packed position still equals allocate's starting value.
		if (LayoutBox.getPackedHigh(array, 1) != 4095 && LayoutBox.getPackedLow(array, 1) != 1048575) {
			return false;
		}
		return true;
	}

	public final void setFocusValue(final char[] array) {
		// Needs a focus record; with none FormUtil.keyOf receives null.
		final short c2 = (short) FormUtil.keyOf(this.getFocusRecord());
		this.nodeIndex.setChars(c2, array);
	}

	private void addLineBytes(final byte[] array) {
		this.addLine(TextUtil.bytesToString(array).toCharArray());
	}

	private void addLine(final char[] element) {
		final char[][] entry;
		(entry = new char[2][])[0] = element;
		this.lines.addElement(entry);
	}

	public final byte[] getFocusRecord() {
		// Null unless the cursor points inside the cursor node's children.
		if (this.cursorNode == null || this.cursorIndex < 0 || this.cursorIndex >= this.cursorNode.childCount) {
			return null;
		}
		return nodeBytes(this.cursorNode, this.cursorIndex);
	}

	public final void openMark(final int n, final int n2) {
		this.addMarkNode(n, n2);
	}

	public final boolean releaseValues() {
		// Runs once and not at all while flag 9 is set. Values are nulled in place so positions
		// shared with nameBytes stay valid; returns true only if something was dropped.
		if (!TextUtil.hasBits(this.loadState, 1) && !this.hasFlag(9)) {
			this.loadState |= 1;
			this.lastItem = -1;
			boolean b = false;
			if (this.valueBytes != null) {
				final int size;
				if ((size = this.valueBytes.size()) > 0) {
					b = true;
				}
				for (int i = 0; i < size; ++i) {
					this.valueBytes.setElementAt(null, i);
				}
			}
			if (this.pendingLines != null) {
				this.pendingLines.removeAllElements();
				this.pendingLines = null;
				b = true;
			}
			return b;
		}
		return false;
	}

	public final boolean release() {
		return this.releaseAll(false);
	}

	public final boolean releaseAll(final boolean b) {
		// Runs once; flag 9 blocks it unless b forces it. Afterwards the page holds no tree or
		// side vectors.
		if (!TextUtil.hasBits(this.loadState, 2) && (!this.hasFlag(9) || b)) {
			this.clear();
			this.loadState |= 2;
			return true;
		}
		return false;
	}

	private void clear() {
		// Unlike init, this nulls the side vectors instead of replacing them, and zeroes options,
		// which also closes the tree, so append and initTree-dependent building do nothing until
		// init runs again.
		this.freeTree(this.rootNode);
		this.rootNode = null;
		this.encoding = TextUtil.defaultEncoding();
		if (this.strings != null) {
			this.strings.removeAllElements();
			this.strings = null;
		}
		if (this.tables != null) {
			this.tables.removeAllElements();
			this.tables = null;
		}
		if (this.nodeIndex != null) {
			this.nodeIndex = null;
		}
		if (this.nameBytes != null) {
			this.nameBytes.removeAllElements();
			this.nameBytes = null;
		}
		if (this.valueBytes != null) {
			this.valueBytes.removeAllElements();
			this.valueBytes = null;
		}
		if (this.pendingEntries != null) {
			this.pendingEntries.removeAllElements();
			this.pendingEntries = null;
		}
		this.contentLeft = 0;
		this.contentTop = 0;
		this.viewLeft = 0;
		this.viewTop = 0;
		this.lineHeight = 20;
		this.cursorX = 0;
		this.marginX = 20;
		this.cursorY = 0;
		this.fontColor = 104;
		this.bgColor = 104;
		this.originX = 0;
		this.originY = 0;
		this.prevOriginX = 0;
		this.clipX = 0;
		this.zoom = 256;
		this.baseZoom = 256;
		this.lastDirection = 0;
		this.fitMode = 1;
		this.fitMode = 1;
		if (this.pendingLines != null) {
			this.pendingLines.removeAllElements();
			this.pendingLines = null;
		}
		this.options = 0;
		this.title = null;
		this.currentNode = null;
		this.pendingMark = -1;
		this.callMark = -1;
		if (this.lines != null) {
			this.lines.removeAllElements();
			this.lines = null;
		}
		if (this.blockLists != null) {
			this.blockLists.removeAllElements();
			this.blockLists = null;
		}
		if (this.clickTargets != null) {
			this.clickTargets.removeAllElements();
			this.clickTargets = null;
		}
		if (this.clickNodes != null) {
			this.clickNodes.removeAllElements();
			this.clickNodes = null;
		}
		this.writePos = null;
		this.cursorNode = null;
		this.cursorIndex = -1;
		this.lastNode = null;
		this.lastIndex = -1;
		this.layoutMode = 1;
		this.paintMode = 1;
		this.pageFlags = 0;
		if (this.frames != null) {
			this.frames.removeAllElements();
			this.frames = null;
		}
		this.pendingCount = 0;
		this.maxDepth = 3;
		this.focusState = 0;
		this.pageSize = -1;
		this.capabilities = 0;
		this.lastItem = -1;
		if (this.cache != null) {
			this.cache.removeAllElements();
			this.cache = null;
		}
		this.dirty = false;
		this.searchKey = null;
		this.searchNode = null;
		this.pendingIndex = -1;
		this.pendingNode = null;
		this.searchState = -1;
		this.capacity = Page.initialCapacity;
		if (this.encoder != null) {
			this.encoder.reset();
		}
		DevicePlatform.collectGarbage();
	}

	/**
	 * Walks the whole tree, dropping record references and child arrays so no node keeps the rest
	 * alive.
	 */
	private void freeTree(final LayoutBox m1) {
		if (m1 == null) {
			return;
		}
		m1.data = null;
		for (int i = 0; i < m1.childCount; ++i) {
			if (m1.children[i] instanceof LayoutBox) {
				this.freeTree((LayoutBox) m1.children[i]);
			} else {
				m1.children[i] = null;
			}
		}
		m1.childCount = 0;
		m1.children = null;
	}

	public final void destroy() {
		// Runs once and not at all while flag 9 is set; besides clear() it drops attrs, url and
		// the encoder.
		if (!TextUtil.hasBits(this.loadState, 4) && !this.hasFlag(9)) {
			this.loadState |= 4;
			this.clear();
			this.attrs = null;
			this.url = null;
			if (this.encoder != null) {
				this.encoder.reset();
				this.encoder = null;
			}
		}
	}

	public final void setUrl(final String url) {
		// A null address is ignored and leaves the old one in place.
		if (url == null) {
			return;
		}
		this.url = url;
		this.urlInfo = new CodeUtil(url);
		this.baseUrl = TextUtil.join(this.urlInfo.scheme, "://", this.urlInfo.host);
		// https addresses set flag 12; any other address clears it.
		if (url != null && url.startsWith("https://")) {
			this.enableFlag(12);
			return;
		}
		this.disableFlag(12);
	}

	public final void addMarkNode(final int n, final int n2) {
		final byte[] bs;
		(bs = this.allocate(3, this.writePos))[0] = 25;
		int n3 = this.writePos[0];
		TextUtil.writeShort(bs, n3, (short) n);
		n3 += 2;
		bs[n3] = (byte) n2;
		LayoutBox m1;
		(m1 = new LayoutBox()).data = bs;
		this.append(m1);
	}

	public final void endNode() {
		this.popNode();
	}

	public final boolean canZoom() {
		return TextUtil.hasBits(this.capabilities, 1);
	}

	public final boolean canSelect() {
		return TextUtil.hasBits(this.capabilities, 2);
	}

	public final boolean canFind() {
		return TextUtil.hasBits(this.capabilities, 4);
	}

	public final boolean isNormalPage() {
		if (this.pageType == 0) {
			return true;
		}
		return false;
	}

	public final boolean isPopup() {
		if (this.pageType == 1) {
			return true;
		}
		return false;
	}

	public final boolean isDeferredLoad() {
		if (this.pageType == 2) {
			return true;
		}
		return false;
	}

	public final boolean isPopupMenu() {
		if (this.pageType == 1 && this.subType == 3) {
			return true;
		}
		return false;
	}

	public final boolean isPopupDialog() {
		if (this.pageType == 1 && this.subType == 1) {
			return true;
		}
		return false;
	}

	public final boolean isPopupPanel() {
		if (this.pageType == 1 && this.subType == 2) {
			return true;
		}
		return false;
	}

	public final boolean isDeferredImage() {
		if (this.pageType == 2 && this.subType == 3) {
			return true;
		}
		return false;
	}

	public final boolean isDeferredPanel() {
		if (this.pageType == 2 && this.subType == 2) {
			return true;
		}
		return false;
	}

	public final boolean isDeferredFrame() {
		if (this.pageType == 2 && this.subType == 4) {
			return true;
		}
		return false;
	}

	public final boolean isDefaultMode() {
		if (this.mode == 0) {
			return true;
		}
		return false;
	}

	public final boolean isRestored() {
		return TextUtil.hasBits(this.pageFlags, 8);
	}

	// Content kinds of a loaded WML deck (flags 4, 5, 6), set by the loader through enableFlag.
	public final boolean isWml() {
		return this.hasFlag(4);
	}

	public final boolean isWmlPost() {
		return this.hasFlag(5);
	}

	public final boolean isWmlScript() {
		return this.hasFlag(6);
	}

	public final void setPosition(final int n) {
		if (this.attrs != null) {
			((int[]) this.attrs[9])[0] = n;
		}
	}

	public final int getPosition() {
		int n = 0;
		try {
			if (this.attrs != null) {
				n = ((int[]) this.attrs[9])[0];
			}
		} catch (Exception ex) {
		}
		return n;
	}

	public final void setMode(final int n) {
		this.mode = (byte) n;
	}

	public final boolean canCopy() {
		return TextUtil.hasBits(this.capabilities, 8);
	}

	public final int getValueCount() {
		if (this.valueBytes != null) {
			return this.valueBytes.size();
		}
		return 0;
	}

	public final void addComment(final String s) {
		if (!TextUtil.isNotEmpty(s)) {
			return;
		}
		// Empty strings and ones starting with ucfocus| are not stored.
		if (s.startsWith("ucfocus|")) {
			return;
		}
		final byte[] text = TextUtil.stringToBytes(s);
		final byte[] bs;
		(bs = this.allocate(text.length + 2, this.writePos))[0] = 27;
		TextUtil.writeBytes(bs, this.writePos[0], text);
		this.append(bs);
	}

	public final void addIconRecord() {
		final CardPage e1;
		(e1 = new CardPage()).set(7, 115, (byte) 16);
		this.applyCommand(e1);
		final byte[] bs;
		(bs = this.allocate(0, this.writePos))[0] = 31;
		LayoutBox.setPackedValue(bs, 5, 12, 12);
		this.append(bs);
	}

	public final void save(final DataOutputStream to) {
		this.save(to, false);
	}

	public final void load(final DataInputStream from) {
		this.load(from, false);
	}

	private void writeEntries(final DataOutputStream to) throws IOException {
		// Each entry is a tag and payload: -2 with an Integer, 62 with the id and string of an
		// Object[], 60 with the int and byte of a long[]; nulls and other kinds are written as -1.
		final int v = (this.pendingEntries == null) ? 0 : this.pendingEntries.size();
		to.writeInt(v);
		for (int i = 0; i < v; ++i) {
			final Object element = this.pendingEntries.elementAt(i);
			if (element != null) {
				if (element instanceof Integer) {
					to.writeByte(-2);
					to.writeInt((Integer) element);
					continue;
				} else if (element instanceof Object[]) {
					final Object[] os = (Object[]) element;
					to.writeByte(62);
					to.writeInt((Integer) os[1]);
					to.writeUTF((String) os[2]);
					continue;
				} else if (element instanceof long[]) {
					final long[] ls = (long[]) element;
					to.writeByte(60);
					to.writeInt((int) ls[1]);
					to.writeByte((byte) (int) ls[2]);
					continue;
				}
			}
			to.writeByte(-1);
		}
	}

	private void readEntries(final DataInputStream from) throws IOException {
		int int1;
		// Existing entries are cleared only when the stream has some; tag -1 or any unknown tag
		// adds a null so positions match the saved ones.
		if ((int1 = from.readInt()) > 0 && this.pendingEntries.size() > 0) {
			this.pendingEntries.removeAllElements();
		}
		for (int i = 0; i < int1; ++i) {
			final NaviManager navi = AppContext.getInstance().naviManager;
			Object element;
			switch (from.readByte()) {
			case -2: {
				element = new Integer(from.readInt());
				break;
			}
			case 60: {
				final int int2 = from.readInt();
				final byte byte1 = from.readByte();
				// Timestamp and variant are rebuilt from the current time and the navigation
				// manager, not read from the stream.
				element = new long[] { System.currentTimeMillis(), int2, navi.nextVariant(int2, byte1), 60L };
				break;
			}
			case 62: {
				// Slot 0, the owning node, starts null and is filled by readNode when it meets the
				// matching type-62 record.
				element = new Object[] { null, new Integer(from.readInt()), from.readUTF(), new Byte((byte) 62) };
				break;
			}
			default:
				element = null;
				break;
			}
			this.pendingEntries.addElement(element);
		}
	}

	public final void save(final DataOutputStream to, final boolean withEntries) {
		try {
			// Header: an empty string, format marker 3 (load rejects any other), a byte 1, the
			// application version, then ten -1 bytes.
			to.writeUTF("");
			to.writeByte(3);
			to.writeByte(1);
			to.writeUTF(AppContext.version);
			for (int i = 0; i < 10; ++i) {
				to.writeByte(-1);
			}
			to.writeUTF(this.url);
			int[] array = null;
			// Only an int[] in attrs slot 9 is saved; anything else is written as an empty list.
			if (this.attrs != null && this.attrs[9] != null && this.attrs[9] instanceof int[]) {
				array = (int[]) this.attrs[9];
			}
			writeInts(to, array);
			to.writeByte(this.pageType);
			to.writeByte(this.subType);
			to.writeInt(this.featureFlags);
			to.writeByte(this.encoding);
			final Vector strings = this.strings;
			final int n = (strings == null) ? 0 : strings.size();
			to.writeInt(n);
			// Each non-empty list is followed by a one-byte tag (2 strings, 3 tables, 1 byte
			// vectors, 5 blocks, 4 lines) that the reader checks before reading elements.
			if (n > 0) {
				to.writeByte(2);
				for (int j = 0; j < n; ++j) {
					Object element;
					if ((element = strings.elementAt(j)) != null && element instanceof char[]) {
						writeChars(to, (char[]) element);
					} else {
						writeChars(to, null);
					}
				}
			}
			final Vector tables = this.tables;
			final int y = (tables == null) ? 0 : tables.size();
			to.writeInt(y);
			if (y > 0) {
				to.writeByte(3);
				for (int k = 0; k < y; ++k) {
					Object element2;
					if ((element2 = tables.elementAt(k)) != null && element2 instanceof byte[][]) {
						writeByteTable(to, (byte[][]) element2);
					} else {
						writeByteTable(to, null);
					}
				}
			}
			writeByteVector(to, this.nameBytes);
			writeByteVector(to, this.valueBytes);
			// Blocks keep only data (16) and type-10 records; every other position is written as
			// null so each record keeps its position, which readNode relies on to put tree records
			// back.
			final Vector blk = this.blockLists;
			final int z = (blk == null) ? 0 : blk.size();
			final Vector vector = new Vector(z);
			for (int l = 0; l < z; ++l) {
				final Vector vector2 = new Vector();
				final Vector vector3 = (Vector) blk.elementAt(l);
				for (int n3 = 0; vector3 != null && n3 < vector3.size(); ++n3) {
					byte[] array2;
					if ((array2 = (byte[]) vector3.elementAt(n3)) != null && (array2[0] == 16 || array2[0] == 10)) {
						vector2.addElement(array2);
					} else {
						vector2.addElement(null);
					}
				}
				vector.addElement(vector2);
			}
			writeBlocks(to, vector);
			// No marker says whether entries follow, so load must be given the same withEntries as
			// save.
			if (withEntries) {
				this.writeEntries(to);
			}
			writeLines(to, this.lines);
			this.writeNode(to, this.rootNode);
			to.writeInt(this.zoomWidth);
			to.writeInt(this.layoutHeight);
			writeChars(to, this.title);
			to.writeByte(this.loadState);
			to.writeByte(this.pageFlags);
			to.writeInt(this.pageSize);
			to.writeByte(this.capabilities);
			to.writeBoolean(this.dirty);
			to.writeShort(this.lastItem);
			this.encoder.write(to);
		} catch (Exception ex) {
			// Any failure, including IOException, is rethrown unchecked, and the stream may be
			// left part-written.
			throw sneakyThrow(ex);
		}
	}

	public final void load(final DataInputStream from, final boolean withEntries) {
		try {
			// Starts from fresh side vectors of a normal page.
			this.init(0, 0);
			from.readUTF();
			// A stream with another format marker loads as a one-text page showing StringTable
			// entry 522 instead.
			if (from.readByte() != 3) {
				this.initTreeDefault();
				this.refresh();
				this.appendText(StringTable.get(522));
				this.popNode();
				this.closeTreeDefault();
				return;
			}
			this.rootNode = new LayoutBox();
			from.readByte();
			from.readUTF();
			for (int i = 0; i < 10; ++i) {
				from.readByte();
			}
			// setUrl also sets baseUrl, but the feature flags read just after overwrite its flag
			// 12 with the saved value.
			this.setUrl(from.readUTF());
			if (this.attrs == null) {
				this.attrs = new Object[12];
			}
			this.attrs[0] = this.url;
			this.attrs[9] = readInts(from);
			this.pageType = from.readByte();
			this.subType = from.readByte();
			this.featureFlags = from.readInt();
			this.encoding = from.readByte();
			final int int1;
			Vector tables;
			// A count of 0 leaves strings null rather than empty.
			if ((int1 = from.readInt()) <= 0) {
				tables = null;
			} else {
				final Vector strings = new Vector(int1);
				if (from.readByte() == 2) {
					for (int j = 0; j < int1; ++j) {
						strings.addElement(readChars(from));
					}
				}
				tables = strings;
			}
			this.strings = tables;
			this.tables = readTables(from);
			this.nameBytes = readByteVector(from);
			this.valueBytes = readByteVector(from);
			this.blockLists = readBlocks(from);
			// Entries must be read before the tree, because readNode links type-62 records to
			// entries already in place.
			if (withEntries) {
				this.readEntries(from);
			}
			this.lines = readLines(from);
			this.readNode(from, this.rootNode);
			this.zoomWidth = (short) from.readInt();
			this.layoutHeight = from.readInt();
			this.title = readChars(from);
			this.loadState = from.readByte();
			this.pageFlags = from.readByte();
			this.pageSize = from.readInt();
			this.capabilities = from.readByte();
			this.dirty = from.readBoolean();
			this.lastItem = from.readShort();
			this.encoder.read(from);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void writeNode(final DataOutputStream to, final LayoutBox m1) throws IOException {
		// Each node is written as its child count and record, then each child tagged 0 for a
		// record or 1 for a nested node.
		to.writeShort(m1.childCount);
		writeBytes(to, m1.data);
		for (int i = 0; i < m1.childCount; ++i) {
			if (m1.children[i] instanceof byte[]) {
				to.writeByte(0);
				writeBytes(to, (byte[]) m1.children[i]);
				if (isIndexedRecord(((byte[]) m1.children[i])[0])) {
					final byte[] array = (byte[]) m1.children[i];
					final int[] array2 = { -1, -1 };
					final int block = this.nodeIndex.rowOf(array);
					array2[0] = block;
					// Indexed records also save their block and position: data records sit at
					// position 0 of their block, others are looked up in it, and -1 marks not
					// found.
					if (array[0] == 16) {
						array2[1] = 0;
					} else if (block >= 0) {
						array2[1] = FormUtil.indexIn((Vector) this.blockLists.elementAt(block), array);
					}
					writeInts(to, array2);
				}
			} else {
				to.writeByte(1);
				this.writeNode(to, (LayoutBox) m1.children[i]);
			}
		}
	}

	private void readNode(final DataInputStream from, final LayoutBox a3) throws IOException {
		final short short1 = from.readShort();
		a3.children = new Object[short1];
		a3.childCount = short1;
		a3.data = readBytes(from);
		for (int i = 0; i < short1; ++i) {
			byte byte1;
			if ((byte1 = from.readByte()) == 0) {
				final byte[] bs = readBytes(from);
				a3.children[i] = bs;
				int[] array;
				// Puts the tree's own array back at its block position so tree and block share one
				// object as before saving; position 0 and missing positions are not replaced.
				if (isIndexedRecord(bs[0]) && (array = readInts(from)) != null && array[0] >= 0 && array[1] > 0) {
					((Vector) this.blockLists.elementAt(array[0])).setElementAt(bs, array[1]);
				}
				int a5;
				// A type-62 record whose entry index is in range becomes that entry's owning node.
				if (bs[0] == 62 && (a5 = LayoutBox.indexOfField(bs, Descriptors.entryTable, 0)) >= 0
						&& a5 < this.pendingEntries.size()) {
					((Object[]) this.pendingEntries.elementAt(a5))[0] = a3;
				}
			} else if (byte1 == 1) {
				final LayoutBox m1 = new LayoutBox();
				a3.children[i] = m1;
				m1.parent = a3;
				this.readNode(from, m1);
			}
		}
	}

	public final String getFieldLabel() {
		try {
			final byte[] bs;
			// Only type-6 records, as built by addIframeRecord, have a label; a missing focus or
			// field gives null.
			if ((bs = this.getFocusRecord())[0] != 6) {
				return null;
			}
			return LayoutBox.getString(bs, Page.labelTable, 3);
		} catch (Exception ex) {
			return null;
		}
	}

	public final int getFieldNumber() {
		try {
			final byte[] bs;
			if ((bs = this.getFocusRecord())[0] != 6) {
				return -1;
			}
			return LayoutBox.indexOfField(bs, Page.labelTable, 4);
		} catch (Exception ex) {
			return -1;
		}
	}

	private static void writeChars(final DataOutputStream dataOutputStream, final char[] pb) throws IOException {
		// Null is written as length -1, so readChars tells null (-1) from empty (0).
		final int pa = (pb == null) ? -1 : pb.length;
		dataOutputStream.writeInt(pa);
		for (int i = 0; pb != null && i < pa; ++i) {
			dataOutputStream.writeChar(pb[i]);
		}
	}

	private static char[] readChars(final DataInputStream dataInputStream) throws IOException {
		final int int1;
		if ((int1 = dataInputStream.readInt()) < 0) {
			return null;
		}
		if (int1 <= 0) {
			return new char[0];
		}
		final char[] array = new char[int1];
		for (int i = 0; i < int1; ++i) {
			array[i] = dataInputStream.readChar();
		}
		return array;
	}

	private static void writeCharTable(final DataOutputStream ph, final char[][] array) throws IOException {
		ph.writeInt((array == null) ? 0 : array.length);
		for (int i = 0; i < array.length; ++i) {
			writeChars(ph, array[i]);
		}
	}

	private static char[][] readCharTable(final DataInputStream dataInputStream) throws IOException {
		int int1;
		// A count of 0 or less gives an empty array, not null.
		if ((int1 = dataInputStream.readInt()) <= 0) {
			return new char[0][];
		}
		final char[][] array = new char[int1][];
		for (int i = 0; i < int1; ++i) {
			array[i] = readChars(dataInputStream);
		}
		return array;
	}

	private static void writeLines(final DataOutputStream to, final Vector vector) throws IOException {
		final int n = (vector == null) ? 0 : vector.size();
		to.writeInt(n);
		if (n <= 0) {
			return;
		}
		to.writeByte(4);
		for (int i = 0; i < n; ++i) {
			Object element;
			if ((element = vector.elementAt(i)) != null && element instanceof char[][]) {
				writeCharTable(to, (char[][]) element);
			} else {
				writeCharTable(to, null);
			}
		}
	}

	/**
	 * No lines gives null here, while byte vectors and tables come back as empty Vectors.
	 */
	private static Vector readLines(final DataInputStream from) throws IOException {
		int int1;
		if ((int1 = from.readInt()) <= 0) {
			return null;
		}
		final Vector vector = new Vector(int1);
		if (from.readByte() == 4) {
			for (int i = 0; i < int1; ++i) {
				vector.addElement(readCharTable(from));
			}
		}
		return vector;
	}

	public static void writeByteVector(final DataOutputStream to, final Vector vector) throws IOException {
		final int n = (vector == null) ? 0 : vector.size();
		to.writeInt(n);
		if (n <= 0) {
			return;
		}
		to.writeByte(1);
		for (int i = 0; i < n; ++i) {
			Object element;
			if ((element = vector.elementAt(i)) != null && element instanceof byte[]) {
				writeBytes(to, (byte[]) element);
			} else {
				writeBytes(to, null);
			}
		}
	}

	public static Vector readByteVector(final DataInputStream from) throws IOException {
		int int1;
		if ((int1 = from.readInt()) <= 0) {
			return new Vector();
		}
		final Vector vector = new Vector(int1);
		if (from.readByte() == 1) {
			for (int i = 0; i < int1; ++i) {
				vector.addElement(readBytes(from));
			}
		}
		return vector;
	}

	private static void writeBlocks(final DataOutputStream to, final Vector vector) throws IOException {
		final int n = (vector == null) ? 0 : vector.size();
		to.writeInt(n);
		if (n <= 0) {
			return;
		}
		to.writeByte(5);
		for (int i = 0; i < n; ++i) {
			writeByteVector(to, (Vector) vector.elementAt(i));
		}
	}

	private static Vector readBlocks(final DataInputStream from) throws IOException {
		int int1;
		if ((int1 = from.readInt()) <= 0) {
			return null;
		}
		final Vector vector = new Vector(int1);
		if (from.readByte() == 5) {
			for (int i = 0; i < int1; ++i) {
				vector.addElement(readByteVector(from));
			}
		}
		return vector;
	}

	private static Vector readTables(final DataInputStream from) throws IOException {
		int int1;
		if ((int1 = from.readInt()) <= 0) {
			return new Vector();
		}
		final Vector vector = new Vector(int1);
		if (from.readByte() == 3) {
			for (int i = 0; i < int1; ++i) {
				vector.addElement(readByteTable(from));
			}
		}
		return vector;
	}

	private static void writeBytes(final DataOutputStream ph, final byte[] array) throws IOException {
		// A null array is written as length 0, the same as an empty one.
		final int n = (array == null) ? 0 : array.length;
		ph.writeInt(n);
		if (n <= 0) {
			return;
		}
		ph.write(array);
	}

	private static byte[] readBytes(final DataInputStream from) throws IOException {
		return TextUtil.readBytes(from, from.readInt(), 2048);
	}

	private static void writeByteTable(final DataOutputStream ph, final byte[][] array) throws IOException {
		// A null table is written as count 0, and readByteTable returns null for 0, so empty
		// tables also come back as null.
		final int n = (array == null) ? 0 : array.length;
		ph.writeInt(n);
		if (n < 0) {
			return;
		}
		for (int i = 0; i < n; ++i) {
			writeBytes(ph, array[i]);
		}
	}

	private static byte[][] readByteTable(final DataInputStream from) throws IOException {
		final int int1;
		if ((int1 = from.readInt()) <= 0) {
			return null;
		}
		final byte[][] array = new byte[int1][];
		for (int i = 0; i < int1; ++i) {
			array[i] = readBytes(from);
		}
		return array;
	}

	private static void writeInts(final DataOutputStream dataOutputStream, final int[] pb) throws IOException {
		final int pa = (pb == null) ? 0 : pb.length;
		dataOutputStream.writeInt(pa);
		for (int i = 0; pb != null && i < pa; ++i) {
			dataOutputStream.writeInt(pb[i]);
		}
	}

	private static int[] readInts(final DataInputStream dataInputStream) throws IOException {
		final int int1;
		// A count of 0 gives an empty array, so a page saved without attrs slot 9 makes
		// getPosition fall back to 0.
		if ((int1 = dataInputStream.readInt()) <= 0) {
			return new int[0];
		}
		final int[] array = new int[int1];
		for (int i = 0; i < int1; ++i) {
			array[i] = dataInputStream.readInt();
		}
		return array;
	}

	public static void writeShortAt(final byte[] array, final int n, final short n2) {
		TextUtil.writeShort(array, n, n2);
	}

	public static int readShortAt(final byte[] bs, final int n) {
		return TextUtil.readShort(bs, n);
	}

	public static final void writeIntAt(final byte[] bs, final int n, final int n2) {
		TextUtil.writeInt(bs, n, n2);
	}

	public static final int readIntAt(final byte[] bs, final int n) {
		return TextUtil.readInt(bs, n);
	}

	public final boolean hasField(final String s) {
		if (TextUtil.isNotEmpty(s)) {
			// Names are compared as bytes in the platform default charset. A matching name counts
			// only while its value is non-null, so after releaseValues this returns false.
			final byte[] bytes = s.getBytes();
			final int size = this.nameBytes.size();
			byte[] array = null;
			for (int i = 0; i < size; ++i) {
				if (TextUtil.bytesEqual(bytes, (byte[]) this.nameBytes.elementAt(i))) {
					array = (byte[]) this.valueBytes.elementAt(i);
					break;
				}
			}
			if (array != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final void applyCommand(final CardPage c) {
		this.applyCommandAt(c, this.baseZoom);
	}

	public final void applyCommandAt(final CardPage command, final int n) {
		// Empty commands are skipped; otherwise the encoder's handle goes into slot 0, so it is
		// attached to the next record allocate makes.
		if (command == null || command.isEmpty()) {
			return;
		}
		if (this.encoder == null) {
			return;
		}
		this.setSlot(0, this.encoder.register(command, n), null);
	}

	public static void cinitclone() {
		// Sets the record layout tables and limits; the initial capacity of 200 is copied into
		// each page by init and clear.
		cacheTable = new Hashtable();
		initialCapacity = 200;
		maxValue = 32767;
		typeTable = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 4, 4, 4 };
		endMarker = new byte[] { 30 };
		startMarker = new byte[] { 2 };
		keyTable = new byte[] { 2, 2 };
		altTable = new byte[] { 2, 5, 1 };
		nameTable = new byte[] { 5, 5, 1, 1 };
		(new byte[1])[0] = 1;
		idTable = new byte[] { 2, 2 };
		attrTable = new byte[] { 5, 5, 5, 1 };
		emptyTable = new byte[] { 2, 1, 1, 5 };
		(new byte[1])[0] = 1;
		(new byte[1])[0] = 5;
		typeMarker = new byte[] { 5 };
		widthTable = new byte[] { 1 };
		fallbackTable = new byte[] { 2, 5, 1 };
		heightTable = new byte[] {};
		labelTable = new byte[] { 1, 1, 5, 5, 4 };
		flagMask = new byte[] { 2, 1 };
		spareTable = new byte[] { 2, 1, 1, 5 };
		headerTable = new byte[] { 5, 5, 5, 1, 1 };
		marker = new byte[] { 5 };
		altMarker = new byte[] { 5 };
		byte[] bs = {};
		oneTable = new byte[] { 1 };
	}

	public static void clears() {
		// Leaves the class unusable for building until cinitclone runs, since allocate, setSlot
		// and initTree read typeTable.
		cacheTable = null;
		initialCapacity = 0;
		maxValue = 0;
		tagName = null;
		typeTable = null;
		endMarker = null;
		startMarker = null;
		keyTable = null;
		altTable = null;
		nameTable = null;
		idTable = null;
		attrTable = null;
		emptyTable = null;
		typeMarker = null;
		widthTable = null;
		fallbackTable = null;
		heightTable = null;
		labelTable = null;
		flagMask = null;
		spareTable = null;
		headerTable = null;
		marker = null;
		altMarker = null;
		oneTable = null;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
