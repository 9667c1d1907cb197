package b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuddyListTest {

	/** Adding a buddy who is already listed (add-buddy form OK) replaces the entry: one entry, in the new group. */
	@Test
	public void putReplacesTheEntryWithTheSameId() {
		ItemMap map = new ItemMap();
		map.add("Friends", new ColumnDef("bob", "Bob", 1, "hi", new int[0], 0, 0));
		map.put("Work", new ColumnDef("bob", "", 0, "", new int[0], 0, 0));
		assertEquals(0, ((MessageWriter) map.groups.elementAt(0)).items.size());
		MessageWriter work = (MessageWriter) map.groups.elementAt(1);
		assertEquals("Work", work.getName());
		assertEquals(1, work.items.size());
	}
}
