package app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Test;

import cn.uc.application.navi.NaviManager;
import files.application.app.BookmarkItem;

/** The node-tree codec NaviManager keeps its table in */
public class PageSessionTest {

	private static BookmarkItem message(Object[] fields) {
		BookmarkItem root = new BookmarkItem();
		root.type = 14;
		root.value = fields;
		return root;
	}

	@Test
	public void treeWrittenIsReadBackIntoTheQuery() throws Exception {
		BookmarkItem first = NaviManager.unit(2, (byte) 3, (byte) 14, new Object[] { NaviManager.unit(1, (byte) 2, (byte) 12, "a") });
		first.next = NaviManager.unit(2, (byte) 3, (byte) 14, new Object[] { NaviManager.unit(1, (byte) 2, (byte) 12, "b") });
		BookmarkItem tree = message(new Object[] { NaviManager.unit(1, (byte) 2, (byte) 1, new Integer(7)), first,
				NaviManager.unit(5, (byte) 1, (byte) 13, new byte[] { 1, 2 }) });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PageSession.serialize(new DataOutputStream(bytes), tree);
		BookmarkItem entry = new BookmarkItem();
		entry.value = bytes.toByteArray();
		Hashtable table = new Hashtable();
		table.put("k", entry);

		BookmarkItem query = message(new Object[] { NaviManager.unit(1, (byte) 2, (byte) 1, null),
				NaviManager.unit(2, (byte) 3, (byte) 14, new Object[] { NaviManager.unit(1, (byte) 2, (byte) 12, null) }),
				NaviManager.unit(3, (byte) 1, (byte) 12, null) });
		BookmarkItem found = PageSession.find(table, "k", query);
		assertEquals(new Integer(7), PageSession.get(found, 0).value);
		BookmarkItem list = PageSession.get(found, 1);
		assertEquals("a", PageSession.get(list, 0).value);
		assertEquals("b", PageSession.get(list.next, 0).value);
		assertNull(list.next.next);
		// field 3 did not come, field 5 was not asked for
		assertNull(PageSession.get(found, 2));
		assertNull(PageSession.find(table, "missing", query));
	}
}
