package app.cookie;

import b.Static;

import java.util.Hashtable;

import cn.uc.application.input.AppContext;

/**
 * One network load (a page request and its sub-requests): whether it still runs, the settings the
 * page sends with it (ucf type/value), its progress text; and the browser's per-URL use records
 * and load statistics that NaviManager reports to the navigation server.
 */
public class BufferConfig {
	/** Set by the loader; bit 1: the page's sub-resources load on (HtmlTagHandler). */
	public int flags;
	/** The search entry of the navigation data (NaviManager, /navi.dat). */
	public String defaultUrl;
	/** What the load was made for (the request), given to reload. */
	private Object owner;
	private boolean aborted;
	private Hashtable values;

	/** Largest body and most buffers a load may keep (set by DevicePlatform by device memory). */
	public static int maxBufferSize, maxBufferCount;
	/** Loads waiting to be counted; the settings reset it. */
	public static int pendingCount;
	/**
	 * Load statistics: [0..2] WAP time 1, time 3, count; [3..5] the same for mobile pages; [6]
	 * failed connections; [7..8] and [9..10] time and count of two custom measures.
	 */
	public static int[] statsGroups;
	/**
	 * Use counters by name, each an int[] {count, count last reported}: [0] pages, [1] feeds,
	 * [2] downloads, [3] csi, [4] shortcuts ("mynav", count packed with slot and type, see record).
	 */
	public static Object[] tables;

	static {
		Static.regClass(26);
		cinitclone();
	}

	public BufferConfig(Object owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return !aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/**
	 * After a cancel: again loads the request once more; otherwise the browser shows the page it had.
	 */
	public void reload(boolean again) {
		AppContext ctx = AppContext.getInstance();
		// Only an Object[] owner can be re-opened. Any other owner falls back to the main screen
		// even when again is set. aborted is cleared first so that isActive is true for the new
		// load.
		if (again && owner instanceof Object[]) {
			aborted = false;
			ctx.openRequest((Object[]) owner, null);
		} else {
			ctx.clearStatus();
			ctx.showMainScreen();
		}
	}

	/** Progress text of the load, shown in the status line. */
	public void setStatus(String text) {
		AppContext.getInstance().showStatus(text);
	}

	/** A setting the page sends with the load (<ucf type= value=>). */
	public void put(String type, String value) {
		if (values == null) {
			values = new Hashtable();
		}
		// A null value removes the setting, since a Hashtable takes no null values.
		if (value == null) {
			values.remove(type);
		} else {
			values.put(type, value);
		}
	}

	/**
	 * A shortcut was opened: its use count goes up in the shortcut table, packed with its slot
	 * (1-based) and type as NaviManager reads it ([1] count, [2] type, [3] slot).
	 */
	public static void record(String url, byte slot, byte type) {
		if (url == null) {
			return;
		}
		// Valid only between cinitclone and clears; after clears tables is null and this throws.
		Hashtable table = (Hashtable) tables[4];
		int[] counts = (int[]) table.get(url);
		if (counts == null) {
			// A new entry starts at {0, 0}. Only [0] is written here; [1], the count last
			// reported, is left to the reporting side.
			counts = new int[2];
			table.put(url, counts);
		}
		// The use count sits in bits 16-23, the type in bits 8-15 and the slot in bits 0-7. The
		// count stops at 127. For example, a third open of slot 3 with type 1 gives 0x030103.
		int count = ((counts[0] >> 16) & 0xff) + 1;
		counts[0] = (Math.min(count, 127) << 16) | ((type & 0xff) << 8) | (slot & 0xff);
	}

	/**
	 * The shortcut record of url when it was opened as a shortcut of type, else null (FormUtil
	 * opens such a URL directly for type 1, the pinned sites; guess).
	 */
	public static Object find(String url, int type) {
		int[] counts = url == null ? null : (int[]) ((Hashtable) tables[4]).get(url);
		// Compares the type byte (bits 8-15) of the packed word; the slot and count play no part.
		if (counts != null && (byte) (counts[0] >> 8) == type) {
			return counts;
		}
		return null;
	}

	/**
	 * The transcoding request of an ExtraProxy comment: {int[] {5}, page url, url list}, the form
	 * PageSession's request takes (kind 5).
	 */
	public static Object[] buildProxyRequest(String[] args) {
		// args must hold at least two entries: args[0] the page url, args[1] the url list.
		return new Object[]{new int[]{5}, args[0], args[1]};
	}

	public static void cinitclone() {
		maxBufferSize = 81920;
		maxBufferCount = 80;
		pendingCount = 0;
		// Eleven slots, matching the [0..10] layout above; the five tables match indices 0-4 of
		// tables.
		statsGroups = new int[11];
		tables = new Object[]{new Hashtable(), new Hashtable(), new Hashtable(), new Hashtable(), new Hashtable()};
	}

	public static void clears() {
		statsGroups = null;
		tables = null;
	}
}
