package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the MMAPI VideoControl, which MicroEmulator 2.0.4 lacks: the members
 * files.application.app.PhotoCapture calls. The camera that serves it is
 * javax.microedition.media.CameraPlayer.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    /**
     * A picture in the given format ("encoding=png&width=W&height=H", or null for the default
     * PNG of the display size).
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}
