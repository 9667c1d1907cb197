package cn.uc.application.input;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import app.bookmark.BookmarkPage;
import app.bookmark.RequestContext;
import app.bookmark.SelectionController;
import app.cookie.CookieManager;
import app.html.FormUtil;
import app.html.LayoutBox;
import app.html.Page;
import app.html.PageSession;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;
import browser.cn.uc.dom.request.RequestManager;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import cn.uc.application.navi.NaviManager;
import files.application.app.AppSettings;
import files.application.app.BackgroundJob;
import files.application.app.BookmarkItem;
import files.application.app.DelayedTask;
import files.application.app.DownloadManager;
import files.application.app.FileBrowser;
import files.application.app.ListCanvas;
import files.application.app.ShortcutStore;
import files.application.app.StringTable;
import files.application.app.WebClient;

/**
 * The browser's main canvas and controller: it holds the windows (CardWindow, each a stack of
 * pages), the home page that NaviManager builds, the soft keys, the status line and alerts, the
 * image loader (QueueWorker) and the screen metrics every page lays out with.
 *
 * WebClient makes two of these: core.KeypadMapper (only for mapKeyToDigit) and then the reader,
 * which is the one getInstance() returns from then on.
 */
public class AppContext extends Canvas implements CommandListener {

	// ------------------------------------------------------------- screen metrics
	public static short screenWidth, screenHeight;
	/** Page area: width, and the y where the soft-key bar starts. */
	public static int contentWidth, contentHeight;
	public static int clientWidth, clientHeight;
	public static int headerHeight, titleBarHeight, footerTop, panelHeight;
	/** Height of NaviManager's side-bar icon row; 0 until the first icon is known. */
	public static byte toolbarHeight;
	/** [0] is the bottom of the area menus open in; topBars/bottomBars [1] are bar heights. */
	public static int[] viewHeights, topBars, bottomBars;
	public static int maxItemWidth, sizeLimit, layoutStyle, menuState, shownFlag;
	public static boolean compactLayout, zoomEnabled;
	/** Font ids (TextUtil): pages, lists, menus, small texts. */
	public static byte font, fontSize, smallFont, defaultFont, menuFont;
	/** Page background (AppSettings.setHighlight) and the bars' colour. */
	public static int backgroundColor, panelColor;
	public static short loadingTextWidth, loadingTextHeight;
	public static byte spinnerFrame;

	// ------------------------------------------------------------- identity and account
	public static String productId, frameworkId, versionName, version, deviceModel, platformLabel,
			platformName, chCode, productName, laCode, btCode, bmCode, pvCode, miCode, dnCode, buildTag,
			buildName;
	public static String userName, userId, sessionId, lastUrl, lastPath;
	public static String[] languages;
	/** Navigation server the start points NaviManager at (MIDlet property Navi-Url); "" keeps the table's. */
	public static String defaultUrl;
	public static boolean autoFlag;
	public static int smsCount, telCount;
	public static long trafficBytes;

	// ------------------------------------------------------------- shared state
	public static Vector clipboard, history, bookmarkItems;
	public static Hashtable cacheTable;
	private static Hashtable imageCache, valueCache;
	/** Mode bits set by enterMode (262144: inline text input). */
	private static int stateFlags;
	private static AppContext instance;

	// ------------------------------------------------------------- instance state
	public Display display;
	private WebClient client;
	public NaviManager naviManager;
	public Vector windowStack, tabs, sidebarItems;
	public int rootIndex;
	public CardWindow mainWindow;
	/** The side bar's menu (mode -124), built by NaviManager. */
	public Menu menu;
	public BookmarkItem sideItem;
	public Hashtable iconMap;
	public Image[] images;
	public MenuItem leftCommand, rightCommand, optionsCommand, backCommand, defaultSheets;
	public CommandListener dialogListener;
	public Page pictureViewer;
	/** Repaint parts: 2 page, 4 input box, 8 soft keys, 16 menu, 32 status, 512 caret. */
	public int dirtyFlags;
	public int pendingFlags, pendingRefresh, cursorState, viewMode, inputMode;
	public String inputText;
	public int keyCounter, pressedKey;
	public int showSpinner, downloadTimeout;
	private QueueWorker worker;
	private Timer timer;
	private GraphicsContext gc;
	private String status, tip;
	private long tipUntil;
	private Displayable previous;

	static {b.Static.regClass(20); cinitclone();}

