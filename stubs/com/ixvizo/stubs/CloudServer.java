/*
 * STAND-IN FOR THE CLOUD SERVER - not part of the app.
 *
 * The app talks to one cloud HTTP server (InterFaceManager's two base URLs). This is a small working
 * replacement for it: a JDK HttpServer on 127.0.0.1 that answers every endpoint the app calls, in the
 * envelope the app parses ({"StatusCode", "Message", "Result"}, HTTP 200), from state it keeps in
 * memory: users and their tokens, one-time e-mail codes, projects (owner, managers, data version and
 * the device / area / rule strings uploaded to them) and shares. It sends no mail and calls no other
 * host: each mail it would send (login code, share codes, project info) goes to an outbox, is printed
 * to stdout as one line "MAIL to=<addr> subject=<...> body=<...>" and can be read back.
 *
 * What it serves without state - the app-version policy, the SKU trigger table, the scene templates
 * and the firmware list - comes from the data file stubs/cloud-catalogue.json (read from the working
 * directory, the project root). A firmware file (GET /firmware/<class>-<sku>-<version>.bin, the Url
 * that GetFirmWare hands out) is made from its catalogue entry, not stored:
 *   bytes 0-3  magic "IXFW" (ASCII)
 *   bytes 4-5  product class, unsigned 16 bit little-endian
 *   bytes 6-7  product SKU, unsigned 16 bit little-endian
 *   bytes 8-9  firmware version, unsigned 16 bit little-endian
 *   bytes 10.. filler, byte i = i & 0xff, up to the entry's "size" (4096 when absent)
 *
 * Status codes are those the app knows: 0/200 success, 100 "no newer data" (the app's code 12),
 * 104 bad user id / token pair (the app then logs out), 119 wrong sign or missing parameter,
 * 127 share not found, 128 share name taken, 131 project not the user's, 138 already manager of the
 * project, 140 e-mail is an installer, 302 wrong e-mail code, 303 upload of stale data refused,
 * 304/305 manager of another installer / project, 310 account frozen, 312 new installer e-mail is a
 * manager, 301 unknown request, 201 a request it cannot read.
 *
 * Use: start() (idempotent) binds the port of the system property ixvizo.baseUrl when it is set (the
 * build reserves one and hands it to the tests), else a free port, and then sets both
 * ixvizo.baseUrl and ixvizo.baseUrlForNoMain to it. reset() forgets all state and reloads the
 * catalogue. outbox(), lastCode(email), user(email), project(opcode), share(code) and the lists
 * users(), projects(), shares() read the state; catalogue() is the loaded catalogue.
 */
