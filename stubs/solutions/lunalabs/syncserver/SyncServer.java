/*
 * Stand-in for the app's sync server, which can't be had here. A small working replacement: it
 * serves the paths the request classes in database/sync call, stores what it is sent in memory,
 * stamps each stored row's srvInsTime from a clock that only rises, and answers each list with the
 * rows of one appuser stamped after lastSync. Run alone: java ... SyncServer <port>.
 */
package solutions.lunalabs.syncserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {
    public static final String BASE = "/version_18";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> expenses = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> payments = new LinkedHashMap<>();
    private final List<Map<String, Object>> rewards = new ArrayList<>();
    private final HttpServer server;
    private long clock;

    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8018).start();
        System.out.println("Sync server listening on " + server.getUrl());
    }

    public SyncServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The host the app's ProjectCostsRequestHandler is pointed at. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public synchronized Map<String, Object> project(String guid) {
        return projects.get(guid);
    }

    public synchronized Map<String, Object> expense(String guid) {
        return expenses.get(guid);
    }

    public synchronized Map<String, Object> payment(String guid) {
        return payments.get(guid);
    }

    public synchronized List<Map<String, Object>> rewards() {
        return new ArrayList<>(rewards);
    }

    /** Stores a row as another install would send it, and returns it stamped. */
    public synchronized Map<String, Object> store(String kind, Map<String, Object> row) {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        row.put("srvInsTime", clock);
        table(kind).put((String) row.get("guid"), row);
        return row;
    }

    private Map<String, Map<String, Object>> table(String kind) {
        switch (kind) {
            case "projects": return projects;
            case "expenses": return expenses;
            case "payments": return payments;
            default: return null;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).replaceAll("^/+|/+$", "").split("/");
        String kind = path[0];
        String arg = path.length > 1 ? path[1] : null;
        String query = exchange.getRequestURI().getQuery();
        long lastSync = query != null && query.startsWith("lastSync=") ? Long.parseLong(query.substring(9)) : 0;
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object answer = null;

        String listed = kind.startsWith("all_") ? kind.substring(4) : kind;
        if ("GET".equals(method) && !listed.equals(kind) && arg != null && table(listed) != null) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : table(listed).values()) {
                if (((Number) row.get("srvInsTime")).longValue() > lastSync && arg.equals(owner(listed, row))) {
                    rows.add(row);
                }
            }
            // projects -> projectDtos, as the list classes name their field
            answer = Map.of(listed.substring(0, listed.length() - 1) + "Dtos", rows);
        } else if ("GET".equals(method) && "project_download".equals(kind)) {
            answer = projects.get(arg);
        } else if ("POST".equals(method) && "reward_ad".equals(kind)) {
            rewards.add(readRow(body));
            answer = Map.of("success", true);
        } else if (("POST".equals(method) || "PUT".equals(method)) && table(kind) != null) {
            answer = store(kind, readRow(body));
        } else if ("DELETE".equals(method) && table(kind) != null) {
            Map<String, Object> removed = table(kind).remove(arg);
            answer = "projects".equals(kind) ? Map.of("projectDtos", removed == null ? List.of() : List.of(removed)) : removed;
        }

        byte[] out = answer == null ? new byte[0] : mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readRow(byte[] body) throws IOException {
        return mapper.readValue(new String(body, StandardCharsets.UTF_8), LinkedHashMap.class);
    }

    /** Projects carry their appuser; expenses belong to it through their project, payments through their expense. */
    private Object owner(String kind, Map<String, Object> row) {
        if ("payments".equals(kind)) {
            row = expenses.get(row.get("expenseGuid"));
            kind = "expenses";
        }
        if (row != null && "expenses".equals(kind)) {
            row = projects.get(row.get("projectGuid"));
        }
        return row == null ? null : row.get("appuser");
    }
}
