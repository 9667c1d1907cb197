package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

/**
 * Camera stand-in (MicroEmulator 2.0.4 has no capture://): the Player that Manager gives for
 * "capture://video" and "capture://image". Its VideoControl takes snapshots that are blank
 * (white) PNG pictures of the asked size: width/height from the image type, else the size of
 * the canvas the viewfinder was put on, else 160x120.
 */
final class CameraPlayer extends CapturePlayer implements VideoControl {

    private final String locator;
    private Object display;
    private boolean visible;
    private boolean fullScreen;

    CameraPlayer(String locator) {
        this.locator = locator;
    }

    String controlName() {
        return "VideoControl";
    }

    public String getContentType() {
        return "video/x-capture";
    }

    public void close() {
        super.close();
        visible = false;
    }

    public Object initDisplayMode(int mode, Object arg) {
        // Only USE_DIRECT_VIDEO on a Canvas is accepted here. MMAPI also allows USE_GUI_PRIMITIVE,
        // which returns a GUI item.
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        display = arg;
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
        fullScreen = fullScreenMode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state != STARTED && state != PREFETCHED) {
            throw new IllegalStateException("camera not started: " + locator);
        }
        int width = 160;
        int height = 120;
        if (display != null) {
            width = ((Canvas) display).getWidth();
            height = ((Canvas) display).getHeight();
        }
        // Any encoding gives PNG here. MMAPI throws MediaException for an encoding it does not
        // support.
        width = param(imageType, "width", width);
        height = param(imageType, "height", height);
        try {
            return blankPng(width, height);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    private static int param(String imageType, String name, int fallback) {
        if (imageType == null) {
            return fallback;
        }
        int at = ("&" + imageType).indexOf("&" + name + "=");
        if (at < 0) {
            return fallback;
        }
        int start = at + name.length() + 1;
        int end = imageType.indexOf('&', start);
        return Integer.parseInt(imageType.substring(start, end < 0 ? imageType.length() : end));
    }

    /** A white 8-bit RGB PNG of the given size. */
    static byte[] blankPng(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + width * 3];
        for (int i = 1; i < row.length; i++) {
            row[i] = (byte) 0xff;
        }
        for (int y = 0; y < height; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeInt(data.length);
        png.write(name);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }
}
