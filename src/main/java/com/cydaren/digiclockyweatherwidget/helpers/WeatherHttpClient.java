/*
 * Builds openweathermap request URLs from a server base address and issues GET requests for
 * weather by name or id, for a "like" location search, and for a rate-limited reachability probe.
 * Callers pass the location already URL-encoded together with an API key, which is appended as
 * APPID. Failures are logged and swallowed, so callers get null or partial text instead of
 * exceptions.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//This Helper Class is responsible for making HTTP calls to the openweathermap server
public class WeatherHttpClient {

	public static final String LOG_TAG = "WeatherHttpClient";
	
	// The weather server's address; the system property weather.server points the app at another one.
	private static String SERVER = System.getProperty("weather.server", "http://api.openweathermap.org");
	
	private static String APP_ID_PREFIX = "&APPID=";
	/**
	 * Queries by name, for example SERVER + "/data/2.5/weather?q=" + location + "&APPID=" + key;
	 * BASE_URL_BY_ID differs only in using id=.
	 */
	private static String BASE_URL = SERVER + "/data/2.5/weather?q=";
	private static String BASE_URL_BY_ID = SERVER + "/data/2.5/weather?id=";
	
	/**
	 * The find endpoint, with the keyword placed between this prefix and SEARCH_URL_SUFIX.
	 */
	private static String SEARCH_URL_PREFIX = SERVER + "/data/2.5/find?q=";
	private static String SEARCH_URL_SUFIX = "&type=like&mode=json";
	
	private static String IMG_URL = "http://openweathermap.org/img/w/";
	
	/**
	 * These static fields hold a result shared by all instances: the time of the last probe and
	 * its outcome.
	 */
	public static long lastServerAvailabilityCheckTime = 0;
	public static final long MIN_SERVER_AVAILABILITY_CHECK_INTERVAL = 20 * 1000;
	public static boolean isServerAvailable = false;
	
	public boolean isServerAvailable() {
		
		// Within 20 s of the last probe the cached result is returned. A probe at t=0 answers a
		// call at t=15000, while a call at t=25000 probes again.
		if ((System.currentTimeMillis() - lastServerAvailabilityCheckTime) < 
				MIN_SERVER_AVAILABILITY_CHECK_INTERVAL) {
			return isServerAvailable;
		}
		else {
			// The time is stamped before the attempt, so a failed probe is also cached for 20 s.
			lastServerAvailabilityCheckTime = System.currentTimeMillis();
			
			//giberish pretpostavka
			String location = "abcdefg";
			// Uses a placeholder location; only whether a connection opens matters, and the body
			// is never read.
			String queryString = BASE_URL + 
					location + "&type=like" + "&mode=json";
			
			URL url;
			HttpURLConnection con = null;
			
			try{
				url = new URL(queryString);
				con = (HttpURLConnection) url.openConnection();		    
				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setConnectTimeout(70000);
				// Can block for up to the 70 s connect timeout.
				con.connect(); // this will wait for a while for connection result
 
				con.disconnect();
				
				//we have established connection
				isServerAvailable = true;
				return isServerAvailable;
			} 
			catch (Throwable t) {
				Log.i(LOG_TAG, "HttpClient, server nedostupan");
			}
			finally{
				// con is still null if the URL or connection could not be created; the empty catch
				// absorbs the resulting exception.
				try{
				  con.disconnect();
				}catch(Throwable t){
				}
			}
			
			// Reached only when the try block threw.
			isServerAvailable = false;
			return isServerAvailable;
		}
	}
    
	//dohvata podatke o vremenskoj prognozi za lokaciju zadatu imenom ili id-om
	public String getWeatherData(String location, boolean useLocationId, String apiAppId) {
		HttpURLConnection con = null;
		InputStream is = null;
		StringBuffer buffer = null;
		
        try {
            // Constructs a URL object holding a parsed representation of the string argument.
            String queryString = "";
            if (useLocationId)
                queryString = BASE_URL_BY_ID + location + APP_ID_PREFIX + apiAppId;
            else
                queryString = BASE_URL + location + APP_ID_PREFIX + apiAppId;
            URL url = new URL(queryString);
                      
            con = (HttpURLConnection) url.openConnection();
            
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            
            con.setConnectTimeout(70000);
			con.connect(); // this will wait for a while for connection result

            // The buffer exists only after connect succeeds, so an earlier failure returns null
            // and a later one returns the lines read so far.
            buffer = new StringBuffer();
            is = con.getInputStream();
 
            // Let's read the response
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            
            while ((line = br.readLine()) != null) {
                // Every line, including the last, gets a CRLF ending.
                buffer.append(line).append("\r\n");
            }
 
            is.close();
            con.disconnect();
            
            return buffer.toString();
 
        } catch (Throwable t) {
        	Log.i(LOG_TAG, "HttpClient, getWeatherData, greska kod konekcije. Location: " + location + ", useLocationId: " + useLocationId);
        	
        }
        finally {
            // Runs after a successful return too; the empty catches cover is or con being null and
            // repeated close or disconnect calls.
            try{is.close();} catch(Throwable t) {}
            try{con.disconnect();} catch(Throwable t) {}
        }
        
        //posle uspostavljene konekcije vraca se ono sto je procitano
        return buffer == null ? null : buffer.toString();
	}
	
	public String searchKeywordForLocations(String keyword, String apiAppId) {
		
		String responseString = null;
				
		try {
		     HttpClient httpclient = new DefaultHttpClient();
		    
			 HttpGet httppost = new HttpGet(SEARCH_URL_PREFIX + keyword + SEARCH_URL_SUFIX + APP_ID_PREFIX + apiAppId);
			 HttpResponse response = httpclient.execute(httppost);
			 
			 StatusLine statusLine = response.getStatusLine();
			 // Only a 200 response body is read. Any other status closes the content and throws,
			 // which the catch below turns into a null result.
			 if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					 ByteArrayOutputStream out = new ByteArrayOutputStream();
					 response.getEntity().writeTo(out);
				     // Decodes the bytes with the platform default charset.
				     responseString = out.toString();
				     out.close();
			 } else{
			          //Closes the connection.
				 	  response.getEntity().getContent().close();
			          throw new IOException(statusLine.getReasonPhrase());
			 } 
 
		} 
		catch (Exception e) {
			Log.i(LOG_TAG, "HttpClient, searchKeywordForLocations, greska kod konekcije. keyword: " + keyword);
			//finish execution, not propagating exception outside
		} 
		return responseString;
	}
}
