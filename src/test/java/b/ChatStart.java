package b;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shared by the chat tests: the host's device (GameWire), a MIDlet for Display and the images,
 * the chat screen built afresh at 240x320 for user "alice", and MessageDispatcher feeding it.
 */
final class ChatStart {

    static ChatScreen2 screen() {
        GameWire.device();
        Strings.language = -1;
        AppConfig.userName = "alice";
        ViTalk.instance = new ViTalk();
        ViTalk.midlet = ViTalk.instance;
        ViTalk.canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        ChatScreen2.cinitclone();
        ChatScreen2 screen = ChatScreen2.getInstance();
        screen.initScreen(240, 320);
        MessageDispatcher.setHandler(screen);
        return screen;
    }
}
