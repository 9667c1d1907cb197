/*
 * Turns parser callbacks (start tag, end tag, text, comment) into layout commands on a Page,
 * matching each tag by the hash code of its name. Most start handlers call page.applyCommand(node)
 * and then add a record, and the matching end tag pops the node that the start tag pushed.
 * Instance flags such as inScript, inStyle, rawText, inOption, inNamedElement and linkData carry
 * state from a start tag through onText to its end tag. That state decides whether text becomes
 * the title, an option label, a textarea value, recorded style text or page content. Image,
 * stylesheet and ad fetches go through session.request, and two of those paths then wait on this
 * handler's monitor; a static helper writes multipart form bodies.
 */
package app.html;

import b.Static;
import files.application.app.FileBrowser;
import cn.uc.application.input.CardWindow;
import app.cookie.BufferConfig;
import browser.platform.DevicePlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.Vector;

/**
 * One instance serves one page parse; reset() clears the per-page state, while the default style
 * sheet and the tag tables are static and shared.
 */
public final class HtmlTagHandler extends ElementBase {

	/**
	 * Holds the last base href, starting as the empty string; when it is non-empty, handleImageRef
	 * resolves image sources against it instead of the page URL info.
	 */
	private String baseHref;
	/**
	 * Created on the first refresh meta tag; each entry is the http-equiv text, '|', the delay,
	 * ';', then the URL.
	 */
	public Vector refreshUrls;
	/**
	 * Set by parse; handleImageRef splices relative base hrefs into this URL.
	 */
	private String pageUrl;

	/**
	 * Drops the shared style sheet and both tag tables; the next constructor rebuilds the style
	 * sheet, but the tag tables stay null until cinitclone runs again.
	 */
	public static void clears() {
		defaultStyleSheet = null;
		headTags = null;
		bodyTags = null;
	}

	public HtmlTagHandler(Page page, BufferConfig cookies,
			ResourceLoader loader, PageSession session) {
		super(page, cookies, loader, session);
		// Starts above any accepted number, so the first all-digit anchor text below 99 replaces
		// it in handleAnchorEnd.
		headingLevel = 999;
		linkData = null;
		selectActive = true;
		multipleSelect = false;
		options = null;
		inOption = false;
		optionText = null;
		optionValue = null;
		optionSelected = false;
		textBuffer = new StringBuffer();
		formId = 0;
		inNamedElement = false;
		elementValue = null;
		elementName = null;
		rawText = false;
		inStyle = false;
		inScript = false;
		listItemPending = false;
		baseHref = "";
		refreshUrls = null;
		ucadCounter = 0;
		listStack = null;
		// Built only once and then shared by every handler; the body and link colour rules take
		// settings values and write them as hex after '#'.
		if (defaultStyleSheet == null) {
			StringBuffer buf = new StringBuffer();
			buf.append("body {line-height:1.2}");
			buf.append("p {margin: 5px 0px}");
			buf.append("del {text-decoration:line-through}");
			buf.append("u {text-decoration:underline}");
			buf.append("b,strong,h1,h2,h3,h4,h5,h6 {font-weight:bold}");
			buf.append("big {font-size:large}");
			buf.append("small {font-size:small}");
			buf.append("input[type=\"button\"] {width:auto}");
			buf.append("h1,h2 {font-size:large}");
			buf.append("h3,h4 {font-size:medium}");
			buf.append("h5,h6 {font-size:small}");
			buf.append("hr {width:100%}");
			buf.append("td {background:inherit;display:table-cell}");
			buf.append("input,select,textarea {margin:2px 1px}");
			buf.append("body {color:#");
			buf.append(Integer.toHexString(files.application.app.AppSettings.settingsValues[141]));
			buf.append("}");
			buf.append("a {color:#");
			buf.append(Integer.toHexString(files.application.app.AppSettings.settingsValues[142]));
			buf.append("}");
			defaultStyleSheet = new StyleSheet();
			defaultStyleSheet.parse(null, buf.toString(), 0);
		}
	}

	// tag is the hash code of the tag name
	public final void onStartTag(String name, int tag) {
		// While inside a script, every start tag other than script itself is ignored, so markup
		// inside script text creates no layout.
		if (inScript && !"script".equals(name))
			return;
		// Case labels are String.hashCode values of lower-case tag names, e.g. "a" is 97 and "b"
		// is 98; tags that have no layout effect of their own end with a bare break.
		switch (tag) {
		case -1364013995: // center
			page.applyCommand(node);
			page.refresh();
			break;

		case -1178781136:
			break;

		// Only the value and the selected flag are read here; the label arrives later through
		// onText while inOption is set.
		case -1010136971: // option
			inOption = true;
			optionValue = attr("value");
			optionSelected = "selected".equals(attr("selected"));
			break;

		// Starts capturing a textarea: the name is stored now, and its text goes into elementValue
		// until the end tag.
		case -1003243718: // textarea
			handleOptionStart();
			break;

		case -907685685: // script
			inScript = true;
			break;

		case -906021636: // select
			handleSelect();
			break;

		case 97: // a
			handleAnchorStart();
			break;

		case 98: // b
			break;

		case 105: // i
			break;

		case 112: // p
			page.applyCommand(node);
			page.refresh();
			break;

		case 117: // u
			break;

		case 3152: // br
			handleBreak();
			break;

		case 3216: // dt
			break;

		case 3240: // em
			break;

		case 3273: // h1
			handleHeading();
			break;

		case 3274: // h2
			handleHeading();
			break;

		case 3275: // h3
			handleHeading();
			break;

		case 3276: // h4
			handleHeading();
			break;

		case 3277: // h5
			handleHeading();
			break;

		case 3278: // h6
			handleHeading();
			break;

		case 3338: // hr
			handleHorizontalRule();
			break;

		case 3453: // li
			handleListItem();
			break;

		case 3549: // ol
			handleBlockList();
			break;

		case 3696: // td
			handleCell();
			break;

		case 3700: // th
			handleHeaderCell();
			break;

		case 3710: // tr
			handleTableRow();
			break;

		// Pushes an unordered list entry (type 0), so each li adds an icon record instead of a
		// number.
		case 3735: // ul
			pushList(0);
			page.pushEnd();
			break;

		case 97536: // big
			break;

		case 99339: // del
			break;

		case 99473: // div
			handleDivision();
			break;

		case 104387: // img
			handleImageRef();
			break;

		// Stores a type/value attribute pair in the cookie config.
		case 115608:
			handleLink();
			break;

		case 3016401: // base
			handleBase();
			break;

		case 3029410: // body
			handleBody();
			break;

		case 3148879: // font
			break;

		case 3148996: // form
			handleForm();
			break;

		case 3213227: // html
			break;

		case 3321850: // link
			handleStylesheet();
			break;

		case 3347973: // meta
			handleMeta();
			break;

		case 3536714: // span
			break;

		case 96620249: // embed
			handleEmbed();
			break;

		case 100358090: // input
			handleInput();
			break;

		case 109548807: // small
			break;

		// While inStyle is set, onText passes text to recordEvent instead of the page.
		case 109780401: // style
			inStyle = true;
			break;

		case 110115790: // table
			handleTable();
			break;

		// While rawText is set, onText sets the page title.
		case 110371416: // title
			rawText = true;
			break;

		default:
			break;
		}
		return;
	}

