package browser.cn.uc.dom.request;

import app.html.PageSession;
import b.cn.uc.util.TextUtil;
import cn.uc.application.input.AppContext;

/**
 * Runs the browser's page loads: one at a time, each a PageSession on its own thread. It also
 * names the browser in the User-Agent header.
 */
public final class RequestManager {
	private static RequestManager instance;

	/** The load running, or null. */
	private PageSession current;

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/** True while a page is being fetched and parsed; the page hides its focus ring meanwhile. */
	public boolean isLoading() {
		// Read once into a local, because stop() or finished() on another thread may set current
		// to null between the null check and the call.
		PageSession session = current;
		return session != null && session.isActive();
	}

	public String getAgentName() {
		return TextUtil.isEmpty(AppContext.productName) ? "browser" : AppContext.productName;
	}

	public String getAgentVersion() {
		return TextUtil.isEmpty(AppContext.versionName) ? "1.0" : AppContext.versionName;
	}

	/**
	 * Loads request (the Object[14] FormUtil builds) for origin (FormUtil.wrapItem: window, page
	 * shown, mode, page to fill). A load still running is stopped first.
	 */
	public synchronized PageSession load(Object[] request, Object[] origin) {
		// The old session is cancelled before the new one is stored, so this manager never has two
		// loads running.
		stop();
		current = new PageSession(request, origin);
		current.start();
		return current;
	}

	/** Stops the running load; its page is not shown. */
	public synchronized void stop() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}

	/** A load ended (shown, failed or stopped). */
	public synchronized void finished(PageSession session) {
		// A session that ends after a newer load has started must not clear the newer one.
		if (current == session) {
			current = null;
		}
	}
}
