/*
 * Keeps the application's settings in static fields and stores them, together with other byte
 * blobs and a table of entry objects, in MIDP record stores. serializeSettings writes the settings
 * to store storeNames[0], and readSettingsRecord reads them back field by field, so the two must
 * keep exactly the same order. Each blob store keeps its current bytes in its highest-numbered
 * record, which writeRecord writes and readRecord reads; storeNames[2] is kept apart for
 * writeEntries and readEntries, which store one record per table key. A second part manages up to
 * five packages (two from class resources, three from stores), lists them on a generated page, and
 * loads the chosen one's values into settingsValues and its images into iconCache. cinitclone must
 * have filled storeNames before any store call; clears empties all of this state again.
 */
package files.application.app;

import b.Static;
import app.cookie.BufferConfig;
import app.html.Page;
import cn.uc.application.input.AppContext;
import cn.uc.application.navi.NaviManager;
import b.cn.uc.io.InflateStream;
import browser.platform.DevicePlatform;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * All members are static and the private constructor blocks instances; most store methods
 * synchronize on the class, so one thread's delete-then-write on a store cannot interleave with
 * another's read.
 */
public final class AppSettings {
    /**
     * Index meaning as used below: 0 settings, 1 data record, 2 entry table (only the entry
     * methods touch it; writeRecord and readRecord refuse it), 3 to 5 the record one/two/three
     * stores, 6 to 8 package slots 2 to 4 (slot index + 4), 19 the default record;
     * clearRecordStores deletes every store not named here.
     */
    public static String[] storeNames;
    public static byte language;
    public static byte volume;
    public static byte brightness;
    public static byte platformCode;
    public static byte fontSize;
    public static byte theme;
    public static byte layout;
    public static byte lastItem;
    public static byte cacheSize;
    public static byte hintLevel;
    /**
     * A bit set kept in one byte and saved with the settings; setFlagBit and clearFlagBit change
     * one bit by index, and resetFlags and both default routines put it back to 1.
     */
    public static byte flags;
    public static byte lastIndex;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static byte mode;
    public static byte startPage;
    public static byte selectedPage;
    /**
     * resetDefaults sets it to the last index of AppContext.languages, e.g. 2 when three languages
     * exist; before that it stays -1 from cinitclone.
     */
    public static byte maxIndex;
    public static byte connectType;
    public static byte cacheMode;
    public static boolean autoOpen;
    public static boolean showHelp;
    public static byte pageStyle;
    public static byte loadMode;
    public static byte clearOnExit;
    public static boolean enableLog;
    public static boolean confirmed;
    public static byte sleepMode;
    public static String versionText;
    public static String channelText;
    public static long lastCheckTime;
    public static long checkInterval;
    public static boolean sendLog;
    public static boolean keepAlive;
    public static boolean[] enabledFlags;
    public static short timeout;
    public static byte keyMode;
    public static byte keyRepeat;
    public static boolean autoSave;
    public static boolean fullScreen;
    public static boolean allowCookies;
    public static byte zoomLevel;
    public static byte tabMode;
    public static byte retryLimit;
    /**
     * Third header string of the last package that parseIconData read with isInternal true;
     * findValue searches it.
     */
    private static String localeData;
    public static byte colorIndex;
    /** Pages and forms may be read straight from their sites (open mode 1). */
    public static boolean directOpen;
    /** Ad pages of the navigation data may open by themselves (NaviManager.canAutoOpen). */
    public static boolean adsEnabled;
    /** Broadcast messages of the navigation server are asked for (1) and shown. */
    public static byte broadcastFlag;
    /** 1: a pending message shows only its icon in the title bar, 0 also its title. */
    public static byte displayMode;
    /**
     * Five package slots of four columns: [0] store name (slots 2 to 4 only), [1] display name,
     * [2] a two-byte array {header check passed, whole package stored}, [3] icon bytes; a slot
     * with a null name counts as free.
     */
    private static Object[][] menuItems;
    private static Page pageBuilder;
    /**
     * buildPage passes this to addFallback before the header and the footer link text.
     */
    public static String highlightColor;
    /**
     * Number of filled package slots; loadMenuItems and insertIcon raise it, deleteEntry lowers
     * it, and only clears sets it back to 0.
     */
    private static int menuItemCount;
    /**
     * 404 ints filled from a package's compressed body by readIconSizes; setHighlight reads index
     * 247 as the background colour and readIconSizes copies index 17 into 389 to 396.
     */
    public static int[] settingsValues;
    /**
     * 67 per-index image byte arrays read by loadIcon; readIconTable replaces the whole array with
     * one of the same length, and a zero-length entry marks an index that has no image.
     */
    private static byte[][] iconCache;
    /**
     * Cached Class used to read the two built-in package resources, looked up once by loadClass.
     */
    private static Class defaultClass;

    static {
        // cinitclone runs right after the registration call, so every field holds its default once
        // the class is loaded.
        Static.regClass(13);
        cinitclone();
    }

    private AppSettings() {
    }

    /**
     * ORs in bit i and returns the new byte; e.g. flags 1 with i = 2 gives 1 | 4 = 5. For i of 7
     * the cast to byte makes the result negative.
     */
    public static final byte setFlagBit(int i) {
        flags = (byte) (flags | (1 << i));
        return flags;
    }

    /**
     * Passes the mask 1 << i, e.g. 4 for i = 2, to TextUtil.clearBit and keeps its result cast to
     * a byte.
     */
    public static final void clearFlagBit(int i) {
        flags = (byte) TextUtil.clearBit(flags, 1 << i);
    }

    /** The settings flags as a first run has them (NaviManager, on a new version). */
    public static final void resetFlags() {
        flags = 1;
    }

    public static final boolean isFlagOneSet() {
        return TextUtil.isBitSet(flags, 1);
    }

    public static final boolean isFlagTwoSet() {
        return TextUtil.isBitSet(flags, 2);
    }

    /**
     * Always deletes the old settings store first (overwrite true); if serialization returns null,
     * writeRecord refuses before deleting, so the previous record stays.
     */
    public static synchronized boolean saveSettings() {
        return writeRecord(storeNames[0], serializeSettings(), true, -1);
    }

    /**
     * Reads the record that serializeSettings wrote and assigns each field in the same order.
     * Returns false when there is no record, and true once the per-item loop has finished, even if
     * a later field is missing.
     */
    private static synchronized boolean readSettingsRecord() {
        boolean loaded;
        DataInputStream dis;
        ByteArrayInputStream bis;
        loaded = false;
        // Gets the bytes of the highest-id record in the settings store, or null if there is none
        // or reading fails.
        byte[] data = readRecord(storeNames[0]);

        // ListCanvas.items must be populated before the per-item shorts below are written into it.
        if (ListCanvas.items == null) {
            ListCanvas.loadItems();
        }

        // Without a record every field keeps its current value and false is returned.
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            dis = new DataInputStream(byteArrayInputStream);
            bis = byteArrayInputStream;
        } else return false;

