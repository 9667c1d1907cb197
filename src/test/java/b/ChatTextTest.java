package b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public class ChatTextTest {

	/** lcdui Font needs a device: the default one, set up as org.microemu.app.Headless does. */
	@BeforeClass
	public static void device() throws Exception {
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		((Common) emulator.get(new Headless())).initParams(params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
	}

	@After
	public void english() {
		Strings.language = -1;
	}

	@Test
	public void wrapBreaksAtSpacesAndNewlinesAndCutsLongWords() {
		assertArrayEquals(new String[] { "alpha beta", "gamma" },
				TextUtil.wrap("alpha beta gamma", TextUtil.stringWidth("alpha beta ga")));
		assertArrayEquals(new String[] { "one", "", "two" }, TextUtil.wrap("one\n\ntwo", 1000));
		int width = TextUtil.stringWidth("abc");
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
		assertEquals(100, TextUtil.emoticonIndex("hi"));
	}

	@Test
	public void languageSwitchChangesLabels() {
		assertEquals("Settings", Strings.settingsLabel());
		Strings.language = 2;
		assertEquals("C\u00e0i \u0111\u1eb7t", Strings.settingsLabel());
		Strings.language = 1;
		assertEquals("Cai dat", Strings.settingsLabel());
		Strings.language = 0;
		assertEquals("Settings", Strings.settingsLabel());
	}
}
