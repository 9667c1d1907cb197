/*
 * Lays out and paints a tree of page boxes whose leaves are encoded byte nodes. In each node, byte
 * 0 is the node type, bytes 1–4 pack an x/y position, bytes 5–8 pack a width/height, and style
 * attributes and fields follow a header. layout walks a box's children into lines and queues line
 * items in the shared g.clickTargets vector. flushLine then aligns and places them, while child
 * boxes are laid out recursively and table boxes go to layoutGrid, which sizes columns from
 * collectGridCells and measureChildren. The top field marks boxes that need layout: updateTop and
 * reset set the mark and layout clears it. paint then translates into each box and draws its nodes
 * from the positions, sizes and g.tables text pieces that layout wrote.
 */
package app.html;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import files.application.app.AppSettings;
import files.application.app.StringTable;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.TextInput;
import cn.uc.application.navi.NaviManager;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import b.cn.uc.util.TextUtil;
import app.bookmark.SelectionController;

// 布局盒子对象,父层布局盒子的成员可以是布局盒子，也可以简单的数据
public final class LayoutBox {
	public Object[] children 		= null; // 子布局盒子对象
	public short childCount = 0; // 子布局对象统计
	public LayoutBox parent 		= null; // 父布局盒子对象
	public byte[] data 	= null; // 布局盒信息
	/**
	 * 32767 means nothing here awaits layout, and layout returns at once. A smaller value is the
	 * lowest child index marked by updateTop. -32768 makes layout start its child loop past any
	 * short child count, so only the line flush and the height are recomputed.
	 */
	public short top 				= 32767; // 需要重新显示点起始位置
	
	/**
	 * Only the first childCount slots of children are meaningful; every loop in this class stops
	 * at childCount.
	 */
	public LayoutBox() {
		children = new Object[16];
	}
	
	/**
	 * Marks this box from child index i and carries the mark upward, where each ancestor's top
	 * drops to the index of the child on the path. The loop stops at the root or at the first box
	 * whose top is already at or below the index it would get. Example: a clean box given i=3 gets
	 * 3; if its parent holds it at index 2 and has top 5, the parent gets 2, and the walk
	 * continues with the parent's own index in the grandparent.
	 */
	public final void updateTop(int i) {
		LayoutBox b = this;
		LayoutBox up;
		for (; i < b.top; i = b.parent.indexOfChild(b), b = up) {
			b.top = (short) i;
			if (b.parent == null)
				break;
			up = b.parent;
		}
	}

	/**
	 * Marks the whole subtree for layout from index 0. This box's top drops to 0 unless it is
	 * already negative, and every child box's top is set to 0 before recursing into it.
	 */
	private void resetTops(Object obj) {
		if(top > 0)
			top = 0;
		for (int i = 0; i < childCount; i++)
			if (children[i] instanceof LayoutBox) {
				((LayoutBox) children[i]).top = 0;
				((LayoutBox) children[i]).resetTops(obj);
			}

		return;
	}

	/**
	 * updateTop(0) marks the ancestor chain, so a layout pass from the root is not stopped at a
	 * clean ancestor before reaching this box. resetTops then marks every descendant, so they all
	 * lay out again.
	 */
	public final void reset() {
		updateTop(0);
		resetTops(null);
		return;
	}

	/**
	 * Identity search from the last child down. It returns -1 when obj is not a child, and the
	 * match nearest the end if the same object was added twice.
	 */
	public final int indexOfChild(Object obj) {
		for (int i = childCount - 1; i >= 0; i--)
			if (children[i] == obj)
				return i;
		return -1;
	}

	// 对子元素进行排版，按行排列并计算盒子大小
	public final void layout(int w, int flags, Page g) {
		// A clean box keeps its previous size and positions, and nothing below it is visited.
		if (top == 32767)
			return;
		short oldTop = top;
		// The mark is cleared before the children are visited, so an updateTop call made during
		// this pass (see the end of the default branch) leaves the box marked for a later pass
		// instead of being lost.
		top = 32767;
		int tagIndex = getTagIndex(this.data);
		int fixedWidth = 0;
		int outerSpacing = 0;
		int innerSpacing = 0;
		// Without flag 1, the style may fix the width through style 42. innerSpacing is the sum of
		// the left and right insets, and outerSpacing is the side spacing from styles 25 and 23.
		if (tagIndex != -1 && !TextUtil.hasFlag(flags, 1)) {
			fixedWidth = getStyleValue(42, tagIndex, g, w);
			innerSpacing = getOuterLeft(this.data, g, w) + getOuterRight(this.data, g, w);
			outerSpacing = getLeftSpacing(this.data, g, w) + getRightSpacing(this.data, g, w);
		}
		int kind = getStyleKind(this, g);
		int boxWidth;
		// Because && binds tighter than ||, kinds 41 and 37 always shrink to the measured content
		// width, while kind 50 does so only without flag 1. measureChildren runs with resizing on,
		// so the bare children already carry their sizes, and flag 2 stops the loop below from
		// resolving them again.
		if (!TextUtil.hasFlag(flags, 1) && kind == 50 || kind == 41 || kind == 37) {
			boxWidth = measureChildren(this, g, w, true, false)[0];
			flags |= 2;
		} else if (fixedWidth > 0) {
			boxWidth = fixedWidth + innerSpacing;
		} else {
			boxWidth = w - outerSpacing;
		}
		// The width never exceeds what the parent offers minus the side spacing, and never drops
		// below 0. Example: w=240, spacing 5+5, fixed width 300 and insets 4 give min(230, 304) =
		// 230. The height half of the size keeps its old value until the end.
		boxWidth = Math.max(0, Math.min(w - outerSpacing, boxWidth));
		setPackedValue(this.data, 5, boxWidth, getPackedLow(this.data, 5));
		
		// The child walk always restarts at child 0; the stored top only matters here for the
		// -32768 case.
		int index = oldTop == -32768 ? 32767 : 0;
		
		int lineHeight = 0;
		if (tagIndex != -1)
			lineHeight = getStyleValue(12, tagIndex, g, 0);
		
		// Without a style line height, the default is about 1.2 times the font height. Example: a
		// 16-pixel font gives (192+9)/10 = 20.
		if (lineHeight <= 0)
			lineHeight = (TextUtil.fontHeight(getLineWidth(g, tagIndex)) * 12 + 9) / 10;
		int textPos = -1;
		// The first line starts below the top inset.
		int y = 0 + getBorderHeight(this.data, g);
		
		int left = getOuterLeft(this.data, g, w);
		int right = getOuterRight(this.data, g, w);
		int lineX = left;
		int contentWidth = boxWidth - left - right;
		char[] text = null;
		int font = 0;
		// Items queued for the current line sit in g.clickTargets from lineStart onward. Nested
		// layout calls share the same vector, but each flushes everything past its own start
		// before returning, so entries queued by this box are never consumed by a child.
		int lineStart = g.clickTargets.size();
		// remaining is the width still free on the current line; it resets to contentWidth after
		// each flushLine.
		int remaining = contentWidth;
		
		while (index < this.childCount) {
			byte[] node = Page.nodeBytes(this, index);
			// Node types that do not flow inline are skipped and get no position here.
			if (!Page.isInlineType(node[0])) {
				index++;
				continue;
			}
			int nodeTag = getTagIndex(node);
			int nodeKind = getStyleKind(children[index], g);
			
			// Inline-kind children narrow the current line by their side spacing before they are
			// placed.
			if (nodeKind == 37 || nodeKind == 41 || nodeKind == 50)
				remaining = remaining - getLeftSpacing(node, g, contentWidth) - getRightSpacing(node, g, contentWidth);
			// Bare nodes get their intrinsic or styled size written into bytes 5–8 first. Under
			// flag 2, measureChildren has already done this.
			if (children[index] instanceof byte[] && !TextUtil.hasFlag(flags, 2))
				resolveSize(node, contentWidth, g);
			
			switch (node[0])
			{
			// A text node can take several passes of the loop. text and textPos persist across
			// iterations, and index only advances once the last character is placed or breakLine
			// returns -1.
			case 0: {
				if (text == null) {
					text = getTextChars(node, g);
					textPos = 0;
					font = getLineWidth(g, nodeTag);
				}
				int outerLeft = getOuterLeft(node, g, contentWidth);
				int outerRight = getOuterRight(node, g, contentWidth);
				// If the line has no room beyond the node's insets, it is closed first so the next
				// piece starts on a fresh line.
				if (remaining <= outerLeft + outerRight) {
					y = flushLine(g, y, lineX, contentWidth, lineHeight, remaining, lineStart);
					remaining = contentWidth;
				}
				// writePos[2] is seeded with the full content width before breakLine and is read
				// back afterwards as the width of the piece just fitted.
				g.writePos[2] = contentWidth;
				int end;
				// breakLine returns the end of the run that fits into remaining, starting at
				// textPos. A value above textPos means at least one character fitted.
				if ((end = TextUtil.breakLine(text, textPos, remaining, font, g.writePos)) > textPos) {
					textPos = end;
					Vector segments = g.clickNodes;
					// The compound assignment also stores the widened width back into writePos[2],
					// so the later subtraction from remaining includes the insets.
					int segmentWidth = g.writePos[2] += outerLeft + outerRight;
					int segmentHeight = PageEncoder.fontHeight(font);
					// Each fitted run becomes an 11-byte piece of type 120, with its end offset at
					// byte 9 and its width and font height at bytes 5–8. paintText reads these end
					// offsets back to choose each piece's characters.
					byte[] segment = new byte[11];
					segment[0] = 120;
					Page.writeShortAt(segment, 9, (short) textPos);
					setPackedValue(segment, 5, segmentWidth, segmentHeight);
					segments.addElement(segment);
					// When text is left over, the pair {owner node, piece} goes on the line so
					// flushLine styles the piece by its owner. The line then closes with the
					// unused width passed for alignment, and the same node continues on the fresh
					// line.
					if (textPos < text.length) {
						g.clickTargets.addElement(new byte[][]{node, (byte[]) g.clickNodes.lastElement()});
						y = flushLine(g, y, lineX, contentWidth, lineHeight, remaining - g.writePos[2], lineStart);
						remaining = contentWidth;
						continue;
					}
					// 文本已排完，保存分行信息
					int tableIndex = indexOfField(node, Page.keyTable, 1);
					int count;
					// A single piece means the text fitted on one line. Its size is copied into
					// the node itself and any stale slot is cleared, so paintText draws the node
					// as one run.
					if ((count = g.clickNodes.size()) == 1) {
						System.arraycopy((byte[]) g.clickNodes.elementAt(0), 1, node, 1, 8);
						if (tableIndex != -1)
							g.tables.setElementAt(null, tableIndex);
					} else {
						byte[][] parts = new byte[g.clickNodes.size()][];
						for (int n = 0; n < count; n++)
							parts[n] = (byte[]) g.clickNodes.elementAt(n);
						// Several pieces are stored as one array in g.tables. A new slot is
						// appended and recorded in the node, or the node's existing slot is
						// reused.
						if (tableIndex == -1) {
							setField(node, Page.keyTable, 1, g.tables.size());
							g.tables.addElement(parts);
						} else {
							g.tables.setElementAt(null, tableIndex);
							g.tables.setElementAt(parts, tableIndex);
						}
					}
					// Only the last piece is queued here; the earlier pieces were placed when
					// their own lines were flushed.
					if (count > 1)
						g.clickTargets.addElement(new byte[][]{node, (byte[]) g.clickNodes.lastElement()});
					else
						g.clickTargets.addElement(node);
					text = null;
					index++;
					// The piece list is emptied for the next text node, and the last piece's width
					// is taken from the line.
					g.clickNodes.removeAllElements();
					remaining -= g.writePos[2];
					continue;
				}
				// -1 from breakLine abandons the node: its pieces are discarded and the node is
				// not queued for placement.
				if (end == -1) {
					text = null;
					g.clickNodes.removeAllElements();
					index++;
					continue;
				}
				// When nothing fitted, zeroing remaining forces the next iteration to close the
				// line before retrying.
				remaining = 0;
				continue;
			}

			// Node type 2 ends the line unconditionally.
			case 2:
				y = flushLine(g, y, lineX, contentWidth, lineHeight, remaining, lineStart);
				remaining = contentWidth;
				index++;
				continue;

			default: {
				// Type 25 nodes whose flagMask field 1 equals 1 are skipped here and in
				// measureChildren; paint skips them by bit 1 of that field.
				if (node[0] == 25 && indexOfField(node, Page.flagMask, 1) == 1) {
					index++;
					continue;
				}
				if (children[index] instanceof LayoutBox) {
					// A kind-38 child box never shares a line: the pending line is flushed before
					// the child is laid out.
					if (nodeKind == 38) {
						y = flushLine(g, y, lineX, contentWidth, lineHeight, remaining, lineStart);
						remaining = contentWidth;
					}
					
					// Only under flag 1 is a type 19 box laid out as a grid; otherwise it flows
					// like any other box.
					if (node[0] == 19 && TextUtil.hasFlag(flags, 1)) // 表格
						((LayoutBox) children[index]).layoutGrid(contentWidth, flags, g);
					else
						((LayoutBox) children[index]).layout(contentWidth, flags, g);
				}
				
				if (nodeKind == 38) {
					// Top padding is added only after a non-box sibling. After a box sibling, it
					// was already counted in that sibling's gap below.
					if (index == 0 || !(children[index - 1] instanceof LayoutBox))
						y += getPaddingTop(node, g);
					
					// offset stays -1 when the child has no style, which places the child at
					// lineX.
					int offset = -1;
					int childTag;
					if ((childTag = getTagIndex(node)) != -1) {
						// Attribute 25 of type 16 with value 1 centers the child in the content
						// width. Example: 200 wide and a 120-wide child give (200-120)>>1 = 40.
						// Any other value uses style 25 as a left offset.
						int type = g.encoder.attrType(childTag, 25);
						int value = g.encoder.attrValue(childTag, 25);
						
						if (type == 16 && value == 1) // 居中
							offset = contentWidth - getPackedHigh(node, 5) >> 1;
						else
							offset = getStyleValue(25, childTag, g, contentWidth);
					}
					
					setPackedValue(node, 1, offset == -1 ? lineX : lineX + offset, y);
					
					int bottom = y + getPackedLow(node, 5);
					
					// The gap below is the larger of this child's bottom padding and the next
					// box's top padding, so adjacent values do not add up: 10 and 6 give 10, not
					// 16.
					int gap = getPaddingBottom(node, g);
					if (index + 1 < this.childCount && children[index + 1] instanceof LayoutBox)
						gap = Math.max(gap, getPaddingTop(((LayoutBox) children[index + 1]).data, g));
					
					y = bottom + gap;
				} else {
					int width; // 获取元素宽度
					// An item wider than the rest of the line starts a new line. An item wider
					// than a full line is still placed, and it drives remaining negative so the
					// next item starts another line.
					if ((width = getPackedHigh(node, 5)) > remaining) {
						y = flushLine(g, y, lineX, contentWidth, lineHeight, remaining, lineStart);
						remaining = contentWidth;
					}
					
					g.clickTargets.addElement(node);
					// Zero-width items take no room on the line.
					if (width > 0)
						remaining -= width;
				}
				
				index++;
				
				int nodeFlags;
				// After index++, the check concerns the node just placed. If the node has a state
				// field with state flags 1 and 2 clear, loadMode is nonzero and page option 32 is
				// set, the box is marked again from the next child, so a later layout call
				// revisits it.
				if (Page.hasStateField(node[0]) && AppSettings.loadMode != 0
						&& !TextUtil.hasFlag(nodeFlags = Page.getState(node), 1)
						&& !TextUtil.hasFlag(nodeFlags, 2) && TextUtil.hasFlag(g.options, 32)) {
					updateTop(index);
				}
				
				continue;
			}
			}
		}
		
		// The final flushLine places the last line and returns the y below it, which becomes the
		// content height.
		int height = flushLine(g, y, lineX, contentWidth, lineHeight, remaining, lineStart);
		
		int dataTag;
		// The bottom inset mirrors getBorderHeight: style 40, plus style 32 when attribute 36 is
		// nonzero (paintDecoration draws 36 as the bottom border style and 32 as its width).
		height += (dataTag = getTagIndex(this.data)) != -1
				? getStyleValue(40, dataTag, g, 0) + (g.encoder.attrValue(dataTag, 36) == 0 ? 0 : getStyleValue(32, dataTag, g, 0))
				: 0;
		// Attribute 43 gives a minimum height, defaulting to 0.
		if (tagIndex != -1)
			height = Math.max(height, g.encoder.attrValueOr(tagIndex, 43, 0));
		
		setPackedValue(this.data, 5, boxWidth, height);
	}

