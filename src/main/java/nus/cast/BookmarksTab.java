package nus.cast;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

/**
 * Retrieves back all of the information of the user's bookmarked videos and
 * displays it through the gridview.
 */
public class BookmarksTab extends SherlockActivity {
	/** holds the activity context. */
	private Context context = this;
	/** grid view. */
	private GridView grid;
	/** textview of the loading field. */
	private TextView tv_loading;
	/** progressbar used for refreshing. */
	private ProgressBar pb;
	/** number of bookmarked videos. */
	private static int size_list = 0;
	/** checks whether the device is a tablet. */
	private static boolean tab;
	/** checks whether the device is a 7inch tablet. */
	private static boolean tab7;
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
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_nus);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(Html
				.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));
		ab.setSubtitle(Html.fromHtml("<font color='#ffffff'>History</font>"));
		grid = (GridView) findViewById(R.id.pubevents_list);
		tv_loading = (TextView) findViewById(R.id.loading_textView);
		pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		// Both flags come from resource booleans, so their values depend on the device
		// configuration chosen by the resource system.
		tab = getResources().getBoolean(R.bool.isTablet);
		tab7 = getResources().getBoolean(R.bool.is7Tablet);
		// Returning false leaves the long press unconsumed.
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemClickListener#onItemClick(android
			 * .widget.AdapterView, android.view.View, int, long)
			 */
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
		new PostTask().execute("");

	}

	/**
	 * retrieves the bookmarked videos information from the database.
	 */
	private class PostTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			grid.setAdapter(null);
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			bk = new Bookmarks_Db(BookmarksTab.this);
			bk.openToRead();
			Cursor cursor = bk.queueAll();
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
			cursor.close();
			bk.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			if (size_list > 0) {
				tv_loading.setVisibility(View.INVISIBLE);
				grid.setAdapter(new ListAdapter(BookmarksTab.this,
						R.id.rlt_main_bookmarks, event_title, event_image,
						event_DateTime, event_flag));

			} else {
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There are no bookmarked videos.");
			}

		}
	}

	/**
	 * get the current orientation of the screen.
	 * 
	 * @return the orientation as a Configuration orientation constant
	 */
	public int getScreenOrientation() {
		// Equal width and height count as square. Otherwise the smaller side decides between
		// portrait and landscape.
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * On configuration changed, reloads the layout and the grid on 7inch
	 * tablets.
	 * 
	 * @param newConfig
	 *            info about the config.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only when the activity handles configuration changes itself rather than being
		// recreated. On 7-inch tablets the layout is swapped, and every view field is looked up
		// again so none point at views that are no longer shown.
		super.onConfigurationChanged(newConfig);
		if (tab7) {
			setContentView(R.layout.tab_publickevents);
			grid = (GridView) findViewById(R.id.pubevents_list);
			tv_loading = (TextView) findViewById(R.id.loading_textView);
			pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		}
		// Only 7-inch tablets rebind, in either landscape or portrait. Other devices keep their
		// grid and adapter.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (tab7) {

				new PostTask2().execute("");
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (tab7) {
				new PostTask2().execute("");
			}
		}
		// The listener is attached again because grid may now refer to a newly inflated grid.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemClickListener#onItemClick(android
			 * .widget.AdapterView, android.view.View, int, long)
			 */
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
	}

	/**
	 * In case if it is a 7inch tablet and change in orientation has occured,
	 * the list in a gridviews will be adjusted accordingly.
	 * 
	 */
	private class PostTask2 extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

			grid.setAdapter(null);
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);

		}

		/**
		 * Nothing is done in the background. The task only shows the loading state and then
		 * rebinds the arrays already loaded by PostTask, without querying the database again.
		 */
		@Override
		protected String doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pb.setVisibility(View.INVISIBLE);

			// Unlike PostTask, there is no size check here. With zero bookmarks, the loading text
			// is hidden and the grid is left empty.
			tv_loading.setVisibility(View.INVISIBLE);

			grid.setAdapter(new ListAdapter(BookmarksTab.this,
					R.id.rlt_main_bookmarks, event_title, event_image,
					event_DateTime, event_flag));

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
		return true;
	}

	/**
	 * holds the data on rows and place them in correct places.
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

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.tab_grid_row, parent, false);
				viewHolder = new ViewHolderItem();

				viewHolder.im = (ImageView) row.findViewById(R.id.event_img);
				viewHolder.tv = (TextView) row.findViewById(R.id.event_title);
				viewHolder.date = (TextView) row.findViewById(R.id.event_date);
				row.setTag(viewHolder);
			} else {
				row = convertView;
				viewHolder = (ViewHolderItem) row.getTag();
			}

			if (NUScastActivity.currentapiVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				viewHolder.tv.setTextSize(19);

			}
			// Lengths are measured on the rendered text, but cuts are made on the raw string. On a
			// tablet or a phone, a rendered title over 60 characters keeps 57 raw characters, and
			// one of 31 to 60 keeps 27. On a 7-inch tablet it keeps 25. Appending "..." converts
			// the Spanned to a String, which drops its styling.
			if (Html.fromHtml(Title[position]).length() > 30) {
				if (tab) {
					if (Html.fromHtml(Title[position]).length() > 60) {
						viewHolder.tv
								.setText(Html.fromHtml(Title[position]
										.substring(0, 57))
										+ "...");
					} else {
						viewHolder.tv
								.setText(Html.fromHtml(Title[position]
										.substring(0, 27))
										+ "...");
					}
				} else if (tab7) {
					viewHolder.tv
							.setText(Html.fromHtml(Title[position].substring(0,
									25)) + "...");
				} else if (Html.fromHtml(Title[position]).length() > 60) {
					viewHolder.tv
							.setText(Html.fromHtml(Title[position]
									.substring(0, 57)) + "...");
				} else {
					viewHolder.tv
							.setText(Html.fromHtml(Title[position]
									.substring(0, 27)) + "...");
				}
			} else {

				viewHolder.tv.setText(Html.fromHtml(Title[position]));
			}
			// The type label goes on a second line under the first 12 characters of the date, or
			// stands alone when the date is empty. The flag mapping is the same as in the list
			// view.
			if (Flag[position].equals("2")) {

				if (!Date[position].equals("")) {
					viewHolder.date.setText(Date[position].substring(0, 12)
							+ "\nPublic");
				} else {
					viewHolder.date.setText("Public");
				}
			} else if (Flag[position].equals("1")) {

				if (!Date[position].equals("")) {
					viewHolder.date.setText(Date[position].substring(0, 12)
							+ "\nNus");
				} else {
					viewHolder.date.setText("Nus");
				}
			} else if (Flag[position].equals("3")) {

				if (!Date[position].equals("")) {
					viewHolder.date.setText(Date[position].substring(0, 12)
							+ "\nOpen");
				} else {
					viewHolder.date.setText("Open");
				}
			} else {
				if (!Date[position].equals("")) {
					viewHolder.date.setText(Date[position].substring(0, 12)
							+ "\nModule");
				} else {
					viewHolder.date.setText("Module");
				}
			}
			// Loading uses tabframe as its placeholder and error image, but an empty URL shows
			// movframe.
			if (!Image[position].equals("")) {
				Picasso.with(context).load(Image[position]).fit()
						.placeholder(R.drawable.tabframe)
						.error(R.drawable.tabframe).into(viewHolder.im);

			} else {

				viewHolder.im.setImageResource(R.drawable.movframe);

			}

			return row;
		}

		/**
		 * These are the views that will be loaded into the gridview.
		 */
		class ViewHolderItem {

			/** holds textview. */
			TextView tv;
			/** holds textview details. */
			TextView date;
			/** holds imageview. */
			ImageView im;
		}
	};

}