	/** Cheap on purpose: KeypadMapper makes one only to map keys. The reader is built by start(). */
	public AppContext(WebClient client) {
		this.client = client;
		this.display = client.display;
		// The instance is set in the constructor. Until the reader is built, getInstance returns
		// KeypadMapper's object.
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static AppContext current() {
		return instance;
	}

	// ============================================================= life cycle

	/**
	 * Gate 2 of the start: the skin in AppSettings.mode (one of count slots) must parse, else slot
	 * 0 (/0.uct); a negative result ends the MIDlet. The skin fills AppSettings.settingsValues.
	 */
	public int findSlot(byte slot, int count) {
		// A slot outside 0..count-1 falls back to slot 0. The mode and highlight change only when
		// the skin resolves (result >= 0).
		int result = AppSettings.resolveIndex(slot >= 0 && slot < count ? slot : 0);
		if (result >= 0) {
			AppSettings.mode = (byte) result;
			AppSettings.setHighlight(AppSettings.colorIndex);
		}
		return result;
	}

	/** Builds the reader: metrics, identity, windows, soft keys, NaviManager and the image loader. */
	public void start() {
		setFullScreenMode(true);
		// Metrics come first because newPage, and so the main window's first page, reads
		// headerHeight, footerTop and contentWidth. initIdentity reads languages, which cinitclone
		// set.
		initMetrics(getWidth(), getHeight());
		initIdentity();
		images = new Image[24];
		windowStack = new Vector();
		tabs = new Vector();
		sidebarItems = new Vector();
		optionsCommand = new MenuItem(StringTable.get(3), (short) -1);
		backCommand = new MenuItem(StringTable.get(8), (short) -1);
		defaultSheets = backCommand;
		// The grid menu's back entry (flags 16); Menu sets its bounds and level.
		sideItem = new BookmarkItem();
		sideItem.flags = 16;
		sideItem.title = StringTable.get(8);
		leftCommand = optionsCommand;
		rightCommand = backCommand;
		// OK and Yes are one command object, and Cancel and No are another. commandAction tells
		// them apart by the Displayable they fire on and by formRequest.
		okCommand = yesCommand = new MenuItem(StringTable.get(145), (short) -1, Command.OK, 1);
		copyCommand = new MenuItem(StringTable.get(317), (short) -1, Command.SCREEN, 2);
		cancelCommand = noCommand = new MenuItem(StringTable.get(146), (short) -1, Command.CANCEL, 3);
		// TextInput's "clear the clipboard?" question answers here.
		dialogListener = this;
		showSpinner = 1;
		downloadTimeout = 10000;
		naviManager = new NaviManager(this);
		mainWindow = new CardWindow(this, (byte) 0);
		mainWindow.updateCommands(leftCommand, rightCommand);
		// The main window starts with one blank card, so it has a page before job 13 fills the
		// home page.
		mainWindow.pushCard(newPage(null));
		tabs.addElement(mainWindow);
		pushWindow(mainWindow);
		// Until the worker exists, loadImage only returns cached images and queues nothing.
		worker = new QueueWorker(this);
		worker.start();
		timer = new Timer();
		// The timer fires every 500 ms, starting after 0.5 s. tickContext counts these ticks, so
		// 120 ticks are one minute.
		timer.schedule(new DelayedTask(1, this), 500L, 500L);
	}

	/**
	 * Loads the home page in the background (job 13) while the splash screen shows. restoreLast
	 * opens the last page after it; rebuild makes NaviManager build the home page again instead of
	 * reading the copy stored at the last run.
	 */
	public void open(boolean restoreLast, boolean rebuild) {
		// Bit 1 means restore the last page and bit 2 means rebuild. For example, open(true, true)
		// gives 3. Job 13 reads the bits from the instance.
		openFlags = (restoreLast ? 1 : 0) | (rebuild ? 2 : 0);
		new BackgroundJob(13, null).start();
	}

	private int openFlags;

	/** Job 13: the start's home page (see open). */
	public static void startContext() {
		AppContext ctx = instance;
		if (ctx == null) {
			return;
		}
		try {
			ctx.openHome((ctx.openFlags & 2) != 0);
			// lastUrl is "" when the last page was one of the browser's own, so nothing is
			// reopened then.
			if ((ctx.openFlags & 1) != 0 && TextUtil.notEmpty(lastUrl)) {
				ctx.loadUrl(lastUrl);
			}
		} catch (Throwable t) {
		} finally {
			ctx.endSplash();
		}
		// Any error in the start is swallowed, so endSplash always runs. The first navigation poll
		// (job 10) starts even when opening failed.
		new BackgroundJob(10, null).start();
	}

	/**
	 * NaviManager loads its table (store G), then either restores the home page stored at the last
	 * run (store NAV) or builds it from the table, falling back to /navi.dat.
	 */
	private void openHome(boolean rebuild) {
		// Only a rebuild points NaviManager at the Navi-Url property; otherwise the stored table's
		// server stays.
		if (rebuild && TextUtil.notEmpty(defaultUrl)) {
			NaviManager.defaultUrl = defaultUrl;
		}
		naviManager.init(true);
		if (NaviManager.loadAccount()) {
			NaviManager.saveAccount();
		}
		NaviManager.initParams();
		// The bookmarks (store B); the first run stores the official site's links.
		BookmarkPage.reload();
		// An empty store counts as a first run. The defaults are saved and then read back, so
		// bookmarks holds exactly what is stored.
		if (BookmarkPage.bookmarks.isEmpty()) {
			BookmarkPage.save(BookmarkPage.bookmarks, BookmarkPage.loadDefaults(BookmarkPage.bookmarks, (short) 1));
			BookmarkPage.reload();
		}
		ShortcutStore.getInstance().loadFromStore();
		// Without rebuild, the stored home page is used when it restores. Only when restoring
		// fails is the page built from the table.
		if (rebuild || !naviManager.restoreStored()) {
			naviManager.rebuildSideTable();
			naviManager.refresh(true, true);
		}
		fillHome();
		naviManager.checkPending();
	}

	private void endSplash() {
		ProgressScreen splash = client.readerMenu;
		// With a splash screen, the splash is given ProgressScreen.UNABLE_TO_CONTINUE. Without
		// one, the browser is shown at once.
		if (splash != null) {
			splash.setStatus(ProgressScreen.UNABLE_TO_CONTINUE);
		} else {
			showMainScreen();
		}
	}

	/**
	 * Called by WebClient right after the start, once the first page's revision is bumped: the
	 * drawing context is dropped and the next paint draws everything anew.
	 */
	public void dispose() {
		gc = null;
		// 0x3e is 2|4|8|16|32: page, input box, soft keys, menu and status. That is every part
		// except the caret (512).
		dirtyFlags |= 0x3e;
		requestRepaint();
	}

	/** Low-memory devices: the splash's first paint asks for the caches to be emptied. */
	public void startUp() {
		imageCache.clear();
		TextUtil.collectGarbage();
	}

	/** Back from the picture viewer's splash screen. */
	public void resume() {
		viewMode = 0;
		pictureViewer = null;
		dirtyFlags |= 0x3e;
		showMainScreen();
	}

	/** destroyApp: saves what the user changed (job 11's work, done at once), the cookies that have an expiry, and stops the threads. */
	public void shutdown() {
		// The timer stops first, so no tick runs while the state is saved.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		flushContext();
		CookieManager.getInstance().save();
	}

	/** Job 11: saves the settings and the shortcuts. */
	public void flushContext() {
		// lastUrl is taken from the main window, not from the window shown, and is set before the
		// settings are saved.
		lastUrl = currentUrl();
		AppSettings.saveSettings();
		// A failure storing the shortcuts is ignored. The settings were saved before it.
		try {
			ShortcutStore.getInstance().saveToStore();
		} catch (Throwable t) {
		}
	}

	/** Job 9: saves the settings record in the background. */
	public static void syncContext() {
		AppSettings.saveSettings();
	}

	/** Job 10: asks the navigation server for what is due (at most every 10 minutes). */
	public static void pollContext() {
		if (instance != null && instance.naviManager != null) {
			instance.naviManager.fetchNext();
		}
	}

	/**
	 * DelayedTask 1, every 500 ms: tip timeout, loading spinner, what NaviManager flagged (8: a
	 * broadcast message waits, 2: the page changed) and, every minute, the navigation poll.
	 */
	public void tickContext() {
		ticks++;
		if (tip != null && System.currentTimeMillis() > tipUntil) {
			tip = null;
			dirtyFlags |= 32;
			requestRepaint();
		}
		CardWindow window = getWindow();
		// While the shown page is still loading, its area is repainted on every tick.
		if (window != null && window.getPage() != null && !window.getPage().isLoaded()) {
			dirtyFlags |= 2;
			requestRepaint();
		}
		if ((pendingFlags & 8) != 0) {
			// Each flag is cleared before it is acted on, so a flag set again during the call is
			// kept for the next tick.
			pendingFlags &= ~8;
			naviManager.checkPending();
		}
		if ((pendingFlags & 2) != 0) {
			pendingFlags &= ~2;
			refreshPage();
		}
		// ticks is raised before this test, so the first poll is at tick 120, which is 0.5 s + 119
		// × 0.5 s = 60 s after start().
		if (ticks % 120 == 0) {
			new BackgroundJob(10, null).start();
		}
	}

	private int ticks;

	// ============================================================= metrics and identity

	private static void initMetrics(int w, int h) {
		screenWidth = (short) w;
		screenHeight = (short) h;
		// A stored font size outside 0..2 falls back to 1.
		font = fontSize = (AppSettings.fontSize >= 0 && AppSettings.fontSize <= 2 ? AppSettings.fontSize : 1);
		defaultFont = menuFont = font;
		smallFont = 0;
		int line = TextUtil.lineHeight(font);
		// Full screen (code 14): the page takes the whole height, with no title bar or soft-key panel.
		headerHeight = titleBarHeight = AppSettings.fullScreen ? 0 : line + 4;
		panelHeight = AppSettings.fullScreen ? 0 : line + 6;
		footerTop = h - panelHeight;
		contentWidth = clientWidth = w;
		contentHeight = footerTop;
		clientHeight = footerTop - headerHeight;
		viewHeights = new int[]{footerTop, clientHeight};
		topBars = new int[]{0, headerHeight};
		bottomBars = new int[]{footerTop, panelHeight};
		// Items are kept 20 px narrower than the screen.
		maxItemWidth = w - 20;
		sizeLimit = w;
		// Screens narrower than 176 px use the compact layout.
		compactLayout = w < 176;
	}

	/** Identity sent to the navigation server; MIDlet properties override the built-in values. */
	private void initIdentity() {
		deviceModel = property("microedition.platform", deviceModel);
		productName = property("MIDlet-Name", productName);
		versionName = version = property("MIDlet-Version", versionName);
		chCode = property("Channel", chCode);
		defaultUrl = property("Navi-Url", defaultUrl);
		// The language the settings hold (56/57/58 set it) is the one sent to the servers.
		laCode = languages[AppSettings.language >= 0 && AppSettings.language < languages.length ? AppSettings.language : 0];
	}

	private String property(String name, String fallback) {
		String value = null;
		// The application property wins over the system property. An empty value, or any exception
		// while reading, leaves the fallback.
		try {
			value = client.getAppProperty(name);
			if (TextUtil.isEmpty(value)) {
				value = System.getProperty(name);
			}
		} catch (Throwable t) {
		}
		return TextUtil.isEmpty(value) ? fallback : value;
	}

	// ============================================================= windows and pages

	public CardWindow getWindow() {
		// The top of windowStack is the window shown. This returns null before start() or when no
		// window is left.
		return windowStack == null || windowStack.isEmpty() ? null : (CardWindow) windowStack.lastElement();
	}

	public NaviManager getNaviManager() {
		return naviManager;
	}

	public void pushWindow(CardWindow window) {
		// Removing first keeps a window from being in the stack twice; pushing an existing window
		// moves it to the top.
		windowStack.removeElement(window);
		windowStack.addElement(window);
		dirtyFlags |= 0x3e;
		requestRepaint();
	}

	/** Closes window (not the main one) and shows the one under it. */
	public void closeWindow(CardWindow window) {
		// The main window is never removed, but everything is still repainted.
		if (window != null && window != mainWindow) {
			windowStack.removeElement(window);
			tabs.removeElement(window);
			// The window's forward cards are dropped with it.
			forwardTable.remove(window);
		}
		dirtyFlags |= 0x3e;
		requestRepaint();
	}

	public void showWindow(CardWindow window) {
		if (window.mode == 10 || window.mode == 11) {
			// ShortcutStore's editor: its options are save (and delete), back leaves it.
			window.leftMenu = editorMenu(window.mode);
			window.updateCommands(optionsCommand, backCommand);
		}
		pushWindow(window);
		showMainScreen();
	}

	/** The first window of mode m that holds pages of mode s; (0,0) is the browser window. */
	public CardWindow findWindow(byte m, byte s) {
		// The stack is searched from the top. With no match, the main window is returned.
		for (int i = windowStack.size() - 1; i >= 0; i--) {
			CardWindow w = (CardWindow) windowStack.elementAt(i);
			if (w.mode == m) {
				return w;
			}
		}
		return mainWindow;
	}

	/** A new window of mode m; s 1 opens it behind the one shown (BookmarkPage's "open in new window"). */
	public CardWindow openWindow(byte m, byte s) {
		CardWindow window = new CardWindow(this, m);
		window.updateCommands(leftCommand, rightCommand);
		// Inserting at size()-1 puts the new window just under the top, so the window shown stays
		// in front.
		if (s == 1 && !windowStack.isEmpty()) {
			windowStack.insertElementAt(window, windowStack.size() - 1);
			tabs.addElement(window);
		} else {
			pushWindow(window);
		}
		return window;
	}

	/** Opens page in a new tab (mode 1) or in the current window. */
	public void openPage(Page page, byte m) {
		if (m == 1) {
			CardWindow window = new CardWindow(this, (byte) 0);
			window.updateCommands(leftCommand, rightCommand);
			window.pushCard(page);
			tabs.addElement(window);
			pushWindow(window);
		} else {
			getWindow().pushCard(page);
			refreshPage();
		}
	}

	/** A page of this program (ext:lp:name) open in a tab or the side bar. */
	public Page findPage(String name) {
		// Tabs are searched before the side bar. A side-bar entry is {url, icon, page}.
		String url = TextUtil.concat("ext:lp:", name);
		for (int i = 0; i < tabs.size(); i++) {
			Page page = ((CardWindow) tabs.elementAt(i)).getPage();
			if (page != null && url.equals(page.url)) {
				return page;
			}
		}
		for (int i = 0; i < sidebarItems.size(); i++) {
			Object[] entry = (Object[]) sidebarItems.elementAt(i);
			if (url.equals(entry[0])) {
				return (Page) entry[2];
			}
		}
		return null;
	}

	/** A page of this program, rendered by NaviManager from its table. */
	public Page createPage(String name) {
		// Returns null when the table has no entry of that name. The item is released once it is
		// rendered.
		BookmarkItem item = PageSession.find(naviManager.naviTable, name, NaviManager.buildSidebarQuery());
		if (item == null) {
			return null;
		}
		Page page = newPage(TextUtil.concat("ext:lp:", name));
		naviManager.render(page, item);
		TextUtil.releaseNode(item);
		return page;
	}

	private static Page newPage(String url) {
		Page page = Page.createWith(2, 4);
		if (url != null) {
			page.setUrl(url);
		}
		page.setViewport(0, headerHeight, screenWidth, footerTop - headerHeight);
		page.setSize(contentWidth, footerTop - page.offsetY);
		return page;
	}

	/** Shows the home page in the main window, on top. */
	public void showHome() {
		fillHome();
		pushWindow(mainWindow);
	}

	/** The home page: the side bar's lp_navi page (or its first page) in the main window. */
	private void fillHome() {
		Page home = null;
		// The first entry is taken, but a later lp_navi entry replaces it.
		for (int i = 0; sidebarItems != null && i < sidebarItems.size(); i++) {
			Object[] entry = (Object[]) sidebarItems.elementAt(i);
			if (home == null || "ext:lp:lp_navi".equals(entry[0])) {
				home = (Page) entry[2];
			}
		}
		if (home != null && !home.isLoaded() && "ext:lp:lp_navi".equals(home.url)) {
			// The navigation data held no usable lp_navi page.
			displayPage(home);
		}
		// With no side bar, the built-in home page is made once and then kept in homePage.
		if (home == null) {
			if (homePage == null) {
				displayPage(newPage("ext:lp:lp_navi"));
			}
			home = homePage;
		}
		if (home != null) {
			// The main window keeps only the home card; its earlier cards are dropped.
			mainWindow.cards.removeAllElements();
			mainWindow.pushCard(home);
		}
		refreshPage();
	}

	private Page homePage;

	/** NaviManager: the side bar is built. */
	public void commitPage() {
		CardWindow window = getWindow();
		// The main window's page is replaced only while it shows no page or one of this program's
		// pages. A web page shown there stays.
		if (window == mainWindow && (window.getPage() == null || window.getPage().url == null
				|| window.getPage().url.startsWith("ext:lp:"))) {
			fillHome();
		}
		requestRepaint();
	}

	/**
	 * NaviManager: lp_navi has no content in its table nor in /navi.dat. The home page is then
	 * built here from NaviManager's own blocks: logo, address box and the shortcuts.
	 */
	public void displayPage(Page page) {
		page.initTreeDefault();
		NaviManager.addSpecialBlock(page, "logo_pic");
		// The url box closes the node it stands in (the navigation data's blocks each stand in one).
		page.refresh();
		NaviManager.addSpecialBlock(page, "url_box");
		NaviManager.addSpecialBlock(page, "my_navi");
		NaviManager.addFooter(page);
		// fillHome and goBack compare against this page.
		homePage = page;
	}

	/** NaviManager: there is no side bar. */
	public void clearPage() {
		// A toolbarHeight of 0 also makes paintSideBar skip the bar and fitPages use the title
		// bar's height.
		sidebarItems.removeAllElements();
		menu = null;
		toolbarHeight = 0;
	}

	/** A page was (re)rendered. */
	public void refreshPage() {
		// Every rerender passes through recordVisit, which records a page only once, using
		// lastVisited.
		recordVisit();
		dirtyFlags |= 2;
		requestRepaint();
	}

	public void refreshView() {
		dirtyFlags |= 0x3e;
		requestRepaint();
	}

	public void notifyChange(int what) {
		refreshPage();
	}

	public void flushState() {
		serviceRepaints();
	}

	/** A window was pushed or changed: everything is drawn again. */
	public void saveState() {
		refreshView();
	}

	public boolean isBusy() {
		CardWindow window = getWindow();
		return window != null && window.isBusy();
	}

	private String currentUrl() {
		CardWindow window = mainWindow;
		Page page = window == null ? null : window.getPage();
		String url = page == null ? null : page.url;
		// The browser's own pages give "", so lastUrl never points at one of them.
		return url == null || url.startsWith("ext:") ? "" : url;
	}

	// ============================================================= status, alerts, tips

	/** A line at the bottom of the page until clearStatus. */
	public void showStatus(String text) {
		status = text;
		dirtyFlags |= 32;
		requestRepaint();
	}

	public void clearStatus() {
		status = null;
		dirtyFlags |= 32;
		requestRepaint();
	}

	/** A short note over the page, gone after 3 s. */
	public void showTip(String text) {
		tip = text;
		tipUntil = System.currentTimeMillis() + 3000L;
		dirtyFlags |= 32;
		requestRepaint();
	}

	public void showText(String text) {
		showTip(text);
	}

	/** An alert that returns to the screen shown now. */
	public void showAlert(String text) {
		alert(text, AlertType.WARNING, display.getCurrent());
	}

	/** An alert that returns to the browser. */
	public void showMessage(String text) {
		alert(text, AlertType.INFO, this);
	}

	/** "failed", as an alert over the screen shown now. */
	public void showError() {
		alert(StringTable.get(182), AlertType.ERROR, display.getCurrent());
	}

	/** "failed" / "OK" as a tip, after a file operation. */
	public void showFailure() {
		showTip(StringTable.get(182));
	}

	public void showSuccess() {
		showTip(StringTable.get(145));
	}

	private void alert(String text, AlertType type, Displayable next) {
		Alert a = new Alert(null, text, null, type);
		// The alert shows for 2 s. A null or Alert next screen is replaced by the browser, because
		// setCurrent(Alert, Alert) throws IllegalArgumentException.
		a.setTimeout(2000);
		if (next == null || next instanceof Alert) {
			next = this;
		}
		display.setCurrent(a, next);
	}

	/** A status text that can be acted on (Menu offers the download's safety item only then). */
	public static boolean isStatusOk(String text) {
		return TextUtil.isNotEmpty(text);
	}

	// ============================================================= screens

	public void showMainScreen() {
		display.setCurrent(this);
		dirtyFlags |= 0x3e;
		requestRepaint();
	}

	/** Shows another screen (a tool, a text box); showPrevious comes back. */
	public void showScreen(Displayable screen) {
		// Only one screen is remembered. A second showScreen before showPrevious replaces the
		// first one.
		previous = display.getCurrent();
		display.setCurrent(screen);
	}

	public void showPrevious() {
		Displayable back = previous;
		previous = null;
		// With no remembered screen, or an Alert, showPrevious goes back to the browser.
		if (back == null || back instanceof Alert) {
			showMainScreen();
		} else {
			display.setCurrent(back);
		}
	}

	/**
	 * Full-screen edit of text (TextInput's "edit" command): OK hands it back to the text box it
	 * came from (next, else the screen shown now), whose OK puts it in the field of the page.
	 */
	public void openText(String text, Displayable next) {
		TextBox box = new TextBox(null, text == null ? "" : text, 5000, TextField.ANY);
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		// Mode 2 tells commandAction that OK copies the text back and loads nothing.
		textMode = 2;
		showScreen(box);
		// This runs after showScreen has stored the screen shown now, so a given next screen takes
		// its place.
		if (next != null) {
			previous = next;
		}
	}

	/** ListCanvas stored new key bindings: menus show them from the next paint on. */
	public void closeNode() {
		// This only marks the parts dirty and asks for no repaint; they show at the next paint.
		dirtyFlags |= 0x3e;
	}

	public void enterMode(int mode) {
		// Bits are only ever added here. Only cinitclone and clears reset them.
		stateFlags |= mode;
	}

	public static boolean hasFlag(int mode) {
		return (stateFlags & mode) != 0;
	}

	// ============================================================= painting

	public void requestRepaint() {
		repaint();
	}

	public void refresh() {
		repaint();
		serviceRepaints();
	}

	protected void sizeChanged(int w, int h) {
		if (windowStack != null) {
			// Before start() there are no windows, and the metrics are left as they are.
			initMetrics(w, h);
			dirtyFlags |= 0x3e;
		}
	}

	/** The current window's page, the side-bar icons, status or tip, the soft keys and open menus. */
	protected void paint(Graphics g) {
		// One context is rebound to each paint's Graphics. dispose() drops it, so the next paint
		// makes a new one.
		if (gc == null) {
			gc = new GraphicsContext(g);
		} else {
			gc.setGraphics(g);
		}
		int w = getWidth(), h = getHeight();
		CardWindow window = getWindow();
		Page page = window == null ? null : window.getPage();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, footerTop);
		// A failure while painting the page is swallowed, so the bars, status line and menus are
		// still painted.
		try {
			if (page != null) {
				Vector rects = new Vector();
				// Page coordinates: the view's top left (viewLeft, viewTop) shows at (offsetX, offsetY);
				// in the overview (zoom out) the page is painted scaled, so the view covers more of it.
				boolean over = page.isScrolled();
				rects.addElement(new int[]{page.viewLeft, page.viewTop, over ? page.unscale(page.viewWidth) : page.viewWidth,
						over ? page.unscaleHeight(page.viewHeight) : page.viewHeight});
				gc.setOffset(page.offsetX - (over ? page.scale(page.viewLeft) : page.viewLeft),
						page.offsetY - (over ? page.scaleHeight(page.viewTop) : page.viewTop));
				page.paintCursorPage(gc, rects);
				page.paintFocus(gc);
				// The offset goes back to 0 before the bars, which use screen coordinates.
				gc.setOffset(0, 0);
			}
		} catch (Throwable t) {
		}
		// The page may have narrowed the clip; everything after this is painted over the whole
		// screen.
		g.setClip(0, 0, w, h);
		paintSideBar(g, page);
		TextInput input = TextInput.get();
		if (input != null && input.isVisible()) {
			input.paint(gc);
		}
		// A tip hides the status line until the tip times out.
		String line = tip != null ? tip : status;
		int lh = TextUtil.lineHeight(smallFont);
		if (line != null) {
			g.setFont(TextUtil.getFont(smallFont));
			g.setColor(0xFFFFE0);
			// The strip lies just above the soft keys and is one small-font line plus 2 px high.
			g.fillRect(0, footerTop - lh - 2, w, lh + 2);
			g.setColor(0x303030);
			g.drawString(line, 2, footerTop - lh - 1, Graphics.TOP | Graphics.LEFT);
		}
		if (window != null) {
			// The soft keys are synced before they are drawn.
			syncCommands(window);
		}
		paintSoftKeys(g, window, w, h);
		if (window != null) {
			// The menus' layout setting (Menu's keys and taps read it too): 1 a grid, else columns.
			if (window.leftMenu != null && window.leftMenu.active == 1) {
				if (AppSettings.layout == 1) {
					window.leftMenu.render(gc);
				} else {
					window.leftMenu.renderPath(gc);
				}
			}
			if (window.rightMenu != null && window.rightMenu.active == 1) {
				if (AppSettings.layout == 1) {
					window.rightMenu.render(gc);
				} else {
					window.rightMenu.renderPath(gc);
				}
			}
		}
		// Every part has now been painted, so all dirty bits are cleared.
		dirtyFlags = 0;
	}

