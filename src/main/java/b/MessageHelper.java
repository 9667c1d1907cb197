/*
 * Builds protocol messages and sends them. Each static method creates a Message from a code and a
 * second number, appends fields through MessageWriter in a fixed order, and passes it to
 * MessageSender. The write order is the message layout, so changing it changes what the receiver
 * decodes. Some methods pick the code from a kind, type or level; most fall back to the
 * no-argument Message when no branch matches, while sendLevel starts from null.
 */
package b;
public class MessageHelper {
   /**
    * These are set only by the three-argument constructor; none of the static senders read them.
    */
   public String name;
   public
   int[]  values;
   public
   int code;

   public MessageHelper(int code, String name, int[] values) {
      this.code = code;
      this.name = name;
      this.values = values;
   }

   public MessageHelper()
   {

   }
   


    /** Sends a code 5023 message. */
    public static void sendText(String message) {
        Message ti = new Message(5023, 2);
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 5009 message. */
    public static void sendSignal() {
        Message ti = new Message(5009, 2);
        MessageSender.send(ti);
    }

    /**
     * Layout: name, then value, under code 405.
     */
    public static void sendNamedInt(String name, int value) {
        Message ti = new Message(405, 35);
        MessageWriter.writeString(name, ti);
        MessageWriter.writeInt(value, ti);
        MessageSender.send(ti);
    }

    /**
     * bytes.length is read, so bytes must not be null; the whole array follows the two strings.
     */
    public static void sendNamedBytes(String name, String title, byte[] bytes) {
        Message ti = new Message(3607, 36);
        MessageWriter.writeString(name, ti);
        MessageWriter.writeString(title, ti);
        MessageWriter.writeBytes(bytes, 0, bytes.length, ti);
        MessageSender.send(ti);
    }

    /**
     * Only kinds 3 and 4 pick a code; any other kind writes into the default Message built on the
     * next line.
     */
    public static void sendKindLong(byte kind, String name, long value) {
        Message ti = new Message();
        if (kind == 3) {
            ti = new Message(4514, 45);
        }
        else if (kind == 4) {
            ti = new Message(4610, 46);
        }
        // Every kind gets the same layout of name, then value; only the code differs.
        MessageWriter.writeString(name, ti);
        MessageWriter.writeLong(value, ti);
        MessageSender.send(ti);
    }

    public static void sendReset() {
        Message ti = new Message(3416, 39);
        MessageSender.send(ti);
    }

    /** The second string is only sent for kinds 1 and 2. */
    public static void sendKindFlag(byte kind, String a, String b, boolean flag) {
        Message ti = new Message();
        if (kind == 1) {
            ti = new Message(3409, 39);
        } else if (kind == 2) {
            ti = new Message(3608, 36);
        } else if (kind == 3) {
            ti = new Message(4512, 45);
        } else if (kind == 5) {
            ti = new Message(4707, 47);
        }
        // Kinds 1 and 2 are laid out as a, b, flag; kinds 3 and 5 as a, flag. Any other kind uses
        // the default Message with the a, flag layout.
        MessageWriter.writeString(a, ti);
        if (kind == 1 || kind == 2) {
            MessageWriter.writeString(b, ti);
        }
        MessageWriter.writeBoolean(flag, ti);
        MessageSender.send(ti);
    }

    /**
     * Seven kinds map to codes. b is written only for kinds 1, 2, 42 and 6. For example, kind 3
     * becomes code 4515 carrying a, then c.
     */
    public static void sendKindPair(byte kind, String a, String b, String c) {
        Message ti = new Message();
        if (kind == 1) {
            ti = new Message(3411, 39);
        } else if (kind == 2) {
            ti = new Message(3611, 36);
        } else if (kind == 3) {
            ti = new Message(4515, 45);
        } else if (kind == 5) {
            ti = new Message(4710, 47);
        } else if (kind == 4) {
            ti = new Message(4611, 46);
        } else if (kind == 42) {
            ti = new Message(4205, 42);
        } else if (kind == 6) {
            ti = new Message(3708, 40);
        }

        MessageWriter.writeString(a, ti);
        if (kind == 1 || kind == 2 || kind == 42 || kind == 6) {
            MessageWriter.writeString(b, ti);
        }
        MessageWriter.writeString(c, ti);
        MessageSender.send(ti);
    }

    /**
     * Kinds 1, 2, 3 and 5 map to codes; other kinds fall back to the default Message.
     */
    public static void sendKindText(byte kind, String message) {
        Message ti = new Message();
        if (kind == 1) {
            ti = new Message(314, 39);
        } else if (kind == 2) {
            ti = new Message(3612, 36);
        } else if (kind == 3) {
            ti = new Message(4504, 45);
        } else if (kind == 5) {
            ti = new Message(4703, 47);
        }
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    /**
     * Only kinds 2, 1 and 6 pick a code. Every kind writes name, time, then value.
     */
    public static void sendKindTextLong(byte kind, String name, String time, long value) {
        Message ti = new Message();
        if (kind == 2) {
            ti = new Message(3610, 36);
        } else if (kind == 1) {
            ti = new Message(3410, 39);
        } else if (kind == 6) {
            ti = new Message(3711, 40);
        }
        MessageWriter.writeString(name, ti);
        MessageWriter.writeString(time, ti);
        MessageWriter.writeLong(value, ti);

        MessageSender.send(ti);
    }

    /** Sends a code 321 message. */
    public static void sendNotice(String message) {
        Message ti = new Message(321, 13);
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 5004 message. */
    public static void sendCommand(String command) {
        Message ti = new Message(5004, 37);
        MessageWriter.writeString(command, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 1010 message. */
    public static void sendPrompt(boolean foo, String bar, String baz) {
        // The order written is flag, then baz, then bar, which is not the order of the parameters.
        Message ti = new Message(1010, 1001);
        MessageWriter.writeBoolean(foo, ti);
        MessageWriter.writeString(baz, ti);
        MessageWriter.writeString(bar, ti);
        MessageSender.send(ti);
    }

    /**
     * Sends a code 118 message when privateRoom is 8, otherwise a code 325
     * message that also carries privateRoom.
     */
    public static void sendRecord(String pubOrPrivRoom, String creator, String roomNum, String roomName, int numUsers, int active, String one,
            int privateRoom) {
        // With privateRoom 8, the code is 118 and the message ends at the string one. With
        // privateRoom 3, the code is 325 and an int 3 follows.
        Message ti = new Message((privateRoom == 8) ? 118 : 325, 13);
        // Only the first two strings pass through StringEncoder.encode; roomNum and roomName are
        // written as given.
        MessageWriter.writeString(StringEncoder.encode(pubOrPrivRoom), ti);
        MessageWriter.writeString(StringEncoder.encode(creator), ti);
        MessageWriter.writeString(roomNum, ti);
        MessageWriter.writeString(roomName, ti);
        MessageWriter.writeInt(numUsers, ti);
        MessageWriter.writeInt(active, ti);
        MessageWriter.writeString(one, ti);
        if (privateRoom != 8)
            MessageWriter.writeInt(privateRoom, ti);
        MessageSender.send(ti);
    }

    public static void sendChoice(String message, int type) {
        Message ti;

        // The code stays 8; type 1 uses second number 2, and any other type uses 20.
        if (type == 1)
            ti = new Message(8, 2);
        else
            ti = new Message(8, 20);
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    public static void sendOpen(String target, String name, int room, int type) {
        Message ti;

        // Two messages go out in order. The first, code 1016, carries MessageDispatcher.sessionId
        // before the open request is sent.
        ti = new Message(1016, 13);
        MessageWriter.writeString(MessageDispatcher.sessionId, ti);
        MessageSender.send(ti);

        // Type 1 gives code 5022 with 13; any other type gives code 61 with 20.
        if (type == 1)
            ti = new Message(5022, 13);
        else
            ti = new Message(61, 20);
        MessageWriter.writeString(StringEncoder.encode(target), ti);
        MessageWriter.writeString(StringEncoder.encode(name), ti);
        MessageWriter.writeInt(room, ti);
        // Every open request ends with a fixed empty string and -1.
        MessageWriter.writeString("", ti);
        MessageWriter.writeInt(-1, ti);
        MessageSender.send(ti);
    }

    public static void sendTriple(String message, String hostName, String password, int type) {
        Message ti;

        // The code stays 3; the type chooses only the second number, as in sendChoice.
        if (type == 1)
            ti = new Message(3, 2);
        else
            ti = new Message(3, 20);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeString(hostName, ti);
        MessageWriter.writeString(password, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 1008 message. */
    public static void sendLabel(String message) {
        Message ti = new Message(1008, 1000);
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    public static void sendCheckedText(String message, boolean foo, String bar, String baz) {
        // Layout: message, flag, bar, baz, under code 1003 with 1000.
        Message ti = new Message(1003, 1000);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeBoolean(foo, ti);
        MessageWriter.writeString(bar, ti);
        MessageWriter.writeString(baz, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 36 message. */
    public static void sendLowerCase(String message) {
        Message ti = new Message(36, 8);
        // message must be non-null, since toLowerCase is called on it before writing.
        MessageWriter.writeString(message.toLowerCase(), ti);
        MessageSender.send(ti);
    }

    /** Sends a code 51 message. */
    public static void sendThree(String message, String one, String two) {
        Message ti = new Message(51, 2);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeString(one, ti);
        MessageWriter.writeString(two, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 62 message. */
    public static void sendPair(String message, String one) {
        Message ti = new Message(62, 2);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeString(one, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 59 message. */
    public static void sendId(int id) {
        Message ti = new Message(59, 14);
        MessageWriter.writeInt(id, ti);
        MessageSender.send(ti);
    }

    public static void sendIndexed(String message, String two, int three) {
        // Layout: two strings, then an int, under code 78.
        Message ti = new Message(78, 20);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeString(two, ti);
        MessageWriter.writeInt(three, ti);
        MessageSender.send(ti);
    }

    /** Sends an empty message with code -2. */
    public static void sendCancel() {
        Message ti = new Message(-2, -1);
        MessageSender.send(ti);
    }

    public static void sendPath(String message) {
        // Uses second number 25, the same as sendFlagged and levels 1 to 4 of sendLevel.
        Message ti = new Message(1089, 25);
        MessageWriter.writeString(message, ti);
        MessageSender.send(ti);
    }

    public static void sendFlagged(String folder, boolean isNew) {
        // Layout: folder, then isNew, under code 1092.
        Message ti = new Message(1092, 25);
        MessageWriter.writeString(folder, ti);
        MessageWriter.writeBoolean(isNew, ti);
        MessageSender.send(ti);
    }

    public static void sendLevel(String name, int level) {
        // Only levels 1 to 5 assign ti. Levels 1 to 4 use 25 with codes 1101, 1102, 1105 and 1108;
        // level 5, used by RemoveItemAction, gives 114 with 2.
        Message ti = null;
        if (level == 1)
            ti = new Message(1101, 25);
        else if (level == 2)
            ti = new Message(1102, 25);
        else if (level == 3)
            ti = new Message(1105, 25);
        else if (level == 4)
            ti = new Message(1108, 25);
        else if (level == 5)
            ti = new Message(114, 2);

        MessageWriter.writeString(name, ti);
        MessageSender.send(ti);
    }

    public static void sendBytes(byte[] message) {
        Message ti = new Message(115, 2);
        // The whole array goes into one byte field, so message must not be null.
        MessageWriter.writeBytes(message, 0, message.length, ti);
        MessageSender.send(ti);
    }

    /** Builds a code 63 record and sends its bytes as a code 115 message. */
    public static void sendStringReply(String message) {
        // This Message is only a buffer and is never passed to MessageSender. Its data holds the
        // int 63, the string and the int 0, and those bytes are handed to sendBytes.
        Message ti = new Message(0, 0);
        MessageWriter.writeInt(63, ti);
        MessageWriter.writeString(message, ti);
        MessageWriter.writeInt(0, ti);
        byte[] last = ti.getData().toByteArray();
        sendBytes(last);
    }

    public static void sendInt(int message) {
        Message ti = new Message(119, 2);
        MessageWriter.writeInt(message, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 5003 message carrying a slice of the chunk. */
    public static void sendChunk(String trigger, byte[] chunk, int off, int len, boolean isEnd) {
        // Only chunk[off] to chunk[off+len-1] is written, followed by isEnd, so a large buffer can
        // be sent in several messages.
        Message ti = new Message(5003, 37);
        MessageWriter.writeString(trigger, ti);
        MessageWriter.writeBytes(chunk, off, len, ti);
        MessageWriter.writeBoolean(isEnd, ti);
        MessageSender.send(ti);
    }

    public static void sendBytesNamed(byte[] chunk, int off, int len, String name) {
        // The bytes come before the name here, the reverse of sendNamedBytes.
        Message ti = new Message(239, 13);
        MessageWriter.writeBytes(chunk, off, len, ti);
        MessageWriter.writeString(name, ti);
        MessageSender.send(ti);
    }

    public static void sendBoolText(boolean thirteen, String sixTyTwo) {
        // Layout: flag, then text, under code 237.
        Message ti = new Message(237, 13);
        MessageWriter.writeBoolean(thirteen, ti);
        MessageWriter.writeString(sixTyTwo, ti);
        MessageSender.send(ti);
    }

    /** Sends a code 4608 message. */
    public static void sendRaw(String option) {
        Message ti = new Message(4608, 46);
        MessageWriter.writeString(option, ti);
        MessageSender.send(ti);
    }

    public static void sendPairTime(String one, String two, long old) {
        // Layout: two strings, then a long, under code 4209.
        Message ti = new Message(4209, 42);
        MessageWriter.writeString(one, ti);
        MessageWriter.writeString(two, ti);
        MessageWriter.writeLong(old, ti);
        MessageSender.send(ti);
    }

    public static void sendTextFlag(String one, String two, boolean three) {
        // Layout: two strings, then a flag, under code 4207.
        Message ti = new Message(4207, 42);
        MessageWriter.writeString(one, ti);
        MessageWriter.writeString(two, ti);
        MessageWriter.writeBoolean(three, ti);
        MessageSender.send(ti);
    }

    public static void sendUpdate(String update) {
        // Code 3702 with one string.
        Message ti = new Message(3702, 40);
        MessageWriter.writeString(update, ti);
        MessageSender.send(ti);
    }

    public static void sendPlayerObserving(String name, String paths, boolean isObserving) {
        // Prints the flag to standard output before building the code 3703 message.
        System.out.println("QZ gui bean add player: isObserving =  " + isObserving);
        Message ti = new Message(3703, 40);
        MessageWriter.writeString(name, ti);
        MessageWriter.writeString(paths, ti);
        MessageWriter.writeBoolean(isObserving, ti);
        MessageSender.send(ti);
    }

    /** Always sends true as the flag, whatever join is. */
    public static void sendPlayerJoin(boolean join, String name, String paths) {
        Message ti = new Message(3709, 40);
        MessageWriter.writeString(name, ti);
        MessageWriter.writeString(paths, ti);
        MessageWriter.writeBoolean(true, ti);
        MessageSender.send(ti);
    }

    public static void sendPlayerStatus(String name, String paths, boolean status) {
        // Layout: name, paths, then status, under code 3706.
        Message ti = new Message(3706, 40);
        MessageWriter.writeString(name, ti);
        MessageWriter.writeString(paths, ti);
        MessageWriter.writeBoolean(status, ti);
        MessageSender.send(ti);
    }

    public static void sendKick(String name) {
        // Code 3714 carrying only the name.
        Message ti = new Message(3714, 40);
        MessageWriter.writeString(name, ti);
        MessageSender.send(ti);
    }

}
