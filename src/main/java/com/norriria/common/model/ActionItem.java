/*
 * Holds one display entry: a title plus optional content text and a resource id, filled by
 * whichever constructor matches. Unset values stay null for content and 0 for the id.
 */
package com.norriria.common.model;

public class ActionItem {
    // 显示文本
    public CharSequence mTitle;
    // 显示内容
    public CharSequence mContent;
    // 资源id
    public int mResourcesId;
    public ActionItem(CharSequence mTitle, int mResourcesId) {
        this.mResourcesId = mResourcesId;
        this.mTitle = mTitle;
    }

    public ActionItem(CharSequence mTitle) {
        this.mTitle = mTitle;
    }

    public ActionItem(CharSequence mTitle, CharSequence mContent) {
        this.mTitle = mTitle;
        this.mContent = mContent;
    }

    public ActionItem(CharSequence mTitle, CharSequence mContent, int mResourcesId) {
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.mResourcesId = mResourcesId;
    }
}