	// 计算元素实际大小，并回写到node中
	private static void resolveSize(byte[] node, int w, Page g) {
		// Text and line-break nodes have no intrinsic size; layout assigns theirs.
		if (Page.isTextType(node[0]) || node[0] == 2)
			return;

		// flag decides whether the computed size is written back; it starts true for empty blocks.
		boolean flag = Page.isEmptyBlock(node);
		int k = getPackedHigh(node, 5);
		int l = getPackedLow(node, 5);
		// Nodes with a state field take their size from loaded resource bytes in g.valueBytes, at
		// the index in field 0 of altTable for type 3 or fallbackTable otherwise.
		if (Page.hasStateField(node[0])) {
			// Any exception, for instance from an index outside g.valueBytes, leaves the stored
			// size as it was.
			try {
				int i2 = indexOfField(node, node[0] == 3 ? Page.altTable : Page.fallbackTable, 0);
				int j2;
				// The size is only recomputed while state flags 1 and 2 are both clear.
				if (!TextUtil.hasFlag(j2 = Page.getState(node), 1) && !TextUtil.hasFlag(j2, 2)) {
					int ai[] = null;
					byte gs[];
					// Loaded bytes give the real size through TextUtil.readSize, which also forces
					// the write-back and marks the node visited.
					if ((gs = (byte[]) g.valueBytes.elementAt(i2)) != null) {
						ai = TextUtil.readSize(gs);
						flag = true;
						Page.markVisited(node);
					} else if (Page.isEmptyBlock(node)) {
						ai = new int[2];
						String s1;
						// With nothing loaded, an empty block gets a placeholder size. Without
						// alternate text it is 18 by 14; with text it is the text width plus 18,
						// capped at half the view width, by at least 14 high. Example: 60-pixel
						// text gives 78 wide.
						if (TextUtil.isEmpty(s1 = TextUtil.readString(node, indexOfField(node, node[0] == 3 ? Page.altTable : Page.fallbackTable, 1)))) {
							ai[0] = 18;
							ai[1] = 14;
						} else {
							byte byte0 = TextUtil.styleOf(0, 8);
							ai[0] = Math.min(TextUtil.stringWidth(byte0, s1) + 18, g.viewWidth / 2);
							ai[1] = Math.max(14, TextUtil.fontHeight(byte0));
						}
					}
					// A zero or negative size from readSize keeps the previous values.
					if (ai != null && ai[0] > 0 && ai[1] > 0)
					{
						k = ai[0];
						l = ai[1];
					}
				}
			} catch (Exception exception) {
			}
		} else {
			int j1 = getTagIndex(node);
			
			// For styled nodes, style 42 is the width, 43 the height, 41+39 the horizontal insets,
			// 25+23 the side spacing, and 38+40 the vertical insets. Width-like values are taken
			// relative to w.
			int styleWidth = getStyleValue(42, j1, g, w);
			// A width attribute of type 1 forces the write-back even when the node is not an empty
			// block.
			if (j1 != -1 && g.encoder.attrType(j1, 42) == 1)
				flag = true;
			int height = getStyleValue(43, j1, g, 0);
			int width = getStyleValue(41, j1, g, w) + getStyleValue(39, j1, g, w);
			int margin = getStyleValue(25, j1, g, w) + getStyleValue(23, j1, g, w);
			// Example: style width 100 with insets 4+4 gives 108, but with w=100 and spacing 5+5
			// it is cut to 90.
			if (flag) {
				if (styleWidth > 0)
					k = styleWidth + width;
				k = Math.min(k, w - margin);
				if (height > 0) {
					l = height + getStyleValue(38, j1, g, w)
									+ getStyleValue(40, j1, g, w);
				}
			}
			// Type 13 nodes grow to fit their text: text width plus 10, by font height plus 6.
			// This applies only when style attribute 51 is negative (paintBackgroundImage reads -1
			// there as no image), and the result is kept only when flag is set.
			if (node[0] == 13) {
				String s = g.nodeIndex.textIn(g.lines, node);
				
				if (j1 != -1) {
					int font = getLineWidth(g, j1);
					if (g.encoder.attrValue(j1, 51) < 0) {
						k = Math.max(k, TextUtil.stringWidth(font, s) + 10);
						l = Math.max(l, TextUtil.fontHeight(font) + 6);
					}
				}
			}
		}
		if (flag)
			setPackedValue(node, 5, k, l);
		
		return;
	}

	// 对表格进行布局
	private void layoutGrid(int parentWidth, int flags, Page g) {
		int tagIndex = getTagIndex(data);
		
		// collectGridCells returns four values: the slot grid, per-column sizes {max, min,
		// percent, fixed}, the row boxes in order, and {rows, columns}.
		Object[] cellInfo = collectGridCells(g, parentWidth);
		Object[][][] cells = (Object[][][])cellInfo[0];
		int[][] cellSizes = (int[][])cellInfo[1];
		LayoutBox[] rows = (LayoutBox[])cellInfo[2];
		int rowCount = ((int[])cellInfo[3])[0];
		int colCount = ((int[])cellInfo[3])[1];
		// An empty table keeps its previous size and its rows are not touched.
		if(rowCount > 0 && colCount > 0)
		{
			int[] colWidths = new int[colCount];
			int leftMargin = getOuterLeft(data, g, parentWidth);
			int rightMargin = getOuterRight(data, g, parentWidth);
			// totalWidth is derived from parentWidth and this box's spacing and insets; it caps
			// the table width chosen below.
			int totalWidth = parentWidth - -getLeftSpacing(data, g, parentWidth) - getRightSpacing(data, g, parentWidth) - leftMargin - rightMargin;
			int tableWidth = getStyleValue(42, tagIndex, g, parentWidth);
			int width = 0;
			int minTotal = 0;
			int percentTotal = 0;
			int fixedTotal = 0;
			int minFree = 0;
			int maxFree = 0;
			int percentSpace = 0;
			int extra = 0;
			int useMax = 0;
			int shrink = 0;
			int maxRest = 0;
			int minRest = 0;
			// Percent columns are accepted left to right while their sum stays within 100. A
			// column that would push the sum past 100 loses its percent and is sized like the
			// others; example: 60, 30, 20 keeps 60 and 30. The remaining columns split into fixed
			// ones (summary[3]) and free ones, whose min and max are summed separately.
			for(int col = 0; col < colCount; col++)
			{
				minTotal += cellSizes[col][1]; //min-width
				if(cellSizes[col][2] > 0 && percentTotal <= 100 - cellSizes[col][2]) //width
				{
					percentTotal += cellSizes[col][2];
				} else
				{
					if(cellSizes[col][2] > 0)
						cellSizes[col][2] = 0; // this column need calculate
					maxRest += cellSizes[col][0]; // max-width
					minRest += cellSizes[col][1];
					if(cellSizes[col][3] > 0)
						fixedTotal += cellSizes[col][3];
					else
					{
						minFree += cellSizes[col][1];
						maxFree += cellSizes[col][0];
					}
				}
			}

			// If even the column minimums do not fit, the method returns without placing rows or
			// setting a size.
			if(minTotal > totalWidth)
				return;

			// A style width above the minimum total is used as it is. A positive style width that
			// cannot hold the minimums sets shrink, and then every column gets just its minimum.
			if(minTotal < tableWidth && tableWidth > 0) // minimum width < table width
			{
				width = tableWidth;
			} else
			if(tableWidth > 0) // minimum width >= table width
			{
				shrink = 1;
				width = minTotal;
			}
			if(shrink == 0)
			{
				int avail;
				// Without a table width, the width is chosen so the non-percent columns reach
				// their maximum: maxRest*100/(100-percentTotal), rounded up. Example: maxRest 120
				// and percentTotal 40 give 12059/60 = 200. Then 60% of 200 = 120 goes to the rest,
				// and percentSpace is 80.
				if(percentTotal != 0) //width
				{
					if(width == 0)
					{
						int need;
						if(percentTotal != 100 && (need = (maxRest * 100 + 99 - percentTotal) / (100 - percentTotal)) < totalWidth)
							width = need;
						else
							width = totalWidth;
					}
					// The non-percent share never falls below those columns' minimum total;
					// whatever is left becomes percentSpace.
					if((avail = width * (100 - percentTotal) / 100) < minRest)
						avail = minRest; // 重设除弹性宽度的宽度
					percentSpace = width - avail; // 弹性宽度
				} else
				{
					// Without percent columns, the width is the free maximum plus the fixed total,
					// capped at totalWidth.
					if(width == 0)
						if(maxFree + fixedTotal < totalWidth)
							width = maxFree + fixedTotal;
						else
							width = totalWidth;
					avail = width;
				}
				// There are three cases: everything fits at maximum (useMax, with the surplus in
				// extra); not even the minimums fit; or the minimums fit and extra is the slack
				// above them.
				if(maxFree + fixedTotal <= avail)
				{
					useMax = 1;
					extra = avail - maxFree - fixedTotal;
				} else
				if(minFree + fixedTotal > avail)
				{
					// Fixed columns are released from the right: each gives up its amount above
					// its minimum and loses its fixed mark. The column at which the total first
					// fits gets a fixed width of its minimum plus the remaining slack, and the
					// walk stops.
					int reduced = 0;
					for(int col = colCount - 1; col >= 0; col--)
					{
						if(cellSizes[col][3] > 0)
						{
							reduced += cellSizes[col][3] - cellSizes[col][1];
							cellSizes[col][3] = 0;
							if(minFree + fixedTotal - reduced < avail)
							{
								cellSizes[col][3] += cellSizes[col][1] + avail - (minFree + fixedTotal - reduced);
								break;
							}
						}
					}

					extra = 0;
				} else
				{
					extra = avail - minFree - fixedTotal;
				}
			}
			for(int col = 0; col < colCount; col++)
				if(shrink != 0)
				{
					colWidths[col] = cellSizes[col][1];
				} else
				if(cellSizes[col][2] > 0)
				{
					// Percent columns split percentSpace by weight and are raised to their
					// minimum. percentSpace and percentTotal shrink as they go, so rounding
					// leftovers reach later columns. Example: 80 pixels for 25% and 15% columns
					// give 80*25/40 = 50, then 30*15/15 = 30.
					colWidths[col] = percentSpace * cellSizes[col][2] / percentTotal;
					colWidths[col] = Math.max(cellSizes[col][1], colWidths[col]);
					percentSpace -= colWidths[col];
					percentTotal -= cellSizes[col][2];
				} else
				if(cellSizes[col][3] > 0)
					colWidths[col] = cellSizes[col][3];
				else
				{
					if(useMax != 0)
						colWidths[col] = cellSizes[col][0];
					else
						colWidths[col] = cellSizes[col][1];
					// Free columns start at their max (when useMax) or their min, then get extra
					// in proportion to their max-min range. Running totals shrink after each
					// column, so the last flexible column takes what rounding left. Example: extra
					// 30 over ranges 20 and 10 gives 30*20/30 = 20, then 10*10/10 = 10. When the
					// remaining free max and min totals are equal, the whole surplus goes to a
					// column whose own max and min differ.
					if(maxFree != minFree)
					{
						int share = extra * (cellSizes[col][0] - cellSizes[col][1]) / (maxFree - minFree);
						colWidths[col] += share;
						extra -= share;
						maxFree -= cellSizes[col][0];
						minFree -= cellSizes[col][1];
					} else
					if(cellSizes[col][0] != cellSizes[col][1] && extra > 0)
					{
						colWidths[col] += extra;
						extra = 0;
					}
				}

			// Rows are stacked from the top inset, and rowY tracks the next row's top.
			int border = getBorderHeight(data, g);
			int rowY = border;
			int row = 0;
			// Only type 20 children are rows; any other child is stacked between rows at its own
			// height (else branch).
			for(int n = 0; n < childCount; n++)
				if(children[n] instanceof LayoutBox && ((LayoutBox) children[n]).data[0] == 20)
				{
					int rowHeight = 0;
					int cellX = 0;
					int col = 0;
					// rows[row] is the same box as children[n], because collectGridCells filled
					// rows in child order.
					setPackedValue(rows[row].data, 1, leftMargin, rowY);
					LayoutBox rowBox = (LayoutBox) children[n];
					// Within a row, col follows grid columns and m follows children; only type 21
					// children are cells.
					for(int m = 0; m < rowBox.childCount; m++)
						if(rowBox.children[m] instanceof LayoutBox && ((LayoutBox) rowBox.children[m]).data[0] == 21)
						{
							int colSpan = 1;
							int rowSpan = 1;
							LayoutBox cell;
							// The slot holds the cell and its {rowSpan, colSpan}, and a cell's
							// width is the sum of the column widths it spans.
							if((cell = (LayoutBox) cells[row][col][0]) != null)
							{
								colSpan = ((int[])cells[row][col][1])[1];
								rowSpan = ((int[])cells[row][col][1])[0];
							}
							int cellWidth = 0;
							for(int s = 0; s < colSpan; s++)
								cellWidth += colWidths[col + s];

							if(cell != null)
							{
								// Cells are placed relative to their row at x=cellX, y=0, then
								// laid out at that width. Only single-row cells set the row height
								// in this pass.
								setPackedValue(cell.data, 1, cellX, 0);
								cell.layout(cellWidth, flags, g);
								if(rowSpan == 1)
									rowHeight = Math.max(rowHeight, getPackedLow(cell.data, 5));
							}
							// When the slot at this column holds a different cell, or only the
							// row-span marker, the same child is tried again at the next column.
							if(rowBox.children[m] != cell && cell != null || cell == null && cells[row][col][1] == this)
								m--;
								
							cellX += cellWidth;
							col += colSpan;
						} else
						{
							// Row children that are not cells are parked at the largest packable
							// position, 4095 by 1048575.
							setPackedValue(Page.nodeBytes(rowBox, m), 1, 4095, 1048575);
						}

					// Second pass over the row: cells differing from the row height are shifted by
					// vertical alignment and stretched to the row height.
					int rowRight = leftMargin + cellX;
					for(int c = 0; c < colCount; c++)
					{
						LayoutBox cell;
						if((cell = (LayoutBox) cells[row][c][0]) == null)
							continue;
						int cellTag = getTagIndex(cell.data);
						int cellHeight = getPackedLow(cell.data, 5);
						int rowSpan = ((int[])cells[row][c][1])[0];
						int above = 0;
						int ownHeight = 0;
						// A cell spanning rows adds up the heights of the first cell found in each
						// row above it within the span. ownHeight is what it still needs in this
						// row, and rowHeight temporarily becomes the full span height for
						// alignment.
						if(rowSpan > 1)
						{
							for(int r = 1; r < rowSpan; r++)
							{
								for(int c2 = 0; c2 < colCount; c2++)
								{
									if(cells[row - r][c2][0] != null)
									{
										above += getPackedLow(((LayoutBox)cells[row - r][c2][0]).data, 5);
										break;
									}
								}
							}

							ownHeight = Math.max(cellHeight - above, rowHeight);
							rowHeight = ownHeight + above;
						}
						// Attribute 60 picks the shift: 115 (the default) and 111 center the cell,
						// 58 moves it to the bottom, and other values keep it at the top. Example:
						// row 40 and cell 24 give 8 centered or 16 at the bottom.
						if(cellHeight != rowHeight)
						{
							int valign = 115;
							if(cellTag != -1)
								valign = g.encoder.attrValue(cellTag, 60);
							int shift = 0;
							if(valign != 115 && valign != 111)
							{
								if(valign == 58)
									shift = rowHeight - cellHeight;
							} else
								shift = rowHeight - cellHeight >> 1;
							// The shift is added to the y of each inline child except breaks, and
							// to every piece of split text in g.tables.
							for(int p = 0; p < cell.childCount; p++)
							{
								byte[] instruction;
								if(Page.isInlineType((instruction = Page.nodeBytes(cell, p))[0]) && instruction[0] != 2)
								{
									int source;
									byte[][] charInfo;
									if(instruction[0] == 0 && (charInfo = (source = indexOfField(instruction, Page.keyTable, 1)) == -1 ? null
											: (byte[][]) g.tables.elementAt(source)) != null)
									{
										for(int q = 0; q < charInfo.length; q++)
											setPackedValue(charInfo[q], 1, getPackedHigh(charInfo[q], 1), getPackedLow(charInfo[q], 1) + shift);
									} else
									{
										setPackedValue(instruction, 1, getPackedHigh(instruction, 1), getPackedLow(instruction, 1) + shift);
									}
								}
							}
							setPackedValue(cell.data, 5, getPackedHigh(cell.data, 5), rowHeight);
						}
						// For a spanning cell, the height is also written to its parent box, and
						// rowHeight drops back to this row's own share.
						if(rowSpan > 1)
						{
							setPackedValue(cell.parent.data, 5, getPackedHigh(cell.parent.data, 5), rowHeight);
							rowHeight = ownHeight;
						}
					}

					rowY += rowHeight;
					// The row width is the summed width of its cells.
					setPackedValue(rows[row++].data, 5, rowRight - leftMargin, rowHeight);
				} else
				{
					// A non-row child keeps its x, is placed at rowY, and adds its height.
					byte[] gs = Page.nodeBytes(this, n);
					setPackedValue(gs, 1, getPackedHigh(gs, 1), rowY);
					rowY += getPackedLow(gs, 5);
				}

			// width here is the table width chosen above; in the shrink case it is the minimum
			// total.
			setPackedValue(data, 5, width + leftMargin + rightMargin, rowY + border);
		}
	}

