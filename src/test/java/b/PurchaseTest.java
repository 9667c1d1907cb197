package b;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The premium-SMS purchase the server asks for (45): only the user's Yes sends the SMS (the SMS
 * stand-in keeps it), No sends nothing, and nothing is granted until the server answers; an
 * unpaid answer (295 false) shows the failure.
 */
public class PurchaseTest {

    static ChatScreen2 screen;

    @BeforeClass
    public static void start() {
        screen = ChatStart.screen();
    }

    @Test
    public void confirmedPurchaseSendsTheSmsCancelledOneDoesNotAndUnpaidShowsFailure() throws Exception {
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.dispatch(GameWire.msg(45, 1, "sms://8785", "VT alice"), 45);
        screen.rightAction.action.execute();
        Thread.sleep(300);
        assertEquals(0, org.microemu.cldc.sms.Connection.sent.size());

        dispatcher.dispatch(GameWire.msg(45, 1, "sms://8785", "VT alice"), 45);
        screen.leftAction.action.execute();
        for (int i = 0; i < 50 && org.microemu.cldc.sms.Connection.sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        assertEquals("sms://8785 VT alice", sms[0] + " " + sms[1]);

        dispatcher.dispatch(GameWire.msg(295, 1, false, 0L), 295);
        Field lines = ChatScreen2.class.getDeclaredField("popupLines");
        lines.setAccessible(true);
        assertEquals(Strings.purchaseFailed(), ((String[]) lines.get(screen))[0]);
    }
}
