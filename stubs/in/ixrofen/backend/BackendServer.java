// Stand-in for the app's backend: the PHP endpoints under the several .example hosts (users,
// rental, events, coupons, bookings, the web pages) and the payment gateway (GetRSA.php, its
// transaction page and ccavResponseHandler.php). A JDK HTTP server over its own seeded data,
// routed on the file name of the request path alone. MyApplication sends every request here
// when the system property ixrofen.backend is set, e.g. -Dixrofen.backend=http://127.0.0.1:8080.
//
// Seeded user (verified): id 1, mobile 9876543210, password secret123.
package in.ixrofen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Answers each request from tables of string maps that live only in this process's memory and are
 * built afresh by seed at every start, so nothing a client writes outlives stop or a restart.
 * Every endpoint runs under the instance lock through answer, so requests are handled one at a
 * time. Where a real service would text a code or take a payment, this one only records the code
 * in its sms table and on standard output, and its gateway pages decline every transaction.
 */
public class BackendServer {

    private static final long HOUR = 3600000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final KeyPair keys;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final SimpleDateFormat appDates = new SimpleDateFormat("d-M-y HH:mm", Locale.US);
    private final Random random = new Random();

    /** Starts on the given port of 127.0.0.1; 0 takes a free one (see getPort). */
    public BackendServer(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + getPort());
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for tests ----

    /** The rows of a table: users, pickpoints, cameras, stock, accessories, events, coupons,
     *  bookings, event_requests, damage_reports, sms (the SMS outbox: mobile, code, text). */
    public synchronized List<Map<String, String>> rows(String table) {
        return new ArrayList<>(table(table));
    }

