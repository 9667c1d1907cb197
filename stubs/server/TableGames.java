/*
 * STAND-IN, part of the stand-in server (ChatServer), not the product's game server: the game lobby
 * and the tables of kinds 39 (4-seat shedding game), 36 (three cards), 45 (rummy), 46 (Lines) and
 * 47 (tile board), in memory. It plays the server's part plainly: lists the tables of one room per
 * game, seats players, deals shuffled cards, relays moves to everyone at the table and sends results
 * computed from what it dealt; it checks no game rule the client doesn't. Hands end when a 39 hand is
 * played out, after the set number of draws at 45, when the 47 round timer runs out, and when the
 * Lines board is full. Settings (system properties, for short test hands): tablegames.cards39 (13),
 * tablegames.draws45 (4), tablegames.seconds47 (60), tablegames.balls46 (5 big balls dealt).
 *
 * Home tiles (kind 2, LevelSelect) open the lobbies: 5009 -> 39, 5018 -> 36, 5019 -> 45, 321 -> 46,
 * 5020 -> 47, 5021 -> 40. The tiles send six codes for eight games, so the setting tablegames.tiles
 * ("code:kind,...", e.g. "5020:42,321:35") maps a code to another game; the lists of 40, 42 and 35
 * come from the service registered for that kind (ClassicGames). Other kind-2 requests go on to the
 * chat service.
 * Codes and fields as MessageDispatcher reads them; see the cases below.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import server.ChatServer.Client;
import server.ChatServer.Frame;

public final class TableGames implements ChatServer.Service {
    static final String ROOM = "Room 1";
    static final long START_MONEY = 10000;
    /** Tile request code -> game kind. */
    static final int[][] TILES = {{5009, 39}, {5018, 36}, {5019, 45}, {321, 46}, {5020, 47}, {5021, 40}};

    final ChatServer server;
    final ChatServer.Service chat;
    final Map<Integer, List<Table>> lobbies = new HashMap<Integer, List<Table>>();
    final Map<String, Long> money = new HashMap<String, Long>();
    final Random random = new Random();
    final Timer timer = new Timer("TableGames", true);
    /** Settings (system properties) a test may shorten: cards dealt to each seat at 39, draws each
     *  player makes at 45 before the hand ends, seconds of a 47 round, big balls on the 46 board. */
    final int cards39 = Integer.getInteger("tablegames.cards39", 13);
    final int draws45 = Integer.getInteger("tablegames.draws45", 4);
    final int seconds47 = Integer.getInteger("tablegames.seconds47", 60);
    final int balls46 = Integer.getInteger("tablegames.balls46", 5);
    final Map<Integer, Integer> tiles = tiles(System.getProperty("tablegames.tiles", ""));

    /** Registers the game kinds and the home tiles (in front of the kind-2 chat service). */
    public static void register(ChatServer server) {
        TableGames games = new TableGames(server, server.services.get(2));
        int[] kinds = {2, 39, 36, 45, 46, 47};
        for (int kind : kinds) {
            server.services.put(kind, games);
        }
    }

    TableGames(ChatServer server, ChatServer.Service chat) {
        this.server = server;
        this.chat = chat;
        int[] kinds = {39, 36, 45, 46, 47};
        for (int kind : kinds) {
            List<Table> tables = new ArrayList<Table>();
            for (int i = 1; i <= 30; i++) {
                tables.add(new Table(kind, String.valueOf(i)));
            }
            lobbies.put(kind, tables);
        }
    }

    /** One table: seated players in seat order, the first is the host. */
    final class Table {
        final int kind;
        final String id;
        long bet = 100;
        final List<Client> seats = new ArrayList<Client>();
        final Map<Client, Boolean> ready = new HashMap<Client, Boolean>();
        boolean playing;
        /** Per player: the hand (card ids), or the 6x6 board (47). */
        final Map<Client, List<Integer>> hands = new HashMap<Client, List<Integer>>();
        final Map<Client, int[]> boards = new HashMap<Client, int[]>();
        final List<Integer> stock = new ArrayList<Integer>();
        final List<Client> shown = new ArrayList<Client>();
        /** 45: draws per player; 46: lines cleared per player. */
        final Map<Client, Integer> draws = new HashMap<Client, Integer>();
        Client turn;
        Client lastPlayer;
        int discard = -1;
        /** 46: the board, cell = 9 * row + col -> ball type (1-7 small, 8-14 big). */
        final byte[] lines = new byte[81];
        TimerTask countdown;

        Table(int kind, String id) {
            this.kind = kind;
            this.id = id;
        }

        String host() {
            return seats.isEmpty() ? "" : seats.get(0).userId();
        }

        void all(int code, Frame frame) {
            for (Client c : seats) {
                c.send(code, kind, frame);
            }
        }

        Client next(Client c) {
            return seats.get((seats.indexOf(c) + 1) % seats.size());
        }

        boolean allReady() {
            for (Client c : seats) {
                if (!Boolean.TRUE.equals(ready.get(c))) {
                    return false;
                }
            }
            return true;
        }

        Frame readyList(Frame frame) throws IOException {
            frame.i(seats.size());
            for (Client c : seats) {
                frame.s(c.userId()).z(Boolean.TRUE.equals(ready.get(c)));
            }
            return frame;
        }

        Frame names(Frame frame) throws IOException {
            frame.i(seats.size());
            for (Client c : seats) {
                frame.s(c.userId());
            }
            return frame;
        }

        /** Shuffled deck of card ids 12..63 (rank id >> 2 from 3 to 15, suit id % 4). */
        List<Integer> deck() {
            List<Integer> deck = new ArrayList<Integer>();
            for (int id = 12; id < 64; id++) {
                deck.add(id);
            }
            Collections.shuffle(deck, random);
            return deck;
        }

        /** Each seat pays the bet to the winner; returns the win (winner) or loss (others). */
        long[] settle(Client winner, List<Client> order) {
            long[] won = new long[order.size()];
            for (int i = 0; i < won.length; i++) {
                Client c = order.get(i);
                won[i] = c == winner ? bet * (order.size() - 1) : -bet;
                money.put(c.userId(), money(c) + won[i]);
            }
            return won;
        }

        void endHand() {
            playing = false;
            ready.clear();
            hands.clear();
            shown.clear();
            draws.clear();
            lastPlayer = null;
            turn = null;
            discard = -1;
            if (countdown != null) {
                countdown.cancel();
                countdown = null;
            }
        }
    }

    long money(Client c) {
        Long m = money.get(c.userId());
        return m == null ? START_MONEY : m.longValue();
    }

    Table table(int kind, String id) {
        for (Table t : lobbies.get(kind)) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The table of this kind the client sits at. */
    Table seat(int kind, Client c) {
        for (Table t : lobbies.get(kind)) {
            if (t.seats.contains(c)) {
                return t;
            }
        }
        return null;
    }

    static byte[] bytes(List<Integer> cards) {
        byte[] b = new byte[cards.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) cards.get(i).intValue();
        }
        return b;
    }

    public void handle(Client client, int code, DataInputStream in) throws IOException {
        prune();
        Integer tile = tiles.get(code);
        if (tile != null && client.user != null) {
            lobbyFor(client, tile.intValue());
            return;
        }
        switch (code) {
            // ---- lobby: list, create, join ----
            case 3402: case 3602: case 4502: case 4601: case 4701:
                list(client, kindOf(code));
                return;
            case 302:
                in.readInt();
                list(client, 39);
                return;
            case 314: case 3612: case 4504: case 4703:
                create(client, kindOf(code));
                return;
            case 3403: case 3603: case 4503: case 4602: case 4702:
                join(client, table(kindOf(code), in.readUTF()), kindOf(code));
                return;
            // ---- ready / start ----
            case 3405: case 3604: case 4505: case 4704: case 4604:
                ready(client, seat(kindOf(code), client), code);
                return;
            case 3406:
                deal39(client, seat(39, client));
                return;
            case 3606:
                deal36(client, seat(36, client));
                return;
            // ---- moves ----
            case 3408: case 3407: {
                Table t = seat(39, client);
                in.readUTF();
                in.readUTF();
                byte[] cards = new byte[code == 3408 ? in.readInt() : 0];
                in.readFully(cards);
                play39(client, t, cards);
                return;
            }
            case 3607: {
                Table t = seat(36, client);
                if (t != null && t.playing && !t.shown.contains(client)) {
                    t.shown.add(client);
                    t.all(3607, new Frame().s(t.id).s(client.userId()).z(true).y(bytes(t.hands.get(client))));
                    if (t.shown.size() == t.seats.size()) {
                        result36(t);
                    }
                }
                return;
            }
            case 4507: case 4509: case 4508: case 4511:
                move45(client, seat(45, client), code, in);
                return;
            case 4711:
                move47(client, seat(47, client), in);
                return;
            case 4606:
                in.readUTF();
                move46(client, seat(46, client), in.readInt(), in.readInt());
                return;
            // ---- bet (host), table chat, leave ----
            case 3410: case 3610: case 4514: case 4610: case 4709: {
                Table t = seat(kindOf(code), client);
                in.readUTF();
                if (code == 3410 || code == 3610) {
                    in.readUTF();
                }
                long value = in.readLong();
                if (t == null || t.playing || t.seats.get(0) != client || value <= 0 || value > money(client)) {
                    client.send(code, kindOf(code), code == 3610 ? new Frame().s("").s("").z(false).s("Bet refused")
                            : new Frame().s("").z(false).s("Bet refused"));
                    return;
                }
                t.bet = value;
                t.all(code, code == 3610 ? new Frame().s(t.id).s("").z(true).l(value) : new Frame().s(t.id).z(true).s("").l(value));
                return;
            }
            case 3411: case 3611: case 4515: case 4710: case 4611: {
                Table t = seat(kindOf(code), client);
                in.readUTF();
                if (code == 3411 || code == 3611) {
                    in.readUTF();
                }
                if (t != null) {
                    t.all(code, new Frame().s(t.id).s(client.userId()).s(in.readUTF()));
                }
                return;
            }
            case 3409: case 3608: case 4512: case 4707: case 4608:
                leave(client, seat(kindOf(code), client));
                return;
            default:
                // the other kind-2 requests belong to the chat service
                if (chat != null) {
                    chat.handle(client, code, in);
                }
        }
    }

    static int kindOf(int code) {
        if (code == 314 || code / 100 == 34) {
            return 39;
        }
        if (code / 100 == 36) {
            return 36;
        }
        return code / 100;
    }

    /** Seats of clients that went away or logged out are freed; a hand they were in ends. */
    void prune() {
        for (List<Table> tables : lobbies.values()) {
            for (Table t : tables) {
                for (Client c : new ArrayList<Client>(t.seats)) {
                    if (c.socket.isClosed() || c.user == null) {
                        t.seats.remove(c);
                        t.ready.remove(c);
                        if (t.playing) {
                            t.endHand();
                        }
                    }
                }
            }
        }
    }

    /** The tile map: TILES, then the pairs of the setting ("code:kind,..."). */
    static Map<Integer, Integer> tiles(String setting) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int[] tile : TILES) {
            map.put(tile[0], tile[1]);
        }
        for (String pair : setting.split(",")) {
            String[] codeKind = pair.split(":");
            if (codeKind.length == 2) {
                map.put(Integer.valueOf(codeKind[0].trim()), Integer.valueOf(codeKind[1].trim()));
            }
        }
        return map;
    }

    void lobbyFor(Client client, int kind) throws IOException {
        if (lobbies.containsKey(kind)) {
            list(client, kind);
        } else if (server.services.get(kind) instanceof ClassicGames) {
            ((ClassicGames) server.services.get(kind)).sendList(client, kind);
        }
    }

    void list(Client client, int kind) throws IOException {
        List<Table> tables = lobbies.get(kind);
        Frame f = new Frame().s(ROOM);
        if (kind == 39) {
            f.i(0);
        }
        f.i(tables.size());
        for (Table t : tables) {
            f.s(t.id);
            if (kind == 39) {
                f.b(0).l(t.bet).i(t.seats.size());
            } else if (kind == 36) {
                f.i(t.seats.size()).l(t.bet).z(t.playing);
            } else {
                f.i(t.seats.size()).l(t.bet).i(t.playing ? 1 : 0);
            }
        }
        int code = kind == 39 ? 3402 : kind == 36 ? 3602 : kind == 45 ? 4502 : kind == 46 ? 4601 : 4701;
        client.send(code, kind, f);
    }

    void create(Client client, int kind) throws IOException {
        if (seat(kind, client) != null) {
            return;
        }
        List<Table> tables = lobbies.get(kind);
        Table t = new Table(kind, String.valueOf(Integer.parseInt(tables.get(tables.size() - 1).id) + 1));
        tables.add(t);
        if (kind == 47) {
            client.send(4703, 47, new Frame().s(t.id));
        }
        join(client, t, kind);
    }

    void join(Client client, Table t, int kind) throws IOException {
        int code = kind == 39 ? 3403 : kind == 36 ? 3603 : kind == 45 ? 4503 : kind == 46 ? 4602 : 4702;
        String refused = t == null ? "No such table" : t.playing ? "The game has started"
                : t.seats.size() >= 4 ? "The table is full" : money(client) < t.bet ? "Not enough money"
                : seat(kind, client) != null && !t.seats.contains(client) ? "You are at another table" : null;
        if (refused != null) {
            Frame f = new Frame().s(t == null ? "" : t.id);
            if (kind == 36) {
                f.s("");
            }
            client.send(code, kind, f.z(false).s(refused));
            return;
        }
        if (!t.seats.contains(client)) {
            t.seats.add(client);
        }
        Frame f = new Frame().s(t.id);
        if (kind == 39) {
            f.z(true).s("").s(t.host()).l(t.bet).i(t.seats.size());
            for (Client c : t.seats) {
                f.s(c.userId()).z(Boolean.TRUE.equals(t.ready.get(c))).l(money(c)).i(-1);
            }
        } else if (kind == 36) {
            f.s("").z(true).s("").l(t.bet).i(t.seats.size());
            for (Client c : t.seats) {
                f.s(c.userId()).l(money(c)).z(Boolean.TRUE.equals(t.ready.get(c))).i(-1);
            }
        } else {
            f.z(true).l(t.bet).i(t.seats.size());
            for (Client c : t.seats) {
                f.s(c.userId()).z(Boolean.TRUE.equals(t.ready.get(c))).l(money(c)).i(-1).i(kind == 46 ? 30 : 1);
            }
        }
        t.all(code, f);
    }

    void ready(Client client, Table t, int code) throws IOException {
        if (t == null || t.playing) {
            return;
        }
        t.ready.put(client, Boolean.TRUE);
        Frame f = new Frame().s(t.id);
        if (t.kind == 36) {
            f.s("");
        }
        t.all(code, t.readyList(f.z(true)));
        if (t.allReady() && t.seats.size() >= (t.kind == 46 ? 1 : 2)) {
            if (t.kind == 45) {
                deal45(t);
            } else if (t.kind == 47) {
                deal47(t);
            } else if (t.kind == 46) {
                deal46(t);
            }
        }
    }

    void leave(Client client, Table t) throws IOException {
        if (t == null) {
            return;
        }
        String name = client.userId();
        if (t.playing) {
            t.endHand();
        }
        Frame f;
        if (t.kind == 39) {
            List<Client> rest = new ArrayList<Client>(t.seats);
            rest.remove(client);
            f = new Frame().s(t.id).z(true).s(name).z(false).s(rest.isEmpty() ? "" : rest.get(0).userId()).i(rest.size());
            for (Client c : rest) {
                f.s(c.userId());
            }
            t.all(3409, f);
        } else if (t.kind == 36) {
            List<Client> rest = new ArrayList<Client>(t.seats);
            rest.remove(client);
            f = new Frame().s(t.id).s(name).z(true).z(false).s("").i(rest.size());
            for (Client c : rest) {
                f.s(c.userId());
            }
            t.all(3608, f);
        } else if (t.kind == 45) {
            t.all(4512, new Frame().s(t.id).z(true).s(name).z(false));
        } else if (t.kind == 47) {
            t.all(4707, new Frame().s(t.id).s(name));
        }
        t.seats.remove(client);
        t.ready.remove(client);
        if (t.kind == 46 && !t.seats.isEmpty()) {
            t.all(4604, t.readyList(new Frame().s(t.id).z(true)));
        }
    }

    // ---------------------------------------------------------------- 39: 4-seat shedding game

    void deal39(Client client, Table t) throws IOException {
        if (t == null || t.seats.get(0) != client || t.playing) {
            return;
        }
        if (t.seats.size() < 2) {
            client.send(3406, 39, new Frame().s(t.id).z(false).s("Wait for a second player"));
            return;
        }
        List<Integer> deck = t.deck();
        t.playing = true;
        Client first = null;
        for (int i = 0; i < t.seats.size(); i++) {
            List<Integer> hand = new ArrayList<Integer>(deck.subList(i * cards39, i * cards39 + cards39));
            Collections.sort(hand);
            t.hands.put(t.seats.get(i), hand);
            if (first == null || hand.get(0) < t.hands.get(first).get(0)) {
                first = t.seats.get(i); // the lowest card leads
            }
        }
        t.turn = first;
        for (Client c : t.seats) {
            c.send(3406, 39, new Frame().s(t.id).z(true).s("").y(bytes(t.hands.get(c))).s(first.userId()).z(true).l(0));
        }
    }

    /** A play (cards) or, with none, a pass. */
    void play39(Client client, Table t, byte[] cards) throws IOException {
        if (t == null || !t.playing || t.turn != client) {
            return;
        }
        List<Integer> hand = t.hands.get(client);
        Client next = t.next(client);
        if (cards.length == 0) {
            boolean newRound = next == t.lastPlayer;
            if (newRound) {
                t.lastPlayer = null;
            }
            t.turn = next;
            t.all(3409, new Frame().s(t.id).z(true).s(client.userId()).z(true).s(next.userId()).z(newRound)
                    .y(new byte[0]).z(false));
            return;
        }
        for (byte card : cards) {
            hand.remove(Integer.valueOf(card));
        }
        t.lastPlayer = client;
        t.turn = next;
        if (!hand.isEmpty()) {
            t.all(3408, new Frame().s(t.id).z(true).s(client.userId()).i(cards.length).y(cards).s(next.userId())
                    .z(false).z(false));
            return;
        }
        // out of cards: the hand is over; the others rank by cards left
        List<Client> order = new ArrayList<Client>(t.seats);
        final Map<Client, List<Integer>> hands = t.hands;
        Collections.sort(order, (a, b) -> hands.get(a).size() - hands.get(b).size());
        long[] won = t.settle(client, order);
        Frame f = new Frame().s(t.id).s(client.userId()).i(cards.length).y(cards).i(0).s(t.host()).i(order.size());
        for (int i = 0; i < order.size(); i++) {
            Client c = order.get(i);
            f.s(c.userId()).i(i + 1).l(won[i]).l(money(c)).y(bytes(hands.get(c))).z(false);
        }
        t.endHand();
        t.all(34081, f);
    }

    // ---------------------------------------------------------------- 36: three cards

    void deal36(Client client, Table t) throws IOException {
        if (t == null || t.seats.get(0) != client || t.playing) {
            return;
        }
        if (t.seats.size() < 2) {
            client.send(3606, 36, new Frame().s(t.id).s("").z(false).s("Wait for a second player"));
            return;
        }
        List<Integer> deck = t.deck();
        t.playing = true;
        Frame f = new Frame().s(t.id).s("").z(true).l(t.bet).i(t.seats.size());
        for (int i = 0; i < t.seats.size(); i++) {
            Client c = t.seats.get(i);
            t.hands.put(c, new ArrayList<Integer>(deck.subList(i * 3, i * 3 + 3)));
            f.s(c.userId()).y(bytes(t.hands.get(c)));
        }
        t.all(3606, f);
    }

    /** Points of three cards: A = 1, 2-9 face value, 10 and pictures 0; the last digit counts. */
    static int points36(List<Integer> hand) {
        int sum = 0;
        for (int id : hand) {
            int rank = id >> 2;
            sum += rank == 14 ? 1 : rank == 15 ? 2 : rank <= 9 ? rank : 0;
        }
        return sum % 10;
    }

    void result36(Table t) throws IOException {
        Client winner = t.seats.get(0);
        for (Client c : t.seats) {
            if (points36(t.hands.get(c)) > points36(t.hands.get(winner))) {
                winner = c;
            }
        }
        long[] won = t.settle(winner, t.seats);
        Frame f = new Frame().s(t.id).s("").i(t.seats.size());
        for (int i = 0; i < t.seats.size(); i++) {
            Client c = t.seats.get(i);
            f.s(c.userId()).y(bytes(t.hands.get(c))).i(points36(t.hands.get(c))).i(0).l(won[i]).l(money(c));
        }
        t.endHand();
        t.all(3609, f);
    }

    // ---------------------------------------------------------------- 45: rummy

    void deal45(Table t) throws IOException {
        List<Integer> deck = t.deck();
        t.playing = true;
        Frame names = t.names(new Frame().s(t.id).z(true));
        for (int i = 0; i < t.seats.size(); i++) {
            Client c = t.seats.get(i);
            List<Integer> hand = new ArrayList<Integer>(deck.subList(0, i == 0 ? 10 : 9));
            deck.subList(0, hand.size()).clear();
            Collections.sort(hand);
            t.hands.put(c, hand);
        }
        t.stock.clear();
        t.stock.addAll(deck);
        t.turn = t.seats.get(0);
        for (Client c : t.seats) {
            Frame f = new Frame();
            f.out.write(names.bytes.toByteArray());
            c.send(4506, 45, f.y(bytes(t.hands.get(c))).s(t.turn.userId()).i(30000));
        }
    }

    /** Whether the card makes a set (two of its rank) or a run (two neighbours of its suit) with hand. */
    static boolean fits(List<Integer> hand, int card) {
        int same = 0;
        for (int id : hand) {
            same += id >> 2 == card >> 2 ? 1 : 0;
        }
        boolean down = hand.contains(card - 4), up = hand.contains(card + 4);
        return same >= 2 || down && up || down && hand.contains(card - 8) || up && hand.contains(card + 8);
    }

    void move45(Client client, Table t, int code, DataInputStream in) throws IOException {
        in.readUTF();
        if (t == null || !t.playing || t.turn != client) {
            return;
        }
        List<Integer> hand = t.hands.get(client);
        if (code == 4507) {
            int card = in.readInt();
            if (!hand.remove(Integer.valueOf(card))) {
                return;
            }
            Client next = t.next(client);
            Integer drawn = t.draws.get(next);
            if (drawn != null && drawn.intValue() >= draws45 || t.stock.isEmpty()) {
                t.all(4507, new Frame().s(t.id).z(true).s(client.userId()).b(card).s("").z(false));
                result45(t);
                return;
            }
            t.discard = card;
            t.turn = next;
            t.all(4507, new Frame().s(t.id).z(true).s(client.userId()).b(card).s(next.userId())
                    .z(fits(t.hands.get(next), card)));
        } else if (code == 4509) {
            if (t.stock.isEmpty()) {
                return;
            }
            int card = t.stock.remove(0);
            hand.add(card);
            t.draws.put(client, t.draws.containsKey(client) ? t.draws.get(client) + 1 : 1);
            t.discard = -1;
            for (Client c : t.seats) {
                c.send(4509, 45, c == client ? new Frame().z(true).s(t.id).z(true).z(false).b(card).i(0)
                        : new Frame().z(true).s(t.id).z(false).s(client.userId()));
            }
        } else if (code == 4508) {
            if (t.discard < 0) {
                return;
            }
            Client loser = t.seats.get((t.seats.indexOf(client) + t.seats.size() - 1) % t.seats.size());
            int card = t.discard;
            t.discard = -1;
            hand.add(card);
            Collections.sort(hand);
            t.draws.put(client, t.draws.containsKey(client) ? t.draws.get(client) + 1 : 1);
            money.put(client.userId(), money(client) + t.bet);
            money.put(loser.userId(), money(loser) - t.bet);
            for (Client c : t.seats) {
                Frame f = new Frame().z(true).s(t.id).s(client.userId()).s(loser.userId()).b(card).s(String.valueOf(t.bet))
                        .z(c == client);
                if (c == client) {
                    f.z(false).i(hand.size());
                    for (int id : hand) {
                        f.b(id).z(id == card);
                    }
                }
                c.send(4508, 45, f.z(false));
            }
        } else {
            List<Integer> meld = melds(hand);
            hand.removeAll(meld);
            Frame f = new Frame().z(true).s(t.id).s(client.userId()).i(1).s(client.userId()).i(meld.size());
            for (int id : meld) {
                f.b(id).z(true);
            }
            t.all(4511, f);
        }
    }

    /** The cards of hand in sets of three or more of a rank. */
    static List<Integer> melds(List<Integer> hand) {
        List<Integer> meld = new ArrayList<Integer>();
        for (int id : hand) {
            int same = 0;
            for (int other : hand) {
                same += other >> 2 == id >> 2 ? 1 : 0;
            }
            if (same >= 3) {
                meld.add(id);
            }
        }
        return meld;
    }

    /** The hand is over: fewest points (ranks of the cards out of melds) first. */
    void result45(Table t) throws IOException {
        final Map<Client, Integer> points = new HashMap<Client, Integer>();
        for (Client c : t.seats) {
            int sum = 0;
            List<Integer> hand = new ArrayList<Integer>(t.hands.get(c));
            hand.removeAll(melds(hand));
            for (int id : hand) {
                sum += id >> 2;
            }
            points.put(c, sum);
        }
        List<Client> order = new ArrayList<Client>(t.seats);
        Collections.sort(order, (a, b) -> points.get(a) - points.get(b));
        long[] won = t.settle(order.get(0), order);
        Frame f = new Frame().s(t.id).s("").i(order.size());
        for (int i = 0; i < order.size(); i++) {
            f.s(order.get(i).userId()).i(i == order.size() - 1 && i > 0 ? 4 : i + 1).l(won[i]).l(money(order.get(i)));
        }
        t.endHand();
        t.all(4513, f);
    }

    // ---------------------------------------------------------------- 47: tile board

    void deal47(final Table t) throws IOException {
        t.playing = true;
        int[] board = new int[36];
        for (int i = 0; i < 36; i++) {
            board[i] = random.nextInt(10);
        }
        Frame f = new Frame().s(t.id).i(t.seats.size());
        for (Client c : t.seats) {
            t.boards.put(c, board.clone());
            f.s(c.userId());
            for (int v : board) {
                f.i(v);
            }
        }
        t.all(4705, f.i(seconds47));
        t.countdown = new TimerTask() {
            public void run() {
                synchronized (server) {
                    try {
                        if (t.countdown == this) {
                            result47(t);
                        }
                    } catch (IOException e) {
                    }
                }
            }
        };
        timer.schedule(t.countdown, seconds47 * 1000L);
    }

    /** Score of a board: neighbouring cells (across and down) that hold the same tile. */
    static int score47(int[] board) {
        int score = 0;
        for (int i = 0; i < 36; i++) {
            score += (i % 6 < 5 && board[i] == board[i + 1] ? 1 : 0) + (i < 30 && board[i] == board[i + 6] ? 1 : 0);
        }
        return score;
    }

    void move47(Client client, Table t, DataInputStream in) throws IOException {
        in.readUTF();
        int from = in.readInt() + 6 * in.readInt();
        int to = in.readInt() + 6 * in.readInt();
        if (t == null || !t.playing || from < 0 || from >= 36 || to < 0 || to >= 36) {
            return;
        }
        int[] board = t.boards.get(client);
        int swap = board[from];
        board[from] = board[to];
        board[to] = swap;
        Frame f = new Frame().z(true).s("").i(1).s(client.userId()).s(String.valueOf(score47(board)));
        for (int v : board) {
            f.i(v);
        }
        t.all(4711, f);
    }

    void result47(Table t) throws IOException {
        if (t.seats.isEmpty()) {
            t.endHand();
            return;
        }
        Client winner = t.seats.get(0);
        for (Client c : t.seats) {
            if (score47(t.boards.get(c)) > score47(t.boards.get(winner))) {
                winner = c;
            }
        }
        long[] won = t.settle(winner, t.seats);
        Frame f = new Frame().s(t.id).s("").i(t.seats.size());
        for (int i = 0; i < t.seats.size(); i++) {
            f.s(t.seats.get(i).userId()).l(won[i]).l(money(t.seats.get(i)));
        }
        t.endHand();
        t.all(4708, f);
    }

    // ---------------------------------------------------------------- 46: Lines

    void deal46(Table t) throws IOException {
        t.playing = true;
        java.util.Arrays.fill(t.lines, (byte) 0);
        for (int i = 0; i < balls46; i++) {
            place46(t, 8 + random.nextInt(7));
        }
        for (int i = 0; i < 3; i++) {
            place46(t, 1 + random.nextInt(7));
        }
        t.turn = t.seats.get(0);
        board46(t);
    }

    void place46(Table t, int type) {
        List<Integer> free = new ArrayList<Integer>();
        for (int i = 0; i < 81; i++) {
            if (t.lines[i] == 0) {
                free.add(i);
            }
        }
        if (!free.isEmpty()) {
            t.lines[free.get(random.nextInt(free.size()))] = (byte) type;
        }
    }

    void board46(Table t) throws IOException {
        Frame f = new Frame().s(t.id).z(true).s("");
        int n = 0;
        for (byte type : t.lines) {
            n += type != 0 ? 1 : 0;
        }
        f.i(n);
        for (int i = 0; i < 81; i++) {
            if (t.lines[i] != 0) {
                f.b(t.lines[i]).b(i);
            }
        }
        t.all(4605, f.i(t.seats.indexOf(t.turn)));
    }

    /** The ball moves (the client found the path); five or more in a line go, else the small balls grow. */
    void move46(Client client, Table t, int from, int to) throws IOException {
        if (t == null || !t.playing || from < 0 || from >= 81 || to < 0 || to >= 81 || t.lines[from] < 8 || t.lines[to] >= 8) {
            return;
        }
        t.lines[to] = t.lines[from];
        t.lines[from] = 0;
        if (clear46(t, to)) {
            t.draws.put(client, lines46(t, client) + 1);
        } else {
            for (int i = 0; i < 81; i++) {
                if (t.lines[i] > 0 && t.lines[i] < 8) {
                    t.lines[i] += 7;
                    clear46(t, i);
                }
            }
            for (int i = 0; i < 3; i++) {
                place46(t, 1 + random.nextInt(7));
            }
        }
        t.turn = t.next(client);
        board46(t);
        for (byte type : t.lines) {
            if (type == 0) {
                return;
            }
        }
        result46(t); // the board is full: the game is over
    }

    static int lines46(Table t, Client c) {
        Integer n = t.draws.get(c);
        return n == null ? 0 : n.intValue();
    }

    /** The most lines cleared wins (4609: table id, "", per player name, lines, win, money). */
    void result46(Table t) throws IOException {
        Client winner = t.seats.get(0);
        for (Client c : t.seats) {
            if (lines46(t, c) > lines46(t, winner)) {
                winner = c;
            }
        }
        long[] won = t.settle(winner, t.seats);
        Frame f = new Frame().s(t.id).s("").i(t.seats.size());
        for (int i = 0; i < t.seats.size(); i++) {
            Client c = t.seats.get(i);
            f.s(c.userId()).i(lines46(t, c)).l(won[i]).l(money(c));
        }
        t.endHand();
        t.all(4609, f);
    }

    /** Removes the lines of five or more balls of the cell's colour through it. */
    boolean clear46(Table t, int cell) {
        int type = t.lines[cell];
        int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        List<Integer> gone = new ArrayList<Integer>();
        for (int[] d : dirs) {
            List<Integer> line = new ArrayList<Integer>();
            line.add(cell);
            for (int sign = -1; sign <= 1; sign += 2) {
                int r = cell / 9 + sign * d[0], c = cell % 9 + sign * d[1];
                while (r >= 0 && r < 9 && c >= 0 && c < 9 && t.lines[r * 9 + c] == type) {
                    line.add(r * 9 + c);
                    r += sign * d[0];
                    c += sign * d[1];
                }
            }
            if (line.size() >= 5) {
                gone.addAll(line);
            }
        }
        for (int i : gone) {
            t.lines[i] = 0;
        }
        return !gone.isEmpty();
    }
}
