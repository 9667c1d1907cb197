package javax.microedition.media;

/**
 * Part of the capture stand-ins (MicroEmulator 2.0.4 has no capture://): the Player life cycle
 * that the camera and the microphone share. A capture device has no media time, duration or
 * listeners; its one control is the player itself, named by controlName.
 */
abstract class CapturePlayer implements Player {

    int state = UNREALIZED;

    /** The control's interface name without its package, e.g. "VideoControl". */
    abstract String controlName();

    public void realize() throws MediaException {
        checkOpen();
        if (state < REALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a capture device has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped here, so no PlayerListener events arrive. MMAPI players report events
     * such as STARTED, STOPPED and CLOSED.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { (Control) this };
    }

    public Control getControl(String controlType) {
        if (controlName().equals(controlType)
                || ("javax.microedition.media.control." + controlName()).equals(controlType)) {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("player not realized");
            }
            return (Control) this;
        }
        return null;
    }
}
