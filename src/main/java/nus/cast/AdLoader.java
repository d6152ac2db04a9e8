package nus.cast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import nus.cast.representations.IvleAds;

/**
 * The Class AdLoader. This is where you display ads, either as a title in a
 * textview or as a dialog.
 */
public class AdLoader {

	/** The dialog. */
	private Dialog dialog;

	/** The context of the calling activity. */
	private Context context;

	/** The ad_dialog. */
	private boolean ad_dialog = false;

	/**
	 * Instantiates a new ad loader.
	 * 
	 * @param context
	 *            context of the calling activity
	 */
	public AdLoader(Context context) {
		this.context = context;
	}

	/**
	 * Displays the title of the first ad in the given textview.
	 * 
	 * @param adtitle
	 *            textview where the ads will appear.
	 * @param ads
	 *            ArrayList of IvleAds objects
	 */
	public void DisplayAds(final TextView adtitle, final ArrayList<IvleAds> ads) {
		// If the list is empty, ads.get(0) throws and is caught here. The text is left as it was
		// and any click listener is removed, so a stale title cannot open anything.
		try {
			adtitle.setText(Html.fromHtml(ads.get(0).getTitle()));
		} catch (ArrayIndexOutOfBoundsException e) {
			adtitle.setOnClickListener(null);
		} catch (IndexOutOfBoundsException e) {
			adtitle.setOnClickListener(null);
		}

	}

	/**
	 * this function displays a pop up (dialog) for the first ad. The first
	 * button opens the ad's URL and is labelled "PlayStore" for Android ads and
	 * "More Details" otherwise; the second button closes the dialog.
	 * 
	 * 
	 * @param ads
	 *            ArrayList of IvleAds objects
	 */
	public void DisplayDialog(final ArrayList<IvleAds> ads) {

		// With no ad a tap does nothing. Each call builds a new dialog, and the field keeps only
		// the latest one.
		if (ads.isEmpty()) {
			return;
		}
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.alarm_set);
		dialog.setTitle(ads.get(0).getTitle());
		TextView txt = (TextView) dialog.findViewById(R.id.textView_al_set);
		txt.setText(Html.fromHtml(ads.get(0).getDescription()));
		Button button_yes = (Button) dialog.findViewById(R.id.button_Yes);
		Button button_no = (Button) dialog.findViewById(R.id.button_No);

		// The match is exact and case-sensitive; every other type, however written, gets "More
		// Details".
		if (ads.get(0).getType().equals("Android")) {
			button_yes.setText("PlayStore");
		} else {
			button_yes.setText("More Details");
		}
		button_no.setText("Cancel");
		button_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is set only once the URL has been opened. AdCloseDialog then dismisses the
				// dialog when the user comes back.
				ad_dialog = true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(ads.get(0).getURL()));
				context.startActivity(browserIntent);
			}
		});
		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Dismisses the ad dialog if the user has opened the ad's URL.
	 */
	public void AdCloseDialog() {
		// The flag can only turn true from a button inside a dialog, so dialog is non-null
		// whenever this branch runs.
		if (ad_dialog) {
			dialog.dismiss();
		}
	}

}
