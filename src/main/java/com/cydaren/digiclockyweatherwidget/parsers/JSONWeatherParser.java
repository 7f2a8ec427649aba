package com.cydaren.digiclockyweatherwidget.parsers;

import com.cydaren.digiclockyweatherwidget.models.LocationSearchResults;
import com.cydaren.digiclockyweatherwidget.models.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Cita odgovore openweathermap 2.5 servera; odgovor koji nije JSON baca JSONException
public class JSONWeatherParser {

	public static Weather getWeather(String data) throws JSONException {
		JSONObject jObj = new JSONObject(data);
		Weather weather = new Weather();

		// An error answer, such as {"cod":"404","message":"city not found"}, has no name and
		// leaves the location null.
		if (!jObj.has("name")) {
			return weather;
		}

		weather.location = locationName(jObj);
		weather.temperature.setTemp((float) jObj.getJSONObject("main").getDouble("temp"));
		weather.currentCondition.setIcon(jObj.getJSONArray("weather").getJSONObject(0).getString("icon"));
		return weather;
	}

	public static LocationSearchResults getLocationSearchResults(String data) throws JSONException {
		JSONArray list = new JSONObject(data).getJSONArray("list");
		LocationSearchResults results = new LocationSearchResults();
		results.searchResults = new LocationSearchResults.LocationInfo[list.length()];

		for (int i = 0; i < list.length(); i++) {
			JSONObject city = list.getJSONObject(i);
			LocationSearchResults.LocationInfo locationInfo = results.new LocationInfo();
			locationInfo.setId(city.getInt("id"));
			locationInfo.setName(locationName(city));
			results.searchResults[i] = locationInfo;
		}
		return results;
	}

	//ime grada sa drzavom, npr. "London, GB", da bi se razlikovala mesta istog imena
	private static String locationName(JSONObject city) throws JSONException {
		return city.getString("name") + ", " + city.getJSONObject("sys").getString("country");
	}
}
