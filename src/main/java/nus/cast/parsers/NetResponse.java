package nus.cast.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetResponse {
	private Context context;

	public NetResponse(Context con) {

		context = con;
	}

	/**
	 * Returns the body with line breaks dropped, since readLine strips them, so "a\nb" becomes
	 * "ab". A non-200 status gives an empty string, while any caught failure gives "error".
	 */
	public String getResponseText(String stringUrl) {
		StringBuilder response = new StringBuilder();// get the response as a
														//buffered string
		String result;
		try {
			URL url = new URL(stringUrl); // create a url object from the String
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection(); // make connection with the URL
			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// holds the message returned
				BufferedReader input = new BufferedReader(
						new InputStreamReader(httpconn.getInputStream()), 8192);

				String strLine;
				while ((strLine = input.readLine()) != null) { // process the
																// stream being
																// read
					response.append(strLine); // store the strings for further
												// process
				}
				input.close();
			}
			result = response.toString(); // returns the results as a String

		} catch (MalformedURLException e) {
			e.printStackTrace();
			result="error";
		} catch (IOException e) {
			e.printStackTrace();
			result="error";
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			result="error";
		}

		return result;

	}

	/**
	 * Same as getResponseText, but with a 9216-char buffer, and OutOfMemoryError returns "oerror"
	 * so callers can tell it apart from a network failure.
	 */
	public String getResponseModText(String stringUrl) {
		StringBuilder response = new StringBuilder(); // get the response as a
														// buffered string
		String result;
		try {
			URL url = new URL(stringUrl); // create a url object from the String
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection(); // make connection with the URL
			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// holds the message returned
				BufferedReader input = new BufferedReader(
						new InputStreamReader(httpconn.getInputStream()), 9216);

				String strLine;
				while ((strLine = input.readLine()) != null) { // process the
																// stream being
																// read
					response.append(strLine); // store the strings for further
												// process
				}
				input.close();
			}
			result = response.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = "error";
		} catch (IOException e) {
			e.printStackTrace();
			result = "error";
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = "oerror";
		}

		return result;
	}

	/**
	 * Reads the stored token. When none is stored, the default returned is the same string as the
	 * key name.
	 */
	public String getAuthToken() {
		String token;
		String PREFS_NAME = "MyPrefsFile";
		String PREF_TOKEN = "abc";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		token = sharedPreferences.getString(PREF_TOKEN, "abc");
		return token;
	}
}