	public final void onEndTag(String name, int tag) {
		if (inScript && !"script".equals(name))
			return;
		// Each container whose start tag applied a command pops it here; void and inline tags end
		// with nothing.
		switch (tag) {
		case -1364013995: // center
			page.popNode();
			break;

		case -1178781136:
			break;

		// Commits the option collected since its start tag, with the label taken from onText.
		case -1010136971: // option
			handleOptionStartEnd();
			break;

		// Adds the textarea's text region, built from the name stored at its start and the text
		// captured since.
		case -1003243718: // textarea
			handleSelectEnd();
			break;

		case -907685685: // script
			inScript = false;
			break;

		// Closes the current select once; a repeated end without a new start does nothing.
		case -906021636: // select
			handleOption();
			break;

		case 97: // a
			handleAnchorEnd();
			break;

		case 98: // b
			break;

		case 105: // i
			break;

		case 112: // p
			page.popNode();
			break;

		case 117: // u
			break;

		case 3152: // br
			break;

		case 3240: // em
			break;

		case 3273: // h1
			page.popNode();
			break;

		case 3274: // h2
			page.popNode();
			break;

		case 3275: // h3
			page.popNode();
			break;

		case 3276: // h4
			page.popNode();
			break;

		case 3277: // h5
			page.popNode();
			break;

		case 3278: // h6
			page.popNode();
			break;

		case 3338: // hr
			break;

		// Ends the current line after each list item.
		case 3453: // li
			page.pushEnd();
			break;

		case 3549: // ol
			popList();
			break;

		case 3696: // td
			page.popNode();
			break;

		case 3700: // th
			page.popNode();
			break;

		case 3710: // tr
			page.popNode();
			break;

		case 3735: // ul
			popList();
			break;

		case 97536: // big
			break;

		case 99339: // del
			break;

		case 99473: // div
			page.popNode();
			break;

		case 104387: // img
			break;

		case 115608:
			break;

		case 3016401: // base
			break;

		case 3029410: // body
			page.popNode();
			break;

		case 3148879: // font
			break;

		// Resets formId, so inputs after the form are no longer attached to it.
		case 3148996: // form
			handleFormEnd();
			break;

		case 3213227: // html
			break;

		case 3321850: // link
			break;

		case 3347973: // meta
			break;

		case 3536714: // span
			break;

		case 96620249: // embed
			break;

		case 100358090: // input
			break;

		case 109548807: // small
			break;

		case 109780401: // style
			inStyle = false;
			break;

		case 110115790: // table
			page.popNode();
			break;

		case 110371416: // title
			rawText = false;
			break;

		default:
			break;
		}
		return;
	}

	private final void handleHeading() {
		page.applyCommand(node);
		page.refresh();
	}

	private final void handleBody() {
		page.applyCommand(node);
		page.refresh();
	}

	/**
	 * Applies the node style, then opens a table container with addListNode(0).
	 */
	private final void handleTable() {
		page.applyCommand(node);
		page.addListNode(0);
	}

	private final void handleBase() {
		baseHref = attr("href");
	}

