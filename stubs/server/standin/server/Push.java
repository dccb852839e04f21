// Stands in for the app's server: the push socket (one JSON object per line, UTF-8, both ways).
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

/** Accepts push connections, binds them to accounts, and delivers messages or queues them per account. */
final class Push {
    private static final String CLOSE = "\u0000close";
    private final Object lock;
    private final Function<String, Iterable<String>> friendsOf;
    private final ServerSocket server;
    private final Map<String, Conn> conns = new HashMap<>();
    private final Map<String, ArrayDeque<String>> queues = new HashMap<>();
    private final List<Conn> all = new ArrayList<>();
    private long seq = System.currentTimeMillis();

    Push(int port, Object lock, Function<String, Iterable<String>> friendsOf) throws IOException {
        this.lock = lock;
        this.friendsOf = friendsOf;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop, "push-accept");
    }

    int port() { return server.getLocalPort(); }

    boolean online(String account) {
        synchronized (lock) { return conns.containsKey(account); }
    }

    /** Builds one server-to-client message line; null fields are left out. */
    static String message(String mid, String type, String title, String content, String sender, String receiver,
                          String file, String fileType, long timestamp) {
        Map<String, Object> m = new LinkedHashMap<>();
        put(m, "mid", mid); put(m, "type", type); put(m, "title", title); put(m, "content", content);
        put(m, "sender", sender); put(m, "receiver", receiver); put(m, "file", file); put(m, "fileType", fileType);
        m.put("timestamp", timestamp);
        return Json.write(Map.of("message", m));
    }

    private static void put(Map<String, Object> m, String k, String v) { if (v != null) m.put(k, v); }

    String nextId() { synchronized (lock) { return String.valueOf(++seq); } }

    /** Sends a line to the account's connection, or queues it until the account binds. Never blocks on I/O. */
    void deliver(String account, String line) {
        if (account == null) return;
        synchronized (lock) {
            Conn c = conns.get(account);
            if (c != null && !c.closed) c.send(line);
            else queues.computeIfAbsent(account, k -> new ArrayDeque<>()).add(line);
        }
    }

    private void bind(Conn c, String account) {
        synchronized (lock) {
            if (c.account != null && !c.account.equals(account)) conns.remove(c.account, c);
            Conn old = conns.put(account, c);
            c.account = account;
            if (old != null && old != c) {
                old.account = null;
                old.send(message(nextId(), "999", null, null, "system", account, null, null, System.currentTimeMillis()));
                old.send(CLOSE);
            }
            c.send("{\"reply\":{\"key\":\"client_bind\",\"code\":\"200\",\"data\":{}}}");
            ArrayDeque<String> q = queues.remove(account);
            if (q != null) q.forEach(c::send);
            String online = Json.write(Map.of("sourceAccount", account));
            for (String f : friendsOf.apply(account)) {
                Conn fc = conns.get(f);
                if (fc != null && fc != c)
                    fc.send(message(nextId(), "901", null, online, "system", f, null, null, System.currentTimeMillis()));
            }
        }
    }

    private void drop(Conn c) {
        synchronized (lock) {
            if (c.account != null) conns.remove(c.account, c);
            all.remove(c);
            c.closed = true;
        }
        c.out.add(CLOSE);
        try { c.socket.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                synchronized (lock) { all.add(c); }
                daemon(() -> readLoop(c), "push-read");
                daemon(() -> writeLoop(c), "push-write");
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void readLoop(Conn c) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank()) continue;
                try {
                    Map<String, Object> req = Json.parseObject(line);
                    if (!"client_bind".equals(req.get("key")) || !(req.get("data") instanceof Map<?, ?> d)) continue;
                    Object acc = d.get("account");
                    if (acc != null && !acc.toString().isEmpty()) bind(c, acc.toString());
                } catch (RuntimeException ignored) { } // not JSON: ignore the line
            }
        } catch (IOException ignored) {
        } finally { drop(c); }
    }

    private void writeLoop(Conn c) {
        try {
            OutputStream o = c.socket.getOutputStream();
            while (true) {
                String line = c.out.take();
                if (line == CLOSE) break;
                o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
        } catch (IOException | InterruptedException ignored) {
        } finally { drop(c); }
    }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        List<Conn> copy;
        synchronized (lock) { copy = new ArrayList<>(all); }
        copy.forEach(this::drop);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static final class Conn {
        final Socket socket;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        String account;
        volatile boolean closed;

        Conn(Socket s) { socket = s; }

        void send(String line) { if (!closed) out.add(line); }
    }
}
