// Stand-in for the game's web server (PHP scripts on an SQL database), which can't be had here. It
// answers the four scripts the app calls (player_score_post.php, game_score_post.php,
// leaderboard.php, statistic.php) on a loopback port, checks the secret, keeps the uploaded scores
// and matches in memory and computes the leaderboard and the statistics from them.
// Run on its own: java -cp target/classes yatzyserver.GameWebServer [port]
package yatzyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class GameWebServer {

    public static final int PORT = 8765;
    static final String SECRET_NAME = "secret", SECRET = "yatzy-secret", TIE = " and ";
    /** The time spans in the order of the app's timeSpanStrings labels, with their length. */
    static final String[] SPANS = {"day", "week", "month", "year", "all"};
    static final long[] SPAN_DAYS = {1, 7, 30, 365, Long.MAX_VALUE / TimeUnit.DAYS.toMillis(1)};

    static class Score {
        String player;
        int score;
        boolean maxi;
        long time = System.currentTimeMillis();
    }

    static class Match {
        List<String> players = new ArrayList<>();
        String winner;
        int points;
        boolean maxi;
        long time = System.currentTimeMillis();
    }

    final List<Score> scores = new ArrayList<>();
    final List<Match> matches = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new GameWebServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    public GameWebServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/yatzy/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int scoreCount() {
        return scores.size();
    }

    public synchronized int matchCount() {
        return matches.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(query);
        String script = exchange.getRequestURI().getPath().substring("/yatzy/".length());
        String answer;
        synchronized (this) {
            if (!SECRET.equals(params.get(SECRET_NAME))) {
                answer = "{\"success\":0,\"message\":\"wrong secret\"}";
            } else if (script.equals("player_score_post.php")) {
                answer = storeScore(params);
            } else if (script.equals("game_score_post.php")) {
                answer = storeMatch(params);
            } else if (script.equals("leaderboard.php")) {
                answer = leaderboard(params);
            } else if (script.equals("statistic.php")) {
                answer = params.containsKey("popup") ? headToHead(params) : statistics(params);
            } else {
                answer = "{\"success\":0,\"message\":\"no such script\"}";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private String storeScore(Map<String, String> p) {
        Score s = new Score();
        s.player = p.getOrDefault("player", "");
        s.score = number(p.getOrDefault("score", ""));
        s.maxi = Boolean.parseBoolean(p.get("my"));
        if (s.player.isEmpty() || s.score < 0) return "{\"success\":0,\"message\":\"missing player or score\"}";
        scores.add(s);
        return "{\"success\":1}";
    }

    private String storeMatch(Map<String, String> p) {
        Match m = new Match();
        for (String key : new String[]{"p1", "p2", "p3", "p4"}) {
            String name = p.getOrDefault(key, "");
            if (!name.isEmpty()) m.players.add(name);
        }
        m.winner = p.getOrDefault("wi", "");
        m.points = number(p.getOrDefault("po", ""));
        m.maxi = Boolean.parseBoolean(p.get("my"));
        if (m.players.size() < 2) return "{\"success\":0,\"message\":\"too few players\"}";
        matches.add(m);
        return "{\"success\":1}";
    }

    private static int spanIndex(String span) {
        for (int i = 0; i < SPANS.length; i++) if (SPANS[i].equals(span)) return i;
        return SPANS.length - 1;
    }

    private static boolean within(long time, int span) {
        return System.currentTimeMillis() - time <= TimeUnit.DAYS.toMillis(SPAN_DAYS[span]);
    }

    /** [[key, "1" when there is data in that span, ..., "times_def", key]]. */
    private String times(List<Long> stamps) {
        StringBuilder out = new StringBuilder("[[");
        for (int i = 0; i < SPANS.length; i++) {
            int span = i;
            boolean any = stamps.stream().anyMatch(t -> within(t, span));
            out.append(quote(SPANS[i])).append(',').append(quote(any ? "1" : "0")).append(',');
        }
        return out.append("\"times_def\",").append(quote(SPANS[SPANS.length - 1])).append("]]").toString();
    }

    private String leaderboard(Map<String, String> p) {
        int span = spanIndex(p.get("timeSpan"));
        int top = Math.max(0, number(p.getOrDefault("top", "10")));
        int best = Math.max(0, number(p.getOrDefault("best", "20")));
        StringBuilder out = new StringBuilder("{\"success\":1");
        List<Integer> amounts = new ArrayList<>();
        Map<String, String> lists = new LinkedHashMap<>();
        for (boolean maxi : new boolean[]{false, true}) {
            // top: each player's best score of the span
            Map<String, Integer> bestOf = new HashMap<>();
            for (Score s : scores) {
                if (s.maxi == maxi && within(s.time, span)) bestOf.merge(s.player, s.score, Math::max);
            }
            List<Map.Entry<String, Integer>> topList = new ArrayList<>(bestOf.entrySet());
            topList.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            amounts.add(topList.size());
            lists.put((maxi ? "maxiyatzy" : "yatzy") + "TopResult", pairs(topList.stream().limit(top)
                    .map(e -> new Object[]{e.getKey(), e.getValue()}).collect(Collectors.toList())));
        }
        for (boolean maxi : new boolean[]{false, true}) {
            // best: single results ever
            List<Score> bestList = scores.stream().filter(s -> s.maxi == maxi)
                    .sorted(Comparator.comparingInt((Score s) -> s.score).reversed()).collect(Collectors.toList());
            amounts.add(bestList.size());
            lists.put((maxi ? "maxiyatzy" : "yatzy") + "BestResult", pairs(bestList.stream().limit(best)
                    .map(s -> new Object[]{s.player, s.score}).collect(Collectors.toList())));
        }
        out.append(",\"amount\":[[").append(amounts.get(0)).append(',').append(amounts.get(1)).append(',')
                .append(amounts.get(2)).append(',').append(amounts.get(3)).append("]]");
        for (Map.Entry<String, String> list : lists.entrySet()) {
            out.append(',').append(quote(list.getKey())).append(':').append(list.getValue());
        }
        List<Long> stamps = scores.stream().map(s -> s.time).collect(Collectors.toList());
        return out.append(",\"times\":").append(times(stamps)).append('}').toString();
    }

    private static String pairs(List<Object[]> rows) {
        StringBuilder out = new StringBuilder("[[");
        for (Object[] row : rows) {
            if (out.length() > 2) out.append(',');
            out.append(quote(String.valueOf(row[0]))).append(',').append(row[1]);
        }
        return out.append("]]").toString();
    }

    /** A tie is written as the tied names joined, so a draw is a winner text that names the player among others. */
    private static String outcome(Match m, String player) {
        if (m.winner.equals(player)) return "wins";
        if (m.winner.contains(TIE) && List.of(m.winner.split(TIE)).contains(player)) return "draws";
        return "losses";
    }

    private List<Match> matchesOf(String player, int span, boolean maxi) {
        return matches.stream().filter(m -> m.maxi == maxi && within(m.time, span) && m.players.contains(player))
                .collect(Collectors.toList());
    }

    private static String counts(List<Match> games, String player, boolean withLosses) {
        Map<String, Integer> count = new HashMap<>(Map.of("wins", 0, "draws", 0, "losses", 0));
        for (Match m : games) count.merge(outcome(m, player), 1, Integer::sum);
        return "[{\"matches\":" + games.size() + ",\"wins\":" + count.get("wins") + ",\"draws\":" + count.get("draws")
                + (withLosses ? ",\"losses\":" + count.get("losses") : "") + "}]";
    }

    private static String opponents(Map<String, Integer> count, int limit) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(count.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        StringBuilder out = new StringBuilder("[");
        for (Map.Entry<String, Integer> e : list.subList(0, Math.min(limit, list.size()))) {
            if (out.length() > 1) out.append(',');
            out.append(quote(e.getKey())).append(',').append(e.getValue());
        }
        return out.append(']').toString();
    }

    private String statistics(Map<String, String> p) {
        String user = p.getOrDefault("username", "");
        int span = spanIndex(p.get("timeSpan"));
        int limit = Math.max(0, number(p.getOrDefault("statsNr", "3")));
        StringBuilder out = new StringBuilder("{\"success\":1");
        for (boolean maxi : new boolean[]{false, true}) {
            List<Match> games = matchesOf(user, span, maxi);
            Map<String, Integer> played = new HashMap<>(), beaten = new HashMap<>(), lostTo = new HashMap<>();
            for (Match m : games) {
                String result = outcome(m, user);
                for (String other : m.players) {
                    if (other.equals(user)) continue;
                    played.merge(other, 1, Integer::sum);
                    if (result.equals("wins")) beaten.merge(other, 1, Integer::sum);
                }
                if (result.equals("losses")) lostTo.merge(m.winner, 1, Integer::sum);
            }
            String key = maxi ? "maxiyatzy" : "yatzy";
            out.append(',').append(quote(key)).append(':').append(counts(games, user, true));
            out.append(',').append(quote(key + "stat")).append(":[{\"matches\":").append(opponents(played, limit))
                    .append(",\"wins\":").append(opponents(beaten, limit)).append(",\"losses\":")
                    .append(opponents(lostTo, limit)).append("}]");
        }
        List<Long> stamps = matches.stream().filter(m -> m.players.contains(user)).map(m -> m.time).collect(Collectors.toList());
        return out.append(",\"times\":").append(times(stamps)).append('}').toString();
    }

    private String headToHead(Map<String, String> p) {
        String user = p.getOrDefault("username", "");
        String opponent = p.getOrDefault("popup", "");
        int span = spanIndex(p.get("timeSpan"));
        StringBuilder out = new StringBuilder("{\"success\":1");
        for (boolean maxi : new boolean[]{false, true}) {
            List<Match> games = matchesOf(user, span, maxi).stream().filter(m -> m.players.contains(opponent))
                    .collect(Collectors.toList());
            out.append(',').append(quote(maxi ? "maxiyatzy" : "yatzy")).append(':').append(counts(games, user, false));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
