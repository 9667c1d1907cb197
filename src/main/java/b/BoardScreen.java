/*
 * Shows a 90-cell board (9 columns, 10 rows) with a banner, two move markers, both player names
 * and a turn countdown. setGame loads the names, cells and deadline, applyMove updates them for
 * each move, and paint redraws from these fields every frame. Screen width picks the banner image
 * and offsets in the constructor and the marker pitch in paint. ChatCommand and BoardBackCommand
 * add and remove the chat bar through getMenu and getLayout.
 */
package b;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends Screen {
	private String countdownText = "0";
	private byte[] cells;
	private TileImages boardView;
	private Image banner;
	private Image bannerFlipped;
	private int boardLeft;
	private int boardTop;
	private int markerX;
	private int markerY;
	private int markerSize;
	private boolean mirrored;
	private int cursorX;
	private int cursorY;
	private String[] playerNames = new String[2];
	private Object playerName;
	/**
	 * End of the current turn in wall-clock milliseconds; 0 means no countdown is running.
	 */
	private long deadline;
	private long currentTime;
	private int fromRow;
	private int fromCol;
	private int toRow;
	private int toCol;
	/**
	 * Markers are drawn red until the first applyMove and blue after it.
	 */
	private boolean highlighted = false;
	private TextInputScreen menu;
	private InputBox layout;

	public BoardScreen() {
		title = "";
		layout = new InputBox();
		addItem(layout);
		focus(layout);
		cells = new byte[90];
		
		try {
			// Widths strictly between 170 and 220 use the first image; all other widths, including
			// exactly 220, use the second.
			if (170 < Screen.screenWidth && Screen.screenWidth < 220) {
				banner = Image.createImage("/banconho.png");
			} else {
				banner = Image.createImage("/bancolon.png");
			}
			// Transform 1 is TRANS_MIRROR_ROT180, a top-to-bottom flip; paint draws this copy
			// directly below the banner.
			bannerFlipped = Image.createImage(banner, 0, 0, banner.getWidth(), banner.getHeight(), 1);
		} catch (IOException ie) {
		}
		
		// A banner narrower than the screen is centred, with markerSize 17 used as its anchor;
		// otherwise it sits near the left edge.
		if (Screen.screenWidth <= 220) {
			if (banner.getWidth() < Screen.screenWidth) {
				boardLeft = Config2.smallBoardX;
				boardTop = 17;
				markerX = Screen.screenWidth >> 1;
				markerY = 10;
				markerSize = 17;
				mirrored = true;
				cursorX = Config2.smallBoardX;
				cursorY = 17;
			} else {
				boardLeft = 23;
				boardTop = 17;
				markerX = 15;
				markerY = 10;
				// This branch leaves markerSize at zero, so the banner is drawn with anchor 0.
				mirrored = false;
				cursorX = 23;
				cursorY = 17;
			}
		} else {
			if (banner.getWidth() < Screen.screenWidth) {
				boardLeft = Config2.largeBoardX;
				boardTop = 22;
				markerX = Screen.screenWidth >> 1;
				markerY = 10;
				markerSize = 17;
				mirrored = true;
				cursorX = Config2.largeBoardX;
				cursorY = 22;
			} else {
				boardLeft = 32;
				boardTop = 22;
				markerX = 20;
				markerY = 10;
				markerSize = 20;
				mirrored = false;
				cursorX = 32;
				cursorY = 22;
			}
		}
		
		boardView = new TileImages(mirrored);
		// 100 puts both markers far outside the drawn board until applyMove sets them.
		fromRow = 100;
		fromCol = 100;
		toRow = 100;
		toCol = 100;
		menu = new TextInputScreen("", 100, 0);
		menu.setInputMode(0);
		menu.showFocus = false;
		menu.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
		// While the chat bar is shown, its left key closes it and its right key sends its text.
		menu.leftCommand = new MenuCommand(Strings.ok(), new BoardBackCommand(this));
		menu.rightCommand = new MenuCommand(Strings.send(), new ShareBoardCommand(this));
		rightCommand = new MenuCommand("Chat", new ChatCommand(this));
		leftCommand = new MenuCommand(Strings.exit(), new InviteCommand(this));
	}

	/**
	 * Keeps the given cells array itself rather than a copy, so it needs at least 90 entries for
	 * paint; e.g. 30 seconds sets the deadline 30000 ms from now.
	 */
	public final void setGame(final String first, final String second, final String player, final int seconds, byte[] cells) {
		playerNames[0] = first;
		playerNames[1] = second;
		playerName = player;
		this.cells = cells;
		deadline = seconds * 1000 + System.currentTimeMillis();
	}

	public final void paint(final Graphics graphics) {
		final int originX = graphics.getTranslateX();
		final int originY = graphics.getTranslateY();
		// Shifts the view up when the board top is near the bottom and the screen is shorter than
		// the banner plus 10, left when the board is near the right edge and the screen is
		// narrower than the banner, and otherwise down past the content area.
		if (boardTop > Screen.screenHeight - 18 && Screen.screenHeight < banner.getHeight() + 10) {
			graphics.translate(0, -(banner.getHeight() + 30 - Screen.screenHeight));
		} else if (boardLeft > Screen.screenWidth - 18 && Screen.screenWidth < banner.getWidth()) {
			graphics.translate(-(banner.getWidth() - Screen.screenWidth), 0);
		} else {
			graphics.translate(0, Screen.contentY + 2);
		}
		// markerSize is used as the anchor: 17 centres the banner on markerX, while 20 and 0 put
		// its top-left corner there.
		graphics.drawImage(banner, markerX, markerY, markerSize);
		graphics.drawImage(bannerFlipped, markerX, markerY + banner.getHeight(), markerSize);
		// Index 40 is row 4, column 4; codes 8 to 22 except 15 pick a tile, and any other code,
		// such as the 7 that applyMove writes, draws nothing.
		int cellIndex = 0;
		do {
			int row = cellIndex / 9;
			int col = cellIndex % 9;
			switch (cells[cellIndex]) {
				case 8:
					boardView.drawTile1(graphics, row, col);
					break;
				case 9:
					boardView.drawTile4(graphics, row, col);
					break;
				case 10:
					boardView.drawTile6(graphics, row, col);
					break;
				case 11:
					boardView.drawTile3(graphics, row, col);
					break;
				case 12:
					boardView.drawTile5(graphics, row, col);
					break;
				case 13:
					boardView.drawTile0(graphics, row, col);
					break;
				case 14:
					boardView.drawTile2(graphics, row, col);
					break;
				case 16:
					boardView.drawTile10(graphics, row, col);
					break;
				case 17:
					boardView.drawTile8(graphics, row, col);
					break;
				case 18:
					boardView.drawTile9(graphics, row, col);
					break;
				case 19:
					boardView.drawTile11(graphics, row, col);
					break;
				case 20:
					boardView.drawTile12(graphics, row, col);
					break;
				case 21:
					boardView.drawTile13(graphics, row, col);
					break;
				case 22:
					boardView.drawTile7(graphics, row, col);
					break;
			}
		} while (++cellIndex < 90);
		// 255 is blue and 16711680 (0xFF0000) is red in the 0xRRGGBB value setColor takes.
		if (highlighted) {
			graphics.setColor(255);
		} else {
			graphics.setColor(16711680);
		}
		// Pitch is 18 pixels for widths strictly between 170 and 220 and 26 otherwise, and the
		// ring is centred on the cell point; e.g. column 2 at pitch 18 starts at cursorX + 26.
		if (170 < Screen.screenWidth && Screen.screenWidth < 220) {
			graphics.drawArc(cursorX + fromCol * 18 - 10, cursorY + fromRow * 18 - 10, 20, 20, 0, 360);
		} else {
			graphics.drawArc(cursorX + fromCol * 26 - 12, cursorY + fromRow * 26 - 12, 24, 24, 0, 360);
		}
		if (highlighted) {
			graphics.setColor(255);
		} else {
			graphics.setColor(16711680);
		}
		if (170 < Screen.screenWidth && Screen.screenWidth < 220) {
			graphics.fillArc(cursorX + toCol * 18 - 3, cursorY + toRow * 18 - 3, 6, 6, 0, 360);
		} else {
			graphics.fillArc(cursorX + toCol * 26 - 4, cursorY + toRow * 26 - 4, 8, 8, 0, 360);
		}
		// This undoes whichever offset was applied above, so the names are drawn unshifted.
		graphics.translate(originX - graphics.getTranslateX(), originY - graphics.getTranslateY());
		graphics.setColor(0);
		// The countdown follows the first name and precedes the second, which is right-aligned 10
		// pixels from the screen edge.
		if (playerNames != null) {
			String firstName;
			if ((firstName = playerNames[0]).equals(playerName)) {
				firstName = new StringBuffer(String.valueOf(firstName)).append(countdownText).toString();
			}
			graphics.drawString(firstName, 0, Screen.contentY, 0);
			String secondName;
			if ((secondName = playerNames[1]).equals(playerName)) {
				secondName = new StringBuffer(String.valueOf(countdownText)).append(secondName).toString();
			}
			TextUtil.drawString(graphics, secondName, Screen.screenWidth - TextUtil.stringWidth(secondName) - 10, Screen.contentY, 20);
		}
		super.paint(graphics);
		if (deadline != 0L) {
			// Before the deadline, currentTime - deadline is negative and division truncates
			// toward zero, so 30500 ms left gives -30 and the text "(30) ". Once the deadline
			// passes it becomes 0 and the last text stays.
			currentTime = System.currentTimeMillis();
			if (currentTime > deadline) {
				deadline = 0L;
				return;
			}
			final long seconds = (currentTime - deadline) / 1000L;
			countdownText = new StringBuffer("(").append(-seconds).append(") ").toString();
		}
	}

	/**
	 * The from cell becomes 7 and the to cell takes piece. The ring goes on the destination and
	 * the dot on the origin, e.g. from 40 to 49 rings row 5, column 4. Result 1 announces
	 * playerNames[1], 2 announces playerNames[0], and any other value announces nothing.
	 */
	public final void applyMove(final int seconds, final String player, final int piece, final int from, final int to, final byte result) {
		playerName = player;
		deadline = seconds * 1000 + System.currentTimeMillis();
		highlighted = true;
		fromRow = to / 9;
		fromCol = to % 9;
		toRow = from / 9;
		toCol = from % 9;
		cells[from] = 7;
		cells[to] = (byte) piece;
		if (result == 1) {
			ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(playerNames[1])).append(Strings.resultSuffix()).toString(), null, 0);
			return;
		}
		if (result == 2) {
			ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(playerNames[0])).append(Strings.resultSuffix()).toString(), null, 0);
		}
	}

	/**
	 * The player who is not opponent gets the winner suffix and opponent gets the quit suffix;
	 * e.g. names A and B with opponent B gives A plus winner and B plus quit. The OK key runs
	 * ConfirmInviteCommand.
	 */
	public final void sendInvite(final String opponent) {
		final String[] lines = new String[2];
		if (opponent.equals(playerNames[0])) {
			lines[0] = new StringBuffer(String.valueOf(playerNames[1])).append(Strings.winnerSuffix()).toString();
		} else {
			lines[0] = new StringBuffer(String.valueOf(playerNames[0])).append(Strings.winnerSuffix()).toString();
		}
		lines[1] = new StringBuffer(String.valueOf(opponent)).append(Strings.quitSuffix()).toString();
		ScreenManager.getInstance().showPrompt(lines, null, null, new MenuCommand(Strings.ok(), new ConfirmInviteCommand(this)));
	}
	
	/**
	 * Static accessors that give the command classes the private chat bar and layout item.
	 */
	static TextInputScreen getMenu(final BoardScreen screen) {
		return screen.menu;
	}

	static InputBox getLayout(final BoardScreen screen) {
		return screen.layout;
	}
}
