package b;

import static b.ChatDriver.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Two settings (sound, vibrate) changed with keys in the login screen's settings form are saved and,
 * after the program is quit and started again on the same device, read back and shown.
 */
public class SettingsJobTest extends ChatDriver {

    /** Down until the form's item at index is focused, then Right changes it. */
    private static void change(Screen form, int index) throws Exception {
        // At most 12 DOWN presses. RIGHT is pressed even if the item was not reached, and the
        // asserts after the restart catch that.
        for (int i = 0; i < 12 && form.focused != form.getItem(index); i++) {
            press(DOWN);
        }
        press(RIGHT);
    }

    @Test
    public void soundAndVibrateChangedInSettingsStayAfterARestart() throws Exception {
        // The starting values are kept so the test holds however they were saved before.
        boolean sound = ScreenManager.soundOn;
        boolean vibrate = ScreenManager.vibrateOn;
        press(LEFT_SOFT); // login screen menu: login, help, settings
        press(DOWN);
        press(DOWN);
        press(FIRE);
        final Screen form = ConnectScreen.getSettingsScreen();
        waitFor(() -> form != null && screen().getSelectedScreen() == form);
        // Items 7 and 9 are sound and vibrate.
        change(form, 7);
        change(form, 9);
        press(RIGHT_SOFT); // save
        waitFor(() -> screen().getSelectedScreen() == screen().mainMenu);

        restart();
        assertEquals(!sound, ScreenManager.soundOn);
        assertEquals(!vibrate, ScreenManager.vibrateOn);
        // Rebuilds the form from the settings read after the restart.
        ConnectScreen.createSettings();
        Screen shown = ConnectScreen.getSettingsScreen();
        // The two boxes differ in order. In sound's box, index 0 is no. In vibrate's box, index 1
        // is off.
        assertEquals(sound ? 0 : 1, ((ChoiceItem) shown.getItem(7)).getSelectedIndex());
        assertEquals(sound ? Strings.noOption() : Strings.yesOption(), ((ChoiceItem) shown.getItem(7)).getSelectedText());
        assertEquals(vibrate ? 1 : 0, ((ChoiceItem) shown.getItem(9)).getSelectedIndex());
    }
}
