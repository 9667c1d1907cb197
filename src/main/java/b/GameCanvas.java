/*
 * Runs a fixed-rate frame loop on its own thread and turns key and pointer events into flags for
 * ScreenManager. The constructor reads device traits, registers MessageDispatcher for a list of
 * message types and two other dispatchers for one type each, makes ScreenManager their listener,
 * and starts the thread. The loop stays in a counted splash phase (state 0), then switches to
 * state 1. From then on each frame passes the key arrays to ScreenManager.handleInput, and paint
 * delegates to ScreenManager.
 */
package b;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

/**
 * Frame loop and input sink for the whole app. Key state sits in static arrays so that ScreenManager
 * can read it from this class's thread.
 */
public final class  GameCanvas extends Canvas implements Runnable{

	public static GameCanvas instance;
	/**
	 * Loop condition of run; once false, the loop ends and the app is destroyed.
	 */
	static boolean running;
	/**
	 * Latched on press and cleared only by clearKeys. Slots 0-9 are the digit keys and 10-20 are
	 * the other mapped codes in keyPressed.
	 */
	private static boolean[] keyDown;
	/**
	 * Same slots as keyDown, but set on press and cleared on release, so it shows whether a key is
	 * still down.
	 */
	private static boolean[] keyHeld;
	/**
	 * Slot 0 keeps the last pressed code of 32 or more.
	 */
	private static int[] lastKeyCode;
	static boolean dragging;
	static boolean released;
	static boolean pressed;
	public static int pointerX;
	public static int pointerY;


	/**
	 * 0 is the splash phase; 1 hands each frame to ScreenManager.
	 */
	public static int state;
	public static int width;
	public static int height;
	static boolean isTouch;

	public static boolean reversedSoftKeys;
	/**
	 * Counts releases of the 0 and 1 keys.
	 */
	private static int digitPresses;

	static {
		Static.regClass(4);
		cinitclone();
	}

	public static void cinitclone() {
		keyDown = new boolean[21];
		keyHeld = new boolean[21];
		lastKeyCode = new int[1];
		new Object();
	}

	public GameCanvas()
	{
		System.gc();
		Globals.midletData = ViTalk.getMidletData();

		// Full-screen mode is set before the size is read, so width and height cover the whole
		// display.
		setFullScreenMode(true);
		instance = this;
		// devices whose FIRE key reports -20 use a different soft key layout
		reversedSoftKeys = getKeyCode(8) == -20;
		isTouch = hasPointerEvents();

		width = getWidth();
		height = getHeight();

		state = 0;
		// The listed types go to MessageDispatcher, and types 3 and 2 go to their own dispatchers.
		// Any other type goes to the default handler set below.
		MessageDispatcher plyApp = MessageDispatcher.getInstance();
		MessageSender.registerHandler(1, plyApp);
		MessageSender.registerHandler(1001, plyApp);
		MessageSender.registerHandler(1000, plyApp);
		MessageSender.registerHandler(36, plyApp);
		MessageSender.registerHandler(45, plyApp);
		MessageSender.registerHandler(47, plyApp);
		MessageSender.registerHandler(37, plyApp);
		MessageSender.registerHandler(39, plyApp);
		MessageSender.registerHandler(46, plyApp);
		MessageSender.registerHandler(42, plyApp);
		MessageSender.registerHandler(35, plyApp);
		MessageSender.registerHandler(40, plyApp);
		MessageSender.registerHandler(3, RoomDirectoryDispatcher.getInstance());
		MessageSender.registerHandler(2, YahooDispatcher.getInstance());
		MessageSender.defaultHandler = plyApp;

		ScreenManager screen = ScreenManager.getInstance();

		MessageDispatcher.setHandler(screen);
		YahooDispatcher.setListener(screen);
		RoomDirectoryDispatcher.setHandler(screen);

		MessageHelper.sendCancel();

		(new Thread(this)).start();
	}

