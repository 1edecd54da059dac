package com.norriria.common.tools.widget;

/**
 * One entry of the float menu: its title, the title's colour and an icon glyph of
 * fonts/BSTFont.ttf. The menu draws its rows on the menu background and shows no badge, so the
 * background colour and badge count are not kept.
 */
public class FloatItem {
    public final String title;
    public final int titleColor;
    public final String icon;

    public FloatItem(String title, int titleColor, int bgColor, String icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.icon = icon;
    }
}