	private final void handleImageRef() {
		// The image is ignored when depth() is not positive.
		if (depth() <= 0)
			return;
		String imgUrl = "";
		String proxyUrl = "";
		if (hasAttr("src")) {
			String srcValue = attr("src");
			// With a base href, the combined URL serves both for fetching and for display; without
			// one, the source is resolved from the page URL info and then rewritten as a proxy
			// URL.
			if (baseHref != null && baseHref.length() > 0) {
				String baseUrl = pageUrl;
				if (!baseHref.startsWith("http://") && !baseHref.startsWith("https://")) {
					int lastSlash = baseUrl.lastIndexOf('/');
					if (lastSlash > 0)
						baseUrl = baseUrl.substring(0, lastSlash + 1) + baseHref
								+ baseUrl.substring(lastSlash + 1,
										baseUrl.length());
				} else {
					baseUrl = baseHref;
				}
				imgUrl = b.cn.uc.util.CodeUtil.combine(baseUrl, srcValue);
				proxyUrl = imgUrl;
			}
			else{
				imgUrl = b.cn.uc.util.CodeUtil.resolveUrl(page.urlInfo, srcValue);
				proxyUrl = b.cn.uc.util.CodeUtil.toProxyUrl(page.baseUrl, imgUrl);
			}
		}
		// Without a src, or when resolution gives nothing, no record is added and nothing is
		// fetched.
		if (b.cn.uc.util.TextUtil.isEmpty(imgUrl))
			return;
		b.cn.uc.util.TextUtil.toInt(attr("width"));
		b.cn.uc.util.TextUtil.toInt(attr("height"));
		String alt = attr("alt");
		boolean hasNoFocus = "true".equals(attr("noselect"));
		String idValue = attr("id");
		page.addComment(idValue);
		if(files.application.app.AppSettings.loadMode == 0){
			b.cn.uc.util.TextUtil.charWidth(cn.uc.application.input.AppContext.font);
			b.cn.uc.util.TextUtil.fontHeight(cn.uc.application.input.AppContext.font);
			if (b.cn.uc.util.TextUtil.isNotEmpty(alt)) {
				b.cn.uc.util.TextUtil.stringWidth(cn.uc.application.input.AppContext.font, alt);
			}
		}
		// Each branch adds an anchor record and keeps its returned offset, which is sent with the
		// fetch request below.
		int imgUrlOffset = 0;
		// Images marked noselect, or inside an open link, are added directly; any other image is
		// wrapped in its own fallback node labelled "img", which closeNode ends.
		if (hasNoFocus) {
			page.applyCommand(node);
			imgUrlOffset = page.addAnchor(b.cn.uc.util.TextUtil.toBytes(proxyUrl), b.cn.uc.util.TextUtil.toBytes(alt), null);
		} else if (linkData != null) {
			page.applyCommand(node);
			imgUrlOffset = page.addAnchor(b.cn.uc.util.TextUtil.toBytes(proxyUrl), b.cn.uc.util.TextUtil.toBytes(alt), null);
		} else {
			page.addFallback("img", null);
			page.applyCommand(node);
			imgUrlOffset = page.addAnchor(b.cn.uc.util.TextUtil.toBytes(proxyUrl), b.cn.uc.util.TextUtil.toBytes(alt), null);
			page.closeNode();
		}
		// No fetch is made for deferred frames, "ext:" URLs or a null session; request type 1
		// carries the record offset with the URL.
		if (!page.isDeferredFrame() && !imgUrl.toLowerCase().startsWith("ext:") 
				&& session != null)
			session.request(new Object[] {
					new int[] { 1, imgUrlOffset }, imgUrl }, this, true);
	}

	private final void handleBreak() {
		page.pushEnd();
	}

	private final void handleDivision() {
		if (node.get(34) != 35 && node.get(36) != 35 && node.get(37) != 35
				&& node.get(35) != 35) {
			page.applyCommand(node);
		} else {
			// one of properties 34-37 holds 35: apply a fixed style merged with the node
			CardPage style = new CardPage();
			// The fixed style sets properties 22-25, 30-33 and 38-41 with tag 9 and sets 34-37 to
			// 35 with tag 16, then inherit brings in the node's own values.
			style.set(22, 6000, (byte) 9);
			style.set(23, 4000, (byte) 9);
			style.set(24, 8000, (byte) 9);
			style.set(25, 4000, (byte) 9);
			style.set(38, 11000, (byte) 9);
			style.set(39, 5000, (byte) 9);
			style.set(40, 5000, (byte) 9);
			style.set(41, 5000, (byte) 9);
			style.set(30, 1000, (byte) 9);
			style.set(31, 1000, (byte) 9);
			style.set(32, 1000, (byte) 9);
			style.set(33, 1000, (byte) 9);
			style.set(34, 35, (byte) 16);
			style.set(35, 35, (byte) 16);
			style.set(36, 35, (byte) 16);
			style.set(37, 35, (byte) 16);
			style.inherit(node);
			page.applyCommand(style);
		}
		// Runs on both paths, after the division's style has been applied.
		page.refresh();
	}

	/**
	 * Ends the current line first, then pushes an ordered entry (type 1) with counter 1, which
	 * onText uses to number the items.
	 */
	private final void handleBlockList() {
		page.pushEnd();
		pushList(1);
	}

	/**
	 * listItemPending marks the next text run as the item's first; unordered items get their icon
	 * and counter step here, while ordered items are numbered in onText.
	 */
	private final void handleListItem() {
		listItemPending = true;
		if (isTopList(0)) {
			page.addIconRecord();
			incrementListItem();
		}
	}

	private final void handleTableRow() {
		page.applyCommand(node);
		page.addTableNode();
	}

	/**
	 * Header cells use addPlainRowNode and never carry span information, unlike td.
	 */
	private final void handleHeaderCell() {
		page.applyCommand(node);
		page.addPlainRowNode();
	}

	private final void handleCell() {
		int colSpan = b.cn.uc.util.TextUtil.toInt(attr("colspan"));
		int rowSpan = b.cn.uc.util.TextUtil.toInt(attr("rowspan"));
		// One byte holds a single span: a rowspan above 1 wins and sets the high bit, e.g.
		// rowspan=3 gives 0x83; otherwise a colspan above 1 is stored as is, e.g. 2; 0 means no
		// span.
		byte cSpan = 0;
		if (rowSpan > 1)
			cSpan = (byte) (rowSpan | 0x80);
		else if (colSpan > 1)
			cSpan = (byte) colSpan;
		page.applyCommand(node);
		page.addRowNode(cSpan);
	}

	private final void handleAnchorStart() {
		String url = "";
		if (hasAttr("href"))
			url = b.cn.uc.util.CodeUtil.resolveLink(page.urlInfo, page.baseUrl,
					attr("href"));
		String name = attr("name");
		String idValue = attr("id");
		String alertMsg = attr("confirm");
		// Both the id and the name are registered as page comments before any link node is opened.
		page.addComment(idValue);
		page.addComment(name);
		// Only an anchor with a resolved href opens a link node; linkData then holds that record's
		// bytes and, until the end tag, makes images add themselves directly and text collect in
		// textBuffer.
		if (b.cn.uc.util.TextUtil.isNotEmpty(url)) {
			page.addFallback(url, alertMsg);
			linkData = page.getLastBytes();
		}
	}

