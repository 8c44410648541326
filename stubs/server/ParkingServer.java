// ParkingServer: a stand-in for the parking operator's server (the one that drives the parking gates
// and keeps the users' accounts), for running and testing the app. It is not that server: it only
// answers the requests the app's code makes, from in-memory state seeded from data.xml.
//
// Run (JDK 17, nothing but the JDK):  java stubs/server/ParkingServer.java [dir]
// dir (default stubs/server) holds data.xml, placeholder.png and keystore.p12 (password changeit).
// It listens on 127.0.0.1 port 80 (http) and 443 (https) and answers the same paths on every host
// name, for GET and POST (the app sends its POSTs with the parameters in the query string).
// A request that carries a user's hash over plain http is refused (403): hashes travel only over https.
// start.sh makes the keystore and starts it; stop.sh stops it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Seeds two shared tables from data.xml at startup: parking records and users keyed by their hash.
 * Both listeners then send every request through handle. handle runs answer while holding the
 * class lock, so requests on either port read and change that state one at a time. answer picks a
 * builder by path. Most replies are a markers XML list built from string maps, or a short
 * plain-text status. An unknown hash on the gate paths gets an empty list with code 200. gate
 * keeps each user's parking status and start time, and debits transfers from the balance while
 * recording them as negative transactions.
 */
public class ParkingServer {

    // Attributes of each kind of <Marker>, in the order they are answered.
    static final String[] PARKING = {"id", "name", "picture", "open_time", "free_places", "capacity", "address",
            "city", "description", "open_number_1", "open_number_2", "close_number_1", "close_number_2", "price",
            "lat", "lng"};
    static final String[] INFO = {"fname", "lname", "email", "phonenr", "state", "zip", "city", "street", "housenr",
            "birth", "sex"};
    static final String[] STAY = {"street", "city", "date", "time", "price"};
    static final String[] TRANSACTION = {"name", "date", "price"};

    static class User {
        String id;
        Map<String, String> info = new LinkedHashMap<>();
        BigDecimal balans, deposited, transfered, parking;
        List<Map<String, String>> stays = new ArrayList<>();
        List<Map<String, String>> transactions = new ArrayList<>();
        String status = "free"; // free | parked | booked
        String parkingId = "0";
        long startTime = 0;     // unix seconds
    }

    record Reply(int code, String type, byte[] body) {}

