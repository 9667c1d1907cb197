package files.application.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The two gates of the browser start (WebClient): the string table /uc.bin must load, and the
 * bundled skin slots must pass the slot check, which parses the skin into the palette.
 */
public class StartResourcesTest {

    @Test
    public void stringTableLoads() {
        assertTrue(StringTable.load(StringTable.class.getResourceAsStream("/uc.bin")));
        assertEquals("Cancel", StringTable.get(146));
        assertEquals("", StringTable.get(5));
    }

    @Test
    public void bundledSkinsPassTheSlotCheck() {
        assertEquals(0, AppSettings.resolveIndex(0));
        assertEquals(0xFFFFCC, AppSettings.settingsValues[298]);
        assertEquals(1, AppSettings.resolveIndex(1));
    }
}
