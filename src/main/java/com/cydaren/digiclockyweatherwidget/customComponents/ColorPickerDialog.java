/*
 * Builds its whole view in code: a swatch strip above one labelled 0–255 slider row per channel.
 * Every slider reports to the dialog itself, which rebuilds the ARGB color from all four positions
 * and repaints the swatch. The alpha row is built even while it is hidden, so a hidden alpha
 * slider still carries initialColor's alpha into getColor.
 */
package com.cydaren.digiclockyweatherwidget.customComponents;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog with alpha, red, green and blue sliders and a swatch of the picked color. The alpha
 * slider shows only after setAlphaSliderVisible(true).
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener
{
    View colorSwatch;
    LinearLayout alphaRow;
    SeekBar alphaBar, redBar, greenBar, blueBar;

    public ColorPickerDialog(Context context, int initialColor)
    {
        super(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels. The same value sets the padding and, tripled, the swatch
        // height, 48 dp.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        colorSwatch = new View(context);
        layout.addView(colorSwatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));

        alphaBar = addSlider(layout, "Alpha", Color.alpha(initialColor));
        // addSlider puts each bar in its own row, so the bar's parent holds both the alpha label
        // and the bar, and hiding it hides both.
        alphaRow = (LinearLayout) alphaBar.getParent();
        alphaRow.setVisibility(View.GONE);
        redBar = addSlider(layout, "Red", Color.red(initialColor));
        greenBar = addSlider(layout, "Green", Color.green(initialColor));
        blueBar = addSlider(layout, "Blue", Color.blue(initialColor));

        // No slider callback has run during construction, so the swatch is painted here once all
        // four bars exist.
        colorSwatch.setBackgroundColor(getColor());
        setView(layout);
    }

    SeekBar addSlider(LinearLayout layout, String name, int value)
    {
        LinearLayout row = new LinearLayout(getContext());
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setMinEms(3);
        row.addView(label);

        SeekBar bar = new SeekBar(getContext());
        bar.setMax(255);
        // The value is set before the listener is attached, so onProgressChanged can't call
        // getColor while later bars are still null.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 gives the bar all the row width left after the label.
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        layout.addView(row);
        return bar;
    }

    public void setAlphaSliderVisible(boolean visible)
    {
        alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getColor()
    {
        // For example, progresses 255, 255, 0, 0 give opaque red, 0xFFFF0000.
        return Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Repaints from all four bars, so which bar moved and fromUser don't matter.
        colorSwatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
