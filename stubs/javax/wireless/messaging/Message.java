/*
 * Stand-in for the Wireless Messaging API (JSR-120), which MicroEmulator 2.0.4 does not serve:
 * only the members the chat client (b.SmsSender) calls. The sms: connection that implements it
 * is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
