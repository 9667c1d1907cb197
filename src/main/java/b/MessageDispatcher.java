/*
 * Decodes incoming server messages and hands their fields to a single static Listener, one switch
 * case per message type. dispatch reads each message's fields in a fixed order through
 * MessageWriter, builds arrays, vectors or record objects from them, and calls the matching
 * handler method. Four private helpers cover layouts that several types share, and they pick the
 * exact layout from the message's kind rather than its type. Some cases also write shared static
 * state on ScreenManager, GameLobbyScreen, ThreeCardTable, NameList, ImageCache and CardView,
 * which later messages compare against or read. setHandler must run before any message is
 * dispatched.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Singleton with a private constructor: callers obtain it only through getInstance, and every
 * decoding path lives in dispatch and its private helpers.
 */
public final class MessageDispatcher extends BaseDispatcher {

    // ---- Static members ----

    private static Listener handler;
    /**
     * Created lazily by getInstance and nulled by cinitclone and clears, which makes the next
     * getInstance call build a fresh object.
     */
    private static MessageDispatcher instance;
    /**
     * Written only by message type 44, which overwrites it each time, and reset to null by clears.
     */
    public static String sessionId;

    // ---- End statics ----

    public static void cinitclone() {
        instance = null;
    }

    static {
        // Runs once when the class loads: it registers the class through Static.regClass with 35,
        // then resets the singleton reference.
        Static.regClass(35);
        cinitclone();
    }

    private MessageDispatcher() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call
     * until cinitclone or clears nulls the reference.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * Replaces the listener for all instances at once, because the field is static. It must be set
     * before dispatch, begin, commit or dispose is called.
     */
    public static void setHandler(Listener listener) {
        handler = listener;
    }

    /**
     * Forwards directly to the listener's onDone. Like commit and dispose, it keeps no state of
     * its own.
     */
    public final void begin() {
        handler.onDone();
    }

    public final void commit() {
        handler.onDisconnected();
    }

    public final void dispose() {
        handler.resetToMainMenu();
    }

    /**
     * Chooses a branch from type; kind is passed only to the shared helpers and to handleKeyed.
     * Every branch reads its fields strictly in wire order, so skipping or adding a read shifts
     * each later field and corrupts the rest of the message. Nearly all branches return; only 3703
     * and 3710 fall through to the trailing handleMessageText call.
     */
    public final void dispatch(Message message, int type) {
        // Read before the switch so that every helper branch receives the same kind value. The
        // seat, long-value and sorted-seat helpers branch on it to choose their layout.
        int kind = message.kind();
        switch (type) {
            case -6: {
                int count;
                // The count comes first and sizes both arrays; names[i] and values[i] are then
                // read as pairs. A zero count gives empty arrays, and a negative count throws
                // NegativeArraySizeException before any other field is read.
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                }
                handler.onServerList(names, values);
                return;
            }

            case -5:
                handler.onLoginSuccess();
                return;

            case -3:
                handler.showPendingChallenge();
                return;

            case -2:
                handler.showLoginError();
                return;

            case -1:
                handler.applyProfile();
                return;

            case 3: {
                String title = MessageWriter.readString(message);
                // The middle string is read and dropped so that text comes from the third field;
                // removing this read would pass the wrong string as text.
                MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.receiveMessage(title, text);
                return;
            }

            case 8: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                // The trailing 1 is a fixed argument; the same value is passed by type 15 to
                // updateOnlineStatus.
                handler.updateStatusMessage(name, text, 1);
                return;
            }

            case 9: {
                // One receiveOfflineMessage call is made per triple. A count of 2 reads six
                // strings and makes two calls; a count of 0 reads nothing else and makes no call.
                int count = MessageWriter.readInt(message);
                for (int i = 0; i < count; i++) {
                    String first = MessageWriter.readString(message);
                    String second = MessageWriter.readString(message);
                    String third = MessageWriter.readString(message);
                    handler.receiveOfflineMessage(first, second, third);
                }
                return;
            }

