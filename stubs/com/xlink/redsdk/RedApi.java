// Stand-in for the game server's client SDK (the server is not part of this project).
// It answers each command in memory, from the request and the users it has logged in:
// login, getVipPrice, getVerificationCode (the code is logged, as the text message it stands for),
// checkVerificationCode, userInfo and the three orders. Every user is unpaid (vipLevel 0)
// unless a test calls setVipLevel. A handle stopped by interruptCommand answers null.
package com.xlink.redsdk;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RedApi {

    public static final int ERR_PARAM = -1;
    public static final int ERR_SESSION = -4;
    public static final int ERR_ALREADY_VIP = -12;
    public static final int ERR_WRONG_CODE = -17;
    private static final int PHONE_LOGIN_TYPE = 2;
    private static final Map<String, Integer> PRICES = new HashMap<>();

    static {
        PRICES.put("201900000001", 1800);
        PRICES.put("201900000002", 4800);
        PRICES.put("201900000003", 9800);
    }

    private static final RedApi instance = new RedApi();

    private final Map<String, JSONObject> usersByOpenId = new HashMap<>();
    private final Map<String, JSONObject> usersBySession = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<Integer> interrupted = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int lastHandle;
    private int lastOrder;

    public static RedApi getInstance() {
        return instance;
    }

    public synchronized int obtainHandle() {
        return ++lastHandle;
    }

    public synchronized void interruptCommand(int handle) {
        interrupted.add(handle);
    }

    public synchronized void setVipLevel(String sessionId, int vipLevel) throws JSONException {
        usersBySession.get(sessionId).put("vipLevel", vipLevel);
    }

    public synchronized String execCommand(int handle, String command) {
        if (interrupted.contains(handle)) {
            return null;
        }
        JSONObject resp = new JSONObject();
        try {
            JSONObject req = new JSONObject(command);
            JSONObject result = run(req.getString("cmd"), req);
            resp.put("errCode", result.optInt("errCode", 0));
            result.remove("errCode");
            resp.put("cmdResult", result);
        } catch (JSONException e) {
            return "{\"errCode\":" + ERR_PARAM + "}";
        }
        return resp.toString();
    }

    private JSONObject run(String cmd, JSONObject req) throws JSONException {
        switch (cmd) {
            case "login":
                return login(req.getInt("type"), req.getString("openId"), req.optString("avatar"), req.optString("nickName"));
            case "getVipPrice":
                return new JSONObject()
                        .put("quarterVip", price(req.getString("quarterVipGoodsId")))
                        .put("yearVip", price(req.getString("yearVipGoodsId")))
                        .put("foreverVip", price(req.getString("foreverVipGoodsId")));
            case "getVerificationCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(req.getString("phoneNum"), code);
                Log.i("RedApi", "短信验证码 " + req.getString("phoneNum") + ": " + code);
                return new JSONObject();
            }
            case "checkVerificationCode": {
                String phone = req.getString("phoneNum");
                if (!req.getString("code").equals(codes.get(phone))) {
                    return error(ERR_WRONG_CODE);
                }
                codes.remove(phone);
                return login(PHONE_LOGIN_TYPE, phone, "", phone);
            }
            default:
                break;
        }
        JSONObject user = usersBySession.get(req.optString("sessionId"));
        if (user == null) {
            return error(ERR_SESSION);
        }
        if (cmd.equals("userInfo")) {
            return new JSONObject().put("vipLevel", user.getInt("vipLevel"));
        }
        String goodsId = req.optString("goodsId");
        if (!PRICES.containsKey(goodsId)) {
            return error(ERR_PARAM);
        }
        if (user.getInt("vipLevel") > 0) {
            return error(ERR_ALREADY_VIP);
        }
        String orderNo = goodsId + (++lastOrder);
        switch (cmd) {
            case "genWeChatPrePayId": {
                String prepayId = "wx" + md5(orderNo + user.getString("sessionId"));
                String nonce = req.getString("nonce_str");
                return new JSONObject().put("prepay_id", prepayId).put("nonce_str", nonce)
                        .put("sign", md5(prepayId + nonce + req.getString("timestamp")).toUpperCase());
            }
            case "genAliPayOrder":
                return new JSONObject().put("orderString", "out_trade_no=" + orderNo
                        + "&total_amount=" + String.format("%.2f", PRICES.get(goodsId) / 100.0) + "&subject=" + goodsId);
            case "genWeChatNativeOrder":
                return new JSONObject().put("code_url", "weixin://wxpay/bizpayurl?pr=" + orderNo);
            default:
                return error(ERR_PARAM);
        }
    }

    private JSONObject login(int type, String openId, String avatar, String nickName) throws JSONException {
        String key = type + ":" + openId;
        JSONObject user = usersByOpenId.get(key);
        if (user == null) {
            user = new JSONObject().put("sessionId", UUID.randomUUID().toString()).put("vipLevel", 0);
            usersByOpenId.put(key, user);
            usersBySession.put(user.getString("sessionId"), user);
        }
        user.put("avatar", avatar).put("nickName", nickName);
        return new JSONObject(user.toString());
    }

    private static int price(String goodsId) throws JSONException {
        Integer price = PRICES.get(goodsId);
        if (price == null) {
            throw new JSONException("unknown goods " + goodsId);
        }
        return price;
    }

    private static JSONObject error(int errCode) throws JSONException {
        return new JSONObject().put("errCode", errCode);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
