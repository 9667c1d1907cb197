package b;

/**
 * Takes the photo CameraCanvas captured and hands it to the recorder, which asks the server to
 * upload it.
 */
public final class CameraListener {
    private final VoiceRecorder recorder;

    CameraListener(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Called after the camera is closed. photo holds the raw snapshot bytes.
     */
    public final void onCapture(byte[] photo) {
        this.recorder.setData(photo, "image/png");
    }
}