            case 15: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.updateOnlineStatus(name, value, 1);
                return;
            }

            case 27: {
                String name = MessageWriter.readString(message);
                // The second string is consumed only to leave the stream positioned after this
                // message's fields; only the first string reaches receiveBuzz.
                MessageWriter.readString(message);
                handler.receiveBuzz(name);
                return;
            }

            case 37: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.showLinkPrompt(name, text);
                return;
            }

            case 39: {
                String name = MessageWriter.readString(message);
                int mode;
                // Mode 0 calls onPromotion with id 0, null bytes, 20L for both time arguments and
                // a null name. Mode 1 shows the prefix notice. Any other mode reads nothing
                // further and returns without calling the handler.
                if ((mode = MessageWriter.readInt(message)) == 0) {
                    handler.onPromotion(0, name, null, 20L, 20L, null);
                    return;
                }
                if (mode == 1) {
                    handler.showPrefixNotice(name);
                    return;
                }
                return;
            }

            case 44:
                // The string is stored in the public static field and never passed to the handler,
                // so readers must pull it from sessionId.
                sessionId = MessageWriter.readString(message);
                return;

            case 45: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.setStatusAndConfirm(name, text);
                return;
            }

            case 49: {
                String name = MessageWriter.readString(message);
                // The layout is name, an int that is dropped, byte, string, two ints, four dropped
                // bytes and two dropped ints. Only five of the fields reach setProfile, but all
                // twelve are read so the stream stays aligned.
                MessageWriter.readInt(message);
                byte category = MessageWriter.readByte(message);
                String text = MessageWriter.readString(message);
                int first = MessageWriter.readInt(message);
                int second = MessageWriter.readInt(message);
                MessageWriter.readByte(message);
                MessageWriter.readByte(message);
                MessageWriter.readByte(message);
                MessageWriter.readByte(message);
                MessageWriter.readInt(message);
                MessageWriter.readInt(message);
                handler.setProfile(name, category, text, first, second);
                return;
            }

            case 55:
                return;

            case 56:
            // Types 56 and 117 share this layout. Each entry is id, file, bytes, two spare fields,
            // two longs and a name. The handler receives secondTime before firstTime, the reverse
            // of their order on the wire.
            case 117: {
                int count = MessageWriter.readInt(message);
                for (int i = 0; i < count; i++) {
                    int id = MessageWriter.readInt(message);
                    String file = MessageWriter.readString(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    MessageWriter.readSpare(message);
                    MessageWriter.readSpare(message);
                    long firstTime = MessageWriter.readLong(message);
                    long secondTime = MessageWriter.readLong(message);
                    String name = MessageWriter.readString(message);
                    handler.onPromotion(id, file, bytes, secondTime, firstTime, name);
                }
                return;
            }

            case 63: {
                int count = MessageWriter.readInt(message);
                // Room names are appended in wire order, so the vector index matches the order in
                // which the server sent them.
                Vector vector = new Vector();
                for (int i = 0; i < count; i++) {
                    vector.addElement(MessageWriter.readString(message));
                }
                handler.showRoomList(vector);
                return;
            }

            case 64: {
                boolean flag = MessageWriter.readBoolean(message);
                handler.showResult(flag);
                return;
            }

            case 113: {
                int count;
                // No handler is called here: NameList.names is replaced wholesale with a new
                // array, so code reading it afterwards sees only this list. A zero count leaves it
                // an empty array rather than null.
                NameList.names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    NameList.names[i] = MessageWriter.readString(message);
                }
                return;
            }

            case 116: {
                byte[] bytes = MessageWriter.readBytes(message);
                // Types 116 and 121 read one byte array and call onImageData with it in the same
                // way.
                handler.onImageData(bytes);
                return;
            }

            case 120: {
                int id = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
                // Unlike 116 and 121, this type carries an int id ahead of the byte array and
                // hands both to onCachedImage.
                handler.onCachedImage(id, bytes);
                return;
            }

            case 121: {
                byte[] bytes = MessageWriter.readBytes(message);
                handler.onImageData(bytes);
                return;
            }

            case 243: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                String text = MessageWriter.readString(message);
                // The int sits between the two strings on the wire and keeps that middle position
                // in the onFileOffer call.
                handler.onFileOffer(name, value, text);
                return;
            }

            case 244: {
                boolean flag = MessageWriter.readBoolean(message);
                String text = MessageWriter.readString(message);
                handler.onFileAccepted(flag, text);
                return;
            }

            case 245: {
                byte[] bytes = MessageWriter.readBytes(message);
                String text = MessageWriter.readString(message);
                handler.onFileData(bytes, text);
                return;
            }

            case 246: {
                String text = MessageWriter.readString(message);
                handler.onFileContinue(text);
                return;
            }

            case 247: {
                String text = MessageWriter.readString(message);
                handler.onFileRejected(text);
                return;
            }

            case 248: {
                String text = MessageWriter.readString(message);
                handler.onFileFailed(text);
                return;
            }

            case 249: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.setFileSize(name, value);
                return;
            }

            case 269: {
                String text = MessageWriter.readString(message);
                handler.setCustomStatus(text);
                return;
            }

            case 295: {
                boolean flag = MessageWriter.readBoolean(message);
                long value = MessageWriter.readLong(message);
                // The boolean is read before the long, and both go to showPurchaseResult in that
                // order.
                handler.showPurchaseResult(flag, value);
                return;
            }

            case 317: {
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                // A zero count passes an empty array; the names keep their wire order.
                handler.setProfileData(names);
                return;
            }

            case 401:
                // Delegates with kind, not type, so handleSeatList picks its layout from the
                // message kind. Types 3602, 3702, 4502, 4601 and 4701 delegate the same way.
                handleSeatList(message, kind);
                return;

            case 402: {
                String name = MessageWriter.readString(message);
                long amount = MessageWriter.readLong(message);
                String text = MessageWriter.readString(message);
                int count;
                // Each entry carries name, active flag, count, timestamp and an icon value. The
                // array is sized from the count field read just before it, after the name, the
                // long amount and the text.
                StoredSetting[] entries = new StoredSetting[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    entries[i] = new StoredSetting();
                    entries[i].name = MessageWriter.readString(message);
                    entries[i].active = MessageWriter.readBoolean(message);
                    entries[i].count = MessageWriter.readInt(message);
                    entries[i].timestamp = MessageWriter.readLong(message);
                    int icon;
                    // -1 means "none"; other values are kept as 16-bit
                    if ((icon = MessageWriter.readInt(message)) != -1) {
                        icon = (short) icon;
                    }
                    entries[i].priority = icon;
                }
                // The entries array goes first even though it is read last; the name, amount and
                // text read ahead of it follow as the remaining arguments.
                handler.openGameRoom(entries, name, amount, text);
                return;
            }

            case 403: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.onGameRoomJoin(name, text);
                return;
            }

            case 404: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.onGameRoomLeave(name, text);
                return;
            }

            case 407: {
                String name = MessageWriter.readString(message);
                long value = MessageWriter.readLong(message);
                handler.updateGameRoomMoney(name, value);
                return;
            }

            case 408: {
                String name = MessageWriter.readString(message);
                byte[] bytes = MessageWriter.readBytes(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                // The wire order is name, bytes, text, int, and the arguments keep that same
                // order.
                handler.onGameRoomData(name, bytes, text, value);
                return;
            }

            case 411: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                // The three strings are passed in the order they were read.
                handler.onGameRoomText(first, second, third);
                return;
            }

            case 1001: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                // Both strings are read before the check, so the stream is fully consumed on
                // either path. A non-empty name opens the chat host with the text; an empty name
                // shows the request-failed notice instead.
                if (!name.equals("")) {
                    handler.openChatHost(name, text);
                    return;
                }
                handler.showRequestFailed();
                return;
            }

            case 1004: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int mode;
                // Mode 0, 1 and 2 map to join, decline and leave. Each call receives the second
                // string before the first, the reverse of wire order. Any other mode returns
                // without a callback.
                if ((mode = MessageWriter.readInt(message)) == 0) {
                    handler.onConferenceJoin(second, first);
                    return;
                }
                if (mode == 1) {
                    handler.onConferenceDecline(second, first);
                    return;
                }
                if (mode == 2) {
                    handler.onConferenceLeave(second, first);
                    return;
                }
                return;
            }

            case 1005: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                // The arguments are reordered as second, first, third, so the first wire string is
                // passed in second position.
                handler.receiveConferenceMessage(second, first, third);
                return;
            }

            case 1006: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                // The arguments are reordered as third, first, second; a change to the wire layout
                // must keep this mapping in step.
                handler.onConferenceInvite(third, first, second);
                return;
            }

            case 1007: {
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                handler.onConferenceMembers(name, names);
                return;
            }

            case 1009: {
                String table = MessageWriter.readString(message);
                handler.showAddBuddyForm(table);
                return;
            }

            case 1010: {
                boolean flag = MessageWriter.readBoolean(message);
                String keyStr = MessageWriter.readString(message);
                // When the flag is true, four more fields follow: string, int, string, int. They
                // reach onBuddyAdded as keyStr, firstValue, second, first, secondValue, so the two
                // strings swap places. When it is false, no further field is read and keyStr is
                // shown with sound.
                if (flag) {
                    String first = MessageWriter.readString(message);
                    int firstValue = MessageWriter.readInt(message);
                    String second = MessageWriter.readString(message);
                    int secondValue = MessageWriter.readInt(message);
                    handler.onBuddyAdded(keyStr, firstValue, second, first, secondValue);
                    return;
                }
                handler.showMessageWithSound(keyStr);
                return;
            }

            case 1017: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                byte size;
                // The array length comes from a single signed byte, so it can reach at most 127. A
                // negative byte throws NegativeArraySizeException.
                int[] values = new int[size = MessageWriter.readByte(message)];
                for (int i = 0; i < size; i++) {
                    values[i] = MessageWriter.readInt(message);
                }
                int index = MessageWriter.readInt(message);
                ColumnDef room;
                (room = new ColumnDef(name, "", 0, "", values, 0, index)).mode = MessageWriter.readByte(message);
                room.note = MessageWriter.readString(message);
                room.maxPlayers = MessageWriter.readInt(message);
                room.minPlayers = MessageWriter.readInt(message);
                room.speed = MessageWriter.readByte(message);
                room.level = MessageWriter.readByte(message);
                room.style = MessageWriter.readByte(message);
                room.option = MessageWriter.readByte(message);
                room.minBet = MessageWriter.readInt(message);
                room.maxBet = MessageWriter.readInt(message);
                handler.addBuddy(id, room, text);
                return;
            }

            case 1020: {
                int value = MessageWriter.readInt(message);
                String text = MessageWriter.readString(message);
                // The int is read before the text, but onBuddyRemoved takes the text first.
                handler.onBuddyRemoved(text, value);
                return;
            }

            case 1021: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.onBuddyMoved(id, name, text);
                return;
            }

            case 1022: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.onGroupChanged(id, name, text);
                return;
            }

            case 1023: {
                String name = MessageWriter.readString(message);
                int count;
                int[] values = new int[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    values[i] = MessageWriter.readInt(message);
                }
                // The int list follows its own count and keeps wire order.
                handler.updateBuddyAvatar(name, values);
                return;
            }

            case 1024: {
                Vector vector = new Vector();
                int count = MessageWriter.readInt(message);
                for (int i = 0; i < count; i++) {
                    byte category = MessageWriter.readByte(message);
                    String name = MessageWriter.readString(message);
                    byte size;
                    // As in 1017, each group's value count is one signed byte, read after the
                    // group's category and name.
                    int[] values = new int[size = MessageWriter.readByte(message)];
                    for (int j = 0; j < size; j++) {
                        values[j] = MessageWriter.readInt(message);
                    }
                    // One MessageHelper per group, built from category, name and values, appended
                    // in wire order.
                    vector.addElement(new MessageHelper(category, name, values));
                }
                handler.setBuddyGroups(vector);
                return;
            }

            case 1026: {
                int id = MessageWriter.readInt(message);
                ItemMap table = new ItemMap();
                int count;
                // Rooms arrive in two passes: first every room's key and base fields, then, in the
                // same room order, every room's ten-field tail. Both loops must run over the same
                // count in the same order, or tails would attach to the wrong rooms.
                ColumnDef[] rooms = new ColumnDef[count = MessageWriter.readInt(message)];
                String[] keys = new String[count];
                for (int i = 0; i < count; i++) {
                    keys[i] = MessageWriter.readString(message);
                    String name = MessageWriter.readString(message);
                    String title = MessageWriter.readString(message);
                    short number = MessageWriter.readShort(message);
                    byte category = MessageWriter.readByte(message);
                    // This string sits between category and the value list and is consumed only to
                    // reach the list.
                    MessageWriter.readString(message);
                    byte size;
                    int[] values = new int[size = MessageWriter.readByte(message)];
                    for (int j = 0; j < size; j++) {
                        values[j] = MessageWriter.readInt(message);
                    }
                    // The fourth constructor argument is null here, whereas 1017 passes an empty
                    // string; the loop index i is stored as the last argument.
                    rooms[i] = new ColumnDef(name, title, category, null, values, number, i);
                }
                for (int i = 0; i < count; i++) {
                    rooms[i].mode = MessageWriter.readByte(message);
                    rooms[i].note = MessageWriter.readString(message);
                    rooms[i].maxPlayers = MessageWriter.readInt(message);
                    rooms[i].minPlayers = MessageWriter.readInt(message);
                    rooms[i].speed = MessageWriter.readByte(message);
                    rooms[i].level = MessageWriter.readByte(message);
                    rooms[i].style = MessageWriter.readByte(message);
                    rooms[i].option = MessageWriter.readByte(message);
                    rooms[i].minBet = MessageWriter.readInt(message);
                    rooms[i].maxBet = MessageWriter.readInt(message);
                }
                Vector vector = new Vector();
                for (int i = 0; i < count; i++) {
                    // Rooms whose status is 8 or 4 go into the map under their key from the first
                    // pass; rooms with status 32 take the other branch. The map and the id read
                    // first are what reach setBuddyList.
                    if (rooms[i].status != 8 && rooms[i].status != 4) {
                        if (rooms[i].status == 32) {
                            vector.addElement(rooms[i]);
                        }
                    } else {
                        table.add(keys[i], rooms[i]);
                    }
                }
                handler.setBuddyList(table, id);
                return;
            }

            case 1029: {
                String text = MessageWriter.readString(message);
                handler.showSuffixNotice(text);
                return;
            }

            case 1091: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.onCallRequest(name, text);
                return;
            }

            case 1093: {
                String text = MessageWriter.readString(message);
                handler.startCall(text);
                return;
            }

            case 1094: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                boolean flag = MessageWriter.readBoolean(message);
                // The boolean is read last but passed between name and text.
                handler.onCallAnswer(name, flag, text);
                return;
            }

            case 1095: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                // The int timer value is read after both strings and passed last.
                handler.setCallTimer(name, text, value);
                return;
            }

            case 1096: {
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                // A zero count passes an empty array of names along with the leading name.
                handler.setCallInfo(name, names);
                return;
            }

            case 1097: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                int first = MessageWriter.readInt(message);
                int second = MessageWriter.readInt(message);
                int third = MessageWriter.readInt(message);
                // Three ints follow the two strings and are passed in wire order.
                handler.updateCall(name, text, first, second, third);
                return;
            }

            case 1100: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.endCallWith(name, text);
                return;
            }

            case 1104: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.showCallPrompt(name, text);
                return;
            }

            case 1109: {
                String key = MessageWriter.readString(message);
                handler.acceptCall(key);
                return;
            }

            case 1110:
                handler.onCallFailed();
                return;

            case 1111: {
                String name = MessageWriter.readString(message);
                byte[] bytes = MessageWriter.readBytes(message);
                handler.onCallData(name, bytes);
                return;
            }

            case 1112: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                handler.receiveCallText(first, second, third);
                return;
            }

            case 3402: {
                String name = MessageWriter.readString(message);
                // This int between the name and the record count is read only to advance the
                // stream.
                MessageWriter.readInt(message);
                int count;
                StoredRecord[] records = new StoredRecord[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    records[i] = new StoredRecord();
                    records[i].name = MessageWriter.readString(message);
                    records[i].type = MessageWriter.readByte(message);
                    records[i].time = MessageWriter.readLong(message);
                    // The int status is narrowed to a byte, keeping only its low 8 bits: 300
                    // becomes 44, and 200 becomes -56.
                    records[i].status = (byte) MessageWriter.readInt(message);
                }
                // Mode 1 is fixed for this type; handleSeatList passes 2 to 7 depending on kind.
                handler.openTable(name, records, (byte) 1);
                return;
            }

            case 3403: {
                String id = MessageWriter.readString(message);
                boolean ok;
                // On success the player list is read as name, flag, long value and icon, which
                // differs from the order used by 3603. On failure only the error string remains,
                // and handleMessageText reads and shows it.
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    String text = MessageWriter.readString(message);
                    long amount = MessageWriter.readLong(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    long[] values = new long[count];
                    int[] icons = new int[count];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                        values[i] = MessageWriter.readLong(message);
                        icons[i] = MessageWriter.readInt(message);
                        // Any icon other than -1 is narrowed to 16 bits: 70000 becomes 4464, and
                        // 40000 becomes -25536.
                        if (icons[i] != -1) {
                            icons[i] = (short) icons[i];
                        }
                    }
                    // The table id and amount are stored on the lobby screen before onTableJoin
                    // runs, so the handler and later code already see the new values.
                    GameLobbyScreen.instance.gameId = id;
                    GameLobbyScreen.instance.bet = amount;
                    handler.onTableJoin(id, amount, names, values, icons, flags, text);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3405: {
                MessageWriter.readString(message);
                boolean ok;
                // The leading string is dropped. Only on success are the player names and ready
                // flags read; a failure returns without reading or showing anything further.
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    handler.setTableReady(names, flags);
                    return;
                }
                return;
            }

            case 3406: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    // On success the layout is a dropped string, bytes, text, flag and a dropped
                    // long. Only bytes, text and flag reach onTableCards.
                    MessageWriter.readString(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    String text = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    MessageWriter.readLong(message);
                    handler.onTableCards(bytes, text, flag);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3407: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    String text = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    boolean more;
                    // When this flag is true, two strings and a long follow and are consumed so
                    // the message ends at the right place; they do not reach onTableAction.
                    if (more = MessageWriter.readBoolean(message)) {
                        MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        MessageWriter.readLong(message);
                    }
                    handler.onTableAction(id, name, text, flag);
                    return;
                }
                return;
            }

            case 3408: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    int value = MessageWriter.readInt(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    String text = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    // When the flag is false no index is on the wire and -1 is passed; the flag
                    // itself is passed too, so the handler can tell the cases apart.
                    boolean hasIndex = MessageWriter.readBoolean(message);
                    int index = -1;
                    if (hasIndex) {
                        index = MessageWriter.readInt(message);
                    }
                    handler.onTableMove(id, name, value, bytes, text, flag, hasIndex, index);
                    return;
                }
                return;
            }

            case 3409: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    boolean single;
                    // A true flag selects the skip layout: text, flag, a dropped byte array and an
                    // optional three-field tail. A false flag selects the leave layout: text
                    // followed by a counted list of remaining names.
                    if (single = MessageWriter.readBoolean(message)) {
                        String text = MessageWriter.readString(message);
                        boolean flag = MessageWriter.readBoolean(message);
                        MessageWriter.readBytes(message);
                        boolean more;
                        if (more = MessageWriter.readBoolean(message)) {
                            MessageWriter.readString(message);
                            MessageWriter.readString(message);
                            MessageWriter.readLong(message);
                        }
                        handler.onTableSkip(id, name, text, flag);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    // The trailing 0 marks this call's path; type 3412 calls the same method with
                    // 1 and with the lobby's localName as text.
                    handler.onTablePlayerLeft(name, text, names, 0);
                    return;
                }
                return;
            }

            case 3410:
                handleLongValue(message, kind);
                return;

            // These seven types share one three-string layout. handleKeyed receives the kind, not
            // the type, and passes that kind on to the handler.
            case 3411:
            case 3611:
            case 3708:
            case 4205:
            case 4515:
            case 4611:
            case 4710:
                handleKeyed(message, kind);
                return;

            case 3412: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    // The text argument comes from GameLobbyScreen.instance.localName, which types
                    // 34081 and 34091 set, rather than from this message.
                    handler.onTablePlayerLeft(name, GameLobbyScreen.instance.localName, names, 1);
                    return;
                }
                return;
            }

            case 3416: {
                MessageWriter.readString(message);
                long value = MessageWriter.readLong(message);
                // The leading string is dropped; only the long reaches showBonus.
                handler.showBonus(value);
                return;
            }

            case 3417:
                // Types 3417, 3707 and 4210 carry only an error text, which is shown through
                // handleMessageText.
                handleMessageText(message);
                return;

            case 3602:
                handleSeatList(message, kind);
                return;

            case 3603: {
                String id = MessageWriter.readString(message);
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    // Both leading strings come before the boolean; the first is kept as the id
                    // passed last to startClockGame.
                    long amount = MessageWriter.readLong(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    long[] values = new long[count];
                    boolean[] flags = new boolean[count];
                    int[] icons = new int[count];
                    // Each player here is read as name, long value, flag, icon, whereas 3403 reads
                    // the flag before the value.
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        values[i] = MessageWriter.readLong(message);
                        flags[i] = MessageWriter.readBoolean(message);
                        icons[i] = MessageWriter.readInt(message);
                        if (icons[i] != -1) {
                            icons[i] = (short) icons[i];
                        }
                    }
                    handler.startClockGame(amount, names, values, flags, icons, id);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3604: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    // Names and ready flags are passed as parallel arrays of the same length.
                    handler.setClockReady(names, flags);
                    return;
                }
                return;
            }

            case 3605: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    // Types 3605 and 3608 both end in onClockPlayerLeft but differ in layout: 3608
                    // has an extra boolean and string before the names.
                    handler.onClockPlayerLeft(name, names);
                    return;
                }
                return;
            }

            case 3606: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    long amount = MessageWriter.readLong(message);
                    int count = MessageWriter.readInt(message);
                    Vector vector = new Vector();
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        // Each player contributes a name and a byte array; only the byte arrays
                        // are collected into the vector, in player order.
                        vector.addElement(MessageWriter.readBytes(message));
                    }
                    // The selected table is flagged as updated before the deal callback runs, so
                    // the handler already sees the flag.
                    ThreeCardTable.getSelected().updated = true;
                    handler.dealClockCards(amount, vector);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3607: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readBytes(message);
                    handler.markClockPlayer(name);
                    return;
                }
                return;
            }

            case 3608: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readBoolean(message);
                    MessageWriter.readString(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    handler.onClockPlayerLeft(name, names);
                    return;
                }
                return;
            }

            case 3609: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                Vector vector = new Vector();
                int[] firstValues = new int[count];
                int[] secondValues = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                for (int i = 0; i < count; i++) {
                    // Per player the order is name, byte array, two ints and two longs; every
                    // field must be read for the next player to line up.
                    names[i] = MessageWriter.readString(message);
                    vector.addElement(MessageWriter.readBytes(message));
                    firstValues[i] = MessageWriter.readInt(message);
                    secondValues[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                handler.endClockGame(names, vector, firstTimes, secondTimes);
                return;
            }

            case 3610: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    long value;
                    // On success the long is stored in ThreeCardTable.bet and no handler is
                    // called; on failure the error text is shown.
                    ThreeCardTable.bet = value = MessageWriter.readLong(message);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3702:
                handleSeatList(message, kind);
                return;

            case 3703: {
                // Writes a fixed marker to the console each time this type arrives.
                System.out.println("CC_JOIN_TABLE_BEAN");
                String tableId = MessageWriter.readString(message);
                // While connected is set, the first table reply adopts its id as the joined table
                // and clears the flag. Later replies must then match that id to be processed.
                if (ScreenManager.getInstance().connected) {
                    ScreenManager.getInstance().joinedTableId = tableId;
                    ScreenManager.getInstance().connected = false;
                }
                // A reply for another table shows the info popup and returns without reading the
                // rest of its fields.
                if (tableId.equals(ScreenManager.getInstance().joinedTableId)) {
                    boolean flag = MessageWriter.readBoolean(message);
                    System.out.println("tableIdJoinPlayer = " + tableId + "--" + flag);
                    if (flag) {
                        long amount = MessageWriter.readLong(message);
                        int count = MessageWriter.readInt(message);
                        Vector players = new Vector();
                        for (int i = 0; i < count; i++) {
                            ChatUser user;
                            (user = new ChatUser()).name = MessageWriter.readString(message);
                            user.isHost = MessageWriter.readBoolean(message);
                            user.ready = MessageWriter.readBoolean(message);
                            user.money = MessageWriter.readLong(message);
                            int icon;
                            if ((icon = MessageWriter.readInt(message)) != -1) {
                                // Avatar ids other than -1 are narrowed to 16 bits: 70000 becomes
                                // 4464.
                                user.avatarId = (short) icon;
                            } else {
                                user.avatarId = icon;
                            }
                            players.addElement(user);
                        }
                        // pendingText now holds the table id. Types 3704, 3705, 3706, 3709, 3712
                        // and 3713 drop any reply whose id differs from it.
                        ScreenManager.getInstance().pendingText = tableId;
                        handler.openGameScreen(amount, players);
                        return;
                    }
                    // Clearing pendingText makes later replies for this table id fail the
                    // pendingText check; the break then sends control to the trailing
                    // handleMessageText, which reads and shows the error string.
                    ScreenManager.getInstance().pendingText = "";
                    break;
                }
                ScreenManager.getInstance().showInfoPopup();
                return;
            }

            case 3704: {
                String id = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                // ok is read before the id is compared, so a mismatched reply returns having read
                // only these two fields.
                if (id.equals(ScreenManager.getInstance().pendingText)) {
                    if (ok) {
                        int value = MessageWriter.readInt(message);
                        String name = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        int first = MessageWriter.readInt(message);
                        int second = MessageWriter.readInt(message);
                        int third = MessageWriter.readInt(message);
                        byte category = MessageWriter.readByte(message);
                        // The int is read first, followed by a name and a dropped string. The
                        // three ints and the byte follow in the same order as their arguments.
                        handler.onGameMove(value, name, first, second, third, category);
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3705: {
                String id = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                if (id.equals(ScreenManager.getInstance().pendingText)) {
                    if (ok) {
                        MessageWriter.readString(message);
                        String name = MessageWriter.readString(message);
                        int value = MessageWriter.readInt(message);
                        // The string read before the name is dropped; name and value go to
                        // onGameScreenValue.
                        handler.onGameScreenValue(name, value);
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3706: {
                String id;
                // The id is read and compared with pendingText in one step; a mismatch returns
                // before the ok flag is read.
                if ((id = MessageWriter.readString(message)).equals(ScreenManager.getInstance().pendingText)) {
                    boolean ok;
                    if (ok = MessageWriter.readBoolean(message)) {
                        String name = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        handler.onGamePlayerLeft(name);
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3707:
                handleMessageText(message);
                return;

            case 3709: {
                String id;
                if ((id = MessageWriter.readString(message)).equals(ScreenManager.getInstance().pendingText)) {
                    String name = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    // In board mode the player list that follows is not read at all, and
                    // onBoardMessage gets only the name and flag.
                    if (ScreenManager.getInstance().boardMode) {
                        handler.onBoardMessage(name, flag);
                        return;
                    }
                    int count;
                    // Each player record is name, two longs and a flag; secondValues, not
                    // firstValues, is what goes to onGamePlayers.
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    long[] firstValues = new long[count];
                    long[] secondValues = new long[count];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        firstValues[i] = MessageWriter.readLong(message);
                        secondValues[i] = MessageWriter.readLong(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    handler.onGamePlayers(name, flag, names, secondValues, flags);
                    return;
                }
                return;
            }

            case 3710: {
                String tableId = MessageWriter.readString(message);
                // The same first-reply adoption as 3703, but without an id comparison. Success
                // stores the id in pendingText and opens the board; failure breaks out to the
                // trailing error-text read, leaving pendingText unchanged.
                if (ScreenManager.getInstance().connected) {
                    ScreenManager.getInstance().joinedTableId = tableId;
                    ScreenManager.getInstance().connected = false;
                }
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    ScreenManager.getInstance().pendingText = tableId;
                    String first = MessageWriter.readString(message);
                    String second = MessageWriter.readString(message);
                    String third = MessageWriter.readString(message);
                    int value = MessageWriter.readInt(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    handler.openBoardScreen(first, second, third, value, bytes);
                    return;
                }
                break;
            }

            case 3711:
                handleLongValue(message, kind);
                return;

            case 3712: {
                String id = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                if (id.equals(ScreenManager.getInstance().pendingText)) {
                    if (ok) {
                        // Both the opponent and its name must be non-null before the opponent is
                        // marked ready. If the opponent's name equals the logged-in
                        // AppConfig.userName, the game screen's right command is also cleared.
                        if ((ScreenManager.getInstance().gameScreen.opponent != null) && (ScreenManager.getInstance().gameScreen.opponent.name != null)) {
                            ScreenManager.getInstance().gameScreen.opponent.ready = true;
                            if (AppConfig.userName.equals(ScreenManager.getInstance().gameScreen.opponent.name)) {
                                ScreenManager.getInstance().gameScreen.rightCommand = null;
                                return;
                            }
                        }
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3713: {
                String id = MessageWriter.readString(message);
                // The comparison runs on pendingText, the value stored when the table was joined,
                // rather than on the incoming id.
                if (ScreenManager.getInstance().pendingText.equals(id)) {
                    boolean ok;
                    if (ok = MessageWriter.readBoolean(message)) {
                        handler.onGameOpponentLeft();
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3714: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    // The leading string is dropped; a failed reply returns silently instead of
                    // showing text.
                    handler.closeBoardScreen();
                    return;
                }
                return;
            }

            case 4021: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                long amount = MessageWriter.readLong(message);
                int index = MessageWriter.readInt(message);
                // Fields arrive as name, text, value, amount, index, but the call order is name,
                // text, amount, index, value.
                handler.updateGameRoomEntry(name, text, amount, index, value);
                return;
            }

            case 4201: {
                long amount = MessageWriter.readLong(message);
                int count;
                ListItem[] entries = new ListItem[count = MessageWriter.readInt(message)];
                // Each result entry is name, four longs, a level int and a marked flag, in that
                // order.
                for (int i = 0; i < count; i++) {
                    entries[i] = new ListItem();
                    entries[i].name = MessageWriter.readString(message);
                    entries[i].current = MessageWriter.readLong(message);
                    entries[i].max = MessageWriter.readLong(message);
                    entries[i].score = MessageWriter.readLong(message);
                    entries[i].bestScore = MessageWriter.readLong(message);
                    entries[i].level = MessageWriter.readInt(message);
                    entries[i].marked = MessageWriter.readBoolean(message);
                }
                // A trailing string after all entries is stored on the screen manager before
                // showResults runs, so the handler can already read it.
                ScreenManager.getInstance().infoText = MessageWriter.readString(message);
                handler.showResults(entries, amount);
                return;
            }

            case 4202: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        users[i] = new ChatUser();
                        users[i].name = MessageWriter.readString(message);
                        users[i].points = MessageWriter.readLong(message);
                        users[i].nickName = MessageWriter.readString(message);
                        // The seat comes as an int and keeps its low 8 bits only, so 260 becomes
                        // 4.
                        users[i].seat = (byte) MessageWriter.readInt(message);
                        users[i].money = MessageWriter.readLong(message);
                        users[i].ready = MessageWriter.readBoolean(message);
                        users[i].avatarId = MessageWriter.readInt(message);
                        if (users[i].avatarId != -1) {
                            users[i].avatarId = (short) users[i].avatarId;
                        }
                        users[i].countdown = MessageWriter.readInt(message);
                    }
                    handler.openRoom(users, first, second);
                    return;
                }
                String text = MessageWriter.readString(message);
                // The failure branch reads the error text and shows it directly, with mode 1 as in
                // handleMessageText.
                ScreenManager.getInstance().showNotify(text, (Image) null, 1);
                return;
            }

            case 4203: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                int count;
                // The user count is read before the ok branch and sizes the array for both
                // layouts: five fields per user on success, name and ready flag per user
                // otherwise.
                ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                if (ok) {
                    String text = MessageWriter.readString(message);
                    long firstTime = MessageWriter.readLong(message);
                    long secondTime = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    for (int i = 0; i < count; i++) {
                        users[i] = new ChatUser();
                        users[i].name = MessageWriter.readString(message);
                        users[i].message = MessageWriter.readString(message);
                        users[i].bet = MessageWriter.readLong(message);
                        users[i].money = MessageWriter.readLong(message);
                        users[i].hand = MessageWriter.readBytes(message);
                    }
                    handler.startRoomRound(users, first, second, text, firstTime, secondTime, value);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    users[i] = new ChatUser();
                    users[i].name = MessageWriter.readString(message);
                    users[i].ready = MessageWriter.readBoolean(message);
                }
                handler.updateRoomPlayers(users, first, second);
                return;
            }

            case 4206: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                long firstValue = MessageWriter.readLong(message);
                long secondValue = MessageWriter.readLong(message);
                boolean ok;
                // On success three more values are read, then a flag selects onRoomLeave.
                // Otherwise a second flag chooses between a layout with a card byte array, for
                // endRoomRound, and one without, for endRoomRoundNoCards. Both take text, time and
                // index from the wire.
                if (ok = MessageWriter.readBoolean(message)) {
                    long thirdValue = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    long fourthValue = MessageWriter.readLong(message);
                    boolean waiting;
                    if (waiting = MessageWriter.readBoolean(message)) {
                        handler.onRoomLeave(first, second, value);
                        return;
                    }
                    boolean withImage;
                    if (withImage = MessageWriter.readBoolean(message)) {
                        String text = MessageWriter.readString(message);
                        long time = MessageWriter.readLong(message);
                        byte[] bytes = MessageWriter.readBytes(message);
                        int index = MessageWriter.readInt(message);
                        handler.endRoomRound(first, second, firstValue, text, time, bytes, thirdValue, value, fourthValue, secondValue, index);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    long time = MessageWriter.readLong(message);
                    int index = MessageWriter.readInt(message);
                    handler.endRoomRoundNoCards(first, second, firstValue, text, time, thirdValue, value, fourthValue, secondValue, index);
                    return;
                }
                String text = MessageWriter.readString(message);
                ScreenManager.getInstance().showNotify(text, (Image) null, 1);
                return;
            }

            case 4207: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                int resultType = 0;
                int value = 0;
                byte[] bytes = null;
                long amount = 0L;
                boolean flag = false;
                String text = "";
                if (ok) {
                    boolean finished = MessageWriter.readBoolean(message);
                    flag = MessageWriter.readBoolean(message);
                    boolean cancelled;
                    boolean hasResult;
                    // The booleans after the flag are read only as far as short-circuiting allows.
                    // With finished false, neither cancelled nor hasResult is read. With finished
                    // and cancelled both true, hasResult is not read. In both cases resultType
                    // stays 0 and onRoomReady gets the flag.
                    if (finished && !(cancelled = MessageWriter.readBoolean(message)) && (hasResult = MessageWriter.readBoolean(message))) {
                        boolean withImage;
                        if (withImage = MessageWriter.readBoolean(message)) {
                            resultType = 1;
                            text = MessageWriter.readString(message);
                            amount = MessageWriter.readLong(message);
                            bytes = MessageWriter.readBytes(message);
                            value = MessageWriter.readInt(message);
                        } else {
                            resultType = 2;
                            text = MessageWriter.readString(message);
                            amount = MessageWriter.readLong(message);
                            value = MessageWriter.readInt(message);
                        }
                    }
                }
                // resultType 1, the image layout, goes to onRoomPlay with bytes; 2 goes to
                // onRoomFold without them. When ok is false, flag remains false for onRoomReady.
                if (resultType == 1) {
                    handler.onRoomPlay(first, second, text, amount, bytes, value, flag);
                    return;
                }
                if (resultType == 2) {
                    handler.onRoomFold(first, second, text, amount, value, flag);
                    return;
                }
                handler.onRoomReady(first, second, flag);
                return;
            }

            case 4209: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                long amount = MessageWriter.readLong(message);
                handler.onRoomBet(first, second, amount);
                return;
            }

            case 4210:
                handleMessageText(message);
                return;

            case 4211: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    boolean pending;
                    // A true pending flag ends the message with onRoomMessage. Otherwise the
                    // withImage flag picks onRoomDeal, which reads card bytes, or onRoomTurn,
                    // which has text, amount and value only.
                    if (pending = MessageWriter.readBoolean(message)) {
                        handler.onRoomMessage(first, second);
                        return;
                    }
                    boolean withImage;
                    if (withImage = MessageWriter.readBoolean(message)) {
                        String text = MessageWriter.readString(message);
                        long amount = MessageWriter.readLong(message);
                        byte[] bytes = MessageWriter.readBytes(message);
                        int value = MessageWriter.readInt(message);
                        handler.onRoomDeal(first, second, text, amount, bytes, value);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    long amount = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    handler.onRoomTurn(first, second, text, amount, value);
                    return;
                }
                return;
            }

            case 4212: {
                String id = MessageWriter.readString(message);
                int count;
                // Each user record here has no nickname field, unlike type 4202, but otherwise
                // follows the same order.
                ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    users[i] = new ChatUser();
                    users[i].name = MessageWriter.readString(message);
                    users[i].points = MessageWriter.readLong(message);
                    users[i].seat = (byte) MessageWriter.readInt(message);
                    users[i].money = MessageWriter.readLong(message);
                    users[i].ready = MessageWriter.readBoolean(message);
                    users[i].avatarId = MessageWriter.readInt(message);
                    if (users[i].avatarId != -1) {
                        users[i].avatarId = (short) users[i].avatarId;
                    }
                    users[i].countdown = MessageWriter.readInt(message);
                }
                handler.onRoomJoin(id, users);
                return;
            }

            case 4213: {
                String id = MessageWriter.readString(message);
                byte[] bytes = MessageWriter.readBytes(message);
                long amount = MessageWriter.readLong(message);
                int count;
                ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    users[i] = new ChatUser();
                    users[i].name = MessageWriter.readString(message);
                    // Each player is read as name, winnings, points, money, hand bytes and hand
                    // rank.
                    users[i].winnings = MessageWriter.readLong(message);
                    users[i].points = MessageWriter.readLong(message);
                    users[i].money = MessageWriter.readLong(message);
                    users[i].hand = MessageWriter.readBytes(message);
                    users[i].handRank = MessageWriter.readInt(message);
                }
                // The amount is read after the shared byte array but is passed last, after the
                // users.
                handler.onRoomState(id, bytes, users, amount);
                return;
            }

            case 4214: {
                String id = MessageWriter.readString(message);
                long firstValue = MessageWriter.readLong(message);
                long secondValue = MessageWriter.readLong(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                // The text is read after both longs but is passed right after the id.
                handler.onRoomPay(id, text, firstValue, secondValue, value);
                return;
            }

            case 4502:
                handleSeatList(message, kind);
                return;

            case 4503:
                // Types 4503 and 4702 share this sorted-seat layout; the kind decides which game
                // the helper starts.
                handleSortedSeats(message, kind);
                return;

            case 4505: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    handler.setCardReady(names, flags);
                    return;
                }
                return;
            }

            case 4506: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    // The player names are read here before the card bytes, text and value that
                    // follow them.
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    byte[] bytes = MessageWriter.readBytes(message);
                    String text = MessageWriter.readString(message);
                    int value = MessageWriter.readInt(message);
                    handler.dealCards(text, bytes, value);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 4507: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    byte category = MessageWriter.readByte(message);
                    String text = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    handler.discardCard(name, category, text, flag);
                    return;
                }
                return;
            }

            case 4508: {
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    String first = MessageWriter.readString(message);
                    String second = MessageWriter.readString(message);
                    byte category = MessageWriter.readByte(message);
                    String text = MessageWriter.readString(message);
                    // Absent optional parts keep their defaults: flag false, cards and marks null,
                    // the extra fields null and 0. Both presence flags are passed, so the handler
                    // can tell which parts were read.
                    boolean hasCards = MessageWriter.readBoolean(message);
                    boolean flag = false;
                    byte[] cards = null;
                    boolean[] marks = null;
                    if (hasCards) {
                        flag = MessageWriter.readBoolean(message);
                        int count;
                        cards = new byte[count = MessageWriter.readInt(message)];
                        marks = new boolean[count];
                        for (int i = 0; i < count; i++) {
                            cards[i] = MessageWriter.readByte(message);
                            marks[i] = MessageWriter.readBoolean(message);
                        }
                    }
                    String extraName = null;
                    String extraText = null;
                    byte extraType = 0;
                    boolean hasExtra;
                    if (hasExtra = MessageWriter.readBoolean(message)) {
                        extraName = MessageWriter.readString(message);
                        extraText = MessageWriter.readString(message);
                        extraType = MessageWriter.readByte(message);
                    }
                    handler.eatCard(first, second, category, text, hasCards, hasExtra, cards, marks, extraName, extraText, extraType, flag);
                    return;
                }
                return;
            }

            case 4509: {
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    boolean hasCards = MessageWriter.readBoolean(message);
                    byte category = 0;
                    Object first = null;
                    Object second = null;
                    boolean flag = false;
                    // With cards present, the layout is flag, category, then counted card and mark
                    // pairs; without them, a single string is consumed in their place. When no
                    // cards are present, category 0 and flag false reach drawCard.
                    if (hasCards) {
                        flag = MessageWriter.readBoolean(message);
                        category = MessageWriter.readByte(message);
                        int count;
                        byte[] cards = new byte[count = MessageWriter.readInt(message)];
                        boolean[] marks = new boolean[count];
                        for (int i = 0; i < count; i++) {
                            cards[i] = MessageWriter.readByte(message);
                            marks[i] = MessageWriter.readBoolean(message);
                        }
                    } else {
                        MessageWriter.readString(message);
                    }
                    handler.drawCard(hasCards, category, flag);
                    return;
                }
                return;
            }

            case 4510: {
                MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                Vector firstData = new Vector();
                Vector secondData = new Vector();
                Vector cardLists = new Vector();
                Vector markLists = new Vector();
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                    firstData.addElement(MessageWriter.readBytes(message));
                    secondData.addElement(MessageWriter.readBytes(message));
                    int size;
                    // Each player ends with a nested list whose own int count sizes the card and
                    // mark arrays. The card array is appended to cardLists in player order.
                    byte[] cards = new byte[size = MessageWriter.readInt(message)];
                    boolean[] marks = new boolean[size];
                    for (int j = 0; j < size; j++) {
                        cards[j] = MessageWriter.readByte(message);
                        marks[j] = MessageWriter.readBoolean(message);
                    }
                    cardLists.addElement(cards);
                    markLists.addElement(marks);
                }
                handler.endCardGameWithHands(names, values, firstTimes, secondTimes, firstData, secondData, cardLists);
                return;
            }

            case 4511: {
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    String name = MessageWriter.readString(message);
                    int count;
                    // For each named player a counted list of card and mark pairs follows. The two
                    // vectors stay index-aligned with the names array.
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    Vector cardLists = new Vector();
                    Vector markLists = new Vector();
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        int size;
                        byte[] cards = new byte[size = MessageWriter.readInt(message)];
                        boolean[] marks = new boolean[size];
                        if (size > 0) {
                            for (int j = 0; j < size; j++) {
                                cards[j] = MessageWriter.readByte(message);
                                marks[j] = MessageWriter.readBoolean(message);
                            }
                        }
                        cardLists.addElement(cards);
                        markLists.addElement(marks);
                    }
                    handler.showMelds(name, names, cardLists, markLists);
                    return;
                }
                return;
            }

            case 4512: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    String name = MessageWriter.readString(message);
                    boolean hasText = MessageWriter.readBoolean(message);
                    String text = null;
                    boolean flag = false;
                    // The text and flag exist on the wire only when hasText is true; otherwise
                    // null and false are passed along with hasText.
                    if (hasText) {
                        text = MessageWriter.readString(message);
                        flag = MessageWriter.readBoolean(message);
                    }
                    handler.onCardPlayerLeft(name, hasText, text, flag);
                    return;
                }
                return;
            }

            case 4513: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                handler.endCardGame(name, names, values, firstTimes, secondTimes);
                return;
            }

            case 4514:
                handleLongValue(message, kind);
                return;

            case 4601:
                handleSeatList(message, kind);
                return;

            case 4602: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    long amount = MessageWriter.readLong(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    long[] values = new long[count];
                    int[] icons = new int[count];
                    // Each player also carries a rank int after the icon, read in the same
                    // per-player loop.
                    int[] ranks = new int[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                        values[i] = MessageWriter.readLong(message);
                        icons[i] = MessageWriter.readInt(message);
                        if (icons[i] != -1) {
                            icons[i] = (short) icons[i];
                        }
                        ranks[i] = MessageWriter.readInt(message);
                    }
                    // The count is passed explicitly next to the arrays, all of which have exactly
                    // that length.
                    handler.startBoardGame(id, amount, count, names, flags, values, icons, ranks);
                    return;
                }
                String text = MessageWriter.readString(message);
                // On failure the text is shown with mode 0, while handleMessageText uses mode 1.
                ScreenManager.instance.showNotify(text, (Image) null, 0);
                return;
            }

            case 4604: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    handler.updateBoardPlayers(id, count, names, flags);
                    return;
                }
                String text = MessageWriter.readString(message);
                ScreenManager.instance.showNotify(text, (Image) null, 0);
                return;
            }

            case 4605: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    int count;
                    // The two byte arrays are filled from interleaved pairs, first then second for
                    // each index, followed by one trailing int.
                    byte[] firstBytes = new byte[count = MessageWriter.readInt(message)];
                    byte[] secondBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        firstBytes[i] = MessageWriter.readByte(message);
                        secondBytes[i] = MessageWriter.readByte(message);
                    }
                    int value = MessageWriter.readInt(message);
                    handler.updateBoard(id, firstBytes, secondBytes, value);
                    return;
                }
                return;
            }

            case 4606: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    int[] values = new int[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        values[i] = MessageWriter.readInt(message);
                    }
                    boolean done;
                    if (!(done = MessageWriter.readBoolean(message))) {
                        boolean hasBytes;
                        if (hasBytes = MessageWriter.readBoolean(message)) {
                            int size;
                            byte[] bytes = new byte[size = MessageWriter.readInt(message)];
                            for (int i = 0; i < size; i++) {
                                bytes[i] = MessageWriter.readByte(message);
                            }
                            return;
                        }
                        MessageWriter.readBytes(message);
                        MessageWriter.readBytes(message);
                        return;
                    }
                    return;
                }
                // As with 4602 and 4604, the failure text is shown with mode 0.
                String text = MessageWriter.readString(message);
                ScreenManager.getInstance().showNotify(text, (Image) null, 0);
                return;
            }

            case 4607: {
                MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                return;
            }

            case 4609: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                return;
            }

            case 4610:
                handleLongValue(message, kind);
                return;

            case 4701:
                handleSeatList(message, kind);
                return;

            case 4702:
                handleSortedSeats(message, kind);
                return;

            case 4703:
                return;

            case 4704: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    boolean[] flags = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        flags[i] = MessageWriter.readBoolean(message);
                    }
                    handler.setScoreReady(names, flags);
                    return;
                }
                return;
            }

            case 4705: {
                MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[][] grid = new int[6][6];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    // Each name is followed by 36 ints, read row by row into the 6 by 6 grid.
                    for (int row = 0; row < 6; row++) {
                        for (int col = 0; col < 6; col++) {
                            grid[row][col] = MessageWriter.readInt(message);
                        }
                    }
                }
                int value = MessageWriter.readInt(message);
                // The trailing int comes after all players' grids.
                handler.dealScoreBoard(grid, value);
                return;
            }

            case 4706:
                return;

            case 4707: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                handler.onScorePlayerLeft(name);
                return;
            }

            case 4708: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                handler.endScoreGame(names, name, firstTimes, secondTimes);
                return;
            }

            case 4709:
                handleLongValue(message, kind);
                return;

            case 4711: {
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    String[] texts = new String[count];
                    Vector grids = new Vector();
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        texts[i] = MessageWriter.readString(message);
                        // A fresh 6 by 6 grid is allocated per player, so each vector element
                        // holds that player's own 36 values in row-major order.
                        int[][] grid = new int[6][6];
                        for (int row = 0; row < 6; row++) {
                            for (int col = 0; col < 6; col++) {
                                grid[row][col] = MessageWriter.readInt(message);
                            }
                        }
                        grids.addElement(grid);
                    }
                    // names, texts and grids are index-aligned, one entry per player.
                    handler.updateScores(names, texts, grids);
                    return;
                }
                return;
            }

            case 5001: {
                byte mode = MessageWriter.readByte(message);
                handler.startRecording(mode);
                return;
            }

            case 5002: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.startUpload(name, value);
                return;
            }

            case 5003: {
                boolean flag = MessageWriter.readBoolean(message);
                handler.continueUpload(flag);
                return;
            }

            case 5008: {
                int id = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
                // The bytes are cached under their id before being decoded into the shared board
                // image. handleSeatList asks for image 47001 with a type 5007 message when its
                // cache lookup misses. Image.createImage throws IllegalArgumentException if the
                // bytes do not decode.
                ImageCache.putImage(id, bytes);
                CardView.boardImage = Image.createImage(bytes, 0, bytes.length);
                return;
            }

            case 34061: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                byte[][] images = new byte[count][];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                    images[i] = MessageWriter.readBytes(message);
                }
                // The count is narrowed to a byte for the handler, so counts above 127 arrive
                // wrapped, for example 200 as -56.
                handler.restartTableGame(first, second, (byte) count, names, values, firstTimes, secondTimes, images);
                return;
            }

            case 34081: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
                int index = MessageWriter.readInt(message);
                String roomName = MessageWriter.readString(message);
                // The room name is kept on the lobby screen before the player list is read; type
                // 3412 later passes it as its text argument.
                GameLobbyScreen.instance.localName = roomName;
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                byte[][] images = new byte[count][];
                boolean[] flags = new boolean[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                    images[i] = MessageWriter.readBytes(message);
                    flags[i] = MessageWriter.readBoolean(message);
                }
                handler.startTableGame(first, second, value, bytes, index, names, values, firstTimes, secondTimes, images, flags);
                return;
            }

            case 34091: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int index = MessageWriter.readInt(message);
                String roomName = MessageWriter.readString(message);
                GameLobbyScreen.instance.localName = roomName;
                // This variant has no value or byte array on the wire, so an empty array and 0
                // stand in their call positions.
                byte[] bytes = new byte[0];
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                long[] firstTimes = new long[count];
                long[] secondTimes = new long[count];
                byte[][] images = new byte[count][];
                boolean[] flags = new boolean[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                    images[i] = MessageWriter.readBytes(message);
                    flags[i] = MessageWriter.readBoolean(message);
                }
                handler.startTableGame(first, second, 0, bytes, index, names, values, firstTimes, secondTimes, images, flags);
                return;
            }

            default:
                // Unknown types read no fields and make no callback.
                return;
        }
        // Reached only from cases that break out on a failed reply
        handleMessageText(message);
    }

    /**
     * Reads a table's seat list in one of two layouts and opens the table in a mode chosen by
     * kind. Kind 35 puts the seats first and the table id last; every other kind reads the table
     * id first. The kind-to-mode mapping is 35 to 7, 45 to 3, 36 to 2, 47 to 5, 46 to 4 and 40 to
     * 6; any other kind reads the seats but opens nothing.
     */
    private void handleSeatList(Message msg, int msgType) {
        if (msgType == 35) {
            int count = MessageWriter.readInt(msg);
            StoredRecord[] seats = new StoredRecord[count];
            for (int i = 0; i < count; i++) {
                seats[i] = new StoredRecord();
                seats[i].name = MessageWriter.readString(msg);
                seats[i].status = (byte) MessageWriter.readInt(msg);
                seats[i].time = MessageWriter.readLong(msg);
                int answerFlag = MessageWriter.readInt(msg);
                // Only an int value of exactly 1 sets selected; 0, 2 or any other value leaves it
                // false.
                seats[i].selected = (answerFlag == 1);
            }
            String tableId = MessageWriter.readString(msg);
            handler.openTable(tableId, seats, (byte) 7);

        } else {
            String tableId = MessageWriter.readString(msg);
            int count = MessageWriter.readInt(msg);
            StoredRecord[] seats = new StoredRecord[count];

            for (int i = 0; i < count; i++) {
                seats[i] = new StoredRecord();
                seats[i].name = MessageWriter.readString(msg);

                // Kind 40 uses its own field order, selected, time, status, followed by an int
                // that is read and dropped. Every other kind reads status before time.
                if (msgType == 40) {
                    seats[i].selected = MessageWriter.readBoolean(msg);
                    seats[i].time = MessageWriter.readLong(msg);
                    seats[i].status = (byte) MessageWriter.readInt(msg);
                    MessageWriter.readInt(msg);
                } else {
                    seats[i].status = (byte) MessageWriter.readInt(msg);
                    seats[i].time = MessageWriter.readLong(msg);

                    // Kind 36 sends selected as a boolean; kinds 45, 46 and 47 send it as an int
                    // compared with 1; any other kind has no selected field and leaves it as
                    // constructed.
                    if (msgType == 36) {
                        seats[i].selected = MessageWriter.readBoolean(msg);
                    } else if (msgType == 45 || msgType == 47 || msgType == 46) {
                        seats[i].selected = (MessageWriter.readInt(msg) == 1);
                    }
                }
            }

            if (msgType == 45) {
                handler.openTable(tableId, seats, (byte) 3);
            } else if (msgType == 36) {
                handler.openTable(tableId, seats, (byte) 2);
            } else if (msgType == 47) {
                Image img = CardView.boardImage;
                // The cached board image for id 47001 replaces CardView.boardImage even when the
                // lookup returns null. In that case a request for it is sent, and type 5008 is the
                // branch that stores incoming image bytes and rebuilds boardImage.
                Image loadedImg = ImageCache.loadFromFile(47001);
                Image loadedCopy = loadedImg;
                CardView.boardImage = loadedImg;
                if (loadedImg == null) {
                    // not cached yet: ask the server for image 47001
                    int id = 47001;
                    // Builds a type 5007 message, writes the image id into it and sends it before
                    // the table opens, so the table can be shown without the image while it is
                    // fetched.
                    Message req = new Message(5007, 2);
                    MessageWriter.write(47001, req);
                    MessageSender.send(req);
                }
                handler.openTable(tableId, seats, (byte) 5);
            } else if (msgType == 46) {
                handler.openTable(tableId, seats, (byte) 4);
            } else if (msgType == 40) {
                handler.openTable(tableId, seats, (byte) 6);
            }
        }
    }

    /**
     * The first string is dropped. The name and text go to onEmoticonMessage together with the
     * kind, so one handler method serves all seven routed types.
     */
    private static void handleKeyed(Message msg, int msgType) {
        MessageWriter.readString(msg);
        String name = MessageWriter.readString(msg);
        String text = MessageWriter.readString(msg);
        handler.onEmoticonMessage(name, text, msgType);
    }

    /**
     * Reads exactly one string, so callers must reach it with only the error text left to read. It
     * is shown with mode 1 and no image.
     */
    private static void handleMessageText(Message msg) {
        String text = MessageWriter.readString(msg);
        ScreenManager.instance.showNotify(text, (Image) null, 1);
    }

    /**
     * Layout: a dropped string, then an accepted flag; on acceptance a second dropped string and a
     * long follow. Kinds 39, 45, 46, 47 and 40 store the long in different places, for example
     * kind 46 sets GoBoard.gameId, while any other kind reads the long and stores nothing. A
     * rejection reads and shows the error text.
     */
    private void handleLongValue(Message msg, int msgType) {
        MessageWriter.readString(msg);
        boolean accepted;
        if (accepted = MessageWriter.readBoolean(msg)) {
            MessageWriter.readString(msg);
            long value = MessageWriter.readLong(msg);
            if (msgType == 39) {
                GameLobbyScreen.instance.bet = value;
                return;
            }
            if (msgType == 45) {
                ClockState.userId = value;
                return;
            }
            if (msgType == 46) {
                GoBoard.gameId = value;
                return;
            }
            if (msgType == 47) {
                Config.userId = value;
                return;
            }
            if (msgType == 40) {
                // Kind 40 passes the value to the current game screen's counter instead of storing
                // it in a static field.
                ScreenManager.getInstance().gameScreen.setCounter(value);
                return;
            }
        } else {
            handleMessageText(msg);
        }
    }

    /**
     * Reads the table id, an accepted flag, then the amount and a counted player list of name,
     * flag, long value, icon and rank. Kind 47 starts the score game and kind 45 the card game;
     * any other kind reads everything and returns. A rejection shows the error text instead.
     */
    private void handleSortedSeats(Message msg, int msgType) {
        String tableId = MessageWriter.readString(msg);
        boolean accepted;
        if (accepted = MessageWriter.readBoolean(msg)) {
            long amount = MessageWriter.readLong(msg);
            int count;
            String[] names = new String[count = MessageWriter.readInt(msg)];
            long[] values = new long[count];
            boolean[] flags = new boolean[count];
            int[] icons = new int[count];
            int[] ranks = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = MessageWriter.readString(msg);
                flags[i] = MessageWriter.readBoolean(msg);
                values[i] = MessageWriter.readLong(msg);
                icons[i] = MessageWriter.readInt(msg);
                // Icons other than -1 are narrowed to 16 bits, so 40000 becomes -25536.
                if (icons[i] != -1) {
                    icons[i] = (short) icons[i];
                }
                ranks[i] = MessageWriter.readInt(msg);
            }
            if (msgType == 47) {
                handler.startScoreGame(amount, names, values, flags, icons, ranks, tableId);
                return;
            }
            if (msgType == 45) {
                handler.startCardGame(amount, names, values, flags, icons, ranks, tableId);
                return;
            }
            return;
        }
        handleMessageText(msg);
    }

    /**
     * Resets all three statics. Until setHandler runs again, any dispatch that reaches a handler
     * call throws NullPointerException, and the next getInstance builds a new instance.
     */
    public static void clears() {
        handler = null;
        instance = null;
        sessionId = null;
    }
}
