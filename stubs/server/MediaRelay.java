/*
 * STAND-IN, part of the stand-in server (ChatServer), not the product's server: files between two
 * online users, photo/voice uploads and the premium-SMS purchase, in memory. Codes and fields as
 * b.Chat, b.VoiceRecorder, MessageHelper and MessageDispatcher write and read them.
 *
 * Files (kind 13): offer 243 [name, size, buddy] -> 249 [buddy, 2] (2 KB chunks) to the sender and
 * 243 [name, size, sender] to the buddy (buddy offline: 247 [buddy] to the sender); the answer 237
 * [accept, sender] -> 244 [accept, buddy] to the sender; a chunk 239 [bytes, buddy] of an accepted
 * offer -> 245 [bytes, sender] to the buddy and 246 [buddy] (next chunk) to the sender.
 * Uploads (kind 37): the service asks a user for a photo (mode 0) or voice clip (mode 1) with 5001
 * [mode] (ask); the client's 5004 [content type] -> 5002 [upload id, 1] (1 KB chunks); each chunk
 * 5003 [id, bytes, last] is kept, and all but the last get the go-ahead 5003 [true]; a whole upload is
 * printed (user, type, size).
 * Purchase (kind 2): the purchase text 5023 [text] of the hub or of the login menu's box -> 45
 * [sms://8785, "BUY user text"] ("BUY text" before login), the SMS the user is asked to send. No
 * operator ever reports a payment here, so PAYMENT_WAIT ms later the answer is 295 [false, 0]
 * (unpaid); nothing is ever granted.
 * Other requests of kinds 2 and 13 go on to the services registered for them before.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import server.ChatServer.Client;
import server.ChatServer.Frame;

public final class MediaRelay implements ChatServer.Service {
    public static final String SMS_ADDRESS = "sms://8785";
    public static long PAYMENT_WAIT = 3000;

    final ChatServer server;
    /** "sender>buddy" of offers the buddy accepted. */
    final Set<String> accepted = new HashSet<String>();
    /** upload id -> {user, content type} and the bytes so far. */
    final Map<String, String[]> uploads = new HashMap<String, String[]>();
    final Map<String, ByteArrayOutputStream> data = new HashMap<String, ByteArrayOutputStream>();
    /** user + " " + content type -> the last whole upload. */
    final Map<String, byte[]> done = new HashMap<String, byte[]>();
    final Timer timer = new Timer("MediaRelay", true);
    int next;

    public static void register(ChatServer server) {
        final MediaRelay relay = new MediaRelay(server);
        final ChatServer.Service chat = server.services.get(2);
        final ChatServer.Service account = server.services.get(13);
        server.services.put(2, new ChatServer.Service() {
            public void handle(Client client, int code, DataInputStream in) throws IOException {
                if (code == 5023) {
                    relay.purchase(client, client.userId(), in.readUTF());
                } else if (chat != null) {
                    chat.handle(client, code, in);
                }
            }
        });
        server.services.put(13, new ChatServer.Service() {
            public void handle(Client client, int code, DataInputStream in) throws IOException {
                if (code == 243 || code == 237 || code == 239) {
                    relay.handle(client, code, in);
                } else if (account != null) {
                    account.handle(client, code, in);
                }
            }
        });
        server.services.put(37, relay);
    }

    MediaRelay(ChatServer server) {
        this.server = server;
    }

    /** The service asks a logged-in user for a photo (0) or a voice clip (1). */
    public void ask(String user, int mode) throws IOException {
        synchronized (server) {
            Client client = server.online(user);
            if (client != null) {
                client.send(5001, 37, new Frame().b(mode));
            }
        }
    }

    /** The last whole upload of this content type by user, or null. */
    public byte[] upload(String user, String type) {
        synchronized (server) {
            return done.get(user + " " + type);
        }
    }

    public void handle(Client client, int code, DataInputStream in) throws IOException {
        String me = client.userId();
        if (me == null) {
            return;
        }
        if (code == 243) {
            String name = in.readUTF();
            int size = in.readInt();
            String buddy = in.readUTF();
            Client other = server.online(buddy);
            if (other == null) {
                client.send(247, 1, new Frame().s(buddy));
                return;
            }
            accepted.remove(me + ">" + buddy);
            client.send(249, 1, new Frame().s(buddy).i(2));
            other.send(243, 1, new Frame().s(name).i(size).s(me));
        } else if (code == 237) {
            boolean accept = in.readBoolean();
            String sender = in.readUTF();
            Client other = server.online(sender);
            if (accept) {
                accepted.add(sender + ">" + me);
            }
            if (other != null) {
                other.send(244, 1, new Frame().z(accept).s(me));
            }
        } else if (code == 239) {
            byte[] chunk = new byte[in.readInt()];
            in.readFully(chunk);
            String buddy = in.readUTF();
            Client other = server.online(buddy);
            if (!accepted.contains(me + ">" + buddy)) {
                return;
            }
            if (other == null) {
                accepted.remove(me + ">" + buddy);
                client.send(247, 1, new Frame().s(buddy));
                return;
            }
            other.send(245, 1, new Frame().y(chunk).s(me));
            client.send(246, 1, new Frame().s(buddy));
        } else if (code == 5004) {
            String id = "up" + (++next);
            uploads.put(id, new String[] {me, in.readUTF()});
            data.put(id, new ByteArrayOutputStream());
            client.send(5002, 37, new Frame().s(id).i(1));
        } else if (code == 5003) {
            String id = in.readUTF();
            byte[] chunk = new byte[in.readInt()];
            in.readFully(chunk);
            boolean last = in.readBoolean();
            String[] upload = uploads.get(id);
            if (upload == null || !upload[0].equals(me)) {
                client.send(5003, 37, new Frame().z(false));
                return;
            }
            data.get(id).write(chunk);
            if (last) {
                done.put(me + " " + upload[1], data.remove(id).toByteArray());
                System.out.println("upload from " + me + ": " + upload[1] + ", " + done.get(me + " " + upload[1]).length + " bytes");
                uploads.remove(id);
            } else {
                client.send(5003, 37, new Frame().z(true));
            }
        }
    }

    /** Asks for the SMS; the payment is never reported, so the answer is unpaid. */
    void purchase(final Client client, String me, String text) throws IOException {
        client.send(45, 1, new Frame().s(SMS_ADDRESS).s("BUY " + (me == null ? "" : me + " ") + text));
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    client.send(295, 1, new Frame().z(false).l(0));
                } catch (IOException e) {
                    // not sent
                }
            }
        }, PAYMENT_WAIT);
    }
}
