package b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Two settings changed in the settings form (sound, vibrate) are saved at once and read back by
 * the next start of the chat screen.
 */
public class SettingsTest {

    @Test
    public void soundAndVibrateChosenInSettingsAreReadAgainAtStart() {
        ChatStart.screen();
        boolean sound = ChatScreen2.soundOn;
        boolean vibrate = ChatScreen2.vibrateOn;
        ConnectScreen.createSettings();
        Screen form = ConnectScreen.getSettingsScreen();
        form.focus(form.getItem(7));
        GameWire.press(form, 15);
        form.focus(form.getItem(9));
        GameWire.press(form, 15);

        ChatScreen2.cinitclone();
        ChatScreen2.getInstance().initScreen(240, 320);
        assertEquals(!sound, ChatScreen2.soundOn);
        assertEquals(!vibrate, ChatScreen2.vibrateOn);
    }
}
