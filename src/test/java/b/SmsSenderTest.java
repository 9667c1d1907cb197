package b;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class SmsSenderTest {

    /** The server's SMS prompt (45) confirmed with the left soft key sends one SMS: its address, its text. */
    @Test
    public void confirmedPromptKeepsOneMessageWithTheServersAddressAndText() throws Exception {
        ChatScreen2 screen = ChatStart.screen();
        Vector sent = org.microemu.cldc.sms.Connection.sent;
        MessageDispatcher.getInstance().dispatch(GameWire.msg(45, 1, "sms://8785", "VT alice"), 45);
        boolean[] keys = new boolean[21];
        keys[17] = true;
        screen.handleInput(keys, new boolean[21], new int[1]);
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(1, sent.size());
        String[] kept = (String[]) sent.elementAt(0);
        assertEquals("sms://8785 VT alice", kept[0] + " " + kept[1]);
    }
}
