/*
 * Models one board piece: a type, a colour and radius derived from it, a cell, and a vertical
 * bounce offset used while selected. GoBoard creates pieces, moves them with setPosition, draws
 * them using its static geometry and ticks the selected one.
 */
package b;
import javax.microedition.lcdui.Graphics;

public final class Piece {
	private byte type;
	private int color;
	private int radius;
	private int row;
	private int col;
	private int offsetY;
	private boolean moving;

	public Piece(final byte type, final int position) {
		try {
			// Types above 14 return at once, leaving type, colour and radius at 0.
			if (type > 14) {
				return;
			}
			this.type = type;
			// types below 7 and from 8 upward share a color per kind
			switch (type) {
				case 1:
				case 8:
					color = 5559663;
					break;
				case 2:
				case 9:
					color = 16061749;
					break;
				case 3:
				case 10:
					color = 9704656;
					break;
				case 4:
				case 11:
					color = 15982605;
					break;
				case 5:
				case 12:
					color = 15740649;
					break;
				case 6:
				case 13:
					color = 2836725;
					break;
				case 7:
				case 14:
					color = 0;
					break;
			}
			row = position / 9;
			col = position % 9;
			// Types below 7 are drawn with radius 4; types 7 to 14 with radius 8.
			if (type < 7) {
				radius = 4;
			} else {
				radius = 8;
			}
			offsetY = 0;
		} catch (Exception re) {
			re.printStackTrace();
		}
	}

	public final void setPosition(final int position) {
		row = position / 9;
		col = position % 9;
	}

	public final byte getType() {
		return type;
	}

	public final int getPosition() {
		return 9 * row + col;
	}

	public final void setSelected(boolean selected) {
		if (!selected) {
			offsetY = 0;
		}
		moving = false;
	}

	public final void draw(final Graphics graphics) {
		graphics.setColor(color);
		graphics.fillArc(GoBoard.boardX + GoBoard.cellSize * row + GoBoard.cellSize / 2 - radius, GoBoard.boardY + GoBoard.cellSize * col + GoBoard.cellSize / 2 - radius + offsetY,
				2 * radius, 2 * radius, 0, 360);
		graphics.setColor(0);
		graphics.drawArc(GoBoard.boardX + GoBoard.cellSize * row + GoBoard.cellSize / 2 - radius, GoBoard.boardY + GoBoard.cellSize * col + GoBoard.cellSize / 2 - radius + offsetY,
				2 * radius, 2 * radius, 0, 360);
	}

	/**
	 * Bounce cycle: offsetY rises from 0 to 4 by one per tick, falls back to 0, stays there for
	 * one tick, then repeats, nine ticks per cycle.
	 */
	protected final void tick() {
		if (((offsetY < 4 ? 1 : 0) & (moving ? 0 : 1)) != 0) {
			offsetY++;
		} else {
			moving = true;
		}
		if (moving) {
			if (offsetY > 0) {
				offsetY--;
				return;
			}
			moving = false;
		}
	}
}
