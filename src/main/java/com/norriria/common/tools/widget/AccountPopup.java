/*
 * Rows are rebuilt from the added items on every show, and each row wires its title to the select
 * listener and its × to the delete listener. The selected flag is set by a title tap before the
 * listener runs, and the dismiss listener reads it to decide whether to post turnSelect.
 */
package com.norriria.common.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norriria.common.bus.EventBus;
import com.norriria.common.event.BusEvent;
import com.norriria.common.model.ActionItem;
import com.norriria.common.utils.DensityUtil;
import com.norriria.common.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of accounts under an anchor view. A tap on a row's title selects its item;
 * the "×" at the row's end deletes it. A touch outside closes the list. A close other than by a
 * selection posts "turnSelect", so the owner's arrow turns back.
 */
public class AccountPopup extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelected(ActionItem item, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDeleted(ActionItem item);
    }

    private final LinearLayout list;
    private final List<ActionItem> items = new ArrayList<>();
    private int itemTextColor = Color.BLACK;
    private OnItemSelectListener selectListener;
    private OnItemDeleteListener deleteListener;
    /**
     * Read by the dismiss listener; it becomes true after a title tap.
     */
    private boolean selected;

    public AccountPopup(Context context, int width, int height) {
        // The popup is focusable, so it takes focus from the window below; with the background set
        // below, a touch outside closes it.
        super(new LinearLayout(context), width, height, true);
        list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(ResUtils.getDrawable("dqp_shape_round_gray_bored"));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected) {
                    EventBus.getInstance().post(new BusEvent("turnSelect"));
                }
            }
        });
    }

    public void addAction(ActionItem item) {
        items.add(item);
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    /** Builds a row for each item and shows the list under the anchor, yOffset pixels lower. */
    public void show(View anchor, int yOffset) {
        Context context = list.getContext();
        int padding = DensityUtil.dp2px(context, 10);
        // Clears the rows of an earlier show, so showing again does not repeat them.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied to final locals so each row's listeners report their own item and position.
            final int position = i;
            final ActionItem item = items.get(i);
            TextView title = new TextView(context);
            title.setText(item.mTitle);
            title.setTextColor(itemTextColor);
            title.setPadding(padding, padding, padding, padding);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the listener runs, so a close that the listener causes posts no
                    // turnSelect.
                    selected = true;
                    selectListener.onItemSelected(item, position);
                }
            });
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(itemTextColor);
            delete.setPadding(padding, padding, padding, padding);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting neither closes the list nor rebuilds it, and the item stays in
                    // items, so its row stays until the next show.
                    deleteListener.onItemDeleted(item);
                }
            });
            LinearLayout row = new LinearLayout(context);
            // Zero width with weight 1 lets the title take the row's free width, which pushes the
            // × to the right edge.
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(delete);
            list.addView(row);
        }
        // An x offset of 0 keeps the list aligned with the anchor's left edge.
        showAsDropDown(anchor, 0, yOffset);
    }
}
