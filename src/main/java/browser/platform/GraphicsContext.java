/*
 * Wraps a MIDP Graphics with a movable logical origin and stacks that save and restore font,
 * color, stroke style and clip. Most drawing calls add offsetX and offsetY to their coordinates.
 * Several paths call the wrapped Graphics directly, so a maintainer has to know which coordinate
 * space each argument is in. Text calls look up the current font's index in TextUtil and add that
 * font's baseline offset before drawing. Static palette and pattern caches are set up by
 * cinitclone, released by clears, and used only by fillPattern.
 */
package browser.platform;

import b.Static;
import b.cn.uc.util.TextUtil;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsContext {
    /**
     * The underlying target; it is swapped by setGraphics, which also resets origin and stacks.
     */
    public Graphics graphics;
    /**
     * Logical origin added to x by the offset-aware drawing and clip methods, and subtracted back
     * out by getClipX.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Each saved clip takes four consecutive shorts: x, y, width, height. The values are cast to
     * short, so coordinates outside the short range would wrap.
     */
    private short[] clipStack = new short[20];
    /**
     * Index of the last used slot, not the entry count. It is -1 when empty and otherwise always 3
     * more than a multiple of 4.
     */
    private int clipTop = -1;
    /**
     * The font, color and stroke stacks are parallel arrays that share the single index stateTop.
     */
    private Object[] fontStack = new Object[5];
    private int[] colorStack = new int[5];
    private byte[] strokeStack = new byte[5];
    private int stateTop = -1;

    private static int[] palette;
    private static Image[] patternImages;

    static {
        Static.regClass(7);
        cinitclone();
    }

    public GraphicsContext(Graphics g) {
        this.offsetY = 0;
        this.offsetX = 0;
        this.graphics = g;
    }

    /**
     * The stack tops are reset without clearing slots, so old fonts stay referenced until they are
     * overwritten.
     */
    public final void setGraphics(Graphics g) {
        this.graphics = g;
        this.offsetY = 0;
        this.offsetX = 0;
        this.stateTop = -1;
        this.clipTop = -1;
        int[] clipBuffer = this.clipBuffer;
        int[] clipBuffer2 = this.clipBuffer;
        int[] clipBuffer3 = this.clipBuffer;
        this.clipBuffer[3] = 0;
        clipBuffer3[2] = 0;
        clipBuffer2[1] = 0;
        clipBuffer[0] = 0;
    }

    /**
     * When the top slot is already in use, the three parallel arrays are doubled together (5 to
     * 10) so that they stay the same length.
     */
    public final void pushState() {
        if (this.stateTop >= this.fontStack.length - 1) {
            int newLen = this.fontStack.length << 1;
            this.fontStack = TextUtil.growArray(this.fontStack, newLen);
            this.colorStack = TextUtil.growArray(this.colorStack, newLen);
            this.strokeStack = TextUtil.growBytes(this.strokeStack, newLen);
        }
        this.fontStack[++this.stateTop] = this.graphics.getFont();
        this.colorStack[this.stateTop] = this.graphics.getColor();
        // Stroke style is stored as a byte, which is enough for the Graphics style constants.
        this.strokeStack[this.stateTop] = (byte) this.graphics.getStrokeStyle();
    }

    public final void popState() {
        // Popping an empty stack is silently ignored.
        if (this.stateTop < 0) {
            return;
        }
        this.graphics.setFont((Font) this.fontStack[this.stateTop]);
        this.graphics.setColor(this.colorStack[this.stateTop]);
        this.graphics.setStrokeStyle(this.strokeStack[this.stateTop]);
        // The slot is cleared so that the stack does not keep the Font object alive.
        this.fontStack[this.stateTop] = null;
        this.colorStack[this.stateTop] = 0;
        this.strokeStack[this.stateTop--] = 0;
    }

    public final void pushClip() {
        // Growth is checked only at the entry boundary. This stays correct because 20 is a
        // multiple of 4 and doubling keeps it one, so clipTop 15 writes slots 16-19 and clipTop 19
        // triggers growth.
        if (this.clipTop >= this.clipStack.length - 1) {
            this.clipStack = TextUtil.growArray(this.clipStack, this.clipStack.length << 1);
        }
        short[] sArr = this.clipStack;
        int i = this.clipTop + 1;
        this.clipTop = i;
        sArr[i] = (short) this.graphics.getClipX();
        short[] sArr2 = this.clipStack;
        int i2 = this.clipTop + 1;
        this.clipTop = i2;
        sArr2[i2] = (short) this.graphics.getClipY();
        short[] sArr3 = this.clipStack;
        int i3 = this.clipTop + 1;
        this.clipTop = i3;
        sArr3[i3] = (short) this.graphics.getClipWidth();
        short[] sArr4 = this.clipStack;
        int i4 = this.clipTop + 1;
        this.clipTop = i4;
        sArr4[i4] = (short) this.graphics.getClipHeight();
    }

    public final void popClip() {
        if (this.clipTop < 0) {
            return;
        }
        // Restores the clip as stored, in device coordinates, so the current origin is not
        // applied.
        this.graphics.setClip(this.clipStack[this.clipTop - 3], this.clipStack[this.clipTop - 2], this.clipStack[this.clipTop - 1], this.clipStack[this.clipTop]);
        short[] sArr = this.clipStack;
        int i = this.clipTop;
        this.clipTop = i - 1;
        sArr[i] = 0;
        short[] sArr2 = this.clipStack;
        int i2 = this.clipTop;
        this.clipTop = i2 - 1;
        sArr2[i2] = 0;
        short[] sArr3 = this.clipStack;
        int i3 = this.clipTop;
        this.clipTop = i3 - 1;
        sArr3[i3] = 0;
        short[] sArr4 = this.clipStack;
        int i4 = this.clipTop;
        this.clipTop = i4 - 1;
        sArr4[i4] = 0;
    }

    /**
     * Saves font, color, stroke style and the clip; restoreState takes them back in reverse order.
     */
    public final void saveState() {
        pushState();
        pushClip();
    }

    public final void restoreState() {
        popClip();
        popState();
    }

    private int paintX;
    private int paintY;

    /**
     * Keeps the logical origin for endPaint, which puts it back even when a painter left a
     * translate undone.
     */
    public final void beginPaint() {
        this.paintX = this.offsetX;
        this.paintY = this.offsetY;
    }

    public final void endPaint() {
        setOffset(this.paintX, this.paintY);
    }

    /**
     * Sets the clip to the rectangle shifted by the logical origin, without intersecting it.
     */
    public final void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void translate(int dx, int dy) {
        // Only moves the stored origin; the wrapped Graphics is never translated.
        setOffset(this.offsetX + dx, this.offsetY + dy);
    }

    public final void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    /**
     * Style 29 maps to Graphics.SOLID (0), and every other id maps to Graphics.DOTTED (1).
     */
    public final void setStrokeStyle(int styleID) {
        int strokeStyle;
        switch (styleID) {
            case 29:
                strokeStyle = 0;
                break;
            default:
                strokeStyle = 1;
                break;
        }
        this.graphics.setStrokeStyle(strokeStyle);
    }

    public final void setFont(Font font) {
        this.graphics.setFont(font);
    }

    public final void setFontIndex(int index) {
        // The index is looked up in TextUtil's font table; drawText later uses the same indices
        // for baselineOffsets.
        setFont(TextUtil.fontAt(index));
    }

    public final Font getFont() {
        return this.graphics.getFont();
    }

    public final int getClipX() {
        // Converts the device clip back into logical coordinates; width and height need no
        // conversion.
        return this.graphics.getClipX() - this.offsetX;
    }

    public final int getClipY() {
        return this.graphics.getClipY() - this.offsetY;
    }

    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    /**
     * Scratch output for TextUtil.intersectRect, reused to avoid allocating on each call.
     */
    private int[] clipBuffer = new int[4];

    /**
     * Intersects the logical rectangle with the clip on top of the clip stack, not with the
     * current clip. At least one pushClip must be on the stack, because with clipTop at -1 the
     * index is negative and throws.
     */
    public final void setClipRect(int x, int y, int width, int height) {
        int x2 = x + this.offsetX;
        int y2 = y + this.offsetY;
        int[] clipBuffer = this.clipBuffer;
        int[] clipBuffer2 = this.clipBuffer;
        int[] clipBuffer3 = this.clipBuffer;
        this.clipBuffer[3] = 0;
        clipBuffer3[2] = 0;
        clipBuffer2[1] = 0;
        clipBuffer[0] = 0;
        TextUtil.intersectRect(x2, y2, width, height, this.clipStack[this.clipTop - 3], this.clipStack[this.clipTop - 2], this.clipStack[this.clipTop - 1], this.clipStack[this.clipTop], this.clipBuffer);
        this.graphics.setClip(this.clipBuffer[0], this.clipBuffer[1], this.clipBuffer[2], this.clipBuffer[3]);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1 + this.offsetX, y1 + this.offsetY, x2 + this.offsetX, y2 + this.offsetY);
    }

    /**
     * When the device lacks capability 21, the line is drawn as a filled rectangle. For a
     * horizontal or vertical line that covers the same pixels, e.g. (3,5)-(8,5) becomes
     * fillRect(3,5,6,1). Passing true applies the logical origin; passing false sends raw device
     * coordinates.
     */
    public final void drawLineOrRect(int x1, int y1, int x2, int y2, boolean fallback) {
        if (fallback) {
            if (DevicePlatform.lacksCapability21()) {
                fillRect(x1, y1, (x2 - x1) + 1, (y2 - y1) + 1);
            } else {
                drawLine(x1, y1, x2, y2);
            }
        } else if (DevicePlatform.lacksCapability21()) {
            this.graphics.fillRect(x1, y1, (x2 - x1) + 1, (y2 - y1) + 1);
        } else {
            this.graphics.drawLine(x1, y1, x2, y2);
        }
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x + this.offsetX, y + this.offsetY, w, h);
    }

    public final void fillPattern(int x, int y, int width, int color) {
        // pick the palette entry closest to the requested color; greys map to the first or last entry
        int bestIndex = palette.length - 1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            // Manhattan distance summed over the three 8-bit channels.
            int distance = Math.abs((color & 255) - (palette[i] & 255)) + Math.abs(((color >>> 8) & 255) - ((palette[i] >>> 8) & 255)) + Math.abs(((color >>> 16) & 255) - ((palette[i] >>> 16) & 255));
            int max = Math.max(Math.max(color & 255, (color >>> 8) & 255), Math.abs(color >>> 16) & 255);
            int min = Math.min(Math.min(color & 255, (color >>> 8) & 255), Math.abs(color >>> 16) & 255);
            // A colour whose channels differ by less than 10 is treated as grey. bestDistance
            // becomes 0, so nothing can beat it, and the loop stops on this first pass. A value
            // above 8355711 takes entry 0, and anything else takes the last entry.
            if (max - min < 10) {
                bestDistance = 0;
                bestIndex = color > 8355711 ? 0 : palette.length - 1;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
            // Stops early at a near match; for example, a single channel off by 3 gives distance
            // 3.
            if (bestDistance < 5) {
                break;
            }
        }
        // One 30x2 image is built lazily per palette entry and cached. The fixed seed makes a
        // rebuilt image identical.
        if (patternImages[bestIndex] == null) {
            int w = 30;
            int h = 2;
            int[] data = new int[w * h];
            Random r = new Random(4711);
            for (int i2 = 0; i2 < w; i2++) {
                // Alpha is (random & 0x7f) + 32, so it falls in 32..159. The RGB part comes from
                // the chosen palette entry.
                data[i2] = ((r.nextInt() & 0x7f) + 32 << 24) | palette[bestIndex];
                // The second row is the first row with a fixed constant added to each pixel.
                data[i2 + w] = data[i2] + 1073741824;
            }
            patternImages[bestIndex] = Image.createRGBImage(data, w, h, true);
        }
        // Tiles the image every 30 pixels starting at x. Each tile goes through drawImage2, so the
        // logical origin applies. Only the top edge at y is positioned; the tiles are always 2
        // pixels tall.
        for (int i3 = x; i3 < x + width; i3 += 30) {
            drawImage2(patternImages[bestIndex], i3, y, 20);
        }
    }

    public final void drawChars(char[] chars, int offset, int len, int x, int y) {
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        // Platform 4 builds a String and calls drawString instead of drawChars; both use the
        // top-left anchor.
        if (DevicePlatform.isPlatform4()) {
            this.graphics.drawString(new String(chars, offset, len), x + this.offsetX, (y + this.offsetY) + TextUtil.baselineOffsets[fontIndex], 20);
        } else {
            this.graphics.drawChars(chars, offset, len, x + this.offsetX, (y + this.offsetY) + TextUtil.baselineOffsets[fontIndex], 20);
        }
    }

    public final void drawString(String str, int x, int y, int anchor) {
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        // The y is shifted by the current font's baseline offset from TextUtil, while the caller's
        // anchor is passed through unchanged.
        this.graphics.drawString(str, x + this.offsetX, (y + this.offsetY) + TextUtil.baselineOffsets[fontIndex], anchor);
    }

    public final void drawAlignedString(String str, int x, int y, int width, int height, int hAlign, int vAlign) {
        // Defaults to logical coordinates (forceFill true) and clipping to the box (clipMode 0).
        drawAlignedString(str, x, y, width, height, hAlign, vAlign, true);
    }

    public final void drawAlignedString(String str, int x, int y, int width, int height, int hAlign, int vAlign, boolean forceFill) {
        drawAlignedString(str, x, y, width, height, hAlign, vAlign, forceFill, 0);
    }

    public final void drawAlignedString(String src, int x, int y, int width, int height, int hAlign, int vAlign, boolean forceFill, int clipMode) {
        // With clipMode 0 the clip is saved and narrowed to the box, extended 2 pixels upward,
        // then restored at the end. forceFill true shifts the box by the origin and intersects it
        // with the saved clip. false uses the raw coordinates and replaces the clip.
        if (clipMode == 0) {
            pushClip();
            if (forceFill) {
                setClipRect(x, y - 2, width, height + 2);
            } else {
                this.graphics.setClip(x, y - 2, width, height + 2);
            }
        }
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        int textWidth = TextUtil.stringWidth(fontIndex, src);
        int textHeight = TextUtil.lineHeight(fontIndex);
        // Text at least as wide as the box is left-aligned (hAlign 1, xOff 0), so its start stays
        // visible.
        if (textWidth >= width) {
            hAlign = 1;
        }
        if (textHeight >= height) {
            vAlign = 3;
        }
        int xOff = 0;
        if (hAlign == 2) {
            // Centring example: width 100 and text 40 gives xOff 30. A negative offset is clamped
            // to 0 below.
            xOff = (width - textWidth) >> 1;
        }
        if (hAlign == 3) {
            xOff = width - textWidth;
        }
        int drawX = x + (xOff > 0 ? xOff : 0);
        int slack = height - textHeight;
        int yOff = 0;
        // With room to spare, vAlign 2 centres and rounds up, e.g. height 20 and text 15 gives
        // yOff 3. vAlign 3 aligns to the bottom.
        if (slack >= 0) {
            if (vAlign == 2) {
                yOff = (slack + 1) >> 1;
            }
            if (vAlign == 3) {
                yOff = slack;
            }
        } else {
            // Text taller than the box is lifted by half the overflow, and always by at least 1.
            // Overflow 5 gives -2, and overflow 1 gives -1.
            yOff = -(((-slack) >> 1) == 0 ? 1 : (-slack) >> 1);
        }
        int drawY = y + yOff;
        // forceFill true draws through drawString, which adds the origin. false adds only the
        // baseline offset, so drawX and drawY stay in device space.
        if (forceFill) {
            drawString(src, drawX, drawY, 20);
        } else {
            this.graphics.drawString(src, drawX, drawY + TextUtil.baselineOffsets[fontIndex], 20);
        }
        if (clipMode == 0) {
            popClip();
        }
    }

    public final void drawChar(char ch, int x, int y) {
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        this.graphics.drawChar(ch, x + this.offsetX, (y + this.offsetY) + TextUtil.baselineOffsets[fontIndex], 20);
    }

    /**
     * Breaks the text into lines with TextUtil.nextLineBreak and draws each one through drawChars,
     * which adds the origin and baseline. The counter is incremented before the -1 check, so the
     * returned count includes the attempt that found no further break.
     */
    public final int drawWrappedChars(char[] chars, int x, int y, int width, int height) {
        int lineStart = 0;
        int lineY = y;
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        int lineHeight = TextUtil.lineHeight(fontIndex);
        int numLines = 0;
        while (true) {
            int numLines2 = numLines + 1;
            int lineEnd = TextUtil.nextLineBreak(chars, lineStart, width, fontIndex);
            if (lineEnd == -1) {
                return numLines2;
            }
            drawChars(chars, lineStart, lineEnd - lineStart, x, lineY);
            lineY += lineHeight;
            lineStart = lineEnd;
            // Stops when the next line would start at or below y + height, or when the text has
            // been fully consumed.
            if (lineY >= y + height || lineEnd >= chars.length) {
                return numLines2;
            }
            numLines = numLines2;
        }
    }

    public final void drawTruncatedString(String src, int x, int y, int width, int height, int align, int baselineMode, String ellipsis, boolean forceFill, int clipMode) {
        // Empty text or a non-positive width draws nothing. A null ellipsis is treated as an empty
        // string.
        if (TextUtil.isEmpty(src) || width <= 0) {
            return;
        }
        int fontIndex = TextUtil.indexOfFont(this.graphics.getFont());
        if (ellipsis == null) {
            ellipsis = "";
        }
        int fullSrcWidth = TextUtil.stringWidth(fontIndex, src);
        // Truncation happens only when the text is too wide and the ellipsis alone fits. The
        // prefix is cut to fit in width minus the ellipsis width.
        if (fullSrcWidth > width) {
            int ellipsisWidth = TextUtil.stringWidth(fontIndex, ellipsis);
            if (ellipsisWidth < width) {
                int cutOffset = TextUtil.fitLength(src, width - ellipsisWidth, fontIndex);
                if (cutOffset > 0) {
                    int prefixWidth = TextUtil.stringWidth(fontIndex, src.substring(0, cutOffset));
                    // For centring, x is shifted so that prefix plus ellipsis sit in the middle.
                    // Width 100, ellipsis 12 and prefix 80 give x += 4.
                    if (align == 2) {
                        x += ((width - ellipsisWidth) - prefixWidth) >> 1;
                    }
                    // Each part gets a box exactly as wide as itself, and the ellipsis starts
                    // where the prefix ends.
                    drawAlignedString(src.substring(0, cutOffset), x, y, prefixWidth, height, align, baselineMode, forceFill, clipMode);
                    drawAlignedString(ellipsis, x + prefixWidth, y, ellipsisWidth, height, align, baselineMode, forceFill, clipMode);
                    return;
                }
            }
        }
        // This path is reached when the text fits, when the ellipsis is too wide, or when no
        // characters fit before it.
        drawAlignedString(src, x, y, width, height, align, baselineMode, forceFill, clipMode);
    }

    public final void drawImage2(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x + this.offsetX, y + this.offsetY, anchor);
    }

    /**
     * Clips to the box in device coordinates and centres the image vertically. align 1 centres it
     * horizontally, align 8 right-aligns it, and any other value keeps it at x. Afterwards the
     * clip is taken from the top of the clip stack.
     */
    public final void drawImageAligned(Image srcImage, int x, int y, int w, int h, int align) {
        this.graphics.setClip(x, y, w, h);
        int srcW = srcImage.getWidth();
        int srcH = srcImage.getHeight();
        int drawX = x;
        if (align == 1) {
            drawX = x + ((w - srcW) / 2);
        } else if (align == 8) {
            drawX = x + (w - srcW);
        }
        this.graphics.drawImage(srcImage, drawX, y + ((h - srcH) / 2), 20);
        popClip();
    }

    public final void copyRegion(int sx, int sy, int width, int height, int dx, int dy, Image src, Image dst) {
        if (src == null) {
            return;
        }
        int sx2 = sx + this.offsetX;
        int sy2 = sy + this.offsetY;
        int dx2 = dx + this.offsetX;
        int dy2 = dy + this.offsetY;
        // With a dst buffer, src is copied into dst at 0,0. dst is then drawn clipped to the
        // destination rectangle and shifted so that the source point lands on the target point.
        // For example, sx 10 and dx 50 draw the image at x 40.
        if (dst != null) {
            Graphics dstGraphics = dst.getGraphics();
            dstGraphics.drawImage(src, 0, 0, 20);
            pushClip();
            this.graphics.setClip(dx2, dy2, width, height);
            this.graphics.drawImage(dst, dx2 - sx2, dy2 - sy2, 20);
            popClip();
            return;
        }
        // Without a buffer the area is copied within the wrapped Graphics itself; src is used only
        // for the null check.
        this.graphics.copyArea(sx2, sy2, width, height, dx2, dy2, 20);
    }

    /**
     * Reads three colours from idx0: the shadow outline one pixel lower, the main outline drawn
     * over it, then a highlight line under the top edge. The caller's colour is restored
     * afterwards.
     */
    public final void drawBevel(int x, int y, int w, int h, int[] colors, int idx0) {
        int saved = this.graphics.getColor();
        setColor(colors[idx0 + 1]);
        drawRoundedRect(x, y + 1, w, h - 1, 1, true);
        setColor(colors[idx0 + 0]);
        drawRoundedRect(x, y, w, h - 1, 1, true);
        setColor(colors[idx0 + 2]);
        drawLine(x + 2, y + 1, (x + w) - 3, y + 1);
        setColor(saved);
    }

    public final void drawBands(int x, int y, int w, int h, int[] colors, int idx0, int bands) {
        int savedColor = this.graphics.getColor();
        // Splits h into bands rows and gives one extra pixel to each of the first h % bands rows.
        // For example, h 10 with 3 bands gives 4, 3, 3.
        int baseH = h / bands;
        int remHeight = h % bands;
        for (int i = 0; i < bands; i++) {
            int cellH = baseH + (remHeight-- > 0 ? 1 : 0);
            setColor(colors[i + idx0]);
            // The first band's top row and the last band's bottom row are inset by a pixel on each
            // side, which rounds the corners. These calls use device coordinates.
            if (i == 0) {
                this.graphics.drawLine(x + 1, y, (x + w) - 2, y);
                this.graphics.fillRect(x, y + 1, w, cellH - 1);
            } else if (i == bands - 1) {
                this.graphics.fillRect(x, y, w, cellH - 1);
                this.graphics.drawLine(x + 1, (y + cellH) - 1, (x + w) - 2, (y + cellH) - 1);
            } else {
                this.graphics.fillRect(x, y, w, cellH);
            }
            y += cellH;
        }
        setColor(savedColor);
    }

    public final void drawGradient(int[] colors, int x, int y, int width, int height, boolean fill, int idx0, int steps) {
        drawGradient(colors, x, y, width, height, fill, 1, idx0, steps);
    }

    /**
     * dir 1 stacks the colour steps vertically and dir -1 places them horizontally, splitting the
     * remainder as drawBands does. Any other dir draws nothing. fill true applies the origin and
     * false draws in device space.
     */
    public final void drawGradient(int[] colors, int x, int y, int width, int height, boolean fill, int dir, int idx0, int steps) {
        int savedColor = this.graphics.getColor();
        if (dir == 1) {
            int baseStep = height / steps;
            int rem = height % steps;
            int curY = y;
            for (int i = 0; i < steps; i++) {
                int cellH = baseStep + (rem-- > 0 ? 1 : 0);
                setColor(colors[i + idx0]);
                if (fill) {
                    fillRect(x, curY, width, cellH);
                } else {
                    this.graphics.fillRect(x, curY, width, cellH);
                }
                curY += cellH;
            }
        } else if (dir == -1) {
            int baseStep2 = width / steps;
            int rem2 = width % steps;
            int curX = x;
            for (int i2 = 0; i2 < steps; i2++) {
                int cellW = baseStep2 + (rem2-- > 0 ? 1 : 0);
                setColor(colors[i2 + idx0]);
                if (fill) {
                    fillRect(curX, y, cellW, height);
                } else {
                    this.graphics.fillRect(curX, y, cellW, height);
                }
                curX += cellW;
            }
        }
        setColor(savedColor);
    }

    public final void drawRoundedRect(int x, int y, int width, int height, int radius, boolean fallback) {
        // Radius 1 shortens each edge by 2 at both ends and adds diagonal corner pixels. For x 0
        // and width 10, the top edge runs from 2 to 7 with dots at (1,1) and (8,1). Any other
        // radius shortens the edges by 1 and leaves the corners empty.
        int inset = 1;
        if (radius == 1) {
            inset = 2;
        }
        drawLineOrRect(x + inset, y, (x + width) - inset - 1, y, fallback);
        drawLineOrRect(x + inset, (y + height) - 1, (x + width) - inset - 1, (y + height) - 1, fallback);
        drawLineOrRect(x, y + inset, x, ((y + height) - 1) - inset, fallback);
        drawLineOrRect((x + width) - 1, y + inset, (x + width) - 1, ((y + height) - 1) - inset, fallback);
        if (radius == 1) {
            drawPoint(x + 1, y + 1, fallback);
            drawPoint(x + 1, (y + height) - 2, fallback);
            drawPoint((x + width) - 2, y + 1, fallback);
            drawPoint((x + width) - 2, (y + height) - 2, fallback);
        }
    }

    /**
     * Draws a single pixel as a zero-length line, in logical coordinates when fallback is true and
     * device coordinates otherwise.
     */
    private void drawPoint(int x, int y, boolean fallback) {
        if (fallback) {
            drawLine(x, y, x, y);
        } else {
            this.graphics.drawLine(x, y, x, y);
        }
    }

    public final void drawOutline(int x, int y, int width, int height) {
        // Radius 0 gives an outline with its four corner pixels left out.
        drawRoundedRect(x, y, width, height, 0, true);
    }

    /**
     * The row index moves y and the column index moves x. Entries equal to -1 are skipped, acting
     * as transparent pixels. The caller's colour is restored through pushState and popState.
     */
    public final void drawPixelMatrix(int x, int y, int[][] matrix) {
        pushState();
        for (int row = 0; row < matrix.length; row++) {
            for (int col = 0; col < matrix[row].length; col++) {
                if (matrix[row][col] != -1) {
                    setColor(matrix[row][col]);
                    drawPoint(x + col, y + row, true);
                }
            }
        }
        popState();
    }

    public static void cinitclone() {
        palette = new int[] { 15658734, 16776960, 16744640, 16711808, 33023, 8454016, 16744448, 5592405 };
        // One cache slot per palette entry, filled lazily by fillPattern.
        patternImages = new Image[palette.length];
    }

    /**
     * After this, fillPattern cannot run until cinitclone has set the arrays again.
     */
    public static void clears() {
        palette = null;
        patternImages = null;
    }
}
