// Stand-in for the app's backend: its own servers (telematics.example, ubi.example and the other .example hosts), the
// third-party violation service chaweizhang3rdparty.eclicks.cn and Qiniu's upload server, as one in-memory HTTP server
// on port 80 of the loopback interface (the app's hosts resolve there through -Djdk.net.hosts.file=stubs/hosts); and
// Qiniu's zone query uc.qbox.me, which the SDK asks over HTTPS only, on port 443 with the key in stubs/data/qiniu-uc.p12
// (the JVM trusts it through -Djavax.net.ssl.trustStore=stubs/data/qiniu-uc.p12).
package backend;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend implements HttpHandler {

    /** A registered driver and what the servers keep for him. */
    public static final class User {
        public final int appId;
        public final String tel;
        public String password, secret, deviceToken, nickName, redisNo, obdId = "", carNo = "", vCode = "";
        public String policyNo, portraitKey = "", lastSignOn = "";
        public int cityCode, policyType = 3; // policyType: 3 none, 0 under review, 1 approved
        public double[] lastFix; // WGS-84 latitude, longitude where the car last stopped
        public JsonObject fence, address;
        public final List<String> oldSecrets = new ArrayList<>();
        public final List<Journey> journeys = new ArrayList<>();
        public final List<Entry> points = new ArrayList<>(), giftMoney = new ArrayList<>();
        public final List<JsonObject> withdrawals = new ArrayList<>(), orders = new ArrayList<>(), cars = new ArrayList<>(),
                renewals = new ArrayList<>();

        User(int appId, String tel) {
            this.appId = appId;
            this.tel = tel;
        }
    }

    /** A line of a points or gift-money ledger. */
    public static final class Entry {
        public final long time = System.currentTimeMillis();
        public final double amount;
        public final String comment;

        public Entry(double amount, String comment) {
            this.amount = amount;
            this.comment = comment;
        }
    }

    /** A processed journey: the summary the journey list sends, its events, start and end in Unix seconds. */
    public static final class Journey {
        public final JsonObject summary;
        public final JsonArray events;
        public final long start, end;

        Journey(JsonObject summary, JsonArray events, long start, long end) {
            this.summary = summary;
            this.events = events;
            this.start = start;
            this.end = end;
        }
    }

    /** An error answer: errorCode and errorDescription (for Qiniu an HTTP status and error). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    static final File DATA = new File("stubs/data");
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    static final Pattern API = Pattern.compile("/api\\d*/(?:.*/)?([^/]+)");
    static final String TIME = "yyyy-MM-dd HH:mm:ss", DAY = "yyyy-MM-dd";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static Backend instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, User> byAppId = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // tel -> code, time sent
    private final Map<String, String> smsLog = new HashMap<>(); // tel -> last code sent
    private final Map<String, byte[]> files = new HashMap<>(); // Qiniu key -> bytes
    private final Set<String> usedCards = new HashSet<>();
    private int nextAppId, nextCarId, nextOrder;
    private volatile HttpServer[] servers = {};

    private Backend() {
        reset();
    }

    /**
     * Starts the stand-in once per class loader and returns it. Each Robolectric sandbox (one per graphics mode, say) has
     * its own class loader and so its own stand-in: the one that holds the ports is asked to let them go first.
     */
    public static synchronized Backend start() {
        if (instance == null) {
            instance = new Backend();
        }
        try {
            for (int attempt = 0; instance.servers.length == 0; attempt++) {
                try {
                    instance.serve();
                } catch (BindException e) {
                    if (attempt == 100) {
                        throw e;
                    }
                    release();
                }
            }
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in cannot serve on ports 80 and 443", e);
        }
        return instance;
    }

    private void serve() throws IOException, InterruptedException, GeneralSecurityException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("telematics.example"), 80), 50); // where the hosts setting points the app
        HttpsServer tls;
        try {
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("telematics.example"), 443), 50);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        server.createContext("/", this);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", this);
        // started from a daemon thread, so that its dispatcher thread is one too and never holds the JVM open
        Thread starter = new Thread(() -> {
            server.start();
            tls.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        servers = new HttpServer[]{server, tls};
    }

    /** Asks the stand-in of another class loader to let the ports go, and gives it a moment to. */
    private static void release() throws InterruptedException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://telematics.example/standin/release").openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // it is letting them go already
        }
        Thread.sleep(100);
    }

    /** The TLS context of the HTTPS port, with the stand-in's key for uc.qbox.me (the JVM's default provider). */
    static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "qiniu-uc.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** Forgets every user, code, journey, order and upload. */
    public synchronized void reset() {
        users.clear();
        byAppId.clear();
        codes.clear();
        smsLog.clear();
        files.clear();
        usedCards.clear();
        nextAppId = 10001;
        nextCarId = 1;
        nextOrder = 1;
    }

    /** The last SMS code sent to a phone, as the SMS gateway's log shows it (null if none). */
    public synchronized String smsCode(String tel) {
        return smsLog.get(tel);
    }

    public synchronized User user(String tel) {
        return users.get(tel);
    }

    public synchronized Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    /** A file the Qiniu upload server stored under its key (null if none). */
    public synchronized byte[] uploadedFile(String key) {
        return files.get(key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] in = readAll(exchange.getRequestBody()), out;
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        String path = uri.getPath(), type = "application/json;charset=UTF-8";
        if (path.equals("/standin/release")) {
            exchange.sendResponseHeaders(HTTP_OK, -1);
            exchange.close();
            HttpServer[] held = servers;
            servers = new HttpServer[0];
            new Thread(() -> Arrays.stream(held).forEach(server -> server.stop(0))).start();
            return;
        }
        boolean qiniu = host.endsWith("qiniup.com") || host.equals("uc.qbox.me"), get = "GET".equals(exchange.getRequestMethod());
        int status = HTTP_OK;
        synchronized (this) {
            try {
                if (host.startsWith("chaweizhang3rdparty.")) {
                    out = GSON.toJson(violationCities(uri)).getBytes(UTF8);
                } else if (host.equals("uc.qbox.me")) {
                    out = GSON.toJson(qiniuZone(uri)).getBytes(UTF8);
                } else if (qiniu && !get) {
                    out = GSON.toJson(qiniuUpload(exchange.getRequestHeaders().getFirst("Content-Type"), in)).getBytes(UTF8);
                } else if (get) {
                    File f = new File(DATA, "www" + path);
                    f = f.isDirectory() ? new File(f, "index.html") : f;
                    out = qiniu ? files.get(path.substring(1)) : path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") || path.endsWith("/") ? "text/html;charset=UTF-8" : "";
                    status = out == null ? HTTP_NOT_FOUND : HTTP_OK;
                    out = out == null ? new byte[0] : out;
                } else {
                    Matcher m = API.matcher(path);
                    if (!m.matches()) throw new Fail(HTTP_NOT_FOUND, "no such service: " + path);
                    String text = new String(in, UTF8).trim();
                    out = reply(api(m.group(1).toLowerCase(Locale.ROOT), text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject()));
                }
            } catch (Fail f) {
                status = qiniu || f.code == HTTP_NOT_FOUND ? f.code : HTTP_OK;
                out = qiniu ? GSON.toJson(obj("error", f.getMessage())).getBytes(UTF8) : f.code == HTTP_NOT_FOUND ? f.getMessage().getBytes(UTF8)
                        : reply(obj("success", false, "errorCode", f.code, "errorDescription", f.getMessage()));
            } catch (RuntimeException e) {
                status = HTTP_BAD_REQUEST;
                out = String.valueOf(e).getBytes(UTF8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type.isEmpty() ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The app URL-decodes every reply after guarding '%' and '+', so the JSON goes as it is. */
    static byte[] reply(JsonObject o) {
        return GSON.toJson(o).getBytes(UTF8);
    }

    JsonObject api(String action, JsonObject b) {
        switch (action) {
            case "getcitylist": return ok("cityArray", data("cities").get("cityArray"));
            case "smssend": return sms(b, false);
            case "forgetpasswordsmssend": return sms(b, true);
            case "createuser": return createUser(b);
            case "login": return login(b);
            case "forgetpassword": return resetPassword(b);
            default:
        }
        User u = auth(b, action.equals("processjourney"));
        switch (action) {
            case "processjourney": return processJourney(u, b);
            case "logout":
                u.secret = null;
                return ok();
            case "modifypassword":
                if (!u.password.equals(s(b, "passWord"))) throw new Fail(100, "原密码错误");
                u.password = strong(s(b, "newPassWord"));
                return ok();
            case "getuserdetails":
                return ok("obdId", u.obdId, "portrait", portraitUrl(u), "nickName", u.nickName, "usableIntegral", points(sum(u.points, false, false)));
            case "updateuserportrait": return portrait(u, b);
            case "getcustomertype": {
                String group = u.policyType == 1 ? "1" : "2";
                return ok("channelGroup", Integer.valueOf(group), "url", s(service("channels"), group));
            }
            case "getactiveinfo": return adverts(u);
            case "adddevice": return bindDevice(u, b);
            case "deletedevice":
                if (u.obdId.isEmpty() || !u.obdId.equals(s(b, "obdId"))) throw fail("该设备未绑定");
                u.obdId = "";
                return ok();
            case "getmycar": return ok("carNo", u.carNo, "vCode", u.vCode);
            case "addmycar":
                // refused with success false alone, with no error code
                if (!s(b, "carNo").matches("\\S{7,8}")) throw new Fail(-1, "车牌号码不正确");
                if (!s(b, "vCode").trim().matches("[A-Za-z0-9]{17}")) throw new Fail(-1, "车架号应为17位字母或数字");
                u.carNo = s(b, "carNo");
                u.vCode = s(b, "vCode").trim().toUpperCase(Locale.ROOT);
                return ok();
            case "addpolicyno": return bindPolicy(u, b);
            case "getpolicyinfo":
                return u.policyType != 1 ? ok("policyType", u.policyType)
                        : ok("policyType", 1, "policyNo", u.policyNo, "benefit", premium(u), "maxCash", maxCash(u));
            case "withdrawcash": return withdraw(u, b);
            case "historywithdrawcash": return ok("withdrawCashArray", newestFirst(u.withdrawals));
            case "getinsuranceurl": {
                String url = s(service("insurers"), s(b, "companyId"));
                if (url.isEmpty()) throw fail("该保险公司暂未开通投保");
                return ok("url", url + "?entrance=" + s(b, "entrance") + "&appId=" + u.appId);
            }
            case "insurancerenewal":
                if (toInt(s(b, "cityCode"), -1) == -1) throw fail("该地区暂不支持续保预约");
                if (s(b, "carNo").length() != 7 || s(b, "idNum").length() != 18 || !s(b, "tel").matches("\\d{11}")) throw fail("预约信息不完整");
                u.renewals.add(b);
                return ok();
            case "getcarlocation": {
                double[] fix = carFix(u);
                return ok("gpsLatitude", fix[0], "gpsLongitude", fix[1]);
            }
            case "getefence": {
                double[] fix = carFix(u), bd = bd09(fix[0], fix[1]);
                return u.fence != null ? copyOk(u.fence) : ok("latitude", bd[0], "longitude", bd[1], "gpsLatitude", fix[0],
                        "gpsLongitude", fix[1], "address", place(fix[0], fix[1])[0], "flag", "0", "range", "");
            }
            case "openefence": return openFence(u, b);
            case "closeefence":
                u.fence = null; // the next query shows the car where it is, with no fence
                return ok();
            case "carlife": {
                String city = s(b, "cityName").replaceAll("市$", "");
                JsonObject w = data("weather").getAsJsonObject(city);
                if (w == null) throw fail("暂无" + city + "的天气信息");
                return ok("date", format(System.currentTimeMillis(), DAY), "weather", w.get("weather"), "temperature", w.get("temperature"));
            }
            case "selectcarinfo": {
                JsonArray list = new JsonArray();
                for (JsonObject car : u.cars) list.add(obj("carId", car.get("carId"), "carNo", car.get("carNo")));
                return ok("carList", list);
            }
            case "selectcardetailinfo": return copyOk(car(u, b));
            case "deletecarinfo":
                u.cars.remove(car(u, b));
                return ok();
            case "addcarinfo": case "updatecarinfo": return saveCar(u, b, action.equals("addcarinfo"));
            case "getpeccancyinfo": return violations(car(u, b));
            case "getjourneylist": {
                JsonArray list = new JsonArray();
                for (int i = u.journeys.size() - 1; i >= 0; i--) list.add(u.journeys.get(i).summary);
                return ok("journeys", list);
            }
            case "getjourneyevents": {
                long from = seconds(s(b, "startDate")), to = seconds(s(b, "endDate"));
                JsonArray events = new JsonArray();
                for (Journey j : u.journeys) if (j.start >= from && j.end <= to) events.addAll(j.events);
                return ok("journeyEvents", events);
            }
            case "getweeklyscore": return periodScores(u, Calendar.WEEK_OF_YEAR);
            case "getmonthlyscore": return periodScores(u, Calendar.MONTH);
            case "getyearlyscore": return periodScores(u, Calendar.YEAR);
            case "getlastscores": return lastScores(u);
            case "getintegral":
                return ok("usableIntegral", points(sum(u.points, false, false)), "dailyIntegral", points(sum(u.points, true, true)),
                        "usableGiveMoney", money(sum(u.giftMoney, false, false)), "dailyGiveMoney", money(sum(u.giftMoney, true, true)));
            case "gethistorygivemoney": return ok("usableGiveMoney", money(sum(u.giftMoney, false, false)), "giveMoneyArray", ledger(u.giftMoney, "giveMoney"));
            case "gethistoryintegral": return ok("usableIntegral", points(sum(u.points, false, false)), "integralArray", ledger(u.points, "integral"));
            case "integralrank": return ranking(u);
            case "signon": {
                String today = format(System.currentTimeMillis(), DAY);
                int integral = today.equals(u.lastSignOn) ? 0 : data("services").get("signOnIntegral").getAsInt();
                if (integral > 0) u.points.add(new Entry(integral, "每日签到"));
                u.lastSignOn = today;
                return ok("integral", integral);
            }
            case "activaterankcard": {
                String card = s(b, "cardToken").trim().toUpperCase(Locale.ROOT);
                JsonElement value = service("rankCards").get(card);
                if (value == null) throw fail("卡号无效");
                if (!usedCards.add(card)) throw fail("该卡已被激活");
                u.points.add(new Entry(value.getAsInt(), "积分卡激活"));
                return ok("rankAdd", value.getAsString(), "usableIntegral", points(sum(u.points, false, false)));
            }
            case "getgoodslist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data("goods").getAsJsonArray("productArray")) {
                    JsonObject p = e.getAsJsonObject();
                    list.add(obj("productId", p.get("productId"), "name", p.get("name"), "img", p.get("img"), "integral", s(p, "integral"),
                            "marketPrice", p.get("marketPrice")));
                }
                return ok("productArray", list, "bannerArray", data("goods").get("bannerArray"));
            }
            case "getgoodsdetail": {
                JsonObject p = product(s(b, "productId"));
                return ok("explains", p.get("explains"), "name", p.get("name"), "integral", s(p, "integral"), "marketPrice", p.get("marketPrice"),
                        "memo", p.get("memo"), "img", p.get("img"));
            }
            case "getaddress": {
                JsonObject a = u.address == null ? new JsonObject() : u.address;
                return ok("userName", s(a, "userName"), "tel", s(a, "tel"), "address", s(a, "address"), "comment", s(a, "comment"));
            }
            case "editaddress":
                if (s(b, "userName").trim().isEmpty() || s(b, "address").trim().isEmpty() || !s(b, "tel").matches("\\d{7,12}")) {
                    throw fail("请填写完整的收货人、电话和地址");
                }
                u.address = obj("userName", s(b, "userName"), "tel", s(b, "tel"), "address", s(b, "address"), "comment", s(b, "comment"));
                return ok();
            case "exchangegoods": return exchange(u, b);
            case "getorderlist": return ok("orderArray", newestFirst(u.orders));
            case "finishorder": {
                JsonObject o = order(u, b);
                if (o.get("orderType").getAsInt() != 1 || o.get("orderStatus").getAsInt() != 1) throw fail("该订单无需确认收货");
                o.addProperty("orderStatus", 2);
                return ok();
            }
            case "getorderinfo": return copyOk(order(u, b));
            default: throw new Fail(HTTP_NOT_FOUND, "no such service: " + action);
        }
    }

    // --- accounts

    JsonObject sms(JsonObject b, boolean forgotten) {
        String tel = s(b, "tel");
        if (!tel.matches("1\\d{10}")) throw fail("手机号码不正确");
        if (!forgotten && users.containsKey(tel)) throw new Fail(100, "该手机号已注册");
        if (forgotten && !users.containsKey(tel)) throw fail("该手机号未注册");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(tel, new String[]{code, String.valueOf(System.currentTimeMillis())});
        smsLog.put(tel, code);
        return ok();
    }

    /** Checks the code last sent to tel (valid 10 minutes); the caller uses it up once the rest has passed. */
    void checkCode(String tel, String code) {
        String[] sent = codes.get(tel);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > 600000) {
            throw new Fail(104, "验证码错误或已过期");
        }
    }

    static String strong(String password) {
        if (!password.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{6,16}")) throw new Fail(600, "密码须为6至16位，且同时包含字母和数字");
        return password;
    }

    JsonObject createUser(JsonObject b) {
        String tel = s(b, "tel");
        if (!tel.matches("1\\d{10}")) throw fail("手机号码不正确");
        if (users.containsKey(tel)) throw new Fail(100, "该手机号已注册");
        checkCode(tel, s(b, "code"));
        User u = new User(nextAppId, tel);
        u.password = strong(s(b, "passWord"));
        u.cityCode = toInt(s(b, "cityCode"), 0);
        if (cityName(u.cityCode) == null) throw fail("请选择地区");
        codes.remove(tel);
        u.redisNo = s(b, "redisNo");
        u.deviceToken = s(b, "deviceToken");
        u.nickName = tel.substring(0, 3) + "****" + tel.substring(7);
        users.put(tel, u);
        byAppId.put(nextAppId++, u);
        return ok();
    }

    JsonObject login(JsonObject b) {
        User u = users.get(s(b, "tel"));
        if (u == null || !u.password.equals(s(b, "passWord"))) throw new Fail(100, "用户名或密码错误");
        if (u.secret != null) u.oldSecrets.add(u.secret); // the device that holds it is now signed in elsewhere
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        u.secret = hex(bytes);
        u.deviceToken = s(b, "deviceToken");
        return ok("appId", u.appId, "secret", u.secret, "obdId", u.obdId, "cityCode", u.cityCode);
    }

    JsonObject resetPassword(JsonObject b) {
        User u = users.get(s(b, "tel"));
        if (u == null) throw fail("该手机号未注册");
        checkCode(u.tel, s(b, "code"));
        u.password = strong(s(b, "newPassWord"));
        codes.remove(u.tel);
        return ok();
    }

    /** The user named by appId, when the request is signed with the secret of his current session. */
    User auth(JsonObject b, boolean journey) {
        User u = byAppId.get(toInt(s(b, "appId"), 0));
        String signature = s(b, "signature");
        if (u == null || signature.isEmpty()) throw new Fail(101, "请先登录");
        String message = !journey ? signedText(b)
                : u.appId + (b.has("deviceToken") ? s(b, "deviceToken") : "null") + b.getAsJsonArray("mobileTelemetry").size();
        if (u.secret != null && signature.equals(hex(hmac(message, u.secret)))) return u;
        for (String old : u.oldSecrets) if (signature.equals(hex(hmac(message, old)))) throw new Fail(102, "账户在其他设备登录，请重新登陆");
        throw new Fail(103, "签名错误");
    }

    /** The values of all keys but signature, in key order, as request.BaseRequest joins them to sign. */
    static String signedText(JsonObject b) {
        List<String> keys = new ArrayList<>(b.keySet());
        keys.remove("signature");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            JsonElement v = b.get(key);
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String value = v.getAsString();
                if (value.contains("/Date(")) value = format(Long.parseLong(value.substring(6, value.length() - 2)), "yyyyMMddHHmmss");
                try {
                    text.append(URLEncoder.encode(value.replaceAll(" ", ""), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                text.append(v.getAsBoolean() ? "True" : "False");
            } else {
                text.append(v.isJsonPrimitive() ? v.getAsString() : v.toString().replace("/", "\\/"));
            }
        }
        return text.toString();
    }

    JsonObject portrait(User u, JsonObject b) {
        JsonObject q = service("qiniu");
        u.portraitKey = "portrait/" + u.appId + "_" + System.currentTimeMillis() + ".png";
        String bucket = s(b, "portrait").isEmpty() ? "pingjia" : s(b, "portrait");
        String policy = b64(GSON.toJson(obj("scope", bucket + ":" + u.portraitKey, "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(UTF8));
        return ok("portrait", u.portraitKey, "token", s(q, "accessKey") + ":" + b64(hmac(policy, s(q, "secretKey"))) + ":" + policy);
    }

    String portraitUrl(User u) {
        return files.containsKey(u.portraitKey) ? s(service("qiniu"), "fileUrl") + u.portraitKey : "";
    }

    // --- device, policy, car position

    JsonObject bindDevice(User u, JsonObject b) {
        String id = s(b, "obdId").trim();
        if (id.isEmpty()) throw fail("设备号无效");
        for (User other : users.values()) if (other != u && id.equals(other.obdId)) throw fail("该设备已被其他用户绑定");
        u.obdId = id;
        return ok("obdId", id);
    }

    JsonObject bindPolicy(User u, JsonObject b) {
        String no = s(b, "policyNo").trim();
        if (no.isEmpty()) throw fail("请输入保单号");
        for (User other : users.values()) if (other != u && no.equals(other.policyNo)) throw fail("该保单已被其他用户绑定");
        u.policyNo = no;
        u.policyType = service("policies").has(no) ? 1 : 0; // one the insurer does not list yet waits for review
        return ok("policyType", u.policyType);
    }

    double premium(User u) {
        return service("policies").get(u.policyNo).getAsDouble();
    }

    /** Gift money can be drawn up to the policy's premium. */
    double maxCash(User u) {
        return Math.max(0, Math.min(Math.round(sum(u.giftMoney, false, false) * 100) / 100.0, premium(u)));
    }

    JsonObject withdraw(User u, JsonObject b) {
        if (u.policyType != 1) throw fail("请先绑定保单");
        double money;
        try {
            money = Double.parseDouble(s(b, "money"));
        } catch (NumberFormatException e) {
            throw fail("提现金额不正确");
        }
        if (money < 50) throw fail("单次提现金额不能少于50元");
        if (money > maxCash(u)) throw fail("提现金额超出可提金额");
        u.giftMoney.add(new Entry(-money, "提现"));
        u.withdrawals.add(obj("applyTime", format(System.currentTimeMillis(), TIME), "money", money(money), "status", 0));
        return ok();
    }

    static double[] carFix(User u) {
        if (u.obdId.isEmpty()) throw new Fail(701, "您还没有绑定设备");
        if (u.lastFix == null) throw new Fail(702, "暂无车辆位置信息，请行驶后再查看");
        return u.lastFix;
    }

    JsonObject openFence(User u, JsonObject b) {
        carFix(u);
        JsonObject f = new JsonObject();
        for (String k : new String[]{"latitude", "longitude", "gpsLatitude", "gpsLongitude"}) f.addProperty(k, num(b, k));
        int range = toInt(s(b, "range"), 0);
        if (range <= 0 || num(b, "gpsLatitude") == 0) throw fail("围栏位置或半径不正确");
        u.fence = put(f, "address", s(b, "address"), "flag", "1", "range", String.valueOf(range));
        return ok();
    }

    // --- violations

    JsonObject violationCities(URI uri) {
        JsonObject v = data("violations");
        String query = String.valueOf(uri.getRawQuery());
        int at = query.lastIndexOf("&sign=");
        Matcher m = Pattern.compile("(?:^|&)appid=([^&]*)").matcher(query);
        String secret = m.find() ? s(v.getAsJsonObject("partners"), m.group(1)) : "";
        if (at < 0 || secret.isEmpty() || !query.substring(at + 6).equals(
                hex(digest("MD5", ("/violation2" + uri.getRawPath() + "?" + query.substring(0, at) + secret).getBytes(UTF8))))) {
            return obj("ErrorCode", 2, "ErrorDescription", "签名错误");
        }
        return obj("data", obj("list", v.get("list")));
    }

    static JsonObject findCity(JsonArray list, String apikey) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject(), found = apikey.equals(s(c, "apikey")) ? c : findCity(c.getAsJsonArray("subcities"), apikey);
            if (found != null) return found;
        }
        return null;
    }

    /** Keeps a car for violation queries, with the fields its city's traffic office asks for. */
    JsonObject saveCar(User u, JsonObject b, boolean add) {
        JsonObject city = findCity(data("violations").getAsJsonArray("list"), s(b, "cityCode"));
        if (s(b, "carNo").trim().isEmpty() || city == null) throw fail("请填写车牌号并选择查询城市");
        String[] fields = {"ecode", "eCode", "发动机号", "vcode", "vCode", "车架号", "owner", "owner", "车主姓名", "idnum", "idNum", "身份证号",
                "regcertcode", "regcertCode", "登记证书号", "uname", "uName", "用户名", "pwd", "pwd", "密码"};
        for (int i = 0; i < fields.length; i += 3) {
            if (!s(city.getAsJsonObject("params"), fields[i]).isEmpty() && s(b, fields[i + 1]).trim().isEmpty()) throw fail("请填写" + fields[i + 2]);
        }
        JsonObject car = add ? obj("carId", nextCarId++) : car(u, b);
        for (String k : new String[]{"carNo", "carType", "cityCode", "cityName", "eCode", "vCode", "owner", "idNum", "regcertCode", "uName", "pwd"}) {
            car.addProperty(k, s(b, k));
        }
        if (add) u.cars.add(car);
        return ok("carId", car.get("carId"));
    }

    static JsonObject car(User u, JsonObject b) {
        for (JsonObject car : u.cars) if (s(car, "carId").equals(s(b, "carId"))) return car;
        throw fail("车辆不存在");
    }

    JsonObject violations(JsonObject car) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data("violations").getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "carNo").equalsIgnoreCase(s(car, "carNo"))) {
                list.add(obj("address", r.get("address"), "date", String.valueOf(parse(s(r, "date"), "yyyy-MM-dd HH:mm") / 1000),
                        "detail", r.get("detail"), "money", r.get("money"), "point", r.get("point")));
            }
        }
        return ok("data", list);
    }

    // --- journeys

    JsonObject processJourney(User u, JsonObject b) {
        List<double[]> pts = new ArrayList<>(); // time s, lat, lon, speed m/s, bearing, accel g, msgType
        for (JsonElement e : b.getAsJsonArray("mobileTelemetry")) {
            JsonObject o = e.getAsJsonObject();
            double[] p = {num(o, "gpsTime"), num(o, "gpsLatitude"), num(o, "gpsLongitude"), num(o, "gpsSpeed"), num(o, "gpsOrientation"),
                    num(o, "accelDecel"), num(o, "msgType")};
            if (p[1] != 0 && p[2] != 0) pts.add(p);
        }
        Collections.sort(pts, (p, q) -> Double.compare(p[0], q[0]));
        if (pts.size() < 2) throw new Fail(601, "行程数据太短");
        double[] first = pts.get(0), last = pts.get(pts.size() - 1);
        long start = (long) first[0], end = (long) last[0];
        for (Journey j : u.journeys) if (j.start == start) return ok(); // sent again after a lost answer
        double km = 0, idle = 0;
        int over = 0, accel = 0, decel = 0;
        String[] from = place(first[1], first[2]), to = place(last[1], last[2]);
        JsonArray events = new JsonArray();
        events.add(event("JOURNEY_START_EVENT", first, from[0]));
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), c = pts.get(i);
            double dt = c[0] - a[0], rate = dt > 0 && dt <= 5 ? (c[3] - a[3]) / dt : 0; // m/s²
            km += metres(a[1], a[2], c[1], c[2]) / 1000;
            idle += a[3] < 0.5 && c[3] < 0.5 ? dt : 0;
            double g = c[5] != 0 ? Math.abs(c[5]) : Math.abs(rate) / 9.81;
            boolean up = c[6] == 51 || rate > 3.0, down = c[6] == 52 || rate < -3.5, overNow = c[3] > 120 / 3.6 && a[3] <= 120 / 3.6;
            over += overNow ? 1 : 0;
            accel += up ? 1 : 0;
            decel += down ? 1 : 0;
            String type = i == pts.size() - 1 ? "JOURNEY_END_EVENT" : overNow ? "OVERSPEED_EVENT"
                    : up ? (g >= 0.5 ? "MAX_ACCEL_EXCEEDED" : g >= 0.4 ? "MID_ACCEL_EXCEEDED" : "ACCEL_THRESHOLD_EXCEEDED")
                    : down ? (g >= 0.5 ? "MAX_DECELL_EXCEEDED" : g >= 0.4 ? "MID_DECELL_EXCEEDED" : "DECEL_THRESHOLD_EXCEEDED") : "TIMED_EVENT";
            events.add(event(type, c, i == pts.size() - 1 ? to[0] : ""));
        }
        if (km < 0.5 || end - start < 60) throw new Fail(601, "行程数据太短");
        int night = nightHour(start) || nightHour(end) ? 1 : 0;
        double hours = (end - start) / 3600.0;
        int speedScore = clamp(100 - 10 * over), accelScore = clamp(100 - 5 * accel), decelScore = clamp(100 - 5 * decel);
        int nightScore = night == 1 ? 70 : 100, durationScore = hours <= 2 ? 100 : clamp(100 - 10 * (int) Math.ceil(hours - 2));
        int distanceScore = km <= 100 ? 100 : clamp(100 - (int) ((km - 100) / 10)), areaScore = from[1].equals("" + u.cityCode) ? 100 : 80;
        int risk = (int) Math.round(0.3 * speedScore + 0.2 * accelScore + 0.2 * decelScore + 0.1 * nightScore + 0.1 * durationScore
                + 0.05 * distanceScore + 0.05 * areaScore);
        int integral = Math.max(1, (int) Math.round(km * risk / 100));
        double giveMoney = Math.round(km * risk / 100 * 5) / 100.0; // 5 fen a km at full score
        JsonObject summary = obj("distanceTravelled", Math.round(km * 100) / 100.0, "distanceUnits", "km", "riskScore", risk,
                "accelScore", accelScore, "decelScore", decelScore, "speedScore", speedScore, "nightScore", nightScore, "areaScore", areaScore,
                "durationScore", durationScore, "distanceScore", distanceScore, "nightFlag", night, "integral", integral, "giveMoney", giveMoney,
                "accelCount", accel, "decelCount", decel, "overSpeedCount", over, "idlingTime", clock((long) idle), "duration", clock(end - start),
                "startAddress", from[0], "endAddress", to[0], "startTime", format(start * 1000, TIME), "endTime", format(end * 1000, TIME));
        u.journeys.add(new Journey(summary, events, start, end));
        u.points.add(new Entry(integral, "安全驾驶奖励"));
        u.giftMoney.add(new Entry(giveMoney, "行程红包"));
        u.lastFix = new double[]{last[1], last[2]};
        return ok();
    }

    static JsonObject event(String type, double[] p, String address) {
        double[] bd = bd09(p[1], p[2]);
        return obj("eventType", type, "latitude", bd[0], "longitude", bd[1], "eventSpeed", Math.round(p[3] * 36) / 10.0,
                "streetAddress", address, "bearing", p[4]);
    }

    /** Unix seconds of "1700000000" or of "/Date(1700000000000)/". */
    static long seconds(String date) {
        return date.startsWith("/Date(") ? Long.parseLong(date.substring(6, date.length() - 2)) / 1000 : Long.parseLong(date.trim());
    }

    /** Per week, month or year (newest first): mean scores, distance and driving time of its journeys. */
    static JsonObject periodScores(User u, int field) {
        Map<Long, List<JsonObject>> periods = new LinkedHashMap<>();
        for (int i = u.journeys.size() - 1; i >= 0; i--) {
            long key = periodStart(u.journeys.get(i).start, field).getTimeInMillis();
            if (!periods.containsKey(key)) periods.put(key, new ArrayList<>());
            periods.get(key).add(u.journeys.get(i).summary);
        }
        JsonArray out = new JsonArray();
        String[] scores = {"accelScore", "areaScore", "decelScore", "distanceScore", "durationScore", "nightScore", "riskScore", "speedScore"};
        for (Map.Entry<Long, List<JsonObject>> p : periods.entrySet()) {
            Calendar c = periodStart(p.getKey() / 1000, field);
            c.add(field, 1);
            c.add(Calendar.DAY_OF_MONTH, -1);
            JsonObject r = obj("startTime", format(p.getKey(), DAY), "endTime", format(c.getTimeInMillis(), DAY), "distanceUnits", "km");
            double[] totals = new double[scores.length + 2];
            for (JsonObject j : p.getValue()) {
                for (int k = 0; k < scores.length; k++) totals[k] += j.get(scores[k]).getAsInt();
                totals[scores.length] += j.get("distanceTravelled").getAsDouble();
                totals[scores.length + 1] += (parse(s(j, "endTime"), TIME) - parse(s(j, "startTime"), TIME)) / 1000;
            }
            for (int k = 0; k < scores.length; k++) r.addProperty(scores[k], (int) Math.round(totals[k] / p.getValue().size()));
            out.add(put(r, "distanceTravelled", Math.round(totals[scores.length] * 100) / 100.0, "duration", clock((long) totals[scores.length + 1])));
        }
        return ok("journeys", out);
    }

    static Calendar periodStart(long seconds, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(c.get(Calendar.YEAR), field == Calendar.YEAR ? Calendar.JANUARY : c.get(Calendar.MONTH), field == Calendar.WEEK_OF_YEAR ? c.get(Calendar.DAY_OF_MONTH) : 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, field == Calendar.WEEK_OF_YEAR ? -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) : 0); // back to Monday
        return c;
    }

    JsonObject lastScores(User u) {
        JsonObject r = ok("riskScore", -1, "giveMoney", 0, "distanceTravelled", 0, "duration", "", "integral", 0,
                "rank", String.valueOf(cityRanking(u).indexOf(u) + 1), "totalIntegral", (int) sum(u.points, false, false));
        if (u.journeys.isEmpty()) return r;
        JsonObject j = u.journeys.get(u.journeys.size() - 1).summary;
        for (String k : new String[]{"riskScore", "giveMoney", "distanceTravelled", "duration", "integral", "startTime"}) r.add(k, j.get(k));
        return r;
    }

    // --- points, adverts

    /** The sum of a ledger; of its credits only, or of today's credits only. */
    static double sum(List<Entry> ledger, boolean credits, boolean today) {
        double total = 0;
        for (Entry e : ledger) {
            total += credits && e.amount < 0 || today && !format(e.time, DAY).equals(format(System.currentTimeMillis(), DAY)) ? 0 : e.amount;
        }
        return total;
    }

    static JsonArray ledger(List<Entry> ledger, String key) {
        JsonArray a = new JsonArray();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            a.add(obj(key, e.amount, "startTime", format(e.time, TIME), "comment", e.comment));
        }
        return a;
    }

    /** The users of u's city, most points earned first. */
    List<User> cityRanking(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) if (other.cityCode == u.cityCode) list.add(other);
        Collections.sort(list, (p, q) -> {
            int byPoints = Double.compare(sum(q.points, true, false), sum(p.points, true, false));
            return byPoints != 0 ? byPoints : p.appId - q.appId;
        });
        return list;
    }

    JsonObject ranking(User u) {
        List<User> list = cityRanking(u);
        JsonArray top = new JsonArray();
        for (int i = 0; i < list.size() && i < 20; i++) {
            User o = list.get(i);
            top.add(obj("rankNo", i + 1, "nickName", o.nickName, "portrait", portraitUrl(o), "totalIntegral", (int) sum(o.points, true, false)));
        }
        return ok("cityName", cityName(u.cityCode), "rankNo", list.indexOf(u) + 1, "totalIntegral", (int) sum(u.points, true, false), "nickName", u.nickName,
                "integralRank", top);
    }

    JsonObject adverts(User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data("adverts").getAsJsonArray("activeArray")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has("areas") || a.getAsJsonArray("areas").contains(new JsonPrimitive(u.cityCode))) {
                list.add(obj("pictureUrl", a.get("pictureUrl"), "activeUrl", a.get("activeUrl"), "activeName", a.get("activeName")));
            }
        }
        return ok("activeArray", list);
    }

    // --- shop

    JsonObject product(String id) {
        for (JsonElement e : data("goods").getAsJsonArray("productArray")) if (s(e.getAsJsonObject(), "productId").equals(id)) return e.getAsJsonObject();
        throw fail("商品不存在");
    }

    /** Pays a product with points; goods are shipped to the address, codes are issued at once. */
    JsonObject exchange(User u, JsonObject b) {
        JsonObject p = product(s(b, "productId"));
        int price = p.get("integral").getAsInt(), type = p.get("orderType").getAsInt();
        if (sum(u.points, false, false) < price) throw fail("积分不足");
        if (type == 1 && u.address == null) throw fail("请先填写收货地址");
        long now = System.currentTimeMillis();
        String orderId = format(now, "yyyyMMdd") + String.format(Locale.ROOT, "%06d", nextOrder++);
        JsonObject a = type == 1 ? u.address : null;
        JsonObject o = obj("orderId", orderId, "orderTime", format(now, TIME), "orderTimeStamp", String.valueOf(now / 1000),
                "orderStatus", type == 1 ? 1 : 2, "orderType", type, "name", p.get("name"), "img", p.get("img"), "integral", s(p, "integral"),
                "realIntegral", s(p, "integral"), "marketPrice", s(p, "marketPrice"), "num", "1", "contextURL", s(p, "contextURL"),
                "expressCompany", s(p, "expressCompany"), "expressTel", s(p, "expressTel"), "expressNo", type == 1 ? "YT" + orderId : "",
                "userName", s(a, "userName"), "tel", s(a, "tel"), "address", s(a, "address"));
        for (int i = 1; i <= 3; i++) {
            String title = s(p, "titleName" + i), code = hex(digest("SHA-1", (orderId + u.secret).getBytes(UTF8))).substring(0, 12);
            put(o, "titleName" + i, title, "productorInfo" + i, type == 2 && i == 1 ? title + "-" + code.toUpperCase(Locale.ROOT) : s(p, "productorInfo" + i));
        }
        u.points.add(new Entry(-price, "兑换" + s(p, "name")));
        u.orders.add(o);
        return ok();
    }

    static JsonObject order(User u, JsonObject b) {
        for (JsonObject o : u.orders) {
            if (s(o, "orderId").equals(s(b, "orderId")) && (s(b, "orderTimeStamp").isEmpty() || s(o, "orderTimeStamp").equals(s(b, "orderTimeStamp")))) {
                return o;
            }
        }
        throw fail("订单不存在");
    }

    // --- Qiniu

    /** The zone query (GET /v2/query?ak=&bucket=): the upload hosts of the bucket's zone, here this server's Qiniu names. */
    JsonObject qiniuZone(URI uri) {
        if (!String.valueOf(uri.getQuery()).contains("ak=" + s(service("qiniu"), "accessKey") + "&")) throw new Fail(HTTP_UNAUTHORIZED, "unknown access key");
        JsonArray main = new JsonArray(), backup = new JsonArray();
        main.add("upload.qiniup.com");
        backup.add("up.qiniup.com");
        JsonObject hosts = obj("main", main, "backup", backup);
        // The same two upload hosts and a fixed ttl come back for any bucket, while Qiniu's zone
        // query names the hosts of the bucket's own zone.
        return obj("ttl", 86400, "up", obj("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts));
    }

    /** The SDK's form upload: multipart fields token, key and file; the answer carries the file's hash and key. */
    JsonObject qiniuUpload(String contentType, byte[] in) {
        Map<String, String> form = new HashMap<>();
        String boundary = String.valueOf(contentType).replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(in, LATIN1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) form.put(m.group(1), part.substring(head + 4).replaceAll("\r\n$", ""));
        }
        JsonObject q = service("qiniu");
        String[] token = String.valueOf(form.get("token")).split(":");
        String key = new String(String.valueOf(form.get("key")).getBytes(LATIN1), UTF8);
        if (token.length != 3 || !token[0].equals(s(q, "accessKey")) || !token[1].equals(b64(hmac(token[2], s(q, "secretKey"))))) {
            throw new Fail(HTTP_UNAUTHORIZED, "bad token");
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), UTF8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) throw new Fail(HTTP_UNAUTHORIZED, "expired token");
        // Only a scope of the form bucket:key passes here, and a form without a key field gets the
        // key "null". Qiniu also accepts a scope that names just the bucket, letting the uploader
        // choose a new key, and by default names a file sent without a key after its hash.
        if (!s(policy, "scope").endsWith(":" + key) || form.get("file") == null) throw new Fail(HTTP_BAD_REQUEST, "key not in the token's scope, or no file");
        byte[] file = form.get("file").getBytes(LATIN1), etag = new byte[21];
        // Files are kept by key alone, whatever bucket the scope names; Qiniu keeps a separate key
        // space for each bucket.
        files.put(key, file);
        etag[0] = 0x16;
        // The hash is 0x16 followed by the SHA-1 of the whole file at any size. Qiniu's hash takes
        // that form only for files up to 4 MB; above that it uses 0x96 and the SHA-1 of the 4 MB
        // blocks' SHA-1s.
        System.arraycopy(digest("SHA-1", file), 0, etag, 1, 20);
        return obj("hash", b64(etag), "key", key);
    }

    // --- places

    /** The nearest known place within 50 km: its address and city code. */
    String[] place(double lat, double lon) {
        JsonObject best = null;
        double bestMetres = 50000;
        for (JsonElement e : data("cities").getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = metres(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            best = d < bestMetres ? p : best;
            bestMetres = Math.min(d, bestMetres);
        }
        return best == null ? new String[]{String.format(Locale.ROOT, "%.5f,%.5f", lat, lon), ""} : new String[]{s(best, "address"), s(best, "cityCode")};
    }

    String cityName(int code) {
        for (JsonElement e : data("cities").getAsJsonArray("cityArray")) {
            if (s(e.getAsJsonObject(), "cityCode").equals("" + code)) return s(e.getAsJsonObject(), "cityName");
        }
        return null;
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(q / 2), 2);
        return 12742000 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** WGS-84 to the Baidu map's BD-09, through GCJ-02. */
    static double[] bd09(double lat, double lon) {
        double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105, y = lat - 35, pi = Math.PI;
        double common = (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3 + 0.2 * Math.sqrt(Math.abs(x));
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + common + (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3
                + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + common - 0.1 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3 + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
        double rad = lat / 180 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrtMagic = Math.sqrt(magic);
        double gLat = lat + dLat * 180 / (a * (1 - ee) / (magic * sqrtMagic) * pi), gLon = lon + dLon * 180 / (a / sqrtMagic * Math.cos(rad) * pi);
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * pi * 3000 / 180);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * pi * 3000 / 180);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    // --- helpers

    JsonObject data(String name) {
        if (!data.containsKey(name)) {
            try {
                data.put(name, JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name + ".json").toPath()), UTF8)).getAsJsonObject());
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in: no data file " + name, e);
            }
        }
        return data.get(name);
    }

    JsonObject service(String name) {
        return data("services").getAsJsonObject(name);
    }

    static Fail fail(String description) {
        return new Fail(105, description);
    }

    static JsonObject ok(Object... keysAndValues) {
        return put(obj("success", true), keysAndValues);
    }

    static JsonObject copyOk(JsonObject o) {
        return put(o.deepCopy(), "success", true);
    }

    static JsonObject obj(Object... keysAndValues) {
        return put(new JsonObject(), keysAndValues);
    }

    static JsonObject put(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add(k, ((JsonElement) v).deepCopy());
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonArray newestFirst(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) a.add(list.get(i));
        return a;
    }

    static String points(double points) {
        return String.valueOf((long) Math.floor(points));
    }

    static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    static int clamp(int score) {
        return Math.max(0, Math.min(100, score));
    }

    static boolean nightHour(long seconds) {
        int hour = Integer.parseInt(format(seconds * 1000, "H"));
        return hour >= 22 || hour < 5;
    }

    static String clock(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw fail("时间格式不正确: " + text);
        }
    }

    static byte[] hmac(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
            return mac.doFinal(message.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return sb.toString();
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
