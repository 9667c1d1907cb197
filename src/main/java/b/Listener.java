package b;

import java.util.Vector;

/**
 * Callback sink for decoded messages. MessageDispatcher2 holds one implementation in a static
 * field and calls it from handleMessage and from begin and commit, so every method here runs on
 * whatever thread drives that dispatcher.
 */
public interface Listener {
    void sendArrays(String[] texts, int[] numbers);

    /**
     * No caller appears among these files, so nothing here fixes what the number means or its
     * range.
     */
    void writeTable(ItemMap map, int number);

    /**
     * Called with a map built from a type 6 message: one entry per table, each carrying ColumnDef
     * objects rebuilt from the wire. The map can be empty when the message's count is zero or
     * negative.
     */
    void loadTable(ItemMap map);

    void addTable(ItemMap map);

    void noteName(String text);

    void sync();

    void putPair(String firstText, String secondText);

    /**
     * Takes the first and third strings of a type 3 message; the middle string is skipped.
     */
    void deletePair(String firstText, String secondText);

    void updateRow(String firstText, String secondText, String thirdText);

    void rollback();

    void quit();

    /**
     * Paired with commitTx through the dispatcher's begin and commit. This interface does not
     * enforce that pairing, so an implementation that cares must track it itself.
     */
    void beginTx();

    /**
     * The dispatcher's type 5 handler always passes 2 as the last argument and calls this right
     * after setRange on the same table.
     */
    void insertRow(String firstText, String secondText, int number);

    /**
     * Reached only through MessageDispatcher2.commit.
     */
    void commitTx();

    void initTable(String text);

    void writeBlob(int number, String firstText, byte[] bytes, long firstLong, long secondLong, String secondText);

    void addIndex(String firstText, int firstNumber, String secondText, String thirdText, int secondNumber);

    void dropTable(String text);

    void createPair(String firstText, String secondText);

    void flush();

    void createRow(String firstText, String secondText, String thirdText);

    void dropRow(String firstText, String secondText);

    void editPair(String firstText, String secondText);

    void fetchPair(String firstText, String secondText);

    void addColumns(String text, String[] texts);

    void addColumn(int number, ColumnDef column, String text);

    void removeKey(String text);

    void dropColumn(String firstText, String secondText, String thirdText);

    /**
     * For type 5 messages the second argument is the int read from the wire and the third is fixed
     * at 2.
     */
    void setRange(String text, int firstNumber, int secondNumber);

    /**
     * Receives the first, third and fourth strings of a type 32 message; the second string is read
     * and dropped.
     */
    void setValue(String firstText, String secondText, String thirdText);

    /**
     * Invoked when a type 34 message carries -1.
     */
    void reset();

    /**
     * Invoked when a type 34 message carries -2. Any other value in that message produces no
     * callback.
     */
    void abort();

    /**
     * Receives only the first of the two strings in a type 27 message.
     */
    void lockTable(String text);

    void unlockTable(String text);

    void getPair(String firstText, String secondText);

    void holdPair(String firstText, String secondText);

    void writeRecord(String firstText, byte byteValue, String secondText, int firstNumber, int secondNumber);

    void closeAll();

    void sendVector(Vector vector);

    /**
     * Called for message type -5, which has no payload to read.
     */
    void discardAll();

    /**
     * Gets the raw int of a type 56 message. The dispatcher does no range check, so zero or
     * negative values arrive unchanged.
     */
    void sendCount(int number);

    void pauseTable(String text);

    void initPair(String firstText, String secondText);

    void receiveVector(Vector vector);

    void setFlag(boolean flag);

    /**
     * Receives the first of three strings in a type 77 message; the other two are discarded.
     */
    void quitTable(String text);

    void joinPair(String firstText, String secondText);

    void verifyKey(String text);

    void setOption(String firstText, boolean flag, String secondText);

    void setSizes(String firstText, String secondText, int firstNumber, int secondNumber, int thirdNumber);

    void bindRow(String firstText, String secondText, int number);

    void bindColumns(String text, String[] texts);

    void keyPair(String firstText, String secondText);

    void listPair(String firstText, String secondText);

    void writeKey(String text);

    void finishAll();

    void putBytes(String text, byte[] bytes);

    void editRow(String firstText, String secondText, String thirdText);

    void sendBytes(byte[] bytes);

    void endAll();

    void sendBlock(int number, byte[] bytes);

    void sendInts(String text, int[] numbers);

    void sendInt(String text, int number);

    void sendNamed(int number, String firstText, String secondText);

    void receiveNamed(int number, String firstText, String secondText);

    void addNamed(String firstText, int number, String secondText);

    void receiveFlag(boolean flag, String text);

    void sendBytesNamed(byte[] bytes, String text);

    void selectTable(String text);

    void unsetKey(String text);

    void tableExists(String text);

    void checkCount(String text, int number);

    void openTable(String text);

    void sendTimed(boolean flag, long longValue);

    void receiveArray(String[] texts);

    void dropCount(int number);

    void bindInt(String text, int number);

    void dropFlag(boolean flag);

