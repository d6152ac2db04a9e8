/*
 * Shows a scrollable list of video events fetched from a web API, with a sliding side menu and a
 * rotating advertisement strip. onCreate reads the static url_default to pick one of three listing
 * modes (0, 3 or 4), builds that mode's list, department and year URLs, and runs PostTask, which
 * loads the events and the department and year filter lists. Refresh, filter picks and "return"
 * then run PostTask1 or PostTask again, and both tasks write events, size_ann, lv_img_arr and
 * flag_null in the background. Each task's onPostExecute then calls fill_arrays to bind the list
 * and copy fields into the parallel Event_ arrays that the item click handler reads. onResume
 * starts a Timer that polls the advertisement endpoint every 50 seconds through AdTask, and
 * onPause cancels it.
 */
package nus.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import nus.cast.parsers.AdParsers;
import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.Department;
import nus.cast.representations.IvleAds;
import nus.cast.representations.NUSEvent;
import nus.cast.representations.Year;

public class NUS extends SlidingFragmentActivity
{

	/**
	 * Default list URL for the current mode; the return1 menu item reloads it and restores
	 * current_url to it.
	 */
	private static String URL;
	/**
	 * Department and year filter-list URLs for the mode, passed to PostTask as its second and
	 * third parameters.
	 */
	private static String DEPT_URL;
	private static String YR_URL;
	private ListView lv;
	/**
	 * Image URLs in the same order as events, built in the background tasks and read by
	 * ListAdapter by row position.
	 */
	private String[] lv_img_arr;
	/**
	 * Last list URL loaded, including any department or year filter, so a refresh reloads the same
	 * selection.
	 */
	private static String current_url;
	// "abc" marks a missing auth token
	private static String token="abc";
	/**
	 * Resource flags chosen by device configuration; they select which sliding menu offset
	 * dimensions are used in onCreate and onConfigurationChanged.
	 */
	private static boolean tab,tab7;
	/**
	 * Recreated on every onResume, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer;
	private static ArrayList<NUSEvent> events;
	/**
	 * Event count from the latest parse; it sizes the Event_ arrays, and a value of 0 makes
	 * onPostExecute show the "no events" message instead of binding the list.
	 */
	private int size_ann=0;
	private static ArrayList<Department> vid_dept;
	private static ArrayList<Year> vid_year;

	private static String YR;
	/*Event*/	
	private static String[] Event_id;
	/**
	 * The Event_ arrays are parallel: index i holds field values of events.get(i), which is also
	 * list position i.
	 */
	private static String[] Event_title;
	private static String[] Event_image;
	private static String[] Event_mp4;
	private static String[] Event_DateTime;
	private static String[] Event_Presenter;
	private static String[] Event_Venue;
	private static String[] Event_HitCount;
	private RelativeLayout adr;
	private TextView adtitle;
	private ImageView ad_im;
	/**
	 * Set by any background task, including AdTask, when it catches a NullPointerException. It is
	 * read and reset to false only in a list task's onPostExecute, so a value set by AdTask stays
	 * until the next list load consumes it.
	 */
	private static boolean flag_null=false;
	private AppStatus netconn;
	private NetResponse netresponse;
	private ArrayList<IvleAds> ads;

	/*Department*/
	private String[] lv_arr_dept;

	/*Year*/
	private String[] lv_arr_year;

	/**
	 * Selects the listing mode: 0 loads member events with the auth token, 3 loads public events
	 * for a year, and 4 loads top public events. Any other value loads nothing and adds no menu
	 * items.
	 */
	public static int url_default=0;

	private static SlidingMenu sm;
	private AdLoader adloader;
	private TextView tv_loading;
	private ProgressBar pb;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is applied before the content view is inflated so the layout picks it up.
		setTheme(R.style.Theme_NusSlideBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nusevents);
		lv=(ListView)findViewById(R.id.nusevents_list);
		adr=(RelativeLayout) findViewById(R.id.ads_layout);
		adtitle=(TextView)findViewById(R.id.ads_title);
		ad_im=(ImageView)findViewById(R.id.ads_image);
		adloader=new AdLoader(this);

		tv_loading=(TextView) findViewById(R.id.loading_textView);
		pb=(ProgressBar)findViewById(R.id.loading_progressBar);
		netconn=new AppStatus(this);
		netresponse=new NetResponse(NUS.this);
		// The token is later compared with the missing-token marker before every token-gated
		// fetch.
		token=netresponse.getAuthToken();

