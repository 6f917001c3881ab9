// Stand-in for the game's server: the REST calls of web.UserService (http://ip:port/...) and the two
// websockets ws://ip:port/pairsocket (pairing) and ws://ip:port/chatsocket (the game), all on one
// port. Written from the app's callers (web.UserService, web.socket.Rule*, view.PairingDialogFragment, service.PairingService,
// view.GameBoardActivity, view.controller.GameConnection); it keeps its state in memory and works
// every answer out from the requests. HTTP/1.1 (one request per connection) and the RFC 6455 text
// framing are done here over a plain ServerSocket, so both fit on the one port the app uses.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStandIn {
    /** The bot's user id; it is always offered on the pair socket and answers every move. */
    public static final String BOT_ID = "bot";
    static final int PAGE = 20, START_LIVES = 10, DAILY_GAMES = 3, POINTS_PER_LEVEL = 50;
    static final long TURN_MILLIS = 24L * 60 * 60 * 1000, BOT_DELAY_MILLIS = 600;
    static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final Pattern ID_PATH = Pattern.compile("^/(friends|players|game)/([^/]+)(/games)?$");

    private final int port;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Usr> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> inviteCodes = new HashMap<>();
    private final Map<String, Match> games = new LinkedHashMap<>();
    private final List<Conn> pairing = new ArrayList<>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new LinkedHashSet<Socket>());
    private int nextUserId = 1, nextGameId = 1;
    private ServerSocket serverSocket;
    private ExecutorService pool;
    private ScheduledExecutorService timer;
    private Thread acceptThread;

    public GameServerStandIn(int port) {
        this.port = port;
        Usr bot = new Usr(BOT_ID);
        bot.name = "Bot";
        users.put(BOT_ID, bot);
    }

    public static void main(String[] args) throws Exception {
        GameServerStandIn server = new GameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        server.start();
        System.out.println("Game server stand-in on 127.0.0.1:" + server.port);
        server.acceptThread.join();
    }

    /** Binds the loopback port; connections are served as soon as this returns. */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "gameserver"); t.setDaemon(true); return t; });
        timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "gameserver-timer"); t.setDaemon(true); return t; });
        acceptThread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    sockets.add(s);
                    pool.execute(() -> handle(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "gameserver-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) closeQuietly(s);
            sockets.clear();
        }
        if (pool != null) pool.shutdownNow();
        if (timer != null) timer.shutdownNow();
    }

    static class Usr {
        final String id;
        String name, photo, fcmToken;
        int score, gameCount, available;
        Date actualized;
        final Set<String> friends = new LinkedHashSet<>();

        Usr(String id) {
            this.id = id;
        }
    }

    /** A game; cards hold -1 where there is no card, 0 for a revealed card, else the hidden value. */
    static class Match {
        String id, state = "playing";
        String[] players;
        int turn;
        /** gameserver.startLives, read as each game starts, gives shorter games. */
        final int startLives = Integer.getInteger("gameserver.startLives", START_LIVES);
        int[] lives = {startLives, startLives};
        int[][] cards;
        Conn[] conns = new Conn[2];
        boolean[] again = new boolean[2];
        long lastMove = System.currentTimeMillis();

        int slot(String userId) {
            return players[0].equals(userId) ? 0 : players[1].equals(userId) ? 1 : -1;
        }
    }

    /** One websocket: a pairing client (pairState, partner) or a game client (game, slot). */
    class Conn {
        final Socket socket;
        final OutputStream out;
        final boolean pair;
        Usr user;
        String pairState = "READY";
        Conn partner;
        ScheduledFuture<?> timeout;
        Match game;
        int slot;
        boolean closing;

        Conn(Socket socket, OutputStream out, boolean pair) {
            this.socket = socket;
            this.out = out;
            this.pair = pair;
        }

        void send(JsonObject body) {
            frame(1, gson.toJson(obj("body", body)).getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] data) {
            try {
                ByteArrayOutputStream f = new ByteArrayOutputStream();
                f.write(0x80 | opcode);
                if (data.length < 126) {
                    f.write(data.length);
                } else if (data.length < 65536) {
                    f.write(126);
                    f.write(data.length >> 8);
                    f.write(data.length & 0xFF);
                } else {
                    f.write(127);
                    for (int i = 7; i >= 0; i--) f.write(i >= 4 ? 0 : (data.length >> (8 * i)) & 0xFF);
                }
                f.write(data);
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }

        /** Starts the closing handshake; the socket goes when the client answers or after 2 s. */
        void close() {
            if (closing) return;
            closing = true;
            frame(8, new byte[]{0x03, (byte) 0xE8});
            timer.schedule(() -> closeQuietly(socket), 2, TimeUnit.SECONDS);
        }
    }

    private void handle(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0], target = parts.length > 1 ? parts[1] : "/", path = target, query = "";
            int q = target.indexOf('?');
            if (q >= 0) {
                path = target.substring(0, q);
                query = target.substring(q + 1);
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(s, in, path, headers.get("sec-websocket-key"));
                return;
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            Map<String, String> params = parseForm(query);
            params.putAll(parseForm(new String(readFully(in, length), StandardCharsets.UTF_8)));
            Reply reply;
            synchronized (this) {
                reply = route(method, path, params, headers.get("token"));
            }
            byte[] body = reply.json.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.code + " " + (reply.code < 300 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // a broken client connection ends only that connection
        } finally {
            sockets.remove(s);
            closeQuietly(s);
        }
    }

    private void webSocket(Socket s, InputStream in, String path, String key) throws Exception {
        OutputStream out = s.getOutputStream();
        if (key == null || !(path.equals("/pairsocket") || path.equals("/chatsocket"))) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Conn c = new Conn(s, out, path.equals("/pairsocket"));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                int opcode = b0 & 0x0F;
                long length = b1 & 0x7F;
                if (length == 126) {
                    byte[] l = readFully(in, 2);
                    length = (l[0] & 0xFF) << 8 | (l[1] & 0xFF);
                } else if (length == 127) {
                    length = 0;
                    for (byte b : readFully(in, 8)) length = length << 8 | (b & 0xFF);
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] data = readFully(in, (int) length);
                if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                if (opcode == 8) {
                    if (!c.closing) c.frame(8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
                    break;
                } else if (opcode == 9) {
                    c.frame(10, data);
                } else if (opcode == 0 || opcode == 1) {
                    text.write(data);
                    if ((b0 & 0x80) != 0) {
                        String message = new String(text.toByteArray(), StandardCharsets.UTF_8);
                        text.reset();
                        synchronized (this) {
                            onMessage(c, message);
                        }
                    }
                }
            }
        } finally {
            synchronized (this) {
                onClose(c);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') if (b != '\r') sb.append((char) b);
        return b < 0 && sb.length() == 0 ? null : sb.toString();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(data, read, length - read);
            if (n < 0) throw new EOFException();
            read += n;
        }
        return data;
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            result.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8"),
                    e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
        }
        return result;
    }

    static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static class Reply {
        final int code;
        final String json;

        Reply(int code, String json) { this.code = code; this.json = json; }
    }

    private Reply ok(JsonElement json) {
        return new Reply(200, gson.toJson(json));
    }

    private Reply error(int code, String info) {
        return new Reply(code, gson.toJson(obj("info", info)));
    }

    private Reply route(String method, String path, Map<String, String> p, String token) {
        boolean post = method.equals("POST");
        if (post && path.equals("/register")) {
            String t = p.containsKey("token") ? p.get("token") : token;
            if (t == null || t.isEmpty()) return error(400, "No token");
            return ok(userJson(userFor(t)));
        }
        if (post && path.equals("/updatetoken")) {
            String newToken = p.get("new_token"), oldToken = p.containsKey("old_token") ? p.get("old_token") : token;
            if (newToken == null || newToken.isEmpty()) return error(400, "No new token");
            if (!tokens.containsKey(newToken)) {
                String id = oldToken == null ? null : tokens.remove(oldToken);
                if (id != null) tokens.put(newToken, id);
                else userFor(newToken);
            }
            return ok(obj());
        }
        Usr me = token == null ? null : users.get(tokens.get(token));
        if (me == null) return error(401, "Unknown token");
        switch (method + " " + path) {
            case "POST /me":
                if (p.get("name") != null && !p.get("name").trim().isEmpty()) me.name = p.get("name").trim();
                if (p.containsKey("photo_url")) me.photo = p.get("photo_url");
                return ok(userJson(me));
            case "GET /me":
                return ok(userJson(me));
            case "POST /me/name":
                String refusal = nameRefusal(me, p.get("name"));
                if (refusal != null) return error(403, refusal);
                me.name = p.get("name").trim();
                // fall through to answer the name now held
            case "GET /me/name":
                return ok(obj("name", me.name));
            case "POST /me/limit":
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
                if (me.actualized == null || !day.format(me.actualized).equals(day.format(new Date()))) {
                    me.available += DAILY_GAMES;
                    me.actualized = new Date();
                }
                return ok(limitJson(me));
            case "POST /me/limit/extra":
                me.available++;
                return ok(limitJson(me));
            case "POST /invite":
                String code;
                do {
                    code = Long.toString(100000000L + random.nextInt(900000000), 36).toUpperCase(Locale.ROOT);
                } while (inviteCodes.containsKey(code));
                inviteCodes.put(code, me.id);
                return ok(obj("code", code));
            case "GET /friends":
                return ok(friendsJson(me));
            case "POST /friends":
                Usr friend = users.get(inviteCodes.get(p.get("code")));
                if (friend == null) return error(404, "Invitation code not found");
                if (friend == me) return error(400, "This is your own invitation code");
                if (me.friends.contains(friend.id)) return error(409, friend.name + " is already your friend");
                me.friends.add(friend.id);
                friend.friends.add(me.id);
                return ok(userJson(friend));
            case "GET /players":
                // a page from index start on, or with down the page just before it
                int from = (p.get("start") == null ? 0 : Integer.parseInt(p.get("start"))) - ("true".equals(p.get("down")) ? PAGE : 0);
                List<Usr> ranked = ranked();
                return ok(usersJson(ranked.subList(Math.min(Math.max(from, 0), ranked.size()), Math.min(Math.max(from + PAGE, 0), ranked.size()))));
            case "GET /ranking":
                List<Usr> all = ranked();
                return ok(obj("first_slice", usersJson(all.subList(0, Math.min(PAGE, all.size()))), "user", userJson(me),
                        "pos", all.indexOf(me) + 1));
            case "POST /firebase":
                me.fcmToken = p.get("firebase_token");
                return ok(obj());
        }
        Matcher m = ID_PATH.matcher(path);
        if (!m.matches()) return error(404, "Not found");
        String kind = m.group(1), id = m.group(2);
        boolean gamesOf = m.group(3) != null;
        if (kind.equals("friends") && method.equals("DELETE") && !gamesOf) {
            me.friends.remove(id);
            if (users.containsKey(id)) users.get(id).friends.remove(me.id);
            return ok(friendsJson(me));
        }
        if (kind.equals("players")) {
            Usr player = users.get(id);
            if (player == null) return error(404, "Player not found");
            if (!gamesOf && method.equals("GET")) return ok(userJson(player));
            if (gamesOf && method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (Match g : games.values()) if (g.state.equals("playing") && g.slot(id) >= 0) list.add(gameJson(g));
                return ok(list);
            }
            if (gamesOf && post) {
                if (player == me) return error(400, "You cannot play with yourself");
                me.available = Math.max(0, me.available - 1);
                Match g = newMatch(me, player);
                // a player waiting on the pair socket has its pair now
                for (Conn c : new ArrayList<>(pairing)) {
                    if (c.user != player) continue;
                    dropPairing(c);
                    c.send(obj("game_id", g.id));
                    c.close();
                }
                return ok(gameJson(g));
            }
        }
        if (kind.equals("game") && !gamesOf) {
            Match g = games.get(id);
            if (g == null) return error(404, "Game not found");
            if (method.equals("GET")) return ok(gameJson(g));
            if (method.equals("DELETE")) {
                if (g.slot(me.id) < 0) return error(403, "This is not your game");
                g.state = "cancelled";
                for (Conn c : g.conns) if (c != null) c.send(obj("result", obj("status", "cancel_game")));
                return ok(gameJson(g));
            }
        }
        return error(404, "Not found");
    }

    private Usr userFor(String token) {
        Usr u = users.get(tokens.get(token));
        if (u == null) {
            u = new Usr(String.valueOf(nextUserId++));
            u.name = "Player " + u.id;
            users.put(u.id, u);
            tokens.put(token, u.id);
        }
        return u;
    }

    private String nameRefusal(Usr me, String name) {
        if (name == null || name.trim().isEmpty()) return "The name cannot be empty";
        if (name.trim().length() >= 30) return "The name is too long";
        for (Usr u : users.values()) if (u != me && name.trim().equalsIgnoreCase(u.name)) return "This name is already taken";
        return null;
    }

    /** Players by score, best first (ties by age); a user's index is its place here. */
    private List<Usr> ranked() {
        List<Usr> list = new ArrayList<>(users.values());
        list.remove(users.get(BOT_ID));
        list.sort((a, b) -> a.score != b.score ? b.score - a.score : Integer.parseInt(a.id) - Integer.parseInt(b.id));
        return list;
    }

    private JsonObject userJson(Usr u) {
        return obj("name", u.name, "id", u.id, "score", String.valueOf(u.score), "photo_url", u.photo,
                "game_count", String.valueOf(u.gameCount), "index", String.valueOf(ranked().indexOf(u)),
                "level", String.valueOf(1 + u.score / POINTS_PER_LEVEL), "exp", String.valueOf(u.score % POINTS_PER_LEVEL),
                "exp_end", String.valueOf(POINTS_PER_LEVEL), "available_games", u.available, "date_actualized", date(u.actualized));
    }

    private static String date(Date d) {
        return d == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(d);
    }

    private JsonArray usersJson(List<Usr> list) {
        JsonArray a = new JsonArray();
        for (Usr u : list) a.add(userJson(u));
        return a;
    }

    private JsonArray friendsJson(Usr me) {
        List<Usr> list = new ArrayList<>();
        for (String id : me.friends) list.add(users.get(id));
        return usersJson(list);
    }

    private JsonObject limitJson(Usr u) {
        return obj("player_id", u.id, "available_games", u.available, "date_actualized", date(u.actualized), "unlimited", false);
    }

    private JsonObject gameJson(Match g) {
        return obj("id", g.id, "player1_id", g.players[0], "player2_id", g.players[1],
                "player1_name", users.get(g.players[0]).name, "player2_name", users.get(g.players[1]).name,
                "state", g.state, "turn", g.players[g.turn], "player1_lives", g.lives[0], "player2_lives", g.lives[1],
                "time_left_millis", g.state.equals("playing") ? Math.max(0, g.lastMove + TURN_MILLIS - System.currentTimeMillis()) : 0);
    }

    /** A JSON object from key, value pairs; a null value leaves its key out of the text. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private void onMessage(Conn c, String text) {
        JsonObject body;
        try {
            body = gson.fromJson(text, JsonObject.class).getAsJsonObject("body");
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            c.send(c.pair ? pairError(400, "Bad message") : obj("info", "Bad message"));
        } else if (c.pair) {
            onPairMessage(c, body);
        } else {
            onGameMessage(c, body);
        }
    }

    private void onClose(Conn c) {
        sockets.remove(c.socket);
        closeQuietly(c.socket);
        if (c.pair) dropPairing(c);
        else leaveGame(c);
    }

    private JsonObject pairError(int code, String info) {
        return obj("error", obj("code", code, "info", info));
    }

    private void onPairMessage(Conn c, JsonObject body) {
        if (body.has("token")) {
            Usr u = users.get(tokens.get(body.get("token").getAsString()));
            if (u == null) {
                c.send(pairError(401, "Unknown user"));
                c.close();
                return;
            }
            c.user = u;
            if (!pairing.contains(c)) {
                pairing.add(c);
                // how long it may wait before it gets end_info and is closed, read as each client comes
                c.timeout = timer.schedule(() -> giveUp(c), Long.getLong("gameserver.pairTimeoutMillis", 60000L), TimeUnit.MILLISECONDS);
            }
            sendPlayers();
        } else if (c.user == null || !pairing.contains(c)) {
            c.send(pairError(401, "Send your token first"));
        } else if (body.has("pair")) {
            String id = body.get("pair").getAsString();
            Conn target = null;
            for (Conn o : pairing) if (o.user.id.equals(id) && o.user != c.user && o.pairState.equals("READY")) target = o;
            if (!c.pairState.equals("READY")) {
                c.send(pairError(409, "You are already pairing"));
            } else if (id.equals(BOT_ID)) {
                matchMade(c, null);
            } else if (target == null) {
                c.send(pairError(404, "This player is not ready now"));
            } else {
                c.partner = target;
                target.partner = c;
                c.pairState = "TRYPAIR";
                target.pairState = "PROPOSITION";
                c.send(obj("state", c.pairState));
                target.send(obj("state", target.pairState));
                sendPlayers();
            }
        } else if (body.has("accept") && c.pairState.equals("PROPOSITION")) {
            matchMade(c.partner, c);
        } else if ((body.has("refuse") && c.pairState.equals("PROPOSITION")) || (body.has("cancel") && c.pairState.equals("TRYPAIR"))) {
            Conn other = c.partner;
            backToReady(c);
            backToReady(other);
            sendPlayers();
        } else {
            c.send(pairError(400, "Nothing to do"));
        }
    }

    private void backToReady(Conn c) {
        c.partner = null;
        c.pairState = "READY";
        c.send(obj("state", "READY"));
    }

    /** Every waiting client gets the others (one row a user), the bot, and whom it is pairing with. */
    private void sendPlayers() {
        for (Conn c : pairing) {
            JsonArray players = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            seen.add(c.user.id);
            for (Conn o : pairing) {
                if (!seen.add(o.user.id)) continue;
                players.add(pairingPlayer(o.user, o.pairState.equals("READY")));
            }
            players.add(pairingPlayer(users.get(BOT_ID), true));
            c.send(obj("players_data", obj("pair_player_id", c.partner == null ? "" : c.partner.user.id, "players", players)));
        }
        // game clients hear whether another player is ready to pair now (the bot, always ready, is not counted)
        for (Match g : games.values()) {
            for (Conn gc : g.conns) {
                if (gc == null) continue;
                Conn ready = null;
                for (Conn o : pairing) if (o.user != gc.user && o.pairState.equals("READY")) ready = o;
                gc.send(ready == null ? obj("empty_players", true) : obj("player_ready", obj("pair_player_id", ready.user.id)));
            }
        }
    }

    private JsonObject pairingPlayer(Usr u, boolean active) {
        return obj("id", u.id, "score", u.score, "active", active, "photo", u.photo, "level", 1 + u.score / POINTS_PER_LEVEL,
                "name", u.name, "bot", u.id.equals(BOT_ID));
    }

    /** asker pairs with other (null for the bot): both get the game id and their sockets close. */
    private void matchMade(Conn asker, Conn other) {
        Match g = newMatch(asker.user, other == null ? users.get(BOT_ID) : other.user);
        asker.user.available = Math.max(0, asker.user.available - 1);
        for (Conn c : new Conn[]{asker, other}) {
            if (c == null) continue;
            c.partner = null;
            pairing.remove(c);
            c.timeout.cancel(false);
            c.send(obj("game_id", g.id));
            c.close();
        }
        sendPlayers();
    }

    private void giveUp(Conn c) {
        synchronized (this) {
            if (!pairing.contains(c)) return;
            c.send(obj("end_info", "Nobody to play with now, try again later"));
            dropPairing(c);
            c.close();
        }
    }

    private void dropPairing(Conn c) {
        if (!pairing.remove(c)) return;
        if (c.timeout != null) c.timeout.cancel(false);
        if (c.partner != null) backToReady(c.partner);
        c.partner = null;
        sendPlayers();
    }

    private void onGameMessage(Conn c, JsonObject body) {
        String command = body.has("command") ? body.get("command").getAsString() : "";
        if (command.equals("join_game")) {
            leaveGame(c);
            Match g = body.has("game_id") ? games.get(body.get("game_id").getAsString()) : null;
            Usr u = body.has("token") ? users.get(tokens.get(body.get("token").getAsString())) : null;
            int slot = g == null || u == null ? -1 : g.slot(u.id);
            if (slot < 0 || g.state.equals("cancelled")) {
                c.send(obj("srvret", "unpaired"));
                return;
            }
            if (g.conns[slot] != null) g.conns[slot].game = null;
            c.user = u;
            c.game = g;
            c.slot = slot;
            g.conns[slot] = c;
            c.send(obj("srvret", "paired"));
            sendActive(g, 1 - slot);
        } else if (command.equals("unpair")) {
            leaveGame(c);
            c.send(obj("srvret", "unpaired"));
        } else if (c.game == null) {
            c.send(obj("info", "Join a game first"));
        } else if (command.equals("getallinfo")) {
            Match g = c.game;
            c.send(obj("board", boardJson(g), "turn", turnJson(g, c.slot), "lives", livesJson(g, c.slot),
                    "player_active", activeJson(g, c.slot), "result", g.state.equals("ended") ? resultJson(g, c.slot) : null));
        } else if (body.has("move")) {
            String refusal = null;
            int row = -1;
            int[] columns = new int[0];
            try {
                JsonArray move = body.getAsJsonArray("move");
                columns = new int[move.size()];
                for (int i = 0; i < move.size(); i++) {
                    JsonArray card = move.get(i).getAsJsonArray();
                    if (i > 0 && card.get(0).getAsInt() != row) refusal = "Wrong move! one row at a time";
                    row = card.get(0).getAsInt();
                    columns[i] = card.get(1).getAsInt();
                }
            } catch (RuntimeException e) {
                refusal = "Wrong move!";
            }
            if (refusal == null) refusal = moveRefusal(c.game, c.slot, row, columns);
            if (refusal != null) c.send(obj("info", refusal));
            else makeMove(c.game, c.slot, row, columns);
        } else if (body.has("play_again")) {
            playAgain(c);
        } else {
            c.send(obj("info", "Unknown command"));
        }
    }

    private void leaveGame(Conn c) {
        Match g = c.game;
        c.game = null;
        if (g == null || g.conns[c.slot] != c) return;
        g.conns[c.slot] = null;
        Conn other = g.conns[1 - c.slot];
        if (g.again[1 - c.slot] && other != null) other.send(obj("agree", false));
        g.again[0] = g.again[1] = false;
        sendActive(g, 1 - c.slot);
    }

    private void sendActive(Match g, int slot) {
        if (g.conns[slot] != null) g.conns[slot].send(obj("player_active", activeJson(g, slot)));
    }

    private JsonObject activeJson(Match g, int slot) {
        return obj("opponent", g.players[1 - slot].equals(BOT_ID) || g.conns[1 - slot] != null);
    }

    private JsonObject turnJson(Match g, int slot) {
        boolean playing = g.state.equals("playing");
        return obj("you", playing && g.turn == slot, "opponent", playing && g.turn != slot);
    }

    private JsonObject livesJson(Match g, int slot) {
        return obj("you", g.lives[slot], "opponent", g.lives[1 - slot]);
    }

    private JsonObject resultJson(Match g, int slot) {
        return obj("status", "end_game", "win", g.lives[slot] > g.lives[1 - slot], "live_delta", points(g, slot));
    }

    /** The points a finished game gives: the lives left, none for the one who lost. */
    private static int points(Match g, int slot) {
        return g.lives[slot] > g.lives[1 - slot] ? Math.max(0, g.lives[slot]) : 0;
    }

    private JsonArray boardJson(Match g) {
        JsonArray rows = new JsonArray();
        for (int[] row : g.cards) {
            JsonArray r = new JsonArray();
            for (int v : row) {
                r.add(v < 0 ? JsonNull.INSTANCE : obj("v", v, "b", false));
            }
            rows.add(r);
        }
        return rows;
    }

    /** A 5 by 5 diamond of hidden cards worth 1 to 4. */
    private int[][] newBoard() {
        int[][] cards = new int[5][5];
        for (int r = 0; r < 5; r++) {
            int half = 2 - Math.abs(r - 2);
            for (int col = 0; col < 5; col++) cards[r][col] = Math.abs(col - 2) <= half ? 1 + random.nextInt(4) : -1;
        }
        return cards;
    }

    private Match newMatch(Usr first, Usr second) {
        Match g = new Match();
        g.id = String.valueOf(nextGameId++);
        g.players = new String[]{first.id, second.id};
        g.cards = newBoard();
        games.put(g.id, g);
        botTurn(g);
        return g;
    }

    private static boolean hidden(Match g, int row, int col) {
        return row >= 0 && row < g.cards.length && col >= 0 && col < g.cards[row].length && g.cards[row][col] > 0;
    }

    private static boolean fromEdge(Match g, int row, int col) {
        return col == 0 || col == g.cards[row].length - 1 || !(hidden(g, row, col - 1) && hidden(g, row, col + 1));
    }

    /** The game's rules: your turn, one row, starting at an edge, something hidden, no gap. */
    private String moveRefusal(Match g, int slot, int row, int[] columns) {
        if (!g.state.equals("playing")) return "The game is over";
        if (g.turn != slot) return "It is not your turn!";
        if (columns.length == 0 || row < 0 || row >= g.cards.length) return "Wrong move!";
        for (int col : columns) if (col < 0 || col >= g.cards[row].length) return "Wrong move!";
        if (!fromEdge(g, row, columns[0]) && !fromEdge(g, row, columns[columns.length - 1])) return "Wrong move! Start from an edge";
        boolean any = false;
        for (int col : columns) any |= hidden(g, row, col);
        if (!any) return "Wrong move! Nothing to reveal";
        for (int i = 1; i < columns.length; i++) if (Math.abs(columns[i] - columns[i - 1]) != 1) return "Wrong move! There cannot be a gap";
        return null;
    }

    /**
     * Reveals the cards and passes the turn. When the last hidden card goes, its taker loses its
     * value in lives: both get last_card (before the new board), then a new board or the result.
     */
    private void makeMove(Match g, int slot, int row, int[] columns) {
        int lastColumn = -1;
        for (int i = columns.length - 1; i >= 0 && lastColumn < 0; i--) if (hidden(g, row, columns[i])) lastColumn = columns[i];
        int lastValue = g.cards[row][lastColumn];
        for (int col : columns) if (hidden(g, row, col)) g.cards[row][col] = 0;
        g.turn = 1 - slot;
        g.lastMove = System.currentTimeMillis();
        boolean anyHidden = false;
        for (int[] r : g.cards) for (int v : r) anyHidden |= v > 0;
        if (anyHidden) {
            sendBoard(g);
        } else {
            g.lives[slot] -= lastValue;
            boolean end = g.lives[slot] <= 0;
            if (end) {
                g.state = "ended";
                for (int s = 0; s < 2; s++) {
                    Usr u = users.get(g.players[s]);
                    u.score += points(g, s);
                    u.gameCount++;
                }
            }
            for (int s = 0; s < 2; s++) {
                if (g.conns[s] != null) g.conns[s].send(obj("last_card", obj("last_card_rows", obj("row", row, "column", lastColumn),
                        "lives", livesJson(g, s)), "result", end ? resultJson(g, s) : null));
            }
            if (!end) {
                g.cards = newBoard();
                sendBoard(g);
            }
        }
        botTurn(g);
    }

    private void sendBoard(Match g) {
        for (int s = 0; s < 2; s++) {
            if (g.conns[s] != null) g.conns[s].send(obj("board", boardJson(g), "turn", turnJson(g, s)));
        }
    }

    /** When it is the bot's turn, it takes cards from an edge of a random row a moment later. */
    private void botTurn(Match g) {
        if (!g.state.equals("playing") || !g.players[g.turn].equals(BOT_ID)) return;
        timer.schedule(() -> {
            synchronized (this) {
                if (!g.state.equals("playing") || !g.players[g.turn].equals(BOT_ID)) return;
                List<Integer> rows = new ArrayList<>();
                int total = 0;
                for (int r = 0; r < g.cards.length; r++) {
                    int n = 0;
                    for (int v : g.cards[r]) n += v > 0 ? 1 : 0;
                    if (n > 0) rows.add(r);
                    total += n;
                }
                int row = rows.get(random.nextInt(rows.size())), first = 0;
                while (!hidden(g, row, first)) first++;
                int last = first;
                while (hidden(g, row, last + 1)) last++;
                int run = last - first + 1;
                // leave the opponent the last card when this row holds all that is left
                int take = 1 + random.nextInt(run == total && run > 1 ? run - 1 : run);
                int start = random.nextBoolean() ? first : last - take + 1;
                int[] columns = new int[take];
                for (int i = 0; i < take; i++) columns[i] = start + i;
                makeMove(g, g.turn, row, columns);
            }
        }, BOT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** The asker gets agree; once both want it (the bot always does) both get start_play_again. */
    private void playAgain(Conn c) {
        Match g = c.game;
        int other = 1 - c.slot;
        if (!g.state.equals("ended")) {
            c.send(obj("info", "The game is not over"));
            return;
        }
        boolean bot = g.players[other].equals(BOT_ID);
        if (!bot && g.conns[other] == null) {
            c.send(obj("agree", false));
            return;
        }
        g.again[c.slot] = true;
        c.send(obj("agree", true));
        if (bot || g.again[other]) {
            g.again[0] = g.again[1] = false;
            Match next = newMatch(users.get(g.players[c.slot]), users.get(g.players[other]));
            for (Conn o : g.conns) if (o != null) o.send(obj("start_play_again", obj("game_id", next.id)));
        } else {
            g.conns[other].send(obj("agree", true));
        }
    }

}
