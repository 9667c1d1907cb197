package browser.platform;

import b.Static;
import b.cn.uc.util.TextUtil;
import core.KeypadMapper;
import app.cookie.BufferConfig;
import cn.uc.application.input.AppContext;
import files.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Identifies the current device platform and hosts distinguishing APIs/settings.
 */
public final class DevicePlatform {
    /** Detected platform code; -1 = unknown */
    private int platformCode = -1;
    /** Variant/sub-product identifier within a platform; -1 = unset */
    private int platformVariant = -1;
    /** Bitset of device capability flags */
    private int capabilityFlags = 0;

    public short cacheSize = 0;
    private static DevicePlatform instance;

    public String mnc = null;
    public String mcc = null;
    public String lac = null; // Location Area Code
    public String cellId = null;
    private long lastCellUpdate = 0L;
    public String cellInfo = null;
    public String smscNumber = null;
    public String imsi = null;
    public String imei;
    public long totalMemory = 0L;
    /** The model (microedition.platform up to its first '/') and its maker, sent to the navigation server. */
    public String modelName, vendorName;

    private String platformName = null;

    public static byte fileApiType;

    private DevicePlatform() {}

    public static final DevicePlatform getInstance() {
        if (instance == null) {
            DevicePlatform f = instance = new DevicePlatform();
            f.platformName = getSystemProperty("microedition.platform");
            f.platformName = (f.platformName != null) ? f.platformName.toLowerCase() : "";

            if (f.platformName.indexOf("nokia") != -1
                    || f.platformName.equals("siemens_sx1")
                    || f.platformName.equals("sendo x")
                    || f.platformName.equals("panasonic x700")) {
                f.platformCode = 0;

                if (f.platformName.indexOf("sw_platform=s60") != -1 ||
                        DevicePlatform.getFreeRam() > 0)
                    f.platformVariant = 3;
                else if (getSystemProperty("com.nokia.mid.ui.frameanimator.fps") != null)
                    f.platformVariant = 11;
                else if (getSystemProperty("com.nokia.midp.impl.isa.network.databearer") != null)
                    f.platformVariant = 10;
                else if (getSystemProperty("com.nokia.network.access") != null)
                    f.platformVariant = 9;
                else
                    f.platformVariant = 2;
            } else if (f.platformName.indexOf("palm") != -1) {
                f.platformCode = 8;
            } else if (classExists("com.siemens.mp.lcdui.Image")) {
                f.platformCode = 2;
            } else if (classExists("com.motorola.phonebook.PhoneBookRecord") || classExists("com.motorola.Dialer") || classExists("com.motorola.phone.Dialer") || classExists("com.motorola.graphics.j3d.Light") || classExists("com.motorola.lwt.ComponentScreen") || classExists("com.motorola.game.GameScreen") || classExists("com.motorola.funlight.FunLight") || classExists("com.motorola.multimedia.Lighting") || classExists("com.motorola.io.ConnectorEvent") || classExists("com.motorola.extensions.ScalableJPGImage") || (getSystemProperty("batterylevel") != null || getSystemProperty("BatteryLevel") != null)) {
                f.platformCode = 1;
            } else if (f.platformName.indexOf("sonyericsson") != -1 || f.platformName.equals("symbian os") || getSystemProperty("com.sonyericsson.IMEI") != null || getSystemProperty("com.sonyericsson.imei") != null) {
                f.platformCode = 3;
                final String javaPlatform = TextUtil.getProperty("com.sonyericsson.java.platform");
                // index 12 is the first character after the "sonyericsson" prefix
                if ((f.platformName.length() <= 12 || (f.platformName.charAt(12) != 'p' &&
                                                       f.platformName.indexOf("w950")  == -1 && f.platformName.indexOf("w960") == -1 &&
                                                       f.platformName.indexOf("w958")  == -1 && f.platformName.indexOf("g70")  == -1 &&
                                                       f.platformName.indexOf("g90")   == -1 && f.platformName.indexOf("m60")  == -1)) && f.platformName.indexOf("p1") == -1) {
                    if (javaPlatform == null) {
                        f.platformVariant = 6;
                    } else {
                        final String lowered = javaPlatform.toLowerCase();
                        if (lowered.startsWith("jp-7")) {
                            f.platformVariant = 7;
                        } else if (lowered.startsWith("jp-8")) {
                            f.platformVariant = 8;
                        }
                    }
                } else {
                    f.platformVariant = 1;
                }
            } else if (classExists("com.samsung.util.AudioClip") || classExists("com.samsung.util.LCDLight") || classExists("com.samsung.util.SM") || classExists("com.samsung.util.SMS") || classExists("com.samsung.util.Vibration")) {
                f.platformCode = 4;
            } else if (f.platformName.startsWith("lg-")) {
                f.platformCode = 9;
            } else if (f.platformName.indexOf("lenovo") != -1) {
                f.platformCode = 11;
            } else if (f.platformName.indexOf("k-touch") != -1) {
                f.platformCode = 10;
            }
            KeypadMapper.detectDeviceVariant(f.platformName);

            if (!isSeries40() && !isPlatform7()) {
                Vector vTemp;
                collectGarbage();
                int iArraySize = ((!instance.isVariant(7) && !isVariant8()) ? 200 : 300);
                vTemp = new Vector(iArraySize);
                try {
                    while (vTemp.size() <= iArraySize) {
                        vTemp.addElement(new byte[10 * 1024]);
                    }
                } catch (Throwable e) {
                    collectGarbage();
                }
                f.totalMemory = getTotalMemory();
                vTemp.removeAllElements();
                collectGarbage();
            } else {
                f.totalMemory = getTotalMemory();
            }

            if (classExists("javax.microedition.io.file.FileConnection")) {
                fileApiType = 0;
                try {
                    if (f.isPlatform(1)) {
                        int readPermission = WebClient.instance.checkPermission("javax.microedition.io.Connector.file.read");
                        int writePermission = WebClient.instance.checkPermission("javax.microedition.io.Connector.file.write");
                        if (readPermission == 0 || writePermission == 0)
                            fileApiType = -1;
                    }
                } catch (Exception e) {}
            } else if (classExists("com.motorola.io.FileConnection"))
                fileApiType = 1;
            else if (classExists("com.siemens.mp.io.file.FileConnection"))
                fileApiType = 2;

            String videoCapture;
            if ((videoCapture = getSystemProperty("supports.video.capture")) != null) {
                if (videoCapture.equals("true") && classExists("javax.microedition.media.control.VideoControl"))
                    f.addCapability(10);
            }

            if (classExists("com.nokia.mid.ui.DeviceControl"))
                f.addCapability(4);

            if (classExists("javax.microedition.pim.PIM"))
                f.addCapability(11);

            if (TextUtil.isNotEmpty(System.getProperty("microedition.chapi.version")))
                f.addCapability(12);

            if (TextUtil.classExists("java.lang.Float"))
                f.addCapability(13);

            try {
                if (f.platformName != null) {
                    if (f.platformName.indexOf("sonyericssonp910") != -1) {
                        f.addCapability(3);
                        f.addCapability(5);
                        f.addCapability(6);
                        f.addCapability(7);
                    } else if (f.platformName.indexOf("symbian os") != -1) {
                        f.addCapability(3);
                        f.addCapability(7);
                    } else if (f.platformName.indexOf("e61") != -1 || f.platformName.indexOf("e71") != -1) {
                        f.addCapability(6);
                    } else if (f.platformName.startsWith("sonyericsson")) {
                        if (f.platformName.length() > 12 && (f.platformName.charAt(12) == 'p' || f.platformName.charAt(12) == 'm'))
                            f.addCapability(6);

                        if (f.platformName.indexOf("w550") != -1 || f.platformName.indexOf("k510") != -1)
                            f.addCapability(17);
                    } else if (f.platformName.indexOf("s8003") != -1 || f.platformName.indexOf("s8000") != -1) {
                        f.addCapability(5);
                        f.addCapability(14);
                    }
                }

                if (TextUtil.lookup("t") != null)
                    f.addCapability(2);

                ByteArrayInputStream stream = null;
                InputStreamReader isreader = null;
                try {
                    final byte[] buffer = { -42, -48, -71, -6 };
                    stream = new ByteArrayInputStream(buffer);
                    isreader = new InputStreamReader(stream, "gb2312");
                    if (isreader.read() == 20013 && isreader.read() == 22269)
                        f.addCapability(9);
                } catch (UnsupportedEncodingException e) {
                } finally {
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    if (isreader != null)
                        try {
                            isreader.close();
                        } catch (Exception e) {
                        }
                }
            } catch (Exception e) {}


            if (DevicePlatform.instance.isPlatform(0) || DevicePlatform.instance.isPlatform(3))
                f.addCapability(19);

            if (DevicePlatform.instance.isPlatform(3))
                f.addCapability(20);

            if (DevicePlatform.instance.isPlatform(4) && f.platformName.indexOf("s5230c") != -1)
                f.addCapability(21);

            if (DevicePlatform.instance.isPlatform(4) && (f.platformName.indexOf("s8003") != -1 || f.platformName.indexOf("s8000") != -1))
                f.addCapability(22);

            if (DevicePlatform.instance.isPlatform(4))
                f.addCapability(31);

            if (DevicePlatform.instance.isPlatform(0) || DevicePlatform.instance.isPlatform(4) || isPlatform7() || DevicePlatform.instance.isPlatform(1) || DevicePlatform.instance.isPlatform(3) || DevicePlatform.instance.isPlatform(2))
                f.addCapability(23);

            if (DevicePlatform.instance.isPlatform(4) && f.platformName.indexOf("m8800") != -1)
                f.addCapability(30);

            if (DevicePlatform.instance.isPlatform(3) || DevicePlatform.instance.isPlatform(0) || getTotalMemory() >= 2097152L)
                f.addCapability(29);

            if (!DevicePlatform.instance.isPlatform(0))
                f.addCapability(24);

            final DevicePlatform f2 = f;
            f.fetchCellInfo();

            if (f.isPlatform(4))
                f2.cacheSize = 2048;
            else
                f2.cacheSize = 20480;

            if (isPlatform7()) {
                BufferConfig.maxBufferSize = 1024 * 1024;
                BufferConfig.maxBufferCount = 120;
            } else if (f2.totalMemory > 2097152L) {
                BufferConfig.maxBufferSize = 81920;
                BufferConfig.maxBufferCount = 80;
            }

            final int index = f2.platformName.indexOf(47);
            if (index != -1)
                f2.platformName = f2.platformName.substring(0, index);

            AppContext.platformName = f2.platformName;
            f2.modelName = f2.platformName;
            f2.vendorName = f2.getPlatformTag();
            getTotalMemory();

            f2.imei = TextUtil.firstNonEmptyProperty(new String[]{ "IMEI", "com.motorola.IMEI", "phone.imei", "com.nokia.mid.imei", "com.siemens.IMEI", "com.nokia.IMEI", "com.sonyericsson.imei", "com.samsung.imei", "com.imei", "system.imei" });
            f2.imsi = TextUtil.firstNonEmptyProperty(new String[]{ "com.nokia.mid.imsi", "phone.imsi", "com.sonyericsson.sim.subscribernumber", "system.imsi" });
            f2.smscNumber = TextUtil.getProperty("wireless.messaging.sms.smsc");
        }
        return DevicePlatform.instance;
    }

