package cn.uc.application.input;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.bookmark.BookmarkPage;
import app.bookmark.RequestContext;
import app.bookmark.SelectionController;
import app.cookie.BufferConfig;
import app.html.LayoutBox;
import app.html.Page;
import b.cn.uc.util.TextUtil;
import browser.cn.uc.application.context.Descriptors;
import browser.platform.ChoiceList;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import files.application.app.AppSettings;
import files.application.app.FileBrowser;
import files.application.app.ListCanvas;
import files.application.app.PhotoCapture;
import files.application.app.ShortcutStore;
import files.application.app.StringTable;

/**
 * A browser window ("tab"): a stack of pages (cards, the last one is shown; the ones below are its
 * back history), its soft keys and its option menus, the tool that handles its keys (loader, e.g.
 * FileBrowser or BookmarkPage) and the load running in it (pendingEffect).
 *
 * Keys come as AppContext.translateKey gives them: -6/-7 soft keys, -8 clear, 1 up, 6 down, 2 left,
 * 5 right, 8 fire, and the characters '0'..'9', '*', '#'.
 */
public class CardWindow implements CommandListener {

	public Vector cards;
	/** 0 browser window; 10/11 shortcut editor, 12 broadcast, 13 share. */
	public byte mode;
	public Menu leftMenu, rightMenu;
	private AppContext context;
	private MenuItem leftCommand, rightCommand;
	/** 0 idle; else a load runs (setState). */
	private int state;
	/** The tool shown in this window (FileBrowser, BookmarkPage, DownloadManager), else null. */
	public Object loader;
	/** The window a picker was opened from (FileBrowser hands its choice back to it). */
	public CardWindow parent;
	/** The load running in this window, else null. */
	public BufferConfig pendingEffect;
	/** The field descriptor of the app widget records (addItem): field 0 indexes Page.pendingEntries. */
	public static byte[] keyBytes;
	/**
	 * The notice NaviManager puts in the title bar (a broadcast message waits): {title, icon,
	 * Integer a, Integer b}, else null; for the title bar to show.
	 */
	public static Object[] sheet;
	/** '#' was pressed: the next key is a '#' combination (ListCanvas bindings). */
	private boolean hashKey;
	/** The open list dialog (showListDialog) and its kind. */
	private Vector dialogItems;
	private int dialogType;

	static {b.Static.regClass(21); cinitclone();}

	public CardWindow(AppContext context, byte mode) {
		this.context = context;
		this.mode = mode;
		this.cards = new Vector();
	}

	/** The page shown: the top card. */
	public Page getPage() {
		return cards.isEmpty() ? null : (Page) cards.lastElement();
	}

	public void pushCard(Page page) {
		if (page != null) {
			cards.removeElement(page);
			cards.addElement(page);
		}
	}

	public void updateCommands(MenuItem left, MenuItem right) {
		leftCommand = left;
		rightCommand = right;
		context.dirtyFlags |= 8;
	}

	public MenuItem getLeftCommand() {
		return leftCommand;
	}

	public MenuItem getRightCommand() {
		return rightCommand;
	}

	public boolean isBusy() {
		return state != 0;
	}

	/** 0: the load in this window ended (or was cancelled); else one runs. */
	public void setState(int state) {
		this.state = state;
		if (state == 0) {
			pendingEffect = null;
		}
		requestRepaint();
	}

	/** The page shown has content laid out. */
	public boolean isLoaded() {
		Page page = getPage();
		return page != null && page.isLoaded();
	}

	public Page currentPage() {
		return getPage();
	}

	public Page currentTarget() {
		return getPage();
	}

	/**
	 * Index of the card step cards away from the one shown (-1 back, 1 forward: the cards goBack
	 * left, AppContext.forwardCards), or -1 when there is none.
	 */
	public int nextIndex(int step) {
		int i = cards.size() - 1 + step;
		return i >= 0 && i < cards.size() + (step > 0 ? context.forwardCards(this).size() : 0) ? i : -1;
	}

	/** The window shows a tool or a dialog, not web pages: no back, forward or save. */
	public boolean hasStack() {
		return loader != null || mode != 0;
	}

