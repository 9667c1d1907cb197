package b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Each dispatcher, fed hand-built messages of its main codes, reaches ChatScreen2 through the
 * Listener: the state ChatScreen2 keeps (records, lists, table seats) changes as the message says.
 */
public class DispatcherListenerTest {

    /** The host's device without a window, as MicroEmulator's Headless sets it up (fonts, RMS). */
    @BeforeClass
    public static void device() {
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return DispatcherListenerTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("memory");
        new Common(context).initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** A received message: the fields in wire order, as MessageWriter reads them. */
    private static Message2 msg(int code, int kind, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) out.writeUTF((String) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else if (f instanceof Long) out.writeLong((Long) f);
            else if (f instanceof Boolean) out.writeBoolean((Boolean) f);
            else if (f instanceof Byte) out.writeByte((Byte) f);
        }
        return new Message2(code, kind, bytes.toByteArray());
    }

    private static ChatUser seat(String name) {
        ChatUser user = new ChatUser();
        user.name = name;
        return user;
    }

    private static ColumnDef item(ItemMap map, int group, int index) {
        return (ColumnDef) ((MessageWriter) map.groups.elementAt(group)).items.elementAt(index);
    }

    @Test
    public void messageDispatcherReachesChatScreen2() throws IOException {
        ChatScreen2 screen = ChatScreen2.getInstance();
        MessageDispatcher.setHandler(screen);
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();

        dispatcher.dispatch(msg(-6, 1, 2, "127.0.0.1", 7001, "localhost", 7002), -6);
        assertArrayEquals(new String[] {"127.0.0.1", "localhost"}, ViTalk.getServerHosts());
        assertArrayEquals(new int[] {7001, 7002}, ViTalk.getServerPorts());
        MessageSender.flush();

        dispatcher.dispatch(msg(269, 1, "sms://8000"), 269);
        assertEquals("sms://8000", screen.getCustomStatus());

        // Ready flags: the service-36 table's seats are ContactList2's, the service-45 table's
        // are ClockState's.
        ChatUser ann = seat("ann");
        ChatUser bob = seat("bob");
        ContactList2.items = new Vector();
        ContactList2.items.addElement(ann);
        ContactList2.items.addElement(bob);
        dispatcher.dispatch(msg(3604, 36, "t1", "ann", true, 2, "ann", true, "bob", false), 3604);
        assertTrue(ann.ready);
        assertFalse(bob.ready);
        ClockState.items = new Vector();
        ClockState.items.addElement(bob);
        dispatcher.dispatch(msg(4505, 45, "t2", true, 1, "bob", true), 4505);
        assertTrue(bob.ready);
    }

    @Test
    public void messageDispatcher2ReachesChatScreen2() throws IOException {
        ChatScreen2 screen = ChatScreen2.getInstance();
        screen.callPane = new CallPane();
        CallPane.yahooUser = "me";
        MessageDispatcher2.setListener(screen);
        MessageDispatcher2 dispatcher = MessageDispatcher2.getInstance();

        dispatcher.dispatch(msg(56, 2, 77), 56);
        assertEquals(77, ChatScreen2.loadCounter(true));

        // One group with two buddies: id, status, status text, -, nick, -.
        dispatcher.dispatch(msg(6, 2, 1, "Friends", 2,
                "ann", 1, "at work", "", "Ann", "",
                "bob", 0, "", "", "Bob", ""), 6);
        ItemMap saved = ChatScreen2.loadItemMap(true, "me");
        assertEquals("Friends", ((MessageWriter) saved.groups.elementAt(0)).getName());
        assertEquals("ann", item(saved, 0, 0).getId());
        assertEquals("Ann", item(saved, 0, 0).getName());
        assertEquals(1, item(saved, 0, 0).status);
        assertEquals("Bob", item(saved, 0, 1).getName());
    }

    @Test
    public void inputHandlerAReachesChatScreen2() throws IOException {
        ChatScreen2 screen = ChatScreen2.getInstance();
        screen.userSession = new MainMenu();
        InputHandlerA.setHandler(screen);
        InputHandlerA dispatcher = InputHandlerA.getInstance();

        // Two groups of one entry each, read in three passes: entries, avatar parts, blocks.
        dispatcher.dispatch(msg(6, 3, 2,
                "Rooms", 1, "administrator", 0, "news", "", "Admin", "",
                "People", 1, "ann", 0, "hi", "", "Ann", "",
                0,
                2, 5, 6,
                (byte) 1, "n1", 4, 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 10, 100,
                (byte) 2, "n2", 6, 3, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 20, 900), 6);
        ItemMap list = screen.userSession.list.data;
        assertEquals(0xff0000, item(list, 0, 0).color);
        assertEquals(Strings.otherEntry(), item(list, 0, 1).getId());
        ColumnDef ann = item(list, 1, 0);
        assertEquals("Ann", ann.getName());
        assertEquals("hi", ann.statusText);
        assertEquals(1, ann.status);
        assertArrayEquals(new int[] {5, 6}, ann.avatar);
        assertEquals("n2", ann.note);
        assertEquals(900, ann.maxBet);

        dispatcher.dispatch(msg(15, 3, "carl", 1), 15);
        assertEquals("carl", item(list, 0, ((MessageWriter) list.groups.elementAt(0)).items.size() - 1).getId());
    }
}
