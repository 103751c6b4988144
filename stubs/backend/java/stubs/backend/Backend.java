// Stands for the app's backend ("meet" HTTP API and IM file server) for local runs and tests: one HTTP server on
// 127.0.0.1 doing the work in memory; it creates each user's XMPP account on the local prosody (im.example).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The backend stand-in: users, SMS codes, sessions, uploads, matching, orders, payments, wallet, life records. */
public class Backend implements HttpHandler {
    static class User {
        /**
         * online starts at 1 and no request changes it, so every seller passes the online test in
         * matching.
         */
        int id, sex, online = 1;
        String type, phone, name, adCode, password, session = "", portrait = "", video = "";
        double money;
        Map<String, String> bank;
    }

    static class Order {
        int id, status, sellerId, money;
        String businessCode, sellerNickName, sellerImg, sellerRegCityCode;
        double buyerMoney;
        transient int buyerId, comment;
        transient boolean commented;
    }

    static class Bill {
        String billType, createTime;
        double money;
        transient int userId;
    }

    static class Life {
        int id;
        String[] images;
        String createTime;
        transient int sellerId;
    }

    static class Trade {
        int userId;
        double amount;
        Order order;
    }

    static class Head {
        int userId;
        String session;
    }

    /** A refused request: answered with status 0 and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new Random();
    /**
     * Every record lives only in these in-memory collections, so all users, orders, bills and
     * balances are lost when the process stops.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Life> lives = new ArrayList<>();
    private final Map<String, Trade> trades = new HashMap<>();
    private final Set<String> shares = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        // The server listens on the loopback address only, so it answers only clients on the same
        // machine.
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        backend.base = "http://127.0.0.1:" + backend.port();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String b = backend.base;
        System.out.println("Backend on " + b + " (XMPP accounts on 127.0.0.1:5222, im.example)");
        System.out.println("URL=" + b + "/meet/meetUser/\nMATCHURL=" + b + "/meet/\nORDER=" + b + "/\nIM_FILE_SERVER=" + b);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] uri = ex.getRequestURI().toString().split("\\?", 2);
            String path = uri[0].replaceAll("/+", "/");
            if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring(7));
                String type = URLConnection.guessContentTypeFromName(path);
                if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type == null ? "application/octet-stream" : type, file);
                return;
            }
            Form f = new Form(ex.getRequestHeaders().getFirst("Content-Type"), uri.length > 1 ? uri[1] : null, ex.getRequestBody());
            Map<String, Object> answer = new LinkedHashMap<>();
            if (path.equals("/im-file-server/upload/file")) {
                answer.put("responsecode", "SUCCESS");
                answer.put("data", store(f.files("file").get(0)));
            } else {
                try {
                    Object data = answer(path, f);
                    answer.put("status", 1);
                    answer.put("message", "成功");
                    answer.put("dataCollection", data);
                } catch (Fail | IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                    if (!(e instanceof Fail)) e.printStackTrace();
                    answer.put("status", 0);
                    answer.put("message", e instanceof Fail ? e.getMessage() : "请求错误：" + e);
                    answer.put("dataCollection", null);
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String path, Form f) {
        User me = null;
        if (f.get("head") != null) {
            Head head = gson.fromJson(f.get("head"), Head.class);
            me = users.get(head.userId);
            if (me == null || !me.session.equals(head.session)) throw new Fail("登录已失效，请重新登录");
        }
        String phone = f.get("userMobile");
        switch (path) {
            case "/meet/meetUser/userRegister/getSmsCode.do":
                if (byPhone(phone) != null) throw new Fail("该手机号已注册");
                return sendCode(phone);
            case "/meet/meetUser/userLogin/getLoginSmsCode.do":
                if (byPhone(phone) == null) throw new Fail("该手机号未注册");
                return sendCode(phone);
            case "/meet/meetUser/userRegister/register.do": {
                String code = f.get("smsCode");
                if (byPhone(phone) != null) throw new Fail("该手机号已注册");
                if (code == null || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
                User u = new User();
                u.id = users.size() + 1;
                u.type = f.get("userType");
                u.phone = phone;
                u.name = f.get("userName");
                u.adCode = f.get("adCode");
                u.sex = num(f, "sex");
                // The password is the SMS code itself; a later SMS login replaces it, and the XMPP
                // password, with the new code.
                u.password = code;
                if ("b".equals(u.type)) u.portrait = f.get("portrait");
                xmpp(imName(u), null, code);
                users.put(u.id, u);
                codes.remove(phone);
                return null;
            }
            case "/meet/meetUser/userLogin/userLogin.do": {
                User u = byPhone(phone);
                if (u == null || !u.password.equals(f.get("password"))) throw new Fail("手机号或密码错误");
                return login(u);
            }
            case "/meet/meetUser/userLogin/userLoginSmsCodeCheck.do": {
                User u = byPhone(phone);
                String code = f.get("password");
                if (u == null || code == null || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
                xmpp(imName(u), u.password, code);
                u.password = code;
                codes.remove(phone);
                return login(u);
            }
            case "/meet/meetUser/isLogin/sellerInfo/getSellerInfo.do":
                return sellerInfo(user(num(f, "usSeller"), "s"));
            case "/meet/meetUser/isLogin/buyerInfo/getBuyerInfo.do": {
                User u = user(num(f, "ubBuyer"), "b");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cityCode", u.adCode);
                m.put("ubHeadm", u.portrait);
                m.put("ubName", u.name);
                m.put("ubMoney", u.money);
                return m;
            }
            case "/meet/meetUser/isLogin/sellerInfo/uploadPortrait.do":
                me.portrait = base64(store(f.files("file").get(0)));
                return me.portrait;
            case "/meet/meetUser/isLogin/buyerInfo/uploadPortrait.do":
                me.portrait = f.get("portrait");
                return null;
            case "/meet/meetUser/isLogin/sellerInfo/uploadVideo.do":
                me.video = store(f.files("file").get(0));
                return me.video;
            case "/meet/meetUser/isLogin/sellerInfo/updateSellerName.do":
                me.name = f.get("usName");
                return null;
            case "/meet/meetUser/isLogin/sellerInfo/saveLifeRecord.do": {
                Life life = new Life();
                life.id = lives.size() + 1;
                life.sellerId = me.id;
                List<String> images = new ArrayList<>();
                for (Form.Part part : f.files("file")) images.add(base64(store(part)));
                life.images = images.toArray(new String[0]);
                life.createTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
                lives.add(life);
                return life;
            }
            case "/meet/meetUser/isLogin/sellerInfo/page/getLifeRecord.do": {
                List<Life> list = new ArrayList<>();
                for (int i = lives.size() - 1; i >= 0; i--) {
                    if (lives.get(i).sellerId == num(f, "usSeller")) list.add(lives.get(i));
                }
                int from = Math.min(list.size(), (num(f, "page") - 1) * 10);
                return list.subList(from, Math.min(list.size(), from + 10));
            }
            case "/meet/match/isLogin/matching.do": {
                int price = num(f, "price");
                List<Map<String, Object>> list = new ArrayList<>();
                for (User s : sellers(f.get("currentCityCode"), num(f, "sex"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", s.id);
                    m.put("regCityCode", s.adCode);
                    m.put("headImg", s.portrait);
                    // Each seller is offered at the price the buyer sent; no seller price is
                    // stored.
                    m.put("sellerPrice", price);
                    m.put("orderPercent", rates(s)[0]);
                    m.put("perfectPercent", rates(s)[1]);
                    m.put("nickName", s.name);
                    m.put("usVideo", s.video);
                    list.add(m);
                }
                return list.isEmpty() ? "" : list;
            }
            case "/meet/match/getStepSellerCount.do": {
                int[] counts = new int[30];
                // All 30 entries get the same count of currently matching sellers; nothing per
                // step is kept.
                Arrays.fill(counts, sellers(f.get("currentCityCode"), num(f, "sex")).size());
                return counts;
            }
            case "/order/order/create.do": {
                if (openOrder(me.id) != null) throw new Fail("您还有未完成的订单");
                User s = user(num(f, "sellerId"), "s");
                Order o = new Order();
                o.id = orders.size() + 1;
                o.businessCode = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
                o.buyerId = me.id;
                o.sellerId = s.id;
                o.sellerNickName = s.name;
                o.sellerRegCityCode = s.adCode;
                o.money = num(f, "money");
                orders.add(o);
                return order(o);
            }
            case "/order/order/getBuyerUnCommentOrder.do": {
                Order o = openOrder(me.id);
                return o == null ? null : order(o);
            }
            case "/order/order/cancelOrder.do": {
                Order o = unpaid(me, num(f, "orderId"));
                o.status = 2;
                return null;
            }
            case "/order/pay/payOrder.do":
                pay(unpaid(me, num(f, "orderId")));
                return null;
            case "/order/pay/zfb/payRequest.do":
                return trade(me, f.get("price"), unpaid(me, num(f, "orderId")));
            case "/order/pay/zfbrecharge.do":
                return trade(me, f.get("price"), null);
            case "/order/pay/zfb/notify.do": {
                Trade t = trades.remove(f.get("out_trade_no"));
                // Any request naming a pending trade with TRADE_SUCCESS is taken as paid, and no
                // signature is checked, unlike Alipay's own notifications. The trade is removed
                // first, so a repeated notice is refused.
                if (t == null || !"TRADE_SUCCESS".equals(f.get("trade_status"))) throw new Fail("无此交易");
                credit(users.get(t.userId), t.amount, "支付宝充值");
                if (t.order != null && t.order.status == 0) pay(t.order);
                return null;
            }
            case "/order/order/commentSeller.do": {
                Order o = openOrder(me.id);
                if (o == null || o.sellerId != num(f, "sellerId")) throw new Fail("没有待评价的订单");
                o.commented = true;
                o.comment = num(f, "comment");
                return null;
            }
            case "/meet/meetUser/isLogin/buyerInfo/bindBank.do":
            case "/meet/meetUser/isLogin/sellerInfo/bindBank.do":
                me.bank = new LinkedHashMap<>();
                for (String k : new String[]{"bankName", "cardNo", "realName"}) me.bank.put(k, f.get(k));
                return null;
            case "/meet/meetUser/isLogin/buyerInfo/findBindBank.do":
            case "/meet/meetUser/isLogin/sellerInfo/findBindBank.do":
                return me.bank;
            case "/order/withdrawBuyer.do":
            case "/order/withdrawSeller.do": {
                double price = Double.parseDouble(f.get("price"));
                if (price > me.money) throw new Fail("余额不足");
                credit(me, -price, "提现");
                return null;
            }
            case "/order/bill/getBillList.do": {
                List<Bill> list = new ArrayList<>();
                for (int i = bills.size() - 1; i >= 0; i--) {
                    if (bills.get(i).userId == me.id) list.add(bills.get(i));
                }
                return list;
            }
            case "/meet/meetUser/isLogin/share/shareWeixin.do": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", "约见身边的TA");
                m.put("url", base + "/share/" + me.id);
                return m;
            }
            case "/meet/isLogin/shared.do":
                // The reward is a fixed 5, given once for each pair of user and sharedId.
                if (shares.add(me.id + ":" + f.get("sharedId"))) credit(me, 5, "分享奖励");
                return null;
            case "/order/send/send.do":
                // No push is sent; the message is only printed.
                System.out.println("[push] to " + f.get("id") + ": " + f.get("msg"));
                return null;
            default:
                throw new Fail("没有这个接口：" + path);
        }
    }

    private String sendCode(String phone) {
        if (phone == null) throw new Fail("请输入手机号");
        // No SMS is sent: the code is printed and kept in codes, where tests read it through
        // smsCode. Each request replaces the phone's previous code.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        return null;
    }

    private Map<String, Object> login(User u) {
        u.session = UUID.randomUUID().toString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("clientType", u.type);
        m.put("userPhone", u.phone);
        m.put("userPortrait", u.portrait);
        m.put("userName", u.name);
        m.put("session", u.session);
        m.put("adCode", u.adCode);
        m.put("sex", u.sex);
        m.put("isOnline", u.online);
        return m;
    }

    private Map<String, Object> sellerInfo(User s) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] rates = rates(s);
        m.put("cityCode", s.adCode);
        m.put("usHeadm", s.portrait);
        m.put("usName", s.name);
        m.put("usVideo", s.video);
        m.put("usKade", s.bank == null ? 1 : 2);
        m.put("orderPercent", rates[0]);
        m.put("perfectPercent", rates[1]);
        m.put("unmeetCount", rates[2]);
        m.put("usMoney", s.money);
        return m;
    }

    /** Orders not cancelled and good comments, in hundredths of a percent; and the cancelled orders since the last kept one. */
    private int[] rates(User s) {
        int all = 0, kept = 0, rated = 0, good = 0, unmeet = 0;
        for (Order o : orders) {
            if (o.sellerId != s.id) continue;
            all++;
            if (o.status == 2) {
                unmeet++;
            } else {
                kept++;
                unmeet = 0;
            }
            if (o.commented) {
                rated++;
                if (o.comment == 1) good++;
            }
        }
        return new int[]{all == 0 ? 0 : kept * 10000 / all, rated == 0 ? 0 : good * 10000 / rated, unmeet};
    }

