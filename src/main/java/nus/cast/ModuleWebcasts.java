/*
 * Shows the signed-in user's modules, fetched as JSON from the learning-system web API, then lists
 * the MP4 webcasts of a tapped module in a dialog and opens the chosen one. PostTask fills the
 * module list and the parallel static lv_ arrays, and a tap copies that row's values into the
 * public static fields that web_data reads on a worker thread. web_data fills res_size and the
 * lv_arr_ arrays before handler3 reads them on the UI thread to build the dialog. An ad banner is
 * refreshed by a Timer made in onResume and cancelled in onPause and onDestroy.
 */
package nus.cast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import nus.cast.parsers.AdParsers;
import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.IvleAds;
import nus.cast.representations.ModuleWebcasts_Rep;
import nus.cast.representations.Modules;

public class ModuleWebcasts extends SherlockActivity {

	private static String URL;
	/**
	 * Replaced in onCreate by the stored auth token, before any request URL is built.
	 */
	private static String token = "abc";
	private ProgressDialog pd;
	protected TextView tv_loading, title;
	protected TextView adtitle;
	private ListView lv;
	private ProgressBar pb;
	private AppStatus netconn;
	private NetResponse netresponse;
	private ArrayList<Modules> module;
	private ArrayList<ModuleWebcasts_Rep> modulewebcasts;
	/**
	 * Set from the tapped module row and read by web_data and popup_dialog, so they always
	 * describe the most recent tap.
	 */
	public static String Module_COURSE_ID, Module_COURSE_ACAD_YEAR, SEMESTER_ID, Module_Course_Name;

