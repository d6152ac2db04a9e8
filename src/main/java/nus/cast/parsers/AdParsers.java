/*
 * Parses a JSON response holding a Results array into a list carrying at most one IvleAds, built
 * from the first entry.
 */
package nus.cast.parsers;

import java.util.ArrayList;

import nus.cast.representations.IvleAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParsers {

	public static ArrayList<IvleAds> parseAds(String jsonString) {
		ArrayList<IvleAds> ads = new ArrayList<IvleAds>();
		int size = 0;
		JSONArray jads = null;

		try {
			// Bad JSON or a missing Results key is caught, leaving size 0, so an empty list is
			// returned.
			jads = new JSONObject(jsonString).getJSONArray("Results");
			size = jads.length();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// We return only one ad
		if (size > 0) {
			try {
				// Entry 0 needs Title, Url, Type and Description; if any is missing the exception
				// is caught and the list stays empty.
				ads.add(new IvleAds(jads.getJSONObject(0).getString("Title"),
						 jads.getJSONObject(0).getString("Url"),
						jads.getJSONObject(0).getString("Type"),
						jads.getJSONObject(0).getString("Description")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ads;
	}
}
