/*
 * Stands in for the app's two remote servers, which cannot be reached here:
 *  - the taxi backend behind ResourcesParams.Net.IP (".../carInWorld"): the nearby-taxi and
 *    nearby-promotion POST actions, the welcome folder (wilCome.xml and its image), and the UDP
 *    listener on port 7171 that receives the #CLICKTAXI/#CALLTAXI/#CLICKSALE/#CALLSALE messages;
 *  - the report server behind MapActivity.URL_SUBMIT_SUGG, which takes the feedback form.
 * Answers are computed from the data files in the data folder (taxis.tsv, sales.tsv, welcome/).
 * Everything listens on 127.0.0.1 only. Plain JDK, no other dependencies.
 *
 * Settings (Java system properties):
 *   backend.dir            data folder, default "stubs/backend" (relative to the working dir)
 *   backend.httpPort       taxi backend HTTP port, default 8089 (0 = any free port)
 *   backend.reportPort     report server HTTP port, default 8090 (0 = any free port)
 *   backend.udpPort        UDP port, default 7171 (0 = any free port)
 *   backend.questionsFile  file the reports are appended to, default "target/questions.txt"
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    static final String BASE = "/carInWorld";
    static final String TAXI_PATH = BASE + "/vhcLast/vhcLastAction_nearVhcForPhone.action";
    static final String SALES_PATH = BASE + "/salePro/SalesProAction_loadNearSalesForPhone.action";
    static final String WELCOME_PATH = BASE + "/mobile/welcome/";
    static final String REPORT_PATH = "/synthReports/home/homeAction_questionAddi.action";

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final Path dataDir;
    private final Path questionsFile;
    private final HttpServer http;
    private final HttpServer report;
    private final DatagramSocket udp;
    private final Thread udpThread;
    private final ExecutorService pool;
    private final List<String> udpMessages = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> questions = new CopyOnWriteArrayList<>();

    private BackendServer(Path dataDir, Path questionsFile, int httpPort, int reportPort, int udpPort)
            throws IOException {
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("data folder not found: " + dataDir.toAbsolutePath());
        }
        this.dataDir = dataDir;
        this.questionsFile = questionsFile;
        InetAddress local = InetAddress.getLoopbackAddress();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handleBackend);
        http.setExecutor(pool);
        report = HttpServer.create(new InetSocketAddress(local, reportPort), 0);
        report.createContext("/", this::handleReport);
        report.setExecutor(pool);
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        udpThread = new Thread(this::receiveUdp, "backend-udp");
        udpThread.setDaemon(true);
        http.start();
        report.start();
        udpThread.start();
    }

    /** Starts all three listeners with the settings taken from the system properties. */
    public static BackendServer start() throws IOException {
        return new BackendServer(
                Paths.get(System.getProperty("backend.dir", "stubs/backend")),
                Paths.get(System.getProperty("backend.questionsFile", "target/questions.txt")),
                Integer.getInteger("backend.httpPort", 8089),
                Integer.getInteger("backend.reportPort", 8090),
                Integer.getInteger("backend.udpPort", 7171));
    }

    public void stop() {
        http.stop(0);
        report.stop(0);
        udp.close();
        pool.shutdownNow();
        try {
            udpThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int reportPort() {
        return report.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** Messages received over UDP so far, oldest first. */
    public List<String> udpMessages() {
        return new ArrayList<>(udpMessages);
    }

    /** Reports accepted so far, oldest first; keys question.title, question.content, question.type. */
    public List<Map<String, String>> questions() {
        return new ArrayList<>(questions);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend: app base URL http://127.0.0.1:" + server.httpPort() + BASE);
        System.out.println("backend: report URL   http://127.0.0.1:" + server.reportPort() + REPORT_PATH + "?");
        System.out.println("backend: UDP          127.0.0.1:" + server.udpPort());
        System.out.println("backend: data " + server.dataDir.toAbsolutePath()
                + ", questions " + server.questionsFile.toAbsolutePath());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- taxi backend

    private void handleBackend(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(TAXI_PATH) || path.equals(SALES_PATH)) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain; charset=UTF-8", "POST only");
                    return;
                }
                // The app sends the form URL-encoded, as UTF-8.
                String body = new String(readBody(ex), StandardCharsets.UTF_8);
                Map<String, String> form = parseForm(body, StandardCharsets.UTF_8);
                String file = path.equals(TAXI_PATH) ? "taxis.tsv" : "sales.tsv";
                sendJson(ex, nearby(form, dataDir.resolve(file)));
            } else if (path.startsWith(WELCOME_PATH) && (method.equals("GET") || method.equals("HEAD"))) {
                serveWelcome(ex, path.substring(WELCOME_PATH.length()));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "internal error");
        }
    }

    /** The envelope parseMonitorResult / parseSalesResult read, with the rows within range. */
    private String nearby(Map<String, String> form, Path file) throws IOException {
        double lat, lng, radius;
        try {
            lat = number(form, "lat");
            lng = number(form, "lng");
            radius = number(form, "distance");
        } catch (IllegalArgumentException e) {
            return "{\"flag\":false,\"msg\":" + quote(e.getMessage()) + ",\"code\":1}";
        }
        if (radius < 0) {
            return "{\"flag\":false,\"msg\":\"参数distance不能为负数\",\"code\":1}";
        }
        List<String[]> rows = readTsv(file);
        String[] header = rows.get(0);
        int latCol = column(header, "lat", file);
        int lngCol = column(header, "lng", file);
        List<Object[]> hits = new ArrayList<>(); // {Double distance, String[] row}
        for (String[] row : rows.subList(1, rows.size())) {
            double d = haversineKm(lat, lng, Double.parseDouble(row[latCol]), Double.parseDouble(row[lngCol]));
            if (d <= radius) {
                hits.add(new Object[] {d, row});
            }
        }
        hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        StringBuilder sb = new StringBuilder("{\"flag\":true,\"msg\":\"\",\"code\":0,\"data\":[");
        for (int i = 0; i < hits.size(); i++) {
            String[] row = (String[]) hits.get(i)[1];
            sb.append(i == 0 ? "{" : ",{");
            for (int c = 0; c < header.length; c++) {
                if (!header[c].equals("distance")) {
                    sb.append(quote(header[c])).append(':').append(quote(row[c])).append(',');
                }
            }
            sb.append("\"distance\":").append(String.format(Locale.ROOT, "%.3f", (Double) hits.get(i)[0]));
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    private static double number(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException("参数" + key + "不能为空");
        }
        try {
            double d = Double.parseDouble(v.trim());
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                return d;
            }
        } catch (NumberFormatException ignored) {
            // falls through
        }
        throw new IllegalArgumentException("参数" + key + "不是数字: " + v);
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Header plus data rows; blank lines and lines starting with '#' are skipped. */
    private static List<String[]> readTsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (!rows.isEmpty() && cells.length != rows.get(0).length) {
                throw new IOException(file + ": row has " + cells.length + " cells, header has "
                        + rows.get(0).length + ": " + line);
            }
            rows.add(cells);
        }
        if (rows.isEmpty()) {
            throw new IOException(file + ": no header line");
        }
        return rows;
    }

    private static int column(String[] header, String name, Path file) throws IOException {
        for (int i = 0; i < header.length; i++) {
            if (header[i].equals(name)) {
                return i;
            }
        }
        throw new IOException(file + ": no column " + name);
    }

    /** Files directly in the welcome folder only. */
    private void serveWelcome(HttpExchange ex, String name) throws IOException {
        Path dir = dataDir.resolve("welcome").toAbsolutePath().normalize();
        Path file = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !dir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".xml") ? "application/xml"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- UDP

    private void receiveUdp() {
        byte[] buf = new byte[65537];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
                continue;
            }
            try (DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()))) {
                String msg = in.readUTF();
                udpMessages.add(msg);
                System.out.println("backend UDP from " + packet.getSocketAddress() + ": " + msg);
            } catch (IOException e) {
                System.out.println("backend UDP: unreadable datagram of " + packet.getLength() + " bytes: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- report server

    private void handleReport(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals(REPORT_PATH)) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found");
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain; charset=UTF-8", "POST only");
                return;
            }
            // A GBK-encoded form unless the Content-Type names another charset.
            Charset cs = Charset.forName("GBK");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null) {
                for (String part : ct.split(";")) {
                    String p = part.trim();
                    if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                        cs = Charset.forName(p.substring(8).trim().replace("\"", ""));
                    }
                }
            }
            byte[] raw = readBody(ex);
            Map<String, String> form = parseForm(new String(raw, StandardCharsets.ISO_8859_1), cs);
            String title = form.getOrDefault("question.title", "").trim();
            String content = form.getOrDefault("question.content", "").trim();
            String type = form.getOrDefault("question.type", "").trim();
            if (title.isEmpty()) {
                sendJson(ex, "{\"flag\":false,\"msg\":\"标题不能为空\"}");
                return;
            }
            if (content.isEmpty()) {
                sendJson(ex, "{\"flag\":false,\"msg\":\"内容不能为空\"}");
                return;
            }
            saveQuestion(title, content, type);
            sendJson(ex, "{\"flag\":true,\"msg\":\"提交成功\"}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "internal error");
        }
    }

    private synchronized void saveQuestion(String title, String content, String type) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("question.title", title);
        q.put("question.content", content);
        q.put("question.type", type);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + "\t" + oneLine(type) + "\t" + oneLine(title) + "\t" + oneLine(content);
        Path parent = questionsFile.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (Writer w = Files.newBufferedWriter(questionsFile, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(line + "\n");
        }
        questions.add(Collections.unmodifiableMap(q));
        System.out.println("backend report: " + line);
    }

    private static String oneLine(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
    }

    // ---------------------------------------------------------------- helpers

    /** key=value&amp;..., percent-decoded. */
    private static Map<String, String> parseForm(String body, Charset decodeAs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, decodeAs);
            v = URLDecoder.decode(v, decodeAs);
            form.put(k, v);
        }
        return form;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** A JSON string literal. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
