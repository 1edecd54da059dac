package com.norriria.common.utils;

/**
 * Glyphs of the icon font fonts/BSTFont.ttf.
 */
public class LangUtils {

    /**
     * The glyph named by a hexadecimal code point such as "e021".
     */
    public static String getString(String code) {
        return String.valueOf((char) Integer.parseInt(code, 16));
    }
}