package com.ixvizo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** The salt the app signs with (InterFaceManager). */
    public static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static final String CATALOGUE = "stubs/cloud-catalogue.json";
    /** Status of "nothing newer / no such data": not one the app names, so it becomes its code 12. */
    public static final int NO_NEWER_DATA = 100;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    public static final class User {
        public final String email;
        public final String id;
        public String token;
        /** 0 installer, 1 manager. */
        public int level;
        /** Own id for an installer, the owning installer's id for a manager. */
        public String installerId;
        public String name = "";
        public boolean isNew = true;
        public boolean frozen;

        User(String email, String id) {
            this.email = email;
            this.id = id;
        }
    }

    public static final class Device {
        public final String mac;
        public final String devicename;
        public final String jsondata;

        Device(String mac, String devicename, String jsondata) {
            this.mac = mac;
            this.devicename = devicename;
            this.jsondata = jsondata;
        }
    }

    public static final class Project {
        public final String opcode;
        public String name;
        public String ownerId;
        public final String opPwd;
        /** e-mail -> user name. */
        public final Map<String, String> managers = new LinkedHashMap<>();
        /** The highest data version uploaded; 0 before any upload. */
        public int version;
        public final List<Device> devices = new ArrayList<>();
        /** The uploaded JSON arrays of {jsondata}, as sent; "" for none. */
        public String rooms = "";
        public String ifttts = "";
        public String deviceIfttts = "";

        Project(String opcode, String name, String ownerId, String opPwd) {
            this.opcode = opcode;
            this.name = name;
            this.ownerId = ownerId;
            this.opPwd = opPwd;
        }
    }

    public static final class Share {
        public final String code;
        public final String opcode;
        public final String name;
        public final String type;
        public final String roominfo;
        public final String iftttinfo;
        public final String iftttdevicemapinfo;
        public final List<String> macs = new ArrayList<>();

        Share(String code, String opcode, String name, String type, String roominfo, String iftttinfo,
                String iftttdevicemapinfo) {
            this.code = code;
            this.opcode = opcode;
            this.name = name;
            this.type = type;
            this.roominfo = roominfo;
            this.iftttinfo = iftttinfo;
            this.iftttdevicemapinfo = iftttdevicemapinfo;
        }
    }

    private static final class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** An answer other than success. */
    private static final class Fail extends Exception {
        final int status;
        final JsonElement result;

        Fail(int status, String message) {
            this(status, message, JsonNull.INSTANCE);
        }

        Fail(int status, String message, JsonElement result) {
            super(message);
            this.status = status;
            this.result = result;
        }
    }

    private static HttpServer server;
    private static String baseUrl;
    private static final SecureRandom random = new SecureRandom();

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final Map<String, Project> projects = new LinkedHashMap<>();
    private static final Map<String, Share> shares = new LinkedHashMap<>();
    private static final List<String> outbox = new ArrayList<>();
    private static JsonObject catalogue;
    private static int nextUserId;
    private static int nextOpcode;

    private CloudServer() {
    }

    // ------------------------------------------------------------------------------ start / state

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            String property = System.getProperty("ixvizo.baseUrl");
            int port = property == null ? 0 : URI.create(property).getPort();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.createContext("/", CloudServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "cloud-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("cloud stand-in cannot listen", e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ixvizo.baseUrl", baseUrl);
        System.setProperty("ixvizo.baseUrlForNoMain", baseUrl);
        reset();
    }

    public static synchronized void reset() {
        users.clear();
        codes.clear();
        sentCodes.clear();
        projects.clear();
        shares.clear();
        outbox.clear();
        nextUserId = 20001;
        nextOpcode = 1001;
        try {
            byte[] data = Files.readAllBytes(new File(CATALOGUE).toPath());
            catalogue = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CATALOGUE, e);
        }
    }

    /** The catalogue as loaded from its file; a test may change what it serves (reset() reloads it). */
    public static synchronized JsonObject catalogue() {
        return catalogue;
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    public static synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The last login code mailed to this address, or null. */
    public static synchronized String lastCode(String email) {
        return sentCodes.get(key(email));
    }

    public static synchronized User user(String email) {
        return users.get(key(email));
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public static synchronized Project project(String opcode) {
        return projects.get(opcode);
    }

    public static synchronized List<Project> projects() {
        return new ArrayList<>(projects.values());
    }

    public static synchronized Share share(String code) {
        return shares.get(code);
    }

    public static synchronized List<Share> shares() {
        return new ArrayList<>(shares.values());
    }

    // ------------------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            if (path.startsWith("/firmware/")) {
                byte[] file;
                synchronized (CloudServer.class) {
                    file = firmwareFile(path.substring("/firmware/".length()));
                }
                send(exchange, file == null ? 404 : 200, "application/octet-stream",
                        file == null ? new byte[0] : file);
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                JsonElement result;
                synchronized (CloudServer.class) {
                    result = answer(path.toLowerCase(Locale.ROOT), params);
                }
                envelope.addProperty("StatusCode", 200);
                envelope.addProperty("Message", "OK");
                envelope.add("Result", result);
            } catch (Fail fail) {
                envelope.addProperty("StatusCode", fail.status);
                envelope.addProperty("Message", fail.getMessage());
                envelope.add("Result", fail.result);
            } catch (RuntimeException e) {
                // a request this stand-in cannot read: the app's "system error"
                e.printStackTrace();
                envelope.addProperty("StatusCode", 201);
                envelope.addProperty("Message", "System error: " + e);
                envelope.add("Result", JsonNull.INSTANCE);
            }
            // JsonElement.toString keeps null members: the app reads some keys that may be null
            send(exchange, 200, "application/json; charset=utf-8",
                    envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonElement answer(String path, Map<String, String> p) throws Fail {
        switch (path) {
            // --- account
            case "/api/useraccount/sendemailcode":
                return sendEmailCode(p);
            case "/api/bsdevice/userregister":
                return userRegister(p);
            case "/api/useraccount/checktoken":
                auth(p);
                return JsonNull.INSTANCE;
            case "/api/bsdevice/usercancel":
                return userCancel(auth(p));
            // --- projects
            case "/api/bsdevice/registeropcode":
                return registerOpCode(auth(p), p);
            case "/api/bsdevice/getopcodelist":
                return opCodeList(auth(p));
            case "/api/bsdevice/updateopcode": {
                Project project = owned(auth(p), p.get("opcode"));
                project.name = required(p, "newopname");
                return JsonNull.INSTANCE;
            }
            case "/api/bsdevice/deleteopcode":
                deleteProject(owned(auth(p), p.get("opcode")));
                return JsonNull.INSTANCE;
            case "/api/bsdevice/transferproject":
                return transferProject(auth(p), p);
            case "/api/bsdevice/getprojectinfo":
                return projectInfo(auth(p), p);
            case "/api/bsdevice/sendprojectinfotoemail":
                return sendProjectInfo(auth(p), p);
            // --- project data
            case "/api/bsdevice/add":
                return uploadDevices(auth(p), p);
            case "/api/bsdevice/getdevicelist":
                return downloadDevices(auth(p), p);
            case "/api/bsdevice/saveroom":
                return upload(auth(p), p, "rooms");
            case "/api/bsdevice/getroom":
                return download(auth(p), p, "rooms");
            case "/api/ifttt/saveifttt":
                return upload(auth(p), p, "ifttts");
            case "/api/ifttt/getifttt":
                return download(auth(p), p, "ifttts");
            case "/api/ifttt/saveiftttdevicemap":
                return upload(auth(p), p, "deviceIfttts");
            case "/api/ifttt/getiftttdevicemap":
                return download(auth(p), p, "deviceIfttts");
            // --- managers
            case "/api/bsdevice/getmanagerlist":
                return managerList(member(auth(p), p.get("opcode")));
            case "/api/bsdevice/addmanager":
                return addManager(auth(p), p);
            case "/api/bsdevice/updatemanager":
                return updateManager(auth(p), p);
            case "/api/bsdevice/deletemanager":
                return deleteManager(auth(p), p);
            case "/api/bsdevice/transfermanager":
                return transferManager(auth(p), p);
            // --- shares
            case "/api/bsdevice/share":
                return createShare(auth(p), p);
            case "/api/bsdevice/findshare":
                return findShares(member(auth(p), p.get("opcode")));
            case "/api/bsdevice/deleteshare":
                return deleteShares(auth(p), p);
            case "/api/bsdevice/sendsharecodeemail":
                return sendShareCodes(auth(p), p);
            case "/api/bsdevice/sharedown":
                return shareDown(p);
            // --- catalogue
            case "/api/bsdevice/checkappversion":
                return checkAppVersion(p);
            case "/api/bsdevice/isneedota":
                return isNeedOta(p);
            case "/api/ifttt/getifttttriggerlist":
            case "/api/ifttt/getifttttriggerlist1":
                return triggerList(p);
            case "/api/nomainlight/gettempletlist":
                return catalogue.get("sceneTemplates");
            case "/api/bsdevice/getfirmware":
                return firmware(p);
            default:
                throw new Fail(301, "Illegal request: " + path);
        }
    }

    // ------------------------------------------------------------------------------ account

    private static JsonElement sendEmailCode(Map<String, String> p) throws Fail {
        String email = required(p, "email");
        checkSign(p, email);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(key(email), new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        sentCodes.put(key(email), code);
        mail(email, "Your login code", "Your login code is " + code + ". It is valid for 10 minutes.");
        return JsonNull.INSTANCE;
    }

    private static JsonElement userRegister(Map<String, String> p) throws Fail {
        String email = required(p, "userid");
        String code = required(p, "verifycode");
        checkSign(p, email + code);
        Code sent = codes.get(key(email));
        if (sent == null || !sent.code.equals(code) || sent.expiresAt < System.currentTimeMillis()) {
            throw new Fail(302, "Wrong e-mail code");
        }
        User user = users.get(key(email));
        if (user != null && user.frozen) {
            throw new Fail(310, "Account frozen");
        }
        codes.remove(key(email));
        boolean isNew = user == null;
        if (user == null) {
            user = newUser(email);
            Project managed = managedProject(email);
            if (managed != null) {
                user.level = 1;
                user.installerId = managed.ownerId;
            }
        }
        user.token = randomHex(16);
        JsonObject result = new JsonObject();
        result.addProperty("IxvizoId", user.id);
        result.addProperty("IxvizoToken", user.token);
        result.addProperty("isNew", isNew);
        result.addProperty("Level", user.level);
        result.addProperty("InstallerId", user.installerId);
        user.isNew = false;
        return result;
    }

    private static JsonElement userCancel(User user) {
        for (Iterator<Project> it = projects.values().iterator(); it.hasNext(); ) {
            Project project = it.next();
            if (project.ownerId.equals(user.id)) {
                shares.values().removeIf(share -> share.opcode.equals(project.opcode));
                it.remove();
            } else {
                project.managers.remove(user.email);
            }
        }
        users.remove(user.email);
        codes.remove(user.email);
        return JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------------------ projects

    private static JsonElement registerOpCode(User user, Map<String, String> p) throws Fail {
        String opcode = String.valueOf(nextOpcode++);
        projects.put(opcode, new Project(opcode, required(p, "opname"), user.id, meshPassword(user.installerId, opcode)));
        return new JsonPrimitive(opcode);
    }

    private static JsonElement opCodeList(User user) {
        JsonArray list = new JsonArray();
        for (Project project : projects.values()) {
            if (project.ownerId.equals(user.id) || project.managers.containsKey(user.email)) {
                JsonObject item = new JsonObject();
                item.addProperty("OpCode", project.opcode);
                item.addProperty("OpName", project.name);
                item.addProperty("OpPwd", project.opPwd);
                list.add(item);
            }
        }
        return list;
    }

    private static void deleteProject(Project project) {
        shares.values().removeIf(share -> share.opcode.equals(project.opcode));
        projects.remove(project.opcode);
    }

    private static JsonElement transferProject(User user, Map<String, String> p) throws Fail {
        Project project = owned(user, p.get("opcode"));
        String dest = required(p, "destemail");
        User target = users.get(key(dest));
        if ((target != null && target.level == 1) || managedProject(dest) != null) {
            throw new Fail(312, "The new e-mail is a manager");
        }
        if (target == null) {
            target = newUser(dest);
        }
        project.ownerId = target.id;
        for (String managerEmail : project.managers.keySet()) {
            User manager = users.get(managerEmail);
            if (manager != null) {
                manager.installerId = target.id;
            }
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement projectInfo(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        JsonObject info = new JsonObject();
        info.addProperty("DeviceCount", project.devices.size());
        info.addProperty("ProjectCode", project.opcode);
        info.addProperty("ProjectInstaller", ownerEmail(project));
        info.addProperty("ProjectName", project.name);
        info.addProperty("UserCloudID", user.id);
        info.addProperty("UserEmail", user.email);
        info.addProperty("UserLevel", user.level);
        return info;
    }

    private static JsonElement sendProjectInfo(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        mail(required(p, "destemail"), "Project " + project.name,
                "Project: " + project.name + ", project code: " + project.opcode + ", installer: "
                        + ownerEmail(project) + ", devices: " + project.devices.size()
                        + ", managers: " + String.join(" ", project.managers.keySet()));
        return JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------------------ project data

    private static JsonElement uploadDevices(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        int version = intParam(p, "version");
        checkNotStale(project, version);
        project.devices.clear();
        if (version != -100) {
            for (JsonElement element : parseArray(required(p, "data"))) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("mac") && !item.get("mac").isJsonNull()) {
                    project.devices.add(new Device(item.get("mac").getAsString(), string(item, "devicename"),
                            string(item, "jsondata")));
                }
            }
            project.version = Math.max(project.version, version);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * An upload made on data older than the project's (its version below the stored one: someone
     * else uploaded since this client last downloaded) is refused whole, with the reason as Result.
     * -100 is the app's "this set is empty" and carries no version.
     */
    private static void checkNotStale(Project project, int version) throws Fail {
        if (version != -100 && version < project.version) {
            String reason = "the cloud holds newer data (version " + project.version + "): download it first";
            throw new Fail(303, "Upload refused", new JsonPrimitive(reason));
        }
    }

    private static JsonElement downloadDevices(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        if (project.version <= intParam(p, "version") || project.devices.isEmpty()) {
            throw new Fail(NO_NEWER_DATA, "No newer data");
        }
        JsonArray list = new JsonArray();
        for (Device device : project.devices) {
            list.add(deviceVo(device, project.version));
        }
        return list;
    }

    /** Rooms, rules and the rule-device map: each one JSON array string of {jsondata}. */
    private static JsonElement upload(User user, Map<String, String> p, String set) throws Fail {
        Project project = member(user, p.get("opcode"));
        int version = intParam(p, "version");
        checkNotStale(project, version);
        String data = version == -100 ? "" : required(p, "jsondata");
        if (set.equals("rooms")) {
            project.rooms = data;
        } else if (set.equals("ifttts")) {
            project.ifttts = data;
        } else {
            project.deviceIfttts = data;
        }
        if (version != -100) {
            project.version = Math.max(project.version, version);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * A set of a project newer than the client's comes whole, an empty one as "[]", so the client
     * also learns of areas or rules removed since (the app reads an empty set fine, unlike an empty
     * device list).
     */
    private static JsonElement download(User user, Map<String, String> p, String set) throws Fail {
        Project project = member(user, p.get("opcode"));
        String data = set.equals("rooms") ? project.rooms : set.equals("ifttts") ? project.ifttts : project.deviceIfttts;
        if (project.version <= intParam(p, "version")) {
            throw new Fail(NO_NEWER_DATA, "No newer data");
        }
        JsonObject result = new JsonObject();
        result.addProperty("JsonData", data.isEmpty() ? "[]" : data);
        result.addProperty("Version", project.version);
        return result;
    }

    // ------------------------------------------------------------------------------ managers

    private static JsonElement managerList(Project project) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> manager : project.managers.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("UserId", manager.getKey());
            item.addProperty("UserName", manager.getValue());
            list.add(item);
        }
        return list;
    }

    private static JsonElement addManager(User user, Map<String, String> p) throws Fail {
        Project project = owned(user, p.get("opcode"));
        putManager(project, required(p, "email"), required(p, "username"));
        return JsonNull.INSTANCE;
    }

    /** The checks of a new manager, then the manager is in the project (with an account). */
    private static void putManager(Project project, String email, String name) throws Fail {
        User existing = users.get(key(email));
        if (project.managers.containsKey(key(email))) {
            throw new Fail(138, "Already a manager of this project");
        }
        if (existing != null && existing.level == 0) {
            throw new Fail(140, "A manager cannot be an installer");
        }
        Project other = managedProject(email);
        if (other != null) {
            throw other.ownerId.equals(project.ownerId)
                    ? new Fail(305, "Manager of another project")
                    : new Fail(304, "Manager of another installer");
        }
        project.managers.put(key(email), name);
        if (existing == null) {
            existing = newUser(email);
        }
        existing.level = 1;
        existing.installerId = project.ownerId;
        existing.name = name;
    }

    private static JsonElement updateManager(User user, Map<String, String> p) throws Fail {
        String email = key(required(p, "email"));
        String name = required(p, "username");
        boolean found = false;
        for (Project project : projects.values()) {
            if (project.managers.containsKey(email) && (project.ownerId.equals(user.id) || user.email.equals(email))) {
                project.managers.put(email, name);
                found = true;
            }
        }
        if (!found) {
            throw new Fail(131, "Not a manager of your projects");
        }
        User manager = users.get(email);
        if (manager != null) {
            manager.name = name;
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement deleteManager(User user, Map<String, String> p) throws Fail {
        Project project = owned(user, p.get("Opcode"));
        String email = key(required(p, "Manageremail"));
        if (project.managers.remove(email) == null) {
            throw new Fail(119, "Not a manager of this project");
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement transferManager(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("Opcode"));
        String oldEmail = key(required(p, "Oldemail"));
        if (!project.managers.containsKey(oldEmail)) {
            throw new Fail(119, "Not a manager of this project");
        }
        String name = project.managers.remove(oldEmail);
        try {
            putManager(project, required(p, "Newemail"), p.containsKey("Username") ? p.get("Username") : name);
        } catch (Fail fail) {
            project.managers.put(oldEmail, name);
            throw fail;
        }
        return JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------------------ shares

    private static JsonElement createShare(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        String name = required(p, "sharename");
        for (Share share : shares.values()) {
            if (share.opcode.equals(project.opcode) && share.name.equals(name)) {
                throw new Fail(128, "Share name exists");
            }
        }
        JsonObject info = JsonParser.parseString(required(p, "shareinfo")).getAsJsonObject();
        String code;
        do {
            code = randomHex(4);
        } while (shares.containsKey(code));
        Share share = new Share(code, project.opcode, name, p.get("sharetype"), string(info, "roominfo"),
                string(info, "iftttinfo"), string(info, "iftttdevicemapinfo"));
        String devices = string(info, "deviceinfo");
        if (devices != null) {
            for (JsonElement device : parseArray(devices)) {
                share.macs.add(device.getAsJsonObject().get("mac").getAsString());
            }
        }
        shares.put(code, share);
        return new JsonPrimitive(code);
    }

    private static JsonElement findShares(Project project) throws Fail {
        JsonArray list = new JsonArray();
        for (Share share : shares.values()) {
            if (share.opcode.equals(project.opcode)) {
                JsonObject item = new JsonObject();
                item.addProperty("sharecode", share.code);
                item.addProperty("sharename", share.name);
                list.add(item);
            }
        }
        if (list.size() == 0) {
            throw new Fail(127, "No share");
        }
        return list;
    }

    private static JsonElement deleteShares(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("opcode"));
        for (String code : required(p, "sharecodes").split(",")) {
            Share share = shares.get(code.trim());
            if (share == null || !share.opcode.equals(project.opcode)) {
                throw new Fail(127, "Share not found");
            }
            shares.remove(share.code);
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement sendShareCodes(User user, Map<String, String> p) throws Fail {
        Project project = member(user, p.get("Opcode"));
        StringBuilder body = new StringBuilder("Share codes of project " + project.name + ":");
        for (Share share : shares.values()) {
            if (share.opcode.equals(project.opcode)) {
                body.append(' ').append(share.name).append('=').append(share.code);
            }
        }
        mail(required(p, "destemail"), "Share codes of " + project.name, body.toString());
        return JsonNull.INSTANCE;
    }

    private static JsonElement shareDown(Map<String, String> p) throws Fail {
        String code = required(p, "sharecode");
        String version = required(p, "version");
        checkSign(p, code + version);
        Share share = shares.get(code);
        Project project = share == null ? null : projects.get(share.opcode);
        if (project == null) {
            throw new Fail(127, "Share not found");
        }
        if (project.version <= intParam(p, "version")) {
            throw new Fail(NO_NEWER_DATA, "No newer data");
        }
        JsonArray devices = new JsonArray();
        for (Device device : project.devices) {
            if (share.macs.contains(device.mac)) {
                devices.add(deviceVo(device, project.version));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("opcode", project.opcode);
        result.addProperty("oppleid", project.ownerId);
        result.addProperty("oppwd", project.opPwd);
        result.add("roominfo", share.roominfo == null ? JsonNull.INSTANCE : JsonParser.parseString(share.roominfo));
        result.add("deviceinfo", devices);
        result.add("ifftttinfo", share.iftttinfo == null ? JsonNull.INSTANCE : JsonParser.parseString(share.iftttinfo));
        result.add("iftttdevicemapinfo", share.iftttdevicemapinfo == null ? JsonNull.INSTANCE
                : JsonParser.parseString(share.iftttdevicemapinfo));
        return result;
    }

    // ------------------------------------------------------------------------------ catalogue

    private static JsonElement checkAppVersion(Map<String, String> p) throws Fail {
        JsonObject policy = catalogue.getAsJsonObject("appVersion");
        return new JsonPrimitive(compareVersions(required(p, "version"), policy.get("lowestUsable").getAsString()) >= 0);
    }

    private static JsonElement isNeedOta(Map<String, String> p) throws Fail {
        JsonObject policy = catalogue.getAsJsonObject("appVersion");
        JsonObject result = new JsonObject();
        result.addProperty("Result", compareVersions(policy.get("latest").getAsString(), required(p, "version")) > 0);
        result.addProperty("Message", policy.get("message").getAsString());
        return result;
    }

    private static JsonElement triggerList(Map<String, String> p) throws Fail {
        JsonObject table = catalogue.getAsJsonObject("triggerTable");
        int dataVersion = table.get("dataVersion").getAsInt();
        if (dataVersion <= intParam(p, "version")) {
            throw new Fail(NO_NEWER_DATA, "No newer data");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : table.getAsJsonArray("skus")) {
            JsonObject sku = element.getAsJsonObject();
            JsonArray triggers = new JsonArray();
            for (JsonElement msgBlock : sku.getAsJsonArray("msgBlocks")) {
                JsonObject trigger = new JsonObject();
                trigger.add("MsgBlock", msgBlock);
                triggers.add(trigger);
            }
            JsonObject item = new JsonObject();
            item.addProperty("DataVersion", dataVersion);
            item.add("ProClass", sku.get("proClass"));
            item.add("ProSku", sku.get("proSku"));
            item.add("SkuVersion", sku.get("skuVersion"));
            item.addProperty("TriggerSet", triggers.toString());
            list.add(item);
        }
        return list;
    }

    private static JsonElement firmware(Map<String, String> p) throws Fail {
        JsonObject entry = firmwareEntry(intParam(p, "proclass"), intParam(p, "prosku"));
        if (entry == null) {
            throw new Fail(NO_NEWER_DATA, "No firmware for this product");
        }
        int cls = entry.get("proClass").getAsInt();
        int sku = entry.get("proSku").getAsInt();
        int version = entry.get("version").getAsInt();
        JsonObject result = new JsonObject();
        result.addProperty("ProClass", cls);
        result.addProperty("ProSku", sku);
        result.addProperty("Version", version);
        result.addProperty("Url", baseUrl + "/firmware/" + cls + "-" + sku + "-" + version + ".bin");
        return result;
    }

    private static JsonObject firmwareEntry(int cls, int sku) {
        for (JsonElement element : catalogue.getAsJsonArray("firmware")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("proClass").getAsInt() == cls && entry.get("proSku").getAsInt() == sku) {
                return entry;
            }
        }
        return null;
    }

    /** The file of "<class>-<sku>-<version>.bin" (see the top comment), or null. */
    private static byte[] firmwareFile(String name) {
        String[] parts = name.replace(".bin", "").split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            JsonObject entry = firmwareEntry(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            if (entry == null || entry.get("version").getAsInt() != Integer.parseInt(parts[2])) {
                return null;
            }
            byte[] file = new byte[entry.has("size") ? entry.get("size").getAsInt() : 4096];
            for (int i = 0; i < file.length; i++) {
                file[i] = (byte) i;
            }
            System.arraycopy("IXFW".getBytes(StandardCharsets.US_ASCII), 0, file, 0, 4);
            int[] fields = {entry.get("proClass").getAsInt(), entry.get("proSku").getAsInt(), entry.get("version").getAsInt()};
            for (int i = 0; i < fields.length; i++) {
                file[4 + 2 * i] = (byte) fields[i];
                file[5 + 2 * i] = (byte) (fields[i] >> 8);
            }
            return file;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------ helpers

    private static User auth(Map<String, String> p) throws Fail {
        String id = p.get("userid");
        String token = p.get("token");
        for (User user : users.values()) {
            if (user.id.equals(id) && user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        throw new Fail(104, "Token invalid");
    }

    /** The project, if the user is its installer or one of its managers. */
    private static Project member(User user, String opcode) throws Fail {
        Project project = opcode == null ? null : projects.get(opcode);
        if (project == null || !(project.ownerId.equals(user.id) || project.managers.containsKey(user.email))) {
            throw new Fail(131, "The project does not belong to the user");
        }
        return project;
    }

    /** The project, if the user is its installer. */
    private static Project owned(User user, String opcode) throws Fail {
        Project project = member(user, opcode);
        if (!project.ownerId.equals(user.id)) {
            throw new Fail(131, "The project does not belong to the user");
        }
        return project;
    }

    private static Project managedProject(String email) {
        for (Project project : projects.values()) {
            if (project.managers.containsKey(key(email))) {
                return project;
            }
        }
        return null;
    }

    private static String ownerEmail(Project project) {
        for (User user : users.values()) {
            if (user.id.equals(project.ownerId)) {
                return user.email;
            }
        }
        return "";
    }

    private static User newUser(String email) {
        User user = new User(key(email), String.valueOf(nextUserId++));
        user.installerId = user.id;
        users.put(user.email, user);
        return user;
    }

    private static void checkSign(Map<String, String> p, String signed) throws Fail {
        if (!md5(signed + SIGN_SALT).equals(p.get("sign"))) {
            throw new Fail(119, "Parameter wrong: sign");
        }
    }

    private static String required(Map<String, String> p, String name) throws Fail {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(119, "Parameter wrong: " + name);
        }
        return value;
    }

    private static int intParam(Map<String, String> p, String name) throws Fail {
        try {
            return Integer.parseInt(required(p, name));
        } catch (NumberFormatException e) {
            throw new Fail(119, "Parameter wrong: " + name);
        }
    }

    private static JsonArray parseArray(String json) throws Fail {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(119, "Parameter wrong: not a JSON array");
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject deviceVo(Device device, int version) {
        JsonObject item = new JsonObject();
        item.addProperty("mac", device.mac);
        item.addProperty("devicename", device.devicename);
        item.addProperty("jsondata", device.jsondata);
        item.addProperty("version", version);
        return item;
    }

    private static void mail(String to, String subject, String body) {
        String line = "MAIL to=" + to + " subject=" + subject + " body=" + body;
        outbox.add(line);
        System.out.println(line);
    }

    /** Dotted versions compared number by number: 1.10 is newer than 1.9, and 1 equals 1.0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The project's mesh password: what the app derives itself when a project comes without one
     * (Project.CHOOSE: the last three digits of the installer id and of the opcode, read as hex,
     * the first four characters of their Base64), so a project opened right after its creation and
     * one opened from the list share the same mesh.
     */
    private static String meshPassword(String installerId, String opcode) {
        String hex = Integer.parseInt(installerId) % 1000 + "" + Integer.parseInt(opcode) % 1000;
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Base64.getEncoder().encodeToString(bytes).substring(0, 4);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
