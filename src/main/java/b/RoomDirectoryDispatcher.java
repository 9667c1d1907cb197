package b;
/**
 * Decodes incoming messages by type and forwards the results to the static handler. setHandler
 * must be called before any dispatch, begin or commit.
 */
public final class RoomDirectoryDispatcher extends BaseDispatcher {
  private static RoomDirectoryDispatcher instance;
  /**
   * Static and shared by every instance; clears nulls it along with instance.
   */
  private static Listener handler;

  public static void cinitclone() {
    instance = null;
  }

  public final void begin() {
    handler.onDone();
  }

  public final void commit() {
    handler.onDisconnected();
  }

  /**
   * Types not listed fall through the switch and are ignored; type 12 is ignored explicitly.
   */
  protected final void dispatch(Message msg, int type) {
    switch (type) {
      // Type 6 is read in three passes, in this order: table and column headers, then value arrays
      // per column, then a metadata block per column. Reordering the passes misreads the stream.
      case 6:
        MessageWriter table = null;
        ItemMap newmap = new ItemMap();
        // tableCount drives all three passes, so each pass reads exactly one block per table.
        int tableCount = MessageWriter.readInt(msg);

        for (int index = 0; index < tableCount; index++) {
          String tableName = MessageWriter.readString(msg);
          // Each table name starts a new group; the group joins the map only after all its columns
          // are read.
          table = new MessageWriter(tableName);

          int count = MessageWriter.readInt(msg);
          for (int entryIndex = 0; entryIndex < count; entryIndex++) {
            String colName = MessageWriter.readString(msg);
            int width = MessageWriter.readInt(msg);
            String label = MessageWriter.readString(msg);
            // The label and value are masked before they reach the column definition.
            label = VietnameseText.maskBadWords(label);
            String tag = MessageWriter.readString(msg);
            String value = MessageWriter.readString(msg);
            value = VietnameseText.maskBadWords(value);
            // This string is read only to keep the reader lined up with the next field.
            MessageWriter.readString(msg);
            // The column starts with an empty int array; the second pass replaces it.
            ColumnDef def =
                new ColumnDef(colName, value, 1,
                    label, new int[0], 0, 0);
            table.add(def);
          }

          newmap.add(table);
        }

        for (int index = 0; index < tableCount; index++) {
          table =
              (MessageWriter) newmap.groups
                  .elementAt(index);
          // Passes two and three follow the column counts from pass one, not counts from the
          // stream.
          int columnCount = table.items.size();
          for (int colIndex = 0; colIndex < columnCount; colIndex++) {
            ColumnDef col =
                (ColumnDef) table.items
                    .elementAt(colIndex);
            // Each column's values arrive as a count followed by that many ints.
            int countb = MessageWriter.readInt(msg);
            col.avatar = readKeys(msg, countb);
          }
        }

        for (int index = 0; index < tableCount; index++) {
          table =
              (MessageWriter) newmap.groups
                  .elementAt(index);
          int columnCount = table.items.size();
          for (int colIndex = 0; colIndex < columnCount; colIndex++) {
            ColumnDef col =
                (ColumnDef) table.items
                    .elementAt(colIndex);
            // Metadata is read as a byte, a note, two ints, four bytes and two ints.
            col.mode = MessageWriter.readByte(msg);
            col.note = MessageWriter.readString(msg);
            col.maxPlayers = MessageWriter.readInt(msg);
            col.minPlayers = MessageWriter.readInt(msg);
            col.speed =
                MessageWriter.readByte(msg);
            col.level =
                MessageWriter.readByte(msg);
            col.style =
                MessageWriter.readByte(msg);
            col.option =
                MessageWriter.readByte(msg);
            col.minBet = MessageWriter.readInt(msg);
            col.maxBet = MessageWriter.readInt(msg);
          }
        }

        // The handler receives the map only after all three passes complete.
        instance.handler.setSessionList(newmap);
        return;
      case 12:
        return;
      case 8:
        String key = MessageWriter.readString(msg);
        String value = MessageWriter.readString(msg);
        // Type 8 passes its key and value to the handler without masking.
        instance.handler.receiveRoomMessage(key, value);
        break;
      case 15:
        String column = MessageWriter.readString(msg);
        int status = MessageWriter.readInt(msg);
        instance.handler.addSessionEntry(column);
        return;
    }
  }

  // Grows the array as values arrive, so its size follows the data actually read.
  private static int[] readKeys(Message msg, int count) {
    // For example, count 40 allocates 16, grows to 32, then to 40. A zero or negative count yields
    // an empty array.
    int[] keys = new int[count < 0 ? 0 : Math.min(count, 16)];
    for (int k = 0; k < count; k++) {
      if (k == keys.length) {
        // Doubles but never past count, so the last step lands exactly on count.
        int[] grown = new int[Math.min(count, keys.length * 2)];
        System.arraycopy(keys, 0, grown, 0, keys.length);
        keys = grown;
      }
      keys[k] = MessageWriter.readInt(msg);
    }
    return keys;
  }

  /**
   * Created lazily; clears drops it, so the next call makes a new one.
   */
  public static RoomDirectoryDispatcher getInstance() {
    if (instance == null) {
      instance = new RoomDirectoryDispatcher();
    }
    return instance;
  }

  public final void dispose() {
  }

  public static void setHandler(Listener listener) {
    handler = listener;
  }

  public static void clears() {
    // handler is cleared too, so setHandler must run again before the next dispatch.
    instance = null;
    handler = null;
  }

  static {
    Static.regClass(37);
    cinitclone();
  }
}