	/** The focused element of the page is a text field. */
	public boolean isEditable() {
		Page page = getPage();
		byte[] item = page == null ? null : page.getFocusRecord();
		return item != null && item[0] == 7;
	}

	/** Text selection mode is on. */
	public boolean hasSelection() {
		SelectionController selection = SelectionController.getInstance();
		return selection != null && selection.isActive();
	}

	/** Card history: -1 leaves the card shown (FileBrowser's rename card is left this way). */
	public void navigateTo(byte step) {
		if (step < 0 && cards.size() > 1) {
			cards.removeElementAt(cards.size() - 1);
		}
		requestRepaint();
	}

	/** Moves this window behind the others, showing the one below it. */
	public void sendBack() {
		Vector stack = context.windowStack;
		if (stack.size() > 1) {
			stack.removeElement(this);
			stack.insertElementAt(this, 0);
			context.refreshView();
		}
	}

	/**
	 * The window's content changed as a whole (a tool is done with it, a form was sent): open
	 * menus close and everything is painted anew. The window itself stays; goBack leaves it.
	 */
	public void dispose() {
		if (leftMenu != null && leftMenu.active == 1) {
			leftMenu.close();
		}
		if (rightMenu != null && rightMenu.active == 1) {
			rightMenu.close();
		}
		context.dirtyFlags |= 0x3e;
		context.requestRepaint();
	}

	public void requestRepaint() {
		context.dirtyFlags |= 2;
		context.requestRepaint();
	}

	// ============================================================= soft keys and menus

	public void setCommands(MenuItem left, MenuItem right) {
		updateCommands(left, right);
	}

	public void setLeftCommand(MenuItem left) {
		leftCommand = left;
		context.dirtyFlags |= 8;
	}

	/** The commands Menu.open saves and Menu.close puts back. */
	public MenuItem resolveLeftCommand() {
		return leftCommand;
	}

	public MenuItem resolveRightCommand() {
		return rightCommand;
	}

	/** The command the right soft key runs now. */
	public MenuItem getActiveCommand() {
		return rightCommand;
	}

	/** The options menu; the window's own one is built on first use. */
	public Menu getMenu() {
		if (leftMenu == null) {
			leftMenu = buildMenu();
		}
		return leftMenu;
	}

	public void setMenu(Menu menu) {
		leftMenu = menu;
	}

	/**
	 * The options menu of a page window: the functions of the key settings (ListCanvas), each
	 * shown with its key; choosing one runs it like its key (Menu mode -125 hands the key to
	 * dispatch).
	 */
	private Menu buildMenu() {
		if (ListCanvas.items == null) {
			ListCanvas.loadItems();
		}
		Menu menu = new Menu(ListCanvas.items.length, -125, context);
		for (int i = 0; i < ListCanvas.items.length; i++) {
			Object[] item = (Object[]) ListCanvas.items[i];
			short key = ((short[]) item[1])[0];
			if (ListCanvas.lookupCode(key) != -8888) {
				menu.insertItem((String) item[0], key, (byte) 0, null);
			}
		}
		return menu;
	}

	/** Opens menu as a pop-up at x, y (-1: where the menu puts it); Menu.close removes it. */
	public void drawCard(Page page, int x, int y, Menu menu) {
		if (menu == null) {
			return;
		}
		menu.savedX = x;
		menu.savedY = y;
		rightMenu = menu;
		menu.open(this);
		context.dirtyFlags |= 0x3e;
		context.requestRepaint();
	}

	/** A command of a soft key or menu: the tool of the window, or a text selection, gets it first. */
	public void handleCommand(MenuItem item) {
		if (loader instanceof RequestContext) {
			((RequestContext) loader).setHandler(item);
		} else if (!SelectionController.getInstance().onCommand(item)) {
			onCommand(item);
		}
	}

