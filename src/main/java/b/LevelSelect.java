/*
 * Shows a logo over a grid of ten image tiles, moves a selection by keys or taps, and runs the
 * chosen tile. Layout is fixed once from the tile size and screen width; handleInput and
 * pointerPressed change selectedRow, selectedCol and scrollY, which paint reads. Running a tile
 * clears its unlocked flag and calls runAction, which switches screens, sends a request or checks
 * the purchase list. While busy is set by the purchase dialog actions, tile input is ignored.
 */
package b;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelect extends Screen
{
	private Vector purchases;

	public static LevelSelect instance;
	private Vector menuItems;
	Menu menu;
	InputBox page;
	boolean busy = false;
	private int titleY;
	private Image logo;
	private int logoX;
	private int logoY;

	private Image[] tiles;

	/**
	 * A tile runs only while its flag is true; running it clears the flag until runAction or
	 * addPurchase sets it again.
	 */
	public boolean[] unlocked;
	private int gapX;
	private int rowPadding;
	private int tileCount;
	private int startX;
	private int startY;
	private int rowHeight;
	public int selectedCol;
	public int selectedRow;
	/**
	 * Starts at 0 and moves only in steps of rowHeight, so it stays zero or negative.
	 */
	private int scrollY;
	public int columns;
	private int rows;
	private int tileWidth;
	private int tileHeight;
	private Vector tileImages;

	static
	{
		Static.regClass(25);
		cinitclone();
	}

	public static void cinitclone()
	{
		instance = new LevelSelect();
		new Vector();
		new Vector();
	}

	public LevelSelect()
	{
		int[] locked = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		selectedCol = 0;
		selectedRow = 0;
		scrollY = 0;
		columns = 0;
		rows = 0;
		title = " \u2606\u5350 Vitalk Love \u5350\u2605 ";
		int titleHeight = TextUtil.titleFont.getHeight();
		// Four rows of fontHeight + 6 (the shift multiplies by four), three text lines, gaps of 14
		// and 5, and the title: with heights 12 and 14 that is 72 + 36 + 14 + 14 + 5 = 141.
		int totalHeight = (TextUtil.fontHeight + 6 << 2) + TextUtil.fontHeight * 3 + 14 + titleHeight + 5;
		if (totalHeight <= Screen.screenHeight - ScreenManager.fsHeight)
		{
			// Centred in the free height: 300 free pixels less 141 gives an offset of 79 below
			// fsTop.
			titleY = ScreenManager.fsTop + (Screen.screenHeight - ScreenManager.fsHeight - totalHeight >> 1);
		}
		else
		{
			titleY = ScreenManager.fsTop + 5;
		}
		topMargin = (titleY + titleHeight) - ScreenManager.fsTop;
		MenuCommand menuItem1 = new MenuCommand(Strings.resumeLabel(), new ShowResumeAction(this));
		MenuCommand menuItem2 = new MenuCommand(Strings.aboutLabel(), new ShowAboutAction(this));
		MenuCommand menuItem3 = new MenuCommand(Strings.purchaseLabel(), new OpenPurchaseDialogAction(this));
		MenuCommand menuItem4 = new MenuCommand(Strings.restoreLabel(), new RestorePurchasesAction(this));
		menuItems = new Vector();
		menuItems.addElement(menuItem1);
		menuItems.addElement(menuItem2);
		menuItems.addElement(menuItem3);
		menuItems.addElement(ConnectScreen.defaultCommand);
		menuItems.addElement(menuItem4);
		menu = new Menu(menuItems);
		leftCommand = new MenuCommand(Strings.menuLabel(), new PlayTileAction(this));
		// The purchase dialog actions return focus to this page box when they close.
		InputBox inputBox = new InputBox();
		addItem(inputBox);
		page = inputBox;
		page.isPage = true;
		focus(page);
		purchases = new Vector();
		instance = this;
		loadImages();
	}

	@Override
	public final boolean handleInput(boolean[] currentKey, boolean[] prevKey, int[] keyTime)
	{
		boolean scrolled = false;
		if (!busy)
		{
			if (currentKey[12]) // UP
			{
				if (selectedRow > 0)
				{
					selectedRow = selectedRow - 1;
					// Scroll back only if already scrolled, so the offset never goes above 0.
					if (scrollY < 0)
					{
						scrollY += rowHeight;
					}
				}
				currentKey[12] = false;
			}
			else if (currentKey[13]) // DOWN
			{
				// Cells past the last tile are refused: with 10 tiles in 3 columns, (3,1) is index
				// 10 and rejected.
				if (isInRange(selectedRow + 1, selectedCol))
				{
					selectedRow = selectedRow + 1;
					int safeSpace = Screen.screenHeight - Screen.softkeyHeight - 20;
					int bottomVal = startY + rows * rowHeight;
					// Scroll one row when the new row's top passes the safe line and the grid
					// bottom is still below it: startY 150, rowHeight 72, 4 rows and a line at 280
					// make row 2 (top 294) set scrollY to -72.
					if (startY + selectedRow * rowHeight > safeSpace &&
						bottomVal + scrollY > safeSpace)
					{
						scrollY -= rowHeight;
					}
				}
				currentKey[13] = false;
			}
			else if (currentKey[14]) // LEFT
			{
				if (selectedCol > 0)
				{
					selectedCol = selectedCol - 1;
					// The key is consumed only on a move; otherwise it reaches super.handleInput.
					currentKey[14] = false;
				}
			}
			else if (currentKey[15]) // RIGHT
			{
				if (isInRange(selectedRow, selectedCol + 1))
				{
					if (selectedCol + 1 < columns)
					{
						selectedCol = selectedCol + 1;
						scrolled = true;
						currentKey[15] = false;
					}
				}
				// Reached at (0,0) only when no move happened; the jump to the last tile is undone
				// by the wrap below, so the selection stays at (0,0).
				if(selectedRow == 0 && selectedCol == 0) {
					int lastIndex = tileCount - 1;
					int[] lastPos = getTilePosition(lastIndex);
					selectedRow = lastPos[0];
					selectedCol = lastPos[1];
				}
				// After a failed move, a selection on the last tile wraps to the first and
				// scrolling resets: with 10 tiles in 3 columns, RIGHT at (3,0) gives index 9 and
				// returns to (0,0).
				if (!scrolled)
				{
					int nextIndex = getNextVisibleIndex(selectedRow, selectedCol);
					if (nextIndex == tileCount - 1)
					{
						selectedRow = 0;
						selectedCol = 0;
						scrollY = 0;
					}
				}
			}
		}
		else
		{
			// UP and DOWN are cleared so the base handler ignores them too.
			currentKey[12] = false;
			currentKey[13] = false;
		}
		return super.handleInput(currentKey, prevKey, keyTime);
	}

	// Row and column of the tile at the given index, or {-1, -1} if there is none.
	private int[] getTilePosition(int index)
	{
		int[] pos = new int[2];
		for (int i = 0; i < tileCount; i++)
		{
			// Row-major order: with 3 columns, index 7 is row 2, column 1.
			int r = i / columns;
			int c = i % columns;
			if (i == index)
			{
				pos[0] = r;
				pos[1] = c;
				return pos;
			}
		}
		return new int[] { -1, -1 };
	}

	// Grid index of the cell at the given row and column, or -1 if it lies outside the grid.
	private int getNextVisibleIndex(int row, int col)
	{
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				if (r == row && c == col)
				{
					// Cells past the last tile still get an index, such as 11 for (3,2) with 3
					// columns.
					return r * columns + c;
				}
			}
		}
		return -1;
	}

	public final void pointerPressed(int x, int y)
	{
		if (!busy)
		{
			// Adding contentY moves the tap into paint's coordinates, and the tile positions
			// repeat paint's formula.
			int pointerY = y + Screen.contentY;
			for (int i = 0; i < tileCount; i++)
			{
				int r = i / columns;
				int c = i % columns;
				int tx = startX + c * tileWidth + c * gapX;
				int ty = startY + r * rowHeight + scrollY + 5;
				if (x > tx - 6 && x < tx + tileWidth + 6 && pointerY > ty && pointerY < ty + tileHeight)
				{
					// A tap on the selected tile runs it, a tap elsewhere only selects.
					if (isSelected(r, c))
					{
						int idx = selectedRow * columns + selectedCol;
						if (unlocked[idx])
						{
							// Cleared before running, so a repeat tap does nothing until the flag
							// is set again.
							unlocked[idx] = false;
							runAction(idx);
							return;
						}
						return;
					}
					selectedRow = r;
					selectedCol = c;
					return;
				}
			}
		}
	}

	private void loadImages()
	{
		tileCount = 10;
		unlocked = new boolean[tileCount];
		for (byte unlock = 0; unlock < tileCount; unlock++)
			unlocked[unlock] = true;
		try
		{
			logo = Image.createImage("/logoxc.png");
			tiles = new Image[tileCount];
			Image tileMap = Image.createImage("/MenuPage.png");
			for (byte img = 0; img < tiles.length; img++)
				tiles[img] = Image.createImage(tileMap, img * 50, 0, 50, 62, 0);
		}
		catch (IOException ex)
		{
		}
		initTileLayout();
	}

	private void initTileLayout()
	{
		tileImages = new Vector();
		tileWidth = tiles[0].getWidth();
		tileHeight = tiles[0].getHeight();
		// Each column needs the tile width plus 25 pixels: on a 240 pixel screen, 240 / 75 gives 3
		// columns.
		columns = Screen.screenWidth / (tileWidth + 25);
		// Rounds up: 10 tiles in 3 columns need 4 rows.
		rows = tileCount % columns == 0 ? tileCount / columns : tileCount / columns + 1;
		// Spare width split into columns + 1 gaps: (240 - 150) / 4 = 22.
		gapX = (Screen.screenWidth - columns * tileWidth) / (columns + 1);
		rowPadding = 10;
		rowHeight = rowPadding + tileHeight;
		for (int i = 0; i < tileCount; i++)
			tileImages.addElement(tiles[i]);
		// The subtraction happens before the shift: (240 - 216) / 2 + 11 = 23, so columns start at
		// 23, 95 and 167.
		startX = (Screen.screenWidth - columns * (tileWidth + gapX) >> 1) + (gapX >> 1);
		logoX = Screen.screenWidth - logo.getWidth() >> 1;
		int score = Screen.screenWidth >> 1;
		// Screens whose half width is over 78 put the logo at y 35, others at -40.
		if (score > 78)
			logoY = 35;
		else
			logoY = -40;
		startY = logoY + logo.getHeight() + 10;
		centerCommand = new MenuCommand(Strings.selectLabel(), new SelectTileAction(this));
	}

	public final void runAction(int index)
	{
		// Branches that switch to an already open screen hide this prompt again.
		ScreenManager.getInstance().showPrompt(Strings.actionPopupText(), null, new MenuCommand(Strings.closeLabel(),
				new CloseMenuAction(this)), null);
		Message msg;
		switch (index)
		{
		// Cases 0 to 2 switch to an open screen and set the tile's flag again, or else start a
		// request and leave the flag cleared.
		case 0:
			if (ScreenManager.instance.containsScreen(ScreenManager.instance.chatPane))
			{
				ScreenManager.instance.selectScreenObject(ScreenManager.instance.chatPane);
				ScreenManager.getInstance().hidePopup();
				unlocked[index] = true;
				break;
			}
			else
			{
				MessageSender.send(msg = new Message(5017, 2));
				if (ScreenManager.online)
				{
					ScreenManager.instance.addScreenIfNew(ScreenManager.instance.chatPane);
					ScreenManager.instance.selectScreenObject(ScreenManager.instance.chatPane);
					break;
				}
			}
			break;
		case 1:
			if (ScreenManager.instance.containsScreen(ScreenManager.instance.userSession))
			{
				ScreenManager.instance.selectScreenObject(ScreenManager.instance.userSession);
				ScreenManager.getInstance().hidePopup();
				unlocked[index] = true;
				break;
			}
			else
			{
				ScreenManager.instance.clearSession();
				msg = new Message(36, 8);
				MessageWriter.writeString("", msg);
				MessageSender.send(msg);
			}
			break;
		case 2:
			if (ScreenManager.instance.containsScreen(ScreenManager.instance.callPane))
			{
				ScreenManager.instance.selectScreenObject(ScreenManager.instance.callPane);
				ScreenManager.getInstance().hidePopup();
				unlocked[index] = true;
			}
			else
			{
				ScreenManager.instance.showYahooScreen();
			}
			break;
		// From case 3 on, a stored purchase sets the flag again, hasPurchase having already
		// switched screens; without one a request is sent and the flag stays cleared.
		case 3:

			if (hasPurchase(123456789))
			{
				unlocked[3] = true;
				break;
			}
			MessageHelper.sendSignal();
			break;
		case 4:
			if (hasPurchase(5000))
			{
				unlocked[4] = true;
				break;
			}
			MessageSender.send(msg = new Message(5018, 2));
			break;
		case 5:
			if (hasPurchase(6100))
			{
				unlocked[5] = true;
				break;
			}
			MessageSender.send(msg = new Message(5019, 2));
			break;
		case 6:

			if (hasPurchase(888886))
			{
				unlocked[6] = true;
				break;
			}
			msg = new Message(321, 2);
			MessageWriter.writeString(AppConfig.requestData, msg);
			MessageSender.send(msg);
			break;
		case 7:

			if (hasPurchase(900016))
			{
				unlocked[7] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		case 8:
			if (hasPurchase(7200))
			{
				unlocked[8] = true;
				break;
			}
			MessageSender.send(msg = new Message(5021, 2));
			break;
		case 9:
			if (hasPurchase(7200))
			{
				unlocked[9] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		case 10:
			if (hasPurchase(7200))
			{
				unlocked[10] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		case 11:
			if (hasPurchase(7200))
			{
				unlocked[11] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		case 12:
			if (hasPurchase(7200))
			{
				unlocked[12] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		case 13:
			if (hasPurchase(7200))
			{
				unlocked[13] = true;
				break;
			}
			MessageSender.send(msg = new Message(5020, 2));
			break;
		}
	}

	/**
	 * Besides testing, a match selects the screen found by that id and hides the popup.
	 */
	private boolean hasPurchase(int productId)
	{
		int purchaseCount = purchases.size();
		for (int p = 0; p < purchaseCount; p++)
		{
			PurchaseRecord purchase = (PurchaseRecord) purchases.elementAt(p);
			if (purchase.productId == productId)
			{
				ScreenManager.instance.selectScreenObject(ScreenManager.instance.findScreenById(productId));
				ScreenManager.instance.hidePopup();
				return true;
			}
		}
		return false;
	}

	public final void addPurchase(int productId)
	{
		// There is no duplicate check, so one id can be stored twice.
		if (purchases == null)
		{
			purchases = new Vector();
		}
		PurchaseRecord purchase = new PurchaseRecord(this, productId);
		purchases.addElement(purchase);
		// These five ids match the ones runAction checks for tiles 3 to 7; other ids are recorded
		// but unlock nothing.
		switch (productId)
		{
		case 123456789:
			unlocked[3] = true;
			break;
		case 5000:
			unlocked[4] = true;
			break;
		case 6100:
			unlocked[5] = true;
			break;
		case 888886:
			unlocked[6] = true;
			break;
		case 900016:
			unlocked[7] = true;
			break;
		}
	}

	public final void removePurchase(int productId)
	{
		int purchaseCount = purchases.size();
		// Only the first match is removed, and no unlocked flag changes.
		for (int p = 0; p < purchaseCount; p++)
		{
			PurchaseRecord purchase = (PurchaseRecord) purchases.elementAt(p);
			if (purchase.productId == productId)
			{
				purchases.removeElement(purchase);
				break;
			}
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		try
		{
			int logoDrawY = logoY + scrollY;
			g.drawImage(logo, logoX, logoDrawY, 20);
			for (int i = 0; i < tileCount; i++)
			{
				int r = i / columns;
				int c = i % columns;
				int tx = startX + c * tileWidth + c * gapX;
				int ty = startY + r * rowHeight + scrollY + 5;
				boolean selected = isSelected(r, c);
				Image tileImage = (Image) tileImages.elementAt(i);
				// The frame is a rounded rectangle reaching 12 pixels out sideways and 6
				// vertically, then a fill 1 pixel inside it, with the tile drawn on top.
				if (selected)
				{
					g.setColor(Colors.selectionBorder());
					g.fillRoundRect(tx - 12, ty - 6, tileImage.getWidth() + 24, tileImage
							.getHeight() + 12, 10, 10);
					g.setColor(Colors.selectionFill());
					g.fillRoundRect(tx - 11, ty - 5, tileImage.getWidth() + 22, tileImage
							.getHeight() + 10, 10, 10);
				}
				g.drawImage(tileImage, tx, ty, 20);
			}
		}
		catch (Exception ex)
		{
		}
		// Drawing errors are swallowed above, so these still run.
		super.paint(g);
		paintOverlay(g);
	}

	private boolean isSelected(int row, int col)
	{
		if (row != selectedRow || col != selectedCol)
			return false;
		return true;
	}

	private boolean isInRange(int row, int col)
	{
		// This tests the row-major index: with 10 tiles in 3 columns, (3,0) is 9 and in range.
		if (row * columns + col > tileCount - 1)
			return false;
		return true;
	}

	public static void clears() {
        instance = null;
    }
}
