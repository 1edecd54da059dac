// Stand-in for the channel SDK's account, verification-code, data and pay server (the gamesdk-* paths
// behind http://203.0.113.10:7001/ and http://203.0.113.24:7001/): serves them on 127.0.0.1, state in memory.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account, verification-code, data-report and pay server. Requests are a JSON body or form fields;
 * answers are JSON with success (1 or 0) and msg, except createOrder, which answers an HTML page.
 */
public class AccountServer extends StubServer {

    /** An order made by createOrder. The server never sets paid: test code does, with the pay method. */
    public static class Order {
        public final String orderId;
        public final String account;
        public final String cpOrderId;
        public final String itemId;
        public final int price;
        public volatile boolean paid;
        public volatile String payMethodCode = "";

        Order(String orderId, String account, String cpOrderId, String itemId, int price) {
            this.orderId = orderId;
            this.account = account;
            this.cpOrderId = cpOrderId;
            this.itemId = itemId;
            this.price = price;
        }
    }

    private static class Account {
        String name;
        String password;
        String fid;
        String token;
        String phone = "";
        final Set<String> devices = new HashSet<>();
    }

    /** Orders by order id. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The addData requests received. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    // Handlers run one at a time on the server's own thread.
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Random random = new Random();
    private long counter = 10000;

    public static AccountServer start(int port) {
        return new AccountServer().listen(port);
    }

    @Override
    Object answer(String path, JSONObject req, String remoteIp) throws JSONException {
        switch (path) {
            case "gamesdk-verify/getVerificationCode":
                return sendCode(req);
            case "gamesdk-register/playerRegister":
                return register(req);
            case "gamesdk-login/playerLogin":
                return login(req);
            case "gamesdk-login/playerLogout":
                return find(req.optString("account")) == null ? result(0, "账号不存在") : result(1, "注销成功");
            case "gamesdk-account/getPlayerInfo":
                return playerInfo(req);
            case "gamesdk-account/getPlayerAccountByDeviceId":
                return accountsOfDevice(req);
            case "gamesdk-account/updatePassword":
                return updatePassword(req);
            case "gamesdk-account/accountBind":
                return bind(req);
            case "gamesdk-data-record/addData":
                reports.add(req);
                return result(1, "成功");
            case "gamesdk-pay/createOrder":
                return createOrder(req);
            case "gamesdk-pay/tradeQuery":
                return tradeQuery(req);
            case "gamesdk-pay/getPayInfo":
                return payInfo(req);
            default:
                return null;
        }
    }

    /** A new code and serial number each time (SMS type 0 and captcha type 1 alike), kept for the phone. */
    private JSONObject sendCode(JSONObject req) throws JSONException {
        String serialNo = newId();
        String code = digits(6);
        codes.put(serialNo, new String[] {code, req.optString("phone")});
        return result(1, "验证码已发送").put("serialNo", serialNo).put("verificationCode", code);
    }

    /** Type 1: by phone with the code sent to it; otherwise one-tap, a new account and password. */
    private JSONObject register(JSONObject req) throws JSONException {
        Account a = new Account();
        if (req.optInt("type") == 1) {
            String phone = req.optString("phone");
            String error = checkCode(req, phone);
            if (error != null) {
                return result(0, error);
            }
            a.name = req.optString("account").isEmpty() ? phone : req.optString("account");
            if (find(phone) != null || find(a.name) != null) {
                return result(0, "该手机号已注册");
            }
            a.phone = phone;
            a.password = req.optString("password");
        } else {
            a.name = "bst" + (++counter);
            a.password = digits(8);
        }
        a.fid = String.valueOf(++counter);
        a.token = newId();
        a.devices.add(req.optString("deviceId"));
        accounts.add(a);
        return result(1, "注册成功").put("account", a.name).put("password", a.password)
                .put("fid", a.fid).put("token", a.token);
    }

    /** By account name or bound phone; a new token each time. */
    private JSONObject login(JSONObject req) throws JSONException {
        Account a = find(req.optString("account"));
        if (a == null) {
            return result(0, "账号不存在");
        }
        if (!a.password.equals(req.optString("password"))) {
            return result(0, "密码错误");
        }
        a.token = newId();
        a.devices.add(req.optString("deviceId"));
        return result(1, "登录成功").put("account", a.name).put("fid", a.fid).put("token", a.token);
    }

