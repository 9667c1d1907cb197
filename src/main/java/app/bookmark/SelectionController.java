/*
 * Keeps a text selection over a laid-out page as a singleton with a start point, an end point and
 * a state byte: 0 is idle, 1 is placing the start, 2 is moving the end and 3 is moving the start.
 * Key, touch and command input arrive through onKey, selectRange, extendRange and onCommand, and
 * all of it is funnelled into processEvent. That method moves a point with extendSelection,
 * findNearestPoint or moveSelection, then calls refreshSelection to rebuild the list of selected
 * runs and the character count. Painting copies the live points into backups, and
 * buildSelectedText walks the run list into a string. While a drag sits in the top or bottom
 * screen band, runScrollLoop steps the moving point; it waits on this object when idle and is
 * woken with notify by scrollSelection, the cancel command and endSelection.
 */
package app.bookmark;

import b.Static;
import files.application.app.BackgroundJob;
import files.application.app.StringTable;
import app.html.LayoutBox;
import app.html.Page;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import files.application.app.AppSettings;
import b.cn.uc.util.TextUtil;
import b.cn.uc.util.CodeUtil;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SelectionController {

	  /**
	   * Character count of the selection as rebuilt by recalcSelection, where each block boundary
	   * counts as one. It is compared against maxLength and shown in the magnifier strip.
	   */
	  private int selectedLength;

	  
	    /**
	     * Node byte arrays between the two points, in document order, compared by identity in
	     * containsRun and buildSelectedText. getRunBounds and buildSelectedText treat the first
	     * and last elements as the runs that hold the two points.
	     */
	    private Vector selectedRuns;


    /**
     * Selection start in the form { node, { child index, offset } }. It is null until
     * resetSelection runs, and a null node slot means the point is not placed yet.
     */
    private Object[] startPoint;

    /**
     * Other end of the selection; it is the point that keys and drags move in state 2.
     */
    private Object[] endPoint;


	/**
	 * Copy of startPoint taken by drawSelection on each paint. recalcSelection compares against it
	 * to skip rebuilding when nothing moved, and collectRects uses it for the old handle position.
	 */
	private Object[] startBackup;

	/**
	 * Copy of endPoint taken on each paint, used the same way as startBackup.
	 */
	private Object[] endBackup;





    /**
     * 0 means inactive; 1 means the start is being placed; 2 means the end point moves; 3 means
     * the start point moves. isActive tests for nonzero.
     */
    private byte state;

	/**
	 * Set by beginDrag and cleared by endDrag, releaseDrag and at the end of every processEvent.
	 * When it is set while a selection starts, selectAtCursor is skipped and the start is left
	 * unplaced. isDragging reports this flag, not the dragging field.
	 */
	private boolean paused;


    /**
     * Size of icon 53, 16 by default. It sizes the touch hit boxes in selectNearRange and the
     * start handle in getHandleBounds. The byte cast wraps for icons wider or taller than 127
     * pixels.
     */
    private byte cursorWidth;

    private byte cursorHeight;

    /**
     * Also taken from icon 53; getHandleBounds uses it for the end handle.
     */
    private byte handleWidth;

    private byte handleHeight;

	/**
	 * AppContext singleton that supplies the window, page, soft-key commands, status line and
	 * repaint.
	 */
	private AppContext controller;


	private static SelectionController instance;



	/**
	 * Soft-key commands swapped in by replaceCommand; onCommand recognises them by reference.
	 */
	private MenuItem selectCommand;

	private MenuItem copyCommand;

	private MenuItem cancelCommand;

	/**
	 * Set in states 2 and 3 when a press lands inside a handle's hit box. A later move drags only
	 * the grabbed point; otherwise the move is reported as not handled.
	 */
	private boolean startMoved;

	private boolean endMoved;

	/**
	 * Popup with five entries built in the constructor; showMenu opens it only when text is
	 * selected.
	 */
	private Menu menu;


	/**
	 * True while a drag rests in an edge band, which makes runScrollLoop step the selection.
	 * Clearing it parks the loop on its next turn.
	 */
	private boolean dragging;

	/**
	 * Set by runScrollLoop before it blocks in wait, so that other callers know they must notify
	 * to wake it.
	 */
	private boolean waiting;

    /**
     * Background job started by scrollSelection when there is none or the previous one is no
     * longer alive.
     */
    private BackgroundJob scrollThread;

    /**
     * Coordinates of the last touch event recorded by processEvent. runScrollLoop shifts scrollY
     * by scrollStep on each tick.
     */
    private int touchX;

    private int scrollY;

    /**
     * The point that runScrollLoop moves, set by scrollSelection.
     */
    private Object[] pendingSelection;

    /**
     * Pixels per auto-scroll tick: the page line height plus the font height.
     */
    private int scrollStep;


    /**
     * Height of the top and bottom auto-scroll bands: a fifth of the screen height.
     */
    private static int edgeThreshold;

    /**
     * Public coordinates that this class only resets to 0. canScrollUp and canScrollDown test them
     * against the edge bands.
     */
    public static int lastX;

    public static int lastY;


    /**
     * Maximum selection length, set by configure; until then it is Integer.MAX_VALUE, so no cap
     * applies.
     */
    private int maxLength;

    /**
     * True when the last recalcSelection found selectedLength above maxLength. It withholds the
     * copy command, ends runScrollLoop and restricts moveSelection to shrinking moves.
     */
    private boolean overflow;


	/**
	 * Number of type-30 runs that the last buildSelectedText turned into spaces.
	 */
	private int selectedCount;


	/**
	 * Needs AppContext to have a window with a page when the class loads, because the last step
	 * reads the page to size scrollStep. The icon is read twice, for the cursor size and for the
	 * handle size.
	 */
	private SelectionController() {
		this.selectedRuns = null;
		this.selectedLength = 0;
		this.startPoint = null;
		this.endPoint = null;
		this.startBackup = null;
		this.endBackup = null;
        this.state = 0;
		this.paused = false;
		this.cursorWidth = 16;
		this.cursorHeight = 16;
		this.handleWidth = 16;
		this.handleHeight = 16;
		this.controller = null;
		this.selectCommand = new MenuItem(StringTable.get(378), (short) -1);
		this.copyCommand = new MenuItem(StringTable.get(55), (short) -1);
		this.cancelCommand = new MenuItem(StringTable.get(146), (short) -1);
		this.startMoved = false;
		this.endMoved = false;
		this.menu = null;
		this.dragging = false;
		this.waiting = false;
		this.scrollThread = null;
		this.touchX = 0;
		this.scrollY = 0;
		this.pendingSelection = null;
		this.scrollStep = 0;
		this.maxLength = 0x7fffffff;
		this.overflow = false;
		this.selectedCount = 0;
		this.controller = AppContext.getInstance();
		Image cursor = AppSettings.loadIcon(53);
		if (cursor != null) {
			this.cursorWidth = (byte) cursor.getWidth();
			this.cursorHeight = (byte) cursor.getHeight();
		}
		Image handle = AppSettings.loadIcon(53);
		if (handle != null) {
			this.handleWidth = (byte) handle.getWidth();
			this.handleHeight = (byte) handle.getHeight();
		}
		// Menu items get fixed command bytes; showMenu hands the menu to the window to draw.
		this.menu = new Menu(4, 1, this.controller);
		this.menu.addItem(StringTable.get(2), (byte) 94, null);
		this.menu.addItem(StringTable.get(4), (byte) 96, null);
		this.menu.addItem(StringTable.get(317), (byte) 5, null);
		this.menu.addItem(StringTable.get(438), (byte) -15, null);
		this.menu.addItem(StringTable.get(368), (byte) 63, null);
		Page page = this.controller.getWindow().getPage();
		this.scrollStep = page.lineHeight + TextUtil.fontHeight(page.encoding);
	}
	

	/**
	 * Prepares empty points for a new selection. On first use it allocates them; after that it
	 * clears only the node slots, so isNullPoint reports unplaced while the old offsets remain in
	 * place. It also empties the run list and the count.
	 */
	private final void resetSelection() {
		if (this.startPoint == null) {
			this.startPoint = newPoint();
			this.startBackup = copyPoint(this.startPoint);
		} else {
			this.startPoint[0] = null;
			this.startBackup[0] = null;
		}
		if (this.endPoint == null) {
			this.endPoint = newPoint();
			this.endBackup = copyPoint(this.endBackup);
		} else {
			this.endPoint[0] = null;
			this.endBackup[0] = null;
		}
		if (this.selectedRuns == null) {
			this.selectedRuns = new Vector();
		}
		this.selectedRuns.removeAllElements();
		this.selectedLength = 0;
	}


    /**
     * Returns to state 0 and drops the points and the run list. resetSelection must run again
     * before any setPoint, because the point arrays are null afterwards.
     */
    private void clearSelection() {
        this.state = 0;
		clearPoint(this.startPoint);
		clearPoint(this.endPoint);
		clearPoint(this.startBackup);
		clearPoint(this.endBackup);
		this.startPoint = null;
		this.endPoint = null;
		this.startBackup = null;
		this.endBackup = null;
		if (this.selectedRuns != null) {
			this.selectedRuns.removeAllElements();
			this.selectedRuns = null;
		}
		this.selectedLength = 0;
	}


		private static void clearPoint(Object[] point) {
		if (point != null) {
			point[0] = null;
			point[1] = null;
		}
	}


		/**
		 * Returns { x, y, extent } for the caret at a point, or null when the node has no bytes.
		 * Offset -1 means the caret sits before the first character. For text (type 0) with a line
		 * table, the caret's x is the node left plus the width of the characters up to the offset
		 * on its visual line. For other nodes, the x is the node left, or the left plus the packed
		 * high half of field 5 once an offset is set.
		 */
		private static int[] pointRect(Object[] point, Page page) {
		int[] result = null;
		LayoutBox parent = getPointNode(point);
		int nodeIndex = getPointX(point);
		int rowY = getPointY(point);
		int xy[] = new int[2];
		byte[] bytes = Page.nodeBytes(parent, nodeIndex);

		if (bytes == null) {
			return result;
		}
		result = new int[3];
		int y;
		if (bytes[0] == 0) {
			byte[] text = bytes;
			byte[][] flow = null;
			if (page != null && text != null) {
				int flowIdx = LayoutBox.indexOfField(text, Page.keyTable, 1);
				if (flowIdx != -1) {
					flow = (byte[][]) page.tables.elementAt(flowIdx);
				}
			}
			char[] chars = LayoutBox.getTextChars(bytes, page);
			int charLen = LayoutBox.getDisplayLength(bytes, page);
			int lineStart = 0;
			int lineEnd = 0;
			if (flow != null) {
				for (int line = 0; line < flow.length; line++) {
					lineEnd = Page.readShortAt(flow[line], 9);
					// Each line record holds its exclusive end offset at byte 9. For line ends 10
					// and 25, offset 12 picks the second line with lineStart 10. Offset -1 picks
					// the first line.
					if (rowY == -1 || (rowY >= lineStart && rowY < lineEnd)) {
						bytes = flow[line];
						break;
					}
					lineStart = lineEnd;
				}
			}
			// Measures rowY - lineStart + 1 characters starting at lineStart, so the caret lands
			// after the character at rowY. When there is no line table, lineStart stays 0.
			int charOffset = TextUtil.charsWidth(charLen, chars, lineStart, rowY
					- lineStart + 1);
			page.nodeBounds(parent, bytes, xy);
			y = xy[0] + charOffset;
		} else {
			page.nodeBounds(parent, bytes, xy);
			if (rowY == -1) {
				y = xy[0];
			} else {
				y = xy[0] + LayoutBox.getPackedHigh(bytes, 5);
			}
		}
		int height = xy[1];
		int width = LayoutBox.getPackedLow(bytes, 5);
		result[2] = width;
		result[0] = y;
		result[1] = height;
		// Extents as tall as the view are clamped to a 20-pixel caret at the bottom of the node.
		// For y 100, extent 500 and viewHeight 320, the result is y 580 and extent 20.
		if (result[2] >= page.viewHeight) {
			result[1] = result[1] + result[2] - 20;
			result[2] = 20;
		}
		return result;
	}


	// A point is { node, { child index, character offset } }.
	private static Object[] newPoint() {
		return new Object[] { null, new int[] { -1, -1 } };
	}

	/**
	 * Builds a fresh point with its own int array, so later setPointX and setPointY calls on
	 * either point do not touch the other.
	 */
	private Object[] copyPoint(Object[] point) {
		Object[] target = newPoint();
		assignPoint(target, point);
		return target;
	}

	/**
	 * Copies the values into target's existing array rather than sharing source's array.
	 */
	private static void assignPoint(Object[] target, Object[] source) {
		setPoint(target, getPointNode(source), getPointX(source),
				getPointY(source));
	}

	private static void setPoint(Object[] point, LayoutBox parent, int nodeIndex, int rowIndex) {
		point[0] = parent;
		setPointX(point, nodeIndex);
		setPointY(point, rowIndex);
	}

	private static void setPointX(Object[] point, int value) {
		((int[]) point[1])[0] = value;
	}

	private static void setPointY(Object[] point, int value) {
		((int[]) point[1])[1] = value;
	}


	private void resetAll() {
		clearSelection();
		this.controller.getWindow().setLeftCommand(this.controller.leftCommand);
		this.controller.getWindow().updateCommands(this.controller.leftCommand, this.controller.rightCommand);
		this.startMoved = false;
		this.endMoved = false;
		this.paused = false;
		this.controller.clearStatus();
	}

	/**
	 * Entry for touch input: type -1 keeps every key flag false. pressY is passed as
	 * processEvent's extra argument, which moveSelection later uses as the reference y for
	 * scrolling.
	 */
	private boolean handleEvent(int mode, int x, int y, int pressX, int pressY) {
		return processEvent(-1, 0, mode, x, y, pressY, -1);
	}

	/**
	 * Entry for keys and commands: the second argument becomes processEvent's keyCode and the
	 * touch mode is -1, so no press branch runs. Action 0 starts a selection, action 1 cancels it,
	 * and -1 passes a key.
	 */
	private void handleAction(int type, int mode, int action) {
		processEvent(type, mode, -1, 0, 0, 0, action);
	}

	/**
	 * State machine for all input. Type 1 is a key: codes 1, 2, 5, 6, 50, 52, 54 and 56 move a
	 * point, and 53 or 8 confirms. Touch modes 2 and 3 are press and move. Whatever happens, it
	 * clears paused, sets dirty flags 44, bumps the page revision and repaints, and any exception
	 * resets the whole selection. It returns false when there is no window or page, or when a move
	 * arrives in state 2 or 3 without a grabbed handle.
	 */
	private boolean processEvent(int type, int keyCode, int mode, int x, int y,
            int extra, int action) {
		boolean isKeyEvent = false;
		boolean isTextMode = false;
		boolean isPress = false;
		boolean active = false;
		if (type == 1) {
			isKeyEvent = keyCode == 1 || keyCode == 2
					|| keyCode == 6 || keyCode == 5
					|| keyCode == 50 || keyCode == 52
					|| keyCode == 56 || keyCode == 54;
		}
		if (type == 1) {
			isTextMode = keyCode == 53
					|| keyCode == 8;
		}
		if (type == 1) {
			active = true;
		}
		// Mode 4 records the touch coordinates, but no case below acts on it.
		if (mode == 2 || mode == 3 || mode == 4) {
			isPress = true;
		}
		CardWindow card = this.controller.getWindow();
		Page page = null;
		if (card == null) {
			return false;
		}
		page = card.getPage();
		if (page == null) {
			return false;
		}
		boolean handled = true;
		if (isPress) {
			this.touchX = x;
			this.scrollY = y;
		}
		try {
			// Action 1 cancels from any state, including state 0.
			if (action == 1) {
				resetAll();
			} else {
                switch (state) {
                    case 0:
                        // In state 0, only action 0 starts a selection. When paused is set, the
                        // start stays unplaced and the select command is withheld until a key or a
                        // drag places it.
                        if (action == 0) {
                            resetSelection();
                            state = 1;
                            if (paused) {
                                replaceCommand(null, this.cancelCommand);
                                break;
                            }
                            selectAtCursor(page);
                            replaceCommand(this.selectCommand, this.cancelCommand);
                        }
                        break;
                    case 1:
                        if (active) {
                            // A key that arrives while the start is still unplaced first places it
                            // at the page cursor.
                            if (isNullPoint(this.startPoint)) {
                                selectAtCursor(page);
                                replaceCommand(this.selectCommand, this.cancelCommand);
                            }
                            // Confirm collapses the end onto the start and switches to state 2, so
                            // that later keys move the end.
                            if (isTextMode) {
                                state = 2;
                                replaceCommand(null, this.cancelCommand);
                                assignPoint(this.endPoint, this.startPoint);
                                break;
                            }
                            if (isKeyEvent) {
                                extendSelection(page, this.startPoint, keyCode);
                            }
                            break;
                        }
                        if (isPress) {
                            switch (mode) {
                                // A press outside the start handle's hit box unplaces the start,
                                // so the next move picks a fresh point under the finger.
                                case 2:
                                    if (!isNullPoint(this.startPoint)
                                            && !selectNearRange(this.startPoint, page, x, y)) {
                                        this.startPoint[0] = null;
                                        replaceCommand(null, this.cancelCommand);
                                    }
                                    break;
                                // A move places the start nearest the finger if it is missing,
                                // collapses the end onto it and grabs the end in state 2, so the
                                // same drag extends the selection.
                                case 3:
                                    if (isNullPoint(this.startPoint)) {
                                        selectNear(page, x, y);
                                    }
                                    if (!isNullPoint(this.startPoint)) {
                                        assignPoint(this.endPoint, this.startPoint);
                                        this.endMoved = true;
                                        state = 2;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (active) {
                            if (isTextMode) {
                                showMenu();
                                break;
                            }
                            if (isKeyEvent) {
                                extendSelection(page, this.endPoint, keyCode);
                                refreshSelection(page);
                            }
                            break;
                        }
                        if (isPress) {
                            switch (mode) {
                                case 2:
                                    // Assignment inside the test: a press on the start handle
                                    // grabs the start and switches to state 3; otherwise the end
                                    // handle is tested. Both flags are rewritten, so a press away
                                    // from both handles disables dragging.
                                    if (this.startMoved = selectNearRange(this.startPoint, page, x, y)) {
                                        state = 3;
                                    } else {
                                        this.endMoved = selectNearRange(this.endPoint, page, x, y);
                                    }
                                    break;
                                case 3:
                                    if (this.endMoved) {
                                        // Only a grabbed point follows the finger; otherwise the
                                        // move is reported as not handled.
                                        scrollSelection(this.endPoint, page, x, y, extra);
                                    } else {
                                        handled = false;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                        if (active) {
                            if (isTextMode) {
                                showMenu();
                                break;
                            }
                            if (isKeyEvent) {
                                extendSelection(page, this.startPoint, keyCode);
                                refreshSelection(page);
                            }
                            break;
                        }
                        if (isPress) {
                            switch (mode) {
                                case 2:
                                    // Mirror of state 2: a press on the end handle returns to
                                    // state 2, and otherwise the start handle is tested.
                                    if (this.endMoved = selectNearRange(this.endPoint, page, x, y)) {
                                        state = 2;
                                    } else {
                                        this.startMoved = selectNearRange(this.startPoint, page, x, y);
                                    }
                                    break;
                                case 3:
                                    if (this.startMoved) {
                                        scrollSelection(this.startPoint, page, x, y, extra);
                                    } else {
                                        handled = false;
                                    }
                                    break;
                            }
                        }
                        break;
                }
			}
		} catch (Exception ex) {
			resetAll();
		}
		this.paused = false;
		// Runs even when the event changed nothing, so every event triggers a repaint.
		this.controller.dirtyFlags |= 44;
		page.revision++;
		this.controller.repaint();
		return handled;
	}


		/**
		 * Places the start point near the page's current cursor. If the cursor node's first
		 * fragment begins inside the view, that node is used. A type-14 node is replaced by the
		 * first later entry whose type bit is set in the mask, and the scan stops at a type-15
		 * entry. With no fragments, it falls back to selectNear. Failing both, it uses the first
		 * selectable point in the view below its top eighth, then scrolls the start into view.
		 */
		private void selectAtCursor(Page page) {
		boolean shown = false;
		Vector frags = page.collectChildren(page.cursorNode,
				page.cursorIndex, 1);
        int pageRect[] = new int[] { page.viewLeft, page.viewTop, page.viewWidth, page.viewHeight };
		if (frags != null && frags.size() > 0) {
			byte[] first = (byte[]) frags.elementAt(0);
			int xy[] = new int[2];
            page.nodeBounds(page.cursorNode, first, xy);
			if (TextUtil.contains(xy[0], xy[1], pageRect[0], pageRect[1],
					pageRect[2], pageRect[3])) {
				byte[] node = Page.nodeBytes(page.cursorNode,
						page.cursorIndex);
				int nodeIndex = page.cursorIndex;
				if (node[0] == 14) {
					// look for the first selectable node before the closing node (15)
                    long typeMask = 0xfbf60000310222f9L;
					byte[] cursor;
					while (true) {
						cursor = Page
								.nodeBytes(page.cursorNode, ++nodeIndex);
						if (cursor[0] == 15) {
							break;
						}
						// A node qualifies when the bit for its type byte is set in typeMask.
						long bit = (1L << cursor[0]);
						if ((bit & typeMask) == bit) {
							setPoint(this.startPoint, page.cursorNode,
									nodeIndex, -1);
							shown = true;
							break;
						}
					}
				} else {
					setPoint(this.startPoint, page.cursorNode, nodeIndex,
							-1);
					shown = true;
				}
			}
		} else if (page.shouldPaint()) {
			if (TextUtil.contains(page.lineHeight, page.cursorX,
					pageRect[0], pageRect[1], pageRect[2], pageRect[3])) {
				shown = selectNear(page, page.lineHeight, page.cursorX);
			}
		}
		if (!shown) {
			// Only the top edge moves: with viewTop 0 and viewHeight 320 the rectangle becomes y
			// 40 with height 280, so the bottom stays at 320.
			pageRect[1] += (page.viewHeight >> 3);
			pageRect[3] -= (page.viewHeight >> 3);
			Object[] point = findSelectionPoint(page, pageRect, 1);
			if (!isNullPoint(point)) {
				assignPoint(this.startPoint, point);
				shown = true;
			}
		}
		if (shown) {
			scrollIntoView(page, this.startPoint);
		}
	}



		/**
		 * Walks nodes that pass the fixed type filter and lie in the viewport, in the given
		 * direction (1 forward, -1 backward), and returns the first fragment placed in the
		 * viewport, or null. Forward, a fragment qualifies by its top-left corner or when its
		 * bottom reaches the viewport bottom; backward, it qualifies only by its bottom-left
		 * corner. Forward points get offset -1. Backward points get the last character of a text
		 * run, one less than the count at byte 9 for type 120, or 0 otherwise.
		 */
		private static Object[] findSelectionPoint(Page page, int[] viewport, int direction) {
		LayoutBox[] parent = new LayoutBox[1];
		int[] nodeIndex = new int[1];
		int[] bounds = new int[2];
		Object[] result = null;
		parent[0] = page.rootNode;
		nodeIndex[0] = -1;
		byte[] node = null;
		while (page.nodeIndex.findNextFrom(page.rootNode, -291045125096594695L,
				viewport, parent, nodeIndex, direction) != null) {
			Vector frags = page.collectChildren(parent[0],
					nodeIndex[0], 1);
			// findNextFrom has already advanced parent and nodeIndex, so continue moves to the
			// next node.
			if (frags == null) {
				continue;
			}
			int count = frags.size();
			boolean reverse = direction == -1;
			for (int k = 0; k < count; k++) {
				node = (byte[]) frags
						.elementAt(reverse ? count - 1 - k : k);
                page.nodeBounds(parent[0], node, bounds);
				int height = LayoutBox.getPackedLow(node, 5);
				// Because of operator precedence, the bottom-reaches-viewport test belongs only to
				// the forward branch.
				if (reverse ? TextUtil.contains(bounds[0], bounds[1]
						+ height, viewport[0], viewport[1], viewport[2],
						viewport[3]) : TextUtil.contains(bounds[0],
						bounds[1], viewport[0], viewport[1],
						viewport[2], viewport[3])
						|| bounds[1] + height >= viewport[1]
								+ viewport[3]) {

					int rowIndex = reverse ? 0 : -1;
					if (reverse) {
						if (node[0] == 0) {
							rowIndex = LayoutBox.getTextChars(node, page).length - 1;
						} else if (node[0] == 120) {

							rowIndex = Page.readShortAt(node, 9) - 1;
						}
					} else {


						// A type-120 fragment that follows another type-120 fragment starts at the
						// previous fragment's count from byte 9 instead of -1.
						if (node[0] == 120 && k != 0) {
							byte[] prev = (byte[]) frags
									.elementAt(k - 1);
							if (prev[0] == 120) {
								rowIndex = Page.readShortAt(prev, 9);
							}
						}
					}
					result = newPoint();
					setPoint(result, parent[0], nodeIndex[0],
							rowIndex);
					return result;
				}
			}
		}


		return result;
	}



	/**
	 * Moves a point one step for a movement key. Keys 1, 2, 50 and 52 give moveDir -1, which makes
	 * forward true and offsets decrease; the other keys increase them. Keys 2, 5, 52 and 54 stop
	 * after one character. Keys 1, 6, 50 and 56 keep stepping until the caret reaches the adjacent
	 * visual line near its old x. When an offset runs out, the walk continues in the next node in
	 * moveDir. When the length cap is exceeded, the point stays at the last accepted step and
	 * status string 421 is shown.
	 */
	private void extendSelection(Page page, Object[] point, int keyCode) {
		if (isNullPoint(point)) {
			return;
		}


		int moveDir = (keyCode == 1 || keyCode == 2
				|| keyCode == 50 || keyCode == 52 ? -1
				: 1);
		boolean forward = moveDir == -1;
		boolean horizontal = keyCode == 1 || keyCode == 50
				|| keyCode == 6 || keyCode == 56;
		boolean limitReached = false;
		byte[] currentNode = Page.nodeBytes(getPointNode(point),
				getPointX(point));
		byte[] anchorNode = null;
		int selLen = this.selectedLength;
		Object[] other = point == this.startPoint ? this.endPoint
				: this.startPoint;

		if (this.selectedRuns.size() != 0) {
			anchorNode = (byte[]) this.selectedRuns.firstElement();
		}
		// selLen grows on every step with increasing offsets. With decreasing offsets, it grows
		// only when the point's run is the first selected run, and otherwise it shrinks.
		Object[] moving = currentNode == anchorNode ? point : other;
		Object[] anchorPt = other;
		Object[] current = copyPoint(point);
		Object[] next = copyPoint(point);
		LayoutBox runNode = getPointNode(current);
		int charIndex = getPointX(current);
		int lineIndex = getPointY(current);
		int[] bestRect = null;
		int[] candidate = null;
		boolean haveBest = false;
		if (horizontal) {
			candidate = bestRect = pointRect(current, page);
		}
		LayoutBox[] parent = new LayoutBox[1];
		int[] nodeIndex = new int[1];
		byte[] runBytes = Page.nodeBytes(runNode, charIndex);
		parent[0] = runNode;
		nodeIndex[0] = charIndex;
		boolean atEnd = false;
		search:
		for (;;) {
			boolean text = runBytes[0] == 0;
			char chars[] = null;
			int textLength = 1;
			if (text) {
				chars = LayoutBox.getTextChars(runBytes, page);
				textLength = chars.length;
			}
			for (;;) {
				boolean advanced;
				if (atEnd) {
					// After crossing into a new node, the point starts at the node's far end: the
					// last character (or 0 for non-text) when moving back, and -1 when moving
					// ahead.
					lineIndex = forward ? (text ? chars.length - 1 : 0) : -1;
					atEnd = false;
					advanced = false;
				} else if (forward && lineIndex >= 0) {
					lineIndex--;
					advanced = true;
				} else if (forward || lineIndex >= textLength - 1) {
					// this run is used up, go on with the next one
                    atEnd = true;
					runBytes = page.nodeIndex.findNextFrom(page.rootNode,
							-291045125096594695L, null, parent,
							nodeIndex, moveDir);
					if (runBytes != null) {
						continue search;
					}
					break search;
				} else {
					lineIndex++;
					advanced = true;
				}
				setPoint(next, parent[0], nodeIndex[0], lineIndex);
				if (!isNullPoint(this.startPoint)
						&& !isNullPoint(this.endPoint)
						&& !pointsEqual(anchorPt, next)) {
					// Within the anchor's own run, the length is recomputed exactly; offsets 3 and
					// 9 give 6. That result stops the walk only if it exceeds both the cap and the
					// current length, so shrinking moves are still allowed.
					if (samePosition(anchorPt, next)) {
						selLen = Math.abs(getPointY(anchorPt)
								- getPointY(next));
						if (selLen > this.maxLength
								&& selLen > this.selectedLength) {
							limitReached = true;
							break search;
						}
					} else if (advanced) {
						if (point == moving && forward || !forward) {
							selLen++;
							if (selLen > this.maxLength) {
								limitReached = true;
								break search;
							}
						} else {
							selLen--;
						}
					}
				}
				setPoint(current, parent[0], nodeIndex[0], lineIndex);
				if (horizontal) {
					int betterRect[] = pointRect(current, page);
					// With decreasing offsets, the first rectangle lying wholly above the start
					// becomes the candidate line. The walk stops there once x reaches the start's
					// x or the next rectangle lies above that line.
					if (forward) {
						if (haveBest) {
							if (!(betterRect[0] <= bestRect[0] || fitsBefore(
									betterRect, candidate))) {
								continue;
							}
							break search;
						} else if (haveBest = fitsBefore(betterRect,
								bestRect)) {
							candidate = betterRect;
						}
						continue;
					}
					// The increasing direction mirrors this: it waits for a rectangle wholly below
					// the start, then stops once x reaches the start's x or the rectangle drops
					// below the candidate line.
					if (!haveBest) {
						if (haveBest = fitsBefore(bestRect, betterRect)) {
							candidate = betterRect;
						}
						continue;
					}
					if (!(betterRect[0] >= bestRect[0] || fitsBefore(
							candidate, betterRect))) {
						continue;
					}
				}
				break search;
			}
		}

		// Scrolls before committing; current still holds the last accepted position when a limit
		// break happened.
		scrollIntoView(page, current);
		assignPoint(point, current);
		if (limitReached) {
			AppContext.getInstance().showStatus(StringTable.get(421));
		}
	}

	/**
	 * Keeps the caret inside the view minus a margin of one eighth of the view height. With
	 * viewTop 0 and viewHeight 320 the margin is 40, so a caret at y 20 passes delta -20 to
	 * page.hasEntry. A true result sets dirty flag 2 and is returned.
	 */
	private boolean scrollIntoView(Page page, Object[] point) {
		boolean shifted = false;
		int[] rect = pointRect(point, page);
		int margin = page.viewHeight >> 3;
		int delta;
		if ((delta = rect[1] - (page.viewTop + margin)) < 0) {
			shifted = page.hasEntry(0, delta);
		} else if ((delta = rect[1] + rect[2]
				- (page.viewTop + page.viewHeight - margin)) > 0) {
			shifted = page.hasEntry(0, delta);
		}
		if (shifted) {
			this.controller.dirtyFlags |= 2;
		}
		return shifted;
	}

	/**
	 * True when A's bottom (y plus extent from pointRect) is at or above B's top, meaning A lies
	 * on an earlier line.
	 */
	private static boolean fitsBefore(int[] rectA, int[] rectB) {
		return rectA[1] + rectA[2] <= rectB[1];
	}

	/**
	 * Reading order by caret rectangle: a higher top wins, and on equal tops a smaller x wins. It
	 * is false when either point is unplaced.
	 */
	private static boolean isBefore(Page page, Object[] first,
			Object[] second) {
		if (isNullPoint(first) || isNullPoint(second)) {
			return false;
		}
		int firstRect[] = pointRect(first, page);
		int[] secondRect = pointRect(second, page);
		if (firstRect[1] == secondRect[1] && firstRect[0] < secondRect[0]) {
			return true;
		}
		return firstRect[1] < secondRect[1];
	}

	/**
	 * Passes both commands straight to the window. Callers pass cancelCommand second and null,
	 * select or copy first; resetAll restores the controller's own pair through the same window
	 * method.
	 */
	private void replaceCommand(MenuItem removedCmd, MenuItem addedCmd) {
		this.controller.getWindow().updateCommands(removedCmd, addedCmd);
	}


		/**
		 * Offers the copy command only when something is selected and the cap is not exceeded.
		 */
		private void refreshSelection(Page page) {
		MenuItem cmd;
		recalcSelection(page);
		if ((this.selectedLength != 0) && !this.overflow) {
			cmd = this.copyCommand;
		} else {
			cmd = null;
		}
		replaceCommand(cmd, this.cancelCommand);
	}

		/**
		 * Rebuilds selectedRuns and selectedLength, unless both points still equal the backups
		 * taken at the last paint. If both points are in one run, the length is the offset
		 * difference, counted only for text. Otherwise it walks forward from the root: the first
		 * endpoint it meets opens the range, isStart records whether that was the start, and the
		 * other endpoint closes it. Text runs add their characters and the listed container types
		 * add boundaries. Exceeding maxLength sets overflow and shows status string 421.
		 */
		private void recalcSelection(Page page) {
		byte[] fragment = null;
		if (isNullPoint(this.startPoint) || isNullPoint(this.endPoint)) {
			return;
		}
		if (!pointsEqual(this.startPoint, this.startBackup)
				|| !pointsEqual(this.endPoint, this.endBackup)) {
			this.selectedRuns.removeAllElements();
			this.selectedLength = 0;
			if (samePosition(this.startPoint, this.endPoint)) {
				byte[] soleRun = Page.nodeBytes(
						getPointNode(this.startPoint),
						getPointX(this.startPoint));
				if (soleRun[0] == 0) {
					this.selectedLength += Math.abs(getPointY(this.startPoint)
							- getPointY(this.endPoint));
				}
				this.selectedRuns.addElement(soleRun);
			} else {
				boolean inRange = false;
				boolean isStart = false;
				LayoutBox[] parent = new LayoutBox[1];
				int[] nodeIndex = new int[1];
				parent[0] = page.rootNode;
				nodeIndex[0] = -1;
                // The filter admits the two endpoint node types plus bit 0, which is text, so the
                // walk can reach both points.
                long typeFilter = 0L | 1L << runType(this.startPoint)
						| 1L << runType(this.endPoint) | 1L;
				boolean finished = false;
				LayoutBox list = null;
				for (;;) {
					fragment = page.nodeIndex.findNextFrom(page.rootNode, typeFilter,
							null, parent, nodeIndex, 1);
					if (fragment == null) {
						break;
					}
					boolean foundEnd;
					if (inRange) {
						if (foundEnd = pointOnRun(isStart ? this.endPoint
								: this.startPoint, parent[0],
								nodeIndex[0])) {
							finished = true;
						}
					} else {
						if (foundEnd = pointOnRun(this.startPoint,
								parent[0], nodeIndex[0])) {
							inRange = true;
							isStart = true;
						} else if (foundEnd = pointOnRun(this.endPoint,
								parent[0], nodeIndex[0])) {
							inRange = true;
						}
						if (inRange) {
							if (list == null) {
								list = parent[0];
							}
							// inside the range, container nodes are walked too
                            typeFilter |= 0x40381006L;
						}
					}
					if (inRange) {
						switch (fragment[0]) {
                            case 0: {
								// When a text run sits under a different parent than the previous
								// text, the previous parent counts as a boundary. A type-21 parent
								// counts only when it is its own parent's last child.
								if (list != parent[0] && (list.data[0] != 21
										|| list.data[0] == 21 && list.parent != null
										&& list.parent.indexOfChild(list) == list.parent.childCount - 1)) {
									addBoundary(list.data);
								}
								list = parent[0];
								int len = LayoutBox.getTextChars(
										fragment, page).length;
								// The opening run counts characters after its offset; a run of 10
								// with offset 3 gives 10 - (1 + 3) = 6. The closing run counts
								// offset + 1, so offset 4 gives 5.
								if (foundEnd) {
									if (finished) {
										len = getPointY(isStart ? this.endPoint
												: this.startPoint);
								len++;
									} else {
										len -= 1
												+ getPointY(isStart ? this.startPoint
														: this.endPoint);
									}
								}
								this.selectedLength += len;
								this.selectedRuns.addElement(fragment);
								break;
							}
                            case 1:
                            case 19:
                            case 20:
                            case 21:
								// For these container types, the walker steps into the child by
								// making it the parent with index -1, so the next findNextFrom
								// starts inside it.
								parent[0] = (LayoutBox) parent[0].children[nodeIndex[0]];
								nodeIndex[0] = -1;
                                if (fragment[0] != 21) {
									addBoundary(fragment);
								}
								break;
                            case 2:
                            case 12:
								addBoundary(fragment);
								break;
							default:
								this.selectedRuns.addElement(fragment);
								break;
						}
					}
					if (finished) {
						break;
					}
				}
			}
			if (this.selectedLength > this.maxLength) {
				this.overflow = true;
				AppContext.getInstance().showStatus(StringTable.get(421));
			} else {
				this.overflow = false;
				AppContext.getInstance().clearStatus();
			}
		}
	}


	/**
	 * Adds a boundary node for types 2, 1, 12, 20, 19 and 21, counting one character to match the
	 * newline that buildSelectedText emits. It is skipped when the last added node is the same
	 * node or is itself a boundary type, so consecutive boundaries collapse to one.
	 */
	private void addBoundary(byte[] node) {
		if (node[0] == 2 
		|| node[0] == 1 
		|| node[0] == 12 
		|| node[0] == 20
		|| node[0] == 19 
		|| node[0] == 21) {
			boolean include = false;
			if (this.selectedRuns.size() == 0) {
				include = true;
			} else {
				byte[] last = (byte[]) this.selectedRuns.lastElement();
				if (node != last && last[0] != 2 
				&& last[0] != 1 
				&& last[0] != 12 
				&& last[0] != 20
				&& last[0] != 19 
				&& last[0] != 21) {
					include = true;
				}
			}
			if (include) {
				this.selectedLength++;
				this.selectedRuns.addElement(node);
			}
		}
	}

	/**
	 * Matches parent and child index only; the offset is ignored.
	 */
	private static boolean pointOnRun(Object[] point, LayoutBox parent,int nodeIndex) {
		return ((getPointNode(point) == parent) && getPointX(
				point) == nodeIndex);
	}

	/**
	 * Compares by identity with the byte array that the point's node and index resolve to.
	 */
	private static boolean pointIsRun(Object[] point, byte[] target) {
		byte[] pointBytes = Page.nodeBytes(getPointNode(point),
				getPointX(point));
		return (pointBytes == target);
	}

	/**
	 * True when both points are in the same run, whatever their offsets.
	 */
	private static boolean samePosition(Object[] a, Object[] b) {
		return ((getPointNode(a) == getPointNode(b)) && (getPointX(
				a) == getPointX(b)));
	}

	/**
	 * A null point array counts as unplaced too, because getPointNode returns null for it.
	 */
	private static boolean isNullPoint(Object[] point) {
		return (getPointNode(point) == null);
	}


	/**
	 * Moves the start to the caret position nearest to the given coordinates; returns false when
	 * no node crosses that row.
	 */
	private boolean selectNear(Page page, int x, int y) {
		Object[] found = findNearestPoint(page, x, y);
		if (!isNullPoint(found)) {
			assignPoint(this.startPoint, found);
			return true;
		}
		return false;
	}

	/**
	 * Moves a point to the caret nearest the touch. While the cap is exceeded in states 2 and 3,
	 * only shrinking moves pass: the run position decides which direction is blocked, and a
	 * blocked move shows status string 421. A move onto the same position inside a run taller than
	 * the view nudges the page by an eighth of the view height toward the drag, 40 pixels for a
	 * height of 320. Exceptions are swallowed.
	 */
	private void moveSelection(Page page, Object[] point, int x,int y, int screenY) {
		Object[] nearest;
		try {
			nearest = findNearestPoint(page, x, y);
			if (nearest == null) {
				return;
			}

			Object[] anchor = null;
			if (this.overflow
					&& ((this.state == 2) 
					|| (this.state == 3))
					&& (this.selectedRuns.size() != 0)) {
				byte[] node = Page.nodeBytes(getPointNode(point),
						getPointX(point));
				byte[] first = (byte[]) this.selectedRuns
						.firstElement();
				byte[] last = (byte[]) this.selectedRuns
						.lastElement();
				boolean limitReached;

				// In the anchor's run, a point whose offset is past the anchor may not move later,
				// and one before it may not move earlier. Across runs, the first run may not move
				// earlier and the last run may not move later.
				if (samePosition(point, nearest)) {
					if (point == this.endPoint) {
						anchor = this.startPoint;
					} else if (point == this.startPoint) {
						anchor = this.endPoint;
					}
					int anchorY = getPointY(anchor);
					int pointY = getPointY(point);
					if (anchorY < pointY) {
						limitReached = isBefore(page, point, nearest);
						if (limitReached) {
							AppContext.getInstance().showStatus(StringTable.get(421));
							return;
						}
					} else {
                    limitReached = isBefore(page, nearest, point);
						if (limitReached) {
							AppContext.getInstance().showStatus(StringTable.get(421));
							return;
						}
					}
				} else {
					if (node == first) {
						limitReached = isBefore(page, nearest, point);

						if (limitReached) {
							AppContext.getInstance().showStatus(StringTable.get(421));
							return;
						}
					}
					if (node == last) {

						limitReached = isBefore(page, point, nearest);

						if (limitReached) {
							AppContext.getInstance().showStatus(StringTable.get(421));
							return;
						}
					}
	
				this.overflow = false;
				}
			}
			if (isNullPoint(nearest)) {
				// Passes the vertical drag distance to page.hasEntry and stops the auto-scroll
				// drag.
				page.hasEntry(0, y - screenY);
				this.dragging = false;
				return;
			}
			if (pointsEqual(point, nearest)) {
				byte[] selRun = Page.nodeBytes(getPointNode(point),
						getPointX(point));
                if (LayoutBox.getPackedLow(selRun, 5) >= page.viewHeight) {
					page.hasEntry(0, (y - screenY) < 0 ? -(page.viewHeight >>> 3)
							: page.viewHeight >>> 3);
				}
				return;
			}
			scrollIntoView(page, nearest);
			assignPoint(point, nearest);
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Scans nodes that cross a 3-pixel-tall strip spanning the full view width at y. For each
	 * node, it tries every caret offset from -1 to the last character and keeps the smallest
	 * squared distance between the caret's x,y and the touch. For a caret at (30,100) and a touch
	 * at (34,103), the distance is 16 + 9 = 25. It returns null when no node crosses the strip.
	 */
	private Object[] findNearestPoint(Page page, int x, int y) {
		LayoutBox[] parent = new LayoutBox[1];
		int[] nodeIndex = new int[1];
		byte[] node = null;
		parent[0] = page.rootNode;
		nodeIndex[0] = -1;
		int[] region = new int[] { 0, y, page.viewWidth, 3 };
		Object[] closest = null;
		Object[] best = null;
		int bestDist = Integer.MAX_VALUE;
		for (;;) {
			node = page.nodeIndex.findNextFrom(page.rootNode,
					-291045125096594695L, region, parent, nodeIndex, 1);
			if (node == null) {
				break;
			}
			if (closest == null) {
				closest = newPoint();
				setPoint(closest, parent[0], nodeIndex[0], -1);
				best = newPoint();
			}
			LayoutBox parent2 = parent[0];
			int index2 = nodeIndex[0];

			best[0] = parent2;
			setPointX(best, index2);
			int last = 0;
			if (node[0] == 0) {
				last = LayoutBox.getTextChars(node, page).length - 1;
			}
			for (int i = -1; i <= last; i++) {
				setPointY(best, i);
				int xy[] = pointRect(best, page);
				int xd = xy[0] - x;
				int yd = xy[1] - y;
				int distance = Math.abs(xd * xd + yd * yd);
				if (distance < bestDist) {
					bestDist = distance;
					assignPoint(closest, best);
				}
			}
		}
		return closest;
	}

	/**
	 * Hit test for a handle: a box 2 * cursorWidth + 1 wide centred on the caret x. For the start,
	 * the box begins 1.5 cursor heights above the caret top; for the end, half a cursor height
	 * above the caret bottom; both are 2 * cursorHeight + 1 tall. With 16-pixel icons and a start
	 * caret at (50,100), the box is x 33 and y 75, 33 by 33.
	 */
	private boolean selectNearRange(Object[] point, Page page, int x,
			int y) {
		int[] rect = pointRect(point, page);
		if (point == this.startPoint) {
			return TextUtil.contains(x, y, rect[0] - this.cursorWidth
					- 1, rect[1] - (this.cursorHeight * 3 / 2) - 1,
					(this.cursorWidth << 1) + 1, (this.cursorHeight << 1) + 1);
		}
		return TextUtil.contains(x, y, rect[0] - this.cursorWidth - 1, rect[1]
				+ rect[2] - this.cursorHeight / 2 - 1, (this.cursorWidth << 1) + 1,
				(this.cursorHeight << 1) + 1);
	}

	/**
	 * Type byte of the node under the point; recalcSelection uses it to build its bit filter.
	 */
	private static int runType(Object[] point) {
		return Page.nodeBytes(getPointNode(point), getPointX(point))[0];
	}

	/**
	 * Returns { x, y, w, h } around a handle, centred on the caret x with 2 extra pixels of width.
	 * The start handle begins cursorHeight above the caret top. The end handle begins at the caret
	 * top and reaches handleHeight below the caret bottom.
	 */
	private int[] getHandleBounds(Page page, Object[] point,
			boolean isStart) {
		int[] rect = new int[4];
		int[] xy = pointRect(point, page);
		rect[0] = xy[0] - ((isStart ? this.cursorWidth : this.handleWidth) >> 1);
		rect[1] = xy[1] - (isStart ? this.cursorHeight : (byte) 0);
		rect[2] = (isStart ? this.cursorWidth : this.handleWidth);
		rect[2] += 2;
		rect[3] = xy[2] + (isStart ? this.cursorHeight : this.handleHeight);
		return rect;
	}

	private void showMenu() {
		if (this.selectedRuns != null && this.selectedRuns.size() > 0
				&& this.selectedLength > 0) {
			this.controller.getWindow().drawCard(
					this.controller.getWindow().getPage(), -1, -1, this.menu);
		}
	}


	public static SelectionController getInstance() {
		return instance;
	}

	/**
	 * Sends action 0, which starts a selection at the cursor when state is 0. The length cap is
	 * set only afterwards: the text limit, limited to 2048 when DevicePlatform.hasCapability31 is
	 * true.
	 */
	public final void configure() {
		handleAction(-1, 0, 0);
		int low = AppContext.getTextLimit();
		this.maxLength = (DevicePlatform.hasCapability31() ? Math.min(2048, low)
				: low);
	}

	/**
	 * Returns -1 for a missing point or array, which is also the before-first-character offset.
	 */
	private static int getPointY(Object[] point) {
		if (point == null || point[1] == null) {
			return -1;
		}
		return ((int[]) point[1])[1];
	}

	private static int getPointX(Object[] point) {
		if (point == null || point[1] == null) {
			return -1;
		}
		return ((int[]) point[1])[0];
	}

	private static LayoutBox getPointNode(Object[] point) {
		if (point == null) {
			return null;
		}
		return (LayoutBox) point[0];
	}


	public final boolean isActive() {
		return state != 0;
	}

	/**
	 * While a selection is active, every key is consumed. Movement and confirm keys drive the
	 * state machine unless the right menu is open. Soft keys -6 and -7, and any key while the menu
	 * is open, go to the window. Any other key is dropped.
	 */
	public final boolean onKey(CardWindow window, int keyEvent, int keyCode) {
		if (window == null) {
			return false;
		}
		if (isActive()) {
			boolean menuOpen;
			if (window.rightMenu != null
					&& window.rightMenu.active == 1) {
				menuOpen = true;
			} else {
				menuOpen = false;
			}
			if (!menuOpen && (keyCode == 1 || keyCode == 2
					|| keyCode == 6 || keyCode == 5
					|| keyCode == 50 || keyCode == 52
					|| keyCode == 56 || keyCode == 54
					|| keyCode == 53 || keyCode == 8)) {
				handleAction(1, keyCode, -1);
			} else if (menuOpen || (keyCode == -6 || keyCode == -7)) {
				int[] keyMode = new int[1];
				window.handleKey(keyCode, keyEvent, keyMode);
			}
			return true;
		}
		return false;
	}

	/**
	 * A press is mode 2. The same x and y fill both coordinate pairs, and the y reaches
	 * processEvent as extra.
	 */
	public final void selectRange(int x, int y) {
		handleEvent(2, x, y, x, y);
	}

	/**
	 * A move is mode 3. The return value tells the caller whether a grabbed handle took the move.
	 */
	public final boolean extendRange(int x, int y, int pressX, int pressY) {
		return handleEvent(3, x, y, pressX, pressY);
	}

	/**
	 * Releases both handles, so moves are ignored until a new press grabs one.
	 */
	public final void releaseDrag() {
		this.paused = false;
		this.startMoved = false;
		this.endMoved = false;
	}

	
	public final String getSelectedText() {
		if (!isActive()) {
			return null;
		}
		return buildSelectedText();
	}


	/**
	 * Returns null for an empty selection. With both points in one run, it takes the characters
	 * from the lower offset + 1 through the higher offset; offsets 2 and 6 give characters 3 to 6.
	 * Otherwise it walks the runs: type 30 adds a counted space, boundary types add a newline, and
	 * text runs add their selected part. The result is trimmed.
	 */
	private String buildSelectedText() {
		this.selectedCount = 0;
		Page page = this.controller.getWindow().getPage();
		String result = null;
		char[] full = null;
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int end = 0;
		if (!pointsEqual(this.startPoint, this.endPoint)) {
			if (samePosition(this.startPoint, this.endPoint)) {
				byte[] single = Page.nodeBytes(
						getPointNode(this.startPoint),
						getPointX(this.startPoint));
				start = Math.min(getPointY(this.startPoint),
						getPointY(this.endPoint)) + 1;
				end = Math.max(getPointY(this.startPoint),
						getPointY(this.endPoint));
				buffer.append(LayoutBox.getTextChars(single, page), start, end - start + 1);
				result = buffer.toString();
			} else if (this.selectedRuns != null && this.selectedRuns.size() > 0) {
				for (int i = 0; i < this.selectedRuns.size(); i++) {
					byte[] run = (byte[]) this.selectedRuns.elementAt(i);
                    if (run[0] == 30) {
						buffer.append(' ');
						this.selectedCount++;
                    } else if (run[0] == 2
                            || run[0] == 1 || run[0] == 12
					|| run[0] == 20 || run[0] == 19 
					|| run[0] == 21) {
						buffer.append('\n');
                        } else if (run[0] == 0) {
						full = LayoutBox.getTextChars(run, page);
						if (i == 0) {
							// Whichever point sits on this run decides the cut: the first run
							// keeps what follows the offset, and the last run keeps up to and
							// including it.
							start = getPointY((pointIsRun(this.startPoint, run)) ? this.startPoint : this.endPoint) + 1;
							end = full.length - 1;
						} else if (i == this.selectedRuns.size() - 1) {
							start = 0;
							end = getPointY((pointIsRun(this.startPoint, run)) ? this.startPoint : this.endPoint);
						} else {
							start = 0;
							end = full.length - 1;
						}
						buffer.append(full, start, end - start + 1);
					}
				}
				result = buffer.toString().trim();
			}
		}
		return result;
	}

	private int getSelectedLength() {
		if (isActive()) {
			return this.selectedLength;
		}
		return 0;
	}


	/**
	 * False when either point is null, so two missing points are not equal.
	 */
	private static boolean pointsEqual(Object[] a, Object[] b) {
		return a != null
				&& b != null
				&& getPointNode(a) == getPointNode(b)
				&& getPointX(a) == getPointX(b)
				&& getPointY(a) == getPointY(b);
	}

	public final void beginDrag() {
		this.paused = true;
	}

	public final void endDrag() {
		this.paused = false;
	}

	public final boolean isDragging() {
		return this.paused;
	}


	/**
	 * Adds the screen areas the handles cover to the vector. State 1 adds the start handle grown
	 * by one pixel on each side. States 2 and 3 add a full-width band from the moving handle's
	 * painted position to its current one, plus the fixed handle's bounds. Tops 100 and 140 with
	 * heights 40 give a band at y 100, 80 high.
	 */
	public final void collectRects(Vector handles) {
		if (handles == null || !isActive()) {
			return;
		}
		Page page = this.controller.getWindow().getPage();
		switch (this.state) {
            case 1: {
                if (!isNullPoint(this.startBackup)) {
					int[] startHandle = getHandleBounds(page, this.startBackup, true);
					int[] rect = startHandle;
					startHandle[0]--;
					rect[1]--;
					rect[2] += 2;
					rect[3] += 2;
					handles.addElement(rect);
				}
			}
			return;
            case 2:
            case 3:
                if (!isNullPoint(this.endBackup)) {
					boolean startFinished = 3 == this.state;
					int[] startHandle = getHandleBounds(page, startFinished ? this.startBackup : this.endBackup, startFinished);
					int[] endHandle = getHandleBounds(page, startFinished ? this.startPoint : this.endPoint, startFinished);
                    int[] combined = new int[] { 0, Math.min(startHandle[1], endHandle[1]), page.viewWidth, 0 };
					combined[3] = Math.max(startHandle[1] + startHandle[3],
							endHandle[1] + endHandle[3])
							- combined[1];
					handles.addElement(combined);
                    handles.addElement(getHandleBounds(page, !startFinished ? this.startBackup : this.endBackup, !startFinished));
				}
				return;
		}
	}

	
	/**
	 * Reuses the selection machinery on the current view rectangle; this drops any active
	 * selection.
	 */
	public final String getVisibleText() {
		Page page = this.controller.getWindow().getPage();
		int pageRect[] = new int[] { page.viewLeft, page.viewTop, page.viewWidth, page.viewHeight };
		return textInRect(page, pageRect);
	}


	/**
	 * Same as getVisibleText, but the rectangle covers the whole laid-out page.
	 */
	public final String getFullText() {
		Page page = this.controller.getWindow().getPage();
		int pageRect[] = new int[] { 0, 0, page.zoomWidth, page.layoutHeight };
		return textInRect(page, pageRect);
	}


	/**
	 * Builds a temporary selection from the first selectable point in the rectangle, searched
	 * forward, to the last one, searched backward, and reads its text. clearSelection then leaves
	 * state 0 and discards any selection the user had.
	 */
	private String textInRect(Page page, int rect[]) {
		String text = null;
		resetSelection();
		Object[] next = findSelectionPoint(page, rect, 1);
		if (!isNullPoint(next)) {
			assignPoint(this.startPoint, next);
			next = findSelectionPoint(page, rect, -1);
			if (!isNullPoint(next)) {
				assignPoint(this.endPoint, next);
				recalcSelection(page);
				text = buildSelectedText();
			}
		}
		clearSelection();
		return text;
	}

	/**
	 * Select and copy both send confirm key 53: in state 1 this fixes the start and moves to state
	 * 2, and in states 2 and 3 it opens the menu. Copy then calls showMenu as well. Cancel resets
	 * and wakes a waiting scroll loop. It returns true for any command while active.
	 */
	public final boolean onCommand(MenuItem cmd) {
		if (isActive()) {
			if (this.selectCommand == cmd) {
                handleAction(1, 53, -1);
			} else if (this.copyCommand == cmd) {
                handleAction(1, 53, -1);
				showMenu();
			} else if (this.cancelCommand == cmd) {
				handleAction(-1, 0, 1);
				if (this.waiting) {
					synchronized (this) {
						notify();
					}
				}
			}
			return true;
		}
		return false;
	}



	/**
	 * Identity test used per run while painting; any exception during the lookup yields false.
	 */
	public final boolean containsRun(byte[] run) {
		if (isActive() && this.selectedRuns != null) {
			int count = this.selectedRuns.size();
			if (count == 0) {
				return false;
			}
			try {
				for (int i = 0; i < count; i++) {
					if (run == this.selectedRuns.elementAt(i)) {
						return true;
					}
				}
			} catch (Exception ex) {

				return false;
			}
			return false;
		}
		return false;
	}


	/**
	 * Snapshots the live points into the backups before drawing, so that recalcSelection's change
	 * check compares against what was last painted. Each caret is drawn as a 2-pixel bar clamped
	 * to viewWidth - 2, with icon 53 at the start caret's top (anchor 33) and at the end caret's
	 * bottom (anchor 17).
	 */
	public final boolean drawSelection(GraphicsContext g, Page page) {
		if (this.isActive()) {
			int strong = AppSettings.isModeOne() ? 1477317
					: 40167;
			assignPoint(this.startBackup, this.startPoint);
			assignPoint(this.endBackup, this.endPoint);
            int[] startRect = pointRect(this.startBackup, page);
			g.pushState();
			g.setColor(strong);
			if (startRect != null) {
				int drawX = Math.min(startRect[0], page.viewWidth - 2);
				g.fillRect(drawX, startRect[1], 2,
						startRect[2]);
				Image handle = AppSettings.loadIcon(53);
				if (handle != null) {
					g.drawImage2(handle, drawX + 1, startRect[1],33);
				}
			}
			int[] endRect = pointRect(this.endBackup, page);
			if (endRect != null) {
				int drawX = Math.min(endRect[0], page.viewWidth - 2);
				g.fillRect(drawX, endRect[1], 2,
					endRect[2]);
				Image handle = AppSettings.loadIcon(53);
				if (handle != null) {
                    g.drawImage2(handle, drawX + 1,	endRect[1] + endRect[2], 17);
				}
			}
			g.popState();
			return true;
		}
		return false;
	}


	/**
	 * Returns the character range { from, to } to highlight in a run, with to exclusive. It needs
	 * at least one selected run. In one run, offsets 2 and 6 give { 3, 7 }. In the first run, a
	 * length of 10 with offset 3 gives { 4, 10 }. The last run gives { 0, offset + 1 }, and a
	 * middle run gives the whole run.
	 */
	public final int[] getRunBounds(byte[] run) {
		Page page = this.controller.getWindow().getPage();
        int start = getPointY(this.startPoint);
		int end = getPointY(this.endPoint);
		byte[] first = (byte[]) this.selectedRuns.elementAt(0);
		byte[] last = (byte[]) this.selectedRuns.elementAt(
				this.selectedRuns.size() - 1);
		if (samePosition(this.startPoint, this.endPoint)) {
			if (start < end) {
				return new int[] { start + 1, end + 1 };
			}
			return new int[] { end + 1, start + 1 };
		}
		if (run == first) {
			char[] full = LayoutBox.getTextChars(run, page);
			start = getPointY((pointIsRun(this.startPoint, run)) ? this.startPoint
					: this.endPoint);
			end = full.length;
			return start + 1 > full.length ? new int[] { end, end }
					: new int[] { start + 1, end };
		}
		if (run == last) {
			LayoutBox.getTextChars(run, page);
			end = getPointY((pointIsRun(this.startPoint, run)) ? this.startPoint
					: this.endPoint);
			return new int[] { 0, end + 1 };
		}
		char[] full = LayoutBox.getTextChars(run, page);
		return new int[] { 0, full.length };
	}


	/**
	 * The text is read before the cancel because the cancel clears the points; a waiting scroll
	 * loop is then woken.
	 */
	public final String endSelection() {
		String selected = getSelectedText();
		if (isActive()) {
			handleAction(-1, 0, 1);
		}
		this.dragging = false;
		if (this.waiting) {
			synchronized (this) {
				notify();
			}
		}
		return selected;
	}


	/**
	 * True when the window is not busy, the page needs no relayout and is loaded, and at least one
	 * node passes the type filter.
	 */
	public final boolean hasMoreText() {
        CardWindow card = this.controller.getWindow();
        Page page = card.getPage();
		if (!card.isBusy() && !page.needsRelayout()
				&& page.isLoaded()) {
			LayoutBox[] parent = new LayoutBox[1];
			int[] nodeIndex = new int[1];
			parent[0] = page.rootNode;
			nodeIndex[0] = -1;
			byte[] found = page.nodeIndex.findNextFrom(page.rootNode, -291045125096594695L,
					null, parent, nodeIndex, 1);
			if (found == null) {
				return false;
			}
			return true;
		}
		return false;
	}


    /**
     * Builds the magnifier's four-slot window around a point, slots 0 and 1 before the caret and 2
     * and 3 after it, with '\0' for empty slots. It also returns the inclusive slot range to
     * highlight, where -1 means none. For offset 5 in a line spanning 0 to 9, the slots hold
     * characters 4, 5, 6 and 7.
     */
    private Object[] buildRowChars(Page page, Object[] point) {
		// up to two characters on each side of the point
		char[] row = new char[4];
		int[] selectedRange = new int[2];
		byte[] run = Page.nodeBytes(getPointNode(point),
				getPointX(point));
        int rowAnchor = getPointY(point);
		if (run[0] == 0) {
			byte[] first = (byte[]) this.selectedRuns.firstElement();
			byte[] last = (byte[]) this.selectedRuns.lastElement();
			char[] text = LayoutBox.getTextChars(run, page);
			int padding = text.length > 2 ? 2 : text.length;
			int totalLength = getSelectedLength();
			boolean atRight = false;
			if (rowAnchor == -1) {
                // With the caret before the first character, up to two leading characters fill
                // slots 2 and 3; padding is min(2, length).
                System.arraycopy(text, 0, row, 2, padding);
				if (first == run) {
					selectedRange[0] = 2;
					selectedRange[1] = row.length - 1;
				} else if (last == run) {
					selectedRange[0] = -1;
					selectedRange[1] = -1;
				}
			} else if (rowAnchor == text.length - 1) {
                // With the caret after the last character, the last padding characters end at slot
                // 1.
                System.arraycopy(text, text.length - padding, row, 2 - padding, padding);
				if (first == run) {
					selectedRange[0] = -1;
					selectedRange[1] = -1;
				} else if (last == run) {
					selectedRange[0] = 2 - padding;
					selectedRange[1] = 1;
				}
            } else {
				int containerStart = 0;
				int containerEnd = 0;
				byte[][] flow = null;
                int flowIdx = LayoutBox.indexOfField(run, Page.keyTable, 1);
                if (flowIdx != -1) {
                    flow = (byte[][]) page.tables.elementAt(flowIdx);
                }
				if (flow != null) {
					int lineStart = 0;
					for (int i = 0; i < flow.length; i++) {
						int lineEnd = Page.readShortAt(flow[i], 9);
						// Limits the window to the visual line containing the offset, so
						// characters from neighbouring lines are left as '\0'.
						if (rowAnchor >= lineStart && rowAnchor < lineEnd) {
							containerStart = lineStart;
							containerEnd = lineEnd - 1;
							break;
						}
						lineStart = lineEnd;
					}
				} else {
					containerStart = 0;
					containerEnd = text.length - 1;
				}
				for (int i = -1; i <= 2; i++) {
					int idx = rowAnchor + i;
					if (idx >= containerStart && idx <= containerEnd) {
						row[i + 1] = text[idx];
					} else {
						row[i + 1] = '\0';
					}
				}
				int selStart = getPointY(this.startPoint);
				int selEnd = getPointY(this.endPoint);
				if (samePosition(this.startPoint, this.endPoint)
						&& (selStart >= containerStart || selStart <= containerEnd)
						&& (selEnd >= containerStart || selEnd <= containerEnd)) {
					if (point == (selStart > selEnd ? this.startPoint
							: this.endPoint)) {
						selectedRange[0] = totalLength < 2 ? totalLength : 0;
						selectedRange[1] = padding - 1;
					} else {
						selectedRange[0] = 2;
						selectedRange[1] = totalLength < 2 ? 2
								: 3;
					}
					atRight = true;
				} else if (first == run) {
					selectedRange[0] = padding;
					selectedRange[1] = padding + 1;
				} else if (last == run) {
					selectedRange[0] = 0;
					selectedRange[1] = padding - 1;
				}
			}
			// A collapsed selection highlights nothing. A one-run selection that the branch above
			// did not resolve highlights the side facing the other point, a single slot when fewer
			// than two characters are selected.
			if (pointsEqual(this.startPoint, this.endPoint)) {
				selectedRange[0] = -1;
				selectedRange[1] = -1;
			} else if (samePosition(this.startPoint, this.endPoint) && !atRight) {
				if (point == (getPointY(this.startPoint) > getPointY(this.endPoint) ? this.startPoint
						: this.endPoint)) {
					if (totalLength < 2) {
						selectedRange[0] = padding - 1;
						selectedRange[1] = padding - 1;
					} else {
						selectedRange[0] = 0;
						selectedRange[1] = padding - 1;
					}
				} else if (totalLength < 2) {
					selectedRange[0] = padding;
					selectedRange[1] = padding;
				} else {
					selectedRange[0] = padding;
					selectedRange[1] = padding + 1;
				}
			}
		}
		return new Object[] { row, selectedRange };
	}


	/**
	 * In states 2 and 3, draws a magnifier box centred vertically in the clip. It holds a caret
	 * bar, the characters before the caret right-aligned to its left and those after it to its
	 * right, with the selected slots drawn in a second colour pair. The selection length is
	 * printed near the right edge. The graphics offset is zeroed while drawing and restored
	 * afterwards. It returns true whenever a selection is active, even with no runs.
	 */
	public final boolean paintSelection(GraphicsContext g, Page page, int clipY, int clipWidth, int clipHeight) {
		if (!isActive()) {
			return false;
		}
        int marginX = -1;
        char[] row = null;
		Object[] rowData;
        if (state == 2 || state == 3) {
			if (this.selectedRuns.size() == 0) {
				return true;
			}
            rowData = state == 2 ? buildRowChars(page, this.endPoint)
                    : buildRowChars(page, this.startPoint);
            int[] range = (int[]) rowData[1];
            row = (char[]) rowData[0];
			int border = AppSettings.settingsValues[141];
			int accent = AppContext.panelColor;
			int hi = -1;
			int elevated = -1;
			int cursorEdge = -1;
			if (AppSettings.isModeOne()) {
				hi = 1477317;
				elevated = 1797306;
				cursorEdge = 405590;
			} else {
				hi = 1392344;
				elevated = 674484;
				cursorEdge = 11388159;
			}
			int hudTop = g.offsetY;
			int ox = g.offsetX;
			g.setOffset(0, 0);
			g.pushClip();
			g.setClipRect(0, clipY, clipWidth, clipHeight);
			// Box geometry comes from the widest small-font character: the box starts one width
			// plus 4 from the left and is four widths plus 4 wide.
			int upDownW = TextUtil.maxCharWidth(AppContext.smallFont);
			int hudH = TextUtil.fontHeight(AppContext.smallFont);
			int hudX = upDownW + 4;
            int hudY = (clipHeight - hudH) >> 1;
			int hudW = (upDownW << 2) + 4;
			g.setColor(accent);
			g.drawOutline(hudX, hudY - 1, hudW + 2, hudH + 2);
			g.fillRect(hudX + 1, hudY, hudW + 1, hudH);
			int cursorX = hudX + (hudW >> 1);
			g.setColor(hi);
			g.fillRect(cursorX, hudY, 2, hudH);
			int center = row.length >> 1;
			g.setFontIndex(AppContext.smallFont);
			int cursor = 0;
			for (int i = 0; i < row.length; i++) {
				if (i < center) {
                    // Left slots start the combined width of slots 0 and 1 plus one pixel before
                    // the caret bar; slot 1 is offset by slot 0's width.
                    cursor = cursorX
                            - TextUtil.charsWidth(AppContext.smallFont, row,
							0, center) - 1
                            + TextUtil.charsWidth(AppContext.smallFont,
							row, 0, i % 2);
				} else {
					if (i == center) {
						// Right slots start 3 pixels past the bar, and slot 3 adds slot 2's width.
						cursor = cursorX + 3;
					}
                    cursor += TextUtil.charsWidth(AppContext.smallFont, row,
								2, (i % 2));
				}
				if (i >= range[0] && i <= range[1] && row[i] != '\0') {
                    marginX = TextUtil.charWidth(AppContext.smallFont,
							row[i]);
					g.setColor(cursorEdge);
					g.fillRect(cursor, hudY, marginX, hudH);
					g.setColor(elevated);
                    g.drawChar(row[i], cursor, hudY);
                } else if (row[i] != '\0') {
                    marginX = TextUtil.charWidth(AppContext.smallFont, row[i]);
					g.setColor(accent);
                    g.fillRect(cursor, hudY, marginX, hudH);
					g.setColor(border);
                    g.drawChar(row[i], cursor, hudY);
				}
			}
            // The length label is four digit widths plus 10 wide, right-aligned so it ends two
            // character widths before the screen edge.
            int rightEdge = AppContext.screenWidth - (upDownW << 1);
            int lengthLabelW = (TextUtil.charWidth(AppContext.smallFont, '8') << 2) + 10;
            int gutterX = rightEdge - lengthLabelW;
			g.setColor(AppSettings.settingsValues[4]);
			g.drawAlignedString(String.valueOf(getSelectedLength()),
					gutterX - 1, 0, lengthLabelW, clipHeight, 2, 2);
			g.popClip();
			g.setOffset(ox, hudTop);
		}
		return true;
	}

    /**
     * True when lastX,lastY lies in the bottom band. With a screen 320 high, edgeThreshold is 64
     * and the band covers y 256 to 319.
     */
    private static boolean canScrollDown() {
        return TextUtil.contains(lastX, lastY, 0, AppContext.screenHeight - edgeThreshold,
                AppContext.screenWidth, edgeThreshold);
	}

    private static boolean canScrollUp() {
        return TextUtil.contains(lastX, lastY, 0, 0, AppContext.screenWidth, edgeThreshold);
	}

	/**
	 * Runs until the cap is exceeded or the selection ends. When dragging is off, it sets waiting
	 * and blocks on this object until notify; exceptions from wait are ignored. When dragging is
	 * on and the touch is in an edge band, it moves pendingSelection one scrollStep beyond
	 * scrollY, refreshes, shifts scrollY and repaints. It sleeps 150 ms per turn and reads the
	 * page once at the start.
	 */
	public final void runScrollLoop() {
		Page page = this.controller.getWindow().getPage();
		while (!this.overflow && this.state != 0) {
			if (!this.dragging) {
				try {
					this.waiting = true;
					this.dragging = false;
					synchronized (this) {
						wait();
					}
				} catch (Exception ex) {
				}
			} else if (canScrollUp()) {
				moveSelection(page, this.pendingSelection, this.touchX,
						this.scrollY - this.scrollStep, this.scrollY);
				refreshSelection(page);
				this.scrollY -= this.scrollStep;
				this.controller.serviceRepaints();
			} else if (canScrollDown()) {
				moveSelection(page, this.pendingSelection, this.touchX,
						this.scrollY + this.scrollStep, this.scrollY);
				refreshSelection(page);
				this.scrollY += this.scrollStep;
				this.controller.serviceRepaints();
			}
			TextUtil.sleep(150L);
		}
	}

	public final void cancelDrag() {
		this.dragging = false;
	}

	/**
	 * Near either end of the layout (scrollY within edgeThreshold of 0 or of layoutHeight), the
	 * point moves directly. Otherwise, a touch in an edge band hands the point to the scroll loop:
	 * it starts the job when there is none alive, or wakes a waiting loop. Any other touch moves
	 * the point directly.
	 */
	private void scrollSelection(Object[] point, Page page, int x, int y, int screenY) {
		if (this.scrollY > page.layoutHeight - edgeThreshold || this.scrollY < edgeThreshold) {
			this.dragging = false;
			moveSelection(page, point, x, y, screenY);
			refreshSelection(page);
		} else {
			if (canScrollDown() || canScrollUp()) {
				this.dragging = true;
				this.pendingSelection = point;
				if (this.scrollThread == null || !this.scrollThread.isAlive()) {
					this.scrollThread = new BackgroundJob(19, null);
					this.waiting = false;
					this.scrollThread.start();
				} else if (this.waiting) {
					synchronized (this) {
						notify();
					}
				}
			} else {
				this.dragging = false;
				moveSelection(page, point, x, y, screenY);
				refreshSelection(page);
			}
		}
	}

	/**
	 * Ends the selection and passes its text to the controller's openText for the window found
	 * with (0, 0). The mode is 1 when CodeUtil.isUrl accepts the text, otherwise 0; the text can
	 * be null.
	 */
	public final void copyToClipboard() {
		String text = endSelection();
		CardWindow host = this.controller.findWindow((byte) 0,(byte) 0);
		this.controller.openText(text, CodeUtil.isUrl(text) ? 1 : 0, 0, host);
	}

	public final int getSelectedCount() {
		return this.selectedCount;
	}

	/**
	 * Runs from the static initializer, so AppContext's screen size and window must be ready when
	 * the class loads.
	 */
	public static void cinitclone() {
		instance = new SelectionController();
		edgeThreshold = AppContext.screenHeight / 5;
		lastX = 0;
		lastY = 0;
	}

	/**
	 * Drops the singleton; getInstance returns null until cinitclone runs again.
	 */
	public static void clears() {
		instance = null;
		edgeThreshold = 0;
		lastX = 0;
		lastY = 0;
	}

	static {
		// Registers the class with id 24 before creating the instance.
		Static.regClass(24);
		cinitclone();
	}
}
