/*
 * A settings tab for the clock's time display. It shows previews of the stored time colour, font
 * and 12/24-hour mode read from "AppPrefs", opens pickers that write new choices back, and fills
 * one slot with a native ad. The static pickers and CreateRow are shared with the date and weather
 * tabs, which pass themselves in; each picker chooses its preference key, sample text and dismiss
 * listener from the runtime type of that fragment. The static prefs and key fields set when a
 * picker opens are read later by its row taps and OK button, so a choice is saved under the key of
 * the most recently opened picker. When a picker closes, onDismiss clears the shared
 * oneDialogActive flag and refreshes the matching preview. Ads can arrive through submitNativeAd
 * before or after the view exists.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.AutoResizeTextView;
import com.cydaren.digiclockyweatherwidget.customComponents.ColorPickerDialog;
import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TimeSettingsSectionFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, FillableWithNativeAds {
    public static final String LOG_TAG = "TimeSettingsSectFrag";

    /**
     * Ads in arrival order; entry i is drawn into nativeAdMainContainer[i].
     */
    public ArrayList<CMSAd> nativeAds = new ArrayList<>();
    /**
     * Caps the ads requested through needsNativeAd and sizes the container array; with 1, only
     * slot 0 (R.id.nativeAdContainer) exists.
     */
    int maxNumOfNativeAds = 1;
    View rootView, nativeAdMainContainer[];
    int selectedTimeColor;
    /**
     * Parallel with allFonts: entry k of each belongs to the same font, loaded once by loadFonts
     * and guarded by fontsLoaded.
     */
    static String[] allFontNames;
    static Typeface allFonts[];
    /**
     * Static and reassigned by onCreateView and by each picker, so row listeners and the colour OK
     * button use whichever instance was set last.
     */
    static SharedPreferences prefs;
    /**
     * Set when a picker opens and read when a row or OK is tapped, so it must still hold the key
     * of the picker that is showing.
     */
    static String selectedFontKeyName, selectedFontColorKeyName;
    static TimeSettingsSectionFragment instance;
    /**
     * Scratch width for the font picker, which resets it to 30, raises it to the widest sample and
     * sets it back to 100 when done.
     */
    static int maxTextBitmapWidth = 100, desiredTextBitmapWidth = maxTextBitmapWidth;
    static AlertDialog fontSelectionDialog;
    static boolean oneDialogActive = false, fontsLoaded = false;
    /**
     * Needed by loadFonts and updateTimeFontPreview; set in onCreateView, or lazily by the font
     * picker if no fragment has set it yet.
     */
    static AssetManager assetManager;

    /**
     * Each new instance replaces the static reference, so it points at the most recently
     * constructed tab.
     */
    public TimeSettingsSectionFragment() {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // Must be assigned before updateTimeSettingsTab, which reads every preview value from it.
        prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_time_settings, container, false);

        // Must be set before updateTimeSettingsTab, because the font preview builds its typeface
        // from these assets.
        assetManager = MainActivity.instance.getApplicationContext().getAssets();

        // The label, the preview and the whole row of each setting all route to onClick, so a tap
        // anywhere on a row acts.
        rootView.findViewById(R.id.selectTimeFont).setOnClickListener(this);
        rootView.findViewById(R.id.selectTimeColor).setOnClickListener(this);
        rootView.findViewById(R.id.select24Hour).setOnClickListener(this);
        rootView.findViewById(R.id.selectTimeFontPreview).setOnClickListener(this);
        rootView.findViewById(R.id.selectTimeColorPreview).setOnClickListener(this);
        rootView.findViewById(R.id.selected24Hour).setOnClickListener(this);
        rootView.findViewById(R.id.selectTimeFontLayout).setOnClickListener(this);
        rootView.findViewById(R.id.selectTimeColorLayout).setOnClickListener(this);
        rootView.findViewById(R.id.select24HourContainer).setOnClickListener(this);

        updateTimeSettingsTab();

        nativeAdMainContainer = new View[maxNumOfNativeAds];

        nativeAdMainContainer[0] = rootView.findViewById(R.id.nativeAdContainer);

        // A slot with an ad already held is drawn now; otherwise it and its divider are hidden.
        // With no ads yet, slot 0 and lineBelowNativeAd go GONE until submitNativeAd shows them.
        for (int i = 0; i < nativeAdMainContainer.length; i++) {
            if (nativeAds.size() > 0 && i < nativeAds.size() && nativeAds.get(i) != null) {
                updateNativeAdLayout(i);
            } else {
                nativeAdMainContainer[i].setVisibility(View.GONE);
                rootView.findViewById(R.id.lineBelowNativeAd).setVisibility(View.GONE);
            }

        }

        return rootView;
    }

    @Override
    public boolean needsNativeAd() {

        // With a cap of 1 this is true while the list is empty and false after the first ad.
        return nativeAds.size() < maxNumOfNativeAds;
    }

    @Override
    public void submitNativeAd(CMSAd nativeAd) {
        // The ad is kept even before the view exists; onCreateView draws it later. After the view
        // exists, the newest ad's index is size - 1, so the first ad fills slot 0 and a second
        // (index 1) is stored but not drawn.
        nativeAds.add(nativeAd);

        if (rootView != null) {
            int nativeAdContainerIndex = nativeAds.size() - 1;
            if (nativeAdContainerIndex < nativeAdMainContainer.length) {
                updateNativeAdLayout(nativeAdContainerIndex);
            }

        }
    }

    @Override
    public void noMoreAds() {
    }

    /**
     * Fills slot index with the ad's image, title and call-to-action text, registers the container
     * for ad clicks, then shows the slot and its divider. Requires index < nativeAds.size() and
     * nativeAdMainContainer to be built.
     */
    public void updateNativeAdLayout(int index) {

        CMSAd nativeAd = nativeAds.get(index);
        LinearLayout container = (LinearLayout) nativeAdMainContainer[index].findViewById(R.id.llNativeItemRoot);
        ImageView iconI = (ImageView) container.findViewById(R.id.imgNativeAd);
        // A failed image load is only logged, so the title and button text are still filled in.
        try {

            ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), iconI);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slike!");
        }

        AutoResizeTextView adTitle = (AutoResizeTextView) container.findViewById(R.id.txtNativeAdTitle);
        adTitle.setText(nativeAd.getName());

        AutoResizeTextView buttonAd = (AutoResizeTextView) container.findViewById(R.id.txtNativeAdButtonTitle);
        buttonAd.setText(nativeAd.getCallToAction());

        nativeAd.registerViewForInteraction(getActivity(), container);

        // Insert the extra view the ad requires, if it provides one
        View mustView = nativeAd.mustIncludeView(getActivity());
        LinearLayout chViewId = (LinearLayout) container.findViewById(R.id.llMustViewAdTextHolder);
        if (mustView != null) {
            // Index 0 puts the required view before the holder's existing children.
            chViewId.addView(mustView, 0);
        }

        nativeAdMainContainer[index].setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lineBelowNativeAd).setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes all three previews from prefs without writing anything; false keeps update24Hour
     * read-only.
     */
    void updateTimeSettingsTab() {
        updateTimeColorPreview();
        updateTimeFontPreview();
        update24Hour(false);
    }

    void updateTimeColorPreview() {
        // Falls back to the resource default when no colour has been saved; the picker writes the
        // same "SelectedTimeColor" key.
        selectedTimeColor = prefs.getInt("SelectedTimeColor", getResources().getColor(R.color.default_time_color));
        TextView tv = (TextView) rootView.findViewById(R.id.selectTimeColorPreview);
        // The preview's background must be a GradientDrawable; its fill becomes the colour and a
        // solid 2px grey border is drawn, since dash width and gap are 0.
        GradientDrawable gr = (GradientDrawable) tv.getBackground();
        gr.setColor(selectedTimeColor);
        gr.setStroke(2, 0xffaaaaaa, 0, 0);
    }

    void updateTimeFontPreview() {
        // An empty value means no font was chosen, and the preview keeps its layout font;
        // otherwise the value is an asset path.
        String fontName = prefs.getString("SelectedTimeFont", "");
        if (!fontName.equalsIgnoreCase("")) {
            ((TextView) rootView.findViewById(R.id.selectTimeFontPreview)).setTypeface(Typeface.createFromAsset(assetManager, fontName));
        }
    }

    /**
     * Reads "Is24Hour" (default true); with change it flips, saves and refreshes the widget
     * preview, and it always updates the label. With the key missing, one tap stores false and the
     * label reads "12h".
     */
    void update24Hour(boolean change) {
        boolean is24Hour = prefs.getBoolean("Is24Hour", true);
        if (change) {
            if (!is24Hour)
                is24Hour = true;
            else
                is24Hour = false;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("Is24Hour", is24Hour);
            editor.apply();
            MainActivity.instance.updateWidgetPreviewBackground();
        }
        String previewText;
        if (is24Hour)
            previewText = "24h";
        else
            previewText = "12h";

        ((TextView) rootView.findViewById(R.id.selected24Hour)).setText(previewText);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectTimeColor:
            case R.id.selectTimeColorPreview:
            case R.id.selectTimeColorLayout:
                // The static flag blocks a second picker while one is open in any of the tabs.
                if (!oneDialogActive)
                    activateColorPickerDialog(this);
                break;
            case R.id.select24Hour:
            case R.id.selected24Hour:
            case R.id.select24HourContainer:
                // Every tap on the 24-hour setting requests an interstitial before toggling.
                CMSMain.showInterstitialForActionID(getActivity(), getString(R.string.innerInterstitialId));
                update24Hour(true);
                break;
            case R.id.selectTimeFont:
            case R.id.selectTimeFontPreview:
            case R.id.selectTimeFontLayout:
                if (!oneDialogActive)
                    activateFontPickerDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        oneDialogActive = false;
        // The dialog is identified by class-name suffix: the font picker is a plain AlertDialog,
        // while the colour picker is a ColorPickerDialog. Only the colour change refreshes the
        // widget preview here; font rows already do so when tapped.
        String dialogClassName = dialog.getClass().getName();
        if (dialogClassName.endsWith("ColorPickerDialog")) {
            updateTimeColorPreview();
            MainActivity.instance.updateWidgetPreviewBackground();
        } else if (dialogClassName.endsWith("AlertDialog")) {
            updateTimeFontPreview();
        }
        // An interstitial is requested after every picker closes, whether OK or Cancel was used.
        CMSMain.showInterstitialForActionID(getActivity(),getString(R.string.innerInterstitialId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A picker still open when the activity goes is never dismissed, so onDismiss does not
        // clear the flag, and the dialog would keep the old activity.
        oneDialogActive = false;
        // Drops the static reference so the dialog and its activity are not held after the
        // fragment goes.
        fontSelectionDialog = null;
    }

    /**
     * Builds one Typeface per asset path in R.array.designFont and sets fontsLoaded so later
     * pickers reuse them; assetManager must already be set.
     */
    public static void loadFonts(Fragment fragment) {
        allFontNames = fragment.getResources().getStringArray(R.array.designFont);
        allFonts = new Typeface[allFontNames.length];
        for (int k = 0; k < allFontNames.length; k++) {
            allFonts[k] = Typeface.createFromAsset(assetManager, allFontNames[k]);
        }
        fontsLoaded = true;
    }

    public static void activateFontPickerDialog(final Fragment fragment) {
        // This flag is static, so only one picker can be open across all three tabs. Only
        // onDismiss (or onDestroy, when the activity goes) clears it, so the caller must be one of
        // the three section fragments, because only they are set as the dismiss listener below.
        oneDialogActive = true;
        if (assetManager == null)
            assetManager = fragment.getActivity().getApplicationContext().getAssets();

        if (!fontsLoaded)
            loadFonts(fragment);

        // Reassigned so the row listeners created below write through this activity's preferences.
        prefs = fragment.getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffeeeeee);
        paint.setTextAlign(Paint.Align.CENTER);
        // Time values are the default, so a fragment of any other type still gets a sample and
        // key; the time branch repeats them.
        String exampleText = "12:34";
        selectedFontKeyName = "SelectedTimeFont";

        if (fragment instanceof TimeSettingsSectionFragment) {
            exampleText = "12:34";
            selectedFontKeyName = "SelectedTimeFont";
            // 35 scaled by GfxCreator.scale and rounded by adding 0.5 before truncating: at scale
            // 1.5, 52.5 + 0.5 gives 53.
            paint.setTextSize((int) (35 * GfxCreator.scale + 0.5f));
        } else if (fragment instanceof DateSettingsSectionFragment) {
            exampleText = "25.12.2015.";
            selectedFontKeyName = "SelectedDateFont";
            paint.setTextSize((int) (35 * GfxCreator.scale + 0.5f));
        } else if (fragment instanceof WeatherSettingsSectionFragment) {
            exampleText = "25\u00B0C";
            selectedFontKeyName = "SelectedWeatherFont";
            paint.setTextSize((int) (35 * GfxCreator.scale + 0.5f));
        }

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // Inflated without a parent; the single list built below becomes its only child at the
        // addView call after the loop.
        ScrollView fontSelectionSV = (ScrollView) inflater.inflate(R.layout.layout_font_selection, null);

        LinearLayout fontSelection = new LinearLayout(fragment.getActivity());
        LinearLayout.LayoutParams fsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fontSelection.setLayoutParams(fsParams);
        fontSelection.setOrientation(LinearLayout.VERTICAL);

        // Finds the widest sample over all fonts, starting from 30. With widths of 120 and 150 it
        // ends at 150, so the desired width is 150 * 8 / 5 = 240; on a 1080-wide screen 240 < 540,
        // so it becomes 720.
        maxTextBitmapWidth = 30;
        for (int k = 0; k < allFontNames.length; k++) {
            paint.setTypeface(allFonts[k]);
            float textWidth = paint.measureText(exampleText);
            if (textWidth > maxTextBitmapWidth)//calculate max text length
                maxTextBitmapWidth = (int) textWidth;
        }

        desiredTextBitmapWidth = maxTextBitmapWidth * 8 / 5;
        if (desiredTextBitmapWidth < GfxCreator.screenWidth / 2)
            desiredTextBitmapWidth = GfxCreator.screenWidth * 2 / 3;

        for (int k = 0; k < allFontNames.length; k++) {
            boolean isRowSelected = false;
            // A row starts checked when its asset name matches the stored one, ignoring case.
            if (prefs.getString(selectedFontKeyName, "").equalsIgnoreCase(allFontNames[k]))
                isRowSelected = true;

            RelativeLayout row = CreateRow(exampleText, allFonts[k], allFontNames[k], fragment.getActivity(), isRowSelected);
            // && binds tighter than ||, so each tab hides its own fonts: weather hides names
            // containing QuartzMS or BrushScriptStd, date hides QuartzMS, and time hides
            // MotorwerkOblique.
            if (!((fragment instanceof WeatherSettingsSectionFragment) && (allFontNames[k].contains("QuartzMS") || allFontNames[k].contains("BrushScriptStd")) ||
                    (fragment instanceof DateSettingsSectionFragment) && (allFontNames[k].contains("QuartzMS")) ||
                    (fragment instanceof TimeSettingsSectionFragment) && (allFontNames[k].contains("MotorwerkOblique"))))
                fontSelection.addView(row);
            View line = new View(fragment.getActivity());
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(0x90909090);
            fontSelection.addView(line);
        }
        fontSelectionSV.addView(fontSelection);
        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
        alert.setView(fontSelectionSV);
        fontSelectionDialog = alert.create();

        if (fragment instanceof TimeSettingsSectionFragment)
            fontSelectionDialog.setOnDismissListener((TimeSettingsSectionFragment) fragment);
        else if (fragment instanceof DateSettingsSectionFragment)
            fontSelectionDialog.setOnDismissListener((DateSettingsSectionFragment) fragment);
        else if (fragment instanceof WeatherSettingsSectionFragment)
            fontSelectionDialog.setOnDismissListener((WeatherSettingsSectionFragment) fragment);

        fontSelectionDialog.setTitle(R.string.menu_select_font);

        // The handler is empty because rows save on tap; the button only closes the dialog, which
        // still triggers onDismiss.
        fontSelectionDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Without dimming, the tabs and widget preview stay fully visible while fonts are tried.
        fontSelectionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Shown first, then positioned: the window attributes are copied, changed and reapplied
        // after show.
        fontSelectionDialog.show();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(fontSelectionDialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP;
        int[] tmpLocation = new int[2];
        PagerTabStrip tmpSv = (PagerTabStrip) fragment.getActivity().findViewById(R.id.pager_title_strip);
        int svHeight = tmpSv.getHeight();
        tmpSv.getLocationOnScreen(tmpLocation);
        // Places the top halfway down the tab strip, with the half-height divided by scale. With
        // the strip at 200, height 96 and scale 2, y = 200 + 48 / 2 = 224, and on a 1920 screen
        // the height is 1696.
        wmlp.y = tmpLocation[1] + (int) (svHeight / 2 / GfxCreator.scale);
        wmlp.height = GfxCreator.screenHeight - wmlp.y;
        maxTextBitmapWidth = 100;
        fontSelectionDialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Picks the key and default colour by tab type, with time as the fallback, and opens a picker
     * seeded with the stored or default colour. OK saves under the static key; Cancel saves
     * nothing, and onDismiss then redraws the old colour.
     */
    public static void activateColorPickerDialog(final Fragment fragment) {
        oneDialogActive = true;

        prefs = fragment.getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        selectedFontColorKeyName = "SelectedTimeColor";

        int defaultColor = fragment.getActivity().getResources().getColor(R.color.default_time_color);
        if (fragment instanceof DateSettingsSectionFragment) {
            selectedFontColorKeyName = "SelectedDateColor";
            defaultColor = fragment.getActivity().getResources().getColor(R.color.default_date_color);
        } else if (fragment instanceof WeatherSettingsSectionFragment) {
            selectedFontColorKeyName = "SelectedWeatherColor";
            defaultColor = fragment.getActivity().getResources().getColor(R.color.default_weather_color);
        }

        int initialValue = prefs.getInt(selectedFontColorKeyName, defaultColor);

        // Final so the OK listener below can read the chosen colour.
        final ColorPickerDialog colorDialog = new ColorPickerDialog(fragment.getActivity(), initialValue);
        colorDialog.setAlphaSliderVisible(true);
        colorDialog.setTitle(fragment.getString(R.string.dialog_title_color_picker));
        if (fragment instanceof TimeSettingsSectionFragment)
            colorDialog.setOnDismissListener((TimeSettingsSectionFragment) fragment);
        else if (fragment instanceof DateSettingsSectionFragment)
            colorDialog.setOnDismissListener((DateSettingsSectionFragment) fragment);
        else if (fragment instanceof WeatherSettingsSectionFragment)
            colorDialog.setOnDismissListener((WeatherSettingsSectionFragment) fragment);
        // apply updates the in-memory preferences at once, so onDismiss, which runs after this
        // click, already reads the new colour.
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(selectedFontColorKeyName, colorDialog.getColor());
                editor.apply();
            }
        });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        colorDialog.show();

    }

    /**
     * Builds one picker row: the sample text in the given font on the left and a radio button on
     * the right. Taps are handled by the row, which captures fontName.
     */
    public static RelativeLayout CreateRow(final String text, Typeface font, final String fontName, Context context, boolean radioButtonChecked) {
        RelativeLayout row = new RelativeLayout(context);

        TextView tv = new TextView(context);
        tv.setTypeface(font);
        tv.setTextSize(20);
        tv.setPadding(30, 10, 10, 10);
        tv.setText(text);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(tvParams);
        row.addView(tv);

        RadioButton rb = new RadioButton(context);
        // Not clickable, so taps reach the row and the checked state is only ever set in code.
        rb.setClickable(false);
        rb.setChecked(radioButtonChecked);
        rb.setPadding(20, 50, 20, 0);

        RelativeLayout.LayoutParams rbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rb.setLayoutParams(rbParams);
        row.addView(rb);

        row.setOnClickListener(new View.OnClickListener() {
            // Scratch fields reused on each click.
            ViewGroup parent;
            RelativeLayout oneLL;
            View maybeLL;

            @Override
            public void onClick(View v) {
                // Re-tapping the selected font does nothing. Otherwise it saves the font under the
                // open picker's key, then walks the row's siblings: only RelativeLayouts are rows
                // (dividers are plain Views), so it checks the tapped row's radio and clears every
                // other.
                if (!fontName.equalsIgnoreCase(prefs.getString(selectedFontKeyName, ""))) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(selectedFontKeyName, fontName);
                    editor.apply();

                    parent = (ViewGroup) v.getParent();
                    int numOfChildren = parent.getChildCount();
                    for (int i = 0; i < numOfChildren; i++) {
                        maybeLL = parent.getChildAt(i);
                        if (maybeLL instanceof RelativeLayout) {
                            oneLL = (RelativeLayout) maybeLL;

                            if (maybeLL == v) {
                                for (int j = 0; j < oneLL.getChildCount(); j++) {
                                    if (oneLL.getChildAt(j) instanceof RadioButton) {
                                        ((RadioButton) oneLL.getChildAt(j)).setChecked(true);
                                    }
                                }
                            } else {
                                for (int j = 0; j < oneLL.getChildCount(); j++) {
                                    if (oneLL.getChildAt(j) instanceof RadioButton) {
                                        ((RadioButton) oneLL.getChildAt(j)).setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the widget preview with the new font while the picker stays open.
                    MainActivity.instance.updateWidgetPreviewBackground();
                }
            }
        });

        return row;
    }
}
