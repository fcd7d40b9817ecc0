/*
 * Draws a configurable badge: a rounded background, then, depending on the style number, a count,
 * a single label, or a left and a right label drawn on two half-rounded shapes. Instances come
 * only from Builder, which fills a Config whose defaults are converted from sp and dp; the public
 * setters write into that same Config. updateSize derives the content size and label widths from
 * text size and margins, and once the bounds have a width it narrows the labels to fit. draw then
 * centres the content inside the bounds and reads those widths. Setters that change size call
 * updateSize; the colour, count, stroke and corner setters only store values, which take effect on
 * the next draw.
 */
package io.belnetia.common.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import app.crypto.XorDecoder;

/**
 * 角标，可配置
 */
public class BadgeDrawable extends Drawable {
    /**
     * Held by reference, not copied from Builder, so the Builder and every drawable it builds see
     * the same Config.
     */
    private Config config;
    /**
     * Fills the content area behind every style; its colour, stroke and corner radius are set
     * again on each draw.
     */
    private GradientDrawable backgroundDrawable;
    /**
     * Half shapes for styles 4 and 8: leftRadii rounds only the left corners and rightRadii only
     * the right corners, so the two halves join with square inner edges.
     */
    private ShapeDrawable leftShape;
    private ShapeDrawable rightShape;

    /**
     * Content size in pixels from updateSize; it is also the intrinsic size, and draw centres it
     * within the bounds.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * Eight values, an x and a y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as RoundRectShape reads them.
     */
    private float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private float[] leftRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private float[] rightRadii = {0, 0, 0, 0, 0, 0, 0, 0};

    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;

    /**
     * Label widths measured by textPaint, possibly reduced by updateSize so the content fits the
     * bounds; draw uses them to place text and to split the two halves.
     */
    private int leftTextWidth;
    private int rightTextWidth;

