/*
 * Drives the phone camera to take one picture and attach it to the focused field of the current
 * page. open() creates an instance whose constructor starts a thread polling state every 300 ms
 * and a background job. Key presses and commands only change state, and run acts on it: it adds
 * the retake command when READY, starts a background job for SNAPPING, shows the preview form
 * after takeSnapshot sets POST_SNAP, and exits on RELEASE_HALT. The static form, snapshot and
 * instance are shared between the capture canvas and the preview form's commands.
 */
package files.application.app;

import b.Static;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import app.html.Page;
import browser.platform.DevicePlatform;
import cn.uc.application.input.AppContext;
import b.cn.uc.util.TextUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

/**
 * 调用手机的摄像头拍照
 */
public final class PhotoCapture extends Canvas
		implements Runnable, CommandListener {

	/**
	 * Starts at 11, meaning the camera is not open yet; this value is not among StateCodes, and
	 * paint shows message 132 for it.
	 */
	private byte state = 11;

	private Player player = null;
	private VideoControl videoControl = null;

	// command buttons - picture preview
	private Command retakeCommand = new Command(
			StringTable.get(376), Command.OK, 1);
	/**
	 * Added by startCamera whether or not the camera starts; it sets RELEASE_HALT.
	 */
	private Command cancelCommand = new Command(
			StringTable.get(146), Command.CANCEL, 1);

	// Picture preview Form
	private static Form form = null;

	private int width = 0;
	private int height = 0;

	// 最近捕获的照片
	private static byte[] snapshot = null;
	private static PhotoCapture instance = null;
	
	private Command openCommand = new Command(StringTable.get(377),
			Command.OK, 0);
	private Command useCommand = new Command(StringTable.get(145),
			Command.CANCEL, 1);

	static {
		// cinitclone resets the static fields when the class loads.
		Static.regClass(16);
		cinitclone();
	}

	/**
	 * 开启
	 * 
	 */
	public static void open() {
		// This method is also the preview's open command, so each call starts a fresh capture
		// screen.
		instance = new PhotoCapture();
		AppContext.getInstance().display.setCurrent(instance);
	}

	/**
	 * 释放资源
	 * 
	 */
	private static void release() {
		if (instance != null) {
			instance.stopPlayer();
			instance = null;
		}
	}

	/**
	 * 返回
	 * 
	 */
	private static void exit() {
		// Stops the camera and drops the preview form before returning to the previous screen.
		release();
		clearForm();
		// 切换回返回前的屏幕
		AppContext.getInstance().showPrevious();
	}

	/**
	 * 构造函数
	 * 
	 */
	private PhotoCapture() {
		if (form == null) {
			// set up picture preview
			form = new Form("");
			form.addCommand(openCommand);
			form.addCommand(useCommand);
			form.setCommandListener(this);
		}

		width = getWidth();
		height = getHeight();
		Thread t = new Thread(this);
		t.start();
		// The capture thread and a background job start together; the canvas also listens to its
		// own commands.
		new BackgroundJob(14, this).start();
		setCommandListener(this);
	}

	/**
	 * 取截图
	 * 
	 */
	public final void takeSnapshot() {
		// Does nothing when there is no video control, e.g. after stopPlayer. On success the
		// preview shows the image with a size title and state becomes POST_SNAP; on failure the
		// camera is stopped and state becomes INIT_REPLACE, which paint shows as a red and white
		// message list.
		if (videoControl != null) {
			try {
				if (snapshot != null) {
					snapshot = null;
				}
				snapshot = videoControl.getSnapshot(null);

				Image img = TextUtil.createImage(snapshot,
						snapshot.length);

				form.deleteAll();
				form.setTitle(StringTable.get(133)
						+ TextUtil
								.formatSize(snapshot == null ? 0
										: snapshot.length));

				form.append(img);
				state = 23;
			} catch (Throwable t) {
				stopPlayer(); // 防止摄像头一直亮着
				state = 24;
			}
		}
	}

	/**
	 * 停止播放
	 * 
	 */
	private void stopPlayer() {
		try {
			// Shut down the player and release resources
			if (videoControl != null) {
				videoControl.setVisible(false);
			}
			if (player != null) {
				// The player is stopped only if it is started, but it is always closed. The
				// finally block clears both references even after an error, which turns
				// takeSnapshot into a no-op.
				int playerState = player.getState();
				if (playerState == Player.STARTED) {
					player.stop();
				}
				player.close();
			}
		} catch (Throwable t) {
		} finally {
			videoControl = null;
			player = null;
		}
	}

	/**
	 * Indicates that this Displayable should paint its contents. This method is
	 * called when this Displayable needs to be repainted.
	 * 
	 * @param g -
	 *            The Graphics object to be used for rendering the Displayable
	 */
	protected final void paint(Graphics g) {
		// The state is copied once because other threads change it during a paint.
		int sta = state;

		final byte fontSize = AppContext.fontSize;
		final Font f = TextUtil.getFont(fontSize);
		g.setFont(f);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);

		String disp = null;
		switch (sta) {
			case 11:
				// 没有开摄像头
				disp = StringTable.get(132);
				break;
			case 13:
				// 播放器初始化失败
				disp = StringTable.get(135);
				break;
			case 22:
				// 拍照中
				disp = StringTable.get(136);
				break;

		}
		// States 11, 22 and 13 show one centered message. State 24 shows a list: the first item in
		// red, the rest in white.
		if (sta == 11 || sta == 22 || sta == 13) {
			g.drawString(disp, (width - TextUtil.stringWidth(fontSize, disp)) >> 1,
					(height - TextUtil.fontHeight(fontSize)) >> 1, Graphics.TOP
							| Graphics.LEFT);
		} else if (sta == 24) {
			int y = 4;
			int lead = 4;
			int h = f.getHeight() + lead;
			int[] colors = { 0xff0000 };
			int[] sids = { 137, 138, 139, 139, 140 };
			// Takes the first four entries of sids, wraps each to the width minus 4 px, and stacks
			// the lines at font height plus 4 px.
			for (int i = 0; i < 4; i++) {
				if (i < colors.length) {
					g.setColor(colors[i]);
				} else {
					g.setColor(0xffffff);
				}

				final char[][] lines = TextUtil.wrapText(StringTable.get(sids[i]),
						width - 4, null, fontSize);
				for (int j = 0, lineC = lines.length; j < lineC; j++) {
					g.drawString(new String(lines[j]), 4, y, Graphics.TOP | Graphics.LEFT);
					y += h;
				}
			}
		}
	}

	/**
	 * 响应各种命令
	 * 
	 */
	public final void commandAction(Command c, Displayable s) {
		// Retake only works from READY, moving to SNAPPING. Cancel always sets RELEASE_HALT, which
		// run turns into exit.
		if (c == retakeCommand) {// 再拍一张
			if (state == 12) {
				state = 21;
				return;
			}
		} else if (c == cancelCommand) {// 返回
			state = -10;
			return;
		} else if (c == useCommand) {
			if (snapshot != null) {
				// 返回之前的页面当编辑插入一张图片
				final Page page = AppContext.getInstance().getWindow()
						.currentPage();

				byte[] sid = page.getFocusRecord();
				final String picName = page.nodeIndex
						.textOf(sid);

				if (page.pendingLines == null) {
					page.pendingLines = new Vector();
				}

				if (TextUtil.isEmpty(picName)
						|| !picName.startsWith("photo://UC_Photo_")) {
					page.setFocusValue(("photo://UC_Photo_"
							+ page.pendingLines.size() + ".png")
							.toCharArray());
					page.pendingLines.addElement(snapshot);
				} else {
					int i = Integer.parseInt(picName.substring(
							"photo://UC_Photo_".length(), picName
									.indexOf(".png")));

					page.pendingLines.setElementAt(snapshot, i);
				}

				snapshot = null;
				AppContext.getInstance().showPrevious();
			}
			// The form is cleared even when there is no snapshot to use.
			clearForm();
		} else if (c == openCommand) {
			open();
		}
	}
	
	/**
	 * Called when a key is pressed.
	 * 
	 * @param keyCode -
	 *            the key code of the key that was pressed
	 */
	public final void keyPressed(int keyCode) {
		boolean fire = false;
		// Key 53 or the FIRE game action starts a snap, but only from READY.
		if (keyCode == 53) {// NumPad 5 Key
			fire = true;
		} else {
			fire = getGameAction(keyCode) == 8;// FIRE
		}
		if (fire && state == StateCodes.READY) {
			state = StateCodes.SNAPPING;
		}
	}

	public final void run() {
		try {
			while (true) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ie) {
				}

				switch (state) {
					case StateCodes.RELEASE_HALT :
						exit();
						return;
					case StateCodes.READY :
						addCommand(retakeCommand);
						break;
					// The player failed to start; the thread keeps repainting its message until
					// cancel sets RELEASE_HALT.
					case StateCodes.INIT_PLAYER :
						repaint();

						break;
					case StateCodes.SNAPPING :
						// State changes before the job starts, so the next tick cannot start a
						// second job.
						state = StateCodes.SHOW_SNAPPED;
						new BackgroundJob(15, this)
								.start();
						break;
					case StateCodes.POST_SNAP :
						// SPENT matches no case; the camera is released before the preview form is
						// shown and the thread ends.
						state = StateCodes.SPENT;
						release();
						WebClient.reader.display.setCurrent(form);
						return;
					case StateCodes.INIT_REPLACE :
						// After a failed snap the retake command is removed, so only cancel is
						// left.
						removeCommand(retakeCommand);
						repaint();
						break;
				}

				repaint();
			}
		} catch (Throwable ex) {
			// Any error leaves the capture screen, and the finally block releases the camera on
			// every exit.
			exit();
		} finally {
			release();
		}

	}

	/**
	 * 开始调用摄像头
	 * 
	 */
	public final void startCamera() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		try {
			// The capture locator depends on the platform family.
			player = Manager.createPlayer(DevicePlatform.isSymbianFamily() ? "capture://image" : "capture://video");
			player.realize();
			player.prefetch();
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			videoControl.setDisplayFullScreen(true);
			player.start();
			videoControl.setVisible(true);
			// READY is reached only if every step from creating the player to making it visible
			// succeeds; any failure sets INIT_PLAYER, and the finally block adds cancel in both
			// cases.
			state = StateCodes.READY;
		} catch (Throwable t) {
			state = StateCodes.INIT_PLAYER;
		} finally {
			addCommand(cancelCommand);
		}
	}

	/**
	 * Clears the form used by PhotoCapture, so the garbage collection can
	 * reclaim its memory.
	 */
	private static void clearForm() {
		if (form != null) {
			form.deleteAll();
			form = null;
		}
	}

	/**
	 * 重置静态字段
	 */
	public static void cinitclone() {
		// Clears the same three static fields as clears().
		snapshot = null;
		form = null;
		instance = null;
	}

	/**
	 * 清空静态字段
	 */
	public static void clears() {
		snapshot = null;
		form = null;
		instance = null;
	}

	/**
	 * 定义状态常量值
	 */
	private interface StateCodes {
		/**
		 * Values of state, which is shared by the key handler, the command handler, takeSnapshot,
		 * startCamera and run.
		 */
		final static byte INIT_PLAYER = 13;
		final static byte INIT_REPLACE = 24;
		final static byte READY = 12;
		final static byte SNAPPING = 21;
		final static byte SHOW_SNAPPED = 22;
		final static byte POST_SNAP = 23;

		final static byte RELEASE_HALT = -10;
		final static byte SPENT = -11;
	}

}
