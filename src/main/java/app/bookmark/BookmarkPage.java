/*
 * Shows and edits a tree of bookmarks and catalogs held in one static Vector. Index 0 of that
 * Vector is a placeholder row, and every other item points to its catalog through parentId, where
 * -1 means the root. Menu codes arrive through applyMode and key codes through handleCodes. Each
 * edit changes the Vector, and markDirty then writes the whole list to a data record. The page
 * either owns its window (mode 4) or fills cards of a listener window, and helpers such as
 * getScreen, getPageView and acquireView hide that split. Static import, export and default
 * methods convert between the record, a backquote-and-pipe text format and the Vector.
 */
package app.bookmark;

import b.Static;
import files.application.app.WebClient;
import files.application.app.StringTable;
import files.application.app.BookmarkItem;
import files.application.app.ShortcutStore;
import files.application.app.AppSettings;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import cn.uc.application.navi.NaviManager;
import app.html.Page;
import app.html.FormUtil;
import app.html.LayoutBox;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import b.cn.uc.util.TextUtil;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.io.InflateStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 书签页面 —— 管理书签的增、删、改、排序、导航、导入导出等操作
public final class BookmarkPage extends RequestContext {

	// 提交指令（确认按钮）
	private MenuItem submitCommand = null;
	// 取消指令（返回按钮）
	private MenuItem cancelCommand = null;
	// 打开指令（仅 mode 为 2 时创建）
	private MenuItem openCommand = null;
	// 脏标记（书签数据被修改后为 true）
	private boolean dirty = false;

	// 所有书签条目列表（首项为占位条目）
	public static Vector bookmarks;
	// 书签 ID 计数器（最近分配的 ID）
	private static short nextId;

	// 显示模式：4 为独立页面，2 为带打开指令的嵌入模式
	private int mode = 0;

	// 本页弹出菜单
	private Menu localMenu = null;

	// 光标定位状态：为 -1 或 0 时，重新渲染列表后恢复光标与滚动位置
	private byte matchState = 0;

	// 解压后的待导入书签数据
	private static StringBuffer pendingData;

	/**
	 * Delegates with mode 2, the embedded form that offers openCommand instead of an options menu.
	 */
	public BookmarkPage(AppContext context, CardWindow window) {
		this(context, window, 2);
	}

	/**
	 * @param mode
	 *            4: 独立模式; 2: 嵌入模式
	 */
	public BookmarkPage(AppContext context, CardWindow window, int mode) {
		super(context, window);
		this.mode = mode;
		// handler and fallbackHandler are inherited fields; setHandlers turns them into the left
		// and right soft commands.
		this.handler = new MenuItem(StringTable.get(3), (short) -1);
		this.fallbackHandler = new MenuItem(StringTable.get(8), (short) -1);
		this.submitCommand = new MenuItem(StringTable.get(25), (short) -1);
		this.cancelCommand = new MenuItem(StringTable.get(8), (short) -1);
		// Mode 4 builds the options menu and pairs it with back, because setHandlers swaps the
		// null for response.backCommand. Modes other than 2 and 4 also build the menu but keep
		// fallbackHandler. Mode 2 gets no options menu and shows openCommand.
		if (mode == 4) {
			initLocalMenu();
			setHandlers(handler, null);
		} else {
			if (mode != 2) {
				initLocalMenu();
				setHandlers(handler, fallbackHandler);
			} else {
				this.openCommand = new MenuItem(StringTable.get(28), (short) -1);
				setHandlers(openCommand, fallbackHandler);
			}
		}
		// 初始化本页弹出菜单
		localMenu = new Menu(10, -120, response, (byte) 0);
		// localMenu is built in every mode, and reset draws it beside the card. The byte after
		// each label matches a case in applyMode: 6 opens in a new window, 11 edits, 12 deletes,
		// 13/14 swap with a sibling and 35 shows the shortcut menu. An item added with a parent
		// becomes a sub-entry of that parent.
		localMenu.addItem(StringTable.get(34), (byte) 6, null);
		localMenu.addItem(StringTable.get(13), (byte) 11, null);
		localMenu.addItem(StringTable.get(18), (byte) 12, null);
		localMenu.addItem(StringTable.get(14), (byte) 13, null);
		localMenu.addItem(StringTable.get(15), (byte) 14, null);
		BookmarkItem parent = localMenu.addItem(StringTable.get(38), (byte) 0, null);
		localMenu.addItem(StringTable.get(368), (byte) 9, parent);
		localMenu.addItem(StringTable.get(39), (byte) 35, null);
	}

