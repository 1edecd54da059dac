package com.norriria.common.utils;

import android.content.Context;
import android.os.Environment;

import com.norriria.common.model.ConfigParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Text checks, text files on the sd-card and the channel config (NAME:value; lines).
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Reads the stream to its end as text and closes it.
     */
    public static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readText(String path, String charset) {
        try {
            return read(new FileInputStream(path), charset);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes UTF-8 text, creating missing folders. Returns false when the file cannot be written.
     */
    public static boolean writeText(String path, String data, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static File getSdCardDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getChildFile(File dir, String name) {
        return new File(dir, name);
    }

    /**
     * The app's config folder on the sd-card: bst/&lt;package name&gt;.
     */
    public static File getConfigDir(Context context) {
        return new File(getSdCardDir(), "bst" + File.separator + context.getPackageName());
    }

    /**
     * The named config file in the config folder, or null when there is none.
     */
    public static ConfigParam readConfig(Context context, String name) {
        String text = readText(getChildFile(getConfigDir(context), name).getAbsolutePath(), "UTF-8");
        return text == null ? null : parseConfig(text);
    }

    /**
     * The config shipped as the asset SourceConfig, or null when it is missing.
     */
    public static ConfigParam readDefaultConfig(Context context) {
        try {
            return parseConfig(read(context.getAssets().open("SourceConfig"), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sets ConfigParam's fields by name from NAME:value; lines, the form its toString writes.
     */
    private static ConfigParam parseConfig(String text) {
        ConfigParam config = new ConfigParam();
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String value = line.substring(colon + 1).trim();
            if (value.endsWith(";")) {
                value = value.substring(0, value.length() - 1);
            }
            try {
                Field field = ConfigParam.class.getDeclaredField(line.substring(0, colon).trim());
                field.setAccessible(true);
                field.set(config, value);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A line naming no field is skipped.
            }
        }
        return config;
    }
}
