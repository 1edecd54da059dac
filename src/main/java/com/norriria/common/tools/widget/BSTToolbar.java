/*
 * Title bar laid out in code as a RelativeLayout holding a vertically centered left button, a
 * centered title and, when inflated from XML, a right-aligned button. The attribute constructor
 * reads colors, texts, sizes and backgrounds from the BSTToolbar styleable, found at runtime by
 * name through ResUtils, applies them to the child views and wires both buttons to one shared
 * listener. The context-only constructor builds just the left button and title from the fields'
 * default values. Each setter stores the value and pushes it to the matching child view.
 */
package com.norriria.common.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.common.utils.ResUtils;

@SuppressWarnings("unused")
public class BSTToolbar extends RelativeLayout {

    private int leftTextColor;
    private Drawable leftBackground;
    private String leftText;

    private Drawable rightBackground;
    private String rightText;

    private int titleTextColor;
    private String titleText;
    private Typeface typeface;
    private Button leftButton, rightButton;
    private TextView titleTextView;
    private LayoutParams leftLayoutParams, rightLayoutParams, titleLayoutParams;

    /**
     * Read at click time, so it can be set or replaced after construction; while it is null,
     * clicks do nothing.
     */
    public OnBSTToolbarClickListener listener;

    /**
     * Holds pixels when read from XML attributes; the setters below take sp.
     */
    private float titleTextSize;

    private int rightTextColor;
    private float rightTextSize;

    private float leftTextSize;

    public void setOnBSTToolbarClickListener(OnBSTToolbarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks come from the buttons' click handlers on the main thread.
     */
    public interface OnBSTToolbarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * No attributes are read here, so colors and sizes are still 0 and texts null when applied;
     * rightButton is never created and stays null for this constructor.
     */
    public BSTToolbar(Context context) {
        super(context);

        leftButton = new Button(context);
        titleTextView = new TextView(context);

        //设置左侧按钮字体颜色
        leftButton.setTextColor(leftTextColor);
        //设置左侧按钮背景
        leftButton.setBackgroundResource(android.R.color.transparent);
        //设置左侧按钮文字
        leftButton.setText(titleText);
        //设置左侧按钮字号
        leftButton.setTextSize(leftTextSize);

        //设置中间标题字体颜色
        titleTextView.setTextColor(titleTextColor);
        //设置中间标题字号
        titleTextView.setTextSize(titleTextSize);
        //设置中间标题文字
        titleTextView.setText(titleText);
        //文字居中
        titleTextView.setGravity(Gravity.CENTER);

        setBackgroundResource(android.R.color.darker_gray);

        // Only vertical centering is set, so the button keeps RelativeLayout's default placement
        // at the left edge.
        leftLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(leftButton, leftLayoutParams);

        // The title spans the full bar height and centers its text by gravity; CENTER_IN_PARENT
        // centers it horizontally.
        titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(titleTextView, titleLayoutParams);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeftClick();
            }
        });
    }

    public BSTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The styleable array and every index are resolved by name through ResUtils. Missing
        // colors and dimensions fall back to 0, and missing strings and drawables come back null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResUtils.getStyleable("BSTToolbar"));
        leftTextColor = typedArray.getColor(ResUtils.getStyleableId("BSTToolbar_leftTextColor"), 0);
        leftBackground = typedArray.getDrawable(ResUtils.getStyleableId("BSTToolbar_leftBackground"));
        leftText = typedArray.getString(ResUtils.getStyleableId("BSTToolbar_leftText"));
        leftTextSize = typedArray.getDimension(ResUtils.getStyleableId("BSTToolbar_leftTextSize"), 0);

        rightTextColor = typedArray.getColor(ResUtils.getStyleableId("BSTToolbar_rightTextColor"), 0);
        rightBackground = typedArray.getDrawable(ResUtils.getStyleableId("BSTToolbar_rightBackground"));
        rightText = typedArray.getString(ResUtils.getStyleableId("BSTToolbar_rightText"));
        rightTextSize = typedArray.getDimension(ResUtils.getStyleableId("BSTToolbar_rightTextSize"), 0);

        titleTextSize = typedArray.getDimension(ResUtils.getStyleableId("BSTToolbar_titleTextSize"), 0);
        // The title color is read from the barTextColor attribute; there is no titleTextColor
        // attribute lookup.
        titleTextColor = typedArray.getColor(ResUtils.getStyleableId("BSTToolbar_barTextColor"), 0);
        titleText = typedArray.getString(ResUtils.getStyleableId("BSTToolbar_titleText"));

        // Every value has been copied into a field by now, which has to happen before the
        // TypedArray is released.
        typedArray.recycle();

        leftButton = new Button(context);
        rightButton = new Button(context);
        titleTextView = new TextView(context);

        //设置左侧按钮字体颜色
        leftButton.setTextColor(leftTextColor);
        //设置左侧按钮背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            leftButton.setBackground(leftBackground);
        //设置左侧按钮文字
        leftButton.setText(leftText);
        //设置左侧按钮字号
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        rightButton.setTextColor(rightTextColor);
        // setBackground exists only from API 16; on lower levels the buttons keep their default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rightButton.setBackground(rightBackground);
        rightButton.setText(rightText);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // again.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        //设置中间标题字体颜色
        titleTextView.setTextColor(titleTextColor);
        //设置中间标题字号
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        //设置中间标题文字
        titleTextView.setText(titleText);
        //文字居中
        titleTextView.setGravity(Gravity.CENTER);

        setBackgroundResource(android.R.color.darker_gray);

        leftLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(leftButton, leftLayoutParams);

        rightLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // A raw 10 pixels, not scaled for density.
        rightLayoutParams.topMargin = 10;
        addView(rightButton, rightLayoutParams);

        // Added after the buttons, so the title is drawn above them where they overlap.
        titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(titleTextView, titleLayoutParams);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeftClick();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRightClick();
            }
        });
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        leftButton.setTextColor(leftTextColor);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        leftButton.setText(leftText);
    }

    /**
     * Single-argument setTextSize reads the value as sp, not the pixel unit the constructor uses.
     */
    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
        leftButton.setTextSize(leftTextSize);
    }

    /**
     * Also taken in sp, as in setLeftTextSize.
     */
    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        titleTextView.setTextSize(titleTextSize);
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        titleTextView.setTextColor(titleTextColor);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        titleTextView.setText(titleText);
    }

    /**
     * Only the title and the left button get the typeface; the right button keeps its own.
     */
    public void setFont(Typeface tf) {
        this.typeface = tf;
        titleTextView.setTypeface(tf);
        leftButton.setTypeface(tf);
    }
}