	private void paintSideBar(Graphics g, Page page) {
		// The bar shows only on this program's pages (ext:lp:), and only once an icon height is
		// known.
		if (toolbarHeight <= 0 || sidebarItems == null || sidebarItems.isEmpty() || page == null
				|| page.url == null || !page.url.startsWith("ext:lp:")) {
			return;
		}
		g.setColor(panelColor);
		g.fillRect(0, 0, screenWidth, toolbarHeight);
		int x = 4;
		for (int i = 0; i < sidebarItems.size(); i++) {
			Object[] entry = (Object[]) sidebarItems.elementAt(i);
			Image icon = (Image) entry[1];
			// The current page's icon gets a background-coloured mark 2 px wider on each side. A
			// missing icon counts as 16 px wide.
			if (entry[2] == page) {
				g.setColor(backgroundColor);
				g.fillRect(x - 2, 1, (icon == null ? 16 : icon.getWidth()) + 4, toolbarHeight - 2);
			}
			if (icon != null) {
				g.drawImage(icon, x, 4, Graphics.TOP | Graphics.LEFT);
				// Icons are 8 px apart. An entry without an icon still takes 24 px.
				x += icon.getWidth() + 8;
			} else {
				x += 24;
			}
		}
	}

	private void paintSoftKeys(Graphics g, CardWindow window, int w, int h) {
		g.setColor(panelColor);
		g.fillRect(0, footerTop, w, h - footerTop);
		g.setFont(TextUtil.getFont(menuFont));
		g.setColor(0xFFFFFF);
		// Without a window, the context's own soft keys are drawn.
		MenuItem left = window == null ? leftCommand : window.getLeftCommand();
		MenuItem right = window == null ? rightCommand : window.getRightCommand();
		int y = footerTop + 3;
		if (left != null) {
			g.drawString(left.getLabel(), 3, y, Graphics.TOP | Graphics.LEFT);
		}
		if (right != null) {
			g.drawString(right.getLabel(), w - 3, y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// ============================================================= keys

	/** While the inline text input is open, it takes the keys (1 pressed, 2 held). */
	protected void keyPressed(int keyCode) {
		// keyCounter counts presses and repeats. pressedKey holds the key until it is released.
		keyCounter++;
		pressedKey = keyCode;
		if (TextInput.get().isVisible()) {
			TextInput.get().handleKey(keyCode, 1);
		} else {
			dispatchKey(translateKey(keyCode, false));
		}
	}

	protected void keyRepeated(int keyCode) {
		keyCounter++;
		if (TextInput.get().isVisible()) {
			TextInput.get().handleKey(keyCode, 2);
		} else {
			dispatchKey(translateKey(keyCode, true));
		}
	}

	protected void keyReleased(int keyCode) {
		pressedKey = 0;
	}

	protected void pointerPressed(int x, int y) {
		getWindow().handlePointer(x, y, 0);
	}

	protected void pointerDragged(int x, int y) {
		getWindow().handlePointer(x, y, 1);
	}

	protected void pointerReleased(int x, int y) {
		getWindow().handlePointer(x, y, 2);
	}

	/**
	 * Raw key code to the codes the windows read: QWERTY letters become keypad digits
	 * (WebClient.engine), soft keys -6/-7, the cursor keys as game actions: 1 up, 6 down, 2 left,
	 * 5 right and 8 fire.
	 */
	public int translateKey(int keyCode, boolean repeated) {
		// Without the engine, the raw code is used.
		int code = WebClient.engine == null ? keyCode : WebClient.engine.mapKeyToDigit(keyCode);
		// Soft keys, digits, '*' and '#' are returned first, before getGameAction could turn
		// keypad digits into game actions.
		if (code == -6 || code == -7 || (code >= '0' && code <= '9') || code == '*' || code == '#') {
			return code;
		}
		int action = 0;
		// getGameAction throws IllegalArgumentException for a code that is not a key; such a code
		// counts as no action.
		try {
			action = getGameAction(code);
		} catch (Throwable t) {
		}
		switch (action) {
			case UP:
			case DOWN:
			case LEFT:
			case RIGHT:
			case FIRE:
				// Menu, TextInput, CardWindow and the tools read the game actions 1, 6, 2, 5, 8.
				return action;
			default:
				return code;
		}
	}

	/** An open menu takes the key first, then the current window. */
	public void dispatchKey(int key) {
		CardWindow window = getWindow();
		if (window == null) {
			return;
		}
		syncCommands(window);
		// Only one menu takes the key, and the left one is checked first.
		if (window.leftMenu != null && window.leftMenu.active == 1) {
			window.leftMenu.handleKey(key);
		} else if (window.rightMenu != null && window.rightMenu.active == 1) {
			window.rightMenu.handleKey(key);
		} else {
			window.handleKey(key, 0, new int[1]);
		}
		requestRepaint();
	}

	// ============================================================= images (QueueWorker)

	public static Image getImage(Object key) {
		return key == null ? null : (Image) imageCache.get(key);
	}

	/** A null image is not kept, so the image is asked for again next time. */
	public static void setImage(Object key, Image image) {
		if (key != null && image != null) {
			imageCache.put(key, image);
		}
	}

	/**
	 * Image number index of page for the box at child of flow: from the cache, else queued for
	 * the loader thread (lowPriority[0] is then set) and null for now.
	 */
	public Image loadImage(Page page, LayoutBox flow, int child, int index, int[] size, Long key, int flags,
			boolean[] lowPriority) {
		Image image = getImage(key);
		// Nothing is queued without a key or before the loader exists.
		if (image != null || key == null || worker == null) {
			return image;
		}
		// The queue is checked under the worker's lock, so a key already waiting (item[2]) is
		// never queued twice.
		synchronized (worker.lock) {
			for (int i = 0; i < worker.queue.size(); i++) {
				Object[] item = (Object[]) worker.queue.elementAt(i);
				if (item != null && key.equals(item[2])) {
					return null;
				}
			}
			// Each queued item is {page, flow, key, {flags, index}, size}.
			worker.queue.addElement(new Object[]{page, flow, key, new int[]{flags, index}, size});
			// Wakes the loader thread waiting on the lock.
			worker.lock.notify();
		}
		// lowPriority[0] is set only when this call queued the image, not when the image was
		// already waiting.
		if (lowPriority != null && lowPriority.length > 0) {
			lowPriority[0] = true;
		}
		return null;
	}

	/** Decodes image number index of page, scaled to size ({w, h}) when given. */
	public static Image loadImage(Page page, int index, int[] size) {
		// index must be a valid position in page.valueBytes.
		byte[] data = (byte[]) page.valueBytes.elementAt(index);
		Image image = TextUtil.decodeImage(data, data.length);
		// No scaling happens when size is missing, non-positive, or equal to the decoded image's
		// size.
		if (image == null || size == null || size[0] <= 0 || size[1] <= 0
				|| (size[0] == image.getWidth() && size[1] == image.getHeight())) {
			return image;
		}
		int sw = image.getWidth(), sh = image.getHeight(), dw = size[0], dh = size[1];
		// The source and target pixels are held at once: (sw × sh + dw × dh) ints of 4 bytes each.
		int[] src = new int[sw * sh];
		image.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[dw * dh];
		for (int y = 0; y < dh; y++) {
			// Nearest-neighbour sampling. For example, 100x50 scaled to 50x25 reads every second
			// pixel of every second row: target row 3 reads source row 3 × 50 / 25 = 6.
			int row = (y * sh / dh) * sw;
			for (int x = 0; x < dw; x++) {
				dst[y * dw + x] = src[row + x * sw / dw];
			}
		}
		// true keeps the source's alpha channel.
		return Image.createRGBImage(dst, dw, dh, true);
	}

	/** The loader met a page while inline text input is open: the page is repainted. */
	public static void notifyPage(int event, Page page) {
		if (instance != null && instance.getWindow() != null && instance.getWindow().getPage() == page) {
			instance.refreshPage();
		}
	}

	public static void notifyEvent(int event, Object arg) {
		if (instance != null) {
			instance.refreshPage();
		}
	}

	/** Longest text a selection may copy: a sixteenth of the free memory, 256 to 65535 chars. */
	public static int getTextLimit() {
		// For example, 2 MB free gives 131072, which is cut to 65535. 2 KB free gives 128, which
		// is raised to 256.
		long free = Runtime.getRuntime().freeMemory() / 16;
		return (int) Math.max(256L, Math.min(65535L, free));
	}

	/** Frees cached images and pages when storage or memory runs short. */
	public void releaseCache(int bytes) {
		imageCache.clear();
		cacheTable.clear();
		TextUtil.collectGarbage();
	}

	public static Object getValue(String key) {
		return key == null ? null : valueCache.get(key);
	}

	public static void putValue(String key, Object value) {
		if (key != null) {
			// A null value removes the key, because Hashtable.put throws on null.
			if (value == null) {
				valueCache.remove(key);
			} else {
				valueCache.put(key, value);
			}
		}
	}

	// ============================================================= part 2: commands and ext: URLs

	/**
	 * A function of the options menu or of a key (CardWindow.sendCommand hands the ListCanvas
	 * codes here; Menu mode 0/1 its item codes). The codes and what enables them are Menu's
	 * (updateItemState): 1 the page menu, 2/28 go to an address (28 the focused link's), 4
	 * bookmarks, 5 copy text, 11/12 forward/back, 13 downloads, 21/22/53 switch windows, 24/25
	 * close windows, 14 full screen, 33 page info, 34 page up, 37 minimise, 44 settings, 45 next
	 * page, 61 open image, 62 night mode, 89 copy, 102 home, -100 zoom out; the page and settings
	 * menus add 38 add bookmark, 56/57/58 language, 66/82/86/87 shortcuts, 83 skins, 84 keys, 85
	 * files; the selection menu 5 copy, 94 edit, 96 open and 63 share.
	 */
	public void applyCode(byte code) {
		CardWindow window = getWindow();
		Page page = window == null ? null : window.getPage();
		switch (code) {
			case 1:
				showMenu(window, pageMenu(page));
				break;
			case 2:
				openText("http://", 1, 0, pageWindow(window));
				break;
			case 28:
				// The address of the focused link (Menu enables 28 only on one).
				openText(page.getText(), 1, 0, pageWindow(window));
				break;
			case 4:
				openBookmarks();
				break;
			case 61:
				// Open image: the image of the focused image-only link, at its own address.
				if (page != null) {
					loadUrl(page.getUrl());
				}
				break;
			case 38:
				// Only web pages qualify; webUrl is "" for ext: pages and for no page.
				if (webUrl(page).length() > 0) {
					// Pages here are only read directly, so the bookmark keeps the direct flag (form 4).
					String title = TextUtil.notEmpty(page.getTitle()) ? page.getTitle() : webUrl(page);
					openBookmarks().submitEdit(4, title, webUrl(page));
				}
				break;
			case 11:
				forward();
				break;
			case 12:
				goBack();
				break;
			case 13:
				CardWindow downloads = openWindow((byte) 0, (byte) 0);
				// The loader makes the downloads window a tool, so pageWindow skips it and back
				// closes it.
				downloads.loader = new DownloadManager(this);
				break;
			case 21:
			case 22:
			case 53:
				// 21 goes back one window; 22 and 53 go forward one.
				switchWindow(code == 21 ? -1 : 1);
				break;
			case 24:
				// The loop runs from the top down because closeWindow removes from the stack. The
				// main window and the window shown stay.
				for (int i = windowStack.size() - 1; i >= 0; i--) {
					CardWindow w = (CardWindow) windowStack.elementAt(i);
					if (w != mainWindow && w != window) {
						closeWindow(w);
					}
				}
				break;
			case 25:
				closeWindow(window);
				break;
			case 33:
				if (page != null) {
					showMessage(TextUtil.concat(TextUtil.notEmpty(page.getTitle()) ? page.getTitle() : "",
							"\n", StringTable.get(1), webUrl(page)));
				}
				break;
			case 44:
				showMenu(window, settingsMenu());
				break;
			case 56:
			case 57:
			case 58:
				// Codes 56, 57 and 58 give language 2, 1 and 0, so 58 is the first entry of
				// languages (see settingsMenu).
				AppSettings.language = (byte) (58 - code);
				laCode = languages[AppSettings.language];
				AppSettings.saveSettings();
				refreshView();
				break;
			case 83:
				openSkins();
				break;
			case 84:
				display.setCurrent(new ListCanvas(display, this));
				break;
			case 85:
				openFiles(0, 0);
				break;
			case 86:
			case 87:
				int slot = shortcutAt(page);
				ShortcutStore store = ShortcutStore.getInstance();
				// Add (86) uses the focused slot only when it is empty (type 2), else the first
				// free slot. Edit (87) needs a filled slot.
				if (code == 86 && (slot < 0 || store.getType(slot) != 2)) {
					slot = freeShortcut();
				}
				// A slot of -1 means none is free, and nothing opens.
				if (slot >= 0 && (code == 86 || store.getType(slot) != 2)) {
					store.openPageEditor(slot, code == 86 ? 0 : 1);
				}
				break;
			case 66:
				// In the editor, the slot comes from its navIndex field, which is read before the
				// window closes.
				if (window != null && window.mode == 11) {
					slot = editorIndex(page);
					closeWindow(window);
				} else {
					slot = shortcutAt(page);
				}
				// Type 2 is an empty slot, so there is nothing to delete.
				if (slot >= 0 && ShortcutStore.getInstance().getType(slot) != 2) {
					ShortcutStore.getInstance().removeItem(slot);
					ShortcutStore.getInstance().saveToStore();
					homeChanged();
				}
				break;
			case 82:
				saveShortcut(window);
				break;
			case 5:
			case 89:
				if (window != null && window.hasSelection()) {
					SelectionController.getInstance().copyToClipboard();
				} else if (code == 5 && page != null) {
					// Copy text starts a selection; its menu's copy (5) comes back here.
					SelectionController.getInstance().configure();
				}
				break;
			case 37:
				// A null Displayable asks the device to put the MIDlet in the background.
				display.setCurrent(null);
				break;
			case 34:
				// Page up: a screen up, as the left key.
				if (window != null) {
					window.dispatch(2, new int[1]);
				}
				break;
			case 45:
				// Next page: the first link whose text is one of WebClient's "next page" labels.
				for (int i = 0; page != null && page.nodeIndex != null && i < WebClient.nextLabels.length; i++) {
					if (page.containsText(WebClient.nextLabels[i])) {
						window.dispatch(8, new int[1]);
						break;
					}
				}
				break;
			case 94:
				openText(SelectionController.getInstance().endSelection(), 0, 0, window);
				break;
			case 96:
				String text = SelectionController.getInstance().endSelection();
				// The selection opens only when it is a URL, and it is trimmed first.
				if (CodeUtil.isUrl(text)) {
					loadUrl(text.trim());
				}
				break;
			case 63:
				if (webUrl(page).length() > 0) {
					naviManager.showShare(page.getTitle(), webUrl(page), null, 14);
				}
				break;
			case 14:
				// The metrics are recomputed first. Then every page of every window, both back and
				// forward, is fitted to them.
				AppSettings.fullScreen = !AppSettings.fullScreen;
				AppSettings.saveSettings();
				initMetrics(screenWidth, screenHeight);
				for (int i = 0; i < windowStack.size(); i++) {
					CardWindow w = (CardWindow) windowStack.elementAt(i);
					fitPages(w.cards);
					fitPages(forwardCards(w));
				}
				refreshView();
				break;
			case 62:
				// Night mode: the bundled skin of slot 1, which the painting takes as the dark one
				// (AppSettings.isModeOne: no page colours, dark selection); again, back to slot 0.
				findSlot((byte) (AppSettings.mode == 1 ? 0 : 1), 5);
				AppSettings.saveSettings();
				break;
			case 102:
				showHome();
				break;
			case -100:
				// Zoom out: the page's own layout shown at half size (the overview); again, back.
				if (page != null && page.rootNode != null) {
					if (page.isScrolled()) {
						page.toggleScroll();
						page.updateZoom();
					} else {
						page.zoom = 128;
						page.toggleScroll();
					}
					// Where the switch's animation ended: no direction, the view's height, the layout's.
					page.lastDirection = 0;
					page.setSize(0, page.scrollY);
					page.layoutHeight = LayoutBox.getPackedLow(page.rootNode.data, 5);
				}
				break;
			default:
				break;
		}
		requestRepaint();
	}

	/**
	 * A menu item of a tool's menu (Menu with a negative mode): -119 the inline text input, -120
	 * the bookmarks, -121 the file browser, -122 the downloads, -124 the side bar (code = entry).
	 */
	public void dispatchCommand(byte mode, byte code, Object arg) {
		CardWindow window = getWindow();
		switch (mode) {
			case -119:
				TextInput.get().handleCommand(code);
				break;
			case -124:
				// code is a side-bar index; an index out of range does nothing.
				if (code >= 0 && code < sidebarItems.size()) {
					Page page = (Page) ((Object[]) sidebarItems.elementAt(code))[2];
					// The main window is left holding only that side-bar page.
					mainWindow.cards.removeAllElements();
					mainWindow.pushCard(page);
					pushWindow(mainWindow);
				}
				break;
			case -122:
				// The main window's RequestContext is preferred over the shown window's.
				if (mainWindow.loader instanceof RequestContext) {
					((RequestContext) mainWindow.loader).setMode(code);
				} else if (window.loader instanceof RequestContext) {
					((RequestContext) window.loader).setMode(code);
				}
				break;
			default:
				RequestContext tool = tool(window);
				if (tool != null) {
					tool.setMode(code);
				}
				break;
		}
		requestRepaint();
	}

	/** The tool of window: its loader, else the owner of its page (a stand-alone BookmarkPage). */
	private static RequestContext tool(CardWindow window) {
		if (window == null) {
			return null;
		}
		if (window.loader instanceof RequestContext) {
			return (RequestContext) window.loader;
		}
		Page page = window.getPage();
		// owner counts only when the page has a handler.
		return page == null || !page.hasHandler() ? null : page.owner;
	}

	/** Loads url in the page window, the way the address box does (open mode: the connect type). */
	public void loadUrl(String url) {
		loadUrl(url, AppSettings.connectType, 0, getWindow());
	}

	/**
	 * Loads url into window (a tool's window hands it to the page window below it): m is the open
	 * mode (1 direct, 0 through the server), s where the link came from (5 bookmark, 6/7 shortcut).
	 */
	public void loadUrl(String url, int m, int s, CardWindow window) {
		// A null or empty address does nothing.
		if (TextUtil.isEmpty(url)) {
			return;
		}
		// A tool's or dialog's window hands the load to the nearest page window.
		window = pageWindow(window);
		openRequest(FormUtil.wrapLabel(url.trim(), m, s), FormUtil.wrapForWindow(window, 0, FormUtil.pageFor(m)));
	}

	public void navigateTo(String url, int m) {
		loadUrl(url, m, 0, getWindow());
	}

	/** A shortcut of the home page: m its connect type, s 6 frequent or 7 pinned. */
	public void openUrl(String url, byte m, int s, CardWindow window) {
		loadUrl(url, m, s, window);
	}

	/**
	 * A link or form (FormUtil): the browser's own addresses (ext:) are handled here, the others
	 * go to the page loader, which puts the page on origin's window.
	 */
	public void openRequest(Object[] request, Object[] call) {
		String url = (String) request[0];
		// u: addresses are handled here as well and never reach the page loader.
		if (url != null && (url.startsWith("ext:") || url.startsWith("u:"))) {
			if (url.startsWith("ext:cf:")) {
				askFormMemory(request, call);
			} else {
				openSpecialUrl(url);
			}
			return;
		}
		if (call != null && call[0] != null) {
			// The target window is moved off any tool window before the load starts.
			call[0] = pageWindow((CardWindow) call[0]);
		}
		RequestManager.getInstance().load(request, call);
	}

	/**
	 * A request of NaviManager (navigation data, its service pages): a load of its own, beside
	 * the one the user started.
	 */
	public void loadPage(Object[] request, Object[] call) {
		// This load does not go through RequestManager, so it neither stops the user's load nor is
		// stopped by it.
		new PageSession(request, call).start();
	}

	/** The browser's own addresses. */
	public void openSpecialUrl(String url) {
		if (url.startsWith("ext:lp:")) {
			// 7 is the length of "ext:lp:".
			String name = url.substring(7);
			if ("lp_navi".equals(name)) {
				showHome();
				return;
			}
			Page page = findPage(name);
			if (page == null) {
				page = createPage(name);
			}
			if (page != null) {
				CardWindow window = pageWindow(getWindow());
				window.pushCard(page);
				pushWindow(window);
			}
		} else if (url.startsWith("ext:use_theme:")) {
			// 14 is the length of "ext:use_theme:".
			int slot = TextUtil.parseInt(url.substring(14));
			// The skin is saved only when exactly the requested slot loaded, since findSlot may
			// fall back to slot 0.
			if (findSlot((byte) slot, 5) == slot) {
				AppSettings.saveSettings();
			} else {
				showMessage(StringTable.get(116));
			}
			// The skin page is rebuilt either way, so it shows the skin now in use.
			openSkins();
		} else if (url.startsWith("ext:delete_theme:")) {
			// 17 is the length of "ext:delete_theme:".
			if (!AppSettings.deleteEntry(TextUtil.parseInt(url.substring(17)))) {
				showFailure();
			}
			openSkins();
		} else if (url.startsWith("ext:bmk")) {
			openBookmarks();
		} else if (url.startsWith("ext:fls")) {
			openFiles(0, 0);
		} else if (url.equals("ext:back")) {
			goBack();
		} else if (url.equals("ext:refresh")) {
			Page page = getWindow().getPage();
			if (webUrl(page).length() > 0) {
				loadUrl(webUrl(page));
			}
		} else if (url.startsWith("ext:wo:") || url.startsWith("ext:a:") || url.startsWith("ext:e:")) {
			// An ad's link (NaviManager counts the click), a row of the navigation page.
			String link = url.substring(url.indexOf(':', 4) + 1);
			// The link is what follows the colon found from index 4 on: index 6 for ext:wo:, and
			// index 5 for ext:a: and ext:e:.
			if (CodeUtil.isUrl(link)) {
				loadUrl(link);
			}
		} else if (url.startsWith("ext:") && url.length() > 4 && !url.startsWith("ext:li:")) {
			// ext:upload_favo and u:... ask the vendor's bookmark service, which can't be had.
			showTip(StringTable.get(182));
		} else if (url.startsWith("u:")) {
			showTip(StringTable.get(182));
		}
	}

	/** NaviManager hands an ad's click here as ext:wo:link. */
	public void logStatus(String url) {
		openSpecialUrl(url);
	}

	/** A bookmark's address, in the address box: it can be changed and opened. */
	public void showUrl(String url) {
		openText(url, 1, 0, getWindow());
	}

	/** The bookmarks' panel commands: 12 leaves them (back), 11 forward. */
	public void showPanel(byte panel) {
		if (panel == 11) {
			forward();
		} else {
			goBack();
		}
	}

	/**
	 * A text box over the browser: m 1 an address (OK opens it in window; Copy puts it in the
	 * clipboard), 0 a text (selection copy, OK puts it in the clipboard).
	 */
	public void openText(String text, int m, int s, CardWindow window) {
		if (text == null) {
			text = "";
		}
		// The maximum is at least 1024 and never below the text's length, because TextBox rejects
		// a text longer than its maximum.
		TextBox box = new TextBox(StringTable.get(m == 1 ? 1 : 74), text,
				Math.max(text.length(), 1024), m == 1 ? TextField.URL : TextField.ANY);
		// commandAction reads textWindow and textMode when the box closes.
		textWindow = window;
		textMode = m;
		box.addCommand(okCommand);
		if (m == 1) {
			// Only the address box offers Copy.
			box.addCommand(copyCommand);
		}
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		showScreen(box);
	}

	private CardWindow textWindow;
	private int textMode;
	private MenuItem okCommand, copyCommand, cancelCommand, yesCommand, noCommand;

	/** The reset button of a form: every value typed or chosen on the page is dropped. */
	public void resetForm(Page page) {
		for (int i = 0; i < page.lines.size(); i++) {
			Object cell = page.lines.elementAt(i);
			// Only form fields (char[][]) are touched; slot 1 of each is cleared.
			if (cell instanceof char[][]) {
				((char[][]) cell)[1] = null;
			}
		}
		// The revision is raised so the page is laid out again.
		page.revision++;
		refreshPage();
	}

	/** A function posted by the page engine (102 for a link that is no valid address). */
	public void postEvent(byte event) {
		applyCode(event);
	}

	/** The bookmarks changed: the side bar's bookmark page shows them again. */
	public void setDataChanged(boolean changed) {
		if (!changed) {
			return;
		}
		for (int i = 0; sidebarItems != null && i < sidebarItems.size(); i++) {
			Page page = (Page) ((Object[]) sidebarItems.elementAt(i))[2];
			if (page != null && page.hasHandler() && page.owner instanceof BookmarkPage) {
				page.owner.setResult(page);
			}
		}
		refreshView();
	}

	// ============================================================= history and windows

	/**
	 * Back: a tool leaves (its window closes), else the card under the one shown; a second window
	 * with nothing under its card closes, the main one goes home.
	 */
	public void goBack() {
		CardWindow window = getWindow();
		if (window == null) {
			return;
		}
		// A tool's window is closed whole; its cards are not stepped through.
		if (window.loader != null && window != mainWindow) {
			closeWindow(window);
		} else if (window.cards.size() > 1) {
			Page page = (Page) window.cards.lastElement();
			// The card being left goes onto the window's forward cards.
			window.cards.removeElementAt(window.cards.size() - 1);
			forwardCards(window).addElement(page);
			refreshPage();
		} else if (window != mainWindow) {
			closeWindow(window);
		} else if (window.getPage() != homePage && !isHome(window.getPage())) {
			showHome();
		}
	}

	/** Forward: the card back left last in the window shown. */
	private void forward() {
		CardWindow window = getWindow();
		Vector ahead = window == null ? null : forwardCards(window);
		if (ahead != null && !ahead.isEmpty()) {
			// The card left last comes back first.
			Page page = (Page) ahead.lastElement();
			ahead.removeElementAt(ahead.size() - 1);
			window.pushCard(page);
			refreshPage();
		}
	}

	/**
	 * The pages take the page area of the metrics now: under the side bar where it is painted
	 * (paintSideBar), else under the title bar.
	 */
	private static void fitPages(Vector pages) {
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page) pages.elementAt(i);
			int top = toolbarHeight > 0 && page.url != null && page.url.startsWith("ext:lp:")
					? toolbarHeight : headerHeight;
			page.setViewport(0, top, screenWidth, footerTop - top);
			page.setSize(contentWidth, footerTop - page.offsetY);
		}
	}

	/** The cards back left in window (kept per window until it closes). */
	Vector forwardCards(CardWindow window) {
		// The list is made on first use. closeWindow drops it.
		Vector ahead = (Vector) forwardTable.get(window);
		if (ahead == null) {
			ahead = new Vector();
			forwardTable.put(window, ahead);
		}
		return ahead;
	}

	private Hashtable forwardTable = new Hashtable();

	/** The window step windows away from the one shown comes to the front. */
	private void switchWindow(int step) {
		// With fewer than two windows, nothing changes.
		int n = windowStack.size();
		if (n < 2) {
			return;
		}
		// step > 0 moves the bottom window to the top; otherwise the top goes to the bottom. For
		// example, [A,B,C] with C shown becomes [B,C,A] with A shown, or [C,A,B] with B shown.
		if (step > 0) {
			Object first = windowStack.elementAt(0);
			windowStack.removeElementAt(0);
			windowStack.addElement(first);
		} else {
			Object last = windowStack.lastElement();
			windowStack.removeElementAt(n - 1);
			windowStack.insertElementAt(last, 0);
		}
		refreshView();
	}

	/** The window pages load into: window itself, unless it shows a tool or a dialog. */
	private CardWindow pageWindow(CardWindow window) {
		// A page window has no loader, has mode 0 and is still in the stack. Otherwise the topmost
		// such window is used, and the main window last.
		if (window != null && window.loader == null && window.mode == 0 && windowStack.contains(window)) {
			return window;
		}
		for (int i = windowStack.size() - 1; i >= 0; i--) {
			CardWindow w = (CardWindow) windowStack.elementAt(i);
			if (w.loader == null && w.mode == 0) {
				return w;
			}
		}
		return mainWindow;
	}

	/**
	 * Search results NaviManager reads a page of this program from (renderPage clears, then
	 * fills them); not the visited pages (history).
	 */
	public Vector getHistory() {
		return lookups;
	}

	public void clearHistory() {
		lookups.removeAllElements();
	}

	private Vector lookups = new Vector();

	/** A web page shown for the first time goes to the front of the visited pages. */
	private void recordVisit() {
		CardWindow window = getWindow();
		Page page = window == null ? null : window.getPage();
		String url = webUrl(page);
		// Skips the browser's own pages, the page recorded last, and a page still loading.
		if (url.length() == 0 || page == lastVisited || !page.isLoaded()) {
			return;
		}
		lastVisited = page;
		// Earlier visits of the same address are removed, from the end, so each address appears
		// once.
		for (int i = history.size() - 1; i >= 0; i--) {
			if (url.equals(((BookmarkItem) history.elementAt(i)).url)) {
				history.removeElementAt(i);
			}
		}
		BookmarkItem item = new BookmarkItem();
		item.title = TextUtil.notEmpty(page.getTitle()) ? page.getTitle() : url;
		item.url = url;
		item.flags = AppSettings.connectType;
		// Newest first, at index 0.
		history.insertElementAt(item, 0);
		// A phone's memory: the oldest visits go.
		if (history.size() > 20) {
			// Each call adds one entry, so dropping the 21st keeps the list at 20.
			history.removeElementAt(20);
		}
	}

	private Page lastVisited;

	private static String webUrl(Page page) {
		String url = page == null ? null : page.url;
		// ext_ addresses count as the browser's own too.
		return url == null || url.startsWith("ext:") || url.startsWith("ext_") ? "" : url;
	}

	private boolean isHome(Page page) {
		return page != null && "ext:lp:lp_navi".equals(page.url);
	}

	// ============================================================= tools

	/** The bookmarks, stand-alone in a window of their own (BookmarkPage mode 4). */
	private BookmarkPage openBookmarks() {
		CardWindow window = openWindow((byte) 0, (byte) 0);
		BookmarkPage bookmarks = new BookmarkPage(this, window, 4);
		Page page = newPage("ext:bmk");
		page.setHandler(bookmarks);
		// The loader makes the window a tool, so pageWindow skips it and back closes it.
		window.loader = bookmarks;
		// Its options menu (BookmarkPage opens request itself; the window paints leftMenu).
		window.leftMenu = bookmarks.request;
		window.pushCard(page);
		bookmarks.setResult(page);
		syncCommands(window);
		return bookmarks;
	}

	/** The file browser in a window of its own (mode 0 browse, 1 pick a folder, 2 pick a file). */
	void openFiles(int mode, int kind) {
		CardWindow from = getWindow();
		CardWindow window = openWindow((byte) 0, (byte) 0);
		// parent is the window the file browser was opened from.
		window.parent = from;
		FileBrowser browser = new FileBrowser(this, window, mode, kind);
		window.loader = browser;
		window.leftMenu = browser.request;
		browser.setResult(null);
	}

	/** The skin manager (AppSettings.buildPage), shown in the page window. */
	private void openSkins() {
		Page page = AppSettings.buildPage();
		page.setViewport(0, headerHeight, screenWidth, footerTop - headerHeight);
		page.setSize(contentWidth, footerTop - page.offsetY);
		page.revision++;
		CardWindow window = pageWindow(getWindow());
		window.pushCard(page);
		pushWindow(window);
	}

	/**
	 * A tool that keeps its soft keys in RequestContext (a stand-alone BookmarkPage sets
	 * sourceHandler/targetHandler) shows them on its window, but not over the inline text input's.
	 */
	private void syncCommands(CardWindow window) {
		RequestContext tool = tool(window);
		// Applies only to a stand-alone BookmarkPage with its own keys, and not while the inline
		// text input is open.
		if (tool instanceof BookmarkPage && tool.sourceHandler != null && !TextInput.get().isVisible()) {
			// The commands are updated only when they change, because this runs on every key and
			// paint.
			if (window.getLeftCommand() != tool.sourceHandler || window.getRightCommand() != tool.targetHandler) {
				window.updateCommands(tool.sourceHandler, tool.targetHandler);
			}
		}
	}

	/** The slot of the shortcut focused on the home page, else -1. */
	private int shortcutAt(Page page) {
		return page == null || !isHome(page) ? -1 : ShortcutStore.readIndex(page);
	}

	/** The first empty shortcut slot of the home page, else -1. */
	private int freeShortcut() {
		ShortcutStore store = ShortcutStore.getInstance();
		// At most 25 slots. An exception from getType ends the search with -1.
		for (int i = 0; i < 25; i++) {
			try {
				if (store.getType(i) == 2) {
					return i;
				}
			} catch (RuntimeException end) {
				return -1;
			}
		}
		return -1;
	}

	private static int editorIndex(Page page) {
		// fields[0] holds the names and fields[1] the values. Without a navIndex field, the result
		// is -1.
		String[][] fields = page.nodeIndex.collectAllNames();
		for (int i = 0; i < fields[0].length; i++) {
			if ("navIndex".equals(fields[0][i])) {
				return TextUtil.parseInt(fields[1][i]);
			}
		}
		return -1;
	}

	/** The shortcut editor (window mode 10 add, 11 edit): its form is stored and it closes. */
	private void saveShortcut(CardWindow window) {
		if (window == null || (window.mode != 10 && window.mode != 11)) {
			return;
		}
		// Mode 10 gives form 0 (add) and mode 11 gives form 1 (edit).
		int result = ShortcutStore.getInstance().saveForm(window.getPage(), window.mode - 10);
		// -1 and -2 are refusals, each with its own message. The editor stays open for another
		// try.
		if (result == -1) {
			showMessage(StringTable.get(32));
		} else if (result == -2) {
			showMessage(StringTable.get(299));
		} else {
			closeWindow(window);
			homeChanged();
		}
	}

	/** The shortcuts changed: the home page is laid out again. */
	void homeChanged() {
		Page home = mainWindow.getPage();
		if (home != null) {
			home.revision++;
		}
		// 6 is 2|4: page and input box.
		dirtyFlags |= 6;
		showHome();
	}

	/** The shortcut editor's menu: save, and delete when it edits one. */
	private Menu editorMenu(byte mode) {
		Menu menu = new Menu(3, 0, this);
		menu.addItem(StringTable.get(25), (byte) 82, null);
		if (mode == 11) {
			menu.addItem(StringTable.get(18), (byte) 66, null);
		}
		return menu;
	}

	/** Functions of the page shown: bookmark it, its shortcuts (home page), page info. */
	private Menu pageMenu(Page page) {
		Menu menu = new Menu(6, 0, this);
		if (webUrl(page).length() > 0) {
			menu.addItem(StringTable.get(10), (byte) 38, null);
		}
		int slot = shortcutAt(page);
		if (isHome(page)) {
			menu.addItem(StringTable.get(293), (byte) 86, null);
			if (slot >= 0 && ShortcutStore.getInstance().getType(slot) != 2) {
				menu.addItem(StringTable.get(294), (byte) 87, null);
				menu.addItem(StringTable.get(18), (byte) 66, null);
			}
		}
		menu.addItem(StringTable.get(0), (byte) 33, null);
		return menu;
	}

	/** Settings: key bindings, skins, files, the language. */
	private Menu settingsMenu() {
		Menu menu = new Menu(8, 0, this);
		menu.addItem(StringTable.get(52), (byte) 84, null);
		menu.addItem(StringTable.get(54), (byte) 83, null);
		menu.addItem(StringTable.get(373), (byte) 85, null);
		for (int i = 0; i < languages.length && i < 3; i++) {
			// Item code 58 - i, so the first language gets 58 (see case 56..58).
			menu.addItem(languages[i], (byte) (58 - i), null);
		}
		return menu;
	}

	/** A menu of this class, as a pop-up over window. */
	private void showMenu(CardWindow window, Menu menu) {
		if (window != null && window.getPage() != null) {
			window.drawCard(window.getPage(), -1, -1, menu);
		}
	}

	// ============================================================= dialogs

	/**
	 * A form whose values are remembered asks first (FormUtil wraps its URL as
	 * ext:cf:label`yes:`no:`choice + ext:cf: + URL): yes stores the values, then the form is sent.
	 */
	private void askFormMemory(Object[] request, Object[] call) {
		String url = (String) request[0];
		// The second "ext:cf:", searched from index 7, ends the label part. For example,
		// "ext:cf:Save?`yes:`no:`k" + "ext:cf:" + URL gives the parts [Save?, yes:, no:, k] and
		// the URL.
		int end = url.indexOf("ext:cf:", 7);
		String[] parts = TextUtil.split(url.substring(7, end), "`");
		// The request keeps only the form's own URL, so the later openRequest sends it.
		request[0] = url.substring(end + 7);
		formRequest = new Object[]{request, call, parts[parts.length - 1]};
		Alert ask = new Alert(null, parts[0], null, AlertType.CONFIRMATION);
		// FOREVER keeps the question up until it is answered.
		ask.setTimeout(Alert.FOREVER);
		ask.addCommand(yesCommand);
		ask.addCommand(noCommand);
		ask.setCommandListener(this);
		display.setCurrent(ask, this);
	}

	private Object[] formRequest;

	/**
	 * The address and text boxes, the form-memory question and the clipboard's "clear all?"
	 * question (dialogListener, an Alert whose only command is its dismiss command).
	 */
	public void commandAction(Command c, Displayable d) {
		// Mode 2 is the box from openText(text, next): its OK only copies the text back, and
		// nothing loads.
		if (d instanceof TextBox && textMode == 2) {
			if (c == okCommand && previous instanceof TextBox) {
				try {
					((TextBox) previous).setString(((TextBox) d).getString());
				} catch (IllegalArgumentException tooLong) {
				}
			}
			showPrevious();
		} else if (d instanceof TextBox) {
			String text = ((TextBox) d).getString();
			// The browser is shown first, so a load or a tip that follows shows over it.
			showMainScreen();
			if (c == okCommand && textMode == 1) {
				if (TextUtil.notEmpty(text)) {
					loadUrl(text, AppSettings.connectType, 0, textWindow);
				}
			} else if ((c == okCommand || c == copyCommand) && TextUtil.notEmpty(text)) {
				// The text is removed and then put first, so there are no duplicates and the
				// latest is at index 0.
				clipboard.removeElement(text);
				clipboard.insertElementAt(text, 0);
				showTip(StringTable.get(490));
			}
			textWindow = null;
		} else if (formRequest != null && (c == yesCommand || c == noCommand)) {
			Object[] pending = formRequest;
			// formRequest is cleared before use, so a second answer does nothing.
			formRequest = null;
			showMainScreen();
			Object[] request = (Object[]) pending[0];
			if (c == yesCommand) {
				FormUtil.updateEntries((Object[]) request[13], (String) pending[2]);
			}
			openRequest(request, (Object[]) pending[1]);
		} else if (d instanceof Alert && c != yesCommand && c != noCommand) {
			// Any command except cancel or back clears the clipboard.
			if (c.getCommandType() != Command.CANCEL && c.getCommandType() != Command.BACK) {
				clipboard.removeAllElements();
			}
			// Back to the clipboard list TextInput put under the question.
			TextInput.get().commandAction(new MenuItem("", (short) 603), d);
			Displayable list = display.getCurrent();
			// When the clipboard is empty, the list under the question is emptied too.
			if (clipboard.isEmpty() && list instanceof List) {
				((List) list).deleteAll();
			}
		}
	}

	public static void cinitclone() {
		// Sets every static to its start value. The static block runs this at class load.
		instance = null;
		screenWidth = screenHeight = 0;
		contentWidth = contentHeight = clientWidth = clientHeight = 0;
		headerHeight = titleBarHeight = footerTop = panelHeight = 0;
		toolbarHeight = 0;
		viewHeights = new int[2];
		topBars = new int[2];
		bottomBars = new int[2];
		maxItemWidth = sizeLimit = layoutStyle = menuState = shownFlag = 0;
		compactLayout = zoomEnabled = false;
		font = fontSize = 1;
		smallFont = 0;
		defaultFont = menuFont = 1;
		backgroundColor = 0xFFFFFF;
		panelColor = 0x2B96D7;
		loadingTextWidth = -1;
		loadingTextHeight = 0;
		spinnerFrame = 0;
		productId = "browser";
		frameworkId = "midp2";
		versionName = version = "1.0";
		deviceModel = "";
		platformLabel = "java";
		platformName = "";
		chCode = btCode = bmCode = pvCode = miCode = dnCode = "";
		productName = "browser";
		// This is languages[0], the entry that language index 0 picks.
		laCode = "vi";
		buildTag = "";
		buildName = "";
		userName = userId = sessionId = lastUrl = lastPath = "";
		languages = new String[]{"vi", "en", "zh"};
		defaultUrl = "";
		autoFlag = false;
		smsCount = telCount = 0;
		trafficBytes = 0L;
		clipboard = new Vector();
		// The visited pages: Menu (code 8) calls them history, ShortcutStore's editor bookmarkItems.
		history = bookmarkItems = new Vector();
		cacheTable = new Hashtable();
		imageCache = new Hashtable();
		valueCache = new Hashtable();
		stateFlags = 0;
	}

	public static void clears() {
		instance = null;
		viewHeights = topBars = bottomBars = null;
		productId = frameworkId = versionName = version = deviceModel = platformLabel = platformName = null;
		chCode = productName = laCode = btCode = bmCode = pvCode = miCode = dnCode = buildTag = buildName = null;
		userName = userId = sessionId = lastUrl = lastPath = null;
		languages = null;
		defaultUrl = null;
		clipboard = history = bookmarkItems = null;
		cacheTable = imageCache = valueCache = null;
		stateFlags = 0;
	}
}
