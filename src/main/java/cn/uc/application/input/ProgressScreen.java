/*
 * Shows a full-screen progress display for the web client and, when loading fails, sends the user
 * back to the reader or to the app screen. The constructor starts a thread (run) that repaints
 * every 300 ms, or every 1000 ms in progressing mode, until statusCode becomes UNABLE_TO_CONTINUE.
 * paintScreen has two layouts: a percent bar fed by addProgress, or images with a status line
 * built from statusCode and actionState above a five-dot animation. Keys, pointer presses and
 * commands all lead to the same three actions (retryDownload, showGame, goHome), and hasAction and
 * canGoBack decide which of them are offered.
 */
package cn.uc.application.input;

import files.application.app.StringTable;
import files.application.app.WebClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.cookie.BufferConfig;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import browser.platform.PlatformCanvas;
import b.cn.uc.util.TextUtil;
import javax.microedition.lcdui.Display;

/**<p>进度屏幕<p>
 */
final public class ProgressScreen extends PlatformCanvas implements Runnable, CommandListener {

	/**
	 * actionState values: READY is the default, and EXIT_REQUESTED (set by retryDownload) makes
	 * paintScreen show the exit message whatever the status code is.
	 */
	final private static int READY = 0;
	private static final int EXIT_REQUESTED = -1;

	/**
	 * Status codes passed to setStatus. paintScreen maps each one to a message, run stops polling
	 * on UNABLE_TO_CONTINUE, and retryDownload reloads only while the code is below STOP.
	 */
	static final int CONNECTING = 1; 
	static final int CONNECT_TIMEOUT = 2;
	static final int DOWNLOAD_STARTED = 20; 
	static final int DOWNLOADING = 21;
	static final int DOWNLOAD_FINISHED = 22;
	static final int ALL_FINISHED = 23; 
	static final int FAILED = 50; 
	static final int STOP = 51;
	static final int UNABLE_TO_CONTINUE = 99; 
	
	/** 普通状态 */
	static final byte SCREEN_NORMAL = 0;
	/**
	 * An ENDLESS screen always offers the cancel action (hasAction) and shows its own text for
	 * UNABLE_TO_CONTINUE.
	 */
	static final byte SCREEN_ENDLESS = 1;
	/** 进度条状态 */
	static final byte SCREEN_PROGRESSING = 2;
	/** 图片界面状态 */
	static final byte SCREEN_PICTURE = 3;
	
	/**
	 * modeFlag values, read only in picture mode: FALLBACK makes run return to the reader on
	 * failure, and LOG enables canGoBack. The field starts at -1, which matches neither value.
	 */
	final static byte FALLBACK = 0;
	final static byte LOG = 1;
	private WebClient client = null;
	private Display display = null;
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	private boolean needsRedraw = true;
	private int statusCode = 0;
	/**
	 * Hit-test bounds written by drawButton and read by pointerPressed; until a button is drawn
	 * they are all 0.
	 */
	private short leftLimit = 0;
	private short rightLimit = 0;
	private short rightButtonLeft = 0;
	private int buttonTop = 0;
	/**
	 * Index (0–4) of the highlighted dot; it advances once per non-progressing paint.
	 */
	private int frameIndex = 0;
	public byte actionState = READY;
	public byte modeFlag = -1;
	private Command reloadCommand;
	private Command homeCommand;
	private Command cancelCommand;
	/**
	 * Set from outside. When true, hasAction offers cancel, and normal screens prefix their status
	 * with string 178 instead of 188.
	 */
	public boolean ready = false;
	public byte screenType = SCREEN_NORMAL;
	private Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	private int lineHeight = 0;
	private Image bigImage = null, smallImage = null;
	private Image[] frames = null;
	/**
	 * Layout positions computed during a full redraw and reused by later paints that only redraw
	 * the status strip and dots.
	 */
	private int textY = 0, progressY = 0, progressHeight = 0;
	/**
	 * Bar value 0–100, raised by addProgress and crept upward by paintScreen once it reaches 60.
	 */
	private int percent = 0;
	/**
	 * Lets the startup clean-up in paintScreen run only on the first normal paint.
	 */
	private boolean firstPaint = true;

