/*
 * Shows a grid of public event videos loaded from a web API, with a sliding side menu whose width
 * offset depends on device class and orientation. onCreate sets up the menu and, when online,
 * starts PostTask with URLs chosen by Guest.guest_default: mode 0 loads events plus department and
 * year lists for the filter dialogs, and mode 1 loads a top-events list. PostTask and PostTask1
 * fill the static events list, lv_img_arr and the parallel Event_* arrays on a background thread,
 * then bind a ListAdapter in onPostExecute. Grid clicks read the Event_* arrays by position to
 * open Public_Description. The menu reloads through current_url or through dialogs built from
 * lv_arr_dept and lv_arr_year, and on 7-inch tablets a rotation reloads the layout and PostTask2
 * rebinds the already loaded events without a network call.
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
import android.support.v4.app.FragmentTransaction;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.Department;
import nus.cast.representations.NUSEvent;
import nus.cast.representations.Year;

public class GuestTab extends SlidingFragmentActivity{
	/**
	 * URL of the most recent list load. The refresh items fetch it again, so a department or year
	 * filter chosen earlier stays in effect after a refresh.
	 */
	private static String current_url;
	private TextView tv_loading;
	private ProgressBar pb;
	/**
	 * Static list shared by the load tasks, ListAdapter and PostTask2. It stays null until a parse
	 * succeeds, which is why PostTask2 checks it before binding.
	 */
	private static ArrayList<NUSEvent> events;
	private static ArrayList<Department> vid_dept ;
	private static ArrayList<Year> vid_year ;
	private GridView grid;
	/**
	 * Number of events from the latest parse. It is written on the background thread and read in
	 * onPostExecute, where zero selects the empty-category message instead of binding the grid.
	 */
	private int size_ann =0;
	/**
	 * Dialog item arrays for search_dept and search_yr. Only PostTask fills them, and only in mode
	 * 0.
	 */
	private String lv_arr_dept[];
	private String lv_arr_year[];
	/**
	 * Full image URLs parallel to events. ListAdapter reads it with the same position it uses for
	 * events, so both must come from the same load.
	 */
	private String lv_img_arr[];
	private static String URL ;
	private static String DEPT_URL;
	private static String YR_URL;
	private static String YR;
	/**
	 * The Event_* arrays are parallel to events and indexed by grid position. They are rebuilt in
	 * onPostExecute only when size_ann is above zero, so after an empty or failed load they keep
	 * the previous values.
	 */
	private static String[] Event_id;
	private static String[] Event_title;
	private static String[] Event_DateTime;
	private static String[] Event_HitCount;
	private static String[] Event_image;
	private static String[] Event_mp4;
	private static String[] Event_Presenter;
	private static String[] Event_Venue ;
	private AppStatus netconn;
	private NetResponse netresponse;
	/**
	 * Replaced in onCreate by the token from NetResponse.getAuthToken.
	 */
	private static String token="abc";
	private static SlidingMenu sm;
	private static boolean tab = false;
	private static boolean tab7 = false;
	/**
	 * Set when a background load throws NullPointerException or department encoding fails. Each
	 * onPostExecute shows "Connection Error" and resets it, so the next load starts clear.
	 */
	private static boolean flag_null = false;
	private ShowAds ads;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(R.style.Theme_NusSlideBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_publickevents);
		grid = (GridView)findViewById(R.id.pubevents_list);
		tv_loading = (TextView) findViewById(R.id.loading_textView);
		pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		netconn = new AppStatus(this);
		netresponse = new NetResponse(this);
		token = netresponse.getAuthToken();
        // The behind view hosts PublicSlidingListFragment, which is the content of the sliding
        // menu.
        setBehindContentView(R.layout.frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.add(R.id.frame, new PublicSlidingListFragment());
        t.commit();
        
        // Show ads
        ads = new ShowAds(this);
        ads.showads();
        
		// Device class comes from resource booleans, so resource qualifiers decide between phone,
		// tablet and 7-inch tablet.
		tab = this.getResources().getBoolean(R.bool.isTablet);
		tab7 = this.getResources().getBoolean(R.bool.is7Tablet);
		setSlidingActionBarEnabled(true);
		// Phone branch: the menu offset depends only on the orientation at launch.
		if(tab == false && tab7 == false)
		{
			sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.5f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Set a screen offset for the sliding menu
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
			} else{
				sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
			}
		}
		else
		{
			sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.5f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Set a screen offset for the sliding menu
			if(tab == true){	
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
				} else {
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
				}
			} else{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
				} else {
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
				}
			}
		}
		final ActionBar bar = getSupportActionBar();		
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml("<font color=\'#ffffff\'><b>NUScast</b></font>"));
		// Network loads start only when online. Offline, the grid stays empty, events stays null
		// and only the message is shown.
		if(netconn.isOnline()){
			switch(Guest.guest_default)
			{
				case 0:	Calendar cal = Calendar.getInstance(); // Get year
						int year = cal.get(Calendar.YEAR);
						// YR is static, so the return1 menu item reuses this year even though it
						// is only set here in mode 0.
						YR=Integer.toString(year);
						bar.setSubtitle(Html.fromHtml("<font color=\'#ffffff\'>Public Events</font>"));
						DEPT_URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
						YR_URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Year?APIKey=YOUR_API_KEY&output=JSON";		
						URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+YR+"&TitleOnly=false&MP4Only=true&output=JSON";
						current_url = URL;
						// PostTask takes the list, department and year URLs in that order.
						new PostTask().execute(URL,DEPT_URL,YR_URL);
						break;
				case 1:URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_TopEvents?APIKey=YOUR_API_KEY&type=1&TitleOnly=false&MP4Only=true&output=json";	
						bar.setSubtitle(Html.fromHtml("<font color=\'#ffffff\'>Top Public Events</font>"));
						current_url = URL;
						// Empty department and year URLs are harmless because PostTask reads them
						// only in mode 0.
						new PostTask().execute(URL,"","");
						break;
			}
		} 
		else
		{
			tv_loading.setText("No Internet Connection");
			tv_loading.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
		}
		// Position indexes the Event_* arrays filled by the last successful load. For a start date
		// shaped like yyyy-MM-ddTHH:mm:ss, substring(0,10) is the date given to get_date and
		// substring(11,16) is HH:mm, so the value must be at least 16 characters long.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent i = new Intent(GuestTab.this,Public_Description.class);
				i.putExtra("ID", Event_id[position]);
				i.putExtra("Title", Event_title[position]);
				i.putExtra("Image", Event_image[position]);
				i.putExtra("MP4", Event_mp4[position]);
				i.putExtra("Presenter", Event_Presenter[position]);
				i.putExtra("Venue", Event_Venue[position]);
				i.putExtra("Date", ParserAPIs.get_date(Event_DateTime[position].substring(0, 10))+" "+Event_DateTime[position].substring(11, 16));
				i.putExtra("HitCount", Event_HitCount[position]);
				// Intent extras with the same key replace earlier ones, so this full URL takes the
				// place of the bare image name put under "Image" above.
				i.putExtra("Image","http://media.example/PublicEvents/PublicEventPics/"+Event_image[position]);
				i.putExtra("Flag", "2");
				startActivity(i);
			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		if(tab7)
		{
			// When tab7 is set, the layout is reloaded on rotation, so grid, tv_loading and pb must
			// be looked up again.
			setContentView(R.layout.tab_publickevents);
			grid = (GridView)findViewById(R.id.pubevents_list);
			tv_loading = (TextView) findViewById(R.id.loading_textView);
			pb = (ProgressBar) findViewById(R.id.loading_progressBar);
		}
		 // Offset priority is tab, then tab7, then phone, matching the choice made in onCreate.
		 if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		 {
			 	sm = getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindScrollScale(0.5f);	
				if(tab == true)
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
				}
				else if(tab7)
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
				}
				else
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
				}
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				if(tab7)
				{
					// The reloaded layout's grid has no adapter, so PostTask2 binds the existing
					// events to it.
					new PostTask2().execute("");
				}
		 } 
		 else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		 {
		 		sm = getSlidingMenu();
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindScrollScale(0.5f);
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				// Set a screen offset for the sliding menu
				if(tab == true)
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
				}
				else if(tab7)
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
				}
				else
				{
					sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
				}
				if(tab7)
				{
					new PostTask2().execute("");
				}
		}
		 // Reattach because when tab7 is set, setContentView above replaced grid with a new GridView
		 // that has no listener.
		 grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{
					Intent i = new Intent(GuestTab.this,Public_Description.class);
					i.putExtra("ID", Event_id[position]);
					i.putExtra("Title", Event_title[position]);
					i.putExtra("Image", Event_image[position]);
					i.putExtra("MP4", Event_mp4[position]);
					i.putExtra("Presenter", Event_Presenter[position]);
					i.putExtra("Venue", Event_Venue[position]);
					i.putExtra("Date", ParserAPIs.get_date(Event_DateTime[position].substring(0, 10))+" "+Event_DateTime[position].substring(11, 16));
					i.putExtra("HitCount", Event_HitCount[position]);
					i.putExtra("Image","http://media.example/PublicEvents/PublicEventPics/"+Event_image[position]);
					i.putExtra("Flag", "2");
					startActivity(i);
				}
			});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Mode 0 inflates menu1, whose refresh1, department, year and return1 items are handled in
		// onOptionsItemSelected. Mode 1 adds only a Refresh item with id 111, which uses the same
		// refresh path.
		if(Guest.guest_default == 0)
		{
			getSupportMenuInflater().inflate(R.menu.menu1, menu);
		}
		else
		{
			menu.add(Menu.NONE, 111, Menu.NONE, "Refresh").setIcon(R.drawable.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}	
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// The home button opens or closes the sliding menu.
		case android.R.id.home : toggle();
								 break;
			
		// Refresh runs PostTask1 on current_url. It reparses the events with parseEvents and does
		// not reload the department or year lists.
		case 111: if(netconn.isOnline() == true) // refresh press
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
		case R.id.refresh1:if(netconn.isOnline() == true) // refresh press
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
		case R.id.department: search_dept(); // department search
							  break;
		case R.id.year: search_yr(); // year search
								  break;
		// Rebuilds the unfiltered default URLs for the current mode and reloads through PostTask,
		// which in mode 0 also refreshes the dialog lists.
		case R.id.return1: if(netconn.isOnline() == true) // return to first page
							{
								if(Guest.guest_default == 0)
								{
									DEPT_URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
									YR_URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Year?APIKey=YOUR_API_KEY&output=JSON";		
									URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+ YR +"&TitleOnly=false&MP4Only=true&output=JSON";
									current_url = URL;
									new PostTask().execute(URL,DEPT_URL,YR_URL);
								}
								else
								{
									URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_TopEvents?APIKey=YOUR_API_KEY&type=1&TitleOnly=false&MP4Only=true&output=json";	
									current_url = URL;
									new PostTask().execute(URL,"","");
								}
							}
							else
							{
								tv_loading.setText("No Internet Connection");
								tv_loading.setVisibility(View.VISIBLE);
								pb.setVisibility(View.INVISIBLE);
							}
			break;
		}
	// Every item is reported as handled, including ids not matched above.
	return true;
	}
	
	/**
	 * Lists the department titles from the last mode-0 load. The chosen title is URL-encoded:
	 * URLEncoder turns "Arts & Media" into "Arts+%26+Media", so spaces and ampersands cannot break
	 * the query. The year is left empty, so only the department filters the results.
	 */
	public void search_dept()
	{				
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestTab.this);
		builder.setTitle("Pick a Department");
		builder.setItems(lv_arr_dept, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	if(netconn.isOnline()==true)
		    	{
		    		try
		    		{
		    			// This local URL shadows the static field, so only current_url records the
		    			// filtered request.
		    			String URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department="+URLEncoder.encode(lv_arr_dept[item],"utf-8")+"&Year=&TitleOnly=false&MP4Only=true&output=JSON";
		    			current_url = URL;
		    			new PostTask1().execute(URL);
		    		}
		    		catch(UnsupportedEncodingException e)
		    		{
		    			e.printStackTrace();
		    			// On an encoding failure no load starts. The flag stays set until the next
		    			// task's onPostExecute shows the error and resets it.
		    			flag_null=true;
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
	
	public void search_yr()
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(GuestTab.this);
		builder1.setTitle("Pick a Year");
		builder1.setItems(lv_arr_year, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	if(netconn.isOnline()==true)
		    	{
		    		// The year title goes into the query without encoding and the department is
		    		// left empty, so only the year filters the results.
		    		String URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+lv_arr_year[item]+"&TitleOnly=false&MP4Only=true&output=JSON";
					current_url = URL;
		    		new PostTask1().execute(URL);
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
	 * Reloads the grid from a single event-list URL. It is used for refresh and for the department
	 * and year filters.
	 */
	private class PostTask1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
            // ListAdapter holds the same list object as events, so the adapter is detached before
            // that list is cleared below.
            grid.setAdapter(null);
            
    		tv_loading.setText("Loading...");
    		
    		if(events !=null)
    			events.clear();
           	pb.setVisibility(View.VISIBLE);
    		tv_loading.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			String url = params[0];
			// Runs off the UI thread. Any NullPointerException from the fetch or the parse is
			// caught and only recorded in flag_null.
			String response = netresponse.getResponseText(url);
			try
			{
				events = ParserAPIs.parseEvents(response);				
				size_ann = events.size();
				lv_img_arr = new String[size_ann];
				
				// Each image URL is the fixed media base path plus the event's image name.
				for(int index=0; index<size_ann; index++)
					lv_img_arr[index] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(index).getImage();
			}
			catch(NullPointerException e)
			{
				flag_null = true;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			
			// Error takes precedence over the empty case. Binding happens only when at least one
			// event was parsed.
			if(flag_null == true)
			{
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null = false;
			} else if(size_ann==0)
			{
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There are no events in the category.");
			} else
			{			
				tv_loading.setVisibility(View.INVISIBLE);
				// The parallel arrays are rebuilt right after binding, so clicks see data from the
				// same load as the grid.
				grid.setAdapter(new ListAdapter(GuestTab.this,R.id.rlt_main_main_tab, events));
				
				Event_id = new String[size_ann];
				Event_title = new String[size_ann];
				Event_DateTime = new String[size_ann];
				Event_HitCount = new String[size_ann];
				Event_image = new String[size_ann];
				Event_mp4 = new String[size_ann];
				Event_Presenter = new String[size_ann];
				Event_Venue= new String[size_ann];
				for(int i=0; i<size_ann; i++)
				{					
					Event_id[i] = events.get(i).getID();
					Event_title[i] = events.get(i).getFileTitle();
					Event_image[i] = events.get(i).getImage();
					Event_mp4[i] = events.get(i).getMP4();
					Event_DateTime[i] = events.get(i).getStartDate();
					Event_Venue[i] = events.get(i).getVenue();
					Event_Presenter[i] = events.get(i).getPresenter();
					Event_HitCount[i] = events.get(i).getHitCount();
				}
			}
		}
	}
	
	
	/**
	 * Grid adapter that reuses row views through a ViewHolderItem stored in each row's tag.
	 */
	private class ListAdapter extends ArrayAdapter<NUSEvent> 
	{
		private Context mContext;
		private ArrayList<NUSEvent> mevents;
		class ViewHolderItem{
			ImageView im;
			TextView tv;
			TextView date;
		}		
		public ListAdapter(Context c, int id, ArrayList<NUSEvent> eventsTemp) {
		    super(c, id, eventsTemp);
		    mevents = eventsTemp;
		    mContext = c;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		 {
			ViewHolderItem viewHolder;
			View v = convertView;
			// A row is inflated only when no recycled view is supplied. The tag stores the holder,
			// so recycled rows skip findViewById.
			if (v == null) {
				LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.tab_grid_row, parent, false);
				viewHolder = new ViewHolderItem();
				viewHolder.im = (ImageView) v.findViewById(R.id.event_img);					
		        viewHolder.tv = (TextView) v.findViewById(R.id.event_title);
				viewHolder.date = (TextView) v.findViewById(R.id.event_date);
		        v.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolderItem) v.getTag();
			}
			NUSEvent listItem = mevents.get(position);
			
			if (listItem != null)
			{
				// Picasso loads the image URL for this position, scaled to fit. tabframe is shown
				// while it loads and if it fails.
				Picasso.with(mContext)
				.load(lv_img_arr[position])
				.fit()
				.placeholder(R.drawable.tabframe)
				.error(R.drawable.tabframe)
				.into(viewHolder.im);
				
				// Text size 17 applies only on API levels at or above GINGERBREAD_MR1.
				if(NUScastActivity.currentapiVersion >= Build.VERSION_CODES.GINGERBREAD_MR1)
		        {
		        	viewHolder.tv.setTextSize(17);
		        }
				// Titles over 30 characters are cut and given "...". Titles over 60 keep 57
				// characters, giving 60 in total, and titles of 31 to 60 keep 27, giving 30. On a
				// 7-inch tablet every long title keeps 25, giving 28. For example, a 45-character
				// title on a phone shows 27 characters plus "...". The cut happens before
				// Html.fromHtml parses the text.
				if(listItem.getFileTitle().length() > 30)
				{
					if(tab == true)
					{	
						if(listItem.getFileTitle().length() > 60)
						{
							viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,57)+"..."));
						}
						else
						{
							viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,27)+"..."));
						}
					}
					else if(tab7)
					{
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,25)+"..."));
					}
					else if(listItem.getFileTitle().length() > 60)
					{
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,57)+"..."));
					}
					else{
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,27)+"..."));
					}
				}
				else{
					viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle()));
				}				
				// Only the date part of the start date is shown on the row.
				viewHolder.date.setText(ParserAPIs.get_date(listItem.getStartDate().substring(0, 10)));
			}
			return v;
		 }    	
	}
	
	/**
	 * Does no background work. It shows the loading state, then rebinds the existing events to the
	 * current grid, for use after a 7-inch tablet rotation.
	 */
	private class PostTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
            grid.setAdapter(null);
    		tv_loading.setText("Loading...");
           	pb.setVisibility(View.VISIBLE);
    		tv_loading.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			tv_loading.setVisibility(View.INVISIBLE);
			// events is null when nothing was loaded, as after a start offline
			if(events != null)
				grid.setAdapter(new ListAdapter(GuestTab.this,R.id.rlt_main_main_tab, events));
		}
	}
	
	private class PostTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
            grid.setAdapter(null);
    		tv_loading.setText("Loading...");
    		if(events != null)
    			events.clear();
           	pb.setVisibility(View.VISIBLE);
    		tv_loading.setVisibility(View.VISIBLE);
		}

		/**
		 * Expects the list, department and year URLs in that order.
		 */
		protected String doInBackground(String... params) {
			String url = params[0];
			String dep = params[1];
			String yr = params[2];
			try
			{
				String response = netresponse.getResponseText(url);
				// This first parse sets size_ann and lv_img_arr, but both branches below replace
				// events and reallocate lv_img_arr.
				events = ParserAPIs.parseNUSEvents(response);
				size_ann = events.size();
				lv_img_arr = new String[size_ann];
				if(Guest.guest_default == 0)
				{
					events = ParserAPIs.parseEvents(response);
					size_ann = events.size();
					// If the default listing is empty, a fixed-year URL is fetched instead.
					// current_url is updated so that refresh repeats that request.
					if(size_ann == 0)
					{
						 URL = "https://api.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year=2012&TitleOnly=false&MP4Only=true&output=JSON";
						 current_url = URL;
						 String resp = netresponse.getResponseText(URL);
						 events = ParserAPIs.parseEvents(resp);
						 size_ann = events.size();
					}
					lv_img_arr = new String[size_ann];
					// The department and year lists are fetched after the events and fill the
					// dialog item arrays with their titles.
					String response_dept = netresponse.getResponseText(dep);
					String response_yr = netresponse.getResponseText(yr);
					vid_dept = ParserAPIs.parseDepartment(response_dept);
					vid_year = ParserAPIs.parseYear(response_yr);
					lv_arr_dept = new String[vid_dept.size()];
					lv_arr_year = new String[vid_year.size()];
					for(int i=0; i<vid_dept.size(); i++)
					{
						lv_arr_dept[i] = vid_dept.get(i).getTitle();
					}
					for(int i=0; i<vid_year.size(); i++)
					{
						lv_arr_year[i] = vid_year.get(i).getTitle();
					}
					for(int i=0; i<size_ann; i++)
						lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
					
				}
				else
				{
					// Mode 1 parses the response with the top-events parser.
					events = ParserAPIs.parseTop25Events(response); 
					size_ann = events.size();
					lv_img_arr = new String[size_ann];
					for(int i=0; i<size_ann; i++)
					{
						lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
					}
				}
				
			}
			catch(NullPointerException e)
			{
				flag_null=true;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.INVISIBLE);
			// Result handling matches PostTask1: error first, then the empty message, then binding
			// and rebuilding the parallel arrays.
			if(flag_null == true)
			{
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null = false;
			} else if(size_ann==0)
			{
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There are no events in this category.");
			}
			else
			{			
				tv_loading.setVisibility(View.INVISIBLE);
				grid.setAdapter(new ListAdapter(GuestTab.this,R.id.rlt_main_main_tab, events));
				Event_id = new String[size_ann];
				Event_title = new String[size_ann];
				Event_DateTime = new String[size_ann];
				Event_HitCount = new String[size_ann];
				Event_Presenter = new String[size_ann];
				Event_Venue = new String[size_ann];
				Event_image = new String[size_ann];
				Event_mp4 = new String[size_ann];
				for(int i=0; i<size_ann; i++)
				{					
					Event_id[i] = events.get(i).getID();
					Event_title[i] = events.get(i).getFileTitle();
					Event_image[i] = events.get(i).getImage();
					Event_mp4[i] = events.get(i).getMP4();
					Event_DateTime[i] = events.get(i).getStartDate();
					Event_Venue[i] = events.get(i).getVenue();
					Event_Presenter[i] = events.get(i).getPresenter();
					Event_HitCount[i] = events.get(i).getHitCount();
				}
			}
		}
	}
	/**
	 * Orientation is derived from the display size rather than the configuration: equal sides give
	 * square, and a taller display, such as 800 by 1280, gives portrait.
	 */
	public int getScreenOrientation() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else if (getOrient.getWidth() < getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation;
	}
}