	/**
	 * Only mode 4 counts as standalone; every view and command helper below branches on this test.
	 */
	private final boolean isStandalone() {
		if (mode == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Standalone with the options command goes straight to the window. Standalone with the page's
	 * own handler and no back command pairs it with response.backCommand. In the embedded modes
	 * the listener window updates its commands instead.
	 */
	public final void setHandlers(MenuItem handler, MenuItem fallbackHandler) {
		if (isStandalone()) {
			if (handler == response.optionsCommand) {
				getScreen().setCommands(handler, fallbackHandler);
				return;
			}
			if ((handler == this.handler)
					&& ((fallbackHandler == null) || (fallbackHandler == response.backCommand))) {
				fallbackHandler = response.backCommand;
			}
			super.setHandlers(handler, fallbackHandler);
		} else if (listener != null) {
			listener.updateCommands(handler, fallbackHandler);
		}
	}

	/**
	 * Standalone uses the menu built by initLocalMenu and stored in request; embedded uses the
	 * listener's left menu.
	 */
	private final Menu getMenu() {
		if (isStandalone()) {
			return request;
		}
		return listener.leftMenu;
	}

	private final CardWindow getScreen() {
		if (isStandalone()) {
			return response.getWindow();
		}

		return listener;
	}

	/**
	 * Returns the page being shown: the inherited result page when standalone, otherwise the
	 * listener's current card.
	 */
	private Page getPageView() {
		if (isStandalone()) {
			return result;
		}
		return getScreen().currentTarget();
	}

	/**
	 * Standalone reuses result and bumps its revision. Embedded returns a fresh page that
	 * releaseView must push onto the listener. The order acquireView, fill, releaseView is used by
	 * openCatalogById, submitEdit and the edit and move-to-catalog actions.
	 */
	private final Page acquireView() {
		if (isStandalone()) {
			result.revision++;
			return result;
		}

		return Page.createDefault();
	}

	private final void releaseView(Page doc) {
		if (!isStandalone()) {
			listener.pushCard(doc);
		}
	}

	/**
	 * Acts only standalone with a result page. It clears the page and fits its viewport between
	 * header and footer before new content is written into it.
	 */
	private final void prepareView() {
		if (isStandalone() && result != null) {
			result.releaseAll(true);
			result.reset();
			result.pageFlags |= 6;
			result.enableFlag(9);
			result.setViewport(0, AppContext.headerHeight, AppContext.screenWidth,
					AppContext.footerTop - AppContext.headerHeight);
			result.setSize(AppContext.contentWidth, AppContext.footerTop - result.offsetY);
			result.enableDefaults();
		}
	}

	/**
	 * 根据操作码更新 matchState，并记录当前选中项与滚动位置，供重新渲染列表时恢复光标
	 */
	private void updateMatchState(int mode) {
		// Code 12 (delete) skips reading the selection because applyMode case 12 has already
		// stored the neighbour to focus in retryCount, and this call must not overwrite it.
		BookmarkItem beanSelected = null;
		if (mode != 12) {
			beanSelected = getSelected();
		}

		// 只有以下操作需要记录光标位置
		if (mode != 11 && mode != 21 && mode != 22 && mode != 1 && mode != 13
				&& mode != 14 && mode != 12 && mode != 15 && mode != 2
				&& mode != 3) {
			if (mode == -7 || mode == -6 || mode == -1) {
				matchState = -1;
			}
			return;
		}

		// Of the recorded codes, 11, 21, 22, 1 and 15 give 1, which renderBookmarks ignores. Codes
		// 13, 14, 12, 2 and 3 give 0. Example: moving an item down (14) stores its hash and scroll
		// top, and after reload the same item is selected again.
		if (mode != 11 && mode != 21 && mode != 22 && mode != 1 && mode != 53
				&& mode != 15) {
			matchState = 0;
		} else {
			matchState = 1;
		}

		if (beanSelected != null) {
			// The inherited fields retryCount and timeout hold the selected item's hash and the
			// page's scroll top until renderBookmarks consumes them.
			retryCount = beanSelected.hashCode();
		}

		timeout = result.contentTop;
	}

	/**
	 * In embedded mode leaving the page calls dispose on the listener window; standalone does
	 * nothing here.
	 */
	private final void refreshScreen() {
		if (!isStandalone()) {
			listener.dispose();
		}
	}

	/**
	 * Shows the root catalog in the given page: it re-reads the stored list first, then renders
	 * catalog -1 with path "/".
	 */
	public final void setResult(Page doc) {
		resetSelection();
		loadCatalog(doc, "/", (short) -1);
	}

	/**
	 * status is the id of the open catalog, with -1 meaning the root. loadNextId also reloads
	 * bookmarks from the data record.
	 */
	public final void resetSelection() {
		status = -1;
		loadNextId();
	}

	public final void renderBookmarks(Page doc) {

		doc.capabilities |= 5;
		// When options bit 32 is set, the tree open and close calls and the final focusItem call
		// are skipped.
		boolean verbose = !TextUtil.hasFlag(doc.options, 32);

		AppContext.getInstance().getNaviManager();
		if (verbose) {
			doc.initTree(true);
		}
		int end = bookmarks.size();
		int index = 0;

		// 首项作为返回上级目录的条目
		if (status != -1) {
			BookmarkItem keyInfo = (BookmarkItem) bookmarks.elementAt(0);
			keyInfo.id = findBookmark(status).parentId;
			keyInfo.parentId = status;
			keyInfo.flags = 3;

			index++;
			NaviManager.addCounter(doc, 0, 0);
		}

		doc.cursorNode = doc.currentNode;
		// Starts at 1 to skip the placeholder. NaviManager.addCounter gets the bookmarks index and
		// the running row number, so the up row is row 0 when it is present.
		for (int i = 1; i < end; i++) {
			BookmarkItem item = (BookmarkItem) bookmarks.elementAt(i);
			int hashvalue = item.hashCode();
			if (item.parentId != status) {
				// not current selected catalog's item
				continue;
			}
			NaviManager.addCounter(doc, i, index++);
			// When a restore is pending, the row whose item hash equals retryCount becomes the
			// cursor, that is, the row just added. Clearing retryCount makes only the first match
			// count.
			if ((retryCount == hashvalue)
					&& (matchState == -1 || matchState == 0)) {

				doc.cursorNode = doc.currentNode;

				// 光标定位到刚添加的行
				doc.cursorIndex = doc.cursorNode.childCount - 1;
				retryCount = -1;
			}

		}

		// The saved scroll top is applied only if a cursor row exists and matchState asks for a
		// restore; it is then cleared to -1.
		if (timeout != -1 && doc.cursorNode != null && doc.cursorIndex != -1) {

			if (matchState == -1 || matchState == 0) {
				doc.viewTop = doc.contentTop = timeout;
				timeout = -1;
			}
		}

		// With no restored cursor, row 1 is chosen when an up row exists and another row follows
		// it; otherwise row 0 is chosen.
		if (doc.cursorNode != null && doc.cursorIndex == -1) {
			// 默认选中首个书签（有上级条目时跳过它）
			if (doc.cursorNode.childCount > 1 && status != -1) {
				doc.lastIndex = 1;
				doc.cursorIndex = 1;
			} else {
				doc.lastIndex = 0;
				doc.cursorIndex = 0;
			}

		}

		if (verbose) {
			doc.closeTree(true);
			doc.nodeIndex.focusItem(doc.cursorNode,
					doc.cursorIndex, 0);
		}

	}

	private void loadCatalog(Page doc, String url, short id) {
		prepareView();
		this.url = url;
		status = id;
		try {
			// Every list view uses the URL ext:bmk. The title formats the path, which is left
			// blank at the root. Rendering errors are swallowed and leave a partly filled page.
			doc.setUrl("ext:bmk");
			doc.setTitle(TextUtil.format(
					StringTable.get(6), " "
							+ (status == -1 ? "" : this.url)));
			this.renderBookmarks(doc);
		} catch (Exception e) {
		}
	}

	/**
	 * Searches linearly from index 1, so the placeholder is never returned; returns null when no
	 * item has the id.
	 */
	private static BookmarkItem findBookmark(int id) {
		int end = bookmarks.size();
		for (int i = 1; i < end; i++) {
			BookmarkItem item = (BookmarkItem) bookmarks.elementAt(i);
			if (item.id == id) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Returns direct children only, in Vector order, as a new array; the array is empty when none
	 * match.
	 */
	private static BookmarkItem[] findChildren(int parentId) {
		int end = bookmarks.size();
		Vector container = new Vector();
		for (int i = 1; i < end; i++) {
			BookmarkItem item = (BookmarkItem) bookmarks.elementAt(i);
			if (item.parentId != parentId) {
				continue;
			} else {
				container.addElement(item);
			}
		}

		BookmarkItem[] beans = new BookmarkItem[container.size()];
		container.copyInto(beans);
		return beans;
	}

	// 收集所有目录条目作为下拉选项，当前目录标记为 selected
	private void writeCatalogEntries(Page doc) {
		// Builds a select named cl. Its first option has value -1 (the root), followed by one
		// option per catalog, with the open catalog preselected. The submit branch of setHandler
		// parses cl back as the parent id.
		doc.addTextNode(0, "cl", doc.encoding, false);
		doc.addHidden(StringTable.get(30), "-1", false);
		int end = bookmarks.size();
		for (int i = 1; i < end; i++) {
			BookmarkItem item = (BookmarkItem) bookmarks.elementAt(i);
			if ((item.flags & 0x0000001) != 1) {
				continue;
			}

			boolean selected = false;
			if (item.id == status) {
				selected = true;
			}

			doc.addHidden(item.name, String.valueOf(item.id),
					selected);
		}

		doc.finishSelect(0);
	}

	// 编辑操作的统一入口，生成书签/目录的添加、修改表单页
	private void writeRequest(Page doc, int type, String name, String url, int id) {
		// type picks the form: 0 new bookmark, 1 new catalog, 2 edit bookmark, 3 edit catalog, 4
		// new bookmark with the direct flag. The suffix added to ext:bmk is what setHandler
		// compares doc.url against to choose how to save.
		prepareView();
		try {

			int mtype = 0;
			String actionTower = null;
			String urlForm = "ext:bmk";
			doc.initTree(true);
			switch (type) {
			// Records the direct flag in mtype, then falls through to case 0 as a plain add.
			case 4: // 添加书签并带直连标记
				mtype = 1;
				type = 0;
			case 0:
				doc.setTitle(StringTable.get(10));
				doc.appendChars(StringTable.get(23).toCharArray());
				actionTower = "-add-bookmark";
				break;

			case 1:
				doc.setTitle(StringTable.get(11));
				doc.appendChars(StringTable.get(11).toCharArray());
				actionTower = "-add-catalog";
				break;

			case 2:
				doc.setTitle(StringTable.get(26));
				doc.appendChars(StringTable.get(24).toCharArray());
				actionTower = "-mod-bookmark";
				break;

			case 3:
				doc.setTitle(StringTable.get(27));
				doc.appendChars(StringTable.get(22).toCharArray());
				actionTower = "-mod-catalog";
				break;

			default:
				break;
			}

			doc.setUrl(urlForm + actionTower);
			doc.capabilities |= 7;
			doc.pushEnd();

			// The field names n (name), v (url), i (id) and w (direct) must match the names
			// setHandler looks up with FormUtil.lookupLabel.
			doc.addTextRegion(0, "n", null, name, null,
					doc.encoding, 1, 1024, -1, 1, 0, false);

			if (type == 0 || type == 2) {
				// An ext: URL goes into a group field v instead of an editable text region with
				// its label.
				if (TextUtil.isNotEmpty(url)
						&& url.startsWith("ext:")) {
					doc.addGroup(0, "v", null, url);
				} else {
					doc.appendChars(StringTable.get(1).toCharArray());
					doc.pushEnd();
					doc.addTextRegion(0, "v", null, url, null,
							doc.encoding, 1, 1024, -1, 1, 0, false);
				}
				// Only a new bookmark gets the catalog selector; edits keep the item's current
				// parent.
				if (type == 0) {
					doc.pushEnd();
					doc.appendChars(StringTable.get(22).toCharArray());
					doc.pushEnd();
					writeCatalogEntries(doc);
				}
			}

			if (type == 2 || type == 3) {
				doc.addGroup(0, "i", null, String.valueOf(id));
			}

			if (mtype != 0) {
				// 直连标记
				doc.addGroup(0, "w", null, "1");
			}

			doc.closeTree(true);

		} catch (Exception e) {
		}

	}

	// 打开根目录
	public final void openCatalog() {
		// The root has id -1.
		openCatalogById((short) -1);
	}

	private void reloadCurrent() {
		// Re-renders the open catalog after an edit so the list reflects the changed Vector.
		openCatalogById(status);
	}

	private void openCatalogById(short id) {
		// Builds the display path by walking parentId links up to the root and pushing names, then
		// pops them so the outermost catalog comes first. Example: catalog 9 "News" inside 4
		// "Daily" gives "/Daily/News/". The walk stops early if an id is not found.
		status = id;
		short upId = status;
		String urlStatus = "/";
		Stack p = new Stack();
		while (upId != -1) {
			BookmarkItem item = findBookmark(upId);
			if (item == null) {
				break;
			}
			p.push(item.name);
			upId = item.parentId;
		}

		while (p.size() != 0) {
			String m = (String) p.pop();
			urlStatus = urlStatus + m + "/";
		}

		url = urlStatus;

		Page doc = this.acquireView();
		this.loadCatalog(doc, url, status);
		this.releaseView(doc);
		// Restores the soft commands chosen in the constructor for this mode, since forms replace
		// them with submit and cancel.
		if (isStandalone()) {
			setHandlers(handler, null);
		} else {
			if (mode != 2) {
				setHandlers(handler, fallbackHandler);
			} else {
				setHandlers(openCommand, fallbackHandler);
			}

		}
		getScreen().requestRepaint();
	}

	/**
	 * mtype: 0: new; 1:new catalog; 2:modify; 3:modify catalog
	 */
	public final void submitEdit(int mtype, String name, String url) {
		// Shows a blank form of the given type (see writeRequest). Its commands become submit and
		// cancel, which setHandler handles.
		Page doc = acquireView();
		writeRequest(doc, mtype, name, url, -1);
		releaseView(doc);
		setHandlers(submitCommand, cancelCommand);
		doc.applyTarget(true, -1);
	}

	private static boolean isAncestor(int parent, int son) {
		BookmarkItem item;
		boolean isSon = false;
		// Walks up from son until an item's parentId is -1, returning true once a parent link
		// equals parent. The son itself is never compared, and a root-level son gives false.
		// Example: chain 12→5→3→-1 with isAncestor(3, 12) checks 5, then 3, and returns true.
		while ((item = findBookmark(son)).parentId != -1) {
			if (item.parentId == parent) {
				isSon = true;
				break;
			}

			son = item.parentId;
		}

		return isSon;
	}

	public final BookmarkItem getSelected() {

		Page doc = getPageView();

		// A node whose first byte is 59 is a bookmark row. Its key field indexes
		// doc.pendingEntries, whose first element is the bookmarks index. Indices outside the
		// Vector give null.
		byte[] code = Page.nodeBytes(doc.cursorNode, doc.cursorIndex);
		if ((code != null) && (code[0] == 59)) {

			int index = LayoutBox
					.indexOfField(code, CardWindow.keyBytes, 0);
			Object data[] = (Object[]) doc.pendingEntries.elementAt(index);

			int item = ((Integer) data[0]).intValue();

			if (item < 0 || item >= bookmarks.size())
				return null;

			BookmarkItem bean = (BookmarkItem) bookmarks.elementAt(item);
			return bean;
		}

		return null;
	}

	public static final boolean paintItem(GraphicsContext g, Page doc,
			byte[] code, Object attr) {
		if (attr == null) {
			return false;
		}
		Object[] data = (Object[]) attr;

		// data[0] is the index into bookmarks and data[1] the row number used for striping.
		int index = ((Integer) data[0]).intValue();

		int count = ((Integer) data[1]).intValue();

		BookmarkItem item = (BookmarkItem) bookmarks.elementAt(index);

		if (code == null || item == null) {
			return false;
		}

		// Position and size come as the high and low halves of packed values at offsets 1 and 5 of
		// the layout code.
		int x = LayoutBox.getPackedHigh(code, 1);
		int y = LayoutBox.getPackedLow(code, 1);
		int height = LayoutBox.getPackedLow(code, 5);
		int width = LayoutBox.getPackedHigh(code, 5);

		// Rows alternate between two background colours by even and odd row number, except when
		// AppSettings.isModeOne() is true.
		if (!AppSettings.isModeOne()) {
			g.setColor((count % 2 == 0) ? AppSettings.settingsValues[308]
					: AppSettings.settingsValues[309]);
			g.fillRect(x, y, width, height);
		}

		// 图标垂直居中
		int iconY = y + (height - 15 >> 1);
		Image img = null;
		// Catalogs get icon 27 when flag 2 is set, as on the up row, and icon 26 otherwise; plain
		// bookmarks get 28.
		if ((item.flags & 1) == 1) {
			if (TextUtil.hasFlag(item.flags, 2)) {
				img = AppSettings.loadIcon(27);
			} else {
				img = AppSettings.loadIcon(26);
			}
		} else if ((item.flags & 1) == 0) {
			img = AppSettings.loadIcon(28);
		}

		if (img != null) {
			g.drawImage2(img, x, iconY, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(AppSettings.settingsValues[245]);

		// An empty name is replaced by a single space in the item itself before drawing.
		if (TextUtil.isEmpty(item.name)) {
			item.name = " ";
		}
		g.setFontIndex(doc.encoding);

		// Text starts 15 pixels in, past the icon area, takes the remaining width and is cut with
		// "...".
		g.drawTruncatedString(item.name, x + 13 + 2, y, width - 13 - 2, height,
				1, 2, "...", true, 0);

		return true;

	}

	public final void setHandler(MenuItem newHandler) {
		if (newHandler == null) {
			return;
		}
		// handler opens the options menu. fallbackHandler first closes an open menu, then climbs
		// one catalog, and at the root leaves the page. submitCommand saves whichever form is
		// shown. Other commands go to openSelected or to the window.
		if (newHandler == handler) {
			getMenu().open(getScreen());
			getScreen().requestRepaint();
		} else if (newHandler == fallbackHandler) {
			// for back

			if (getMenu() != null && getMenu().active == 1) {
				getMenu().close();
				getScreen().requestRepaint();

			} else {
				if (status != -1) {
					BookmarkItem item = findBookmark(status);
					openCatalogById(item.parentId);
				} else {
					finishEdit();
					response.goBack();
				}
			}
		} else if (newHandler == submitCommand) {

			Page doc = getPageView();

			String[][] items = doc.nodeIndex.collectAllNames();
			String name = null;
			String url = null;
			String catalogId = null;
			BookmarkItem item = new BookmarkItem();
			// The form's URL, set by writeRequest or by the move-to-catalog list, decides which
			// save branch runs.
			String urlStatus = doc.url;
			if (urlStatus.equals("ext:bmk-add-bookmark")) {
				// add new bookmark
				name = FormUtil.lookupLabel(items[0], items[1], "n");
				url = FormUtil.lookupLabel(items[0], items[1], "v");
				String breakFlag = FormUtil.lookupLabel(items[0], items[1],
						"w");

				// A missing or non-numeric cl leaves parent at -1, the root.
				int parent = -1;
				try {
					catalogId = FormUtil.lookupLabel(items[0], items[1], "cl");
					parent = Integer.parseInt(catalogId);

				} catch (Exception ex) {
				}

				if (name == null || name.length() == 0 || url == null
						|| url.length() == 0) {
					response.showMessage(StringTable.get(32));
					return;
				}

				item.name = name;
				item.url = url;
				// Flags 4 marks a plain bookmark, the same value imports use; catalogs get 5,
				// since bit 1 marks a catalog.
				item.flags = 4;
				if (breakFlag != null) {
					item.flags |= 0x10;
				}

				// nextId is incremented before use, so it always holds the last id handed out;
				// markDirty stores it with the list.
				nextId++;
				item.id = nextId;
				item.parentId = (short) parent;
				BookmarkItem oldbean = BookmarkPage.findDuplicate(
						item, item.parentId);
				// A same-named bookmark in the target catalog is replaced through applyMode 33.
				// The new item takes the old item's slot and keeps its fresh id.
				if (oldbean != null) {
					// name has existed in the same catalog
					BookmarkItem[] existed = { oldbean, item };
					applyMode((byte) 33, existed);
					response.goBack();
					return;
				}

				addItem(item);
			} else if (urlStatus.equals("ext:bmk-add-catalog")) {
				name = FormUtil.lookupLabel(items[0], items[1], "n");
				if (name == null || name.length() == 0) {
					response.showMessage(StringTable.get(32));
					return;
				}

				// Catalog names are normalized, and catalogs are created under the open catalog. A
				// duplicate catalog name is refused with a message rather than replaced.
				item.name = TextUtil.normalize(name);

				item.url = "";
				item.flags = 5;

				nextId++;
				item.id = nextId;
				item.parentId = status;
				BookmarkItem oldbeanCatalog = BookmarkPage
						.findDuplicate(item, item.parentId);
				if (oldbeanCatalog != null) {
					response.showMessage(StringTable.get(40));
					return;
				}

				addItem(item);
			} else if (urlStatus.equals("ext:bmk-mod-bookmark")) {
				name = FormUtil.lookupLabel(items[0], items[1], "n");
				url = FormUtil.lookupLabel(items[0], items[1], "v");
				if (name == null || name.length() == 0 || url == null
						|| url.length() == 0) {
					response.showMessage(StringTable.get(32));
					return;
				}
				String id = FormUtil.lookupLabel(items[0], items[1], "i");
				// Edits change the stored item in place and keep its id, parent and flags.
				item = findBookmark(Integer.parseInt(id));

				item.name = name;
				item.url = url;

				this.markDirty();

			} else if (urlStatus.equals("ext:bmk-mod-catalog")) {
				name = FormUtil.lookupLabel(items[0], items[1], "n");
				if (name == null || name.length() == 0) {
					response.showMessage(StringTable.get(32));
					return;
				}
				String id = FormUtil.lookupLabel(items[0], items[1], "i");
				item = findBookmark(Integer.parseInt(id));
				item.name = name;
				this.markDirty();

			} else if (urlStatus.equals("ext:bmk-list-catalog")) {
				// Move-to-catalog form: id is the moved item and catalog the chosen target. With
				// no choice made, catalog is null and the form acts like cancel.
				String itemBid = FormUtil.lookupLabel(items[0], items[1], "id");
				catalogId = FormUtil.lookupLabel(items[0], items[1],
						"catalog");
				if (catalogId == null) {
					setHandler(cancelCommand);
				} else {
					int chosedItem = TextUtil
							.parseInt(itemBid);
					int choserCatalog = TextUtil.parseInt(catalogId);

					BookmarkItem chosedBean = BookmarkPage
							.findBookmark(chosedItem);
					BookmarkItem oldbean = BookmarkPage
							.findDuplicate(chosedBean, choserCatalog);
					// A different same-named item in the target goes through applyMode 34. If the
					// duplicate is the moved item itself, nothing moves and control reaches the
					// reload below.
					if (oldbean != null && chosedBean != oldbean) {
						BookmarkItem[] array = { oldbean, chosedBean };
						applyMode((byte) 34, array);
						response.goBack();
						return;
					}

					if (oldbean == null) {
						// Otherwise the item is re-parented and the target catalog is opened,
						// returning before the common reload.
						setParent(chosedItem, choserCatalog);
						openCatalogById((short) choserCatalog);
						return;
					}
				}

			}

			// After a save, every mode but 2 returns to the list, while mode 2 leaves the page and
			// reports changes.
			if (mode != 2) {
				reloadCurrent();
				return;
			} else {

				finishEdit();
				response.goBack();
				return;
			}
		} else if (newHandler == cancelCommand) {

			if (mode != 2) {
				reloadCurrent();
			} else {
				finishEdit();
				response.goBack();
				return;
			}
		} else if (newHandler == openCommand) {
			this.openSelected(false);
		} else if (newHandler != null) {
			this.getScreen().onCommand(newHandler);
		}
	}

	private final void finishEdit() {
		// Leaving the page disposes the embedded listener, and if any edit was saved it tells
		// response that data changed.
		this.refreshScreen();
		if (this.dirty) {
			response.setDataChanged(true);
		}
	}

	public final void setMode(byte mode) {
		this.applyMode(mode, null);
	}

	public final void applyMode(byte mode, Object association) {
		// 记录光标定位状态（冲突处理操作除外）
		if ((mode != 12)
				&& (mode != 34)) {
			// Most cases below need a cursor row (cursorIndex >= 0). Cases 4, 12/16, 33 and 34
			// first pass the code to requestAction and act only when it returns false.
			updateMatchState(mode);
		}

		Page doc = getPageView();

		switch (mode) {

		// Codes 2 and 3 move the selection to the first or last position; 13 and 14 swap it with
		// the nearest unlocked sibling.
		case 2:
			if (doc.cursorIndex < 0) {
				break;
			}
			this.moveToEdge(-1);
			reloadCurrent();
			break;
		case 3:
			if (doc.cursorIndex < 0) {
				break;
			}

			this.moveToEdge(1);
			reloadCurrent();
			break;
		case 13:
			if (doc.cursorIndex < 0) {
				break;
			}

			this.moveItem(-1);
			reloadCurrent();
			break;
		case 14:
			if (doc.cursorIndex < 0) {
				break;
			}

			this.moveItem(1);
			reloadCurrent();
			break;
		case 1:
			// Code 1 is handled like key 8, which opens the selected row unless a menu is open.
			this.handleCodes(8, new int[1]);
			break;
		case 4:
			if (!getScreen().requestAction((byte) -120, mode, null)) {
				// Clears every unlocked item, walking backwards so a removal never shifts an index
				// not yet visited. The placeholder at 0 and locked items stay.
				for (int i = bookmarks.size() - 1; i > 0; i--) {

					BookmarkItem item = (BookmarkItem) bookmarks
							.elementAt(i);
					if (!isLocked(item)) {
						bookmarks.removeElementAt(i);
					}
				}
				this.markDirty();
				this.openCatalogById((short) -1);
			}
			break;
		case 5:
			finishEdit();
			response.openSpecialUrl("u:bsc");
			break;
		case 6:
			if (doc.cursorIndex < 0) {
				break;
			}
			this.openSelected(true);
			break;
		case 34:
			if (!getScreen().requestAction((byte) -120, mode, association)) {
				// Sets matchState to -1 so the reload reuses the cursor and scroll already saved.
				updateMatchState(-1);

				BookmarkItem[] tmp = (BookmarkItem[]) association;
				BookmarkItem oldBean = tmp[0];
				BookmarkItem newBean = tmp[1];

				// Case 34: when a moved item collides by name in the target catalog, the existing
				// item is removed first; setParent then gives the moved item that catalog and saves.
				bookmarks.removeElement(oldBean);
				setParent(newBean.id, oldBean.parentId);

				if (this.mode != 2) {
					this.openCatalogById(newBean.parentId);
				} else {
					finishEdit();
					response.goBack();
				}
			}
			break;
		case 33:
			if (!getScreen().requestAction((byte) -120, mode, association)) {
				BookmarkItem[] tmp = (BookmarkItem[]) association;
				BookmarkItem oldBean = tmp[0];
				BookmarkItem newBean = tmp[1];
				// The new item takes the old one's position in the Vector, keeping its place in
				// the order; the old item leaves the list.
				int index = bookmarks.indexOf(oldBean);
				bookmarks.setElementAt(newBean, index);
				this.markDirty();

				if (this.mode != 2) {
					this.reloadCurrent();
				} else {
					finishEdit();
					response.goBack();
				}
			}
			break;
		case 9:
			// Code 9 shows the selected item's URL.
			BookmarkItem item = this.getSelected();
			if (item != null) {
				response.showUrl(item.url);
			}
			break;

		case 8:
			BookmarkItem query = this.getSelected();

			if (query == null) {
				break;
			}

			// Items with an empty URL, such as catalogs, which are stored with "", are not shared.
			if (CodeUtil.isEmpty(query.url)) {

				break;
			}
			response.getNaviManager().showShare(query.name, query.url, null,
					14);

			break;
		case 11:
			if (doc.cursorIndex < 0) {
				break;
			}

			try {
				// 目录和书签以外的条目不可编辑
				item = getSelected();
				if (item == null) {
					break;
				}

				// Rows with flag 2, like the up row, are not editable. A locked stored item is
				// also refused.
				if (TextUtil.hasFlag(item.flags, 2)) {
					break;
				}

				Page form = acquireView();

				BookmarkItem stored = findBookmark(item.id);
				if (stored == null) {
					break;
				}

				if (!isLocked(stored)
						&& !TextUtil.hasFlag(stored.flags, 2)) {
					// Adding 2 to flags & 1 maps a bookmark to form type 2 and a catalog to 3.
					this.writeRequest(form, (item.flags & 1)
							+ 2, item.name, item.url, item.id);

					releaseView(form);

					this.setHandlers(submitCommand, cancelCommand);

					form.applyTarget(true, -1);
					break;
				}

			} catch (Exception ex) {
			}

			break;
		case 12:
		case 16:
			if (doc.cursorIndex < 0) {
				break;
			}

			// For a catalog, requestAction receives 16 instead of 12, so the window sees a
			// different code for catalogs; the deletion below is the same for both.
			byte actionCode = mode;
			if (TextUtil.hasFlag(getSelected().flags, 1)) {
				actionCode = 16;
			}

			if (!getScreen().requestAction((byte) -120, actionCode, null)) {

				BookmarkItem rootItem = getSelected();

				// Before deleting, the next sibling is remembered, or the previous one at the end,
				// so the cursor lands on it after the reload.
				BookmarkItem retryBean = BookmarkPage
						.findSibling(rootItem, 1);
				if (retryBean == null) {
					retryBean = BookmarkPage.findSibling(rootItem,
							-1);
				}

				if (retryBean != null) {
					this.retryCount = retryBean.hashCode();
				}

				if (rootItem != null
						&& !TextUtil.hasFlag(rootItem.flags, 2)) {

					// removeRecursive deletes the item together with its subtree.
					this.removeRecursive(rootItem.id);
					this.markDirty();
				}
				this.updateMatchState(12);
				reloadCurrent();

			}

			break;
		case 15:
			try {
				if (doc.cursorIndex < 0) {
					break;
				}

				item = this.getSelected();
				if (item == null) {
					break;
				}
				if (isLocked(item)
						|| TextUtil.hasFlag(item.flags, 2)) {
					break;
				}

				// Builds a list of target catalogs as links named catalog: first the root (-1),
				// then each catalog except the item itself and, when moving a catalog, its
				// descendants. The item's id is carried as field id for setHandler.
				Page folder = this.acquireView();

				int id = item.id;

				prepareView();
				try {
					{
						String urlFolder = "ext:bmk";
						String actionTags = "-list-catalog";
						folder.initTree(true);

						folder.setTitle(StringTable.get(22));

						folder.setUrl(urlFolder + actionTags);
						folder.capabilities = 5;

						int end = bookmarks.size();

						byte[] code = TextUtil
								.toCode("ext:li:26");

						String name = "catalog";

						folder.addLink(0, name, "-1",
								true);
						folder.addAnchor(code, null, null, 13,
								15, 3);
						folder.appendChars(StringTable.get(30)
								.toCharArray());
						folder.pushEnd();
						BookmarkItem itemCatalog = findBookmark(id);
						for (int i = 1; i < end; i++) {
							BookmarkItem item2 = (BookmarkItem) bookmarks
									.elementAt(i);
							if (item2.id == id) {
								// not the item itself
								continue;
							}

							if ((item2.flags & 1) != 1) {
								// must be catalog
								continue;
							}

							if ((itemCatalog.flags & 1) == 1) {
								// a catalog cannot be moved into its own
								// descendants
								if (isAncestor(id, item2.id)) {
									continue;
								}
							}

							folder.addLink(0, name, String.valueOf(item2.id),
									false);
							folder.addAnchor(code, null, null, 13,
									15, 3);
							folder.appendChars(item2.name.toCharArray());
							folder.pushEnd();
						}

						folder.addGroup(0, "id", null,
								String.valueOf(id));
						folder.closeTree(true);
					}
				} catch (Exception ex) {
				}

				releaseView(folder);
				setHandlers(submitCommand, cancelCommand);

				folder.applyTarget(true, -1);
			} catch (Exception ex) {
			}

			break;
		case 21:
			// Codes 21 and 22 open blank forms for a new bookmark and a new catalog.
			submitEdit(0, null, null);
			break;
		case 22:
			submitEdit(1, null, null);
			break;
		case 35:
			if (doc.cursorIndex < 0) {
				break;
			}
			ShortcutStore.getInstance().showMenu();
			break;
		case 7:
			response.showPanel((byte) 12);
			break;
		case 31:
			response.showPanel((byte) 11);
			break;
		case 32:
			response.showPanel((byte) 12);
			break;
		default:
			break;
		}
	}

	/**
	 * Add a new item into its bookmark
	 * 
	 * @param bean
	 *            new item
	 */
	private void addItem(BookmarkItem bean) {
		// New items are appended to the end of the Vector and so appear last in their catalog. The
		// list is saved and a message is shown.
		bookmarks.addElement(bean);
		markDirty();
		AppContext.getInstance().showMessage(StringTable.get(41));
	}

	private void setParent(int mother, int parent) {
		// Finds the item whose id is mother, gives it the new parent and saves.
		BookmarkItem item = findBookmark(mother);
		item.parentId = (short) parent;
		markDirty();
	}

	private final void removeRecursive(int id) {

		// Removal is depth-first: children go before the item itself. Locked items and items with
		// flag 2 are left in place, along with their own children.
		BookmarkItem item = findBookmark(id);
		if (item == null) {
			return;
		}

		if (isLocked(item)
				|| TextUtil.hasFlag(item.flags, 2)) {
			return;
		}

		BookmarkItem[] nodes = findChildren(id);
		if (nodes.length > 0) {
			for (int i = 0; i < nodes.length; i++) {
				removeRecursive(nodes[i].id);
			}
		}

		bookmarks.removeElement(item);
	}

	/**
	 * Unchangeable item
	 */
	private static final boolean isLocked(BookmarkItem item) {
		// null counts as not locked. Flag 8 marks an item that moves, edits, deletes and the
		// clear-all action skip, and that export leaves out.
		if (item == null) {
			return false;
		}

		return TextUtil
				.hasFlag(item.flags, 8);
	}

	/**
	 * Execute the Move Up/Down action: swap the selected item with the nearest
	 * unlocked sibling in the given direction.
	 * 
	 * @param number
	 *            -1: up; 1: down
	 */
	private void moveItem(int number) {
		BookmarkItem item = this.getSelected();
		if (item == null) {
			return;
		}

		if (isLocked(item)) {
			return;
		}

		// Steps from the item's index in the given direction, skipping items of other catalogs and
		// locked siblings, and swaps with the first unlocked sibling. Reaching index 0 or the end
		// changes nothing. Example: siblings at 3, 6 (locked) and 9; moving 3 down checks 4, 5 and
		// 6, then swaps with 9.
		int index = bookmarks.indexOf(item);
		int position = index + number;
		int end = bookmarks.size();
		BookmarkItem swiper = null;
		while (true) {
			if (position <= 0 || position >= end) {
				break;
			}

			swiper = (BookmarkItem) bookmarks.elementAt(position);
			if (swiper.parentId == item.parentId) {
				if (swiper == item) {
					position += number;
					continue;
				}

				if (isLocked(swiper)) {
					position += number;
					continue;
				}

				bookmarks.setElementAt(swiper, index);
				bookmarks.setElementAt(item, position);
				this.markDirty();
				break;
			}

			position += number;
		}

	}

	private void moveToEdge(int direction) {
		// 将选中项移到列表首位或末尾
		BookmarkItem item = this.getSelected();
		if (item == null) {
			return;
		}

		if (isLocked(item)) {
			return;
		}

		// Moving to the front inserts at index 1, right after the placeholder and ahead of every
		// sibling. Moving to the end appends. Order is one global sequence, so only the order
		// within the catalog shows.
		bookmarks.removeElement(item);

		if (direction == -1) {
			bookmarks.insertElementAt(item, 1);
		} else if (direction == 1) {
			bookmarks.insertElementAt(item, bookmarks.size());
		}

		this.markDirty();
	}

	/**
	 * Event handle
	 * 
	 * @param aspect
	 *            Represent one of Event type
	 * @param params
	 *            Represent the info, such as the selected index of select list
	 */
	public final void handleCodes(int aspect, int[] params) {

		// Key codes go first to whichever menu is open, in the order options menu, localMenu, then
		// the window's right menu. Only with none open does the page handle the key itself.
		Menu leftMenu = getMenu();
		if (leftMenu != null && leftMenu.active == 1) {
			leftMenu.handleKey(aspect);
			return;
		}

		if (this.localMenu != null && this.localMenu.active == 1) {
			this.localMenu.handleKey(aspect);
			return;
		}

		if ((this.getScreen().rightMenu != null)
				&& (this.getScreen().rightMenu.active == 1)) {
			this.getScreen().rightMenu.handleKey(aspect);
			return;
		}

		boolean action = false;
		switch (aspect) {

		// Code -8 deletes the selected bookmark row when standalone; standalone off a bookmark row
		// it is passed to the window. In embedded mode it only repaints.
		case -8:

			action = false;
			boolean keyAssigned = !isStandalone();
			if (!keyAssigned) {
				Page doc = getPageView();
				byte[] code = Page.nodeBytes(doc.cursorNode,
						doc.cursorIndex);
				if ((code == null) || (code[0] != 59)) {
					keyAssigned = false;
				} else {
					applyMode((byte) 12, null);
					keyAssigned = true;
				}
			}

			if (!keyAssigned) {
				action = true;
			}
			getScreen().requestRepaint();
			break;
		// Codes -6 and -7 run the left and right soft commands. Submit and cancel also request a
		// cursor restore for the reloaded list.
		case -6:

			MenuItem handler = getScreen().getLeftCommand();
			if (handler == submitCommand) {
				updateMatchState(-1);
			}
			setHandler(handler);
			break;
		case -7:
			handler = getScreen().getRightCommand();

			if (handler == cancelCommand) {
				updateMatchState(-1);
			}

			setHandler(handler);

			break;
		// Keys 8 and 53 open the selection; if nothing opens, the key goes to the window.
		case 8:
		case 53:
			action = !openSelected(false);
			break;
		// Key 48 sends a standalone window back unless it is busy.
		case 48:
			CardWindow pageWnd = getScreen();
			if (isStandalone()) {
				if (!pageWnd.isBusy()) {
					pageWnd.sendBack();
				}
			}
			break;
		// Key 49 redraws the card with localMenu.
		case 49:
			this.reset();
			break;
		default:
			action = true;
			break;
		}

		if (action) {

			getScreen().dispatch(aspect, params);
		}

	}

	private boolean openSelected(boolean shortcut) {
		// Returns false when the cursor row is not visible or not a bookmark row. Catalogs open in
		// place, and only the up row (flag 2) asks for a cursor restore.
		Page doc = getPageView();
		if (!doc.isVisible(doc.cursorNode,
				doc.cursorIndex)) {
			return false;
		}
		BookmarkItem item = getSelected();
		if (item == null) {
			return false;
		}

		if ((item.flags & 1) == 1) {
			if (TextUtil.hasFlag(item.flags, 2)) {
				updateMatchState(-1);
			} else {
				updateMatchState(1);
			}

			// Is Catalog
			openCatalogById(item.id);
		} else if ((item.flags & 1) == 0) {

			// A bookmark loads its URL and then closes the page. Standalone, shortcut picks a new
			// window over the current one. Embedded, it navigates only when AppSettings.directOpen
			// is set and the URL is not empty.
			updateMatchState(53);

			short catalogId = item.id;
			boolean sameLevel = shortcut;
			item = findBookmark(catalogId);
			// Flag 16 is the direct marker, set from form field w or an import's fifth term; it
			// becomes the second argument of loadUrl.
			int autoSend = TextUtil.hasFlag(item.flags, 16) ? 1 : 0;

			if (this.mode == 4) {
				if (sameLevel) {

					CardWindow scr = response.openWindow((byte) 0,
							(byte) 1);

					response.loadUrl(item.url, autoSend,
							5, scr);
				} else {
					response.loadUrl(item.url, autoSend,
							5, response.getWindow());
				}
			} else if (item.url != null && item.url.length() > 0
					&& AppSettings.directOpen) {
				response.navigateTo(item.url, 1);
			}
			this.refreshScreen();
			this.response.goBack();
		}

		return true;
	}

	private void markDirty() {
		// Every change saves the full list and nextId at once. dirty only tells finishEdit that
		// something changed.
		this.dirty = true;
		save(bookmarks, nextId);
	}

	public static void save(Vector items, int nextId) {
		// If the first write fails, it calls WebClient.reader.releaseCache with 120 KB and tries
		// once more. A second failure is ignored.
		if (!writeStore(items, nextId)) {
			WebClient.reader.releaseCache(1024 * 120);
			writeStore(items, nextId);
		}
	}

	private static boolean writeStore(Vector items, int nextId) {
		boolean ok = false;
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(s);
		// Record layout: an int count (items minus the placeholder), a short nextId, then for each
		// item a short id, short parentId, byte flags and two writeUTF strings, name and url.
		// Returns true only once saveDataRecord returns without throwing.
		int end = items.size();
		try {
			// number
			stream.writeInt(end - 1);
			// nextId
			stream.writeShort(nextId);

			for (int i = 1; i < end; i++) {
				BookmarkItem item = (BookmarkItem) items.elementAt(i);
				stream.writeShort(item.id);
				stream.writeShort(item.parentId);
				stream.writeByte(item.flags);
				stream.writeUTF(item.name);
				stream.writeUTF(item.url);
			}

			byte[] buffer = s.toByteArray();
			AppSettings.saveDataRecord(buffer);
			ok = true;
		} catch (Exception ex) {
		} finally {
			try {
				stream.close();
				s.close();
			} catch (Exception ex) {
			}
		}
		return ok;
	}

	public static void reload() {
		loadNextId();
	}

	private static void loadNextId() {
		// Reloads bookmarks from the record and sets nextId from it. With no record, nextId
		// becomes 0 and the list is left as it was.
		nextId = readStore(bookmarks);
	}

	/**
	 * Initialize the bookmark items to process
	 */
	private static short readStore(Vector into) {
		// Reads the writeStore layout into the given Vector after clearing it and adding a " .. "
		// placeholder at index 0. A missing record returns 0 and leaves the Vector untouched. A
		// truncated record keeps the items read so far and returns the stored nextId.
		byte[] buffer = AppSettings.readDataRecord();
		if (buffer == null) {
			return 0;
		}

		ByteArrayInputStream s = new ByteArrayInputStream(buffer);
		DataInputStream stream = new DataInputStream(s);
		short assigned = 0;
		try {
			int number = stream.readInt();
			short storeNextId = stream.readShort();
			assigned = storeNextId;
			into.removeAllElements();

			BookmarkItem root = new BookmarkItem();
			root.name = " .. ";
			into.addElement(root);

			for (int i = 0; i < number; i++) {
				BookmarkItem item = new BookmarkItem();
				item.id = stream.readShort();
				item.parentId = stream.readShort();
				item.flags = stream.readByte();
				item.name = stream.readUTF();
				item.url = stream.readUTF();
				into.addElement(item);
			}
		} catch (Exception ex) {
		} finally {
			try {
				stream.close();
				s.close();
			} catch (Exception ex) {
			}
		}
		return assigned;
	}

	private void initLocalMenu() {

		// Builds the standalone options menu in the inherited request field. The entries with a
		// parent form a submenu with codes 21, 22, 2, 3, 15 and 4, matching applyMode: add, add
		// catalog, first, last, move to catalog and clear all.
		request = new Menu(10, -120, response, (byte) 0);

		request.addItem(StringTable.get(13), (byte) 11, null);
		request.addItem(StringTable.get(18), (byte) 12, null);
		request.addItem(StringTable.get(14), (byte) 13, null);
		request.addItem(StringTable.get(15), (byte) 14, null);
		BookmarkItem parent = request.addItem(StringTable.get(12),
				(byte) 0, null);
		request.addItem(StringTable.get(10), (byte) 21, parent);
		request.addItem(StringTable.get(11), (byte) 22, parent);
		request.addItem(StringTable.get(36), (byte) 2, parent);
		request.addItem(StringTable.get(37), (byte) 3, parent);
		request.addItem(StringTable.get(16), (byte) 15, parent);
		request.addItem(StringTable.get(19), (byte) 4, parent);
		parent = request.addItem(StringTable.get(38), (byte) 0, null);
		request.addItem(StringTable.get(368), (byte) 9, parent);
		request.addItem(StringTable.get(8), (byte) 7, null);
	}

	public static void importData(String urlStr) {
		if (TextUtil.isEmpty(urlStr)) {
			return;
		}
		try {
			// Decodes the text to bytes, inflates them and appends the decoded text to
			// pendingData, which restoreFromBuffer applies later. Repeated calls add to the same
			// buffer, and any failure is ignored.
			byte[] buf = TextUtil.decodeChars(urlStr.toCharArray());
			InflateStream gzip = new InflateStream(
					new ByteArrayInputStream(buf));
			gzip.limit = Integer.MAX_VALUE;
			if (pendingData == null) {
				pendingData = new StringBuffer(256);
			}

			byte[] data = TextUtil.readAll(gzip, -1, 512);
			TextUtil.decodeInto(data, 0,
					data.length, pendingData);
		} catch (Exception ex) {
		}
	}

	private static short parseCatalog(String content, Vector items, short nextId) {
		// Records are split on backquotes and fields on "|" as id, parent id, name, url and direct
		// flag. Missing trailing fields stay null, an empty id skips the record, and an empty
		// parent means root. A non-numeric id such as the export header drops the record.
		String[] lines = TextUtil.split(content, "`");
		// Index 0 gets an empty placeholder, matching the layout readStore builds.
		items.addElement(new BookmarkItem());
		for (int i = 0; i < lines.length; i++) {
			String[] terms = TextUtil.split(lines[i], "|");
			String idStr = null;
			String pidStr = null;
			String name = null;
			String url = null;
			String breakStr = null;
			try {
				idStr = terms[0];
				pidStr = terms[1];
				name = terms[2];
				url = terms[3];
				breakStr = terms[4];
			} catch (Exception exceed) {
			}

			try {
				if (!TextUtil.isEmpty(idStr)) {
					short id = Short.parseShort(idStr);
					short pid = TextUtil.isEmpty(pidStr) ? -1 : Short
							.parseShort(pidStr);
					// Only raises nextId. Example: starting at 1, records "5|3" then "2||" leave
					// it at 5.
					if (id > nextId || pid > nextId) {
						nextId = (short) Math.max(id, pid);
					}
					BookmarkItem item = new BookmarkItem();

					item.id = id;
					item.parentId = pid;
					item.name = TextUtil.normalize(name);
					if (TextUtil.isNotEmpty(url)) {
						item.url = TextUtil.normalize(url);
						item.flags = 4;
					} else {
						item.url = "";
						item.flags = 5;
					}

					if ("1".equals(breakStr)) {
						item.flags |= 0x10;
					}
					items.addElement(item);
				}
			} catch (Exception ex) {
			}
		}
		return nextId;
	}

	public static final short loadDefaults(Vector vector, short nextId) {
		String[] names = WebClient.siteNames;
		String[] urls = WebClient.siteUrls;

		// With no site lists, nothing is added and 1 is returned.
		if (names == null || urls == null) {
			return 1;
		}

		BookmarkItem item = new BookmarkItem();

		vector.addElement(item);

		// Adds one bookmark per built-in site with flags 0 and ids counting up from nextId,
		// returning the next free id. Example: nextId 1 and three sites give ids 1, 2 and 3 and
		// return 4.
		for (int i = 0; i < names.length; i++) {
			item = new BookmarkItem();
			item.name = TextUtil.normalize(names[i]);
			item.url = TextUtil.normalize(urls[i]);
			item.flags = 0;
			item.id = nextId++;
			vector.addElement(item);
		}

		return nextId;
	}

	/**
	 * 应用待导入的书签数据
	 * 
	 * @return 是否已导入
	 */
	public static boolean restoreFromBuffer() {
		boolean result = false;
		try {
			// Parses pendingData into a fresh Vector with ids starting from 1, saves it, then
			// empties the old list and puts the new Vector in its place.
			if (pendingData != null && pendingData.length() > 0) {
				result = true;
				Vector vector = new Vector();
				nextId = parseCatalog(pendingData.toString(), vector, (short) 1);

				save(vector, nextId);

				bookmarks.removeAllElements();
				bookmarks = null;
				bookmarks = vector;
			}

			// pendingData is cleared whenever no error occurred, even if it was empty. Any
			// Throwable makes the result false.
			pendingData = null;
		} catch (Throwable e) {

			result = false;
		}

		return result;
	}

	/**
	 * 导出书签为文本行
	 * 
	 * @return 分段后的导出文本
	 */
	public final static String[] exportLines() {
		Vector vector = new Vector();
		// Reads the stored record rather than the in-memory list. It writes a header, then one
		// record per unlocked item in the format parseCatalog reads. Example: id 7 at root, name
		// "A|B", url "x|y", direct gives "7||A｜B|x%7Cy|1`".
		readStore(vector);
		StringBuffer buf = new StringBuffer();
		buf.append("id|父id|名称|url|直连标示`");
		Vector lines = new Vector(8);

		for (int i = 1; i < vector.size(); i++) {
			BookmarkItem item = (BookmarkItem) vector.elementAt(i);
			if (isLocked(item)) {
				continue;
			}

			buf.append(item.id);
			buf.append("|");
			buf.append(item.parentId == -1 ? "|" : item.parentId + "|");
			buf.append(item.name.replace('|', '｜'));
			buf.append("|");

			int index = 0;
			int prev = 0;

			if (TextUtil.isNotEmpty(item.url)) {
				// replace the '|' mark
				index = item.url.indexOf('|');
				if (index != -1) {
					prev = 0;
					String data = item.url;
					while (index != -1) {
						buf.append(data.substring(prev, index)).append("%7C");
						prev = index + 1;
						index = data.indexOf('|', prev);
					}

					buf.append(data.substring(prev));
				} else {
					buf.append(item.url);
				}

			} else {
				buf.append(item.url);
			}

			buf.append("|");
			if (TextUtil.hasFlag(item.flags, 16)) {
				buf.append("1");
			}
			buf.append("`");

			// Starts a new chunk after any record that takes the buffer past 10,240 characters, so
			// each string ends on a record boundary.
			if (buf.length() > 1024 * 10) {
				lines.addElement(buf.toString());
				buf.setLength(0);
				buf = new StringBuffer();
			}
		}

		if (buf.length() > 0) {
			lines.addElement(buf.toString());
		}

		String[] export = new String[lines.size()];

		lines.copyInto(export);
		lines.removeAllElements();
		return export;
	}

	public static Vector exportNames() {

		// Returns the url field of every stored item in order, starting with the placeholder at
		// index 0. Returns null when no record exists.
		Vector vector = new Vector();
		readStore(vector);
		if (vector.size() <= 0) {
			return null;
		}

		Vector names = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			names.addElement(((BookmarkItem) vector.elementAt(i)).url);
		}

		return names;
	}

	public final void reset() {
		// Acts only when standalone and the cursor is on a bookmark row: it redraws the card with
		// localMenu attached and repaints.
		if (!isStandalone()) {
			return;
		}
		CardWindow pageWnd = this.getScreen();
		Page doc = getPageView();

		if (!isValid()) {
			return;
		}
		pageWnd.drawCard(doc, -1, -1, this.localMenu);
		pageWnd.requestRepaint();
	}

	/**
	 * Check if there is a same name's item in catalog
	 * 
	 * @param catalog
	 *            catalog id
	 * @return the existing item, or null
	 */
	private static BookmarkItem findDuplicate(BookmarkItem neo, int catalog) {
		// Scans the catalog's direct children for an item of the same kind (catalog or bookmark)
		// with an equal name, skipping flag-2 rows. Returns the first match or null. Names are
		// compared exactly, so case or spacing differences do not count.
		if (neo == null || neo.name == null) {
			return null;
		}

		boolean isCat = TextUtil
				.hasFlag(neo.flags, 1);

		BookmarkItem[] nodes = findChildren(catalog);
		if (nodes == null || nodes.length <= 0) {
			return null;
		}

		BookmarkItem existed = null;

		for (int i = 0; i < nodes.length; i++) {
			if (neo.name.equals(nodes[i].name)
					&& !TextUtil.hasFlag(nodes[i].flags, 2)
					&& isCat == TextUtil.hasFlag(nodes[i].flags, 1)) {
				existed = nodes[i];
				break;
			}
		}
		return existed;
	}

	/*
	 * Find sibling
	 * 
	 * @param selectedItem current selected item
	 * @param direction query direction, 1:next; -1:previous.
	 */
	public static BookmarkItem findSibling(BookmarkItem selectedItem,
			int direction) {
		// Scans from the item's index in the given direction and returns the first item with the
		// same parentId. Reaching index 0 or the end gives null. Locked siblings are returned too.
		int current = bookmarks.indexOf(selectedItem);
		int end = bookmarks.size();
		BookmarkItem retryBean;
		for (int next = current + direction; next > 0 && next < end; next += direction) {
			if (((BookmarkItem) bookmarks.elementAt(next)).parentId == selectedItem.parentId) {
				retryBean = (BookmarkItem) bookmarks.elementAt(next);
				return retryBean;
			}
		}
		return null;
	}

	public final boolean isValid() {
		Page doc = this.getPageView();

		// Applies the same first-byte-59 test that getSelected uses to recognise a bookmark row.
		byte[] code = Page.nodeBytes(doc.cursorNode,
				doc.cursorIndex);
		if ((code != null) && (code[0] == 59)) {

			return true;

		}
		return false;
	}

	// 初始化静态字段
	public static void cinitclone() {
		// 创建空的全局书签列表（不加载数据）
		bookmarks = new Vector();
		// nextId starts at 1 here, while clears and a missing record give 0.
		nextId = 1;
		pendingData = null;
	}

	// 释放静态字段
	public static void clears() {
		// Drops all static state. cinitclone must run again before any method touches bookmarks.
		bookmarks = null;
		nextId = 0;
		pendingData = null;
	}

	static {
		// Registers the class with Static under 23, then creates the empty static list.
		Static.regClass(23);
		cinitclone();
	}
}