    public final void addCapability(final int n) {
        this.capabilityFlags |= 1 << n;
    }

    public final boolean hasCapability(final int n) {
        return TextUtil.hasFlag(this.capabilityFlags, 1 << n);
    }

    private boolean isPlatform(final int n) {
        return platformCode == n;
    }

    private boolean isVariant(final int n) {
        return platformVariant == n;
    }

    private static String getSystemProperty(final String key) {
        try {
            return System.getProperty(key);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String firstNonEmptyProperty(final String[] keys) {
        String value = null;
        for (int i = 0; i < keys.length; ++i) {
            if (TextUtil.isNotEmpty(value = getSystemProperty(keys[i])))
                break;
        }
        return value;
    }

    private static boolean classExists(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static final int getFreeRam() {
        return TextUtil.parseInt(getSystemProperty("com.nokia.memoryramfree"));
    }

    public final void refreshCellIfStale(final long n) {
        if (TextUtil.isNotEmpty(this.cellInfo) && System.currentTimeMillis() - this.lastCellUpdate > n)
            this.fetchCellInfo();
    }

    private boolean fetchCellInfo() {
        final String[] cellIdKeys = { "com.sonyericsson.net.cellid", "com.lge.net.cellid", "Cell-ID", "com.nokia.mid.cellid", "CELLID" };
        final String[] mncKeys = { "com.sonyericsson.net.mnc", "com.lge.net.hmnc", "com.nokia.mid.mnc", "MNC" };
        final String[] mccKeys = { "com.sonyericsson.net.mcc", "com.lge.net.hmcc", "com.nokia.mid.mcc", "MCC" };
        final String[] lacKeys = { "com.sonyericsson.net.lac", "com.lge.net.lac", "com.nokia.mid.lac", "LAC" };
        this.lastCellUpdate = System.currentTimeMillis();
        this.mnc = firstNonEmptyProperty(mncKeys);
        if (TextUtil.isNotEmpty(this.mnc)) {
            this.mcc = firstNonEmptyProperty(mccKeys);
            this.lac = firstNonEmptyProperty(lacKeys);
            this.cellId = firstNonEmptyProperty(cellIdKeys);
            if (this.isPlatform(3)) {
                try {
                    this.cellId = String.valueOf(Integer.parseInt(this.cellId, 16));
                    this.lac = String.valueOf(Integer.parseInt(this.lac, 16));
                } catch (Exception e) {}
            }
            final StringBuffer sb = new StringBuffer();
            sb.append("mnc:").append(this.mnc);
            if (TextUtil.isNotEmpty(this.mcc))
                sb.append(";mcc:").append(this.mcc);
            if (TextUtil.isNotEmpty(this.lac))
                sb.append(";lac:").append(this.lac);
            if (TextUtil.isNotEmpty(this.cellId))
                sb.append(";cid:").append(this.cellId);
            this.cellInfo = new String(TextUtil.encode(TextUtil.encrypt(sb.toString().getBytes())));
            return TextUtil.isNotEmpty(this.cellInfo);
        }
        return false;
    }

    public static boolean lacksCapability15() {
        return !instance.hasCapability(15);
    }

    public static boolean hasFileApi() {
        return fileApiType >= 0;
    }

    public static boolean hasCapability1() {
        return instance.hasCapability(1);
    }

    public static boolean hasCapability2() {
        return instance.hasCapability(2);
    }

    public static boolean lacksCapability3() {
        return !instance.hasCapability(3);
    }

    public static boolean hasDeviceControl() {
        return instance.hasCapability(4) && instance.isPlatform(0);
    }

    public static boolean hasCapability9() {
        return instance.hasCapability(9);
    }

    public static boolean hasCapability5() {
        return instance.hasCapability(5);
    }

    public static boolean hasCapability6() {
        return instance.hasCapability(6);
    }

    public static boolean lacksCapability7() {
        return !instance.hasCapability(7);
    }

    public static boolean isPlatform3NotVariant1() {
        return instance.isPlatform(3) && !instance.isVariant(1);
    }

    public static boolean isPlatform0Or1Or3() {
        return instance.isPlatform(0) || instance.isPlatform(1) || instance.isPlatform(3);
    }

    public static boolean supportsVideoCapture() {
        return instance.hasCapability(10) && (isSeries40() || instance.isPlatform(3));
    }

    public static boolean supportsContentHandlerOrVariant3() {
        return supportsContentHandler() || instance.isVariant(3);
    }

    public static boolean supportsContentHandler() {
        return instance.hasCapability(12) && isVariant8();
    }

    public static boolean hasCapability13() {
        return instance.hasCapability(13);
    }

    public static boolean lacksCapability14() {
        return !instance.hasCapability(14);
    }

    public static boolean hasCapability18() {
        return instance.hasCapability(18);
    }

    public static boolean hasCapability19() {
        return instance.hasCapability(19);
    }

    public static boolean lacksCapability20() {
        return !instance.hasCapability(20);
    }

    public static boolean lacksCapability21() {
        return !instance.hasCapability(21);
    }

    public static boolean hasCapability22() {
        return instance.hasCapability(22);
    }

    public static final boolean hasCapability31() {
        return instance.hasCapability(31);
    }

    public static boolean hasCapability23() {
        return instance.hasCapability(23);
    }

    public static boolean hasCapability24() {
        return instance.hasCapability(24);
    }

    public static boolean hasCapability30() {
        return instance.hasCapability(30);
    }

    public static boolean isLargeMemoryDevice() {
        return instance.hasCapability(29);
    }

    public static final boolean isPlatformMinusOne() {
        return instance.isPlatform(-1);
    }

    public static final boolean isPlatform0() {
        return instance.isPlatform(0);
    }

    public static final boolean isPlatform3() {
        return instance.isPlatform(3);
    }

    public static final boolean isPlatform4() {
        return instance.isPlatform(4);
    }

    public static final boolean isPlatform1() {
        return instance.isPlatform(1);
    }

    public static final boolean isPlatform2() {
        return instance.isPlatform(2);
    }

    private static boolean isPlatform7() {
        return instance.isPlatform(7);
    }

    public static final boolean isSeries40() {
        return instance.isVariant(2) || instance.isVariant(9) || instance.isVariant(10) || instance.isVariant(11);
    }

    public static final boolean isVariant10() {
        return instance.isVariant(10);
    }

    public static final boolean isSymbianFamily() {
        return instance.isVariant(3);
    }

    public static final boolean isVariant1() {
        return instance.isVariant(1);
    }

    private static boolean isVariant8() {
        return instance.isVariant(8);
    }

    /**
     * True where screens keep native Commands instead of full-screen soft keys (capability 3:
     * the UIQ/pen devices set above).
     */
    public static boolean usesNativeCommands() {
        return instance.hasCapability(3);
    }

    /**
     * True on devices that lack capability 29 (set above for platforms 0/3 or 2 MB total memory).
     */
    public static boolean isLowMemory() {
        return !instance.hasCapability(29);
    }

    /**
     * True where start-up should free caches and collect garbage before the browser is built
     * (the small-heap Series 40 variants).
     */
    public static boolean needsStartupGc() {
        return isSeries40();
    }

    /** Calls can be counted (telcount): the platforms with capability 19 (0 and 3). */
    public static boolean canLogCallState() {
        return instance.hasCapability(19);
    }

    /** Small-heap Series 40 phones: a new home-page shortcut shows after a restart. */
    public static boolean isAltPlatform() {
        return isSeries40();
    }

    /** The known vendor platforms (capability 23) draw the shortcut frame image. */
    public static boolean supportsImageFrame() {
        return instance.hasCapability(23);
    }

    public static final long getTotalMemory() {
        if (isPlatform7()) {
            if (instance.totalMemory <= 0L)
                instance.totalMemory = Runtime.getRuntime().totalMemory();
            return instance.totalMemory;
        }
        return Runtime.getRuntime().totalMemory();
    }

    private static long lastFreeSampleTime = 0L;
    private static long lastFreeMemory = 0L;
    public static final long getFreeMemory() {
        if (instance != null && isPlatform7()) {
            if (System.currentTimeMillis() - 15 * 60 * 1000L > lastFreeSampleTime) {
                lastFreeMemory = Runtime.getRuntime().freeMemory();
                lastFreeSampleTime = System.currentTimeMillis();
            }
            return lastFreeMemory;
        }
        return Runtime.getRuntime().freeMemory();
    }

    public static final void collectGarbage() {
        if (!isPlatform7())
            System.gc();
    }

    /**
     * Returns true when free memory is at or below the given number of bytes.
     */
    public final boolean isMemoryShort(int bytesNeeded) {
        if (getFreeMemory() > bytesNeeded)
            return false;
        collectGarbage();
        if (getFreeMemory() > bytesNeeded)
            return false;
        if (instance.isVariant(3) && getFreeRam() > bytesNeeded)
            return false;

        final long useableMemory = this.estimateAvailableMemory();
        if (this.totalMemory - useableMemory > 4 * 1024 * 1024)
            return true;
        if (useableMemory < bytesNeeded)
            return true;
        return false;
    }

    public final long estimateAvailableMemory() {
        long total = getTotalMemory();
        long free = getFreeMemory();
        this.totalMemory = ((this.totalMemory > total) ? this.totalMemory : total);
        return this.totalMemory - (total - free);
    }

    public final String getPlatformTag() {
        final String[] platformTags = { "NOKIA", "MOTO", "SM", "SE", "SG", "", "PL", "BB", "", "LG", "KT", "LO" };
        final String[] variantTags = { "", "UIQ", "S40", "S60", "", "", "JP1_6", "JP7", "JP8", "V3", "V5", "V6" };
        String s = "";
        try {
            if (this.platformCode >= 0 && this.platformCode < platformTags.length) {
                if (this.platformVariant >= 0 && this.platformVariant < variantTags.length) {
                    if (TextUtil.isEmpty(s = variantTags[this.platformVariant]))
                        s = platformTags[this.platformCode];
                }
                else {
                    s = platformTags[this.platformCode];
                }
            }
            else {
                s = this.platformName;
            }
        }
        catch (Exception e) {}
        return s;
    }

    public static void cinitclone() {
        instance = null;
        fileApiType = -1;
        lastFreeSampleTime = 0L;
        lastFreeMemory = 0L;
    }

    public static void clears() {
        instance = null;
        fileApiType = 0;
        lastFreeSampleTime = 0L;
        lastFreeMemory = 0L;
    }

    static {
        Static.regClass(6);
        cinitclone();
    }
}
