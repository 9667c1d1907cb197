/*
 * dispatch switches on the numeric code, reads the payload's fields in order through
 * MessageWriter's static readers and passes the values it keeps to the static listener, while
 * begin and commit forward to onDone and onDisconnected. getInstance creates a single instance
 * lazily. setListener must run before any dispatch, begin or commit, because each of them
 * dereferences listener without a null check. clears drops both the instance and the listener, so
 * the next getInstance builds a new object and a listener has to be set again.
 */
package b;

/**
 * Decodes incoming Message payloads by numeric code and forwards the fields to the static
 * Listener. Instance and listener are both static, so every caller shares one of each.
 */
public final class YahooDispatcher extends BaseDispatcher {
    private static YahooDispatcher instance;
    /**
     * Null until setListener runs, and null again after clears.
     */
    private static Listener listener;

    public static void cinitclone() {
        instance = null;
    }

    public final void begin() {
        listener.onDone();
    }

    public final void commit() {
        listener.onDisconnected();
    }

    /**
     * Each case reads the payload in its stored order, including the fields it discards, because
     * every read advances the message; reordering or dropping a read would shift every later
     * value. Unknown codes and code 55 return without reading anything.
     */
    protected final void dispatch(Message message, int code) {
        switch (code) {
            case -5: 
                listener.onYahooLogin();
                return;
            case 34: 
                int msgCode = MessageWriter.readInt(message);
                if (msgCode == -1) {
                    listener.onYahooLogout();
                } else if (msgCode == -2) {
                    listener.onYahooLoginError();
                }
                return;
            case 32: 
                String messageKey = MessageWriter.readString(message);
                MessageWriter.readString(message);
                String messageData = MessageWriter.readString(message);
                String messageData2 = MessageWriter.readString(message);
                listener.receiveYahooOfflineMessage(messageKey, messageData, messageData2);
                return;
            case 3: 
                String data = MessageWriter.readString(message);
                MessageWriter.readString(message);
                String deleteKey = MessageWriter.readString(message);
                listener.receiveYahooMessage(data, deleteKey);
                return;
            case 27: 
                String lockKey = MessageWriter.readString(message);
                MessageWriter.readString(message);
                listener.receiveYahooBuzz(lockKey);
                return;
            case 77: 
                String messageData3 = MessageWriter.readString(message);
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                listener.showRequestPrompt(messageData3);
                return;
            case 56: 
                int countValue = MessageWriter.readInt(message);
                listener.saveYahooCounter(countValue);
                return;
            case 6: 
                // The outer count gives the number of labelled MessageWriters and each label
                // carries its own column count. Each column takes six reads: a string, an int, a
                // string, a skipped string, a string and a skipped string. A count of 0 skips the
                // loop and delivers an empty map.
                ItemMap receivedMap = new ItemMap();
                int mapCount = MessageWriter.readInt(message);
                int i = 0;
                while (i < mapCount) {
                    String keyLabel = MessageWriter.readString(message);
                    MessageWriter innerWriter = new MessageWriter(keyLabel);
                    int columnCount = MessageWriter.readInt(message);
                    int j = 0;
                    while (j < columnCount) {
                        String columnName = MessageWriter.readString(message);
                        int columnValue = MessageWriter.readInt(message);
                        String extractedValue = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        String typeField = MessageWriter.readString(message);
                        MessageWriter.readString(message);
                        // Argument order differs from read order here: the string from the fifth
                        // read goes second and the int goes third.
                        innerWriter.add(new ColumnDef(columnName, typeField, columnValue, extractedValue, new int[0], 0, 0));
                        j++;
                    }
                    receivedMap.add(innerWriter);
                    i++;
                }
                listener.setYahooBuddyList(receivedMap);
                return;
            case 55: 
                return;
            case 5: 
                String tableId = MessageWriter.readString(message);
                int numValue = MessageWriter.readInt(message);
                String rowName = MessageWriter.readString(message);
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                MessageWriter.readString(message);
                // updateOnlineStatus must come before updateStatusMessage, so the listener sees the state before the
                // row that uses it.
                listener.updateOnlineStatus(tableId, numValue, 2);
                listener.updateStatusMessage(tableId, rowName, 2);
                return;
            default: 
                return;
        }
    }

    public final void dispose() {
    }

    /**
     * Creates the instance on the first call and on the first call after clears; every later call
     * returns that same object.
     */
    public static YahooDispatcher getInstance() {
        if (instance == null) {
            instance = new YahooDispatcher();
        }
        return instance;
    }

    public static void setListener(Listener listener2) {
        listener = listener2;
    }

    /**
     * Unlike cinitclone, which resets only the instance, this also drops the listener.
     */
    public static void clears() {
        instance = null;
        listener = null;
    }

    static {
        // Passes 38 to Static.regClass before cinitclone sets instance to null.
        Static.regClass(38);
        cinitclone();
    }
}