	// 收集表格的行、列、单元的数量
	// 构建表格的行列单元存储
	private Object[] collectGridCells(Page g, int w) {
		int rowCount = 0;
		int colCount = 0;
		int row = 0;
		int spanType = 0;
		int spanValue = 0;
		int remCol = 0;

		// The first pass counts rows and the widest row in columns. A cell's oneTable field 0 is
		// its column span when positive and marks a row span when negative. Each row-spanning cell
		// adds to remCol, which widens this and the following rows and drops by one after each
		// row.
		for (int i = 0; i < childCount; i++)
			if ((children[i] instanceof LayoutBox)
					&& (((LayoutBox) children[i]).data[0] == 20)) {
				rowCount++;
				int colTemp = 0;
				
				LayoutBox cellBox = (LayoutBox) children[i]; // 行布局
				for (int l3 = 0; l3 < cellBox.childCount; l3++)
					if ((cellBox.children[l3] instanceof LayoutBox)
							&& (((LayoutBox) cellBox.children[l3]).data[0] == 21))
					{
						int i5 = indexOfField(((LayoutBox) cellBox.children[l3]).data, Page.oneTable, 0);
						int j5 = 1;
						if (i5 > 0)
							j5 = i5;
						else
						if (i5 < 0)
							remCol++;
						colTemp += j5;
					}

				colCount = Math.max(colCount, colTemp + remCol);
				if (remCol > 0)
					remCol--;
			}

		// Each slot holds {cell, info}. info is {rowSpan, colSpan} for the slot's cell, or this
		// box as a marker for a slot covered by a row span.
		Object[][][] cells = new Object[rowCount][colCount][2];
		int summary[][] = new int[colCount][4];
		
		LayoutBox rows[] = new LayoutBox[rowCount];
		for (int j = 0; j < childCount; j++) {
			if ((children[j] instanceof LayoutBox)
					&& (((LayoutBox) children[j]).data[0] == 20)) {

				LayoutBox cellBox = (LayoutBox) children[j]; // 行布局
				
				rows[row] = cellBox; // 行元素布局
			
				int colTemp = 0;
				int spanLeft = 0;

				for (int k3 = 0; k3 < cellBox.childCount; k3++) 
					if ((cellBox.children[k3] instanceof LayoutBox)
							&& ((LayoutBox) cellBox.children[k3]).data[0] == 21){
						
						LayoutBox celLB = (LayoutBox) cellBox.children[k3]; // 单元布局
						
						int cellTag;
						if ((cellTag = getTagIndex(celLB.data)) != -1) {
							// Attribute 42 of the cell style gives the width type and value.
							spanType = g.encoder.attrType(cellTag, 42);
							spanValue = g.encoder.attrValue(cellTag, 42);
						}

						int colSpan = 1;
						int rowSpan = 1;
						int cellSpan;
						if ((cellSpan = indexOfField(celLB.data, Page.oneTable, 0)) > 0) {
							colSpan = cellSpan;
							if (spanLeft == 0)
								spanLeft = colSpan;
						} else if (cellSpan < 0) {
							// The row span sits in the low 7 bits. The rows strictly between the
							// first and last covered rows get the marker in the current column.
							rowSpan = cellSpan & 0x7f;
							for (int i4 = row + 1; i4 < row + rowSpan - 1; i4++)
								cells[i4][colTemp][1] = this;
						}
						// The cell goes into the first column from colTemp on whose slot in its
						// last covered row is still free, so a row-spanning cell is stored in that
						// last row.
						for (; cells[row + rowSpan - 1][colTemp][1] != null
								&& colTemp < colCount; colTemp++)
							;
						cells[row + rowSpan - 1][colTemp][0] = celLB;
						cells[row + rowSpan - 1][colTemp][1] = new int[] { rowSpan, colSpan };

						// Measurements are split evenly across the spanned columns. Each column
						// keeps its largest max, min, percent (type 1) and fixed (type 9) value. A
						// fixed width below the column's max content is dropped, and without a
						// type-9 style a nested table's width (sizes[2]) serves as fixed.
						int sizes[] = measureChildren(celLB, g, w, false, true);
						summary[colTemp][0] = Math.max(summary[colTemp][0], sizes[0] / colSpan);
						summary[colTemp][1] = Math.max(summary[colTemp][1], sizes[1] / colSpan);
						if (spanType == 1)
							summary[colTemp][2] = Math.max(summary[colTemp][2], spanValue / colSpan);
						if (spanType == 9)
						{
							summary[colTemp][3] = Math.max(summary[colTemp][3], spanValue / colSpan);
							if (summary[colTemp][3] < summary[colTemp][0])
								summary[colTemp][3] = 0;
						} else
						if (sizes[2] != 0)
							summary[colTemp][3] = Math.max(summary[colTemp][3], sizes[2] / colSpan);
						
						// A cell spanning columns is processed once per column: spanLeft counts
						// down and k3-- repeats the same child. Example: colspan 3 sets spanLeft
						// to 3, the passes leave 2 and 1 and repeat, and the third pass reaches 0
						// and moves on.
						colTemp++;
						// 跨列单元在后续列中重复处理
						if (spanLeft > 0 && --spanLeft > 0)
							k3--;
					}
				row++;
			}
		}

		return new Object[] { cells, summary, rows, new int[] { rowCount, colCount } };
	}

