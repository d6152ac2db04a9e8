/*
 * Reads every stored bookmark on a background thread and shows the results as a list, where
 * tapping a row opens Public_Description with that row's fields. onCreate wires the views and the
 * click listener, then starts PostTask. The task's doInBackground fills nine parallel arrays from
 * a Bookmarks_Db cursor, and its onPostExecute either hands four of those arrays to ListAdapter or
 * shows an empty message. The click listener reads the same arrays by position, so they all share
 * the cursor's row order. size_list and bk are static, so every instance of the activity shares
 * them.
 */
package nus.cast;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

/**
 * Retrieves back all of the information of the user's bookmarked videos and
 * displays it through the listview.
 * 
 */
public class Bookmarks extends SherlockActivity {
	/** holds the activity context. */
	private Context context = this;
	/** list view. */
	private ListView lv;
	/** textview of the loading field. */
	private TextView tv_loading;
	/** progressbar used for refreshing. */
	private ProgressBar pb;
	/** number of bookmarked videos. */
	private static int size_list = 0;
	/** bookmarks database. */
	private static Bookmarks_Db bk;
	/** holding the data details. */
	private String[] event_id, event_title, event_image, event_DateTime,
			event_mp4, event_presenter, event_venue, event_HitCount,
			event_flag;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in force when the content view is
		// inflated.
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));
		ab.setSubtitle(Html.fromHtml("<font color='#ffffff'>History</font>"));
		tv_loading = (TextView) findViewById(R.id.loading_textView);
		pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		lv = (ListView) findViewById(R.id.listView_bookmarks);

		// The listener indexes arrays that PostTask fills later. A list position equals an array
		// index because the adapter is built from the same arrays in the same order.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				Intent i = new Intent(context, Public_Description.class);
				i.putExtra("ID", event_id[position]);
				i.putExtra("Title", event_title[position]);
				i.putExtra("Image", event_image[position]);
				i.putExtra("MP4", event_mp4[position]);
				i.putExtra("Presenter", event_presenter[position]);
				i.putExtra("Venue", event_venue[position]);
				i.putExtra("Date", event_DateTime[position]);
				i.putExtra("HitCount", event_HitCount[position]);
				i.putExtra("Flag", event_flag[position]);
				startActivity(i);

			}
		});
		// onCreate does not wait for the load, so the list stays empty until onPostExecute runs on
		// the UI thread.
		new PostTask().execute("");

	}

	/**
	 * retrieves the bookmarked videos information from the database.
	 */
	private class PostTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Removing the adapter hides any earlier rows while loading text and spinner are
			// shown.
			lv.setAdapter(null);
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			bk = new Bookmarks_Db(Bookmarks.this);
			bk.openToRead();
			Cursor cursor = bk.queueAll();
			// Every array is sized from the cursor count, so each one holds exactly one entry per
			// bookmark row. With zero rows the arrays are empty and moveToFirst returns false,
			// which skips the loop.
			size_list = cursor.getCount();
			event_id = new String[size_list];
			event_title = new String[size_list];
			event_image = new String[size_list];
			event_mp4 = new String[size_list];
			event_DateTime = new String[size_list];
			event_venue = new String[size_list];
			event_presenter = new String[size_list];
			event_HitCount = new String[size_list];
			event_flag = new String[size_list];

			if (cursor.moveToFirst()) {
				int i = 0;
				do {

					// Columns are read by fixed index and column 0 is never read. Presenter, venue
					// and date come from columns 5, 6 and 7, which is not the order in which they
					// are assigned below.
					event_id[i] = cursor.getString(1);
					event_title[i] = cursor.getString(2);
					event_image[i] = cursor.getString(3);
					event_mp4[i] = cursor.getString(4);
					event_DateTime[i] = cursor.getString(7);
					event_venue[i] = cursor.getString(6);
					event_presenter[i] = cursor.getString(5);
					event_HitCount[i] = cursor.getString(8);
					event_flag[i] = cursor.getString(9);
					i++;
				} while (cursor.moveToNext());
			}
			// The cursor is closed before the database that produced it.
			cursor.close();
			bk.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			// The row count chosen in the background decides the outcome: at least one row shows
			// the list, while zero rows keep the text visible and replace "Loading..." with the
			// empty message.
			if (size_list > 0) {
				tv_loading.setVisibility(View.INVISIBLE);
				lv.setAdapter(new ListAdapter(Bookmarks.this,
						R.id.rlt_main_bookmarks, event_title, event_image,
						event_DateTime, event_flag));

			} else {
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There are no bookmarked videos.");
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock
	 * .view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// True is returned for every menu item, including ones the switch does not handle.
		return true;
	}

	/**
	 * holds the data on rows and place them in correct places.
	 * 
	 */
	private class ListAdapter extends ArrayAdapter<String> {

		/** holds context. */
		private final Context context;
		/** holds title. */
		private final String Title[];
		/** holds image. */
		private final String Image[];
		/** holds date. */
		private final String Date[];
		/** holds flag. */
		private final String Flag[];

		/**
		 * Initialize all variable to be entered in.
		 * 
		 * @param ctx
		 *            app context
		 * @param res
		 *            resource id
		 * @param title
		 *            string array of all the titles
		 * @param image
		 *            string array of all the images
		 * @param date
		 *            string array of all the dates
		 * @param flag
		 *            string array of all the flags
		 */
		public ListAdapter(Context ctx, int res, String[] title,
				String[] image, String[] date, String[] flag) {
			// The titles array goes to the superclass, so the row count the adapter reports equals
			// the number of titles.
			super(ctx, res, title);
			context = ctx;
			Title = title;
			Image = image;
			Date = date;
			Flag = flag;
		}

		/**
		 * Views will be displayed and loaded.
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			ViewHolderItem viewHolder;

			// A row is inflated only when no recycled view is supplied. The holder is kept in the
			// view's tag, so the findViewById lookups run once per row view rather than on each
			// bind.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.list_row, parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.im = (ImageView) row.findViewById(R.id.event_img);
				viewHolder.tv = (TextView) row.findViewById(R.id.event_title);
				viewHolder.date = (TextView) row.findViewById(R.id.event_date);
				viewHolder.tv1 = (TextView) row.findViewById(R.id.textView_type);

				row.setTag(viewHolder);
			} else {
				row = convertView;
				viewHolder = (ViewHolderItem) row.getTag();
			}
			viewHolder.tv1.setVisibility(View.VISIBLE);
			// Flag "1" shows Nus, "2" Public and "3" Open, and any other value falls through to
			// Module.
			if (Flag[position].equals("2")) {

				viewHolder.tv1.setText("Public");
			} else if (Flag[position].equals("1")) {
				viewHolder.tv1.setText("Nus");

			} else if (Flag[position].equals("3")) {
				viewHolder.tv1.setText("Open");

			} else {
				viewHolder.tv1.setText("Module");

			}
			// The larger title size applies only from API level 10 (GINGERBREAD_MR1) upward.
			if (NUScastActivity.currentapiVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				viewHolder.tv.setTextSize(19);

			}

			// An empty image URL sets the frame directly. Otherwise Picasso loads the URL and uses
			// the same frame as both its placeholder and its error image.
			if (!Image[position].equals("")) {
				Picasso.with(context).load(Image[position]).fit()
						.placeholder(R.drawable.movframe)
						.error(R.drawable.movframe).into(viewHolder.im);
			} else {
				viewHolder.im.setImageResource(R.drawable.movframe);
			}
			// Length is counted on the raw string, so HTML tags count toward it. On screens under
			// 5 inches an 80-character title keeps its first 57 characters plus "...", which is 60
			// in all. Wider screens show the whole title.
			if (Title[position].length() > 60) {
				if (NUScastActivity.screeninches >= 5.0) {

					viewHolder.tv.setText(Html.fromHtml(Title[position]));
				} else {
					viewHolder.tv
							.setText(Html.fromHtml(Title[position].substring(0,
									57) + "..."));
				}
			} else {
				viewHolder.tv.setText(Html.fromHtml(Title[position]));
			}
			// A non-empty date is cut to its first 12 characters, and an empty one clears the
			// field so that a recycled row shows no stale date.
			if (!Date[position].equals("")) {
				viewHolder.date.setText(Date[position].substring(0, 12));
			} else {
				viewHolder.date.setText("");
			}

			return row;
		}

		/**
		 * These are the views that will be loaded into listview.
		 * 
		 */
		class ViewHolderItem {

			/** holds textview. */
			TextView tv;
			/** holds textview details. */
			TextView date;
			/** holds the type label. */
			TextView tv1;
			/** holds imageview. */
			ImageView im;
		}
	};

}