        // The order of reads must match serializeSettings field for field; a new field goes at the
        // end of both, and an older, shorter record then stops at an EOFException with the new
        // field left unchanged.
        try {
            AppContext.userName = dis.readUTF();
            AppContext.userId = dis.readUTF();
            language = dis.readByte();
            volume = dis.readByte();
            platformCode = dis.readByte();
            theme = dis.readByte();
            layout = dis.readByte();
            flags = dis.readByte();
            mode = dis.readByte();
            startPage = dis.readByte();
            selectedPage = dis.readByte();
            maxIndex = dis.readByte();
            connectType = dis.readByte();
            cacheMode = dis.readByte();
            pageStyle = dis.readByte();
            loadMode = dis.readByte();
            clearOnExit = dis.readByte();
            sleepMode = dis.readByte();
            lastIndex = dis.readByte();
            cacheSize = dis.readByte();
            soundOn = dis.readBoolean();
            vibrateOn = dis.readBoolean();
            autoOpen = dis.readBoolean();
            showHelp = dis.readBoolean();
            // Count of per-item shorts that follow; each short goes to slot 1 of the short[] held
            // at index 1 of the matching ListCanvas item.
            int itemCount = dis.readInt();
            // The stored count drives this loop, so a record holding more items than
            // ListCanvas.items throws, and the catch below ends the load with every later
            // field left at its current value.
            for (int ii = 0; ii < itemCount; ii++)
                ((short[]) ((Object[]) ListCanvas.items[ii])[1])[1] = dis.readShort();


            // Set before the trailing fields, so a record that ends anywhere after the item loop
            // still counts as loaded.
            loaded = true;
            NaviManager.clientTag = dis.readUTF();
            AppContext.sessionId = dis.readUTF();
            NaviManager.reportUrl = dis.readUTF();
            enableLog = dis.readBoolean();
            NaviManager.dataFlag = dis.readByte();
            keyMode = dis.readByte();
            keyRepeat = dis.readByte();
            brightness = dis.readByte();
            fontSize = dis.readByte();
            confirmed = dis.readBoolean();
            NaviManager.lastVersion = dis.readUTF();
            autoSave = dis.readBoolean();
            fullScreen = dis.readBoolean();
            hintLevel = dis.readByte();
            lastItem = dis.readByte();
            allowCookies = dis.readBoolean();
            zoomLevel = dis.readByte();
            versionText = dis.readUTF();
            channelText = dis.readUTF();
            tabMode = dis.readByte();
            // Only a stored 1 adds capability 18; a stored 0 leaves the platform's capabilities as
            // they are.
            if (1 == dis.readByte()) {
                DevicePlatform.getInstance().addCapability(18);
            }

            retryLimit = dis.readByte();
            sendLog = dis.readBoolean();
            keepAlive = dis.readBoolean();
            colorIndex = dis.readByte();
        } catch (Exception exception) {
            try {
                dis.close();
            } catch (IOException e) {
            }

            try {
                bis.close();
            } catch (IOException e) {
            }
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }

            try {
                bis.close();
            } catch (IOException e) {
            }
        }

        return loaded;
    }

    /**
     * Encodes all settings into one byte array in the order readSettingsRecord expects. Returns
     * null if any write throws, e.g. writeUTF on a null string field, and writeRecord then stores
     * nothing.
     */
    private static byte[] serializeSettings() {
        byte[] result = null;
        // 200 is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(200);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(AppContext.userName);
            dataOutputStream.writeUTF(AppContext.userId);
            dataOutputStream.writeByte(language);
            dataOutputStream.writeByte(volume);
            dataOutputStream.writeByte(platformCode);
            dataOutputStream.writeByte(theme);
            dataOutputStream.writeByte(layout);
            dataOutputStream.writeByte(flags);
            dataOutputStream.writeByte(mode);
            dataOutputStream.writeByte(startPage);
            dataOutputStream.writeByte(selectedPage);
            dataOutputStream.writeByte(maxIndex);
            dataOutputStream.writeByte(connectType);
            dataOutputStream.writeByte(cacheMode);
            dataOutputStream.writeByte(pageStyle);
            dataOutputStream.writeByte(loadMode);
            dataOutputStream.writeByte(clearOnExit);
            dataOutputStream.writeByte(sleepMode);
            dataOutputStream.writeByte(lastIndex);
            dataOutputStream.writeByte(cacheSize);
            dataOutputStream.writeBoolean(soundOn);
            dataOutputStream.writeBoolean(vibrateOn);
            dataOutputStream.writeBoolean(autoOpen);
            dataOutputStream.writeBoolean(showHelp);
            // ListCanvas.items must be loaded here; if it is null the write throws and the method
            // returns null.
            int itemCount = ListCanvas.items.length;
            dataOutputStream.writeInt(itemCount);
            for (int i = 0; i < itemCount; i++) {
                dataOutputStream.writeShort(((short[]) ((Object[]) ListCanvas.items[i])[1])[1]);
            }
            dataOutputStream.writeUTF(NaviManager.clientTag);
            dataOutputStream.writeUTF(AppContext.sessionId);
            dataOutputStream.writeUTF(NaviManager.reportUrl);
            dataOutputStream.writeBoolean(enableLog);
            dataOutputStream.writeByte(NaviManager.dataFlag);
            dataOutputStream.writeByte(keyMode);
            dataOutputStream.writeByte(keyRepeat);
            dataOutputStream.writeByte(brightness);
            dataOutputStream.writeByte(fontSize);
            dataOutputStream.writeBoolean(confirmed);
            dataOutputStream.writeUTF(NaviManager.lastVersion);
            dataOutputStream.writeBoolean(autoSave);
            dataOutputStream.writeBoolean(fullScreen);
            dataOutputStream.writeByte(hintLevel);
            dataOutputStream.writeByte(lastItem);
            dataOutputStream.writeBoolean(allowCookies);
            dataOutputStream.writeByte(zoomLevel);
            dataOutputStream.writeUTF(versionText);
            dataOutputStream.writeUTF(channelText);
            dataOutputStream.writeByte(tabMode);
            // Stores the capability as 1 or 0 so readSettingsRecord can test for 1.
            dataOutputStream.writeByte(DevicePlatform.hasCapability18() ? 1 : 0);
            // write(int) stores just the low byte, the same as writeByte, so readByte reads it
            // back.
            dataOutputStream.write(retryLimit);
            dataOutputStream.writeBoolean(sendLog);
            dataOutputStream.writeBoolean(keepAlive);
            dataOutputStream.writeByte(colorIndex);
            // result is set only after every write has succeeded; any exception leaves it null.
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            try {
                dataOutputStream.close();
            } catch (IOException e1) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e1) {
            }
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Zeroes BufferConfig.pendingCount before saving, so the saved state has no pending count.
     */
    public static synchronized boolean resetAndSave() {
        BufferConfig.pendingCount = 0;
        return saveSettings();
    }

    public static synchronized boolean loadSettings() {
        return readSettingsRecord();
    }

    public static synchronized boolean saveSettingsAgain() {
        return saveSettings();
    }

    public static synchronized boolean loadSettingsAgain() {
        return readSettingsRecord();
    }

    public static synchronized boolean saveSettingsBackup() {
        return saveSettings();
    }

    /**
     * Replaces the contents of storeNames[1] with data; null data returns false without touching
     * the store.
     */
    public static synchronized boolean saveDataRecord(byte[] data) {
        return writeRecord(storeNames[1], data, true, -1);
    }

    public static synchronized byte[] readDataRecord() {
        return readRecord(storeNames[1]);
    }

    /**
     * With flag true the store is deleted and rewritten; with false the highest-id record is
     * overwritten in place, or a first record is added to an empty store.
     */
    public static synchronized boolean saveRecordOne(byte[] data, boolean flag) {
        return writeRecord(storeNames[3], data, flag, -1);
    }

    public static synchronized byte[] readRecordOne() {
        return readRecord(storeNames[3]);
    }

    public static synchronized boolean saveRecordTwo(byte[] data, boolean flag) {
        return writeRecord(storeNames[4], data, flag, -1);
    }

    public static synchronized byte[] readRecordTwo() {
        return readRecord(storeNames[4]);
    }

    public static synchronized boolean saveRecordThree(byte[] data, boolean flag) {
        return writeRecord(storeNames[5], data, flag, -1);
    }

    public static synchronized byte[] readRecordThree() {
        return readRecord(storeNames[5]);
    }

    /**
     * Clears the user identity strings and restores all defaults; nothing is saved until a save
     * method runs.
     */
    public static synchronized void clearAll() {
        resetState();
    }

    /**
     * Restores the user-facing defaults in memory only. It does not touch layout, startPage,
     * sleepMode, enableLog, keyRepeat, zoomLevel, colorIndex or any string, and it sets hintLevel
     * to 1, where cinitclone uses 0.
     */
    public static synchronized void resetDefaults() {
        language = 0;
        theme = 4;
        volume = 3;
        brightness = 3;
        platformCode = 1;
        fontSize = 1;
        selectedPage = 0;
        cacheSize = 3;
        flags = 1;
        hintLevel = 1;
        soundOn = true;
        vibrateOn = false;
        connectType = 1;
        autoOpen = false;
        showHelp = true;
        cacheMode = 1;
        pageStyle = 0;
        loadMode = 1;
        retryLimit = 0;
        lastIndex = 0;
        // AppContext.languages must be set before this runs; an empty array gives -1.
        maxIndex = (byte) (AppContext.languages.length - 1);
        soundOn = true;
        confirmed = true;
        tabMode = 0;
        autoSave = false;
        fullScreen = false;
        allowCookies = true;
        mode = 0;
        keyMode = 1;
        BufferConfig.pendingCount = 0;
        sendLog = true;
        keepAlive = false;
        TextUtil.reset();
        // Reloads the list items, so the per-item shorts go back to their defaults as well.
        ListCanvas.loadItems();
    }

    /**
     * Blanks the identity and session strings and the last URL and path, then applies
     * resetDefaults and resets the navigation parameters, in that order.
     */
    private static synchronized void resetState() {
        AppContext.userName = "";
        AppContext.userId = "";
        AppContext.sessionId = "";
        AppContext.lastUrl = "";
        AppContext.lastPath = "";
        NaviManager.dataFlag = 0;
        showHelp = true;
        cacheMode = 1;
        clearOnExit = 0;
        // lastItem and clearOnExit are set only here, since resetDefaults leaves them alone.
        lastItem = -1;
        resetDefaults();
        NaviManager.resetParams();
    }

    /**
     * Deletes storeNames[2] and reports whether that succeeded.
     */
    public static synchronized boolean deleteNaviStore() {
        return deleteStore(storeNames[2]);
    }

    /**
     * Returns the free bytes reported for the named store, creating it if needed, or -1 on any
     * failure; despite the throws clause, every exception is caught here.
     */
    public static synchronized int getFreeSpace(String name) throws RecordStoreException {
        int result = -1;
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(name)) != null) {
                result = recordStore.getSizeAvailable();
            }
        } catch (Exception e) {
        } finally {
            if (recordStore != null) {
                closeStore(recordStore);
            }
        }
        return result;
    }

    /**
     * Returns the number of records in the store, creating an empty store if it is missing (then
     * 0), or -1 on failure.
     */
    public static synchronized int countRecords(String storeName) {
        int result = -1;
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(storeName)) != null) {
                result = recordStore.getNumRecords();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * True for any name except storeNames[2]; writeRecord and readRecord refuse that store, while
     * the entry methods accept only it.
     */
    private static boolean isOtherStore(String storeName) {
        if (!storeNames[2].equals(storeName)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the store, creating it if missing, and never returns null. Any failure becomes an
     * Exception naming the table and is thrown unchecked through rethrow$, so callers' catch
     * (Exception) blocks receive it.
     */
    public static synchronized RecordStore openStore(String tableName) {
        try {
            if (tableName == null) {
                new IllegalArgumentException("openRMSStore(null)");
            }
            RecordStore recordStore = null;
            String storeError = null;
            try {
                // Arguments: create if missing, authorization mode 0, writable false, as defined
                // by the MIDP RecordStore API.
                recordStore = RecordStore.openRecordStore(tableName, true, 0, false);
            } catch (Exception e) {
                storeError = e.toString();
            }

            // The original exception is kept only as text inside the new message.
            if (storeError != null) {
                throw new Exception("openRecordStore[table:" + tableName + "] fail>>" + storeError);
            }

            return recordStore;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * A null store throws IllegalArgumentException, which every caller here catches along with the
     * store exceptions.
     */
    public static synchronized void closeStore(RecordStore store) throws RecordStoreException {
        if (store == null) {
            throw new IllegalArgumentException("closeRMS(null)");
        }
        store.closeRecordStore();
    }

    /**
     * True only when free space is strictly greater than recordSize + extra, where a negative
     * extra means 3072 bytes. E.g. 5000 free and a 2000-byte record: 2000 + 3072 = 5072, which is
     * not below 5000, so the result is false.
     */
    private static synchronized boolean hasSpaceFor(RecordStore store, int recordSize, int extra) throws RecordStoreException {
        if (store == null) {
            throw new IllegalArgumentException("checkRMSAvailableSize(aRS=null)");
        }
        if (extra < 0) {
            extra = 1024 * 3;
        }
        if (store.getSizeAvailable() <= recordSize + extra) {
            return false;
        }
        return true;
    }

    private static synchronized byte[] getRecordBytes(RecordStore store, int recordId) throws RecordStoreException {
        return store.getRecord(recordId);
    }

    private static synchronized int addRecord(RecordStore store, byte[] data) throws RecordStoreException {
        return store.addRecord(data, 0, data.length);
    }

    private static synchronized void setRecordAt(RecordStore store, byte[] data, int recordId) throws RecordStoreException {
        store.setRecord(recordId, data, 0, data.length);
    }

    /**
     * Empties the store record by record, closes it, then removes it; returns whether the final
     * removal succeeded. Because openStore creates a missing store, a name that did not exist is
     * normally created and then removed.
     */
    public static synchronized boolean deleteStore(String name) {
        if (name == null) {
            return false;
        }
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(name)) != null) {
                RecordEnumeration enumeration = null;
                if ((enumeration = recordStore.enumerateRecords(null, null, false)) != null) {
                    // The count is taken once and each id is deleted as the enumeration hands it
                    // out; a failure stops the loop, but the removal below is still tried.
                    int count = enumeration.numRecords();
                    for (int i = 0; i < count; i++) {
                        recordStore.deleteRecord(enumeration.nextRecordId());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (Exception e) {
            }
        }
        try {
            // Under MIDP this throws while the store is still open elsewhere, and the method then
            // returns false.
            RecordStore.deleteRecordStore(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores data as the single current record of storeName. Refuses storeNames[2] and null data.
     * With overwrite the store is first deleted, and a failed delete returns false. threshold is
     * the free-space reserve for hasSpaceFor, with -1 meaning 3072 bytes.
     */
    private static synchronized boolean writeRecord(String storeName, byte[] data, boolean overwrite, int threshold) {
        boolean success = false;
        if (!isOtherStore(storeName) || data == null) {
            return false;
        }
        boolean overwriteOk = false;
        if (overwrite) {
            // After this delete, a failed space check below still returns false, leaving the store
            // empty.
            overwriteOk = deleteStore(storeName);
        }
        if (overwrite && !overwriteOk) {
            return false;
        }
        RecordStore recordStore = null;
        try {
            // Too little space skips the write, and success stays false.
            if (((recordStore = openStore(storeName)) != null) && hasSpaceFor(recordStore, data.length, threshold)) {
                RecordEnumeration enumeration;
                if ((enumeration = recordStore.enumerateRecords(null, null, false)) != null) {
                    int numRecords;
                    // An empty store, always the case after overwrite, gets its first record.
                    if ((numRecords = enumeration.numRecords()) == 0) {
                        addRecord(recordStore, data);
                    } else {
                        // Overwrite the record with the highest id
                        int maxId = 0;
                        for (int i = 0; i < numRecords; i++) {
                            maxId = Math.max(maxId, enumeration.nextRecordId());
                        }
                        // Otherwise the highest-id record is replaced and any lower records are
                        // kept, which matches readRecord, since it reads only the highest id.
                        setRecordAt(recordStore, data, maxId);
                    }
                }
                success = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return success;
    }

    /**
     * Same as the fixed-store savers, for any store name: always deletes and rewrites the store.
     */
    public static boolean saveBytes(String name, byte[] data) {
        return writeRecord(name, data, true, -1);
    }

    /**
     * Returns the bytes of the highest-id record, or null for storeNames[2], an empty store or any
     * failure. Reading creates a missing store as a side effect of openStore.
     */
    public static synchronized byte[] readRecord(String name) {
        if (!isOtherStore(name)) {
            return null;
        }
        byte[] result = null;
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(name)) != null) {
                RecordEnumeration enumeration = null;
                if ((enumeration = recordStore.enumerateRecords(null, null, false)) != null) {
                    int numRecords;
                    if ((numRecords = enumeration.numRecords()) != 0) {
                        // -1 stays only if the enumeration yields no ids; real MIDP record ids
                        // start at 1.
                        int maxId = -1;
                        for (int i = 0; i < numRecords; i++) {
                            maxId = Math.max(maxId, enumeration.nextRecordId());
                        }
                        if (maxId != -1) {
                            result = getRecordBytes(recordStore, maxId);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * Returns the free space reported for the first store that listRecordStores names, or 0 when
     * none exist or opening fails.
     */
    public static final int availableSpace() {
        int result = 0;
        RecordStore recordStore = null;
        try {
            String[] names;
            if ((names = RecordStore.listRecordStores()) != null && names.length > 0) {
                result = (recordStore = openStore(names[0])).getSizeAvailable();
            }
        } catch (Exception e) {
        } finally {
            try {
                // With no store opened, closeStore(null) throws IllegalArgumentException, and that
                // is caught here.
                closeStore(recordStore);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Replaces storeNames[2] with one record per table entry; the values must be BookmarkItem
     * objects.
     */
    public static synchronized boolean saveEntries(Hashtable table) {
        return writeEntries(storeNames[2], table);
    }

    /**
     * Returns false for any store but storeNames[2], a null or empty table, or a failed delete.
     * Since the old store is deleted before writing, a false result after that point leaves the
     * table store empty or only partly written.
     */
    private static synchronized boolean writeEntries(String storeName, Hashtable cache) {
        boolean success = false;
        if (isOtherStore(storeName) || cache == null || cache.size() == 0) {
            return success;
        }
        success = false;
        if (!deleteStore(storeName)) {
            return success;
        }
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(storeName)) != null) {
                Enumeration values;
                // Only byte[] payloads count toward the space needed; keys, labels and other
                // fields are not included, and hasSpaceFor adds its 3072-byte reserve.
                int size = 0;
                if ((values = cache.elements()) != null) {
                    while (values.hasMoreElements()) {
                        BookmarkItem item;
                        if ((item = (BookmarkItem) values.nextElement()).value instanceof byte[]) {
                            size += ((byte[]) item.value).length;
                        }
                    }
                }
                Enumeration keys;
                if (hasSpaceFor(recordStore, size, -1) && (keys = cache.keys()) != null) {
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        // Records are added in key order as the Hashtable gives them; a value that
                        // is not a BookmarkItem throws here and the method returns false.
                        addRecord(recordStore, encodeEntry((BookmarkItem) cache.get(key), key));
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return success;
    }

    /**
     * Record layout: table key, item.key, item.label, slots[0] string, slots[1] long, maxAge int,
     * type byte, matched boolean, mode byte, payload length int, payload bytes. decodeEntry reads
     * the fields back in the same order.
     */
    private static byte[] encodeEntry(BookmarkItem item, String key) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataOut = null;
        byte[] data = null;
        try {
            byteStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteStream);
            dataOut.writeUTF(key);
            dataOut.writeUTF(item.key);
            dataOut.writeUTF(item.label);
            // slots must hold a String at 0 and a Long at 1; anything else throws and the method
            // returns null, which writeEntries then passes to addRecord.
            dataOut.writeUTF((String) item.slots[0]);
            dataOut.writeLong(((Long) item.slots[1]).longValue());
            dataOut.writeInt(item.maxAge);
            dataOut.writeByte(item.type);
            dataOut.writeBoolean(item.matched);
            dataOut.writeByte(item.mode);
            byte[] cookieData = null;
            // Entries of type 1 or without a byte-array payload lose their payload here and store
            // a single zero byte instead, so a decoded entry always has a non-null byte[] value.
            if (item.value != null && item.value instanceof byte[] && item.type != 1) {
                cookieData = (byte[]) item.value;
            } else {
                // This also clears the value on the caller's own item, not only in the record.
                item.value = null;
                cookieData = new byte[1];
            }
            dataOut.writeInt(cookieData.length);
            dataOut.write(cookieData, 0, cookieData.length);
            data = byteStream.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                if (dataOut != null) dataOut.close();
            } catch (IOException e) {
            }
            try {
                if (byteStream != null) byteStream.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Looks up one entry by table key in storeNames[2] without caching it.
     */
    public static synchronized BookmarkItem findItem(String name) {
        return findItemByName(storeNames[2], name);
    }

    /**
     * Scans every record and decodes the ones whose first field equals target. There is no early
     * exit, so if duplicates exist the last match wins. Returns null for another store, an empty
     * target or no match.
     */
    private static synchronized BookmarkItem findItemByName(String storeName, String target) {
        if (isOtherStore(storeName) || TextUtil.isEmpty(target)) {
            return null;
        }
        BookmarkItem result = null;
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(storeName)) != null) {
                RecordEnumeration enumeration;
                if ((enumeration = recordStore.enumerateRecords(null, null, false)) != null) {
                    while (enumeration.hasNextElement()) {
                        byte[] data;
                        // TextUtil.splitRecord on the raw record gives the value compared with
                        // target at index 0.
                        String id = TextUtil.splitRecord(data = enumeration.nextRecord())[0];
                        if (target.equals(id)) {
                            // A null table makes decodeEntry build a fresh item and add it
                            // nowhere.
                            result = decodeEntry(data, (Hashtable) null);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * Fills table from storeNames[2]; keys already in the table get only their payload replaced.
     */
    public static synchronized boolean loadTable(Hashtable table) {
        return readEntries(storeNames[2], table);
    }

    /**
     * Returns true once every record has been visited, even if some failed to decode; false for
     * another store, a null table or a store error.
     */
    private static synchronized boolean readEntries(String tableName, Hashtable table) {
        if (isOtherStore(tableName) || table == null) {
            return false;
        }
        boolean success = false;
        RecordStore recordStore = null;
        try {
            if ((recordStore = openStore(tableName)) != null) {
                RecordEnumeration enumeration;
                if ((enumeration = recordStore.enumerateRecords(null, null, false)) != null) {
                    while (enumeration.hasNextElement()) {
                        // decodeEntry catches its own errors, so one bad record does not stop the
                        // loop.
                        decodeEntry(enumeration.nextRecord(), table);
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    closeStore(recordStore);
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return success;
    }

    /**
     * Reads one record in encodeEntry's layout. If the key is already in cache, only that item's
     * value is set to the payload; otherwise a new item is built and, when cache is non-null,
     * added under the key. Returns null if the record cannot be read as far as the item step.
     */
    private static BookmarkItem decodeEntry(byte[] data, Hashtable cache) {
        BookmarkItem item;
        DataInputStream dataInputStream;
        ByteArrayInputStream bis;
        bis = null;
        dataInputStream = null;
        item = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            bis = byteArrayInputStream;
            String key = dataInputStream.readUTF();
            String title = dataInputStream.readUTF();
            String url = dataInputStream.readUTF();
            String extra = dataInputStream.readUTF();
            long extraVal = dataInputStream.readLong();
            int count = dataInputStream.readInt();
            byte type = dataInputStream.readByte();
            boolean active = dataInputStream.readBoolean();
            byte flag = dataInputStream.readByte();
            // The stored length sizes the payload array; an entry stored without a payload comes
            // back as a single zero byte.
            byte[] cookieData = new byte[dataInputStream.readInt()];
            dataInputStream.read(cookieData);
            // The other decoded fields are ignored for an existing item, so its in-memory key,
            // label and slots win over the stored ones.
            if (cache != null && cache.containsKey(key)) {
                (item = (BookmarkItem) cache.get(key)).value = cookieData;
            } else {
                item = new BookmarkItem();
                item.key = title;
                item.label = url;
                item.slots = new Object[]{extra, new Long(extraVal)};
                item.maxAge = count;
                item.type = type;
                item.matched = active;
                item.mode = flag;
                item.value = cookieData;
                if (cache != null) {
                    cache.put(key, item);
                }
            }
        } catch (Exception e) {
            try {
                if (dataInputStream != null) dataInputStream.close();
            } catch (IOException e1) {
            }
            try {
                if (bis != null) bis.close();
            } catch (IOException e1) {
            }
        } finally {
            try {
                if (dataInputStream != null) dataInputStream.close();
            } catch (IOException e) {
            }
            try {
                if (bis != null) bis.close();
            } catch (IOException e) {
            }
        }
        return item;
    }

    // Deletes every record store whose name is not listed in storeNames
    public static void clearRecordStores() {
        try {
            String[] names;
            if ((names = RecordStore.listRecordStores()) != null) {
                int length = names.length;
                int index = 0;
                outer:
                while (index < length) {
                    String name = names[index];
                    for (int j = 0; j < storeNames.length; j++) {
                        if (!name.equals(storeNames[j])) continue;
                        index++;
                        continue outer;
                    }
                    // Stores that cannot be emptied or removed are skipped quietly and the scan
                    // moves on to the next name.
                    deleteStore(name);
                    index++;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Builds the package list page and returns the shared Page. Any exception is swallowed, so the
     * returned page may be only partly built.
     */
    public static Page buildPage() {
        try {
            // The first call creates and configures the page; later calls release and reset the
            // same instance, so callers must not keep the previous content.
            if (pageBuilder == null) {
                pageBuilder = Page.createDefault();
                pageBuilder.enableDefaults();
                pageBuilder.setMode(1);
                pageBuilder.enableFlag(9);
            } else {
                pageBuilder.releaseAll(true);
                pageBuilder.reset();
                pageBuilder.enableDefaults();
                pageBuilder.enableFlag(9);
            }
            boolean hasIcon = false;
            pageBuilder.initTree(true);
            pageBuilder.url = "ext_manager_page";
            pageBuilder.setTitle(StringTable.get(54));
            pageBuilder.addFallback(highlightColor, null);
            pageBuilder.pushText(Page.tagName);

            pageBuilder.appendChars(StringTable.get(56).toCharArray());
            pageBuilder.closeNode();

            // Slots load lazily on first use; later calls reuse menuItems.
            if (menuItems == null) {
                loadMenuItems();
            }
            int iconCount = 0;
            pageBuilder.addListNode(1);
            // Slots with an empty name are skipped, so only filled slots become rows.
            for (int i = 0; i < menuItems.length; i++) {
                if (!TextUtil.isEmpty((String) menuItems[i][1])) {
                    iconCount++;
                    // Counting only the shown rows, the 1st, 3rd and 5th get the shaded row style.
                    if ((iconCount & 1) == 1) {
                        pageBuilder.pushText("background-color:#7f5ff;border-bottom-color:#cde9fd;border-top-color:#cde9fd;border-style:1px 0;border-width:1px 0;");
                    }
                    pageBuilder.addTableNode();
                    pageBuilder.addPlainRowNode();
                    pageBuilder.addAnchor(TextUtil.toBytes("img" + i), null, (byte[]) menuItems[i][3], 46, 46, 2);
                    pageBuilder.popNode();
                    pageBuilder.addPlainRowNode();
                    pageBuilder.appendChars(((String) menuItems[i][1]).toCharArray());
                    // Flag byte 1 is 0 when only a file name was stored instead of the whole
                    // package; such rows get a red star and turn on the note at the bottom.
                    if (((byte[]) menuItems[i][2])[1] == 0) {
                        pageBuilder.pushText("color:#F00");
                        pageBuilder.appendChars(new char[]{'*'});
                        hasIcon = true;
                    }
                    pageBuilder.pushEnd();
                    // Action column: a failed header check shows string 320 in grey, the slot
                    // equal to mode shows string 67 in grey, and any other valid slot gets a link
                    // to ext:use_theme with its index.
                    if (((byte[]) menuItems[i][2])[0] == 0) {
                        pageBuilder.pushText("color:#959595");
                        pageBuilder.appendChars(StringTable.get(320).toCharArray());
                    } else if (i == mode) {
                        pageBuilder.pushText("color:#959595");
                        pageBuilder.appendChars(StringTable.get(67).toCharArray());
                    } else if (((byte[]) menuItems[i][2])[0] == 1) {
                        pageBuilder.addFallback("ext:use_theme:" + i, null);
                        pageBuilder.pushText(Page.tagName);
                        pageBuilder.appendChars(StringTable.get(55).toCharArray());
                        pageBuilder.closeNode();
                    }
                    // Slots 2 to 4 have their own stores and get a delete link unless in use;
                    // slots 0 and 1 come from resources and never do.
                    if (i >= 2 && i != mode) {
                        pageBuilder.addFallback("ext:delete_theme:" + i, null);
                        pageBuilder.pushText(Page.tagName);
                        pageBuilder.appendChars(StringTable.get(18).toCharArray());
                        pageBuilder.closeNode();
                    }
                    pageBuilder.popNode();
                    pageBuilder.popNode();
                }
            }
            pageBuilder.popNode();
            pageBuilder.addFallback(highlightColor, null);
            pageBuilder.pushText(Page.tagName);
            pageBuilder.appendChars(StringTable.get(56).toCharArray());
            pageBuilder.closeNode();
            // The note text, string 335, appears only when at least one starred row was shown.
            if (hasIcon) {
                pageBuilder.pushEnd();
                pageBuilder.pushText("background-color:#fdf3d6");
                pageBuilder.refresh();
                pageBuilder.pushText("color:#000");
                pageBuilder.appendChars(StringTable.get(335).toCharArray());
                pageBuilder.popNode();
            }
            pageBuilder.closeTree(true);
        } catch (Exception e) {
        }
        return pageBuilder;
    }

    /**
     * Deletes the store of package slot index (storeNames[index + 4]) and frees the slot.
     * menuItems must already be loaded; otherwise the store is deleted but the false path is
     * taken.
     */
    public static boolean deleteEntry(int index) {
        try {
            if (!deleteStore(storeNames[index + 4])) {
                return false;
            }
            // The count drops whether or not the slot was filled before.
            menuItemCount--;
            menuItems[index][1] = null;
            menuItems[index][2] = null;
            menuItems[index][3] = null;
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Parses the package in slot index (0 to 4) as the active one and returns index on success.
     * Otherwise it falls back to slot 0 and returns that result, or slot 0's error code (-1, -2 or
     * -3). E.g. a corrupt slot 3 gives -2, then resolveIndex(0) gives 0. Any other index returns
     * -1.
     */
    public static int resolveIndex(int index) {
        int result = -1;
        if (index >= 0 && index <= 4) {
            byte[] iconData = readIconBytes(index);
            byte[] unpacked = unpackIcon(iconData);
            // A slot that fails after its values were read has already changed settingsValues; the
            // fallback to slot 0 reads them all again.
            int parsed = parseIconData(unpacked, true);
            if (parsed == 1) {
                result = index;
            } else {
                if (index != 0) {
                    result = resolveIndex(0);
                } else {
                    result = parsed;
                }
            }
        }
        return result;
    }

    /**
     * Adds a package to a free slot and returns the slot, or a negative code: -1 for null data, an
     * empty name or a failed store, -2 for a failed header check, -3 when five slots are full.
     * Every negative code shows a message, with a reason added for -2, -3 and a failed store.
     */
    public static int addIcon(byte[] data, String name) {
        String msg = "";
        int result;
        if (data == null) {
            result = -1;
        } else if (!isValidImage(data)) {
            msg = "\uff0c" + StringTable.get(62);
            result = -2;
        } else if (getEntryCount() >= 5) {
            msg = "\uff0c" + StringTable.get(57);
            result = -3;
        } else {
            if (TextUtil.isEmpty(extractName(data))) {
                result = -1;
            } else if ((result = insertIcon(data, name)) == -1) {
                // insertIcon also returns -1 when slots 2 to 4 are all taken, and that case shows
                // this same reason.
                msg = "\uff0c" + StringTable.get(334);
            }
        }
        if (result < 0) {
            WebClient.reader.showMessage(StringTable.get(116) + msg);
        }
        return result;
    }

    /**
     * Writes the package into the first free slot from 2 to 4 and fills its menu columns; returns
     * the slot or -1. Called only after addIcon's header check, so flag byte 0 is always 1 here.
     */
    private static int insertIcon(byte[] data, String name) {
        int freeIndex = -1;
        boolean isExternal = true;
        try {
            if (menuItems == null) {
                loadMenuItems();
            }
            // Slots 0 and 1 are never used here, as they are read from resources.
            for (int i = 2; i < menuItems.length; i++) {
                if (TextUtil.isEmpty((String) menuItems[i][1])) {
                    freeIndex = i;
                    break;
                }
            }
            if (freeIndex == -1) {
                return freeIndex;
            }
            isExternal = true;
            // Store the whole package if it fits, else only its name
            if (!writeRecord((String) menuItems[freeIndex][0], data, false, 1024 * 20)) {
                if (!writeRecord((String) menuItems[freeIndex][0], TextUtil.toBytes(name), false, 1024 * 10)) {
                    return -1;
                } else {
                    isExternal = false;
                }
            }
            menuItemCount++;
            menuItems[freeIndex][1] = extractName(data);
            // Flag byte 1 is 0 when only the name was stored; on the next load unpackIcon reads
            // that name as a file to fetch.
            menuItems[freeIndex][2] = new byte[]{isValidImage(data) ? (byte) 1 : (byte) 0, (byte) (isExternal ? 1 : 0)};
            menuItems[freeIndex][3] = extractIconBytes(data);
        } catch (Exception e) {
            return -1;
        }
        return freeIndex;
    }

    /**
     * Rebuilds all five slots from resources and stores. A slot with no data stays empty, and one
     * whose named file cannot be read shows string 354 with flag byte 0 set to 0. The count is
     * only added to, never reset.
     */
    private static void loadMenuItems() {
        menuItems = new Object[5][4];
        for (int i = 0; i < menuItems.length; i++) {
            byte[] iconData = readIconBytes(i);
            if (i >= 2) {
                // Slots 0 and 1 get no store name, so writeRecord and deleteEntry have no target
                // for them.
                menuItems[i][0] = storeNames[i + 4];
            }
            // Data of four bytes or fewer counts as empty; e.g. a stored file name of three
            // characters leaves the slot free.
            if (iconData != null && iconData.length > 4) {
                boolean isExternal;
                // True only when the stored bytes begin with the package header, meaning the whole
                // package is held in the slot.
                isExternal = TextUtil.readIntAt(iconData, 0) == 64700;
                byte[] unpacked;
                if ((unpacked = unpackIcon(iconData)) == null) {
                    menuItemCount++;
                    menuItems[i][1] = StringTable.get(354);
                    menuItems[i][2] = new byte[]{(byte) 0, (byte) (isExternal ? 1 : 0)};
                    menuItems[i][3] = null;
                } else {
                    menuItemCount++;
                    menuItems[i][1] = extractName(unpacked);
                    menuItems[i][2] = new byte[]{isValidImage(unpacked) ? (byte) 1 : (byte) 0, (byte) (isExternal ? 1 : 0)};
                    menuItems[i][3] = extractIconBytes(unpacked);
                }
            }
        }
    }

    /**
     * Slots 0 and 1 come from class resources "/0.uct" and "/1.uct"; slots 2 to 4 come from stores
     * storeNames[6] to storeNames[8]. Returns null if a resource cannot be read.
     */
    private static byte[] readIconBytes(int index) {
        if (index < 2) {
            try {
                return TextUtil.readResource(TextUtil.concat("/", index + ".uct"), defaultClass == null ? (defaultClass = loadClass("java.lang.Object")) : defaultClass);
            } catch (Exception e) {
                return null;
            }
        }
        return readRecord(storeNames[index + 4]);
    }

    // Data without the 64700 header holds only a name to load the package from
    private static byte[] unpackIcon(byte[] data) {
        byte[] result;
        result = data;
        if (data != null && data.length > 4 && TextUtil.readIntAt(data, 0) != 64700) {
            result = DownloadManager.readFileBytes(TextUtil.decodeString(data));
        }
        return result;
    }

    public static int getEntryCount() {
        if (menuItems == null) {
            loadMenuItems();
        }
        return menuItemCount;
    }

    /**
     * Returns the image for an index, caching it in AppContext under "ext:li:" plus the index.
     * With no table bytes it tries a named image (skipped for 39 to 44); if that finds nothing, a
     * zero-length marker stops later lookups from trying again.
     */
    public static final Image loadIcon(int index) {
        Image result = null;
        String key = TextUtil.concat("ext:li:", String.valueOf(index));
        if ((result = AppContext.getImage(key)) == null) {
            byte[] iconData = iconCache[index];
            if (iconData == null) {
                if (index < 39 || index > 44) {
                    result = TextUtil.loadImage(String.valueOf(index));
                }
                if (result == null) {
                    iconCache[index] = new byte[0];
                }
            } else if (iconData.length != 0) {
                // Non-empty table bytes are decoded straight into an image.
                result = TextUtil.createImage(iconData, iconData.length);
            }
            // Null results are passed on too, so an index without an image is recorded the same
            // way.
            AppContext.setImage(key, result);
        }
        return result;
    }

    /**
     * Reads the uncompressed package header: three ints (the ones isValidImage checks), two
     * strings that are skipped, the third string that is returned, then a block whose short length
     * is read and skipped.
     */
    private static final String readHeaderName(DataInputStream dis) throws IOException {
        dis.readInt();
        dis.readInt();
        dis.readInt();
        dis.readUTF();
        dis.readUTF();
        String name = dis.readUTF();
        dis.skip(dis.readShort());
        return name;
    }

    /**
     * Reads a short count followed by that many ints into settingsValues, keeping at most 404.
     * E.g. count 300: indices 0 to 299 come from this package, 300 to 403 from slot 0, then 389 to
     * 396 are set to the value at 17.
     */
    private static final void readIconSizes(DataInputStream dis) throws IOException {
        short count = dis.readShort();
        int needed = settingsValues.length;
        if (count < needed) {
            // Missing values are first loaded from built-in slot 0 without replacing its locale
            // data or icon table.
            parseIconData(readIconBytes(0), false);
        }
        int[] values = new int[needed];
        int ii = 0;
        // Every stored int is read, even past 404, so the stream is positioned at the icon table
        // that follows.
        while (ii < count) {
            int w = dis.readInt();
            if (ii < needed) {
                values[ii] = w;
            }
            ii++;
        }
        System.arraycopy(values, 0, settingsValues, 0, Math.min(needed, count));
        if (count < needed) {
            ii = 0;
            while (ii < 8) {
                settingsValues[389 + ii] = settingsValues[17];
                ii++;
            }
        }
    }

    /**
     * Reads the icon table that follows the values: a byte count, then per entry a type byte,
     * where 1 is followed by a short length and that many bytes. Returns -3 on an unknown type and
     * leaves iconCache as it was.
     */
    private static final int readIconTable(DataInputStream dis) throws IOException {
        // The count is a signed byte, so a stored count above 127 reads as negative and the loop
        // reads no entries.
        int count = dis.readByte();
        byte[][] newTable = new byte[iconCache.length][];
        for (int i = 0; i < count; i++) {
            int type = dis.readByte();
            if (type > 1 || type < 0) return -3; // bad icon data
            if (type == 1) // type=1 has value
            {
                byte[] iconData = new byte[dis.readShort()];
                dis.readFully(iconData);
                if (i < newTable.length) {
                    newTable[i] = iconData;
                } else {
                    // Entries beyond the 67 slots end the read; the ones already read are kept.
                    break;
                }
            }
        }
        // Entries of type 0 stay null, so loadIcon falls back to named images for them.
        iconCache = newTable;
        return 1;
    }

    /**
     * Returns 1 on success, -1 for null, empty or wrongly headed data, -2 when any read throws
     * (e.g. truncated data), and -3 for a bad icon table. isInternal also keeps the header's
     * locale string and replaces the icon table; without it only settingsValues change.
     */
    private static int parseIconData(byte[] data, boolean isInternal) {
        if (data == null || data.length <= 0 || !isValidImage(data)) {
            return -1;
        }
        ByteArrayInputStream bais = null;
        InflateStream iis = null;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream((bais = new ByteArrayInputStream(data)));
            if (isInternal) {
                localeData = readHeaderName(dis);
            } else {
                readHeaderName(dis);
            }
            dis = null;
            // The header is read uncompressed; everything after it is inflated from the same byte
            // stream, so a package must store its body compressed.
            iis = new InflateStream(bais);
            iis.maxLength = Integer.MAX_VALUE;
            dis = new DataInputStream(iis);
            readIconSizes(dis);
            if (isInternal) {
                int result;
                if ((result = readIconTable(dis)) == -3) {
                    return result;
                }
            }
            return 1;
        } catch (Throwable e) {
            return -2;
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
            try {
                bais.close();
            } catch (Exception ex) {
            }
            try {
                iis.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Checks that the ints at offsets 0, 4 and 8 are 64700, 1 and 1.
     */
    private static final boolean isValidImage(byte[] data) {
        return TextUtil.readIntAt(data, 0) == 64700 && TextUtil.readIntAt(data, 4) == 1 && TextUtil.readIntAt(data, 8) == 1;
    }

    /**
     * Prefers the locale-matched name from the third header string and falls back to the first
     * string at offset 12; returns null if both fail.
     */
    private static final String extractName(byte[] data) {
        String result = null;
        try {
            if (TextUtil.isEmpty(result = extractLocaleValue(data))) {
                result = TextUtil.readString(data, 12);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Skips the two length-prefixed strings after the 12-byte prefix and parses the third. E.g.
     * "locale-1066,Alpha|9,Beta%" gives "1066,Alpha|9,Beta", and the entry keyed "1066" returns
     * "Alpha". Returns null when any step fails.
     */
    private static String extractLocaleValue(byte[] data) {
        int offset = 12;
        int idx = 0;
        while (idx < 2) {
            // Each string is a two-byte unsigned length plus its bytes, so the offset advances by
            // length + 2.
            offset += TextUtil.readUnsignedShort(data, offset) + 2;
            idx++;
        }
        try {
            String value;
            if (!TextUtil.isNotEmpty(value = TextUtil.readString(data, offset))) {
                return null;
            }
            int prefixIndex;
            String localeString = null;
            if (TextUtil.isNotEmpty(value) && (prefixIndex = value.indexOf("locale-")) >= 0 && prefixIndex < value.length()) {
                int endIndex = value.indexOf("%", prefixIndex);
                // The cut starts seven characters into the whole value, not after the prefix, and
                // a missing '%' makes substring throw, which returns null below.
                localeString = value.substring("locale-".length(), endIndex);
            }
            String key;
            if (!TextUtil.isNotEmpty(localeString) || !TextUtil.isNotEmpty(key = String.valueOf(1066))) {
                return null;
            }
            // Entries are "code,name" separated by '|'
            String[] entries = TextUtil.split(localeString, "|");
            int eIdx = 0;
            while (entries != null && eIdx < entries.length) {
                int commaIdx;
                if ((commaIdx = entries[eIdx].indexOf(44)) >= 0 &&
                        TextUtil.isNotEmpty(entries[eIdx]) &&
                        entries[eIdx].substring(0, commaIdx).equals(key)) {
                    return entries[eIdx].substring(commaIdx + 1);
                }
                eIdx++;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the fourth length-prefixed block after the 12-byte prefix, which is the block
     * readHeaderName skips. E.g. three strings of 5, 0 and 9 bytes put its length at offset 12 + 7
     * + 2 + 11 = 32.
     */
    private static byte[] extractIconBytes(byte[] data) {
        int offset = 12;
        int i = 0;
        while (i < 3) {
            offset += TextUtil.readUnsignedShort(data, offset) + 2;
            i++;
        }
        byte[] result = new byte[TextUtil.readUnsignedShort(data, offset)];
        System.arraycopy(data, offset + 2, result, 0, result.length);
        return result;
    }

    public static final boolean isModeOne() {
        if (mode == 1) {
            return true;
        }
        return false;
    }

    /**
     * Stores index as colorIndex and sets the background colour. Indices 1 to 8 pick palette entry
     * index - 1; 0, mode 1, or an index outside 0 to 8 (reset to 0) uses settingsValues[247]. E.g.
     * index 3 gives 0xCEFFCE.
     */
    public static void setHighlight(int index) {
        int[] colors = new int[]{0xEEEEEE, 0xAAAAAA, 0xCEFFCE, 0xFBE5C2, 0xFFE7FF, 0xFFFFCE, 0xE2F0FF, 0xC7E0FF};
        // The upper test allows 8, which is the last palette entry after the -1 shift.
        if (index < 0 || index > colors.length) {
            index = 0;
        }
        colorIndex = (byte) index;
        if (!isModeOne() && index != 0) {
            AppContext.backgroundColor = colors[index - 1];
        } else {
            AppContext.backgroundColor = settingsValues[247];
        }
    }

    /**
     * Finds the first occurrence of key anywhere in localeData and returns the text from one
     * character after it up to the next '%'. E.g. "a=1%bg=red%" with key "bg" gives "red". Returns
     * null when nothing matches or localeData is empty.
     */
    public static String findValue(String key) {
        String result = null;
        try {
            int startIdx = 0;
            if (TextUtil.isNotEmpty(localeData) && (startIdx = localeData.indexOf(key)) != -1) {
                int endIdx;
                if ((endIdx = localeData.indexOf("%", startIdx)) != -1) {
                    result = localeData.substring(startIdx + key.length() + 1, endIdx);
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reads the highest-id record of storeNames[19]; saveDefaultRecord below replaces that store
     * completely.
     */
    public static final byte[] readDefaultRecord() {
        return readRecord(storeNames[19]);
    }

    public static boolean saveDefaultRecord(byte[] data) {
        return writeRecord(storeNames[19], data, true, -1);
    }

    /**
     * Only the Symbian family reports the stored code; every other platform reports "99".
     */
    public static String getPlatformCode() {
        if (DevicePlatform.isSymbianFamily()) {
            return String.valueOf(platformCode);
        } else {
            return "99";
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the same message.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sets every field's starting value and allocates storeNames, settingsValues (404) and
     * iconCache (67). After clears, this must run again before any store method, since they all
     * index storeNames.
     */
    public static void cinitclone() {
        storeNames = new String[]{
                "A",
                "B",
                "G",
                "D",
                "E",
                "F",
                "t0",
                "t1",
                "t2",
                "N",
                "M",
                "GL",
                "GI",
                "GI2",
                "GI3",
                "GD",
                "TMP",
                "NAV",
                "P",
                "CK",
                "V",
                "RBS",
                "INT"};
        language = 0;
        volume = 3;
        brightness = 3;
        platformCode = 1;
        fontSize = 1;
        theme = 4;
        layout = 1;
        lastItem = -1;
        cacheSize = 3;
        hintLevel = 0;
        flags = 1;
        lastIndex = 0;
        soundOn = true;
        vibrateOn = false;
        mode = 0;
        startPage = 0;
        selectedPage = 0;
        maxIndex = -1;
        connectType = 1;
        cacheMode = 1;
        autoOpen = false;
        showHelp = true;
        pageStyle = 0;
        loadMode = 1;
        clearOnExit = 0;
        enableLog = true;
        confirmed = true;
        sleepMode = 0;
        versionText = "";
        channelText = "";
        lastCheckTime = 0;
        checkInterval = 86400000;
        sendLog = true;
        keepAlive = false;
        enabledFlags = new boolean[]{true, true, true, false, false, false};
        timeout = 30;
        keyMode = 1;
        keyRepeat = 0;
        autoSave = false;
        fullScreen = false;
        allowCookies = true;
        zoomLevel = -2;
        tabMode = 0;
        retryLimit = 0;
        localeData = null;
        colorIndex = 0;
        directOpen = true;
        adsEnabled = false;
        broadcastFlag = 1;
        displayMode = 0;
        settingsValues = new int[404];
        iconCache = new byte[67][];
    }

    /**
     * Nulls or zeroes every field, including the store names and caches; after this only
     * cinitclone makes the class usable again.
     */
    public static void clears() {
        storeNames = null;
        language = 0;
        volume = 0;
        brightness = 0;
        platformCode = 0;
        fontSize = 0;
        theme = 0;
        layout = 0;
        lastItem = 0;
        cacheSize = 0;
        hintLevel = 0;
        flags = 0;
        lastIndex = 0;
        soundOn = false;
        vibrateOn = false;
        mode = 0;
        startPage = 0;
        selectedPage = 0;
        maxIndex = 0;
        connectType = 0;
        cacheMode = 0;
        autoOpen = false;
        showHelp = false;
        pageStyle = 0;
        loadMode = 0;
        clearOnExit = 0;
        enableLog = false;
        confirmed = false;
        sleepMode = 0;
        versionText = null;
        channelText = null;
        lastCheckTime = 0;
        checkInterval = 0;
        sendLog = false;
        keepAlive = false;
        enabledFlags = null;
        timeout = 0;
        keyMode = 0;
        keyRepeat = 0;
        autoSave = false;
        fullScreen = false;
        allowCookies = false;
        zoomLevel = 0;
        tabMode = 0;
        retryLimit = 0;
        localeData = null;
        colorIndex = 0;
        menuItems = null;
        pageBuilder = null;
        highlightColor = null;
        menuItemCount = 0;
        settingsValues = null;
        iconCache = null;
        defaultClass = null;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

}
