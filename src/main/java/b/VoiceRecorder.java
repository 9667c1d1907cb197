package b;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Records a voice clip (capture://audio) or takes a photo from CameraListener, asks the server to
 * upload it (5004 with the content type) and, once the server answered with the chunk size
 * (startUpload), sends it in chunks (5003) one per server go-ahead (continueUpload).
 */
public final class VoiceRecorder implements Runnable {
    /** A clip or photo waits for the upload or is being sent. */
    public boolean active;
    public int bufferSize;
    /** Bytes sent so far. */
    public int sent;
    /** Bytes the server confirmed so far. */
    public int received;
    private int seconds;
    private byte[] data;

    public VoiceRecorder() {
    }

    /**
     * Sets the length of a voice clip in seconds.
     */
    public final void init(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Starts recording a clip on its own thread.
     */
    public final void start() {
        // Any earlier clip or photo is dropped before a new recording starts.
        cancel();
        new Thread(this).start();
    }

    public final void run() {
        try {
            Player player = Manager.createPlayer("capture://audio");
            player.realize();
            RecordControl control = (RecordControl) player.getControl("RecordControl");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            control.setRecordStream(out);
            control.startRecord();
            player.start();
            // 1000L keeps the product in long, so a large seconds value cannot overflow int.
            Thread.sleep(this.seconds * 1000L);
            // commit finishes writing the recording into out before the player is closed and the
            // bytes are taken.
            control.commit();
            player.close();
            setData(out.toByteArray(), "audio/x-wav");
        } catch (Exception e) {
            // Any failure while recording ends with the upload-failed message, and nothing is
            // sent.
            ScreenManager.getInstance().showMessage(Strings.uploadFailed());
        }
    }

    /**
     * Keeps the clip or photo and asks the server for the upload.
     */
    public final void setData(byte[] data, String type) {
        this.data = data;
        this.sent = 0;
        this.received = 0;
        this.active = true;
        MessageHelper.sendCommand(type);
    }

    /**
     * Sends the next bufferSize bytes with the server's upload text; the last chunk ends the
     * upload.
     */
    public final void send() {
        if (!this.active || this.data == null) {
            return;
        }
        // A new go-ahead confirms the previous chunk, so received catches up with sent.
        this.received = this.sent;
        // e.g. 2500 bytes with bufferSize 1000 go as 1000, 1000 and 500, the third marked last.
        // Empty data sends one empty chunk, marked last.
        int length = this.data.length - this.sent;
        if (length > this.bufferSize) {
            length = this.bufferSize;
        }
        boolean last = this.sent + length >= this.data.length;
        MessageHelper.sendChunk(ScreenManager.getInstance().lastText, this.data, this.sent, length, last);
        this.sent += length;
        if (last) {
            this.active = false;
            this.data = null;
        }
    }

    public final void cancel() {
        this.active = false;
        this.data = null;
        this.sent = 0;
    }
}
