/*
 * Reads one event from the extras of its launching intent, then fills in the title, the optional
 * detail lines and the picture. It inserts the event into Bookmarks_Db on every creation. The play
 * button hands the MP4 address to whatever app handles video, and shows NUSTab's alert when none
 * does. GuestTab and PushNotification write the same extras keys, so a new field has to be added
 * on both sides.
 */
package nus.cast;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

/**
 * The video screen. Shows the video passed in the extras ID, Title, Image, MP4, Presenter, Venue,
 * Date, HitCount and Flag, records it in the history database, and plays it in an outside player.
 */
public class Public_Description extends SherlockActivity {

	/**
	 * Read later by the play button's listener, after onCreate has returned.
	 */
	private String mp4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// inflated layout.
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_description);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));

		// The launching intent must carry extras with Title and Image, because Image is compared
		// with equals below without a null check.
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("Title");
		String image = extras.getString("Image");
		mp4 = extras.getString("MP4");
		((TextView) findViewById(R.id.desc_title)).setText(Html.fromHtml(title));
		// Each optional line hides when its extra is missing or empty. For example, a HitCount of
		// "" hides the Views line, while "12" shows "Views: 12".
		show(R.id.desc_presenter, "Presenter: ", extras.getString("Presenter"));
		show(R.id.desc_venue, "Venue: ", extras.getString("Venue"));
		show(R.id.desc_date, "Date: ", extras.getString("Date"));
		show(R.id.desc_hitcount, "Views: ", extras.getString("HitCount"));
		ImageView im = (ImageView) findViewById(R.id.desc_image);
		// Open and module webcasts have no picture: the frame shows at once.
		if (image.equals("")) {
			im.setImageResource(R.drawable.movframe);
		} else {
			// fit() scales the picture to the ImageView's measured size. The frame shows while
			// loading and stays if the load fails.
			Picasso.with(this).load(image).fit().placeholder(R.drawable.movframe)
					.error(R.drawable.movframe).into(im);
		}

		// This runs on each onCreate, so recreating the screen, for example after a rotation,
		// calls insert again with the same event.
		Bookmarks_Db bk = new Bookmarks_Db(this);
		bk.openToWrite();
		bk.insert(extras.getString("ID"), title, image, mp4, extras.getString("Presenter"),
				extras.getString("Venue"), extras.getString("Date"),
				extras.getString("HitCount"), extras.getString("Flag"));
		// The database is opened and closed around this one insert, on the main thread.
		bk.close();

		findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(mp4), "video/*");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					NUSTab.display_alert(Public_Description.this);
				}
			}
		});
	}

	/** An empty value hides its line. */
	private void show(int id, String label, String value) {
		TextView tv = (TextView) findViewById(id);
		// A null value, which comes from a key missing in the extras, is treated like an empty
		// one.
		if (value == null || value.equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(label + value);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returning true for every item, not only home, marks all menu selections as handled here.
		return true;
	}
}