	// 对一行内容进行水平、垂直对齐定位
	private int flushLine(Page g, int y, int x, int width, int lineHeight,
			int remaining, int start) {
		// When nothing is queued past start, there is no line to place and y is returned
		// unchanged.
		int size;
		if ((size = g.clickTargets.size()) == 0 || start >= size)
			return y;
		// Attribute 16 gives horizontal alignment. With leftover width, 57 shifts the whole line
		// by it and 8 by half; example: 30 left over with value 8 moves the items 15 right. A
		// remaining equal to the full width, or none at all, leaves x unchanged.
		int align = 59;
		// 取水平对齐方式
		int tag;
		if ((tag = getTagIndex(data)) != -1)
			align = g.encoder.attrValue(tag, 16);
		if (remaining > 0 && remaining < width)
			if (align == 57)
				x += remaining;
			else if (align == 8)
				x += remaining >> 1;
		int valign = 111;
		// baseAdjY holds one vertical offset per queued item. In the first pass, -1 marks text
		// that aligns with the base item.
		int baseAdjY[] = new int[size - start];
		int n = 0;
		byte[] baseTag = null;
		byte[] owner = null;
		int textHeight = 0;
		int baseHeight = 0;

		// First pass: items sit side by side from x with their spacing, and the line height grows
		// to the tallest styled line height. A pair entry is styled by its owner text node.
		for (int e = start; e < size; e++) {
			byte[] curTag;
			if (g.clickTargets.elementAt(e) instanceof byte[][]) {
				byte[][] outGroup = (byte[][]) g.clickTargets.elementAt(e);
				owner = outGroup[0];
				curTag = outGroup[1];
			} else {
				curTag = (byte[]) g.clickTargets.elementAt(e);
			}
			int curTagTag = getTagIndex(owner == null ? curTag : owner);
			textHeight = Math.max(textHeight, TextUtil.fontHeight(getLineWidth(g, curTagTag)));
			
			int group_height = getStyleValue(12, curTagTag, g, 0);

			if (curTag[0] != 0 && curTag[0] != 120) {
				// A lone non-text item of type 12, or one at most 2 high, sets the line height to
				// its own height and ignores text height.
				if (size == 1 && (curTag[0] == 12 || getPackedLow(curTag, 5) <= 2)) {
					lineHeight = getPackedLow(curTag, 5);
					textHeight = 0;
				} else if (group_height > lineHeight) {
					lineHeight = group_height;
				}
			} else {
				valign = 111;

				if (curTagTag != -1)
					valign = g.encoder.attrValue(curTagTag, 60);

				// Among text whose attribute 60 equals 111, the item with the tallest line height,
				// or else the first, becomes the base. Later text with the same or no line height
				// is flagged to share its position.
				if (valign == 111) {
					if (group_height > lineHeight) {
						baseTag = curTag;
						lineHeight = group_height;
						baseHeight = group_height;
					} else if (baseTag == null) {
						baseTag = curTag;
						baseHeight = group_height;
					} else if (group_height <= 0 || group_height == baseHeight)
						baseAdjY[n] = -1;
				}
			}
			
			int newPos = x + getLeftSpacing(owner == null ? curTag : owner, g, width);
			setPackedValue(curTag, 1, newPos, 0);
			x = newPos + getPackedHigh(curTag, 5) + getRightSpacing(owner == null ? curTag : owner, g, width);
			n++;
		}

		int l2 = 0;
		int k3 = 0;
		if (baseTag != null)
			textHeight = getPackedLow(baseTag, 5);
		if (lineHeight < textHeight)
			lineHeight = textHeight;
		int half = (lineHeight - textHeight + 1) / 2;
		int baseline = half + textHeight; // 基线
		
		int curGroup = 0;
		byte[] tag0 = null;

		// Second pass: l2 collects the most negative offset (items reaching above the line top)
		// and k3 the overflow below.
		for (int i7 = start; i7 < size; i7++) {
			byte[] iBytes;
			if (g.clickTargets.elementAt(i7) instanceof byte[][]) {
				byte[][] outGroup = (byte[][]) g.clickTargets.elementAt(i7);
				tag0 = outGroup[0];
				iBytes = outGroup[1];
			} else {
				iBytes = (byte[]) g.clickTargets.elementAt(i7);
			}
			
			int curTagTag0 = getTagIndex(tag0 == null ? iBytes : tag0);
			int group_heigh = getPackedLow(iBytes, 5);

			if (iBytes[0] != 0 && iBytes[0] != 120) {
				group_heigh = group_heigh + getPaddingTop(iBytes, g) + getPaddingBottom(iBytes, g);
			} else {
				// 文字属性如果有高度，可以取代tag block高度
				int text_group_height;
				if ((text_group_height = getStyleValue(12, curTagTag0, g, 0)) != 0)
					group_heigh = text_group_height;
			}

			if (curTagTag0 != -1)
				valign = g.encoder.attrValue(curTagTag0, 60);
			if (iBytes != baseTag && baseAdjY[curGroup] != -1) {
				switch (valign) {
				// Baseline-aligned items sit with their bottom on the baseline.
				case 111:
					baseAdjY[curGroup] = baseline - group_heigh;
					if (baseAdjY[curGroup] < l2)
						l2 = baseAdjY[curGroup];
					break;

				// Case 114 puts the item's top at half and extends k3 when the item reaches below
				// the line.
				case 114:
					baseAdjY[curGroup] = half;
					if (group_heigh + half > k3 + lineHeight)
						k3 = group_heigh + half - lineHeight;
					break;

				case 116:
					baseAdjY[curGroup] = -(group_heigh + half - lineHeight);
					if (baseAdjY[curGroup] < l2)
						l2 = baseAdjY[curGroup];	
					break;

				default:
					break;
				}
				int max_height = -l2 + lineHeight + k3;
				switch (valign) {
				case 58: // 对齐到底部
					if (group_heigh > max_height)
						l2 += lineHeight + k3 - group_heigh;
					break;
				case 115: // 居中
					if (lineHeight - group_heigh < l2 << 1)
						l2 = (lineHeight - group_heigh + 1) / 2;
					if (group_heigh - lineHeight > k3 << 1) {
						k3 = group_heigh - lineHeight + l2;
					}
					baseAdjY[curGroup] = (lineHeight - group_heigh) / 2;
					break;
				default:
					break;
				}
				curGroup++;
			} else {
				baseAdjY[curGroup++] = 0;
			}
		}

		int i8 = 0;
		byte[] tag1 = null;

		// Third pass: top (56) and bottom (58) alignment use the final l2 and k3. Every offset
		// then gets its start inset: padding top for non-text, or half the spare height inside its
		// text line height.
		for (int j7 = start; j7 < size; j7++) {
			byte[] jBytes;
			if (g.clickTargets.elementAt(j7) instanceof byte[][]) // 是一组元素
			{
				byte[][] outGroup = (byte[][]) g.clickTargets.elementAt(j7);
				tag1 = outGroup[0];
				jBytes = outGroup[1];
			} else {
				jBytes = (byte[]) g.clickTargets.elementAt(j7);
			}
			
			int curTagTag1 = getTagIndex(tag1 == null ? jBytes : tag1);
			int group_heigh = getPackedLow(jBytes, 5);
			int startInset;
			int group_width;
			if (jBytes[0] != 0 && jBytes[0] != 120) {
				startInset = getPaddingTop(jBytes, g);
				group_width = group_heigh + startInset + getPaddingBottom(jBytes, g);
			} else {
				int text_group_height;
				if ((text_group_height = getStyleValue(12, curTagTag1, g, 0)) <= 0)
					text_group_height = lineHeight;
				startInset = text_group_height - group_heigh >> 1;
				group_width = text_group_height;
			}
			if (curTagTag1 != -1)
				valign = g.encoder.attrValue(curTagTag1, 60);
			switch (valign) {
			case 56: // 顶对齐
				baseAdjY[i8] = l2;
				if (group_width > -l2 + lineHeight + k3)
					k3 = group_width + l2 - lineHeight;
				break;

			case 58: // 底对齐
				baseAdjY[i8] = lineHeight + k3 - group_width;
				break;

			default:
				break;
			}
			baseAdjY[i8++] += startInset;
		}
		
		i8 = 0;
		for (int k7 = start; k7 < size; k7++) {
			byte[] kBytes;
			if (g.clickTargets.elementAt(k7) instanceof byte[][]) {
				kBytes = ((byte[][]) g.clickTargets.elementAt(k7))[1];
			} else {
				kBytes = (byte[]) g.clickTargets.elementAt(k7);
			}
			// Offsets are taken relative to l2, which is never positive, so no item lands above y.
			setPackedValue(kBytes, 1, getPackedHigh(kBytes, 1), y + Math.max(0, baseAdjY[i8] - l2));
			i8++;
		}

		// The consumed entries are removed, leaving start entries in g.clickTargets.
		for (int l7 = size - 1; l7 >= start; l7--)
			g.clickTargets.removeElementAt(l7);

		// The box height briefly holds this line's y; layout writes the final height at its end.
		setPackedValue(data, 5, getPackedHigh(data, 5), y);
		// The next line starts below this line's height plus what items pushed out above and
		// below.
		return y + k3 + lineHeight - l2;
	}
	
	// 设置边框坐标
	public static void setBounds(byte[] bytes, int x, int y, int i2, int j2) {
		// Offset 1 holds the packed position and offset 5 the packed size.
		setPackedValue(bytes, 1, x, y);
		setPackedValue(bytes, 5, i2, j2);
	}

	// 在参数bytes[i]处写上两个压缩值
	public static void setPackedValue(byte[] bytes, int i, int x, int y) {
		// x is kept in the top 12 bits and y in the low 20, so the readable ranges are 0–4095 and
		// 0–1048575, and out-of-range values wrap. Example: (100, 30) stores 104857630 and reads
		// back as 100 and 30; an x of -1 reads back as 4095.
		Page.writeIntAt(bytes, i, x << 20 | y & 0xfffff);
	}

	public static int getPackedHigh(byte[] bytes, int i) {
		return Page.readIntAt(bytes, i) >> 20 & 0xfff;
	}

	public static int getPackedLow(byte[] bytes, int i) {
		return Page.readIntAt(bytes, i) & 0xfffff;
	}

	// 取x坐标
	private static int getX(byte[] bytes) {
		return getPackedHigh(bytes, 1);
	}

	// 取x坐标
	private static int getScaledX(byte[] bytes, Page g) {
		// When the page is scaled, coordinates go through scaleHeight; otherwise the raw value is
		// used.
		if (g.isScrolled())
			return g.scaleHeight(getPackedHigh(bytes, 1));
		else
			return getPackedHigh(bytes, 1);
	}

	// 取y坐标
	private static int getY(byte[] bytes) {
		return getPackedLow(bytes, 1);
	}

	// 取y坐标
	private static int getScaledY(byte[] bytes, Page g) {
		if (g.isScrolled())
			return g.scaleHeight(getPackedLow(bytes, 1));
		else
			return getPackedLow(bytes, 1);
	}

	// 取宽度
	public static int getWidth(byte[] bytes) {
		return getPackedHigh(bytes, 5);
	}

	// 取放大的宽度
	public static int getScaledWidth(byte[] bytes, Page g) {
		// Scaled sizes never drop below 1.
		if (g.isScrolled())
			return Math.max(1, g.scaleHeight(getPackedHigh(bytes, 5)));
		else
			return getPackedHigh(bytes, 5);
	}

	// 取高度
	public static int getHeight(byte[] bytes) {
		return getPackedLow(bytes, 5);
	}

	// 取放大的高度
	public static int getScaledHeight(byte[] bytes, Page g) {
		if (g.isScrolled())
			return Math.max(1, g.scaleHeight(getPackedLow(bytes, 5)));
		else
			return getPackedLow(bytes, 5);
	}

	// 取左边距
	private static int getLeftSpacing(byte[] bytes, Page g, int i) {
		// Left spacing is style 25. A text node with no spacing and no left inset still gets 1
		// pixel; a node without a style gets 0.
		int j;
		if ((j = getTagIndex(bytes)) != -1)
		{
			int k;
			k = getStyleValue(25, j, g, i);
			if (bytes[0] == 0 && k == 0 && getOuterLeft(bytes, g, i) == 0)
				return 1;
			else
				return k;
		} else
		{
			return 0;
		}
	}

	// 取右边距
	private static int getRightSpacing(byte[] bytes, Page g, int i) {
		int j;
		if ((j = getTagIndex(bytes)) != -1)
		{
			int k = getStyleValue(23, j, g, i);
			if (bytes[0] == 0 && k == 0 && getOuterRight(bytes, g, i) == 0)
				return 1;
			else
				return k;
		} else
		{
			return 0;
		}
	}

	// 取padding top
	private static int getPaddingTop(byte[] bytes, Page g) {
		int j;
		if ((j = getTagIndex(bytes)) != -1) {
			return getStyleValue(22, j, g, 0);
		} else {
			return 0;
		}
	}

	// 取padding bottom
	private static int getPaddingBottom(byte[] bytes, Page g) {
		int j;
		if ((j = getTagIndex(bytes)) != -1) {
			return getStyleValue(24, j, g, 0);
		} else {
			return 0;
		}
	}

	// 取外部左边距
	private static int getOuterLeft(byte[] bytes, Page g, int i) {
		// The left inset is style 41, plus style 33 when attribute 37 is nonzero; paintDecoration
		// draws 37 as the left border style and 33 as its width.
		int j;
		if ((j = getTagIndex(bytes)) != -1)
			return getStyleValue(41, j, g, i)
					+ (g.encoder.attrValue(j, 37) == 0 ? 0 : getStyleValue(33, j, g,
							i));
		else
			return 0;
	}

	// 取外部右边距
	private static int getOuterRight(byte[] bytes, Page g, int i) {
		// The right inset is style 39, plus style 31 when attribute 35, the right border style in
		// paintDecoration, is nonzero.
		int j;
		if ((j = getTagIndex(bytes)) != -1)
			return getStyleValue(39, j, g, i)
					+ (g.encoder.attrValue(j, 35) == 0 ? 0 : getStyleValue(31, j, g,
							i));
		else
			return 0;
	}

	// 取边距板
	private static int getBorderHeight(byte[] bytes, Page g) {
		// Used as the top inset: style 38, plus style 30 when attribute 34, the top border style
		// in paintDecoration, is nonzero.
		int j;
		if ((j = getTagIndex(bytes)) != -1)
			return getStyleValue(38, j, g, 0)
					+ (g.encoder.attrValue(j, 34) == 0 ? 0 : getStyleValue(30, j, g,
							0));
		else
			return 0;
	}

	// 取style i属性的值
	public static int getStyleValue(int i, int j, Page g, int k) {
		// j is a style index and i an attribute. Type 16 values are converted by
		// PageEncoder.fontSize. Other values come from attrValueOr with k as its third argument
		// and are clamped to at least 0. No style gives 0.
		if (j != -1)
		{
			if (g.encoder.attrType(j, i) == 16)
				return PageEncoder.fontSize(g.encoder.attrValue(j, i));
			return Math.max(0, g.encoder.attrValueOr(j, i, k));
		} else
		{
			return 0;
		}
	}

	// 取元素类型，inline、block
	private static int getStyleKind(Object obj, Page g) {
		// Attribute 5 gives the kind. Without it, a box counts as 38 and a bare node as 37, which
		// are the kinds layout stacks vertically and flows inline.
		int i = -1;
		boolean isBox;
		int j;
		if ((j = getTagIndex((isBox = obj instanceof LayoutBox) ? ((LayoutBox) obj).data : (byte[]) obj)) != -1)
			i = g.encoder.attrValue(j, 5);
		if (i == -1)
			if (isBox)
				i = 38;
			else
				i = 37;
		return i;
	}

	// 取文字颜色
	private static int getStyleField4(int j, Page g) {
		// Returns attribute 4 of the style, or 0 without one; paintText and paintButton treat 0 as
		// no style color.
		return j != -1 ? g.encoder.attrValue(j, 4) : 0;
	}

	// 取背景颜色
	private static int getStyleField0(int j, Page g) {
		return j != -1 ? g.encoder.attrValue(j, 0) : 0;
	}

	// 取元素字体
	public static int getDisplayLength(byte[] bytes, Page g) {
		// Returns 0 for a null node or page; otherwise the node's font index.
		if (bytes == null || g == null)
			return 0;
		else
			return getLineWidth(g, getTagIndex(bytes));
	}

	// 取字体，未设置时取默认字体
	public static int getLineWidth(Page g, int i) {
		// Attribute 7 is the font index; -1, or no style, falls back to g.encoding.
		int j;
		if ((j = i == -1 ? (int) g.encoding : g.encoder.attrValue(i, 7)) == -1) {
			return g.encoding;
		} else {
			return j;
		}
	}

	// 取一行文字
	public static char[] getTextChars(byte[] bytes, Page g) {
		int i;
		// Text lives in g.strings at the index in keyTable field 0; the method returns null when
		// the field is absent.
		if ((i = indexOfField(bytes, Page.keyTable, 0)) == -1) {
			return null;
		} else {
			return (char[]) g.strings.elementAt(i);
		}
	}

	// 根据格式化抽取字符串
	public static final String getString(byte tb[], byte format[], int i) {
		StringBuffer stringbuffer = new StringBuffer();
		appendString(tb, format, i, stringbuffer);
		return stringbuffer.toString();
	}

	public static final void appendString(byte[] bytes, byte[] format, int i,
			StringBuffer stringbuffer) {
		// j points at a 2-byte length followed by the characters.
		int j = indexOfField(bytes, format, i);
		TextUtil.appendChars(bytes, j + 2, TextUtil.readLength(bytes, j), stringbuffer);
	}

	// 定位指定索引的字段
	public static int indexOfField(byte[] t, byte[] format, int i) {
		// Fields start after the 11-byte fixed header plus the variable header, whose length is
		// stored at byte 9. format lists each field's kind: 1 is a byte, 2 a signed short, 4 an
		// int, and 5 a length-prefixed block whose offset, not value, is returned. Other kinds
		// take no room. An index past the format gives -1.
		int j = Page.readShortAt(t, 9) + 11; // t[9]为头集合长度字段
		for (int k = 0; k < format.length; k++)
			switch (format[k]) {
			case 1: // '\001'
				if (k == i)
					return t[j];
				j++;
				break;

			case 2: // '\002'
				if (k == i)
					return (short) Page.readShortAt(t, j);
				j += 2;
				break;

			case 5: // '\005'
				if (k == i)
					return j;
				j += 2 + Page.readShortAt(t, j);
				break;
			
			case 4: 
				if (k == i)
					return Page.readIntAt(t, j);
				j += 4;
				break;

			default:
				break;
			}

		return -1;
	}

