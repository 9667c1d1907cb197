package b;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The premium-SMS purchase the server asks for (45): No sends nothing (Yes sends it: SmsSenderTest),
 * and nothing is granted until the server answers; an unpaid answer (295 false) shows the failure.
 */
public class PurchaseTest {

    static ChatScreen2 screen;

    @BeforeClass
    public static void start() {
        screen = ChatStart.screen();
    }

    @Test
    public void cancelledPurchaseSendsNothingAndUnpaidShowsFailure() throws Exception {
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.dispatch(GameWire.msg(45, 1, "sms://8785", "VT alice"), 45);
        screen.rightAction.action.execute();
        Thread.sleep(300);
        assertEquals(0, org.microemu.cldc.sms.Connection.sent.size());

        dispatcher.dispatch(GameWire.msg(295, 1, false, 0L), 295);
        Field lines = ChatScreen2.class.getDeclaredField("popupLines");
        lines.setAccessible(true);
        assertEquals(Strings.purchaseFailed(), ((String[]) lines.get(screen))[0]);
    }
}
