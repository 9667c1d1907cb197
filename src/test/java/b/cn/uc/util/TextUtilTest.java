package b.cn.uc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import b.cn.uc.io.InflateStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {
	/**
	 * Every width is measured with this same font, so the tests hold whatever its pixel sizes are.
	 */
	private static final int FONT = 1;

	/** The smallest device for lcdui Font: one that only has MicroEmulator's J2SE font manager. */
	@BeforeClass
	public static void fontDevice() {
		// Shares that test's setup so lcdui Font can measure text without a device.
		app.html.MarkupParserTest.fontDevice();
	}

	private static String[] lines(char[][] cs) {
		String[] s = new String[cs.length];
		for (int i = 0; i < cs.length; i++) {
			s[i] = new String(cs[i]);
		}
		return s;
	}

	@Test
	public void wrapsTextToWidth() {
		// The width fits "alpha beta" exactly, so the first line takes both words and "gamma"
		// wraps.
		int w = TextUtil.stringWidth(FONT, "alpha beta");
		assertArrayEquals(new String[] { "alpha beta", "gamma" },
				lines(TextUtil.wrapText("alpha beta gamma", w, null, FONT)));
		assertArrayEquals(new String[] { "one", "two" }, lines(TextUtil.wrapText("one\ntwo", 1000, null, FONT)));
		// A word wider than the line is cut; each piece fits and, joined, the pieces give back
		// every character.
		char[][] cut = TextUtil.wrapText("abcdefghij", TextUtil.stringWidth(FONT, "abc"), null, FONT);
		for (int i = 0; i < cut.length; i++) {
			assertEquals(true, TextUtil.charsWidth(FONT, cut[i]) <= TextUtil.stringWidth(FONT, "abc"));
		}
		assertEquals("abcdefghij", String.join("", lines(cut)));
	}

	@Test
	public void breakLineMovesWordToNextLineUnlessLineIsFull() {
		char[] text = "alpha beta".toCharArray();
		int full = TextUtil.stringWidth(FONT, "alph");
		int[] info = { 0, 0, full };
		// When even "alph" does not fit, nothing fits and the result is 0.
		assertEquals(0, TextUtil.breakLine(text, 0, full - 1, FONT, info));
		// info[2] equal to the width marks the line as full, so the word is cut after 4 characters
		// ("alph").
		int end = TextUtil.breakLine(text, 0, full, FONT, info);
		assertEquals(4, end);
		assertEquals(full, info[2]);
		info[2] = 1000;
		// On a line that is not full, the partial "be" moves down and the break comes after "alpha
		// ", at 6.
		assertEquals(6, TextUtil.breakLine(text, 0, TextUtil.stringWidth(FONT, "alpha be"), FONT, info));
		// Starting at the end of the text gives -1.
		assertEquals(-1, TextUtil.breakLine(text, text.length, 1000, FONT, info));
	}

	@Test
	public void parsesCookieDates() {
		// All three HTTP date forms of one instant give the same milliseconds; unparsable text
		// gives 0.
		assertEquals(1623233894000L, TextUtil.parseDate("Wed, 09 Jun 2021 10:18:14 GMT"));
		assertEquals(784111777000L, TextUtil.parseDate("Sunday, 06-Nov-94 08:49:37 GMT"));
		assertEquals(784111777000L, TextUtil.parseDate("Sun Nov  6 08:49:37 1994"));
		assertEquals(0L, TextUtil.parseDate("tomorrow"));
	}

	@Test
	public void inflatesDeflatedBodies() throws Exception {
		byte[] body = "<wml><card>hello hello hello</card></wml>".getBytes("UTF-8");
		assertArrayEquals(body, TextUtil.readAll(new InflateStream(new ByteArrayInputStream(TextUtil.compress(body))), -1, 512));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// A header precedes the gzip data, so the inflater must start in the middle of the stream,
		// after the header is read.
		dos.writeUTF("header");
		GZIPOutputStream gz = new GZIPOutputStream(dos);
		gz.write(body);
		gz.close();
		ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
		assertEquals("header", new DataInputStream(in).readUTF());
		InflateStream inflate = new InflateStream(in);
		// maxLength caps the output at 5 bytes, giving "<wml>".
		inflate.maxLength = 5;
		assertArrayEquals("<wml>".getBytes("UTF-8"), TextUtil.readAll(inflate, -1, 512));
	}
}
