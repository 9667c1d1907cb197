package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Stand-in that takes the place of MicroEmulator 2.0.4's own Manager to add a camera and a
 * microphone: it answers "capture://audio" with the silent AudioCapturePlayer, other
 * "capture://..." locators with the blank-picture CameraPlayer and otherwise does what the
 * host's Manager does (the host returns no player for other locators, plays WAV/AU/MP3 and MIDI
 * streams with its own players, and plays tones through PCTone). It must come before the
 * microemulator jar on the class path (project classes do, in Maven's runs and tests).
 */
public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] { "capture" };
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://audio".equals(locator)) {
            return new AudioCapturePlayer();
        }
        if (locator != null && locator.startsWith("capture://")) {
            return new CameraPlayer(locator);
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
