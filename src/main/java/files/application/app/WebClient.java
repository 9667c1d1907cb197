/*
 * Drives the MIDlet lifecycle for the reader application. The first startApp builds the
 * KeypadMapper and clears the "INT" store. Then invokeNativePage loads settings, creates the
 * AppContext reader and a ProgressScreen and opens content, after which invokePageLoader always
 * runs. Later startApp calls after pauseApp choose which screen to show again, and destroyApp
 * shuts the reader down. The static fields are filled by the static initializer before any
 * instance exists.
 */
package files.application.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import cn.uc.application.input.AppContext;
import cn.uc.application.input.ProgressScreen;
import cn.uc.application.navi.NaviManager;
import core.KeypadMapper;
import browser.platform.DevicePlatform;

/**
 * Main application handler
 */

public class WebClient extends MIDlet {

	public Display display;
	
	private boolean paused, firstStart;
	public boolean restoreLast, autoNext;
	public boolean progressDone;
	
	public static AppContext reader;
	public ProgressScreen readerMenu;
	public static WebClient instance;
	/**
	 * True only when StringTable.load accepted the bundled resource; otherwise invokeNativePage
	 * quits the application.
	 */
	private static boolean ready;
	
	public static KeypadMapper engine;
	
	public static String errorReportUrl;
	public static String[] nextLabels;
	public static String[] siteNames, siteUrls;
	
	static {b.Static.regClass(17); cinitclone();}
	
	public WebClient() {
		super();
		display = Display.getDisplay(this);
		paused = false;
		firstStart = true;
		readerMenu = null;
		restoreLast = false;
		autoNext = false;
		instance = this;
	}
	
	public void startApp() {
		if (firstStart) {
			firstStart = false;
			if (engine == null) {
				engine = new KeypadMapper(this);
			}
			core.IntentLauncher.updateScroll();
			// The finally block runs invokePageLoader even after an exception or an early return
			// from invokeNativePage; it does nothing when reader was never created.
			try { invokeNativePage(); } 
			finally { invokePageLoader(); }
		}
		else if (paused) {
			// A visible ProgressScreen is replaced by reader, since it is not restored to.
			if (restoreLast) {
				// A readerMenu with screenType 1 takes priority; failing that, the current
				// displayable is kept, and reader is shown when nothing is current.
				if ((readerMenu != null) && (readerMenu.screenType == 1))
					display.setCurrent(readerMenu);
				else if ((display.getCurrent() != null) && !(display.getCurrent() instanceof ProgressScreen))
					display.setCurrent(display.getCurrent());
				else 
					display.setCurrent(reader);
			}
			else if (readerMenu != null) {
				display.setCurrent(readerMenu);
			}
			paused = false;
		}
		else {
			display.setCurrent(reader);
		}
	}
	
	public void pauseApp() {
		paused = true;
	}
	
	public void destroyApp(boolean cond) {
		if (reader != null) {
			reader.shutdown();
		}
	}
	
	private void invokeNativePage() {
		try {
			if (display == null) {
				display = Display.getDisplay(this);
			}
			if (!ready) {
				notifyDestroyed();
				return;
			}
			DevicePlatform.getInstance();
			b.cn.uc.util.TextUtil.init();
			reader = new AppContext(this);
			boolean reset;
			// reset is true when stored settings could not be loaded, and it feeds into the second
			// argument of open below.
			b.cn.uc.util.TextUtil.applyFlag(reset = !AppSettings.loadSettings());
			// If no slot is found for the stored mode, the application exits before any screen is
			// set.
			if (reader.findSlot(AppSettings.mode, 5) < 0) {
				notifyDestroyed();
				return;
			}
			readerMenu = new ProgressScreen(this);
			// The same flag value is stored in readerMenu.ready, autoNext and sw.
			boolean sw = readerMenu.ready = autoNext = b.cn.uc.util.TextUtil.applyFlag(AppContext.autoFlag);
			display.setCurrent(readerMenu);
			readerMenu.setStatus(1);
			reader.start();
			// The second argument is true when settings were reset, when the auto flag is on, or
			// when the two default URLs differ.
			reader.open(sw, reset || sw || 
						!NaviManager.defaultUrl.equals(AppContext.defaultUrl));
		} catch (Throwable unsolved) {
			display.setCurrent(reader);
		}
	}
	
	private void invokePageLoader() {
		if (reader != null) {
			reader.getWindow().getPage().revision++;
			reader.dispose();
		}
	}
	
	public static void cinitclone() {
		reader = null;
		instance = null;
		// ready depends on reading "/uc.bin" from the application jar at class load, before the
		// constructor runs.
		ready = StringTable.load(StringTable.class.getResourceAsStream("/uc.bin"));
   		errorReportUrl = "http://report.example/s?e=g_vn&qd=client_err&q=";
   		nextLabels = new String[] { 
					"Ti\u1EBFp theo", "[Trang sau]",
					"Trang ti\u1ebfp theo", "[Trang k\u1ebf]",
					"Ch\u01b0\u01a1ng ti\u1ebfp|", ">>Ch\u01b0\u01a1ng sau", ">>Ch\u01b0\u01a1ng k\u1ebf|",
					"\u0110o\u1EA1n ti\u1ebFp", "[\u0110o\u1EA1n sau]",
					"[->>]", ">>", "[>>]", ">", "[>]", "\u0110o\u1EA1n k\u1ebf",
					"[Nhi\u1EC1u h\u01A1n]",
					"Ti\u1EBfp theo", "[Ti\u1EBFp theo]", "Ph\u1EA7n ti\u1eBFp theo", "[Ph\u1EA7n sau]",
					"Next", "NEXT", "next", 
					"More", "MORE", "more", 
					"Next>", "NEXT>", "next>", 
					"Next>>", "NEXT>>", "next>>", 
					"Next part", "Next Part", "NEXT PART", "next part", 
					"See more", "See More", "SEE MORE", "see more", 
					"Next page", "Next Page", "NEXT PAGE", "next page",
					"Next topic", "Next Topic", "NEXT TOPIC", "next topic", 
					"Last", "LAST", "last",  
					"Last topic", "Last Topic", "LAST TOPIC", "last topic"
				};
   		siteNames = new String[] {
					"Website ch\u00EDnh th\u1EE9c", 
					"Di\u1EC5n \u0111\u00E0n ch\u00EDnh th\u1EE9c"
				};
   		siteUrls = new String[] {
					"wap.example",
					"http://forum.example"
				};
  }
	
	/**
	 * Unlike cinitclone, this also drops engine, so the next first start creates a new
	 * KeypadMapper.
	 */
	public static void clears() {
		reader = null;
		instance = null;
		ready = false;
		engine = null;
		errorReportUrl = null;
		nextLabels = null;
		siteNames = null;
		siteUrls = null;
   	}
	
}