	/**
	 * The window's own commands: options opens the menu, back goes back; the buttons of a broadcast
	 * message (NaviManager, ids -52..-55) open their link, close the message or show the next one.
	 */
	public void onCommand(MenuItem item) {
		if (item == null) {
			return;
		}
		if (item == context.optionsCommand) {
			getMenu().open(this);
			context.dirtyFlags |= 0x3e;
		} else if (item == context.backCommand) {
			context.goBack();
		} else if (item.id == -52 || item.id == -53) {
			context.closeWindow(this);
			if (TextUtil.notEmpty(item.url)) {
				context.loadUrl(item.url);
			}
		} else if (item.id == -54) {
			context.closeWindow(this);
		} else if (item.id == -55) {
			context.naviManager.showPending(true);
		}
		context.requestRepaint();
	}

	// ============================================================= keys

	/** An open menu takes the key, then the inline text input its soft keys, then the tool, then the page. */
	public void handleKey(int key, int type, int[] state) {
		if (leftMenu != null && leftMenu.active == 1) {
			leftMenu.handleKey(key);
		} else if (rightMenu != null && rightMenu.active == 1) {
			rightMenu.handleKey(key);
		} else if ((key == -6 || key == -7) && TextInput.get().isVisible()) {
			TextInput.get().dispatchCommand(key == -6 ? leftCommand : rightCommand);
		} else if (loader instanceof RequestContext) {
			((RequestContext) loader).handleCodes(key, state);
		} else {
			dispatch(key, state);
		}
	}

	/**
	 * The page's own keys: up/down walk the focus over links and fields (scrolling when none is
	 * in view), left/right scroll a screen, fire acts on the focused element (not while a load
	 * runs), clear goes back; the other keys run the function bound to them in the key settings.
	 */
	public void dispatch(int key, int[] state) {
		if (key == -6 || key == -7) {
			handleCommand(key == -6 ? leftCommand : rightCommand);
			return;
		}
		// Selection mode takes the moves and fire (it hands the soft keys back to handleKey).
		if (hasSelection() && SelectionController.getInstance().onKey(this, 0, key)) {
			return;
		}
		Page page = getPage();
		int dirty = 0;
		// After '#' a key is its '#' combination (the key settings' bindings), not a move.
		switch (hashKey && key >= '#' ? 0 : key) {
			case -8:
				context.goBack();
				return;
			case 1:
			case 50:
			case 6:
			case 56:
				if (page != null && page.nodeIndex != null) {
					dirty = page.nodeIndex.moveFocus(key == 1 || key == 50 ? -1 : 1, 0, state);
				}
				break;
			case 2:
			case 52:
			case 5:
			case 54:
				if (page != null && page.nodeIndex != null
						&& page.nodeIndex.scrollByCells(0, key == 2 || key == 52 ? -1 : 1)) {
					dirty = 2;
				}
				break;
			case 8:
			case 53:
				if (page != null && page.nodeIndex != null && !isBusy()) {
					// A focus set from outside (Next page) has scrolled contentTop only.
					page.viewTop = page.contentTop;
					dirty = page.nodeIndex.activate();
				}
				break;
			default:
				if (key == '#' && !hashKey) {
					hashKey = true;
					return;
				}
				short function = key <= -1001 ? (short) key : ListCanvas.findCode(key, hashKey);
				hashKey = false;
				if (function != -9999) {
					sendCommand(function);
				}
				return;
		}
		hashKey = false;
		if (page != null) {
			// The engine scrolls contentTop; the view follows it (as TextInput does).
			page.viewTop = page.contentTop;
			page.viewLeft = page.contentLeft;
		}
		if (dirty != 0) {
			context.dirtyFlags |= dirty;
			context.requestRepaint();
		}
	}

