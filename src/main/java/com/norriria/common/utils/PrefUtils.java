package com.norriria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared preferences, including the saved accounts: a JSON array of
 * {account, password, fid, token, phone} under the key accountsInfo.
 */
public class PrefUtils {
    private static final String FILE_NAME = "norriria_sdk";
    private static final String ACCOUNTS = "accountsInfo";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is not set.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static JSONArray getArray(Context context, String key) throws JSONException {
        String value = getString(context, key);
        return value == null ? new JSONArray() : new JSONArray(value);
    }

    private static boolean matches(JSONObject account, String name) {
        return !StringUtils.isEmpty(name)
                && (name.equals(account.optString("account")) || name.equals(account.optString("phone")));
    }

    /**
     * The saved account whose account name or phone is name, or null.
     */
    private static JSONObject find(Context context, String name) throws JSONException {
        JSONArray accounts = getArray(context, ACCOUNTS);
        for (int i = 0; i < accounts.length(); i++) {
            if (matches(accounts.getJSONObject(i), name)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Appends an account to the array under key.
     */
    public static void putJson(Context context, String key, JSONObject account) throws JSONException {
        JSONArray accounts = getArray(context, key);
        accounts.put(account);
        putString(context, key, accounts.toString());
    }

    /**
     * Replaces the saved account that has the same account name.
     */
    public static void updateJson(Context context, String key, JSONObject account) throws JSONException {
        JSONArray accounts = getArray(context, key);
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString("account").equals(account.optString("account"))) {
                accounts.put(i, account);
            }
        }
        putString(context, key, accounts.toString());
    }

    /**
     * Removes the saved accounts whose account name or phone is userName.
     */
    public static void removeAccountInfo(Context context, String key, String userName) throws JSONException {
        JSONArray accounts = getArray(context, key);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            if (!matches(accounts.getJSONObject(i), userName)) {
                kept.put(accounts.getJSONObject(i));
            }
        }
        putString(context, key, kept.toString());
    }

    public static boolean hasAccount(Context context, String account) throws JSONException {
        return find(context, account) != null;
    }

    /**
     * The saved account as a JSON string, or null. This and the lookups below take an account
     * name or a phone.
     */
    public static String getAccountInfo(Context context, String account) throws JSONException {
        JSONObject info = find(context, account);
        return info == null ? null : info.toString();
    }

    public static String getPassword(Context context, String account) throws JSONException {
        JSONObject info = find(context, account);
        return info == null ? "" : info.optString("password");
    }

    public static String getPhone(Context context, String account) throws JSONException {
        JSONObject info = find(context, account);
        return info == null ? "" : info.optString("phone");
    }

    public static String getAccountByPhone(Context context, String phone) throws JSONException {
        JSONObject info = find(context, phone);
        return info == null ? "" : info.optString("account");
    }

    /**
     * Moves the saved account to the end of the list, where the account list shows it first.
     */
    public static void saveLastAccount(Context context, String account) throws JSONException {
        JSONObject info = find(context, account);
        if (info != null) {
            removeAccountInfo(context, ACCOUNTS, account);
            putJson(context, ACCOUNTS, info);
        }
    }

    /**
     * Stores the phone bound to a saved account.
     */
    public static void saveAccount(Context context, String account, String phone) throws JSONException {
        JSONObject info = find(context, account);
        if (info != null) {
            info.put("phone", phone);
            updateJson(context, ACCOUNTS, info);
        }
    }
}