    private List<User> sellers(String cityCode, int sex) {
        String city = cityCode.substring(0, Math.min(4, cityCode.length()));
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if ("s".equals(u.type) && u.online == 1 && u.sex == sex && city.equals(u.adCode)) list.add(u);
        }
        return list;
    }

    private Order openOrder(int buyerId) {
        for (Order o : orders) {
            if (o.buyerId == buyerId && o.status != 2 && !o.commented) return o;
        }
        return null;
    }

    private Order unpaid(User me, int orderId) {
        Order o = orderId > 0 && orderId <= orders.size() ? orders.get(orderId - 1) : null;
        if (o == null || o.buyerId != me.id || o.status != 0) throw new Fail("订单不存在或已结束");
        return o;
    }

    private Order order(Order o) {
        o.sellerImg = users.get(o.sellerId).portrait;
        o.buyerMoney = users.get(o.buyerId).money;
        return o;
    }

    private void pay(Order o) {
        User buyer = users.get(o.buyerId);
        if (buyer.money < o.money) throw new Fail("余额不足");
        credit(buyer, -o.money, "支付订单");
        credit(users.get(o.sellerId), o.money, "订单收入");
        o.status = 1;
    }

    /** An Alipay order string; its notify_url gets the payment result. */
    private String trade(User me, String price, Order o) {
        Trade t = new Trade();
        t.userId = me.id;
        t.amount = Double.parseDouble(price);
        t.order = o;
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (trades.size() + 1) + random.nextInt(1000);
        trades.put(no, t);
        // Unlike a real order string for Alipay's mobile.securitypay.pay, this one has no partner,
        // seller_id or sign parameter.
        return "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&out_trade_no=\"" + no + "\"&subject=\""
                + (o == null ? "余额充值" : "订单" + o.businessCode) + "\"&total_fee=\"" + String.format("%.2f", t.amount)
                + "\"&notify_url=\"" + base + "/order/pay/zfb/notify.do\"&payment_type=\"1\"";
    }

    private void credit(User u, double money, String type) {
        u.money += money;
        Bill bill = new Bill();
        bill.userId = u.id;
        bill.billType = type;
        bill.money = money;
        bill.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        bills.add(bill);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User user(int id, String type) {
        User u = users.get(id);
        if (u == null || !u.type.equals(type)) throw new Fail("用户不存在");
        return u;
    }

    private static int num(Form f, String name) {
        return (int) Double.parseDouble(f.get(name));
    }

    private static String imName(User u) {
        return u.type + u.adCode + "_" + u.id;
    }

    private static String base64(String url) {
        return Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
    }

    private String store(Form.Part part) {
        String name = part.filename;
        String file = (files.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(file, part.data);
        return base + "/files/" + file;
    }

    /** Creates the XMPP account (oldPassword null) or changes its password, by in-band registration. */
    private static void xmpp(String user, String oldPassword, String password) {
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1")
                .setPort(5222).setServiceName("im.example").setResource("backend").setSendPresence(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        if (oldPassword != null) config.setUsernameAndPassword(user, oldPassword);
        XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
        try {
            connection.connect();
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            if (oldPassword == null) {
                accounts.createAccount(user, password);
            } else {
                connection.login();
                accounts.changePassword(password);
            }
        } catch (Exception e) {
            throw new Fail("IM账号操作失败：" + e);
        } finally {
            connection.disconnect();
        }
    }
}
