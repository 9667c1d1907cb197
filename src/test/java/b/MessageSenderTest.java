package b;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class MessageSenderTest {

    /** Keeps "code:first string" of each message it is handed. */
    static final class Recorder extends BaseDispatcher {
        final Vector got = new Vector();

        protected void dispatch(Message2 message, int code) {
            synchronized (got) {
                got.addElement(code + ":" + MessageWriter.readString(message));
                got.notifyAll();
            }
        }

        String next() throws InterruptedException {
            synchronized (got) {
                long end = System.currentTimeMillis() + 5000;
                while (got.isEmpty() && System.currentTimeMillis() < end) {
                    got.wait(100);
                }
                return got.isEmpty() ? null : (String) got.elementAt(0);
            }
        }
    }

    @After
    public void tearDown() {
        MessageSender.disconnect();
    }

    private static void frame(DataOutputStream out, int code, int kind, String text) throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        new DataOutputStream(payload).writeUTF(text);
        out.writeInt(code);
        out.writeInt(kind);
        out.writeInt(payload.size());
        out.write(payload.toByteArray());
    }

    @Test
    public void queuedMessageGoesOutAndRepliesReachTheDispatcherOfTheirKind() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Recorder yahoo = new Recorder();
        Recorder rooms = new Recorder();
        Recorder other = new Recorder();
        MessageSender.registerHandler(2, yahoo);
        MessageSender.registerHandler(3, rooms);
        MessageSender.defaultHandler = other;

        MessageSender.connect("127.0.0.1", "127.0.0.1", server.getLocalPort(), server.getLocalPort());
        Message2 login = new Message2(5022, 13);
        MessageWriter.writeString("alice", login);
        MessageWriter.writeInt(1, login);
        MessageSender.send(login);

        Socket client = server.accept();
        DataInputStream in = new DataInputStream(client.getInputStream());
        assertEquals(5022, in.readInt());
        assertEquals(13, in.readInt());
        assertEquals(2 + 5 + 4, in.readInt());
        assertEquals("alice", in.readUTF());
        assertEquals(1, in.readInt());

        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        frame(out, 3, 2, "bob");
        frame(out, 8, 3, "room");
        frame(out, 44, 1, "sess-1");
        out.flush();

        other.next();
        assertEquals("[3:bob] [8:room] [44:sess-1]", yahoo.got + " " + rooms.got + " " + other.got);
        client.close();
        server.close();
    }
}
