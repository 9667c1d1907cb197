/*
 * STAND-IN, not the product's server: a small in-memory chat server for local runs and tests of the
 * chat client (package b). Plain Java SE; start it with `java -cp target/classes server.ChatServer PORT`.
 *
 * It listens on 127.0.0.1 and speaks the frame MessageSender writes, both ways (big-endian):
 * int code | int kind | int length | payload, the payload's fields as java.io.Data streams write them
 * (String writeUTF, int 4, long 8, short 2, byte 1, boolean 1, byte[] as int n + n bytes).
 * Answers go out with the codes and field order MessageDispatcher (kind 1) and RoomDirectoryDispatcher (kind 3)
 * read: session id 44 on connect; login 5022/13 -> -5 ok or -2 failed; register 118/13 (325/13) ->
 * -1 accepted or 317 suggested ids; buddy list 5017/2 -> 1026 then presence 15 and status 8; private
 * message 3/2 -> 3 to the recipient (queued as 9 while offline; the buddy "echo" answers with the
 * text); add 1010/1001 -> 1010 (+1009 to the other; an unknown id: 1010 [false, "... does not
 * exist."]); remove 1020/1001 -> 1020; status 8/2 -> 8 to buddies; rooms: 36/8 [""] joins the public
 * room -> its member list 6/3 (+15/3, 8/3 to the others in it), 36/8 [title] -> the room names 63,
 * join/create by name 62/2 [id, room] -> that room's 6/3; a member's Remove 114/2 [id] takes that
 * member out of the sender's room; whoever leaves a room (removed, joins another, logs out) -> the
 * room's new list 6/3 to those left in it (the only kind-3 answer that drops a name); log out 42/2;
 * buzz 27/2 [buddy, own id] -> 27 [sender, buddy] to the buddy (echo buzzes back); password by SMS
 * 269/13 (login screen) -> 269 [the SMS address]: the SMS is only printed by the client's sms
 * stand-in, and no password ever comes back.
 * Calls (kind 25), relayed: 1089 [buddy] -> 1093 [buddy] to the caller and 1091 [caller, caller] to
 * the buddy (offline: 1110); the answer 1092 [caller, accept] (or 1105 [caller], answering 1104,
 * which nothing here sends) -> 1094 [answerer, answerer, accept] to the caller and, accepted, 1097
 * [other, other, 1, 0, 1] to both and 1109 [caller] to the answerer; hang up 1101 [buddy] -> 1100
 * [sender, reason] to the buddy.
 * Conferences (kind 1000): nothing in the client asks for one (1001 comes from the server alone), so
 * a line "USER conference" on the console opens one: 1001 [id, ""] to USER, whose invite picker
 * sends 1002 [id, n, ids] -> 1006 [id, "CF" + id, inviter] to each online one; 1003 [id, accept,
 * inviter, own id] -> accepted: 1007 [id, n, members] to the newcomer; 1004 [id, member, 0 join,
 * 1 decline, 2 leave] to the members for 1003 and 1008 [id] (leave); 1005 [id, sender, text] is
 * relayed to the other members.
 * Console lines: "USER 0" / "USER 1" ask USER for a photo / voice clip (MediaRelay.ask), "USER
 * conference" as above.
 * The Yahoo pane's gateway (kind 20) is YahooGateway.
 * Files between users, photo/voice uploads (kind 37) and the purchase SMS (5023 -> 45, then 295 unpaid,
 * logged in or not): MediaRelay.
 * Everything else is read and ignored; in particular nothing ever grants a purchase.
 * Accounts alison and bertie (password 123456) exist at start; registered ones live until it stops.
 *
 * Per-service handlers: `services` maps a request kind to a Service; the games' relays register
 * theirs there (e.g. services.put(39, new ...)), and answer with their game kind.
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer implements Runnable {

    /** The bot buddy that answers every private message with its text. */
    public static final String ECHO = "echo";

    /** Handles the requests of one kind (service). */
    public interface Service {
        void handle(Client client, int code, DataInputStream in) throws IOException;
    }

    /** A payload under construction. */
    public static final class Frame {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        public Frame s(String v) throws IOException { out.writeUTF(v == null ? "" : v); return this; }
        public Frame i(int v) throws IOException { out.writeInt(v); return this; }
        public Frame l(long v) throws IOException { out.writeLong(v); return this; }
        public Frame h(int v) throws IOException { out.writeShort(v); return this; }
        public Frame b(int v) throws IOException { out.writeByte(v); return this; }
        public Frame z(boolean v) throws IOException { out.writeBoolean(v); return this; }
        public Frame y(byte[] v) throws IOException { out.writeInt(v.length); out.write(v); return this; }

        /** The buddy/room extension block (B S I I B B B B I I), all empty. */
        Frame block() throws IOException { return b(0).s("").i(0).i(0).b(0).b(0).b(0).b(0).i(0).i(0); }
    }

    static final class Account {
        final String id;
        final String password;
        final String nick;
        String status = "";
        int counter;
        /** buddy id -> group name */
        final Map<String, String> buddies = new LinkedHashMap<String, String>();
        /** queued messages: sender, text, time */
        final List<String[]> offline = new ArrayList<String[]>();

        Account(String id, String password, String nick) {
            this.id = id;
            this.password = password;
            this.nick = nick;
        }
    }

    /** One connected client. */
    public final class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        Account user;
        boolean hidden;
        /** The chat room the client is in (PUBLIC or one joined by name), null for none. */
        String room;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void send(int code, int kind, Frame payload) {
            byte[] data = payload == null ? new byte[0] : payload.bytes.toByteArray();
            try {
                synchronized (out) {
                    out.writeInt(code);
                    out.writeInt(kind);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        public String userId() {
            return user == null ? null : user.id;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                synchronized (ChatServer.this) {
                    send(44, 1, new Frame().s("sess-" + (++sessions)));
                }
                while (true) {
                    int code = in.readInt();
                    int kind = in.readInt();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    Service service;
                    synchronized (ChatServer.this) {
                        service = services.get(kind);
                    }
                    if (service != null) {
                        synchronized (ChatServer.this) {
                            service.handle(this, code, new DataInputStream(new ByteArrayInputStream(payload)));
                        }
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (ChatServer.this) {
                    logout(this);
                    clients.remove(this);
                }
                close();
            }
        }
    }

    public final Map<Integer, Service> services = new HashMap<Integer, Service>();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final List<Client> clients = new ArrayList<Client>();
    /** The chat rooms by name; PUBLIC is the one the rooms tile joins. */
    static final String PUBLIC = "Public room";
    final List<String> rooms = new ArrayList<String>(java.util.Arrays.asList(PUBLIC));
    /** Conference id -> the ids in it. */
    final Map<String, List<String>> conferences = new HashMap<String, List<String>>();
    final ServerSocket serverSocket;
    int sessions;

    public ChatServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Account alison = account("alison", "123456", "Alison");
        Account bertie = account("bertie", "123456", "Bertie");
        alison.buddies.put("bertie", "Friends");
        bertie.buddies.put("alison", "Friends");
        Service chat = new ChatService();
        int[] kinds = {2, 8, 10, 13, 14, 21, 25, 1000, 1001};
        for (int i = 0; i < kinds.length; i++) {
            services.put(kinds[i], chat);
        }
        TableGames.register(this);
        ClassicGames.register(this);
        YahooGateway.register(this);
        MediaRelay.register(this);
    }

    Account account(String id, String password, String nick) {
        Account account = new Account(id, password, nick);
        account.buddies.put(ECHO, "Friends");
        accounts.put(id, account);
        return account;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public ChatServer start() {
        Thread thread = new Thread(this, "ChatServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        synchronized (this) {
            for (Client client : new ArrayList<Client>(clients)) {
                client.close();
            }
        }
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Client client = new Client(serverSocket.accept());
                synchronized (this) {
                    clients.add(client);
                }
                new Thread(client, "ChatServer client").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    Client online(String id) {
        for (Client client : clients) {
            if (client.user != null && client.user.id.equals(id)) {
                return client;
            }
        }
        return null;
    }

    /** Whether a client is logged in as id. */
    public synchronized boolean isOnline(String id) {
        return online(id) != null;
    }

    /** 15 presence and 8 status text of user to every online client that lists them. */
    void announce(Account user, int state) throws IOException {
        for (Client client : clients) {
            if (client.user != null && client.user != user && client.user.buddies.containsKey(user.id)) {
                client.send(15, 1, new Frame().s(user.id).i(state));
                if (state == 1 && user.status.length() > 0) {
                    client.send(8, 1, new Frame().s(user.id).s(user.status));
                }
            }
        }
    }

    void logout(Client client) {
        if (client.user != null) {
            Account user = client.user;
            client.user = null;
            try {
                leaveRoom(client);
                if (!client.hidden && online(user.id) == null) {
                    announce(user, 0);
                }
            } catch (IOException e) {
            }
        }
    }

    /** Takes the client out of its room; those left in it get the room's new list. */
    void leaveRoom(Client client) throws IOException {
        String room = client.room;
        client.room = null;
        for (Client other : clients) {
            if (room != null && room.equals(other.room) && other.user != null) {
                roomMembers(other, room);
            }
        }
    }

    /** The room's member list 6/3 to client: echo first, then the members. */
    void roomMembers(Client client, String room) throws IOException {
        List<Account> members = new ArrayList<Account>();
        for (Client other : clients) {
            if (room.equals(other.room) && other.user != null) {
                members.add(other.user);
            }
        }
        Frame frame = new Frame().i(1).s(room).i(members.size() + 1);
        frame.s(ECHO).i(0).s("").s("").s("Echo").s("");
        for (Account member : members) {
            frame.s(member.id).i(0).s(member.status).s("").s(member.nick).s("");
        }
        for (int i = 0; i <= members.size(); i++) {
            frame.i(0);
        }
        for (int i = 0; i <= members.size(); i++) {
            frame.block();
        }
        client.send(6, 3, frame);
    }

    /** The account services: login, register, buddies, private messages, status, public room. */
    final class ChatService implements Service {
        public void handle(Client client, int code, DataInputStream in) throws IOException {
            Account me = client.user;
            switch (code) {
                case 5022:
                    login(client, in.readUTF().trim().toLowerCase(), in.readUTF(), in.readInt());
                    return;
                case 118:
                case 325:
                    register(client, in.readUTF().trim().toLowerCase(), in.readUTF(), in);
                    return;
                case 42:
                    logout(client);
                    return;
                case 269:
                    client.send(269, 1, new Frame().s(MediaRelay.SMS_ADDRESS));
                    return;
            }
            if (me == null) {
                return;
            }
            switch (code) {
                case 5017:
                    buddyList(client, me);
                    return;
                case 3:
                    message(client, me, in.readUTF().trim().toLowerCase(), in);
                    return;
                case 8:
                    me.status = in.readUTF();
                    if (!client.hidden) {
                        announce(me, 1);
                    }
                    return;
                case 1010:
                    addBuddy(client, me, in.readBoolean(), in.readUTF().trim().toLowerCase(), in.readUTF());
                    return;
                case 1020: {
                    String buddy = in.readUTF();
                    if (me.buddies.remove(buddy) != null) {
                        client.send(1020, 1, new Frame().i(++me.counter).s(buddy));
                    }
                    return;
                }
                case 36:
                    if (in.readUTF().length() > 0) {
                        roomList(client); // the rooms tile's request, named by its title
                    } else {
                        joinRoom(client, me, PUBLIC);
                    }
                    return;
                case 62: // the room list's Join/Create: [own id, room name]
                    in.readUTF();
                    joinRoom(client, me, in.readUTF().trim());
                    return;
                case 114: { // a room member's Remove: [member id], out of the sender's room
                    Client member = online(in.readUTF().trim().toLowerCase());
                    if (member != null && client.room != null && client.room.equals(member.room)) {
                        leaveRoom(member);
                    }
                    return;
                }
                case 27: {
                    String buddy = in.readUTF().trim().toLowerCase();
                    Client other = ECHO.equals(buddy) ? client : online(buddy);
                    if (other != null) {
                        other.send(27, 1, new Frame().s(other == client ? ECHO : me.id).s(buddy));
                    }
                    return;
                }
                case 1089:
                case 1092:
                case 1105:
                case 1101:
                    call(client, me, code, in.readUTF(), in);
                    return;
                case 1002:
                case 1003:
                case 1005:
                case 1008:
                    conference(client, me, code, in.readUTF(), in);
                    return;
                default:
                    // keep-alive 50, version 37, language 59, platform 88, client id 324 ...: nothing
                    // to answer (the purchase text 5023 is MediaRelay's)
                    return;
            }
        }

        void login(Client client, String id, String password, int mode) throws IOException {
            Account account = accounts.get(id);
            if (account == null || !account.password.equals(password)) {
                client.send(-2, 1, null);
                return;
            }
            logout(client);
            client.user = account;
            client.hidden = mode == 2;
            client.send(-5, 1, null);
            if (!account.offline.isEmpty()) {
                Frame frame = new Frame().i(account.offline.size());
                for (String[] queued : account.offline) {
                    frame.s(queued[0]).s(queued[1]).s(queued[2]);
                }
                account.offline.clear();
                client.send(9, 1, frame);
            }
            if (!client.hidden) {
                announce(account, 1);
            }
        }

        void register(Client client, String id, String password, DataInputStream in) throws IOException {
            in.readUTF();
            in.readUTF();
            in.readInt();
            in.readInt();
            String nick = in.readUTF();
            if (accounts.containsKey(id) || id.equals(ECHO)) {
                Frame frame = new Frame().i(3);
                for (int n = 1, found = 0; found < 3; n++) {
                    if (!accounts.containsKey(id + n)) {
                        frame.s(id + n);
                        found++;
                    }
                }
                client.send(317, 1, frame);
                return;
            }
            account(id, password, nick);
            client.send(-1, 1, null);
        }

        void buddyList(Client client, Account me) throws IOException {
            Frame frame = new Frame().i(me.counter).i(me.buddies.size());
            for (Map.Entry<String, String> buddy : me.buddies.entrySet()) {
                Account account = accounts.get(buddy.getKey());
                String nick = account != null ? account.nick : ECHO.equals(buddy.getKey()) ? "Echo" : "";
                frame.s(buddy.getValue()).s(buddy.getKey()).s(nick).h(0).b(4).s("").b(0);
            }
            for (int i = 0; i < me.buddies.size(); i++) {
                frame.block();
            }
            client.send(1026, 1, frame);
            for (String buddy : me.buddies.keySet()) {
                Client other = online(buddy);
                if (ECHO.equals(buddy) || other != null && !other.hidden) {
                    client.send(15, 1, new Frame().s(buddy).i(1));
                    Account account = accounts.get(buddy);
                    if (account != null && account.status.length() > 0) {
                        client.send(8, 1, new Frame().s(buddy).s(account.status));
                    }
                }
            }
        }

        void message(Client sender, Account me, String to, DataInputStream in) throws IOException {
            in.readUTF();
            String text = in.readUTF();
            if (ECHO.equals(to)) {
                sender.send(3, 1, new Frame().s(ECHO).s(me.id).s(text));
                return;
            }
            Client recipient = online(to);
            if (recipient != null) {
                recipient.send(3, 1, new Frame().s(me.id).s(to).s(text));
            } else if (accounts.containsKey(to)) {
                String time = new SimpleDateFormat("HH:mm").format(new Date());
                accounts.get(to).offline.add(new String[] {me.id, text, time});
            }
        }

        void addBuddy(Client client, Account me, boolean add, String buddy, String group) throws IOException {
            if (!add) {
                return;
            }
            Account account = accounts.get(buddy);
            if (account == null || account == me) {
                client.send(1010, 1, new Frame().z(false).s(account == null ? "The ID " + buddy + " does not exist." : buddy));
                return;
            }
            me.buddies.put(buddy, group);
            Client other = online(buddy);
            boolean on = other != null && !other.hidden;
            client.send(1010, 1, new Frame().z(true).s(buddy).s(account.nick).i(on ? 1 : 0)
                    .s(on ? account.status : "").i(++me.counter));
            if (other != null && !account.buddies.containsKey(me.id)) {
                other.send(1009, 1, new Frame().s(me.id));
            }
        }

        void call(Client client, Account me, int code, String peer, DataInputStream in) throws IOException {
            Client other = online(peer);
            if (other == null) {
                if (code == 1089) {
                    client.send(1110, 1, null);
                }
            } else if (code == 1089) {
                client.send(1093, 1, new Frame().s(peer));
                other.send(1091, 1, new Frame().s(me.id).s(me.id));
            } else if (code == 1101) {
                other.send(1100, 1, new Frame().s(me.id).s(me.id + " hung up."));
            } else {
                boolean accept = code == 1105 || in.readBoolean();
                other.send(1094, 1, new Frame().s(me.id).s(me.id).z(accept));
                if (accept) {
                    other.send(1097, 1, new Frame().s(me.id).s(me.id).i(1).i(0).i(1));
                    client.send(1097, 1, new Frame().s(peer).s(peer).i(1).i(0).i(1));
                    client.send(1109, 1, new Frame().s(peer));
                }
            }
        }

        void conference(Client client, Account me, int code, String id, DataInputStream in) throws IOException {
            List<String> members = conferences.get(id);
            if (members == null) {
                return;
            }
            if (code == 1002) {
                for (int n = in.readInt(); n > 0; n--) {
                    Client other = online(in.readUTF());
                    if (other != null) {
                        other.send(1006, 1, new Frame().s(id).s("CF" + id).s(me.id));
                    }
                }
                return;
            }
            Frame frame;
            if (code == 1005) {
                in.readUTF();
                frame = new Frame().s(id).s(me.id).s(in.readUTF());
            } else {
                boolean join = code == 1003 && in.readBoolean();
                frame = new Frame().s(id).s(me.id).i(join ? 0 : code == 1003 ? 1 : 2);
                members.remove(me.id);
                if (join) {
                    Frame list = new Frame().s(id).i(members.size());
                    for (String member : members) {
                        list.s(member);
                    }
                    client.send(1007, 1, list);
                    members.add(me.id);
                }
            }
            for (String member : members) {
                Client other = online(member);
                if (other != null && other != client) {
                    other.send(code == 1005 ? 1005 : 1004, 1, frame);
                }
            }
        }

        /** The rooms known so far, for the room list 63: the public room and every one joined by name. */
        void roomList(Client client) throws IOException {
            Frame frame = new Frame().i(rooms.size());
            for (String room : rooms) {
                frame.s(room);
            }
            client.send(63, 1, frame);
        }

        /** A room (made on first join): its list to the newcomer, the newcomer to the others (who leaves another room). */
        void joinRoom(Client client, Account me, String room) throws IOException {
            if (!rooms.contains(room)) {
                rooms.add(room);
            }
            if (!room.equals(client.room)) {
                leaveRoom(client);
                client.room = room;
                for (Client other : clients) {
                    if (room.equals(other.room) && other != client) {
                        other.send(15, 3, new Frame().s(me.id).i(1));
                        other.send(8, 3, new Frame().s(me.id).s(me.status));
                    }
                }
            }
            roomMembers(client, room);
        }
    }

    /** A console line (see the top): "USER 0|1" or "USER conference". */
    public void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        synchronized (this) {
            Client client = words.length == 2 ? online(words[0]) : null;
            if (client != null && words[1].equals("conference")) {
                String id = Integer.toString(conferences.size() + 1);
                conferences.put(id, new ArrayList<String>(java.util.Arrays.asList(words[0])));
                client.send(1001, 1, new Frame().s(id).s(""));
            } else if (client != null && (words[1].equals("0") || words[1].equals("1"))) {
                ((MediaRelay) services.get(37)).ask(words[0], Integer.parseInt(words[1]));
            } else {
                System.out.println("not done; type USER 0, USER 1 or USER conference, USER logged in");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        final ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 11886);
        System.out.println("ChatServer (stand-in) on 127.0.0.1:" + server.port());
        Thread console = new Thread("console") {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line; (line = in.readLine()) != null;) {
                        server.command(line);
                    }
                } catch (IOException e) {
                    // no console
                }
            }
        };
        console.setDaemon(true);
        console.start();
        server.run();
    }
}