	/**
	 * Parallel arrays filled by PostTask in list order, so one row position indexes the same
	 * module in each.
	 */
	private static String[] lv_coursename;
	private static String[] lv_courseid;
	private static String[] lv_coursecode;
	private static String[] lv_semid;
	private static String[] lv_acadyr;
	private ArrayList<IvleAds> ads;
	/**
	 * Parallel arrays of the selected module's webcasts, indexed by the position of a row in the
	 * popup dialog.
	 */
	private static String[] lv_arr_id;
	private static String[] lv_arr_name;
	private static String[] lv_arr_title;
	private static String[] lv_arr_FileDescription;
	private static String[] lv_arr_MP4;
	private Timer timer;
	private AdLoader adloader;
	/**
	 * Set when a webcast row is clicked, so that onPause knows mod_dialog exists and closes it.
	 */
	public static boolean module_web_dialog = false;
	public static Dialog mod_dialog;
	/**
	 * Webcast count from the last web_data call; 0 makes handler3 show a toast instead of the
	 * dialog.
	 */
	private static int res_size = 0;
	private ImageView ad_im;
	private RelativeLayout adr;
	/**
	 * Shared by PostTask and AdTask to mark a NullPointerException during parsing; PostTask resets
	 * it after reporting the error.
	 */
	private boolean flag_null = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated below.
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_webcasts);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));
		ab.setSubtitle(Html.fromHtml("<font color='#ffffff'>Module Webcasts</font>"));

		netconn = new AppStatus(this);
		netresponse = new NetResponse(this);
		token = netresponse.getAuthToken();

		tv_loading = (TextView) findViewById(R.id.loading_textView);
		pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		lv = (ListView) findViewById(R.id.module_webcasts_list);

		adr = (RelativeLayout) findViewById(R.id.ads_layout);
		adtitle = (TextView) findViewById(R.id.ads_title);
		ad_im = (ImageView) findViewById(R.id.ads_image);
		adloader = new AdLoader(this);

		// onItemClick listener for the list view
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

				// lv_ arrays were filled by PostTask, so a row can only be tapped once they match
				// the list shown.
				Module_COURSE_ID = lv_courseid[position];
				Module_COURSE_ACAD_YEAR = lv_acadyr[position];
				SEMESTER_ID = lv_semid[position];
				Module_Course_Name = lv_coursename[position];
				// The last argument makes the dialog cancelable, but handler3 still dismisses it
				// when the fetch ends.
				pd = ProgressDialog.show(ModuleWebcasts.this, "", "Loading...", true, true);

				// Start the thread operation
				Thread back = new Thread(new Runnable() {

					@Override
					public void run() {
						// The network call runs off the UI thread, and the empty message then
						// sends the result to handler3 on the UI thread.
						web_data();
						handler3.sendEmptyMessage(0);
					}
				});
				back.start();
			}
		});

		// Offline, only a message is shown and no module request is made.
		if (!netconn.isOnline()) {
			tv_loading.setText("No Internet Connection");
			tv_loading.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
		} else {
			URL = "https://lms.example/api/Lapi.svc/Modules?APIKey=YOUR_API_KEY&AuthToken="
					+ token + "&Duration=0&IncludeAllInfo=false&output=json";
			new PostTask().execute(URL);
		}

	}

	// fetches the webcasts of the selected module
	public void web_data() {
		// Uses the static Module_COURSE_ID set by the row click just before this thread started.
		String url_module = "https://lms.example/api/Lapi.svc/Webcasts?APIKey=YOUR_API_KEY&AuthToken="
				+ token
				+ "&CourseID="
				+ Module_COURSE_ID
				+ "&Duration=0&TitleOnly=false&MP4Only=true&output=json";

		try {
			String response = netresponse.getResponseText(url_module);

			modulewebcasts = ParserAPIs.parseModuleWebcasts(response);
			// If the parser returns null, size() throws and control goes to the catch below,
			// leaving the arrays from an earlier module in place.
			res_size = modulewebcasts.size();

			lv_arr_title = new String[res_size];
			lv_arr_FileDescription = new String[res_size];
			lv_arr_MP4 = new String[res_size];
			lv_arr_name = new String[res_size];
			lv_arr_id = new String[res_size];
			// Each array gets the same index i, so dialog row i maps to webcast i in every array.
			for (int i = 0; i < res_size; i++) {
				lv_arr_id[i] = modulewebcasts.get(i).getID();
				lv_arr_name[i] = modulewebcasts.get(i).getFileName();
				lv_arr_title[i] = modulewebcasts.get(i).getFileTitle();
				lv_arr_FileDescription[i] = modulewebcasts.get(i).getFileDescription();
				lv_arr_MP4[i] = modulewebcasts.get(i).getMP4();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			// no webcasts to offer, so the last module's are not shown under this one's title
			res_size = 0;
			// runs on a background thread, so the toast is posted to the UI thread
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ModuleWebcasts.this, "Please check your internet connection and try again!",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views and dialogs.
	 */
	private Handler handler3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Reads res_size as set by web_data, which sets it to 0 when it catches a
			// NullPointerException.
			if (res_size != 0) {
				popup_dialog();
			} else {
				Toast.makeText(ModuleWebcasts.this, "No webcasts for this module", Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}

	};

	// dialog
	public void popup_dialog() {

		// The dialog title is the module name copied at click time, and its rows are the webcast
		// titles.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Module_Course_Name);
		ListView modeList = new ListView(this);

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				lv_arr_title) {

			// Every row gets its own listener, which captures position to index the lv_arr_
			// arrays.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setBackgroundColor(Color.WHITE);
				((TextView) view.findViewById(android.R.id.text1)).setTextSize(15);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						module_web_dialog = true;
						// After the loop randomInt holds the last of ten draws from 0 to 99,
						// passed on below as the ID extra.
						int randomInt = 0;
						Random randomGenerator = new Random();// construct a new
																// random number
																// generator
						for (int idx = 1; idx <= 10; idx++) {
							randomInt = randomGenerator.nextInt(100);
						}

						if (lv_arr_MP4[position].contains("Panopto")) {

							// panopto url
							// add parameters and input the url
							String filename = lv_arr_name[position];
							// For a name such as "a?k=xyz", indexOf gives 3 and the key is "xyz";
							// with no "=", indexOf gives -1, so the whole name is used.
							int equalpos = filename.indexOf("=") + 1;
							String EVTID = filename.substring(equalpos);
							String MCID = lv_arr_id[position];

							// Matching links open in an external viewer through ACTION_VIEW rather
							// than in this app.
							String purl = "https://lms.example/v1/bank/media/panopto_embed.aspx?KEY="
									+ EVTID + "&ChannelID=" + MCID + "&Referrer=WebcastMP4";
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
							startActivity(i);
						} else {
							// Other links go to the description screen with blank presenter, venue
							// and date, and Flag "4" for this source.
							Intent i = new Intent(ModuleWebcasts.this, Public_Description.class);
							i.putExtra("ID", Integer.toString(randomInt));
							i.putExtra("Title", lv_arr_title[position]);
							i.putExtra("Image", "");
							i.putExtra("MP4", lv_arr_MP4[position]);
							i.putExtra("Presenter", "");
							i.putExtra("Venue", "");
							i.putExtra("Date", "");
							i.putExtra("HitCount", "0");
							i.putExtra("Flag", "4");
							startActivity(i);
						}
					}
				});
				return view;
			}
		};

		modeList.setAdapter(modeAdapter);
		builder.setView(modeList);
		mod_dialog = builder.create();
		mod_dialog.show();
	}

	// convert json date returned by server into a GMT date string
	public String formatDate(String jsonString) {
		// Group 2 captures the millisecond digits and drops any "+zone" suffix;
		// "/Date(1350000000000+0800)/" becomes "1350000000000".
		final String JSONDateToMilliseconds = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
		Pattern p = Pattern.compile(JSONDateToMilliseconds);
		jsonString = p.matcher(jsonString).replaceAll("$2");
		// If the input does not match, the string is unchanged and the Long constructor throws
		// NumberFormatException.
		Date date = new Date(new Long(jsonString).longValue());

		return date.toGMTString();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes the webcast dialog when leaving for playback, and clears the flag so that it is
		// not dismissed twice.
		if (module_web_dialog) {
			mod_dialog.dismiss();
			module_web_dialog = false;
		}
		// onResume makes and schedules a new timer
		timer.cancel();
	}

	// action bar options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "Refresh").setIcon(R.drawable.refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 1 is the Refresh entry added in onCreateOptionsMenu, and it repeats the module
		// request from onCreate.
		case 1:
			if (!netconn.isOnline()) {
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			} else {
				URL = "https://lms.example/api/Lapi.svc/Modules?APIKey=YOUR_API_KEY&AuthToken="
						+ token + "&Duration=0&IncludeAllInfo=false&output=json";
				new PostTask().execute(URL);
			}
			break;
		// The action bar home button, enabled in onCreate, closes this screen.
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	public void toCallAsynchronous() {
		// Made on the thread that calls this method, the UI thread from onResume, so posted
		// runnables can start AsyncTasks there.
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (netconn.isOnline()) {
							try {
								String url = "https://lms.example/api/Lapi.svc/Advertisement?APIKey=YOUR_API_KEY&AdType=1&output=json";

								new AdTask().execute(url);
							} catch (Exception e) {

							}
						}
					}
				});
			}
		};
		// Runs at once, then every 50000 ms (50 s), until onPause or onDestroy cancels the timer.
		timer.schedule(doAsynchronousTask, 0, 50000);
	}

	public void onResume() {
		super.onResume();

		// A new Timer is needed each time, since onPause cancels the previous one and a cancelled
		// Timer cannot be rescheduled.
		timer = new Timer();

		if (netconn.isOnline()) {
			toCallAsynchronous();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	// pull ads from the server
	private class AdTask extends AsyncTask<String, Integer, String> {

		/**
		 * The ad image stays hidden until a fetch succeeds.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			ad_im.setVisibility(View.INVISIBLE);

		}

		// Do the long-running work in here
		protected String doInBackground(String... params) {
			String url = params[0];
			try {
				String response = netresponse.getResponseText(url);

				// ads stays as it was if parsing throws before assignment.
				ads = AdParsers.parseAds(response);
			} catch (NullPointerException e) {
				flag_null = true;
				e.printStackTrace();
			}
			return null;
		}

		// This is called when doInBackground() is finished
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the banner keeps its earlier text and the image stays hidden.
			if (!flag_null) {
				ad_im.setVisibility(View.VISIBLE);
				adloader.DisplayAds(adtitle, ads);
				adr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adloader.DisplayDialog(ads);
					}
				});
			}
		}
	}

	// background thread to pull list of modules
	private class PostTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the old list so that only the loading text and spinner show during a refresh.
			lv.setAdapter(null);
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);
		}

		// Do the long-running work in here
		protected String doInBackground(String... params) {
			String url = params[0];
			try {
				String response = netresponse.getResponseText(url);

				module = ParserAPIs.parseIvleModules(response);

			} catch (NullPointerException e) {
				flag_null = true;
				e.printStackTrace();
			}
			return null;
		}

		// This is called when doInBackground() is finished
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null module list, as when parsing failed, counts as zero modules.
			int size = module == null ? 0 : module.size();
			pb.setVisibility(View.INVISIBLE);

			if (!flag_null) {
				if (size > 0) {
					tv_loading.setVisibility(View.INVISIBLE);

					// The adapter and the lv_ arrays are built from the same module list in the
					// same order, so click positions line up.
					lv.setAdapter(new ListAdapter(ModuleWebcasts.this, R.id.rlt_main1, module));

					lv_courseid = new String[size];
					lv_coursename = new String[size];
					lv_coursecode = new String[size];
					lv_semid = new String[size];
					lv_acadyr = new String[size];
					for (int i = 0; i < size; i++) {
						lv_courseid[i] = module.get(i).getCourseId();
						lv_coursename[i] = module.get(i).getCourseName();
						lv_semid[i] = module.get(i).getCourseSemester();
						lv_coursecode[i] = module.get(i).getCourseCode();
						lv_acadyr[i] = module.get(i).getCourseAcadYear();
					}

				} else {
					tv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText("There are no modules.");
				}
			}

			else {
				// Shown when parsing threw; flag_null is cleared so that the next refresh can
				// succeed.
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null = false;
			}
		}
	}

	// setting the adapter for the list view
	private class ListAdapter extends ArrayAdapter<Modules> {

		private ArrayList<Modules> mList;
		private Context mContext;

		public ListAdapter(Context context, int textViewResourceId, ArrayList<Modules> list) {
			super(context, textViewResourceId, list);
			mList = list;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row layout is inflated on every call, and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_module_layout, null);

			try {
				// Any exception while binding a row shows a toast and returns the unfilled layout.
				Modules listItem = mList.get(position);
				if (listItem != null) {
					TextView module_course_code = (TextView) view.findViewById(R.id.module_course_no);

					TextView module_course_name = (TextView) view.findViewById(R.id.module_course_name2);

					module_course_code.setText(listItem.getCourseCode());

					module_course_name.setText(listItem.getCourseName());

				}
			} catch (Exception e) {
				Toast.makeText(ModuleWebcasts.this, "No webcasts for this module", Toast.LENGTH_SHORT).show();
			}

			return view;
		}
	}
}
