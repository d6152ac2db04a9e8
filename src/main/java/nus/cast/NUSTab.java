/*
 * Shows a grid of event videos fetched from a web API and lets the user filter, refresh and open
 * them, with a sliding side menu and a rotating ad banner. In onCreate, NUS.url_default (0, 3 or
 * 4) picks a feed and its endpoint URLs, then PostTask fetches and parses the events on a
 * background thread, along with department and year lists for feeds 0 and 3. On the UI thread,
 * fill_arrays binds the grid and copies each event's fields into static parallel arrays that the
 * click listeners read by position. Menu actions rerun the load through PostTask1 with
 * current_url, or open department and year pickers that build filtered URLs. From onResume, a
 * Timer posts an ad request through AdTask every 50 seconds; onPause cancels it. The static fields
 * events, size_ann and flag_null are shared by every task, so fill_arrays must run only after a
 * fetch has set events and size_ann.
 */
package nus.cast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class NUSTab extends SlidingFragmentActivity  {
	
	/**
	 * Parallel arrays holding one entry per grid position, each of length size_ann. fill_arrays
	 * rebuilds them after each successful load, and the click listeners and handler_play read them
	 * by index.
	 */
	private static String[] Event_id,Event_title,Event_DateTime, Event_Presenter, Event_Venue, Event_HitCount, Event_image, Event_mp4;
	/**
	 * Department titles shown in the "Pick a Department" dialog. PostTask fills them for feeds 0
	 * and 3; the chosen title is URL-encoded into the filter request.
	 */
	private String[] lv_arr_dept;
	private static ArrayList<Department> vid_dept;
	/**
	 * Year titles shown in the "Pick a Year" dialog. They are inserted unencoded into the filter
	 * URL.
	 */
	private String[] lv_arr_year;
	private static ArrayList<Year> vid_year;
	/**
	 * Number of events from the latest fetch. It sizes lv_img_arr and the Event_* arrays; zero
	 * makes onPostExecute show the empty-category message instead of calling fill_arrays.
	 */
	private int size_ann=0;
	/**
	 * Set by any background task when parsing throws NullPointerException, or by a failed
	 * department encoding. PostTask and PostTask1 report it as "Connection Error" and clear it.
	 * AdTask only reads it, and skips showing ads while it is set.
	 */
	private static boolean flag_null = false;
	private ProgressDialog pd;
	private GridView grid;
	private TextView tv_loading;
	private ProgressBar pb;
	/**
	 * The list from the latest parse. The grid adapter holds this same list object, so
	 * onPreExecute detaches the adapter before clearing it.
	 */
	private static ArrayList<NUSEvent> events;
	private AppStatus netconn;
	private NetResponse netresponse;
	/**
	 * Replaced in onCreate by the stored auth token. Loads and filter picks run only when it no
	 * longer equals "abc", for every feed, even though only feed 0's URLs carry it.
	 */
	private static String token = "abc";
	/**
	 * Index into Event_mp4 that handler_play opens. It starts at 0.
	 */
	private static int click_pos=0;
	/**
	 * URL is the unfiltered list for the current feed, which "return" reloads. current_url is the
	 * last list requested, which refresh reloads, so a refresh keeps an active department or year
	 * filter.
	 */
	private static String URL,DEPT_URL,YR_URL, YR, current_url;
	/**
	 * Resource booleans for the device class. tab is tested before tab7 wherever both matter.
	 */
	private static boolean tab=false,tab7=false;
	private ArrayList<IvleAds> ads;
	private RelativeLayout adr;
	private TextView adtitle;
	private ImageView ad_im;
	private static SlidingMenu sm;
	private Timer timer;
	/**
	 * The full picture URL for each event, index-aligned with events. ListAdapter.getView loads
	 * the image for a row from the same position.
	 */
	private String[] lv_img_arr;
	private AdLoader adloader;

	// Plays the selected video in an external player, or offers player downloads if none is installed
	public Handler handler_play = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			// The intent's type is the bare string "video". Whether any installed activity accepts
			// it is up to the system, and the ActivityNotFoundException below covers the case
			// where none does.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse(Event_mp4[click_pos]);
			intent.setDataAndType(data, "video");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				display_alert(NUSTab.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views and action bar use it.
		setTheme(R.style.Theme_NusSlideBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_nus);	
		grid = (GridView)findViewById(R.id.pubevents_list);
		tv_loading = (TextView)findViewById(R.id.loading_textView);
	 	pb = (ProgressBar)findViewById(R.id.loading_progressBar);
		adr = (RelativeLayout)findViewById(R.id.ads_layout);
		adtitle = (TextView)findViewById(R.id.ads_title);
		ad_im = (ImageView)findViewById(R.id.ads_image);
		adloader = new AdLoader(NUSTab.this);
		netconn = new AppStatus(this);
		netresponse = new NetResponse(this);
		// The token fetched here decides, below and in the pickers, whether any network load is
		// started.
		token = netresponse.getAuthToken();
		// The behind view of the sliding menu is the frame layout. SlidingListFragment is added
		// into it by this transaction.
		setBehindContentView(R.layout.frame);
		final FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	    t.add(R.id.frame, new SlidingListFragment());
	    t.commit();
	    
	    tab = getResources().getBoolean(R.bool.isTablet);
	    tab7 = getResources().getBoolean(R.bool.is7Tablet);
	    setSlidingActionBarEnabled(true);
	    
	    // The three branches set the same shadow, scroll scale and touch mode. Only the behind
	    // offset differs, with six dimens chosen by device class and current orientation.
	    if(tab || tab7){
	    	sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	        sm.setBehindScrollScale(0.5f);
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	 	    if(tab){
	 	    	// Any orientation but portrait gets the landscape offset.
	 	    	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
	 			   sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
	 	    	else
	 	    		sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
	 	    }
	 	    else{    	
	 	    	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
	 	    		sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
	 	    	else
	 	    		sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
	 	    }
	    }	
	    else{
	    	sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	        sm.setBehindScrollScale(0.5f);
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		    	sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
		    else
		    	sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
	    }
	    
	    ActionBar bar	= getSupportActionBar();
        // Home-as-up is used as the sliding menu toggle: onOptionsItemSelected maps
        // android.R.id.home to toggle().
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(Html.fromHtml("<font color='#ffffff'>" +
        			"<b>NUScast</b></font>"));
	
       if(netconn.isOnline() && !token.equals("abc")){    	   
		// Only feeds 0, 3 and 4 start a load. For any other value, no task runs and the grid stays
		// empty.
		switch (NUS.url_default){
		case 0:
			 // Feed 0: the top events list carries the auth token. Department and year lists are
			 // fetched in the same PostTask so the filter dialogs have their items.
			 URL = "https://lms.example/api/Lapi.svc/NUScastEvents_TopEvents?APIKey=YOUR_API_KEY&AuthToken="+token+"&TitleOnly=false&type=2&MP4Only=true&output=json";
			 DEPT_URL ="https://lms.example/api/Lapi.svc/NUScastEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
			 YR_URL = "https://lms.example/api/Lapi.svc/NUScastEvents_Year?APIKey=YOUR_API_KEY&output=JSON";
			 current_url = URL;
			 bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>" +
					 	"NUS Events</font>"));
			 new PostTask().execute(URL,DEPT_URL,YR_URL);
			break;
		case 3:
			// Feed 3 asks first for public events of the current calendar year. PostTask falls
			// back to another year when that list is empty.
			Calendar cal = Calendar.getInstance();			
            int year = cal.get(Calendar.YEAR);
            YR=Integer.toString(year);
			bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>" +
					"Public Events</font>"));
		   	 DEPT_URL ="https://lms.example/api/Lapi.svc/NUScastPublicEvents_Departments?APIKey=YOUR_API_KEY&output=JSON";
			 YR_URL = "https://lms.example/api/Lapi.svc/NUScastPublicEvents_Year?APIKey=YOUR_API_KEY&output=JSON";
			 URL="https://lms.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+YR+"&TitleOnly=false&MP4Only=true&output=JSON";
            current_url = URL;
            new PostTask().execute(URL,DEPT_URL,YR_URL);            
			break;
		case 4:
			URL = "https://lms.example/api/Lapi.svc/NUScastPublicEvents_TopEvents?APIKey=YOUR_API_KEY&type=1&TitleOnly=false&MP4Only=true&output=json";
			bar.setSubtitle(Html.fromHtml("<font color='#ffffff'>" +
							"Top Public Events</font>"));
			current_url = URL;
			// Feed 4 has no filters, so the department and year slots are empty strings that
			// PostTask never reads for this feed.
			new PostTask().execute(URL,"","");
			break;
		}
       }
       else{
			tv_loading.setText("No Internet Connection");
			tv_loading.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
       }
		
		// Each tap sends the tapped event's fields to Public_Description by position, so the
		// Event_* arrays must match the adapter's order.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			   @Override
			    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
			    {
				   Intent i = new Intent(NUSTab.this, Public_Description.class);
				   i.putExtra("ID", Event_id[position]);
				   i.putExtra("Title",Event_title[position]);
				   i.putExtra("Image", Event_image[position]);
				   i.putExtra("MP4", Event_mp4[position]);
				   i.putExtra("Presenter", Event_Presenter[position]);
				   i.putExtra("Venue", Event_Venue[position]);
				   // The first 10 characters of the start time go through get_date, and characters
				   // 11–15 are appended as the time. For a value shaped like yyyy-MM-ddTHH:mm:ss,
				   // that is the date part plus HH:mm. The value needs at least 16 characters.
				   i.putExtra("Date", ParserAPIs.get_date(Event_DateTime[position].substring(0,10)) +" "+Event_DateTime[position].substring(11,16));
				   i.putExtra("HitCount", Event_HitCount[position]);
				   // The second "Image" extra replaces the bare file name put above with a full
				   // URL. The prefix and the "Flag" value ("1" for feed 0, "2" otherwise) depend
				   // on the feed.
				   if(NUS.url_default == 0){
					   i.putExtra("Image", "http://media.example/NUSEvents/NUSEventPics/"+Event_image[position]);
					   i.putExtra("Flag","1");
				   }
				   else{
					   i.putExtra("Image", "http://media.example/PublicEvents/PublicEventPics/"+Event_image[position]);
					   i.putExtra("Flag","2");
				   }
				   startActivity(i);
			    }
			});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    	if(tab7){
	    		// On a 7-inch tablet the layout is reinflated, so grid, tv_loading and pb must be
	    		// looked up again. The new grid has no adapter or click listener until PostTask2
	    		// and the listener below restore them.
	    		setContentView(R.layout.tab_publickevents);	    		 
				grid = (GridView)findViewById(R.id.pubevents_list);
				tv_loading = (TextView)findViewById(R.id.loading_textView);
			 	pb = (ProgressBar)findViewById(R.id.loading_progressBar);
	    	}
		// Each orientation rebuilds the menu settings and picks the offset by device class. On a
		// 7-inch tablet, PostTask2 then rebinds the list to the new grid. Other orientation values
		// change nothing here except the listener below.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	        sm.setBehindScrollScale(0.5f);
		   if(tab){
		    	sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land);
		   }
		   else if(tab7){
		    	sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_land7);
		   }
		   else
		    	sm.setBehindOffsetRes(R.dimen.actionbar_home_width1);
		   sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		   if(tab7){
						// PostTask2 ignores its argument. It only runs onPreExecute and
						// onPostExecute on the UI thread.
						new PostTask2().execute("");
					}
		    } 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	        sm.setBehindScrollScale(0.5f);
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			if(tab){
				   sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port);
			   }
			   else if(tab7){
				   sm.setBehindOffsetRes(R.dimen.actionbar_home_width_tab_port7);
			   }
			   else
				   sm.setBehindOffsetRes(R.dimen.actionbar_home_width);		
			if(tab7)
						new PostTask2().execute("");			
		    } 
		// The listener is attached again because on a 7-inch tablet grid is now a freshly inflated
		// view. On other devices it replaces an identical listener.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			   @Override
			    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
			    {
				   Intent i = new Intent(NUSTab.this, Public_Description.class);
				   i.putExtra("ID", Event_id[position]);
				   i.putExtra("Title",Event_title[position]);
				   i.putExtra("Image", Event_image[position]);
				   i.putExtra("MP4", Event_mp4[position]);
				   i.putExtra("Presenter", Event_Presenter[position]);
				   i.putExtra("Venue", Event_Venue[position]);
				   i.putExtra("Date", ParserAPIs.get_date(Event_DateTime[position].substring(0,10)) +" "+Event_DateTime[position].substring(11,16));
				   i.putExtra("HitCount", Event_HitCount[position]);
				   if(NUS.url_default == 0){
					   i.putExtra("Image", "http://media.example/NUSEvents/NUSEventPics/"+Event_image[position]);
					   i.putExtra("Flag","1");
				   }
				   else{
					   i.putExtra("Image", "http://media.example/PublicEvents/PublicEventPics/"+Event_image[position]);
					   i.putExtra("Flag","2");
				   }
				   startActivity(i);
			    }
			});
	  }
	
	/**
	 * Must run on the UI thread, because it sets the grid adapter. Each array is reallocated at
	 * size_ann and filled from events by index, so size_ann must equal events.size(), as both
	 * tasks set it.
	 */
	public void fill_arrays(final int type){
		Event_id = new String[size_ann];
		Event_title = new String[size_ann];
		Event_DateTime = new String[size_ann];
		Event_HitCount = new String[size_ann];
		Event_image = new String[size_ann];
		Event_mp4 = new String[size_ann];
		Event_Presenter = new String[size_ann];
		Event_Venue = new String[size_ann];
		grid.setAdapter(new ListAdapter(NUSTab.this, R.id.rlt_main_main_tab, events));
		for(int i=0; i<size_ann; i++){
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
	
	/**
	 * Full load: the event list plus, for feeds 0 and 3, the department and year lists. It is used
	 * at start and by "return".
	 */
	private class PostTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() { 
        	grid.setAdapter(null);
        	if(events!=null)
        		events.clear();
        	tv_loading.setText("Loading...");
       	 	pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);      
        } 
        
        /**
         * urls[0] is the list endpoint, urls[1] departments, urls[2] years, fetched in sequence on
         * the background thread. A NullPointerException anywhere in the chain, such as from
         * parsing a null response, becomes flag_null rather than a partial result.
         */
        protected String doInBackground(String... urls) {
        	String url=urls[0];
        	String dep = urls[1];
        	String yr = urls[2];    
        	try {
        		String response = netresponse.getResponseText(url);
        		// Feed 0 uses parseNUSEvents and the NUSEvents picture path. Feeds 3 and 4 use the
        		// public-events parsers and picture path.
        		if(NUS.url_default == 0){
        			events = ParserAPIs.parseNUSEvents(response);
        			size_ann = events.size();       
        			lv_img_arr = new String[size_ann];
        			String response_dept = netresponse.getResponseText(dep);    
        			String response_yr = netresponse.getResponseText(yr);
        			vid_dept = ParserAPIs.parseDepartment(response_dept);
        			vid_year = ParserAPIs.parseYear(response_yr);
        			lv_arr_dept = new String[vid_dept.size()];
        			lv_arr_year = new String[vid_year.size()];
        			for(int i=0; i<vid_dept.size();i++)
        				lv_arr_dept[i] = vid_dept.get(i).getTitle();
        			for(int i=0; i<vid_year.size();i++)
        				lv_arr_year[i] = vid_year.get(i).getTitle();              	
        			for(int i=0; i<size_ann; i++){
        				lv_img_arr[i] = "http://media.example/NUSEvents/NUSEventPics/"+events.get(i).getImage();
        			}
        		}
        		else if(NUS.url_default == 3){
        			events = ParserAPIs.parseEvents(response);
        			size_ann = events.size();
        			// No events for the current year: fall back to a fixed year
        			if (size_ann == 0){
        				URL="https://lms.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year=2012&TitleOnly=false&MP4Only=true&output=JSON";
        				// current_url follows the fallback so that a later refresh reloads the
        				// list actually shown.
        				current_url = URL;
        				String resp = netresponse.getResponseText(URL);
        				events = ParserAPIs.parseEvents(resp);
        				size_ann = events.size();
        			}
        			lv_img_arr = new String[size_ann];
        			String response_dept = netresponse.getResponseText(dep);
        			String response_yr = netresponse.getResponseText(yr);
        			vid_dept = ParserAPIs.parseDepartment(response_dept);
        			vid_year = ParserAPIs.parseYear(response_yr);
        			lv_arr_dept = new String[vid_dept.size()];
        			lv_arr_year = new String[vid_year.size()];
        			for(int i=0; i<vid_dept.size();i++)
        				lv_arr_dept[i] = vid_dept.get(i).getTitle();
        			for(int i=0; i<vid_year.size();i++)
        				lv_arr_year[i] = vid_year.get(i).getTitle();              	
        			for(int i=0; i<size_ann; i++){
        				lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
        			}
        		}                      	
        		else if(NUS.url_default == 4){
        			// Feed 4 fetches no department or year lists, so lv_arr_dept and lv_arr_year
        			// keep whatever they held before.
        			events = ParserAPIs.parseTop25Events(response);
        			size_ann = events.size();
        			lv_img_arr = new String[size_ann];
        			for(int i=0; i<size_ann; i++){
        				lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
        			}
        		}
        	} 
        	catch (NullPointerException e) {
        		flag_null = true;
        	}
			return null;         	
        }
         
        /**
         * Checks run in order: error first, then empty list, then fill. The 14 sp text size set on
         * error stays for later messages in tv_loading.
         */
        protected void onPostExecute(String file_url) {
	       	pb.setVisibility(View.INVISIBLE);
			if(flag_null == true){
				tv_loading.setText("Connection Error");
				tv_loading.setTextSize(14);
				tv_loading.setVisibility(View.VISIBLE);
				flag_null = false;
			}
			else if(size_ann==0){
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There are no events in this category.");
			}
			else{
				tv_loading.setVisibility(View.INVISIBLE);
				fill_arrays(NUS.url_default);
			}
        }
    }
	
	//AsyncTask for refresh and filtered event lists
	private class PostTask1 extends AsyncTask<String, String, String> {

		    protected void onPreExecute() { 
		    	grid.setAdapter(null);
		    	if(events!=null)
		    		events.clear();
		    	tv_loading.setText("Loading...");
		   	 	pb.setVisibility(View.VISIBLE);
				tv_loading.setVisibility(View.VISIBLE);    
		    } 
		    
		    /**
		     * Refetches only the event list from a single URL. The department and year arrays are
		     * left alone, so the filter dialogs keep their items across refreshes and filter
		     * changes.
		     */
		    protected String doInBackground(String... url) {
		    	String response = netresponse.getResponseText(url[0]);
		    	if(NUS.url_default == 0){
		    		try {
		    			events = ParserAPIs.parseNUSEvents(response);
		    			size_ann = events.size();
		    			lv_img_arr = new String[size_ann];
		    			for(int i=0; i<size_ann; i++){
                    		lv_img_arr[i] = "http://media.example/NUSEvents/NUSEventPics/"+events.get(i).getImage();
                    	}
		    		}
		    		catch (NullPointerException e) {
		    			flag_null = true;
		    		}    
		    	}
		    	else if(NUS.url_default == 3){
		    		try {
		    			events = ParserAPIs.parseEvents(response);
		    			size_ann = events.size();
		    			lv_img_arr = new String[size_ann];
                    	for(int i=0; i<size_ann; i++){
                    		lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
                    	}
		    		}
		    		catch (NullPointerException e) {
		    			flag_null = true;
		    		}    
		    	}
		    	else if(NUS.url_default == 4){
		    		try {
		    			events = ParserAPIs.parseTop25Events(response);
		    			size_ann = events.size();
		    			lv_img_arr = new String[size_ann];
		    			for(int i=0; i<size_ann; i++){
		    				lv_img_arr[i] = "http://media.example/PublicEvents/PublicEventPics/"+events.get(i).getImage();
		    			}
		    		}
		    		catch (NullPointerException e) {
		    			flag_null = true;
		    		}
                }	
				return null;         	
		    }
		    
		    protected void onPostExecute(String file_url) {
		       	pb.setVisibility(View.INVISIBLE);
				if(flag_null == true){
					tv_loading.setText("Connection Error");
					tv_loading.setTextSize(14);
					tv_loading.setVisibility(View.VISIBLE);
					flag_null = false;
				}
				else if(size_ann==0){
					tv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText("There are no events in this category.");
				}
				else{
					tv_loading.setVisibility(View.INVISIBLE);
    				fill_arrays(NUS.url_default);
	    	    } 
		 }
	}
	
	private class PostTask2 extends AsyncTask<String, String, String> {

	    /**
	     * Shows the loading state on the current views. On a 7-inch tablet these are the views
	     * just inflated by onConfigurationChanged.
	     */
	    protected void onPreExecute() { 
	    	grid.setAdapter(null);
	    	tv_loading.setText("Loading...");
	   	 	pb.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);    
	    } 
	    
		@Override
		protected String doInBackground(String... params) {		
			// No background work: the task exists so that rebinding happens in onPostExecute.
			return null;
		}
		
	    protected void onPostExecute(String file_url) {
	    	super.onPostExecute(file_url);
	       	pb.setVisibility(View.INVISIBLE);
	       	tv_loading.setVisibility(View.INVISIBLE);
	       	// events is null when nothing was loaded, as after a start offline
	       	if(events != null)
	       		grid.setAdapter(new ListAdapter(NUSTab.this, R.id.rlt_main_main_tab, events));
		}
  }
	
	/**
	 * Static so that any Context can show it. The message is HTML with two store links for video
	 * players.
	 */
	public static void display_alert(Context context){
		String alert="Please install QQPlayer or MX player and try again!";
		String link="<br /><a href=\"https://play.google.com/store/apps/details?id=com.tencent.research.drop\">QQPlayer</a><br /><a href=\"https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad\">MX Player</a>";
		AlertDialog d = new AlertDialog.Builder(context)                     
        .setPositiveButton(android.R.string.ok, null)          
        .setIcon(R.drawable.warning)
        .setTitle("Download Video Player")
        .setMessage(Html.fromHtml(alert + link))
        .create();	      	        
		d.show();
		((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());		      
	}

  
/* Builds the options menu for the current event list */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Feeds 0 and 3 get the full menu (refresh, department, year, return). Feed 4 gets only a
	// Refresh item with id 111, handled like refresh1. Other values get no items.
	if(NUS.url_default == 0 || NUS.url_default == 3)
		getSupportMenuInflater().inflate(R.menu.menu1, menu);
	else if(NUS.url_default == 4)
		menu.add(Menu.NONE, 111, Menu.NONE, "Refresh").setIcon(R.drawable.refresh)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Both refresh ids reload current_url through PostTask1 and check only connectivity, not the
	// token. "return" resets current_url to URL and runs the full PostTask again, with or without
	// the list URLs depending on the feed.
	switch (item.getItemId()) {
        case 111:
        	if(netconn.isOnline()){
        	new PostTask1().execute(current_url);
        	}
			else{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
       	break;	
       	case android.R.id.home:
            toggle();
            break;
       	case R.id.refresh1:
       		if(netconn.isOnline()){
        	new PostTask1().execute(current_url);
        	}
			else{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
        	break;	
       	case R.id.department:
       		search_dept();
       		break;
       	case R.id.year:
       		search_yr();
       		break;
       	case R.id.return1:
       		if(netconn.isOnline()){
       			current_url = URL;
       			if(NUS.url_default == 0 || NUS.url_default == 3)
       				new PostTask().execute(URL,DEPT_URL,YR_URL);       				
       			else
       				new PostTask().execute(URL,"","");
       		}
       		else{
				tv_loading.setText("No Internet Connection");
				tv_loading.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
       		}
       	break;	
      } 
      return true;
}

/**
 * The items come from lv_arr_dept, so the dialog reflects the last full load. A pick sends an
 * empty Year, so choosing a department drops any year filter.
 */
public void search_dept() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Pick a Department");
    builder.setItems(lv_arr_dept, new DialogInterface.OnClickListener() {
        @Override
		public void onClick(DialogInterface dialog, int item) {
        	if(netconn.isOnline() && !token.equals("abc")){
	    		if(NUS.url_default == 0){
	    			try {
	    				// URLEncoder turns spaces into "+" and reserved characters into percent
	    				// escapes, so a name like "Arts & Social" becomes "Arts+%26+Social" and
	    				// cannot split the query string.
	    				String url = "https://lms.example/api/Lapi.svc/NUScastEvents_Files?APIKey=YOUR_API_KEY&AuthToken="+token+"&Department="+URLEncoder.encode(lv_arr_dept[item], "utf-8")+"&Year=&TitleOnly=false&MP4Only=true&output=JSON";
	    				current_url = url;
	    				new PostTask1().execute(url);
	    			} catch (UnsupportedEncodingException e) {
	    				e.printStackTrace();
	    				flag_null = true;
	    			}  
	    		}
	    		else{
	    			try {
	    				String url = "https://lms.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department="+URLEncoder.encode(lv_arr_dept[item], "utf-8")+"&Year=&TitleOnly=false&MP4Only=true&output=JSON";
	    				current_url = url;
	    				new PostTask1().execute(url);
	    			} catch (UnsupportedEncodingException e) {
	    				e.printStackTrace();
	    				flag_null = true;
	    			}  
	    		}
        	}
        	else{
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
 * Mirrors search_dept, but sends the chosen year with an empty Department, so it drops any
 * department filter.
 */
public void search_yr() {
    final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    builder1.setTitle("Pick a Year");
    builder1.setItems(lv_arr_year, new DialogInterface.OnClickListener() {
        @Override
		public void onClick(DialogInterface dialog, int item) {
        	String url;
        	if(netconn.isOnline() && !token.equals("abc")){
	    		if(NUS.url_default == 0){
	    			url = "https://lms.example/api/Lapi.svc/NUScastEvents_Files?APIKey=YOUR_API_KEY&AuthToken="+token+"&Department=&Year="+lv_arr_year[item]+"&TitleOnly=false&&MP4Only=true&output=JSON";
	    			current_url = url;
	    			new PostTask1().execute(url);
	    		}
	    		else{
	    			url = "https://lms.example/api/Lapi.svc/NUScastPublicEvents_Files?APIKey=YOUR_API_KEY&Department=&Year="+lv_arr_year[item]+"&TitleOnly=false&MP4Only=true&output=JSON";
	    			current_url = url;
	    			new PostTask1().execute(url);
	    		}    
        	}
        	else{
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
 * Compares the default display's width and height. Equal sides report ORIENTATION_SQUARE, a taller
 * display portrait, and anything else landscape.
 */
public int getScreenOrientation(){	
	Display getOrient = getWindowManager().getDefaultDisplay();
	int orientation;
	if(getOrient.getWidth()==getOrient.getHeight())
		orientation=Configuration.ORIENTATION_SQUARE;     
	else if(getOrient.getWidth() < getOrient.getHeight())
		orientation=Configuration.ORIENTATION_PORTRAIT;      
	else
		orientation=Configuration.ORIENTATION_LANDSCAPE;
	return orientation;
}

/**
 * Grid adapter over the same events list that fill_arrays receives. getView inflates its own row
 * layout and takes picture URLs from lv_img_arr by position.
 */
private class ListAdapter extends ArrayAdapter<NUSEvent> { 
	private ArrayList<NUSEvent> mevents;
    private Context mContext;     
    public ListAdapter(Context context, int textViewResourceId, ArrayList<NUSEvent> events) {
		super(context, textViewResourceId, events);
   			mevents = events;
   			mContext = context;
    }
              
   	/**
   	 * Holds a row's view lookups. It is stored as the row's tag so that recycled rows skip
   	 * findViewById.
   	 */
   	class ViewHolderItem {
   		ImageView im;
   		TextView tv,date;
   	} 
    
   	@Override
   	public View getView(int position, View convertView, ViewGroup parent) {               
		NUSEvent listItem;	
		ViewHolderItem viewHolder;	
		if (convertView == null) {		
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with the parent for layout params but not attached, because the GridView
			// attaches the returned row itself.
			convertView = inflater.inflate(R.layout.tab_grid_row, parent, false);				
			viewHolder = new ViewHolderItem();	
			viewHolder.im= (ImageView) convertView.findViewById(R.id.event_img);						
			viewHolder.tv = (TextView) convertView.findViewById(R.id.event_title);
			viewHolder.date = (TextView) convertView.findViewById(R.id.event_date);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolderItem)convertView.getTag();
		}
		listItem = mevents.get(position);
		// For a null item, the row is returned without rebinding, so a recycled row keeps its
		// previous content.
		if (listItem != null) {  
			// fit() sizes the image to the ImageView. The same frame drawable shows while loading
			// and when loading fails.
			Picasso.with(mContext).load(lv_img_arr[position]).fit().placeholder(R.drawable.tabframe).error(R.drawable.tabframe).into(viewHolder.im);
			// Only API levels at or above GINGERBREAD_MR1 get 17 sp. Older ones keep the layout's
			// text size.
			if (NUScastActivity.currentapiVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) 
				viewHolder.tv.setTextSize(17);
			// Titles over 30 characters are cut. On a tablet or a phone, a title over 60 keeps 57
			// characters plus "..." (60 in total), and one of 31–60 keeps 27 plus "..." (30). On a
			// 7-inch tablet, 25 characters plus "..." are kept (28).
			if (listItem.getFileTitle().length() > 30){
				if(tab){
					if (listItem.getFileTitle().length()>60)
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,57)+"..."));
					else
						viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,27)+"..."));
				}
				else if(tab7)
					viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,25)+"..."));
				else if (listItem.getFileTitle().length()>60)
					viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,57)+"..."));
				else
					viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle().substring(0,27)+"..."));
			}
			else
				viewHolder.tv.setText(Html.fromHtml(listItem.getFileTitle()));
			// As in the click listener, only the first 10 characters of the start time are
			// formatted for the row date.
			viewHolder.date.setText(ParserAPIs.get_date(listItem.getStartDate().substring(0,10)));
		}
		return convertView;
   	}
   
   }	

