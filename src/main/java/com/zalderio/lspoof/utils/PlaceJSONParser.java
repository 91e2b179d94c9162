package com.zalderio.lspoof.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Places autocomplete response into one map per prediction.
 */
public class PlaceJSONParser {

	/**
	 * @param jObject
	 *            The autocomplete response.
	 * @return one map per entry of "predictions", holding its "description"
	 */
	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		JSONArray predictions = jObject.getJSONArray("predictions");
		for (int i = 0; i < predictions.length(); i++) {
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("description", predictions.getJSONObject(i).getString("description"));
			places.add(place);
		}
		return places;
	}
}
