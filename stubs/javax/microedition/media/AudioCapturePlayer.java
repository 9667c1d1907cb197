package javax.microedition.media;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

/**
 * Microphone stand-in (MicroEmulator 2.0.4 has no capture://audio): the Player that Manager gives
 * for "capture://audio". Its RecordControl records silence: commit writes to the record stream a
 * WAV file (8 kHz, 8-bit, mono) of silence as long as the time between startRecord and commit.
 */
final class AudioCapturePlayer extends CapturePlayer implements RecordControl {

    private static final int RATE = 8000;

    private OutputStream stream;
    private long startedAt = -1;

    String controlName() {
        return "RecordControl";
    }

    public String getContentType() {
        return "audio/x-wav";
    }

    public void setRecordStream(OutputStream stream) {
        this.stream = stream;
    }

    public void startRecord() {
        startedAt = System.currentTimeMillis();
    }

    public void commit() throws IOException {
        if (stream == null || startedAt < 0) {
            throw new IllegalStateException("not recording");
        }
        // Silence, not microphone input: 1500 ms between startRecord and commit gives 12000
        // one-byte samples.
        int samples = (int) ((System.currentTimeMillis() - startedAt) * RATE / 1000);
        startedAt = -1;
        DataOutputStream out = new DataOutputStream(stream);
        out.writeBytes("RIFF");
        writeLe(out, 36 + samples);
        out.writeBytes("WAVEfmt ");
        writeLe(out, 16);
        out.write(new byte[] { 1, 0, 1, 0 });
        writeLe(out, RATE);
        writeLe(out, RATE);
        out.write(new byte[] { 1, 0, 8, 0 });
        out.writeBytes("data");
        writeLe(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(0x80);
        }
        out.flush();
    }

    private static void writeLe(DataOutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
