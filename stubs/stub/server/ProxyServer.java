// Stand-in for the game proxy's own server (login info, channel check, orders, role upload), which
// SGGameProxyCommon reaches at the setting sg.server.url: serves it on 127.0.0.1, state in memory.
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers form-field requests with {"code":1000,"msg":"","data":{...}}, or another code and a msg
 * when it refuses. Paths: login/info, pay/check, pay/order, role/check, role/upload.
 */
public class ProxyServer extends StubServer {
    /** Orders made by pay/order, by order id: the fields they were asked with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Roles uploaded by role/upload, by "uid/zoneId/roleId": the fields last uploaded. */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();

    // Handlers run one at a time on the server's own thread.
    private final Map<String, String> permits = new HashMap<>();
    private long counter = 0;

    public static ProxyServer start(int port) {
        return new ProxyServer().listen(port);
    }

    @Override
    Object answer(String path, JSONObject fields, String remoteIp) throws JSONException {
        Map<String, String> req = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            req.put(key, fields.getString(key));
        }
        return answer(path, req, remoteIp);
    }

    private JSONObject answer(String path, Map<String, String> req, String remoteIp) throws JSONException {
        switch (path) {
            case "login/info":
                return loginInfo(req, remoteIp);
            case "pay/check":
                // the channel's pay code is the channel itself: "1001" is the linyou pay
                return ok(new JSONObject().put("isOk", req.getOrDefault("channel", "")));
            case "pay/order":
                return order(req);
            case "role/check":
                return roleCheck(req);
            case "role/upload":
                return roleUpload(req);
            default:
                return null;
        }
    }

    /** Refuses a login string without a token; the player's ip is the caller's, no game server is assigned. */
    private JSONObject loginInfo(Map<String, String> req, String remoteIp) throws JSONException {
        JSONObject login;
        try {
            login = new JSONObject(req.getOrDefault("loginData", ""));
        } catch (JSONException e) {
            return refuse("bad login data");
        }
        if (login.optString("fid").isEmpty() || login.optString("token").isEmpty()) {
            return refuse("empty token");
        }
        return ok(new JSONObject().put("platform", req.getOrDefault("channel", "")).put("server", "").put("ip", remoteIp));
    }

    /** A new order id for a goods id and a positive amount; channelRet hands the goods id back. */
    private JSONObject order(Map<String, String> req) throws JSONException {
        String goodsId = req.getOrDefault("goodsId", "");
        int amount;
        try {
            amount = Integer.parseInt(req.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (goodsId.isEmpty() || amount <= 0) {
            return refuse("bad goods or amount");
        }
        String orderId = "SG" + System.currentTimeMillis() + (++counter);
        orders.put(orderId, req);
        return ok(new JSONObject().put("orderId", orderId)
                .put("channelRet", new JSONObject().put("goodsId", goodsId).toString()));
    }

    /** Upload is allowed, with a one-time permit t, when the role is new or has changed. */
    private JSONObject roleCheck(Map<String, String> req) throws JSONException {
        boolean allow = !req.equals(roles.get(roleKey(req)));
        JSONObject data = new JSONObject().put("allowUpload", allow);
        if (allow) {
            String t = UUID.randomUUID().toString();
            permits.put(t, roleKey(req));
            data.put("t", t);
        }
        return ok(data);
    }

    private JSONObject roleUpload(Map<String, String> req) throws JSONException {
        String key = permits.remove(req.getOrDefault("t", ""));
        req.remove("t");
        if (key == null || !key.equals(roleKey(req))) {
            return refuse("no upload permit for this role");
        }
        roles.put(key, req);
        return ok(new JSONObject());
    }

    private static String roleKey(Map<String, String> req) {
        return req.get("uid") + "/" + req.get("zoneId") + "/" + req.get("roleId");
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 1000).put("msg", "").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", -1).put("msg", msg);
    }
}
