// Stand-in for the CSMaster host SDK's ConfigUtil: reads the host config shipped in the assets.
package com.cs.master.utils;

import android.content.Context;

import com.cs.master.entity.CSMasterSDKConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigUtil {

    private static final String CONFIG_FILE = "csmaster_config.properties";

    /** Reads the asset config: the values of the given keys, and its landscape flag. */
    public static CSMasterSDKConfigInfo loadConfig(Context context, String[] keys) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            props.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : keys) {
            map.put(key, props.getProperty(key));
        }
        return new CSMasterSDKConfigInfo(map, Boolean.parseBoolean(props.getProperty("landscape")));
    }
}
