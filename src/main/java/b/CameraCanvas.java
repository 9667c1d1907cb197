package b;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera viewfinder: shows the camera (capture://video) on the whole canvas; OK or FIRE takes
 * the photo and hands it to listener, Back returns to the chat without one.
 */
public final class CameraCanvas extends Canvas implements CommandListener {
    /**
     * One canvas is shared by every caller. listener stays set from one use to the next.
     */
    private static CameraCanvas instance;
    public CameraListener listener;
    private Player player;
    private VideoControl video;
    private final Command captureCommand;
    private final Command backCommand;

    private CameraCanvas() {
        captureCommand = new Command(Strings.ok(), Command.OK, 1);
        backCommand = new Command(Strings.backLabel(), Command.BACK, 1);
        addCommand(captureCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static CameraCanvas getInstance() {
        if (instance == null) {
            instance = new CameraCanvas();
        }
        return instance;
    }

    /**
     * True shows the viewfinder and starts the camera; false stops it and returns to the chat.
     */
    public final void show(boolean on) {
        if (on) {
            try {
                Display.getDisplay(ViTalk.instance).setCurrent(this);
                player = Manager.createPlayer("capture://video");
                player.realize();
                video = (VideoControl) player.getControl("VideoControl");
                video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                video.setDisplayFullScreen(true);
                video.setVisible(true);
                player.start();
            } catch (Exception e) {
                // Any failure closes a partly opened player and leaves video null, so FIRE is then
                // ignored.
                stop();
                ScreenManager.showAlert("Vitalk", Strings.unsupportedText(), true);
            }
        } else {
            stop();
            ScreenManager.showFullscreen();
        }
    }

    /**
     * Works with no player open. Both fields always end up null.
     */
    private void stop() {
        if (player != null) {
            player.close();
        }
        player = null;
        video = null;
    }

    private void capture() {
        try {
            // The snapshot is taken before show(false) closes the player. null asks for the
            // default snapshot format.
            byte[] photo = video.getSnapshot(null);
            show(false);
            if (listener != null) {
                listener.onCapture(photo);
            }
        } catch (Exception e) {
            // On failure the camera is still closed before the message shows.
            show(false);
            ScreenManager.getInstance().showMessage(Strings.uploadFailed());
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == captureCommand) {
            capture();
        } else {
            // Any other command, which here is only Back, closes without a photo.
            show(false);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Before the camera starts, or after it fails, video is null and keys do nothing.
        if (video != null && getGameAction(keyCode) == FIRE) {
            capture();
        }
    }

    /**
     * This only clears to black. The player draws the video over the canvas.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }
}
