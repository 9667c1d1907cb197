/*
 * STAND-IN, part of the stand-in server (ChatServer), not the product's game server: the server's
 * part of xiangqi (kind 40), hold'em poker (kind 42) and the 5-seat dealer table (kind 35), in
 * memory, with the codes and field order MessageDispatcher reads. It plays that part plainly:
 * xiangqi moves are checked only for turn and ownership and relayed (a captured king ends the
 * game); poker and 35 hands are dealt from a shuffled deck (card id = rank * 4 + suit, rank 3-15
 * where 14 is the ace and 15 the two), poker pots are summed from the bets received, with side
 * pots and a best-five-of-seven showdown; no timeouts are enforced. Every user has a purse of
 * chips (10000 at first) that the games share; nothing here sells anything.
 * Lobbies: 3702/40 [room] and 4201/42 [list name] are answered with the table lists; the home
 * tiles reach sendList through TableGames (tile 8 opens 40; 42 and 35 through its tablegames.tiles
 * setting), and leaving a 35 table sends its list again.
 * Register: ClassicGames.register(server).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import server.ChatServer.Client;
import server.ChatServer.Frame;

public final class ClassicGames implements ChatServer.Service {
    public static final String XIANGQI = "Xiangqi", POKER = "Poker", DEALER = "Xi dach";
    static final int SECONDS = 30, AVATAR = 31;

    final ChatServer server;
    final Random random = new Random();
    final Timer timer = new Timer("ClassicGames", true);
    final Map<String, Long> purses = new HashMap<String, Long>();
    final Map<String, Board> boards = new LinkedHashMap<String, Board>();
    final Map<String, Poker> pokers = new LinkedHashMap<String, Poker>();
    final Map<String, Dealer> dealers = new LinkedHashMap<String, Dealer>();
    int created;
    /** Milliseconds the poker results stay before the table is set for the next hand. */
    long pause = 4000;

    /** Creates the games' tables and registers their services with the server. */
    public static void register(ChatServer server) {
        ClassicGames games = new ClassicGames(server);
        server.services.put(40, games);
        server.services.put(42, games);
        server.services.put(35, games);
    }

    ClassicGames(ChatServer server) {
        this.server = server;
        for (int i = 1; i <= 4; i++) {
            boards.put("X" + i, new Board("X" + i));
            dealers.put("D" + i, new Dealer("D" + i, 100L * i));
        }
        long[][] limits = {{200, 2000}, {1000, 5000}, {2000, 10000}};
        for (int i = 0; i < limits.length; i++) {
            pokers.put("P" + (i + 1), new Poker("P" + (i + 1), limits[i][0], limits[i][1], i + 1));
        }
    }

    long purse(String id) {
        Long purse = purses.get(id);
        return purse == null ? 10000L : purse.longValue();
    }

    void pay(String id, long amount) {
        purses.put(id, purse(id) + amount);
    }

    static boolean gone(Client client) {
        return client.socket.isClosed() || client.user == null;
    }

    /** The table list of a game (kind 40, 42 or 35) to a client. */
    public void sendList(Client client, int kind) throws IOException {
        Frame frame = new Frame();
        if (kind == 40) {
            frame.s(XIANGQI).i(boards.size());
            for (Board board : boards.values()) {
                int players = (board.host != null ? 1 : 0) + (board.guest != null ? 1 : 0);
                frame.s(board.id).z(board.playing).l(board.bet).i(players).i(0);
            }
            client.send(3702, 40, frame);
        } else if (kind == 42) {
            frame.l(purse(client.userId())).i(pokers.size());
            for (Poker table : pokers.values()) {
                frame.s(table.id).l(table.seats.size()).l(5).l(table.min).l(table.max).i(table.level)
                        .z(table.hand != null);
            }
            client.send(4201, 42, frame.s(POKER));
        } else {
            frame.i(dealers.size());
            for (Dealer table : dealers.values()) {
                frame.s(table.id).i(table.seats.size()).l(table.bet).i(table.dealt ? 1 : 0);
            }
            client.send(401, 35, frame.s(DEALER));
        }
    }

    public void handle(Client client, int code, DataInputStream in) throws IOException {
        String me = client.userId();
        if (me == null) {
            return;
        }
        if (code == 3702 || code == 4201) {
            sendList(client, code == 3702 ? 40 : 42);
        } else if (code >= 3703 && code <= 3714) {
            String id = in.readUTF();
            Board board = boards.get(id);
            if (board != null) {
                board.prune();
            }
            if (code == 3703) {
                in.readUTF();
                boolean watch = in.readBoolean();
                if (board == null && !watch && XIANGQI.equals(id)) {
                    board = create();
                }
                if (board == null) {
                    client.send(watch ? 3710 : 3703, 40, new Frame().s(id).z(false).s("No such table."));
                } else {
                    board.join(client, me, watch);
                }
            } else if (board != null) {
                board.handle(client, me, code, in);
            }
        } else if (code >= 4202 && code <= 4209) {
            Poker table = pokers.get(in.readUTF());
            if (table != null) {
                table.handle(client, me, code, in);
            }
        } else if (code >= 402 && code <= 411) {
            if (code == 402) {
                in.readUTF();
            }
            Dealer table = dealers.get(in.readUTF());
            if (table != null) {
                table.handle(client, me, code, in);
            }
        }
    }

    Board create() {
        String id = "X" + (5 + created++);
        Board board = new Board(id);
        board.made = true;
        boards.put(id, board);
        return board;
    }

    // ------------------------------------------------------------------ xiangqi (40)

    final class Board {
        final String id;
        long bet = 100L;
        Client host, guest;
        String hostId, guestId;
        boolean guestReady, playing, made;
        String toMove = "";
        final int[] cells = new int[90];
        final List<Client> watchers = new ArrayList<Client>();

        Board(String id) {
            this.id = id;
            setUp();
        }

        void setUp() {
            int[] back = {4, 3, 2, 1, 0, 1, 2, 3, 4};
            for (int i = 0; i < 90; i++) {
                cells[i] = 7;
            }
            for (int i = 0; i < 9; i++) {
                cells[i] = 16 + back[i];
                cells[81 + i] = 8 + back[i];
            }
            cells[19] = cells[25] = 21;
            cells[64] = cells[70] = 13;
            for (int i = 0; i < 9; i += 2) {
                cells[27 + i] = 22;
                cells[54 + i] = 14;
            }
        }

        void toPlayers(int code, Frame frame) {
            if (host != null) {
                host.send(code, 40, frame);
            }
            if (guest != null) {
                guest.send(code, 40, frame);
            }
        }

        void toWatchers(int code, Frame frame) {
            for (Client watcher : watchers) {
                watcher.send(code, 40, frame);
            }
        }

        Frame seats() throws IOException {
            Frame frame = new Frame().s(id).z(true).l(bet).i(guest != null ? 2 : 1);
            frame.s(hostId).z(true).z(false).l(purse(hostId)).i(AVATAR);
            if (guest != null) {
                frame.s(guestId).z(false).z(guestReady).l(purse(guestId)).i(AVATAR);
            }
            return frame;
        }

        Frame view() throws IOException {
            byte[] bytes = new byte[90];
            for (int i = 0; i < 90; i++) {
                bytes[i] = (byte) cells[i];
            }
            return new Frame().s(id).z(true).s(hostId).s(guestId).s(toMove).i(SECONDS).y(bytes);
        }

        void prune() throws IOException {
            for (int i = watchers.size() - 1; i >= 0; i--) {
                if (gone(watchers.get(i))) {
                    watchers.remove(i);
                }
            }
            if (guest != null && gone(guest)) {
                leave(guestId);
            }
            if (host != null && gone(host)) {
                leave(hostId);
            }
        }

        void refuse(Client client, int code, String text) throws IOException {
            client.send(code, 40, new Frame().s(id).z(false).s(text));
        }

        void join(Client client, String me, boolean watch) throws IOException {
            if (watch) {
                if (!watchers.contains(client)) {
                    watchers.add(client);
                }
                client.send(3710, 40, view());
            } else if (me.equals(hostId) || me.equals(guestId)) {
                host = me.equals(hostId) ? client : host;
                guest = me.equals(guestId) ? client : guest;
                toPlayers(3703, seats());
            } else if (host != null && guest != null) {
                refuse(client, 3703, "The table is full.");
            } else {
                if (host == null) {
                    host = client;
                    hostId = me;
                } else {
                    guest = client;
                    guestId = me;
                    guestReady = false;
                }
                toPlayers(3703, seats());
            }
        }

        void handle(Client client, String me, int code, DataInputStream in) throws IOException {
            boolean isHost = me.equals(hostId), seated = isHost || me.equals(guestId);
            switch (code) {
                case 3712:
                    if (me.equals(guestId)) {
                        guestReady = true;
                        toPlayers(3712, new Frame().s(id).z(true));
                    }
                    return;
                case 3711: {
                    in.readUTF();
                    long amount = in.readLong();
                    if (!isHost || guest != null || amount <= 0 || amount > purse(me)) {
                        refuse(client, 3711, "The bet must be between 1 and " + purse(me) + ".");
                        return;
                    }
                    bet = amount;
                    toPlayers(3711, new Frame().s(id).z(true).s(me).l(bet));
                    return;
                }
                case 3705:
                    if (!isHost || playing || guest == null || !guestReady) {
                        refuse(client, 3705, "The opponent is not ready.");
                        return;
                    }
                    setUp();
                    playing = true;
                    toMove = hostId;
                    toPlayers(3705, new Frame().s(id).z(true).s("").s(toMove).i(SECONDS));
                    toWatchers(3710, view());
                    return;
                case 3704:
                    in.readUTF();
                    move(client, me, in.readInt(), in.readInt(), in.readInt());
                    return;
                case 3708: {
                    in.readUTF();
                    Frame frame = new Frame().s(id).s(me).s(in.readUTF());
                    for (Client other : new Client[] {host, guest}) {
                        if (other != null && other != client) {
                            other.send(3708, 40, frame);
                        }
                    }
                    toWatchers(3708, frame);
                    return;
                }
                case 3713:
                    in.readUTF();
                    if (!isHost || guest == null || playing || !in.readUTF().equals(guestId)) {
                        refuse(client, 3713, "You cannot do that now.");
                        return;
                    }
                    toPlayers(3713, new Frame().s(id).z(true));
                    guest = null;
                    guestId = null;
                    return;
                case 3706:
                    if (seated) {
                        leave(me);
                    }
                    return;
                case 3714:
                    watchers.remove(client);
                    client.send(3714, 40, new Frame().s(id).z(true));
                    return;
            }
        }

        void move(Client client, String me, int piece, int from, int to) throws IOException {
            boolean isHost = me.equals(hostId);
            int low = isHost ? 8 : 16;
            // Only the turn, the board bounds, the moving piece's owner and the target square are
            // checked here; the xiangqi movement rules of each piece (the horse's leg, the
            // elephant's eye, the palace, the facing generals) are not, so any owned piece may go
            // to any square that is not the player's own.
            if (!playing || !me.equals(toMove) || from < 0 || from >= 90 || to < 0 || to >= 90 || from == to
                    || cells[from] != piece || piece < low || piece > low + 6
                    || cells[to] >= low && cells[to] <= low + 6) {
                refuse(client, 3704, "That move is not allowed.");
                return;
            }
            int taken = cells[to];
            cells[from] = 7;
            cells[to] = piece;
            String other = isHost ? guestId : hostId;
            boolean won = taken == (isHost ? 16 : 8);
            toMove = won ? "" : other;
            toPlayers(3704, new Frame().s(id).z(true).i(SECONDS).s(toMove).s("").i(piece).i(from).i(to).b(0));
            toWatchers(3704, new Frame().s(id).z(true).i(SECONDS).s(toMove).s("").i(piece).i(from).i(to)
                    .b(won ? isHost ? 2 : 1 : 0));
            if (won) {
                finish(other, true);
                guestReady = false;
                toPlayers(3703, seats());
            }
        }

        /** The game ends with loser losing the bet to the other player (3709). */
        void finish(String loser, boolean finished) throws IOException {
            String winner = loser.equals(hostId) ? guestId : hostId;
            long stake = Math.min(bet, purse(loser));
            pay(loser, -stake);
            pay(winner, stake);
            playing = false;
            toMove = "";
            Frame frame = new Frame().s(id).s(loser).z(finished).i(2);
            frame.s(hostId).l(hostId.equals(winner) ? stake : -stake).l(purse(hostId)).z(hostId.equals(winner));
            frame.s(guestId).l(guestId.equals(winner) ? stake : -stake).l(purse(guestId)).z(guestId.equals(winner));
            if (finished) {
                toPlayers(3709, frame);
            } else {
                (winner.equals(hostId) ? host : guest).send(3709, 40, frame);
            }
            toWatchers(3709, new Frame().s(id).s(loser).z(finished));
        }

        void leave(String me) throws IOException {
            if (playing) {
                finish(me, false);
            }
            toPlayers(3706, new Frame().s(id).z(true).s(me).s(""));
            if (me.equals(hostId)) {
                host = guest;
                hostId = guestId;
            }
            guest = null;
            guestId = null;
            guestReady = false;
            if (host == null && made) {
                boards.remove(id);
            }
        }
    }

    static List<Integer> deck(Random random) {
        List<Integer> deck = new ArrayList<Integer>();
        for (int card = 12; card < 64; card++) {
            deck.add(card);
        }
        Collections.shuffle(deck, random);
        return deck;
    }

    // ------------------------------------------------------------------ hold'em poker (42)

    static final class Gambler {
        final Client client;
        final String name;
        final int seat;
        long stack, street, total;
        boolean ready, folded, allIn, acted;
        byte[] cards = new byte[0];

        Gambler(Client client, String name, int seat) {
            this.client = client;
            this.name = name;
            this.seat = seat;
        }
    }

    final class Poker {
        final String id;
        final long min, max;
        final int level;
        final List<Gambler> seats = new ArrayList<Gambler>();
        /** The players of the hand being played, the button first; null between hands. */
        List<Gambler> hand;
        List<Integer> cards;
        final List<Integer> board = new ArrayList<Integer>();
        int actor, button = -1, street;
        long high;

        Poker(String id, long min, long max, int level) {
            this.id = id;
            this.min = min;
            this.max = max;
            this.level = level;
        }

        Gambler find(String name) {
            for (Gambler g : seats) {
                if (g.name.equals(name)) {
                    return g;
                }
            }
            return null;
        }

        void toAll(int code, Frame frame) {
            for (Gambler g : seats) {
                g.client.send(code, 42, frame);
            }
        }

        long pot() {
            long pot = 0;
            for (int i = 0; hand != null && i < hand.size(); i++) {
                pot += hand.get(i).total;
            }
            return pot;
        }

        byte[] bytes(List<Integer> list) {
            byte[] bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) list.get(i).intValue();
            }
            return bytes;
        }

        void handle(Client client, String me, int code, DataInputStream in) throws IOException {
            for (Gambler g : new ArrayList<Gambler>(seats)) {
                if (gone(g.client)) {
                    leave(g);
                }
            }
            Gambler g = find(me);
            if (code == 4202) {
                in.readUTF();
                join(client, me, g, in.readLong());
            } else if (g == null) {
                return;
            } else if (code == 4203 && hand == null) {
                g.ready = true;
                int ready = 0, waiting = 0;
                for (Gambler other : seats) {
                    ready += other.ready && other.stack > 0 ? 1 : 0;
                    waiting += other.ready || other.stack == 0 ? 0 : 1;
                }
                if (ready >= 2 && waiting == 0) {
                    deal(me);
                    return;
                }
                Frame frame = new Frame().s(id).s(me).z(false).i(seats.size());
                for (Gambler other : seats) {
                    frame.s(other.name).z(other.ready);
                }
                toAll(4203, frame);
            } else if (code == 4206) {
                in.readUTF();
                long amount = in.readLong();
                act(g, in.readInt(), amount);
            } else if (code == 4207) {
                leave(g);
                sendList(client, 42);
            } else if (code == 4209) {
                in.readUTF();
                long amount = in.readLong();
                if (hand == null && amount >= min && amount <= max && amount <= purse(me)) {
                    pay(me, -amount);
                    g.stack += amount;
                    toAll(4209, new Frame().s(id).s(me).l(g.stack));
                }
            } else if (code == 4205) {
                in.readUTF();
                Frame frame = new Frame().s(id).s(me).s(in.readUTF());
                for (Gambler other : seats) {
                    if (other != g) {
                        other.client.send(4205, 42, frame);
                    }
                }
            }
        }

        void join(Client client, String me, Gambler g, long buyIn) throws IOException {
            String refusal = g != null ? "You are at this table." : seats.size() >= 5 ? "The table is full."
                    : hand != null ? "A hand is being played; join after it."
                    : buyIn < min || buyIn > max || buyIn > purse(me) ? "Bring between " + min + " and "
                    + Math.min(max, purse(me)) + "." : null;
            if (refusal != null) {
                client.send(4202, 42, new Frame().s(id).s("").z(false).s(refusal));
                return;
            }
            int seat = 0;
            while (taken(seat)) {
                seat++;
            }
            g = new Gambler(client, me, seat);
            pay(me, -buyIn);
            g.stack = buyIn;
            seats.add(g);
            Frame frame = new Frame().s(id).s(me).z(true).i(seats.size());
            for (Gambler other : seats) {
                ChatServer.Account account = server.accounts.get(other.name);
                frame.s(other.name).l(purse(other.name)).s(account == null ? other.name : account.nick).i(other.seat)
                        .l(other.stack).z(other.ready).i(AVATAR).i(0);
            }
            toAll(4202, frame);
        }

        boolean taken(int seat) {
            for (Gambler g : seats) {
                if (g.seat == seat) {
                    return true;
                }
            }
            return false;
        }

        /** Once all with chips are ready: blinds, two cards each (4203). */
        void deal(String last) throws IOException {
            hand = new ArrayList<Gambler>();
            for (int seat = button + 1; seat <= button + 5; seat++) {
                for (Gambler g : seats) {
                    if (g.seat == seat % 5 && g.ready && g.stack > 0) {
                        hand.add(g);
                    }
                }
            }
            button = hand.get(0).seat;
            cards = deck(random);
            board.clear();
            street = 0;
            for (Gambler g : hand) {
                g.cards = new byte[] {(byte) cards.remove(0).intValue(), (byte) cards.remove(0).intValue()};
                g.street = g.total = 0;
                g.folded = g.allIn = g.acted = false;
            }
            int n = hand.size();
            put(hand.get(n == 2 ? 0 : 1), min / 20);
            put(hand.get(n == 2 ? 1 : 2), min / 10);
            high = min / 10;
            actor = following((n == 2 ? 0 : 3 % n) + n - 1);
            actor = actor < 0 ? (n == 2 ? 0 : 3 % n) : actor;
            Gambler first = hand.get(actor);
            for (Gambler to : seats) {
                Frame frame = new Frame().s(id).s(last).z(true).i(n).s(first.name).l(high - first.street).l(pot())
                        .i(SECONDS);
                for (Gambler g : hand) {
                    frame.s(g.name).s(g == hand.get(0) ? "D" : "").l(g.total).l(g.stack)
                            .y(g == to ? g.cards : new byte[2]);
                }
                to.client.send(4203, 42, frame);
            }
        }

        long put(Gambler g, long amount) {
            amount = Math.min(amount, g.stack);
            g.stack -= amount;
            g.street += amount;
            g.total += amount;
            g.allIn = g.stack == 0;
            return amount;
        }

        /** A call (0), raise (1), fold (2) or all-in (3) of the player to act (4206). */
        void act(Gambler g, int action, long amount) throws IOException {
            long toCall = high - g.street;
            // A raise here need only be more than the call and no more than the stack. The
            // no-limit hold'em rule that a raise be at least the size of the last bet or raise is
            // not enforced.
            if (hand == null || hand.get(actor) != g || action == 1 && (amount <= toCall || amount > g.stack)
                    || action < 0 || action > 3) {
                g.client.send(4206, 42, new Frame().s(id).s(g.name).l(g.stack).l(pot()).z(false)
                        .s("Not now: call " + toCall + ", raise up to " + g.stack + "."));
                return;
            }
            long put = action == 2 ? 0 : put(g, action == 1 ? amount : action == 3 ? g.stack : toCall);
            g.folded = action == 2;
            g.acted = true;
            // Any bet above the high mark clears every other player's acted flag, an all-in short
            // of a full raise included. Under common no-limit rules, such a short all-in does not
            // reopen the betting to players who have already acted.
            if (g.street > high) {
                high = g.street;
                for (Gambler other : hand) {
                    other.acted = other == g;
                }
            }
            advance(g, action == 0 && g.allIn ? 3 : action, put);
        }

        List<Gambler> live() {
            List<Gambler> live = new ArrayList<Gambler>();
            for (Gambler g : hand) {
                if (!g.folded) {
                    live.add(g);
                }
            }
            return live;
        }

        /** After g's action: the next player, the next street or the end of the hand, relayed (4206). */
        void advance(Gambler g, int action, long put) throws IOException {
            Frame frame = new Frame().s(id).s(g.name).l(g.stack).l(pot()).z(true).l(g.total).i(action).l(put);
            if (live().size() == 1) {
                toAll(4206, frame.z(true));
                end();
                return;
            }
            if (hand.get(actor) != g) {
                Gambler next = hand.get(actor);
                toAll(4206, frame.z(false).z(false).s(next.name).l(high - next.street).i(SECONDS));
                return;
            }
            int next = following(actor);
            if (next >= 0) {
                actor = next;
                Gambler to = hand.get(next);
                toAll(4206, frame.z(false).z(false).s(to.name).l(high - to.street).i(SECONDS));
                return;
            }
            int free = 0;
            for (Gambler other : live()) {
                free += other.allIn ? 0 : 1;
            }
            while (street < 3) {
                street++;
                for (int i = street == 1 ? 3 : 1; i > 0; i--) {
                    board.add(cards.remove(0));
                }
                for (Gambler other : hand) {
                    other.street = 0;
                    other.acted = false;
                }
                high = 0;
                if (free >= 2) {
                    actor = following(0);
                    Gambler to = hand.get(actor);
                    toAll(4206, frame.z(false).z(true).s(to.name).l(0).y(bytes(board)).i(SECONDS));
                    return;
                }
            }
            toAll(4206, frame.z(true));
            end();
        }

        /** The next player after index from who still has to act, or -1. */
        int following(int from) {
            for (int i = 1; i <= hand.size(); i++) {
                Gambler g = hand.get((from + i) % hand.size());
                if (!g.folded && !g.allIn && (!g.acted || g.street < high)) {
                    return (from + i) % hand.size();
                }
            }
            return -1;
        }

        /** Splits the pot, side pots by contribution level, among the best hands (4213). */
        void end() throws IOException {
            List<Gambler> live = live();
            Map<Gambler, Long> won = new HashMap<Gambler, Long>();
            Map<Gambler, Long> score = new HashMap<Gambler, Long>();
            for (Gambler g : live) {
                List<Integer> seven = new ArrayList<Integer>(board);
                seven.add(g.cards[0] & 0xff);
                seven.add(g.cards[1] & 0xff);
                score.put(g, best(seven));
                won.put(g, 0L);
            }
            long previous = 0;
            while (true) {
                long level = Long.MAX_VALUE;
                for (Gambler g : hand) {
                    level = g.total > previous ? Math.min(level, g.total) : level;
                }
                if (level == Long.MAX_VALUE) {
                    break;
                }
                long slice = 0, top = -1;
                for (Gambler g : hand) {
                    slice += Math.min(g.total, level) - Math.min(g.total, previous);
                }
                boolean called = false;
                for (Gambler g : live) {
                    called |= g.total >= level;
                }
                List<Gambler> winners = new ArrayList<Gambler>();
                for (Gambler g : live) {
                    long s = g.total >= level || !called ? score.get(g) : -1;
                    if (s > top) {
                        top = s;
                        winners.clear();
                    }
                    if (s == top && s >= 0) {
                        winners.add(g);
                    }
                }
                for (int i = 0; i < winners.size(); i++) {
                    Gambler w = winners.get(i);
                    won.put(w, won.get(w) + slice / winners.size() + (i == 0 ? slice % winners.size() : 0));
                }
                previous = level;
            }
            long pot = pot();
            Frame frame = new Frame().s(id).y(bytes(board)).l(pot).i(hand.size());
            for (Gambler g : hand) {
                long w = won.containsKey(g) ? won.get(g) : 0;
                g.stack += w;
                boolean shown = !g.folded && live.size() > 1;
                frame.s(g.name).l(w).l(purse(g.name)).l(g.stack).y(shown ? g.cards : new byte[0])
                        .i(shown ? (int) (score.get(g) >> 20) : 0);
            }
            toAll(4213, frame);
            hand = null;
            for (Gambler g : seats) {
                g.ready = false;
            }
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (server) {
                        try {
                            sync();
                        } catch (IOException e) {
                        }
                    }
                }
            }, pause);
        }

        /** After a showdown: the table as it is (4212), a top-up asked of those without chips (4214). */
        void sync() throws IOException {
            if (hand != null) {
                return;
            }
            Frame frame = new Frame().s(id).i(seats.size());
            for (Gambler g : seats) {
                frame.s(g.name).l(purse(g.name)).i(g.seat).l(g.stack).z(g.ready).i(AVATAR).i(0);
            }
            toAll(4212, frame);
            for (Gambler g : seats) {
                if (g.stack == 0) {
                    g.client.send(4214, 42, new Frame().s(g.name).l(purse(g.name)).l(purse(g.name))
                            .s("Out of chips: bring " + min + " to " + max + ".").i(SECONDS));
                }
            }
        }

        void leave(Gambler g) throws IOException {
            if (hand != null && hand.contains(g) && !g.folded) {
                g.folded = true;
                advance(g, 2, 0);
            }
            toAll(4207, new Frame().s(id).s(g.name).z(true).z(false).z(false));
            seats.remove(g);
            pay(g.name, g.stack);
            g.stack = 0;
        }
    }

    /**
     * The value of the best five of seven cards: category (1 high card ... 9 straight flush) in
     * bits 20 and up, then the deciding ranks (2 to 14), four bits each.
     */
    static long best(List<Integer> cards) {
        if (cards.size() != 7) {
            return five(cards);
        }
        long best = 0;
        for (int a = 0; a < 7; a++) {
            for (int b = a + 1; b < 7; b++) {
                List<Integer> five = new ArrayList<Integer>(cards);
                five.remove(b);
                five.remove(a);
                best = Math.max(best, five(five));
            }
        }
        return best;
    }

    static long five(List<Integer> cards) {
        int[] count = new int[15];
        boolean flush = true;
        for (int card : cards) {
            int rank = card >> 2;
            count[rank == 15 ? 2 : rank]++;
            flush &= (card & 3) == (cards.get(0) & 3);
        }
        int straight = 0;
        for (int top = 14; top >= 5 && straight == 0 && cards.size() == 5; top--) {
            boolean run = true;
            for (int r = top; r > top - 5; r--) {
                run &= count[r == 1 ? 14 : r] == 1;
            }
            straight = run ? top : 0;
        }
        long order = 0;
        int[] groups = new int[5];
        for (int size = 4; size >= 1; size--) {
            for (int r = 14; r >= 2; r--) {
                if (count[r] == size) {
                    order = order << 4 | r;
                    groups[size]++;
                }
            }
        }
        flush &= cards.size() == 5;
        int category = straight > 0 && flush ? 9 : groups[4] > 0 ? 8 : groups[3] > 0 && groups[2] > 0 ? 7
                : flush ? 6 : straight > 0 ? 5 : groups[3] > 0 ? 4 : groups[2] > 1 ? 3 : groups[2] > 0 ? 2 : 1;
        return (long) category << 20 | (straight > 0 ? straight : order);
    }

    // ------------------------------------------------------------------ the 5-seat dealer table (35)

    static final class Punter {
        Client client;
        final String name;
        final int seat;
        boolean ready;

        Punter(Client client, String name, int seat) {
            this.client = client;
            this.name = name;
            this.seat = seat;
        }
    }

    final class Dealer {
        final String id;
        long bet;
        final List<Punter> seats = new ArrayList<Punter>();
        String host;
        boolean dealt;

        Dealer(String id, long bet) {
            this.id = id;
            this.bet = bet;
        }

        void toAll(int code, Frame frame) {
            for (Punter p : seats) {
                p.client.send(code, 35, frame);
            }
        }

        Punter find(String name) {
            for (Punter p : seats) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        void handle(Client client, String me, int code, DataInputStream in) throws IOException {
            for (Punter p : new ArrayList<Punter>(seats)) {
                if (gone(p.client)) {
                    leave(p);
                }
            }
            Punter p = find(me);
            if (code == 402) {
                join(client, me, p);
                return;
            }
            if (p == null) {
                return;
            }
            switch (code) {
                case 403:
                case 404:
                    p.ready = code == 403;
                    toAll(code, new Frame().s(id).s(me));
                    return;
                case 407: {
                    long amount = in.readLong();
                    if (me.equals(host) && !dealt && amount > 0 && amount <= purse(me)) {
                        bet = amount;
                        for (Punter other : seats) {
                            other.ready = false;
                        }
                        toAll(407, new Frame().s(id).l(bet));
                    }
                    return;
                }
                case 408:
                    deal(client, me);
                    return;
                case 411:
                    toAll(411, new Frame().s(id).s(me).s(in.readUTF()));
                    return;
                case 405:
                    leave(p);
                    sendList(client, 35);
                    return;
            }
        }

        void join(Client client, String me, Punter p) throws IOException {
            if (p == null && seats.size() >= 5) {
                client.send(4210, 35, new Frame().s("The table is full."));
                return;
            }
            if (p == null) {
                int seat = 0;
                while (find(seat) != null) {
                    seat++;
                }
                p = new Punter(client, me, seat);
                seats.add(p);
                host = seats.size() == 1 ? me : host;
                for (Punter other : seats) {
                    if (other != p) {
                        other.client.send(4021, 35, new Frame().s(id).s(me).i(seat).l(purse(me)).i(AVATAR));
                    }
                }
            }
            p.client = client;
            Frame frame = new Frame().s(id).l(bet).s(host).i(seats.size());
            for (Punter other : seats) {
                frame.s(other.name).z(other.ready).i(other.seat).l(purse(other.name)).i(AVATAR);
            }
            client.send(402, 35, frame);
        }

        Punter find(int seat) {
            for (Punter p : seats) {
                if (p.seat == seat) {
                    return p;
                }
            }
            return null;
        }

        /**
         * The host starts: two cards each from a shuffled deck (408). The name sent is the
         * recipient's own: GameRoomScreen.updateButtons gives its draw/stop buttons to that player
         * and takes them from anyone else, which it can do only once they were given.
         */
        void deal(Client client, String me) throws IOException {
            boolean ready = me.equals(host) && !dealt;
            for (Punter p : seats) {
                ready &= p.ready || p.name.equals(host);
            }
            if (!ready) {
                client.send(4210, 35, new Frame().s("Everyone must be ready."));
                return;
            }
            dealt = true;
            List<Integer> deck = deck(random);
            for (Punter p : seats) {
                byte[] cards = {(byte) deck.remove(0).intValue(), (byte) deck.remove(0).intValue()};
                p.client.send(408, 35, new Frame().s(id).y(cards).s(p.name).i(SECONDS));
            }
        }

        void leave(Punter p) {
            seats.remove(p);
            if (p.name.equals(host)) {
                host = seats.isEmpty() ? null : seats.get(0).name;
            }
            dealt &= !seats.isEmpty();
        }
    }
}
