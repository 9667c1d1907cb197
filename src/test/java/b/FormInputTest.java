package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The login screen's two fields typed with the keypad, as GameCanvas feeds ScreenManager frame by frame. */
public class FormInputTest extends ChatDriver {

	@Test
	public void multiTapTypingAndFocusMove() throws Exception {
		ConnectScreen login = screen().mainMenu;
		login.idItem.setText("");
		login.statusItem.setText("");
		login.focus(login.idItem);

		// Two quick presses of '2' step from a to b on the same letter.
		press('2');
		press('2');
		assertEquals("b", login.idItem.getText());
		Thread.sleep(1500); // the letter is kept
		// The new '2' starts a fresh "a". '3' is a different key, so it starts "d" at once without
		// a pause.
		press('2');
		press('3');
		assertEquals("bad", login.idItem.getText());

		press(DOWN);
		assertSame(login.statusItem, login.focused);
		press('9');
		assertEquals("w", login.statusItem.getText());
	}
}