    void sendBatch(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] numbers, String text);

    void sendFlags(String[] texts, boolean[] flags);

    void sendTimedVector(long longValue, Vector vector);

    void sendMixed(String[] texts, Vector vector, long[] firstLongs, long[] secondLongs);

    void clearKey(String text);

    void checkColumns(String text, String[] texts);

    void receiveBatch(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] firstNumbers, int[] secondNumbers, String text);

    void checkFlags(String[] texts, boolean[] flags);

    void putBlock(String text, byte[] bytes, int number);

    void putRecord(String firstText, byte byteValue, String secondText, boolean flag);

    void putFullRecord(String firstText, String secondText, byte firstByte, String thirdText, boolean firstFlag, boolean secondFlag, byte[] bytes, boolean[] flags, String fourthText, String fifthText, byte secondByte, boolean thirdFlag);

    void sendFullState(String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, Vector firstVector, Vector secondVector, Vector thirdVector);

    void sendFlagsPair(boolean firstFlag, byte byteValue, boolean secondFlag);

    void sendListing(String text, String[] texts, Vector firstVector, Vector secondVector);

    void sendOptionPair(String firstText, boolean firstFlag, String secondText, boolean secondFlag);

    void sendStats(String text, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs);

    void sendEntries(StoredSetting[] settings, String firstText, long longValue, String secondText);

    void sendRange(String firstText, String secondText, long longValue, int firstNumber, int secondNumber);

    void sendTime(String text, long longValue);

    void moveRow(String firstText, String secondText);

    void nameRow(String firstText, String secondText);

    void putNamedBlock(String firstText, byte[] bytes, String secondText, int number);

    void fetchRow(String firstText, String secondText, String thirdText);

    void sendBatchFull(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] firstNumbers, int[] secondNumbers, String text);

    void yieldKey(String text);

    void receiveFlags(String[] texts, boolean[] flags);

    void sendMatrix(int[][] matrix, int number);

    void sendNamedStats(String[] texts, String text, long[] firstLongs, long[] secondLongs);

    void sendPairs(String[] firstTexts, String[] secondTexts, Vector vector);

    void sendTimedBatch(String firstText, long longValue, String[] texts, long[] longValues, int[] numbers, boolean[] flags, String secondText);

    void dropFlags(String[] texts, boolean[] flags);

    void sendBlockFlag(byte[] bytes, String text, boolean flag);

    void sendFullBatch(String firstText, String secondText, byte byteValue, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, byte[][] byteArrays);

    void sendTriple(String firstText, String secondText, String thirdText, boolean flag);

    void sendDetailed(String firstText, String secondText, int firstNumber, byte[] bytes, String thirdText, boolean firstFlag, boolean secondFlag, int secondNumber);

    void sendFullDetail(String firstText, String secondText, int firstNumber, byte[] bytes, int secondNumber, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, byte[][] byteArrays, boolean[] flags);

    void sendCountedNames(String firstText, String secondText, String[] texts, int number);

    void receiveTriple(String firstText, String secondText, String thirdText, boolean flag);

    void checkRow(String firstText, String secondText, int number);

    void sendLong(long longValue);

    void sendOptions(String text, StoredRecord[] records, byte byteValue);

    void sendLongBatch(String text, long longValue, int number, String[] texts, boolean[] flags, long[] longValues, int[] firstNumbers, int[] secondNumbers);

    void sendNamedFlags(String text, int number, String[] texts, boolean[] flags);

    void sendPairBlock(String text, byte[] firstBytes, byte[] secondBytes, int number);

    void sendIndex(ListItem[] listItems, long longValue);

    void sendRecords(ChatUser[] users, String firstText, String secondText);

    void sendRecordsFull(ChatUser[] users, String firstText, String secondText, String thirdText, long firstLong, long secondLong, int number);

    void receiveRecords(ChatUser[] users, String firstText, String secondText);

    void dropRowAt(String firstText, String secondText, int number);

    void sendLogEntry(String firstText, String secondText, long firstLong, String thirdText, long secondLong, byte[] bytes, long thirdLong, int firstNumber, long fourthLong, long fifthLong, int secondNumber);

    void sendLogSummary(String firstText, String secondText, long firstLong, String thirdText, long secondLong, long thirdLong, int firstNumber, long fourthLong, long fifthLong, int secondNumber);

    void sendBlobRecord(String firstText, String secondText, String thirdText, long longValue, byte[] bytes, int number, boolean flag);

    void sendRecordMeta(String firstText, String secondText, String thirdText, long longValue, int number, boolean flag);

    void receivePairFlag(String firstText, String secondText, boolean flag);

    void sendPairTime(String firstText, String secondText, long longValue);

    void sendBlobChunk(String firstText, String secondText, String thirdText, long longValue, byte[] bytes, int number);

    void sendRecordInfo(String firstText, String secondText, String thirdText, long longValue, int number);

    void openPair(String firstText, String secondText);

    void sendRecordBlock(String text, byte[] bytes, ChatUser[] users, long longValue);

    void sendRecordList(String text, ChatUser[] users);

    void sendTimedRange(String firstText, String secondText, long firstLong, long secondLong, int number);

    void receiveTimedVector(long longValue, Vector vector);

    void dropInt(String text, int number);

    void sendFlagBatch(String text, boolean flag, String[] texts, long[] longValues, boolean[] flags);

    void sendCode(int firstNumber, String text, int secondNumber, int thirdNumber, int fourthNumber, byte byteValue);

    void alertKey(String text);

    void joinAll();

    void sendBlobAt(String firstText, String secondText, String thirdText, int number, byte[] bytes);

    void sendFlag(String text, boolean flag);

    void idleAll();
}
