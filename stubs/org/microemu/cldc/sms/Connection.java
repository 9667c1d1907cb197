/*
 * Stand-in: the sms: connection for MicroEmulator 2.0.4, which has none. Its Connector looks up
 * org.microemu.cldc.<scheme>.Connection for a URL and calls open(url), so Connector.open("sms://...")
 * lands here. Nothing is transmitted: each sent text message is kept (address, text) in sent and
 * printed as a line "SMS to <address>: <text>". There is no delivery report and nothing is paid
 * or credited.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Every message sent since start, each a String[] {address, text}. */
    public static final Vector sent = new Vector();

    public javax.microedition.io.Connection open(String url) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        if (text.address == null) {
            throw new IllegalArgumentException("no address");
        }
        sent.addElement(new String[] {text.address, text.payload});
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