    // State, guarded by the class lock.
    static final List<Map<String, String>> parkings = new ArrayList<>();
    static final Map<String, User> users = new HashMap<>();
    static byte[] placeholderPng;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
        load(dir.resolve("data.xml"));
        placeholderPng = Files.readAllBytes(dir.resolve("placeholder.png"));

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", ParkingServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("keystore.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ParkingServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        System.out.println("ParkingServer: " + parkings.size() + " parkings, " + users.size()
                + " users; listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    // ---- seed data ----

    static void load(Path file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file.toFile()).getDocumentElement();
        for (Element p : children(root, "parking")) {
            parkings.add(attributes(p, PARKING));
        }
        for (Element u : children(root, "user")) {
            User user = new User();
            user.id = u.getAttribute("id");
            user.info = attributes(u, INFO);
            user.balans = money(u.getAttribute("balans"));
            user.deposited = money(u.getAttribute("deposited"));
            user.transfered = money(u.getAttribute("transfered"));
            user.parking = money(u.getAttribute("parking"));
            for (Element s : children(u, "stay")) {
                user.stays.add(attributes(s, STAY));
            }
            for (Element t : children(u, "transaction")) {
                user.transactions.add(attributes(t, TRANSACTION));
            }
            users.put(u.getAttribute("hash"), user);
        }
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    static Map<String, String> attributes(Element e, String[] names) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : names) {
            map.put(name, e.getAttribute(name));
        }
        return map;
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s.trim().replace(',', '.')).setScale(2, RoundingMode.HALF_UP);
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            Reply reply;
            if (method.equals("GET") || method.equals("POST")) {
                String path = ex.getRequestURI().getPath();
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (q.containsKey("hash") && !(ex instanceof HttpsExchange)) {
                    reply = text(403, "https required");
                } else {
                    synchronized (ParkingServer.class) {
                        reply = answer(path, q);
                    }
                }
            } else {
                reply = text(405, "method not allowed");
            }
            System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI()
                    + " -> " + reply.code());
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // Tolerant query parsing: empty parts (the app's "&&") are skipped, values are URL-decoded.
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            q.put(decode(key), decode(value));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Reply answer(String path, Map<String, String> q) {
        switch (path) {
            case "/xml_parking_data.php":
                return markers(parkings, PARKING);
            case "/xml_area_parking_data.php":
                return areaParkings(q);
            case "/parkingImages.php":
                return picturePage(q.get("parkingId"));
            case "/loginUser.php":
                return loginUser(q);
            case "/parkingStatus.php":
            case "/openGateEnter.php":
            case "/booking.php":
            case "/openGateLeave.php":
            case "/unBooking.php":
            case "/ttpTransfer.php":
                User user = users.get(q.get("hash"));
                if (user == null) {
                    return markers(List.of(), null);
                }
                return gate(path, user, q);
            default:
                if (path.startsWith("/images/") && path.length() > "/images/".length()) {
                    return new Reply(200, "image/png", placeholderPng);
                }
                return text(404, "not found");
        }
    }

    static Reply areaParkings(Map<String, String> q) {
        double lat, lng, range;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            range = Double.parseDouble(q.get("range"));
        } catch (RuntimeException e) {
            return markers(List.of(), null);
        }
        List<Map<String, String>> near = new ArrayList<>();
        for (Map<String, String> p : parkings) {
            double d = distance(lat, lng, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
            if (d <= range) {
                near.add(p);
            }
        }
        return markers(near, PARKING);
    }

    // Haversine distance in metres.
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Reply picturePage(String parkingId) {
        for (Map<String, String> p : parkings) {
            if (p.get("id").equals(parkingId)) {
                String html = "<html><head><title>" + escape(p.get("name")) + "</title></head><body>"
                        + "<img src=\"/images/" + escape(p.get("picture")) + "\" alt=\"" + escape(p.get("name"))
                        + "\"/></body></html>";
                return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Reply(404, "text/html; charset=UTF-8",
                "<html><body>No such parking</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    static Reply loginUser(Map<String, String> q) {
        User user = users.get(q.get("hash"));
        String req = q.get("req");
        if (req == null) { // registration: longer than 8 characters means registered
            return text(200, user == null ? "0" : "registered:" + user.id);
        }
        if (user == null) {
            return text(403, "unknown user");
        }
        switch (req) {
            case "userBalance":
                Map<String, String> balance = new LinkedHashMap<>();
                balance.put("balans", user.balans.toPlainString());
                balance.put("deposited", user.deposited.toPlainString());
                balance.put("transfered", user.transfered.toPlainString());
                balance.put("parking", user.parking.toPlainString());
                return markers(List.of(balance), null);
            case "userInfo":
                if ("write".equals(q.get("action"))) {
                    for (String name : INFO) {
                        if (q.containsKey(name)) {
                            user.info.put(name, q.get(name));
                        }
                    }
                    return text(200, "OK");
                }
                return markers(List.of(user.info), INFO);
            case "userHistory":
                return markers(user.stays, STAY);
            case "userTransactions":
                return markers(user.transactions, TRANSACTION);
            default:
                return markers(List.of(), null);
        }
    }

    static Reply gate(String path, User user, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000L;
        switch (path) {
            case "/parkingStatus.php":
                Map<String, String> status = new LinkedHashMap<>();
                status.put("parkingStatus", user.status);
                status.put("parkingId", user.parkingId);
                status.put("start_time", Long.toString(user.startTime));
                return markers(List.of(status), null);
            case "/openGateEnter.php":
            case "/booking.php":
                user.status = path.equals("/booking.php") ? "booked" : "parked";
                user.parkingId = q.getOrDefault("p", "0");
                user.startTime = now;
                return text(200, "OK");
            case "/openGateLeave.php":
            case "/unBooking.php":
                user.status = "free";
                user.parkingId = "0";
                user.startTime = 0;
                return text(200, "OK");
            default: // "/ttpTransfer.php"
                BigDecimal amount;
                try {
                    amount = money(q.get("amount"));
                } catch (RuntimeException e) {
                    return text(400, "ERROR");
                }
                if (amount.signum() <= 0 || amount.compareTo(user.balans) > 0) {
                    return text(400, "ERROR");
                }
                user.balans = user.balans.subtract(amount);
                user.transfered = user.transfered.add(amount);
                Map<String, String> t = new LinkedHashMap<>();
                t.put("name", "Transfer to " + q.getOrDefault("receiver_gsm", ""));
                t.put("date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                t.put("price", amount.negate().toPlainString());
                user.transactions.add(t);
                return text(200, "OK");
        }
    }

    // ---- answers ----

    // <markers> with one <Marker/> per record; names == null answers all of each record's attributes.
    static Reply markers(List<Map<String, String>> records, String[] names) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<markers>");
        for (Map<String, String> record : records) {
            xml.append("\n<Marker");
            for (String name : names != null ? List.of(names) : record.keySet()) {
                xml.append(' ').append(name).append("=\"").append(escape(record.getOrDefault(name, ""))).append('"');
            }
            xml.append("/>");
        }
        xml.append(records.isEmpty() ? "</markers>\n" : "\n</markers>\n");
        return new Reply(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c < 0x20 ? ' ' : c);
            }
        }
        return out.toString();
    }
}
