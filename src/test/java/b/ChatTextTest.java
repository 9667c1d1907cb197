package b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTextTest {

	/** lcdui Font needs a device. */
	@BeforeClass
	public static void device() throws Exception {
		GameWire.device();
	}

	@Test
	public void wrapBreaksAtSpacesAndNewlinesAndCutsLongWords() {
		// The width fits "alpha beta" but not "gamma" as well, and the space at the break is
		// dropped.
		assertArrayEquals(new String[] { "alpha beta", "gamma" },
				TextUtil.wrap("alpha beta gamma", TextUtil.stringWidth("alpha beta ga")));
		// Two newlines in a row give an empty line between them.
		assertArrayEquals(new String[] { "one", "", "two" }, TextUtil.wrap("one\n\ntwo", 1000));
		int width = TextUtil.stringWidth("abc");
		// A word wider than the width is cut into pieces, each within the width, that join back to
		// the whole word.
		String[] cut = TextUtil.wrap("abcdefghij", width);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < cut.length; i++) {
			assertTrue(TextUtil.stringWidth(cut[i]) <= width);
			all.append(cut[i]);
		}
		assertEquals("abcdefghij", all.toString());
	}

	@Test
	public void emoticonIndexFindsCodesAndAnswers100ForOtherText() {
		assertEquals(0, TextUtil.emoticonIndex(":)"));
		assertEquals(24, TextUtil.emoticonIndex(TextUtil.emoticonCodes[24]));
		// 100 means the text is no emoticon code.
		assertEquals(100, TextUtil.emoticonIndex("hi"));
	}

}
