/*
 * The constructor builds the item list once in a popup and makes a click on the button open or
 * close it. Every close of the popup, however it is caused, reaches ItemClickListener.dismiss
 * through the popup's dismiss listener. When the button is draggable, onTouchEvent handles the
 * whole gesture itself and turns a touch that never passes the slop into a click, so tapping still
 * opens and closes the list.
 */
package com.norriria.common.tools.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norriria.common.utils.DensityUtil;

/**
 * The button of a FloatMenu. A tap opens its item list below it, or closes the open list; a tap
 * on an item closes the list and reports the item. A draggable button follows the finger.
 */
public class FloatMenuView extends ImageView {

    public interface ItemClickListener {
        void onItemClick(int position, String title);

        /** The item list has closed. */
        void dismiss();
    }

    private final PopupWindow popup;
    private final boolean draggable;
    private final int touchSlop;
    private float downX, downY, startX, startY;
    private boolean dragged;

    FloatMenuView(FloatMenu.Builder builder, final ItemClickListener listener) {
        super(builder.activity);
        Context context = builder.activity;
        draggable = builder.draggable;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setImageResource(builder.icon);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(context.getDrawable(builder.background));
        // An outside touch closes the list only when the builder's closeable is set.
        popup.setOutsideTouchable(builder.closeable);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.dismiss();
            }
        });

        // The icon glyph needs this font, and the title is drawn with it too.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BSTFont.ttf");
        int padding = DensityUtil.dp2px(context, 12);
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final FloatItem item = builder.items.get(i);
            TextView row = new TextView(context);
            row.setTypeface(font);
            row.setText(item.icon + " " + item.title);
            // Only the row at builder.selected takes the builder's colour; the other rows keep
            // their own title colour.
            row.setTextColor(i == builder.selected ? context.getColor(builder.color) : item.titleColor);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the list before reporting the item, so the listener finds it already
                    // closed.
                    popup.dismiss();
                    listener.onItemClick(position, item.title);
                }
            });
            list.addView(row);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    popup.showAsDropDown(FloatMenuView.this);
                }
            }
        });
    }

    /** A drag starts once the finger has moved past the touch slop; a touch without one is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without dragging, the platform handles the touches, so the click listener fires as
        // usual.
        if (!draggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the delta is not skewed as the view itself
                // moves.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // For example, with a slop of 8, a move of 6 across and 8 down is 10 away and
                // starts a drag; moving back inside the slop keeps dragging.
                dragged |= Math.hypot(dx, dy) > touchSlop;
                if (dragged) {
                    setX(startX + dx);
                    setY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A touch that stayed inside the slop is a tap and opens or closes the list.
                    performClick();
                }
                break;
        }
        // Consuming every event keeps the later moves and the up coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is anchored to this view, so it is closed when the view leaves the window.
        popup.dismiss();
        super.onDetachedFromWindow();
    }
}
