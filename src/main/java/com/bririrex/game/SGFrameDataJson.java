package com.bririrex.game;

import com.bririrex.game.utils.SGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an answer of the proxy's server, framed as {"code":1000,"msg":"","data":{...}}. Code 1000
 * is success; getString and getBoolean read the data object.
 */
public class SGFrameDataJson {
    private static final int CODE_OK = 1000;
    private int code = -1;
    private JSONObject data = new JSONObject();

    /**
     * Parses body; a body that is not such a frame reads as a failure with no data. With log set,
     * the body goes to SGLog.
     */
    public SGFrameDataJson init(final String body, final boolean log) {
        if (log) {
            SGLog.e("proxy answer: " + body);
        }
        try {
            final JSONObject frame = new JSONObject(body);
            this.code = frame.getInt("code");
            final JSONObject data = frame.optJSONObject("data");
            if (data != null) {
                this.data = data;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean isOK() {
        return this.code == CODE_OK;
    }

    public boolean getBoolean(final String key) {
        return this.data.optBoolean(key);
    }

    /**
     * The data value under key as a string, or null when it is absent.
     */
    public String getString(final String key) {
        return this.data.has(key) ? this.data.optString(key) : null;
    }
}
