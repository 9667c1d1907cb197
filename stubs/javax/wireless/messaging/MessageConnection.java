/*
 * Stand-in for the Wireless Messaging API (JSR-120), which MicroEmulator 2.0.4 does not serve:
 * only the members the chat client (b.SmsSender) calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
