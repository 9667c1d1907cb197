package b;

import javax.microedition.lcdui.Image;

/**
 * A server promotion entry (onPromotion): ticker text with its icon, shown in the ticker slot every
 * period frames, or a list entry with a link. An entry that brings no picture takes the last one
 * the server sent on its own (load).
 */
public final class ImageEntry {
    private static Image picture;

    public int type;
    public String text;
    public Image icon;
    public long period;
    public long duration;
    public String link;
    /** Scroll speed of the ticker slot, in pixels per frame. */
    public int speed = 2;
    /** Set when the period came round; the entry waits for a free ticker slot. */
    public boolean due;

    public ImageEntry(int type, String text, byte[] data, long period, long duration, String link) {
        this.type = type;
        this.text = text;
        this.period = period;
        this.duration = duration;
        this.link = link;
        // The icon defaults to the last loaded picture, or null if none has come. A later load
        // does not change entries already built.
        this.icon = picture;
        if (data != null && data.length > 0) {
            // Unlike load, a decode failure here is not caught and reaches the caller.
            this.icon = Image.createImage(data, 0, data.length);
        }
    }

    /**
     * Keeps a picture the server sent (116/121) for the entries that follow; bad data is ignored.
     */
    public static void load(byte[] data) {
        try {
            // Null or undecodable data throws here and keeps the previous picture.
            picture = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }
    }
}