	private final void handleAnchorEnd() {
		// When the settings flag is on, an anchor whose text is all digits competes: the smallest
		// number below 99 wins, with ties going to the later link. For example, anchors "3", "2",
		// "5" leave bestLink on the "2" link.
		if (linkData != null
				&& files.application.app.AppSettings.isFlagOneSet())
			if (textBuffer.length() > 0) {
				String text = textBuffer.toString();
				if (b.cn.uc.util.TextUtil.isDigits(text)) {
					int header = b.cn.uc.util.TextUtil.parseNumber(text);
					if (header <= headingLevel && header < 99) {
						headingLevel = header;
						if (session != null) {
							session.bestLink = linkData;
							session.bestLinkNode = page.currentNode;
						}
					}
				}
				textBuffer.setLength(0);
			}
		// Clearing linkData ends text collection and the link-wrapping behaviour for later images.
		linkData = null;
		page.closeNode();
	}

	private final void handleHorizontalRule() {
		page.applyCommand(node);
		page.addRule();
	}

	private final void handleLink() {
		String type = attr("type");
		// A tag with no type is ignored; otherwise the value is stored under the type key.
		String data = attr("value");
		if (b.cn.uc.util.TextUtil.isNotEmpty(type))
			cookies.put(type, data);
	}

	private final void handleStylesheet() {
		String url = "";
		if (hasAttr("href"))
			url = b.cn.uc.util.CodeUtil.resolveUrl(page.urlInfo, attr("href"));
		String rel = attr("rel");
		String type = attr("type");
		String media = attr("media");
		// Acts only on a resolved URL whose rel is "stylesheet" (any case).
		if (b.cn.uc.util.TextUtil.isNotEmpty(url)
				&& b.cn.uc.util.TextUtil.equalsIgnoreCase("stylesheet", rel)) {
			try {
				// The special "ext:" skin URL is read from a stored setting and passed to
				// recordEvent like inline style text; nothing is fetched for it.
				if ("ext:uc_skin_css".equals(url)) {
					String skinCss = files.application.app.AppSettings.findValue("skin_css");
					if (b.cn.uc.util.TextUtil.isNotEmpty(skinCss)) {
						String css = b.cn.uc.util.TextUtil.toText(
								b.cn.uc.util.TextUtil.fromChars(skinCss.toCharArray()));
						recordEvent(page.url, css);
					}
					return;
				}
				// Other sheets are requested only when typed text/css or with media screen;
				// request type 2 carries just the URL, and the thread waits only when the request
				// returns true.
				if ((b.cn.uc.util.TextUtil.equalsIgnoreCase("text/css", type)
						|| b.cn.uc.util.TextUtil.equalsIgnoreCase("screen", media))
						&& session.request(new Object[] { new int[] { 2 }, url }, this, true)) {
					// wait until the stylesheet has been loaded
					synchronized (this) {
						wait();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private final void handleInput() {
		String name = attr("name");
		String value = null;
		String type = "text";
		int size = -1;
		// The 8192 default applies only until a maxlength attribute replaces it; doResize records
		// that, and only then do file inputs receive the limit instead of -1.
		int maxLength = 8192;
		boolean isChecked = false;
		boolean isDisabled = false;
		boolean doResize = false;
		String g_value = null;
		if (hasAttr("value"))
			value = attr("value");
		if (hasAttr("type"))
			type = attr("type");
		if (hasAttr("size"))
			size = b.cn.uc.util.TextUtil.toInt(attr("size"));
		if (hasAttr("maxlength")) {
			maxLength = b.cn.uc.util.TextUtil.toInt(attr("maxlength"));
			doResize = true;
		}
		// Only the exact values "true" for disabled and "checked" for checked switch those states
		// on.
		if ("true".equals(attr("disabled")))
			isDisabled = true;
		if ("checked".equals(attr("checked")))
			isChecked = true;
		if (hasAttr("uc_default_display"))
			g_value = attr("uc_default_display");
		String elementId = attr("id");
		String imgUrl = attr("src");
		int width = b.cn.uc.util.TextUtil.toInt(attr("width"));
		int height = b.cn.uc.util.TextUtil.toInt(attr("height"));
		String alt = attr("alt");
		boolean is_camera = "cameramodel"
				.equals(attr("extend"));
		String filter = attr("file_type");
		String name_value;
		// autofill value stored for this field name
		name_value = FormUtil.lookupString(page.nodeIndex.urlHash, name);
		// A stored non-empty value overrides the value attribute.
		if (b.cn.uc.util.TextUtil.isNotEmpty(name_value)) {
			value = name_value;
		}
		byte nameBytes[] = b.cn.uc.util.TextUtil.toBytes(name);
		// The id bytes fall back to the name bytes when there is no id attribute.
		byte idBytes[] = elementId == null ? nameBytes : b.cn.uc.util.TextUtil.toBytes(elementId);
		byte valueBytes[] = b.cn.uc.util.TextUtil.toBytes(value);
		page.applyCommand(node);
		// Checkboxes and radios both use a fixed 18 by 18 size and differ only in which page
		// method records them.
		if ("checkbox".equals(type) || "radio".equals(type)) {
			if ("checkbox".equals(type))
				page.addInput(formId, nameBytes, idBytes, valueBytes,
						18, 18, isChecked, isDisabled, false, false);
			else
				page.addButtonRecord(formId, nameBytes, idBytes, valueBytes, 18,
						18, isChecked, isDisabled, false, false);
		} else if ("reset".equals(type) || "submit".equals(type)
				|| "button".equals(type)) {
			byte optionBits[] = new byte[1];
			optionBits[0] = (byte) (isDisabled ? 2 : 0);
			int submitMode;
			// reset is mode 2; submit and button are both mode 1.
			if ("reset".equals(type))
				submitMode = 2;
			else
				submitMode = 1;
			int textWidth = 0;
			// An empty value is measured with string-table label 42 for mode 1 or 43 for mode 2,
			// but the label becomes the value only when the value is null, so an empty-string
			// value keeps its empty text.
			if (b.cn.uc.util.TextUtil.isEmpty(value)) {
				if (submitMode == 1)
					textWidth = b.cn.uc.util.TextUtil.stringWidth(page.encoding,
							files.application.app.StringTable.get(42));
				else if (submitMode == 2)
					textWidth = b.cn.uc.util.TextUtil.stringWidth(page.encoding,
							files.application.app.StringTable.get(43));
			} else {
				textWidth = b.cn.uc.util.TextUtil.stringWidth(page.encoding, value);
			}
			int textHeight = b.cn.uc.util.TextUtil.fontHeight(page.encoding);
			if (value == null)
				if (submitMode == 1)
					value = files.application.app.StringTable.get(42);
				else if (submitMode == 2)
					value = files.application.app.StringTable.get(43);
			page.addTextRegionAt(formId, textWidth, textHeight, name, elementId,
					value, submitMode, isDisabled);
		} else if ("file".equals(type)) {
			int multiLine = 0;
			int flags;
			// Flags: 16 when video capture is supported and the field asks for camera mode;
			// otherwise 8, raised to 24 with multiLine 1 when capture is supported. Disabled ORs
			// in 1, so a disabled field without capture gives 9.
			if (DevicePlatform.supportsVideoCapture() && is_camera) {
				flags = 16;
			} else {
				flags = 8;
				if (DevicePlatform.supportsVideoCapture()) {
					flags = 24;
					multiLine = 1;
				}
			}
			if (isDisabled)
				flags |= 1;
			page.addIframe(formId, name, elementId, value, null, filter,
					doResize ? maxLength : -1, page.encoding, multiLine, flags);
		} else if ("hidden".equals(type))
			page.addGroupRecord(nameBytes, idBytes, valueBytes, formId);
		else if ("image".equals(type)) {
			// Image inputs are resolved and proxied like img tags, and the fetch carries the embed
			// record's offset.
			imgUrl = b.cn.uc.util.CodeUtil.resolveUrl(page.urlInfo, imgUrl);
			String proxyUrl = b.cn.uc.util.CodeUtil.toProxyUrl(page.baseUrl, imgUrl);
			int imgUrlOffset = page.addEmbed(formId, nameBytes, idBytes, b.cn.uc.util.TextUtil.toBytes(proxyUrl), b.cn.uc.util.TextUtil.toBytes(alt), width,
					height, isDisabled);
			if (imgUrl != null && imgUrl.length() != 0 && session != null)
				session.request(new Object[] {
						new int[] { 1, imgUrlOffset }, imgUrl }, this, true);
		} else {
			// Every other type, unknown ones included, becomes a single-line text region; password
			// sets mask mode 3.
			int maskChar = 0;
			if ("password".equals(type))
				maskChar = 3;
			page.addTextRegion(formId, name, elementId, value, g_value,
					page.encoding, 1, 0, size,
					1, maskChar, isDisabled);
		}
	}

	private final void handleMeta() {
		String httpEquiv = attr("http-equiv");
		String content = attr("content");
		// The http-equiv match ignores case, but the stored entry keeps the original spelling.
		if ((b.cn.uc.util.TextUtil.isNotEmpty(httpEquiv))
				&& ("refresh".equals(httpEquiv.toLowerCase()))) {
			if (refreshUrls == null) {
				refreshUrls = new Vector();
			}
			try {
				String time = null;
				String url = null;
				String separator = "|";
				if (b.cn.uc.util.TextUtil.isNotEmpty(content)) {
					int s = 0;

					int strLen = content.length();

					for (; (s != strLen) && (content.charAt(s) == ' '); s++) {
						;
					}

					for (; (s != strLen)
							&& (content.charAt(s) != ',')
							&& (content.charAt(s) != ';')
							&& (content.charAt(s) != ' '); s++) {
						;
					}

					// With no separator, the whole content is the delay and url stays null.
					if (s == strLen) {
						time = content.trim();
					} else {
						time = content.substring(0, s).trim();
						s++;

						for (; (s != strLen) && (content.charAt(s) == ' '); s++) {
							;
						}

						int start = s;
						boolean hasUrl = (content.startsWith("url", s))
								|| (content.startsWith("URL", s));

						if (hasUrl) {
							start += 3;

							for (; (start != strLen) && (content.charAt(start) == ' '); start++) {
								;
							}

							if (content.charAt(start) == '=') {
								start++;

								for (; (start != strLen) && (content.charAt(start) == ' '); start++) {
									;
								}
							} else {
								// If "url" is not followed by '=', the text is taken as the URL
								// starting from s.
								start = s;
							}
						}

						int e = strLen;
						if (start < e && ((content.charAt(start) == '"')
								|| (content.charAt(start) == '\''))) {
							char quote = content.charAt(start);
							start++;
							// cut the value at the last matching quote
							do {
								if (e <= start) {
									break;
								}
								e--;
							} while (content.charAt(e) != quote);
						}

						// When the backward quote scan comes back to start, the value runs to the
						// end of the content.
						if (e == start) {
							e = strLen;
						}

						if (start < strLen) {
							String customed_url = content.substring(start, e).trim();

							url = b.cn.uc.util.CodeUtil.resolveUrl(page.urlInfo, customed_url);
						}
					}
				}

				// A missing delay becomes "0", and a missing URL falls back to session.currentUrl.
				String head_data = b.cn.uc.util.TextUtil.join(
						httpEquiv,
						separator,
						b.cn.uc.util.TextUtil.join(
								b.cn.uc.util.TextUtil.isEmpty(time) ? "0" : time,
								";",
								b.cn.uc.util.TextUtil.isEmpty(url) ? session.currentUrl
										: url));

				refreshUrls.addElement(head_data);
			} catch (Exception e1) {
			}

		} else if (b.cn.uc.util.TextUtil.isNotEmpty(httpEquiv)
				&& ("content-type".equals(httpEquiv.toLowerCase()))
				&& (content != null) && (b.cn.uc.util.TextUtil.isEmpty(document.charset))) {
			String[] contentSections = b.cn.uc.util.TextUtil.splitContentType(content);
			if (b.cn.uc.util.TextUtil.isEmpty(contentSections[1])) {
				return;
			}

			// Switches only for a charset containing "gb"; an unsupported name falls back to
			// gb2312, and if that also fails the encoding is left unchanged.
			if (b.cn.uc.util.TextUtil.indexOf(contentSections[1], "gb", 0) != -1) {
				try {
					document
							.switchEncoding(document.encoding,
									contentSections[1]);
				} catch (UnsupportedEncodingException e) {
					try {
						document.switchEncoding(document.encoding, "gb2312");
					} catch (UnsupportedEncodingException ex) {
					}
				}
			}
		}
	}

	private final void handleSelect() {
		selectActive = true;
		boolean isMultiple = false;
		String selectName = attr("name");
		// The multiple attribute counts only as "multiple" or "true", in any case; a missing name
		// becomes the empty string.
		if (hasAttr("multiple")) {
			String multipleAttr = attr("multiple");
			multipleAttr = multipleAttr.toLowerCase();
			isMultiple = ("multiple".equals(multipleAttr))
					|| ("true".equals(multipleAttr));
		}
		String n = "";
		if (selectName != null)
			n = selectName;
		multipleSelect = isMultiple;
		page.applyCommand(node);
		page.addTextNode(formId, n, page.encoding, multipleSelect);
	}

	/**
	 * Only the last text run is kept as the value, because onText overwrites elementValue; an end
	 * tag with no matching start adds nothing.
	 */
	private final void handleSelectEnd() {
		if (inNamedElement) {
			String g_value = null;
			if (hasAttr("uc_default_display"))
				g_value = attr("uc_default_display");

			page.applyCommand(node);

			page.addTextRegion(formId, elementName, null, elementValue, g_value,
					page.encoding, 3, 1024, -1, 2, 1, false);
		}
		inNamedElement = false;
		elementValue = null;
		elementName = null;
	}

	private final void handleOptionStart() {
		inNamedElement = true;
		elementName = attr("name");
	}

	/**
	 * selectActive is set true by each select start, so finishSelect runs once per select.
	 */
	private final void handleOption() {
		if (selectActive) {
			selectActive = false;
			options = null;
			page.finishSelect(formId);
		}
	}

	/**
	 * Each option becomes {label, value bytes, selected} and is added to the page list; the state
	 * is then cleared for the next option.
	 */
	private final void handleOptionStartEnd() {
		if (options == null)
			options = new Vector();
		Object option[] = new Object[3];
		option[0] = optionText;
		option[1] = b.cn.uc.util.TextUtil.toBytes(optionValue);
		option[2] = new Boolean(optionSelected);

		options.addElement(option);
		page.addScript(formId, b.cn.uc.util.TextUtil.toBytes(optionText), b.cn.uc.util.TextUtil.toBytes(optionValue), null,
				optionSelected);
		inOption = false;
		optionValue = null;
		optionText = null;
	}

	private final void handleForm() {
		String action = "";
		if (hasAttr("action"))
			action = b.cn.uc.util.CodeUtil.resolveLink(page.urlInfo, page.baseUrl,
					attr("action"));
		// Any method other than lower-case "get", including a missing one, is 1; enctype maps to 0
		// for urlencoded, 1 for multipart and -1 otherwise.
		int method = "get".equals(attr("method")) ? 0 : 1;
		String charset = attr("charset");
		String enctype = attr("enctype");
		int encodingType = "application/x-www-form-urlencoded".equals(enctype) ? 0
				: "multipart/form-data".equals(enctype) ? 1 : -1;
		String alertMsg = attr("confirm");
		page.applyCommand(node);
		page.refresh();
		// The id returned by addRef tags every later input until the form's end tag sets it back
		// to 0.
		formId = page.addRef(action, method, encodingType, charset, alertMsg);
	}

	private final void handleFormEnd() {
		formId = 0;
		page.popNode();
	}

	private final void handleEmbed() {
		String imgUrl = "";
		if (hasAttr("src"))
			imgUrl = b.cn.uc.util.CodeUtil.resolveLink(page.urlInfo, page.baseUrl,
					attr("src"));
		// Only an embed with a src adds a placeholder, inside a one-property command that is
		// pushed, refreshed and popped at once.
		if (b.cn.uc.util.TextUtil.isNotEmpty(imgUrl)) {
			CardPage ntvCmd = new CardPage();
			ntvCmd.set(16, 8, (byte) 16);
			page.applyCommand(ntvCmd);
			page.refresh();
			page.addPlaceholder(b.cn.uc.util.TextUtil.toBytes(imgUrl));
			page.popNode();
		}
	}

	/**
	 * While recording is on, style text goes to the recorder with a rising sequence number; any
	 * exception from it is ignored.
	 */
	public final void recordEvent(String url, String value) {
		try {
			if (this.recording)
				recorder.parse(url, value, this.eventCounter++);
		} catch (Exception e) {
		}
	}

	/**
	 * The order of the checks sets priority: style, title, script, option label and textarea value
	 * each take the text before it can reach the page.
	 */
	public final void onText(String text) {
		if (b.cn.uc.util.TextUtil.isEmpty(text))
			return;
		if (inStyle) {
			recordEvent(page.url, text);
			return;
		}
		if (rawText) {
			page.setTitle(text);
			return;
		}
		if (inScript)
			return;
		if (inOption) {
			optionText = text;
			return;
		}
		if (inNamedElement) {
			elementValue = text;
			return;
		}
		// The first text of an ordered item gets its number, e.g. the third item "Tea" becomes
		// "3.Tea" with no space, and the counter moves on to 4.
		if (isTopList(1) && listItemPending) {
			StringBuffer listText = new StringBuffer();
			int startIndex = 1;
			if (listStack != null && !listStack.isEmpty())
				startIndex = ((int[]) listStack.peek())[0];
			listText.append(startIndex).append(".").append(text);
			text = listText.toString();
			incrementListItem();
			listItemPending = false;
		}
		// Text inside a link is also collected for the numeric check in handleAnchorEnd.
		if (linkData != null)
			textBuffer.append(text);
		page.applyCommand(node);
		page.appendChars(text.toCharArray());
	}

	public final void handleComment(String content) {
		content = content.trim();
		// An ad comment looks like "UCAD[v=1;ad=...]"; the counter is increased on every match, so
		// at most csiMaxAd comments are handled and the byte counter limits how high that can go.
		if (content.startsWith("UCAD[")
				&& b.cn.uc.util.TextUtil.isNotEmpty(cn.uc.application.navi.NaviManager.csiPrefix)
				&& ucadCounter++ < cn.uc.application.navi.NaviManager.csiMaxAd) {
			// Content shorter than 7 characters is ignored but still counts against the limit,
			// because the counter was raised in the condition.
			if (content.length() < 7)
				return;
			boolean isValid = false;
			String adType = null;
			String imgUrl = null;
			try {
				// The text between the prefix and the last character is split on ';' into
				// key=value pairs; keys ignore case, and a later pair overwrites an earlier one.
				String pairs[] = b.cn.uc.util.TextUtil.split(content
						.substring(5, content.length() - 1).trim(), ";");
				for (int i = 0; i < pairs.length; i++) {
					int eq = pairs[i].indexOf('=');
					if (eq == -1)
						continue;
					if ("v".equals(pairs[i].substring(0, eq).toLowerCase()))
						adType = pairs[i].substring(eq + 1, pairs[i].length());
					if ("ad".equals(pairs[i].substring(0, eq).toLowerCase()))
						imgUrl = pairs[i].substring(eq + 1, pairs[i].length());
				}

				// Only v=1 is accepted, and the request string is built as the type, ';', then the
				// ad value.
				isValid = "1".equals(adType);
			} catch (Exception e) {
			}
			if (isValid) {
				String adRequest = adType + ";" + imgUrl;
				try {
					// Request type 4 is sent with false as the last argument; when it is accepted,
					// the parser waits on this handler.
					synchronized (this) {
						if (session.request(new Object[] {
								new int[] { 4 }, adRequest }, this, false))
							wait();
					}
				} catch (Exception e) {
				}
			}
		} else if (b.cn.uc.util.TextUtil.contains(content, "ExtraProxy")) {
			try {
				// Takes the first quoted string as the key and the quoted text after urls= as the
				// list, e.g. ExtraProxy "k" urls="a b" gives key k and list "a b"; malformed text
				// throws and is ignored.
				int keyStart = b.cn.uc.util.TextUtil.indexOf(content, "\"", 0) + 1;
				int keyEnd = b.cn.uc.util.TextUtil.indexOf(content, "\"", keyStart);
				String featureKey = content.substring(keyStart, keyEnd);
				int valueStart = b.cn.uc.util.TextUtil.indexOf(content, "urls=\"", keyEnd) + 6;
				int valueEnd = b.cn.uc.util.TextUtil.indexOf(content, "\"", valueStart + 1);
				String urlList = content.substring(valueStart, valueEnd);
				if (b.cn.uc.util.TextUtil.isNotEmpty(featureKey) && b.cn.uc.util.TextUtil.isNotEmpty(urlList)) {
					String linkUrl = b.cn.uc.util.CodeUtil.resolveUrl(page.urlInfo, featureKey);
					Object transcodingData[] = BufferConfig.buildProxyRequest(new String[] {
							linkUrl, urlList });
					session.request(transcodingData, this, false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The base reset runs first; listStack is emptied rather than nulled, so it is reused.
	 */
	public final void reset() {
		super.reset();
		baseHref = null;
		elementName = null;
		elementValue = null;
		options = null;
		optionValue = null;
		optionText = null;
		refreshUrls = null;
		textBuffer = null;
		linkData = null;
		if (listStack != null)
			listStack.removeAllElements();
	}

	public final void parse(InputStream in, String url) {
		// Must be set before parsing starts, because image resolution with a relative base href
		// reads it.
		pageUrl = url;
		// Unless bit 1 of cookies.flags is set, the session stops its loading first.
		if (session != null && !b.cn.uc.util.TextUtil.hasBit(cookies.flags, 1))
			session.stopLoading();

		if (!page.hasFlag(7))
			page.initTreeDefault();
		CardWindow.addWarning(page);
		StringBuffer bodyStyle = new StringBuffer();
		bodyStyle.append("body {font-size:");
		// With page flag 14, the body font size follows the user font: size 16 gives large, 0
		// gives medium and anything else small; without the flag it is small.
		if (page.hasFlag(14)) {
			int fontSize = b.cn.uc.util.TextUtil.getFont(
					b.cn.uc.util.TextUtil.fontSetting()).getSize();
			if (fontSize == 16)
				bodyStyle.append("large");
			else if (fontSize == 0)
				bodyStyle.append("medium");
			else
				bodyStyle.append("small");
		} else {
			bodyStyle.append("small");
		}
		bodyStyle.append("}");
		// The default sheet, the head tag table and this body rule are applied before tagSet
		// switches to the body tags and parseStream reads the input.
		applyStyles(defaultStyleSheet, headTags, bodyStyle.toString());
		tagSet = bodyTags;
		parseStream(in);
	}

	/**
	 * A value is treated as a file when it is an absolute path not ending in '/' or starts with
	 * the photo prefix. The first pass only counts files, so each copy can report its index out of
	 * the total; both passes stop once cookies.isActive() is false.
	 */
	public static final byte[] writeMultipartForm(String nameList[],
			String valueList[], String encoding, OutputStream out, Page page,
			BufferConfig cookies) throws IOException {
		try {
			// Fixed boundary string; the request's Content-Type header has to name the same
			// boundary.
			String boundary = "FlPm4LpSXsE";
			ByteArrayOutputStream temp = new ByteArrayOutputStream();

			int filesCount = 0;
			int fileIndex = 0;
			int index = 0;
			for (index = 0; index < nameList.length && cookies.isActive(); index++) {
				String name = nameList[index];
				String value = valueList[index];
				if (b.cn.uc.util.TextUtil.isEmpty(name) || value == null)
					continue;
				if ((!value.startsWith("/") || value.endsWith("/"))
						&& !value.startsWith("photo://UC_Photo_"))
					continue;

				filesCount++;
			}
			for (index = 0; index < nameList.length && cookies.isActive(); index++) {
				String name = nameList[index];
				String value = valueList[index];
				if (b.cn.uc.util.TextUtil.isEmpty(name)) {
					continue;
				}

				if (value == null) {
					value = "";
				}

				// Fields named clientAction are never written to the body.
				if ("clientAction".equals(name)) {
					continue;
				}

				if ((value.startsWith("/") && !value.endsWith("/"))
						|| (value.startsWith("photo://UC_Photo_"))) {
					int currentFile = fileIndex++;
					if (!b.cn.uc.util.TextUtil.isEmpty(value)) {
						boolean isPhoto = value.startsWith("photo://UC_Photo_");
						StringBuffer header = new StringBuffer();
						header.append("--").append(boundary).append("\r\n");
						header.append("Content-Disposition: form-data; name=\"").append(name).append("\";");
						String fileName = isPhoto ? value.substring(8)
								: value.substring(value.lastIndexOf('/') + 1, value.length());
						header.append(" filename=\"").append(fileName).append("\"").append("\r\n");
						// The content type follows the extension, ignoring case: .jpg or .jpeg is
						// image/jpeg, then .png, .gif and .bmp, and anything else is
						// application/octet-stream.
						if (!value.toLowerCase().endsWith(".jpg") && !value.toLowerCase().endsWith(".jpeg")) {
							if (value.toLowerCase().endsWith(".png")) {
								header.append("Content-Type: image/png").append("\r\n");
							} else if (value.toLowerCase().endsWith(".gif")) {
								header.append("Content-Type: image/gif").append("\r\n");
							} else if (value.toLowerCase().endsWith(".bmp")) {
								header.append("Content-Type: image/bmp").append("\r\n");
							} else {
								header.append("Content-Type: application/octet-stream").append("\r\n");
							}
						} else {
							header.append("Content-Type: image/jpeg").append("\r\n");
						}
						header.append("\r\n");
						out.write(b.cn.uc.util.TextUtil.getBytes(header.toString(), encoding));
						FileBrowser.copyToStream(value, out, cookies, page, currentFile,
								filesCount, isPhoto);
						out.write("\r\n".getBytes());
					}
				} else {
					// Each plain field is built in temp, which is reset per field, and written in
					// one call; only the value uses the form encoding.
					temp.reset();
					StringBuffer buffer = new StringBuffer();
					buffer.append("--").append(boundary).append("\r\n");
					buffer.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
					buffer.append("\r\n\r\n");
					temp.write(buffer.toString().getBytes());

					temp.write((b.cn.uc.util.TextUtil.getBytes(value, encoding)));

					temp.write("\r\n".getBytes());
					out.write(temp.toByteArray());
				}
			}
			// The closing delimiter adds "--" after the boundary; the method then returns an empty
			// array, since all output has gone to out.
			out.write("--".getBytes());
			out.write(boundary.getBytes());
			out.write("--\r\n".getBytes());
		} catch (IOException ex) {
			throw ex;
		}
		return new byte[0];
	}

	// list entries are { next item number, list type }
	private void pushList(int type) {
		if (listStack == null)
			listStack = new Stack();
		// Type 0 is used by ul and type 1 by ol; numbering always starts at 1.
		int oldData[] = { 1, type };
		listStack.push(oldData);
	}

	private void popList() {
		// An end tag with no matching list is ignored.
		if (listStack == null || listStack.isEmpty())
			return;
		listStack.pop();
	}

	private void incrementListItem() {
		if (listStack == null || listStack.isEmpty())
			return;
		int oldData[] = (int[]) listStack.peek();
		oldData[0]++;
	}

	/**
	 * Only the innermost list counts, so nested lists are numbered by their own counters.
	 */
	private boolean isTopList(int type) {
		if (listStack == null || listStack.isEmpty())
			return false;
		int oldData[] = (int[]) listStack.peek();
		return oldData[1] == type;
	}

	private static StyleSheet defaultStyleSheet;
	private byte ucadCounter = 0;
	/**
	 * 0 means outside any form; otherwise it holds the id returned by addRef.
	 */
	private int formId;
	private boolean inNamedElement;
	private String elementValue;
	private String elementName;
	private boolean selectActive;
	private boolean multipleSelect;
	private Vector options;
	private boolean inOption;
	private String optionValue;
	private String optionText;
	private boolean optionSelected;
	private int headingLevel;
	/**
	 * Non-null only between an anchor start that opened a link and its end tag.
	 */
	private byte linkData[];
	private StringBuffer textBuffer;
	private boolean inStyle;
	private boolean inScript;
	private boolean rawText;
	/**
	 * Hash codes of tags applied as the head set; bodyTags becomes tagSet for body parsing.
	 */
	private static int headTags[];
	private static int bodyTags[];
	private Stack listStack;
	private boolean listItemPending;

	static {
		// Registers the class, then fills the tag tables.
		Static.regClass(35);
		cinitclone();
	}

	public static void cinitclone() {
		defaultStyleSheet = null;
		// The tables use the same hash codes as the switch labels; a few codes here have no case
		// in either switch.
		headTags = (new int[] { 3213227, 3347973, 109780401, 3321850,
				-907685685, 3198432, 3152, 110371416 });
		bodyTags = (new int[] { 3029410, 112, 99473, -1364013995, 110115790,
				3696, 3700, 110326868, 3710, 3273, 3274, 3275, 3276,
				3277, 3278 });
	}

}