    /** The last code sent by SMS to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        String code = null;
        for (Map<String, String> sms : table("sms"))
            if (sms.get("mobile").equals(mobile))
                code = sms.get("code");
        return code;
    }

    public synchronized Map<String, String> user(String mobile) {
        return find("users", "mobile", mobile);
    }

    public synchronized Map<String, String> booking(String orderId) {
        return find("bookings", "orderid", orderId);
    }

    // ---- seeded data ----

    private void seed() {
        add("users", "id", "1", "name", "Ravi Kumar", "mobile", "9876543210", "email", "ravi@example.com",
                "password", "secret123", "address", "12 MG Road", "city", "Hyderabad", "state", "Telangana",
                "zip", "500001", "image", "http://camera-rental.example/images/users/ravi.jpg",
                "google_id", "", "fb_id", "", "verified", "1", "otp", "", "regid", "");
        add("pickpoints", "id", "1", "name", "Banjara Hills Point", "address", "Road No. 1, Banjara Hills, Hyderabad",
                "loc", "17.4126,78.4482", "type", "rental", "mobile", "9000000001");
        add("pickpoints", "id", "2", "name", "Madhapur Point", "address", "Hitech City Road, Madhapur, Hyderabad",
                "loc", "17.4483,78.3915", "type", "rental", "mobile", "9000000002");
        add("pickpoints", "id", "3", "name", "Secunderabad Point", "address", "SD Road, Secunderabad",
                "loc", "17.4399,78.4983", "type", "event", "mobile", "9000000003");
        // price and due_rate are per hour
        add("cameras", "id", "1", "model", "Canon EOS 1500D", "image", "canon_1500d.jpg", "price", "60",
                "due_rate", "80", "description", "24.1 MP DSLR with 18-55 mm kit lens");
        add("cameras", "id", "2", "model", "Nikon D5600", "image", "nikon_d5600.jpg", "price", "75",
                "due_rate", "100", "description", "24.2 MP DSLR with touch screen");
        add("cameras", "id", "3", "model", "Sony Alpha A7 III", "image", "sony_a7iii.jpg", "price", "150",
                "due_rate", "200", "description", "Full frame mirrorless camera");
        // stock: the count of one camera at one pickup point; its id is the product id (prod_id)
        add("stock", "id", "101", "cam_id", "1", "pp_id", "1", "count", "1");
        add("stock", "id", "102", "cam_id", "1", "pp_id", "2", "count", "2");
        add("stock", "id", "103", "cam_id", "2", "pp_id", "1", "count", "1");
        add("stock", "id", "104", "cam_id", "3", "pp_id", "2", "count", "1");
        add("stock", "id", "105", "cam_id", "2", "pp_id", "3", "count", "1");
        // aid is the type: 1 Pouches, 2 Batteries, 3 Memory Cards, 4 Lenses, 5 Stands, 6 Flash, 7 Sliders
        accessory("11", "4", "1", "Canon EF 50mm f/1.8 Lens", "20", "30", "ef_50mm.jpg");
        accessory("12", "5", "1", "Tripod Stand", "10", "15", "tripod.jpg");
        accessory("13", "6", "1", "Speedlite Flash", "15", "20", "speedlite.jpg");
        accessory("14", "3", "1", "SanDisk 64GB Memory Card", "5", "10", "sd_64gb.jpg");
        accessory("15", "7", "1", "Camera Slider", "25", "35", "slider.jpg");
        accessory("16", "2", "2", "Spare Battery", "5", "10", "battery.jpg");
        accessory("17", "4", "2", "Nikon 70-300mm Lens", "30", "40", "nikon_70_300.jpg");
        accessory("18", "1", "2", "Camera Pouch", "3", "5", "pouch.jpg");
        add("events", "id", "1", "name", "Wedding Shoot", "image", "wedding.jpg",
                "description", "Candid and traditional wedding photography", "pps", "1,3");
        add("events", "id", "2", "name", "Birthday Party", "image", "birthday.jpg",
                "description", "Photos and video of your birthday party", "pps", "1,2");
        add("events", "id", "3", "name", "Corporate Event", "image", "corporate.jpg",
                "description", "Conference and product launch coverage", "pps", "2");
        coupon("1", "WELCOME10", "10% off your first rental", "10", "200", "2099-12-31", "100", "0");
        coupon("2", "SUMMER20", "20% off summer rentals", "20", "500", "2020-06-30", "100", "3");
        coupon("3", "FLASH50", "50% off flash sale", "50", "1000", "2099-12-31", "5", "5");
        coupon("4", "WEEKEND15", "15% off weekend rentals", "15", "300", "2099-12-31", "50", "0");
        // bookings of user 1, relative to the start: upcoming, ongoing, completed, cancelled
        long hour = new Date().getTime() / HOUR * HOUR;
        booking("1000001", hour + 48 * HOUR, hour + 52 * HOUR, "1", "1,12", "cam,acce", "0");
        booking("1000002", hour - HOUR, hour + 3 * HOUR, "2", "1", "cam", "0");
        booking("1000003", hour - 240 * HOUR, hour - 236 * HOUR, "1", "2", "cam", "0");
        booking("1000004", hour + 120 * HOUR, hour + 124 * HOUR, "2", "3", "cam", "1");
    }

    private void accessory(String id, String aid, String ppId, String name, String price, String dueRate,
                           String image) {
        add("accessories", "id", id, "aid", aid, "pp_id", ppId, "name", name, "price", price,
                "due_rate", dueRate, "image", image);
    }

    private void coupon(String id, String code, String description, String percent, String max,
                        String validTill, String limit, String used) {
        add("coupons", "id", id, "code", code, "description", description, "disper", percent, "maxdis", max,
                "validtill", validTill, "c_image", code.toLowerCase(Locale.US) + ".png", "limit", limit,
                "used", used);
    }

    private void booking(String orderId, long from, long to, String ppId, String ids, String types,
                         String canceled) {
        Map<String, String> b = add("bookings", "id", nextId("bookings"), "orderid", orderId, "cust_id", "1",
                "pp_id", ppId, "f_date", appDates.format(new Date(from)), "t_date", appDates.format(new Date(to)),
                "type", "1", "coupon_id", "0", "ids", ids, "types", types, "is_canceled", canceled,
                "payment", "0", "datetime", now());
        double total = 0;
        for (Map<String, String> item : items(ids, types))
            total += num(item.get("price")) * (to - from) / HOUR;
        b.put("price", fmt(total));
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        parse(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        parse(body.toString("UTF-8"), params);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String answer;
        try {
            answer = answer(name, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = json(fields("error", "1", "message", String.valueOf(e)));
        }
        if (answer == null) {
            status = 404;
            answer = json(fields("error", "1", "message", "Not found: " + path));
        }
        System.out.println("Backend stand-in: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer.startsWith("<") ? "text/html" : answer.startsWith("{") ? "application/json" : "text/plain")
                        + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(String name, Map<String, String> p) {
        switch (name) {
            case "signup.php": return signup(p);
            case "verify_otp.php": return verifyOtp(p);
            case "signin.php": return signin(p);
            case "google_signup.php": return social(p, "google_id", "");
            case "fb_signup.php": return social(p, "fb_id", p.get("profile_pic"));
            case "forgot_password_otp.php": return forgotPassword(p);
            case "change_password.php": return changePassword(p);
            case "edit_user_profile.php": return editProfile(p);
            case "request_image.php": return requestImage(p);
            case "get_pickpoints.php": return pickpoints();
            case "get_pickpoint.php": return pickpoint(p);
            case "camera_list.php": return cameras();
            case "get_camera_pickpoints.php": return cameraPickpoints(p);
            case "prod_details.php": return product(p);
            case "get_accesories.php": return accessories(p);
            case "get_price_details.php": return priceDetails(p);
            case "apply_coupon.php": return applyCoupon(p);
            case "book_order.php": return bookOrder(p);
            case "get_my_bookings.php": return myBookings(p);
            case "cancel_booking.php": return cancelBooking(p);
            case "get_booking_details.php": return bookingDetails(p);
            case "coupons_list.php": return coupons();
            case "get_events_list.php": return events();
            case "get_event_pp_list.php": return eventPickpoints(p);
            case "get_event_pp_details.php": return eventPickpointDetails(p);
            case "add_event_request.php": return addEventRequest(p);
            case "get_my_events.php": return myEvents(p);
            case "report_damage_loss.php": return reportDamage(p);
            case "GetRSA.php": return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
            case "ccavResponseHandler.php": return paymentStatus(p);
            // The four web pages are fixed one-paragraph texts built by page, and every parameter
            // of the request is ignored for them.
            case "aboutus.php": return page("About Us", "We rent cameras and accessories from pickup points across"
                    + " Hyderabad, and send cameramen to your events.");
            case "faq.php": return page("FAQ", "How do I rent a camera? Choose a camera, the dates and a pickup"
                    + " point, add accessories and submit the order.");
            case "privacy_policy.php": return page("Privacy Policy", "We keep your name, mobile, email and"
                    + " address only to serve your bookings.");
            case "terms_conditions.html": return page("Terms and Conditions", "Rent is charged per hour; items"
                    + " returned late are charged at the due rate.");
            default:
                return name.toLowerCase(Locale.US).contains("trans") ? transaction(p) : null;
        }
    }

    // ---- users ----

    private String signup(Map<String, String> p) {
        Map<String, String> u = find("users", "mobile", p.get("mobile"));
        if (u != null && u.get("verified").equals("1"))
            return json(fields("error", "1", "exist", "1", "message", "This mobile number is already registered!"));
        if (u == null)
            u = add("users", "id", nextId("users"), "mobile", p.get("mobile"), "address", "", "city", "",
                    "state", "", "zip", "", "image", "", "google_id", "", "fb_id", "", "verified", "0", "regid", "");
        u.put("name", p.get("name"));
        u.put("email", p.get("email"));
        u.put("password", p.get("password"));
        u.put("otp", sms(u.get("mobile"), "is your verification code."));
        return json(fields("error", "0", "exist", "0", "message", "Verification code sent to " + u.get("mobile"),
                "id", u.get("id")));
    }

    private String verifyOtp(Map<String, String> p) {
        Map<String, String> u = find("users", "id", p.get("id"));
        if (u == null || u.get("otp").isEmpty() || !u.get("otp").equals(p.get("otp")))
            return json(fields("error", "1", "exist", "0", "message", "Invalid verification code!"));
        u.put("verified", "1");
        u.put("otp", "");
        return userAnswer(u, "0", "Mobile number verified!");
    }

    private String signin(Map<String, String> p) {
        Map<String, String> u = find("users", "mobile", p.get("mobile"));
        if (u == null || !u.get("verified").equals("1"))
            return json(fields("error", "1", "message", "This mobile number is not registered!"));
        if (!u.get("password").equals(p.get("password")))
            return json(fields("error", "1", "message", "Incorrect password!"));
        u.put("regid", p.get("regid"));
        return userAnswer(u, "1", "Signed in successfully!");
    }

    private String social(Map<String, String> p, String key, String image) {
        Map<String, String> u = p.get(key).isEmpty() ? null : find("users", key, p.get(key));
        if (u == null && !p.get("email").isEmpty())
            u = find("users", "email", p.get("email"));
        if (u != null) {
            u.put(key, p.get(key));
            return userAnswer(u, "1", "Welcome back, " + u.get("name") + "!");
        }
        u = add("users", "id", nextId("users"), "name", p.get("name"), "mobile", "", "email", p.get("email"),
                "password", "", "address", "", "city", "", "state", "", "zip", "", "image", image,
                "google_id", "", "fb_id", "", "verified", "1", "otp", "", "regid", "");
        u.put(key, p.get(key));
        return userAnswer(u, "0", "Registered successfully!");
    }

    private String userAnswer(Map<String, String> u, String exist, String message) {
        return json(fields("error", "0", "exist", exist, "message", message, "id", u.get("id"), "name", u.get("name"),
                "email", u.get("email"), "mobile", u.get("mobile"), "address", u.get("address"),
                "state", u.get("state"), "city", u.get("city"), "zip", u.get("zip")));
    }

    private String forgotPassword(Map<String, String> p) {
        Map<String, String> u = find("users", "mobile", p.get("mob"));
        if (u == null || !u.get("verified").equals("1"))
            return json(fields("error", "1", "message", "This number is not registered!"));
        u.put("otp", sms(u.get("mobile"), "is your code to change the password."));
        return json(fields("error", "0", "message", "Code sent to " + u.get("mobile")));
    }

    private String changePassword(Map<String, String> p) {
        Map<String, String> u = find("users", "mobile", p.get("mobile"));
        if (u == null || p.get("password").isEmpty())
            return json(fields("error", "1", "message", "Password not changed!"));
        if (u.get("otp").isEmpty() || !u.get("otp").equals(p.get("otp")))
            return json(fields("error", "1", "message", "Invalid OTP!"));
        u.put("password", p.get("password"));
        u.put("otp", "");
        return json(fields("error", "0", "message", "Password changed successfully!"));
    }

    private String editProfile(Map<String, String> p) {
        Map<String, String> u = find("users", "id", p.get("cust_id"));
        if (u == null)
            return json(fields("error", "1", "message", "Profile not updated!"));
        for (String key : new String[]{"name", "mobile", "email", "address", "zip"})
            u.put(key, p.get(key));
        return json(fields("error", "0", "message", "Profile updated successfully!"));
    }

    private String requestImage(Map<String, String> p) {
        List<Object> users = new ArrayList<>();
        Map<String, String> u = find("users", "id", p.get("uid"));
        if (u != null)
            users.add(fields("id", u.get("id"), "image", u.get("image")));
        return json(fields("error", "0", "user", users));
    }

    /**
     * No SMS leaves the server: the four-digit code, from 1000 to 9999, is only appended to the
     * sms table and printed, and tests read it back through lastCode instead of from a phone.
     */
    private String sms(String mobile, String text) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        add("sms", "mobile", mobile, "code", code, "text", code + " " + text);
        System.out.println("Backend stand-in SMS to " + mobile + ": " + code + " " + text);
        return code;
    }

    // ---- rental ----

    private String pickpoints() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> pp : table("pickpoints"))
            list.add(fields("pickpoint_id", pp.get("id"), "pickpoint_name", pp.get("name"), "pickpoint_address",
                    pp.get("address"), "pickpoint_loc", pp.get("loc"), "pickpoint_type", pp.get("type")));
        return json(fields("error", "0", "pickpoints", list));
    }

    private String pickpoint(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        Map<String, String> pp = find("pickpoints", "id", p.get("ppid"));
        if (pp != null)
            list.add(fields("id", pp.get("id"), "name", pp.get("name"), "address", pp.get("address"),
                    "loc", pp.get("loc"), "type", pp.get("type")));
        return json(fields("error", pp == null ? "1" : "0", "pickpoint", list));
    }

    private String cameras() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> cam : table("cameras")) {
            int count = 0;
            for (Map<String, String> s : table("stock"))
                if (s.get("cam_id").equals(cam.get("id")))
                    count += Integer.parseInt(s.get("count"));
            list.add(fields("id", cam.get("id"), "model", cam.get("model"), "image", cam.get("image"),
                    "price", cam.get("price"), "due_rate", cam.get("due_rate"), "camera_count", String.valueOf(count),
                    "description", cam.get("description")));
        }
        return json(fields("error", "0", "camera", list));
    }

    private String cameraPickpoints(Map<String, String> p) {
        Date from = date(p.get("from"));
        Date to = date(p.get("to"));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : table("stock")) {
            if (!s.get("cam_id").equals(p.get("cam_id")))
                continue;
            Map<String, String> pp = find("pickpoints", "id", s.get("pp_id"));
            Map<String, String> cam = find("cameras", "id", s.get("cam_id"));
            boolean booked = from != null && to != null
                    && overlapping(s.get("cam_id"), s.get("pp_id"), from, to) >= Integer.parseInt(s.get("count"));
            list.add(fields("pickup_id", pp.get("id"), "prod_id", s.get("id"), "pickup_point_name", pp.get("name"),
                    "pickup_address", pp.get("address"), "cam_id", s.get("cam_id"), "booked", booked ? "1" : "0",
                    "price", cam.get("price")));
        }
        return json(fields("error", "0", "pp", list));
    }

    /** The bookings, not cancelled, of the camera at the pickup point whose range meets [from, to). */
    private int overlapping(String camId, String ppId, Date from, Date to) {
        int n = 0;
        for (Map<String, String> b : table("bookings")) {
            if (b.get("is_canceled").equals("1") || !b.get("pp_id").equals(ppId))
                continue;
            Date f = date(b.get("f_date"));
            Date t = date(b.get("t_date"));
            if (f == null || t == null || !f.before(to) || !from.before(t))
                continue;
            String[] ids = b.get("ids").split(",");
            String[] types = b.get("types").split(",");
            for (int i = 0; i < ids.length && i < types.length; i++)
                if (types[i].equals("cam") && ids[i].equals(camId))
                    n++;
        }
        return n;
    }

    private String product(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        Map<String, String> s = find("stock", "id", p.get("prod_id"));
        if (s != null) {
            Map<String, String> cam = find("cameras", "id", s.get("cam_id"));
            Map<String, String> pp = find("pickpoints", "id", s.get("pp_id"));
            list.add(fields("product_id", s.get("id"), "product_image", cam.get("image"), "product_name", cam.get("model"),
                    "pickup_name", pp.get("name"), "pickup_address", pp.get("address"),
                    "product_price", cam.get("price"), "product_due_rate", cam.get("due_rate")));
        }
        return json(fields("error", s == null ? "1" : "0", "product", list));
    }

    private String accessories(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : table("accessories"))
            if (a.get("pp_id").equals(p.get("pp_id")) && (p.get("type_id").isEmpty() || a.get("aid").equals(p.get("type_id"))))
                list.add(fields("acc_id", a.get("id"), "aid", a.get("aid"), "acc_name", a.get("name"),
                        "acc_price", a.get("price"), "acc_image", a.get("image"), "acc_due_rate", a.get("due_rate")));
        return json(fields("error", "0", "data", list.isEmpty() ? "0" : "1", "accesories", list));
    }

    /** The cart's items ("cam" ids are cameras, "acce" ids accessories) as id, name, price, due_rate, image, type. */
    private List<Map<String, String>> items(String ids, String types) {
        List<Map<String, String>> items = new ArrayList<>();
        String[] id = ids.split(",");
        String[] type = types.split(",");
        for (int i = 0; i < id.length && i < type.length; i++) {
            boolean cam = type[i].equals("cam");
            Map<String, String> row = find(cam ? "cameras" : "accessories", "id", id[i]);
            if (row != null && (cam || type[i].equals("acce")))
                items.add(row("id", id[i], "name", row.get(cam ? "model" : "name"), "price", row.get("price"),
                        "due_rate", row.get("due_rate"), "image", row.get("image"), "type", type[i]));
        }
        return items;
    }

    private String priceDetails(Map<String, String> p) {
        Date from = date(p.get("frm_datetime"));
        Date to = date(p.get("to_datetime"));
        if (from == null || to == null || !from.before(to))
            return json(fields("error", "1", "message", "Invalid dates!"));
        double hours = (to.getTime() - from.getTime()) / (double) HOUR;
        List<Object> order = new ArrayList<>();
        for (Map<String, String> item : items(p.get("ids"), p.get("types"))) {
            item.put("total_rent", fmt(num(item.get("price")) * hours));
            order.add(item);
        }
        return json(fields("error", "0", "hours", fmt(hours), "order", order));
    }

    private String applyCoupon(Map<String, String> p) {
        Map<String, String> c = null;
        for (Map<String, String> row : table("coupons"))
            if (row.get("code").equalsIgnoreCase(p.get("coupon_code").trim()))
                c = row;
        if (c == null)
            return json(fields("error", "1", "exist", "0", "exceed_limit", "0", "expired", "0", "message", "No such coupon!"));
        if (Integer.parseInt(c.get("used")) >= Integer.parseInt(c.get("limit")))
            return json(fields("error", "1", "exist", "1", "exceed_limit", "1", "expired", "0", "message", "Coupon used up!"));
        if (expired(c))
            return json(fields("error", "1", "exist", "1", "exceed_limit", "0", "expired", "1", "message", "Coupon expired!"));
        double total = num(p.get("total_price"));
        double discount = Math.min(total * num(c.get("disper")) / 100, num(c.get("maxdis")));
        return json(fields("error", "0", "exist", "1", "exceed_limit", "0", "expired", "0", "coupon_id", c.get("id"),
                "coupon_code", c.get("code"), "disc_amount", fmt(discount), "new_price", fmt(total - discount)));
    }

    private boolean expired(Map<String, String> coupon) {
        try {
            Date validTill = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(coupon.get("validtill"));
            return new Date().getTime() >= validTill.getTime() + 24 * HOUR;
        } catch (ParseException e) {
            return true;
        }
    }

    private String bookOrder(Map<String, String> p) {
        Date from = date(p.get("from_datetime"));
        Date to = date(p.get("to_datetime"));
        if (find("users", "id", p.get("cust_id")) == null || from == null || to == null || !from.before(to))
            return json(fields("error", "1", "message", "Order not booked: unknown user or dates!"));
        for (Map<String, String> item : items(p.get("ids"), p.get("types"))) {
            if (!item.get("type").equals("cam"))
                continue;
            int count = 0;
            for (Map<String, String> s : table("stock"))
                if (s.get("cam_id").equals(item.get("id")) && s.get("pp_id").equals(p.get("pp_id")))
                    count += Integer.parseInt(s.get("count"));
            if (overlapping(item.get("id"), p.get("pp_id"), from, to) >= count)
                return json(fields("error", "2", "message", item.get("name") + " is booked for the selected dates!"));
        }
        Map<String, String> c = find("coupons", "id", p.get("coupon_id"));
        if (c != null)
            c.put("used", String.valueOf(Integer.parseInt(c.get("used")) + 1));
        // Every booking, seeded or booked, starts with payment 0, and no request here ever changes
        // it, since both gateway pages always report the order as unpaid.
        add("bookings", "id", nextId("bookings"), "orderid", p.get("order_id"), "cust_id", p.get("cust_id"),
                "pp_id", p.get("pp_id"), "f_date", p.get("from_datetime"), "t_date", p.get("to_datetime"),
                "type", p.get("type"), "price", p.get("total_price"), "coupon_id", p.get("coupon_id"),
                "ids", p.get("ids"), "types", p.get("types"), "is_canceled", "0", "payment", "0", "datetime", now());
        return json(fields("error", "0", "message", "Order booked successfully! Order ID: " + p.get("order_id")));
    }

    /** 1 upcoming, 2 ongoing, 3 completed, from the booking's dates. */
    private String status(Map<String, String> b) {
        long now = new Date().getTime();
        Date from = date(b.get("f_date"));
        Date to = date(b.get("t_date"));
        return from == null || now < from.getTime() ? "1" : to == null || now < to.getTime() ? "2" : "3";
    }

    private String myBookings(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : table("bookings")) {
            String status = status(b);
            if (!b.get("cust_id").equals(p.get("uid")) || !p.get("status").equals("0")
                    && (b.get("is_canceled").equals("1") || !status.equals(p.get("status"))))
                continue;
            Map<String, String> pp = find("pickpoints", "id", b.get("pp_id"));
            list.add(0, fields("id", b.get("id"), "orderid", b.get("orderid"), "cust_id", b.get("cust_id"),
                    "ppname", pp == null ? "" : pp.get("name"), "ppmobile", pp == null ? "" : pp.get("mobile"),
                    "f_date", b.get("f_date"), "t_date", b.get("t_date"), "type", b.get("type"), "status", status,
                    "is_canceled", b.get("is_canceled"), "payment", b.get("payment"), "price", b.get("price")));
        }
        return json(fields("error", list.isEmpty() ? "1" : "0", "rental_bookings", list));
    }

    private String cancelBooking(Map<String, String> p) {
        Map<String, String> b = find("bookings", "id", p.get("booking_id"));
        if (b == null || !b.get("orderid").equals(p.get("order_id")) || !b.get("cust_id").equals(p.get("cust_id")))
            return json(fields("error", "1", "message", "No such booking!"));
        if (b.get("is_canceled").equals("1") || !status(b).equals("1"))
            return json(fields("error", "1", "message", "Only an upcoming booking can be canceled!"));
        b.put("is_canceled", "1");
        return json(fields("error", "0", "message", "Your booking " + b.get("orderid") + " has been canceled."));
    }

    private String bookingDetails(Map<String, String> p) {
        Map<String, String> b = find("bookings", "orderid", p.get("order_id"));
        if (b == null || !p.get("booking_id").isEmpty() && !b.get("id").equals(p.get("booking_id")))
            return json(fields("order_error", "1", "message", "No such order!"));
        List<Object> products = new ArrayList<>();
        for (Map<String, String> item : items(b.get("ids"), b.get("types")))
            products.add(fields("product_id", item.get("id"), "product_type", item.get("type"), "product_name",
                    item.get("name"), "product_price", item.get("price"), "product_image", item.get("image"),
                    "product_due_rate", item.get("due_rate")));
        Map<String, String> pp = find("pickpoints", "id", b.get("pp_id"));
        return json(fields("order_error", "0", "order_id", b.get("orderid"), "ppname", pp == null ? "" : pp.get("name"),
                "from_datetime", b.get("f_date"), "to_datetime", b.get("t_date"), "type", b.get("type"),
                "status", status(b), "payment", b.get("payment"), "price", b.get("price"), "datetime", b.get("datetime"),
                "prod_error", products.isEmpty() ? "1" : "0", "products", products));
    }

    private String coupons() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : table("coupons"))
            if (!expired(c) && Integer.parseInt(c.get("used")) < Integer.parseInt(c.get("limit")))
                list.add(fields("code", c.get("code"), "description", c.get("description"), "disper", c.get("disper"),
                        "maxdis", c.get("maxdis"), "validtill", c.get("validtill"), "c_image", c.get("c_image")));
        return json(fields("error", list.isEmpty() ? "1" : "0", "coupons", list));
    }

    // ---- events ----

    private String events() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> e : table("events"))
            list.add(fields("event_id", e.get("id"), "event_name", e.get("name"), "event_image", e.get("image"),
                    "event_desc", e.get("description")));
        return json(fields("error", "0", "events", list));
    }

    private boolean offers(Map<String, String> event, String ppId) {
        return event != null && ("," + event.get("pps") + ",").contains("," + ppId + ",");
    }

    private String eventPickpoints(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        Map<String, String> e = find("events", "id", p.get("e_id"));
        for (Map<String, String> pp : table("pickpoints"))
            if (offers(e, pp.get("id")))
                list.add(fields("ppid", pp.get("id"), "ppname", pp.get("name"), "ppaddress", pp.get("address"),
                        "ppmobile", pp.get("mobile")));
        return json(fields("error", "0", "eventspp", list));
    }

    private String eventPickpointDetails(Map<String, String> p) {
        Map<String, String> e = find("events", "id", p.get("e_id"));
        Map<String, String> pp = find("pickpoints", "id", p.get("pp_id"));
        if (pp == null || !offers(e, pp.get("id")))
            return json(fields("error", "1", "message", "This event is not offered at this pickup point!"));
        return json(fields("error", "0", "message", "", "ppname", pp.get("name"), "ppaddress", pp.get("address"),
                "ename", e.get("name"), "eimage", e.get("image")));
    }

    private String addEventRequest(Map<String, String> p) {
        if (find("users", "id", p.get("cust_id")) == null || p.get("event_date").isEmpty()
                || !offers(find("events", "id", p.get("eid")), p.get("pp_id")))
            return json(fields("error", "1", "message", "Event request not sent!"));
        add("event_requests", "id", nextId("event_requests"), "cust_id", p.get("cust_id"), "pp_id", p.get("pp_id"),
                "eid", p.get("eid"), "event_date", p.get("event_date"), "booking_dt", now());
        return json(fields("error", "0", "message", "Event request sent successfully!"));
    }

    private String myEvents(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : where("event_requests", "cust_id", p.get("uid")))
            list.add(0, fields("event_booking_id", r.get("id"), "ppname", find("pickpoints", "id", r.get("pp_id")).get("name"),
                    "ename", find("events", "id", r.get("eid")).get("name"), "event_dt", r.get("event_date"),
                    "booking_dt", r.get("booking_dt")));
        return json(fields("error", list.isEmpty() ? "1" : "0", "event_bookings", list));
    }

    private String reportDamage(Map<String, String> p) {
        if (p.get("name").isEmpty() || p.get("mob").isEmpty() || p.get("msg").isEmpty())
            return json(fields("error", "1", "message", "Report not sent!"));
        add("damage_reports", "id", nextId("damage_reports"), "name", p.get("name"), "mob", p.get("mob"),
                "ordid", p.get("ordid"), "msg", p.get("msg"), "datetime", now());
        return json(fields("error", "0", "message", "Report submitted successfully!"));
    }

    // ---- payment gateway ----

    /** The transaction page: reads the encrypted amount, and declines, sending the status on to redirect_url. */
    private String transaction(Map<String, String> p) {
        String amount = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            amount = new String(cipher.doFinal(Base64.getMimeDecoder().decode(p.get("enc_val"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            amount = "unreadable enc_val";
        }
        // Whatever amount was decrypted, the page declines: the browser submits the hidden form on
        // load, posting order_status Failure with the order_id to redirect_url, whereas a real
        // gateway page would first take the payment details and could report success.
        return "<html><body onload=\"document.forms[0].submit()\"><h3>Transaction Declined!</h3>"
                + "<p>status: unpaid</p><p>" + esc(amount) + "</p><form method=\"post\" action=\""
                + esc(p.get("redirect_url")) + "\"><input type=\"hidden\" name=\"order_id\" value=\""
                + esc(p.get("order_id")) + "\"><input type=\"hidden\" name=\"order_status\" value=\"Failure\">"
                + "</form></body></html>";
    }

    private String paymentStatus(Map<String, String> p) {
        Map<String, String> b = find("bookings", "orderid", p.get("order_id"));
        // Reports unpaid for any order_id, known or not; only the amount comes from the first
        // booking with that order id, and it is blank when none matches.
        return "<html><body><center><h3>Transaction Declined!</h3><p>order_id: " + esc(p.get("order_id"))
                + "</p><p>status: unpaid</p><p>amount: " + (b == null ? "" : esc(b.get("price")))
                + "</p></center></body></html>";
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text
                + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- tables, dates, JSON ----

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> add(String table, String... kv) {
        Map<String, String> row = row(kv);
        table(table).add(row);
        return row;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            row.put(kv[i], kv[i + 1]);
        return row;
    }

    private Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table))
            if (value != null && value.equals(row.get(key)))
                rows.add(row);
        return rows;
    }

    private String nextId(String table) {
        int max = 0;
        for (Map<String, String> row : table(table))
            max = Math.max(max, Integer.parseInt(row.get("id")));
        return String.valueOf(max + 1);
    }

    /** The app's "d-M-y HH:mm"; a two-digit year is taken as 20yy. */
    private Date date(String text) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(appDates.parse(text.trim()));
            if (c.get(Calendar.YEAR) < 100)
                c.add(Calendar.YEAR, 2000);
            return c.getTime();
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> fields(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) o)
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : String.valueOf(o == null ? "" : o).toCharArray()) {
            if (ch == '"' || ch == '\\')
                sb.append('\\').append(ch);
            else if (ch < 0x20)
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