/**
 * Called from onResume on the UI thread, so the Handler created here posts back to that thread,
 * where AsyncTask.execute is called.
 */
public void toCallAsynchronous() { 
	final Handler handler = new Handler();
	// The TimerTask runs on the Timer's own thread and only posts work to the handler. Any
	// exception from starting AdTask there is swallowed.
	TimerTask doAsynchronousTask = new TimerTask() {       
	      	@Override
	      	public void run() {
	      		handler.post(new Runnable() {               
	      			@Override
	      			public void run() {
	      				if(netconn.isOnline()){	      				
	      					try {
	      						String url = "https://lms.example/api/Lapi.svc/Advertisement?APIKey=YOUR_API_KEY&AdType=1&output=json";
	      						new AdTask().execute(url);
	      					}  
	      					catch (Exception e) {} 	      				
	      				}
	      			}
	      		});
	      	}
	};
	// A delay of 0 makes the first ad request immediate. Scheduling on a cancelled Timer throws
	// IllegalStateException, hence the fresh Timer from onResume.
	timer.schedule(doAsynchronousTask, 0, 50000); //execute every 50000 ms
}

@Override
public void onResume(){
	super.onResume();
	// A fresh Timer is made on each resume, because toCallAsynchronous schedules on whatever timer
	// this field holds; onPause cancels it.
	timer = new Timer();
	// If the device is offline at resume, no ads are requested until the next resume.
	if(netconn.isOnline()){
		toCallAsynchronous();
	}
	
}