		// The side menu's content is a SlidingListFragment placed into the frame layout behind the
		// main view.
		setBehindContentView(R.layout.frame);
		FragmentTransaction t=this.getSupportFragmentManager().beginTransaction();
		t.add(R.id.frame, new SlidingListFragment());
		t.commit();
		tab=this.getResources().getBoolean(R.bool.isTablet);
		tab7=this.getResources().getBoolean(R.bool.is7Tablet);
		setSlidingActionBarEnabled(true);

		// Phones and tablets share the same shadow and scroll settings; only the behind offset
		// differs, chosen by device flag and current orientation.
		if(!tab && !tab7)
		{
			sm=this.getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.5f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
			else
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
		}
		else
		{
			sm=this.getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.5f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			if(tab)
			{
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
				else
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
			}
			else
			{
				//tab7
				if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
				else
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
			}

		}

		ActionBar bar=this.getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));
		// The token check gates every mode, including 3 and 4, whose URLs do not carry the token.
		if(netconn.isOnline() && !token.equals("abc"))
		{
			switch(url_default)
			{
			case 0 : 
			{
				URL="https://api.campus.example/api/Lapi.svc/NUScastEvents_TopEvents?APIKey=YOUR_API_KEY&AuthToken="+token+"&TitleOnly=false&type=2&MP4Only=true&output=json";
				DEPT_URL="https://api.campus.example/api/Lapi.svc/NUScastEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
				YR_URL="https://api.campus.example/api/Lapi.svc/NUScastEvents_Year?APIKey=YOUR_API_KEY&output=JSON";
				current_url=URL;
				bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>NUS Events</font>"));
				new PostTask().execute(URL,DEPT_URL,YR_URL);
				break;
			}
			case 3 : 
			{
				// Mode 3 starts with the device's current calendar year; if that year has no
				// events, PostTask swaps in a fixed year.
				Calendar c=Calendar.getInstance();
				int year=c.get(Calendar.YEAR);
				YR=Integer.toString(year);
				bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>Public Events</font>"));
				DEPT_URL="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
				YR_URL="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Year?APIKey=YOUR_API_KEY&output=JSON";
				URL="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+YR+"&TitleOnly=false&MP4Only=true&output=JSON";
				current_url=URL;
				new PostTask().execute(URL,DEPT_URL,YR_URL);
				break;
			}
			case 4 : 
			{
				URL="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_TopEvents?APIKey=YOUR_API_KEY&type=1&TitleOnly=false&MP4Only=true&output=json";
				bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>Top Public Events</font>"));
				current_url=URL;
				// Top events have no department or year filters, so empty strings fill the second
				// and third parameters; PostTask reads them only in modes 0 and 3.
				new PostTask().execute(URL,"","");
				break;
			}
			}




		}
		else
		{
			// Offline or without a token, no fetch runs, so the list, the Event_ arrays and the
			// filter arrays stay unset.
			tv_loading.setText("No Internet Connection");
			tv_loading.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
		}

		lv.setOnItemClickListener(new OnItemClickListener() 
		{
			// Builds the detail screen's extras from the parallel arrays at the tapped position;
			// those arrays are filled only by fill_arrays, so their order matches the adapter's
			// rows.
			public void onItemClick(AdapterView<?> a, View v, int position,long id) 
			{
				Intent i=new Intent(NUS.this,Public_Description.class);
				i.putExtra("ID", Event_id[position]);
				i.putExtra("Title", Event_title[position]);
				i.putExtra("Image", Event_image[position]);
				i.putExtra("MP4", Event_mp4[position]);
				i.putExtra("Presenter", Event_Presenter[position]);
				i.putExtra("Venue", Event_Venue[position]);
				// Assumes a start date laid out like yyyy-MM-ddTHH:mm. Characters 0–9 are the date
				// part passed to get_date, and characters 11–15 are the hour and minute appended
				// after a space.
				i.putExtra("Date", ParserAPIs.get_date(Event_DateTime[position].substring(0,10))+" "+Event_DateTime[position].substring(11,16) );
				i.putExtra("HitCount", Event_HitCount[position]);
				// The Image extra put above is overwritten here with a full URL. Mode 0 uses the
				// member-events picture folder and Flag "1"; every other mode uses the
				// public-events folder and Flag "2".
				if(url_default==0)
				{
					i.putExtra("Image", "http://media.campus.example/NUSEvents/NUSEventPics/"+Event_image[position]);
					i.putExtra("Flag", "1");
				}
				else
				{
					i.putExtra("Image", "http://media.campus.example/PublicEvents/PublicEventPics/"+Event_image[position]);
					i.putExtra("Flag", "2");
				}
				startActivity(i);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Reapplies the sliding menu offset for the new orientation, using the same dimension
		// resources that onCreate chose for this device type.
		super.onConfigurationChanged(newConfig);
		if(!tab && !tab7)
		{
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				sm=this.getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
				sm.setBehindScrollScale(0.5f);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				sm=this.getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
				sm.setBehindScrollScale(0.5f);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		}
		else
		{
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				sm=this.getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindScrollScale(0.5f);
				if(tab)
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
				else
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				sm=this.getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindScrollScale(0.5f);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				if(tab)
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
				else
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
			}
		}

	}



	/**
	 * Runs on the UI thread from onPostExecute. It reallocates every Event_ array at size_ann,
	 * binds a new adapter over the current events list, and copies each event's fields into the
	 * arrays by index.
	 */
	public void fill_arrays(int display_url)
	{

		Event_id= new String[size_ann];
		Event_title= new String[size_ann];	
		Event_DateTime= new String[size_ann];
		Event_HitCount= new String[size_ann];
		Event_image= new String[size_ann];
		Event_mp4= new String[size_ann];
		Event_Presenter= new String[size_ann];
		Event_Venue= new String[size_ann];

		// The adapter keeps the events list itself, so a later events.clear() in onPreExecute
		// empties the adapter's data too; that is why the adapter is detached first.
		lv.setAdapter(new ListAdapter(this,R.id.rlt_main_main,events));

		for(int i=0;i<size_ann;i++)
		{
			Event_id[i]=events.get(i).getID();
			Event_title[i]=events.get(i).getFileTitle();
			Event_image[i]=events.get(i).getImage();
			Event_mp4[i]=events.get(i).getMP4();
			Event_DateTime[i]=events.get(i).getStartDate();
			Event_Venue[i]=events.get(i).getVenue();
			Event_Presenter[i]=events.get(i).getPresenter();
			Event_HitCount[i]=events.get(i).getHitCount();	
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Modes 0 and 3 inflate menu1, which supplies the refresh1, department, year and return1
		// items handled below. Mode 4 gets only a refresh item with id 111.
		if(url_default==0 || url_default==3)
		{
			MenuInflater inflater = this.getSupportMenuInflater();
			inflater.inflate(R.menu.menu1, menu);
		}
		else 
			if(url_default==4)
			{
				menu.add(Menu.NONE,111,Menu.NONE,"Refresh").setIcon(R.drawable.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		// Item 111 and refresh1 do the same thing: they reload current_url through PostTask1, so
		// any department or year filter stays applied.
		case 111 : 
		{
			if(netconn.isOnline())
			{
				new PostTask1().execute(current_url);
			}
			else
			{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case android.R.id.home:
		{
			toggle();
			break;
		}
		case R.id.refresh1 : {

			if(netconn.isOnline())
			{
				new PostTask1().execute(current_url);
			}
			else
			{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case R.id.department:
		{
			search_dept();
			break;
		}
		case R.id.year:
		{
			search_yr();
			break;
		}
		// Drops any filter by resetting current_url to the mode default. PostTask is used instead
		// of PostTask1 because it also reloads the department and year lists.
		case R.id.return1:
		{
			if(netconn.isOnline())
			{
				current_url=URL;
				if(url_default==0 || url_default==3)
					new PostTask().execute(URL,DEPT_URL,YR_URL);
				else 
					new PostTask().execute(URL,"","");
			}
			else
			{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
			break;
		}

		} 

		return true;
	}



	/**
	 * Opens a picker over lv_arr_dept, which PostTask fills. The chosen title becomes the
	 * Department parameter of a Files query with an empty Year, and only mode 0 adds the auth
	 * token.
	 */
	public void search_dept()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a Department");


		builder.setItems(lv_arr_dept, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				if(netconn.isOnline() && !token.equals("abc"))
				{
					if(url_default==0)
					{
						String url=null;
						try 
						{
							// The department title is URL-encoded because titles can contain
							// spaces or symbols that would break the query string; year values
							// below are inserted without encoding.
							url = "https://api.campus.example/api/Lapi.svc/NUScastEvents_Files?APIKey=YOUR_API_KEY&AuthToken="+token+"&Department="+URLEncoder.encode(lv_arr_dept[item],"utf-8")+"&Year=&TitleOnly=false&MP4Only=true&output=JSON";
							current_url=url;
							new PostTask1().execute(url);
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
							// No task runs on this path, so flag_null stays set until the next
							// list task's onPostExecute reports it as a connection error.
							flag_null=true;
						}
					}
					else
					{
						String url=null;
						try 
						{
							url = "https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department="+URLEncoder.encode(lv_arr_dept[item],"utf-8")+"&Year=&TitleOnly=false&MP4Only=true&output=JSON";
							current_url=url;
							new PostTask1().execute(url);
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
							flag_null=true;
						}
					}
				}
				else
				{
					tv_loading.setText("No Internet Connection");
					tv_loading.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
				}
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Same flow as search_dept, but filtering by the chosen entry of lv_arr_year with an empty
	 * Department.
	 */
	public void search_yr()
	{

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("Pick a Year");


		builder1.setItems(lv_arr_year, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				if(netconn.isOnline() && !token.equals("abc"))
				{
					if(url_default==0)
					{
						String url="https://api.campus.example/api/Lapi.svc/NUScastEvents_Files?APIKey=YOUR_API_KEY&AuthToken="+token+"&Department=&Year="+lv_arr_year[item]+"&TitleOnly=false&&MP4Only=true&output=JSON";
						current_url=url;
						new PostTask1().execute(url);
					}
					else
					{
						String url="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+lv_arr_year[item]+"&TitleOnly=false&MP4Only=true&output=JSON";
						current_url=url;
						new PostTask1().execute(url);
					}
				}
				else
				{
					tv_loading.setText("No Internet Connection");
					tv_loading.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
				}
			}

		});

		AlertDialog alert = builder1.create();
		alert.show();
	}


	/**
	 * Reloads only the event list from a single URL; it leaves the department and year arrays as
	 * they were.
	 */
	private class PostTask1 extends AsyncTask<String, String, String> 
	{

		protected void onPreExecute() 
		{
			// The adapter is detached before the shared events list is cleared, so the ListView
			// never shows the cleared list or stale rows while loading.
			lv.setAdapter(null);
			if(events!=null)
				events.clear();
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{

			String url = params[0];
			// Runs off the UI thread. Any NullPointerException from the response, the parser or
			// the image loop is caught per mode and recorded in flag_null rather than thrown.
			String response=netresponse.getResponseText(url);
			if(url_default==0)
			{
				try
				{
					events=ParserAPIs.parseNUSEvents(response);
					size_ann=events.size();
					lv_img_arr=new String[size_ann];
					// Each image URL is the event's image name appended to the picture folder for
					// the mode; modes 3 and 4 share the public folder.
					for(int i=0;i<size_ann;i++)
						lv_img_arr[i]="http://media.campus.example/NUSEvents/NUSEventPics/"+events.get(i).getImage();

				}
				catch(NullPointerException e)
				{
					flag_null=true;
				}
			}
			else
				if(url_default==3)
				{
					try
					{

						events=ParserAPIs.parseEvents(response);
						size_ann=events.size();
						lv_img_arr=new String[size_ann];
						for(int i=0;i<size_ann;i++)
							lv_img_arr[i]="http://media.campus.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();

					}
					catch(NullPointerException e)
					{
						flag_null=true;
					}
				}
				else
					if(url_default==4)
					{
						try
						{
							events=ParserAPIs.parseTop25Events(response);
							size_ann=events.size();
							lv_img_arr=new String[size_ann];
							for(int i=0;i<size_ann;i++)
							{
								lv_img_arr[i]="http://media.campus.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
							}
						}
						catch(NullPointerException e)
						{
							flag_null=true;
						}
					}
			// The result is unused; the outcome reaches onPostExecute through the shared fields
			// instead.
			return null;
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			// There are three outcomes: an error shows "Connection Error" and resets the flag,
			// zero events shows the empty-category message, and anything else binds the list.
			if(flag_null)
			{
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null=false;
			}
			else
				if(size_ann==0)
				{
					tv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText("There are no events in this category.");
				}
				else
				{
					tv_loading.setVisibility(View.INVISIBLE);
					fill_arrays(url_default);
				}
		}

	}


	/**
	 * Initial load for a mode. Its parameters are the list URL, the department URL and the year
	 * URL, and modes 0 and 3 fetch all three.
	 */
	private class PostTask extends AsyncTask<String, String, String> 
	{

		protected void onPreExecute() 
		{
			lv.setAdapter(null);
			if(events!=null)
				events.clear();
			tv_loading.setText("Loading...");
			pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{

			String url = params[0];
			String dep = params[1];
			String yr = params[2];
			try
			{
				String response=netresponse.getResponseText(url);
				if(url_default==0)
				{
					events=ParserAPIs.parseNUSEvents(response);
					size_ann=events.size();
					lv_img_arr=new String[size_ann];
					String response_dept=netresponse.getResponseText(dep);
					String response_yr=netresponse.getResponseText(yr);
					vid_dept=ParserAPIs.parseDepartment(response_dept);
					vid_year=ParserAPIs.parseYear(response_yr);
					lv_arr_dept=new String[vid_dept.size()];
					lv_arr_year=new String[vid_year.size()];
					for(int i=0;i<vid_dept.size();i++)
					{
						lv_arr_dept[i]=vid_dept.get(i).getTitle();
					}
					for(int i=0;i<vid_year.size();i++)
					{
						lv_arr_year[i]=vid_year.get(i).getTitle();
					}
					for(int i=0;i<size_ann;i++)
						lv_img_arr[i]="http://media.campus.example/NUSEvents/NUSEventPics/"+events.get(i).getImage();

				}
				else
					if(url_default==3 )
					{
						events=ParserAPIs.parseEvents(response);
						size_ann=events.size();
						// no events this year: fall back to a fixed year
						if(size_ann==0)
						{
							URL="https://api.campus.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year=2012&TitleOnly=false&MP4Only=true&output=JSON";
							// current_url follows the fallback so that a refresh reloads the fixed
							// year rather than the empty current year.
							current_url=URL;
							String resp=netresponse.getResponseText(URL);
							events=ParserAPIs.parseEvents(resp);
							size_ann=events.size();
						}
						// Sized after any fallback so it matches the final events list.
						lv_img_arr=new String[size_ann];
						String response_dept=netresponse.getResponseText(dep);
						String response_yr=netresponse.getResponseText(yr);
						vid_dept=ParserAPIs.parseDepartment(response_dept);
						vid_year=ParserAPIs.parseYear(response_yr);
						lv_arr_dept=new String[vid_dept.size()];
						lv_arr_year=new String[vid_year.size()];
						// Filter titles are copied in the order the parser returns them; the
						// picker dialogs show them in that order.
						for(int i=0;i<vid_dept.size();i++)
						{
							lv_arr_dept[i]=vid_dept.get(i).getTitle();
						}
						for(int i=0;i<vid_year.size();i++)
						{
							lv_arr_year[i]=vid_year.get(i).getTitle();
						}
						for(int i=0;i<size_ann;i++)
							lv_img_arr[i]="http://media.campus.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
					}
					else
						if(url_default==4)
						{
							events=ParserAPIs.parseTop25Events(response);
							size_ann=events.size();
							lv_img_arr=new String[size_ann];
							for(int i=0;i<size_ann;i++)
							{
								lv_img_arr[i]="http://media.campus.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
							}
						}
			}
			catch(NullPointerException e)
			{
				// One catch covers the whole block, so a failure in the department or year step
				// also marks the load as an error, and onPostExecute skips fill_arrays even if
				// events parsed successfully.
				flag_null=true;
			}
			return null;
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			if(flag_null)
			{
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null=false;
			}
			else 
				if(size_ann==0)
				{
					tv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText("There are no events in this category.");
				}
				else
				{
					tv_loading.setVisibility(View.INVISIBLE);
					fill_arrays(url_default);
				}
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the advertisement polling that onResume scheduled.
		timer.cancel();
	}

	/**
	 * TimerTask.run executes on the Timer's own thread, so each tick posts to a Handler created on
	 * the calling UI thread and starts AdTask there. The first run is immediate, then it repeats
	 * every 50000 ms, which is 50 seconds.
	 */
	public void toCallAsynchronous() 
	{
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() 
		{       
			@Override
			public void run() 
			{
				handler.post(new Runnable() 
				{
					public void run() 
					{       
						// Connectivity is checked on every tick, so a lost connection just skips
						// that tick's ad fetch.
						if(netconn.isOnline())
						{
							try 
							{
								String url = "https://api.campus.example/api/Lapi.svc/Advertisement?APIKey=YOUR_API_KEY&AdType=1&output=json";
								new AdTask().execute(url);
							} catch (Exception e) { }
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 50000);
	}


	@Override
	public void onResume() 
	{
		super.onResume();		
		timer=new Timer();
		// Polling starts only if the device is online at resume; coming online later does not
		// start it until the next resume.
		if(netconn.isOnline())
		{
			toCallAsynchronous();
		}
	}


	@Override
	public void onPause() 
	{
		super.onPause();
		try
		{
			// Cancels the timer and closes any open ad dialog; a NullPointerException from either
			// call is ignored.
			timer.cancel();
			adloader.AdCloseDialog();
		}
		catch(NullPointerException e){}
	}


	/**
	 * Fetches and parses the advertisement list into ads. On success it shows the image, lets
	 * AdLoader render the title, and makes the ad strip open AdLoader's dialog over the same list.
	 */
	private class AdTask extends AsyncTask<String, Integer, String> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The ad image stays hidden until a fetch succeeds.
			ad_im.setVisibility(View.INVISIBLE);
		}
		@Override
		protected String doInBackground(String... params) 
		{
			String url=params[0];
			try
			{
				String response=netresponse.getResponseText(url);	
				ads=AdParsers.parseAds(response);	
			}
			catch(NullPointerException e)
			{
				flag_null=true;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if(!flag_null)
			{
				ad_im.setVisibility(View.VISIBLE);
				adloader.DisplayAds(adtitle, ads);
				adr.setOnClickListener(new OnClickListener() 
				{

					public void onClick(View v) 
					{
						adloader.DisplayDialog(ads);
					}
				});
			}
		}

	}

	/**
	 * Renders each event row using the view holder pattern. The row image comes from lv_img_arr at
	 * the same position, so that array must stay in step with the events list.
	 */
	private class ListAdapter extends ArrayAdapter<NUSEvent> 
	{
		private ArrayList<NUSEvent> mevents;

		private Context mContext;

		class ViewHolderItem 
		{
			ImageView im;
			TextView tv;
			TextView date;
		}

		public ListAdapter(Context mContext, int textViewResourceId,ArrayList<NUSEvent> events)
		{
			super(mContext, textViewResourceId, events);
			mevents=events;
			this.mContext=mContext;
		}
		@Override
		public View getView(int position, View convertView,ViewGroup parent) 
		{
			/**Reuse old ViewHolders if present Positive performance impact*/
			ViewHolderItem viewHolder;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in the tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) 
			{
				// inflate the list row layout
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_row,parent, false);
				viewHolder=new ViewHolderItem();
				viewHolder.im=(ImageView) convertView.findViewById(R.id.event_img);
				viewHolder.tv=(TextView) convertView.findViewById(R.id.event_title);
				viewHolder.date=(TextView) convertView.findViewById(R.id.event_date);
				convertView.setTag(viewHolder);

			} 
			else 
			{
				viewHolder=(ViewHolderItem) convertView.getTag();
			}

			NUSEvent listItem = mevents.get(position);

			if (listItem!= null)
			{
				// Picasso scales the image to the view and shows the same movframe drawable while
				// loading and on failure.
				Picasso.with(mContext).load(lv_img_arr[position]).fit().placeholder(R.drawable.movframe).error(R.drawable.movframe).into(viewHolder.im);
				// The larger title size applies only at or above API level GINGERBREAD_MR1, read
				// from NUScastActivity.currentapiVersion.
				if(NUScastActivity.currentapiVersion>=Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					viewHolder.tv.setTextSize(19f);
				}
				// Titles over 60 characters are shown whole on screens of 5 inches or more;
				// otherwise they are cut to 57 characters plus "...". For example, a 75-character
				// title shows as 60 characters.
				if(listItem.getFileTitle().length()>60)
				{
					if(NUScastActivity.screeninches>=5)
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle()));
					else
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,57)+ "..."));
				}
				else
					viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle()));
				// The row shows only the formatted date part, the first 10 characters; the time
				// appears only in the detail extras.
				viewHolder.date.setText(ParserAPIs.get_date(listItem.getStartDate().substring(0,10)));
			}
			return convertView;
		}  
	}

}
