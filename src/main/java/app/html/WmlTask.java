package app.html;

/**
 * One WML task bound to an event of a card (ontimer, onenterforward, onenterbackward) or of an
 * onevent element. WmlRenderer collects them in its events list.
 */
public final class WmlTask {

	/** The event name, e.g. "ontimer". */
	public String event;
	/** The page's form block that holds the task's request (from Page.addRef). */
	public int handle;
	/** 1 = a refresh task: its setvar elements set the variables at once. */
	public int mode;

	/**
	 * Only the event is set; handle and mode stay 0 until they are assigned.
	 */
	public WmlTask(String event) {
		this.event = event;
	}
}
