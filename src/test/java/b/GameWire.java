package b;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Shared by the game tests: the host's device without a window (as MicroEmulator's Headless sets
 * it up), hand-built server messages, and the messages the client queued to send.
 */
final class GameWire {

    /**
     * A device with no window. Resources load from the test class path, platformRequest opens
     * nothing, and "--rms memory" keeps RecordStores in memory only.
     */
    static void device() {
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            // The display is built with "this" in the initializer so that it refers to this
            // context.
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Class.getResourceAsStream resolves a name without a leading '/' relative to package
            // b.
            public InputStream getResourceAsStream(String name) { return GameWire.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("memory");
        new Common(context).initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** A received message: the fields in wire order, as MessageWriter reads them. */
    static Message msg(int code, int kind, Object... fields) throws IOException {
        // Only String, Integer, Long, Boolean and Byte fields are written. Any other field, null
        // included, adds no bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            // Strings are written as modified UTF-8 with a 2-byte length, and ints and longs as
            // big-endian. A literal 1 takes 4 bytes, while (byte) 1 takes 1.
            if (f instanceof String) out.writeUTF((String) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else if (f instanceof Long) out.writeLong((Long) f);
            else if (f instanceof Boolean) out.writeBoolean((Boolean) f);
            else if (f instanceof Byte) out.writeByte((Byte) f);
        }
        // The kind is the second argument, for example 39 in msg(3402, 39, ...).
        return new Message(code, kind, bytes.toByteArray());
    }

    /** The last message MessageSender queued (nothing is connected), readable with MessageWriter. */
    static Message lastSent() throws Exception {
        // The private field is found by name, so renaming "queue" makes this throw
        // NoSuchFieldException.
        Field field = MessageSender.class.getDeclaredField("queue");
        field.setAccessible(true);
        // lastElement throws NoSuchElementException if nothing has been queued.
        Message sent = (Message) ((Vector) field.get(null)).lastElement();
        // The message is rebuilt from the bytes written, so MessageWriter reads it from the start
        // as if it had been received.
        return new Message(sent.code(), sent.kind(), sent.getData().toByteArray());
    }
}
