/*
 * Fetches the ad feed in an AsyncTask and hands the parsed list to AdLoader for the banner and its
 * dialog. The ad image is hidden while the request runs and shown again when it ends, whatever the
 * result. The ads list is written on the background thread and read on the main thread only from
 * onPostExecute on, so the banner and the click both see the finished list.
 */
package nus.cast;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nus.cast.parsers.AdParsers;
import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.representations.IvleAds;

/**
 * Loads the Advertisement feed once and shows it in the activity's ads_layout banner through
 * AdLoader, as the AdTask of NUS does. A tap on the banner opens the ad dialog.
 */
public class ShowAds {

	private Activity activity;
	private AdLoader adloader;
	/**
	 * Null until the first task finishes. AdParsers gives an empty list, not null, for a failed or
	 * malformed feed, as AdsSupportTest checks.
	 */
	private ArrayList<IvleAds> ads;

	public ShowAds(Activity act) {
		activity = act;
		adloader = new AdLoader(act);
	}

	public void showads() {
		// When offline no task starts, so the banner keeps its current content and gets no click
		// listener from here.
		if (new AppStatus(activity).isOnline()) {
			new AdTask().execute("https://api.example/api/Lapi.svc/Advertisement?APIKey=YOUR_API_KEY&AdType=1&output=json");
		}
	}

	private class AdTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			activity.findViewById(R.id.ads_image).setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// A failed request gives "error", which parses to an empty list.
			ads = AdParsers.parseAds(new NetResponse(activity).getResponseText(params[0]));
			return null;
		}

		protected void onPostExecute(String result) {
			ImageView ad_im = (ImageView) activity.findViewById(R.id.ads_image);
			ad_im.setVisibility(View.VISIBLE);
			// With an empty list, DisplayAds leaves the banner text as it was, as AdsSupportTest
			// shows.
			adloader.DisplayAds((TextView) activity.findViewById(R.id.ads_title), ads);
			RelativeLayout adr = (RelativeLayout) activity.findViewById(R.id.ads_layout);
			// The listener is attached only once a request has ended, even a failed one, so a tap
			// before that does nothing here.
			adr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					adloader.DisplayDialog(ads);
				}
			});
		}
	}
}