	/**
	 * 构造函数
	 * @param cl
	 */
	public ProgressScreen(WebClient cl) {
		// Delegates with SCREEN_NORMAL as the screen type.
		this(cl, SCREEN_NORMAL);
	}

	/**
	 * 构造函数
	 * @param cl
	 * @param type
	 */
	public ProgressScreen(WebClient cl, int type) {
		client = cl;
		display = client.display;

		screenType = (byte) type;
		// The cancel command is always created but is added only when the platform uses native
		// commands.
		cancelCommand = new Command(StringTable
				.get(146), Command.CANCEL, 0);
		// Full-screen mode can throw on some platforms; the error is ignored and the screen keeps
		// its normal mode.
		try {
			if (!DevicePlatform.usesNativeCommands()) {
				// 全屏
				setFullScreenMode(true);
			}
		} catch (Throwable t) {
		}
		// Line height is the small font height plus 2. If the small font is 9 px or less, the
		// large font height plus 1 is used instead, e.g. 8 px small and 14 px large gives 15.
		lineHeight = font.getHeight() + 2;
		if (font.getHeight() <= 9) {
			lineHeight = Font.getFont(0, 0, Font.SIZE_LARGE).getHeight() + 1;
		}
		TextUtil.initMetrics();

		// ready is still false and modeFlag still -1 at this point, so the command is added here
		// only for ENDLESS and PICTURE screens.
		if (DevicePlatform.usesNativeCommands() && hasAction()) {
			addCommand(cancelCommand);
			setCommandListener(this);
		}

		// The thread starts before the caller can set ready or modeFlag, so run sees whatever
		// values are set by the time it first checks them.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * 展现虚拟事件
	 * 
	 */
	protected final void showNotify() {
		// In picture mode the picture viewer is reset and refreshed each time this screen is
		// shown; errors from it are ignored.
		if (screenType == SCREEN_PICTURE) {
			try {
				AppContext.getInstance().pictureViewer.reset();
				AppContext.getInstance().pictureViewer.refresh(true,
						false);
			} catch (Exception e) {
			}
		}
		// Forces the next paint to redraw the whole background, not just the status strip.
		needsRedraw = true;
	}

	public final void sizeChanged(int w, int h) {
		needsRedraw = true;
	}

	/**
	 * Command Action
	 */
	public final void commandAction(Command c, Displayable d) {
		// reloadCommand and homeCommand stay null until run adds them in picture mode, so before
		// that only cancel can match.
		if (cancelCommand == c) {
			retryDownload();
		} else if (reloadCommand == c) {
			showGame();
		} else if (homeCommand == c) {
			goHome();
		}
	}

	/**
	 *  Key Handler
	 */
	public final void handleKey(int keyCode) {
		// Any code in this set triggers the right-hand action: retryDownload when an action is
		// offered, otherwise goHome if canGoBack holds; code -6 triggers showGame only when
		// canGoBack holds.
		if (keyCode == -7 || keyCode == -22 || keyCode == 22
				|| keyCode == 67 
				|| keyCode == 68
				|| keyCode == 106
				|| keyCode == -203
				|| keyCode == 112
				|| keyCode == 57346) {
			if (hasAction()) {
				retryDownload();
			} else if (canGoBack()) {
				goHome();
			}
		} else if (keyCode == -6 && canGoBack()) {
			showGame();
		}
	}

 /**
  * Pointer (Touchscreen) Event Handler
  */
  protected final void pointerPressed(int x, int y) { 
    // Bottom-right region. Here canGoBack is checked before hasAction, the reverse of the order in
    // handleKey.
    if (x > rightButtonLeft && y > buttonTop) {
    	// 在右下角
      if (canGoBack()) {
    	  // 返回主屏幕
    	  goHome();
      } else if (hasAction()) {
    	  // 重新下载
    	  retryDownload();
      }
    }
    // Bottom-left region, between the bounds that drawButton records for the left-aligned label.
    if (leftLimit < x && x < rightLimit && y > buttonTop) {
    	if (canGoBack()) {
    		showGame();
    	}
      
    }
  }

  /**
   * Switches to the app screen without changing its view mode.
   */
  private void goHome() {
	display.setCurrent(AppContext.getInstance());
  }
  
  /**
   * Unlike goHome, this also sets viewMode to 1 and refreshes the view after switching.
   */
  private void showGame() {
	AppContext app = AppContext.getInstance();
	display.setCurrent(app);
	app.viewMode = 1;
	app.refreshView();
  }
  
  private void retryDownload() {
	// Setting EXIT_REQUESTED and painting at once puts the exit message on screen before the abort
	// work below runs.
	actionState = EXIT_REQUESTED;
	serviceRepaints();

	CardWindow card = null;
	// With no reader, or no pending effect on its window, nothing is aborted; only the message
	// changes.
	if (WebClient.reader != null) {
		card = WebClient.reader.getWindow();	
	}
    if (card != null && card.pendingEffect != null) {
		BufferConfig buf = card.pendingEffect;
		// Only an active buffer is aborted; the window's state is then set to 0.
		if (buf.isActive()) {
			buf.setAborted(true);
			card.setState(0);

			// A reload is tried only on normal screens whose status is 0–50, so never after STOP
			// or UNABLE_TO_CONTINUE. If the reload throws, the status becomes UNABLE_TO_CONTINUE,
			// which makes run leave this screen.
			if (statusCode < 51 && statusCode >= 0 && screenType == SCREEN_NORMAL) {
				try {
					buf.reload(false);
				} catch (Throwable ignore) {
					setStatus(UNABLE_TO_CONTINUE);
				}
			}
		}
	}
  }
  
  private void drawButton(GraphicsContext g, 
		  String label, int color, byte alignment) {
    // Alignment 1 right-aligns the label 2 px from the edge and records rightButtonLeft, e.g.
    // width 176 and label 30 px give 144. Any other value puts it at x = 2 and records leftLimit,
    // and 0 also records rightLimit. A color of -1 skips the background fill.
    short left;
    if (alignment == 1) {
      left = rightButtonLeft = (short) (canvasWidth - font.stringWidth(label) - 2);
    } else {
      left = leftLimit = 2;
    }
    if (alignment == 0) {
      rightLimit = (short) (leftLimit + font.stringWidth(label));
    }
    // The button band is one line plus 2 px tall and sits at the bottom, so buttonTop is the
    // canvas height minus that band.
    int h = lineHeight + 2;
    buttonTop = canvasHeight - h;
    if (color != -1) {
      g.setColor(color);
      g.fillRect(left, buttonTop, canvasWidth - left, h);
    }
    g.setFont(font);
    g.setColor(10212857);
    // 0x14 is Graphics.TOP | Graphics.LEFT, so the label hangs from the band's top-left corner.
    g.drawString(label, left, buttonTop, 0x14);
    
    
  }

  /**
   * 真实绘制
   */
  public final void paintScreen(GraphicsContext g) {
    // Because the size fields are refreshed here, the size tests below always compare equal. A
    // full redraw therefore depends only on needsRedraw or on the device not being low on memory.
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    try {
		if (screenType == SCREEN_PROGRESSING) {
	    	if (canvasWidth != getWidth() || canvasHeight != getHeight() || needsRedraw
	    			|| !DevicePlatform.isLowMemory()) {
	    		// The image is chosen by canvas height (200 px or more), cached between paints,
	    		// and dropped after drawing on low-memory devices so it is loaded again next time.
	    		if (bigImage == null) {
	    			bigImage = canvasHeight >= 200 ?
	    					TextUtil.loadImage("30") : TextUtil.loadImage("29");
	    		}
	    		g.setColor(0x2b96d7);
	    		g.fillRect(0, 0, canvasWidth, canvasHeight);

	    		// 绘制大图片
	    		progressY = (canvasHeight - (bigImage.getHeight() + (lineHeight << 2))) >> 1;
	    		g.drawImage2(bigImage, (canvasWidth - bigImage.getWidth()) >> 1,
	    				progressY, 0x14);
	    		progressY += bigImage.getHeight();

				if (DevicePlatform.isLowMemory()) {
					bigImage = null;
				}
	    	}
	    	// The bar is 40 px narrower than the canvas and starts at x = 20, so it has 20 px
	    	// margins on both sides.
	    	int w = canvasWidth - 40;
	    	char[][] msgs = TextUtil.wrapText(StringTable
	    			.get(190), w, font,
					-1);
	    	// Centers the wrapped message plus three extra lines in the space below the image,
	    	// raised 10 px. Because y is pre-incremented, the first line sits one line below this
	    	// value.
	    	int y = progressY + (((canvasHeight - progressY) - 
	    			lineHeight*(msgs.length + 3)) >> 1) - 10;
	    	
	    	g.setFont(font);
	    	g.setColor(10212857);
	    	
	    	for (int i = 0; i < msgs.length; i++) {
        	 	g.drawChars(msgs[i], 0, msgs[i].length, 
        	 			(canvasWidth - font.charsWidth(msgs[i], 0, 
        	 					 msgs[i].length)) >> 1, y += lineHeight); 
	    	}

	    	g.setColor(0x878787);
	    	y += lineHeight + (lineHeight >> 1);
	    	// Keeps the bar at least one line plus 2 px above the bottom edge.
	    	int y2 = y < canvasHeight - lineHeight ? y
	    			: canvasHeight - lineHeight - 2;
	    	g.drawRect(20, y2, w, lineHeight - 2);
	    	// Once percent reaches 60 (and is not 100), each paint adds 1 up to 99, so the bar
	    	// keeps creeping during a wait: 60, 61, … 99. Only addProgress can bring it to 100.
	    	percent = percent != 100 && percent >= 60 ? Math.min(percent + 1, 99)
	    			: percent;
	    	g.setColor(14775819);
	    	// The fill is inset 2 px inside the frame and scaled to percent, e.g. w = 136 at 50%
	    	// gives 68 − 3 = 65 px.
	    	g.fillRect(22, y2 + 2, (w*percent)/100 - 3, lineHeight - 5);
	    	g.setColor(0x878787);
	    	String s = percent + "%";
	    	int sw = font.stringWidth(s);
	    	g.drawAlignedString(s,
	    			canvasWidth - sw - 22 - 1, y2, sw, lineHeight, 2, 2);
			// Progressing mode returns here, so it never draws buttons, the status line or the
			// dots.
			return;
		} else if (screenType == SCREEN_NORMAL && firstPaint && DevicePlatform.needsStartupGc()) {
			TextUtil.clearCaches();
			TextUtil.collectGarbage();
			
			firstPaint = false;
			AppContext.getInstance().startUp();
		}

		// needsRedraw is cleared at the end of this block. On low-memory devices later paints
		// therefore redraw only the status strip and dots, while other devices redraw everything
		// on every paint.
		if (canvasWidth != getWidth() || canvasHeight != getHeight() 
				|| needsRedraw || !DevicePlatform.isLowMemory()) {
			g.setColor(0x2b96d7);
			g.fillRect(0, 0, canvasWidth, canvasHeight);

			// 绘制加载图片
			boolean doDraw = canvasHeight >= 220;
			if (bigImage == null) {
				bigImage = TextUtil.loadImage("30");
			}
			if (smallImage == null) {
				smallImage = TextUtil.loadImage("29");
			}
			int h1 = (doDraw ? bigImage.getHeight() : 0) +
					smallImage.getHeight() + lineHeight + 10;
			int gap = (canvasHeight - h1 - lineHeight) / 6;
			int y = (gap > 10 ? gap : 2) + (gap * 3 / 2);
			if (doDraw) {
				g.drawImage2(bigImage, (canvasWidth
						- bigImage.getWidth()) >> 1, y, 0x14);
			}
			y += (doDraw ? bigImage.getHeight() : 0) + (gap >> 1);
			g.drawImage2(smallImage, (canvasWidth
					- smallImage.getWidth()) >> 1, y, 0x14);
			textY = y + smallImage.getHeight() + gap;
			progressHeight = lineHeight + gap;
			progressY = textY + progressHeight;
			progressHeight += 10;

			// The cancel label is drawn bottom-right with no fill when an action is offered.
			if (hasAction()) {
				drawButton(g, StringTable.get(146), -1,
						(byte) 1);
			}
			if (DevicePlatform.isLowMemory()) {
				bigImage = null;
				smallImage = null;
			}
			needsRedraw = false;
		}

		// In the failed picture-log state both labels are drawn on every paint. The right one has
		// a filled background, so it covers the cancel label, and it uses the same string ids as
		// the commands run adds.
		if (canGoBack()) {
			drawButton(g, StringTable.get(204), -1,
					(byte) 0);
			drawButton(g, StringTable.get(8),
					0x2b96d7, (byte) 1);
		}

		// 绘制状态呈现的信息
		g.setColor(0x2b96d7);
		// Clears the strip from textY down over the dot row before the status line and dots are
		// drawn again.
		g.fillRect(0, textY, canvasWidth, progressHeight);
		String state;
		int stateCode = statusCode;
		byte action = actionState;
		
		final String init;
		// Picture mode shows string 203 only on failure when modeFlag is not FALLBACK; otherwise
		// it shows 202.
		if (screenType == SCREEN_PICTURE) {
			state = stateCode == UNABLE_TO_CONTINUE &&
					modeFlag != FALLBACK ?
					StringTable
					.get(203) : StringTable.get(202);
		} else {
			// Only normal screens get a prefix, which depends on ready; other types use an empty
			// prefix.
			String str =
				screenType == SCREEN_NORMAL ?
					(ready ? StringTable
					.get(178)
					: StringTable.get(188))
					: "";
			
				String sMsg;
				// An exit request overrides whatever the status code says.
				if (action == EXIT_REQUESTED) {
					sMsg = StringTable.get(185);
				} else {
					switch (stateCode) {
					case CONNECTING:
						sMsg =
							str + StringTable.get(179);
						break;
					case CONNECT_TIMEOUT:
						sMsg =
							str + StringTable.get(180);
						break;
					// Code 3 has no named constant but has its own message.
					case 3:
						sMsg =
							str + StringTable.get(181);
						break;
					case DOWNLOAD_STARTED:
					case DOWNLOADING:
					case DOWNLOAD_FINISHED:
					case ALL_FINISHED:
						// Shows a step number of code − 19, e.g. DOWNLOADING (21) gives 2, placed
						// between two copies of string 191 inside brackets.
						sMsg = str + StringTable
						.get(186)
						+ "[" + StringTable.get(191)
						+
							(stateCode - DOWNLOAD_STARTED + 1) +
							StringTable
							.get(191) + "]";
						break;
					case FAILED:
						sMsg = str + StringTable
						.get(182);
						break;
					case STOP:
						sMsg =
							str + StringTable
							.get(183);
						break;
					case UNABLE_TO_CONTINUE:
						sMsg =
							str + StringTable
							.get(screenType == SCREEN_ENDLESS ? 189
									: 184);
						break;
					default:
						// Unknown codes, including the initial 0, show the prefix alone.
						sMsg = str ;
				}
				}

				state = sMsg;
		}
		
		init = state;
		String s = init;

		g.setFont(font);
		g.setColor(0x9bd5f9);
		g.drawString(s, (canvasWidth - font.stringWidth(s)) >> 1,
				textY, 0x14);

		// 绘制下面5个点的动画加载
		if (frames == null) {
			frames = new Image[2];
			frames[0] = TextUtil.loadImage("31");
			frames[1] = TextUtil.loadImage("32");
		}
		// Five dots spaced 15 px apart span 70 px, centered horizontally.
		int x = (canvasWidth - 70) >> 1;
		for (int i = 0; i < 5; i++) {
			if (i == frameIndex) {
				g.drawImage2(frames[1], x + 15*i, progressY, 0x14);
			} else {
				g.drawImage2(frames[0], x + 15*i, progressY, 0x14);
			}
		}
		// Wraps the highlight back to 0 after the fifth dot.
		if (++frameIndex >= 5) {
			frameIndex %= 5;
		}
	} catch (Throwable e) {
	}
  }

  /**
   * Any thread may call this; the new code shows on the next paint and is polled by run.
   */
  synchronized public final void setStatus(int status) {
    statusCode = status;
    requestRepaint();
  }

  public final void run() {
    // Progressing mode polls and repaints every 1000 ms, the other modes every 300 ms.
    long sleep = screenType == SCREEN_PROGRESSING ? 1000 : 300;
    try {
      while (true) {
        Thread.sleep(sleep);

        // On failure, non-picture screens leave the loop. Picture screens either return straight
        // to the reader (FALLBACK) or add reload and home commands when native commands are used
        // and then end the thread, leaving this screen up.
        if (statusCode == UNABLE_TO_CONTINUE) {
          if (screenType != SCREEN_PICTURE) {
            break;
          } else {
            if (modeFlag == FALLBACK) {
              display.setCurrent(WebClient.reader);
              AppContext.getInstance().resume();
              return;
            }
            // 显示命令
            if (DevicePlatform.usesNativeCommands()) {
              reloadCommand = new Command(StringTable
				.get(204), Command.OK, 0);
              addCommand(reloadCommand);
              homeCommand = new Command(StringTable
				.get(8), Command.CANCEL, 0);
              addCommand(homeCommand);
            }
            serviceRepaints();
            return;
          }
        }
        requestRepaint();
      }

      // After the loop: a last repaint, one more period so the failure text can be seen, then a
      // switch to the reader, but only if this screen is still the current one.
      requestRepaint();
      Thread.sleep(sleep);
      if (equals(display.getCurrent())) {
        display.setCurrent(WebClient.reader);
      }
    } catch (Throwable t) {
      // On an error the display goes to the reader at once if one exists; otherwise the thread
      // waits 10 seconds first.
      try {
        if (WebClient.reader != null) {
          display.setCurrent(WebClient.reader);
          return;
        }
        Thread.sleep(10000);
        display.setCurrent(WebClient.reader);
      } catch (Exception e) {
      }
    } finally {
      // Runs on every exit, so the client always learns the screen is finished; the images are
      // freed unless the screen stays up with its reload/home choices.
      client.progressDone = true;
      if (!canGoBack()) {
        releaseImages();
      }
      // The reader menu reference is cleared on every exit from run.
      WebClient.instance.readerMenu = null;
    }
  }

  /**
   * Below 60 the argument is added as a step. From there on it is taken as an absolute value and
   * kept only if it is not below the current percent. Example: 50 + 5 gives 55; addProgress(80)
   * then sets 80; addProgress(30) leaves it at 80.
   */
  final public void addProgress(int progress) {
    if (percent + progress < 60) {
      percent += progress;
    } else {
      if (percent > progress) {
      } else {
        percent = progress;
      }
    }
    // serviceRepaints makes the paint finish before this method returns to its caller.
    repaint();
    serviceRepaints();
  }

  /**
   * An action is offered when ready is set, on ENDLESS screens, and on PICTURE screens whose
   * modeFlag is not LOG.
   */
  private boolean hasAction() {
    return ready || screenType == SCREEN_ENDLESS ||
        (screenType == SCREEN_PICTURE && modeFlag != LOG);
  }

  /**
   * Holds only for a PICTURE screen in LOG mode whose status is UNABLE_TO_CONTINUE.
   */
  private boolean canGoBack() {
    return screenType == SCREEN_PICTURE && statusCode == UNABLE_TO_CONTINUE &&
        modeFlag == LOG;
  }

  /**
   * Drops the font, cancel command and image references so they can be collected.
   */
  private void releaseImages() {
    font = null;
    cancelCommand = null;
    frames = null;
    bigImage = smallImage = null;
  }
}
