/*
 * Hides the popup, then opens the shared Forms input screen prefilled with the stored address.
 * When OK is pressed there, a ConnectCallbackAction gets the stored payload, text and address
 * together with a FileAccessor created here. If creating the accessor throws
 * ClassNotFoundException, an unsupported-feature alert is shown instead, and any other exception
 * falls back to the full-screen view.
 */
package b;

import javax.microedition.lcdui.Display;

public final class ConnectAction implements Action {

    final Chat conversation;
    private final String address;
    private final byte[] payload;
    private final String text;

    ConnectAction(Chat conversation, String address, byte[] payload, String text) {
        this.conversation = conversation;
        this.address = address;
        this.payload = payload;
        this.text = text;
    }

    public final void execute() {
        ScreenManager.getInstance().hidePopup();
        FileAccessor cipher;
        try {
            cipher = FileAccessor.createAccessor();
            Forms connection;
            (connection = Forms.getInstance()).setup(Strings.inputTitle(), Strings.inputTitle(), this.address, 1);
            // okAction is installed before the form is put on the display, so the callback is
            // already in place when the user can press OK.
            connection.okAction = new ConnectCallbackAction(this, connection, cipher, this.payload, this.text, this.address);
            Display.getDisplay(ViTalk.instance).setCurrent(Forms.screen);
        } catch (ClassNotFoundException e) {
            ScreenManager.showAlert("Vitalk", Strings.unsupportedText(), true);
        } catch (Exception e) {
            ScreenManager.showFullscreen();
        }
    }
}
