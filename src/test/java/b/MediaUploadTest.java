package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Photo and voice upload, the server's messages fed to MessageDispatcher: 5001 starts the camera
 * (stand-in: a blank picture) or the microphone (stand-in: silence), the client asks for the
 * upload (5004), and after 5002 sends the data in chunks (5003) one per go-ahead.
 */
public class MediaUploadTest {

    static MessageDispatcher dispatcher;

    @BeforeClass
    public static void start() {
        ChatStart.screen();
        dispatcher = MessageDispatcher.getInstance();
    }

    /** 5002 with 1 KB chunks, then go-aheads until the last chunk; returns the bytes sent. */
    private static byte[] upload() throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        dispatcher.dispatch(GameWire.msg(5002, 37, "up1", 1), 5002);
        while (true) {
            Message2 chunk = GameWire.lastSent();
            assertEquals(5003, chunk.code());
            assertEquals("up1", MessageWriter.readString(chunk));
            byte[] part = MessageWriter.readBytes(chunk);
            assertTrue(part.length <= 1024);
            all.write(part);
            if (MessageWriter.readBoolean(chunk)) {
                return all.toByteArray();
            }
            dispatcher.dispatch(GameWire.msg(5003, 37, true), 5003);
        }
    }

    @Test
    public void photoFromTheCameraIsUploaded() throws Exception {
        dispatcher.dispatch(GameWire.msg(5001, 37, (byte) 0), 5001);
        CameraCanvas camera = CameraCanvas.getInstance();
        camera.keyPressed(camera.getKeyCode(Canvas.FIRE));
        Message2 request = GameWire.lastSent();
        assertEquals(5004, request.code());
        assertEquals("image/png", MessageWriter.readString(request));
        byte[] photo = upload();
        Image picture = Image.createImage(photo, 0, photo.length);
        assertTrue(picture.getWidth() > 0);
        assertFalse(ChatScreen2.getInstance().recorder.active);
    }

    @Test
    public void voiceClipIsRecordedAndUploaded() throws Exception {
        dispatcher.dispatch(GameWire.msg(5001, 37, (byte) 1), 5001);
        VoiceRecorder recorder = ChatScreen2.getInstance().recorder;
        for (int i = 0; i < 50 && !recorder.active; i++) {
            Thread.sleep(100);
        }
        Message2 request = GameWire.lastSent();
        assertEquals(5004, request.code());
        assertEquals("audio/x-wav", MessageWriter.readString(request));
        byte[] clip = upload();
        assertEquals("RIFF", new String(clip, 0, 4, "US-ASCII"));
        assertTrue(clip.length > 8000);
    }
}
