package com.norriria.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Random;

/**
 * Draws a captcha: the code on a white bitmap crossed by a few faint lines, set into an
 * ImageView. The setters return the loader so that they chain; settings stay for the next call.
 */
public class ImageLoader {

    /** What the image shows. CODECHAR, the only kind, shows the code's characters as given. */
    public enum CodeType {
        CODECHAR
    }

    private static final ImageLoader instance = new ImageLoader();
    private final Random random = new Random();
    private int textColor, lineCount, fontSize, padding, width, height;
    private String code;

    public static ImageLoader getInstance() {
        return instance;
    }

    public ImageLoader setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ImageLoader setLineCount(int lineCount) {
        this.lineCount = lineCount;
        return this;
    }

    /** Text size in pixels. */
    public ImageLoader setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** Space in pixels before the code. */
    public ImageLoader setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public ImageLoader setCode(String code) {
        this.code = code;
        return this;
    }

    /** Bitmap size in pixels. */
    public ImageLoader setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader setType(CodeType type) {
        return this;
    }

    public void into(ImageView imageView) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setAlpha(60);
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(0, random.nextInt(height), width, random.nextInt(height), paint);
        }
        paint.setAlpha(255);
        paint.setTextSize(fontSize);
        canvas.drawText(code, padding, (height - paint.ascent() - paint.descent()) / 2, paint);
        imageView.setImageBitmap(bitmap);
    }
}
