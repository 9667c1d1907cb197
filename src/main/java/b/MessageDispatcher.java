package b;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessageDispatcher extends BaseDispatcher {

    // ---- Static members ----

    private static Listener handler;
    private static MessageDispatcher instance;
    public static String serverName;

    // ---- End statics ----

    public static void cinitclone() {
        instance = null;
    }

    static {
        Static.regClass(35);
        cinitclone();
    }

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public static void setHandler(Listener listener) {
        handler = listener;
    }

    public final void poll() {
        handler.beginTx();
    }

    public final void tick() {
        handler.commitTx();
    }

    public final void dispose() {
        handler.endAll();
    }

    public final void dispatch(Message2 message, int type) {
        int kind = message.kind();
        switch (type) {
            case -6: {
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                    values[i] = MessageWriter.readInt(message);
                }
                handler.setEntries(names, values);
                return;
            }

            case -5:
                handler.resetAll();
                return;

            case -3:
                handler.cancel();
                return;

            case -2:
                handler.rollback();
                return;

            case -1:
                handler.sync();
                return;

            case 3: {
                String title = MessageWriter.readString(message);
                MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.showMessage(title, text);
                return;
            }

            case 8: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.insertRow(name, text, 1);
                return;
            }

            case 9: {
                int count = MessageWriter.readInt(message);
                for (int i = 0; i < count; i++) {
                    String first = MessageWriter.readString(message);
                    String second = MessageWriter.readString(message);
                    String third = MessageWriter.readString(message);
                    handler.updateRow(first, second, third);
                }
                return;
            }

            case 15: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.setRange(name, value, 1);
                return;
            }

            case 27: {
                String name = MessageWriter.readString(message);
                MessageWriter.readString(message);
                handler.unlockTable(name);
                return;
            }

            case 37: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.getPair(name, text);
                return;
            }

            case 39: {
                String name = MessageWriter.readString(message);
                int mode;
                if ((mode = MessageWriter.readInt(message)) == 0) {
                    handler.writeBlob(0, name, null, 20L, 20L, null);
                    return;
                }
                if (mode == 1) {
                    handler.initTable(name);
                    return;
                }
                return;
            }

            case 44:
                serverName = MessageWriter.readString(message);
                return;

            case 45: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.showNotice(name, text);
                return;
            }

            case 49: {
                String name = MessageWriter.readString(message);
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
                handler.showProfile(name, category, text, first, second);
                return;
            }

            case 55:
                return;

            case 56:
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
                    handler.writeBlob(id, file, bytes, secondTime, firstTime, name);
                }
                return;
            }

            case 63: {
                int count = MessageWriter.readInt(message);
                Vector vector = new Vector();
                for (int i = 0; i < count; i++) {
                    vector.addElement(MessageWriter.readString(message));
                }
                handler.receiveVector(vector);
                return;
            }

            case 64: {
                boolean flag = MessageWriter.readBoolean(message);
                handler.setOnline(flag);
                return;
            }

            case 113: {
                int count;
                NameList.names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    NameList.names[i] = MessageWriter.readString(message);
                }
                return;
            }

            case 116: {
                byte[] bytes = MessageWriter.readBytes(message);
                handler.showImage(bytes);
                return;
            }

            case 120: {
                int id = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
                handler.showPicture(id, bytes);
                return;
            }

            case 121: {
                byte[] bytes = MessageWriter.readBytes(message);
                handler.showImage(bytes);
                return;
            }

            case 243: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                String text = MessageWriter.readString(message);
                handler.setItem(name, value, text);
                return;
            }

            case 244: {
                boolean flag = MessageWriter.readBoolean(message);
                String text = MessageWriter.readString(message);
                handler.receiveFlag(flag, text);
                return;
            }

            case 245: {
                byte[] bytes = MessageWriter.readBytes(message);
                String text = MessageWriter.readString(message);
                handler.showImageText(bytes, text);
                return;
            }

            case 246: {
                String text = MessageWriter.readString(message);
                handler.selectTable(text);
                return;
            }

            case 247: {
                String text = MessageWriter.readString(message);
                handler.showText(text);
                return;
            }

            case 248: {
                String text = MessageWriter.readString(message);
                handler.showTitle(text);
                return;
            }

            case 249: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.checkCount(name, value);
                return;
            }

            case 269: {
                String text = MessageWriter.readString(message);
                handler.showHint(text);
                return;
            }

            case 295: {
                boolean flag = MessageWriter.readBoolean(message);
                long value = MessageWriter.readLong(message);
                handler.setBalance(flag, value);
                return;
            }

            case 317: {
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                handler.setNames(names);
                return;
            }

            case 401:
                handleSeatList(message, kind);
                return;

            case 402: {
                String name = MessageWriter.readString(message);
                long amount = MessageWriter.readLong(message);
                String text = MessageWriter.readString(message);
                int count;
                PlayerEntry[] entries = new PlayerEntry[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    entries[i] = new PlayerEntry();
                    entries[i].name = MessageWriter.readString(message);
                    entries[i].ready = MessageWriter.readBoolean(message);
                    entries[i].level = MessageWriter.readInt(message);
                    entries[i].amount = MessageWriter.readLong(message);
                    int icon;
                    // -1 means "none"; other values are kept as 16-bit
                    if ((icon = MessageWriter.readInt(message)) != -1) {
                        icon = (short) icon;
                    }
                    entries[i].iconId = icon;
                }
                handler.showPlayers(entries, name, amount, text);
                return;
            }

            case 403: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.invite(name, text);
                return;
            }

            case 404: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.decline(name, text);
                return;
            }

            case 407: {
                String name = MessageWriter.readString(message);
                long value = MessageWriter.readLong(message);
                handler.setValue(name, value);
                return;
            }

            case 408: {
                String name = MessageWriter.readString(message);
                byte[] bytes = MessageWriter.readBytes(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.showAvatar(name, bytes, text, value);
                return;
            }

            case 411: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                handler.forwardText(first, second, third);
                return;
            }

            case 1001: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                if (!name.equals("")) {
                    handler.createPair(name, text);
                    return;
                }
                handler.flush();
                return;
            }

            case 1004: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int mode;
                if ((mode = MessageWriter.readInt(message)) == 0) {
                    handler.editPair(second, first);
                    return;
                }
                if (mode == 1) {
                    handler.dropRow(second, first);
                    return;
                }
                if (mode == 2) {
                    handler.fetchPair(second, first);
                    return;
                }
                return;
            }

            case 1005: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                handler.dropColumn(second, first, third);
                return;
            }

            case 1006: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                handler.createRow(third, first, second);
                return;
            }

            case 1007: {
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                handler.addColumns(name, names);
                return;
            }

            case 1009: {
                String table = MessageWriter.readString(message);
                handler.pauseTable(table);
                return;
            }

            case 1010: {
                boolean flag = MessageWriter.readBoolean(message);
                String keyStr = MessageWriter.readString(message);
                if (flag) {
                    String first = MessageWriter.readString(message);
                    int firstValue = MessageWriter.readInt(message);
                    String second = MessageWriter.readString(message);
                    int secondValue = MessageWriter.readInt(message);
                    handler.addIndex(keyStr, firstValue, second, first, secondValue);
                    return;
                }
                handler.removeKey(keyStr);
                return;
            }

            case 1017: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                byte size;
                int[] values = new int[size = MessageWriter.readByte(message)];
                for (int i = 0; i < size; i++) {
                    values[i] = MessageWriter.readInt(message);
                }
                int index = MessageWriter.readInt(message);
                RoomInfo room;
                (room = new RoomInfo(name, "", 0, "", values, 0, index)).mode = MessageWriter.readByte(message);
                room.title = MessageWriter.readString(message);
                room.maxPlayers = MessageWriter.readInt(message);
                room.minPlayers = MessageWriter.readInt(message);
                room.speed = MessageWriter.readByte(message);
                room.level = MessageWriter.readByte(message);
                room.style = MessageWriter.readByte(message);
                room.option = MessageWriter.readByte(message);
                room.minBet = MessageWriter.readInt(message);
                room.maxBet = MessageWriter.readInt(message);
                handler.showRoom(id, room, text);
                return;
            }

            case 1020: {
                int value = MessageWriter.readInt(message);
                String text = MessageWriter.readString(message);
                handler.sendInt(text, value);
                return;
            }

            case 1021: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.sendNamed(id, name, text);
                return;
            }

            case 1022: {
                int id = MessageWriter.readInt(message);
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.receiveNamed(id, name, text);
                return;
            }

            case 1023: {
                String name = MessageWriter.readString(message);
                int count;
                int[] values = new int[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    values[i] = MessageWriter.readInt(message);
                }
                handler.sendInts(name, values);
                return;
            }

            case 1024: {
                Vector vector = new Vector();
                int count = MessageWriter.readInt(message);
                for (int i = 0; i < count; i++) {
                    byte category = MessageWriter.readByte(message);
                    String name = MessageWriter.readString(message);
                    byte size;
                    int[] values = new int[size = MessageWriter.readByte(message)];
                    for (int j = 0; j < size; j++) {
                        values[j] = MessageWriter.readInt(message);
                    }
                    vector.addElement(new MessageHelper(category, name, values));
                }
                handler.sendVector(vector);
                return;
            }

            case 1026: {
                int id = MessageWriter.readInt(message);
                RoomTable table = new RoomTable();
                int count;
                RoomInfo[] rooms = new RoomInfo[count = MessageWriter.readInt(message)];
                String[] keys = new String[count];
                for (int i = 0; i < count; i++) {
                    keys[i] = MessageWriter.readString(message);
                    String name = MessageWriter.readString(message);
                    String title = MessageWriter.readString(message);
                    short number = MessageWriter.readShort(message);
                    byte category = MessageWriter.readByte(message);
                    MessageWriter.readString(message);
                    byte size;
                    int[] values = new int[size = MessageWriter.readByte(message)];
                    for (int j = 0; j < size; j++) {
                        values[j] = MessageWriter.readInt(message);
                    }
                    rooms[i] = new RoomInfo(name, title, category, null, values, number, i);
                }
                for (int i = 0; i < count; i++) {
                    rooms[i].mode = MessageWriter.readByte(message);
                    rooms[i].title = MessageWriter.readString(message);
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
                    if (rooms[i].kind != 8 && rooms[i].kind != 4) {
                        if (rooms[i].kind == 32) {
                            vector.addElement(rooms[i]);
                        }
                    } else {
                        table.add(keys[i], rooms[i]);
                    }
                }
                handler.showRooms(table, id);
                return;
            }

            case 1029: {
                String text = MessageWriter.readString(message);
                handler.dropTable(text);
                return;
            }

            case 1091: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.joinPair(name, text);
                return;
            }

            case 1093: {
                String text = MessageWriter.readString(message);
                handler.showStatus(text);
                return;
            }

            case 1094: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                boolean flag = MessageWriter.readBoolean(message);
                handler.setStatus(name, flag, text);
                return;
            }

            case 1095: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.bindRow(name, text, value);
                return;
            }

            case 1096: {
                String name = MessageWriter.readString(message);
                int count;
                String[] names = new String[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    names[i] = MessageWriter.readString(message);
                }
                handler.bindColumns(name, names);
                return;
            }

            case 1097: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                int first = MessageWriter.readInt(message);
                int second = MessageWriter.readInt(message);
                int third = MessageWriter.readInt(message);
                handler.setSizes(name, text, first, second, third);
                return;
            }

            case 1100: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.keyPair(name, text);
                return;
            }

            case 1104: {
                String name = MessageWriter.readString(message);
                String text = MessageWriter.readString(message);
                handler.listPair(name, text);
                return;
            }

            case 1109: {
                String key = MessageWriter.readString(message);
                handler.writeKey(key);
                return;
            }

            case 1110:
                handler.finishAll();
                return;

            case 1111: {
                String name = MessageWriter.readString(message);
                byte[] bytes = MessageWriter.readBytes(message);
                handler.putBytes(name, bytes);
                return;
            }

            case 1112: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                String third = MessageWriter.readString(message);
                handler.editRow(first, second, third);
                return;
            }

            case 3402: {
                String name = MessageWriter.readString(message);
                MessageWriter.readInt(message);
                int count;
                StoredRecord[] records = new StoredRecord[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    records[i] = new StoredRecord();
                    records[i].name = MessageWriter.readString(message);
                    records[i].type = MessageWriter.readByte(message);
                    records[i].amount = MessageWriter.readLong(message);
                    records[i].state = (byte) MessageWriter.readInt(message);
                }
                handler.sendOptions(name, records, (byte) 1);
                return;
            }

            case 3403: {
                String id = MessageWriter.readString(message);
                boolean ok;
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
                        if (icons[i] != -1) {
                            icons[i] = (short) icons[i];
                        }
                    }
                    ChatScreen3.session.tableId = id;
                    ChatScreen3.session.amount = amount;
                    handler.sendTimedBatch(id, amount, names, values, icons, flags, text);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3405: {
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
                    handler.dropFlags(names, flags);
                    return;
                }
                return;
            }

            case 3406: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    String text = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    MessageWriter.readLong(message);
                    handler.sendBlockFlag(bytes, text, flag);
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
                    if (more = MessageWriter.readBoolean(message)) {
                        MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        MessageWriter.readLong(message);
                    }
                    handler.sendTriple(id, name, text, flag);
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
                    boolean hasIndex = MessageWriter.readBoolean(message);
                    int index = -1;
                    if (hasIndex) {
                        index = MessageWriter.readInt(message);
                    }
                    handler.sendOption(id, name, value, bytes, text, flag, hasIndex, index);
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
                        handler.receiveTriple(id, name, text, flag);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    handler.sendCountedNames(name, text, names, 0);
                    return;
                }
                return;
            }

            case 3410:
                handleLongValue(message, kind);
                return;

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
                    handler.sendCountedNames(name, ChatScreen3.session.roomName, names, 1);
                    return;
                }
                return;
            }

            case 3416: {
                MessageWriter.readString(message);
                long value = MessageWriter.readLong(message);
                handler.sendLong(value);
                return;
            }

            case 3417:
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
                    long amount = MessageWriter.readLong(message);
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    long[] values = new long[count];
                    boolean[] flags = new boolean[count];
                    int[] icons = new int[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                        values[i] = MessageWriter.readLong(message);
                        flags[i] = MessageWriter.readBoolean(message);
                        icons[i] = MessageWriter.readInt(message);
                        if (icons[i] != -1) {
                            icons[i] = (short) icons[i];
                        }
                    }
                    handler.sendBatch(amount, names, values, flags, icons, id);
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
                    handler.sendFlags(names, flags);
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
                    handler.checkColumns(name, names);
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
                        vector.addElement(MessageWriter.readBytes(message));
                    }
                    ContactList2.getSelected().updated = true;
                    handler.sendTimedVector(amount, vector);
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
                    handler.clearKey(name);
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
                    handler.checkColumns(name, names);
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
                    names[i] = MessageWriter.readString(message);
                    vector.addElement(MessageWriter.readBytes(message));
                    firstValues[i] = MessageWriter.readInt(message);
                    secondValues[i] = MessageWriter.readInt(message);
                    firstTimes[i] = MessageWriter.readLong(message);
                    secondTimes[i] = MessageWriter.readLong(message);
                }
                handler.sendMixed(names, vector, firstTimes, secondTimes);
                return;
            }

            case 3610: {
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    long value;
                    ContactList2.lastAmount = value = MessageWriter.readLong(message);
                    return;
                }
                handleMessageText(message);
                return;
            }

            case 3702:
                handleSeatList(message, kind);
                return;

            case 3703: {
                System.out.println("CC_JOIN_TABLE_BEAN");
                String tableId = MessageWriter.readString(message);
                if (ChatScreen2.getInstance().connected) {
                    ChatScreen2.getInstance().joinedTableId = tableId;
                    ChatScreen2.getInstance().connected = false;
                }
                if (tableId.equals(ChatScreen2.getInstance().joinedTableId)) {
                    boolean flag = MessageWriter.readBoolean(message);
                    System.out.println("tableIdJoinPlayer = " + tableId + "--" + flag);
                    if (flag) {
                        long amount = MessageWriter.readLong(message);
                        int count = MessageWriter.readInt(message);
                        Vector players = new Vector();
                        for (int i = 0; i < count; i++) {
                            ChatUser user;
                            (user = new ChatUser()).name = MessageWriter.readString(message);
                            user.active = MessageWriter.readBoolean(message);
                            user.ready = MessageWriter.readBoolean(message);
                            user.balance = MessageWriter.readLong(message);
                            int icon;
                            if ((icon = MessageWriter.readInt(message)) != -1) {
                                user.iconId = (short) icon;
                            } else {
                                user.iconId = icon;
                            }
                            players.addElement(user);
                        }
                        ChatScreen2.getInstance().pendingText = tableId;
                        handler.receiveTimedVector(amount, players);
                        return;
                    }
                    ChatScreen2.getInstance().pendingText = "";
                    break;
                }
                ChatScreen2.getInstance().dropSession();
                return;
            }

            case 3704: {
                String id = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                if (id.equals(ChatScreen2.getInstance().pendingText)) {
                    if (ok) {
                        int value = MessageWriter.readInt(message);
                        String name = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        int first = MessageWriter.readInt(message);
                        int second = MessageWriter.readInt(message);
                        int third = MessageWriter.readInt(message);
                        byte category = MessageWriter.readByte(message);
                        handler.sendCode(value, name, first, second, third, category);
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
                if (id.equals(ChatScreen2.getInstance().pendingText)) {
                    if (ok) {
                        MessageWriter.readString(message);
                        String name = MessageWriter.readString(message);
                        int value = MessageWriter.readInt(message);
                        handler.dropInt(name, value);
                        return;
                    }
                    handleMessageText(message);
                    return;
                }
                return;
            }

            case 3706: {
                String id;
                if ((id = MessageWriter.readString(message)).equals(ChatScreen2.getInstance().pendingText)) {
                    boolean ok;
                    if (ok = MessageWriter.readBoolean(message)) {
                        String name = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        handler.alertKey(name);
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
                if ((id = MessageWriter.readString(message)).equals(ChatScreen2.getInstance().pendingText)) {
                    String name = MessageWriter.readString(message);
                    boolean flag = MessageWriter.readBoolean(message);
                    if (ChatScreen2.getInstance().simpleMode) {
                        handler.showResult(name, flag);
                        return;
                    }
                    int count;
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
                    handler.showResults(name, flag, names, secondValues, flags);
                    return;
                }
                return;
            }

            case 3710: {
                String tableId = MessageWriter.readString(message);
                if (ChatScreen2.getInstance().connected) {
                    ChatScreen2.getInstance().joinedTableId = tableId;
                    ChatScreen2.getInstance().connected = false;
                }
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    ChatScreen2.getInstance().pendingText = tableId;
                    String first = MessageWriter.readString(message);
                    String second = MessageWriter.readString(message);
                    String third = MessageWriter.readString(message);
                    int value = MessageWriter.readInt(message);
                    byte[] bytes = MessageWriter.readBytes(message);
                    handler.enterTable(first, second, third, value, bytes);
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
                if (id.equals(ChatScreen2.getInstance().pendingText)) {
                    if (ok) {
                        if ((ChatScreen2.getInstance().menuScreen.currentUser != null) && (ChatScreen2.getInstance().menuScreen.currentUser.name != null)) {
                            ChatScreen2.getInstance().menuScreen.currentUser.ready = true;
                            if (AppConfig.userName.equals(ChatScreen2.getInstance().menuScreen.currentUser.name)) {
                                ChatScreen2.getInstance().menuScreen.bottomBarY = null;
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
                if (ChatScreen2.getInstance().pendingText.equals(id)) {
                    boolean ok;
                    if (ok = MessageWriter.readBoolean(message)) {
                        handler.joinAll();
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
                    handler.leaveTable();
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
                handler.sendRange(name, text, amount, index, value);
                return;
            }

            case 4201: {
                long amount = MessageWriter.readLong(message);
                int count;
                RankEntry[] entries = new RankEntry[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    entries[i] = new RankEntry();
                    entries[i].name = MessageWriter.readString(message);
                    entries[i].wins = MessageWriter.readLong(message);
                    entries[i].losses = MessageWriter.readLong(message);
                    entries[i].draws = MessageWriter.readLong(message);
                    entries[i].score = MessageWriter.readLong(message);
                    entries[i].rank = MessageWriter.readInt(message);
                    entries[i].online = MessageWriter.readBoolean(message);
                }
                ChatScreen2.getInstance().listText = MessageWriter.readString(message);
                handler.showRanking(entries, amount);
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
                        users[i].score = MessageWriter.readLong(message);
                        users[i].nickName = MessageWriter.readString(message);
                        users[i].status = (byte) MessageWriter.readInt(message);
                        users[i].balance = MessageWriter.readLong(message);
                        users[i].ready = MessageWriter.readBoolean(message);
                        users[i].iconId = MessageWriter.readInt(message);
                        if (users[i].iconId != -1) {
                            users[i].iconId = (short) users[i].iconId;
                        }
                        users[i].rank = MessageWriter.readInt(message);
                    }
                    handler.sendRecords(users, first, second);
                    return;
                }
                String text = MessageWriter.readString(message);
                ChatScreen2.getInstance().openContact(text, (Image) null, 1);
                return;
            }

            case 4203: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                boolean ok = MessageWriter.readBoolean(message);
                int count;
                ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                if (ok) {
                    String text = MessageWriter.readString(message);
                    long firstTime = MessageWriter.readLong(message);
                    long secondTime = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    for (int i = 0; i < count; i++) {
                        users[i] = new ChatUser();
                        users[i].name = MessageWriter.readString(message);
                        users[i].nickName = MessageWriter.readString(message);
                        users[i].points = MessageWriter.readLong(message);
                        users[i].score = MessageWriter.readLong(message);
                        users[i].avatar = MessageWriter.readBytes(message);
                    }
                    handler.showGameRecords(users, first, second, text, firstTime, secondTime, value);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    users[i] = new ChatUser();
                    users[i].name = MessageWriter.readString(message);
                    users[i].ready = MessageWriter.readBoolean(message);
                }
                handler.showPlayerStates(users, first, second);
                return;
            }

            case 4206: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                long firstValue = MessageWriter.readLong(message);
                long secondValue = MessageWriter.readLong(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    long thirdValue = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    long fourthValue = MessageWriter.readLong(message);
                    boolean waiting;
                    if (waiting = MessageWriter.readBoolean(message)) {
                        handler.showWaiting(first, second, value);
                        return;
                    }
                    boolean withImage;
                    if (withImage = MessageWriter.readBoolean(message)) {
                        String text = MessageWriter.readString(message);
                        long time = MessageWriter.readLong(message);
                        byte[] bytes = MessageWriter.readBytes(message);
                        int index = MessageWriter.readInt(message);
                        handler.showGameWithImage(first, second, firstValue, text, time, bytes, thirdValue, value, fourthValue, secondValue, index);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    long time = MessageWriter.readLong(message);
                    int index = MessageWriter.readInt(message);
                    handler.showGame(first, second, firstValue, text, time, thirdValue, value, fourthValue, secondValue, index);
                    return;
                }
                String text = MessageWriter.readString(message);
                ChatScreen2.getInstance().openContact(text, (Image) null, 1);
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
                if (resultType == 1) {
                    handler.sendBlobRecord(first, second, text, amount, bytes, value, flag);
                    return;
                }
                if (resultType == 2) {
                    handler.sendRecordMeta(first, second, text, amount, value, flag);
                    return;
                }
                handler.receivePairFlag(first, second, flag);
                return;
            }

            case 4209: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                long amount = MessageWriter.readLong(message);
                handler.sendPairTime(first, second, amount);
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
                    if (pending = MessageWriter.readBoolean(message)) {
                        handler.showPending(first, second);
                        return;
                    }
                    boolean withImage;
                    if (withImage = MessageWriter.readBoolean(message)) {
                        String text = MessageWriter.readString(message);
                        long amount = MessageWriter.readLong(message);
                        byte[] bytes = MessageWriter.readBytes(message);
                        int value = MessageWriter.readInt(message);
                        handler.showMatchWithImage(first, second, text, amount, bytes, value);
                        return;
                    }
                    String text = MessageWriter.readString(message);
                    long amount = MessageWriter.readLong(message);
                    int value = MessageWriter.readInt(message);
                    handler.showMatch(first, second, text, amount, value);
                    return;
                }
                return;
            }

            case 4212: {
                String id = MessageWriter.readString(message);
                int count;
                ChatUser[] users = new ChatUser[count = MessageWriter.readInt(message)];
                for (int i = 0; i < count; i++) {
                    users[i] = new ChatUser();
                    users[i].name = MessageWriter.readString(message);
                    users[i].score = MessageWriter.readLong(message);
                    users[i].status = (byte) MessageWriter.readInt(message);
                    users[i].balance = MessageWriter.readLong(message);
                    users[i].ready = MessageWriter.readBoolean(message);
                    users[i].iconId = MessageWriter.readInt(message);
                    if (users[i].iconId != -1) {
                        users[i].iconId = (short) users[i].iconId;
                    }
                    users[i].rank = MessageWriter.readInt(message);
                }
                handler.updatePlayers(id, users);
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
                    users[i].total = MessageWriter.readLong(message);
                    users[i].score = MessageWriter.readLong(message);
                    users[i].balance = MessageWriter.readLong(message);
                    users[i].avatar = MessageWriter.readBytes(message);
                    users[i].position = MessageWriter.readInt(message);
                }
                handler.showSettlement(id, bytes, users, amount);
                return;
            }

            case 4214: {
                String id = MessageWriter.readString(message);
                long firstValue = MessageWriter.readLong(message);
                long secondValue = MessageWriter.readLong(message);
                String text = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.sendTimedRange(id, text, firstValue, secondValue, value);
                return;
            }

            case 4502:
                handleSeatList(message, kind);
                return;

            case 4503:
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
                    handler.updateFlags(names, flags);
                    return;
                }
                return;
            }

            case 4506: {
                MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    int count;
                    String[] names = new String[count = MessageWriter.readInt(message)];
                    for (int i = 0; i < count; i++) {
                        names[i] = MessageWriter.readString(message);
                    }
                    byte[] bytes = MessageWriter.readBytes(message);
                    String text = MessageWriter.readString(message);
                    int value = MessageWriter.readInt(message);
                    handler.showBoard(text, bytes, value);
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
                    handler.putRecord(name, category, text, flag);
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
                    handler.putFullRecord(first, second, category, text, hasCards, hasExtra, cards, marks, extraName, extraText, extraType, flag);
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
                    handler.sendFlagsPair(hasCards, category, flag);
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
                    byte[] cards = new byte[size = MessageWriter.readInt(message)];
                    boolean[] marks = new boolean[size];
                    for (int j = 0; j < size; j++) {
                        cards[j] = MessageWriter.readByte(message);
                        marks[j] = MessageWriter.readBoolean(message);
                    }
                    cardLists.addElement(cards);
                    markLists.addElement(marks);
                }
                handler.sendFullState(names, values, firstTimes, secondTimes, firstData, secondData, cardLists);
                return;
            }

            case 4511: {
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    String name = MessageWriter.readString(message);
                    int count;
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
                    handler.sendListing(name, names, cardLists, markLists);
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
                    if (hasText) {
                        text = MessageWriter.readString(message);
                        flag = MessageWriter.readBoolean(message);
                    }
                    handler.sendOptionPair(name, hasText, text, flag);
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
                handler.sendStats(name, names, values, firstTimes, secondTimes);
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
                    handler.sendLongBatch(id, amount, count, names, flags, values, icons, ranks);
                    return;
                }
                String text = MessageWriter.readString(message);
                ChatScreen2.instance.openContact(text, (Image) null, 0);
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
                    handler.sendNamedFlags(id, count, names, flags);
                    return;
                }
                String text = MessageWriter.readString(message);
                ChatScreen2.instance.openContact(text, (Image) null, 0);
                return;
            }

            case 4605: {
                String id = MessageWriter.readString(message);
                boolean ok;
                if (ok = MessageWriter.readBoolean(message)) {
                    MessageWriter.readString(message);
                    int count;
                    byte[] firstBytes = new byte[count = MessageWriter.readInt(message)];
                    byte[] secondBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        firstBytes[i] = MessageWriter.readByte(message);
                        secondBytes[i] = MessageWriter.readByte(message);
                    }
                    int value = MessageWriter.readInt(message);
                    handler.sendPairBlock(id, firstBytes, secondBytes, value);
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
                String text = MessageWriter.readString(message);
                ChatScreen2.getInstance().openContact(text, (Image) null, 0);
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
                    handler.setReadyStates(names, flags);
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
                    for (int row = 0; row < 6; row++) {
                        for (int col = 0; col < 6; col++) {
                            grid[row][col] = MessageWriter.readInt(message);
                        }
                    }
                }
                int value = MessageWriter.readInt(message);
                handler.showGrid(grid, value);
                return;
            }

            case 4706:
                return;

            case 4707: {
                MessageWriter.readString(message);
                String name = MessageWriter.readString(message);
                handler.yieldKey(name);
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
                handler.sendNamedStats(names, name, firstTimes, secondTimes);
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
                        int[][] grid = new int[6][6];
                        for (int row = 0; row < 6; row++) {
                            for (int col = 0; col < 6; col++) {
                                grid[row][col] = MessageWriter.readInt(message);
                            }
                        }
                        grids.addElement(grid);
                    }
                    handler.showGrids(names, texts, grids);
                    return;
                }
                return;
            }

            case 5001: {
                byte mode = MessageWriter.readByte(message);
                handler.setMode(mode);
                return;
            }

            case 5002: {
                String name = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                handler.bindInt(name, value);
                return;
            }

            case 5003: {
                boolean flag = MessageWriter.readBoolean(message);
                handler.setEnabled(flag);
                return;
            }

            case 5008: {
                int id = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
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
                handler.sendFullBatch(first, second, (byte) count, names, values, firstTimes, secondTimes, images);
                return;
            }

            case 34081: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int value = MessageWriter.readInt(message);
                byte[] bytes = MessageWriter.readBytes(message);
                int index = MessageWriter.readInt(message);
                String roomName = MessageWriter.readString(message);
                ChatScreen3.session.roomName = roomName;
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
                handler.sendFullDetail(first, second, value, bytes, index, names, values, firstTimes, secondTimes, images, flags);
                return;
            }

            case 34091: {
                String first = MessageWriter.readString(message);
                String second = MessageWriter.readString(message);
                int index = MessageWriter.readInt(message);
                String roomName = MessageWriter.readString(message);
                ChatScreen3.session.roomName = roomName;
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
                handler.sendFullDetail(first, second, 0, bytes, index, names, values, firstTimes, secondTimes, images, flags);
                return;
            }

            default:
                return;
        }
        // Reached only from cases that break out on a failed reply
        handleMessageText(message);
    }

    private void handleSeatList(Message2 msg, int msgType) {
        if (msgType == 35) {
            int count = MessageWriter.readInt(msg);
            StoredRecord[] seats = new StoredRecord[count];
            for (int i = 0; i < count; i++) {
                seats[i] = new StoredRecord();
                seats[i].name = MessageWriter.readString(msg);
                seats[i].state = (byte) MessageWriter.readInt(msg);
                seats[i].amount = MessageWriter.readLong(msg);
                int answerFlag = MessageWriter.readInt(msg);
                seats[i].accepted = (answerFlag == 1);
            }
            String tableId = MessageWriter.readString(msg);
            handler.sendOptions(tableId, seats, (byte) 7);

        } else {
            String tableId = MessageWriter.readString(msg);
            int count = MessageWriter.readInt(msg);
            StoredRecord[] seats = new StoredRecord[count];

            for (int i = 0; i < count; i++) {
                seats[i] = new StoredRecord();
                seats[i].name = MessageWriter.readString(msg);

                if (msgType == 40) {
                    seats[i].accepted = MessageWriter.readBoolean(msg);
                    seats[i].amount = MessageWriter.readLong(msg);
                    seats[i].state = (byte) MessageWriter.readInt(msg);
                    MessageWriter.readInt(msg);
                } else {
                    seats[i].state = (byte) MessageWriter.readInt(msg);
                    seats[i].amount = MessageWriter.readLong(msg);

                    if (msgType == 36) {
                        seats[i].accepted = MessageWriter.readBoolean(msg);
                    } else if (msgType == 45 || msgType == 47 || msgType == 46) {
                        seats[i].accepted = (MessageWriter.readInt(msg) == 1);
                    }
                }
            }

            if (msgType == 45) {
                handler.sendOptions(tableId, seats, (byte) 3);
            } else if (msgType == 36) {
                handler.sendOptions(tableId, seats, (byte) 2);
            } else if (msgType == 47) {
                Image img = CardView.boardImage;
                Image loadedImg = ImageCache.loadFromFile(47001);
                Image loadedCopy = loadedImg;
                CardView.boardImage = loadedImg;
                if (loadedImg == null) {
                    // not cached yet: ask the server for image 47001
                    int id = 47001;
                    Message2 req = new Message2(5007, 2);
                    MessageWriter.write(47001, req);
                    MessageSender.send(req);
                }
                handler.sendOptions(tableId, seats, (byte) 5);
            } else if (msgType == 46) {
                handler.sendOptions(tableId, seats, (byte) 4);
            } else if (msgType == 40) {
                handler.sendOptions(tableId, seats, (byte) 6);
            }
        }
    }

    private static void handleKeyed(Message2 msg, int msgType) {
        MessageWriter.readString(msg);
        String name = MessageWriter.readString(msg);
        String text = MessageWriter.readString(msg);
        handler.checkRow(name, text, msgType);
    }

    private static void handleMessageText(Message2 msg) {
        String text = MessageWriter.readString(msg);
        ChatScreen2.instance.openContact(text, (Image) null, 1);
    }

    private void handleLongValue(Message2 msg, int msgType) {
        MessageWriter.readString(msg);
        boolean accepted;
        if (accepted = MessageWriter.readBoolean(msg)) {
            MessageWriter.readString(msg);
            long value = MessageWriter.readLong(msg);
            if (msgType == 39) {
                ChatScreen3.session.amount = value;
                return;
            }
            if (msgType == 45) {
                ClockState.lastValue = value;
                return;
            }
            if (msgType == 46) {
                GoBoard.gameId = value;
                return;
            }
            if (msgType == 47) {
                Config.lastValue = value;
                return;
            }
            if (msgType == 40) {
                ChatScreen2.getInstance().menuScreen.setAmount(value);
                return;
            }
        } else {
            handleMessageText(msg);
        }
    }

    private void handleSortedSeats(Message2 msg, int msgType) {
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
                if (icons[i] != -1) {
                    icons[i] = (short) icons[i];
                }
                ranks[i] = MessageWriter.readInt(msg);
            }
            if (msgType == 47) {
                handler.sendBatchFull(amount, names, values, flags, icons, ranks, tableId);
                return;
            }
            if (msgType == 45) {
                handler.receiveBatch(amount, names, values, flags, icons, ranks, tableId);
                return;
            }
            return;
        }
        handleMessageText(msg);
    }

    public static void clears() {
        handler = null;
        instance = null;
        serverName = null;
    }
}
