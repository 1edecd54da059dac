package com.norriria.common.tools.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norriria.common.utils.DensityUtil;

import java.util.List;

/**
 * A floating button over an activity's content that opens a list of items. Builder.build makes
 * it and shows it at once.
 */
public class FloatMenu {
    private final FloatMenuView view;

    private FloatMenu(Builder builder, FloatMenuView.ItemClickListener listener) {
        view = new FloatMenuView(builder, listener);
        show();
    }

    /** Puts the button over the activity's content, at the left edge, unless it is there. */
    public void show() {
        if (view.getParent() == null) {
            Activity activity = (Activity) view.getContext();
            int size = DensityUtil.dp2px(activity, 48);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    /** Takes the button, and with it an open item list, off the activity. */
    public void destroy() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static class Builder {
        Activity activity;
        int background, icon, color, selected;
        boolean draggable, closeable;
        List<FloatItem> items;

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Drawable id of the item list's background. */
        public Builder background(int background) {
            this.background = background;
            return this;
        }

        /** Drawable id of the button. */
        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        /** Whether the button can be dragged about. */
        public Builder draggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        /** Colour resource of the selected item's title. */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder items(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        /** Position of the selected item, counted from 0. */
        public Builder selected(int selected) {
            this.selected = selected;
            return this;
        }

        /** Whether a touch outside the open item list closes it. */
        public Builder closeable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public FloatMenu build(FloatMenuView.ItemClickListener listener) {
            return new FloatMenu(this, listener);
        }
    }
}
