package com.cydaren.digiclockyweatherwidget.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.fragments.WeatherSettingsSectionFragment;
import com.cydaren.digiclockyweatherwidget.models.LocationSearchResults;
import com.cydaren.digiclockyweatherwidget.models.Weather;
import com.cydaren.digiclockyweatherwidget.parsers.JSONWeatherParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/* 
 * WeatherAsyncTaskHelper helper klasa sadrzi staticke objekte koji sluze za 
 * komunikaciju izmedju UI thread-a i JSONWeatherTask2 thread-a kao i za inicijalizaciju
 * JSONWeatherTask2 objekta i aktiviranje procesa dohvatanja informacija sa api.openweathermap
 * servera
 * 
 */
public class WeatherAsyncTaskHelper  {

	public static final String LOG_TAG = "WeatherAsyncTaskHelper";
	public Context context;
	
	//listener koji se obavestava kada se osvezavanje zavrsi
	public interface RefreshInterface {
    	void OnRefreshFinish(Context context);
    }
		
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	RefreshInterface mListener = null;
	
	static JSONWeatherTask2 taskInstance;
	static boolean isAsyncTaskAlreadyStarted = false;
	static long lastStartTime = 0;
	static int lastLocationId = -1;
	public static String searchString;
	
	//kada je postavljeno, pri sledecem pokretanju se upisuje stanje "nema vremenske informacije"
	public static boolean shouldClearWeatherInfo = false;	
	static List<String> apiAppIdsList;
	
	public WeatherAsyncTaskHelper(Context _context) {
		initWeatherAsyncTaskHelper(_context, null);
	}
	
	public WeatherAsyncTaskHelper(Context _context, RefreshInterface listener) {
		initWeatherAsyncTaskHelper(_context, listener);
	}
	
	//iniciranje Helpera u kome nasumicnom poretku / shuffle-ovano formiramo polje
	//registracionih kljuceva za use na api.openweathermap.org serveru
	private void initWeatherAsyncTaskHelper(Context _context, 
			RefreshInterface listener) {
		context = _context;
		 
		// Keys are loaded and shuffled once per process; every later helper reuses that same
		// order.
		if (apiAppIdsList == null) {
			String[] apiAppIds = context.getResources().getStringArray(R.array.api_app_ids); 
			apiAppIdsList = new ArrayList<String>(Arrays.asList(apiAppIds));
			Collections.shuffle(apiAppIdsList);
		}
		
		//provera da li je konekcija dostupna, bez da je dostupna, nema nikakvog smisla
		if (WeatherAsyncTaskHelper.isOnline(context)){
			
			// prefs is static and is assigned only here, so the store methods need at least one
			// online start first.
			prefs = this.context.getSharedPreferences("AppPrefs", 
					Context.MODE_PRIVATE);
			
			//upisuje se stanje bez vremenske informacije
			if (shouldClearWeatherInfo) {
				// This runs before the duplicate check, so a pending clear happens even while a
				// fetch is running, and the reset flag then lets a new fetch start.
				storeNoWeatherInfo();
				shouldClearWeatherInfo = false;
				isAsyncTaskAlreadyStarted = false;
			}
			
			long currTime = System.currentTimeMillis();
			//posle 60s prethodni task se vise ne smatra aktivnim
			if (currTime > lastStartTime + 60000) {
				isAsyncTaskAlreadyStarted = false;
			}
			
			//provera da li je vec startovan async task
			if (isAsyncTaskAlreadyStarted && 	
					(prefs.getInt("WeatherOperation", 1) == 1)) {
				// Only location-ID refreshes are deduplicated; a search always replaces the
				// running task. With no stored operation this check, the branch below and the task
				// all treat it as 1.
				return;
			}
			
			lastStartTime = System.currentTimeMillis();
			isAsyncTaskAlreadyStarted = true;
			
			mListener = listener;
			
			//parametar je id lokacije ili tekst pretrage
			String locationString = "";
			if (prefs.getInt("WeatherOperation", 1) == 1) {
				// A missing LocationID gives the query "-1".
				locationString = (prefs.getInt("LocationID", -1)) + "";
			}
			else {
				if (searchString != null) {
					// A null searchString leaves the query empty, and doInBackground then returns
					// null without a request.
					locationString = searchString;
				}
			}
				
			// One task at a time; a cancelled AsyncTask does not reach onPostExecute, so the older
			// result is never stored.
			if (taskInstance != null) {
				taskInstance.cancel(true);
				taskInstance = null;
			}
			taskInstance = new JSONWeatherTask2();
			
			taskInstance.localString = locationString;
			//ovime se startuje inner class JSONWeatherTask2
			taskInstance.execute(locationString);
		}
	}
	
	//cuva informacije o vremenskoj prognozi u SharedPrefs; ako podaci nisu validni
	//upisuje se stanje bez vremenske informacije
	public void storeWeatherInfo(Weather weather) {
		// Weather without a location counts as a failed fetch.
		if (weather != null && weather.location != null)
			storeCorrectWeatherInfo(weather);
		else
			storeNoWeatherInfo();	
	}
	
