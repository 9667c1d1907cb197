package app.html;

import b.Static;

import java.util.Vector;

/**
 * The sub-requests of one page load, run in order on a thread of their own: an image's bytes go
 * into the page's valueBytes slot the parser reserved for it (the layout sizes and paints it
 * from there); an ad, which needs the vendor's server, only wakes the parser waiting for it.
 */
public final class ResourceLoader implements Runnable {
	private PageSession session;
	private Page page;
	/** Each { int[]{kind[, index]}, url or ad text, parser }. */
	private Vector queue;
	private Thread thread;
	private boolean stopped;
	private boolean busy;
	/** The thread has ended; a later request starts another. */
	private boolean done;

	/** The loaders whose page still fetches images. */
	private static Vector running;

	static {
		Static.regClass(32);
		cinitclone();
	}

	ResourceLoader(PageSession session, Page page) {
		this.session = session;
		this.page = page;
		this.queue = new Vector();
	}

	/**
	 * Queues a sub-request of the parser; the thread starts with the first one. A parser waiting
	 * for an ad holds its own lock while it asks, so it is woken from the loader's thread only,
	 * even when the loader was stopped.
	 */
	final synchronized void add(Object[] sub, Object parser) {
		queue.addElement(new Object[] { sub[0], sub[1], parser });
		// Starts a thread on the first request, or once the last thread has ended; otherwise
		// notifyAll wakes the thread already waiting.
		if (thread == null || done) {
			done = false;
			// A stopped loader still runs a thread, which only wakes the queued parsers, but it
			// stays out of running.
			if (!stopped) {
				running.addElement(this);
			}
			thread = new Thread(this);
			thread.start();
		}
		notifyAll();
	}

	public final void run() {
		while (true) {
			Object[] item;
			synchronized (this) {
				while (queue.isEmpty() && !stopped) {
					busy = false;
					notifyAll();
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (stopped) {
					break;
				}
				busy = true;
				item = (Object[]) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			int[] kind = (int[]) item[0];
			// Only an image kind with an index loads; other items wake their parser, and image
			// items wake nobody.
			if (kind[0] == 1 && kind.length > 1) {
				loadImage(kind[1], (String) item[1]);
			} else {
				wake(item[2]);
			}
		}
		Object[] left;
		// Leftovers are woken only after this lock is let go: a parser calls add while holding its
		// own lock, so the reverse order could deadlock.
		synchronized (this) {
			left = new Object[queue.size()];
			queue.copyInto(left);
			queue.removeAllElements();
			busy = false;
			done = true;
			notifyAll();
		}
		running.removeElement(this);
		// A parser still waiting for an ad is let go.
		for (int i = 0; i < left.length; i++) {
			wake(((Object[]) left[i])[2]);
		}
	}

	private void loadImage(int index, String url) {
		// A failed fetch leaves the slot unchanged, and an empty content type counts as an image.
		try {
			Object[] response = PageSession.fetch(url, "GET", null, null, session.currentUrl);
			String type = (String) response[1];
			if ((type.length() == 0 || type.startsWith("image/")) && index >= 0 && index < page.valueBytes.size()) {
				page.valueBytes.setElementAt(response[3], index);
			}
		} catch (Throwable t) {
		}
	}

	private static void wake(Object parser) {
		if (parser != null) {
			synchronized (parser) {
				parser.notifyAll();
			}
		}
	}

	/** Waits until every queued request has been handled, at most ms milliseconds. */
	final synchronized void waitDone(long ms) {
		long end = System.currentTimeMillis() + ms;
		long left;
		// left is recomputed each pass, so wake-ups never stretch the total wait.
		while ((busy || !queue.isEmpty()) && !stopped && (left = end - System.currentTimeMillis()) > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
			}
		}
	}

	final synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	/** Stops every loader but keep. */
	static void stopOthers(ResourceLoader keep) {
		ResourceLoader[] all;
		synchronized (running) {
			all = new ResourceLoader[running.size()];
			running.copyInto(all);
		}
		for (int i = 0; i < all.length; i++) {
			if (all[i] != keep) {
				all[i].stop();
			}
		}
	}

	public static void cinitclone() {
		running = new Vector();
	}

	public static void clears() {
		running = null;
	}
}
