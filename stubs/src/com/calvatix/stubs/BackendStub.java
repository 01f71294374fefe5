// Stand-in for the app's REST backend, for tests and manual runs (seed data: stubs/seed.json).
package com.calvatix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's /api/users/... endpoints from in-memory
 * state seeded from stubs/seed.json, and serves placeholder files under /public/files/. Every
 * answer is the envelope {response_status, response_msg, response_data}. Each start() begins from
 * the seed again.
 */
public final class BackendStub {

    /** Endpoints a guest may call; every other one needs a valid Bearer token. */
    private static final Set<String> GUEST_ENDPOINTS = Set.of("login", "register", "forgotPassword", "home_detail",
            "courselist", "categorylist", "top_languages", "all_courses", "searchword", "coursedetail",
            "subcategorylist", "instructorlist", "instructordetails", "courseInfo");

    private final HttpServer server;
    private final Seed seed;
    private final Map<String, User> sessions = new HashMap<>();

    private BackendStub(HttpServer server, Seed seed) {
        this.server = server;
        this.seed = seed;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendStub start(int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(json, Seed.class);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendStub stub = new BackendStub(server, seed);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println(start(port).url());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/public/files/")) {
                sendFile(ex, path);
            } else if (path.startsWith("/api/users/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject data;
                try {
                    String field = formField(body, "data");
                    data = field == null || field.isEmpty() ? new JsonObject() : JsonParser.parseString(field).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(ex, 400, "application/json; charset=utf-8", bytes(envelope(false, "The data field is not valid JSON", new JsonObject())));
                    return;
                }
                String endpoint = path.substring("/api/users/".length());
                User user = sessions.get(bearer(ex.getRequestHeaders().getFirst("Authorization")));
                JsonObject answer;
                if (user == null && !GUEST_ENDPOINTS.contains(endpoint)) {
                    answer = envelope(false, "Please log in to continue", new JsonObject());
                } else {
                    answer = answer(endpoint, data, user);
                }
                if (answer == null) {
                    send(ex, 404, "application/json; charset=utf-8", bytes(envelope(false, "Unknown endpoint " + endpoint, new JsonObject())));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", bytes(answer));
                }
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An image name gets a small solid PNG (colour from the name); anything else some KB of plain bytes. */
    private static void sendFile(HttpExchange ex, String path) throws IOException {
        String name = path.toLowerCase(Locale.ROOT);
        if (name.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            send(ex, 200, "image/png", png(0x404040 | (path.hashCode() & 0xBFBFBF)));
        } else {
            byte[] body = new byte[32 * 1024];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) i;
            }
            send(ex, 200, name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", body);
        }
    }

    private static byte[] png(int rgb) throws IOException {
        int size = 8;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- endpoints

    /** Answers one endpoint; null for an unknown one. user is null for a guest. */
    private JsonObject answer(String endpoint, JsonObject data, User user) {
        switch (endpoint) {
            case "login": return login(data);
            case "register": return register(data);
            case "forgotPassword": return forgotPassword(data);
            case "changepassword": return changePassword(data, user);
            case "getprofile": return envelope(true, "Profile", userData(user, null));
            case "home_detail": return homeDetail(user);
            case "cart": return courseList("Cart", user.cart);
            case "later_coursesList": return courseList("Saved for later", user.saved_for_later);
            case "Wishlist": return courseList("Wish list", user.wish_list);
            case "mycourse": return courseList("My courses", user.purchased);
            case "addtocart": return addToCart(data, user);
            case "addtowishlist": return moveCourse(data, null, user.wish_list, "Course added to your wish list", "Course already in wish list");
            case "later_courses": return moveCourse(data, user.cart, user.saved_for_later, "Course saved for later", "Course is not in the cart");
            case "latercourse_addcart": return moveCourse(data, user.saved_for_later, user.cart, "Course moved to the cart", "Course is not saved for later");
            case "cartTowishlist": return moveCourse(data, user.cart, user.wish_list, "Course moved to your wish list", "Course is not in the cart");
            case "removewishlist": return moveCourse(data, user.wish_list, null, "Course removed from your wish list", "Course is not in the wish list");
            case "removeFrom_cart": return removeFromCart(data, user);
            case "purchase_order": return purchaseOrder(data, user);
            case "courseInfo": return courseInfo(data, user);
            case "course_lectures": return courseLectures(data, user);
            case "video_status": return videoStatus(data, user);
            case "all_courses": return allCourses(data);
            case "searchword": return searchWord(data);
            case "courselist": return courseTitles();
            case "categorylist": return categories(0);
            case "subcategorylist": return subCategories(data);
            case "top_languages": return topLanguages();
            case "coursedetail": return courseDetail(data);
            case "instructorlist": return instructorList(data);
            case "instructordetails": return instructorDetails(data);
            default: return null;
        }
    }

    private JsonObject login(JsonObject data) {
        User user = userByEmail(text(data, "email_address"));
        if (user == null) {
            return envelope(false, "No account found for this email address", new JsonObject());
        }
        if (!user.password.equals(text(data, "password"))) {
            return envelope(false, "The password is incorrect", new JsonObject());
        }
        return envelope(true, "Logged in successfully", userData(user, newSession(user)));
    }

    private JsonObject register(JsonObject data) {
        String first = text(data, "first_name"), last = text(data, "last_name");
        String email = text(data, "email_address"), password = text(data, "password");
        if (first.isEmpty() || last.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return envelope(false, "First name, last name, email address and password are required", new JsonObject());
        }
        if (userByEmail(email) != null) {
            return envelope(false, "This email address is already registered", new JsonObject());
        }
        User user = new User();
        user.id = seed.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        user.first_name = first;
        user.last_name = last;
        user.email_address = email;
        user.password = password;
        user.profile_image = "";
        seed.users.add(user);
        return envelope(true, "Registered successfully", userData(user, newSession(user)));
    }

    private JsonObject forgotPassword(JsonObject data) {
        String email = text(data, "email_address");
        if (userByEmail(email) == null) {
            return envelope(false, "No account found for this email address", new JsonObject());
        }
        return envelope(true, "A link to reset your password has been sent to " + email, new JsonObject());
    }

    private JsonObject changePassword(JsonObject data, User user) {
        if (!user.password.equals(text(data, "old_password"))) {
            return envelope(false, "The current password is incorrect", new JsonObject());
        }
        if (text(data, "new_password").isEmpty()) {
            return envelope(false, "The new password is missing", new JsonObject());
        }
        user.password = text(data, "new_password");
        return envelope(true, "Your password has been changed", new JsonObject());
    }

    private JsonObject homeDetail(User user) {
        JsonObject out = new JsonObject();
        JsonObject banner = new JsonObject();
        banner.addProperty("name", seed.banner.name);
        out.add("Banner", banner);
        out.add("category_list", categoryRows(0));
        JsonArray featured = new JsonArray();
        for (Course c : seed.courses) {
            if (c.featured) {
                featured.add(homeRow(c));
            }
        }
        out.add("course_list", featured);
        List<Course> popular = new ArrayList<>(seed.courses);
        popular.sort(Comparator.comparingInt(this::students).reversed());
        JsonArray top = new JsonArray();
        for (Course c : popular.subList(0, Math.min(4, popular.size()))) {
            top.add(homeRow(c));
        }
        out.add("Topcourse_list", top);
        JsonArray wish = new JsonArray();
        if (user != null) {
            for (int id : user.wish_list) {
                Course c = course(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("user_id", user.id);
                o.addProperty("wishcourse_title", c.title);
                o.addProperty("seller_name", instructor(c.instructor_id).name);
                o.addProperty("rating", c.rating);
                o.addProperty("total_rating", c.rating_count);
                if (!c.seller_type.isEmpty()) {
                    o.addProperty("Seller_type", c.seller_type); // HomeWishList: no badge is a missing key
                }
                o.addProperty("wishcourse_price", c.price);
                o.addProperty("wishcourse_image", c.image);
                o.addProperty("wishcourse_sample_video", c.sample_video);
                wish.add(o);
            }
        }
        out.add("wish_list", wish);
        return envelope(true, "Home details", out);
    }

    private JsonObject addToCart(JsonObject data, User user) {
        Course c = course(number(data, "course_id"));
        if (c == null) {
            return envelope(false, "Course not found", new JsonObject());
        }
        if (user.cart.contains(c.id)) {
            return envelope(false, "Course already in cart", new JsonObject());
        }
        user.saved_for_later.remove(Integer.valueOf(c.id));
        user.cart.add(c.id);
        return envelope(true, "Course added to the cart", new JsonObject());
    }

    /**
     * Moves data.course_id from one of the user's lists to another (from null: only adds, refused
     * when already there; to null: only removes).
     */
    private JsonObject moveCourse(JsonObject data, List<Integer> from, List<Integer> to, String done, String refused) {
        Course c = course(number(data, "course_id"));
        if (c == null) {
            return envelope(false, "Course not found", new JsonObject());
        }
        Integer id = c.id;
        if (from == null ? to.contains(id) : !from.contains(id)) {
            return envelope(false, refused, new JsonObject());
        }
        if (from != null) {
            from.remove(id);
        }
        if (to != null && !to.contains(id)) {
            to.add(id);
        }
        return envelope(true, done, new JsonObject());
    }

    /** The app removes saved-for-later rows through this path too. */
    private JsonObject removeFromCart(JsonObject data, User user) {
        Integer id = number(data, "course_id");
        if (id != null && (user.cart.remove(id) | user.saved_for_later.remove(id))) {
            return envelope(true, "Course removed", new JsonObject());
        }
        return envelope(false, "Course is not in the cart", new JsonObject());
    }

    private JsonObject purchaseOrder(JsonObject data, User user) {
        if (text(data, "transaction_id").isEmpty()) {
            return envelope(false, "The payment transaction id is missing", new JsonObject());
        }
        List<Course> bought = new ArrayList<>();
        int total = 0;
        for (String part : text(data, "course_id").split(",")) {
            Course c = course(parseInt(part));
            if (c == null) {
                return envelope(false, "Course not found: " + part.trim(), new JsonObject());
            }
            bought.add(c);
            total += Integer.parseInt(c.price);
        }
        if (!String.valueOf(total).equals(text(data, "amount").trim())) {
            return envelope(false, "The amount does not match the order total of " + total, new JsonObject());
        }
        for (Course c : bought) {
            user.cart.remove(Integer.valueOf(c.id));
            if (!user.purchased.contains(c.id)) {
                user.purchased.add(c.id);
            }
        }
        return envelope(true, "Thank you, your order has been placed", new JsonObject());
    }

    private JsonObject courseInfo(JsonObject data, User user) {
        Course c = course(number(data, "course_id"));
        if (c == null) {
            return envelope(false, "Course not found", new JsonObject());
        }
        Instructor in = instructor(c.instructor_id);
        JsonObject o = new JsonObject();
        o.addProperty("title", c.title);
        o.addProperty("subtitle", c.subtitle);
        o.addProperty("Seller_id", String.valueOf(in.id));
        o.addProperty("rating", c.rating);
        o.addProperty("Seller_type", c.seller_type);
        o.addProperty("studentCount", students(c));
        o.addProperty("seller_name", in.name);
        o.addProperty("last_updated", c.last_updated);
        o.addProperty("category", category(c.category_id).name);
        o.addProperty("subcategory", category(c.subcategory_id).name);
        o.addProperty("course_image", c.image);
        o.addProperty("seller_image", in.image);
        o.addProperty("price", c.price);
        o.addProperty("language", c.language);
        o.addProperty("instructor_name", in.name);
        o.addProperty("about_course", c.about);
        o.addProperty("instructor_studenntcnt", instructorStudents(in));
        o.addProperty("instructor_rating", instructorRating(in));
        o.addProperty("course_count", instructorCourses(in).size());
        o.add("Cources", lectureRows(c, user));
        return envelope(true, "Course details", o);
    }

    private JsonObject courseLectures(JsonObject data, User user) {
        Course c = course(number(data, "course_id"));
        if (c == null) {
            return envelope(false, "Course not found", new JsonObject());
        }
        Instructor in = instructor(c.instructor_id);
        JsonObject o = new JsonObject();
        o.addProperty("course_id", c.id);
        o.addProperty("course_title", c.title);
        o.addProperty("skills_level", c.level);
        o.addProperty("Seller_name", in.name);
        o.addProperty("Seller_position", in.position);
        o.addProperty("Seller_image", in.image);
        o.addProperty("description", c.about);
        o.addProperty("course_image", c.image);
        o.add("Cources", lectureRows(c, user));
        return envelope(true, "Course lectures", o);
    }

    private JsonObject videoStatus(JsonObject data, User user) {
        Integer id = number(data, "id");
        for (Course c : seed.courses) {
            for (Lecture l : c.lectures) {
                if (id != null && l.id == id) {
                    user.watched.add(id);
                    return envelope(true, "Lecture marked as watched", new JsonObject());
                }
            }
        }
        return envelope(false, "Lecture not found", new JsonObject());
    }

    /**
     * cat_id "All" or empty lists every course, else the courses of that category or sub-category.
     * Filters, when sent, are FilterActivity's codes: level 1 Beginner, 2 Intermediate, 3 Expert
     * (0 or 4 any); price 0 paid, 1 free (other values any); rating a minimum (0 any); sort 0 by
     * rating, 1 newest, 2 price low to high, 3 price high to low.
     */
    private JsonObject allCourses(JsonObject data) {
        String catId = text(data, "cat_id");
        Integer level = number(data, "level"), price = number(data, "price"), sort = number(data, "sort");
        double minRating = text(data, "rating").isEmpty() ? 0 : Double.parseDouble(text(data, "rating"));
        String[] levels = {null, "Beginner", "Intermediate", "Expert"};
        List<Course> found = new ArrayList<>();
        for (Course c : seed.courses) {
            boolean free = Integer.parseInt(c.price) == 0;
            if ((catId.isEmpty() || catId.equalsIgnoreCase("All") || inCategory(c, parseInt(catId)))
                    && (level == null || level < 1 || level > 3 || levels[level].equals(c.level))
                    && (price == null || (price != 0 || !free) && (price != 1 || free))
                    && Double.parseDouble(c.rating) >= minRating) {
                found.add(c);
            }
        }
        if (sort != null) {
            Comparator<Course> order;
            if (sort == 1) {
                order = Comparator.comparing((Course c) -> c.last_updated).reversed();
            } else if (sort == 2) {
                order = Comparator.comparingInt(c -> Integer.parseInt(c.price));
            } else if (sort == 3) {
                order = Comparator.comparingInt((Course c) -> Integer.parseInt(c.price)).reversed();
            } else {
                order = Comparator.comparingDouble((Course c) -> Double.parseDouble(c.rating)).reversed();
            }
            found.sort(order);
        }
        JsonObject out = new JsonObject();
        out.add("course_list", rows(found));
        return envelope(true, "Courses found: " + found.size(), out);
    }

    /** A course matches on its title or its category or sub-category name, as the search tab suggests them. */
    private JsonObject searchWord(JsonObject data) {
        String keyword = text(data, "keyword").trim().toLowerCase(Locale.ROOT);
        List<Course> found = new ArrayList<>();
        for (Course c : seed.courses) {
            String names = c.title + "\n" + category(c.category_id).name + "\n" + category(c.subcategory_id).name;
            if (names.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(c);
            }
        }
        return envelope(true, "Courses found: " + found.size(), rows(found));
    }

    private JsonObject courseTitles() {
        JsonArray titles = new JsonArray();
        for (Course c : seed.courses) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("coursetitle", c.title);
            titles.add(o);
        }
        return envelope(true, "Course titles", titles);
    }

    private JsonObject categories(int parentId) {
        return envelope(true, "Categories", categoryRows(parentId));
    }

    private JsonObject subCategories(JsonObject data) {
        Category parent = category(number(data, "category_id"));
        if (parent == null) {
            return envelope(false, "Category not found", new JsonObject());
        }
        return categories(parent.id);
    }

    private JsonObject topLanguages() {
        JsonArray out = new JsonArray();
        for (String name : seed.top_languages) {
            JsonObject o = new JsonObject();
            o.addProperty("language_name", name);
            out.add(o);
        }
        return envelope(true, "Top searches", out);
    }

    private JsonObject courseDetail(JsonObject data) {
        Category cat = category(number(data, "category_id"));
        if (cat == null) {
            return envelope(false, "Category not found", new JsonObject());
        }
        List<Course> found = new ArrayList<>();
        for (Course c : seed.courses) {
            if (inCategory(c, cat.id)) {
                found.add(c);
            }
        }
        JsonArray list = rows(found);
        for (JsonElement e : list) {
            // CoursesCategoryWise shows no badge for a missing seller type, where the others use "".
            if (e.getAsJsonObject().get("Seller_type").getAsString().isEmpty()) {
                e.getAsJsonObject().remove("Seller_type");
            }
        }
        JsonObject out = new JsonObject();
        out.add("Course_list", list);
        return envelope(true, "Courses found: " + found.size(), out);
    }

    /** The instructors teaching in the category, most students first. */
    private JsonObject instructorList(JsonObject data) {
        Category cat = category(number(data, "category_id"));
        if (cat == null) {
            return envelope(false, "Category not found", new JsonObject());
        }
        List<Instructor> found = new ArrayList<>();
        for (Instructor in : seed.instructors) {
            if (instructorCourses(in).stream().anyMatch(c -> inCategory(c, cat.id))) {
                found.add(in);
            }
        }
        found.sort(Comparator.comparingInt(this::instructorStudents).reversed());
        JsonArray out = new JsonArray();
        for (Instructor in : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", in.id);
            o.addProperty("user_name", in.name);
            o.addProperty("user_position", in.position);
            o.addProperty("user_image", in.image);
            o.addProperty("course_count", instructorCourses(in).size());
            o.addProperty("no_of_students", instructorStudents(in));
            out.add(o);
        }
        return envelope(true, "Instructors found: " + found.size(), out);
    }

    private JsonObject instructorDetails(JsonObject data) {
        Instructor in = instructor(number(data, "user_id"));
        if (in == null) {
            return envelope(false, "Instructor not found", new JsonObject());
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_name", in.name);
        o.addProperty("user_about_short", in.position);
        o.addProperty("studentCount", instructorStudents(in));
        o.addProperty("coursecount", instructorCourses(in).size());
        o.addProperty("user_contact", in.contact);
        o.addProperty("user_email_address", in.email_address);
        o.addProperty("rating", instructorRating(in));
        o.addProperty("user_image", in.image);
        o.addProperty("user_about", in.about);
        JsonArray courses = new JsonArray();
        for (Course c : instructorCourses(in)) {
            JsonObject r = new JsonObject();
            r.addProperty("course_id", c.id);
            r.addProperty("course_name", c.title);
            r.addProperty("course_rating", c.rating);
            r.addProperty("course_price", c.price);
            r.addProperty("course_image", c.image);
            r.addProperty("course_sample_video", c.sample_video);
            courses.add(r);
        }
        o.add("Cources", courses);
        return envelope(true, "Instructor details", o);
    }

    // ---------------------------------------------------------------- rows and helpers

    private static JsonObject envelope(boolean success, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("response_status", success ? "success" : "failed");
        o.addProperty("response_msg", msg);
        o.add("response_data", data);
        return o;
    }

    /** The user as UserData reads it; token only for login and register. */
    private static JsonObject userData(User user, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(user.id));
        if (token != null) {
            o.addProperty("token", token);
        }
        o.addProperty("first_name", user.first_name);
        o.addProperty("last_name", user.last_name);
        o.addProperty("email_address", user.email_address);
        o.addProperty("profile_image", user.profile_image);
        return o;
    }

    private String newSession(User user) {
        // ASCII letters and digits only, so the token travels unchanged in a header.
        String token = "user" + user.id + "t" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    private JsonObject courseList(String what, List<Integer> ids) {
        List<Course> list = new ArrayList<>();
        for (int id : ids) {
            list.add(course(id));
        }
        return envelope(true, what + ": " + list.size(), rows(list));
    }

    /** Course rows for CartList, WishList, CoursesList and CoursesCategoryWise; the course id is both id and course_id. */
    private JsonArray rows(List<Course> courses) {
        JsonArray out = new JsonArray();
        for (Course c : courses) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("course_id", c.id);
            o.addProperty("title", c.title);
            o.addProperty("category", category(c.subcategory_id).name);
            o.addProperty("name", instructor(c.instructor_id).name);
            o.addProperty("image", c.image);
            o.addProperty("sample_video", c.sample_video);
            o.addProperty("rating", c.rating);
            o.addProperty("total_rating", c.rating_count);
            o.addProperty("Seller_type", c.seller_type);
            o.addProperty("total_price", c.price);
            out.add(o);
        }
        return out;
    }

    private JsonObject homeRow(Course c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("course_title", c.title);
        o.addProperty("seller_name", instructor(c.instructor_id).name);
        o.addProperty("rating", c.rating);
        o.addProperty("total_rating", c.rating_count);
        o.addProperty("Seller_type", c.seller_type);
        o.addProperty("course_price", c.price);
        o.addProperty("course_image", c.image);
        o.addProperty("course_sample_video", c.sample_video);
        return o;
    }

    private JsonArray categoryRows(int parentId) {
        JsonArray out = new JsonArray();
        for (Category cat : seed.categories) {
            if (cat.parent_id == parentId) {
                JsonObject o = new JsonObject();
                o.addProperty("id", cat.id);
                o.addProperty("category_name", cat.name);
                o.addProperty("category_image", cat.image);
                out.add(o);
            }
        }
        return out;
    }

    private static JsonArray lectureRows(Course c, User user) {
        JsonArray out = new JsonArray();
        for (Lecture l : c.lectures) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("lecture_title", l.lecture_title);
            o.addProperty("section_title", l.section_title);
            o.addProperty("video", l.video);
            o.addProperty("video_time", l.video_time);
            o.addProperty("video_status", user != null && user.watched.contains(l.id) ? "Watched" : "Not watched");
            out.add(o);
        }
        return out;
    }

    private boolean inCategory(Course c, Integer categoryId) {
        return categoryId != null && (c.category_id == categoryId || c.subcategory_id == categoryId);
    }

    /** The seeded figure plus the users who bought the course here. */
    private int students(Course c) {
        int buyers = 0;
        for (User u : seed.users) {
            if (u.purchased.contains(c.id)) {
                buyers++;
            }
        }
        return c.students + buyers;
    }

    private List<Course> instructorCourses(Instructor in) {
        List<Course> out = new ArrayList<>();
        for (Course c : seed.courses) {
            if (c.instructor_id == in.id) {
                out.add(c);
            }
        }
        return out;
    }

    private int instructorStudents(Instructor in) {
        return instructorCourses(in).stream().mapToInt(this::students).sum();
    }

    private String instructorRating(Instructor in) {
        double avg = instructorCourses(in).stream().mapToDouble(c -> Double.parseDouble(c.rating)).average().orElse(0);
        return String.format(Locale.US, "%.1f", avg);
    }

    private User userByEmail(String email) {
        for (User u : seed.users) {
            if (u.email_address.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private Course course(Integer id) {
        for (Course c : seed.courses) {
            if (id != null && c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Category category(Integer id) {
        for (Category c : seed.categories) {
            if (id != null && c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Instructor instructor(Integer id) {
        for (Instructor in : seed.instructors) {
            if (id != null && in.id == id) {
                return in;
            }
        }
        return null;
    }

    /** A data value as text, "" when missing or null. */
    private static String text(JsonObject data, String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A data value (number or numeric text) as an Integer, null when missing or not a whole number. */
    private static Integer number(JsonObject data, String key) {
        return parseInt(text(data, key));
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- seed (field names = seed.json keys)

    private static class Seed {
        List<User> users;
        List<Category> categories;
        List<Instructor> instructors;
        List<Course> courses;
        Banner banner;
        List<String> top_languages;
    }

    private static class User {
        int id;
        String first_name, last_name, email_address, password, profile_image;
        List<Integer> purchased = new ArrayList<>();
        List<Integer> cart = new ArrayList<>();
        List<Integer> saved_for_later = new ArrayList<>();
        List<Integer> wish_list = new ArrayList<>();
        Set<Integer> watched = new HashSet<>();
    }

    private static class Category {
        int id, parent_id;
        String name, image;
    }

    private static class Instructor {
        int id;
        String name, position, contact, email_address, image, about;
    }

    private static class Course {
        int id, category_id, subcategory_id, instructor_id, rating_count, students;
        String title, subtitle, level, language, price, rating, seller_type, image, sample_video, last_updated, about;
        boolean featured;
        List<Lecture> lectures = new ArrayList<>();
    }

    private static class Lecture {
        int id;
        String section_title, lecture_title, video, video_time;
    }

    private static class Banner {
        String name;
    }
}
