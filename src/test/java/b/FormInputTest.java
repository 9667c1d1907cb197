package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import org.junit.BeforeClass;
import org.junit.Test;

/** A form screen with two text fields, driven frame by frame the way GameCanvas feeds ChatScreen2. */
public class FormInputTest {

	private final boolean[] keys = new boolean[21];
	private final boolean[] held = new boolean[21];
	private final int[] codes = new int[1];

	/** lcdui Font needs a device. */
	@BeforeClass
	public static void device() throws Exception {
		GameWire.device();
		Screen.screenWidth = Screen.contentWidth = 240;
		Screen.screenHeight = 320;
		Screen.contentY = 20;
		Screen.contentHeight = 300;
		Screen.softkeyHeight = 17;
	}

	/** One frame with the key of that slot pressed (digits also set the typed code), then released. */
	private void press(Screen form, int slot) {
		keys[slot] = held[slot] = true;
		codes[0] = slot <= 9 ? 48 + slot : 0;
		form.handleInput(keys, held, codes);
		held[slot] = false;
	}

	@Test
	public void multiTapTypingFocusMoveAndSoftKeyCommand() {
		Screen form = new Screen();
		final TextInputScreen id = Command2.addTextField(form, "ID", 0);
		final TextInputScreen password = Command2.addTextField(form, "Password", 2);
		form.focus(id);
		final String[] submitted = new String[1];
		form.rightCommand = new Command2("OK", new Action() {
			public void execute() {
				submitted[0] = id.getText() + "/" + password.getText();
			}
		});

		press(form, 2);
		press(form, 2);
		assertEquals("b", id.getText());
		for (int frame = 0; frame < 12; frame++) {
			form.handleInput(keys, held, codes);
		}
		press(form, 2);
		press(form, 3);
		assertEquals("bad", id.getText());

		press(form, 13);
		assertSame(password, form.focused);
		press(form, 9);
		press(form, 18);
		assertEquals("bad/w", submitted[0]);
	}
}