    /**
     * Order matters: the typeface must be on textPaint before any label is measured, and the radii
     * arrays are filled before the RoundRectShapes are built from them.
     */
    private BadgeDrawable(Config config) {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(config.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAlpha(255);

        this.config = config;
        setCornerRadius(config.cornerRadius);

        backgroundDrawable = new GradientDrawable();
        RoundRectShape roundRectShape = new RoundRectShape(leftRadii, null, null);
        leftShape = new ShapeDrawable(roundRectShape);
        roundRectShape = new RoundRectShape(rightRadii, null, null);
        rightShape = new ShapeDrawable(roundRectShape);

        setTextSize(config.textSize);
        updateSize();
    }

    /**
     * 设置边框颜色
     *
     * @param color 颜色
     */
    public void setStrokeColor(@ColorInt int color) {
        // Only stored; draw applies the stroke, and only while strokeWidth is positive.
        this.config.strokeColor = color;
    }

    /**
     * spToPx
     *
     * @param spValue float spValue
     * @return float
     */
    private static float spToPx(float spValue) {
        // Uses system display metrics, so the result follows the device font scale; for example
        // 12sp at scale 2.0 gives 12 × 2 + 0.5 = 24.5.
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (spValue * fontScale + 0.5F);
    }

    /**
     * 设置文字尺寸
     *
     * @param textSize 文字尺寸
     */
    public void setTextSize(float textSize) {
        config.textSize = textSize;
        textPaint.setTextSize(textSize);
        // Cached because draw computes the baseline from these metrics; they must be refreshed
        // whenever the size changes.
        fontMetrics = textPaint.getFontMetrics();
        // Text size feeds the content height and, for label styles, the measured label widths.
        updateSize();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();

        // Half the spare space goes on each side: bounds 100 wide with contentWidth 60 give
        // leftPadding 20, so the background spans 20 to 80 from the left edge. The padding goes
        // negative when the content is larger than the bounds.
        int topPadding = (int) ((rect.height() - contentHeight) / 2F);
        int leftPadding = (int) ((rect.width() - contentWidth) / 2F);

        backgroundDrawable.setBounds(
                rect.left + leftPadding,
                rect.top + topPadding,
                rect.right - leftPadding,
                rect.bottom - topPadding
        );
        backgroundDrawable.setColor(config.backgroundColor);

        // Radius is half the full bounds width, not config.cornerRadius.
        backgroundDrawable.setCornerRadius((rect.right - rect.left) / 2);
        // With strokeWidth zero or less setStroke is skipped, so a stroke set by an earlier draw
        // stays on backgroundDrawable.
        if (config.strokeWidth > 0) {
            backgroundDrawable.setStroke(config.strokeWidth, config.strokeColor);
        }
        backgroundDrawable.draw(canvas);

        int centerX = rect.centerX();
        int centerY = rect.centerY();
        // Centres the glyphs vertically: top is negative and bottom positive, so with top -11,
        // bottom 3 and centerY 20 the baseline is 20 - (-8 / 2) = 24.
        float baseLineY = centerY - (fontMetrics.bottom + fontMetrics.top) / 2;

        // Only 2, 4 and 8 have cases; any other value, including the default 1, takes the number
        // branch.
        switch (config.style) {
            default: // 仅显示数字
                textPaint.setColor(config.textColor);
                // contentWidth for this style is one text-size box plus margins, so formatNumber
                // keeps the digits only while they are narrower than that.
                canvas.drawText(formatNumber(config.number, contentWidth), centerX, baseLineY, textPaint);
                break;
            case 2: // 背景和文字的圆角矩形
                textPaint.setColor(config.textColor);
                // leftTextWidth may already be reduced to fit the bounds, so the label is
                // shortened to that width.
                canvas.drawText(truncateText(config.leftText, leftTextWidth), centerX, baseLineY, textPaint);
                break;
            case 4: // 左右两半均为白底
                // The left half ends half a stroke before the middle of centerGap and the right
                // half starts half a stroke after it, leaving a strip about strokeWidth wide where
                // the background shows between the two white halves.
                leftShape.setBounds(
                        leftPadding + rect.left + config.strokeWidth,
                        topPadding + rect.top + config.strokeWidth,
                        (int) (leftPadding + rect.left + config.startMargin + leftTextWidth + config.centerGap / 2 - config.strokeWidth / 2F),
                        rect.bottom - topPadding - config.strokeWidth);
                leftShape.getPaint().setColor(0xFFFFFFFF);
                leftShape.draw(canvas);

                textPaint.setColor(config.backgroundColor);
                // The label is drawn in the background colour on the white half, centred
                // startMargin plus half leftTextWidth in from the padded left edge.
                canvas.drawText(config.leftText, leftPadding + config.startMargin + leftTextWidth / 2F, baseLineY, textPaint);


                // The right half ends strokeWidth inside the padded right edge, counted from
                // rect.width().
                rightShape.setBounds(
                        (int) (leftPadding + rect.left + config.startMargin + leftTextWidth + config.centerGap / 2 + config.strokeWidth / 2F),
                        topPadding + rect.top + config.strokeWidth,
                        rect.width() - leftPadding - config.strokeWidth,
                        rect.bottom - topPadding - config.strokeWidth
                );
                rightShape.getPaint().setColor(0xFFFFFFFF);
                rightShape.draw(canvas);

                textPaint.setColor(config.backgroundColor);
                // Centred endMargin plus half rightTextWidth in from the padded right edge.
                canvas.drawText(truncateText(config.rightText, rightTextWidth), rect.width() - leftPadding - config.endMargin - rightTextWidth / 2F, baseLineY, textPaint);
                break;
            // Inverted look: the left label sits on the background in textColor, while the right
            // half is filled with textColor and its label uses the background colour.
            case 8: // 右半部分以文字颜色填充
                textPaint.setColor(config.textColor);
                canvas.drawText(
                        config.leftText,
                        leftPadding + config.startMargin + leftTextWidth / 2F,
                        baseLineY,
                        textPaint
                );
                // Unlike style 4, the right half starts exactly at the middle of centerGap, with
                // no stroke offset.
                rightShape.setBounds(
                        (int) (leftPadding + rect.left + config.startMargin + leftTextWidth + config.centerGap / 2),
                        topPadding + rect.top + config.strokeWidth, rect.width() - leftPadding - config.strokeWidth,
                        rect.bottom - topPadding - config.strokeWidth
                );
                rightShape.getPaint().setColor(config.textColor);
                rightShape.draw(canvas);

                textPaint.setColor(config.backgroundColor);
                canvas.drawText(truncateText(config.rightText, rightTextWidth), rect.width() - leftPadding - config.endMargin - rightTextWidth / 2F, baseLineY, textPaint);
                break;
        }
    }

    /**
     * 设置文字颜色
     *
     * @param textColor 文字颜色
     */
    public void setTextColor(@ColorInt int textColor) {
        this.config.textColor = textColor;
    }

    @Override
    public int getIntrinsicHeight() {
        // Returns the content size from updateSize, so a layout that wraps the drawable gets
        // exactly the badge content.
        return contentHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return contentWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the text paint takes the alpha; the background and half shapes keep their own
        // paints.
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Recomputing with the new bounds lets updateSize shrink the label widths when the bounds
        // are narrower than the content.
        super.setBounds(left, top, right, bottom);
        updateSize();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.textPaint.setColorFilter(colorFilter);
    }

    /**
     * 设置背景颜色
     *
     * @param bgColor 背景颜色
     */
    public void setBackgroundColor(@ColorInt int bgColor) {
        this.config.backgroundColor = bgColor;
    }

    /**
     * 设置消息数
     *
     * @param number 消息数
     */
    public void setNumber(int number) {
        this.config.number = number;
    }

    /**
     * 设置4角的默认圆角半径
     *
     * @param radius 默认圆角半径
     */
    public void setCornerRadius(float radius) {
        this.config.cornerRadius = radius;
        // All eight values get the radius, so every corner is round with equal x and y radii.
        cornerRadii[7] = cornerRadii[6] = cornerRadii[5] = cornerRadii[4] = cornerRadii[3] = cornerRadii[2] = cornerRadii[1] = cornerRadii[0] = radius;
        // Indices 0, 1 and 6, 7 are the top-left and bottom-left corners; rightRadii mirrors this
        // with indices 2 to 5.
        leftRadii[7] = leftRadii[6] = leftRadii[1] = leftRadii[0] = radius;
        leftRadii[5] = leftRadii[4] = leftRadii[3] = leftRadii[2] = 0;
        rightRadii[7] = rightRadii[6] = rightRadii[1] = rightRadii[0] = 0;
        rightRadii[5] = rightRadii[4] = rightRadii[3] = rightRadii[2] = radius;
    }

    /**
     * 设置边距
     *
     * @param startMargin    开始边距
     * @param innerMargin    内边距
     * @param endMargin      结束边距
     * @param verticalMargin 垂直边距
     * @param centerGap      样式4、8 的中间空隙
     */
    public void setSpacing(float startMargin, float innerMargin, float endMargin, float verticalMargin, float centerGap) {
        this.config.startMargin = startMargin;
        this.config.innerMargin = innerMargin;
        this.config.endMargin = endMargin;
        // Stored as verticalPadding; together with innerMargin it adds to the text size to give
        // the content height.
        this.config.verticalPadding = verticalMargin;
        this.config.centerGap = centerGap;
        // The margins enter contentWidth and contentHeight, so the size is recomputed here.
        updateSize();
    }

    /**
     * 设置边框宽度
     *
     * @param strokeWidth 边框宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        this.config.strokeWidth = strokeWidth;
    }

    private static float dpToPx(float value) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Same rounding as spToPx but with density: 4dp at density 3.0 gives 12.5.
        return (value * scale + 0.5F);
    }

    private void updateSize() {
        // For example, text size 36 with innerMargin 12 and verticalPadding 12 gives a height of
        // 60 pixels.
        contentHeight = (int) (config.textSize + config.innerMargin + config.verticalPadding);
        switch (config.style) {
            default:
                // The number style reserves one text-size box plus margins. setCornerRadius also
                // overwrites config.cornerRadius with the content height.
                contentWidth = (int) (config.textSize + config.startMargin + config.endMargin);
                setCornerRadius(contentHeight);
                break;
            case 2:
                leftTextWidth = (int) textPaint.measureText(config.leftText);
                contentWidth = (int) (leftTextWidth + config.startMargin + config.endMargin);
                setCornerRadius(config.cornerRadius);
                break;
            case 8:
            case 4:
                leftTextWidth = (int) textPaint.measureText(config.leftText);
                rightTextWidth = (int) textPaint.measureText(config.rightText);
                // Labels sit side by side with centerGap between them: labels 40 and 30 wide with
                // margins 12 and 12 and a gap of 15 give 109.
                contentWidth = (int) (leftTextWidth + rightTextWidth + config.startMargin + config.endMargin + config.centerGap);
                setCornerRadius(config.cornerRadius);
                break;
        }

        // Bounds are empty until setBounds is called, so until then the natural size stands.
        int boundsWidth = getBounds().width();
        if (boundsWidth > 0) {
            // The number style is never narrowed here.
            switch (config.style) {
                case 2:
                    // The label gets what is left after both margins, never below 0, and
                    // contentWidth is pinned to the bounds width.
                    if (boundsWidth < contentWidth) {
                        leftTextWidth = (int) (boundsWidth - config.startMargin - config.endMargin);
                        leftTextWidth = leftTextWidth <= 0 ? 0 : leftTextWidth;
                        contentWidth = boundsWidth;
                    }
                    break;
                case 4:
                case 8:
                    if (boundsWidth < contentWidth) {
                        // If even the left label and margins do not fit, the left label takes all
                        // the room and the right label drops to 0. Otherwise the right label gets
                        // what remains: bounds 90 with left 40, margins 12 and 12 and a gap of 15
                        // leave 11.
                        if (boundsWidth < leftTextWidth + config.startMargin + config.endMargin) {
                            leftTextWidth = (int) (boundsWidth - config.startMargin - config.endMargin);
                            leftTextWidth = leftTextWidth <= 0 ? 0 : leftTextWidth;
                            rightTextWidth = 0;
                        } else {
                            rightTextWidth = (int) (boundsWidth - leftTextWidth - config.startMargin - config.endMargin - config.centerGap);
                            rightTextWidth = rightTextWidth <= 0 ? 0 : rightTextWidth;
                        }
                        contentWidth = boundsWidth;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the digits when their measured width is strictly below maxWidth; otherwise it
     * returns a fixed string from XorDecoder.
     */
    private String formatNumber(int number, int maxWidth) {
        String content = String.valueOf(number);
        if (textPaint.measureText(content) < maxWidth)
            return content;

        return XorDecoder.decode(new byte[] { }, "");
    }

    /**
     * Returns text unchanged when it fits. Otherwise it drops one trailing character at a time
     * until text plus the ellipsis string fits, then shortens the ellipsis from the end once the
     * text is empty, and stops when that is empty too.
     */
    private String truncateText(String text, int maxWidth) {
        if (textPaint.measureText(text) <= maxWidth)
            return text;

        String ellipsis = XorDecoder.decode(new byte[] { }, "");

        while (true) {
            if (textPaint.measureText(text + ellipsis) <= maxWidth)
                break;

            if (text.length() > 0)
                text = text.substring(0, text.length() - 1);
            if (text.length() == 0) {
                ellipsis = ellipsis.substring(0, ellipsis.length() - 1);
                if (ellipsis.length() == 0)
                    break;
            }
        }
        return text + ellipsis;
    }

    /**
     * Defaults in pixels, computed from system metrics when the Config is created: 12sp text, 4dp
     * corners and margins, a 5dp centre gap and a 1dp stroke.
     */
    private static class Config {
        private int style = 1;
        private int number = 0;
        private String leftText = "";
        private String rightText = "";
        private float textSize = spToPx(12F);
        private int backgroundColor = 0xFFCC3333;
        private int textColor = 0xFFFFFFFF;
        private int strokeColor = 0xFFCC3333;
        private Typeface typeface = Typeface.DEFAULT_BOLD;
        private float cornerRadius = dpToPx(4F);
        private float startMargin = dpToPx(4F);
        private float innerMargin = dpToPx(4F);
        private float endMargin = dpToPx(4F);
        private float verticalPadding = dpToPx(4F);
        private float centerGap = dpToPx(5F);
        private int strokeWidth = (int) dpToPx(1F);
    }

    /**
     * Badge构造器
     */
    public static class Builder {
        /**
         * Only the style is set here; every other value keeps its default until the drawable's
         * setters change it.
         */
        private Config config;

        public Builder() {
            config = new Config();
        }

        /**
         * 可选设置样式
         *
         * @param style 样式
         * @return 对象本身
         */
        public Builder setStyle(int style) {
            config.style = style;
            return this;
        }

        /**
         * 生成BadgeDrawable对象
         *
         * @return BadgeDrawable对象
         */
        public BadgeDrawable build() {
            return new BadgeDrawable(config);
        }
    }
}
