/*
 * Builds the date settings page of a settings pager, which reads stored choices from the
 * "AppPrefs" preferences file, shows previews of the date font, color, relative size and format,
 * and writes changes back. Each change then asks MainActivity.instance to redraw the widget
 * preview. Dialogs are coordinated through the static oneDialogActive flag in
 * TimeSettingsSectionFragment: onClick refuses to open a picker while it is set, the date-format
 * dialog sets it itself, and onDismiss and onDestroy clear it. Native ads arrive through the
 * FillableWithNativeAds callbacks, possibly before the view exists, so they are buffered in
 * nativeAds and bound to the two ad slots either on arrival or when onCreateView runs. While the
 * date is disabled, taps on the setting rows do nothing and their labels are greyed.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.AutoResizeTextView;
import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class DateSettingsSectionFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, FillableWithNativeAds
{
	/**
	 * Null until onCreateView runs; submitNativeAd uses this to decide whether an arriving ad can
	 * be bound to a slot now or must wait.
	 */
	View rootView;
	SharedPreferences prefs;
        /**
         * Ads in arrival order; the ad at index i is shown in nativeAdMainContainer[i].
         */
        public ArrayList<CMSAd> nativeAds = new ArrayList<>();
	/**
	 * Ad slot views, filled in onCreateView from the layout ids nativeAd1 and nativeAd2.
	 */
	View[] nativeAdMainContainer;
	/**
	 * Caps how many ads needsNativeAd requests and sizes the slot array, which onCreateView fills
	 * with exactly two views, so changing this needs matching slot ids.
	 */
	int maxNumOfNativeAds = 2;

	/**
	 * Tag for logging
	 */
	public static final String LOG_TAG = "DateSettingsSectFrag";

	/**
	 * Selected date color.
	 */
	int selectedDateColor;

	/**
	 * Static, so it is shared by every instance; loaded from preferences in onCreateView, flipped
	 * by the toggle, and used by onClick to ignore taps while the date is off.
	 */
	static boolean isDateEnabled = true;

	public DateSettingsSectionFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_date_settings, container, false);

		// All settings on this page live in the private "AppPrefs" file, the same file
		// LayoutsSectionFragment uses.
		prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

		// Each setting has a label, a preview and a surrounding row, and all three are routed to
		// onClick, which groups their ids so any of them acts the same.
		rootView.findViewById(R.id.selectDateFont).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateFontPreview).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateFontLayout).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateColor).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateColorPreview).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateColorLayout).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateRelativeSize).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateRelativeSizePreview).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateRelativeSizeLayout).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateFormat).setOnClickListener(this);
		rootView.findViewById(R.id.selectDateFormatContainer).setOnClickListener(this);
		rootView.findViewById(R.id.selectedDateFormatPreview).setOnClickListener(this);
		// Refreshes the static flag from storage so click gating matches the saved state even if
		// another instance changed it.
		isDateEnabled = prefs.getBoolean("IsDateEnabled", true);
		CheckBox toggleDate = (CheckBox) rootView.findViewById(R.id.toggleDate);
		toggleDate.setChecked(isDateEnabled);
		RelativeLayout toggleDateContainer = (RelativeLayout) rootView.findViewById(R.id.toggleDateContainer);
		toggleDateContainer.setOnClickListener(this);

		// Must run after rootView and prefs are set, because every preview method reads both.
		updateDateSettingsTab();

        nativeAdMainContainer = new View[maxNumOfNativeAds];
        nativeAdMainContainer[0] = rootView.findViewById(R.id.nativeAd1);
        nativeAdMainContainer[1] = rootView.findViewById(R.id.nativeAd2);
        // A slot is filled only if its ad arrived before the view was built; otherwise it stays
        // hidden until submitNativeAd fills it. Example: with one buffered ad, slot 0 is shown and
        // slot 1 is GONE.
        for(int i=0; i<nativeAdMainContainer.length; i++)
        {
            if (nativeAds.size() > 0 && i < nativeAds.size() && nativeAds.get(i) != null) {
                updateNativeAdLayout(i);
            } else {
                nativeAdMainContainer[i].setVisibility(View.GONE);
            }
        }

		return rootView;
	}

    @Override
    public boolean needsNativeAd() {
        // True while fewer than two ads are held; after the second submission it returns false.
        if(nativeAds.size() < maxNumOfNativeAds)
            return true;
        return false;
    }

    @Override
    public void submitNativeAd(CMSAd nativeAd) {
        // The ad is always kept, even without a view, so onCreateView can show it later.
        nativeAds.add(nativeAd);

        if(rootView != null) {
            // The newest ad goes to the slot matching its position, e.g. the second ad has index 1
            // and lands in nativeAd2.
            int nativeAdContainerIndex = nativeAds.size() - 1;
            if (nativeAdContainerIndex < nativeAdMainContainer.length) {
                updateNativeAdLayout(nativeAdContainerIndex);
            }
        }
    }

    @Override
    public void noMoreAds() {
    }

    public void updateNativeAdLayout(int index)
    {
        // Requires index to be below both nativeAds.size() and the number of slots.
        final CMSAd nativeAd = nativeAds.get(index);
        RelativeLayout container = (RelativeLayout)nativeAdMainContainer[index];

        final ImageView iconI = (ImageView) container.findViewById(R.id.nativeAdI);

        try {
            // A failed icon load is only logged, so the title, button text and click registration
            // still happen.
            ImageLoader.getInstance().displayImage(nativeAd.iconLink(), iconI);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slicice!");
        }

        final AutoResizeTextView adTitle = (AutoResizeTextView)container.findViewById(R.id.nativeTitleT);
        adTitle.setText(nativeAd.getName());

        final AutoResizeTextView buttonAd = (AutoResizeTextView)container.findViewById(R.id.nativeGetT);
        buttonAd.setText(nativeAd.getCallToAction());

        // The whole slot container becomes the ad's clickable area.
        nativeAd.registerViewForInteraction(getActivity(), container);

        // The ad library may supply an extra view that is inserted first in the text holder; when
        // it returns null, nothing is added.
        View mustView = nativeAd.mustIncludeView(getActivity());
        LinearLayout chViewId = (LinearLayout) container.findViewById(R.id.llMustViewAdTextHolder);
        if (mustView != null) {
            chViewId.addView(mustView, 0);
        }

        // Undoes the GONE set in onCreateView for slots that had no ad yet.
        container.setVisibility(View.VISIBLE);
    }

	/**
	 * Refreshes all previews of the date settings tab.
	 */
	void updateDateSettingsTab()
	{
		updateDateColorPreview();
		updateDateFontPreview();
		updateDateFormatPreview();
		updateDateSizePreview();
		updateToggleDateContainer();
	}

	void updateDateColorPreview()
	{
		// Falls back to the color resource when nothing is stored; the value is also cached in
		// selectedDateColor.
		selectedDateColor = prefs.getInt("SelectedDateColor", getResources().getColor(R.color.default_date_color));
		TextView tv = (TextView) rootView.findViewById(R.id.selectDateColorPreview);
		// The preview's background must be a GradientDrawable; it is filled with the chosen color
		// and given a 2-pixel grey stroke, where dash width and gap of 0 make the line solid.
		GradientDrawable gr = (GradientDrawable) tv.getBackground();
		int borderWidth = 2;
		gr.setColor(selectedDateColor);
		gr.setStroke(borderWidth, 0xFFAAAAAA, 0, 0);
	}

	void updateDateFontPreview()
	{
		// An empty string means no font was chosen, and the preview then keeps its layout
		// typeface.
		String fontName = prefs.getString("SelectedDateFont", "");

		if (!fontName.equalsIgnoreCase(""))
		{
			// The stored value is an asset path passed straight to Typeface.createFromAsset.
			Typeface font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), fontName);
			((TextView) rootView.findViewById(R.id.selectDateFontPreview)).setTypeface(font);
		}
	}

	/**
	 * Updates date format preview
	 */
	void updateDateFormatPreview()
	{
		// The stored value is an index into R.array.dateFormat (default 0, the first pattern), so
		// it must stay within that array.
		int selectedFormatIndex = prefs.getInt("SelectedDateFormatIndex", 0);
		String dateFormatString = getActivity().getResources().getStringArray(R.array.dateFormat)[selectedFormatIndex];
		Date date = new Date(System.currentTimeMillis());

		// Formats the current moment with the chosen pattern, so the preview shows today's date in
		// that format.
		String dateToShow = (String) DateFormat.format(dateFormatString, date);

		((TextView) rootView.findViewById(R.id.selectedDateFormatPreview)).setText(dateToShow);
	}

	void updateDateSizePreview()
	{
		// Ratio of date size to time size, default 1; values below 1 are labelled Small, and
		// changeRelativeSize only ever writes 1 or 2/3.
		float selectedDateToTimeWidth = prefs.getFloat("SelectedDateToTimeWidth", 1f);
		String previewText;
		if (selectedDateToTimeWidth < 1.0)
			previewText = "Small";
		else
			previewText = "Large";

		((TextView) rootView.findViewById(R.id.selectDateRelativeSizePreview)).setText(previewText);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The toggle is handled even while the date is disabled, since it is the way to enable
			// it, and an interstitial is requested on every toggle.
			case R.id.toggleDateContainer:
				toggleDateContainer();
				CMSMain.showInterstitialForActionID(getActivity(), getString( R.string.innerInterstitialId ));
				break;

			case R.id.selectDateFontLayout:
			case R.id.selectDateFont:
			case R.id.selectDateFontPreview:
				// The fragment is passed to the shared picker; when a dialog closes, onDismiss
				// refreshes the previews.
				if (isDateEnabled && !TimeSettingsSectionFragment.oneDialogActive) TimeSettingsSectionFragment.activateFontPickerDialog(this);
				break;
			// Color selection
			case R.id.selectDateColorLayout:
			case R.id.selectDateColor:
			case R.id.selectDateColorPreview:
				if (isDateEnabled && !TimeSettingsSectionFragment.oneDialogActive) TimeSettingsSectionFragment.activateColorPickerDialog(this);
				break;

			// Size selection
			case R.id.selectDateRelativeSizeLayout:
			case R.id.selectDateRelativeSize:
			case R.id.selectDateRelativeSizePreview:
				// Size has no dialog, so only the enabled check applies and the value is switched
				// in place.
				if (isDateEnabled)
				{
					changeRelativeSize();
					CMSMain.showInterstitialForActionID(getActivity(), getString( R.string.innerInterstitialId ));
				}
				break;

			// Date format selection
			case R.id.selectDateFormatContainer:
			case R.id.selectDateFormat:
			case R.id.selectedDateFormatPreview:
				if (isDateEnabled && !TimeSettingsSectionFragment.oneDialogActive) activateDateFormatSelectionDialog();
				break;

		}
	}

	private void toggleDateContainer()
	{
		// Flips the checkbox first; its new state then becomes the static flag and the stored
		// value.
		CheckBox cb = (CheckBox) getActivity().findViewById(R.id.toggleDate);
		cb.setChecked(!cb.isChecked());

		isDateEnabled = cb.isChecked();

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("IsDateEnabled", isDateEnabled);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// updateToggleDateContainer already reads the new value.
		editor.apply();

		updateToggleDateContainer();
		MainActivity.instance.updateWidgetPreviewBackground();
	}

	public void updateToggleDateContainer()
	{
		boolean isDateEnabledInPrefs = prefs.getBoolean("IsDateEnabled", true);

		// Only label colors change here, white when enabled and dark grey when disabled; blocking
		// taps is done by the isDateEnabled checks in onClick.
		if (isDateEnabledInPrefs)
		{
			((TextView) rootView.findViewById(R.id.selectDateFont)).setTextColor(0xFFFFFFFF);
			((TextView) rootView.findViewById(R.id.selectDateColor)).setTextColor(0xFFFFFFFF);
			((TextView) rootView.findViewById(R.id.selectDateRelativeSize)).setTextColor(0xFFFFFFFF);
			((TextView) rootView.findViewById(R.id.selectDateFormat)).setTextColor(0xFFFFFFFF);
		}
		else
		{
			((TextView) rootView.findViewById(R.id.selectDateFont)).setTextColor(0xFF444444);
			((TextView) rootView.findViewById(R.id.selectDateColor)).setTextColor(0xFF444444);
			((TextView) rootView.findViewById(R.id.selectDateRelativeSize)).setTextColor(0xFF444444);
			((TextView) rootView.findViewById(R.id.selectDateFormat)).setTextColor(0xFF444444);
		}
	}



	/**
	 * Toggles the relative date size between large and small and stores it in SharedPreferences
	 */

	private void changeRelativeSize()
	{
		// Two-state switch: a value below 1 becomes 1 (Large), and anything at or above 1 becomes
		// 2/3 (Small), so the default 1 turns into about 0.667.
		float selectedDateToTimeWidth = prefs.getFloat("SelectedDateToTimeWidth", 1f);
		String previewText;

		if (selectedDateToTimeWidth < 1.0)
		{
			previewText = "Large";
			selectedDateToTimeWidth = 1f;
		}
		else
		{
			previewText = "Small";
			selectedDateToTimeWidth = 2f / 3;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("SelectedDateToTimeWidth", selectedDateToTimeWidth);
		editor.apply();

		((TextView) MainActivity.instance.findViewById(R.id.selectDateRelativeSizePreview)).setText(previewText);
		// Redraws the widget preview so the new size ratio is visible.
		MainActivity.instance.updateWidgetPreviewBackground();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Cleared first so other pickers can be opened again after any dialog closes.
		TimeSettingsSectionFragment.oneDialogActive = false;
		// The dialog type is recognized by its class name suffix: a color picker refreshes the
		// color preview and the widget preview, a dialog whose class ends in AlertDialog refreshes
		// both the font and format previews, and any other class refreshes nothing but still
		// triggers the interstitial.
		String dialogClassName = dialog.getClass().getName();
		if (dialogClassName.endsWith("ColorPickerDialog"))
		{
			updateDateColorPreview();
			MainActivity.instance.updateWidgetPreviewBackground();
		}
		else if (dialogClassName.endsWith("AlertDialog"))
		{
			updateDateFontPreview();
			updateDateFormatPreview();
		}
		CMSMain.showInterstitialForActionID(getActivity(), getString( R.string.innerInterstitialId ));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A dialog still open when the activity goes never reaches onDismiss.
		TimeSettingsSectionFragment.oneDialogActive = false;
		// Also drops the static font dialog reference held by TimeSettingsSectionFragment.
		TimeSettingsSectionFragment.fontSelectionDialog = null;
	}

	/**
	 * The most recently built format dialog; each call to activateDateFormatSelectionDialog
	 * replaces it.
	 */
	public AlertDialog dateFormatSelectionDialog;

	/**
	 * Activates dialog used for selection of date format; initializes it and adds proper settings
	 */
	public void activateDateFormatSelectionDialog()
	{
		// Set before the dialog is built so onClick refuses other dialogs; onDismiss clears it.
		TimeSettingsSectionFragment.oneDialogActive = true;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout dateFormatSelection = (LinearLayout) inflater.inflate(R.layout.layout_date_format_selection, null);

		String[] dateFormatsString = getActivity().getResources().getStringArray(R.array.dateFormat);
		Date date = new Date(System.currentTimeMillis());

		ArrayList<String> dateFormatsList = new ArrayList<String>();

		// Each pattern is formatted with the current date, so list positions match the array
		// indexes that are stored as SelectedDateFormatIndex.
		for (int i = 0; i < dateFormatsString.length; i++)
		{
			dateFormatsList.add((String) DateFormat.format(dateFormatsString[i], date));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, dateFormatsList);

		ListView lv = (ListView) dateFormatSelection.findViewById(R.id.all_date_formats);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the stored choice so the current format is marked when the list opens.
		lv.setItemChecked(prefs.getInt("SelectedDateFormatIndex", 0), true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The choice is saved as soon as a row is tapped, not when OK is pressed, and the
				// widget preview redraws right away.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SelectedDateFormatIndex", position);
				editor.apply();

				MainActivity.instance.updateWidgetPreviewBackground();
			}
		});

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setView(dateFormatSelection);
		dateFormatSelectionDialog = alert.create();
		dateFormatSelectionDialog.setOnDismissListener(this);
		dateFormatSelectionDialog.setTitle(R.string.date_format);
		// The listener is empty; the OK button only closes the dialog, which then runs onDismiss
		// to refresh the format preview.
		dateFormatSelectionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		// Shown before its window attributes are read and changed, so the placement below is
		// applied to the live window.
		dateFormatSelectionDialog.show();

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(dateFormatSelectionDialog.getWindow().getAttributes());
		// Anchored to the top so y becomes an offset from the screen top.
		wmlp.gravity = Gravity.TOP;

		int[] tmpLocation = new int[2];
		PagerTabStrip tmpSv = (PagerTabStrip) getActivity().findViewById(R.id.pager_title_strip);
		int svHeight = tmpSv.getHeight();
		tmpSv.getLocationOnScreen(tmpLocation);

		// Starts the dialog at the bottom edge of the pager tab strip; e.g. a strip at y 200 with
		// height 60 gives y 260, and with screenHeight 1920 the height becomes 1660.
		wmlp.y = tmpLocation[1] + svHeight;

		wmlp.height = GfxCreator.screenHeight - wmlp.y; // Fill the screen below the tab strip

		dateFormatSelectionDialog.getWindow().setAttributes(wmlp);

	}
}