@Override
public void onPause(){
	super.onPause();
	// Cancelling stops future runs. An AdTask already started still completes.
	timer.cancel();
}

@Override
public void onDestroy(){
	super.onDestroy();
	// Calling cancel again after onPause has no further effect on a Timer.
	timer.cancel();
}

//AsyncTask for ad serve
private class AdTask extends AsyncTask<String, Integer, String> {	       
	    protected void onPreExecute() { 
	        super.onPreExecute();
	        // The old ad image is hidden until the new ad list arrives.
	        ad_im.setVisibility(View.INVISIBLE);
	    } 
	    protected String doInBackground(String... url) {
			try {
				// The parsed list replaces the ads field, which the click listener reads.
				String response = netresponse.getResponseText(url[0]);
				ads = AdParsers.parseAds(response);
			} 
			catch (NullPointerException e) {
				flag_null = true;
				e.printStackTrace();}
			return null;       	
    } 
    protected void onPostExecute(String result) {   
		super.onPostExecute(result);
		// A flag_null left set by any task, including a list load, also suppresses showing ads
		// here.
		if(flag_null != true){
			ad_im.setVisibility(View.VISIBLE);
			adloader.DisplayAds(adtitle,ads);
			// The listener reads the ads field at click time, so it always opens the most recently
			// fetched list.
			adr.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View arg0) {
      				adloader.DisplayDialog(ads);
      			}
      		});
		}  
   } 
} 
}
