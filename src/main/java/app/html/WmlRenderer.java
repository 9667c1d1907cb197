/*
 * Turns a WML byte stream into page content, driven by parser callbacks that arrive as integer tag
 * keys through onStartTag, onEndTag, onText and handleComment. Only the card whose id matches the
 * requested url (or every card when url is null) is active, and most handlers do nothing outside
 * it or a template. Anchors, do and onevent open a placeholder data handle in anchorHandle, and
 * nested go, prev, postfield and setvar fill it or attach records to it. Select and option state
 * is collected in fields and written to Page.cacheTable when the select closes. The static
 * stylesheet is built by the first constructor, the tag arrays are set at class load, and load
 * then starts parsing.
 */
package app.html;

import b.Static;
import files.application.app.AppSettings;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.navi.NaviManager;
import app.cookie.BufferConfig;
import browser.platform.DevicePlatform;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class WmlRenderer extends ElementBase {

	// card index
	private int cardIndex = -1;
	// timer
	public long timerValue = -1L;
	/**
	 * Counter that numbers options without a value attribute; reset to 0 when a select ends, so
	 * the first valueless option in each select gets "1".
	 */
	private int readOnly = 0;

	// lowest numbered link text seen so far
	private int inputCount = 999;

	// anchor only hold text and others
	private byte[] anchorBytes = null;
	private boolean hasAnchor = false;
	private String anchorText = null;
	/**
	 * Handle from page.addData for the open anchor, do or onevent; the end-tag handlers reset it
	 * to 0, while some attach steps check for -1 instead.
	 */
	private int anchorHandle = 0;

	// requested card id, null for all cards
	private String url = null;
	/**
	 * Non-null only between template start and end; it lets do, go, postfield and setvar work
	 * outside the active card.
	 */
	private Object p_div = null;
	private WmlTask anchorTask = null;
	private Hashtable fieldKeys = null;
	private Hashtable inputValues = null;
	public Vector events = null;
	private boolean hasSelect = false;
	private String selectName = null;
	private String selectValue = null;
	private String recKey = null;
	private String recValue = null;
	private boolean multiSel = false;
	private Vector offers = null;
	private boolean hasOffer = false;
	private String stxtValue = null;
	private String stxtCode = null;
	private String stxtUrl = null;
	private WmlTask sopt = null;
	private boolean hasGo = false;
	private String goKeys = null;

	
	/**
	 * Per-paragraph limit on text chunks before a br splits the paragraph; stays at
	 * Integer.MAX_VALUE until a card starts.
	 */
	private int currentPageI = Integer.MAX_VALUE;
	/**
	 * One int[1] counter per open p element; the top counter counts text chunks and pushCard
	 * resets it.
	 */
	private Stack pageStack = null;

	/**
	 * Shared by every instance and built only while null, so setting changes reach it only after
	 * cinitclone or clears resets it.
	 */
	private static StyleSheet css = null;
	private static int[] skipTags = null;
	private static int[] stopTags = null;
	/**
	 * Counts ad comments handled, capped by NaviManager.csiMaxAd.
	 */
	private byte ucadCount = 0;

	public WmlRenderer(Page p, BufferConfig bC, ResourceLoader loader, PageSession sessn) {
		super(p, bC, loader, sessn);
		// Link and card colours come from two settings written in hex, so 0xff0000 becomes
		// "#ff0000".
		if (WmlRenderer.css == null) {
		WmlRenderer.css = new StyleSheet();
		StringBuffer buf = new StringBuffer();
		buf.append("*{line-height:1.2}");
		buf.append("p {margin: 5px 0px}");
		buf.append("strong, b {font-weight:bold}");
		buf.append("u {text-decoration:underline}");
		buf.append("input,select,textarea {margin:2px 1px}");
		buf.append("card {color:#");
		buf.append(Integer.toHexString(AppSettings.settingsValues[141]));
		buf.append("}");
		buf.append("a {color:#");
		buf.append(Integer.toHexString(AppSettings.settingsValues[142]));
		buf.append("}");
		WmlRenderer.css = new StyleSheet();
		WmlRenderer.css.parse(null, buf.toString(), 0);
		}
	}

	/**
	 * Dispatches on the integer key in pos, not the tag string; keys with no case are ignored.
	 */
	public final void onStartTag(String tag, int pos) {
		// The case values appear to be String.hashCode() of the lowercase tag names given in the
		// trailing comments (3304 is "go", 97 is "a"), so a new tag needs its hash added here and,
		// if it must close, in onEndTag.
		switch (pos) {
			// Inside the active card this opens an anchor with an "ext:" placeholder that a nested
			// go or prev later rewrites through replaceData; the matching end case flushes its
			// text.
			case -1413299531: {
				if (this.cardIndex != -1) {
					// begin anchor
					hasAnchor = true;
					anchorHandle = page.addData(TextUtil.toBytes("ext:"), 0, 0, null, null);
				}
				break;
			}
			case -891980137: {// strong
				break;
			}
			case -1321546630: {// template
				// Any non-null object marks being inside a template.
				p_div = new Object();
				break;
			}
			case 3046160: {// card
				// A card defines at most three events, one per attribute checked below, so the
				// array needs three slots.
				WmlTask tasks[] = new WmlTask[3];
				byte clsCt = 0;

				String evt, uri;
				if (TextUtil.notEmpty(evt = attr("ontimer"))) {
					tasks[clsCt] = new WmlTask("ontimer");
					uri = CodeUtil.resolvePath(page.urlInfo, evt);
					int handle = page.addData(TextUtil.toBytes(uri), 0, 0, TextUtil.toBytes(document.encoding), null);
					tasks[clsCt].handle = handle;
					clsCt++;
				}
				if (TextUtil.notEmpty(evt = attr("onenterforward"))) {
					tasks[clsCt] = new WmlTask("onenterforward");
					uri = CodeUtil.resolvePath(page.urlInfo, evt);
					int handle = page.addData(TextUtil.toBytes(uri), 0, -1, TextUtil.toBytes(document.encoding), null);
					tasks[clsCt].handle = handle;
					clsCt++;
				}
				if (TextUtil.notEmpty(evt = attr("onenterbackward"))) {
					tasks[clsCt] = new WmlTask("onenterbackward");
					uri = CodeUtil.resolvePath(page.urlInfo, evt);
					int handle = page.addData(TextUtil.toBytes(uri), 0, -1, TextUtil.toBytes(document.encoding), null);
					tasks[clsCt].handle = handle;
					clsCt++;
				}

				String u = attr("id");
				String title = attr("title");

				// activate the requested card
				if (this.url == null || this.url.equals(u)) {
					this.cardIndex = 1;
				}
				// The title is set for every card, active or not.
				page.setTitle(title);
				// addEvent drops the tasks of an inactive card because it checks cardIndex.
				for (int i = 0; i < tasks.length; i++) {
					if (tasks[i] != null) {
						addEvent(tasks[i]);
					}
					tasks[i] = null;
				}
				// compute max page

				int wchar = TextUtil.charWidth(page.encoding);
				// Example: viewWidth 240 with a char width of 8 gives 30, and the shift doubles it
				// to a limit of 60.
				currentPageI = page.viewWidth / wchar;
				currentPageI <<= 1;
				break;
			}
			case 3211: {// do
				if (depth() <= 0) {
					break;
				}

				if (cardIndex != -1 || p_div != null) {
					String target, method;
					target = null;
					method = attr("type");
					// The label attribute names the key when present; otherwise the type is used,
					// e.g. type "accept" with no label gives goKeys "accept".
					if (hasAttr("label")) {
						target = attr("label");
					}
					if (target == null) {
						target = method;
					}
					hasGo = true;
					goKeys = target;
					// The placeholder is "ext:refresh" for a refresh type and "ext:" otherwise; a
					// nested go can overwrite it.
					target = "ext:";

					if ("refresh".equals(method)) {
						target = "ext:refresh";
					}
					anchorHandle = page.addData(TextUtil.toBytes(target), 0, 0, null, null);
				}
				break;
			}
			case 3304: {// go
				// Rewrites the current placeholder with the resolved href, a type of 1 for post
				// and 0 for any other method, and a charset that defaults to the document
				// encoding.
				if (cardIndex != -1 || p_div != null || hasAnchor) {
					if (depth() > 0) {
						String href = attr("href");
						String uri = CodeUtil.resolveUrl(page.urlInfo, page.baseUrl, href);
						String method = attr("method");
						String charset = attr("accept-charset");
						if (TextUtil.isEmpty(charset)) {
							charset = document.encoding;
						}
						byte type = (byte) ("post".equalsIgnoreCase(method) ? 1 : 0);
						byte[] uriBytes = TextUtil.toBytes(uri);
						byte[] charsetBytes = TextUtil.toBytes(charset);
						TextUtil.toBytes(null);
						page.replaceData(uriBytes, type, charsetBytes, anchorHandle);
					}
				}
				break;
			}
			case 3152: {// br
				if (cardIndex == -1) {
					break;
				}
				// flushAnchor itself returns unless an anchor is open, so this only emits pending
				// anchor text before the line end.
				if (anchorHandle != -1) {// flush start a
					flushAnchor();
				}
				page.pushEnd();
				// check page limit
				boolean over = (pageStack == null || pageStack.empty() ? false : ((int[]) pageStack.peek())[0] >= currentPageI);
				if (over) {
					page.popNode();
					pushCard();
				}
				break;
			}
			case 1085444827: {// refresh
				// Switches the open onevent task to mode 1, so later setvar values go straight
				// into Page.cacheTable.
				markEventSelected();
				break;
			}
			case 3338: {// hr
				page.applyCommand(node);
				page.addRule();
				break;
			}
			case 2009099354: {// postfield
				if (depth() <= 0) {
					break;
				}
				if (cardIndex == -1 && p_div == null) {
					break;
				}
				String name = attr("name");
				String value = attr("value");
				value = FormUtil.expandVars(value, 2, 0);

				// set variable value
				if (anchorHandle != -1) {
					// Postfields attach only to an open handle; without one the name and value are
					// dropped.
					page.addGroupRecord(TextUtil.toBytes(name), null, TextUtil.toBytes(value), anchorHandle);
				}
				break;
			}
			case 100358090: {// input

				if (cardIndex == -1) {
					break;
				}
				if (depth() <= 0) {
					break;
				}

				boolean disabled = false;
				// Falls back to 8192 when maxlength is missing or empty; a present value is used
				// as parsed.
				int len = 8192;
				String name = attr("name");
				String value = attr("value");
				String type = attr("type");
				String disabledText = attr("disabled");

				if ("true".equals(disabledText)) {
					disabled = true;
				}

				if (TextUtil.notEmpty(attr("maxlength"))) {
					len = TextUtil.parseInt(attr("maxlength"));
				}

				int easyInput = 0;
				String format = attr("format");
				// A format containing 'N' selects input mode 2 except on platform 3; a password
				// type then overrides it with 3.
				if (!DevicePlatform.isPlatform3() && TextUtil.notEmpty(format) && format.indexOf('N') != -1) {
					easyInput = 2;
				}

				// resolve variable location
				String text = FormUtil.expandVars(value, 1, 0);
				if (TextUtil.notEmpty(text)) {
					value = text;
				}
				if (TextUtil.isEmpty(value)) {
					value = TextUtil.nullToEmpty((String) Page.cacheTable.get(name));
				}
				if ("password".equals(type)) {
					easyInput = 3;
				}

				// field Id

				if (page.nodeIndex.urlHash == 0) {
					page.nodeIndex.urlHash = FormUtil.hashPath(page.url);
				}
				String tmpid = FormUtil.lookupString(page.nodeIndex.urlHash, name);
				if (TextUtil.notEmpty(tmpid)) {
					value = tmpid;
				}
				page.applyCommand(node);
				page.addTextRegion(anchorHandle, name, null, value, null, page.encoding, 1, len, -1, 1, easyInput, disabled);
				// put to field map
				putCardParam(name, value);

				break;
			}
			case -1320208357: {// onevent
				if (cardIndex == -1) {
					break;
				}
				String name = attr("type");
				if (name == null || name.length() == 0) {
					break;
				}

				// Opens a placeholder handle and a task; the task is only registered at the
				// onevent end when the handle is still non-zero.
				anchorHandle = page.addData(TextUtil.toBytes("ext:"), 0, 0, null, null);
				anchorTask = new WmlTask(name);

				break;
			}
			case 97: {// a
				if (cardIndex == -1) {
					break;
				}
				String url = attr("href");
				if (TextUtil.isEmpty(url)) {
					break;
				}

				url = CodeUtil.resolveUrl(page.urlInfo, page.baseUrl, url);

				// Opens a link node that the matching end tag closes; the link bytes are kept so
				// onText can pick a best link.
				page.addFallback(url, attr("confirm"));
				anchorBytes = page.getLastBytes();
				break;
			}
			case 104387: {// img
				if (cardIndex == -1 || depth() <= 0) {
					break;
				}
				String src = attr("src");
				if (TextUtil.isEmpty(src)) {
					break;
				}
				String imgUrl = CodeUtil.resolvePath(page.urlInfo, src);
				String fullUrl = CodeUtil.applyBase(page.baseUrl, imgUrl);
				TextUtil.parseInt(attr("width"));
				TextUtil.parseInt(attr("height"));
				String alt = FormUtil.expandVars(attr("alt"), 1, 0);
				if (AppSettings.loadMode == 0) {
					TextUtil.fontHeight(AppContext.font);
					TextUtil.charWidth(AppContext.font);
					if (TextUtil.notEmpty(alt)) {
						TextUtil.measure(AppContext.font, alt);
					}
				}
				int imageId;
				// Three layouts: inside an open handle the image is embedded into it, inside a
				// link it becomes an anchor of that link, and otherwise it gets its own node that
				// is closed at once.
				if (anchorHandle != 0) {
					byte[] flags = new byte[1];
					page.applyCommand(node);
					imageId = page.addEmbed(anchorHandle, flags, null, TextUtil.toBytes(fullUrl), TextUtil.toBytes(alt), 0, 0, false);
				} else if (anchorBytes != null) {
					page.applyCommand(node);
					imageId = page.addAnchor(TextUtil.toBytes(fullUrl), TextUtil.toBytes(alt), null);
				} else {
					page.addFallback("img", null);
					page.applyCommand(node);
					imageId = page.addAnchor(TextUtil.toBytes(fullUrl), TextUtil.toBytes(alt), null);
					page.closeNode();
				}
				// Requests the image through the session with the image id and its unbased path,
				// this renderer being passed as the callback.
				session.request(new Object[] { new int[] { 1, imageId }, imgUrl }, this, true);
				break;
			}
			case -906021636: {// select
				beginSelect();
				break;
			}
			case 112: {// p
				page.applyCommand(node);
				page.refresh();

				if (pageStack == null) {
					pageStack = new Stack();
				}
				// Each paragraph gets its own counter, which pushCard then clears.
				pageStack.push(new int[] { 0 });
				pushCard();
				break;
			}
			case -1010136971: {// option
				if (cardIndex == -1) {
					break;
				}
				String opuri = "";

				if (TextUtil.notEmpty(this.attr("onpick"))) {
					opuri = CodeUtil.resolveUrl(page.urlInfo, page.baseUrl, this.attr("onpick"));
				}
				String value = attr("value");
				// Valueless options get the running number, so the first is "1" and the second
				// "2".
				if (TextUtil.isEmpty(value)) {
					this.readOnly++;
					value = String.valueOf(this.readOnly);
				}
				value = FormUtil.expandVars(value, 1, 0);
				
				// Option details are kept only inside a select; the option text arrives later
				// through onText into stxtCode.
				if (hasSelect) {
					hasOffer = true;
					stxtValue = value;
					stxtUrl = opuri;
				}
				break;
			}
			case -905767035: {// setvar
				setVariable();
				break;
			}
			case 110364485: {// timer
				parseTimer();
				break;
			}
			case 3449395: {// prev
				sendBackRequest();
				break;
			}
			case 3198432: {// head
				break;
			}
			case 98: {// b
				break;
			}
		}
	}

	/**
	 * Mirrors onStartTag keys; most cases only close state opened at the start tag.
	 */
	public final void onEndTag(String tag, int pos) {
		switch (pos) {
			case 1085444827: {// refresh
				break;
			}
			case -1413299531: {// end a
				if (this.cardIndex == -1) {
					break;
				}
				// Text must be flushed before the handle is reset, since flushAnchor writes to it.
				if (!hasAnchor) {
					break;
				}
				flushAnchor();
				hasAnchor = false;
				anchorHandle = 0;
				break;
			}
			case -1320208357: {// onevent
				if (this.cardIndex == -1) {
					break;
				}

				if (anchorTask != null) {
					// An onevent inside an option is kept in sopt for that option; elsewhere it
					// becomes a card event when a handle was opened.
					if (hasOffer) {
						anchorTask.handle = anchorHandle;
						sopt = anchorTask;
					} else if (anchorHandle != 0) {
						anchorTask.handle = anchorHandle;
						anchorHandle = 0;
						addEvent(anchorTask);
					}
					anchorTask = null;
				}
				break;
			}
			case -1010136971: {// option
				if (this.cardIndex == -1) {
					break;
				}
				if (stxtCode == null) {
					stxtCode = "";
				}
				boolean selected = false;

				if (hasOffer) {
					int size = offers.size();
					// A single select marks the option whose value equals the select value;
					// otherwise an option is marked when its 1-based position equals ivalue.
					// Example: with two offers stored, ivalue "3" selects this third option and,
					// if no select value was set, adopts its value.
					if (!multiSel && stxtValue != null && stxtValue.equals(selectValue)) {
						selected = true;
					}
					else if (Integer.toString(size + 1).equals(recValue)) {
						selected = true;
						if (TextUtil.isEmpty(selectValue)) {
							selectValue = stxtValue;
						}
					}

					// will releate to onpick event
					Object opt[] = new Object[] { stxtCode, TextUtil.toBytes(stxtValue), stxtUrl, sopt };

					offers.addElement(opt);

					hasOffer = false;
				}

				page.addScript(anchorHandle, TextUtil.toBytes(stxtCode), TextUtil.toBytes(stxtValue), TextUtil.toBytes(stxtUrl), selected);
				stxtCode = null;
				stxtValue = null;
				stxtUrl = null;
				sopt = null;
				break;
			}
			case -906021636: {// end select
				if (cardIndex == -1) {
					break;
				}
				// After finishing the select, the name and index values go to Page.cacheTable so
				// later fields read them, and all select state is cleared for the next one.
				page.finishSelect(anchorHandle);
				if (TextUtil.notEmpty(recKey) && TextUtil.notEmpty(recValue)) {
					Page.cacheTable.put(recKey, recValue);
				}
				if (TextUtil.notEmpty(selectName) && TextUtil.notEmpty(selectValue)) {
					Page.cacheTable.put(selectName, selectValue);
				}
				hasOffer = false;
				hasSelect = false;
				offers = null;
				selectName = null;
				selectValue = null;
				recKey = null;
				recValue = null;
				readOnly = 0;
				break;
			}
			case 3304: {// go
				break;
			}
			case 3152: {// br
				break;
			}
			case 3338: {// hr
				break;
			}
			case 2009099354: {// postfield
				break;
			}
			case 100358090: {// input
				break;
			}
			case 104387: {// img
				break;
			}
			case 97: {// a
				if (cardIndex == -1) {
					break;
				}
				page.closeNode();
				anchorBytes = null;
				break;
			}
			case 98: {// b
				break;
			}
			case 112: {// p
				// Pops the paragraph node and the CardPage that pushCard added, then drops that
				// paragraph's counter.
				page.popNode();
				page.popNode();// <DIV>
				if (pageStack != null && !pageStack.empty()) {
					pageStack.pop();
				}
				break;
			}
			case 3449395: {// prev
				break;
			}
			case 3198432: {// head
				break;
			}
			case -1321546630: {// template
				page.addRule();
				p_div = null;
				break;
			}
			case 3211: {// do
				if (cardIndex != -1 || p_div != null) {
					if (hasGo) {
						// A label region is written only when the do start set hasGo; resetting
						// the handle keeps later elements from attaching to this do.
						page.addLabelRegion(anchorHandle, "wml:do", goKeys, page.encoding);
					}
					hasGo = false;
					anchorHandle = 0;
				}
				break;
			}
			case 3046160: {// end card
				if (this.cardIndex != -1) {
					// Leaving the active card deactivates rendering and sets the inherited moved
					// flag.
					this.cardIndex = -1;
					moved = true;
				}
				break;
			}
			case -891980137: {// strong
				break;
			}
			case -905767035: {// setvar
				break;
			}
		}
	}

	/**
	 * Back target is the session's current page url unless it starts with "ext:" or is empty, in
	 * which case "ext:back" is used; it is written only when an onevent, anchor or do is open.
	 */
	private final void sendBackRequest() {
		if (cardIndex == -1 && p_div == null) {
			return;
		}
		// add back task 
		String backUrl = null;
		if (session != null && session.currentPage != null && session.currentPage.url != null) {
			if (!session.currentPage.url.startsWith("ext:")) {
				backUrl = session.currentPage.url;
			}
		}
		if (TextUtil.notEmpty(backUrl)) {
		} else {
			backUrl = "ext:back";
		}
		if (anchorTask != null || hasAnchor || hasGo) {
			page.replaceData(TextUtil.toBytes(backUrl), 0, null, anchorHandle);
		}
	}

	private final void markEventSelected() {
		if (cardIndex == -1 && p_div == null) {
			return;
		}
		if (anchorTask != null) {
			anchorTask.mode = 1;
		}
	}

	/**
	 * The select name comes from name, else iname, else ""; the name is registered as an empty
	 * card parameter before any option is seen.
	 */
	private final void beginSelect() {
		if (cardIndex == -1) {
			return;
		}
		// 把属性得到的String先作为变量的VALUE放到缓存器中
		hasSelect = true;

		String key = attr("name");
		String recVal = attr("value");
		String rec = attr("iname");
		String ivalue = attr("ivalue");
		boolean multiple = false;

		String multi = attr("multiple");
		if (multi != null && "true".equals(multi.toLowerCase())) {
			multiple = true;
		}


		String var = FormUtil.expandVars(recVal, 1, 0);
		String ival = FormUtil.expandVars(ivalue, 1, 0);
		String name = "";
		if (key != null) {
			name = key;
		} else if (rec != null) {
			name = rec;
		}
		this.selectName = name;
		this.selectValue = var;
		this.recKey = rec;
		this.recValue = ival;
		this.multiSel = multiple;
		if (offers != null) {
			offers.removeAllElements();
			offers = null;
		}
		// A new offer list per select, so options of a previous select never mix in.
		offers = new Vector();
		putCardParam(name, "");
		if (TextUtil.notEmpty(rec)) {
			String rVal = "";
			if (ival == null || ival.length() == 0) {
			} else {
				rVal = ival;
			}
			String rKey = rec;
			if (cardIndex != -1) {
				if (inputValues == null) {
					inputValues = new Hashtable();
				}
				// Records the iname key with its expanded ivalue, or "" when none, for the active
				// card.
				inputValues.put(rKey, rVal);
			}
		}
		page.applyCommand(node);
		page.addTextNode(anchorHandle, selectName, page.encoding, this.multiSel);

	}

	/**
	 * In a mode-1 onevent the variable goes straight into Page.cacheTable; otherwise it is
	 * attached to the open handle as a record.
	 */
	private final void setVariable() {
		if (depth() <= 0) {
			return;
		}
		if (cardIndex != -1 || p_div != null || hasGo) {
			String key = attr("name");
			String value = attr("value");
			// resolve variable value
			String newValue = FormUtil.expandVars(value, 1, 0);
			if (TextUtil.notEmpty(newValue)) {
				value = newValue;
			}
			if (anchorTask != null) {
				if (anchorTask.mode == 1) {
					Page.cacheTable.put(key, value);
					return;
				}
			}
			if (anchorHandle == -1) {
				return;
			}
			page.addCheckboxRecord(anchorHandle, TextUtil.toBytes(key), TextUtil.toBytes(value));
		}
	}

	private final void parseTimer() {
		if (cardIndex == -1) {
			return;
		}
		String value = attr("value");
		if (TextUtil.isEmpty(value)) {
			return;
		}
		try {
			// Integer division by 10: "25" gives 2. A non-numeric value leaves the previous
			// timerValue unchanged.
			this.timerValue = (Long.parseLong(value) / 10);
		} catch (NumberFormatException ignored) {
		}
	}

	// emits the text collected inside the current anchor
	private void flushAnchor() {
		// Only the last text chunk collected survives, since onText overwrites anchorText.
		if (!hasAnchor) {
			return;
		}
		if (TextUtil.notEmpty(anchorText)) {
			page.addLabelRegion(anchorHandle, "wml:anchor", anchorText, page.encoding);
			anchorText = null;
		}
	}

	private void addEvent(WmlTask t) {
		if (cardIndex == -1) {
			return;
		}
		if (events == null) {
			events = new Vector();
		}
		events.addElement(t);
	}

	private void putCardParam(String name, String value) {
		if (cardIndex == -1) {
			return;
		}
		if (fieldKeys == null) {
			fieldKeys = new Hashtable();
		}
		fieldKeys.put(name, value);
	}

	private void pushCard() {
		CardPage tmp = new CardPage();
		tmp.inherit(node);
		page.applyCommand(tmp);
		page.refresh();
		if (pageStack != null && !pageStack.empty()) {
			((int[]) pageStack.peek())[0] = 0;
		}
	}

	/**
	 * Text goes to the open select option, else the open anchor, and only otherwise onto the page,
	 * where it also counts toward the paragraph limit.
	 */
	public final void onText(String value) {
		if (cardIndex == -1) {
			return;
		}
		if (TextUtil.isEmpty(value)) {
			return;
		}
		// resolve variable value
		value = FormUtil.expandVars(value, 1, 0);

		// put text in anchor or select
		if (hasSelect) {
			stxtCode = value;
			return;
		}
		if (hasAnchor) {
			anchorText = value;
			return;
		}

		page.applyCommand(node);
		page.appendChars(value.toCharArray());
		if (pageStack != null && !pageStack.empty()) {
			((int[]) pageStack.peek())[0] += 1;
		}
		// Best-link tracking: numeric text under a link is kept when it is below 99 and not above
		// the current lowest. Example: "3" is kept, then "5" is rejected and "2" replaces it.
		if (this.anchorBytes != null && AppSettings.isFlagOneSet()) {
			if (!TextUtil.isNumeric(value)) {
				return;
			}
			int num = TextUtil.toInt(value);
			// order should from 1-99
			if (num > inputCount) {
				return;
			}

			if (num >= 99) {
				return;
			}
			this.inputCount = num;
			// store this value in cache 
			if (session != null) {
				session.bestLink = this.anchorBytes;
				session.bestLinkNode = page.currentNode;
			}
		}
	}

	public final void handleComment(String uri) {
		// ucadCount grows only when the prefix and csiPrefix checks pass, and the post-increment
		// allows csiMaxAd comments in total.
		if (uri.startsWith("UCAD[") && TextUtil.notEmpty(NaviManager.csiPrefix) && ucadCount++ < NaviManager.csiMaxAd) {
			if (uri.length() < 7) {
				return;
			}
			try {
				// Strips "UCAD[" and the final character, then reads ';'-separated key=value pairs
				// with case-insensitive keys v and ad. Example: "UCAD[v=1;ad=x]" gives v "1", ad
				// "x" and adInfo "1;x".
				String sub = uri.substring(5, uri.length() - 1);
				String v = null;
				String ad = null;
				String arr[] = TextUtil.split(sub.trim(), ";");
				int x = 0;
				for (int i = 0; i < arr.length; i++) {
					if ((x = arr[i].indexOf('=')) != -1) {
						if ("v".equals(arr[i].substring(0, x).toLowerCase())) {
							v = arr[i].substring(x + 1, arr[i].length());
						}
						if ("ad".equals(arr[i].substring(0, x).toLowerCase())) {
							ad = arr[i].substring(x + 1, arr[i].length());
						}
					}
				}
				boolean show = "1".equals(v);
				if (show) {
					String adInfo = new StringBuffer().append(v).append(";").append(ad).toString();
					// lock until page loading finish
					synchronized (this) {
						// The parser thread blocks on this renderer's monitor until another thread
						// calls notify on it, when the session has taken the request.
						if (session.request(new Object[] { new int[] { 3 }, adInfo }, this, true))
							wait();
					}
				}
			} catch (Exception e) {
			}
		} else if (TextUtil.contains(uri, "ExtraProxy")) {
			try {
				// Takes the first quoted string as the name and the quoted text after urls=" as
				// the url list; any exception while parsing drops the comment.
				int begin = TextUtil.indexOf(uri, "\"", 0) + 1;
				int end = TextUtil.indexOf(uri, "\"", begin);
				String oname = uri.substring(begin, end);
				begin = TextUtil.indexOf(uri, "urls=\"", end) + 6;
				end = TextUtil.indexOf(uri, "\"", begin + 1);
				String urls = uri.substring(begin, end);
				if (TextUtil.notEmpty(oname) && TextUtil.notEmpty(urls)) {
					oname = CodeUtil.resolvePath(page.urlInfo, oname);
					Object data[] = BufferConfig.buildProxyRequest(new String[] { oname, urls });
					session.request(data, this, false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears per-document collections and strings and detaches the session.
	 */
	public final void reset() {
		super.reset();
		if (fieldKeys != null) {
			fieldKeys.clear();
		}
		fieldKeys = null;
		if (inputValues != null) {
			inputValues.clear();
		}
		if (pageStack != null) {
			pageStack.removeAllElements();
			pageStack = null;
		}
		inputValues = null;
		events = null;
		anchorTask = null;
		p_div = null;
		selectValue = null;
		selectName = null;
		recKey = null;
		recValue = null;
		stxtValue = null;
		stxtCode = null;
		stxtUrl = null;
		session = null;
		url = null;
		goKeys = null;
		anchorText = null;
	}

	public final void load(InputStream in, String url) {
		// The url chosen here decides which card id becomes active while parsing.
		this.url = url;
		if (session != null) {
			session.stopLoading();
			page.useFastLayout();
			page.initTreeDefault();
			CardWindow.addWarning(page);
		} else {
			page.initTreeDefault();
		}
		StringBuffer buf = new StringBuffer();
		buf.append("card {font-size:");
		int fontSize = TextUtil.getFont(TextUtil.defaultFontSize()).getSize();
		// Font size 16 maps to large, 0 to medium, and any other size to small.
		if (fontSize == 0x10) {
			buf.append("large");
		} else if (fontSize == 0x0) {
			buf.append("medium");
		} else {
			buf.append("small");
		}
		buf.append("}");
		// Applies the shared sheet plus the font rule with skipTags, installs stopTags as the tag
		// set, then parses, which drives the callbacks above.
		applyStyles(WmlRenderer.css, skipTags, buf.toString());
		tagSet = stopTags;
		parseStream(in);
	}

	public static void cinitclone() {
		// Clearing css makes the next constructor rebuild it with the current settings.
		WmlRenderer.css = null;
		WmlRenderer.skipTags = new int[] { 117846, 3347973, -1321546630, 110364485, 3198432, 3152, -905767035, 2009099354 };
		WmlRenderer.stopTags = new int[] { 3046160, 112 };
	}

	public static void clears() {
		WmlRenderer.css = null;
		WmlRenderer.skipTags = null;
		WmlRenderer.stopTags = null;
	}

	static {
		// Class loading registers the class and fills the tag arrays through cinitclone, so they
		// are set before any load call.
		Static.regClass(31);
		cinitclone();
	}
}