    /** The account's name, phone and fid (callers read them from "account"). */
    private JSONObject playerInfo(JSONObject req) throws JSONException {
        Account a = find(req.optString("account"));
        if (a == null) {
            return result(0, "账号不存在");
        }
        return result(1, "成功").put("account", info(a));
    }

    private JSONObject accountsOfDevice(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account a : accounts) {
            if (a.devices.contains(req.optString("deviceId"))) {
                list.put(info(a).put("token", a.token));
            }
        }
        return result(1, "成功").put("accounts", list);
    }

    /** Type 1: by the old password (oldPwd); otherwise by the code sent to the account's phone. */
    private JSONObject updatePassword(JSONObject req) throws JSONException {
        Account a = find(req.optString("account"));
        if (a == null) {
            return result(0, "账号不存在");
        }
        String error = req.optInt("type") == 1
                ? (a.password.equals(req.optString("oldPwd")) ? null : "原密码错误")
                : checkCode(req, a.phone);
        if (error != null) {
            return result(0, error);
        }
        a.password = req.optString("password");
        a.token = newId();
        return result(1, "密码修改成功").put("password", a.password).put("token", a.token);
    }

    /** Type 1 unbinds the phone, otherwise binds it; either needs the code sent to that phone. */
    private JSONObject bind(JSONObject req) throws JSONException {
        Account a = find(req.optString("account"));
        if (a == null) {
            return result(0, "账号不存在");
        }
        String phone = req.optString("phone");
        String error = checkCode(req, phone);
        if (error != null) {
            return result(0, error);
        }
        boolean unbind = req.optInt("type") == 1;
        a.phone = unbind ? "" : phone;
        return result(1, unbind ? "解绑成功" : "绑定成功");
    }

    /** A page that hands the new order's id to the pay screen's app.getOrderId. */
    private String createOrder(JSONObject req) {
        String orderId = String.valueOf(++counter);
        Order o = new Order(orderId, name(req.optString("account")), req.optString("cpOrderId"),
                req.optString("itemId"), req.optInt("price"));
        orders.put(orderId, o);
        return "<html><head><meta charset=\"utf-8\"></head><body><p>订单 " + orderId + "，金额 " + o.price
                + " 分</p><a href=\"javascript:app.quitBack()\">返回</a><script>app.getOrderId('" + orderId
                + "');</script></body></html>";
    }

    private JSONObject tradeQuery(JSONObject req) throws JSONException {
        Order o = orders.get(req.optString("orderId"));
        if (o == null) {
            return result(0, "订单不存在");
        }
        if (!o.paid) {
            return result(0, "订单未支付").put("price", o.price);
        }
        return result(1, "支付成功").put("orderId", o.orderId).put("payMethodCode", o.payMethodCode)
                .put("price", o.price);
    }

    /** The account's latest paid order. */
    private JSONObject payInfo(JSONObject req) throws JSONException {
        String name = name(req.optString("account"));
        Order last = null;
        for (Order o : orders.values()) {
            if (o.paid && o.account.equals(name)
                    && (last == null || Long.parseLong(o.orderId) > Long.parseLong(last.orderId))) {
                last = o;
            }
        }
        if (last == null) {
            return result(0, "没有已支付的订单");
        }
        return result(1, "成功").put("orderId", last.orderId).put("cpOrderId", last.cpOrderId)
                .put("itemId", last.itemId).put("price", last.price).put("payMethodCode", last.payMethodCode);
    }

    /** Null when serialNo and verificationCode match a code sent to phone (then used up), else why not. */
    private String checkCode(JSONObject req, String phone) {
        String code = req.optString("verificationCode");
        if (code.isEmpty()) {
            return "请输入验证码";
        }
        String[] sent = codes.get(req.optString("serialNo"));
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(phone)) {
            return "验证码错误";
        }
        codes.remove(req.optString("serialNo"));
        return null;
    }

    /** The account with this name or bound phone. */
    private Account find(String nameOrPhone) {
        for (Account a : accounts) {
            if (!nameOrPhone.isEmpty() && (nameOrPhone.equals(a.name) || nameOrPhone.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    private String name(String nameOrPhone) {
        Account a = find(nameOrPhone);
        return a == null ? nameOrPhone : a.name;
    }

    private static JSONObject info(Account a) throws JSONException {
        return new JSONObject().put("account", a.name).put("phone", a.phone).put("fid", a.fid);
    }

    private static JSONObject result(int success, String msg) throws JSONException {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }
}
