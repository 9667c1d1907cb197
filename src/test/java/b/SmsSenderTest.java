package b;

import static org.junit.Assert.assertEquals;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class SmsSenderTest {

    /** The calls SmsSender.run makes, in its order, for the address and text of a type-45 prompt. */
    @Test
    public void sentTextIsKeptOnceWithItsAddress() throws Exception {
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        MessageConnection connection = (MessageConnection) Connector.open("sms://8785");
        Message message = connection.newMessage("text");
        message.setAddress("sms://8785");
        ((TextMessage) message).setPayloadText("VT alice");
        connection.send(message);

        assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
        String[] kept = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        assertEquals("sms://8785 VT alice", kept[0] + " " + kept[1]);
    }
}