	// 设置指定索引的字段值
	public static void setField(byte[] t, byte[] format, int i, int j) {
		// Writes byte and short fields in place and steps over block fields by their length.
		// Nothing is written when i is past the format.
		int k = Page.readShortAt(t, 9) + 11;
		for (int l = 0; l < format.length; l++)
			switch (format[l]) {
			case 1: // '\001'
				if (l == i) {
					t[k] = (byte) j;
					return;
				}
				k++;
				break;

			case 2: // '\002'
				if (l == i) {
					Page.writeShortAt(t, k, (short) j);
					return;
				}
				k += 2;
				break;

			case 5: // '\005'
				k += TextUtil.readLength(t, k) + 2;
				break;

			default:
				break;
			}

	}

	// 根据索引定位特性，找不到返回-1
	public static int findAttribute(byte[] bytes, int i) {
		// Attributes run from byte 11 to the end of the variable header, each starting with an id
		// byte. Page.typeTable for that id gives the value's encoding: 1 one byte, 2 a short, 3
		// three unsigned bytes, 4 an int, and 5 a length-prefixed block whose offset is returned.
		// The scan stops after the matching attribute and returns -1 when it is absent.
		int k = Page.readShortAt(bytes, 9) + 11;
		int l = -1;
		int j = 11;
		while (j < k) {
			byte type;
			switch (Page.typeTable[type = bytes[j]]) {
			case 1: // '\001'
				if (bytes[j] == i)
					l = bytes[j + 1];
				j += 2;
				break;

			case 2: // '\002'
				if (bytes[j] == i)
					l = Page.readShortAt(bytes, j + 1);
				j += 3;
				break;

			case 3: // '\003'
				if (bytes[j] == i)
					l = ((bytes[j + 1] & 0xff) << 16)
							+ ((bytes[j + 2] & 0xff) << 8)
							+ (bytes[j + 3] & 0xff);
				j += 4;
				break;

			case 4: // '\004'
				if (bytes[j] == i)
					l = Page.readIntAt(bytes, j + 1);
				j += 5;
				break;

			case 5: // '\005'
				if (bytes[j] == i)
					l = j + 1;
				j += Page.readShortAt(bytes, j + 1) + 3;
				break;

			default:
				break;
			}
			if (type == i)
				break;
		}

		return l;
	}

	// 根据索引定位特性
	public static int getTagIndex(byte[] obj) {
		// Nodes shorter than 12 bytes have no attribute area. Attribute 0 is the style index used
		// by every style lookup.
		if (obj != null && obj.length >= 12)
			return findAttribute(obj, 0);
		return -1;
	}

	// 测量元素的最大宽度和最小宽度
	private static int[] measureElement(byte[] tb, Page g, int i, boolean flag) {
		// Returns {max width, min width, 0}, running resolveSize first when flag is set. For text,
		// the max is the full text width plus insets and spacing, and the min uses
		// TextUtil.charsHeight for the font. Other nodes use their stored width for both.
		int spacing = getLeftSpacing(tb, g, i) + getRightSpacing(tb, g, i);
		int w = spacing; // 最大宽度
		int mh = spacing; // 最小宽度
		
		if (flag)
			resolveSize(tb, i, g);
		if (tb[0] == 0) {
			int k = getOuterLeft(tb, g, i) + getOuterRight(tb, g, i)
					+ getLeftSpacing(tb, g, i) + getRightSpacing(tb, g, i);
			int l = getDisplayLength(tb, g);
			int textWidth = spacing + TextUtil.charsWidth(l, getTextChars(tb, g));
			int textMin = spacing + TextUtil.charsHeight(l);
			w = textWidth + k;
			mh = textMin + k;
		} else if (tb.length > 11) {
			w = spacing + getPackedHigh(tb, 5);
			mh = spacing + getPackedHigh(tb, 5);
		}
		return new int[] { w, mh, 0 };
	}

	// 测量子元素，获取最大宽度、最小宽度以及表格宽度
	private int[] measureChildren(LayoutBox tag, Page g, int i, boolean flag,
			boolean table) {
		// Returns {max, min, tableX}. Inline-kind children add up along the current run, while any
		// other kind, or a break, ends the run, and max keeps the widest run or block. min is the
		// largest child minimum, starting from this box's spacing and insets. Children are
		// measured against width_free, the offered width less those.
		int max_width = 0;
		int minTableX = 0;
		int max_block = getLeftSpacing(tag.data, g, i) + getRightSpacing(tag.data, g, i)
				+ (getOuterLeft(tag.data, g, i) + getOuterRight(tag.data, g, i));
		int min_width = max_block;
		int width_free = i - max_block;
		for (int j = 0; j < tag.childCount; j++) {
			byte[] tb = Page.nodeBytes(tag, j);
			boolean byte0isarray = (tag.children[j] instanceof LayoutBox);
			if (Page.isInlineType(tb[0])) {
				int[] ai;
				if (byte0isarray) {
					if (tb[0] == 25
							&& indexOfField(tb, Page.flagMask, 1) == 1) {
						continue;
					}
					ai = measureChildren((LayoutBox) tag.children[j], g, width_free, flag, table);
				} else {
					ai = measureElement((byte[]) tag.children[j], g, width_free, flag);
				}
				// tableX comes from the last inline child measured. For a type 19 child in table
				// mode, it is the sum of that table's column max widths plus its insets and
				// spacing.
				minTableX = ai[2];
				int k1 = getStyleKind(tag.children[j], g);
				if (k1 != 37 && k1 != 41 && k1 != 50) {
					if (tb[0] == 19 && table) {
						LayoutBox grid = (LayoutBox) tag.children[j];
						int[][] summary = (int[][]) grid.collectGridCells(g, width_free)[1];
						int sum = 0;
						for (int k2 = 0; k2 < summary.length; k2++)
							sum += summary[k2][0];

						minTableX = sum + getOuterLeft(grid.data, g, width_free)
								+ getOuterRight(grid.data, g, width_free)
								+ getLeftSpacing(grid.data, g, width_free)
								+ getRightSpacing(grid.data, g, width_free);
					}
					
					// A block child is compared with the run accumulated before it, then the run
					// restarts. Example, without spacing: inline widths 30 and 40, then a block of
					// 50, give max(70, 50) = 70.
					max_width = Math.max(max_width, Math.max(max_block, ai[0]));
					max_block = 0;
				} else if (tb[0] == 2) { // 换行
					max_width = Math.max(max_width, max_block);
					max_block = 0;
				} else {
					max_block += ai[0];
				}

				min_width = Math.max(min_width, ai[1]);
			}
		}

		return new int[] { Math.max(max_width, max_block), min_width, minTableX };
	}

	// 画焦点元素的外框和阴影
	static void paintLines(GraphicsContext g, Page c, Vector vec, int max_width) {
		// Draws one outline around the union of the rectangles in vec, a shadow fill, and a hint
		// label for a single wide image. Each rectangle is grown left and up by inset (2 for one
		// rectangle, 3 for several), or clamped at 0 near the top-left.
		int[] ai = new int[4];
		Vector edges = new Vector();
		int minTop = Integer.MAX_VALUE;
		int showHint = 0;
		int shadowMin = 2 + (TextUtil.fontHeight(c.encoding) << 1);
		int size = vec.size();
		int inset;
		if (size == 1)
			inset = 2;
		else
			inset = 3;
			
		int i = 0;
		while (i < size) {
			byte pBytes[] = (byte[]) vec.elementAt(i);
			
			// nodeBounds fills the on-screen origin; the width comes from max_width when positive,
			// else from the node.
			c.nodeBounds(c.cursorNode, pBytes, ai);
			
			ai[2] = max_width > 0 ? max_width : getScaledWidth(pBytes, c);
			ai[3] = getScaledHeight(pBytes, c);
			// The hint is shown only for a lone type 3 node wider than AppContext.sizeLimit whose
			// resource bytes are loaded.
			if (pBytes[0] == 3 && ai[2] > AppContext.sizeLimit && size == 1) {
				int l1 = indexOfField(pBytes, pBytes[0] == 3 ? Page.altTable : Page.fallbackTable, 0);
				showHint = c.valueBytes != null && c.valueBytes.size() > l1
						&& c.valueBytes.elementAt(l1) != null ? 1 : 0;
			}
			// Form nodes only move one pixel up and to the left.
			if(Page.isFormType(pBytes[0]))
			{
				ai[0]--;
				ai[1]--;
			}else
			{
				if(ai[0] >= inset)
				{
					ai[0] -= inset;
					ai[2] += (inset << 1) - 2;
				} else
				{
					ai[2] += 2 * ai[0] - 2;
					ai[0] = 0;
				}
				if(ai[1] >= inset)
				{
					ai[1] -= inset;
					ai[3] += (inset << 1) - 2;
				} else
				{
					ai[3] += 2 * ai[1] - 2;
					ai[1] = 0;
				}
				// The right edge is kept inside the view.
				if(ai[0] + ai[2] > c.viewLeft + c.viewWidth - inset)
					ai[2] = c.viewLeft + c.viewWidth - inset - ai[0];
			}
			
			minTop = Math.min(minTop, ai[1]);
			int j = ai[0];
			int k = ai[0] + ai[2];
			int k1 = 0;
			// edges is kept sorted by x as 5-value records {x, top, bottom, +1 or -1, shadow}; +1
			// opens a rectangle at its left edge and -1 closes it at its right. Shadow is nonzero
			// only for rectangles wider than 40 and taller than shadowMin.
			while (true) {
				int l = 2147483646;
				if (k1 < edges.size())
					l = ((Integer) edges.elementAt(k1)).intValue();
				if (l >= j) {
					edges.insertElementAt(new Integer(j), k1++);
					edges.insertElementAt(new Integer(ai[1]), k1++);
					edges.insertElementAt(new Integer(ai[1] + ai[3]), k1++);
					edges.insertElementAt(new Integer(1), k1++);
					edges.insertElementAt(new Integer(ai[2] > 40 && ai[3] > shadowMin ? 1 : 0), k1++);
					j = Integer.MAX_VALUE;
				}
				if (l > k) {
					edges.insertElementAt(new Integer(ai[2] > 40 && ai[3] > shadowMin ? -1 : 0), k1);
					edges.insertElementAt(new Integer(-1), k1);
					edges.insertElementAt(new Integer(ai[1] + ai[3]), k1);
					edges.insertElementAt(new Integer(ai[1]), k1);
					edges.insertElementAt(new Integer(k), k1);
					i++;
					break;
				}
				k1 += 5;
			}
		}

		int l2 = minTop;
		int next;
		// Sweeps down through every distinct top and bottom. For each band edge minTop, records
		// are walked in x order, grouping those within one pixel. above and below count the
		// rectangles covering just above and just below minTop.
		for (; minTop != Integer.MAX_VALUE; minTop = next) {
			next = Integer.MAX_VALUE;
			int l3 = 0;
			int above = 0;
			int below = 0;
			int shadowAbove = 0;
			int shadowNext = 0;
			int k5 = 0;
			while (k5 < edges.size()) {
				int prevAbove = above;
				int prevBelow = below;
				int p = ((Integer) edges.elementAt(k5)).intValue() + 1;
				shadowAbove += shadowNext;
				shadowNext = 0;
				do {
					k5++;
					int j3 = ((Integer) edges.elementAt(k5++)).intValue();
					int k3 = ((Integer) edges.elementAt(k5++)).intValue();
					int l5 = ((Integer) edges.elementAt(k5++)).intValue();
					int i6 = ((Integer) edges.elementAt(k5++)).intValue();
					if (j3 > minTop)
						next = Math.min(next, j3);
					if (k3 > minTop)
						next = Math.min(next, k3);
					if (j3 < minTop && k3 >= minTop) {
						above += l5;
						shadowNext += i6;
					}
					if (j3 <= minTop && k3 > minTop)
						below += l5;
				} while (k5 < edges.size()
						&& ((Integer) edges.elementAt(k5)).intValue() <= p);
				p--;
				// Where covered x ends without shadow above, a tile image fills from the previous
				// band edge. The tile is built once from a 16x16 solid square, cached in
				// images[15], and skipped while text input is enabled.
				if (shadowAbove == 0 && prevAbove > 0) {

					Image image = null;
					if (DevicePlatform.lacksCapability15()
							&& (image = AppContext.current().images[15]) == null) {
						Image s3 = Image.createImage(16, 16);
						Graphics f1 = s3.getGraphics();
						f1.setColor(AppSettings.settingsValues[21]);
						f1.fillRect(0, 0, s3.getWidth(), s3.getHeight());
						image = TextUtil.tileImage(20, s3);
						AppContext.current().images[15] = image;

					}
					if (image != null && !TextInput.get().isEnabled()) {
						g.pushClip();
						g.setClipRect(l3 + 1, l2 + 1, p - l3, minTop - l2);
						for (int l6 = l2; l6 <= minTop; l6 += image.getHeight()) {
							for (int k6 = l3; k6 <= p; k6 += image
									.getWidth()) {
								g.drawImage2(image, k6, l6, 20);
							}

						}

						g.popClip();
					}
				}
				g.setColor(AppSettings.settingsValues[25]);
				// A vertical segment is drawn where coverage above starts or stops. A horizontal
				// one is drawn where coverage above and below differ, which traces the union's
				// outline.
				if ((prevAbove == 0) != (above == 0))
					g.fillRect(p, l2 + 1, 2, minTop - l2);
				if ((prevAbove == 0) != (prevBelow == 0))
					g.fillRect(l3 + 1, minTop, p - l3, 2);
				l3 = p;
			}
			l2 = minTop;
		}
		// The hint draws string 124 over a filled box at the top-left of the last rectangle, only
		// on page type 2 and without flag 3.
		if (showHint != 0 && !c.hasFlag(3) && c.pageType == 2) {
			g.pushClip();
			g.setClipRect(ai[0], ai[1], ai[2], ai[3]);
			String s = StringTable.get(124);
			g.setColor(AppSettings.settingsValues[298]);
			g.fillRect(ai[0] + 3, ai[1] + 3,
					TextUtil.stringWidth(0, s) + 2,
					TextUtil.fontHeight(0) + 4);

			g.setColor(16777215);
			g.setFontIndex(TextUtil.styleOf(0, 8));
			g.drawString(s, ai[0] + 4, ai[1] + 4, 20);
			g.popClip();
		}
	}