	/**
	 * Touch on the screen at x, y: action 0 press, 1 drag, 2 release. An open menu takes it; on
	 * the soft-key bar it is the soft key of that side; on the page a drag scrolls, and a tap
	 * focuses what is under it and acts on it like fire.
	 */
	public void handlePointer(int x, int y, int action) {
		Menu menu = leftMenu != null && leftMenu.active == 1 ? leftMenu
				: rightMenu != null && rightMenu.active == 1 ? rightMenu : null;
		Page page = getPage();
		if (menu != null) {
			menu.handlePointer(x, y, action);
		} else if (y >= AppContext.footerTop) {
			if (action == 2) {
				handleKey(x < AppContext.screenWidth / 2 ? -6 : -7, 0, pointerState);
			}
		} else if (page != null && page.nodeIndex != null) {
			if (action == 0) {
				dragged = false;
			} else if (action == 1) {
				int dx = pointerX - x, dy = pointerY - y;
				int result = page.nodeIndex.handleDrag(1, dy > 0 ? 6 : 1, dx, dy, pointerState);
				if (result == 0 && !page.isScrolled() && page.nodeIndex.scrollBy(dx, dy)) {
					result = 2;
				}
				page.viewTop = page.contentTop;
				page.viewLeft = page.contentLeft;
				context.dirtyFlags |= result;
				dragged = true;
			} else if (!dragged && y >= page.offsetY) {
				page.marginX = (short) (x - page.offsetX + page.viewLeft);
				page.cursorY = y - page.offsetY + page.viewTop;
				page.nodeIndex.moveFocusDir(0, 2, pointerState);
				context.dirtyFlags |= 2;
				if (page.getFocusRecord() != null) {
					handleKey(8, 0, pointerState);
				}
			}
		}
		pointerX = x;
		pointerY = y;
		context.requestRepaint();
	}

	private int pointerX, pointerY;
	private boolean dragged;
	private int[] pointerState = new int[1];

	/** Runs the function of key (a ListCanvas function key, as the key menu lists them). */
	public void sendCommand(int key) {
		short code = ListCanvas.lookupCode(key);
		if (code != -8888) {
			context.applyCode((byte) code);
		}
	}

	/**
	 * A tool's question before it acts (FileBrowser delete, BookmarkPage clear/replace): true
	 * when the user is asked first; the tool then gets the action again (applyMode) once the user
	 * agrees, and this returns false for it.
	 */
	public boolean requestAction(byte menuMode, byte action, Object arg) {
		if (confirmed != null && ((Byte) confirmed[0]).byteValue() == action) {
			confirmed = null;
			return false;
		}
		confirmed = null;
		pending = new Object[]{new Byte(action), arg};
		Vector items = new Vector(2);
		items.addElement(new Object[]{StringTable.get(145), null, new int[]{1}});
		items.addElement(new Object[]{StringTable.get(146), null, new int[]{0}});
		openDialog(items, 7, null);
		return true;
	}

	private Object[] pending;

	/** The agreed action, for whichever window the tool asks again (a list that went back asks the window shown). */
	private static Object[] confirmed;

