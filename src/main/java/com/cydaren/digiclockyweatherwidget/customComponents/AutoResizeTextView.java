/*
 * Fits text into the view by shrinking its size one pixel at a time from the size the view was
 * given. The fit is redone whenever the view's size or its text changes. Each try lays the text
 * out with StaticLayout at the width left between the compound paddings, and keeps the first size
 * whose height fits.
 */
package com.cydaren.digiclockyweatherwidget.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was given, until the text fits its box.
 */
public class AutoResizeTextView extends TextView
{
    /**
     * Lower bound in pixels. The loop runs only while size is above it, so with a whole-number
     * start such as 14 it tries 14 down to 9, and if none of those fit, 8 is set without being
     * tried.
     */
    static final float MIN_TEXT_SIZE = 8;

    /**
     * Pixel size read once, after super has applied the attributes. setTextSize in resizeText
     * doesn't change it, so every fit starts again from the full size and the text can grow back
     * when the box grows.
     */
    float maxTextSize;

    public AutoResizeTextView(Context context)
    {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    void resizeText(int width, int height)
    {
        // Usable box: for example, 200 px wide with 10 px of compound padding on each side leaves
        // 180 px as the layout width.
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing to fit before the first layout, or while the constructor sets the text.
        if (maxTextSize == 0 || textWidth <= 0 || textHeight <= 0)
            return;

        // A copy of the view's paint, so the trial sizes never touch the paint the view draws
        // with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE)
        {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= textHeight)
                break;
            size--;
        }
        // Only the chosen size is applied, in pixels to match getTextSize and StaticLayout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