	/**
	 * Opens a server connection when none is open or in progress. The primary host comes from
	 * getServerHosts, or from ScreenManager's lists when that is empty. The index is the current
	 * time modulo the list length: 1234567 ms with 3 hosts picks index 1. The second address and
	 * port come from ScreenManager's lists alone.
	 */
	public final void showRandomTip()
	{
		if(!MessageSender.connecting && !MessageSender.connected)
		{
			String[] serverUrls = ViTalk.getServerHosts();
			int[] serverPorts = ViTalk.getServerPorts();
			if(serverUrls.length == 0)
			{
				serverUrls = ScreenManager.serverAddresses;
				serverPorts = ScreenManager.serverPorts;
			}

			int i1 = (int)(System.currentTimeMillis() % serverUrls.length);
			int i2 = (int)(System.currentTimeMillis() % ScreenManager.serverAddresses.length);
			MessageSender.connect(serverUrls[i1], ScreenManager.serverAddresses[i2], serverPorts[i1], ScreenManager.serverPorts[i2]);
		}
	}

	/**
	 * Each pass sleeps for the rest of a 35 ms frame, or 1 ms if its work took 35 ms or more: 12
	 * ms of work gives a 23 ms sleep. Exceptions are printed and the loop carries on.
	 */
	public final void run() {
		running = true;

		while (running) {
			long startTime = System.currentTimeMillis();
			try {
				switch (state) {
				case 0:
					width = instance.getWidth();
					height = instance.getHeight();

					// The counter advances once per splash frame: setup runs on the frame where it
					// reads 35, and the state changes once it reaches 41.
					if (Counter.count == 35) {
						ScreenManager.getInstance().initScreen(width, height);
					}

					if (Counter.count >= 41) {
						state = 1;
					}

					Counter.count++;
					break;
				case 1:
					ScreenManager.instance.handleInput(keyDown, keyHeld, lastKeyCode);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			repaint();
			// Blocks until paint has run, so drawing counts in the measured frame time.
			serviceRepaints();

			long procTime = System.currentTimeMillis() - startTime;
			long frameTime = procTime < 35 ? 35 - procTime : 1;

			try {
				Thread.sleep(frameTime);
			} catch (Exception e) {
			}
		}

		ViTalk.midlet.notifyDestroyed();
	}

	protected final void keyPressed(int keyCode) {

		// The remap is a single pass: -6 becomes -2 and lands in slot 13, not -3. -20 becomes -5
		// and reaches slot 16.
		if (reversedSoftKeys) {
			switch (keyCode) {
			case -23:
				keyCode = -8;
				break;
			case -22:
			case 22:
				keyCode = -7;
				break;
			case -21:
			case 21:
				keyCode = -6;
				break;
			case -20:
				keyCode = -5;
				break;
			case -6:
				keyCode = -2;
				break;
			case -5:
				keyCode = -4;
				break;
			case -2:
				keyCode = -3;
				break;
			}
		}

		// 10 and 13 are below 32 and negative codes are skipped, so they never become the last
		// code.
		if (keyCode >= ' ') {
			lastKeyCode[0] = keyCode;
		}

		// Each mapped code sets both its keyDown and keyHeld slot; other codes are ignored. Codes
		// 48-57 map to slots 0-9, so 55 sets slot 7.
		switch (keyCode) {
		case -204:
		case -8:
		case 8:
			keyHeld[19] = true;
			keyDown[19] = true;
			return;
		case -203:
		case -22:
		case -7:
			keyHeld[18] = true;
			keyDown[18] = true;
			return;
		case -202:
		case -21:
		case -6:
			keyHeld[17] = true;
			keyDown[17] = true;
			return;
		case -39:
		case -2:
			keyHeld[13] = true;
			keyDown[13] = true;
			return;
		case -38:
		case -1:
			keyHeld[12] = true;
			keyDown[12] = true;
			return;
		case -11:
			keyHeld[20] = true;
			keyDown[20] = true;
			return;
		case -5:
		case 10:
		case 13:
			keyHeld[16] = true;
			keyDown[16] = true;
			return;
		case -4:
			keyHeld[15] = true;
			keyDown[15] = true;
			return;
		case -3:
			keyHeld[14] = true;
			keyDown[14] = true;
			return;
		case 35:
			keyHeld[11] = true;
			keyDown[11] = true;
			return;
		case 42:
			keyHeld[10] = true;
			keyDown[10] = true;
			return;
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			keyDown[keyCode - 48] = true;
			keyHeld[keyCode - 48] = true;
			return;
		default:
			return;
		}
	}

	/**
	 * Uses the same remap but clears only keyHeld, so keyDown stays latched until clearKeys.
	 */
	protected final void keyReleased(int keyCode) {

		if (reversedSoftKeys) {
			switch (keyCode) {
			case -23:
				keyCode = -8;
				break;
			case -22:
			case 22:
				keyCode = -7;
				break;
			case -21:
			case 21:
				keyCode = -6;
				break;
			case -20:
				keyCode = -5;
				break;
			case -6:
				keyCode = -2;
				break;
			case -5:
				keyCode = -4;
				break;
			case -2:
				keyCode = -3;
				break;
			}
		}

		switch (keyCode) {
		case -39:
		case -2:
			keyHeld[13] = false;
			return;
		case -38:
		case -1:
			keyHeld[12] = false;
			return;
		case -22:
		case -7:
			keyHeld[18] = false;
			return;
		case -21:
		case -6:
			keyHeld[17] = false;
			return;
		case -11:
			keyHeld[20] = false;
			return;
		case -8:
		case 8:
			keyHeld[19] = false;
			return;
		case -5:
		case 10:
		case 13:
			keyHeld[16] = false;
			return;
		case -4:
			keyHeld[15] = false;
			return;
		case -3:
			keyHeld[14] = false;
			return;
		case 35:
			keyHeld[11] = false;
			return;
		case 42:
			keyHeld[10] = false;
			return;
		// Digits fall through to the shared line below, which maps 48-57 to slots 0-9.
		case 48:
		case 49:
			digitPresses++;
			break;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			break;
		default:
			return;
		}
		keyHeld[keyCode - 48] = false;
	}

	// resets pressed key flags
	public static void clearKeys() {
		// keyHeld is untouched, so keys still down keep reading as held.
		for (int i = 0; i < 21; i++) {
			keyDown[i] = false;
		}
	}

	/**
	 * Press and drag both set dragging, and only release clears it.
	 */
	protected final void pointerDragged(int x, int y) {
        dragging = true;
        pointerX = x;
        pointerY = y;
    }
    protected final void pointerPressed(int x, int y) {
        dragging = true;
        pressed = true;
        pointerX = x;
        pointerY = y;
    }
    protected final void pointerReleased(int x, int y) {
        dragging = false;
        released = true;
        pointerX = x;
        pointerY = y;
    }

	protected final void paint(Graphics graphics) {
		try {
			switch (state) {
			case 0:
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, width, height);
				graphics.setFont(TextUtil.font);

				// Once the counter reaches 41 the splash frame is just the white fill.
				if (Counter.count < 41) {
					int imageHeight = TextUtil.logo.getHeight();

					// Halves the spare width to centre the logo, which sits 5 pixels above
					// vertical centre.
					int imageX = (width - TextUtil.logo.getWidth()) >> 1;
					int imageY = ((height - imageHeight) >> 1) - 5;

					graphics.drawImage(TextUtil.logo, imageX, imageY, 0);

					graphics.setColor(0xaaaaaa);
					// Minus binds tighter than >>, so this is (width - text width) / 2, which
					// centres the text.
					graphics.drawString("0.75", width - TextUtil.stringWidth("0.75") >> 1,
							imageY + imageHeight + 5, 0);
				}

				break;

			case 1:
				ScreenManager.instance.paint(graphics);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clears() {
		// With running false, the loop ends after its current frame and calls notifyDestroyed.
		instance = null;
		running = false;

		// The key arrays become null, so cinitclone must run again before any further key event.
		keyDown = null;
		keyHeld = null;
		lastKeyCode = null;
		dragging = false;
		released = false;
		pressed = false;
		pointerX = 0;
		pointerY = 0;
		state = 0;
		width = 0;
		height = 0;
		reversedSoftKeys = false;

		digitPresses = 0;

	}
}