	/** Messages (e.g. why a picked file is refused), shown over the window. */
	public void showConfirmMessages(String[] messages) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append(messages[i]);
		}
		context.showAlert(text.toString());
	}

	/** A picker's result goes into the focused field of this window's page. */
	public void setInput(String text) {
		Page page = getPage();
		if (page != null && page.getFocusRecord() != null) {
			page.setFocusValue(text.toCharArray());
			page.revision++;
		}
		requestRepaint();
	}

	/** The area of the screen the page shows in: {x, y, width, height}. */
	public int[] getViewport() {
		Page page = getPage();
		if (page == null) {
			return new int[]{0, AppContext.headerHeight, AppContext.screenWidth,
					AppContext.footerTop - AppContext.headerHeight};
		}
		return new int[]{page.offsetX, page.offsetY, page.scrollX, page.scrollY};
	}

	/** Page position x, y as a screen position within viewport. */
	public static int[] toScreen(int[] viewport, Page page, int x, int y) {
		return new int[]{viewport[0] + x - page.viewLeft, viewport[1] + y - page.viewTop};
	}

	// ============================================================= list dialogs

	/**
	 * A choice list over the browser. items are {label, value, int[] {checked or code}}; type 4 a
	 * select, 5 a multiple select (both set the focused select of the page), 6 the source of a
	 * file field (code 0 camera, 1 file), 16 the shortcut slot to save to.
	 */
	public static void showListDialog(Vector items, int type) {
		CardWindow window = AppContext.getInstance().getWindow();
		if (window != null) {
			window.openDialog(items, type, null);
		}
	}

	private void openDialog(Vector items, int type, String title) {
		ChoiceList list = new ChoiceList(title, type == 5 ? List.MULTIPLE : List.IMPLICIT);
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.elementAt(i);
			list.append((String) item[0], null);
			if ((type == 5 || type == 4 || type == 16) && ((int[]) item[2])[0] == 1) {
				list.setSelectedIndex(i, true);
			}
		}
		list.addCommand(new MenuItem(StringTable.get(145), (short) type, Command.OK, 1));
		list.addCommand(new MenuItem(StringTable.get(8), (short) -1, Command.BACK, 2));
		list.setCommandListener(this);
		dialogItems = items;
		dialogType = type;
		context.showScreen(list);
	}

	public void commandAction(Command c, Displayable d) {
		List list = (List) d;
		Vector items = dialogItems;
		int type = dialogType;
		dialogItems = null;
		context.showMainScreen();
		if (items == null || (c instanceof MenuItem && ((MenuItem) c).id == -1)) {
			return;
		}
		int chosen = list.getSelectedIndex();
		if (type == 5) {
			boolean[] flags = new boolean[items.size()];
			list.getSelectedFlags(flags);
			chooseOptions(flags);
		} else if (chosen < 0) {
			return;
		} else if (type == 4) {
			boolean[] flags = new boolean[items.size()];
			flags[chosen] = true;
			chooseOptions(flags);
		} else if (type == 6) {
			if (((int[]) ((Object[]) items.elementAt(chosen))[2])[0] == 0) {
				PhotoCapture.open();
			} else {
				context.openFiles(2, 0);
			}
		} else if (type == 16) {
			ShortcutStore.getInstance().saveItem(chosen);
			context.homeChanged();
		} else if (type == 7 && pending != null) {
			confirmed = ((int[]) ((Object[]) items.elementAt(chosen))[2])[0] == 1 ? pending : null;
			pending = null;
			Page page = getPage();
			RequestContext tool = loader instanceof RequestContext ? (RequestContext) loader
					: page == null ? null : page.owner;
			if (confirmed != null && tool != null) {
				tool.applyMode(((Byte) confirmed[0]).byteValue(), confirmed[1]);
			}
			confirmed = null;
		}
		requestRepaint();
	}

	/**
	 * The chosen options of the focused select: its value holds the positions of the chosen
	 * options among the select's block elements (FormUtil.showOptions lists only type-10 ones).
	 */
	private void chooseOptions(boolean[] flags) {
		Page page = getPage();
		byte[] select = page == null ? null : page.getFocusRecord();
		if (select == null || select[0] != 9) {
			return;
		}
		Vector siblings = page.nodeIndex.childrenOf(select);
		int first = LayoutBox.indexOfField(select, Page.idTable, 0);
		int count = LayoutBox.indexOfField(select, Page.idTable, 1);
		StringBuffer chosen = new StringBuffer();
		for (int i = 0, option = 0; i < count; i++) {
			if (((byte[]) siblings.elementAt(first + i))[0] == 10) {
				if (option < flags.length && flags[option]) {
					chosen.append((char) i);
				}
				option++;
			}
		}
		if (chosen.length() == 0) {
			return;
		}
		page.setFocusValue(chosen.toString().toCharArray());
		page.revision++;
		page.nodeIndex.runAction(select);
	}

	// ============================================================= app widgets on pages

	/**
	 * Appends a widget record of type (49..63) and size w x h to page; data goes to
	 * page.pendingEntries and the record's field 0 (keyBytes) holds its index.
	 */
	public static void addItem(Page page, int type, int w, int h, Object data) {
		byte[] item = page.allocate(2, page.writePos);
		item[0] = (byte) type;
		LayoutBox.setPackedValue(item, 5, w, h);
		TextUtil.writeShort(item, page.writePos[0], (short) page.pendingEntries.size());
		page.pendingEntries.addElement(data);
		page.append(item);
	}

	/** Opens a box in the style applied last (NaviManager's search bar). */
	public static void addStyle(Page page) {
		page.refresh();
	}

	/**
	 * Start of a page the parsers read directly from the site. Nothing is known to warn about:
	 * the URL-safety answers come from a vendor server that can't be had.
	 */
	public static void addWarning(Page page) {
	}

	/** The title-bar notice, unless one is shown already. */
	public static void addSheetIfAbsent(String title, Image icon, int a, int b) {
		if (sheet == null) {
			sheet = new Object[]{title, icon, new Integer(a), new Integer(b)};
		}
	}

	public static void removeSheet() {
		sheet = null;
	}

	/** The widget's entry in page.pendingEntries. */
	private static Object entryOf(byte[] item, Page page) {
		int index = LayoutBox.indexOfField(item, keyBytes, 0);
		return index >= 0 && index < page.pendingEntries.size() ? page.pendingEntries.elementAt(index) : null;
	}

	/** Paints a widget record by its type. */
	public static void paintItem(GraphicsContext g, byte[] item, Page page) {
		Object data = entryOf(item, page);
		switch (item[0]) {
			case 53:
				ShortcutStore.paintItem(g, item, page, data);
				return;
			case 54:
				ShortcutStore.getInstance().paintShortcut(g, item, page, data);
				return;
			case 57:
				FileBrowser.paintItem(g, page, item, data);
				return;
			case 59:
				BookmarkPage.paintItem(g, page, item, data);
				return;
			case 60:
				AppContext.getInstance().naviManager.paintAd(g, page, item, data);
				return;
			case 52:
			case 61:
				paintBox(g, item, page, item[0] == 52 ? page.url : null);
				return;
			case 62:
				paintBox(g, item, page, (String) ((Object[]) data)[2]);
				return;
			default:
				return;
		}
	}

	/** A one-line box (address box, search box, menu entry) with its text. */
	private static void paintBox(GraphicsContext g, byte[] item, Page page, String text) {
		int x = LayoutBox.getPackedHigh(item, 1);
		int y = LayoutBox.getPackedLow(item, 1);
		int w = LayoutBox.getPackedHigh(item, 5);
		int h = LayoutBox.getPackedLow(item, 5);
		g.pushState();
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(AppSettings.settingsValues[250]);
		g.drawRect(x, y, w - 1, h - 1);
		if (text != null && !text.startsWith("ext:")) {
			g.setFontIndex(page.encoding);
			g.drawTruncatedString(text, x + 3, y, w - 6, h, 1, 2, "...", true, 0);
		}
		g.popState();
	}

	/** A framed box (record type 51). */
	public static void paintFrame(GraphicsContext g, byte[] data) {
		int x = LayoutBox.getPackedHigh(data, 1);
		int y = LayoutBox.getPackedLow(data, 1);
		int w = LayoutBox.getPackedHigh(data, 5);
		int h = LayoutBox.getPackedLow(data, 5);
		g.pushState();
		g.setColor(AppSettings.settingsValues[250]);
		g.drawRect(x, y, w - 1, h - 1);
		g.popState();
	}

	/**
	 * Fire on a widget record (FormUtil.activate hands over the types it does not know): a
	 * shortcut opens, an ad opens its link, the address box edits the URL. The result is the
	 * repaint flags, 0 when nothing happened.
	 */
	public static int handleItemEvent(byte[] item, Page page) {
		AppContext ctx = AppContext.getInstance();
		switch (item[0]) {
			case 54:
				return page.nodeIndex.dispatchAction(ctx.getWindow(), item) ? 2 : 0;
			case 60:
				return ctx.naviManager.handleClick(page, item, entryOf(item, page));
			case 52:
				ctx.openText(page.url == null || page.url.startsWith("ext:") ? "" : page.url, 1, 0,
						ctx.getWindow());
				return 2;
			case 53:
				return ShortcutStore.fillEntry(page, entryOf(item, page));
			case 62: {
				// A heading (NaviManager.addMenuItem) opens or closes the group box after it.
				Object[] entry = (Object[]) entryOf(item, page);
				LayoutBox parent = (LayoutBox) entry[0];
				byte[] box = ((LayoutBox) parent.children[((Integer) entry[1]).intValue()]).data;
				page.initTree(false);
				LayoutBox.setField(box, Page.flagMask, 1, LayoutBox.indexOfField(box, Page.flagMask, 1) ^ 1);
				parent.reset();
				page.closeTree(false);
				return 2;
			}
			default:
				return 0;
		}
	}

	public static void cinitclone() {
		keyBytes = Descriptors.entryTable;
		sheet = null;
	}

	public static void clears() {
		keyBytes = null;
		sheet = null;
	}
}
