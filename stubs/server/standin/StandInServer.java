// Stand-in for the news API, the newspaper issues feed, its PDF files and images, and the push registration server: serves them on 127.0.0.1 from data/stand-in.txt beside it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/** Run from the repository root: java stubs/server/standin/StandInServer.java [port] (default 8089). */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final int PAGE_SIZE = 6;
    public static final Path DEFAULT_DATA = Path.of("stubs", "server", "data", "stand-in.txt");

    record Section(int id, int parentId, String name) {}
    record Article(String id, int categoryId, String date, String author, String title, String contents) {}
    record Issue(String guid, String date, String pdf, String title) {}

    private final List<Section> sections = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private final List<Issue> issues = new ArrayList<>();
    private final Set<String> registrations = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(int port, Path data) throws IOException {
        load(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static StandInServer start(int port, Path data) throws IOException {
        return new StandInServer(port, data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The push registration ids registered now (a live, read-only view). */
    public Set<String> registrations() {
        return Collections.unmodifiableSet(registrations);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = start(port);
        System.out.println("Stand-in server on " + s.url());
    }

    // ---- data file: tab-separated lines, record type first; '#' lines and blank lines skipped ----

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            switch (f[0]) {
                case "section" -> sections.add(new Section(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
                case "article" -> articles.add(new Article(f[1], Integer.parseInt(f[2]), f[3], f[4], f[5], f[6]));
                case "issue" -> issues.add(new Issue(f[1], f[2], f[3], f[4]));
                default -> throw new IOException("Unknown record in " + data + ": " + line);
            }
        }
    }

    private String sectionName(int id) {
        for (Section s : sections) if (s.id() == id) return s.name();
        return "";
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/cmsapi/articles.php")) {
                articlesList(ex, q);
            } else if (path.equals("/cmsapi/categories.php")) {
                categories(ex, q);
            } else if (path.startsWith("/feedaccess/") && path.endsWith("/check/pdf")) {
                send(ex, 200, "application/rss+xml; charset=UTF-8", feed().getBytes(StandardCharsets.UTF_8), true);
            } else if (path.startsWith("/pdf/") && path.endsWith(".pdf")) {
                pdf(ex, path.substring("/pdf/".length()));
            } else if (path.startsWith("/images/") && path.endsWith(".png") && path.length() > 12) {
                send(ex, 200, "image/png", png(path.substring("/images/".length())), false);
            } else if (path.equals("/gcm/register") || path.equals("/gcm/unregister")) {
                push(ex, q, path.endsWith("/register"));
            } else {
                text(ex, 404, "Not found: " + path);
            }
        } catch (Exception e) {
            text(ex, 500, "Stand-in server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void articlesList(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"list".equals(q.get("action"))) { json(ex, "{\"error\":true,\"message\":\"unsupported action\",\"data\":[]}"); return; }
        String signature = q.getOrDefault("signature", "");
        int category;
        if (signature.startsWith("Category:")) {
            category = parseInt(signature.substring("Category:".length()), -1);
        } else if (q.getOrDefault("type", "").contains("manchette")) {
            category = 1; // the front page
        } else {
            category = -1;
        }
        List<Article> found = new ArrayList<>();
        for (Article a : articles) if (a.categoryId() == category) found.add(a);
        if (q.containsKey("page")) {
            int page = parseInt(q.get("page"), 0);
            int from = (page - 1) * PAGE_SIZE;
            found = page < 1 || from >= found.size()
                    ? List.of() : found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        }
        StringBuilder sb = new StringBuilder("{\"error\":false,\"data\":[");
        for (int i = 0; i < found.size(); i++) {
            Article a = found.get(i);
            if (i > 0) sb.append(',');
            sb.append('{');
            field(sb, "id", a.id()).append(',');
            field(sb, "categoryId", String.valueOf(a.categoryId())).append(',');
            field(sb, "category", sectionName(a.categoryId())).append(',');
            field(sb, "title", a.title()).append(',');
            field(sb, "date", a.date()).append(',');
            field(sb, "author", a.author()).append(',');
            field(sb, "url", "https://www.news-api.example/article/" + a.id()).append(',');
            field(sb, "contents", a.contents()).append(',');
            field(sb, "mainImage_medium", url() + "/images/article-" + a.id() + ".png").append(',');
            field(sb, "objectType", "article");
            sb.append('}');
        }
        json(ex, sb.append("]}").toString());
    }

    private void categories(HttpExchange ex, Map<String, String> q) throws IOException {
        int parent = parseInt(q.get("parentId"), -1);
        int limit = parseInt(q.get("limit"), Integer.MAX_VALUE);
        StringBuilder sb = new StringBuilder("{\"error\":false,\"data\":[");
        int n = 0;
        for (Section s : sections) {
            if (s.parentId() != parent || n >= limit) continue;
            if (n++ > 0) sb.append(',');
            sb.append('{');
            field(sb, "id", String.valueOf(s.id())).append(',');
            field(sb, "name", s.name()).append(',');
            field(sb, "image", url() + "/images/section-" + s.id() + ".png");
            sb.append('}');
        }
        json(ex, sb.append("]}").toString());
    }

    private String feed() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        sb.append("<title>").append(xml("أعداد الجريدة")).append("</title>");
        for (Issue i : issues) {
            String base = i.pdf().substring(0, i.pdf().length() - ".pdf".length());
            sb.append("<item><Guid>").append(xml(i.guid())).append("</Guid>")
              .append("<Date>").append(xml(i.date())).append("</Date>")
              .append("<Url>").append(xml(url() + "/pdf/" + i.pdf())).append("</Url>")
              .append("<Title>").append(xml(i.title())).append("</Title>")
              .append("<Image>").append(xml(url() + "/images/" + base + ".png")).append("</Image></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    private void pdf(HttpExchange ex, String name) throws IOException {
        for (Issue i : issues) {
            if (i.pdf().equals(name)) {
                send(ex, 200, "application/pdf", pdfBytes("Issue " + i.guid() + " - " + i.date()), false);
                return;
            }
        }
        text(ex, 404, "No such issue file: " + name);
    }

    private void push(HttpExchange ex, Map<String, String> q, boolean register) throws IOException {
        Map<String, String> params = new HashMap<>(q);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        String regId = params.get("regId");
        if (regId == null || regId.isEmpty()) {
            text(ex, 400, "Missing regId");
            return;
        }
        if (register) registrations.add(regId); else registrations.remove(regId);
        text(ex, 200, (register ? "Registered " : "Unregistered ") + regId);
    }

    // ---- generated files ----

    /** A one-page PDF 1.4 with one line of Helvetica text and a correct xref table. */
    static byte[] pdfBytes(String line) {
        String safe = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 24 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
          .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 64x48 PNG of one colour derived from the name, so different names give different images. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static StringBuilder field(StringBuilder sb, String key, String value) {
        return sb.append(jsonString(key)).append(':').append(jsonString(value));
    }

    static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), true);
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Sends the body with a Content-Length; gzips it when allowed and the client accepts gzip. */
    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean mayGzip) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (mayGzip && accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(body);
            }
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            // The JDK server sends no Content-Length for HEAD by itself; give the length the GET would have.
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