	// 绘制布局盒及其子元素
	public final void paint(GraphicsContext g, Page c, int clipX1, int clipY1,
			int clipX2, int clipY2, int clipW1) {
		try {
			// Coordinates are relative to the parent box. Zero-size boxes, and type 25 boxes with
			// bit 1 of flagMask field 1 set, draw nothing.
			int w = getX(data);
			int h = getY(data);
			int width = getWidth(data);
			int height = getHeight(data);
			int dx = w;
			int dy = h;
			if (width == 0 || height == 0)
				return;

			if (data[0] == 25
					&& (indexOfField(data, Page.flagMask, 1) & 1) != 0) {
				return;
			}

			// 主动检查相交，提高画面效率
			if (TextUtil.overlaps(w, h, width, height, clipX1, clipY1, clipX2, clipY2)) {
				// Type 51 boxes are drawn by CardWindow.paintFrame instead of the generic
				// decoration.
				if (data[0] == 51) {
					CardWindow.paintFrame(g, data);
				} else {
					paintDecoration(g, data, c, clipW1);
				}

				// When scaled, the translation uses the scaled on-screen origin instead of the
				// stored offset, and a root box is not translated.
				if (c.isScrolled()) {
					int p1[] = new int[2];
					if (parent == null) {
						c.nodeBounds(this, data, p1);
						dx = 0;
						dy = 0;
					} else {
						Page.computeBounds(parent.parent, parent, data, p1);
						dx = c.originX + c.scale(p1[0] - c.originX);
						dy = c.originY + c.scaleHeight(p1[1] - c.originY);
					}
				}

				// 转移画面原点，整个场景动了
				g.translate(dx, dy);
				// The clip origin is moved into this box's coordinates for its children; clipX2
				// and clipY2 are passed on unchanged.
				int localX = clipX1 - w;
				int localY = clipY1 - h;
				
				for (int j1 = 0; j1 < childCount; j1++) {
					if (children[j1] instanceof byte[]) {
						byte iBytes[] = (byte[]) children[j1];
						
						// Types 14 and 15 set and clear c.inputMode while children are walked in
						// order. Type 14 loads a mode from nameTable field 3, shifts it up one bit
						// and sets bit 1, and paintText reads it for the text that follows. Type
						// 15 resets it to 0.
						if (iBytes[0] == 14) {
							byte byte0;
							if ((byte0 = (byte) indexOfField(iBytes, Page.nameTable, 3)) != -1)
								c.inputMode = byte0;
							c.inputMode = (byte) TextUtil.setFlag(c.inputMode <<= 1, 1);
						} else if (iBytes[0] == 15)
							c.inputMode = 0;
						if (Page.isDrawable(iBytes[0])) {
							int k1 = getX(iBytes);
							int l1 = getY(iBytes);
							int i2 = getWidth(iBytes);
							int k2 = getHeight(iBytes);
							// Text nodes are always passed on, because paintText tests each of its
							// pieces against the clip. Other nodes are drawn only when loaded and
							// overlapping the clip.
							if (c.isLoaded() && (iBytes[0] == 0 || TextUtil.overlaps(k1, l1, i2, k2, localX, localY, clipX2, clipY2)))
							{
								if (!c.isPopup())
									paintDecoration(g, iBytes, c, clipW1);
								switch (iBytes[0]) {
								case 0:
									paintText(g, iBytes, c, localX, localY, clipX2, clipY2, clipW1);
									break;

								case 3:
									paintImage(g, iBytes, c, clipW1);
									break;

								case 4: {
									// Types 4 and 5 pick between two icons by whether the first
									// character of their value is '1', and draw only when not
									// scaled.
									Image image = AppSettings.loadIcon(FormUtil.fetchChars(c.lines, iBytes)[0] == '1' ? 18 : 17);
									int ix = getScaledX(iBytes, c);
									int iy = getScaledY(iBytes, c);
									if (!c.isScrolled())
										g.drawImage2(image, ix, iy, 0);
									break;
								}

								case 5: {
									Image image = AppSettings.loadIcon(FormUtil.fetchChars(c.lines, iBytes)[0] == '1' ? 16 : 15);
									int ix = getScaledX(iBytes, c);
									int iy = getScaledY(iBytes, c);
									if (!c.isScrolled())
										g.drawImage2(image, ix, iy, 0);
									break;
								}

								case 6:
									paintRule(g, iBytes, c);
									break;

								case 7: {
									// 文本输入框
									g.pushState();
									int ix = getScaledX(iBytes, c);
									int iy = getScaledY(iBytes, c);
									int iw = getScaledWidth(iBytes, c);
									int ih = getScaledHeight(iBytes, c);
									int inputTag = getTagIndex(iBytes);
									g.pushClip();
									g.setClipRect(ix, iy, iw, ih);
									boolean scrolled = c.isScrolled();
									int font = getLineWidth(c, inputTag);
									int lineMode = indexOfField(iBytes, Page.emptyTable, 1);
									int inputType = indexOfField(iBytes, Page.emptyTable, 2);
									char[] value = FormUtil.fetchChars(c.lines, iBytes);
									int placeholder = 0;
									// An empty value falls back to the emptyTable field 3 text,
									// drawn in another color. inputType 3 with a real value shows
									// a fixed mask string, lineMode 1 truncates with an ellipsis,
									// and lineMode 2 wraps.
									if (value == null || value.length <= 0) {
										value = TextUtil.readString(iBytes, indexOfField(iBytes, Page.emptyTable, 3)).toCharArray();
										placeholder = 1;
									}
									g.setColor(AppSettings.settingsValues[147]);
									g.fillRect(ix + 1, iy + 1, iw - 2, ih - 2);
									if (!scrolled && value != null && value.length > 0) {
										g.setColor(AppSettings.settingsValues[placeholder != 0 ? 367 : 146]);
										g.setFontIndex(font);
										int textX = ix + 5;
										int textW = iw - 10;
										if (inputType == 3 && placeholder == 0) {
											g.drawAlignedString("*********", textX, iy, textW, ih, 1, 2);
										} else if (lineMode == 1) {
											g.drawTruncatedString(new String(value), textX, iy, textW, ih, 1, 2, "...", true, 0);
										} else if (lineMode == 2) {
											g.drawWrappedChars(value, textX, iy + 2, textW, ih);
										}
									}
									g.popClip();
									g.setColor(AppSettings.settingsValues[148]);
									g.drawOutline(ix, iy, iw, ih);
									g.popState();
									break;
								}

								case 9: {
									// 下拉选择框
									g.pushState();
									g.setColor(0);
									boolean scrolled = c.isScrolled();
									int selectTag = getTagIndex(iBytes);
									int sx = getX(iBytes);
									int sy = getY(iBytes);
									int sw = getWidth(iBytes);
									int sh = getHeight(iBytes);
									int[] colors = AppSettings.settingsValues;
									int margin = 5;
									int right = sx + sw;
									int bottom = sy + sh;
									int arrowLeft = right - 20;
									int buttonX = arrowLeft + 1;
									int buttonY = sy + 1;
									int buttonW = 18;
									int buttonH = sh - 2;
									int frameW = 17;
									int frameH = sh - 3;
									// The arrow is centered in the 20-pixel strip at the right
									// edge. Under scaling, all geometry is scaled, and the arrow
									// and text are left out.
									int arrowX = arrowLeft + (right - arrowLeft >> 1);
									int arrowY = sy + (bottom - sy >> 1);
									arrowX--;
									arrowY += 3;
									if (scrolled) {
										sx = c.scaleHeight(sx);
										sy = c.scaleHeight(sy);
										sw = c.scaleHeight(sw);
										sh = c.scaleHeight(sh);
										arrowLeft = c.scaleHeight(arrowLeft);
										margin = c.scaleHeight(5);
										buttonX = c.scaleHeight(buttonX);
										buttonY = c.scaleHeight(buttonY);
										buttonW = c.scaleHeight(18);
										buttonH = c.scaleHeight(buttonH);
										frameW = c.scaleHeight(17);
										frameH = c.scaleHeight(frameH);
										arrowX = c.scaleHeight(arrowX);
										arrowY = c.scaleHeight(arrowY);
									}
									g.setColor(colors[226]);
									g.fillRect(sx + 1, sy + 1, sw - 2, sh - 2);
									g.setColor(colors[227]);
									g.drawOutline(sx, sy, sw, sh);
									g.drawLine(arrowLeft, sy, arrowLeft, sy + sh - 1);
									g.drawGradient(colors, buttonX, buttonY, buttonW, buttonH, true, 228, 4);
									g.setColor(colors[232]);
									g.drawRect(buttonX, buttonY, frameW, frameH);
									if (!scrolled) {
										g.setColor(colors[235]);
										g.drawLine(arrowX - 4, arrowY - 4, arrowX, arrowY);
										g.drawLine(arrowX + 1 + 4, arrowY - 4, arrowX + 1, arrowY);
										g.setColor(colors[233]);
										g.drawLine(arrowX - 4, arrowY - 5, arrowX, arrowY - 1);
										g.drawLine(arrowX + 1 + 4, arrowY - 5, arrowX + 1, arrowY - 1);
										g.drawLine(arrowX - 3, arrowY - 5, arrowX, arrowY - 2);
										g.drawLine(arrowX + 1 + 3, arrowY - 5, arrowX + 1, arrowY - 2);
										g.drawLine(arrowX - 3, arrowY - 6, arrowX, arrowY - 3);
										g.drawLine(arrowX + 1 + 3, arrowY - 6, arrowX + 1, arrowY - 3);
									}
									// The text shown is joined from the option values found by
									// nodeIndex.
									Vector options = c.nodeIndex.childrenOf(iBytes);
									String s = c.nodeIndex.joinValues(c.lines, options, iBytes);
									if (!scrolled && s != null && s.length() > 0) {
										int font = getLineWidth(c, selectTag);
										g.setColor(colors[234]);
										g.setFontIndex(font);
										g.drawTruncatedString(s, sx + margin, sy, arrowLeft - sx - (margin << 1), sh, 1, 2, "...", true, 0);
									}
									g.popState();
									break;
								}

								case 12: // '\f'
									paintRuleLine(g, iBytes);
									break;

								case 13:
									paintButton(g, iBytes, c, clipW1);
									break;

								case 17: // '\021'
									paintImage(g, iBytes, c, clipW1);
									break;

								case 22: // '\026'
									paintFill(g, iBytes, c);
									break;

								case 28: // '\034'
									paintFrame(g, iBytes);
									break;

								case 31: // '\037'
									paintBoxTop(g, iBytes);
									break;

								default:
									CardWindow.paintItem(g, iBytes, c);
									break;
								}
							}
						}
					} else {
						((LayoutBox) children[j1]).paint(g, c, localX, localY,
								clipX2, clipY2, clipW1);
					}
				}
				g.translate(-dx, -dy);
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	// 画文件选择框
	private static void paintRule(GraphicsContext g, byte[] bytes, Page g1) {
		int x = getScaledX(bytes, g1);
		int y = getScaledY(bytes, g1);
		int w = getScaledWidth(bytes, g1);
		int h = getScaledHeight(bytes, g1);
		byte cWidth = g1.encoding;
		String s = new String(FormUtil.fetchChars(g1.lines, bytes));
		boolean isScrolled = g1.isScrolled();
		g.pushState();
		try {
			// The button on the right is as wide as string 85 plus 4; the value or label fills the
			// rest.
			String s1 = StringTable.get(85);
			int p = TextUtil.stringWidth(cWidth, s1) + 4;
			if (isScrolled)
				p = g1.scaleY(p);
			int clr[] = AppSettings.settingsValues;
			int p1;
			int p2 = (p1 = x + w - p) - 1;

			g.setColor(clr[133]);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);

			g.setColor(clr[134]);
			g.drawOutline(x, y, w, h);
			g.drawLine(p1 - 1, y, p1 - 1, y + h - 1);

			if (!isScrolled) {
				// An empty value shows the labelTable field 2 text. A value with the photo prefix
				// whose index (between the prefix and ".png") has a pending line is shown from its
				// ninth character; otherwise its stored characters are cleared and nothing is
				// shown. A value starting with the navigator's default scheme shows the label.
				if (TextUtil.isEmpty(s))
					s = getString(bytes, Page.labelTable, 2);
				else if (s.startsWith("photo://UC_Photo_"))
				{
					int nodeIndex = Integer.parseInt(s.substring("photo://UC_Photo_".length(), s.indexOf(".png")));
					if (g1.pendingLines != null
							&& g1.pendingLines.elementAt(nodeIndex) != null) {
						s = s.substring(8);
					} else {
						short id = (short) FormUtil.keyOf(bytes);
						g1.nodeIndex.setChars((int) id, (char[]) null);
						s = null;
					}
				} else if (s.startsWith(NaviManager.defaultScheme)) {
					s = getString(bytes, Page.labelTable, 2);
				}
				if (TextUtil.hasText(s)) {
					g.setColor(clr[140]);
					g.drawAlignedString(s, x + 1, y, p2 - x - 1, h, 1, 2);
				}
			}

			int i = indexOfField(bytes, Page.labelTable, 1);
			int j = indexOfField(bytes, Page.labelTable, 0);
			
			g.drawGradient(clr, p1, y + 1, p - 2, h - 2, true, 135, 4);
			
			g.setColor(clr[139]);
			g.drawRect(p1, y + 1, p - 2, h - 3);
			// When labelTable field 1 is 0 and field 0 is 16, icon 19 replaces the button text.
			if (i == 0 && j == 16) {
				Image image;
				if ((image = AppSettings.loadIcon(19)) != null)
					g.drawImage2(image, p1 + (p >> 1), y + (h >> 1), 3);
			} else {
				g.setColor(clr[140]);
				g.drawAlignedString(s1, p1, y, p, h, 2, 2);
			}
		} catch (Exception e) {
			// The finally block still pops the state on this path.
			return;
		} finally {
			g.popState();
		}
	}
	
	private void paintImage(GraphicsContext g, byte[] bytes, Page g1, int clipW) {
		// In mode one on a normal page, type 3 nodes with flag 4 in altTable field 2 are not
		// drawn.
		if (AppSettings.isModeOne() && g1.isNormalPage() && bytes[0] == 3
				&& TextUtil.hasFlag(indexOfField(bytes, Page.altTable, 2), 4))
			return;
		
		g.pushState();
		int x = getScaledX(bytes, g1);
		int y = getScaledY(bytes, g1);
		int w = getScaledWidth(bytes, g1);
		int h = getScaledHeight(bytes, g1);
		boolean isScrolled = g1.isScrolled();
		int tag = getTagIndex(bytes);

		Image image = null;
		boolean lowPriority[] = new boolean[1];
		boolean exactSize = false;
		
		int index = indexOfField(bytes, bytes[0] == 3 ? Page.altTable : Page.fallbackTable, 0);
		
		int style_w = 0, style_h = 0;
		boolean tag_size = false;
		
		// In popups, a style width and height (42, 43) that are both positive replace the node
		// size for loading.
		if(g1.isPopup())
		{
			if(tag != -1)
			{
				style_w = getStyleValue(42, tag, g1, 0);
				style_h = getStyleValue(43, tag, g1, 0);
			}
			if(style_w > 0 && style_h > 0) {
				tag_size = true;				
				if (g1.isScrolled()) {
					style_w = Math.max(g1.scaleY(style_w), 1);
					style_h = Math.max(g1.scaleY(style_h), 1);
				}
			}
		}
		// Loading happens only while lastDirection is 0; clipW flag 2 selects load flag 1,
		// otherwise 2. The key ties together the bytes, the index and the target size. params
		// reach loadImage only with a style size or under scaling, and exactSize is set when the
		// image already matches the node size.
		if (index >= 0 && g1.valueBytes != null && index < g1.valueBytes.size() && g1.lastDirection == 0) {
			try {
				int flag = TextUtil.hasFlag(clipW, 2) ? 1 : 2;
				int params[] = {(tag_size ? style_w : w), (tag_size ? style_h : h)};
				Long key = g1.valueBytes.elementAt(index) != null
						? TextUtil.makeKey((byte[]) g1.valueBytes.elementAt(index), index, params[0], params[1]) : null;

				if ((image = AppContext.current().loadImage(g1, this, indexOfChild(bytes), index,
						!tag_size && !isScrolled ? null : params, key, flag, lowPriority)) != null
						&& image.getHeight() == h && image.getWidth() == w)
					exactSize = true;
			} catch (Exception e) {
			}
		}

		if (image != null && w > 0 && h > 0 && image != TextUtil.emptyImage && g1.isPopup()) {
			Image pimg = image;
			int by = y;
			int bx = x;
			g.pushClip();
			g.setClipRect(bx, by, w, h);
			int iw = pimg.getWidth();
			int ih = pimg.getHeight();
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			// Images under 625 pixels that would need over 500 copies are first tiled into a strip
			// four times longer along the wider direction. Example: a 5x5 image in a 240x100 clip
			// needs 960 copies, and 240/5 > 100/5 gives a 20x5 strip. If that image cannot be
			// created, the original is tiled.
			if (clipWidth * clipHeight / (iw * ih) > 500
					&& iw * ih < 625) {
				int i3 = iw;
				int i5 = ih;
				if (clipWidth / iw > clipHeight / ih)
					i3 = iw << 2;
				else
					i5 = ih << 2;
				try {
					Image image3 = Image.createImage(i3, i5);
					Graphics f2 = image3.getGraphics();
					for (int j4 = 0; j4 < i3; j4 += iw) {
						for (int i7 = 0; i7 < i5; i7 += ih) {
							f2.drawImage(pimg, j4, i7, 20);
						}
					}
					pimg = image3;
					iw = i3;
					ih = i5;
				} catch (Throwable e) {}
			}
			// An image at least as large as the box is drawn once; otherwise copies overlapping
			// the clip are tiled from the top-left.
			if (iw >= w && ih >= h)
				g.drawImage2(pimg, bx, by, 20);
			else {
				for (int i = by; i < by + h; i += ih) {
					for (int j = bx; j < bx + w; j += iw) {
						if (TextUtil.overlaps(clipX, clipY, clipWidth, clipHeight, j, i, iw, ih))
							g.drawImage2(pimg, j, i, 20);
					}
				}
			}
			g.popClip();
			if (DevicePlatform.lacksCapability15() && AppSettings.isModeOne())
				paintFocusOutline(g, bx, by, w, h);
		} else if (image != null && w > 0 && h > 0 && image != TextUtil.emptyImage && exactSize) {
			g.drawImage2(image, x, y, 20);
			if (DevicePlatform.lacksCapability15() && AppSettings.isModeOne())
				paintFocusOutline(g, x, y, w, h);
		} else if (w > 0 && h > 0) {
			// The placeholder needs nameBytes at the index: an outline, one of two icons and the
			// alternate text. Scaled or low-priority loads get a plain fill instead.
			int p = AppSettings.settingsValues[299];
			int p1 = AppSettings.settingsValues[300];
			if (!isScrolled && !lowPriority[0]) {
				if (g1.nameBytes.elementAt(index) != null) {
					Image q1 = AppSettings.loadIcon(!TextUtil.hasFlag(g1.options, 32)
							&& AppSettings.loadMode != 0 ? 21 : 20);
					g.setColor(p);
					g.drawOutline(x, y, w, h);
					g.pushClip();
					g.setClipRect(x + 1, y + 1, w - 1, h - 1);
					g.drawImage2(q1, x + 1, y + 1, 20);
					String s1 = null;
					try {
						if (bytes[0] == 3) {
							s1 = TextUtil.readString(bytes, indexOfField(bytes, Page.altTable, 1));
						} else if (bytes[0] == 17) {
							s1 = TextUtil.readString(bytes, indexOfField(bytes, Page.fallbackTable, 1));
						}
					} catch (Exception e) {}
					if (TextUtil.hasText(s1)) {
						g.setColor(p1);
						g.setFontIndex(0);
						g.drawAlignedString(s1, x + 2 + q1.getWidth(), y + 1, w - 3, h - 2, 1, 1);
					}

					g.popClip();
				}
			} else {
				g.setColor(AppSettings.settingsValues[301]);
				g.fillRect(x, y, w, h);
			}
		}
		g.popState();
	}
	
	private static void paintFocusOutline(GraphicsContext g, int x, int y,
			int w, int h) {
		// Covers the rectangle with a tile image built once from a 16x16 black square through
		// TextUtil.tileImage, cached in images[19], and drawn every 16 pixels.
		AppContext app = AppContext.current();
		int tilesize = 16;
		if (app.images[19] == null) {
			Image tileimg = Image.createImage(tilesize, tilesize);
			Graphics f1 = tileimg.getGraphics();
			f1.setColor(0);
			f1.fillRect(0, 0, tilesize, tilesize);
			app.images[19] = TextUtil.tileImage(140, tileimg);
		}
		g.pushClip();
		g.setClipRect(x, y, w, h);
		int bound_y = y + h;
		int bound_x = x + w;

		for (int j = y; j < bound_y; j += tilesize) {
			for (int i = x; i < bound_x; i += tilesize) {
				g.drawImage2(app.images[19], i, j, 20);
			}
		}
		g.popClip();
	}

	// 画文字
	private void paintText(GraphicsContext g, byte[] bytes, Page g1, int x, int y, int clipW1, int clipH1, int clipW2) {
		g.pushState();
		char cs[] = getTextChars(bytes, g1);
		int index = indexOfField(bytes, Page.keyTable, 1);
		int tag = getTagIndex(bytes);
		int text_color = getStyleField4(tag, g1);
		int bg_color = getStyleField0(tag, g1);
		// With inputMode bit 1 set, the mode above that bit picks the text color: 1 and 2 use
		// fixed colors, and any other value uses the style color or setting 142. Otherwise, a
		// missing style color, or mode one, uses setting 141.
		if(TextUtil.hasFlag(g1.inputMode, 1))
		{
			byte type = (byte) (g1.inputMode >> 1);
			// input selected
			if(type == 1)
				text_color = AppSettings.isModeOne() ? 5242960 : 8388736;
			else if(type == 2)	
				text_color = 46594;
			else
				if(text_color == 0 || AppSettings.isModeOne())
					text_color = AppSettings.settingsValues[142];
			
		}
		// input not selected
		else if(text_color == 0 || AppSettings.isModeOne())
			text_color = AppSettings.settingsValues[141];
		
		int font = getLineWidth(g1, tag);
		g.setFontIndex(font);
		
		// Attribute 17 selects the decoration line drawn by paintUnderline.
		int warp = tag != -1 && g1.encoder != null ? g1.encoder.attrValue(tag, 17) : 0;
		
		int paddingLeft = getStyleValue(41, tag, g1, 0);
		int paddingRight = getStyleValue(39, tag, g1, 0);
		int stext_bg_clr;
		int selected_text_color;
		if (AppSettings.isModeOne()) {
			stext_bg_clr = 405590;
			selected_text_color = 1797306;
		} else {
			stext_bg_clr = 11388159;
			selected_text_color = 674484;
		}
		// Without a piece array in g.tables, the node was laid out as one run, and its own bytes
		// give the box.
		byte[][] select_text = index == -1 ? null : (byte[][]) g1.tables
				.elementAt(index);
		boolean isPopup = g1.isScrolled();
		if (select_text == null) // 单行文字
		{
			int x1 = getPackedHigh(bytes, 1) + paddingLeft;
			int y1 = getPackedLow(bytes, 1);
			int w1 = getPackedHigh(bytes, 5) - paddingRight - paddingRight;
			int h1 = getPackedLow(bytes, 5);

			if (TextUtil.overlaps(x1, y1, w1, h1, x, y, clipW1, clipH1)) {
				if (isPopup) {
					paintLabelBox(g, g1.scaleHeight(x1), g1.scaleHeight(y1), g1.scaleHeight(w1), g1.scaleHeight(h1), text_color);
				} else {
					if (bg_color != 0 && !AppSettings.isModeOne()) {
						g.setColor(bg_color);
						g.fillRect(x1 - paddingLeft, y1, w1 + paddingRight + paddingRight, h1);
					}

					paintBackgroundImage(g, bytes, g1, x1 - paddingLeft, y1, w1 + paddingRight
									+ paddingRight, h1, clipW2);
					
					// A selection splits the run into before, selected and after parts at the
					// character range from SelectionController, each measured with rangeWidth. The
					// selected part gets its own background and color.
					if (SelectionController.getInstance().containsRun(bytes)) {
						int[] range = SelectionController.getInstance().getRunBounds(bytes);
						int x2 = TextUtil.rangeWidth(font, cs, 0, range[0]);
						int j1 = TextUtil.rangeWidth(font, cs, range[0], range[1] - range[0]);
						int k2 = w1 - x2 - j1;
						g.setColor(text_color);
						g.drawChars(cs, 0, range[0], x1, y1);
						paintUnderline(g, x1, y1, x2, h1, warp);
						int m2 = x1 + x2;
						g.setColor(stext_bg_clr);
						g.fillRect(m2, y1, j1, h1);
						g.setColor(selected_text_color);
						g.drawChars(cs, range[0], range[1] - range[0], m2, y1);
						paintUnderline(g, m2, y1, j1, h1, warp);
						int k3 = m2 + j1;
						g.setColor(text_color);
						g.drawChars(cs, range[1], cs.length - range[1], k3, y1);
						paintUnderline(g, k3, y1, k2, h1, warp);
					} else {
						g.setColor(text_color);
						g.drawChars(cs, 0, cs.length, x1, y1);
						paintUnderline(g, x1, y1, w1, h1, warp);
					}
				}
			}
			
		} else
		{
			// l2 is the start offset of the current piece and j3 its end, read from byte 9 where
			// layout stored it, so each piece draws characters l2 up to j3.
			int l2 = 0;
			for (int m1 = 0; m1 < select_text.length; m1++)
			{
				// parse multi-label
				byte slabel[] = select_text[m1];
				int j3 = Page.readShortAt(slabel, 9);
				int i3 = getScaledX(slabel, g1) + (isPopup ? 0 : paddingLeft);
				int j3x = getScaledY(slabel, g1);
				int l3 = getScaledWidth(slabel, g1) - (isPopup ? 0 : paddingRight + paddingLeft);
				int i4 = getScaledHeight(slabel, g1);
				
				if (TextUtil.overlaps(i3, j3x, l3, i4, x, y, clipW1, clipH1))
				{
					if (isPopup) {
						paintLabelBox(g, i3, j3x, l3, i4, text_color);
					} else {
						if (bg_color != 0 && !AppSettings.isModeOne()) {
							g.setColor(bg_color);
							g.fillRect(i3 - paddingLeft, j3x, l3 + paddingRight + paddingRight, i4);
						}
						
						paintBackgroundImage(g, bytes, g1, i3 - paddingLeft, j3x, l3 + paddingRight
										+ paddingRight, i4, clipW2);
						
						if (SelectionController.getInstance().containsRun(bytes)) {
							int[] range = SelectionController.getInstance().getRunBounds(bytes);
							// Pieces overlapping the selection range are split like a single run;
							// the others are drawn whole.
							if (l2 <= range[1] && j3 >= range[0]) {
								int l2x = Math.max(l2, range[0]);
								
								int i3x = Math.min(range[1], j3);
								
								int j4 = TextUtil.rangeWidth(font, cs, l2, l2x - l2);
								int k4 = TextUtil.rangeWidth(font, cs, l2x, i3x - l2x);
								int l4 = l3 - j4 - k4;
								
								g.setColor(text_color);
								g.drawChars(cs, l2, l2x - l2, i3, j3x);

								paintUnderline(g, i3, j3x, l3, i4, warp);
								paintUnderline(g, i3, j3x, j4, i4, warp);
								int l4x = i3 + j4;
								g.setColor(stext_bg_clr);
								g.fillRect(l4x, j3x, k4, i4);
								g.setColor(selected_text_color);
								g.drawChars(cs, l2x, i3x - l2x, l4x, j3x);
								paintUnderline(g, l4x, j3x, k4, i4, warp);
								int k5 = l4x + k4;
								g.setColor(text_color);
								g.drawChars(cs, i3x, j3 - i3x, k5, j3x);
								paintUnderline(g, k5, j3x, l4, i4, warp);
							} else { // no selected
								g.setColor(text_color);
								g.drawChars(cs, l2, j3 - l2, i3, j3x);
								paintUnderline(g, i3, j3x, l3, i4, warp);
							}
						} else {  // no selected
							g.setColor(text_color);
							g.drawChars(cs, l2, j3 - l2, i3, j3x);
							paintUnderline(g, i3, j3x, l3, i4, warp);
						}
					}
				}
				l2 = j3;
			}
		}
		g.popState();
	}
	
	// 根据类型画文字下划线或删除线
	private static void paintUnderline(GraphicsContext g, int x, int y, int w, int h, int warp)
	{
		// 105 draws the line along y and 106 at y + h/2; other values draw nothing.
		if(warp == 106 || warp == 105)
		{
			int y1 = 0;
			switch(warp)
			{
			case 105: 
				y1 = y;
				break;
			case 106:
				y1 = y + (h >> 1);
				break;
			default:
				break;
			}
			g.drawLine(x, y1, x + w - 1, y1);
		}
	}
	
	private static void paintLabelBox(GraphicsContext g, int dx, int dy, int width, int height, int bg_color)
	{
		// Used under scaling in place of text: GraphicsContext.fillPattern fills the area in the
		// given color, clipped to it.
		g.pushClip();
		g.setClipRect(dx, dy, width, height);
		g.fillPattern(dx, dy, width, bg_color);
		g.popClip();
	}
	
	// 画背景和边框线
	private void paintDecoration(
			GraphicsContext g,
			byte[] bytes, 
			Page g1, 
			int clipw1
			)
	{
		// Nothing is drawn in mode one, for text and type 20 nodes, or for nodes without a style.
		if(AppSettings.isModeOne())
			return;
		
		if(bytes[0] == 0 || bytes[0] == 20)
			return;
		
		int tag;
		if((tag = getTagIndex(bytes)) == -1)
			return;
		
		int m = -1;
		if(tag != -1)
			m = g1.encoder.attrValue(tag, 36);
		
		// Attribute 36 equal to 35 switches to a box shape: the area is inset (6 down, 1 in, 8
		// shorter) and outlined one pixel outside. A notch of six lines is then drawn at x+23 on
		// its top edge.
		boolean is_box = ( m == 35);
		g.pushState();
		int x = getPackedHigh(bytes, 1);
		int y = getPackedLow(bytes, 1);
		int w = getPackedHigh(bytes, 5);
		int h = getPackedLow(bytes, 5);
		if(is_box)
		{
			y += 6;
			x++;
			w -= 2;
			h -= 8;
		}
		int border_color;
		
		// A nonzero attribute 0 fills the background before the image and borders.
		if((border_color = g1.encoder.attrValue(tag, 0)) != 0)
		{
			g.setColor(border_color);
			g.fillRect(x, y, w, h);
		}
		// bg image
		paintBackgroundImage(g, bytes, g1, x, y, w, h, clipw1);
		int borderStyle[][] = new int[3][4];
		// {top, left, bottom, right}
		borderStyle[0][0] = g1.encoder.attrValue(tag, 34); // top
		borderStyle[0][1] = g1.encoder.attrValue(tag, 37); // left
		borderStyle[0][2] = g1.encoder.attrValue(tag, 36); // bottom
		borderStyle[0][3] = g1.encoder.attrValue(tag, 35); // right
		
		borderStyle[2][0] = getStyleValue(30, tag, g1, 0); // top
		borderStyle[2][1] = getStyleValue(33, tag, g1, 0); // left
		borderStyle[2][2] = getStyleValue(32, tag, g1, 0); // bottom
		borderStyle[2][3] = getStyleValue(31, tag, g1, 0); // right
		
		borderStyle[1][0] = g1.encoder.attrValue(tag, 26); // top
		borderStyle[1][1] = g1.encoder.attrValue(tag, 29); // left
		borderStyle[1][2] = g1.encoder.attrValue(tag, 28); // bottom
		borderStyle[1][3] = g1.encoder.attrValue(tag, 27); // right
		
		int xx = x, yy = y;
		
		// Each side needs a nonzero style, color and width. A width of n draws n lines stepping
		// inward; example: a top width of 2 draws at y and y+1.
		if(!is_box)
		for(int j = 0; j < 4; j++)
		{
			if(borderStyle[0][j] == 0 || borderStyle[1][j] == 0 || borderStyle[2][j] == 0)
				continue;
			
			g.setStrokeStyle(borderStyle[0][j]);
			g.setColor(borderStyle[1][j]);
			for(int i = 0; i < borderStyle[2][j]; i++)
			{
				switch(j)
				{
				case 0: // top
					g.drawLine(xx, yy, xx + w - 1, yy); 
					yy++;
					break;
				case 1: // left
					g.drawLine(xx, yy, xx, yy + h - 1);
					xx++;
					break;
				case 2: // bottom
					g.drawLine(xx, yy + h - 1, xx + w - 1, yy + h - 1); 
					yy--;
					break;
				case 3: // right
					g.drawLine(xx + w - 1, yy, xx + w - 1, yy + h - 1);
					xx--;
					break;
				default:
					break;
				}
			}
			
			xx = x;
			yy = y;
		}
		else
		{
			g.setColor(borderStyle[1][0]);
			g.drawOutline(xx - 1, yy - 1, w + 2, h + 2);
		}
		
		if(is_box)
		{
			int lid_x = xx + 23, lid_y = yy - 1;
			g.setColor(border_color);
			for(int i = 0; i < 6; i++)
				g.drawLine(lid_x + i, lid_y - i, (lid_x + 10) - i, yy - i);
			
			g.setColor(borderStyle[1][0]);
			g.drawLine(lid_x, lid_y, lid_x + 5, lid_y - 5);
			g.drawLine(lid_x + 10, lid_y, lid_x + 5, lid_y - 5);
		}
		g.popState();
	}

	private boolean paintBackgroundImage(GraphicsContext g, byte[] bytes, Page g1, int dx,
			int dy, int fw, int fh, int clipW) {
		// Attribute 51 is an index into g1.valueBytes. The method returns true only when an image
		// was drawn, which lets paintButton fall back to its gradient.
		int tag = getTagIndex(bytes);
		int index = -1;
		if (tag != -1)
			index = g1.encoder.attrValue(tag, 51);
		try {

			if (index != -1) {
				int flag = TextUtil.hasFlag(clipW, 2) ? 1 : 2;
				
				byte vBytes[] = (byte[]) g1.valueBytes.elementAt(index);

				int params[] = TextUtil.readSize(vBytes);
				if (params[0] <= 0 || params[1] <= 0)
					return false;
				// Above a base zoom of 256, the size scales by zoom/256: 40 at zoom 384 becomes
				// 60.
				if(g1.baseZoom > 256)
				{
					params[0] = params[0] * g1.baseZoom >> 8;
					params[1] = params[1] * g1.baseZoom >> 8;
				}
				Long key = null;

				if (vBytes != null)
					key = TextUtil.makeKey(vBytes, index, params[0], params[1]);
				// Loading is keyed on the parent box and this box's index within it.
				Image image = AppContext.current().loadImage(g1, parent,
						parent.indexOfChild(this), index,
						g1.baseZoom > 256 ? params : null,
						key,
						flag, new boolean[1]);

				if(image == TextUtil.emptyImage)
					image = null;
						
				int bg_repeat = g1.encoder.attrValue(tag, 50);
				
				if(image != null)
				{
					g.pushClip();
					g.setClipRect(dx, dy, fw, fh);

					int width = image.getWidth();
					int height = image.getHeight();
					int dx1 = dx, dy1 = dy;
					// Attribute 50 controls repetition: 23 draws once, 21 repeats along x only, 22
					// along y only, and other values repeat both ways. Small images needing at
					// least 200 copies are pre-tiled 8 times along a single repeat axis, or 4
					// times along the wider direction.
					if (bg_repeat != 23 && width * height < 625
							&& fw * fh / (width * height) >= 200) {
						int i3 = width;
						int i5 = height;
						if (bg_repeat == 21)
							i3 = width << 3;
						else if (bg_repeat == 22)
							i5 = height << 3;
						else if (fw / width > fh / height)
							i3 = width << 2;
						else
							i5 = height << 2;
						try {
							Image pimg = Image.createImage(i3, i5);
							Graphics f2 = pimg.getGraphics();
							for (int j4 = 0; j4 < i3; j4 += width)
								for (int i7 = 0; i7 < i5; i7 += height)
									f2.drawImage(image, j4, i7, 20);
							image = pimg;
							width = i3;
							height = i5;
						} catch (Throwable te) {}

					}
					
					// Attributes 48 and 49 place the first tile. 8 centers it, 57 aligns it right
					// and 58 aligns it to the bottom. -1 and 59, or -1 and 56, keep the edge, and
					// any other value is a pixel offset.
					int align_x = g1.encoder.attrValue(tag, 48);
					int align_y = g1.encoder.attrValue(tag, 49);

					if (align_x != -1 && align_x != 59) {
						if (align_x == 8)
							dx1 = dx + (fw - width >> 1);
						else if (align_x == 57)
							dx1 = dx + (fw - width);
						else
							dx1 = dx + align_x;
					}

					if (align_y != -1 && align_y != 56) {
						if (align_y == 8)
							dy1 = dy + (fh - height >> 1);
						else if (align_y == 58)
							dy1 = dy + (fh - height);
						else
							dy1 = dy + align_y;
					}

					// 从起点向右下平铺
					for (int i = dx1; i < dx + fw; i += width) {
						for (int j = dy1; j < dy + fh; j += height) {
							g.drawImage2(image, i, j, 20);
							if (bg_repeat == 23 || bg_repeat == 21)
								break;
						}
						if (bg_repeat == 23 || bg_repeat == 22)
							break;
					}
					
					// 从起点向左上平铺
					if (bg_repeat != 23) {
						for (int i = bg_repeat == 22 ? dx1 : dx1 - width; i >= dx - width; i -= width) {
							for (int j = bg_repeat == 21 ? dy1 : dy1 - height; j >= dy - height; j -= height) {
								g.drawImage2(image, i, j, 20);
								if (bg_repeat == 21)
									break;
							}
							if (bg_repeat == 22)
								break;
						}
					}
					if (DevicePlatform.lacksCapability15() && AppSettings.isModeOne())
						paintFocusOutline(g, dx, dy, fw, fh);
					g.popClip();
					return true;
				}
				return false;
			}else
				return false;
		} catch (Exception e) { return false; }
	}

	// 画按钮
	private void paintButton(GraphicsContext g, byte[] btnBytes,
			Page g1, int clipw1) {
		g.pushState();
		int x = getScaledX(btnBytes, g1);
		int y = getScaledY(btnBytes, g1);
		int w = getScaledWidth(btnBytes, g1);
		int h = getScaledHeight(btnBytes, g1);
		boolean isScrolled = g1.isScrolled();
		
		int tag = getTagIndex(btnBytes);
		int btnColors[] = AppSettings.settingsValues;
		
		String s = g1.nodeIndex.textIn(g1.lines, btnBytes);
		// widthTable field 0 equal to 3 hides the text in popups.
		int index = indexOfField(btnBytes, Page.widthTable, 0);
		
		boolean modeOne = AppSettings.isModeOne();
		int bg_fill_color = btnColors[242];
		int style_color;
		// Text color is setting 242, unless a style color (attribute 4) applies outside mode one.
		// A nonzero attribute 0 colors the face and switches both borders to fixed colors.
		if(!modeOne && (style_color = getStyleField4(tag, g1)) != 0)
			bg_fill_color = style_color;

		// The gradient face and borders are drawn only when no background image was drawn.
		if (!paintBackgroundImage(g, btnBytes, g1, x, y, w, h , clipw1)) {
			int border_color = getStyleField0(tag, g1);
			if(!modeOne && border_color != 0)
			{
				g.drawGradient(new int[]{border_color}, x + 1, y + 1, w - 3, h - 2, true, 0, 1);
			}
			else {
				g.drawGradient(btnColors, x + 1, y + 1, w - 3, h - 2, true, 236,
						4);
			}

			// highlight border
			g.setColor(modeOne ? btnColors[240] : border_color == 0 ? btnColors[240] : 16777215 );
			g.drawRect(x + 1, y + 1, w - 3, h - 3);

			// shadow border
			g.setColor(modeOne ? btnColors[241] : border_color == 0 ? btnColors[241] : 11382189 );
			
			if(!modeOne && border_color != 0)
				g.drawRect(x, y, w - 1, h - 1);
			else
				g.drawOutline(x, y, w, h);

		}

		if (s != null && (!g1.isPopup() || index != 3)) {
			// Under scaling, a pattern block a quarter wide and half high stands in for the text,
			// starting at 3/8 of the width and 1/4 of the height.
			if (isScrolled)
				paintLabelBox(g, x + (w >> 3) * 3, y + (h >> 2), w >> 2,
						h >> 1, bg_fill_color);
			else {
				int font = getLineWidth(g1, tag);
				g.setFontIndex(font == -1 ? (int) g1.encoding : font);
				
				g.setColor(bg_fill_color);

				g.drawAlignedString(new String(s), x, y, w, h, 2, 2);
			}
		}
		g.popState();
	}

	private static void paintFill(GraphicsContext g, byte[] bytes, Page g1) {
		// Fills with the attribute 0 color; nothing is drawn in mode one or when that color is 0.
		if(AppSettings.isModeOne())
			return;
		
		g.pushState();
		int x = getScaledX(bytes, g1);
		int y = getScaledY(bytes, g1);
		int w = getScaledWidth(bytes, g1);
		int h = getScaledHeight(bytes, g1);
		int clr;
		if ((clr = getStyleField0(getTagIndex(bytes), g1)) != 0) {
			g.setColor(clr);
			g.fillRect(x, y, w, h);
		}
		g.popState();
	}

	private static void paintRuleLine(GraphicsContext g, byte[] bytes) {
		// Draws a line along the top edge, using the unscaled coordinates and stroke style 29.
		g.pushState();
		int x = getX(bytes);
		int y = getY(bytes);
		int w = getWidth(bytes);
		g.setColor(AppSettings.settingsValues[299]);
		g.setStrokeStyle(29);
		g.drawLine(x, y, x + w, y);
		g.popState();
	}

	private static void paintFrame(GraphicsContext g, byte[] bytes) {
		g.pushState();
		int x = getX(bytes);
		int y = getY(bytes);
		int w = getWidth(bytes);
		int h = getHeight(bytes);

		// Fills the box, centers icon 25 in it, and draws two nested rectangle borders.
		Image brokenImage = AppSettings.loadIcon(25);
		g.setColor(14740470);
		g.fillRect(x, y, w, h);
		g.drawImage2(brokenImage, x + (w - brokenImage.getWidth() >> 1), y
				+ (h - brokenImage.getHeight() >> 1), 20);
		g.setColor(11258341);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(15791611);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.popState();
	}

	private static void paintBoxTop(GraphicsContext g, byte[] bytes) {
		g.pushState();
		int x = getX(bytes);
		int y = getY(bytes);

		g.setColor(AppSettings.settingsValues[141]);

		// The two crossing rectangles, 2x4 and 4x2, form a small plus spanning x+5..x+8 and
		// y+3..y+6.
		g.fillRect(x + 6, y + 3, 2, 4);
		g.fillRect(x + 5, y + 4, 4, 2);
		g.popState();
	}
}
