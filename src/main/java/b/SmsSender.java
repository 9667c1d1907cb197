package b;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {

    private final String address;
    private final String payloadText;
    private final Action onSuccess;
    private final Action onFailure;

    /**
     * Constructs a new sender of a text message to the specified address.
     * <p/>
     * On failure the failure action is executed, or a failure message is shown if there is none.
     * On success the success action is executed, or a success message is shown if there is none.
     *
     * @param address       the address of the recipient
     * @param text          the message
     * @param onSuccess     the action to be executed on success
     * @param onFailure     the action to be executed on failure
     */
    SmsSender(String address, String text, Action onSuccess, Action onFailure) {
        this.address = address;
        this.payloadText = text;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }


    public final void run() {
        MessageConnection messageConnection = null;
        try {
            Message message = null;
            // The same address both opens the connection and addresses the message.
            messageConnection = (MessageConnection)Connector.open(this.address);
            (message = messageConnection.newMessage("text")).setAddress(this.address);
            ((TextMessage) message).setPayloadText(this.payloadText);
            messageConnection.send(message);
            // With no success action, a sent banner is shown instead.
            if (onSuccess == null) {
                ScreenManager.getInstance().showAlertText(Strings.smsSentText());
            } else {
                this.onSuccess.execute();
            }
        } catch (Exception exception) {
            // With no failure action, a failed banner is shown instead.
            if (this.onFailure == null) {
                ScreenManager.getInstance().showAlertText(Strings.smsFailedText());
            } else {
                this.onFailure.execute();
            }
        } finally {
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
