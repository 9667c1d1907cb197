package browser.cn.uc.application.context;

/**
 * Field descriptors (read with LayoutBox.indexOfField) of the records the browser's own widgets
 * put on a page.
 */
public final class Descriptors {

	/**
	 * A widget record (type 62): field 0, a short, is the index of its entry in
	 * Page.pendingEntries; Page.readNode hands the entry its box again when a saved page is read.
	 */
	public static final byte[] entryTable = new byte[] { 2 };

	/**
	 * Never instantiated; the class only holds descriptor tables.
	 */
	private Descriptors() {
	}
}
