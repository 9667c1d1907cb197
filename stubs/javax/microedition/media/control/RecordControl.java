/*
 * Stand-in: the MMAPI RecordControl interface (MicroEmulator 2.0.4 has none), with only the members
 * the chat client's VoiceRecorder calls. AudioCapturePlayer implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
