/*
 * Draws cards and board pieces with the MIDP low-level graphics API, and offers a few helpers over
 * card byte codes. The static image tables are shared by all instances. cinitclone allocates them,
 * loadImages fills them from resources and builds rotated and mirrored composites, and clears
 * drops them, so these must run in that order before any drawing. Each instance holds only a
 * card's codes, position and display flags. drawCard and drawHighlighted pass those to the static
 * drawing methods, which pick images by index from the shared tables.
 */
package b;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardView {
	/**
	 * Card frame size in pixels, 40 by 54 after cinitclone. drawTile and drawSuit also add it to
	 * place the rotated copy near the opposite corner.
	 */
	public static int offsetX;
	public static int offsetY;

	/**
	 * Indexed by a card code. loadImages fills slots 3 to 15; slots 0 to 2 stay null.
	 */
	private static Image[] tileImages;
	private static Image[] cardFaceImages;
	private static Image[] tileShadowImages;

	/**
	 * Each shadow table holds 180-degree copies of the same slots of its source table, rebuilt on
	 * every loadImages call.
	 */
	private static Image[] cardShadowImages;
	private static Image[] suitImages;
	private static Image[] suitShadowImages;

	/**
	 * Indexes the four suit images, so it must be 0 to 3. It also picks the set in drawTile: 0 and
	 * 1 use cardFaceImages, 2 and 3 use tileImages.
	 */
	public byte flags;
	public byte value;
	public byte suit;
	public int posX;
	public int posY;
	public boolean selected = false;
	public boolean hovered = false;
	public boolean flipped = false;
	public boolean dimmed = false;
	public boolean visible = true;
	public boolean highlighted;
	private static int cardFaceOffsetX;
	private static int cardFaceOffsetY;
	private static int suitOffsetX;
	private static int suitOffsetY;
	/**
	 * Shift from posX/posY to the tile and suit image centres. This class only resets them to
	 * zero, so they have effect only when assigned from outside.
	 */
	public static int shadowOffsetX;
	public static int shadowOffsetY;
	public static int valueOffsetX;
	public static int valueOffsetY;
	private static Image cardBackImage;
	private static Image emptySlotImage;
	public static Image boardImage;
	private static Image cardBackShadowImage;
	private static Image cardHighlightImage;

	static {
		Static.regClass(5);
		cinitclone();
	}

	/**
	 * clears sets these tables to null, so this has to run again before loadImages is used after a
	 * clears.
	 */
	public static void cinitclone() {
		offsetX = 40;
		offsetY = 54;
		tileImages = new Image[16];
		cardFaceImages = new Image[16];
		tileShadowImages = new Image[16];
		cardShadowImages = new Image[16];
		suitImages = new Image[4];
		suitShadowImages = new Image[4];
	}

	/**
	 * Copies each card's flags byte, not its value field, into a new array of the same length. An
	 * empty array gives an empty result and a null element throws.
	 */
	public static byte[] collectValues(CardView[] cards) {

		byte[] values = new byte[cards.length];

		for (int i = cards.length; --i >= 0;) {
			values[i] = cards[i].flags;
		}

		return values;
	}

	/**
	 * Arithmetic right shift by two into a new array: 13 becomes 3, and -5 becomes -2 because the
	 * sign bit is copied in.
	 */
	public static byte[] shiftBytes(byte[] array) {
		byte[] shifted = new byte[array.length];
		for (int i = array.length; --i >= 0;) {
			shifted[i] = (byte) (array[i] >> 2);
		}
		return shifted;
	}

	public static byte shiftByte(byte b) {
		return (byte) (b >> 2);
	}

	/**
	 * Java's remainder keeps the sign of i, so -5 gives -1, not 3.
	 */
	public static int modFour(int i) {
		return i % 4;
	}

	/**
	 * True when the remainders add to 1 or 5, which for non-negative inputs pairs 0 with 1 and 2
	 * with 3. So 4 and 5 give 0+1=1, 6 and 7 give 2+3=5, and 1 and 2 give 3 and fail.
	 */
	public static boolean sameSum(int i, int j) {
		return (modFour(i) + modFour(j) == 1 || modFour(i) + modFour(j) == 5);
	}

	public final void setPosition(int pX, int pY) {
		posX = pX;
		posY = pY;
	}

	/**
	 * The null test on cardBackImage stops resource files from being read twice, but the rotated
	 * copies and both composites are rebuilt on every call. An IOException ends the method at that
	 * point and is only printed, so images after the failing one stay null.
	 */
	public static void loadImages() {
		try {
			suitOffsetX = 12;
			suitOffsetY = 38;
			cardFaceOffsetX = 12;
			cardFaceOffsetY = 16;

			if (cardBackImage == null) {
				cardBackImage = Image.createImage("/card5.png");
				cardBackShadowImage = Image.createImage("/card5N.png");

				suitImages[3] = Image.createImage("/c7.png");
				suitImages[2] = Image.createImage("/c6.png");
				suitImages[1] = Image.createImage("/c5.png");
				suitImages[0] = Image.createImage("/c4.png");

				// Card code 3 maps to f0 and 15 to f12, so a code's image number is the code minus
				// 3. The g tiles follow the same rule.
				cardFaceImages[3] = Image.createImage("/f0.png");
				cardFaceImages[4] = Image.createImage("/f1.png");
				cardFaceImages[5] = Image.createImage("/f2.png");
				cardFaceImages[6] = Image.createImage("/f3.png");
				cardFaceImages[7] = Image.createImage("/f4.png");
				cardFaceImages[8] = Image.createImage("/f5.png");
				cardFaceImages[9] = Image.createImage("/f6.png");
				cardFaceImages[10] = Image.createImage("/f7.png");
				cardFaceImages[11] = Image.createImage("/f8.png");
				cardFaceImages[12] = Image.createImage("/f9.png");
				cardFaceImages[13] = Image.createImage("/f10.png");
				cardFaceImages[14] = Image.createImage("/f11.png");
				cardFaceImages[15] = Image.createImage("/f12.png");

				tileImages[3] = Image.createImage("/g0.png");
				tileImages[4] = Image.createImage("/g1.png");
				tileImages[5] = Image.createImage("/g2.png");
				tileImages[6] = Image.createImage("/g3.png");
				tileImages[7] = Image.createImage("/g4.png");
				tileImages[8] = Image.createImage("/g5.png");
				tileImages[9] = Image.createImage("/g6.png");
				tileImages[10] = Image.createImage("/g7.png");
				tileImages[11] = Image.createImage("/g8.png");
				tileImages[12] = Image.createImage("/g9.png");
				tileImages[13] = Image.createImage("/g10.png");
				tileImages[14] = Image.createImage("/g11.png");
				tileImages[15] = Image.createImage("/g12.png");

			}

			// These copies are made outside the null test, so the source tables must already be
			// filled when this runs.
			suitShadowImages[3] = rotatedImage(suitImages[3]);
			suitShadowImages[2] = rotatedImage(suitImages[2]);
			suitShadowImages[1] = rotatedImage(suitImages[1]);
			suitShadowImages[0] = rotatedImage(suitImages[0]);

			cardShadowImages[3] = rotatedImage(cardFaceImages[3]);
			cardShadowImages[4] = rotatedImage(cardFaceImages[4]);
			cardShadowImages[5] = rotatedImage(cardFaceImages[5]);
			cardShadowImages[6] = rotatedImage(cardFaceImages[6]);
			cardShadowImages[7] = rotatedImage(cardFaceImages[7]);
			cardShadowImages[8] = rotatedImage(cardFaceImages[8]);
			cardShadowImages[9] = rotatedImage(cardFaceImages[9]);
			cardShadowImages[10] = rotatedImage(cardFaceImages[10]);
			cardShadowImages[11] = rotatedImage(cardFaceImages[11]);
			cardShadowImages[12] = rotatedImage(cardFaceImages[12]);
			cardShadowImages[13] = rotatedImage(cardFaceImages[13]);
			cardShadowImages[14] = rotatedImage(cardFaceImages[14]);
			cardShadowImages[15] = rotatedImage(cardFaceImages[15]);

			tileShadowImages[3] = rotatedImage(tileImages[3]);
			tileShadowImages[4] = rotatedImage(tileImages[4]);
			tileShadowImages[5] = rotatedImage(tileImages[5]);
			tileShadowImages[6] = rotatedImage(tileImages[6]);
			tileShadowImages[7] = rotatedImage(tileImages[7]);
			tileShadowImages[8] = rotatedImage(tileImages[8]);
			tileShadowImages[9] = rotatedImage(tileImages[9]);
			tileShadowImages[10] = rotatedImage(tileImages[10]);
			tileShadowImages[11] = rotatedImage(tileImages[11]);
			tileShadowImages[12] = rotatedImage(tileImages[12]);
			tileShadowImages[13] = rotatedImage(tileImages[13]);
			tileShadowImages[14] = rotatedImage(tileImages[14]);
			tileShadowImages[15] = rotatedImage(tileImages[15]);

			// Builds an image twice the size of card5.png from four copies of it. The copies are:
			// as is at top-left, mirrored at top-right, mirrored and turned 180 degrees (a
			// vertical flip) at bottom-left, and turned 180 degrees at bottom-right. A 20 by 27
			// quarter gives a 40 by 54 result.
			emptySlotImage = Image.createImage(cardBackImage.getWidth() << 1,
					cardBackImage.getHeight() << 1);

			Graphics gr = emptySlotImage.getGraphics();

			int w = cardBackImage.getWidth();
			int h = cardBackImage.getHeight();

			gr.drawImage(cardBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			gr.drawRegion(cardBackImage, 0, 0, w, h, Sprite.TRANS_MIRROR, w, 0,
					Graphics.TOP | Graphics.LEFT);
			gr.drawRegion(cardBackImage, 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180,
					0, h, Graphics.TOP | Graphics.LEFT);
			gr.drawRegion(cardBackImage, 0, 0, w, h, Sprite.TRANS_ROT180, w, h,
					Graphics.TOP | Graphics.LEFT);

			// Same four-way assembly for the card5N.png quarter; drawHighlighted draws this one.
			cardHighlightImage = Image.createImage(
					cardBackShadowImage.getWidth() << 1,
					cardBackShadowImage.getHeight() << 1);

			Graphics gr2 = cardHighlightImage.getGraphics();

			int w2 = cardBackShadowImage.getWidth();
			int h2 = cardBackShadowImage.getHeight();

			gr2.drawImage(cardBackShadowImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			gr2.drawRegion(cardBackShadowImage, 0, 0, w2, h2,
					Sprite.TRANS_MIRROR, w2, 0, Graphics.TOP | Graphics.LEFT);
			gr2.drawRegion(cardBackShadowImage, 0, 0, w2, h2,
					Sprite.TRANS_MIRROR_ROT180, 0, h2, Graphics.TOP
							| Graphics.LEFT);
			gr2.drawRegion(cardBackShadowImage, 0, 0, w2, h2,
					Sprite.TRANS_ROT180, w2, h2, Graphics.TOP | Graphics.LEFT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the frame at the offsetX by offsetY size, then the tile and suit at the shift offsets.
	 * The selected flag adds their rotated copies.
	 */
	public final void drawCard(Graphics gr) {
		drawFrame(gr, posX, posY, offsetX, offsetY);
		drawTile(gr, suit, flags, posX + shadowOffsetX, posY + shadowOffsetY,
				selected);
		drawSuit(gr, flags, posX + valueOffsetX, posY + valueOffsetY, selected);
	}

	/**
	 * Draws the card5.png composite at the card's top-left; the card's codes play no part.
	 */
	public final void drawBack(Graphics gr) {
		CardView.drawBackImage(gr, posX, posY);
	}

	public static void drawBackImage(Graphics g, int posX, int posY) {
		g.drawImage(emptySlotImage, posX, posY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The copy is rotated 180 degrees and is the same size as the source.
	 */
	private static Image rotatedImage(Image image) {
		// A mutable image from createImage(width, height) starts filled with white, so transparent
		// pixels of the source come out white in the copy.
		Image shadowImage = Image.createImage(image.getWidth(), image
				.getHeight());
		Graphics gr = shadowImage.getGraphics();

		gr.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
				Sprite.TRANS_ROT180, 0, 0, Graphics.TOP | Graphics.LEFT);
		return shadowImage;
	}

	/**
	 * With z 40 and p 54, a 39 by 53 cream fill goes down first. Then black edges follow: top from
	 * x+2 to x+37, left from y+2 to y+52, a right column at x+39 and a bottom row at y+54. One dot
	 * sits inside each corner, such as (x+1, y+1), which gives the corners a rounded look.
	 */
	private static void drawFrame(Graphics gr, int x, int y, int z, int p) {
		gr.setColor(0xffffec);

		gr.fillRect(x, y, z-1, p-1);

		gr.setColor(0x000000);

		gr.drawLine(x + 2, y, x + z - 3, y);
		gr.drawLine(x, y + 2, x, y + p - 2);
		gr.fillRect(x + z - 1, y + 2, 1, p - 3);
		gr.fillRect(x + 2, y + p, z - 4, 1);

		gr.fillRect(x + 1, y + 1, 1, 1);
		gr.fillRect(x + z - 2, y + 1, 1, 1);
		gr.fillRect(x + 1, y + p - 1, 1, 1);
		gr.fillRect(x + z - 2, y + p - 1, 1, 1);
	}

	public static void drawEmptySlot(Graphics gr, int x, int y) {
		gr.setColor(0xffffec);
		gr.fillRect(x, y, 42, 54);
		gr.setColor(0x000000);
		// drawRect covers one pixel more than its width and height, so this outline spans 43 by 55
		// pixels.
		gr.drawRect(x, y, 42, 54);
	}

	public static void drawSlotShadow(Graphics graphics, int x, int y,
			int digit) {
		graphics.setColor(0xdd0055);
		// A 38 by 50 block inset by 2 leaves a two-pixel band of the first colour round the edge.
		graphics.fillRect(x, y, 42, 54);
		graphics.setColor(0xffecec);
		graphics.fillRect(x + 2, y + 2, 38, 50);
	}

	/**
	 * The suit argument only picks the table: 0 or 1 for card faces, anything else for tiles.
	 * tileType indexes that table. The overlay moves by offsetX - cardFaceOffsetX and offsetY -
	 * cardFaceOffsetY, which is 28 and 38 with the defaults.
	 */
	public static void drawTile(Graphics gr, int tileType, int suit, int x,
			int y, boolean hovered) {
		if ((suit == 0) || (suit == 1)) {
			gr.drawImage(cardFaceImages[tileType], x, y, Graphics.HCENTER
					| Graphics.VCENTER);

			if (hovered) {
				gr.drawImage(cardShadowImages[tileType], x + offsetX
						- cardFaceOffsetX, y + offsetY - cardFaceOffsetY,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			gr.drawImage(tileImages[tileType], x, y, Graphics.HCENTER
					| Graphics.VCENTER);

			if (hovered) {
				gr.drawImage(tileShadowImages[tileType], x + offsetX
						- cardFaceOffsetX, y + offsetY - cardFaceOffsetY,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * flags indexes the four-slot suit tables directly, so a value outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException. With default offsets the rotated copy is drawn 28 right
	 * (40-12) and 16 down (54-38).
	 */
	public static void drawSuit(Graphics g, int flags, int x, int y, boolean v) {
		g.drawImage(suitImages[flags], x, y, Graphics.HCENTER | Graphics.VCENTER);
		if (v) {
			g.drawImage(suitShadowImages[flags], x + offsetX - suitOffsetX, y
					+ offsetY - suitOffsetY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Draws a 6 by 6 grid of 23-pixel cells from x, y, so the board needs at least 6 rows of 6.
	 * Each value v reads the 23-pixel strip at v*23 in boardImage, so 3 reads from x 69. Any
	 * negative value leaves its cell blank but still advances the column.
	 */
	public final void drawBoard(Graphics gr, int x, int y, int[][] board) {
		int[][] indexes = new int[6][6];
		for (int row = 0; row < 6; ++row) {
			for (int col = 0; col < 6; ++col) {
				if (board[row][col] == -1)
					indexes[row][col] = -1;
				else
					indexes[row][col] = board[row][col] * 23;
			}
		}
		int offX = 0;
		int offY = 0;
		gr.setColor(0, 0, 0);
		for (int r = 0; r < 6; ++r) {
			for (int c = 0; c < 6; ++c) {
				if (indexes[r][c] < 0)
					offX += 23;
				else {
					gr.drawRect(x + offX, y + offY, 23, 23);
					// Transform 0 means no transform, and anchor 0 is taken as top-left.
					gr.drawRegion(boardImage, indexes[r][c], 0, 23, 23, 0, x
							+ offX, y + offY, 0);
					offX += 23;
				}
			}
			offX = 0;
			offY += 23;
		}
	}

	/**
	 * With highlighted set, draws a 21 by 30 frame with the same tile and suit as drawCard.
	 * Otherwise it draws the card5N composite in place of the card.
	 */
	public final void drawHighlighted(Graphics g) {
		if (highlighted) {
			drawFrame(g, posX, posY, 21, 30);
			drawTile(g, suit, flags, posX + shadowOffsetX, posY
					+ shadowOffsetY, selected);
			drawSuit(g, flags, posX + valueOffsetX, posY + valueOffsetY,
					selected);
		} else {
			g.drawImage(cardHighlightImage, posX, posY, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Afterwards cinitclone must run before loadImages, since loadImages writes into the arrays
	 * nulled here. The null cardBackImage also makes loadImages read the files again.
	 */
	public static void clears() {
		offsetX = 0;
		offsetY = 0;
		tileImages = null;
		cardFaceImages = null;
		tileShadowImages = null;
		cardShadowImages = null;
		suitImages = null;
		suitShadowImages = null;
		cardFaceOffsetX = 0;
		cardFaceOffsetY = 0;
		suitOffsetX = 0;
		suitOffsetY = 0;
		shadowOffsetX = 0;
		shadowOffsetY = 0;
		valueOffsetX = 0;
		valueOffsetY = 0;
		cardBackImage = null;
		emptySlotImage = null;
		boardImage = null;
		cardBackShadowImage = null;
		cardHighlightImage = null;

	}

}
