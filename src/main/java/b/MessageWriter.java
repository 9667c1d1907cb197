package b;

import java.io.IOException;
import java.util.Vector;

/**
 * The field codec of Message and one named group of a buddy or room list.
 * <p/>
 * Fields are written and read in order with java.io.Data streams (big-endian): a String as
 * writeUTF (null goes as ""), int 4 bytes, long 8, short 2, byte 1, boolean 1 (0/1), byte[] as
 * an int count and the bytes; readSpare drops one int. Reading past the end of a message gives
 * 0, false, "" or an empty array.
 * <p/>
 * As a group it holds a name and its items (ColumnDef).
 */
public final class MessageWriter {
    private String name;
    public Vector items;

    public MessageWriter(String name) {
        this.name = name;
        this.items = new Vector();
    }

    public final String getName() {
        return this.name;
    }

    public final void add(ColumnDef item) {
        this.items.addElement(item);
    }

    public static void writeString(String value, Message message) {
        try {
            // Null is written as "", so the reader gets "" back and cannot tell null from empty.
            message.output.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
        }
    }

    public static void writeInt(int value, Message message) {
        try {
            message.output.writeInt(value);
        } catch (IOException e) {
        }
    }

    public static void writeLong(long value, Message message) {
        try {
            message.output.writeLong(value);
        } catch (IOException e) {
        }
    }

    public static void writeBoolean(boolean value, Message message) {
        try {
            message.output.writeBoolean(value);
        } catch (IOException e) {
        }
    }

    public static void writeBytes(byte[] bytes, int offset, int length, Message message) {
        try {
            // The count goes first so readBytes can size its array. Only bytes offset to
            // offset+length-1 are sent.
            message.output.writeInt(length);
            message.output.write(bytes, offset, length);
        } catch (IOException e) {
        }
    }

    /**
     * These overloads choose the codec by static type. A short or char argument widens to
     * write(int) and takes 4 bytes.
     */
    public static void write(String value, Message message) {
        writeString(value, message);
    }

    public static void write(int value, Message message) {
        writeInt(value, message);
    }

    public static void write(long value, Message message) {
        writeLong(value, message);
    }

    public static String readString(Message message) {
        try {
            return message.input.readUTF();
        } catch (IOException e) {
            // A short or failed read gives "", so a missing field looks the same as an empty one.
            return "";
        }
    }

    public static int readInt(Message message) {
        try {
            return message.input.readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    public static long readLong(Message message) {
        try {
            return message.input.readLong();
        } catch (IOException e) {
            return 0L;
        }
    }

    public static short readShort(Message message) {
        try {
            return message.input.readShort();
        } catch (IOException e) {
            return 0;
        }
    }

    public static byte readByte(Message message) {
        try {
            return message.input.readByte();
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean readBoolean(Message message) {
        try {
            return message.input.readBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBytes(Message message) {
        try {
            // The int count written by writeBytes decides the array length.
            byte[] bytes = new byte[message.input.readInt()];
            message.input.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** A field that is read and not used. */
    public static void readSpare(Message message) {
        // Consumes 4 bytes so the fields after it stay aligned.
        readInt(message);
    }
}
