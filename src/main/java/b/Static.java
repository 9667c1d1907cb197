/*
 * Keeps a shared list of class indices and dispatches static resets by index. Each participating
 * class calls regClass with its own number from its static initializer and then runs its own
 * cinitclone, so the vector records indices in class-load order. cinitclones(n) and clears(n) map
 * the same number to the same class and call that class's cinitclone or clears. A number must stay
 * identical in the regClass call and in both switches, or a reset reaches the wrong class.
 */
package b;

import java.util.Vector;

import lib.Stack;

/**
 * Registry of classes whose static state can be re-initialised or cleared by index.
 */

public final class Static extends Stack {

	/**
	 * One vector for the whole program, filled by regClass from static initializers even before
	 * any Static instance exists; it holds boxed Integer indices, and Static itself only appends
	 * to it.
	 */
	private static Vector staticvector = new Vector();
	
	/**
	 * Every instance passes the same shared vector to Stack, so all instances are built over one
	 * list.
	 */
	public Static() {
		super(staticvector);
	}

	/**
	 * Appends i without checking for duplicates, so a class registered twice appears twice; for
	 * example KeypadMapper adds 0, IntentLauncher 1 and WebClient 17.
	 */
	public static void regClass(int i) {
		staticvector.addElement(new Integer(i));
	}

	/**
	 * Re-runs the static setup of class n; for example n = 17 calls WebClient.cinitclone, which
	 * reloads its string arrays and the ready flag.
	 */
	public final void cinitclones(int n) {
		switch(n) {
			case 0: core.KeypadMapper.cinitclone(); break;
			case 1: core.IntentLauncher.cinitclone(); break;
			case 2: b.cn.uc.io.InflateStream.cinitclone(); break;
			case 3: b.cn.uc.io.DecryptStream.cinitclone(); break;
			case 4: b.cn.uc.util.TextUtil.cinitclone(); break;
			case 5: b.cn.uc.util.CodeUtil.cinitclone(); break;
			case 6: browser.platform.DevicePlatform.cinitclone(); break;
			case 7: browser.platform.GraphicsContext.cinitclone(); break;
			case 8: browser.platform.PlatformSupport.cinitclone(); break;
			case 9: cn.uc.application.navi.NaviManager.cinitclone(); break;
			case 10: files.application.app.DownloadManager.cinitclone(); break;
			case 11: files.application.app.FileBrowser.cinitclone(); break;
			case 12: files.application.app.ListCanvas.cinitclone(); break;
			case 13: files.application.app.AppSettings.cinitclone(); break;
			case 14: files.application.app.StringTable.cinitclone(); break;
			case 15: files.application.app.ShortcutStore.cinitclone(); break;
			case 16: files.application.app.PhotoCapture.cinitclone(); break;
			case 17: files.application.app.WebClient.cinitclone(); break;
			case 18: cn.uc.application.input.Menu.cinitclone(); break;
			case 19: cn.uc.application.input.TextInput.cinitclone(); break;
			case 20: cn.uc.application.input.AppContext.cinitclone(); break;
			case 21: cn.uc.application.input.CardWindow.cinitclone(); break;
			case 22: b.cn.uc.application.input.LinkAction.cinitclone(); break;
			case 23: app.bookmark.BookmarkPage.cinitclone(); break;
			case 24: app.bookmark.SelectionController.cinitclone(); break;
			case 25: app.cookie.CookieManager.cinitclone(); break;
			case 26: app.cookie.BufferConfig.cinitclone(); break;
			case 27: app.cookie.CachedHttpConnection.cinitclone(); break;
			case 28: app.html.PageSession.cinitclone(); break;
			case 29: app.html.CardPage.cinitclone(); break;
			case 30: app.html.PageEncoder.cinitclone(); break;
			case 31: app.html.WmlRenderer.cinitclone(); break;
			case 32: app.html.ResourceLoader.cinitclone(); break;
			case 33: app.html.Page.cinitclone(); break;
			case 34: app.html.FormUtil.cinitclone(); break;
			case 35: app.html.HtmlTagHandler.cinitclone(); break;
			// Numbers outside 0 to 35 are ignored silently rather than raising an error.
			default: break;
		}
	}
	
	/**
	 * Releases the static state of class n, with the same numbering as cinitclones; for example n
	 * = 0 sets KeypadMapper's table to null, and a later cinitclones(0) rebuilds it.
	 */
	public final void clears(int n) {
		switch(n) {
			case 0: core.KeypadMapper.clears(); break;
			case 1: core.IntentLauncher.clears(); break;
			case 2: b.cn.uc.io.InflateStream.clears(); break;
			case 3: b.cn.uc.io.DecryptStream.clears(); break;
			case 4: b.cn.uc.util.TextUtil.clears(); break;
			case 5: b.cn.uc.util.CodeUtil.clears(); break;
			case 6: browser.platform.DevicePlatform.clears(); break;
			case 7: browser.platform.GraphicsContext.clears(); break;
			case 8: browser.platform.PlatformSupport.clears(); break;
			case 9: cn.uc.application.navi.NaviManager.clears(); break;
			case 10: files.application.app.DownloadManager.clears(); break;
			case 11: files.application.app.FileBrowser.clears(); break;
			case 12: files.application.app.ListCanvas.clears(); break;
			case 13: files.application.app.AppSettings.clears(); break;
			case 14: files.application.app.StringTable.clears(); break;
			case 15: files.application.app.ShortcutStore.clears(); break;
			case 16: files.application.app.PhotoCapture.clears(); break;
			case 17: files.application.app.WebClient.clears(); break;
			case 18: cn.uc.application.input.Menu.clears(); break;
			case 19: cn.uc.application.input.TextInput.clears(); break;
			case 20: cn.uc.application.input.AppContext.clears(); break;
			case 21: cn.uc.application.input.CardWindow.clears(); break;
			case 22: b.cn.uc.application.input.LinkAction.clears(); break;
			case 23: app.bookmark.BookmarkPage.clears(); break;
			case 24: app.bookmark.SelectionController.clears(); break;
			case 25: app.cookie.CookieManager.clears(); break;
			case 26: app.cookie.BufferConfig.clears(); break;
			case 27: app.cookie.CachedHttpConnection.clears(); break;
			case 28: app.html.PageSession.clears(); break;
			case 29: app.html.CardPage.clears(); break;
			case 30: app.html.PageEncoder.clears(); break;
			case 31: app.html.WmlRenderer.clears(); break;
			case 32: app.html.ResourceLoader.clears(); break;
			case 33: app.html.Page.clears(); break;
			case 34: app.html.FormUtil.clears(); break;
			case 35: app.html.HtmlTagHandler.clears(); break;
			default: break;
		}
	}
	
}
