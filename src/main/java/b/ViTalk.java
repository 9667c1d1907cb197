package b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The chat client's MIDlet. Its first start reads the saved language and colour, creates the
 * GameCanvas (which drives ScreenManager) and shows it. Settings live in one RecordStore per name,
 * with the data in record 1, as ImageCache keeps its images.
 */
public class ViTalk extends MIDlet {

	public static ViTalk instance;
	public static MIDlet midlet;
	public static Displayable canvas;
	public static String platform;

	protected void startApp() {
		// startApp runs again after each pause; the setup runs once and later calls only put the
		// canvas back on screen.
		if (canvas == null) {
			instance = this;
			midlet = this;
			platform = System.getProperty("microedition.platform");
			// -1 when no language was saved.
			Strings.language = getInt("language", -1);
			// Passing the current index as default keeps it when no colour was saved.
			TextInputScreen.colorIndex = getInt("color", TextInputScreen.colorIndex);
			// getAppProperty gives null when the descriptor lacks Chat-Server.
			ScreenManager.setServer(getAppProperty("Chat-Server"));
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Only ends the frame loop; notifyDestroyed is not called here.
		GameCanvas.running = false;
	}

	/**
	 * Ends GameCanvas's frame loop, which then destroys the MIDlet.
	 */
	public static void quit() {
		GameCanvas.running = false;
	}

	public void dial(String number) {
		try {
			platformRequest("tel:" + number);
		} catch (Exception e) {
		}
	}

	/**
	 * The address comes second here and first in SmsSender.
	 */
	public static void sendMessage(String text, String address, Action onSuccess, Action onFailure) {
		// Sending runs on its own thread so the caller does not wait for it.
		new Thread(new SmsSender(address, text, onSuccess, onFailure)).start();
	}

	public static Object getMidletData() {
		return null;
	}

	public static boolean getBoolSetting(String key, boolean def) {
		byte[] data = loadRecord(key);
		// Only a one-byte record counts; any nonzero byte reads as true.
		return data == null || data.length != 1 ? def : data[0] != 0;
	}

	public static boolean readSetting(String key, boolean def) {
		return getBoolSetting(key, def);
	}

	public static void setBoolSetting(String key, boolean value) {
		saveRecord(key, new byte[] { (byte) (value ? 1 : 0) });
	}

	public static void writeSetting(String key, boolean value) {
		setBoolSetting(key, value);
	}

	public static void saveId(String id) {
		saveString("id", id);
	}

	public static void saveUserName(String id) {
		saveId(id);
	}

	public static String savedId() {
		return loadString("id");
	}

	public static void savePassword(String password) {
		saveString("password", password);
	}

	public static String savedPassword() {
		return loadString("password");
	}

	public static void saveLastUser(String user) {
		saveString("lastuser", user);
	}

	/**
	 * An id is known when it is the saved one or the last user that logged in here.
	 */
	public static boolean isKnownId(String id) {
		// A null saved value never matches, but id itself must not be null.
		return id.equals(savedId()) || id.equals(loadString("lastuser"));
	}

	public static String loadStatusMessage(String user) {
		// Store names are cut to 32 characters, so users whose names agree in their first 30 share
		// one status store.
		return loadString("st" + user);
	}

	public static void saveStatusMessage(String user, String text) {
		saveString("st" + user, text);
	}

	public static void saveLanguage(int language) {
		saveInt("language", language);
	}

	public static void saveTheme(int theme) {
		saveInt("theme", theme);
	}

	public static int getTheme() {
		return getInt("theme", 0);
	}

	public static void saveColorIndex(int index) {
		saveInt("color", index);
	}

	public static int getInputSetting() {
		return 2;
	}

	public static String[] getServerHosts() {
		byte[] data = loadRecord("hosts");
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Layout: an int count, then that many UTF strings. A missing record, short data or
			// negative count throws and yields an empty array.
			String[] hosts = new String[in.readInt()];
			for (int i = 0; i < hosts.length; i++) {
				hosts[i] = in.readUTF();
			}
			return hosts;
		} catch (Exception e) {
			return new String[0];
		}
	}

	public static int[] getServerPorts() {
		byte[] data = loadRecord("ports");
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int[] ports = new int[in.readInt()];
			for (int i = 0; i < ports.length; i++) {
				ports[i] = in.readInt();
			}
			return ports;
		} catch (Exception e) {
			return new int[0];
		}
	}

	public static void saveServerHosts(String[] hosts) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(hosts.length);
			for (int i = 0; i < hosts.length; i++) {
				out.writeUTF(hosts[i]);
			}
			saveRecord("hosts", bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	public static void saveServerPorts(int[] ports) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(ports.length);
			for (int i = 0; i < ports.length; i++) {
				out.writeInt(ports[i]);
			}
			saveRecord("ports", bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * Names are cut to the 32 characters a RecordStore name may have.
	 */
	public static void saveRecord(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName(name), true);
			// Data always sits in record 1: a fresh store's first addRecord gets id 1, and later
			// saves overwrite it.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns record 1, or null if the store is absent or unreadable.
	 */
	public static byte[] loadRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName(name), false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
		}
		return null;
	}

	public static int countRecords(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName(name), false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n;
		} catch (Exception e) {
		}
		return 0;
	}

	private static String storeName(String name) {
		return name.length() > 32 ? name.substring(0, 32) : name;
	}

	private static void saveInt(String key, int value) {
		// Big-endian, e.g. 258 is stored as 0, 0, 1, 2.
		saveRecord(key, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
	}

	private static int getInt(String key, int def) {
		byte[] b = loadRecord(key);
		if (b == null || b.length != 4)
			return def;
		// The & 0xff masks stop a negative byte from sign-extending over the higher bytes.
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	private static void saveString(String key, String value) {
		try {
			// A null value throws and is swallowed, so nothing is saved.
			saveRecord(key, value.getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	private static String loadString(String key) {
		byte[] data = loadRecord(key);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
