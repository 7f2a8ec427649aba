package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.AutoResizeTextView;
import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherAsyncTaskHelper;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherHttpClient;
import com.cydaren.digiclockyweatherwidget.models.LocationSearchResults;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WeatherSettingsSectionFragment extends Fragment implements DialogInterface.OnDismissListener, FillableWithNativeAds {
    public static final String LOG_TAG = "WeatherSettingsSectFrag";
    public AlertDialog temperatureFormatSelectionDialog, updateIntervalSelectionDialog, locationSelectionDialog;
    static boolean isWeatherEnabled = true;
    View rootView;
    SharedPreferences prefs;
    Handler handler;
    int selectedWeatherColor;
    TextView selectedLocation;
    View[] nativeAdMainContainer;
    public ArrayList<CMSAd> nativeAds = new ArrayList<CMSAd>();
    int maxNumOfNativeAds = 3;

    //dijalog izbora lokacije - element u kojem se ispisuju rezultati pretrage
    LinearLayout locationListContainer;

    //dijalog izbora lokacije - search edit text box
    EditText locationEditText;

    //dijalog izbora lokacije - ikonica procesa u toku
    ProgressBar locationSearchProgressBar;

    /**
     * Requires locationEditText, which exists only after activateLocationDialog has run.
     */
    public void updateLocationList() {
        //citamo string iz edit text boxa
        Editable currentInEdit = locationEditText.getText();

        if (currentInEdit != null) {
            updateLocationList(currentInEdit.toString());
        }
    }

    /**
     * Rebuilds the location list for key. Empty key shows My Locations, 3 or more characters shows
     * cached search results, and anything else leaves the list empty. Requires the location dialog
     * to have been opened so locationListContainer exists.
     */
    public void updateLocationList(String key) {
        //cuvamo u pref info o tipu weather operacije
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("WeatherOperation", 1);
        editor.apply();

        //brisemo prethodne rezultate
        locationListContainer.removeAllViews();

        //ako je prefiks filter duzine nula, onda prikazujemo listu mojih lokacija
        if (key.length() == 0) {
            // With no text typed, the list shows the saved My Locations, most recently chosen
            // first, as kept by addLocationToMyLocations.
            String[] splitKeys = prefs.getString("MyLocationsIdsList","").split(",");
            int numOfKeys = splitKeys.length;
            for (int i = 0; i < numOfKeys; i++) {
                TextView tv = new TextView(getActivity());
                tv.setTextSize(25.0f);
                tv.setPadding(10, 10, 10, 10);
                // Empty entries, including the single entry produced by an empty list, are skipped
                // before parseInt, which would throw on them. Any other non-numeric entry would
                // still throw NumberFormatException.
                if(splitKeys[i] == null || splitKeys[i].length()==0) {
                    continue;
                }
                int id = Integer.parseInt(splitKeys[i]);
                String name = prefs.getString("MyLocation"+id,"");
                tv.setText(name);
                // The tag carries the location ID as a boxed Integer; the click handler unboxes it
                // with an (int) cast.
                tv.setTag(id);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView ntv = (TextView) v;
                        selectedLocation.setText(ntv.getText());
                        // Order matters: the location is moved to the front of My Locations and
                        // the weather load is started while the dialog still exists.
                        // loadTemperatureData needs locationEditText's window token to hide the
                        // keyboard.
                        addLocationToMyLocations((int) ntv.getTag(),ntv.getText().toString());

                        //prosledjujemo id/grad i poziv da se preuzmu informacije
                        loadTemperatureData((int) ntv.getTag(), ntv.getText().toString());
                        locationSelectionDialog.dismiss();
                    }
                });
                locationListContainer.addView(tv);
            }
        }
        //pretraga preko keyworda, tj. tekst koji je trenutno unet u polje pretrage
        else if (key.length() >= 3) {

            //ucitamo sacuvane rezultate pretrage za dati keyword
            LocationSearchResults results = loadResultsFromPrefs(getActivity(), key);

            //ispisemo dobijene rezultate
            if (results != null && results.searchResults.length != 0 && results.searchResults[0] != null) {
                for (int i = 0; i < results.searchResults.length; i++) {
                    LocationSearchResults.LocationInfo oneLocationResult = results.searchResults[i];

                    TextView tv = new TextView(getActivity());
                    tv.setTextSize(25.0f);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setText(oneLocationResult.getName());
                    int id = oneLocationResult.getId();
                    tv.setTag(id);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView ntv = (TextView) v;
                            selectedLocation.setText(ntv.getText());
                            addLocationToMyLocations((int) ntv.getTag(),ntv.getText().toString());

                            //prosledjujemo id/grad i poziv da se preuzmu informacije
                            loadTemperatureData((int) ntv.getTag(), ntv.getText().toString());
                            locationSelectionDialog.dismiss();
                        }
                    });
                    locationListContainer.addView(tv);
                }
            }
            //ako nemamo rezultate vec ispisujemo informaciju o neuspesnoj pretrazi
            else {
                //pripremimo string za ispis
                String textToShow = "--- No results ---";

                WeatherHttpClient httpClient = new WeatherHttpClient();
                boolean isServerAvailable = httpClient.isServerAvailable();
                if(isServerAvailable == false) {
                    textToShow = "- Weather unavailable -";
                }

                //pripremimo text box za ispis
                TextView tv = new TextView(getActivity());
                tv.setTextSize(25.0f);
                tv.setPadding(10, 10, 10, 10);
                tv.setText(textToShow);
                locationListContainer.addView(tv);

                //u ovom slucaju bi trebalo sacekati odredjeno vreme i ponovo pozvati funkciju
                if(isServerAvailable == true && prefs.contains("SEARCH_STRING_" + key) == false && locationSelectionDialog.isShowing()) {
                    // While the server answers, the dialog is open and no cached results exist
                    // yet, this re-reads the edit box every 500 ms until saveResultsToPrefs has
                    // stored results (even none) for the current text. If the text changes, the
                    // next poll uses the new text.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateLocationList();
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather_settings, container, false);
        prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        handler = new Handler();
        isWeatherEnabled = prefs.getBoolean("IsWeatherEnabled", true);

        CheckBox cb = (CheckBox) rootView.findViewById(R.id.toggleWeather);
        cb.setChecked(isWeatherEnabled);

        //ukljucivanje i iskljucivanje prikaza vremena
        rootView.findViewById(R.id.toggleWeatherContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped from code because the whole row takes the click. The new
                // state is persisted right away so updateToggleWeatherContainer reads it.
                CheckBox cb = (CheckBox) getActivity().findViewById(R.id.toggleWeather);
                cb.setChecked(!cb.isChecked());
                isWeatherEnabled = cb.isChecked();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("IsWeatherEnabled", isWeatherEnabled);
                editor.apply();

                CMSMain.showInterstitialForActionID(getActivity(),getString(R.string.innerInterstitialId));

                updateToggleWeatherContainer();
            }
        });

        //otvaranje dijaloga za izbor formata temperature
        rootView.findViewById(R.id.selectTemperatureFormatContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings dialogs open only while weather is enabled and no other settings dialog
                // is showing.
                if (isWeatherEnabled && TimeSettingsSectionFragment.oneDialogActive == false) {
                    activateTemperatureFormatDialog();
                }
            }
        });
        updateSelectedTemperatureFormatTextView();

        //otvaranje dijaloga za izbor intervala osvezavanja
        rootView.findViewById(R.id.selectUpdateIntervalContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeatherEnabled && TimeSettingsSectionFragment.oneDialogActive == false) {
                    activateUpdateIntervalDialog();
                }
            }
        });
        updateSelectedUpdateIntervalTextView();

        rootView.findViewById(R.id.selectLocationContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeatherEnabled && TimeSettingsSectionFragment.oneDialogActive == false) {
                    activateLocationDialog();
                }
            }
        });

        //otvaranje dijaloga za izbor fonta vremena
        rootView.findViewById(R.id.selectWeatherFontLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeatherEnabled && TimeSettingsSectionFragment.oneDialogActive == false) {
                    TimeSettingsSectionFragment.activateFontPickerDialog(MainActivity.instance.getSectionsPagerAdapter().weatherSettingsSectionFragment);
                }
            }
        });
        updateSelectedWeatherFontTextView();

        //otvaranje dijaloga za izbor boje vremena
        rootView.findViewById(R.id.selectWeatherColorLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeatherEnabled && TimeSettingsSectionFragment.oneDialogActive == false) {
                    TimeSettingsSectionFragment.activateColorPickerDialog(MainActivity.instance.getSectionsPagerAdapter().weatherSettingsSectionFragment);
                }
            }
        });
        updateSelectedWeatherColorTextView();

        selectedLocation = (TextView) rootView.findViewById(R.id.selectedLocation);
        // Limits the location label to half the screen width so long names cannot push the row
        // wider.
        selectedLocation.setMaxWidth(GfxCreator.screenWidth / 2);//setujemo maksimum sirine teksta koji predstavlja trenutno izabranu lokaciju
        // "-" is shown until a location has been chosen.
        selectedLocation.setText(prefs.getString("LocationName","-"));

        updateToggleWeatherContainer();

        nativeAdMainContainer = new View[maxNumOfNativeAds];
        nativeAdMainContainer[0] = rootView.findViewById(R.id.nativeAd1);
        nativeAdMainContainer[1] = rootView.findViewById(R.id.nativeAd2);
        nativeAdMainContainer[2] = rootView.findViewById(R.id.nativeAd3);

        for (int i = 0; i < nativeAdMainContainer.length; i++) {
            // Ads submitted before the view existed are laid out here, one per container.
            // Containers without an ad are hidden.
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
        // At most 3 ads are requested, one for each container.
        return nativeAds.size() < maxNumOfNativeAds ? true : false;
    }

    //ovom metodom se prosledjuju native adovi; ako je layout vec napravljen, odmah se prikazuju
    @Override
    public void submitNativeAd(CMSAd nativeAd) {
        nativeAds.add(nativeAd);
        if (rootView != null) {
            // The newest ad goes into the container matching its position in the list. If the view
            // is not created yet, onCreateView lays it out later.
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
     * index must be below both nativeAds.size() and the container count of 3.
     */
    public void updateNativeAdLayout(int index) {
        //update native ad layouta
        CMSAd nativeAd = nativeAds.get(index);
        RelativeLayout container = (RelativeLayout) nativeAdMainContainer[index];

        //ad icon image
        ImageView iconI = (ImageView) container.findViewById(R.id.nativeAdI);
        try {
            ImageLoader.getInstance().displayImage(nativeAd.iconLink(), iconI);
        } catch (Exception ignored) {
            Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slicice!");
        }

        //ad title
        AutoResizeTextView adTitle = (AutoResizeTextView) container.findViewById(R.id.nativeTitleT);
        adTitle.setText(nativeAd.getName());

        //call to action - button title
        AutoResizeTextView buttonAd = (AutoResizeTextView) container.findViewById(R.id.nativeGetT);
        buttonAd.setText(nativeAd.getCallToAction());

        //registrujemo container za klikove na reklamu
        nativeAd.registerViewForInteraction(getActivity(), container);

        //ako imamo mustIncludeView treba to da dodamo u layout
        View mustView = nativeAd.mustIncludeView(getActivity()) ;

        LinearLayout chViewId = (LinearLayout) container.findViewById(R.id.llMustViewAdTextHolder);
        if (mustView != null) {
            // The required view is inserted at position 0 so it comes before the ad text.
            chViewId.addView(mustView, 0);
        }

        //postavljamo ovu reklamu kao vidljivu
        container.setVisibility(View.VISIBLE);
    }

    public void updateToggleWeatherContainer() {
        // This reads the stored flag rather than the static field. The toggle handler writes the
        // pref before calling here, so both agree.
        if (prefs.getBoolean("IsWeatherEnabled", true) == true) {
            ((TextView) rootView.findViewById(R.id.selectLocation)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.selectUpdateInterval)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.selectWeatherFont)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.selectWeatherColor)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.selectTemperatureFormat)).setTextColor(Color.WHITE);
        } else {
            ((TextView) rootView.findViewById(R.id.selectLocation)).setTextColor(Color.DKGRAY);
            ((TextView) rootView.findViewById(R.id.selectUpdateInterval)).setTextColor(Color.DKGRAY);
            ((TextView) rootView.findViewById(R.id.selectWeatherFont)).setTextColor(Color.DKGRAY);
            ((TextView) rootView.findViewById(R.id.selectWeatherColor)).setTextColor(Color.DKGRAY);
            ((TextView) rootView.findViewById(R.id.selectTemperatureFormat)).setTextColor(Color.DKGRAY);
        }

        //ovim updatujemo background iza widget preview
        MainActivity.instance.updateWidgetPreviewBackground();
    }

    public void addLocationToMyLocations(int selectedLocationId,String selectedLocationName) {
        //dodajemo lokaciju u listu mojih lokacija - lista ID-eva odvojenih zarezom
        String myLocsIdsString = prefs.getString("MyLocationsIdsList", "");

        //ako je upisana lokacija vec postojala u stringu pozicija pocetka
        String myLocIdString = Integer.toString(selectedLocationId);
        // Both the list and the ID are wrapped in commas so that only whole entries match; ID 5
        // does not match inside "15". For list "12,5,7" and ID 5 the index is 3, which is also
        // where "5" starts in the unwrapped list.
        int myLocIdIndex = ("," + myLocsIdsString + ",").indexOf("," + myLocIdString + ",");

        //ID izabrane lokacije stavljamo na prvo mesto
        StringBuilder sb = new StringBuilder("");
        sb.append(selectedLocationId);

        SharedPreferences.Editor editor = prefs.edit();

        //ako se novi ID ne pojavljuje u prethodnoj listi onda dodajemo novi
        if (myLocIdIndex < 0) {
            if (myLocsIdsString.length() > 0) {
                sb.append(",");
                sb.append(myLocsIdsString); // dodajemo i mesta
            }
            editor.putString("MyLocation" + myLocIdString, selectedLocationName);
        }
        //inace ga samo premestamo sa pozicije na kojoj se sada nalazi myLocIdIndex
        else {
            // The entry is cut from the comma-wrapped list with one of its commas, e.g. ",12,7,"
            // for ID 5, and the last comma is dropped, so no empty entry is left.
            String rest = ("," + myLocsIdsString + ",").replace("," + myLocIdString + ",", ",");
            sb.append(rest, 0, rest.length() - 1);
        }

        editor.putString("MyLocationsIdsList", sb.toString());
        editor.apply();
    }

    public void loadTemperatureData(int selectedLocationId,String selectedLocationName) {
        //hajdemo sklonicemo tastaturu
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(locationEditText.getWindowToken(), 0);

        // The flag is set before the helper is created so the new download starts from cleared
        // weather info.
        WeatherAsyncTaskHelper.shouldClearWeatherInfo=true;

        //preuzmimo temperaturu za lokaciju ciji je ID prosledjen
        SharedPreferences.Editor editor = prefs.edit();
        // The ID and name are saved before the helper starts, and the helper reads them from
        // prefs. WeatherOperation 1 selects a weather download, not a search.
        editor.putInt("LocationID", selectedLocationId);
        editor.putString("LocationName", selectedLocationName);
        editor.putInt("WeatherOperation", 1);
        editor.apply();

        //pokrecemo preuzimanje vremenske prognoze
        new WeatherAsyncTaskHelper(getActivity(),(MainActivity)getActivity());
    }

    public void activateLocationDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WeatherHttpClient httpClient = new WeatherHttpClient();
                boolean isServerAvailable = httpClient.isServerAvailable();
            }
        });

        //postavimo da je jedan dijalog aktivan
        TimeSettingsSectionFragment.oneDialogActive = true;

        //napravimo i prikazemo novi alert
        LinearLayout locationSelection = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_location_selection, null);

        //analiziram dijalog koji omogucava izbor lokacije
        locationListContainer = (LinearLayout) locationSelection.findViewById(R.id.locationListContainer);

        locationEditText = (EditText) locationSelection.findViewById(R.id.locationEditText);
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String textForSearch = editable.toString();

                //ako nema mreze obavljamo samo prikaz teksta da nema mreze
                if(WeatherAsyncTaskHelper.isOnline(getActivity()) == false) {
                    TextView tv = new TextView(getActivity());
                    tv.setTextSize(25.0f);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setText("--- No network ---");
                    locationListContainer.removeAllViews();
                    locationListContainer.addView(tv);
                }
                //ako je keyword dovoljno dug i jos ga nismo trazili, radimo pretragu na serveru
                //inace samo iz prefs ucitavamo rezultate
                else if (textForSearch.length() >= 3 && prefs.contains("SEARCH_STRING_" + textForSearch) == false) {

                    //zapamtimo str za pretragu
                    WeatherAsyncTaskHelper.searchString = textForSearch;

                    //prikazemo ikonicu procesa u toku
                    locationSearchProgressBar = new ProgressBar(getActivity());
                    locationSearchProgressBar.setVisibility(View.VISIBLE);

                    //azuriramo UI da prikazuje ikonicu procesa u toku
                    locationListContainer.removeAllViews();
                    locationListContainer.addView(locationSearchProgressBar);

                    //cuvamo u pref info da se radi o location search akciji
                    SharedPreferences.Editor editor = prefs.edit();
                    // Operation 2 marks a location search. Operation 1 is written by
                    // updateLocationList and loadTemperatureData for a weather download, and the
                    // helper reads the last value written.
                    editor.putInt("WeatherOperation", 2);
                    editor.apply();

                    //pravimo novi weather helper koji pokrece pretragu
                    new WeatherAsyncTaskHelper(getActivity(),(MainActivity)getActivity());
                }
                else {
                    updateLocationList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(locationSelection);

        //pravimo alert
        locationSelectionDialog = alert.create();

        //setujemo listener za kad se dijalog zatvori
        locationSelectionDialog.setOnDismissListener(this);
        locationSelectionDialog.setTitle(R.string.weather_location);

        //koji radi samo zatvaranje dijaloga
        locationSelectionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //prikazujemo alert
        locationSelectionDialog.show();

        //radi inicijalizacije prikazujemo listu iz preffa
        updateLocationList();
    }

    public static void saveResultsToPrefs(Context context,LocationSearchResults results) {
        // Search caches live in the same "AppPrefs" file used by the fragment. Each ID's name is
        // stored under LOCATION_ID_ and the comma-joined IDs under SEARCH_STRING_ plus the
        // keyword.
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder allKeysString = new StringBuilder("");
        for (int i = 0; i < results.searchResults.length; i++) {
            if (i > 0) {
                allKeysString.append(",");
            }
            allKeysString.append(String.valueOf(results.searchResults[i].getId()));
            editor.putString("LOCATION_ID_" + String.valueOf(results.searchResults[i].getId()), results.searchResults[i].getName());
        }
        // The key is written even when there are no results. prefs.contains then sees the keyword
        // as already searched, so afterTextChanged shows "No results" from the cache instead of
        // searching again.
        editor.putString("SEARCH_STRING_" + results.searchString, allKeysString.toString());
        editor.apply();
    }

    public static LocationSearchResults loadResultsFromPrefs(Context context,String keyword) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        String keysString = prefs.getString("SEARCH_STRING_" + keyword, "");
        String[] splitKeys = keysString.split(",");
        LocationSearchResults results = new LocationSearchResults();
        results.searchString = keyword;
        results.searchResults = new LocationSearchResults.LocationInfo[splitKeys.length];
        for (int i = 0; i < splitKeys.length; i++) {
            // An empty stored string splits into one empty entry, so an unsearched keyword gives a
            // one-slot array whose slot stays null. Callers detect "no results" by that null first
            // slot, so this method never returns null.
            if (splitKeys[i].length()==0) {
                break;
            }
            LocationSearchResults.LocationInfo locationInfo = results.new LocationInfo();
            locationInfo.setId(Integer.parseInt(splitKeys[i]));
            locationInfo.setName(prefs.getString("LOCATION_ID_" + splitKeys[i], ""));
            results.searchResults[i] = locationInfo;
        }
        return results;
    }

    /**
     * Converts the stored Kelvin value into the chosen scale, storing both the text and the scale
     * letter.
     */
    public void activateTemperatureFormatDialog() {

        //postavimo da je jedan dijalog aktivan
        TimeSettingsSectionFragment.oneDialogActive = true;

        //napravimo i prikazemo novi alert
        LinearLayout temperatureFormatSelection = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_temperature_format_selection, null);

        //dodavanje onclick listenera Celsius opciji
        RelativeLayout selectCelsius = (RelativeLayout) temperatureFormatSelection.findViewById(R.id.selectCelsius);
        selectCelsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefs are written only when the scale actually changes. An unset scale counts as
                // not C here, but shows as °C in the UI.
                if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("C") == false) {
                    //iz Kelvina u Celzijuse
                    String temperatureText = "--\u00B0C";
                    // The stored value is treated as Kelvin, and the -100 default marks "no
                    // reading", so a negative value leaves the "--" placeholder. Math.round on a
                    // float gives an int, e.g. 20.5 becomes 21.
                    float temperatureKelvinFloat = prefs.getFloat("TemperatureValueFloat", -100);
                    if (temperatureKelvinFloat >= 0) {
                        float temperatureCelsius = WeatherAsyncTaskHelper.kelvinToCelsius(temperatureKelvinFloat);
                        try {
                            temperatureText = String.valueOf(Math.round(temperatureCelsius)) + "\u00B0C";
                        } catch (Exception ignored) {
                            Log.i(LOG_TAG, "WeatherSettings - greska u konverziji Fahrenheit u Celsius ");
                        }
                    }

                    //ako tekst i dalje ima oznaku Farenhajta, menjamo je u Celzijus
                    if (temperatureText.endsWith("\u00B0F")) {
                        temperatureText = temperatureText.substring(0, temperatureText.length() - "\u00B0F".length()) + "\u00B0C";
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("TemperatureValueString", temperatureText);
                    editor.putString("TemperatureScale", "C");
                    editor.apply();

                    updateSelectedTemperatureFormatTextView();
                }

                //gasimo dijalog
                temperatureFormatSelectionDialog.dismiss();
            }
        });

        //dodavanje onclick listenera Fahrenheit opciji
        RelativeLayout selectFahrenheit = (RelativeLayout) temperatureFormatSelection.findViewById(R.id.selectFahrenheit);
        selectFahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefs are written only when the scale actually changes. An unset scale counts as
                // not F.
                if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F") == false) {
                    //iz Kelvina u Farenhejtove
                    String temperatureText = "--\u00B0C";
                    float temperatureKelvinFloat = prefs.getFloat("TemperatureValueFloat", -100);
                    if (temperatureKelvinFloat >= 0) {
                        float temperatureFahrenheit = WeatherAsyncTaskHelper.kelvinToFahrenheit(temperatureKelvinFloat);
                        try {
                            temperatureText = String.valueOf(Math.round(temperatureFahrenheit)) + "\u00B0F";
                        } catch (Exception ignored) {
                            Log.i(LOG_TAG, "WeatherSettings - greska u konverziji Celsius u Fahrenheit ");
                        }
                    }

                    //ako tekst i dalje ima oznaku Celzijusa, menjamo je u Farenhajt
                    if (temperatureText.endsWith("\u00B0C")) {
                        temperatureText = temperatureText.substring(0, temperatureText.length() - "\u00B0C".length()) + "\u00B0F";
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("TemperatureValueString", temperatureText);
                    editor.putString("TemperatureScale", "F");
                    editor.apply();

                    updateSelectedTemperatureFormatTextView();
                }

                //gasimo dijalog
                temperatureFormatSelectionDialog.dismiss();
            }
        });

        //setujemo da radio button prikazuje aktivan izbor
        if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F")) {
            ((RadioButton) temperatureFormatSelection.findViewById(R.id.selectCelsiusRadioButton)).setChecked(false);
            ((RadioButton) temperatureFormatSelection.findViewById(R.id.selectFahrenheitRadioButton)).setChecked(true);
        } else {
            ((RadioButton) temperatureFormatSelection.findViewById(R.id.selectCelsiusRadioButton)).setChecked(true);
            ((RadioButton) temperatureFormatSelection.findViewById(R.id.selectFahrenheitRadioButton)).setChecked(false);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(temperatureFormatSelection);

        //pravimo alert
        temperatureFormatSelectionDialog = alert.create();

        //setujemo listener za kad se dijalog zatvori
        temperatureFormatSelectionDialog.setOnDismissListener(this);
        temperatureFormatSelectionDialog.setTitle(R.string.temperature_format);

        //samo zatvaranje dijaloga
        temperatureFormatSelectionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //prikazujemo alert
        temperatureFormatSelectionDialog.show();
    }

    /**
     * The interval options only store the minutes; "Update now" starts a download without changing
     * the interval.
     */
    public void activateUpdateIntervalDialog() {
        //postavimo da je jedan dijalog aktivan
        TimeSettingsSectionFragment.oneDialogActive = true;

        //napravimo i prikazemo novi alert
        LinearLayout updateIntervalSelection = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_update_interval_selection, null);

        //dodavanje onclick listenera za trenutno osvezavanje vremena
        RelativeLayout selectUpdateNow = (RelativeLayout) updateIntervalSelection.findViewById(R.id.selectUpdateNow);
        selectUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //refresh radimo samo ako je lokacija izabrana
                if (prefs.getInt("LocationID", -1) > 0) {
                    new WeatherAsyncTaskHelper(getActivity(),(MainActivity)getActivity());
                }
                //gasimo dijalog
                updateIntervalSelectionDialog.dismiss();
            }
        });

        //dodavanje onclick listenera za interval od 30 minuta
        RelativeLayout selectUpdate30 = (RelativeLayout) updateIntervalSelection.findViewById(R.id.selectUpdate30);
        selectUpdate30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //osvezavaj na pola sata
                int previousUpdateWeatherInterval = prefs.getInt("WeatherRefreshInterval", 60);
                if (previousUpdateWeatherInterval != 30) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("WeatherRefreshInterval", 30);
                    editor.apply();
                    updateSelectedUpdateIntervalTextView();
                }
                //gasimo dijalog
                updateIntervalSelectionDialog.dismiss();
            }
        });

        //dodavanje onclick listenera za interval od 60 minuta
        RelativeLayout selectUpdate60 = (RelativeLayout) updateIntervalSelection.findViewById(R.id.selectUpdate60);
        selectUpdate60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //osvezavaj svakih sat
                int previousUpdateWeatherInterval = prefs.getInt("WeatherRefreshInterval", 30);
                if (previousUpdateWeatherInterval != 60) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("WeatherRefreshInterval", 60);
                    editor.apply();
                    updateSelectedUpdateIntervalTextView();
                }
                //gasimo dijalog
                updateIntervalSelectionDialog.dismiss();
            }
        });

        //setujemo da radio button prikazuje aktivan izbor
        if (prefs.getInt("WeatherRefreshInterval", 60) == 60) {
            ((RadioButton) updateIntervalSelection.findViewById(R.id.selectUpdate30RadioButton)).setChecked(false);
            ((RadioButton) updateIntervalSelection.findViewById(R.id.selectUpdate60RadioButton)).setChecked(true);
        } else {
            ((RadioButton) updateIntervalSelection.findViewById(R.id.selectUpdate30RadioButton)).setChecked(true);
            ((RadioButton) updateIntervalSelection.findViewById(R.id.selectUpdate60RadioButton)).setChecked(false);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(updateIntervalSelection);

        //pravimo alert
        updateIntervalSelectionDialog = alert.create();

        //setujemo listener za kad se dijalog zatvori
        updateIntervalSelectionDialog.setOnDismissListener(this);
        updateIntervalSelectionDialog.setTitle(R.string.update_interval);

        //koji radi samo zatvaranje dijaloga
        updateIntervalSelectionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //prikazujemo alert
        updateIntervalSelectionDialog.show();
    }

    public void updateSelectedTemperatureFormatTextView() {
        TextView selectedTemperatureFormat = (TextView) rootView.findViewById(R.id.selectedTemperatureFormat);

        //prikazujemo izabranu skalu temperature
        if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F")) {
            selectedTemperatureFormat.setText("°F");
        } else {
            selectedTemperatureFormat.setText("°C");
        }

        //ovim updatujemo background iza widget preview
        MainActivity.instance.updateWidgetPreviewBackground();
    }

    public void updateSelectedUpdateIntervalTextView() {
        TextView selectedUpdateInterval = (TextView) rootView.findViewById(R.id.selectedUpdateInterval);

        //prikazujemo izabrani interval osvezavanja
        int weatherRefreshInterval = prefs.getInt("WeatherRefreshInterval", 60);
        // Shows the stored interval in minutes, e.g. 30 becomes "30 min". Defaults to 60 when
        // unset.
        selectedUpdateInterval.setText(String.valueOf(weatherRefreshInterval) + " min");
    }

    public void updateSelectedWeatherFontTextView() {
        //preuzmemo iz prefs trenutno setovan font
        String fontName = prefs.getString("SelectedWeatherFont", "");

        //override-ujemo font
        if (fontName.equalsIgnoreCase("") == false) {
            Typeface font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), fontName);
            ((TextView) rootView.findViewById(R.id.selectWeatherFontPreview)).setTypeface(font);
            if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F")) {
                ((TextView) rootView.findViewById(R.id.selectWeatherFontPreview)).setText("42°F");
            } else {
                ((TextView) rootView.findViewById(R.id.selectWeatherFontPreview)).setText("10°C");
            }
        }

        //ovim updatujemo background iza widget preview
        MainActivity.instance.updateWidgetPreviewBackground();
    }

    public void updateSelectedWeatherColorTextView() {
        //preuzmemo iz prefs trenutno setovanu boju
        selectedWeatherColor = prefs.getInt("SelectedWeatherColor", getResources().getColor(R.color.default_weather_color));

        //dobijanje background-a textview-a
        TextView tv = (TextView) rootView.findViewById(R.id.selectWeatherColorPreview);
        // The layout background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable gr = (GradientDrawable) tv.getBackground();

        //ovo je za popunjavanje oblika koji u pozadini oznacava boju vrednosti
        gr.setColor(selectedWeatherColor);

        //boja outline-a oblika koji prikazujemo
        gr.setStroke(2, 0xffaaaaaa, 0, 0);

        //ovim updatujemo background iza widget preview
        MainActivity.instance.updateWidgetPreviewBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still open when the activity goes never reaches onDismiss.
        TimeSettingsSectionFragment.oneDialogActive = false;
        TimeSettingsSectionFragment.fontSelectionDialog = null;
    }

    //metoda za dogadjaj zatvaranja dijaloga
    @Override
    public void onDismiss(DialogInterface dialog) {
        //ponistimo aktivnost dijaloga koji je upravo obradjen
        TimeSettingsSectionFragment.oneDialogActive = false;

        //u zavisnosti od toga koji je dijalog zatvoren radimo azuriranje
        String dialogClassName = dialog.getClass().getName();
        // Dialogs are told apart by class name suffix. The color check comes first; any dialog
        // whose class name ends in AlertDialog refreshes the font preview.
        if (dialogClassName.endsWith("ColorPickerDialog") == true) {
            updateSelectedWeatherColorTextView();
        } else if (dialogClassName.endsWith("AlertDialog") == true) {
            updateSelectedWeatherFontTextView();
        }

        //prikazujemo interstitial
        CMSMain.showInterstitialForActionID(getActivity(),getString(R.string.innerInterstitialId));
    }
}