	//upisuje vreme poslednjeg osvezavanja, temperaturu i ikonicu vremenske prognoze
	public void storeCorrectWeatherInfo(Weather weather) {
		// editor is static and shared with storeNoWeatherInfo; each method takes a fresh one
		// before writing.
		editor = prefs.edit();
		
		// The update time is written only on a successful store.
		Long lastPrognosisUpdateTime = System.currentTimeMillis();
		editor.putLong("LastWeatherUpdateTime", lastPrognosisUpdateTime);
    	
		//temperatura u kelvinima
    	float temperatureFloat = weather.temperature.getTemp();
        
    	editor.putFloat("TemperatureValueFloat", temperatureFloat);
    	String temperatureString;

        // Only "F", in any case, selects Fahrenheit; a missing or other value gives Celsius. E.g.
        // 300 K gives 26.85, stored as "27°C", or 80.33 and "80°F".
        if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F") ) {
        	//pretvaranje u fahrenheit
        	float temperatureValueF = kelvinToFahrenheit(temperatureFloat);
        	temperatureString = String.valueOf(Math.round(temperatureValueF)) + 
        			'\u00B0' + "F";
        }
        else {
        	//pretvaranje u celsius
        	float temperatureValueC = kelvinToCelsius(temperatureFloat);
        	temperatureString = String.valueOf(Math.round(temperatureValueC)) + 
        			'\u00B0' + "C";
        }
        
        editor.putString("TemperatureValueString", temperatureString);
        //ikonica za vrstu vremenske prognoze
        editor.putString("WeatherIcon", "_" + weather.currentCondition.getIcon());
        
        editor.apply();
	}
	
	/**
	 * Leaves LastWeatherUpdateTime and TemperatureValueFloat as they were; only the display string
	 * and icon are reset.
	 */
	public void storeNoWeatherInfo() {
		String temperatureString;

        if (prefs.getString("TemperatureScale", "").equalsIgnoreCase("F") ) {
        	temperatureString = "--" + 
        			'\u00B0' + "F";
        }
        else {
        	temperatureString = "--" + 
        			'\u00B0' + "C";
        }

        editor = prefs.edit();
        editor.putString("TemperatureValueString", temperatureString);
        editor.putString("WeatherIcon", "");
        editor.apply();
	}
	
	public static float kelvinToCelsius(float kelvinTemperature) {
        return (float) (kelvinTemperature - 273.15);
    }
	
	public static float kelvinToFahrenheit(float kelvinTemperature) {
        // Example: 273.15 K gives 32 °F, and 300 K gives 80.33 °F.
        return (float) (1.8f * (kelvinTemperature - 273.15) + 32);
    }
	
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    // A connection still being set up also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	        return true; 
	    else
	        return false; 
	}
	
	/**
	 * The result is a Weather for operation 1, LocationSearchResults for operation 2, or null on
	 * any failure.
	 */
	public class JSONWeatherTask2 extends AsyncTask<String, Void, Object>  {
		
		private int currentOperation;
		String localString;
		
		@Override
        protected Object doInBackground(String... strings) {
			
			// The operation is read again here, with default 1, so it can differ from the value
			// read when the task was started.
			currentOperation = prefs.getInt("WeatherOperation", 1);
			
		    String requestString = "";
		    
		    try {
		    	requestString = URLEncoder.encode(strings[0], "UTF-8");
		    } catch (UnsupportedEncodingException ex) {
		    	// UTF-8 is always supported, so this default-charset fallback is not expected to
		    	// run.
		    	requestString = URLEncoder.encode(strings[0]);
		    }
		    
		    //pokusava redom sa api kljucevima; na JSON gresku prelazi na sledeci kljuc
		    for (int i = 0; i < apiAppIdsList.size(); i++) {
		    	
		    	boolean tryAgain = false;
		    	
		    	String apiAppId = apiAppIdsList.get(i);
		    	
				try {
					if (requestString.length() > 0 && isOnline(context)) {
						
						switch (currentOperation) {
			                case 1:
			                	//vremenska prognoza po id-u lokacije
		                		String weatherDataStringByLocationId = (new WeatherHttpClient()).getWeatherData(requestString, true, apiAppId);
		                		     
		                		return JSONWeatherParser.getWeather(weatherDataStringByLocationId);
			                case 2:
			                	//pretraga lokacija po kljucnoj reci
			                	String weatherDataStringResultSearch = (new WeatherHttpClient()).searchKeywordForLocations(requestString, apiAppId);
			                    
			                	LocationSearchResults locationSearchResults = JSONWeatherParser.getLocationSearchResults(weatherDataStringResultSearch);
		                		
			                	if (locationSearchResults != null) {
			                		// The raw, unencoded text is kept, not the URL-encoded one.
			                		locationSearchResults.searchString = strings[0];
			                	}
			                    return locationSearchResults;
			            }
					}
				}
				catch (JSONException ex) {
					tryAgain = true;
					Log.i(LOG_TAG, "JSON Exception, pokusacemo sa sledecim api key");
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (!tryAgain)
					break;
		    } 
			
            return null;
        }
		
        @Override
        protected void onPostExecute(Object param) {
        	Weather weather;
        	
        	try {
        		// A null result matches neither branch, so nothing is stored but the listener is
        		// still notified.
        		if (param instanceof Weather) {
		        	weather = (Weather)param;
		        	
		            super.onPostExecute(weather);
		
		            storeWeatherInfo(weather);	            
        		}
        		else if (param instanceof LocationSearchResults) {
        			LocationSearchResults results = (LocationSearchResults)param;
        			
        			if (results != null && results.searchResults != null) {
        				WeatherSettingsSectionFragment.saveResultsToPrefs(context, results); 
        				
        			}
        			super.onPostExecute(results);
        		}
        		
        		//obavestava listener da je osvezavanje zavrseno
        		if (mListener != null)
        			mListener.OnRefreshFinish(context);
        		} catch (Exception e) {
        		        e.printStackTrace();
        		}
        }
	}
}
